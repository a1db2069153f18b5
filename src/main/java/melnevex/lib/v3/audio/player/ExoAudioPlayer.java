/*
 * Plays a downloaded, encrypted audio track through ExoPlayer behind the AudioPlayer2 interface,
 * as a lazily created singleton. open() first clears the previous state and then picks a mode. If
 * the encrypted file already reaches the expected size, a background task decrypts it into a
 * private file and playback starts from that file. Otherwise a private file is created for write()
 * to fill chunk by chunk, and a main-thread poll starts playback once the file holds 5 percent of
 * the expected size. startPlayback() builds an MP3 extractor pipeline and rebuilds the ExoPlayer
 * instance if clear() discarded it. Player state changes are passed on as PlayerEvents callbacks.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;

import app.support.TaggedLog;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class ExoAudioPlayer implements com.google.android.exoplayer.ExoPlayer.Listener, AudioPlayer2 {

    private static ExoAudioPlayer instance;
    /**
     * 65,536 bytes is the allocator's segment size; multiplied by MIN_PERCENT it caps buffered
     * data at 65,536 × 160 = 10,485,760 bytes.
     */
    private static final int BUFFER_SIZE = 1024 * 64;
    private static final int MIN_PERCENT = 160;
    public static final String TAG = "ObExoPlayer";
    private PlayerEvents listener;
    private final int bufferType = 1;
    private com.google.android.exoplayer.ExoPlayer exoPlayer;
    private com.google.android.exoplayer.util.PlayerControl playerImpl;
    /**
     * Set on the first READY state after a load and cleared by clear(); isReady() returns it, and
     * clear() uses it to decide whether the player must be torn down.
     */
    private boolean playbackFinished = false;
    private boolean ready = true;
    private AudioDownloader track;
    /**
     * True while playing from the file that write() is still filling, false when playing a fully
     * decrypted copy; it selects the data source in startPlayback() and what getPosition()
     * reports.
     */
    private boolean directPlayback = true;
    /**
     * The file being played; open() replaces it, clear() deletes it, and the poll in open() stops
     * once this no longer refers to the same File object.
     */
    private File outputFile;
    private Context context;
    private FileOutputStream decryptedOut;
    /**
     * Target of write(); only the streaming branch of open() opens it, and clear() closes it.
     */
    private FileOutputStream pendingOut;
    private File cacheFile;

    /**
     * Recreates an empty fixed-name file in the app's private files directory, so each call
     * discards the previous decrypted copy; it also stores the file in outputFile and returns null
     * if creation throws.
     */
    private File createDecryptedMp4File() {
        File dir = context.getFilesDir();
        try {
            outputFile = new File(dir, "decrypted.mp4");
            if (outputFile.exists())
                outputFile.delete();
            outputFile.createNewFile();
            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Works like the .mp4 variant under a different fixed name; this is the file that write()
     * appends to during streaming playback.
     */
    private File createDecryptedObaFile() {
        File dir = context.getFilesDir();

        try {
            outputFile = new File(dir, "decrypted.oba");
            if (outputFile.exists())
                outputFile.delete();
            outputFile.createNewFile();
            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Creates the single instance on the first call; the constructor already builds the ExoPlayer.
     */
    public static ExoAudioPlayer getInstance(){
        if(instance == null){
            instance = new ExoAudioPlayer();
        }

        return instance;
    }

    private ExoAudioPlayer() {
        initPlayer();
    }

    /**
     * Builds only the missing pieces, so it does nothing after setup and recreates both after
     * clear() nulls them; the player gets one renderer slot, matching the single audio renderer
     * passed in startPlayback(), and registers this object as its listener.
     */
    private void initPlayer(){

        if (exoPlayer == null) {

            exoPlayer = com.google.android.exoplayer.ExoPlayer.Factory.newInstance(1);
            exoPlayer.addListener(this);
        }

        if (playerImpl == null) {

            playerImpl = new com.google.android.exoplayer.util.PlayerControl(exoPlayer);
        }
    }

    /**
     * Runs on a background thread from open(); it reads the encrypted stream 1,024 bytes at a
     * time, decrypts each read and writes the plain bytes to a freshly created file.
     */
    private void decryptToFile(){

        outputFile = createDecryptedMp4File();

        BufferedOutputStream bos = null;
        try {

            // If the file can't be opened, bos stays null; the loop still decrypts but writes
            // nothing.
            bos = new BufferedOutputStream(new FileOutputStream(outputFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        InputStream input = null;
        boolean error = false;

        try {

            input = track.openStream();

            // Returning here still runs the finally block, which closes the output stream.
            if(input == null)
                return;

            Cipher cipher = track.getDownloader().getCipher();

            int r;
            byte[] buffer = new byte[1024];

            //decrypt block by block into the output file
            error = true;
            // error stays true unless the loop completes, so an exception inside it, which the
            // empty catch swallows, leaves the downloader's length unchanged.
            try {
                // A read returning 0 or -1 ends the loop.
                while ((r = input.read(buffer)) > 0) {

                    // Decrypts only the r bytes read in this pass.
                    byte[] plainText = cipher.doFinal(buffer, 0, r);
                    if(bos != null) {

                        bos.write(plainText);
                    }
                }
                error = false;
            } catch (Exception ex){
            }

        } finally {
            try {
                if(track != null && track.getDownloader() != null && !error && outputFile != null) {

                    // On success, records the decrypted file's length on the downloader.
                    track.getDownloader().setLength(outputFile.length());
                }
            } catch (Exception ex){

            }
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * Calls clear() before storing the new track so the previous file and stream are released
     * first. A track whose encrypted file already reaches the expected size (for example 5,000,000
     * of 5,000,000 bytes) takes the full-decrypt route; anything shorter streams. Failures are
     * printed and swallowed, so the caller sees no error.
     */
    @Override
    public void open(final Context context, AudioDownloader track) {
        try {
            this.context = context;
            clear();
            this.track = track;
            if (track.getEncryptedFile().length() >= this.track.getExpectedSize()) {

                directPlayback = false;
                this.track.getDownloader().setStarted(true);

                // Running on the thread pool executor keeps the task from queuing behind other
                // AsyncTasks on the default serial executor.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        decryptToFile();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // onPostExecute runs on the main thread after decryption; a null
                        // outputFile means creating the file failed, so playback is skipped.
                        try {
                            if (outputFile == null)
                                return;

                            String url = "" + outputFile.getPath();

                            if (TextUtils.isEmpty(url))
                                return;


                            Uri uri = Uri.parse(url);
                            if(uri == null)
                                return;

                            // Playback starts as soon as the player is prepared; onLoaded is
                            // reported once the pipeline is set up, not when audio begins.
                            startPlayback(uri, null, true);
                            if (listener != null) {
                                listener.onLoaded();
                            }
                        } catch (Exception ex) {
                        }
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {

                directPlayback = true;
                try {
                    // pendingOut must be open before the downloader calls write(); if opening
                    // fails, the exception is printed and pendingOut keeps whatever it held
                    // before.
                    outputFile = createDecryptedObaFile();
                    pendingOut = new FileOutputStream(outputFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // doInBackground does no work; the task only defers the setup in onPostExecute to
                // a later pass on the main thread.
                new AsyncTask<Void, Void, Void>() {


                    @Override
                    protected Void doInBackground(Void... params) {

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (outputFile == null)
                            return;

                        String url = "" + outputFile.getPath();

                        TaggedLog.debug("Dev.exoTest", "loaddata path " + url);
                        if (TextUtils.isEmpty(url))
                            return;

                        Uri uri = Uri.parse(url);
                        // Captured so that a later open() or clear() that replaces or nulls
                        // outputFile ends this poll; the check compares object identity, and each
                        // open creates a new File.
                        final File pollFile = outputFile;

                        // The Handler is bound to the main thread's looper, so every 1,000 ms
                        // check and the startPlayback() call run there.
                        final Handler handler = new Handler();

                        // start playing once at least 5 percent of the file has been written
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (outputFile == null || outputFile != pollFile)
                                    return;

                                if(uri == null)
                                    return;
                                // The length is cast to float before dividing, so the fraction is
                                // kept: 150,000 bytes of an expected 4,000,000 gives 3.75 and the
                                // check is reposted; 200,000 gives 5.0 and playback starts.
                                float percent = (float) outputFile.length() / ExoAudioPlayer.this.track.getExpectedSize() * 100f;

                                if (percent >= 5) {
                                    // Once playback starts, the Runnable is not reposted, so
                                    // polling ends.
                                    startPlayback(uri, null, true);
                                } else {
                                    handler.postDelayed(this, 1000);
                                }

                            }
                        }, 1000);

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void write(byte[] chunk) {

        try{

            // Appends straight to the streaming file without buffering, so the length read by the
            // poll in open() grows with each chunk; an IOException is printed and not rethrown.
            pendingOut.write(chunk);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true from the first READY state of the current load until clear().
     */
    @Override
    public boolean isReady() {
        return playbackFinished;
    }

    /**
     * Teardown runs only if the player reached READY: it stops, rewinds, releases and drops both
     * references, so startPlayback() must rebuild them through initPlayer(). The flags reset in
     * every case, the current file is deleted, and pendingOut is closed last; any exception,
     * including one from a missing stream, is swallowed.
     */
    @Override
    public void clear() {
        try {
            if(playbackFinished) {
                stop();
                seekTo(0);
                release();
                exoPlayer = null;
                playerImpl = null;
            }
            ready = false;
            playbackFinished = false;
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
                outputFile = null;
            }
            pendingOut.close();
        }catch (Exception ex){

        }
    }

    @Override
    public void setListener(PlayerEvents listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(com.google.android.exoplayer.ExoPlaybackException error) {

    }

    /**
     * READY reports onPrepared only once per load, guarded by playbackFinished, because the player
     * returns to READY after each rebuffer; ENDED reports onCompleted every time it is reached.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // states 1 to 3 need no action; any unknown state is reported as an error
        switch (playbackState){
            case com.google.android.exoplayer.ExoPlayer.STATE_IDLE:
            case com.google.android.exoplayer.ExoPlayer.STATE_PREPARING:
            case com.google.android.exoplayer.ExoPlayer.STATE_BUFFERING: {
            }break;
            case com.google.android.exoplayer.ExoPlayer.STATE_READY: {
                if(!playbackFinished) {

                    playbackFinished = true;
                    if (listener != null) {

                        listener.onPrepared();
                    }
                }
            }break;
            case com.google.android.exoplayer.ExoPlayer.STATE_ENDED: {
                if(listener != null){

                    listener.onCompleted();
                }
            }break;
            default: {
                if(listener != null){

                    listener.onError(0,0,0);
                }
            }break;
        }
    }

    /**
     * In full-decrypt mode this reports the decrypted file's length in bytes; while streaming, or
     * if that file is gone, it falls back to the player's buffered position. playerImpl and
     * exoPlayer are set and cleared together, so checking one covers the other.
     */
    @Override
    public long getPosition() {
        if (playerImpl != null) {

            if (!directPlayback) {

                if (outputFile != null && outputFile.exists()) {

                    return outputFile.length();
                }
            }

            return exoPlayer.getBufferedPosition();
        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return playerImpl != null ? playerImpl.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return playerImpl != null ? playerImpl.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return playerImpl != null ? playerImpl.isPlaying() : false;
    }

    @Override
    public String getPlayerName() {
        return TAG;
    }

    /**
     * Needs the context stored by open(), because the user agent and data source are built from
     * it; loaded decides whether playback begins as soon as the player is ready.
     */
    public void startPlayback(Uri uri, byte[] chunk, boolean loaded) {

        String userAgent = com.google.android.exoplayer.util.Util.getUserAgent(context, "SampleApp");
        com.google.android.exoplayer.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer.upstream.DefaultBandwidthMeter();
        com.google.android.exoplayer.upstream.DefaultAllocator allocator = new com.google.android.exoplayer.upstream.DefaultAllocator(BUFFER_SIZE);
        com.google.android.exoplayer.upstream.DefaultUriDataSource defaultHttpDataSource =
                new com.google.android.exoplayer.upstream.DefaultUriDataSource(context, bandwidthMeter, userAgent);

        com.google.android.exoplayer.extractor.ExtractorSampleSource sampleSource = null;

        // Streaming reads go through WrappedDataSource, while the fully decrypted file is read
        // directly.
        if(directPlayback) {

            WrappedDataSource wrappedDataSource = new WrappedDataSource(defaultHttpDataSource);

            // Buffered data is capped at BUFFER_SIZE * MIN_PERCENT bytes, and only MP3 is
            // extracted.
            sampleSource = new com.google.android.exoplayer.extractor.ExtractorSampleSource(uri, wrappedDataSource,
                    allocator, BUFFER_SIZE * MIN_PERCENT, new com.google.android.exoplayer.extractor.Extractor[] {
                    new com.google.android.exoplayer.extractor.mp3.Mp3Extractor() });
        } else {

            sampleSource = new com.google.android.exoplayer.extractor.ExtractorSampleSource(uri, defaultHttpDataSource,
                    allocator, BUFFER_SIZE * MIN_PERCENT, new com.google.android.exoplayer.extractor.Extractor[] {
                    new com.google.android.exoplayer.extractor.mp3.Mp3Extractor() });
        }

        com.google.android.exoplayer.MediaCodecAudioTrackRenderer mediaSource = new com.google.android.exoplayer.MediaCodecAudioTrackRenderer(sampleSource);



        // Recreates the player if clear() dropped it, which also registers the listener again.
        initPlayer();

        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(loaded);
    }

    /**
     * onPaused fires only when the player allows pausing.
     */
    @Override
    public void pause() {
        if(exoPlayer != null && playerImpl.canPause()) {

            playerImpl.pause();
            if(listener != null){
                listener.onPaused();
            }
        }
    }

    @Override
    public void release() {

        if(exoPlayer != null)
            exoPlayer.release();
    }

    /**
     * Seeks only when the player can seek in either direction; otherwise the call does nothing.
     */
    @Override
    public void seekTo(int seek) {
        if(playerImpl != null && (playerImpl.canSeekForward() || playerImpl.canSeekBackward()))
            playerImpl.seekTo(seek);
    }

    /**
     * onStarted is reported right after asking the player to start, even if it is still buffering.
     */
    @Override
    public void start() {
        if(playerImpl != null) {

            playerImpl.start();

            if(listener != null){
                listener.onStarted();
            }
        }

    }

    @Override
    public void stop() {
        if(exoPlayer != null)
            exoPlayer.stop();
    }
}
