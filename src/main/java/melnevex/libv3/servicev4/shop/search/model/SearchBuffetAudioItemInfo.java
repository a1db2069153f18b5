/*
 * Reuses MetaAudioInfo unchanged as the type of each audio search item and declares it
 * Serializable.
 */
package melnevex.libv3.servicev4.shop.search.model;

import java.io.Serializable;

import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaAudioInfo;

public class SearchBuffetAudioItemInfo extends MetaAudioInfo implements Serializable {
}
