package com.mivorio.dev64253.app181423;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

public class Youtube19340$RSSResponseReceiver extends BroadcastReceiver {
	final Youtube19340 activity;
	
	public Youtube19340$RSSResponseReceiver(Youtube19340 activity) {
		this.activity = activity;
	}
	 
    @Override
    public void onReceive(Context context, Intent intent) {
    	String url = intent.getStringExtra("URL");
        boolean starting = intent.getBooleanExtra("STARTING", false);
    	if(intent.getAction().equals("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING")) {
           	activity.showProgress();
    	} else if(url != null && url.equals(Youtube19340.feedUrl)) {
            if(starting){
               	activity.showProgress();
    		} else {
               	activity.hideProgress();
 
               	activity.cursor.requery();
               	activity.refreshItem.setEnabled(true);

               	// Stop listening to progress events
               	activity.unregisterResponseReceiver();
               	
           		String now = DateUtils.currentDateString();

				// Mark when we last updated the list.
	    		ContentResolver cr = activity.getContentResolver();
	    		ContentValues values = new ContentValues();
	    		values.put("last_update", now);
	    		cr.update(ChannelsContract.CONTENT_URI, values, "_id=?", 
	                            new String[] { "" + activity.channelId });
    		}
    	}
    }
}
