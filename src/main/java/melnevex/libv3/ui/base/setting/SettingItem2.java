/*
 * Fixed row data for the settings dialog: id, title, detail, subtitle and an enabled flag. The
 * constructor's second, third and fourth arguments become the title, detail and subtitle, in that
 * order.
 */
package melnevex.libv3.ui.base.setting;

public class SettingItem2 {
    private int id;
    private String detail;
    private String title;
    private String subtitle;
    private boolean enabled;

    public SettingItem2(int id, String TM, String TD, String trialStatus, Boolean enable) {
        this.id = id;
        this.title = TM;
        this.subtitle = trialStatus;
        this.detail = TD;
        // A null Boolean passed for enable throws NullPointerException when it is unboxed here.
        this.enabled = enable;
    }

    public int getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
    public String getDetail() { return detail; }
    public boolean isEnabled() {return enabled; }
}
