package melnevex.libv3.servicev4.shop.checker.parentcodevalue.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply of the bundle check: the parent code of the bundle an item belongs to, empty when it
 * belongs to none.
 */
public class BundleCheckerJson extends ApiResponse<BundleCheckerJson.ParentCode> {

    public static class ParentCode {
        @JsonProperty("value")
        private String value;

        public String getValue() {
            return value;
        }
    }
}
