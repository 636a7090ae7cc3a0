/*
 * Shows the items of one YouTube feed in a pull-to-refresh list, backed by a cursor over the items
 * content provider. On creation it rewrites the configured feed URL so it carries v=2, records the
 * channel through the channels provider, and then asks RssService to fetch the feed when forced or
 * when the last update is over five minutes old. Broadcast receivers compare the URL in each
 * broadcast with the static feedUrl to drive the progress indicators; on completion they requery
 * the cursor and stamp last_update. A non-null responseReceiver marks a refresh in progress and
 * blocks another from starting. Tapping a row opens the video in an app that handles the
 * vnd.youtube scheme, or falls back to the item's web link.
 */
package com.mivorio.dev64253.app181423;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionItem;

import java.util.Calendar;
import java.util.Date;

public class Youtube19340 extends ListActivity
{    
	// Feed URL
    static String feedUrl;

    // Action bar refresh item
    ActionItem refreshItem;
    
    // Member variables
    PullToRefreshListView listView;
    /**
     * Registered in onCreate and onResume and removed in onPause; it only toggles the progress bar
     * for broadcasts about this feed.
     */
    private RSSStartReceiver startReceiver;
    /**
     * Non-null only while a refresh started by refreshFeed is running; refreshFeed tests it to
     * avoid starting a second fetch.
     */
    private RSSResponseReceiver responseReceiver;
    ItemClickMode mode = ItemClickMode.SHOW_RSS_CONTENT;
	/**
	 * Stays -1 until onCreate resolves it through ActivityHelper; onStart later selects this index
	 * in the action bar.
	 */
	int dashboardId = -1;
	Cursor cursor = null;
	/**
	 * Filled by refreshFeed from the inserted channel URI; while it is -1 the item query matches
	 * the literal channel_id -1.
	 */
	long channelId = -1;
	private boolean headerEnabled = true;
	private boolean mediaSupport = true;
	private boolean youTubeFeed = true;
    private Parcelable listState = null;
	/**
	 * A negative offset added to list positions to turn them into cursor rows. It drops by one for
	 * the pull-to-refresh row and by one more when a header view is added, so it ends at -1 or -2.
	 */
	private int headerCount = 0;	
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_list_youtube19340);

        feedUrl = getString(R.string.Youtube19340_rss_feed_url);
        
        // Locate the list view
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
       
        // Have the list send a Refresh command to us
        headerCount--;
        listView.setOnRefreshListener(new RefreshListener(this));

        // Forces API version 2 in the feed URL. For example "...?v=1&alt=rss" becomes
        // "...?v=2&alt=rss", and a URL with no v parameter gets "v=2" appended.
        if(youTubeFeed && feedUrl != null && !feedUrl.equals("")) {
        	// Is there any v param in the URL? If not, add one.
        	Uri uri = Uri.parse(feedUrl);
        	if(uri != null) {
        		String v = uri.getQueryParameter("v");
        		if(v != null) {
        			// Check if it's not version 2.
        			if(!v.equals("2")) {
        				// The two patterns cover v as the first query parameter and as a later
        				// one; each replaces the value up to the next '&'.
        				feedUrl = feedUrl.replaceAll("\\?v=[^\\&]*", "?v=2");
        				feedUrl = feedUrl.replaceAll("&v=[^\\&]*", "&v=2");
        			}
        		} else {
        			// No v parameter. Append one.
    	            Uri.Builder builder = uri.buildUpon();
    	            if(builder != null) {
    	            	builder.appendQueryParameter("v", "2");
    	            	uri = builder.build();
    	                if(uri != null) {
    	                	String link = uri.toString();
    	                	if(link != null && !link.equals("")) {
    	                		feedUrl = link;
    	                	}
    	                }
    	            }
        		}
        	}
        }

        // Setup actionbar
        if (dashboardId == -1) {
            // Resolved only on first use so that a preset index is not overwritten.
            dashboardId = ActivityHelper.getActivityIndex(this);
        }
        ActivityHelper.setupActionBar(this, dashboardId, MivorioDashboardActivity.createIntent(this));
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null){
        	// Refresh item
    		refreshItem = actionBar.newActionItem(R.id.item_refresh).setIcon(R.drawable.ic_title_refresh_default);
    		if(refreshItem != null) {
    			refreshItem.setOnMenuItemClickListener(new RefreshClickListener(this));
    			actionBar.addAction(refreshItem);
    		}
        }
        
        registerStartReceiver();  
        
        // Must run before the query below, because it sets channelId, which the where clause
        // depends on.
        refreshFeed(false);
        
        if(feedUrl != null && !feedUrl.equals("")) {
			// Query the items of this channel
			ContentResolver cr = getContentResolver();
			String[] columns = { "_id", "title", 
								"summary", "description", 
								"content", "link", 
								"media_link", "pubdate",
								"_data", "thumb" };
			// Shows only this channel's rows; the id is a number, so joining it into the string
			// cannot break the clause.
			String where = "channel_id = " + Long.toString(channelId); 
			// Releases any cursor this activity already manages before it is replaced.
			if(cursor != null) {
				stopManagingCursor(cursor);
				cursor.deactivate();
				cursor = null;
			}
			cursor = cr.query(ItemsContract.CONTENT_URI, columns, where, null, null);
			startManagingCursor(cursor);
			
			ListAdapter adapter = null;
			ListView view = null;
			if(listView != null) {
				view = listView.getRefreshableView();
			}
			// With either flag set the adapter gets the extra true argument, which selects its
			// media-aware layout.
			if(mediaSupport || youTubeFeed) {
				adapter = new FeedCursorAdapter(this, cursor, view, headerEnabled, true);
			} else {
				adapter = new FeedCursorAdapter(this, cursor, view, headerEnabled);
			}			
			if(headerEnabled) {
				View headerView = HeaderViewFactory.createHeaderView(getLayoutInflater());
				if(headerView != null) {
					if(view != null) {
						view.addHeaderView(headerView);
					}
					// Counts the added header so that clicks and shares skip it.
					headerCount--;
				}
			}
			setListAdapter(adapter);
        }
        
        if(listView != null) {
	        ListView lview = listView.getRefreshableView();
	        lview.setOnItemLongClickListener(new ItemLongClickListener(this));
        }
    }
    
    protected final void unregisterResponseReceiver() {
        if(responseReceiver != null) {
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
        }    	
    }
    
	private void registerStartReceiver() {
        if(startReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			startReceiver = new RSSStartReceiver(this);
			registerReceiver(startReceiver, filter);
        }    	
    }

	public final void refreshFeed(boolean force) {
		// Only start a refresh when none is in progress
		if(responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			values.put("title", feedUrl);
			values.put("link", feedUrl);
			// The returned URI ends in the channel row's id, which is read back below.
			Uri uri = cr.insert(ChannelsContract.CONTENT_URI, values);
			String now = DateUtils.currentDateString();
            boolean update = false;
            Cursor c = cr.query(uri, null, null, null, null);
        	if(c != null && c.moveToFirst()) {
    			// channelId is set only when the inserted row can be read back; otherwise it keeps
    			// its old value.
    			channelId = ContentUris.parseId(uri);
    			if(force) {
    				update = true;
    			} else {
                	String last = c.getString(c.getColumnIndexOrThrow("last_update"));
                	if(last != null && !last.equals("")) {
                        Date lastDate = DateUtils.parseDate(last);
                        if(lastDate != null) {                                        
                            // Add the 5 minute update interval to the last update time to get next update time.
                    		Calendar cal = Calendar.getInstance();
                    		cal.setTime(lastDate);
                    		// The next allowed update is five minutes after the last one. For
                    		// example, with last_update at 10:00 and now 10:03, 10:05 compares
                    		// after now and nothing is fetched; at 10:06 it compares before now
                    		// and an update runs.
                    		cal.add(Calendar.MINUTE, 5);
                    		lastDate = cal.getTime();
                            Date todayDate = DateUtils.parseDate(now);

                            // Compare next update date with today.
                            if(((lastDate != null && todayDate != null) ? lastDate.compareTo(todayDate) : -1) < 0) {
                            	update = true;
                            }
                    	} else {
                    		// Invalid last date. Force update.
                            update = true;
                    	}
                	} else {
                		// Last date doesn't exist. Force update.
                		update = true;
                	}
    			}
    		}
        	if(c != null)
        		c.close();
        	if(update) {
                // An automatic refresh shows the pull-down spinner itself; a forced refresh does
                // not.
                if(!force && listView != null) {
                    listView.setRefreshing();
                }            	
				// Listen to progress event
				IntentFilter filter = new IntentFilter("com.mivorio.dev64253.app181423.intent.action.FEED_PROCESSED");
		        filter.addCategory(Intent.CATEGORY_DEFAULT);
				// Registering this receiver marks the refresh as in progress until the processed
				// broadcast unregisters it.
				responseReceiver = new RSSResponseReceiver(this);
				registerReceiver(responseReceiver, filter);
				
	    		// Clear this channel's last update time
	    		ContentValues values2 = new ContentValues();
	    		// Blanking last_update first means a fetch that never completes, for example one
	    		// stopped in onPause, makes the next refreshFeed(false) fetch again.
	    		values2.put("last_update", "");
	    		cr.update(ChannelsContract.CONTENT_URI, values2, "_id=?", 
	                            new String[] { "" + channelId });
				
		        // Request RSS feed
		        Intent intent =new Intent(this, RssService.class);
		        intent.putExtra("URL", feedUrl);
		        intent.putExtra("CHANNEL_ID", channelId);
	    		intent.putExtra("MEDIA_SUPPORT", mediaSupport);
		        intent.putExtra("YOU_TUBE_FEED", youTubeFeed);
		        
		        if(refreshItem != null) {
		        	// Re-enabled by RSSResponseReceiver when the processed broadcast for this feed
		        	// arrives.
		        	refreshItem.setEnabled(false);
		        }

				startService(intent);
        	} else {
        		unregisterResponseReceiver();
        	}
		}
	}
	
    /**
     * Picks the richest non-empty text. It tries content, then description, then summary, and
     * returns "" when summary is null.
     */
    private static String getDescription(Cursor c) {
		String description = c.getString(c.getColumnIndexOrThrow("content"));
		if(description == null || description.equals("")) {
			description = c.getString(c.getColumnIndexOrThrow("description"));
		}
		if(description == null || description.equals("")) {
			description = c.getString(c.getColumnIndexOrThrow("summary"));
			if(description == null) {
				description = "";
			}
		}
		return description;
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	Intent itemIntent = null;
    	
    	// Skip the header rows
    	int itemPosition = position + headerCount;
    	if(itemPosition >= 0) {
    		Cursor c = this.cursor;
    		c.moveToPosition(itemPosition);
    		String link = c.getString(c.getColumnIndexOrThrow("link"));
    		if(youTubeFeed) {
    			String videoLink = c.getString(c.getColumnIndexOrThrow("media_link"));
    			if(videoLink == null || videoLink.equals("")) {
    				videoLink = link;
    			}
    			
    			// See if we can find a youtube app to view this video
    			String videoId = Uri.parse(link).getQueryParameter("v");
    			if(videoId != null) {
    				itemIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
    				itemIntent.putExtra("VIDEO_ID", videoId);
    				// No installed activity handles vnd.youtube, so the plain link is opened
    				// instead.
    				if(getPackageManager().queryIntentActivities(itemIntent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
    					itemIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    				}
    			} else {
    				// Without a video id, media_link is opened, or link when media_link is empty.
    				itemIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink));
    			}
    		} else {
    			switch(mode) {
            	case SHOW_RSS_CONTENT:
                    itemIntent = new Intent(this, RSSContentActivity.class);
                    itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    itemIntent.putExtra("title", c.getString(c.getColumnIndexOrThrow("title")));
                    itemIntent.putExtra("link", link);
            		itemIntent.putExtra("description", getDescription(c));
					itemIntent.putExtra("OPEN_LINK_IN_APP", false);
                    itemIntent.putExtra("POSITION", itemPosition);
                    itemIntent.putExtra("CHANNELID", channelId);
                	break;
            	case OPEN_LINK_IN_APP:
                    itemIntent = new Intent(this, RSSContentActivity.class);
                    itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    itemIntent.putExtra("title", c.getString(c.getColumnIndexOrThrow("title")));
                    itemIntent.putExtra("link", link);
            		itemIntent.putExtra("description", getDescription(c));
                    itemIntent.putExtra("OPEN_LINK_IN_APP", true);
                    itemIntent.putExtra("POSITION", itemPosition);
                    itemIntent.putExtra("CHANNELID", channelId);
                	break;
            	// This branch opens the URL directly and leaves itemIntent null, so the launch
            	// block below is skipped.
            	case OPEN_LINK_IN_BROWSER:
                    try {
                    	BrowserLauncher.openUrl(this, link);
                    } catch(android.content.ActivityNotFoundException ex) {
                		Toast.makeText(this, "Error loading URL", Toast.LENGTH_SHORT).show();
                    }
                    break;
        		}
    		}
        	
            if(itemIntent != null) {            	        		        		        	
        		try {
            		startActivity(itemIntent);
        		} catch(ActivityNotFoundException ex) {
        			// On a failed launch of a YouTube feed item, one more try with the web link
        			// follows; a failure there is ignored.
        			if(youTubeFeed) {
		    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		        		try {
		            		startActivity(intent);
		        		} catch(Exception ex2) {
		        		}
        			}
        		}
            }    		        		        		
    	}
    	
        super.onListItemClick(l, v, position, id);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		try {
	        switch(id) {
	        	case 0:
		            // A NameNotFoundException from the factory is caught, and the method returns a
		            // null dialog.
		            dialog = AboutDialogFactory.createAboutDialog(this);
					break;
	       		default:
	       			dialog = super.onCreateDialog(id);
	       			break;
	        }
		} catch(android.content.pm.PackageManager.NameNotFoundException ex) {
			
		}
        return dialog;
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.rss_list_options_menu, menu);		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch(item.getItemId()) {
			case R.id.refresh:
				// Skips the five-minute check but still does nothing while another refresh is in
				// progress.
				refreshFeed(true);
				break;
	       	case R.id.about:
	       		showDialog(0);
	       		break;
	       	default:
	       		// The item is passed to MenuHandler, then to the superclass, whose result is
	       		// returned.
	       		MenuHandler.handleMenuItem(item);
	       		processed = super.onOptionsItemSelected(item);
                break;
		}
		
	    return processed;
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Setup actionbar
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setSelectedNavigationItem(dashboardId);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
       
        if(listView != null) {
            ListView view = listView.getRefreshableView();
            // Saves the list's scroll position so that onResume can restore it.
            listState = view.onSaveInstanceState();
        }
        state.putParcelable("listState", listState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Kept until onResume applies it to the list.
        listState = state.getParcelable("listState");
        super.onRestoreInstanceState(state);        	
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        registerStartReceiver();  
    	if(listState != null) {
            if(listView != null) {
		        ListView view = listView.getRefreshableView();
		        view.onRestoreInstanceState(listState);
            }
	        // Cleared so the saved position is applied once, not on every resume.
	        listState = null;
    	}           
        
        // Re-checks the update interval on each resume, which also restarts a fetch that onPause
        // interrupted.
        refreshFeed(false);
    }
  
    @Override
    protected void onPause() {
    	super.onPause();
            	
        // Receivers must be unregistered while paused, and the fields are nulled so that onResume
        // and refreshFeed register them again.
        if(startReceiver != null) {
        	unregisterReceiver(startReceiver);
        	startReceiver = null;
        }
        unregisterResponseReceiver();
        hideProgress();
        
        // Stops any running fetch, leaving last_update blank so the next check fetches again.
        stopService(new Intent(this, RssService.class));
    }
    
	protected final void hideProgress() { 
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setProgressBarVisibility(View.GONE);
        }
		if(listView != null) {
			listView.onRefreshComplete();
		}
	}
	
	protected final void showProgress() { 
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setProgressBarVisibility(View.VISIBLE);
        }
	}
	
	protected final void shareItem(int position) { 
	 	// Uses the same header offset as onListItemClick to find the cursor row.
	 	position += headerCount;
	 	if(position >= 0) {
	 		Cursor c = cursor;
            c.moveToPosition(position);
            
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			
		    String link = c.getString(c.getColumnIndexOrThrow("link"));
		    // The text is the link followed by ": " when the link is non-empty, otherwise an empty
		    // string.
		    if(!link.equals("")) {
		    	link += ": ";
		    }
			intent.putExtra(Intent.EXTRA_TEXT, link);            
			startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
		}
	}

	/**
	 * Keeps a reference to the activity so that broadcasts can update its action bar.
	 */
	public static class RSSStartReceiver extends BroadcastReceiver {
		final Youtube19340 activity;
	
		public RSSStartReceiver(Youtube19340 activity) {
			this.activity = activity;
		}
	 
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String url = intent.getStringExtra("URL");
	    	// Compares against the static feedUrl, so broadcasts about other feeds are ignored.
	    	if(url != null && url.equals(Youtube19340.feedUrl)) {
	           	activity.showProgress();
	    	}
	    }
	}

	public static class RSSResponseReceiver extends BroadcastReceiver {
		final Youtube19340 activity;
	
		public RSSResponseReceiver(Youtube19340 activity) {
			this.activity = activity;
		}
	 
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String url = intent.getStringExtra("URL");
	        boolean starting = intent.getBooleanExtra("STARTING", false);
	    	// A broadcast with the starting action shows progress whatever its URL; other actions
	    	// must carry this feed's URL.
	    	if(intent.getAction().equals("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING")) {
	           	activity.showProgress();
	    	} else if(url != null && url.equals(Youtube19340.feedUrl)) {
	            // The STARTING extra tells a start notice apart from completion; it defaults to
	            // false, which means completion.
	            if(starting){
	               	activity.showProgress();
	    		} else {
	               	activity.hideProgress();
 
	               	// Reloads the cursor so the list shows the rows RssService stored.
	               	activity.cursor.requery();
	               	activity.refreshItem.setEnabled(true);

	               	// Stop listening to progress events
	               	activity.unregisterResponseReceiver();
               	
	           		String now = DateUtils.currentDateString();

					// Mark when we last updated the list.
		    		ContentResolver cr = activity.getContentResolver();
		    		ContentValues values = new ContentValues();
		    		// Records the completion time, which refreshFeed adds five minutes to when
		    		// deciding on the next fetch.
		    		values.put("last_update", now);
		    		cr.update(ChannelsContract.CONTENT_URI, values, "_id=?", 
		                            new String[] { "" + activity.channelId });
	    		}
	    	}
	    }
	}
}
