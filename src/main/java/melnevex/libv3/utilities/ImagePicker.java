/*
 * Starts image, audio and camera pickers for an Activity and hands the chosen URIs back to one
 * listener. Each launch method first stores its listener, and for picks its selection limit, in
 * static fields. It then checks read storage permission and either starts an activity for result
 * or asks for the permission, using the same request code in both cases. The host activity has to
 * forward onActivityResult and onRequestPermissionsResult here. The request code then picks the
 * listener method or the launch to retry. Camera captures write to a timestamped file whose path
 * is kept in captureFile until the result arrives.
 */
package melnevex.libv3.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

public class ImagePicker {

    /**
     * These codes serve both activity results and permission requests, and the host forwards both
     * callbacks here, so they must stay distinct from the host's own codes.
     */
    public static final int REQUEST_AUDIO_PICK = 1020;
    public static final int REQUEST_DOCUMENT_PICK = 1021;
    public static final int REQUEST_IMAGE_GALLERY = 1022;
    private static final int REQUEST_IMAGE_CAPTURE = 1023;
    private static final int REQUEST_VIDEO_CAPTURE = 1024;
    /**
     * Kept only so a permission retry can repeat a pick with the same limit.
     */
    private static int maxSelectable;
    /**
     * Only one pending request is tracked, and each launch overwrites this; when it is null,
     * results are dropped.
     */
    private static MediaResultListener resultListener;
    /**
     * Target of the latest capture; its path, not the result intent, becomes the reported URI.
     */
    private static File captureFile;

    /**
     * onActivityResult sends gallery picks and image captures to onImagesPicked, document picks
     * and video captures to onMediaPicked, and audio picks to onFilesPicked.
     */
    public interface MediaResultListener {
        void onImagesPicked(List<Uri> uris);

        void onMediaPicked(List<Uri> uris);

        void onFilesPicked(List<Uri> uris);
    }

    /**
     * A screen that takes picked media sorted by kind.
     */
    public interface Callback extends MediaResultListener {
        void onImagesSelected(List<Uri> results);

        void onVideosSelected(List<Uri> results);

        void onAudiosSelected(List<Uri> results);

        /**
         * These defaults let an implementer supply only the three Selected methods; media results
         * arrive as videos and file results as audio.
         */
        @Override
        default void onImagesPicked(List<Uri> uris) {
            onImagesSelected(uris);
        }

        @Override
        default void onMediaPicked(List<Uri> uris) {
            onVideosSelected(uris);
        }

        @Override
        default void onFilesPicked(List<Uri> uris) {
            onAudiosSelected(uris);
        }
    }

    /**
     * Only read access is checked, and it gates every launch here, captures included.
     */
    public static boolean hasStoragePermission(Activity activity) {
        final int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any result other than RESULT_OK, and any code not listed, produces no callback.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (resultListener != null) {
                    List<Uri> uriList = Matisse.obtainResult(data);
                    resultListener.onImagesPicked(uriList);
                }
            }
        } else if (requestCode == REQUEST_AUDIO_PICK) {
            // An audio pick yields a single URI from getData, wrapped in a one-element list;
            // missing data gives no callback.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                final List<Uri> uris = new ArrayList<>();
                uris.add(data.getData());
                if (resultListener != null) {
                    resultListener.onFilesPicked(uris);
                }
            }
        } else if (requestCode == REQUEST_DOCUMENT_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                final List<Uri> uris = Matisse.obtainResult(data);
                if (resultListener != null) {
                    resultListener.onMediaPicked(uris);
                }
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                final List<Uri> uris = new ArrayList<>();
                // Camera apps given EXTRA_OUTPUT write to that file, so the result intent is not
                // read here.
                uris.add(Uri.fromFile(captureFile));
                if (resultListener != null) {
                    resultListener.onImagesPicked(uris);
                }
            }
        } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                final List<Uri> uris = new ArrayList<>();
                uris.add(Uri.fromFile(captureFile));
                if (resultListener != null) {
                    resultListener.onMediaPicked(uris);
                }
            }
        }
    }

    /**
     * Only the first grant is checked, which matches requestStoragePermission asking for one
     * permission; codes without a branch get no retry.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_IMAGE_GALLERY) {
                // maxSelectable and resultListener still hold what the call that asked for
                // permission stored.
                pickImages(activity, maxSelectable, resultListener);
            } else if (requestCode == REQUEST_AUDIO_PICK) {
                pickAudio(activity, maxSelectable, resultListener);
            } else if (requestCode == REQUEST_DOCUMENT_PICK) {
                // nothing to retry for this request
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                captureImage(activity, resultListener);
            }
        }
    }

    public static void captureVideo(Activity activity, MediaResultListener resultListener) {
        ImagePicker.resultListener = resultListener;
        if (hasStoragePermission(activity)) {
            final Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // With no app able to handle the capture intent, nothing is launched and no callback
            // follows.
            if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
                // The name is a prefix plus the current milliseconds; at time 12345 it would end
                // in 12345.mp4 under the Movies folder of external storage.
                final File storageDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MOVIES,
                        "Melnevex" + new Date().getTime() + ".mp4");
                captureFile = storageDir;
                // If the folder is missing and cannot be created, the launch is skipped without
                // notice.
                if (storageDir.getParentFile().exists() || storageDir.getParentFile().mkdirs()) {
                    // A plain file URI for another app is refused from Android 7 on by the default VM
                    // policy, which is replaced with an empty one first, as HelpShiftActivity does.
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(storageDir));
                    activity.startActivityForResult(takeVideoIntent, ImagePicker.REQUEST_VIDEO_CAPTURE);
                }
            }
        } else {
            requestStoragePermission(activity, REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * The answer reaches the host's onRequestPermissionsResult carrying this same code.
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                requestCode);
    }

    public static void pickAudio(Activity activity, int pickSelectable, MediaResultListener resultListener) {
        // A zero limit returns before storing anything, so the earlier listener and limit remain.
        if (pickSelectable == 0)
            return;

        ImagePicker.maxSelectable = pickSelectable;
        ImagePicker.resultListener = resultListener;
        if (hasStoragePermission(activity)) {
            // setType clears the data URI passed here, and setAction replaces ACTION_PICK, so the
            // sent intent is ACTION_GET_CONTENT for any audio type.
            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(intent, REQUEST_AUDIO_PICK);
        } else {
            requestStoragePermission(activity, REQUEST_AUDIO_PICK);
        }
    }

    public static void pickImages(Activity activity, int pickSelectable, MediaResultListener resultListener) {
        if (pickSelectable == 0)
            return;

        ImagePicker.maxSelectable = pickSelectable;
        ImagePicker.resultListener = resultListener;
        if (hasStoragePermission(activity)) {
            // Matisse shows images only, numbers each pick up to pickSelectable, loads thumbnails
            // at 0.85 scale through GlideImageLoader, and returns under REQUEST_IMAGE_GALLERY.
            Matisse.from(activity)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .showSingleMediaType(true)
                    .maxSelectable(pickSelectable)
                    .restrictOrientation(1)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideImageLoader())
                    .forResult(REQUEST_IMAGE_GALLERY);
        } else {
            requestStoragePermission(activity, REQUEST_IMAGE_GALLERY);
        }
    }

    /**
     * Works like captureVideo, but writes a .jpg under Pictures and reports through
     * onImagesPicked.
     */
    public static void captureImage(Activity activity, MediaResultListener resultListener) {
        ImagePicker.resultListener = resultListener;
        if (hasStoragePermission(activity)) {
            final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                final File storageDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES,
                        "Melnevex" + new Date().getTime() + ".jpg");
                captureFile = storageDir;
                if (storageDir.getParentFile().exists() || storageDir.getParentFile().mkdirs()) {
                    // As in captureVideo, the VM policy would refuse the plain file URI from Android 7 on.
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(storageDir));
                    activity.startActivityForResult(takePictureIntent, ImagePicker.REQUEST_IMAGE_CAPTURE);
                }
            }
        } else {
            requestStoragePermission(activity, REQUEST_IMAGE_CAPTURE);
        }
    }

}
