package com.mivorio.dev64253.app181423;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver to receive status broadcasts from the Service
public class Youtube19341$RSSResponseReceiver extends BroadcastReceiver {
	final Youtube19341 activity;
    public Youtube19341$RSSResponseReceiver(Youtube19341 theActivity) {
    	activity = theActivity;
	}

	// Called when the BroadcastReceiver gets an Intent it's registered to receive
    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("URL");
        boolean processing = intent.getBooleanExtra("STARTING", false);

        if (intent.getAction().equals("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING")) {
        	activity.showProgress();
        }
        else {
        	if (url != null && url.equals(Youtube19341.feedUrl)) {
                if (processing)
                	activity.showProgress();
                else {
            		activity.hideProgress();
	            	activity.cursor.requery();
	            	activity.refreshItem.setEnabled(true);
	            	
	            	activity.unregisterResponseReceiver();
	            	
	                String now = DateUtils.currentDateString();
	                ContentResolver contentResolver = activity.getContentResolver();
					final ContentValues values = new ContentValues();
					values.put("last_update", now);
					contentResolver.update(
							ChannelsContract.CONTENT_URI, values, "_id=?",
							new String[] {activity.channelId + ""});
                }
        	}
        }
    }
}
