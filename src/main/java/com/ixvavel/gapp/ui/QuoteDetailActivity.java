/*
 * Abstract screen that shows a quote, its author and an optional image, all read from the
 * launching intent's extras, and hands sharing to subclasses through shareText. onCreate sets the
 * layout, logs the screen, binds the views and then fills them. onPostCreate sets the toolbar's
 * back icon to call goBack. The share menu item logs an analytics event with the current quote
 * text before delegating to shareText.
 */
package com.ixvavel.gapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import app.lib.core.R;
import app.util.Analytics;
import app.util.Logger;
import app.lib.core.util.RoundedCornersTransformation;

/**
 * Shows a quote with its author and image and lets the user share it.
 */
public abstract class QuoteDetailActivity extends BaseSwipeActivity {
	private static final String LOG_TAG = Logger.tagFor(QuoteDetailActivity.class);
	private static final String SCREEN_NAME = "Quote Screen";
	private static final int IMAGE_RADIUS = 100;

	private View contentView;
	private ImageView quoteImage;
	private TextView quoteText;
	private TextView authorText;
	private String quote;

	/**
	 * Attempts to make an activity take the full size of the screen by hiding the statusbar.
	 */
	private void setFullscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void loadQuote() {
		Bundle extras = getIntent().getExtras();
		// With no extras at all, quote and author become empty strings; with extras present but a
		// key absent, Bundle.getString yields null instead.
		quote = extras != null ? extras.getString("quote") : "";
		String author = extras != null ? extras.getString("author") : "";
		String imageUrl = extras != null ? extras.getString("imageUrl") : null;
		// The image is loaded only when a URL is supplied; otherwise quoteImage is left as the
		// layout defines it.
		if (imageUrl != null) {
			Picasso.with(this)
					.load(imageUrl)
					.transform(new RoundedCornersTransformation(IMAGE_RADIUS))
					.into(quoteImage);
		}
		quoteText.setText(quote);
		authorText.setText(author);
	}

	/**
	 * Shares the given text.
	 */
	protected abstract void shareText(String text);

	/**
	 * Shares the quote field set by loadQuote, so this is the same text shown on screen.
	 */
	private void onShareClicked() {
		Analytics.trackEvent(SCREEN_NAME, "SHARE_QUOTE", quote, 1);
		shareText(quote);
	}

	/**
	 * Must run before loadQuote, which writes into these views.
	 */
	private void initViews() {
		setFullscreen();
		contentView = findViewById(R.id.quote_container);
		contentView.setDrawingCacheEnabled(true);
		quoteImage = (ImageView) findViewById(R.id.quote_image);
		quoteText = (TextView) findViewById(R.id.quote_text);
		authorText = (TextView) findViewById(R.id.quote_author);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_quote, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.action_share) {
			onShareClicked();
		}
		// Returns true for every item, so any item, not only share, is reported as handled.
		return true;
	}

	@Override
	public void goBack() {
		// Finishing first and then overriding the transition makes the exit play the back
		// animations.
		finish();
		overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_quote);
		Analytics.trackScreen("Quote Screen");
		initViews();
		loadQuote();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// getToolbar comes from the base class and is used here, once onCreate has finished.
		Toolbar toolbar = getToolbar();
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
	}
}
