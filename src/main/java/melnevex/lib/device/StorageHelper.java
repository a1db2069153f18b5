/*
 * Builds the app's folders on external storage, keeps a user-chosen storage root in a private app
 * file, lists candidate storage roots by API level, and holds process-wide static flags and
 * settings. initialize or initializeWith sets folderName, optionally overrides service URLs, and
 * then builds rootDir (a "melnevex" folder) and appDir (App/folderName under it). A later
 * loadStoragePath moves the root to the saved path and keeps the previous root as the alternate.
 * All state is static and shared by the whole process, and folderName has to be set before any
 * directory is built.
 */
package melnevex.lib.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import melnevex.lib.AppResources;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.runtime.permission.PermissionRequest;

public class StorageHelper {

	/**
	 * Name of the private app file that holds the chosen root path; saveStoragePath writes it and
	 * loadStoragePath reads it.
	 */
	private static final String STORAGE_FILE = "storage";

	/**
	 * Computed once at class load; it is true only for SDK levels above GINGERBREAD_MR1 and below
	 * ICE_CREAM_SANDWICH, that is, API 11 to 13.
	 */
	public static final boolean IS_HONEYCOMB = detectHoneycomb();

	/**
	 * Always rootDir/App/folderName; appDirAlt mirrors it under altRootDir and stays null until an
	 * alternate root exists.
	 */
	private static File appDir;
	private static File rootDir;
	private static File appDirAlt;
	private static File altRootDir;

	public static String appId = "melnevex.ais";
	public static String folderName;
	public static String secondaryFolder;

	public static boolean autoSync = true;
	public static boolean online;
	public static boolean offlineMode;
	public static boolean readOnly;
	public static boolean multiUser;
	public static boolean cacheEnabled = true;
	public static boolean legacyStorage;

	public static String cachePath = "";
	public static String downloadPath = "";
	public static String contentPath = "";
	public static String bookPath = "";
	public static String magazinePath = "";
	public static String thumbPath = "";
	public static String tempPath = "";

	public static StorageVolume[] volumes;
	public static int storageKind;
	public static int landscapeWidth;
	public static int landscapeHeight;
	public static int portraitWidth;
	public static int portraitHeight;
	public static int fileQuota;
	public static int uploadLimit;
	public static int legacyMode;
	public static boolean autoRefresh = false;

	public static String fallbackPath;
	public static String deviceLabel = "";
	public static String userId = "";
	public static String hostName = "";
	public static String userName = "";
	public static String sessionId = "";
	public static boolean verbose = false;
	public static String lastPath = "";
	public static String lastName = "";

	public static String lastType = "";

	public static boolean syncing = false;
	public static boolean enabled = true;
	public static boolean paused = false;

	private static boolean scanning = false;
	public static String lastError = "";

	public static void setScanning(boolean value) {
		scanning = value;
	}

	public static void setAutoSync(boolean value) {
		autoSync = value;
	}

	public static void setOfflineMode(boolean offline) {
		offlineMode = offline;
	}

	public static void setReadOnly(boolean readOnly) {
		StorageHelper.readOnly = readOnly;
	}

	/**
	 * A null parent means the external storage root. The method creates a "melnevex" folder plus
	 * an empty .nomedia file, which by Android convention keeps the media scanner out of the
	 * folder. A failure to create the marker is printed and ignored, and the folder is returned
	 * either way.
	 */
	private static File createAppDir(File parent) {
		File sd = Environment.getExternalStorageDirectory();
		if (parent == null) {
			parent = sd;
		}
		File outDir = new File(parent, "melnevex");
		if (!outDir.exists()) {
			outDir.mkdir();
		}
		File f = new File(outDir, ".nomedia");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outDir;
	}

	public static void setCacheEnabled(boolean enable) {
		cacheEnabled = enable;
	}

	public static void setOnline(boolean b) {
		online = b;
	}

	public static boolean isScanning() {
		return scanning;
	}

	public static void initialize(String folder) {
		initializeWith(folder, null, null, null, null, null);
	}

	/**
	 * A null or empty URL leaves that ServiceUrls entry as it was, because TextUtils.isEmpty
	 * covers both cases.
	 */
	public static void initializeWith(String folder,
		String bookServiceUrl,
		String bookServiceDevUrl, String melnevexServiceUrl, String purchaseServiceUrl, String purchaseServiceUrldev) {
		folderName = folder;
		if (!TextUtils.isEmpty(bookServiceUrl)) {
			ServiceUrls.setBookServiceUrl(bookServiceUrl);
		}
		if (!TextUtils.isEmpty(bookServiceDevUrl)) {
			ServiceUrls.setBookServiceDevUrl(bookServiceDevUrl);
		}

		if (!TextUtils.isEmpty(melnevexServiceUrl)) {
			ServiceUrls.setMelnevexServiceUrl(melnevexServiceUrl);
		}

		if (!TextUtils.isEmpty(purchaseServiceUrl)) {
			ServiceUrls.setStoreServiceUrl(purchaseServiceUrl);
		}
		if (!TextUtils.isEmpty(purchaseServiceUrldev)) {
			ServiceUrls.setStoreServiceDevUrl(purchaseServiceUrldev);
		}
		// Runs last because appDir is built from the folderName assigned above.
		resetDirectories();
	}

	/**
	 * Does nothing without storage permission. If no path was ever saved, opening the file throws
	 * FileNotFoundException, which is printed, and the directories stay unchanged.
	 */
	public static void loadStoragePath(Context context) {
		try {
			if (hasStoragePermission(context)) {
				FileInputStream in = context
					.openFileInput(STORAGE_FILE);
				byte[] buffer = ShareAndFileUtils.readAllBytes(in);
				in.close();
				if (buffer == null) {
					return;
				}
				// Decoded with the platform default charset, matching the getBytes call in
				// saveStoragePath.
				String root = new String(buffer);
				// The old root must be captured before rootDir is overwritten, since it becomes
				// the alternate root for appDirAlt.
				altRootDir = rootDir;
				rootDir = createAppDir(new File(root));
				appDir = new File(ensureSubdir(rootDir), folderName);
				if (altRootDir != null) {
					File aDir = ensureSubdir(altRootDir);
					appDirAlt = new File(aDir, folderName);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final boolean detectHoneycomb() {
		final int version = Build.VERSION.SDK_INT;
		if (version > Build.VERSION_CODES.GINGERBREAD_MR1 && version < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			System.out.println("HoneyComb");
			return true;
		} else {
			System.out.println("mobile");
			return false;
		}
	}

	/**
	 * Creates the App folder under the given root when it is absent; appDir and appDirAlt both sit
	 * inside it.
	 */
	private static File ensureSubdir(File root) {
		File subDir = new File(root, "App");
		if (!subDir.exists()) {
			subDir.mkdir();
		}
		return subDir;
	}

	/**
	 * Requires an earlier initialize. It uses mkdir rather than mkdirs, so it relies on
	 * ensureSubdir having already created the parent App folder.
	 */
	public static File getAppDir() {
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		return appDir;
	}

	/**
	 * Valid only after loadStoragePath or resetDirectories has set appDirAlt, which requires a
	 * non-null altRootDir.
	 */
	public static File getAltAppDir() {
		if (!appDirAlt.exists()) {
			appDirAlt.mkdir();
		}
		return appDirAlt;
	}

	/**
	 * A readable, non-empty /storage/extSdCard is taken to mean a card is present; in that case
	 * two paths are returned with internal storage first, and otherwise only the internal path.
	 */
	public static String[] getStoragePaths() {
		String internal = Environment.getExternalStorageDirectory().toString();

		File f = new File("/storage/extSdCard");
		String[] files = null;
		try {
			files = f.list();
		} catch (Exception e) {

		}
		if (files != null && files.length > 0) {
			String extranl = "/storage/extSdCard";
			return new String[]{internal, extranl};
		}
		return new String[]{internal};
	}

	/**
	 * Scans the siblings of the external storage directory for readable, writable folders whose
	 * lower-cased name contains "sdcard". The current external storage folder is moved to the
	 * front: with sdcard0 current and extSdCard beside it, the result starts with the path ending
	 * in sdcard0.
	 */
	public static String[] listSdcardDirs() {
		final File sdcard = Environment.getExternalStorageDirectory();
		File storageDir = sdcard.getParentFile();
			String[] results = null;
		String[] list = storageDir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				File child = new File(dir, filename);
				if (child.canRead() && child.canWrite() && child.isDirectory()) {
					String name = filename.toLowerCase();
					return name.contains("sdcard");
				}
				return false;
			}
		});

		if (list != null) {
			String dirname = storageDir.getPath();
			String currentName = sdcard.getName();
			List<String> relist = new ArrayList<String>();
			for (int i = 0; i < list.length; i++) {
				String path = dirname + "/" + list[i];
				String name = list[i];
				if (name.equals(currentName)) {
					relist.add(0, path);
				} else {
					relist.add(path);
				}
			}
			// No match falls back to the single external storage path.
			if (relist.size() <= 0) {
				results = new String[]{Environment.getExternalStorageDirectory().getPath()};
			} else {
				// relist always holds as many entries as list, so toArray fills and returns the
				// list array itself.
				results = relist.toArray(list);
			}
		} else {
			results = new String[]{Environment.getExternalStorageDirectory().getPath()};
		}

		return results;
	}

	/**
	 * Reads /proc/mounts and returns the external storage path first, followed by the mount points
	 * of vold block devices on vfat or /mnt lines, excluding the secure, asec, obb, device-mapper
	 * and tmpfs entries. Any error leaves results null.
	 */
	public static String[] getMountedVolumes() {
		BufferedReader bufReader = null;
		String[] results = null;
		try {
			bufReader = new BufferedReader(new FileReader("/proc/mounts"));

			ArrayList<String> list = new ArrayList<String>();
			String internal = Environment.getExternalStorageDirectory().getPath();
			list.add(internal);
			String line;
			while ((line = bufReader.readLine()) != null) {
				if (line.contains("vfat") || line.contains("/mnt")) {
					StringTokenizer tokens = new StringTokenizer(line, " ");
					// Each line reads device, mount point, file system and so on, so the device
					// token is skipped to reach the mount point.
					tokens.nextToken();
					String mountPoint = tokens.nextToken();
					if (!mountPoint.equals(internal) && line.contains("/dev/block/vold")) {
						if (!line.contains("/mnt/secure") && !line.contains("/mnt/asec") &&
							!line.contains("/mnt/obb") && !line.contains("/dev/mapper") &&
							!line.contains("tmpfs")) {
							list.add(mountPoint);
						}
					}

				}
			}
			results = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				results[i] = list.get(i);
			}
		} catch (FileNotFoundException e) {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e1) {
				}
			}
		} catch (IOException e) {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e1) {
				}
			}
		} catch (Throwable e) {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e1) {
				}
			}
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e1) {
				}
			}
		}

		return results;
	}

	public static String[] getDefaultStoragePaths() {
		String internal = Environment.getExternalStorageDirectory().toString();
		return new String[]{internal};

	}

	public static File getRootDir() {
		return rootDir;
	}

	public static File getAltRootDir() {
		return altRootDir;
	}

	/**
	 * API 19 and above returns only the default path, API 16 to 18 probes the fixed extSdCard
	 * path, and older levels parse the mount table; for example, API 17 goes through
	 * getStoragePaths.
	 */
	public static String[] getStorageRoots() {
		int ver = Build.VERSION.SDK_INT;
		String[] roots;
		if (ver >= 19) {
			roots = getDefaultStoragePaths();
		} else if (ver >= 16) {
			roots = getStoragePaths();
		} else {
			roots = getMountedVolumes();
		}
		return roots;
	}

	/**
	 * Always points rootDir back to the default external storage. The alternate app folder is
	 * rebuilt only when an earlier loadStoragePath has left an alternate root.
	 */
	private static void resetDirectories() {
		rootDir = createAppDir(null);
		appDir = new File(ensureSubdir(rootDir), folderName);
		if (altRootDir != null) {
			File aDir = ensureSubdir(altRootDir);
			appDirAlt = new File(aDir, folderName);
		}
	}

	/**
	 * Returns PermissionRequest.hasPermissions for STORAGE_PERMISSIONS; the rationale string is
	 * passed only because the constructor takes one.
	 */
	public static boolean hasStoragePermission(Context context) {
		PermissionRequest request = new PermissionRequest(context, context.getString(AppResources.StringIds.storage_permission_rationale),
			PermissionRequest.STORAGE_PERMISSIONS);
		return request.hasPermissions();
	}

	public static boolean isOnline() {
		return online;
	}

	public static boolean isAutoSync() {
		return autoSync;
	}

	public static boolean isOfflineMode() {
		return offlineMode;
	}

	public static boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * With no context or no ConnectivityManager, it returns isDebugging, so debug callers can
	 * treat the network as up. A connection that is still connecting counts as available.
	 */
	public static boolean isNetworkAvailable(Context context, boolean isDebugging) {
		if (context == null) {
			return isDebugging;
		}
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			return isDebugging;
		}

		NetworkInfo info = conMan.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * MODE_PRIVATE replaces any earlier path. The current directories do not change until
	 * loadStoragePath runs, and any I/O error returns false.
	 */
	public static boolean saveStoragePath(Context context, String path) {
		try {
			FileOutputStream output = context
				.openFileOutput(STORAGE_FILE, Context.MODE_PRIVATE);
			output.write(path.getBytes());
			output.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void setSecondaryFolder(String folder) {
		secondaryFolder = folder;
	}

	public static void setStorageType(int type) {
		// type 2 also switches on legacy mode
		if (type == 2) {
			legacyMode = 1;
		}
		landscapeWidth = type;
	}

	/**
	 * Immutable description of one storage volume; toString returns the label, so any list that
	 * renders items through toString shows that label.
	 */
	public static class StorageVolume {
		public final String label;
		public final int kind;
		public final int index;
		public final String path;

		/**
		 * index must not be null, because it is unboxed into the int field.
		 */
		public StorageVolume(int kind, String label, Integer index, String path) {
			this.label = label;
			this.index = index;
			this.path = path;
			this.kind = kind;
		}

		@Override
		public String toString() {
			return this.label;
		}

		public String getPath() {
			return this.path;
		}
	}

	/**
	 * Immutable storage choice carrying a type, a display label, a path and a key; toString
	 * returns the label, as in StorageVolume.
	 */
	public static class StoragePath {
		private final String label;
		private final String path;
		private final String key;
		private final int type;

		public StoragePath(int type, String label, String path, String key) {
			this.label = label;
			this.path = path;
			this.key = key;
			this.type = type;
		}

		public String getKey() {
			return this.key;
		}

		public String getPath() {
			return this.path;
		}

		public int getType() {
			return this.type;
		}

		public String getLabel() {
			return this.label;
		}

		@Override
		public String toString() {
			return this.label;
		}
	}

}
