package util;

import com.typesafe.config.ConfigFactory;

/**
 * The library's settings, from Typesafe Config: reference.conf, then the application's
 * application.conf, then -Dkey=value system properties.
 */
public class Configurations {

    public static String getString(String key) {
        // load() is cached; call ConfigFactory.invalidateCaches() after changing system
        // properties.
        return ConfigFactory.load().getString(key);
    }
}
