/*
 * A file-list task whose start and cancel steps do nothing, so it posts no result itself.
 */
package melnevex.lib.download;

import java.util.List;

import melnevex.lib.data.FileInfo;

public class EmptyTask extends TaskRequest<List<FileInfo>> {

    public EmptyTask() {
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void onCancel() {

    }

}
