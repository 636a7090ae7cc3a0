/*
 * Shows a swipeable pager of bundled photos, one fragment per page, with an action bar, an options
 * menu and a long-press menu for sharing the current photo or setting it as wallpaper. Each photo
 * is looked up by page index in a string-array resource and turned into an asset path. Sharing
 * wraps that path in a content URI, while setting the wallpaper streams the asset straight into
 * WallpaperManager. Caption visibility lives in captionVisible, is saved across recreation under
 * "CaptionState", and is pushed into page fragments as pages scroll or are selected. A receiver
 * registered in onCreate and unregistered in onDestroy confirms a wallpaper change with a toast,
 * but only while settingWallpaper is set.
 */
package com.mivorio.dev64253.app181423;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionItem;

import java.io.IOException;
import java.io.InputStream;

public class Gallery9116 extends FragmentActivity 
  implements ViewPager.OnPageChangeListener {

  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  
  int selectedIndex = -1;
  
  /**
   * Fixed feature switches: the index extra is read in onCreate only when useIndexExtra is true,
   * and wallpaperEnabled and shareEnabled decide both which menu entries appear and whether their
   * actions run.
   */
  private boolean useIndexExtra = false;
  private boolean wallpaperEnabled = true;
  private boolean shareEnabled = true;
  /**
   * Serves as the starting caption state on a fresh launch, and also decides whether the caption
   * button is added to the action bar.
   */
  private boolean captionsDefault = false;
  
  /**
   * Final so that the same instance registered in onCreate is the one unregistered in onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  
  private boolean showAd = true;
  /* Actionbar Specific Options */
  private ActionItem captionAction;
  private ActionItem shareAction;
  
  /**
   * Created lazily by showToast and then reused, so a new message replaces the text on screen
   * instead of queuing a second toast.
   */
  private Toast toast = null;
  private DialogHolder dialogHolder = null;
  /**
   * Set just before the wallpaper stream is written, and cleared on failure or when the change
   * broadcast arrives, so the receiver toasts only for changes this activity started.
   */
  boolean settingWallpaper = false;
  boolean captionVisible = captionsDefault;
  boolean viewerOption = false;
  ActivityHelper helper = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photo_viewer);
    
    if (savedInstanceState != null) {
      // After recreation the saved caption state wins, and it falls back to visible if the key is
      // missing.
      captionVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionVisible = captionsDefault;
    }
    helper = ActivityHelper.from(this);
    
    // Registered here and released in onDestroy, so the receiver's life matches the activity's.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(this, getSupportFragmentManager());
    // Converts a 20dp gap between pages into pixels for this screen, for example 30 pixels at a
    // density of 1.5.
    int marginPixelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
    pager = (PhotoViewPager)findViewById(R.id.pager);
    pager.setPageMargin(marginPixelWidth);
    pager.setAdapter(pagerAdapter);

    /* Listen for photo page changes */
    pager.setOnPageChangeListener(this);
    
    if (useIndexExtra) {
      /* Get position of photo to select */
      Intent intent = getIntent();
      Bundle extras = intent.getExtras();
      int selectedIndex = -1;
      if (extras != null) {
        // A missing extra or key leaves -1, so the pager stays on its first page.
        selectedIndex = extras.getInt("index_position", -1);
      }
      if (selectedIndex != -1) {
        pager.setCurrentItem(selectedIndex);
      }
    }
    
    /* Setup the actionbar specific stuff */
    final ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
    if (actionbar != null) {
      /* Set title text that appears on the actionbar */
      actionbar.setTitle("TMNT Wallpapers (OFFLINE!)");
      
      /* Home action returns to the dashboard */
      actionbar.setHomeAction(actionbar.newHomeItem().setIcon(R.drawable.ic_title_home_default).setIntent(MivorioDashboardActivity.createIntent(this)));
      
      // The caption toggle reuses the refresh item id and is only added when captions start out
      // shown.
      if (captionsDefault) {
        /* Refresh. Just using the refresh icon as a caption button*/
        captionAction = actionbar.newActionItem(R.id.item_refresh).setIcon(R.drawable.ic_collections_labels);
        if (captionAction != null) {
          /* Set the listener */
          captionAction.setOnMenuItemClickListener(new OnPhotoMenuItemClickListener(this));
          actionbar.addAction(captionAction);
        }
      }
      
      if (shareEnabled) {
        /* Share.  Will only display if shareEnabled is "True" */
        shareAction = actionbar.newActionItem(R.id.item_share).setIcon(R.drawable.ic_title_share_default);
        if (shareAction != null) {
          /* Set the listener */
          shareAction.setOnMenuItemClickListener(new ShareMenuItemListener(this));
          actionbar.addAction(shareAction);
        }
      }
    }
    
    if (showAd) {
      /* Set up the ad view */
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // Inside this block the screen height decides the header: 500 pixels or fewer shows none,
      // 501 to 799 shows it at compact size, and 800 or more at full size; for example, a
      // 720-pixel screen gets a compact header.
      boolean showAd = metrics.heightPixels > 500;
      boolean compactAd = showAd && metrics.heightPixels < 800;
      if (showAd) {
        View header = HeaderViewFactory.createHeaderView(getLayoutInflater());
        // Both the header and its holder layout may be absent, and either case simply skips adding
        // the header.
        if (header != null) {
          LinearLayout l = (LinearLayout)findViewById(R.id.photoAdHolder);
  
          if (l != null) {
            l.addView(header);
            if (compactAd) {
              HeaderViewFactory.resize(header, HeaderViewFactory.compactSize());
            }
          }
        }
      }
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate; leaving it out would keep the receiver registered
    // after the activity is gone.
    unregisterReceiver(wallpaperReceiver);
  }
  
  /*
   * Creates a chooser Intent for sharing the photo at the given index,
   * or returns null when sharing is not possible.
   */
  public final Intent createShareIntent(int index) {
    if (shareEnabled) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/jpeg");
      
      String fileAssetPath = photoPath(index);
      // photoPath returns an empty string for an out-of-range index or a blank entry, and in that
      // case no Intent is built and null is returned.
      if (fileAssetPath != "") {
        // The asset-relative path is appended directly after the provider authority, so the shared
        // URI names the same file that setWallpaper opens from assets.
        Uri uri = Uri.parse("content://com.mivorio.dev64253.app181423.provider.FileAssetProvider/"+fileAssetPath);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    
    return null;
  }
  
  /**
   * Maps a page index to an asset path through the Gallery9116_photo_files array; for example, an
   * entry "a.jpg" becomes "Gallery9116/gallery_181423_64253_9116/a.jpg", while a negative index,
   * one past the end or a blank entry gives an empty string.
   */
  private String photoPath(final int index) {    
    Resources res = getResources();
    String path = "";
    String[] files = res.getStringArray(R.array.Gallery9116_photo_files);
    if (index >= 0 && index < files.length && !files[index].equals("")) {
      path = "Gallery9116/gallery_181423_64253_9116/" + files[index];
    }
    
    return path;
  }
  
  /**
   * The bounds check against the adapter count lets callers pass neighbouring positions freely;
   * instantiateItem is used to reach the fragment for that page.
   */
  final void updateFragment(int idx, boolean captionVisible, boolean enableOption) {
    if (idx >=0 && idx < pagerAdapter.getCount()) {    
      PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, idx);
      if (fragment != null) {
        fragment.setCaptionVisible(captionVisible, enableOption);
        
      }
    }
  }
  
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Keep the caption state of the current and next page in sync while scrolling
    updateFragment(position, captionVisible, false);
    // On the last page, position + 1 equals the count, and updateFragment's bounds check ignores
    // it.
    updateFragment(position + 1, captionVisible, false);
  }
  
  @Override
  public final void onPageScrollStateChanged(int position) {
    
  }
  
  @Override
  public final void onPageSelected(int position) {
    // A newly selected page first has the pager's photo scales reset, then receives the current
    // caption state.
    pager.resetPhotoScales();
    updateFragment(position, captionVisible, false);
  }
  
  @Override
  protected Dialog onCreateDialog(int id){
    Dialog dialog;
    
    switch(id) {
    // Id 0 is the about dialog opened through showDialog(0); if the package lookup fails, null is
    // returned and no dialog is shown.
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
    
    if (inflater != null) {
      inflater.inflate(R.menu.photo_viewer_options_menu, menu);
      
      if (menu != null) {
        // The menu resource is inflated in full, and entries for disabled features are then
        // removed.
        if (!wallpaperEnabled) {
          menu.removeItem(R.id.set_as_wallpaper);
        }
        
        if (!shareEnabled) {
          menu.removeItem(R.id.share);
        }
      }
    }
    
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    /* Handle item selection */
    boolean handled = true;
    
    switch (item.getItemId()) {
    case R.id.about:
      showDialog(0);
      break;
    case R.id.set_as_wallpaper:  
      setWallpaper(pager.getCurrentItem());
      break;
    case R.id.share:
      startActivity(createShareIntent(pager.getCurrentItem()));
      break;
    default:
      // Unrecognised ids go to MenuHandler first, and the superclass result then becomes the
      // return value.
      MenuHandler.handleMenuItem(item);
      handled = super.onOptionsItemSelected(item);
      break;
    }
    
    return handled;
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      // Entries are told apart by group id (1 for wallpaper, 3 for share) because every item id is
      // 0, which is why onContextItemSelected switches on getGroupId.
      menu.add(1,0,0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3,0,0, R.string.photo_context_menu_share);
    }
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean retval;
    int item_position = pager.getCurrentItem();
    
    // Any group other than 1, 2 or 3 is returned straight from the superclass; handled groups fall
    // through and report true.
    if (item_position != -1) {
      switch (item.getGroupId()) {
      case 1:
        /* Set as wallpaper */
        if (wallpaperEnabled) {
          setWallpaper(item_position);
        }
        break;
      case 2:
        break;
      case 3:
        /* Share code*/
        if (shareEnabled) {
          Intent intent = createShareIntent(item_position);
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      default:
        retval = super.onContextItemSelected(item);
        return retval;
      }
      retval = true;
    } else {
      retval = super.onContextItemSelected(item);
    }
    
    return retval;
  }
  
  private void setWallpaper(int item_position) {
    if (wallpaperEnabled) {
      String fileAssetPath = photoPath(item_position);
      if (fileAssetPath != "") {
        try {
          // The flag is raised before setStream, so a broadcast that arrives during the write is
          // still recognised as ours.
          settingWallpaper = true;
          AssetManager assets = getResources().getAssets();
          InputStream im = assets.open(fileAssetPath);
          WallpaperManager wpm = WallpaperManager.getInstance(this);
          try {
            wpm.setStream(im);
          } finally {
            // Closing in finally releases the asset stream whether or not setStream throws.
            im.close();
          }
        } catch (IOException e) {
          // Couldn't set wallpaper
          settingWallpaper = false;
          showToast("Failed to set wallpaper.");
        }
      }
    }
  }
  
  /* Save whether captions are visible. */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    
    if (savedInstanceState != null) {
      savedInstanceState.putBoolean("CaptionState", captionVisible);
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Restore UI state from the savedInstanceState.
    
    if (savedInstanceState != null) {
      // Read before calling super so that captionVisible is already set while the superclass
      // restores views and fragments.
      captionVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  private class WallpaperReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Changes made by other apps also send this broadcast; the flag filters them out, and
      // resetting it makes the toast appear once per change.
      if (settingWallpaper) {
        String msg = getText(R.string.photo_wallpaper_set).toString();
        showToast(msg);
        settingWallpaper = false;
      }
    }
  }
  
  void showToast(String msg) {
    // Null or empty messages are ignored, and all other text goes through the single reused toast.
    if (msg != null && msg.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(msg);
        toast.show();
      }
    }
  }

  /* Hides the action bar's progress, as the feed screens do */
  final void hideLoading() {
    ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
    if (actionbar != null) {
      actionbar.setProgressBarVisibility(View.GONE);
    }
  }
}
