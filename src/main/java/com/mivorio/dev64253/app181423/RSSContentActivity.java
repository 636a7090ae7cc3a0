package com.mivorio.dev64253.app181423;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

/** An entry of a non-YouTube feed: its title and description, or its link loaded in the app. */
public class RSSContentActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_content);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.content_title)).setText(intent.getStringExtra("title"));
		WebView web = (WebView) findViewById(R.id.content_web);
		// Loads the link when OPEN_LINK_IN_APP is true. Otherwise the description is rendered as
		// HTML in UTF-8 with a null base URL.
		if (intent.getBooleanExtra("OPEN_LINK_IN_APP", false))
			web.loadUrl(intent.getStringExtra("link"));
		else
			web.loadDataWithBaseURL(null, intent.getStringExtra("description"), "text/html", "utf-8", null);
	}
}
