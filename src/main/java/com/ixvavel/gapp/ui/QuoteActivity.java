package com.ixvavel.gapp.ui;

import android.content.Intent;

/**
 * A quote of an article, shared as plain text.
 */
public class QuoteActivity extends QuoteDetailActivity {

	@Override
	protected void shareText(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, null));
	}
}
