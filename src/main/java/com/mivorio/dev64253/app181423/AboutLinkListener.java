package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.view.View;

/** The About dialog's logo and banner open the maker's site. */
final class AboutLinkListener implements View.OnClickListener {
	final Context context;

	AboutLinkListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(View v) {
		BrowserLauncher.openUrl(context, "http://www.mivorio.com");
	}
}
