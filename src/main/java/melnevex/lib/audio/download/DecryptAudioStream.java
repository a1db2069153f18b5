/*
 * Decrypts an encrypted audio file while it is still being downloaded and hands the plaintext to
 * DecryptListeners in order. The constructor calls initCipher, which builds an AES cipher from the
 * XOR of two hex key parts. start() then runs decryptTask on a new thread. The task reads the file
 * in 1024-byte chunks, decrypts each full chunk and dispatches it. When it reaches the end of the
 * file it polls every 2 s until the AudioDownloader reports completion, and it ends by notifying
 * stop, complete or error. bytesProcessed is shared by dispatchData and the task's initial skip,
 * so a later start continues where the previous run stopped.
 */
package melnevex.lib.audio.download;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

import app.support.TaggedLog;
import melnevex.lib.EncodingUtils2;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class DecryptAudioStream {
	protected SecretKeySpec secretKey;
	protected Cipher cipher;
	/**
	 * Calls initCipher at once, so a bad key shows up as isInitialized() returning false rather
	 * than as an exception. Setting the transformation or key parts afterwards does not rebuild
	 * the cipher, because initCipher returns early once initialized is true.
	 */
	public DecryptAudioStream(String keyPartA, String keyPartB, File sourceFile, File encryptFile, AudioDownloader player) {
		this.keyPartA = keyPartA;
		this.keyPartB = keyPartB;
		this.sourceFile = sourceFile;
		this.encryptFile = encryptFile;
		this.player = player;
		initCipher();
	}
	
	private void notifyStop() {
		for(DecryptListener listener : listeners) {
			listener.onStop();
		}
	}

	private File getEncryptFile() {
		return encryptFile;
	}

	public boolean isStarted() {
		return started;
	}

	@Deprecated
	protected void onChunkRead(FileInputStream stream, byte[] b) {
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Listeners are called on the decrypt thread. The output length is added after they return.
	 * With the default NoPadding transformation, each plaintext chunk is as long as its
	 * ciphertext, so the count is also the file offset that the next run skips to.
	 */
	public void dispatchData(byte[] data) {
		for(DecryptListener listener : listeners) {
			listener.onData(data);
		}
		bytesProcessed += data.length;
	}

	/**
	 * A listener that throws ends the loop silently: later listeners miss onError, and the
	 * exception never reaches the caller.
	 */
	public void notifyError() {
		try {
			for(DecryptListener listener : listeners) {
				listener.onError();
			}
		} catch (Exception e) {
		}
	}

	public void notifyComplete() {
		for(DecryptListener listener : listeners) {
			listener.onComplete();
		}
	}

	/**
	 * Example: two 32-character hex parts decode to two 16-byte arrays, and their XOR is a 16-byte
	 * AES-128 key. The key takes its length from part A, so a shorter part B throws inside the try
	 * and leaves initialized false. A key length that AES rejects fails at cipher.init in the same
	 * way.
	 */
	public boolean initCipher() {
		if(initialized) {
			return true;
		}
		try {
			byte[] key1bytes = EncodingUtils2.hexToBytes(keyPartA);
			byte[] key2bytes = EncodingUtils2.hexToBytes(keyPartB);
			// the AES key is the XOR of both key parts
			keyBytes = new byte[key1bytes.length];
			for(int i = 0; i < keyBytes.length; i++) {
				keyBytes[i] = (byte) (key1bytes[i] ^ key2bytes[i]);
			}
			keyHex = EncodingUtils2.bytesToHex(keyBytes);
			secretKey = new SecretKeySpec(keyBytes, "AES");
			cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// Makes sure the file exists so the task can open it before the download has written
			// anything.
			encryptFile.createNewFile();
			initialized = true;
		} catch (Exception e) {
			initialized = false;
			e.printStackTrace();
		}
		return initialized;
	}

	public DecryptListener removeListenerAt(int which) {
		return this.listeners.remove(which);
	}

	public boolean removeListener(DecryptListener d) {
		return this.listeners.remove(d);
	}

	public void setTransformation(String transformation) {
		this.transformation = transformation;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setCipher(Cipher cipher) {
		this.cipher = cipher;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setBytesProcessed(long bytesProcessed) {
		this.bytesProcessed = bytesProcessed;
	}

	public void setEncryptFile(File encryptFile) {
		this.encryptFile = encryptFile;
	}

	public void setInputStream(FileInputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public void setSecretKey(SecretKeySpec secretKey) {
		this.secretKey = secretKey;
	}

	public void setKeyPartA(String keyPartA) {
		this.keyPartA = keyPartA;
	}

	public void setKeyPartB(String keyPartB) {
		this.keyPartB = keyPartB;
	}

	public void setKeyHex(String keyHex) {
		this.keyHex = keyHex;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * Only sets a flag. The task sees it after its current read, or after a 2 s wait at the end of
	 * the data, so stopping can lag by about that long.
	 */
	public void requestStop() {
		this.stopRequested = true;
	}

	public void addListener(DecryptListener listener) {
		this.listeners.add(listener);
	}

	private Runnable decryptTask = new Runnable() {
		@Override
		public void run() {
			try {
				TaggedLog.debug("KRen.ObAudioCryto", "mRunnale Decrypt");
				bufferSize = chunkSize;
				byte b[] = new byte[chunkSize];
				int totalRead = 0;
				int c;
				stopRequested = false;
				TaggedLog.debug("KRen.ObAudioCryto", "mRunnale Decrypt skipByteCount at : " + bytesProcessed);
				TaggedLog.debug("KRen.ObAudioCryto", "mRunnale Decrypt mEncryptFile length is : " + encryptFile.length());
				if(!encryptFile.exists()) {
					encryptFile.createNewFile();
				}
				inputStream = new FileInputStream(encryptFile);
				// Skips what earlier runs already dispatched, so output is not repeated.
				inputStream.skip(bytesProcessed);
				// keep reading while the file is still being downloaded
				while (((c = inputStream.read(b, totalRead, chunkSize - totalRead)) > -1 || !player.isComplete())) {
					if(c == -1) {
						if(stopRequested) {
							break;
						} else {
							Thread.sleep(2000);
							continue;
						}
					}
					totalRead += c;
					// Only whole 1024-byte chunks are decrypted here: 64 AES blocks of 16 bytes,
					// as NoPadding needs. ECB treats each block on its own, so splitting into
					// chunks and calling doFinal per chunk gives the same plaintext as one pass.
					if (totalRead == chunkSize) {
						byte[] outputByte = cipher.doFinal(b);
						dispatchData(outputByte);
						totalRead = 0;
					}
					if(stopRequested) {
						break;
					}
				}
				// The remainder is decrypted only once the download is complete. With NoPadding
				// its size must be a multiple of 16: a 1040-byte file leaves 16 bytes, which
				// decrypt fine, while 1030 bytes leave 6, so doFinal throws and listeners get
				// onError. An incomplete remainder is neither dispatched nor counted, so the next
				// run reads it again.
				if(player.isComplete() && totalRead > 0) {
					byte[] finalData = Arrays.copyOf(b, totalRead);
					byte[] outputByte = cipher.doFinal(finalData);
					dispatchData(outputByte);
				}
				inputStream.close();
				if(stopRequested) {
					notifyStop();
				} else {
					notifyComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyError();
			} finally {
				// Also covers the exception path, where the stream may still be open or null.
				IOUtils.closeQuietly(inputStream);
			}
		}
	};
	private boolean started;
	private long startTime;
	private long length = 0;
	private long bytesProcessed;
	private FileInputStream inputStream;
	private File sourceFile;
	private File encryptFile;
	protected String transformation = "AES/ECB/NoPadding";
	private byte[] keyBytes;
	protected String keyHex;
	private int bufferSize = 256;
	/**
	 * Must stay a multiple of blockSize for the NoPadding cipher.
	 */
	private int chunkSize = 1024;
	private final AudioDownloader player;
	private int blockSize = 16;
	protected String keyPartA = "";
	protected String keyPartB = "";
	protected boolean initialized = false;
	protected Thread thread;
	private boolean stopRequested = false;
	private ArrayList<DecryptListener> listeners = new ArrayList<>();

	/**
	 * Clears any earlier stop request and runs decryptTask on a new thread each call; all listener
	 * callbacks arrive on that thread.
	 */
	public void start() {
		if(isStarted()) {
			return;
		}
		stopRequested = false;
		thread = new Thread(decryptTask);
		thread.start();
	}

	public String getTransformation() {
		return transformation;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public Cipher getCipher() {
		return cipher;
	}

	public long getLength() {
		return length;
	}

	public long getBytesProcessed() {
		return bytesProcessed;
	}

	public FileInputStream getInputStream() {
		return inputStream;
	}

	public File getSourceFile() {
		return sourceFile;
	}

	public SecretKeySpec getSecretKey() {
		return secretKey;
	}

	public String getKeyPartA() {
		return keyPartA;
	}

	public String getKeyPartB() {
		return keyPartB;
	}

	public String getKeyHex() {
		return keyHex;
	}

	public byte[] getKeyBytes() {
		return keyBytes;
	}
}
