package com.mivorio.dev64253.app181423;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

public class Youtube19339$RSSResponseReceiver extends BroadcastReceiver {

    final Youtube19339 activity;

    public Youtube19339$RSSResponseReceiver(Youtube19339 activity2) {
        activity = activity2;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String currentUrl = intent.getStringExtra("URL");
        boolean working = intent.getBooleanExtra("STARTING", false);
        if (intent.getAction().equals("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING"))
            activity.showLoading();
        else if (currentUrl != null && currentUrl.equals(Youtube19339.feedUrl))
            if (working)
                activity.showLoading();
            else {
                activity.hideLoading();
                activity.cursor.requery();
                activity.refreshItem.setEnabled(true);
                activity.unregisterResponseReceiver();
                String updateTime = DateUtils.currentDateString();
                ContentResolver r = activity.getContentResolver();
                ContentValues vals = new ContentValues();
                vals.put("last_update", updateTime);
                r.update(ChannelsContract.CONTENT_URI, vals, "_id=?", new String[] {
                    "" + activity.channelId
                });
            }
    }
}
