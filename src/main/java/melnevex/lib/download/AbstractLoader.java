/*
 * Base for loaders in which load returns whatever the subclass's createSource builds, while
 * createRequest returns null and setIssues does nothing unless overridden.
 */
package melnevex.lib.download;

import melnevex.lib.data.MagazineIssueInfo;

public abstract class AbstractLoader<T> {

    public AbstractLoader() {
    }

    public ValueHolder<T> load() {
        return createSource();
    }

    protected abstract ValueHolder<T> createSource();

    public Task<T> createRequest(ValueHolder<T> source) {
        return null;
    }

    public void setIssues(MagazineIssueInfo[] issues) {
    }

}
