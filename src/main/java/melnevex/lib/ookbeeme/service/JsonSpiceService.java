package melnevex.lib.ookbeeme.service;

import android.app.Application;

import com.octo.android.robospice.SpringAndroidSpiceService;

import java.util.List;

/**
 * Spice service whose requests go through a REST template built with string, resource, byte and
 * JSON converters, and whose results are cached through a single persister.
 */
public class JsonSpiceService extends SpringAndroidSpiceService {

    @Override
    public r.o.e.a.l_2 P() {
        r.o.e.a.l_2 restTemplate = new r.o.e.a.l_2();

        r.o.c.o.k.c_2 stringConverter = new r.o.c.o.k.c_2();
        r.o.c.o.c_2 resourceConverter = new r.o.c.o.c_2();
        r.o.c.o.i_2 byteConverter = new r.o.c.o.i_2();
        r.o.c.o.k.a_2 jsonConverter = new r.o.c.o.k.a_2();
        // The converters are appended to the list the template already holds. The order they are
        // added here is the order they sit in the list.
        List converters = restTemplate.O();
        converters.add(stringConverter);
        converters.add(resourceConverter);
        converters.add(byteConverter);
        converters.add(jsonConverter);
        restTemplate.S(converters);
        return restTemplate;

    }

    @Override
    public com.octo.android.robospice.e.b_2 e(Application app) throws com.octo.android.robospice.e.i.a_2 {
        // The manager gets exactly one persister, built from the application context.
        com.octo.android.robospice.e.b_2 manager = new com.octo.android.robospice.e.b_2();
        manager.h(new com.octo.android.robospice.e.n.b.b.b_2(app));
        return manager;
    }
}
