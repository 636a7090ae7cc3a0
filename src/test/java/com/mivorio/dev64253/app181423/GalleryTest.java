/*
 * Robolectric tests of the photo gallery activity on a 360x640dp screen. Each test drives a
 * Gallery9116 with synthetic touches, menu picks and broadcasts, then checks the pager page, the
 * photo's image matrix, toasts, started intents and the asset provider's answers. touch builds
 * pointer events, and drag and doubleTap put them in time order. page and photo find the views the
 * pager created, and wait runs the main looper so animations and posted work complete. JUnit makes
 * a new instance per test method, so each test gets its own gallery.
 */
package com.mivorio.dev64253.app181423;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w360dp-h640dp")
public class GalleryTest extends AppTestBase {
	/**
	 * Content URI prefix for the gallery's assets; a photo's file name is appended to it.
	 */
	private static final String PHOTO = "content://com.mivorio.dev64253.app181423.provider.FileAssetProvider/Gallery9116/gallery_181423_64253_9116/";

	/**
	 * Built through create, start and resume before any test body runs.
	 */
	private final Gallery9116 gallery = Robolectric.buildActivity(Gallery9116.class).setup().get();

	/**
	 * Advancing the paused main looper's clock runs the messages that fall due; without it,
	 * animations, delayed posts and broadcast receivers never run.
	 */
	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Uses the tag form "android:switcher:<pager id>:<position>", so it finds only pages the pager
	 * has already created.
	 */
	private View page(int position) {
		return gallery.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private ImageViewTouch photo(int position) {
		return (ImageViewTouch) page(position).findViewById(R.id.photo_image);
	}

	/**
	 * getValues fills the 3x3 matrix row by row; read entries with the Matrix.MSCALE_X and
	 * MTRANS_X constants.
	 */
	private static float[] values(ImageViewTouch photo) {
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		return values;
	}

	/**
	 * xy holds one x,y pair per pointer: four floats make pointers 0 and 1. With an odd length,
	 * the last value is dropped.
	 */
	private static MotionEvent touch(long down, long at, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(down, at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Sends DOWN, evenly spaced MOVEs and an UP 1 ms after the last move. For example, 300 to 20
	 * in 5 steps of 10 ms moves -56 px per step, reaches 20 at t+50 and lifts at t+51; the speed
	 * decides whether it is a fling.
	 */
	private static void drag(View view, float fromX, float toX, float y, int steps, int msPerStep) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, fromX, y));
		for (int i = 1; i <= steps; i++)
			view.dispatchTouchEvent(touch(t, t + i * msPerStep, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, y));
		view.dispatchTouchEvent(touch(t, t + steps * msPerStep + 1, MotionEvent.ACTION_UP, toX, y));
	}

	/**
	 * Two 50 ms taps start 100 ms apart; the 300 ms wait lets the zoom settle.
	 */
	private static void doubleTap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		for (int tap = 0; tap < 2; tap++) {
			view.dispatchTouchEvent(touch(t + tap * 100, t + tap * 100, MotionEvent.ACTION_DOWN, x, y));
			view.dispatchTouchEvent(touch(t + tap * 100, t + tap * 100 + 50, MotionEvent.ACTION_UP, x, y));
		}
		wait(300);
	}

	/** Long press on the photo, then the context menu's item. */
	private void contextMenu(int item) {
		photo(gallery.pager.getCurrentItem()).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		assertEquals("Set as wallpaper, Share", items.getItem(0) + ", " + items.getItem(1));
		shadowOf(menu).clickOnItem(item);
		wait(10);
	}

	@Test
	public void opensOnePagePerPhotoAndSwipes() {
		assertEquals(3, gallery.pager.getAdapter().getCount());
		assertEquals("TMNT Wallpapers (OFFLINE!)", ((TextView) gallery.findViewById(R.id.actionbar_title)).getText().toString());
		ViewGroup ad = (ViewGroup) gallery.findViewById(R.id.photoAdHolder);
		assertEquals(1, ad.getChildCount());
		assertEquals(HeaderViewFactory.compactSize(), ad.getChildAt(0).getMinimumHeight());

		// 280 px left in 50 ms flings to the next page, and the wait lets the pager settle.
		drag(gallery.pager, 300, 20, 300, 5, 10);
		wait(1000);
		assertEquals(1, gallery.pager.getCurrentItem());
		drag(gallery.pager, 20, 300, 300, 5, 10);
		wait(1000);
		assertEquals(0, gallery.pager.getCurrentItem());
	}

	@Test
	public void photoZoomsPansAndFlings() {
		ImageViewTouch photo = photo(0);
		doubleTap(photo, 180, 280);
		// With a maxZoom of 3, a double tap gives a scale of 2.
		assertEquals(1f + photo.getMaxZoom() / 3, photo.getScale(), 0.01f);

		float x = values(photo)[Matrix.MTRANS_X];
		// A slow drag, 3 steps of 100 ms, pans by exactly its 60 px, within 1 px.
		drag(photo, 200, 260, 280, 3, 100);
		assertEquals(x + 60, values(photo)[Matrix.MTRANS_X], 1f);

		// A fast drag to the right glides on until the photo's left edge meets the view's
		assertTrue(values(photo)[Matrix.MTRANS_X] < -100);
		// 100 px in 20 ms is fast enough to count as a fling.
		drag(photo, 100, 200, 280, 2, 10);
		wait(600);
		assertEquals(0f, values(photo)[Matrix.MTRANS_X], 0.01f);

		long t = SystemClock.uptimeMillis() + 1000;
		float scale = photo.getScale();
		// Pointers start 240 px apart and each moves 10 px outward per step, ending 340 px apart,
		// a pinch-out that must raise the scale.
		photo.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 60, 280));
		photo.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 280, 300, 280));
		for (int i = 1; i <= 5; i++)
			photo.dispatchTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 60 - 10 * i, 280, 300 + 10 * i, 280));
		assertTrue(photo.getScale() > scale);

		// Leaving page 0 resets its photo to scale 1.
		gallery.pager.setCurrentItem(1);
		wait(1000);
		assertEquals(1f, photo.getScale(), 0.001f);
	}

	@Test
	public void sidewaysDragPansAZoomedPhotoThenTurnsThePageAtItsEdge() {
		View window = gallery.getWindow().getDecorView();
		ImageViewTouch photo = photo(0);
		// Events enter at the decor view, so the pager and the photo both see them as in real
		// dispatch.
		doubleTap(window, 180, 300);
		float x = values(photo)[Matrix.MTRANS_X];
		// A slow 60 px drag only pans the zoomed photo; the page stays put.
		drag(window, 260, 200, 300, 6, 100);
		assertEquals(x - 60, values(photo)[Matrix.MTRANS_X], 1f);
		assertEquals(0, gallery.pager.getCurrentItem());

		// A long drag pans the photo to its edge, and the pager then takes the rest of the drag.
		drag(window, 300, 20, 300, 20, 20);
		wait(1000);
		assertEquals(1, gallery.pager.getCurrentItem());
	}

	@Test
	public void setsThePhotoAsWallpaper() throws Exception {
		assertTrue(selectMenuItem(gallery, R.id.set_as_wallpaper));
		// The wallpaper bitmap set by the menu item is 480 px wide.
		assertEquals(480, shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		wait(10);
		assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());

		// A second broadcast with no new request shows no toast, so the toast follows only a
		// request.
		ShadowToast.reset();
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		wait(10);
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// The context menu's wallpaper item also produces a toast on the next broadcast.
		contextMenu(0);
		gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		wait(10);
		assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesThePhotoThroughTheAssetProvider() throws Exception {
		ViewGroup actions = (ViewGroup) gallery.findViewById(R.id.actionbar_actions);
		// The action-bar button, the options menu and the context menu each start one chooser,
		// hence three intents. All three share the current photo, tmnt_wallpaper_1.
		actions.getChildAt(0).performClick();
		assertTrue(selectMenuItem(gallery, R.id.share));
		contextMenu(1);
		for (int i = 0; i < 3; i++) {
			Intent chooser = shadowOf(gallery).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER + " Share using", chooser.getAction() + " " + chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Uri.parse(PHOTO + "tmnt_wallpaper_1.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}

		Uri photo = Uri.parse(PHOTO + "tmnt_wallpaper_2.jpg");
		// The provider reports size and display name; the stream must be exactly that size and not
		// empty.
		Cursor c = gallery.getContentResolver().query(photo, null, null, null, null);
		c.moveToFirst();
		long size = c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
		assertEquals("tmnt_wallpaper_2.jpg image/jpeg", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + gallery.getContentResolver().getType(photo));
		InputStream in = gallery.getContentResolver().openInputStream(photo);
		assertEquals(size, in.readAllBytes().length);
		assertTrue(size > 0);
	}

	@Test
	public void captionButtonShowsAndHidesTheCaption() {
		// The listener ignores its argument and toggles the caption panel of the current page;
		// hiding takes up to 500 ms before the panel is GONE.
		OnPhotoMenuItemClickListener captionButton = new OnPhotoMenuItemClickListener(gallery);
		View panel = page(0).findViewById(R.id.photo_caption_panel);
		assertEquals(View.GONE, panel.getVisibility());
		captionButton.onMenuItemClick(null);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Leonardo", ((TextView) panel.findViewById(R.id.photo_title)).getText().toString());
		captionButton.onMenuItemClick(null);
		wait(500);
		assertEquals(View.GONE, panel.getVisibility());
	}
}
