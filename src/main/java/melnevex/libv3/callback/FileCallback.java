/*
 * Declares file lifecycle callbacks: a finish call, a start call, and two calls that each carry a
 * File.
 */
package melnevex.libv3.callback;

import java.io.File;

public interface FileCallback {
    void onFinish();
    void onStart2();
    void onFileSaved(File file);
    void onFileReady(File file);
}
