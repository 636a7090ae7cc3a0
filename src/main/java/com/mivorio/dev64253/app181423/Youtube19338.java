/*
 * Shows the stored items of one feed in a pull-to-refresh list and keeps them fresh through a
 * background service. onCreate normalises the feed URL, sets up the action bar, registers a start
 * receiver and calls refreshFeed, which resolves channelId, so that the item query that follows
 * can filter on it. refreshFeed starts RssService when an update is due and registers a response
 * receiver, which on completion requeries the cursor and stamps the channel's last_update. The
 * receivers and methods share feedUrl, channelId, itemCursor and responseReceiver, whose non-null
 * value marks a fetch in progress. onPause tears the receivers and service down, and onResume
 * registers the start receiver again and refreshes.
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

public class Youtube19338 extends ListActivity {
	/**
	 * Static so the nested receivers can compare a broadcast's URL extra against it without
	 * holding the activity's URL.
	 */
	static String feedUrl;
	PullToRefreshListView pullRefreshList;
	ActionItem refreshItem;

	ItemClickMode displayMode = ItemClickMode.SHOW_RSS_CONTENT;
	/**
	 * -1 means unresolved; onCreate then looks the index up and onStart selects it in the action
	 * bar.
	 */
	int dashboardId = -1;
	Cursor itemCursor = null;
	/**
	 * Stays -1 until refreshFeed finds the channel row; the item query and the last_update updates
	 * filter on it.
	 */
	long channelId = -1;
	private RSSStartReceiver startReceiver;
	private RSSResponseReceiver responseReceiver;
	private boolean showHeader = true;
	private boolean mediaSupport = true;
	private boolean youTubeFeed = true;
	private Parcelable listState = null;
	/**
	 * Added to a list position to get a cursor row: onCreate subtracts one always and one more
	 * when a header view is added, so with a header, position 2 maps to row 0.
	 */
	private int headerOffset = 0;

	/**
	 * Listens for FEED_PROCESSED broadcasts while a fetch is in progress and ignores broadcasts
	 * whose URL extra is not the current feed.
	 */
	public static class RSSResponseReceiver extends BroadcastReceiver {
		final Youtube19338 activity;

		public RSSResponseReceiver(Youtube19338 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String feedUrl = intent.getStringExtra("URL");
			boolean starting = intent.getBooleanExtra("STARTING", false);
			if (intent.getAction().equals(
					"com.mivorio.dev64253.app181423.intent.action.FEED_STARTING")) {
				activity.showLoading();
			} else if (feedUrl != null && feedUrl.equals(Youtube19338.feedUrl)) {
				if (starting) {
					activity.showLoading();
				} else {
					// Completion path: the cursor is requeried to show new rows, refresh is
					// re-enabled, and unregistering clears responseReceiver so refreshFeed can
					// start another fetch.
					activity.hideLoading();
					activity.itemCursor.requery();
					activity.refreshItem.setEnabled(true);
					activity.unregisterResponseReceiver();
					// Stamping last_update with the current time is what lets refreshFeed skip
					// fetches for the next five minutes.
					String now = DateUtils.currentDateString();
					ContentResolver contentResolver = activity
							.getContentResolver();
					ContentValues values = new ContentValues();
					values.put("last_update", now);
					contentResolver.update(ChannelsContract.CONTENT_URI, values, "_id=?",
							new String[] { "" + activity.channelId });
				}
			}
		}
	}

	/**
	 * Null check makes this safe to call from onPause, refreshFeed and the receiver itself, in any
	 * order.
	 */
	protected final void unregisterResponseReceiver() {
		if (responseReceiver != null) {
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}
	}

	/**
	 * Registers at most once; onPause unregisters it and nulls the field, so onResume can register
	 * it again.
	 */
	private void registerStartReceiver() {
		if (startReceiver == null) {
			IntentFilter startFilter = new IntentFilter(
					"com.mivorio.dev64253.app181423.intent.action.FEED_STARTING");
			startFilter.addCategory(Intent.CATEGORY_DEFAULT);

			startReceiver = new RSSStartReceiver(this);
			registerReceiver(startReceiver, startFilter);
		}
	}

	/**
	 * Turns on the action bar progress indicator when the service announces it is starting this
	 * feed; it never hides it.
	 */
	public static class RSSStartReceiver extends BroadcastReceiver {
		final Youtube19338 activity;

		public RSSStartReceiver(Youtube19338 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String feedUrl = intent.getStringExtra("URL");
			if (feedUrl != null && feedUrl.equals(Youtube19338.feedUrl))
				activity.showLoading();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.rss_list_youtube19338);

		feedUrl = getString(R.string.Youtube19338_rss_feed_url);

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// One row is always subtracted from list positions, before any header is considered.
		headerOffset--;
		pullRefreshList
				.setOnRefreshListener(new RefreshListener(this));

		// Force the feed URL to request version 2 ("v=2")
		if (youTubeFeed && feedUrl != null && !feedUrl.equals("")) {
			Uri uri = Uri.parse(feedUrl);
			if (uri != null) {
				String v = uri.getQueryParameter("v");
				if (v != null) {
					if (!v.equals("2")) {
						// The two patterns cover v as the first query parameter and as a later
						// one.
						feedUrl = feedUrl.replaceAll("\\?v=[^\\&]*", "?v=2");
						feedUrl = feedUrl.replaceAll("&v=[^\\&]*", "&v=2");
					}
				} else {
					Uri.Builder b = uri.buildUpon();
					if (b != null) {
						b.appendQueryParameter("v", "2");
						Uri newUri = b.build();
						if (newUri != null) {
							String newUrl = newUri.toString();
							if (newUrl != null && !newUrl.equals(""))
								feedUrl = newUrl;
						}
					}
				}
			}
		}

		if (dashboardId == -1)
			dashboardId = ActivityHelper.getActivityIndex(this);
        ActivityHelper.setupActionBar(this, dashboardId, MivorioDashboardActivity.createIntent(this));
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null) {
			refreshItem = actionBar.newActionItem(R.id.item_refresh)
					.setIcon(R.drawable.ic_title_refresh_default);
			if (refreshItem != null) {
				refreshItem.setOnMenuItemClickListener(new RefreshClickListener(
						this));
				actionBar.addAction(refreshItem);
			}
        }

		registerStartReceiver();
		// Must run before the item query below, because it sets the channelId the selection uses.
		refreshFeed(false);

		if (feedUrl != null && !feedUrl.equals("")) {

			ContentResolver contentResolver = getContentResolver();
			Uri uri = ItemsContract.CONTENT_URI;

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

			String selection = "channel_id = "
					+ Long.toString(channelId);

			// Releases any earlier cursor before a new one replaces it.
			if (itemCursor != null) {
				stopManagingCursor(itemCursor);
				itemCursor.deactivate();
				itemCursor = null;
			}

			itemCursor = contentResolver.query(uri, projection, selection,
					null, null);

			startManagingCursor(itemCursor);

			ListView listView = null;
			if (pullRefreshList != null) {
				listView = pullRefreshList.getRefreshableView();
			}
			
			FeedCursorAdapter adapter;
			// The five-argument constructor is used unless both media support and the YouTube flag
			// are off.
			if (!mediaSupport && !youTubeFeed) {
				adapter = new FeedCursorAdapter(this,
						itemCursor, listView, showHeader);
			} else {
				adapter = new FeedCursorAdapter(this,
						itemCursor, listView, showHeader, true);
			}

			if (showHeader) {
				View header = HeaderViewFactory.createHeaderView(getLayoutInflater());

				if (header != null) {
					if (listView != null)
						listView.addHeaderView(header);
					// A second row is subtracted only when a header was actually created.
					headerOffset--;
				}
			}

			setListAdapter(adapter);
		}

		if (pullRefreshList != null)
			pullRefreshList
					.getRefreshableView()
					.setOnItemLongClickListener(
							new ItemLongClickListener(
									this));
	}

	/**
	 * Ensures a channel row exists for feedUrl and starts RssService when force is set,
	 * last_update is empty or unparseable, or it is more than five minutes old. Does nothing while
	 * responseReceiver is set, so overlapping calls cannot start a second fetch.
	 */
	public final void refreshFeed(boolean force) {
		if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
			ContentResolver contentResolver = getContentResolver();
			Uri uri;
			ContentValues insertChannel = new ContentValues();
			insertChannel.put("title", feedUrl);
			insertChannel.put("link", feedUrl);
			// The inserted title and link are both the URL; channelId is taken from the returned
			// URI below.
			uri = contentResolver.insert(ChannelsContract.CONTENT_URI,
					insertChannel);
			String now = DateUtils.currentDateString();
			String lastUpdate = null;
			Cursor cursor = contentResolver
					.query(uri, null, null, null, null);
			boolean fetch = false;
			if (cursor != null && cursor.moveToFirst()) {
				channelId = ContentUris.parseId(uri);
				// A forced refresh ignores the stored time, so it always fetches once the channel
				// row is found.
				if (force) {
					lastUpdate = null;
				} else {
					lastUpdate = cursor
							.getString(cursor
									.getColumnIndexOrThrow("last_update"));
				}

				if (lastUpdate == null || lastUpdate.equals(""))
					fetch = true;
				else {
					Date date = DateUtils.parseDate(lastUpdate);
					if (date == null)
						fetch = true;
					else {
						// Fetch again only when the last update is more than five minutes old
						final long MIN_TIME = 5;
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						cal.add(Calendar.MINUTE, (int) MIN_TIME);
						Date newTime = cal.getTime();
						// Stays -1 if either date fails to parse, which forces a fetch.
						int result = -1;
						date = DateUtils.parseDate(now);
						if (newTime != null && date != null)
							result = newTime.compareTo(date);
						if (result < 0)
							fetch = true;
					}
				}
			}
			if (cursor != null)
				cursor.close();

			if (fetch) {
				// The pull indicator is set only for automatic refreshes.
				if (!force && pullRefreshList != null)
					pullRefreshList.setRefreshing();
				IntentFilter intentFilter = new IntentFilter(
						"com.mivorio.dev64253.app181423.intent.action.FEED_PROCESSED");
				intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				responseReceiver = new RSSResponseReceiver(this);
				registerReceiver(responseReceiver, intentFilter);

				// Emptying last_update before starting the service means an interrupted fetch,
				// such as one stopped in onPause, is retried on the next refreshFeed.
				ContentValues clearLastUpdate = new ContentValues();
				clearLastUpdate.put("last_update", "");
				contentResolver.update(ChannelsContract.CONTENT_URI,
						clearLastUpdate, "_id=?",
						new String[] { channelId + "" });

				Intent rssIntent = new Intent(this,
						RssService.class);
				rssIntent.putExtra("URL", feedUrl);
				rssIntent.putExtra("CHANNEL_ID", channelId);
				rssIntent.putExtra("MEDIA_SUPPORT", mediaSupport);
				rssIntent.putExtra("YOU_TUBE_FEED", youTubeFeed);
				if (refreshItem != null)
					refreshItem.setEnabled(false);
				startService(rssIntent);
			} else {
				// No fetch needed, so no receiver should stay registered.
				unregisterResponseReceiver();
			}
		}
	}

	/**
	 * Falls back from content to description to summary when a column is null or empty, and
	 * returns "" if all three are.
	 */
	private static String getItemContent(Cursor itemCursor) {
		String content = itemCursor
				.getString(itemCursor
						.getColumnIndexOrThrow("content"));

		if (content == null || content.equals(""))
			content = itemCursor
					.getString(itemCursor
							.getColumnIndexOrThrow("description"));
		if (content == null || content.equals("")) {
			content = itemCursor
					.getString(itemCursor
							.getColumnIndexOrThrow("summary"));
			if (content == null)
				content = "";
		}
		return content;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = null;

		// Negative results are header rows and open nothing.
		int itemPosition = position + headerOffset;
		if (itemPosition >= 0) {
			Cursor cursor = itemCursor;
			cursor.moveToPosition(itemPosition);

			String link = cursor.getString(cursor
					.getColumnIndexOrThrow("link"));

			if (youTubeFeed) {
				String linkMedia = cursor.getString(cursor
						.getColumnIndexOrThrow("media_link"));
				if (linkMedia == null || linkMedia.equals(""))
					linkMedia = link;

				String videoId;
				// The video id is the link's v query parameter; if present, the vnd.youtube:
				// scheme is tried, with the plain link used when no activity resolves it.
				Uri uri = Uri.parse(link);
				videoId = uri.getQueryParameter("v");
				if (videoId != null) {
					intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("vnd.youtube:" + videoId));
					intent.putExtra("VIDEO_ID", videoId);

					PackageManager packageManager = getPackageManager();
					List<ResolveInfo> list = packageManager
							.queryIntentActivities(intent,
									PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() == 0)
						intent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse(link));
				} else {
					// Links without a v parameter open media_link, or link when media_link is
					// empty.
					intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(linkMedia));
				}
			} else {
				switch (displayMode) {
				// Both in-app modes send the same extras and differ only in the OPEN_LINK_IN_APP
				// flag.
				case OPEN_LINK_IN_APP:
					intent = new Intent(this, RSSContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("title", cursor.getString(cursor
							.getColumnIndexOrThrow("title")));
					intent.putExtra("link", link);
					intent.putExtra("description", getItemContent(cursor));
					intent.putExtra("OPEN_LINK_IN_APP", true);
					intent.putExtra("POSITION", itemPosition);
					intent.putExtra("CHANNELID", channelId);
					break;
				case OPEN_LINK_IN_BROWSER:
					// The browser is started here directly, so intent stays null and the launch
					// below is skipped.
					try {
						BrowserLauncher.openUrl(this, link);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Error loading URL",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case SHOW_RSS_CONTENT:
					intent = new Intent(this, RSSContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("title", cursor.getString(cursor
							.getColumnIndexOrThrow("title")));
					intent.putExtra("link", link);
					intent.putExtra("description", getItemContent(cursor));
					intent.putExtra("OPEN_LINK_IN_APP", false);
					intent.putExtra("POSITION", itemPosition);
					intent.putExtra("CHANNELID", channelId);
					break;
				}
			}

			if (intent != null) {
				try {

					startActivity(intent);

				} catch (ActivityNotFoundException e) {
					// For YouTube feeds a failed launch retries with the plain link; a second
					// failure is ignored.
					if (youTubeFeed) {
						intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse(link));
						try {
							startActivity(intent);
						} catch (Exception ex) {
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
		switch (id) {
		// Dialog id 0 is the about dialog opened from the options menu; if the package lookup
		// fails, null is returned.
		case 0:
			try {
				dialog = AboutDialogFactory.createAboutDialog(this);
			} catch (PackageManager.NameNotFoundException e) {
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
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.refresh:
			// The menu's refresh bypasses the five-minute check.
			refreshFeed(true);
			return true;
		case R.id.about:
			showDialog(0);
			return true;
		default:
			// Unhandled items go to MenuHandler and then to the default handling.
			MenuHandler.handleMenuItem(item);
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null)
			actionBar.setSelectedNavigationItem(dashboardId);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Captured only when the list exists; otherwise a state restored earlier but not yet
		// applied is saved again.
		if (pullRefreshList != null)
			listState = pullRefreshList.getRefreshableView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Applied in onResume, which runs after restoration, and then cleared so it is used once.
		listState = savedInstanceState.getParcelable("listState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerStartReceiver();

		if (listState != null) {
			if (pullRefreshList != null)
				pullRefreshList.getRefreshableView().onRestoreInstanceState(listState);
			listState = null;
		}

		// A fetch stopped in onPause left last_update empty, so this call fetches again.
		refreshFeed(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Receivers and the service are torn down together; a fetch cut off here is redone on
		// resume as above.
		if (startReceiver != null) {
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}

		unregisterResponseReceiver();

		hideLoading();

		Intent intent = new Intent(this, RssService.class);
		stopService(intent);
	}

	/**
	 * Hides both the action bar progress and the pull-to-refresh indicator; showLoading only turns
	 * on the former.
	 */
	protected final void hideLoading() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null)
			actionBar.setProgressBarVisibility(View.GONE);
		if (pullRefreshList != null)
			pullRefreshList.onRefreshComplete();
	}

	protected final void showLoading() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (actionBar != null)
			actionBar.setProgressBarVisibility(View.VISIBLE);
	}

	/**
	 * Takes a list position, applies headerOffset like onListItemClick, and shares the item's link
	 * followed by ": " when the link is not empty.
	 */
	protected final void shareItem(int position) {
		position += headerOffset;
		if (position >= 0) {
			Cursor cursor = itemCursor;
			cursor.moveToPosition(position);

			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			String shareText = cursor.getString(cursor
					.getColumnIndexOrThrow("link"));
			if (!shareText.equals(""))
				shareText += ": ";
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.share_using)));
		}
	}
}
