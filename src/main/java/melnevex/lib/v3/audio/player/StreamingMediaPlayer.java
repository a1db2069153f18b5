/*
 * A single shared MediaPlayer that decrypts a downloaded encrypted track into an in-memory
 * AudioBuffer and then plays it by streaming that buffer to itself through an HTTP server on
 * 127.0.0.1. open() cancels pending work and decrypts the file synchronously. It then posts
 * serverStarter, which runs the accept loop on a background thread, and schedules progressChecker,
 * which polls every second until serverReady is set and then calls startStreaming to point the
 * player at the loopback URL. Each accepted connection is served by an HttpClientHandler that
 * reads the shared audioBuffer. Player callbacks update prepared and hasError and are forwarded to
 * the PlayerEvents listener.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;

import app.support.TaggedLog;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class StreamingMediaPlayer extends android.media.MediaPlayer implements AudioPlayer2, MediaPlayer.OnCompletionListener,
MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private final String TAG = "ObNativePlayer";
	private AudioBuffer audioBuffer;
	private PlayerEvents listener;
	private AudioDownloader currentTrack;
	private HttpClientHandler connectionThread;
	private boolean prepared = false;
	private boolean hasError = false;
	/**
	 * Created lazily by createInstance or getInstance and reused from then on.
	 */
	private static StreamingMediaPlayer instance;
	private Handler handler;
	/**
	 * Expected track size in bytes, set by open; it sizes the AudioBuffer and must equal the
	 * encrypted file's length on disk for decryption to run.
	 */
	private int fileLength;
	private int errorPosition;
	private final int PORT = 5001;
	private String currentSource = "";
	public static final int ERROR_GENERIC = 1000;
    public static final int ERROR_UNKNOWN_PLAYBACK = -1088;

	/**
	 * Loop flag for the accept loop; startServer sets it and stopStreaming clears it.
	 */
	private boolean serverRunning = true;
	/**
	 * Set by the server thread just before each accept and cleared on server failure or player
	 * error; progressChecker polls it.
	 */
	private boolean serverReady = false;
	ServerSocket serverSocket;

	private StreamingMediaPlayer() {
		setup();
	}

	private void resetPositions() {
		this.errorPosition = 0;
		this.fileLength = 0;
	}

	public synchronized static StreamingMediaPlayer getInstance() {
		createInstance();
		return instance;
	}

	/**
	 * The player registers itself for its own callbacks. The no-argument Handler binds to the
	 * looper of the thread that first builds the instance, so that thread needs a Looper.
	 */
	private void setup() {
		setOnCompletionListener(this);
		setOnBufferingUpdateListener(this);
		setOnPreparedListener(this);
		setOnErrorListener(this);
		setAudioStreamType(AudioManager.STREAM_MUSIC);
		setLooping(true);
		handler = new Handler();
	}

	public static void createInstance() {
		if (instance == null) {
			instance = new StreamingMediaPlayer();
		}
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public boolean startStreaming(String fileName) {
		try {
			// Resetting media player
			currentSource = fileName;
			if (isServerReady()) {
				this.reset();
				this.setDataSource("http://127.0.0.1:" + PORT + "/" + fileName);
				prepareAsync();
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs on the handler and reposts itself every 1000 ms until the server is ready, then starts
	 * streaming the current track's encrypted file name once.
	 */
	private Runnable progressChecker = new Runnable() {
		public void run() {
			try {
				if (!isServerReady()) {
					// the local server is not ready yet, so check again
					// after a delay
					handler.postDelayed(this, 1000L);
				}else{
					startStreaming(currentTrack.getEncryptedFile().getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/*
	 * Loads the given track into the buffer and starts the local server
	 * that streams it to the player.
	 */
	public void open(Context context, final AudioDownloader file) {
		try {

			// Removes runnables still queued from an earlier open, so only one poll and one server
			// start stay pending for the new track.
			if (progressChecker != null)
				handler.removeCallbacks(progressChecker);

			if (serverStarter != null)
				handler.removeCallbacks(serverStarter);

			this.currentTrack = file;

			// Must come before downloadTrack, which reads fileLength to size the buffer and to
			// decide whether to decrypt.
			setFileLength((int) file.getExpectedSize());
			
			// Decryption runs synchronously on the calling thread, before any server work is
			// posted.
			downloadTrack(currentTrack);

			handler.postDelayed(progressChecker, 1000L);

			// The server start is queued at once, while the first readiness check is delayed by
			// one second.
			handler.post(serverStarter);
		} catch (IOException e) {
			// If loading throws, neither runnable is posted, so this track never starts streaming.
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends to the buffer created by the most recent downloadTrack; before that, audioBuffer is
	 * null.
	 */
	public void write(byte[] data) {
		audioBuffer.write(data);
	}

	public boolean isReady() {
		return prepared;
	}

	public void clear() {
		resetPositions();
		stopStreaming();
	}

	public void setListener(PlayerEvents listener) {
		this.listener = listener;
	}

	/**
	 * Reports how many bytes have been written to the buffer, not a time position.
	 */
	public long getPosition() {
		return getBufferedLength();
	}

	/**
	 * Closing the socket makes a blocked accept throw; the server thread's catch then clears
	 * serverReady. Only the most recent client handler is interrupted.
	 */
	public void stopStreaming() {
		try {
			serverRunning = false;
			if (connectionThread != null)
				connectionThread.interrupt();
			if (serverSocket != null && !serverSocket.isClosed())
				serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public AudioDownloader getCurrentTrack() {
		return currentTrack;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		resetPositions();
		if (listener != null)
			listener.onCompleted();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Playback state is cleared and the server stopped before the error codes are examined.
		prepared = false;
		hasError = true;
		setServerReady(false);
		stopStreaming();
		try {
			// MEDIA_ERROR_UNKNOWN keeps its code. SERVER_DIED and every other code is logged and
			// replaced by ERROR_GENERIC. For example, (SERVER_DIED, MEDIA_ERROR_IO) reaches the
			// listener as (ERROR_GENERIC, MEDIA_ERROR_IO, position).
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				TaggedLog
						.error(TAG,
								"unknown media playback error");
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				TaggedLog
						.error(TAG,
								"server connection died");
				// falls through to the generic error
			default:
				TaggedLog
						.error(TAG,
								"generic audio playback error");
				what = ERROR_GENERIC;
				break;
			}

			// Only the four listed extra codes pass through; any other becomes
			// ERROR_UNKNOWN_PLAYBACK.
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				TaggedLog.error(TAG,
						"unsupported media content");
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				TaggedLog.error(TAG,
						"media error, malformed");
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				TaggedLog.error(TAG,
						"IO media error");
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				TaggedLog.error(TAG,
						"media timeout error");
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            default:
				TaggedLog.error(TAG,
						"unknown playback error");
				extra = ERROR_UNKNOWN_PLAYBACK;
				break;
			}

			// If reading the position throws, the empty catch skips the listener call.
			this.errorPosition = mp.getCurrentPosition();
			if (listener != null)
				listener.onError(what,
						extra, this.errorPosition);
		} catch (Exception e) {
		}

		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		hasError = false;
		if (listener != null)
			listener.onPrepared();
	}

	public AudioBuffer getAudioBuffer() {
		return audioBuffer;
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		if (listener != null) {
			listener.onPaused();
		}
	}

	public long getBufferedLength() {
		return audioBuffer.getWritten();
	}

	@Override
	public void release() {
		prepared = false;
		resetPositions();
		super.release();
	}

	@Override
	public void reset() {
		super.reset();
		prepared = false;
	}

	public int getFileLength() {
		return fileLength;
	}

	@Override
	public void seekTo(int pos) throws IllegalStateException {
		// Positions at or beyond the buffered byte count restart playback at 0; with 50000 bytes
		// buffered, seekTo(60000) seeks to 0.
		if (getBufferedLength() > pos) {
			super.seekTo(pos);
		} else {
			super.seekTo(0);
		}
	}

	@Override
	public void start() throws IllegalStateException {
		 // When the MusicService is playing, this returns without starting and without notifying
		 // the listener.
		 if (MusicService.getInstance() != null &&
                 MusicService.getInstance().isPlaying()) {
		 	return; // do not resume if the music service is playing something
		 }

		if (listener != null) {
			listener.onStarted();
		}
		super.start();
	}
	
	public boolean isPrepared() {
		return prepared;
	}

	public boolean isServerReady() {
		return serverReady;
	}

    public void downloadTrack(AudioDownloader file) throws IOException {
        InputStream stream = null;
        currentTrack = file;

        // The player is stopped and reset and the old server shut down before a fresh buffer
        // replaces the old one.
        if (this.isPlaying())
            stop();

        reset();
        stopStreaming();

        file.getDownloader().setBytesProcessed(0L);
        file.getDownloader().setStarted(false);

        audioBuffer = new AudioBuffer(getFileLength());
        // When the sizes differ, the buffer stays empty and onBufferLoaded is not sent.
        if (getFileLength() == file.getEncryptedFile().length()) {
            boolean loadFailed = false;
            try {
                stream = file.openStream();
                if (stream != null) {

                    Cipher cipher = file.getDownloader().getCipher();
                    byte[] buffer = new byte[1024];
                    int read;
                    try {
                        // Reads 1024-byte chunks until read returns 0 or -1, and passes each chunk
                        // through doFinal as a complete unit.
                        while ((read = stream.read(buffer)) > 0) {
                            // decrypt data
                            byte[] decryptedBuffer = cipher.doFinal(buffer, 0, read);
                            audioBuffer.write(decryptedBuffer);
                        }
                    } catch (Exception e) {
                        loadFailed = true;
                        // loadFailed suppresses onBufferLoaded in the finally block, while the
                        // wrapped exception reaches open.
                        throw new IOException(e);
                    }
                }
            } finally {
                file.getDownloader().setBytesProcessed((long) audioBuffer.getWritten());
                IOUtils.closeQuietly(stream);
                // The downloader is marked started only when the whole expected size was
                // decrypted; with 4096 expected and 3072 written it stays false.
                if (audioBuffer.getWritten() == file.getExpectedSize()) {
                    file.getDownloader().setStarted(true);
                }

                // This also fires when openStream returned null and nothing was written.
                if (!loadFailed && !hasError && listener != null) {
                    listener.onBufferLoaded();
                }
            }
        }
	}

	private Runnable serverStarter = new Runnable() {
		public void run() {
			try {
				startServer();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Each call starts a new background thread that first stops any previous server, then binds to
	 * loopback only with a backlog of 10.
	 */
	public void startServer() throws Exception {
		new Thread() {
			public void run() {
				try {

					Process.setThreadPriority(
							Process.THREAD_PRIORITY_BACKGROUND);
					stopStreaming();
					
					serverSocket = new ServerSocket(PORT, 10,
							InetAddress.getByName("127.0.0.1"));
					
					serverSocket.setReuseAddress(true);
					

					System.out.println(
							"TCPServer Waiting for client on port " + PORT);							
					
					Socket clientSocket = null;
					
					serverRunning = true;
					
					while (serverRunning) {

						// Readiness is raised before accept blocks, so progressChecker can start
						// the player, whose request is the connection accepted next.
						setServerReady(true);

						clientSocket = serverSocket.accept();
						clientSocket.setKeepAlive(true);

						// A new handler is started for every connection, but only the newest is
						// kept for stopStreaming to interrupt.
						connectionThread = new HttpClientHandler(clientSocket,
								audioBuffer, StreamingMediaPlayer.this);

						connectionThread.start();
					}
					
				} catch (Exception e) {
                    // Any failure, including the socket being closed by stopStreaming, ends the
                    // loop and clears readiness.
                    setServerReady(false);
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void setServerReady(boolean serverReady) {
		this.serverReady = serverReady;
	}

	@Override
	public String getPlayerName() {
		return "ObNativePlayer";
	}
}
