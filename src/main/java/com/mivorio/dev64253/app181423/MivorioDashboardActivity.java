/*
 * Dashboard screen whose buttons, held in a ScrollableDashboardLayout, map by child position to
 * class names in the activity_classes array. A name that resolves to an Activity subclass is
 * started with CLEAR_TOP; any other class is instantiated and every declared method named
 * runIntent is called with this activity. The screen also provides an about dialog and a hint
 * toast for the home button, and on destroy it detaches background callbacks and removes every
 * view under RootView.
 */
package com.mivorio.dev64253.app181423;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.mivorio.widget.ScrollableDashboardLayout;
import com.markupartist.android.widget.ActionBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import junit.framework.Assert;

public class MivorioDashboardActivity extends Activity implements View.OnClickListener {
  private boolean animateTransitions = true;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.mivorio_dashboard);
    // Only apply the slide transition on Android 2.3.x and earlier
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    final ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
    if (actionbar != null) {
      // The home item has no Intent, because the dashboard is already the home screen.
      actionbar.setHomeAction(actionbar.newHomeItem().setIcon(R.drawable.ic_title_home_default).setIntent(null));
    }
  }
  
  @Override
  protected void onStart(){
    super.onStart();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Views are unbound before the activity is let go, and the explicit collection request
    // follows.
    unbindViews(findViewById(R.id.RootView));
    System.gc();
  }
  /**
   * Clears the background callback of the given view and its children
   * and removes all child views. This helps free up memory when the
   * activity shuts down.
   */
  private void unbindViews(View v) {
    if (v.getBackground() != null) {
      // Clearing the callback drops the drawable's reference back to its view.
      v.getBackground().setCallback(null);
    }
    if (v instanceof ViewGroup) {
      // Children are visited before removeAllViews, so every descendant has its background cleared
      // before it is detached.
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        unbindViews(((ViewGroup) v).getChildAt(i));
      }
      ((ViewGroup) v).removeAllViews();
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int id){
    Dialog dialog;

    switch(id) {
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
    inflater.inflate(R.menu.default_options_menu, menu);
    
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    
    switch (item.getItemId()){
    case R.id.about:
      showDialog(0);
      handled = true;
      break;
    case R.id.actionbar_item_home:
      // Places the toast just under the action bar: for a 48-pixel bar it appears 53 pixels from
      // the top and 5 from the left.
      final int toastYPos = (int)getResources().getDimension(R.dimen.actionbar_height) + 5;
      Toast t = Toast.makeText(this, R.string.dashboard_home_msg, Toast.LENGTH_LONG);
      t.setGravity(Gravity.TOP | Gravity.LEFT, 5, toastYPos);
      t.show();
      handled = true;
      break;
    default:
      if (!handled) {
        // Let the app handler or superclass have its turn.
        MenuHandler.handleMenuItem(item);
        handled = super.onOptionsItemSelected(item);
      }
    }
    
    return handled;
  }
  
  @Override
  public void onClick(View v) {
    String pckg = getPackageName();
    
    // Only buttons that sit directly in the dashboard layout trigger navigation; other clicks are
    // ignored.
    if (v instanceof Button && v.getParent() instanceof ScrollableDashboardLayout) {
      final Resources resources = getResources();
      
      String[] className = resources.getStringArray(R.array.activity_classes);
      
      Button b = (Button)v;
      ScrollableDashboardLayout llo = (ScrollableDashboardLayout)findViewById(R.id.dashboard_layout);
      // The button's child position is its array index, so the third button launches className[2].
      int index = llo.indexOfChild(b);
      
      try {
        // An index past the end throws from this assertion, and none of the catch clauses below
        // handle that error.
        Assert.assertTrue("Calculated item position too large for number of items in activity_classes array.",
            index < className.length);
        
        if (index < className.length) {
          String className_item = className[index];
          Class<Activity> activity = Activity.class;
          
          // Array entries are short names resolved inside this app's package, for example "Foo"
          // becomes the package name followed by ".Foo".
          String qn = pckg + "." + className_item;
          Class cls = Class.forName(qn);
          
          if (activity.isAssignableFrom(cls)) {
            Intent myIntent = new Intent(this, cls);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Add the flag
            startActivity(myIntent);
          } else {
            // Not an activity: instantiate it and call its runIntent methods
            Object o = cls.newInstance();
            Method[] methods = cls.getDeclaredMethods();
            
            for (Method method : methods) {
              if (method.getName().equals("runIntent")) {
                try {
                  method.invoke(o, this);
                } catch (InvocationTargetException e) { }
              }
            }
            
          }
        }
      } catch (ClassNotFoundException  e) {
      } catch (InstantiationException e) {
      } catch (IllegalAccessException e) {
      }
    }
      
  }
  
  /**
   * Builds an Intent to launch this activity.
   * @param context Context to use when launching this activity.
   * @return Intent to launch this activity.
   */
  public static Intent createIntent(Context context) {
    Intent intent = new Intent(context, MivorioDashboardActivity.class);
    // CLEAR_TOP brings an existing dashboard forward and closes the screens above it, instead of
    // stacking another copy.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Add the flag
    return intent;
  }
}
