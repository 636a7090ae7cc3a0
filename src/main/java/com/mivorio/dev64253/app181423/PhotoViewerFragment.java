/*
 * Builds one gallery page from the arguments newInstance packs: onCreateView reads them back,
 * decodes the asset photo into the zoomable view, registers that view for the activity's context
 * menu, fills in title and caption and sets the caption panel. setCaptionVisible lets the gallery
 * change the panel later.
 */
package com.mivorio.dev64253.app181423;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/** One page of the gallery: the photo, zoomable, and its title and caption. */
public class PhotoViewerFragment extends Fragment {
	private SlidingPanel captionPanel;

	/**
	 * The values go in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment; viewerOption is stored under animate.
	 */
	static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, boolean viewerOption) {
		Bundle args = new Bundle();
		args.putString("assetPath", assetPath);
		args.putString("title", title);
		args.putString("caption", caption);
		args.putBoolean("captionVisible", captionVisible);
		args.putBoolean("animate", viewerOption);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_page, container, false);
		ImageViewTouch photo = (ImageViewTouch) view.findViewById(R.id.photo_image);
		// setBitmap waits for the first layout while the view has no width, and true drops any
		// earlier zoom; if the asset can't be opened, the page keeps its title and caption with no
		// photo.
		try {
			InputStream in = getActivity().getAssets().open(args.getString("assetPath"));
			photo.setBitmap(new RotatedBitmap(BitmapFactory.decodeStream(in), 0), true);
			in.close();
		} catch (IOException e) {
		}
		// Long press: set as wallpaper, share
		getActivity().registerForContextMenu(photo);

		((TextView) view.findViewById(R.id.photo_title)).setText(args.getString("title"));
		((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString("caption"));
		captionPanel = (SlidingPanel) view.findViewById(R.id.photo_caption_panel);
		setCaptionVisible(args.getBoolean("captionVisible"), args.getBoolean("animate"));
		return view;
	}

	/**
	 * Before onCreateView has set captionPanel, the call does nothing.
	 */
	final void setCaptionVisible(boolean visible, boolean animate) {
		if (captionPanel != null)
			captionPanel.setPanelVisible(visible, animate);
	}
}
