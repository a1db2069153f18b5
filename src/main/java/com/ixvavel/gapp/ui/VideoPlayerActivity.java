/*
 * Plays a video file passed in the intent full screen and starts playback as soon as the player is
 * prepared. Both the path and isbn extras are required. A path ending in .private is opened
 * through a PrivateFile keyed with the device-encrypted isbn and played from the URL it exposes;
 * any other path is played directly.
 */
package com.ixvavel.gapp.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import app.lib.core.R;
import app.storage.DeviceCrypto;
import app.lib.core.storage.PrivateFile;

public class VideoPlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener {

	private VideoView videoView;
	private MediaController mediaController;
	private PrivateFile privateFile;
	private String videoPath;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		// Hide the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_video);
		// The views and video source are set up only while videoView is still null for this
		// instance.
		if (videoView == null) {
			videoView = (VideoView) findViewById(R.id.video_view);
			mediaController = new MediaController(this, false);
			videoView.setMediaController(mediaController);
			videoView.setOnPreparedListener(this);
			String path = getIntent().getStringExtra("path");
			String isbn = getIntent().getStringExtra("isbn");
			if (isbn != null && path != null) {
				if (path.endsWith(".private")) {
					privateFile = new PrivateFile(new File(path), DeviceCrypto.encryptWithDeviceKey(isbn));
					privateFile.start();
					String url = privateFile.getUrl();
					videoView.setVideoURI(Uri.parse(url));
				} else {
					videoPath = path;
					videoView.setVideoPath(path);
				}
			}
		}
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
		Crashlytics.log("Stopping VideoViewActivity");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
}
