package com.mivorio.dev64253.app181423;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a receiver for the RssService. The android
 * broadcast mechanism is used.
 */
public class Youtube19342$RSSStartReceiver extends BroadcastReceiver {
	final Youtube19342 activity;
	
	public Youtube19342$RSSStartReceiver(Youtube19342 activity1) {
		super();
		activity = activity1;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	String url = intent.getStringExtra("URL");
    	if (url != null && url.equals(Youtube19342.feedUrl)) {
    		activity.showLoading();
    	}
    }
}
