/*
 * Loads and saves a per-user list of string IDs, stored as a JSON array in a text file chosen by
 * content type. createSource resolves the file lazily, reads it once and keeps the list in cache.
 * Callers change that list in place and call save to write it back. Because save only writes a
 * cached list, createSource must have succeeded at least once first.
 */
package melnevex.lib.data.localbook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.download.AbstractLoader;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.device.StorageHelper;

import org.json.JSONArray;

public class LocalShelfCache extends AbstractLoader<List<String>> {

    /**
     * Set by the first successful read and reused afterwards, so later changes to the file on disk
     * are not seen.
     */
    private ValueHolder<List<String>> cache;
    /**
     * Resolved from the username on first use and then kept, so a change of user after that does
     * not move the file.
     */
    private File file;
    private String prefix;
    private int type;

    public LocalShelfCache(final int type, final String prefix) {
        this.type = type;
        this.prefix = prefix;
    }

    /**
     * Picks the file name from type: 0 and 2 give Magazine, 3 gives AudioBook, and any other value
     * keeps Book. For example, type 3 with prefix p gives pAudioBook.txt, in a folder named after
     * the current username under the app directory.
     */
    private void resolveFile(String prefix) {
        String filename = prefix + "Book.txt";

        // each content type keeps its own list file
        switch (type) {
            case 0:
            case 2: {
                filename = prefix + "Magazine.txt";

                break;
            }
            case 3: {
                filename = prefix + "AudioBook.txt";

                break;
            }
        }
        
        final File dir = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername() + "/" + filename);
        file = dir;
    }

    private void addItems(final List<String> list, final JSONArray array) {
        // optString turns each element into a string, so numeric IDs in the file come back as
        // their text form.
        final int count = array.length();
        for (int i = 0; i < count; i++) {
            final String id = array.optString(i);
            list.add(id);
        }
    }

    @Override
    protected ValueHolder<List<String>> createSource() {
        if (file == null) {
            resolveFile(prefix);
        }

        // A file that is unreadable or not a JSON array leaves the list with whatever was added
        // before the failure, often empty, and that holder is not cached, so save keeps the file.
        if (cache == null) {
            List<String> adapter = new ArrayList<>();
            if (file.exists()) {
                try {
                    final FileInputStream inputStream = new FileInputStream(file);
                    final byte[] bytes = ShareAndFileUtils.readAllBytes(inputStream);
                    inputStream.close();
                    final String payload = new String(bytes, "UTF-8");
                    addItems(adapter, new JSONArray(payload));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return new ValueHolder<>(adapter);
                } catch (IOException e) {
                    e.printStackTrace();
                    return new ValueHolder<>(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new ValueHolder<>(adapter);
                }
            } else {
                // A missing file is not an error: the cache gets an empty list, which save will
                // later write out.
                adapter = new ArrayList<String>();
            }
            cache = new ValueHolder<>(adapter);
        }
        return cache;
    }

    /**
     * Does nothing until createSource has cached a list, since cache is only set there.
     */
    public void save() {
        if (cache == null) {
            return;
        }
        final List<String> list = cache.getValue();
        final JSONArray array = new JSONArray();
        for (final String id: list) {
            array.put(id);
        }
        if (file == null) {
            resolveFile(prefix);
        }
        // The whole list is rewritten each time; nothing is merged with what is already on disk.
        ShareAndFileUtils.writeFileAtomic(file, array.toString().getBytes(), false, false);
    }
}
