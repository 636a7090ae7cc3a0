/*
 * Supplies the gallery's pager pages, one PhotoViewerFragment per entry of the photo file array,
 * pairing each file with the title and caption at the same index. instantiateItem records the
 * fragment for each position as a weak reference, getCachedFragment reads it back, and destroyItem
 * clears it, so a cached lookup returns null once the page is destroyed or its fragment is
 * collected.
 */
package com.mivorio.dev64253.app181423;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class PhotoPagerAdapter extends FragmentPagerAdapter {
	final Gallery9116 gallery;
	/**
	 * Positions are autoboxed Integer keys; weak values keep the map from holding fragments alive.
	 */
	private Map fragmentRefs = new HashMap();

	public PhotoPagerAdapter(final Gallery9116 gallery1, FragmentManager fm) {
		super(fm);
		gallery = gallery1;
	}

	@Override
	public final int getCount() {
		// The page count follows the file array only, so the title and caption arrays need at
		// least as many entries or getItem fails on an index.
		return gallery.getResources().getStringArray(R.array.Gallery9116_photo_files).length;
	}

	public final Fragment getCachedFragment(int pos) {
		WeakReference ref = (WeakReference) fragmentRefs.get(pos);
		// Null when the position was never instantiated, was destroyed, or its fragment was
		// collected.
		Fragment frag = ref != null ? (Fragment) ref.get() : null;
		return frag;
	}

	@Override
	public final Fragment getItem(int pos) {
		PhotoViewerFragment f = null;
		Resources res = gallery.getResources();
		if (res != null) {
			String[] files = res.getStringArray(R.array.Gallery9116_photo_files);
			String[] titles = res.getStringArray(R.array.Gallery9116_photo_titles);
			String[] captions = res.getStringArray(R.array.Gallery9116_photo_captions);
			
			if (files != null && titles != null && captions != null) {
				// The file name is appended to a fixed asset folder path, and the caption and
				// viewer options are read from the gallery at the moment the fragment is made.
				f = PhotoViewerFragment.newInstance("Gallery9116/gallery_181423_64253_9116/"
					+ files[pos], titles[pos], captions[pos], gallery.captionVisible, gallery.viewerOption);
			}
		}
		return f;
	}
	
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// The map entry stays, but its referent is cleared so getCachedFragment returns null.
		WeakReference ref = (WeakReference) fragmentRefs.get(position);
	    if (ref != null) {
	    	ref.clear();
	    }
	}
	
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		Object obj = super.instantiateItem(container, position);
		if (obj != null) {
			// The cast relies on getItem, which only produces PhotoViewerFragment instances.
			PhotoViewerFragment frag = (PhotoViewerFragment) obj;
			WeakReference ref = (WeakReference) fragmentRefs.get(position);
			// Any older reference for this position is cleared before it is replaced.
			if (ref != null) {
				ref.clear();
			}
			ref = new WeakReference(frag);
		    fragmentRefs.put(position, ref);
		}
		return obj;
	}
}
