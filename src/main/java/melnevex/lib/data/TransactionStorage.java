/*
 * Creates and lists files in a fixed subdirectory of a caller-supplied cache directory, through
 * the single shared instance returned by getIntant.
 */
package melnevex.lib.data;

import java.io.File;
import java.io.IOException;

public class TransactionStorage {

	public static TransactionStorage _instant = new TransactionStorage();
	private static final String DIR_NAME = "transaca.ob";

	public static TransactionStorage getIntant() {
		return _instant;
	}

	public File[] getCacheUnRedeem(File cacheDir) {
		File dirTrans = new File(cacheDir, DIR_NAME);
		if (dirTrans.exists()) {
			// Before the first save creates the directory, this returns an empty array.
			return dirTrans.listFiles();
		} else {
			return new File[0];
		}
	}

	public File save(File cacheDir, String fileName) {
		// create directory
		File dirTrans = new File(cacheDir, DIR_NAME);
		if (!dirTrans.exists()) {
			dirTrans.mkdir();
		}
		// create file;
		File trasactionFile = new File(dirTrans, fileName + ".ob");
		try {
			// createNewFile leaves an existing file as it is, so saving the same name twice
			// returns the same path.
			trasactionFile.createNewFile();
		} catch (IOException e) {
			// ignore write error;
			e.printStackTrace();
		}
		return trasactionFile;
	}
}
