/*
 * Wraps a list of file descriptors read from the JSON field "d". The list starts empty, so
 * getResult returns an empty list, not null, when the response lacks "d".
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.data.FileDescriptor;
import melnevex.libv3.ApiResultWrapper;

public class PreviewRequestResult extends ApiResultWrapper<List<FileDescriptor>> {

    @JsonProperty("d")
    private List<FileDescriptor> _result = new ArrayList<>();

    @Override
    public List<FileDescriptor> getResult() {
        return _result;
    }

}
