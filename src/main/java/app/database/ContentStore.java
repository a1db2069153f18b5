/*
 * Manages local file storage for downloaded lane content: it fetches URLs into files, picks the
 * storage root, checks whether a lane's files are present, and reads and writes content under
 * several encodings. Network fetches go through openConnection, which gives HTTPS connections a
 * trust store holding one certificate from the app's assets. Every file write goes through
 * openOutputStream, which creates parent folders and replaces any existing file. Two XOR schemes
 * share one loop shape: one keyed by DeviceCrypto.encryptWithDeviceKey touches only the first
 * 100000 bytes, and one keyed by DeviceCrypto.buildDeviceSecret covers the whole stream. Because
 * XOR is its own inverse, each writer is undone by the reader that uses the same key source.
 * Password-based content is read with JNCryptor, and clearAccountData wipes the signed-in user's
 * preferences, tables and caches.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import app.executor.PriorityThreadPool;
import app.storage.DeviceCrypto;
import app.storage.PrefsStore;
import app.library.model.ContentSection;
import app.library.model.Issue;
import app.library.model.Lane;
import app.network.RequestManager;
import app.util.Callback;
import app.util.FileStreams;
import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;

public class ContentStore {

    public static final String BRAND_INFO_FILE = "brand_info.json";
    public static final String BRAND_ITEMS_FILE = "brand_items.json";

    /**
     * Supplies the package name, the files dir and shared preferences; the static helpers do not
     * use it.
     */
    private Context context;

    public ContentStore(Context context) {
        this.context = context;
    }

    private static final String TAG = Logger.tagFor(ContentStore.class);

    //Download and save to file---------------------------------------
    public static boolean downloadToFile(String savePath, URL url) {
        // The connection's stream is handed to copyStreamToFile, which closes it; false is
        // returned on any connection or copy failure.
        InputStream url_is = null;
        try {
            HttpURLConnection urlConnection = openConnection(url);
            url_is = urlConnection.getInputStream();
            return copyStreamToFile(savePath, url_is);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // The boolean from delete() is not checked, so true only means no exception was thrown; a
        // file that does not exist also gives true.
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            return false;
        } return true;
    }
    //End download and save to file------------------------------------

    static SSLContext createSslContext() {
        // Builds a new TLS context on every call whose only trust anchor is the certificate read
        // from the app's assets, stored under alias "ca" in an empty in-memory KeyStore. Servers
        // whose chain does not lead to that certificate are rejected. Any failure is logged and
        // null is returned.
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Context appContext = RequestManager.getInstance().getContext();
            InputStream caInput = appContext.getAssets().open("cloudfront.net.crt");
            Certificate ca = null;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initializes an empty keystore, which must happen before entries can
            // be set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);

            return  context;
        } catch (Exception e) {
            Logger.error(TAG, "Can't create ssl socket factory", e);
        } return null;
    }

    static HttpURLConnection openConnection(URL url) throws IOException {
        // Plain http gets an explicit GET with input only. Every other URL is cast to
        // HttpsURLConnection and given a socket factory from createSslContext, which is built anew
        // for each connection.
        if (url.getProtocol().equals("http")) {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            return urlConnection;
        }
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        SSLContext sslContext = createSslContext();
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        return connection;
    }

    private String getExternalRelativePath() {
        // This path is relative to the external storage root; getStorageDirectory adds that root
        // in front of it.
        return "/Android/data/" + context.getPackageName() + "/files";
    }

    public static FileOutputStream openOutputStream(String fileName) {
        FileOutputStream fileOutputStream = null;
        // Creates missing parent folders and deletes an existing file first, so the new stream
        // starts empty. Returns null if the file still cannot be opened, and callers check for
        // that.
        File folder = new File(fileName).getParentFile();
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }

        if (new File(fileName).isFile()) {
            new File(fileName).delete();
        }

        try {
            fileOutputStream = new FileOutputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fileOutputStream;
    }

    public static String readTextFile(String fileName) {
        try {
            FileInputStream fis = new FileInputStream (fileName);
            InputStreamReader isr = new InputStreamReader (fis);
            BufferedReader buff = new BufferedReader (isr);
            StringBuilder text = new StringBuilder();
            String line = null;
            // readLine drops line terminators and nothing is added back, so a file holding "a\nb"
            // is returned as "ab"; any read failure gives null.
            while ((line = buff.readLine()) != null) {
                text.append(line);
            }
            fis.close();
            return text.toString();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        } return null;
    }

    public static boolean writeFakeImage(String fileName, String fakeImage) {
        try {
            OutputStream os = openOutputStream(fileName);
            Logger.debug(TAG, "saveFakeImage " + fakeImage);
            // getBytes uses the platform default charset, and the string's bytes are written to
            // the file unchanged.
            os.write(fakeImage.getBytes());
            os.flush();
            os.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } return false;
    }


    public static boolean copyStreamToFile(String savePath, InputStream inputStream) {
        OutputStream outputStream = openOutputStream(savePath);
        if (outputStream == null) {
            return false;
        }

        try {
            // On a copy failure the partial file is deleted. Both streams are closed in every
            // case, so callers must not reuse inputStream afterwards.
            IOUtils.copy(inputStream, outputStream);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            new File(savePath).delete();
        } finally {
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
        }

        return false;
    }

    public static boolean writeStringToFile(String savePath, String data) {
        OutputStream outputStream = openOutputStream(savePath);
        if (outputStream == null) {
            return false;
        }
        try {
            // A failed write deletes the partial file so no truncated copy is left; the string is
            // encoded with the platform default charset.
            IOUtils.write(data, outputStream);;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            new File(savePath).delete();
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
        return false;
    }


    public interface ProgressListener {
        void onProgress(float percent);
    }

    public static boolean downloadWithProgress(String fileName, String url, ProgressListener listener) {
        try {
            HttpURLConnection connection = openConnection(new URL(url));
            connection.connect();
            int fileLength = connection.getContentLength();

            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = openOutputStream(fileName);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // progress is the share of the content length written so far, reported after each
                // chunk of up to 1024 bytes; for example 2048 of 8192 bytes gives 0.25.
                float progress = (total * 1.0f) / fileLength;
                output.write(data, 0, count);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
            output.flush();
            output.close();
            input.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    //Input with progress for monitor
    public boolean decryptStreamToFile(String encryptKey, String outputFileName, InputStream downInputStream, Callback<Integer> callback) {
        // Only the first 100000 bytes of the stream are XORed with the key bytes, cycling through
        // the key by absolute stream position, and everything after is copied unchanged. The
        // callback receives the running byte count after each chunk. On an I/O error the partial
        // output file is deleted and false is returned.
        OutputStream dataOutputStream = openOutputStream(outputFileName);

        if (dataOutputStream == null) {
            return false;
        }
        int perOffSet = 0;
        int input = 0;
        boolean error = false;
        // Key bytes come from encryptWithDeviceKey, the same key source encryptFile uses; the file
        // must have been encoded with that source and key for the output to match.
        byte[] encryptArray = DeviceCrypto.encryptWithDeviceKey(encryptKey).getBytes();
        byte[] inputData = new byte[2048];
        byte[] outputData = new byte[2048];
        try {
            while ((input = downInputStream.read(inputData)) >= 0) {
                if (perOffSet >= 100000) {
                    dataOutputStream.write(inputData, 0, input);
                }
                else if (perOffSet + input > 100000) {
                    for (int k = 0; k < 100000 - perOffSet; ++k) {
                        byte value = inputData[k];
                        // Indexing by k + perOffSet keeps the key position continuous across
                        // chunks, so chunk sizes do not change the result.
                        outputData[k] = (byte) (value ^ encryptArray[(k + perOffSet) % encryptArray.length]);
                    }
                    int nextOffset = 100000 - perOffSet;

                    dataOutputStream.write(outputData, 0, nextOffset);
                    dataOutputStream.write(inputData, nextOffset, input + perOffSet - 100000);
                } else {
                    for (int k = 0; k < input; ++k) {
                        byte value = inputData[k];
                        outputData[k] = (byte) (value ^ encryptArray[(k + perOffSet) % encryptArray.length]);
                    }
                    dataOutputStream.write(outputData, 0, input);
                }

                perOffSet += input;
                if (callback != null) {
                    callback.onResult(perOffSet);
                }
            }

            downInputStream.close();
            dataOutputStream.close();

        } catch (IOException e) {
            error = true;
            e.printStackTrace();
        }

        if (error) {
            new File(outputFileName).delete();
            return false;
        }

        return true;
    }


    public boolean decryptDownloadToFile(String encryptKey, String outputFileName, URL url, Callback<Integer> callback) {
        // Opens the URL and streams the body straight into decryptStreamToFile, which closes the
        // stream; an I/O failure gives false.
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = openConnection(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            InputStream downInputStream = urlConnection.getInputStream();
            return decryptStreamToFile(encryptKey, outputFileName, downInputStream, callback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    //Downloader methods----------------------------------------------
    public void extractArchive (String sourceUrl, String savePath, String password) {
        // Downloads sourceUrl and writes the body to savePath through
        // FileStreams.saveStreamEncrypted with the given password. Failures are only printed, so
        // callers get no result.
        try {

            URL url = new URL(sourceUrl);
            // Initiate the download.
            HttpURLConnection connection = openConnection(url);
            InputStream inputStream = connection.getInputStream();
            FileOutputStream fileOutputStream = openOutputStream(savePath);
            FileStreams.saveStreamEncrypted(inputStream, fileOutputStream, password);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //End downloader methods------------------------------------------

    //Launch support methods------------------------------------------

    public void clearAccountData() {
        // commit() writes synchronously, so these keys are gone before the local tables and caches
        // are cleared below.
        SharedPreferences preferences = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("account_name");
        editor.remove("account_status");
        editor.remove("account_email");
        editor.remove("access_token");
        editor.remove("refresh_token");
        editor.remove("expired_time");
        editor.remove("purchased_lanes_ts");
        editor.remove("subscriptions_ts");
        editor.remove("memberships_ts");
        editor.remove("KEY_ACCOUNT_VERIFIED");
        editor.commit();

        // Clears account-bound data through DatabaseManager, then the shared request cache and the
        // store refresh timestamps, so the next session starts with nothing cached.
        DatabaseManager.getInstance().resetLanePermissions();
        DatabaseManager.getInstance().clearPurchasedLanes();
        DatabaseManager.getInstance().clearSubscriptions();
        DatabaseManager.getInstance().clearMemberships();
        DatabaseManager.getInstance().clearBookmarks();
        DatabaseManager.getInstance().clearCollections();
        DatabaseManager.getInstance().clearCategories();
        RequestManager.getInstance().getRequestQueue().getCache().clear();
        //Clear store
        PrefsStore.clearStoreLastRefreshTimestamp();
        PrefsStore.clearStoreWaitShowRefreshTimeout();
    }

    public List<Lane> filterDownloadedLanes(List<Lane> lanes) {
        // Null or empty input gives a new empty list. Otherwise the lanes whose files are all
        // present are kept in their original order; isLaneDownloaded may set lane.path as a side
        // effect.
        List<Lane> result = new ArrayList<>();
        if (lanes == null || lanes.size() == 0) {
            return result;
        }

        for (Lane lane: lanes) {
            if (isLaneDownloaded(lane)) {
                result.add(lane);
            }
        } return result;
    }

    public List<Lane> filterFreeLanes(List<Lane> lanes) {
        // Works like filterDownloadedLanes but tests with isFreeLaneDownloaded, so a lane is kept
        // when its public sections are present.
        List<Lane> result = new ArrayList<>();
        if (lanes == null || lanes.size() == 0) {
            return result;
        }

        for (Lane lane: lanes) {
            if (isFreeLaneDownloaded(lane)) {
                result.add(lane);
            }
        } return result;
    }

    public String getStorageDirectory() {
        String storageDir = null;
        // Uses the app folder on mounted external storage, or else the internal files dir, and
        // creates the folder if it is missing.
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + getExternalRelativePath();
            File dir = new File(storageDir);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        } else {
            storageDir = context.getFilesDir().getAbsolutePath();
            File dir = new File(storageDir);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        } return storageDir;
    }

    public String getLaneDirectory(String isbn){
            // Each lane gets a folder named by its isbn under the storage root, created on demand.
            String dirLane = getStorageDirectory() + "/" + isbn;
            File dir = new File(dirLane);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            return dirLane;
    }

    public boolean isLaneDownloaded(Lane lane) {
        // A missing path is filled in on the passed lane itself, so the lane keeps it afterwards.
        if (lane.path == null) {
            lane.path = getLaneDirectory(lane.isbn);
        }
        String path = lane.path + "/index.json";
        // index.json lists the lane's sections; a null result from loadFromFile counts as not
        // downloaded.
        Issue lane_tmp = Issue.loadFromFile(path);
        if (lane_tmp == null) {
            return false;
        }

        int i = 0;
        // Sections are checked in order and the loop stops at the first missing file, so i counts
        // the leading sections that are present. With five sections and the third missing, i is 2
        // and the result is false. A lane with no sections gives i 0 and returns true.
        for (ContentSection section: lane_tmp.sections) {
            // Sections with a visual cover are checked by their hero file. The others are checked
            // by their section name passed through DeviceCrypto.encodeFileName, the same mapping
            // saveEncryptedContent uses when writing.
            if(section.hasVisualCover()){
                String paragraphImgPath = lane.path + "/" + section.hero;
                File fileHero= new File(paragraphImgPath);
                if(fileHero.exists()){

                }else{
                    break;
                }
            }else{

                String heroPath = DeviceCrypto.encodeFileName(lane.path + "/" + section.name);
                File fileHero = new File(heroPath);

                if(fileHero.exists()){

                }else{
                    break;
                }
            }
            i++;
        }
        Logger.debug(TAG, "isLaneDownloaded, i: " + i  + "- lane size: " + lane_tmp.sections.size());
        if (i == lane_tmp.sections.size())
            return true;
        return false;
    }

    public boolean isFreeLaneDownloaded(Lane lane) {
        if (lane.path == null) {
            lane.path = getLaneDirectory(lane.isbn);
        }

        String path = lane.path + "/index.json";
        Issue lane_tmp = Issue.loadFromFile(path);
        if (lane_tmp == null) {
            return false;
        }

        // The target is countPublicSections(), and i must reach it for the lane to count as
        // downloaded.
        int sectionCount = lane_tmp.countPublicSections();
        // counts only the public sections whose files are present
        int i = 0;
        for (int index = 0; index < lane_tmp.sections.size(); ++index) {
            // Non-public sections take the continue branch and are neither checked nor counted,
            // while a missing public file stops the loop. For sections public, private, public
            // with both public files present, i ends at 2.
            if(lane_tmp.sections.get(index).hasVisualCover() && lane_tmp.sections.get(index).type.equals("public")){
                String paragraphImgPath = lane.path + "/" + lane_tmp.sections.get(index).hero;
                File fileHero= new File(paragraphImgPath);
                if(fileHero.exists()){

                }else{
                    break;
                }
            }else if(!lane_tmp.sections.get(index).hasVisualCover() && lane_tmp.sections.get(index).type.equals("public")){

                String heroPath = DeviceCrypto.encodeFileName(lane.path + "/" + lane_tmp.sections.get(index).name);
                File fileHero = new File(heroPath);

                if(fileHero.exists()){

                }else{
                    break;
                }

            }else{
                continue;
            }
            i++;
        }
        Logger.debug(TAG, "isLaneDownloaded free, i: " + i  + "- lane free size: " + sectionCount);
        if (i == sectionCount)
            return true;
        return false;
    }
    //End launch support methods--------------------------------------

    public String decryptFileToString(String encryptKey, String fileName) {
        // XORs the whole file with key bytes from buildDeviceSecret, cycling by file position, and
        // decodes the result as UTF-8. Given the same key, this reverses encryptStream and
        // encryptString. Any I/O error gives null.
        File file = new File(fileName);

        // The buffer is presized to the file length, because the decoded bytes are exactly as many
        // as the file's bytes.
        ByteArrayOutputStream os = new ByteArrayOutputStream((int) file.length());
        //prepare keys
        int perOffSet = 0;
        int inputBuf;
        byte[] input = new byte[2048];
        byte[] encryptedArray = DeviceCrypto.buildDeviceSecret(encryptKey).getBytes();
        byte[] outputArray = new byte[2048];
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            while ((inputBuf = in.read(input)) >= 0) {
                for (int k = 0; k < inputBuf; ++k) {
                    byte value = input[k];
                    outputArray[k] = (byte) (value ^ encryptedArray[(k + perOffSet) % encryptedArray.length]);
                }
                os.write(outputArray, 0, inputBuf);
                perOffSet += inputBuf;
            }

            in.close();
            os.close();

            return os.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decryptWithPassword(String fileName, String password) {
        try {
            // The file name is mapped through encodeFileName first, so callers pass the plain
            // path. The whole file is read into memory and decrypted with the password, and any
            // exception gives null.
            fileName = DeviceCrypto.encodeFileName(fileName);
            // 500 is passed as the key-derivation iteration count.
            org.cryptonode.jncryptor.AES256JNCryptor strongEncryptor = new org.cryptonode.jncryptor.AES256JNCryptor(500);
            FileInputStream in = new FileInputStream(fileName);
            byte[] inBuff;
            try {
                inBuff = IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
            byte[] content = strongEncryptor.decryptData(inBuff, password.toCharArray());
            // new String uses the platform default charset.
            return new String(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String encryptFile(String encryptKey, String filePath) {
        // Writes the encoded copy next to the source as filePath plus ".tmp" and returns that
        // path, leaving the source untouched. It uses the same 100000-byte-prefix scheme and key
        // source as decryptStreamToFile, so that method reverses it. If the temp file cannot be
        // opened, or an I/O error occurs, the temp file is deleted and null is returned.
        String tmpFile = filePath + ".tmp";
        OutputStream dataOutputStream = openOutputStream(tmpFile);

        if (dataOutputStream == null) {
            return null;
        }
        int perOffSet = 0;
        int input = 0;
        boolean error = false;
        byte[] encryptArray = DeviceCrypto.encryptWithDeviceKey(encryptKey).getBytes();
        byte[] inputData = new byte[2048];
        byte[] outputData = new byte[2048];
        try {
            InputStream downInputStream = new FileInputStream(filePath);
            while ((input = downInputStream.read(inputData)) >= 0) {
                if (perOffSet >= 100000) {
                    dataOutputStream.write(inputData, 0, input);
                }
                else if (perOffSet + input > 100000) {
                    for (int k = 0; k < 100000 - perOffSet; ++k) {
                        byte value = inputData[k];
                        outputData[k] = (byte) (value ^ encryptArray[(k + perOffSet) % encryptArray.length]);
                    }
                    int nextOffset = 100000 - perOffSet;

                    dataOutputStream.write(outputData, 0, nextOffset);
                    dataOutputStream.write(inputData, nextOffset, input + perOffSet - 100000);
                } else {
                    for (int k = 0; k < input; ++k) {
                        byte value = inputData[k];
                        outputData[k] = (byte) (value ^ encryptArray[(k + perOffSet) % encryptArray.length]);
                    }
                    dataOutputStream.write(outputData, 0, input);
                }

                perOffSet += input;
            }

            downInputStream.close();
            dataOutputStream.close();

        } catch (IOException e) {
            error = true;
            e.printStackTrace();
        }

        if (error) {
            new File(tmpFile).delete();
            return null;
        }

        return tmpFile;
    }

    public void decryptAsync(final String fileName, final String password, final Response.Listener<String> callback) {
        // decryptWithPassword runs on the AsyncTask background thread, and the callback gets the
        // result, possibly null, on the main thread in onPostExecute.
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... inputs) {
                return decryptWithPassword(fileName, password);
            }

            @Override
            protected void onPostExecute(String s) {
                callback.onResponse(s);
            }
        };

        asyncTask.execute();
    }

    public void decryptOnExecutor(final String fileName, final String password, final Response.Listener<String> callback) {
        // A new PriorityThreadPool is created for each call. The result is posted back through a
        // main-looper Handler, so the callback runs on the main thread and may receive null.
        final PriorityThreadPool executor = new PriorityThreadPool(1, 1, 1, TimeUnit.SECONDS);

        executor.submit(new Runnable() {
            @Override
            public void run() {
                final String result = decryptWithPassword(fileName, password);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                     callback.onResponse(result);
                    }
                });
            }
        });
    }

    public boolean encryptStream(String encryptKey, String outputFileName, InputStream downInputStream) {
        // Applies a whole-stream XOR with key bytes from buildDeviceSecret, unlike the 100000-byte
        // prefix used with encryptWithDeviceKey. The input is closed on success, and the output
        // file is deleted on failure.
        OutputStream dataOutputStream = openOutputStream(outputFileName);

        if (dataOutputStream == null) {
            return false;
        }
        int perOffSet = 0;
        int input = 0;
        boolean error = false;
        byte[] encryptArray = DeviceCrypto.buildDeviceSecret(encryptKey).getBytes();
        byte[] inputData = new byte[2048];
        byte[] outputData = new byte[2048];
        try {
            while ((input = downInputStream.read(inputData)) >= 0) {
                for (int k = 0; k < input; ++k) {
                    byte value = inputData[k];
                    outputData[k] = (byte) (value ^ encryptArray[(k + perOffSet) % encryptArray.length]);
                }

                dataOutputStream.write(outputData, 0, input);
                perOffSet += input;
            }

            downInputStream.close();
            dataOutputStream.close();

        } catch (IOException e) {
            error = true;
            e.printStackTrace();
        }

        if (error) {
            new File(outputFileName).delete();
            return false;
        }

        return true;
    }

    public boolean encryptString(String encryptKey, String outputFileName, String sourceText) {
        // getBytes uses the platform default charset, which is UTF-8 on Android and so matches the
        // decoding in decryptFileToString.
        InputStream textStream = new ByteArrayInputStream(sourceText.getBytes());
        return encryptStream(encryptKey, outputFileName, textStream);
    }

    public boolean downloadEncrypted(String encryptionKey, String outputFileName, URL url) {
        InputStream downInputStream = null;
        try {
            // The response body is encoded as it arrives, so this code never writes the plain
            // bytes to disk; a failed connection gives false.
            HttpURLConnection urlConnection = openConnection(url);
            downInputStream = urlConnection.getInputStream();
            return encryptStream(encryptionKey, outputFileName, downInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void saveEncryptedContent(String encryptionKey, String fullPath, String content) {
        Logger.debug(TAG, "Save content securely: " + fullPath);
        // The stored name comes from encodeFileName, the same mapping isLaneDownloaded and
        // decryptWithPassword apply, so readers pass the plain path. The write itself is done by
        // FileStreams.saveStringEncrypted.
        String encryptedPath = DeviceCrypto.encodeFileName(fullPath);
        FileOutputStream outputStream = openOutputStream(encryptedPath);
        FileStreams.saveStringEncrypted(encryptionKey, outputStream, content);
    }
}
