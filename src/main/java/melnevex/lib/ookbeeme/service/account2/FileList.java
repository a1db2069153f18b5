/*
 * Wraps the file entries found under the JSON "items" key as a ListWrapper. The list starts empty,
 * so getList returns an empty list rather than null until setList replaces it.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.FileInfo;
import melnevex.lib.ookbeeme.service.ListWrapper;

public class FileList implements ListWrapper<FileInfo> {
    @JsonProperty("items")
    private List<FileInfo> fileInfos = new ArrayList<>();

    @Override
    public List<FileInfo> getList() {
        return fileInfos;
    }

    @Override
    public void setList(List<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }
}
