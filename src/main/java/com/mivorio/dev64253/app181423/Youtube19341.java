/*
 * Shows one feed's items in a pull-to-refresh list and keeps them current through a background
 * RssService. onCreate normalises the static feedUrl to carry v=2, and refreshFeed inserts or
 * looks up the channel row, decides from last_update whether a fetch is due, then registers a
 * response receiver and starts the service. Broadcasts from the service drive the progress
 * indicators, requery the cursor and stamp last_update. The list position is shifted by
 * positionOffset before it indexes the cursor. Clicks and long-press sharing both read the row
 * under that shifted position.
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
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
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
import java.util.List;

/**
 * Ties the list screen to the items and channels content providers and to broadcasts from
 * RssService about that feed.
 */
public class Youtube19341 extends ListActivity {
	private RSSStartReceiver startReceiver;
	private RSSResponseReceiver responseReceiver;
	ActionItem refreshItem;
	PullToRefreshListView pullRefreshList;
	/**
	 * Only consulted when youTubeMode is false; it selects between the in-app content screen and
	 * the browser.
	 */
	ItemClickMode displayMode = ItemClickMode.SHOW_RSS_CONTENT;
	/**
	 * -1 means not yet resolved; onCreate then asks ActivityHelper for this activity's index, and
	 * onStart uses it to select the action bar item.
	 */
	int dashboardId = -1;
	Cursor cursor = null;
	/**
	 * Set by refreshFeed from the channel row's URI; onCreate's item query and the last_update
	 * writes depend on it.
	 */
	long channelId = -1;
	/**
	 * Static so the static receiver classes can compare a broadcast's URL extra against it.
	 */
	static String feedUrl;
	private boolean headerEnabled = true;
	private boolean mediaSupport = true;
	private boolean youTubeMode = true;
	/**
	 * Holds list scroll state between onRestoreInstanceState and onResume.
	 */
	private Parcelable listState = null;
	/**
	 * Added to a list position to get a cursor row. It starts at 0, becomes -1 in onCreate and -2
	 * if a header view is added.
	 */
	private int positionOffset = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_list_youtube19341);
        
        feedUrl = getString(R.string.Youtube19341_rss_feed_url);
        
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // This first decrement accounts for one row ahead of the items; clicks on rows that map
        // below 0 are ignored.
        --positionOffset;
        pullRefreshList.setOnRefreshListener(new RefreshListener3(this));
        
        // Forces the feed URL to request version 2. For example, a URL ending in ?v=1&x=y becomes
        // ?v=2&x=y, while a URL with no v parameter gets v=2 appended.
        if (youTubeMode && feedUrl != null && !feedUrl.equals("")) {
        	final Uri feedUri = Uri.parse(feedUrl);
            if (feedUri != null) {
            	final String versionParam = feedUri.getQueryParameter("v");
            	if (versionParam != null) {
            		if (!versionParam.equals("2")) {
            			// Both a leading ?v= and a later &v= form are rewritten, up to the next
            			// ampersand.
            			String newUrl = feedUrl.replaceAll("\\?v=[^\\&]*", "?v=2"); 
            			newUrl = newUrl.replaceAll("&v=[^\\&]*", "&v=2");
            			feedUrl = newUrl;            					
            		}
            	}
                else {
        			final Uri.Builder uriBuilder = feedUri.buildUpon();
        			if (uriBuilder != null) {
        				uriBuilder.appendQueryParameter("v", "2");
        				Uri newUri = uriBuilder.build();
        				if (newUri != null) {
        					String newUrl = newUri.toString();
        					if (newUrl != null && !newUrl.equals("")) {
        						feedUrl = newUrl;
        					}
        				}
        			}
            	}
            }
        }
        
        // Runs before setupActionBar so the action bar is built with a resolved index.
        if (dashboardId == -1)
        	dashboardId = ActivityHelper.getActivityIndex(this);

		ActivityHelper.setupActionBar(this, dashboardId,
				MivorioDashboardActivity.createIntent(this));

		final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null) {
			// The title-bar refresh button; refreshFeed disables it while a fetch runs, and the
			// response receiver enables it again.
			refreshItem = actionBar.newActionItem(R.id.item_refresh).setIcon(R.drawable.ic_title_refresh_default);
			if (refreshItem != null) {
				refreshItem.setOnMenuItemClickListener(new RefreshButtonListener(this));
				actionBar.addAction(refreshItem);
			}
        }

    	// The start receiver must be registered before refreshFeed, so a FEED_STARTING broadcast
    	// from the service started there can show progress.
    	registerStartReceiver();
    	// Must run before the item query below, because it sets channelId, which the where clause
    	// uses.
    	refreshFeed(false);
    	
        if (feedUrl != null && !feedUrl.equals("")) {
            ContentResolver contentResolver = getContentResolver();
            
            String[] projection = new String[] {
        			"_id",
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
            
            String whereClause = "channel_id = " + Long.toString(channelId);
            
            // Keep track of the old cursor, if any
            final Cursor oldCursor = cursor;
            // Releases a previous cursor before a new one is managed, so the activity does not
            // keep requerying a stale one.
            if (oldCursor != null) {
            	stopManagingCursor(oldCursor);
            	oldCursor.deactivate();
            	cursor = null;
            }
            
			cursor = contentResolver.query(ItemsContract.CONTENT_URI, projection, whereClause, null, null);
            startManagingCursor(cursor);
            
    		ListView headerList = null;
    		if (pullRefreshList != null)
    			headerList = pullRefreshList.getRefreshableView();
    		
			FeedCursorAdapter adapter = null;
        	// The five-argument constructor is used whenever media or video handling is on.
        	if (mediaSupport || youTubeMode)
        		adapter = new FeedCursorAdapter(this, cursor, headerList, headerEnabled, true);
        	else
        		adapter = new FeedCursorAdapter(this, cursor, headerList, headerEnabled);
        	
        	if (headerEnabled) {
        		final LayoutInflater layoutInflater = getLayoutInflater();
            	final View headerView = HeaderViewFactory.createHeaderView(layoutInflater);
    			if (headerView != null) {
    				if (headerList != null)
    					headerList.addHeaderView(headerView);
    				// The header view adds a second non-item row at the top, so positions shift
    				// one more step.
    				--positionOffset;
    			}
        	}
            
            setListAdapter(adapter);
        }

		if (pullRefreshList != null) {
			final ListView listView = pullRefreshList.getRefreshableView();
			listView.setOnItemLongClickListener(new ItemLongClickListener3(this));
		}
    }

    /**
     * Clearing the field is what lets refreshFeed start a new fetch, since it does nothing while a
     * response receiver exists.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
        	unregisterReceiver(responseReceiver);
        	responseReceiver = null;
        }
    }
    
	/**
	 * The null check keeps onCreate and onResume from registering a second receiver.
	 */
	private void registerStartReceiver() {
    	if (startReceiver == null) {
	    	IntentFilter responseFilter = new IntentFilter("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING");
	    	responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        startReceiver = new RSSStartReceiver(this);
	        registerReceiver(startReceiver, responseFilter);
    	}
    }
    
    /**
     * Does nothing while a fetch is pending, meaning responseReceiver is set, or when feedUrl is
     * empty. forceRefresh skips the age check and also skips the pull-to-refresh spinner, which
     * the caller is assumed to show.
     */
    public final void refreshFeed(boolean forceRefresh) {
    	if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            // Add channel if it is not already in database
        	final ContentResolver contentResolver = getContentResolver();
            final ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            
            // channelId comes from the id in the returned URI, and the row is read back to get its
            // last_update.
            Uri uri = contentResolver.insert(ChannelsContract.CONTENT_URI, values);
            boolean refresh = false;
            final String now = DateUtils.currentDateString();

			final Cursor cursor = contentResolver.query(uri, null, null,
					null, null);
            if (cursor != null && cursor.moveToFirst()) {
            	channelId = ContentUris.parseId(uri);
            	if (forceRefresh)
            		refresh = true;
            	else {
		            // Calculate last update
		            final int columnIndex = cursor.getColumnIndexOrThrow("last_update");
		            final String lastUpdate = cursor.getString(columnIndex);
		            if (lastUpdate == null || lastUpdate.equals(""))
		            	refresh = true;
		            else {
		            	// An empty or unparseable last_update counts as due. Otherwise the fetch
		            	// is due once five minutes have passed; for example, a last update at
		            	// 10:00 checked at 10:03 gives 10:05 after 10:03, so there is no refresh,
		            	// while at 10:06 it refreshes.
		            	Date lastDate = DateUtils.parseDate(lastUpdate);
		            	if (lastDate == null)
		            		refresh = true;
		            	else {
		                	final Calendar cal = Calendar.getInstance();
		                	cal.setTime(lastDate);
		                	cal.add(Calendar.MINUTE, 5);
		                	lastDate = cal.getTime();
		            		
			            	Date currentDate = DateUtils.parseDate(now);
			            	
			            	// Compare current date to last update
			            	int comparison = -1;
			            	// If the current date cannot be parsed, comparison stays -1 and a
			            	// refresh happens.
			            	if (lastDate != null && currentDate != null)
			            		comparison = lastDate.compareTo(currentDate);
			            	
			            	// Refresh if last update date was more than 5 minutes ago
			            	refresh = comparison < 0;
		            	}
		            }            		
            	}
            }
            if (cursor != null)
            	cursor.close();
            
            if (refresh) {
            	// A forced refresh comes from the menu or the pull gesture, so the list is put
            	// into its refreshing state only for automatic checks.
            	if (!forceRefresh) {
	            	if (pullRefreshList != null)
	            		pullRefreshList.setRefreshing();
            	}
            	
            	// The receiver is registered before the service starts, so it can catch the
            	// FEED_PROCESSED broadcast for this URL.
            	final IntentFilter responseFilter = new IntentFilter("com.mivorio.dev64253.app181423.intent.action.FEED_PROCESSED");
				responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
            	responseReceiver = new RSSResponseReceiver(this);
                registerReceiver(responseReceiver, responseFilter);
                
                // Clear last update
                final ContentValues values2 = new ContentValues();
                // Blanking last_update means that if the fetch never completes, for example
                // because onPause stops the service, the next refreshFeed sees an empty value and
                // fetches again.
                values2.put("last_update", "");
                contentResolver.update(ChannelsContract.CONTENT_URI, values2, "_id=?", new String[] {channelId + ""});
                
            	final Intent intent = new Intent(this, RssService.class);
            	
            	intent.putExtra("URL", feedUrl);
            	intent.putExtra("CHANNEL_ID", channelId);
            	intent.putExtra("MEDIA_SUPPORT", mediaSupport);
            	intent.putExtra("YOU_TUBE_FEED", youTubeMode);
            	
            	if (refreshItem != null)
            		refreshItem.setEnabled(false);
            	
                startService(intent);
            }
            else
            	unregisterResponseReceiver();
    	}
    }

    /**
     * Returns the first non-empty value of content, then description, then summary, and an empty
     * string if all three are empty.
     */
    private static String getItemBody(Cursor cursor) {
    	int columnIndex = cursor.getColumnIndexOrThrow("content");
        String body = cursor.getString(columnIndex);
        if (body == null || body.equals("")) {
        	columnIndex = cursor.getColumnIndexOrThrow("description");
	        body = cursor.getString(columnIndex);
        }
        if (body == null || body.equals("")) {
        	columnIndex = cursor.getColumnIndexOrThrow("summary");
	        body = cursor.getString(columnIndex);
	        if (body == null)
	        	body = "";
        }
        
        return body;
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view, int list_position, long id) {
    	Intent intent = null;
    	
    	// Turns the list position into a cursor row; with the header added (offset -2), list
    	// position 2 maps to row 0.
    	int position = list_position + positionOffset;
    	
    	if (position >= 0) {
    		int columnIndex;
    		cursor.moveToPosition(position);
    		
	        columnIndex = cursor.getColumnIndexOrThrow("link");
	        String link = cursor.getString(columnIndex);
	        
	        // Prefers launching the video by the v query parameter of the item link. If no
	        // activity resolves that intent it uses the plain link; when the link has no v
	        // parameter it uses the media link, or the link if the media link is empty.
	        if (youTubeMode) {
	        	// Use media link if available, otherwise use item link
	            columnIndex = cursor.getColumnIndexOrThrow("media_link");
	            String mediaLink = cursor.getString(columnIndex);
	            if (mediaLink == null || mediaLink.equals("")) {
	                mediaLink = link;
	            }
	            
	            // Get the video id from the item link's query
	            final String VIDEO_ID_PARAMETER = "v";
	            Uri uri = Uri.parse(link);
	            String videoId = uri.getQueryParameter(VIDEO_ID_PARAMETER);
	            // If we found a video id
	            if (videoId != null) {
	                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
	                // Pass in the video id
	                intent.putExtra("VIDEO_ID", videoId);
	                // Verify it resolves
	                PackageManager packageManager = getPackageManager();
	                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	                boolean isIntentSafe = activities.size() > 0;
	
	                // If nothing handles it, fall back to the item link
	                if (!isIntentSafe) {
	                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	                }
	            } else {
	                // Otherwise view the media link
	                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaLink));
	            }
	        }
	        else {
		        // Both RSSContentActivity branches send the same extras and differ only in the
		        // OPEN_LINK_IN_APP flag.
		        switch (displayMode) {
		        case SHOW_RSS_CONTENT:
		            intent = new Intent(this, RSSContentActivity.class);
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            
		            columnIndex = cursor.getColumnIndexOrThrow("title");
		            String title = cursor.getString(columnIndex);
		            
		       		intent.putExtra("title", title);
		       		intent.putExtra("link", link);
		       		intent.putExtra("description", getItemBody(cursor));        			
		       		intent.putExtra("OPEN_LINK_IN_APP", false);
		       		intent.putExtra("POSITION", position);
		       		intent.putExtra("CHANNELID", channelId);
		       		break;
		        case OPEN_LINK_IN_APP:
		            intent = new Intent(this, RSSContentActivity.class);
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            
		            columnIndex = cursor.getColumnIndexOrThrow("title");
		            title = cursor.getString(columnIndex);
		            
		       		intent.putExtra("title", title);
		       		intent.putExtra("link", link);
		       		intent.putExtra("description", getItemBody(cursor));
		       		intent.putExtra("OPEN_LINK_IN_APP", true);
		       		intent.putExtra("POSITION", position);
		       		intent.putExtra("CHANNELID", channelId);
		        	break;
		        case OPEN_LINK_IN_BROWSER:
		        	try {
		        		// The browser branch launches directly and leaves intent null, so the
		        		// shared start block below is skipped.
		        		BrowserLauncher.openUrl(this, link);
		        	}
		        	catch (ActivityNotFoundException exception) {
		        		Toast toast = Toast.makeText(this, "Error loading URL", Toast.LENGTH_SHORT);
		        		toast.show();
		        	}
		       		break;
		        default:
		        }
	        }
	        
	        if (intent != null) {
	        	try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (youTubeMode) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						try {
							startActivity(intent);
						} catch (Exception exc) {
						}
					}
				}
	        }
    	}
        
        super.onListItemClick(listView, view, list_position, id);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
    	switch (id) {
    	// Id 0 is the one showDialog uses for the about item; if package info cannot be found, no
    	// dialog is produced.
    	case 0:
    		try {
				dialog = AboutDialogFactory.createAboutDialog(this);
			} catch (PackageManager.NameNotFoundException e) {
				dialog = null;
			}
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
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
		boolean result = true;
		
    	switch (item.getItemId()) {
    	case R.id.about:
    		showDialog(0);
    		break;
    	case R.id.refresh:
    		// Forced, so the five-minute age check is bypassed.
    		refreshFeed(true);
    		break;
    	default:
    		// Other items go to MenuHandler first, and the returned value is whatever the
    		// superclass reports.
    		MenuHandler.handleMenuItem(item);
    		result = super.onOptionsItemSelected(item);
    	}
    	
    	return result;
    }
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		final ActionBar theActionBar = (ActionBar) findViewById(R.id.actionbar);
		if (theActionBar != null)
			theActionBar.setSelectedNavigationItem(dashboardId);
	}    
    
    /**
     * The scroll state of the inner ListView is saved under "listState"; it is stored even when
     * null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save current position
        if (pullRefreshList != null) {
        	listState = pullRefreshList.getRefreshableView().onSaveInstanceState();
        }
    	savedInstanceState.putParcelable("listState", listState);
    }

    /**
     * Only keeps the state here; it is applied in onResume, once the list view exists again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        listState = state.getParcelable("listState");
        super.onRestoreInstanceState(state);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
    	registerStartReceiver();
        if (listState != null) {
        	// Restore current position
        	if (pullRefreshList != null)
        		pullRefreshList.getRefreshableView().onRestoreInstanceState(listState);
        	// Cleared after use so a later resume does not jump back to an old position.
        	listState = null;
        }
    	// Resuming checks the feed's age again, and since an interrupted fetch left last_update
    	// blank, that fetch is retried.
    	refreshFeed(false);
	}

	@Override
	protected void onPause() {
		// Both receivers are dropped and the service is stopped, so no broadcast reaches a paused
		// activity. onResume registers the start receiver again and may start a new fetch.
		super.onPause();
        if (startReceiver != null) {
        	unregisterReceiver(startReceiver);
        	startReceiver = null;
        }

        unregisterResponseReceiver();

        hideProgress();
        
        // Stop service
        Intent intent = new Intent(this, RssService.class);
        stopService(intent);
	}
	
	/**
	 * Clears both indicators, the action bar's progress bar and the pull-to-refresh state.
	 */
	protected final void hideProgress() {
		final ActionBar theActionBar = (ActionBar) findViewById(R.id.actionbar);
		if (theActionBar != null)
			theActionBar.setProgressBarVisibility(View.GONE);
		
		if (pullRefreshList != null)
			pullRefreshList.onRefreshComplete();
	}
	
    protected final void showProgress() {
		final ActionBar theActionBar = (ActionBar) findViewById(R.id.actionbar);
		if (theActionBar != null)
			theActionBar.setProgressBarVisibility(View.VISIBLE);
    }
	
    /**
     * Uses the same offset mapping as clicks; the shared text is the item link followed by ": ",
     * or an empty string when the link is empty.
     */
    protected final void shareItem(int listPosition) {
       	final int position = listPosition + positionOffset;
    	if (position >= 0) {
	    	cursor.moveToPosition(position);
			
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			
		    int columnIndex = cursor.getColumnIndexOrThrow("link");
		    String link = cursor.getString(columnIndex);
			if (!link.equals(""))
				link = link + ": ";
			
			shareIntent.putExtra(Intent.EXTRA_TEXT, link);
			
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
    	}
    }

	// BroadcastReceiver to receive status broadcasts from the Service
	public static class RSSStartReceiver extends BroadcastReceiver {
		final Youtube19341 activity;
	    public RSSStartReceiver(Youtube19341 theActivity) {
	    	activity = theActivity;
		}

		// Called when the BroadcastReceiver gets an Intent it's registered to receive
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String url = intent.getStringExtra("URL");
	        // Only broadcasts for this activity's feed URL turn the progress bar on.
	        if (url != null && url.equals(Youtube19341.feedUrl)) {
	        	activity.showProgress();
	        }
	    }
	}

	// BroadcastReceiver to receive status broadcasts from the Service
	public static class RSSResponseReceiver extends BroadcastReceiver {
		final Youtube19341 activity;
	    public RSSResponseReceiver(Youtube19341 theActivity) {
	    	activity = theActivity;
		}

		// Called when the BroadcastReceiver gets an Intent it's registered to receive
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String url = intent.getStringExtra("URL");
	        // STARTING true marks an in-progress update; false or absent means the fetch finished.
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
}
