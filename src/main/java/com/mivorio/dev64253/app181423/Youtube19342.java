/*
 * Lists the items of one video feed. onCreate forces the feed URL to carry v=2, registers the feed
 * as a channel through refreshFeed, and shows that channel's items through a managed cursor.
 * refreshFeed refreshes when forced or when the channel's last_update is missing, unparsable or
 * over five minutes old: it starts RssService and registers RSSResponseReceiver, which, on the
 * matching processed broadcast, requeries the cursor, re-enables refresh and stamps last_update.
 * Taps open the video in the YouTube app or by its link; onPause unregisters both receivers and
 * stops the service.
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
import android.widget.ListView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionItem;

import java.util.Calendar;
import java.util.Date;

public class Youtube19342 extends ListActivity {
	PullToRefreshListView listView;
	ActionItem refreshItem;
	/**
	 * Only consulted when youtubeMode is false.
	 */
	ItemClickMode displayMode = ItemClickMode.SHOW_RSS_CONTENT; // default
	/**
	 * Static so the static nested receivers can compare broadcast URLs against it.
	 */
	static String feedUrl;
	/**
	 * -1 means not yet looked up; onCreate fills it from ActivityHelper.
	 */
	int dashboardId = -1;
	Cursor cursor = null;
	/**
	 * Stays -1 until refreshFeed reads back the channel row.
	 */
	long channelId = -1;
	private RSSStartReceiver startReceiver;
	private RSSResponseReceiver responseReceiver;
	private boolean showHeader = true;
	private boolean mediaSupport = true;
	private boolean youtubeMode = true;
	private Parcelable listState = null;
	/**
	 * Added to list positions to get cursor rows; with both decrements in onCreate it is -2, so
	 * list position 2 maps to cursor row 0.
	 */
	private int headerOffset = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_list_youtube19342);

        // Each onCreate overwrites the shared static value.
        feedUrl = getString(R.string.Youtube19342_rss_feed_url);
        
        listView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
  		// The offset starts at -1 whether or not a header view is added later.
  		headerOffset--;
        listView.setOnRefreshListener(new RefreshListener4(this));
        
        if (youtubeMode && feedUrl != null && !feedUrl.equals("")) {
        	Uri uri = Uri.parse(feedUrl);
        	if (uri != null) {
	        	String v = uri.getQueryParameter("v");
	        	if (v != null) {
	        		if (!v.equals("2")) {
	        			// A v parameter with another value is rewritten in either its ?v= or &v=
	        			// form, so "...?alt=rss&v=1" becomes "...?alt=rss&v=2".
	        			feedUrl = feedUrl.replaceAll("\\?v=[^\\&]*", "?v=2");
	        			feedUrl = feedUrl.replaceAll("&v=[^\\&]*", "&v=2");
	        		}
	        	} else {
	        		// Without a v parameter one is appended, so "...?alt=rss" becomes
	        		// "...?alt=rss&v=2".
	        		Uri.Builder builder = uri.buildUpon();
	        		if (builder != null) {
	        			builder.appendQueryParameter("v", "2");
	        			uri = builder.build();
	        			if (uri != null) {
	        				String str = uri.toString();
	        				if (str != null && !str.equals("")) {
	        		        	feedUrl = str;
	        				}
	        			}
	        		}
	        	}
        	}
        }
        if (dashboardId == -1) {
        	dashboardId = ActivityHelper.getActivityIndex(this);
        }

        ActivityHelper.setupActionBar(this, dashboardId, MivorioDashboardActivity.createIntent(this));        

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            // Refresh button
            refreshItem = actionBar.newActionItem(R.id.item_refresh).setIcon(R.drawable.ic_title_refresh_default);
            if (refreshItem != null) {
            	refreshItem.setOnMenuItemClickListener(new RefreshActionListener(this));
            	actionBar.addAction(refreshItem);
            }
        }

        // The start receiver is registered before refreshFeed may start the service.
        registerStartReceiver();
        
        // refreshFeed sets channelId, which the item query below depends on; with an empty feed
        // URL it stays -1.
        refreshFeed(false);
        
        if (feedUrl != null && !feedUrl.equals("")) {
 	        ContentResolver cr = getContentResolver();
	        String[] cols = new String[] { "_id",
	        		"title",
	        		"summary",
	        		"description",
	        		"content",
	        		"link",
	        		"media_link",
	        		"pubdate",
	        		"_data",
	        		"thumb"
	        };
	        String sel = "channel_id = " + Long.toString(channelId);
	
	        // Any earlier cursor is released before being replaced.
	        if (cursor != null) {
	    		this.stopManagingCursor(cursor);
	    		cursor.deactivate();
	    		cursor = null;
	    	}
	        cursor = cr.query(ItemsContract.CONTENT_URI, cols, sel, null, null);
	        startManagingCursor(cursor);
	        
	        ListView list = null;
	        if (listView != null) {
	        	list = listView.getRefreshableView();
	        }
	        FeedCursorAdapter adapter;
	        // Both fields are initialized true and never reassigned here, so the five-argument
	        // constructor is used.
	        if (mediaSupport || youtubeMode) {
		        adapter = new FeedCursorAdapter(this, cursor, list, showHeader, true);
	        } else {
		        adapter = new FeedCursorAdapter(this, cursor, list, showHeader);
	        }
	        if (showHeader) {
	        	View header = HeaderViewFactory.createHeaderView(this.getLayoutInflater());
	        	if (header != null) {
	        		if (list != null) {
	        			list.addHeaderView(header);
	        		}
		    		// The offset drops only when a header view was created, even if there was no
		    		// list to attach it to.
		    		headerOffset--;
	        	}
	        }
	        setListAdapter(adapter);
        }
        if (listView != null) {
        	listView.getRefreshableView().setOnItemLongClickListener(new ItemLongClickListener4(this));
        }
    }
    
    /**
     * Clearing the field lets refreshFeed start another refresh, since it does nothing while a
     * response receiver exists.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
        	unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }
    
    private void registerStartReceiver() {
    	// The guard prevents double registration, since both onCreate and onResume call this.
    	if (startReceiver == null) {
        	// Register for the feed starting, so our UI can be updated
        	IntentFilter ifa = new IntentFilter("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING");
        	ifa.addCategory(Intent.CATEGORY_DEFAULT);
        	startReceiver = new RSSStartReceiver(this);
        	registerReceiver(startReceiver, ifa);
    	}
    }
    
    public final void refreshFeed(boolean force) {
    	boolean refresh = false;
    	
    	// Does nothing while a refresh is pending or when there is no feed URL.
    	if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
    		ContentResolver cr = getContentResolver();
		    ContentValues values = new ContentValues();
		    values.put("title", feedUrl);
		    values.put("link", feedUrl);
		    // The channel row is keyed by the feed URL; the id at the end of the returned Uri
		    // becomes channelId once the row reads back.
		    Uri uri = cr.insert(ChannelsContract.CONTENT_URI, values);
		    
		    /* Check if the cache has expired, if it has update it */
    		String now = DateUtils.currentDateString();
		    Cursor cursor = cr.query(uri, null, null, null, null);
		    if (cursor != null && cursor.moveToFirst()) {
		    	channelId = ContentUris.parseId(uri);

		    	// A forced refresh skips the age check.
		    	if (force) {
					refresh = true;
				} else {
					int lastUpdateCol = cursor.getColumnIndexOrThrow("last_update");
					String lastUpdate = cursor.getString(lastUpdateCol);
					// An empty last_update is also what a started but unfinished refresh leaves
					// behind, so it retries.
					if (lastUpdate == null || lastUpdate.equals("")) {
						refresh = true;
					} else {
    			        Date chanDate = DateUtils.parseDate(lastUpdate);
    			        if (chanDate == null) {
    			        	refresh = true;
    			        } else {
    				        final Calendar chanCal = Calendar.getInstance();
    				        chanCal.setTime(chanDate);
    				        // Expiry is last update plus five minutes: updated at 10:00 and now
    				        // 10:06 expires at 10:05 and refreshes, while now 10:04 does not; if
    				        // either date fails to parse, res stays -1 and it refreshes.
    				        int refreshInterval = 5;
    				        chanCal.add(Calendar.MINUTE, refreshInterval);
    				        Date expires = chanCal.getTime();
    				        Date nowDate = DateUtils.parseDate(now);
    				        int res = -1;
    				        if (expires != null && nowDate != null) {
    				        	res = expires.compareTo(nowDate);
    				        }
    				        if (res < 0) {
    				        	refresh = true;
    				        } else {
    				        	refresh = false;
    				        }
    			        }
					}
				}
		    }
		    if (cursor != null) {
		    	cursor.close();
		    }

		    if (refresh) {
		    	// Only unforced refreshes put the pull-to-refresh list into its refreshing state.
		    	if (!force) {
		    		if (listView != null) {
		    			listView.setRefreshing();
		    		}
		    	}
	    		// The response receiver is registered before the service starts so the processed
	    		// broadcast is caught.
	    		IntentFilter ifa = new IntentFilter("com.mivorio.dev64253.app181423.intent.action.FEED_PROCESSED");
	    		ifa.addCategory(Intent.CATEGORY_DEFAULT);
	    		responseReceiver = new RSSResponseReceiver(this);
	    		registerReceiver(responseReceiver, ifa);

	    		ContentValues chanValues = new ContentValues();
	    		// Clearing last_update marks the channel stale until the response receiver stamps
	    		// a new time.
	    		chanValues.put("last_update", "");
	    		cr.update(ChannelsContract.CONTENT_URI, chanValues, "_id=?", new String[]{"" + channelId});

	    		Intent intent = new Intent(Youtube19342.this, RssService.class);
	    	    intent.putExtra("URL", feedUrl);
	    	    intent.putExtra("CHANNEL_ID", channelId);
	    	    intent.putExtra("MEDIA_SUPPORT", mediaSupport);
	    	    intent.putExtra("YOU_TUBE_FEED", youtubeMode);
	    	    if (refreshItem != null) {
	    	    	// The refresh button stays disabled until RSSResponseReceiver re-enables it.
	    	    	refreshItem.setEnabled(false);
	    	    }
	    	    startService(intent);
		    } else {
		    	this.unregisterResponseReceiver();
		    }
    	}
    }

    /**
     * Falls back from content to description to summary when a value is null or empty, and returns
     * "" when summary is null.
     */
    private static String getItemText(Cursor cursor) {
		String text = cursor.getString(cursor.getColumnIndexOrThrow("content"));
		if (text == null || text.equals("")) {
			text = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		}
		if (text == null || text.equals("")) {
			text = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
			if (text == null) {
				text = "";
			}
		}
		return text;
	}
    
    @Override
    protected void onListItemClick(ListView l, View v, int p, long id) {
    	Intent i = null;
        // A negative position is a header row; it opens nothing, but the superclass is still
        // called.
        int pos = p + headerOffset;
        if (pos >= 0) {
	        Cursor cur = cursor;
	        cur.moveToPosition(pos);
	        
	        int feedLinkCol = cur.getColumnIndexOrThrow("link");
    		String linkData = cur.getString(feedLinkCol);
    		if (youtubeMode) {
    			int mediaCol = cur.getColumnIndexOrThrow("media_link");
    			String mediaLink = cur.getString(mediaCol);
    			// With no media link, the item link is used instead.
    			if (mediaLink == null || mediaLink.equals("")) {
    				mediaLink = linkData;
    			}
    			Uri uri = Uri.parse(linkData);
    			// The video id is the item link's v parameter, so a link ending "watch?v=abc"
    			// opens "vnd.youtube:abc".
    			String videoId = uri.getQueryParameter("v");
    			if (videoId != null) {
	    			// First try the YouTube app, fall back to the web link
	    			PackageManager pm = this.getPackageManager();
	    			i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
	    			i.putExtra("VIDEO_ID", videoId);
	                // If nothing handles the vnd.youtube scheme, the plain item link is opened
	                // instead.
	                if (pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
	                	i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkData));
	                }
    			} else {
    			    i = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaLink));
    			}
    		} else {
		        // Reached only when youtubeMode is false.
		        switch (displayMode) {
		            case SHOW_RSS_CONTENT: {
		            	i = new Intent(this, RSSContentActivity.class);
		                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                i.putExtra("title", 
		                		cur.getString(cur.getColumnIndexOrThrow("title")));
		                i.putExtra("link", 
		                		cur.getString(cur.getColumnIndexOrThrow("link")));
		                i.putExtra("description", 
		                		getItemText(cur));
		    			i.putExtra("OPEN_LINK_IN_APP", false);
		    	        i.putExtra("POSITION", pos);
		    	        i.putExtra("CHANNELID", channelId);
		            	break;
		            }
		            case OPEN_LINK_IN_APP: {
		            	i = new Intent(this, RSSContentActivity.class);
		                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                i.putExtra("title", cur.getString(cur.getColumnIndexOrThrow("title")));
		                i.putExtra("link", cur.getString(cur.getColumnIndexOrThrow("link")));
		                i.putExtra("description", getItemText(cur));
		    			i.putExtra("OPEN_LINK_IN_APP", true);
		    	        i.putExtra("POSITION", pos);
		    	        i.putExtra("CHANNELID", channelId);
		            	break;
		            }
		            case OPEN_LINK_IN_BROWSER: {
		            	try {
		            		// The browser case handles its own error and leaves i null, so nothing
		            		// else starts.
		            		BrowserLauncher.openUrl(this, linkData);
		            	} catch (ActivityNotFoundException anf1) {
		    	            Toast.makeText(this, "Error loading URL", Toast.LENGTH_SHORT).show();
		            	}
		            	break;
		            }
		        }
    		}

            if (i != null) {
    	    	try {
    	    		startActivity(i);
    	    	} catch (ActivityNotFoundException anf1) {
    	    		// Fall back to opening the plain link
    	    		if (youtubeMode) {
    	                try {
    	        			Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(linkData));
    	        			startActivity(i1);
    	                } catch (Exception e) {
    	                	
    	                }
    	    		}
    	    	}
            }
        }
        super.onListItemClick(l, v, p, id);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		// Dialog 0 is the About box shown from the options menu; it stays null if package
		// information is unavailable.
		case 0:
			try {
				dialog = AboutDialogFactory.createAboutDialog(this);
			} catch (PackageManager.NameNotFoundException e) {
				// No dialog without package information
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
    	
		switch (item.getItemId()) {
		case R.id.refresh:
			refreshFeed(true);
			break;
		case R.id.about:
			showDialog(0);
			break;
		default:
			// MenuHandler sees the item first; the superclass result decides whether it counts as
			// handled.
			MenuHandler.handleMenuItem(item);
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
        	actionBar.setSelectedNavigationItem(dashboardId);
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (listView != null) {
			// The inner list's scroll state is saved here and reapplied in onResume.
			listState = listView.getRefreshableView().onSaveInstanceState();
		}
		outState.putParcelable("listState", listState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Always call the superclass so it can restore the view hierarchy
		listState = savedInstanceState.getParcelable("listState");
	    super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerStartReceiver();
		// Applied once and then cleared so later resumes don't restore it again.
		if (listState != null) {
			if (listView != null) {
				listView.getRefreshableView().onRestoreInstanceState(listState);
			}
			listState = null;
		}
		// Right after onCreate this does nothing, because onCreate's refresh left a response
		// receiver registered.
		refreshFeed(false);
	}
	
    @Override
	protected void onPause() {
		super.onPause();
    	// Both receivers go and the service is stopped; a refresh cut short leaves last_update
    	// empty, so the next resume refreshes again.
    	if (startReceiver != null) {
    		unregisterReceiver(startReceiver);
    		startReceiver = null;
    	}
		unregisterResponseReceiver();
		hideLoading();
		this.stopService(new Intent(Youtube19342.this, RssService.class));
	}
    
	protected final void hideLoading() {
    	ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
    	if (actionBar != null) {
    		actionBar.setProgressBarVisibility(View.GONE);
	    }
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	protected final void showLoading() {
    	ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
    	if (actionBar != null) {
    		actionBar.setProgressBarVisibility(View.VISIBLE);
    	}
	}

	/**
	 * Uses the same header offset as item clicks.
	 */
	protected final void shareItem(final int position) {
		int p = position;
		p = p + headerOffset;
        if (p >= 0) {
	        Cursor cur = cursor;
	        cur.moveToPosition(p);
	        
	        Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        String link = cur.getString(cur.getColumnIndexOrThrow("link"));
	        String text;
	        if (!link.equals("")) {
	        	text = link + ": ";
	        } else {
	        	text = link;
	        }
	        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
	        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
        }
	}

	/**
	 * This is a receiver for the RssService. The android
	 * broadcast mechanism is used.
	 */
	public static class RSSStartReceiver extends BroadcastReceiver {
		final Youtube19342 activity;
	
		public RSSStartReceiver(Youtube19342 activity1) {
			super();
			activity = activity1;
		}
	
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String url = intent.getStringExtra("URL");
	    	// Only broadcasts for this screen's feed URL show the progress indicator.
	    	if (url != null && url.equals(Youtube19342.feedUrl)) {
	    		activity.showLoading();
	    	}
	    }
	}

	/**
	 * This is a receiver for the RssService. The android
	 * broadcast mechanism is used.
	 */
	public static class RSSResponseReceiver extends BroadcastReceiver {
		final Youtube19342 activity;
	
		public RSSResponseReceiver(Youtube19342 activity1) {
			super();
			activity = activity1;
		}
	
	    @Override
	    public void onReceive(Context context, Intent intent) {
		    String url = intent.getStringExtra("URL");
		    // Missing STARTING counts as false, which means the feed has finished.
		    boolean starting = intent.getBooleanExtra("STARTING", false);
	    	// A FEED_STARTING action shows loading whatever its URL.
	    	if (intent.getAction().equals("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING")) {
	    	    activity.showLoading();
	    	} else {
		    	if (url != null && url.equals(Youtube19342.feedUrl)) {
		    		if (starting) {
		        	    activity.showLoading();
		    		} else {
		    	    	activity.hideLoading();
		    	    	// Requerying reloads the list from the rows the service wrote.
		    	    	activity.cursor.requery();
		    	    	// Update the refresh button
		    	    	activity.refreshItem.setEnabled(true);
	
		    	    	// Unregistering lets the next refreshFeed call run.
		    	    	activity.unregisterResponseReceiver();
	    	    	
		    	        String now = DateUtils.currentDateString();
		    	        ContentResolver cr = activity.getContentResolver();
		    	        ContentValues values = new ContentValues();
		    	        values.put("last_update", now);
		    	    	// Stamping now starts a new five-minute window for refreshFeed.
		    	    	cr.update(ChannelsContract.CONTENT_URI, values, "_id=?", new String[]{"" + activity.channelId});
		    		}
		    	}
	    	}
	    }
	}
}
