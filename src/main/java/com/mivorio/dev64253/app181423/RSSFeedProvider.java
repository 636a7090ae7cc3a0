/*
 * Exposes two SQLite tables, rssfeed_channel and rssfeed_entry, through content URIs that a static
 * UriMatcher turns into integer codes. Each of query, update and delete uses the code to pick a
 * table and an optional id filter, then registers or notifies observers on the URI. Insert fills
 * in missing columns and avoids duplicates: a channel is keyed by title and link, and an entry by
 * title, link, channel_id and pubdate. When a match exists, insert returns the existing row's URI
 * instead of adding a row. New entries also get a _data path, which openFile serves for
 * single-entry URIs. dbHelper is set in onCreate, and every other method fetches its database from
 * it.
 */
package com.mivorio.dev64253.app181423;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class RSSFeedProvider extends ContentProvider {
    /**
     * Filled in the static block with codes 1 to 5 and 7; each switch below keys on these codes,
     * and a code it does not list throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;

    private RssFeedDbHelper dbHelper;

    /**
     * Identity column maps given to SQLiteQueryBuilder for the multi-row queries; requested
     * columns are checked against the keys, and a null projection selects every mapped column.
     */
    private static HashMap channelProjectionMap;
    private static HashMap entryProjectionMap;

    @Override
    public boolean onCreate() {
        dbHelper = new RssFeedDbHelper(this.getContext());
        // Returning true reports a successful start; no database is opened here, because each call
        // asks dbHelper for one.
        return true;
    }

    @Override
    public Cursor query( Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder ) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String defaultOrder;

        // Example: .../RSSFeed/entrieslist/5 matches code 5, which selects the entries whose
        // channel_id is 5, newest pubdate first.
        switch ( uriMatcher.match(uri) ) {
        case 1: // channels
            qb.setTables("rssfeed_channel");
            qb.setProjectionMap(channelProjectionMap);
            defaultOrder = null;
            break;

        // The single-row cases set no projection map, so the caller's projection, such as the
        // _data column that openFileHelper asks for, reaches SQLite unchecked.
        case 2: // channels/#
            qb.setTables("rssfeed_channel");
            // Segment 1 is the id after "channels/"; the matcher's # only accepts digits, so this
            // appends a plain number, and the builder ANDs it with the caller's where.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            defaultOrder = null;
            break;

        case 3: // entries
            qb.setTables("rssfeed_entry");
            qb.setProjectionMap(entryProjectionMap);
            // Whole-table entry lists default to newest first; the single-entry case needs no
            // order.
            defaultOrder = "pubdate DESC";
            break;

        case 4: // entries/#
            qb.setTables("rssfeed_entry");
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            defaultOrder = null;
            break;

        case 5: // entrieslist/#
            qb.setTables("rssfeed_entry");
            qb.appendWhere("channel_id=" + uri.getPathSegments().get(1));
            qb.setProjectionMap(entryProjectionMap);
            defaultOrder = "pubdate DESC";
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // A caller's non-empty sortOrder always wins; a null default leaves the row order to
        // SQLite.
        if ( TextUtils.isEmpty(sortOrder) ) {
            orderBy = defaultOrder;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // No GROUP BY or HAVING is used.
        Cursor c = qb.query(db, projection, where, whereArgs, null, null, orderBy);

        // listen for notifications when cursor content changes
        c.setNotificationUri(this.getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public String getType( Uri uri ) {
        String type = null;

        // Collection codes return a dir type and id codes an item type; entrieslist/# returns many
        // entries, so it shares the entry dir type.
        switch ( uriMatcher.match(uri) ) {
        case 1: // channels
            type = "vnd.android.cursor.dir/vnd.mivorio.rssfeed.channel";
            break;

        case 2: // channels/#
            type = "vnd.android.cursor.item/vnd.mivorio.rssfeed.channel";
            break;

        case 3: // entries
            type = "vnd.android.cursor.dir/vnd.mivorio.rssfeed.entry";
            break;

        case 4: // entries/#
            type = "vnd.android.cursor.item/vnd.mivorio.rssfeed.entry";
            break;

        case 5: // entrieslist/#
            type = "vnd.android.cursor.dir/vnd.mivorio.rssfeed.entry";
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;

    }

    /**
     * Looks for an entry whose four identifying columns are all equal to the arguments, and uses
     * only the first row found. It returns a map with the row id from column 0 as a decimal string
     * and the stored "updated" value, or null when no row matches.
     */
    private static Map findEntry( SQLiteDatabase db, String title, String link, long channelId, String pubDate ) {
        Cursor items = null;

        Map item = null;

        try {
            // Bound arguments are all strings, so channelId is turned into text for the
            // comparison.
            items = db.rawQuery("SELECT * FROM rssfeed_entry WHERE title=? AND link=? AND channel_id=? AND pubdate=?",
                    new String[] { title, link, Long.toString(channelId), pubDate });

            if ( items.moveToFirst() ) {
                Long id = items.getLong(0);
                item = new HashMap();
                item.put("_id", Long.toString(id));
                String updated = items.getString(items.getColumnIndexOrThrow("updated"));
                item.put("updated", updated);
            }
        } finally {
            // Closing in finally releases the cursor even when the query or a column lookup
            // throws.
            if ( items != null ) {
                items.close();
            }
        }

        return item;
    }

    /**
     * Returns column 0 of the first channel that has this exact title and link, or null when none
     * exists.
     */
    private static Long findChannelId( SQLiteDatabase db, String title, String link ) {
        Long id = null;
        Cursor channels = null;
        try {
            channels = db.rawQuery("SELECT * FROM rssfeed_channel WHERE title=? AND link=?", new String[] { title, link });

            if ( channels.moveToFirst() ) {
                id = channels.getLong(0);
            }
        } finally {
            if ( channels != null ) {
                channels.close();
            }
        }

        return id;

    }

    @Override
    public Uri insert( Uri uri, ContentValues values ) {
        ContentValues initialValues;
        if ( values != null ) {
            // Works on a copy so that the defaults and the _data column added below do not change
            // the caller's object.
            initialValues = new ContentValues(values);
        } else {
            initialValues = new ContentValues();
        }

        Uri resultingUri = null;

        // Validate the requested uri
        long rowId;

        int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // System resources supply the platform's localized "untitled" string as a placeholder
        // title.
        Resources r = Resources.getSystem();

        // Only the collection URIs 1 and 3 accept inserts; id and list URIs fall to the default
        // and throw.
        switch ( match ) {
        case 1: // channels
            // fill in any required fields not fetched in the RSS feed
            if ( !initialValues.containsKey("title") ) {
                initialValues.put("title", r.getString(android.R.string.untitled));
            }
            if ( !initialValues.containsKey("link") ) {
                initialValues.put("link", "");
            }
            if ( !initialValues.containsKey("last_update") ) {
                initialValues.put("last_update", "");
            }

            // A channel with the same title and link is not inserted again; its URI is returned
            // without a write or a notification.
            Long channelId = findChannelId(db, (String) initialValues.get("title"),
                    (String) initialValues.get("link"));
            if ( channelId == null ) {
                // "title" is the null-column hack that SQLite needs if initialValues were empty;
                // insert returns -1 on failure.
                rowId = db.insert("rssfeed_channel", "title", initialValues);
                if ( rowId >= 0 ) {
                    resultingUri = ContentUris.withAppendedId(ChannelsContract.CONTENT_URI, rowId);
                    assert resultingUri != null;
                    this.getContext().getContentResolver().notifyChange(resultingUri, null);
                } else {
                    throw new IllegalStateException("could not insert content values: " + initialValues);
                }
            } else {
                resultingUri = ContentUris.withAppendedId(ChannelsContract.CONTENT_URI, channelId);
            }
            break;

        case 3: // entries
            if ( !initialValues.containsKey("channel_id") ) {
                // Entries without a channel get channel_id 0, which still takes part in the
                // duplicate lookup below.
                initialValues.put("channel_id", 0);
            }
            if ( !initialValues.containsKey("title") ) {
                initialValues.put("title", r.getString(android.R.string.untitled));
            }
            if ( !initialValues.containsKey("description") ) {
                initialValues.put("description", "");
            }
            if ( !initialValues.containsKey("summary") ) {
                initialValues.put("summary", "");
            }
            if ( !initialValues.containsKey("content") ) {
                initialValues.put("content", "");
            }
            if ( !initialValues.containsKey("link") ) {
                initialValues.put("link", "");
            }
            if ( !initialValues.containsKey("pubdate") ) {
                // A default pubdate from DateUtils keeps the four-column duplicate lookup supplied
                // with a value.
                initialValues.put("pubdate", DateUtils.getDefaultDate());
            }
            if ( !initialValues.containsKey("updated") ) {
                initialValues.put("updated", "");
            }
            if ( !initialValues.containsKey("thumb") ) {
                initialValues.put("thumb", "");
            }
            if ( !initialValues.containsKey("has_been_read") ) {
                initialValues.put("has_been_read", false);
            }

            // A non-empty "updated" stamp is what allows an existing entry to be rewritten below;
            // with an empty stamp a duplicate is never changed.
            boolean update = !initialValues.get("updated").equals("");

            if ( !initialValues.containsKey("media_link") ) {
                initialValues.put("media_link", "");
            }

            String title = (String) initialValues.get("title");
            String link = (String) initialValues.get("link");
            Long channelId2 = initialValues.getAsLong("channel_id");
            String pubDate = (String) initialValues.get("pubdate");
            String thumbUrl = (String) initialValues.get("thumb");
            String mediaLink = (String) initialValues.get("media_link");

            // see if this entry already exists in the database
            Long entryId;

            // Example: a stored entry has updated "A"; an incoming copy with "B" rewrites the row
            // and notifies, while one with "" only returns the existing URI.
            Map item = findEntry(db, title, link, channelId2, pubDate);
            if ( item == null ) {
                entryId = null;

                try {
                    // _data depends on rowId, which exists only after the insert, so a second
                    // update writes the full values again with _data added.
                    rowId = db.insert("rssfeed_entry", "title", initialValues);
                    if ( rowId >= 0 ) {
                        resultingUri = ContentUris.withAppendedId(ItemsContract.CONTENT_URI, rowId);

                        // Create the images path if it doesn't exist
                        // Images stored on the external storage
                        if ( thumbUrl != null && !thumbUrl.equals("") ) {
                            // Only a path is stored here, named thumb_<rowId>.bmp under the
                            // external cache directory; the directory is created if missing, but
                            // no file is written.
                            String imagesStorage = Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev64253.app181423/cache";
                            File mediaStorageDir = new File(imagesStorage);
                            if ( !mediaStorageDir.exists() ) {
                                mediaStorageDir.mkdirs();
                            }

                            // Name the thumbnail file after the row id
                            File imgPath = new File(imagesStorage, "thumb_" + rowId + ".bmp");
                            initialValues.put("_data", imgPath.getAbsolutePath());
                        } else {
                            initialValues.put("_data", "");
                        }
                        db.update("rssfeed_entry", initialValues, "_id=?", new String[] {
                                "" + rowId });

                        assert resultingUri != null;
                        this.getContext().getContentResolver().notifyChange(resultingUri, null);
                        // The break leaves the switch, so the fallback URI after this block is not
                        // rebuilt.
                        break;
                    } else {
                        throw new IllegalStateException("could not insert content values: " + initialValues);
                    }
                } catch ( Exception e ) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            } else {
                String id = (String) item.get("_id");
                if ( id != null ) {
                    entryId = Long.parseLong(id);
                } else {
                    entryId = null;
                }
                String itemUpdated = (String) item.get("updated");
                if ( update && entryId != null ) {
                    String entryUpdated = (String) initialValues.get("updated");
                    // Writes only when the stored stamp is missing or differs from the incoming
                    // one, so repeated refreshes of an unchanged item cause no writes or
                    // notifications.
                    if ( itemUpdated == null || !itemUpdated.equals(entryUpdated) ) {
                        resultingUri = ContentUris.withAppendedId(ItemsContract.CONTENT_URI, entryId);
                        db.update("rssfeed_entry", initialValues, "_id=?", new String[] { "" + entryId });
                        assert resultingUri != null;
                        this.getContext().getContentResolver().notifyChange(resultingUri, null);
                        break;
                    }
                }
            }
            // Reached for an existing entry that is left unchanged: its URI is returned and
            // nothing is written.
            resultingUri = ContentUris.withAppendedId(ItemsContract.CONTENT_URI, entryId);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return resultingUri;

    }

    @Override
    public int delete( Uri uri, String where, String[] whereArgs ) {
        int rowsDeleted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch ( uriMatcher.match(uri) ) {
        case 1: // channels
            rowsDeleted = db.delete("rssfeed_channel", where, whereArgs);
            break;

        case 2: // channels/#
            String channelId = uri.getPathSegments().get(1);
            // The caller's where is wrapped in parentheses, so where "a=1 OR b=2" becomes "_id=7
            // AND (a=1 OR b=2)" and cannot widen the delete past row 7.
            rowsDeleted = db.delete("rssfeed_channel", "_id=" + channelId + (!TextUtils
                    .isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;

        case 3: // entries
            rowsDeleted = db.delete("rssfeed_entry", where, whereArgs);
            break;

        case 4: // entries/#
            String itemId = uri.getPathSegments().get(1);
            rowsDeleted = db.delete("rssfeed_entry", "_id=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where
                    + ')' : ""), whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // notify listeners that the database content changed
        this.getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public int update( Uri uri, ContentValues values, String where, String[] whereArgs ) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch ( uriMatcher.match(uri) ) {
        case 1: // channels
            count = db.update("rssfeed_channel", values, where, whereArgs);
            break;

        case 2: // channels/#
            String channelId = uri.getPathSegments().get(1);
            // Same id and where combination as in delete; the returned count is the number of rows
            // SQLite changed.
            count = db.update("rssfeed_channel", values, "_id=" + channelId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;

        case 3: // entries
            count = db.update("rssfeed_entry", values, where, whereArgs);
            break;

        case 4: // entries/#
            String itemId = uri.getPathSegments().get(1);
            count = db
                    .update("rssfeed_entry", values, "_id=" + itemId + (!TextUtils.isEmpty(where) ? " AND (" + where
                            + ')' : ""), whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // notify listeners that the database content changed
        this.getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    static {

        // NO_MATCH is the code for the root path, and match returns it for any URI that was not
        // added.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // add Uri's to the matcher
        uriMatcher.addURI("com.mivorio.dev64253.app181423.provider.RSSFeed", "channels", 1);
        uriMatcher.addURI("com.mivorio.dev64253.app181423.provider.RSSFeed", "channels/#", 2);
        uriMatcher.addURI("com.mivorio.dev64253.app181423.provider.RSSFeed", "channels/#/icon", 7);
        uriMatcher.addURI("com.mivorio.dev64253.app181423.provider.RSSFeed", "entries", 3);
        uriMatcher.addURI("com.mivorio.dev64253.app181423.provider.RSSFeed", "entries/#", 4);
        uriMatcher.addURI("com.mivorio.dev64253.app181423.provider.RSSFeed", "entrieslist/#", 5);

        // set column maps for projections
        channelProjectionMap = new HashMap();
        channelProjectionMap.put("_id", "_id");
        channelProjectionMap.put("title", "title");
        channelProjectionMap.put("last_update", "last_update");
        channelProjectionMap.put("link", "link");

        entryProjectionMap = new HashMap();
        entryProjectionMap.put("_id", "_id");
        entryProjectionMap.put("channel_id", "channel_id");
        entryProjectionMap.put("title", "title");
        entryProjectionMap.put("description", "description");
        entryProjectionMap.put("summary", "summary");
        entryProjectionMap.put("content", "content");
        entryProjectionMap.put("link", "link");
        entryProjectionMap.put("pubdate", "pubdate");
        entryProjectionMap.put("updated", "updated");
        entryProjectionMap.put("author", "author");
        entryProjectionMap.put("thumb", "thumb");
        entryProjectionMap.put("has_been_read", "has_been_read");
        entryProjectionMap.put("media_link", "media_link");
        entryProjectionMap.put("_data", "_data");
    }

    @Override
    public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException {
        int match = uriMatcher.match(uri);
        // Only entries/# is served; openFileHelper queries this URI for its _data column and opens
        // the file named there in the requested mode.
        if ( match != 4 ) {
            throw new IllegalArgumentException("openFile only supported for entry id");
        }
        try {
            return this.openFileHelper(uri, mode);
        } catch ( FileNotFoundException e ) {
            // A missing file is rethrown as a new FileNotFoundException without the original
            // message.
            throw new FileNotFoundException();
        }
    }
}
