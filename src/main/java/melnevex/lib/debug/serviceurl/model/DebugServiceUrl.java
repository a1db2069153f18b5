package melnevex.lib.debug.serviceurl.model;

/**
 * One service of the debug service-URL switch: its title and preference key, which environment it
 * points at (0 default, 1 development, 2 the custom URL), the custom URL itself and whether https
 * is used. Saved as JSON inside the service-URL preferences.
 */
public class DebugServiceUrl {
    public static final int ENVIRONMENT_DEFAULT = 0;
    public static final int ENVIRONMENT_DEV = 1;
    public static final int ENVIRONMENT_CUSTOM = 2;

    private String title;
    private String key;
    private int environment = ENVIRONMENT_DEFAULT;
    private String customUrl;
    private boolean https = true;

    private DebugServiceUrl(Builder builder) {
        this.title = builder.title;
        this.key = builder.key;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public static class Builder {
        private final String title;
        private final String key;

        public Builder(String title, String key) {
            this.title = title;
            this.key = key;
        }

        public DebugServiceUrl build() {
            return new DebugServiceUrl(this);
        }
    }
}
