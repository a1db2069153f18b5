/*
 * Asks the server whether the resource behind a URL has changed since the ETag stored under
 * etagKey, returning true on 304 Not Modified and false otherwise. getCache builds its own
 * RestTemplate: its requests come from the custom-header template's factory and pass through
 * checkCanEnableEtag, and its converter reads any body as raw bytes. On any non-304 answer, the
 * new ETag is written into the JSON map held in the "hashmap_etag" shared preference.
 * loadDataFromNetwork simply returns getCache's result.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;
import melnevex.lib.storage.SharedPreferenceUtils;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.web.client.RestTemplate;

public class EtagCheckTask extends BaseRestSpiceRequest<Boolean> {
    private String etagKey;

    /**
     * Turns ETag handling on in the base request and registers etagKey there. The key is also kept
     * in this field, which getCache uses both for the request headers and for the stored map.
     */
    public EtagCheckTask(String url, final String etagKey) {
        super(url, Boolean.class);
        this.setEnableEtag(true);
        this.etagKey = etagKey;
        this.setKeyMapEtag(etagKey);
    }

    @Override
    public Boolean getCache() {
        try {
            Gson gson = new Gson();
            RestTemplate restTemplate = new RestTemplate(new ClientHttpRequestFactory() {
                @Override
                public ClientHttpRequest createRequest(URI uri, HttpMethod method) throws IOException {
                    // Each request is created by the custom-header template's factory. Its headers
                    // are then passed to checkCanEnableEtag with this task's key before the
                    // request is sent.
                    ClientHttpRequest request = getCustomHeaderRest().getRequestFactory().createRequest(uri, method);
                    HttpHeaders requestHeaders = request.getHeaders();
                    checkCanEnableEtag(requestHeaders, etagKey);
                    return request;
                }
            });
            // Accepts every class and media type and returns the body as a byte array; write does
            // nothing because only a GET is sent.
            HttpMessageConverter<Object> converter = new HttpMessageConverter<Object>() {
                @Override
                public boolean canRead(Class<?> clazz, MediaType mediaType) {
                    return true;
                }

                @Override
                public boolean canWrite(Class<?> clazz, MediaType mediaType) {
                    return true;
                }

                @Override
                public Object read(Class<? extends Object> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
                    return ShareAndFileUtils.readAllBytes(inputMessage.getBody());

                }

                @Override
                public List<MediaType> getSupportedMediaTypes() {
                    List<MediaType> list = new ArrayList<>();
                    list.add(MediaType.ALL);
                    return list;
                }

                @Override
                public void write(Object o, MediaType contentType, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {

                }
            };

            String url = getUrl();
            restTemplate.getMessageConverters().add(converter);
            ResponseEntity responseEntity = restTemplate.getForEntity(new URI(url), Boolean.class);
            // RestTemplate's default error handler raises only on 4xx and 5xx, so a 304 reaches
            // this check and means the stored copy is still current.
            if (responseEntity.getStatusCode().value() == 304) {
                return true;
            } else {
                HashMap<String, Object> map;
                // Loads the existing key-to-ETag map, replaces this key's entry with the
                // response's ETag header and writes the whole map back as JSON, so other keys keep
                // their ETags.
                String hashmapEtagStr = getStringFromSharedPreference("hashmap_etag", null);
                map = SharedPreferenceUtils.parseHashMap(hashmapEtagStr);
                map.put(etagKey, responseEntity.getHeaders().getETag());
                saveStringToSharedPreference("hashmap_etag", gson.toJson(map));
                TaggedLog.debug("etag", "respond 200 save new data");
                return false;
            }
        } catch (URISyntaxException ex) {
            TaggedLog.debug("etag", "error : " + ex.getMessage());
            ex.printStackTrace();
        }


        return false;

    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        return getCache();
    }
}
