package com.mivorio.dev64253.app181423;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver to receive status broadcasts from the Service
public class Youtube19341$RSSStartReceiver extends BroadcastReceiver {
	final Youtube19341 activity;
    public Youtube19341$RSSStartReceiver(Youtube19341 theActivity) {
    	activity = theActivity;
	}

	// Called when the BroadcastReceiver gets an Intent it's registered to receive
    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("URL");
        if (url != null && url.equals(Youtube19341.feedUrl)) {
        	activity.showProgress();
        }
    }
}
