/*
 * Manages one fixed subdirectory under a caller-given directory that holds a .ob file per
 * transaction id, either listing its files or creating a new empty one.
 */
package melnevex.lib.v3.data;

import java.io.File;
import java.io.IOException;

public class OfflineStorage {

  public static OfflineStorage instance = new OfflineStorage();
  private static final String STORAGE_DIR = "transaca.ob";

  public static OfflineStorage getInstance() {
    return instance;
  }

  /**
   * Returns an empty array when the subdirectory is missing. If the path exists but cannot be
   * listed, listFiles can still return null.
   */
  public File[] listTransactionFiles(File dir) {
    File f = new File(dir, STORAGE_DIR);

    if(f.exists()) {
      return f.listFiles();
    }

    return new File[0];
  }

  /**
   * Creates the subdirectory and the file only when they are absent, and returns the File even if
   * creation failed. An id of 42 gives 42.ob inside the subdirectory.
   */
  public File createTransactionFile(File dir, String id) {

    File storageDir = new File(dir, STORAGE_DIR);
    if(!storageDir.exists()) {
      storageDir.mkdir();
    }

    File f = new File(storageDir, id + ".ob");

    try {
      f.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return f;
  }
}
