/*
 * Binds ResponseEnvelope to SearchBuffetAudioInfo, giving the audio search request one concrete
 * class to pass, since a Class object cannot carry a type argument.
 */
package melnevex.libv3.servicev4.shop.search.model;

import melnevex.lib.data.response.ResponseEnvelope;

public class SearchBuffetAudioResult extends ResponseEnvelope<SearchBuffetAudioInfo> {
}
