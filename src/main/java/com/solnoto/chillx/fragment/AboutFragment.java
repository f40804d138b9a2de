/*
 * Shows the about screen with a bolded description, a version label and links to the terms and
 * privacy policy, and runs an update check. Tapping the update button runs UpdateCheckTask, which
 * reports back through onTaskResult. When a newer version code arrives, the download URL and
 * version code are kept in fields and a confirmation dialog tagged updateAppDialog is shown. The
 * dialog's negative-dismiss callback then either opens the store listing or enqueues an APK
 * download, and it checks DownloadManager status so a second download is not started while one is
 * running.
 */
package com.solnoto.chillx.fragment;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.TermsServicesActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.api.ApiRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.parse.VersionParser;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.UpdateCheckTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.DownloadHelper;
import com.solnoto.chillx.util.ViewUtils;

/**
 * 
 * Displays information about the application, links to the terms and the
 * privacy policy, and checks for updates.
 * 
 * 
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener, AlertDialogFragment.DialogListener, ItemsCallback {

	private static final String TAG17 = AboutFragment.class.getSimpleName();

	private TextView descText;
	private TextView termsText;

	private TextView privacyText;

	Button updateButton;
	private TextView versionText;
	private ProgressBar loadingProgress;
	/**
	 * Id returned by the last enqueue from this fragment, also handed to the application through
	 * setDownloadAppId.
	 */
	private long downloadId;

	/**
	 * Set only when a newer version is reported; while it stays null, the update dialog leads to
	 * the store listing instead of a direct download.
	 */
	private String apkUrl;
	private int latestVersionCode;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_about_cinefun, container, false);

		descText = (TextView) v.findViewById(R.id.txtAboutCinefunDesc);
		descText.setMovementMethod(new ScrollingMovementMethod());

		termsText = (TextView) v.findViewById(R.id.txtTermsServices);
		termsText.setOnClickListener(this);

		privacyText = (TextView) v.findViewById(R.id.txtPrivacyPolicy);
		privacyText.setOnClickListener(this);

		versionText = (TextView) v.findViewById(R.id.txtversionNo);

		updateButton = (Button) v.findViewById(R.id.btnUpdate);
		updateButton.setOnClickListener(this);

		loadingProgress = (ProgressBar) v.findViewById(R.id.loading_apk_file);

		// add styling to first part of the description
		SpannableString str = new SpannableString(ActivityUtils.findResources(this).getString(R.string.about_chillX_fragment_description));
		StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
		// Bolds the first app_name.length() characters, so the description string must begin with
		// the app name and be at least that long, or setSpan throws.
		str.setSpan(boldStyle, 0, getString(R.string.app_name).length(), 0);

		descText.setText(str);
		ViewUtils.underline(termsText);
		versionText.setText("2.4.0");
		ViewUtils.underline(privacyText);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btnUpdate:
				// The button stays hidden and the spinner shown until onTaskResult restores both,
				// which also keeps a second check from starting while one is in flight.
				updateButton.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.VISIBLE);
				AsyncTaskRunner.executeTask(new UpdateCheckTask(ActivityUtils.findApplication(this), this));
				break;
			case R.id.txtTermsServices:
				Intent intentSer = new Intent(ActivityUtils.findActivity(this), TermsServicesActivity.class);
				startActivity(intentSer);
				break;
			case R.id.txtPrivacyPolicy:
				Bundle bundle = new Bundle();
				// The privacy document address is built from the legal base URL and passed to
				// WebActivity under the url extra.
				bundle.putString("url", ApiRequest.legalUrl + "PrivacyPolicy.pdf");
				Intent intentWeb = new Intent(ActivityUtils.findActivity(this), WebActivity.class);
				intentWeb.putExtras(bundle);
				startActivity(intentWeb);
				break;
		}

	}

	@Override
	public final void onTaskResult(Object[] values) {
		// Both views are restored before the result is inspected, so the screen recovers even when
		// the result is not a VersionInfo.
		updateButton.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);

		if (values[0] instanceof VersionParser.VersionInfo) {
			VersionParser.VersionInfo versionInfo = (VersionParser.VersionInfo) values[0];
			if (versionInfo != null) {
				// Only a strictly larger version code counts as an update; an equal or lower code
				// falls to the already-updated branch.
				if (versionInfo.latestVersion > ActivityUtils.findApplication(this).getVersionCode()) {
					apkUrl = versionInfo.appUri;
					latestVersionCode = versionInfo.latestVersion;
					Resources res = ActivityUtils.findActivity(this).getResources();
					// The file size is formatted into the message, and the dialog tag given here
					// is used later to find and dismiss the dialog.
					AlertDialogFragment.newInstance(this, res.getString(R.string.update_chillx),
								String.format(res.getString(R.string.update_chillx_msg), versionInfo.fileSize),
								res.getString(R.string.no), res.getString(R.string.yes), true)
								.show(getFragmentManager(), "updateAppDialog");
				} else {
					// An apiVersion of -1 suppresses the up-to-date toast, so in that case the
					// check ends silently.
					if (versionInfo.apiVersion != -1) {
						Toast.makeText(ActivityUtils.findApplication(this), getString(R.string.about_us_updated_already), Toast.LENGTH_SHORT).show();
					}
				}

			}
		}
	}

	@Override
	public final void onPositiveClick(String tag, int index) {

	}

	@Override
	public final void onPositiveDismiss(String tag) {
		// Only the update dialog is handled, and on this path it is just closed without starting
		// anything.
		if (tag.equals("updateAppDialog")) {
			android.support.v4.app.DialogFragment alertDialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("updateAppDialog");
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
		}
	}

	@Override
	public final void onNegativeDismiss(String tag) {
		if (tag.equals("updateAppDialog")) {
			// With no direct APK URL, the user is sent to the store listing for this package name,
			// and the second intent is the web fallback used when no app handles the market
			// scheme.
			if (apkUrl == null) {
				final String appName = ActivityUtils.findApplication(this).getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + appName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
				}
			} else {
				ChillX app = ActivityUtils.findApplication(this);
				// A zero id means the application holds none in memory, so the last stored id is
				// read from CINE_PREFS before its status is checked.
				if (app.downloadAppId == 0) {
					SharedPreferences prefs = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
					app.downloadAppId = prefs.getLong("downloadAppId", 0);
				}
				int downloadStatus = getDownloadStatus(app.downloadAppId);
				// Only STATUS_RUNNING blocks a new request. A missing download (-1), or a pending,
				// paused, failed or finished one, leads to a fresh enqueue.
				boolean isDownloading = downloadStatus == DownloadManager.STATUS_RUNNING;
				if (!isDownloading) {
					downloadId = DownloadHelper.enqueueDownload(ActivityUtils.findApplication(this), apkUrl, latestVersionCode);
					ActivityUtils.findApplication(this).setDownloadAppId(downloadId);
				} else {
					Toast.makeText(ActivityUtils.findApplication(this), getResources().getString(R.string.file_downloading), Toast.LENGTH_SHORT)
							.show();
				}
			}
			// The dialog is dismissed on both branches once the choice has been handled.
			android.support.v4.app.DialogFragment alertDialog = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("updateAppDialog");
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
		}
	}

	@Override
	public final void onNegativeClick(String tag, int index) {
	}

	/**
	 * Gets the status of the download represented by downloadId
	 * 
	 * <p>
	 * DownloadManager.STATUS_FAILED<br>
	 * DownloadManager.STATUS_PAUSED<br>
	 * DownloadManager.STATUS_PENDING<br>
	 * DownloadManager.STATUS_RUNNING<br>
	 * DownloadManager.STATUS_SUCCESSFUL
	 * 
	 * @param downloadId the download to look up
	 * @return the status, or -1 if the download is not found
	 */
	private int getDownloadStatus(long downloadId) {

		// Filtering on one id leaves the cursor with at most one row, so an id of 0 or one the
		// manager no longer knows gives an empty cursor and -1.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);

		DownloadManager manager = (DownloadManager) ActivityUtils.findActivity(this).getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(query);

		try {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				return cursor.getInt(columnIndex);
			}

			// When cursor is empty return -1.
			return -1;

		} finally {
			// Cursor is always closed.
			cursor.close();
		}

	}

}
