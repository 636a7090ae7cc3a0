package com.mivorio.dev64253.app181423;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Youtube19340$RSSStartReceiver extends BroadcastReceiver {
	final Youtube19340 activity;
	
	public Youtube19340$RSSStartReceiver(Youtube19340 activity) {
		this.activity = activity;
	}
	 
    @Override
    public void onReceive(Context context, Intent intent) {
    	String url = intent.getStringExtra("URL");
    	if(url != null && url.equals(Youtube19340.feedUrl)) {
           	activity.showProgress();
    	}
    }
}
