/*
 * Builds a string-to-string attribute map that describes a magazine or an issue for analytics. The
 * builder is filled either from catalogue data (MagazineInfo) or from the reader's IssueInfo,
 * together with a customer id. One of its finishing methods then creates the map by copying the
 * builder's fields into fixed keys. The builder keeps its fields, so later calls on it reuse them.
 */
package melnevex.lib.analytic.event;

import android.text.TextUtils;

import java.util.HashMap;

import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ui.reader.issue.IssueInfo;

public class MagazineEvent extends HashMap<String, String> {

    private static final String NAME_KEY = "Name";
    private static final String ISSUE_KEY = "Issue";
    private static final String HEAD_CODE_KEY = "HeadCode";
    private static final String CUSTOMER_ID_KEY = "Customer_Id";
    private static final String ID_KEY = "ID";

    public static MagazineEventBuilder builderFromInfo(MagazineInfo magInfo, String customerId) {
        return new MagazineEventBuilder(magInfo, customerId);
    }

    public static MagazineEventBuilder builderFromReader(IssueInfo issue, String customerId) {
        return new MagazineEventBuilder(issue, customerId);
    }

    /**
     * Name, Issue, Customer_Id and HeadCode are put even when their values are null. ID is added
     * only when the builder's id is non-empty, so build() with no id set yields a four-key map.
     */
    private MagazineEvent(MagazineEventBuilder builder) {

        String name = builder.title;
        String id = builder.id;
        String subTitle = builder.subtitle;
        String magazineCode = builder.magazineCode;
        String customerId = builder.customerId;

        put(NAME_KEY, name);
        put(ISSUE_KEY, subTitle);
        put(CUSTOMER_ID_KEY, customerId);
        put(HEAD_CODE_KEY, magazineCode);

        if (!TextUtils.isEmpty(id)) {
            put(ID_KEY, id);
        }

    }

    public static class MagazineEventBuilder {
        private String title, subtitle, magazineCode, customerId, id;

        public MagazineEventBuilder(IssueInfo info, String customerId) {
            title = info.getMagazineName();
            subtitle = info.getName();
            magazineCode = info.getMagazineCode();
            this.customerId = customerId;
        }

        /**
         * withId, withAlternateId and withReference each store the id and build at once. The id
         * then stays on the builder and appears in any later build().
         */
        public MagazineEvent withId(String id) {
            this.id = id;
            return new MagazineEvent(this);
        }

        public MagazineEvent withAlternateId(String id) {
            this.id = id;
            return new MagazineEvent(this);
        }

        public MagazineEvent withReference(String id) {
            this.id = id;
            return new MagazineEvent(this);
        }


        public MagazineEvent build() {
            return new MagazineEvent(this);
        }

        public MagazineEvent buildAgain() {
            return new MagazineEvent(this);
        }

        public MagazineEventBuilder(MagazineInfo info, String customerId) {
            title = info.getTitle();
            subtitle = info.getSubTitle();
            magazineCode = info.getMagazineCode();
            this.customerId = customerId;
        }
    }
}
