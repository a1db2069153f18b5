package melnevex.lib;

import java.io.File;
import java.util.HashMap;

public class SystemFontScanner {

	/**
	 * Maps each font file's absolute path to its resolved name across the listed directories;
	 * files whose name resolves to null are left out.
	 */
	public static HashMap<String, String> findSystemFonts() {
		String[] dirs = new String[] { "/system/fonts", "/system/font", "/data/fonts" };
		HashMap<String, String> fonts = new HashMap<String, String>();

		FontNameResolver resolver = new FontNameResolver();
		for (String dir : dirs) {
			File d = new File(dir);
			if (!d.exists()) {
				continue;
			}
			File[] files = d.listFiles();
			// listFiles returns null when the path is not a readable directory, so such entries
			// are skipped.
			if (files == null) {
				continue;
			}
			for (File f : files) {
				String name = resolver.resolveName(f.getAbsolutePath());
				if (name != null) {
					fonts.put(f.getAbsolutePath(), name);
				}
			}
		}
		// Returns null rather than an empty map when nothing was found, so callers must
		// null-check.
		if (fonts.isEmpty()) {
			return null;
		}
		return fonts;
	}
}
