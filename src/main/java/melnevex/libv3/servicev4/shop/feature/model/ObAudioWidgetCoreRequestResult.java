/*
 * Wrapper that maps the "apiVersion" and "data" keys itself and serves the data as its result.
 */
package melnevex.libv3.servicev4.shop.feature.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.libv3.ApiResultWrapper;

public class ObAudioWidgetCoreRequestResult extends ApiResultWrapper<AudioBookInfo2> {

    @JsonProperty("apiVersion")
    private String _apiVersion;

    @JsonProperty("data")
    private AudioBookInfo2 _result;

    public String getApiVersion() {
        return _apiVersion;
    }

    /**
     * Overrides the wrapper's accessor so getResult yields the mapped "data" object.
     */
    @Override
    public AudioBookInfo2 getResult() {
        return _result;
    }

}
