/*
 * Opens a URL by starting a view intent, so whichever app handles the link shows it.
 */
package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class BrowserLauncher {
	static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
