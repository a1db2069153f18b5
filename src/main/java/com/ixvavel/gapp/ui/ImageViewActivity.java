/*
 * Shows one image, fitted to the screen in a pinch-zoomable view and loaded with Glide from the
 * url extra of the launching intent; without that extra the view stays empty, and start and stop
 * are logged to Crashlytics.
 */
package com.ixvavel.gapp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import com.bumptech.glide.Glide;

import app.base.core.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Displays a zoomable image view.
 */
public class ImageViewActivity extends Activity {

  private ImageViewTouch imageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_view);
    // Get the ImageViewTouch and fit the image to the screen.
    imageView = (ImageViewTouch) findViewById(R.id.image_view);
    imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    // Load the image
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("url")) {
      String imageUrl = extras.getString("url");
      // Glide ties the load to this activity's lifecycle, so it stops when the activity is
      // destroyed.
      Glide.with(this).load(imageUrl).into(imageView);
    }
  }

  @Override public void onStart() {
    super.onStart();
    Crashlytics.log("Starting ImageViewActivity");
  }

  @Override public void onStop() {
    super.onStop();
    Crashlytics.log("Stopping ImageViewActivity");
  }
}
