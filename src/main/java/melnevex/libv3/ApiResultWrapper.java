package melnevex.libv3;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the shop service's JSON replies: each subclass maps its own result key and hands the
 * parsed result out through getResult().
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ApiResultWrapper<T> {

    public ApiResultWrapper() {
    }

    public abstract T getResult();
}
