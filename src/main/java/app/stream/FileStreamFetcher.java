/*
 * Glide stream loader that opens the local file named by the model string and hands Glide a
 * KeyedInputStream built from it and the path given to the constructor. Each DataFetcher it
 * returns stores its stream in the loader's single stream field, and cleanup closes whatever
 * stream that field holds at that moment.
 */
package app.stream;

import app.io.KeyedInputStream;
import app.util.Logger;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStreamFetcher implements StreamModelLoader<String> {
    private static final String TAG = Logger.tagFor(FileStreamFetcher.class);
    private String path;
    private InputStream stream;

    public FileStreamFetcher(String path) {
        this.path = path;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public void cleanup() {
                try {
                    // Closes the stream in the shared field, which is the one most recently opened
                    // by any fetcher from this loader.
                    stream.close();
                } catch (IOException e) {
                    Logger.error(TAG, "Can't close input stream", e);
                }
            }

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // The model is the file that is opened, while the constructor's path is what
                // KeyedInputStream receives.
                InputStream input = new FileInputStream(model);
                FileStreamFetcher.this.stream = new KeyedInputStream(input, path);
                return FileStreamFetcher.this.stream;
            }

            @Override
            public String getId() {
                // The model string is Glide's cache id, so the same file path maps to the same
                // cached entry.
                return model;
            }

            @Override
            public void cancel() {

            }
        };
    }
}
