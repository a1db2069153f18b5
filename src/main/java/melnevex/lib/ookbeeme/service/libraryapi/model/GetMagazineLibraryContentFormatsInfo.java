/*
 * Holds the format support flags of a library item under the API's "supportsX" names. Instances
 * come from Jackson or from GetMagazineLibraryInfo's LibraryIssueInfo constructor; flags stay
 * false when their keys are absent.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetMagazineLibraryContentFormatsInfo {

    @JsonProperty("supportsPdf")
    private boolean supportsPdf = false;
    @JsonProperty("supportsEpub")
    private boolean supportsEpub = false;
    @JsonProperty("supportsIxvavel")
    private boolean supportsIxvavel = false;

    /**
     * No-argument constructor that Jackson uses to create the instance before filling the fields.
     */
    protected GetMagazineLibraryContentFormatsInfo() {
    }

    public boolean isSupportsEpub() {
        return supportsEpub;
    }

    public boolean isSupportsIxvavel() {
        return supportsIxvavel;
    }

    public boolean isSupportsPdf() {
        return supportsPdf;
    }

    public GetMagazineLibraryContentFormatsInfo(boolean supportsPDF, boolean supportsEPUB, boolean supportsIxvavel) {
        this.supportsPdf = supportsPDF;
        this.supportsEpub = supportsEPUB;
        this.supportsIxvavel = supportsIxvavel;
    }
}
