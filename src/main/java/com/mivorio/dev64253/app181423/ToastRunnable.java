/*
 * Shows a short toast with a given message, using the service as context, as a Runnable so the
 * caller chooses the thread.
 */
package com.mivorio.dev64253.app181423;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    public ToastRunnable(RssService rssservice, String msg)
    {
    	service = rssservice;
    	message = msg;
    }

    @Override
    public final void run()
    {
    	Toast toast;

    	toast = Toast.makeText(service, message, Toast.LENGTH_SHORT);
    	toast.show();
    }

    String message;
    final RssService service;  
}
