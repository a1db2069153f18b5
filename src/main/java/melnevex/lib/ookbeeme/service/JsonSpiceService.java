/*
 * RoboSpice service whose Spring RestTemplate converts JSON with Jackson or Gson, form data and
 * plain strings. Its cache persists results as JSON through Jackson.
 */
package melnevex.lib.ookbeeme.service;

import android.app.Application;

import com.octo.android.robospice.SpringAndroidSpiceService;

import java.util.List;

public class JsonSpiceService extends SpringAndroidSpiceService {

    @Override
    public org.springframework.web.client.RestTemplate createRestTemplate() {
        org.springframework.web.client.RestTemplate restTemplate = new org.springframework.web.client.RestTemplate();

        org.springframework.http.converter.json.MappingJacksonHttpMessageConverter stringConverter = new org.springframework.http.converter.json.MappingJacksonHttpMessageConverter();
        org.springframework.http.converter.FormHttpMessageConverter resourceConverter = new org.springframework.http.converter.FormHttpMessageConverter();
        org.springframework.http.converter.StringHttpMessageConverter byteConverter = new org.springframework.http.converter.StringHttpMessageConverter();
        org.springframework.http.converter.json.GsonHttpMessageConverter jsonConverter = new org.springframework.http.converter.json.GsonHttpMessageConverter();
        // The new converters are appended after the template's default ones, and RestTemplate uses
        // the first converter that accepts a type. The defaults are therefore tried first, and the
        // Jackson converter before the Gson one.
        List converters = restTemplate.getMessageConverters();
        converters.add(stringConverter);
        converters.add(resourceConverter);
        converters.add(byteConverter);
        converters.add(jsonConverter);
        restTemplate.setMessageConverters(converters);
        return restTemplate;

    }

    @Override
    public com.octo.android.robospice.persistence.CacheManager createCacheManager(Application app) throws com.octo.android.robospice.persistence.exception.CacheCreationException {
        // Only the Jackson persister is registered, so only results Jackson can serialise can be
        // cached.
        com.octo.android.robospice.persistence.CacheManager manager = new com.octo.android.robospice.persistence.CacheManager();
        manager.addPersister(new com.octo.android.robospice.persistence.springandroid.json.jackson.JacksonObjectPersisterFactory(app));
        return manager;
    }
}
