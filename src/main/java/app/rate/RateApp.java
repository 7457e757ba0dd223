/*
 * Shows a single rate-or-feedback dialog and records the user's answer in the private
 * SharedPreferences file RateThisApp. The constructor loads the opt-out flag into optedOut. Both
 * dialog buttons launch an external activity and then write opt-out true through persistOptOut,
 * which leaves the field unchanged, so refreshOptOut must be called to reread it. A weak reference
 * to the shown dialog stops showDialog from opening a second copy while one is reachable, and it
 * is cleared on dismiss or back. A separate counter is read and written through getRateCount and
 * setRateCount.
 */
package app.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public class RateApp {

	public String feedbackEmail = "feedback@company.example";
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;

	public View dialogView;

	/**
	 * Cached copy of the stored flag, refreshed only by the constructor and refreshOptOut.
	 */
	public boolean optedOut = false;



	public Config config = new Config();
	/**
	 * Weak, so the dialog and the context it holds can be collected; null until the first
	 * showDialog.
	 */
	public WeakReference<AlertDialog> dialogRef = null;


	public RateApp(Context context) {

		prefs = context.getSharedPreferences("RateThisApp",
				Context.MODE_PRIVATE);
		optedOut = prefs.getBoolean("rta_opt_out", false);



	}

	public int getRateCount() {
		return prefs.getInt("rate_us_counts", 0);
	}

	public void setRateCount(int rateCount) {
		// apply writes to disk asynchronously, but a following getRateCount already sees the new
		// value through the same SharedPreferences object.
		editor = prefs.edit();

		editor.putInt("rate_us_counts", rateCount);
		editor.apply();

	}

	public void showDialog(final Context context, final String appPackage, final String appName) {
		// A reachable dialog means one is still showing or not yet collected, so the call returns
		// without building another.
		if (dialogRef != null && dialogRef.get() != null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);


		dialogView = inflater.inflate(Layouts.rate_app_dailog, null);
		builder.setView(dialogView);
		dialogView.findViewById(Ids.suggestion).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Probes whether the named mail app package is installed; if it is
							// not, NameNotFoundException leads to a chooser over any app that
							// accepts the intent.
							context.getPackageManager().getApplicationInfo("com.google.android.gm", 1);
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.setType("text/email");
							emailIntent.putExtra(Intent.EXTRA_EMAIL,
									new String[]{feedbackEmail});
							emailIntent.putExtra(Intent.EXTRA_SUBJECT,
									appName + " - Feedback");
							emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear ...,");
							emailIntent.setPackage("com.google.android.gm");
							context.startActivity(emailIntent);
						}
						catch (PackageManager.NameNotFoundException e) {
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.setType("text/email");
							emailIntent.putExtra(Intent.EXTRA_EMAIL,
									new String[]{feedbackEmail});
							emailIntent.putExtra(Intent.EXTRA_SUBJECT,
									appName + " - Feedback");
							emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear ...,");
							context.startActivity(Intent.createChooser(
									emailIntent, "Send Feedback:"));

						}
						// Reached after either branch, so opening a feedback mail also opts the
						// user out.
						persistOptOut(context, true);

					}
				});


		dialogView.findViewById(Ids.rateus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "market://details?id=" + appPackage;

						// A non-empty config.url replaces the store URL.
						if (!TextUtils.isEmpty(config.url)) {
							url = config.url;
						}
						// If the market or configured URL has no handler, the web store page for
						// appPackage opens instead, whether or not config.url was set.
						try {
							context.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri.parse(url)));
						}
						catch (ActivityNotFoundException e) {
							context.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ appPackage)));
						}
						persistOptOut(context, true);
					}
				});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing lets the next showDialog build a new dialog.
				dialogRef.clear();
			}
		});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Returning true consumes the back key after the dialog is cancelled and the
					// reference cleared.
					dialog.cancel();
					dialogRef.clear();
					return true;
				} else {
					return false;
				}
			}
		});

		// builder.show creates and displays the dialog; only a weak reference to it is kept.
		dialogRef = new WeakReference<>(builder.show());

		dialogRef.get().getButton(DialogInterface.BUTTON_NEGATIVE)
				.setTextColor(
						ContextCompat.getColor(context,
								Colors.rate_us_color));
		dialogRef.get().getButton(DialogInterface.BUTTON_POSITIVE)
				.setTextColor(
						ContextCompat.getColor(context,
								Colors.rate_us_color));
	}



	/**
	 * Opens the same RateThisApp file through the given context rather than through prefs;
	 * optedOut is not updated.
	 */
	public final void persistOptOut(final Context context, final boolean optOut) {
		final SharedPreferences.Editor editor = context
				.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("rta_opt_out", optOut);
		editor.apply();
	}


	/**
	 * With url left null, the rate button opens the market details URL.
	 */
	public static class Config {

		/** Replaces the store URL when non-empty. */
		public String url = null;

		/**
		 * Instantiates a new config.
		 */
		public Config() {
			this(7, 10);
		}

		/**
		 * Instantiates a new config.
		 *
		 * @param minimumLaunch the minimum launch
		 * @param minimumDays the minimum days
		 */
		public Config(int minimumLaunch, int minimumDays) {

		}
	}

	/**
	 * Rereads the stored flag, updates optedOut and returns the new value.
	 */
	public boolean refreshOptOut() {
		return optedOut = prefs.getBoolean("rta_opt_out", false);
	}

}
