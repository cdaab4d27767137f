/*
 * Loads FEEDBACK_URL into the layout's WebView once, in onCreate; nothing else in this activity
 * reacts to the page.
 */
package com.fentatix.campro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the feedback form in the webview of the feedback layout.
 */
public class feedback extends Activity {

	/** Address of the feedback form; by default a page on this machine. */
	public static final String FEEDBACK_URL = "http://localhost:8080/feedback";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl(FEEDBACK_URL);
	}
}
