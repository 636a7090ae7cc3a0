/*
 * Fills each recycled feed_row view from a cursor of feed entries. The title, pubdate and summary
 * columns go into text views as stored. The _data column names an image file, which is decoded and
 * shown only when thumbnails are on.
 */
package com.mivorio.dev64253.app181423;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/** The rows of a feed list: title, date and summary, and the thumbnail for media feeds. */
final class FeedCursorAdapter extends CursorAdapter {
	private final boolean showThumbnails;

	/**
	 * The list and showHeader arguments are not kept. This form turns thumbnails off.
	 */
	FeedCursorAdapter(Context context, Cursor cursor, ListView list, boolean showHeader) {
		this(context, cursor, list, showHeader, false);
	}

	/** Media and YouTube feeds show the thumbnail saved in the row's _data file. */
	FeedCursorAdapter(Context context, Cursor cursor, ListView list, boolean showHeader, boolean showThumbnails) {
		// With autoRequery false, the adapter never requeries on its own, so the caller must swap
		// or change the cursor to refresh the rows.
		super(context, cursor, false);
		this.showThumbnails = showThumbnails;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.feed_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.feed_row_title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		((TextView) view.findViewById(R.id.feed_row_date)).setText(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
		((TextView) view.findViewById(R.id.feed_row_summary)).setText(cursor.getString(cursor.getColumnIndexOrThrow("summary")));

		ImageView thumb = (ImageView) view.findViewById(R.id.feed_row_thumb);
		// Thumbnails off, or a null or empty path, leave bitmap null. decodeFile also gives null
		// for a file it cannot read, and the thumbnail is then hidden.
		String file = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		Bitmap bitmap = null;
		if (showThumbnails && file != null && !file.equals(""))
			bitmap = BitmapFactory.decodeFile(file);
		// The image is set on every bind, even to null, so a recycled row cannot keep the previous
		// entry's picture.
		thumb.setImageBitmap(bitmap);
		thumb.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
	}
}
