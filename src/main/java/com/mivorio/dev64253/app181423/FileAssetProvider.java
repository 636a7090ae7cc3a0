/*
 * Serves files bundled in the app's assets through a content provider, addressing each asset by
 * the URI path. query reports the asset's name, MIME type and, when it can be measured, its size.
 * openAssetFile and openTypedAssetFile return a descriptor for the same asset. onCreate must run
 * first because it caches the AssetManager that these methods read from. Every asset is reported
 * as image/jpeg whatever it holds, and insert, update and delete change nothing.
 */
package com.mivorio.dev64253.app181423;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

	private AssetManager assets;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assets = getContext().getAssets();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		long flen = 0;
		// Drops the leading slash, so "/img/a.jpg" becomes the asset path "img/a.jpg".
		String file = uri.getPath().substring(1);
		
		if (file != null) {
			try {
				// If openFd fails, the exception is swallowed and flen stays 0, which selects the
				// column set without SIZE.
				AssetFileDescriptor afd = assets.openFd(file);
				if (afd != null) {
					flen = afd.getLength();
					afd.close();
				}
			} catch (IOException e) { }
		}
		
		String[] ncol = {
			OpenableColumns.DISPLAY_NAME,
			MediaStore.MediaColumns.MIME_TYPE,
			MediaStore.MediaColumns.DATA,
		};
		
		// SIZE sits second here, so the row added below must keep the same order.
		if (flen != 0) {
			ncol = new String[] {
				OpenableColumns.DISPLAY_NAME,
				OpenableColumns.SIZE,
				MediaStore.MediaColumns.MIME_TYPE,
				MediaStore.MediaColumns.DATA,
			};
		}
		MatrixCursor cursor = new MatrixCursor(ncol);
		if (flen == 0) {
			// DATA holds only the last path segment, for example "a.jpg" for "/img/a.jpg", not a
			// filesystem path.
			cursor.addRow(new Object[] {
				uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()
			});
		} else {
			cursor.addRow(new Object[] {
				uri.getLastPathSegment(), flen, "image/jpeg", uri.getLastPathSegment()
			});
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String file = uri.getPath().substring(1);
		if (file == null) {
			throw new FileNotFoundException("Unable to open file: "+uri);
		}
		
		try {
			// The caller owns the returned descriptor and must close it.
			return assets.openFd(file); 
		} catch (IOException e) {
			throw new FileNotFoundException("Unable to open file: "+uri);
		}
	}
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
			Bundle opts)
			throws FileNotFoundException {
		String file = uri.getPath().substring(1);
		if (file == null) {
			throw new FileNotFoundException("Unable to open file: "+uri);
		}
		
		try {
			// mimeTypeFilter and opts are ignored, so this returns the same descriptor as
			// openAssetFile.
			return assets.openFd(file);
		} catch (IOException e) {
			throw new FileNotFoundException("Unable to open file: "+uri);
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

}
