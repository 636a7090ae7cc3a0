package com.mivorio.dev64253.app181423;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * This class acts as a factory method for generating the About box.
 */
final class AboutDialogFactory {

	/**
	 * Creates a dialog containing information about the application version.
	 * @param context the activity context in which the dialog is created
	 * @return a AlertDialog containing the about information for the application version.
	 * @throws PackageManager.NameNotFoundException if package information for the calling context is not available.
	 */
	static AlertDialog createAboutDialog(final Context context) throws PackageManager.NameNotFoundException {
		PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		String title = String.format("About %s", context.getString(R.string.app_name));

		// Create a style context for the dialog so we don't use the default one
		Context style = new ContextThemeWrapper(context, R.style.AboutDialog);
		
		final View view = View.inflate(style, R.layout.about_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.app_version);
		if (tv != null) {
			// Version text may contain HTML formatting
			tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, pi.versionName)));
		}
		tv = (TextView) view.findViewById(R.id.app_developer);
		if (tv != null) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
			tv.setVisibility(View.VISIBLE);
		}
		
		final View.OnClickListener clicker = new AboutLinkListener(context);

		View separator = view.findViewById(R.id.about_separator);
		if (separator != null) {
			separator.setVisibility(View.GONE);
		}
		
		if ((tv = (TextView) (view.findViewById(R.id.about_mivorio))) != null) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb)));
		}
		
		View v;
		v = view.findViewById(R.id.mivorio_logo);
		if (v != null) {
			v.setOnClickListener(clicker);
		}
		v = view.findViewById(R.id.mivorio_banner);
		if (v != null) {
			v.setOnClickListener(clicker);
		}
		return new AlertDialog.Builder(style)
			.setTitle(title)
			.setView(view)
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.ic_launcher_icon).create();
	}
}
