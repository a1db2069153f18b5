package melnevex.lib.ui.interactive;

import melnevex.lib.data.FileInfo;

/**
 * Told when a file of an interactive page (media, widget data) has been downloaded and is ready.
 */
public interface InteractiveListener {
    void onFileReady(FileInfo file);
}
