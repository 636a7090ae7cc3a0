package com.mivorio.dev64253.app181423;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Youtube19339$RSSStartReceiver extends BroadcastReceiver {

    final Youtube19339 activity;

    public Youtube19339$RSSStartReceiver(Youtube19339 activity2) {
        activity = activity2;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String currentUrl = intent.getStringExtra("URL");
        if (currentUrl != null && currentUrl.equals(Youtube19339.feedUrl))
            activity.showLoading();
    }
}
