package com.markupartist.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivorio.dev64253.app181423.R;

/**
 * The app's own action bar: home button, title or list of sections, progress and actions.
 */
public class ActionBar extends LinearLayout implements View.OnClickListener {
	private final Button homeButton;
	private final TextView title;
	private final Spinner list;
	private final View progress;
	private final LinearLayout actions;
	private final Menu menu;

	/**
	 * Inflates R.layout.actionbar into this bar, so every findViewById below needs that layout to
	 * hold the id. If an id is missing, the field is null and fails on first use. The PopupMenu is
	 * never shown; it only supplies the Menu that backs each ActionItem.
	 */
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.actionbar, this);
		homeButton = (Button) findViewById(R.id.actionbar_home_btn);
		title = (TextView) findViewById(R.id.actionbar_title);
		list = (Spinner) findViewById(R.id.actionbar_list);
		progress = findViewById(R.id.actionbar_progress);
		actions = (LinearLayout) findViewById(R.id.actionbar_actions);
		menu = new PopupMenu(context, this).getMenu();
	}

	/** Sets the title. */
	public final void setTitle(String text) {
		title.setText(text);
	}

	/** Sets the navigation mode: 1 shows the list instead of the title. */
	public final void setNavigationMode(int mode) {
		// Any mode other than 1 shows the title, so the list and the title are never visible
		// together.
		list.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		title.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
	}

	public final void setListNavigationCallbacks(SpinnerAdapter adapter, AdapterView.OnItemSelectedListener listener) {
		list.setAdapter(adapter);
		list.setOnItemSelectedListener(listener);
	}

	/** Selects an entry of the list. */
	public final void setSelectedNavigationItem(int position) {
		list.setSelection(position);
	}

	/** Adds an action button. */
	public final void addAction(ActionItem action) {
		// The button is kept on the action so that ActionItem.setEnabled can still reach it after
		// it is added.
		action.view = button(action);
		actions.addView(action.view);
	}

	/** Sets the home button. */
	public final void setHomeAction(ActionItem action) {
		// The one home button is reused, so a later call replaces the tag and listener, and the
		// last action set wins.
		action.view = homeButton;
		show(homeButton, action);
		homeButton.setTag(action);
		homeButton.setOnClickListener(this);
		homeButton.setVisibility(View.VISIBLE);
	}

	/** Sets the progress spinner's visibility. */
	public final void setProgressBarVisibility(int visibility) {
		progress.setVisibility(visibility);
	}

	/** The bar's menu, that R.menu.actionbar is inflated into. */
	public final Menu getMenu() {
		return menu;
	}

	/** The menu's home item, or null. */
	public final ActionItem getHomeItem() {
		MenuItem item = menu.findItem(R.id.actionbar_item_home);
		return item == null ? null : new ActionItem(item);
	}

	/** Makes the menu's home item the home button. */
	public final void setHomeActionFromMenu() {
		ActionItem item = getHomeItem();
		if (item != null)
			setHomeAction(item);
	}

	/** A new home item. */
	public final ActionItem newHomeItem() {
		return newActionItem(R.id.actionbar_item_home);
	}

	/** A new action item with that id. */
	public final ActionItem newActionItem(int id) {
		// Each call adds a new item with an empty title. ActionItem.setIcon sets the title shown
		// under the icon.
		return new ActionItem(menu.add(Menu.NONE, id, Menu.NONE, ""));
	}

	/** Shows the action's icon, and its title under it. */
	private static void show(Button button, ActionItem action) {
		button.setCompoundDrawablesWithIntrinsicBounds(null, action.item.getIcon(), null, null);
		button.setTextSize(12);
		// 4 dp in pixels, truncated. For example, density 1.5 gives 6 px, so the padding is 12 px
		// at the sides and 6 px at the top and bottom.
		int pad = (int) (4 * button.getResources().getDisplayMetrics().density);
		button.setPadding(2 * pad, pad, 2 * pad, pad);
		button.setText(action.item.getTitle());
	}

	private Button button(ActionItem action) {
		Button button = new Button(getContext());
		show(button, action);
		// The enabled state is copied once here; later changes go through ActionItem.setEnabled
		// and action.view.
		button.setEnabled(action.item.isEnabled());
		button.setTag(action);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		// The tag is always the ActionItem set by button() or setHomeAction. A listener wins over
		// the item's intent, and the intent wins over the activity's onOptionsItemSelected. With
		// no listener and no intent, and a context that is not an Activity, a click does nothing.
		ActionItem action = (ActionItem) v.getTag();
		if (action.listener != null) {
			action.listener.onMenuItemClick(action.item);
			return;
		}
		Intent intent = action.item.getIntent();
		if (intent != null)
			getContext().startActivity(intent);
		else if (getContext() instanceof Activity)
			((Activity) getContext()).onOptionsItemSelected(action.item);
	}
}
