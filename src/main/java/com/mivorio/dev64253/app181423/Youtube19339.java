/*
 * Shows the items of one RSS feed in a pull-to-refresh list backed by a content-provider cursor,
 * and opens or shares the item the user picks. When the feed is treated as a YouTube feed, its URL
 * is first rewritten to carry v=2. refreshFeed records the feed as a channel row and skips the
 * fetch if the last one finished under five minutes ago; otherwise it starts RssService and
 * registers a receiver for its FEED_PROCESSED broadcast. The static feedUrl and the channelId
 * field are shared with the two nested receivers, which match broadcasts by URL and drive the
 * loading indicator. Receivers and the service are torn down in onPause and set up again in
 * onResume.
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

/**
 * The list activity for this feed: it owns the items cursor, the refresh action and the receivers
 * that follow one background fetch at a time.
 */
public class Youtube19339 extends ListActivity {
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;
    /**
     * Static so the nested receivers can compare a broadcast's URL extra with it without holding
     * the URL themselves.
     */
    static String feedUrl;
    PullToRefreshListView pullRefreshList;
    ActionItem refreshItem;
    ItemClickMode displayMode = ItemClickMode.SHOW_RSS_CONTENT;
    int dashboardId = -1;

    Cursor cursor = null;
    /**
     * Stays -1 until refreshFeed finds the channel row. The items query in onCreate filters on
     * this value, so it must be set before that query runs.
     */
    long channelId = -1;
    private boolean showHeader = true;
    private boolean mediaSupport = true;
    private boolean youTubeFeed = true;
    /**
     * Scroll state of the inner ListView, held between onRestoreInstanceState and onResume and
     * then cleared, so it is applied only once.
     */
    private Parcelable listState = null;
    // offset from list positions to cursor positions, decremented once per header row
    private int headerOffset = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_list_youtube19339);

        feedUrl = getString(R.string.Youtube19339_rss_feed_url);

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Takes one off the offset for the refreshable list, so that before any header is added,
        // list position 1 maps to cursor row 0.
        headerOffset--;
        pullRefreshList.setOnRefreshListener(new RefreshListener2(this));

        // Make sure the v=2 parameter is being used
        if (youTubeFeed && feedUrl != null && !feedUrl.equals("")) {
            Uri uri = Uri.parse(feedUrl);
            if (uri != null) {
                String v = uri.getQueryParameter("v");
                if (v != null) {
                    // A wrong version is rewritten in place whether it is the first parameter or a
                    // later one. For example, "?v=1&alt=rss" becomes "?v=2&alt=rss" and "&v=3"
                    // becomes "&v=2".
                    if (v.equals("2") == false) {
                        feedUrl = feedUrl.replaceAll("\\?v=[^\\&]*", "?v=2");
                        feedUrl = feedUrl.replaceAll("&v=[^\\&]*", "&v=2");
                    }
                } else {
                    // No v parameter at all, so "v=2" is appended with the Uri builder. The result
                    // replaces feedUrl only if it is a non-empty string.
                    Uri.Builder uriBuilder = uri.buildUpon();
                    if (uriBuilder != null) {
                        uriBuilder.appendQueryParameter("v", "2");
                        Uri updatedUri = uriBuilder.build();
                        if (updatedUri != null) {
                            String otherVFeedUrl = updatedUri.toString();
                            if (otherVFeedUrl != null && !otherVFeedUrl.equals("")) {
                                feedUrl = otherVFeedUrl;
                            }
                        }
                    }
                }
            }
        }

        // -1 marks an index that has not been chosen yet; it is asked for here so that onStart can
        // later select that navigation item.
        if (dashboardId == -1)
            dashboardId = ActivityHelper.getActivityIndex(this);

        ActivityHelper.setupActionBar(this, dashboardId, MivorioDashboardActivity
                .createIntent(this));

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            refreshItem = actionBar.newActionItem(R.id.item_refresh).setIcon(R.drawable.ic_title_refresh_default);
            if (refreshItem != null) {
                refreshItem.setOnMenuItemClickListener(new ActionBarRefreshListener(this));

                actionBar.addAction(refreshItem);
            }
        }
        // The start receiver is registered before the first refresh, so a FEED_STARTING broadcast
        // for this URL can show the progress bar.
        registerStartReceiver();
        // Runs before the items query below because it sets channelId. If the channel row cannot
        // be read, channelId stays -1 and the query selects channel_id = -1.
        refreshFeed(false);

        if (feedUrl != null && !feedUrl.equals("")) {
            ContentResolver r = getContentResolver();
            String fields[] = { "_id",
                    "title", "summary",
                    "description",
                    "content", "link",
                    "media_link",
                    "pubdate", "_data",
                    "thumb" };
            String where = "channel_id = "
                    + Long.toString(channelId);
            // Drops any earlier managed cursor before replacing it, so the activity does not go on
            // managing a cursor it no longer uses.
            if (cursor != null) {
                stopManagingCursor(cursor);
                cursor.deactivate();
                cursor = null;
            }
            cursor = r.query(ItemsContract.CONTENT_URI, fields, where,
                    null, null);
            startManagingCursor(cursor);

            ListView listView = null;
            if (pullRefreshList != null) {
                listView = pullRefreshList.getRefreshableView();
            }
            FeedCursorAdapter adapter;
            if (mediaSupport || youTubeFeed) {
                adapter = new FeedCursorAdapter(
                        this, cursor, listView, showHeader, true);
            } else {
                adapter = new FeedCursorAdapter(this, cursor, listView, showHeader);
            }

            // The header is counted in headerOffset only when a view was actually created, so list
            // clicks stay aligned with cursor rows. With both decrements, list position 2 maps to
            // cursor row 0.
            if (showHeader) {
                View headerView = HeaderViewFactory.createHeaderView(getLayoutInflater());
                if (headerView != null) {
                    if (listView != null) {
                        listView.addHeaderView(headerView);
                    }
                    headerOffset--;
                }
            }
            setListAdapter(adapter);
        }

        if (pullRefreshList != null) {
            pullRefreshList.getRefreshableView().setOnItemLongClickListener(new ItemLongClickListener2(this));
        }
    }

    /**
     * Safe to call repeatedly: the null check and reset mean a second call does nothing. A null
     * responseReceiver is also what lets refreshFeed start a new fetch.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Guarded by the null check, so onCreate followed by onResume registers only one receiver.
     * onPause unregisters it and sets it back to null.
     */
    private void registerStartReceiver() {
        if (startReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver(this);
            registerReceiver(startReceiver, filter);
        }
    }

    /**
     * Only one fetch runs at a time: while responseReceiver is set, calls do nothing. forceRefresh
     * skips the five-minute check, and it also skips the pull-to-refresh spinner, which the user's
     * own pull has already shown.
     */
    public final void refreshFeed(boolean forceRefresh) {
        if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            ContentResolver r = getContentResolver();
            ContentValues vals = new ContentValues();
            vals.put("title", feedUrl);
            vals.put("link", feedUrl);
            // Inserting the feed URL as a channel yields a Uri for its row, which is read back
            // below for its id and last_update.
            Uri insert = r
                    .insert(ChannelsContract.CONTENT_URI, vals);

            String updateTime = DateUtils.currentDateString();

            Cursor cursor = r.query(insert, null, null, null, null);
            boolean update = true;
            // If the channel row cannot be read, no fetch is started and channelId keeps its
            // previous value.
            if (cursor != null && cursor.moveToFirst()) {
                channelId = ContentUris.parseId(insert);

                if (forceRefresh == false) {
                    String lastUpdate = cursor.getString(cursor
                            .getColumnIndexOrThrow("last_update"));
                    if (lastUpdate != null && !lastUpdate.equals("")) {
                        Date lastUpdateDate = DateUtils.parseDate(lastUpdate);
                        if (lastUpdateDate != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(lastUpdateDate);
                            // Throttle: a fetch is skipped if the last one ended within five
                            // minutes. Example: last_update 10:00 gives 10:05; at 10:03, 10:05 is
                            // not before now, so update is false; at 10:06 it is, so the fetch
                            // runs.
                            cal.add(Calendar.MINUTE, 5);
                            Date futureDate = cal.getTime();
                            Date nowDate = DateUtils.parseDate(updateTime);
                            // If either date cannot be parsed, a fetch is made rather than risk
                            // never refreshing.
                            if (futureDate == null || nowDate == null
                                    || futureDate.compareTo(nowDate) < 0) {
                                update = true;
                            } else {
                                update = false;
                            }
                        } else {
                            update = true;
                        }
                    } else {
                        update = true;
                    }
                }
            } else {
                update = false;
            }
            if (cursor != null)
                cursor.close();

            // At this point channelId has been set, because update can only be true when the
            // channel row was read above.
            if (update) {
                if (forceRefresh == false && pullRefreshList != null) {
                    pullRefreshList.setRefreshing();
                }
                IntentFilter filter = new IntentFilter("com.mivorio.dev64253.app181423.intent.action.FEED_PROCESSED");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                responseReceiver = new RSSResponseReceiver(this);
                // The receiver is registered before the service starts, so the service's
                // completion broadcast cannot arrive before anyone is listening.
                registerReceiver(responseReceiver, filter);
                // clear starting date
                ContentValues updateVals = new ContentValues();
                // last_update is blanked while the fetch runs. If onPause stops the service first,
                // the next refreshFeed(false) sees an empty date and fetches again, instead of
                // waiting five minutes.
                updateVals.put("last_update", "");
                r.update(ChannelsContract.CONTENT_URI, updateVals,
                        "_id=?", new String[] { ""
                                + channelId });
                // call to service
                Intent msgIntent = new Intent(this, RssService.class);
                msgIntent.putExtra("URL", feedUrl);
                msgIntent.putExtra("CHANNEL_ID", channelId);
                msgIntent.putExtra("MEDIA_SUPPORT", mediaSupport);
                msgIntent.putExtra("YOU_TUBE_FEED", youTubeFeed);
                if (refreshItem != null) {
                    // The refresh action stays disabled until the response receiver re-enables it
                    // when the fetch completes.
                    refreshItem.setEnabled(false);
                }
                startService(msgIntent);
            } else {
                unregisterResponseReceiver();
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = null;
        // Negative results are header rows and are ignored. The cursor is then moved to the
        // matching item row.
        int itemPosition = position + headerOffset;
        if (itemPosition >= 0) {
            cursor.moveToPosition(itemPosition);
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            // For YouTube items the video id is taken from the link's v query parameter, and the
            // item opens as a vnd.youtube: URI.
            if (youTubeFeed == true) {
                String mediaLink = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
                if (mediaLink == null || mediaLink.equals("")) {
                    mediaLink = link;
                }
                Uri linkUri = Uri.parse(link);
                String videoId  = linkUri.getQueryParameter("v");
                if (videoId != null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+videoId));
                    intent.putExtra("VIDEO_ID", videoId);
                    PackageManager pm = getPackageManager();
                    List<ResolveInfo> results = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // No installed activity handles vnd.youtube:, so the plain link is opened
                    // instead.
                    if (results.size() == 0) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    }
                } else {
                    // The link has no v parameter, so the media link is opened; it falls back to
                    // the item link when it is null or empty.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaLink));
                }
            } else {
                // Without the YouTube path, the display mode decides: open in an external browser,
                // or show the item in RSSContentActivity with OPEN_LINK_IN_APP false or true.
                switch (displayMode) {
                case OPEN_LINK_IN_BROWSER:
                    try {
                        BrowserLauncher.openUrl(this, link);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Error loading URL", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SHOW_RSS_CONTENT:
                    intent = new Intent(this, RSSContentActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("title", cursor.getString(cursor
                            .getColumnIndexOrThrow("title")));
                    intent.putExtra("link", link);
                    intent.putExtra("description", getItemDescription(cursor));
                    intent.putExtra("OPEN_LINK_IN_APP", false);
                    intent.putExtra("POSITION", itemPosition);
                    intent.putExtra("CHANNELID", channelId);
                    break;
                case OPEN_LINK_IN_APP:
                    intent = new Intent(this, RSSContentActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("title", cursor.getString(cursor
                            .getColumnIndexOrThrow("title")));
                    intent.putExtra("link", link);
                    intent.putExtra("description", getItemDescription(cursor));
                    intent.putExtra("OPEN_LINK_IN_APP", true);
                    intent.putExtra("POSITION", itemPosition);
                    intent.putExtra("CHANNELID", channelId);
                    break;
                default:
                    break;
                }
            }
            // Only the YouTube path retries when startActivity fails, opening the plain link. Any
            // failure in that second attempt is swallowed.
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (youTubeFeed == true) {
                        // Was unable to show the YouTube item in the app so load the original link in the
                        // browser instead.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        try {
                            startActivity(intent);
                        } catch (Exception e2) {
                            // unable to open in a browser
                        }
                    }
                }
            }
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Picks the first non-empty text among content, description and summary, in that order. A null
     * summary becomes "", while an empty summary is returned as it is.
     */
    private static String getItemDescription(Cursor cursor) {
        String description = cursor.getString(cursor
                .getColumnIndexOrThrow("content"));
        if (description == null || description.equals("")) {
            description = cursor.getString(cursor
                    .getColumnIndexOrThrow("description"));
        }
        if (description == null || description.equals("")) {
            description = cursor.getString(cursor
                    .getColumnIndexOrThrow("summary"));
            if (description == null) {
                description = "";
            }
        }
        return description;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Id 0 is the about dialog, shown from the about menu item. If the factory throws
        // NameNotFoundException, null is returned.
        case 0:
            try {
                dialog = AboutDialogFactory.createAboutDialog(this);
            } catch (PackageManager.NameNotFoundException e) {
                dialog = null;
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
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.refresh:
            // A refresh chosen from the menu bypasses the five-minute throttle in refreshFeed.
            refreshFeed(true);
            return true;
        case R.id.about:
            showDialog(0);
            return true;
        default:
            // Other menu items go to MenuHandler first, and the superclass result is returned
            // after that.
            MenuHandler.handleMenuItem(item);
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            // Keeps the action bar's navigation selection on this activity's dashboard index each
            // time the activity becomes visible.
            actionBar.setSelectedNavigationItem(dashboardId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pullRefreshList != null) {
            // Save ListView state @ onPause()
            listState = pullRefreshList.getRefreshableView().onSaveInstanceState();
        }
        savedInstanceState.putParcelable("listState", listState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore ListView state @ onResume()
        listState = savedInstanceState.getParcelable("listState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause unregisters the start receiver, so it is registered again here.
        registerStartReceiver();
        if (listState != null) {
            if (pullRefreshList != null) {
                pullRefreshList.getRefreshableView().onRestoreInstanceState(listState);
            }
            listState = null;
        }
        // onPause stopped the service, so a fetch it interrupted is retried here: its blanked
        // last_update makes refreshFeed(false) fetch again.
        refreshFeed(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // we should unregister receiver, so that, it will not try to refresh UI
        // in background
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        // Receivers, progress UI and the service are all stopped while paused, so no fetch keeps
        // running and no receiver updates UI that is not visible.
        unregisterResponseReceiver();
        hideLoading();
        Intent service = new Intent(this, RssService.class);
        stopService(service);
    }

    /**
     * Clears both loading indicators: the action-bar progress bar and the pull-to-refresh spinner.
     */
    protected final void hideLoading() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setProgressBarVisibility(View.GONE);
        }
        if (pullRefreshList != null) {
            pullRefreshList.onRefreshComplete();
        }
    }

    /**
     * Only the action-bar progress bar is shown here; the pull-to-refresh spinner is started by
     * refreshFeed instead.
     */
    protected final void showLoading() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setProgressBarVisibility(View.VISIBLE);
        }
    }

    protected final void shareItem(int position) {
        // Uses the same header offset as onListItemClick, so a list position maps to the same
        // cursor row for sharing as for opening.
        position += headerOffset;

        if (position >= 0) {
            cursor.moveToPosition(position);
            Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND);

            emailIntent.setType("text/plain");
            String link = cursor.getString(cursor
                    .getColumnIndexOrThrow("link"));
            String sharedText = "";
            // The shared text is the link followed by ": ". An empty link shares empty text.
            if (!link.equals("")) {
                sharedText = link
                        + ": ";
            }
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);

            // show share dialog
            startActivity(Intent.createChooser(emailIntent,
                    getString(R.string.share_using)));
        }
    }

    /**
     * Shows the progress bar when a FEED_STARTING broadcast names this screen's feed URL;
     * broadcasts for other URLs are ignored.
     */
    public static class RSSStartReceiver extends BroadcastReceiver {

        final Youtube19339 activity;

        public RSSStartReceiver(Youtube19339 activity2) {
            activity = activity2;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String currentUrl = intent.getStringExtra("URL");
            if (currentUrl != null && currentUrl.equals(Youtube19339.feedUrl))
                activity.showLoading();
        }
    }

    /**
     * Registered only while a fetch is running. When the broadcast for this feed reports that the
     * fetch has finished, the receiver closes the fetch down.
     */
    public static class RSSResponseReceiver extends BroadcastReceiver {

        final Youtube19339 activity;

        public RSSResponseReceiver(Youtube19339 activity2) {
            activity = activity2;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String currentUrl = intent.getStringExtra("URL");
            // A STARTING extra of true means the service is still working, so only the progress
            // bar is updated; it defaults to false.
            boolean working = intent.getBooleanExtra("STARTING", false);
            if (intent.getAction().equals("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING"))
                activity.showLoading();
            else if (currentUrl != null && currentUrl.equals(Youtube19339.feedUrl))
                if (working)
                    activity.showLoading();
                else {
                    activity.hideLoading();
                    // Requeries the managed cursor so the list shows the rows the service just
                    // stored.
                    activity.cursor.requery();
                    activity.refreshItem.setEnabled(true);
                    // Clearing the receiver lets the next refreshFeed call start a new fetch.
                    activity.unregisterResponseReceiver();
                    String updateTime = DateUtils.currentDateString();
                    ContentResolver r = activity.getContentResolver();
                    ContentValues vals = new ContentValues();
                    vals.put("last_update", updateTime);
                    // Stamps the channel with the finish time, which starts the five-minute window
                    // that refreshFeed checks.
                    r.update(ChannelsContract.CONTENT_URI, vals, "_id=?", new String[] {
                        "" + activity.channelId
                    });
                }
        }
    }
}
