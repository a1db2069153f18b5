package melnevex.lib.analytic;

/**
 * One key/value pair of a launch or tracking record.
 */
public class LaunchItem {

    private String key;
    private String value;

    public LaunchItem() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
