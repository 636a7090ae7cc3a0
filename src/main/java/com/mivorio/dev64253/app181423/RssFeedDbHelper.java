package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

final class RssFeedDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "rssfeed.db";
	/**
	 * Raising this runs onUpgrade. Only the move from 1 to 2 keeps existing data.
	 */
	private static final int DB_VERSION = 2;
	
	/**
	 * The constructor opens the writable database at once to prune, so creating or upgrading
	 * happens here.
	 */
	RssFeedDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		
        // Trim channels that hold too many entries
        pruneOldEntries();
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE rssfeed_channel ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "title TEXT UNIQUE,"
				+ "link TEXT UNIQUE,"
				+ "last_update TEXT" + ");");

		db.execSQL("CREATE TABLE rssfeed_entry ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "channel_id INTEGER,"
				+ "title TEXT,"
				+ "description TEXT,"
				+ "summary TEXT,"
				+ "content TEXT,"
				+ "link TEXT,"
				+ "pubdate TEXT,"
				+ "updated TEXT,"
				+ "author TEXT,"
				+ "thumb TEXT,"
				+ "has_been_read boolean,"
				+ "media_link TEXT,"	// added in version 2
	            + "_data TEXT"
	            + ");");
		
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The assert runs only when Java assertions are enabled. In either case only 1 to 2 is
		// handled in place.
		assert(newVersion == 2);
		if(oldVersion == 1 && newVersion == 2) {
			// Add column media_link
			try {
				// The error from a column that already exists is swallowed, so the upgrade still
				// completes.
				db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT");
			} catch(SQLException ex)
			{
				// may occur because it already exists
			}
		} else {
			// Just blow away the tables and start over (but delete the cache files, first)
			db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
			// Any other version pair drops both tables, deletes the cache files and recreates the
			// schema, which loses every entry.
			db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");
			// scan for files to delete (the cache directory)
			deleteCacheFiles();
			onCreate(db);
		}
	}	

	private static void deleteCacheFiles()
	{
		// Only entries directly inside the cache directory are deleted. delete fails without an
		// error on a non-empty subdirectory.
		File dirPath = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev64253.app181423/cache");
		if(dirPath.isDirectory()) {
	        String[] children = dirPath.list();
	        for (int i = 0; i < children.length; i++) { 
	            new File(dirPath, children[i]).delete();
	        }
		}
	}

	/**
	 * Each channel with more than 200 entries keeps its 100 newest by pubdate and loses the rest,
	 * so 250 entries drop to 100. pubdate is TEXT, so "newest" follows string order.
	 */
	private void pruneOldEntries()
	{
		Cursor channels = null;
		Cursor entries = null;
		SQLiteDatabase db = getWritableDatabase();

		// Channels with more than 200 entries keep only the newest 100
        channels = db.rawQuery("SELECT * FROM rssfeed_channel", null);
        if(channels != null && channels.moveToFirst()) {
        	do {
        		// Query each channel to see if there are too many entries
        		long channelId = channels.getLong(0);
        		SQLiteStatement query = db.compileStatement("SELECT COUNT(*) FROM rssfeed_entry WHERE channel_id=" + channelId);
        		long recordCount = query.simpleQueryForLong();
        		query.close();
        		if(recordCount > 200) {
        			// For any entries that point to files, we need to delete the files before purging the entry
        			entries = db.rawQuery("SELECT * FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);
        			if(entries.moveToFirst()) {
        				do {
        					// delete the file which is the story
        					int colIdx = entries.getColumnIndex("_data");
        					// Files named in _data are deleted before their rows, while the paths
        					// can still be read.
        					if(colIdx != -1 && !entries.isNull(colIdx)) {
        						String fileName = entries.getString(colIdx);
        						File file = new File(fileName);
        						if(file.exists())
        							file.delete();
        					}
        				} while(entries.moveToNext());
        			}
        			entries.close();
        			// This uses the same subquery as the select, so it removes exactly the rows
        			// whose files were just deleted.
        			db.execSQL("DELETE FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
        		}
        	} while(channels.moveToNext());
        }
        // Clean up the cursors
        if(null != channels)
        	channels.close();
        if(null != entries)
        	entries.close();
	}
}
