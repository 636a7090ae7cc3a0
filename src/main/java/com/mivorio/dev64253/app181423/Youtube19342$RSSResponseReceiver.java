package com.mivorio.dev64253.app181423;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

/**
 * This is a receiver for the RssService. The android
 * broadcast mechanism is used.
 */
public class Youtube19342$RSSResponseReceiver extends BroadcastReceiver {
	final Youtube19342 activity;
	
	public Youtube19342$RSSResponseReceiver(Youtube19342 activity1) {
		super();
		activity = activity1;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
	    String url = intent.getStringExtra("URL");
	    boolean starting = intent.getBooleanExtra("STARTING", false);
    	if (intent.getAction().equals("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING")) {
    	    activity.showLoading();
    	} else {
	    	if (url != null && url.equals(Youtube19342.feedUrl)) {
	    		if (starting) {
	        	    activity.showLoading();
	    		} else {
	    	    	activity.hideLoading();
	    	    	activity.cursor.requery();
	    	    	// Update the refresh button
	    	    	activity.refreshItem.setEnabled(true);
	
	    	    	activity.unregisterResponseReceiver();
	    	    	
	    	        String now = DateUtils.currentDateString();
	    	        ContentResolver cr = activity.getContentResolver();
	    	        ContentValues values = new ContentValues();
	    	        values.put("last_update", now);
	    	    	cr.update(ChannelsContract.CONTENT_URI, values, "_id=?", new String[]{"" + activity.channelId});
	    		}
	    	}
    	}
    }
}
