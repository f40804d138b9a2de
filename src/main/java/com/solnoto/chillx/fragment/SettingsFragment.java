/*
 * Builds the settings screen: it inflates the layout, fills each control from the Settings2 object
 * held by UserPrefs, and registers itself as the one listener for clicks, checkbox changes, the
 * volume seek bar and the clear-history alert. Choices that need a picker (streaming quality,
 * stream and download networks, data usage limits, notification frequency) open a title-less
 * Dialog built in onClick or onCheckedChanged. Each dialog's own anonymous listeners write into
 * prefs and then call the matching update*Text method to refresh the button label. The volume bar
 * mirrors the music stream volume through AudioManager: it is read in onResume and written back on
 * each progress change. onCreateView must run first, since every handler relies on the views,
 * prefs and audioManager it assigns.
 */
package com.solnoto.chillx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.SettingsActivity;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.model.Settings2.StreamingQuality;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

/**
 * One instance is the listener for every control it wires, so onClick and onCheckedChanged switch
 * on the view id to tell the sources apart; ids not listed in a switch are ignored.
 */
public class SettingsFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, AlertDialogFragment.DialogListener  {

	private static final String TAG = SettingsFragment.class.getSimpleName();

	private CheckBox autoUpdateCheckbox;

	CheckBox receiveNotificationCheckbox;

	private View streamQualityRow, langPrefsRow, streamUsingRow,
			downloadUsingRow, dataUsageRow, clearHistoryRow;

	private ImageView chillxSelectedIcon, fbSelectedIcon, gplusSelectedIcon;

	private View chillxRow, facebookRow, gplusRow, autoUpdateRow, receiveNotificationRow;

	private SeekBar volumeSeekBar;

	Button streamingQualityButton;

	private Button langPreferenceButton,
			streamUsingButton, downloadUsingButton, dataUsageButton;

	private TextView watchVideoText;

	/**
	 * Besides supplying prefs, its login fields (mobile number, Facebook user id, Google+ token)
	 * decide which account icons show and whether an account row opens the login screen.
	 */
	private UserPrefs userSession;

    private AudioManager audioManager;

	/**
	 * Taken from userSession in onCreateView; every dialog reads its starting state from here and
	 * writes the user's choice back here, so it must be assigned before any handler runs.
	 */
	Settings2 prefs;

	/**
	 * Reassigned each time the streaming quality dialog opens, pointing at that dialog's radios;
	 * the dialog's listeners read these fields, so they refer to the most recently built dialog.
	 */
	RadioButton autoRadio, hdRadio, highRadio, mediumRadio, lowRadio;

	/**
	 * Same pattern for the notification frequency dialog built in onCheckedChanged.
	 */
	RadioButton dailyRadio, weeklyRadio, monthlyRadio;

	/**
	 * Filled when the data usage, download or stream dialog is built; the OK handlers of those
	 * dialogs read the checked state from these fields.
	 */
	CheckBox fiveHundredMbCheckbox, oneGbCheckbox, twoGbCheckbox,
			threeGbCheckbox, downloadWifiCheckbox, downloadDataPackCheckbox,
			streamWifiCheckbox, streamDataPackCheckbox;

	/**
	 * Set by the frequency dialog's OK handler and read by its Cancel handler.
	 */
	boolean notificationConfirmed;
	
	/**
	 * Raised just before the initial setChecked(true) in onCreateView; onCheckedChanged clears it
	 * and returns early on the next notification-checkbox callback, so restoring a saved "on"
	 * state does not open the frequency dialog.
	 */
	private boolean ignoreNotificationChange;

    /**
     * Kept so the dismiss callbacks can close the clear-history confirmation that reports to them.
     */
    private AlertDialogFragment confirmDialog;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_settings, container,
				false);

		autoUpdateCheckbox = (CheckBox) view
				.findViewById(R.id.checkboxAutoUpdate);

		// Registered before the initial state is applied further down, so that setChecked call
		// re-enters onCheckedChanged, which writes the same auto-update value back into prefs.
		autoUpdateCheckbox.setOnCheckedChangeListener(this);

		receiveNotificationCheckbox = (CheckBox) view
				.findViewById(R.id.checkboxReceiveNotification);

		// Also registered before its initial setChecked, which is why ignoreNotificationChange is
		// raised further down.
		receiveNotificationCheckbox.setOnCheckedChangeListener(this);

		clearHistoryRow = view.findViewById(R.id.rlClearSearchHistory);

		chillxRow = view.findViewById(R.id.rlChillX);

		facebookRow = view.findViewById(R.id.rlFacebook);

		gplusRow = view.findViewById(R.id.rlGplus);

		volumeSeekBar = (SeekBar) view.findViewById(R.id.seekBarVolume);

		streamingQualityButton = (Button) view
				.findViewById(R.id.btStreamingQuality);

		langPreferenceButton = (Button) view.findViewById(R.id.btLangPreference);

		streamUsingButton = (Button) view.findViewById(R.id.btStreamUsing);

		downloadUsingButton = (Button) view.findViewById(R.id.btDownloadUsing);

		dataUsageButton = (Button) view.findViewById(R.id.btDataUsageAlert);

		watchVideoText = (TextView) view
				.findViewById(R.id.tvWatchVideoTutorial);

		autoUpdateRow = view.findViewById(R.id.rlAutoUpdateApp);

		receiveNotificationRow = view
				.findViewById(R.id.rlReceiveNotification);

		streamQualityRow = view.findViewById(R.id.rlStreamQuality);

		langPrefsRow = view.findViewById(R.id.rlLangPrefs);

		streamUsingRow = view.findViewById(R.id.rlStreamUsing);

		downloadUsingRow = view.findViewById(R.id.rlDownloadUsing);

		dataUsageRow = view.findViewById(R.id.rlDataUsageAlert);

		chillxSelectedIcon = (ImageView) view.findViewById(R.id.ivChillxSelected);

		fbSelectedIcon = (ImageView) view.findViewById(R.id.ivfbSelected);

		gplusSelectedIcon = (ImageView) view
				.findViewById(R.id.ivgPlusSelected);

		// The account icons, the labels and every dialog below read from this UserPrefs instance
		// and its settings object.
		userSession = UserPrefs.getInstance(ActivityUtils.getApplication(this));

		prefs = userSession.settings;

		if (prefs.isAutoUpdateApp()) {
			autoUpdateCheckbox.setChecked(true);
		} else {
			autoUpdateCheckbox.setChecked(false);
		}

		// Any stored type other than TYPE_ONE counts as notifications on; TYPE_ONE is what
		// onCheckedChanged stores when the box is unchecked.
		if (prefs.getReceiveNotificationType() != Settings2.NotificationType.TYPE_ONE) {
			
			// Skips the frequency prompt fired by setting the initial checked state
			ignoreNotificationChange = true;

			receiveNotificationCheckbox.setChecked(true);

		} else {
			receiveNotificationCheckbox.setChecked(false);
		}

		// These prefs flags can only make an icon visible; the session checks further down run
		// afterwards and set each icon's final visibility either way.
		if (prefs.isChillxAccount()) {
			chillxSelectedIcon.setVisibility(View.VISIBLE);
		}

		if (prefs.isFbAccount()) {
			fbSelectedIcon.setVisibility(View.VISIBLE);
		}

		if (prefs.isGoogleAccount()) {
			gplusSelectedIcon.setVisibility(View.VISIBLE);
		}

		// Placeholder text; the switch below overwrites it with a localized label and falls back
		// to the Auto label for any value it does not list.
		streamingQualityButton.setText(prefs.getStreamingQuality().name());

		switch (prefs.getStreamingQuality()) {

		case High:
			streamingQualityButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.video_quality_high));
			break;

		case Medium:
			streamingQualityButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.video_quality_medium));
			break;

		case Low:
			streamingQualityButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.video_quality_low));
			break;

		case Auto:
			streamingQualityButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.video_quality_auto));
			break;

		case TvHD:
			streamingQualityButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.video_quality_tv_hd));
			break;

		default:
			streamingQualityButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.video_quality_auto));
			break;
		}

		// Language.fromCode maps the stored language code to the label resource shown on the button.
		langPreferenceButton.setText(ActivityUtils
				.findActivity(this)
				.getResources()
				.getString(
						LanguageFragment.Language.fromCode(prefs.getLanguage()).labelRes));


		updateDownloadUsingText();

		updateStreamUsingText();

		updateDataUsageText();

        audioManager = (AudioManager) ActivityUtils.findActivity(this).getSystemService(Context.AUDIO_SERVICE);

        int maxVal = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The seek bar range equals the device's maximum music-stream volume, so progress maps one
        // to one onto volume steps; a maximum of 15 gives progress values 0 to 15.
        volumeSeekBar.setMax(maxVal);

        // A non-null mobile number, Facebook user id or Google+ token shows the tick for that
        // account, and a null hides it, whatever the prefs flags above said.
        if (UserPrefs.getInstance(ActivityUtils.getApplication(this)).getMobileNumber() != null) {
            chillxSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            chillxSelectedIcon.setVisibility(View.GONE);
        }

        if (UserPrefs.getInstance(ActivityUtils.getApplication(this)).getFbUserId() != null) {
            fbSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            fbSelectedIcon.setVisibility(View.GONE);
        }

		if (UserPrefs.getInstance(ActivityUtils.getApplication(this)).getGPlusToken() != null) {
            gplusSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            gplusSelectedIcon.setVisibility(View.GONE);
        }

		// Both a row and the button inside it are wired to this fragment; onClick groups each such
		// pair under one case, so tapping either opens the same picker.
		clearHistoryRow.setOnClickListener(this);

		chillxRow.setOnClickListener(this);

		facebookRow.setOnClickListener(this);

		gplusRow.setOnClickListener(this);

		streamUsingButton.setOnClickListener(this);

		downloadUsingButton.setOnClickListener(this);

		dataUsageButton.setOnClickListener(this);

		streamingQualityButton.setOnClickListener(this);

		watchVideoText.setOnClickListener(this);

		langPreferenceButton.setOnClickListener(this);

		autoUpdateRow.setOnClickListener(this);

		receiveNotificationRow.setOnClickListener(this);

		streamQualityRow.setOnClickListener(this);

		langPrefsRow.setOnClickListener(this);

		streamUsingRow.setOnClickListener(this);

		downloadUsingRow.setOnClickListener(this);

		dataUsageRow.setOnClickListener(this);

        volumeSeekBar.setOnSeekBarChangeListener(this);

		return view;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Re-reads the system volume on every resume, so a volume changed outside this screen is
		// reflected. When the value differs from the bar's progress, setProgress triggers
		// onProgressChanged with fromUser false, which sets the same volume silently and stores it
		// again.
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        prefs.setSeekBarProgress(currentVolume);

		volumeSeekBar.setProgress(prefs.getSeekBarProgress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlFacebook:
			// Account rows act only when that account has no credential; the row of an already
			// linked account does nothing.
			if (userSession.getFbUserId() == null)
                openLogin();
			break;

		case R.id.rlGplus:
			if (userSession.getGPlusToken() == null)
                openLogin();
			break;

		case R.id.rlChillX:
			if (userSession.getMobileNumber() == null)
                openLogin();

			break;

		// The quality picker can be cancelled with back or an outside tap, which leaves the stored
		// quality unchanged.
		case R.id.btStreamingQuality:
		case R.id.rlStreamQuality:

			final Dialog dialog = new Dialog(ActivityUtils.findActivity(this));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.settings_streaming_quality_alert);
			dialog.setCancelable(true);

			autoRadio = (RadioButton) dialog.findViewById(R.id.rdbAuto);
			hdRadio = (RadioButton) dialog.findViewById(R.id.rdbHD);
			highRadio = (RadioButton) dialog.findViewById(R.id.rdbHigh);
			mediumRadio = (RadioButton) dialog.findViewById(R.id.rdbMedium);
			lowRadio = (RadioButton) dialog.findViewById(R.id.rdbLow);

			View rlAuto = dialog.findViewById(R.id.rlAuto);
			View rlHD = dialog.findViewById(R.id.rlHD);
			View rlHigh = dialog.findViewById(R.id.rlHigh);
			View rlMedium = dialog.findViewById(R.id.rlMedium);
			View rlLow = dialog.findViewById(R.id.rlLow);
			// Preselects the radio for the stored quality; if the stored value is null, no radio
			// starts checked and the user's first tap picks one.
			if (prefs.getStreamingQuality() != null) {
				if (prefs.getStreamingQuality() == StreamingQuality.Auto) {

					autoRadio.setChecked(true);
					hdRadio.setChecked(false);
					highRadio.setChecked(false);
					mediumRadio.setChecked(false);
					lowRadio.setChecked(false);
				} else if (prefs.getStreamingQuality() == StreamingQuality.TvHD) {
					autoRadio.setChecked(false);
					hdRadio.setChecked(true);
					highRadio.setChecked(false);
					mediumRadio.setChecked(false);
					lowRadio.setChecked(false);
				} else if (prefs.getStreamingQuality() == StreamingQuality.High) {
					autoRadio.setChecked(false);
					hdRadio.setChecked(false);
					highRadio.setChecked(true);
					mediumRadio.setChecked(false);
					lowRadio.setChecked(false);
				} else if (prefs.getStreamingQuality() == StreamingQuality.Medium) {
					autoRadio.setChecked(false);
					hdRadio.setChecked(false);
					highRadio.setChecked(false);
					mediumRadio.setChecked(true);
					lowRadio.setChecked(false);
				} else if (prefs.getStreamingQuality() == StreamingQuality.Low) {
					autoRadio.setChecked(false);
					hdRadio.setChecked(false);
					highRadio.setChecked(false);
					mediumRadio.setChecked(false);
					lowRadio.setChecked(true);
				}
			}
			// If the row's radio is not yet checked, the handler checks it, clears the other four
			// by hand, stores the new quality and relabels the button; tapping the row of the
			// current quality changes nothing. Every row closes the dialog either way.
			rlAuto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!autoRadio.isChecked()) {
						autoRadio.setChecked(true);
						hdRadio.setChecked(false);
						highRadio.setChecked(false);
						mediumRadio.setChecked(false);
						lowRadio.setChecked(false);
						prefs.setStreamingQuality(StreamingQuality.Auto);
						streamingQualityButton.setText(ActivityUtils.findActivity(SettingsFragment.this).getResources().getString(R.string.video_quality_auto));
					}
					dialog.dismiss();
				}
			});

			// The HD row stores TvHD, the value that the label switch in onCreateView maps to
			// video_quality_tv_hd.
			rlHD.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!hdRadio.isChecked()) {
						autoRadio.setChecked(false);
						hdRadio.setChecked(true);
						highRadio.setChecked(false);
						mediumRadio.setChecked(false);
						lowRadio.setChecked(false);
						prefs.setStreamingQuality(StreamingQuality.TvHD);
						streamingQualityButton.setText(getResources().getString(R.string.video_quality_tv_hd));
					}
					dialog.dismiss();
				}
			});

			rlHigh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!highRadio.isChecked()) {
						autoRadio.setChecked(false);
						hdRadio.setChecked(false);
						highRadio.setChecked(true);
						mediumRadio.setChecked(false);
						lowRadio.setChecked(false);
						prefs.setStreamingQuality(StreamingQuality.High);
						streamingQualityButton.setText(ActivityUtils.findActivity(SettingsFragment.this).getResources().getString(R.string.video_quality_high));
					}
					dialog.dismiss();
				}
			});

			rlMedium.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mediumRadio.isChecked()) {
						autoRadio.setChecked(false);
						hdRadio.setChecked(false);
						highRadio.setChecked(false);
						mediumRadio.setChecked(true);
						lowRadio.setChecked(false);
						prefs.setStreamingQuality(StreamingQuality.Medium);
						streamingQualityButton.setText(ActivityUtils.findActivity(SettingsFragment.this).getResources().getString(R.string.video_quality_medium));
					}
					dialog.dismiss();
				}
			});

			rlLow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!lowRadio.isChecked()) {
						autoRadio.setChecked(false);
						hdRadio.setChecked(false);
						highRadio.setChecked(false);
						mediumRadio.setChecked(false);
						lowRadio.setChecked(true);
						prefs.setStreamingQuality(StreamingQuality.Low);
						streamingQualityButton.setText(ActivityUtils.findActivity(SettingsFragment.this).getResources().getString(R.string.video_quality_low));
					}
					dialog.dismiss();
				}
			});

			// Radio taps arrive after the RadioButton has checked itself, so isChecked is true
			// here and the handler only clears the other four and stores the choice. The radios
			// are kept exclusive by these handlers, not by any grouping, and each tap closes the
			// dialog.
			autoRadio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (autoRadio.isChecked()) {
						hdRadio.setChecked(false);
						highRadio.setChecked(false);
						mediumRadio.setChecked(false);
						lowRadio.setChecked(false);
						prefs.setStreamingQuality(StreamingQuality.Auto);
						streamingQualityButton.setText(ActivityUtils.findActivity(SettingsFragment.this).getResources().getString(R.string.video_quality_auto));
					}
					dialog.dismiss();
				}
			});

			hdRadio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hdRadio.isChecked()) {
						autoRadio.setChecked(false);
						highRadio.setChecked(false);
						mediumRadio.setChecked(false);
						lowRadio.setChecked(false);
						prefs.setStreamingQuality(StreamingQuality.TvHD);
						streamingQualityButton.setText(getResources().getString(R.string.video_quality_tv_hd));
					}
					dialog.dismiss();
				}
			});

			highRadio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (highRadio.isChecked()) {
						autoRadio.setChecked(false);
						hdRadio.setChecked(false);
						mediumRadio.setChecked(false);
						lowRadio.setChecked(false);
						prefs.setStreamingQuality(StreamingQuality.High);
						streamingQualityButton.setText(ActivityUtils.findActivity(SettingsFragment.this).getResources().getString(R.string.video_quality_high));
					}
					dialog.dismiss();
				}
			});

			mediumRadio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mediumRadio.isChecked()) {
						hdRadio.setChecked(false);
						highRadio.setChecked(false);
						autoRadio.setChecked(false);
						lowRadio.setChecked(false);
						prefs.setStreamingQuality(StreamingQuality.Medium);
						streamingQualityButton.setText(ActivityUtils.findActivity(SettingsFragment.this).getResources().getString(R.string.video_quality_medium));
					}
					dialog.dismiss();
				}
			});

			lowRadio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (lowRadio.isChecked()) {
						hdRadio.setChecked(false);
						highRadio.setChecked(false);
						mediumRadio.setChecked(false);
						autoRadio.setChecked(false);
						prefs.setStreamingQuality(StreamingQuality.Low);
						streamingQualityButton.setText(ActivityUtils.findActivity(SettingsFragment.this).getResources().getString(R.string.video_quality_low));
					}
					dialog.dismiss();
				}
			});
			dialog.show();
			break;

		// The host is cast to SettingsActivity, so this case only works inside that activity; any
		// other host throws ClassCastException here. The language choice itself is left to
		// refreshSettings.
		case R.id.btLangPreference:
		case R.id.rlLangPrefs:
			((SettingsActivity) ActivityUtils.findActivity(this))
					.refreshSettings();
			break;

		case R.id.btStreamUsing:
		case R.id.rlStreamUsing:
			// Reuses the download-using layout and only swaps its title, so the same ids (chkWifi,
			// chkDataPacklimit, tvDownloadUsingOk) serve both the stream and the download pickers.
			final Dialog dialog2 = new Dialog(ActivityUtils.findActivity(this));
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setContentView(R.layout.settings_download_using_alert);
			// Not cancelable: the dialog closes only through Cancel or OK, and only OK copies the
			// checkbox states into prefs.
			dialog2.setCancelable(false);
			View rlWifiStream = dialog2.findViewById(R.id.rlWifi);
			View rlDatapackStream = dialog2
					.findViewById(R.id.rlDataPackLimit);
			streamWifiCheckbox = (CheckBox) dialog2.findViewById(R.id.chkWifi);
			streamDataPackCheckbox = (CheckBox) dialog2
					.findViewById(R.id.chkDataPacklimit);

			TextView streamUsingTitle = (TextView) dialog2
					.findViewById(R.id.downloadUsingTitle);

			TextView streamUsingCancelButton = (TextView) dialog2
					.findViewById(R.id.tvDownloadUsingCancel);

			TextView streamUsingOkButton = (TextView) dialog2
					.findViewById(R.id.tvDownloadUsingOk);

			streamUsingTitle.setText(ActivityUtils.getResources(this)
					.getString(R.string.stream_using));

			if (!prefs.isStreamUsingWifi()) {
				streamWifiCheckbox.setChecked(false);
			} else {
				streamWifiCheckbox.setChecked(true);
			}

			if (!prefs.isStreamUsingDatapack()) {
				streamDataPackCheckbox.setChecked(false);
			} else {
				streamDataPackCheckbox.setChecked(true);
			}

			// Tapping a row flips its checkbox; nothing is stored until OK.
			rlWifiStream.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!streamWifiCheckbox.isChecked()) {
						streamWifiCheckbox.setChecked(true);
					} else {
						streamWifiCheckbox.setChecked(false);
					}
				}
			});

			rlDatapackStream.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!streamDataPackCheckbox.isChecked()) {
						streamDataPackCheckbox.setChecked(true);
					} else {
						streamDataPackCheckbox.setChecked(false);
					}
				}
			});

			streamUsingCancelButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog2.dismiss();
						}
					});

			// Both flags are written together, so an OK with both boxes cleared stores false for
			// each and updateStreamUsingText falls back to the select label.
			streamUsingOkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					prefs.setStreamUsingWifi(streamWifiCheckbox
							.isChecked());
					prefs.setStreamUsingDatapack(streamDataPackCheckbox
							.isChecked());

					updateStreamUsingText();

					dialog2.dismiss();
				}
			});

			dialog2.show();

			break;

		case R.id.btDownloadUsing:
		case R.id.rlDownloadUsing:
			downloadUsingButton.setSelected(true);
			// Same flow as the stream picker, applied to the download flags and
			// updateDownloadUsingText.
			final Dialog dialog1 = new Dialog(ActivityUtils.findActivity(this));
			dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog1.setContentView(R.layout.settings_download_using_alert);
			dialog1.setCancelable(false);
			View rlWifi = dialog1.findViewById(R.id.rlWifi);
			View rlDatapack = dialog1.findViewById(R.id.rlDataPackLimit);
			downloadWifiCheckbox = (CheckBox) dialog1.findViewById(R.id.chkWifi);
			downloadDataPackCheckbox = (CheckBox) dialog1
					.findViewById(R.id.chkDataPacklimit);

			TextView downloadUsingTitle = (TextView) dialog1
					.findViewById(R.id.downloadUsingTitle);

			TextView downloadUsingCancelButton = (TextView) dialog1
					.findViewById(R.id.tvDownloadUsingCancel);

			TextView downloadUsingOkButton = (TextView) dialog1
					.findViewById(R.id.tvDownloadUsingOk);

			downloadUsingTitle.setText(ActivityUtils.getResources(this)
					.getString(R.string.download_using));

			if (prefs.isDownloadUsingWifi()) {
				downloadWifiCheckbox.setChecked(true);
			} else {
				downloadWifiCheckbox.setChecked(false);
			}

			if (prefs.isDownloadUsingDatapack()) {
				downloadDataPackCheckbox.setChecked(true);
			} else {
				downloadDataPackCheckbox.setChecked(false);
			}

			rlWifi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!downloadWifiCheckbox.isChecked()) {
						downloadWifiCheckbox.setChecked(true);
					} else {
						downloadWifiCheckbox.setChecked(false);
					}
				}
			});

			rlDatapack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!downloadDataPackCheckbox.isChecked()) {
						downloadDataPackCheckbox.setChecked(true);
					} else {
						downloadDataPackCheckbox.setChecked(false);
					}
				}
			});

			downloadUsingCancelButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog1.dismiss();
						}
					});

			downloadUsingOkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					prefs.setDownloadUsingWifi(downloadWifiCheckbox
							.isChecked());
					prefs.setDownloadUsingDatapack(downloadDataPackCheckbox
							.isChecked());

					updateDownloadUsingText();

					dialog1.dismiss();
				}
			});

			dialog1.show();

			break;

		case R.id.btDataUsageAlert:
		case R.id.rlDataUsageAlert:
			// Four independent checkboxes, so any combination of limits can be chosen; the 500 MB
			// box is loaded from and saved to the isDataUsageAlert flag.
			final Dialog dataUsageDialog = new Dialog(
					ActivityUtils.findActivity(this));
			dataUsageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dataUsageDialog
					.setContentView(R.layout.settings_data_usage_alert);
			dataUsageDialog.setCancelable(false);

			View rlFiveHudreadMb = dataUsageDialog
					.findViewById(R.id.rlFiveHundredMb);

			View rlOneGb = dataUsageDialog.findViewById(R.id.rlOneGb);

			View rlTwoGb = dataUsageDialog.findViewById(R.id.rlTwoGb);

			View rlThreeGb = dataUsageDialog.findViewById(R.id.rlThreeGb);

			fiveHundredMbCheckbox = (CheckBox) dataUsageDialog
					.findViewById(R.id.chkFiveHundredMb);

			oneGbCheckbox = (CheckBox) dataUsageDialog.findViewById(R.id.chkOneGb);

			twoGbCheckbox = (CheckBox) dataUsageDialog.findViewById(R.id.chkTwoGb);

			threeGbCheckbox = (CheckBox) dataUsageDialog
					.findViewById(R.id.chkThreeGb);

			TextView cancelDataUsageTV = (TextView) dataUsageDialog
					.findViewById(R.id.tvCancel);

			TextView okDataUsageTV = (TextView) dataUsageDialog
					.findViewById(R.id.tvOk);

			// Each checkbox starts from its own flag, so the dialog opens showing exactly the
			// combination updateDataUsageText summarises.
			if (!prefs.isDataUsageAlert()) {
				fiveHundredMbCheckbox.setChecked(false);
			} else {
				fiveHundredMbCheckbox.setChecked(true);
			}
			if (!prefs.isOneGbDataUsage()) {
				oneGbCheckbox.setChecked(false);
			} else {
				oneGbCheckbox.setChecked(true);
			}
			if (!prefs.isTwoGbDataUsage()) {
				twoGbCheckbox.setChecked(false);
			} else {
				twoGbCheckbox.setChecked(true);
			}
			if (!prefs.isThreeGbDataUsage()) {
				threeGbCheckbox.setChecked(false);
			} else {
				threeGbCheckbox.setChecked(true);
			}

			rlFiveHudreadMb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!fiveHundredMbCheckbox.isChecked()) {
						fiveHundredMbCheckbox.setChecked(true);
					} else {
						fiveHundredMbCheckbox.setChecked(false);
					}
				}
			});

			rlOneGb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!oneGbCheckbox.isChecked()) {
						oneGbCheckbox.setChecked(true);
					} else {
						oneGbCheckbox.setChecked(false);
					}
				}
			});

			rlTwoGb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!twoGbCheckbox.isChecked()) {
						twoGbCheckbox.setChecked(true);
					} else {
						twoGbCheckbox.setChecked(false);
					}
				}
			});

			rlThreeGb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!threeGbCheckbox.isChecked()) {
						threeGbCheckbox.setChecked(true);
					} else {
						threeGbCheckbox.setChecked(false);
					}
				}
			});

			cancelDataUsageTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dataUsageDialog.dismiss();
				}
			});

			okDataUsageTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each box writes two flags with the same value: the flag that this dialog and
					// updateDataUsageText read (DataUsageAlert for 500 MB, the *GbDataUsage flags
					// for the rest) and the matching *LimitSelected flag.
					if (fiveHundredMbCheckbox.isChecked()) {
						prefs.setFiveHundredMbLimitSelected(true);
						prefs.setDataUsageAlert(true);
					} else {
						prefs.setFiveHundredMbLimitSelected(false);
						prefs.setDataUsageAlert(false);
					}

					if (oneGbCheckbox.isChecked()) {
						prefs.setOneGbDataUsage(true);
						prefs.setOneGbLimitSelected(true);
					} else {
						prefs.setOneGbDataUsage(false);
						prefs.setOneGbLimitSelected(false);
					}

					if (twoGbCheckbox.isChecked()) {
						prefs.setTwoGbDataUsage(true);
						prefs.setTwoGbLimitSelected(true);
					} else {
						prefs.setTwoGbDataUsage(false);
						prefs.setTwoGbLimitSelected(false);
					}

					if (threeGbCheckbox.isChecked()) {
						prefs.setThreeGbDataUsage(true);
						prefs.setThreeGbLimitSelected(true);
					} else {
						prefs.setThreeGbDataUsage(false);
						prefs.setThreeGbLimitSelected(false);
					}

					// Refreshes the button from the flags just written, so the label changes as
					// soon as OK is pressed.
					updateDataUsageText();

					dataUsageDialog.dismiss();

				}
			});

			dataUsageDialog.show();
			break;

		case R.id.rlClearSearchHistory:

            // This fragment is passed as the listener, so the dialog's buttons come back to
            // onPositiveDismiss and onNegativeDismiss. Those callbacks ignore the "clearHistory" tag.
            confirmDialog = AlertDialogFragment.newInstance(this, getString(R.string.alert),
                    getString(R.string.clear_history_msg), getString(R.string.ok) + "", getString(R.string.cancel) + "",
                    false);
            // Shown through the fragment manager with the tag clearHistory; nothing changes in
            // prefs until onPositiveDismiss runs.
            confirmDialog.show(getFragmentManager(), "clearHistory");

			break;

		// Shows a short toast and takes no other action.
		case R.id.tvWatchVideoTutorial:
			Toast.makeText(ActivityUtils.findActivity(this),
					ActivityUtils.getResources(this)
							.getString(R.string.module_under_implementation_string),
					Toast.LENGTH_SHORT).show();
			break;

		// Flipping the checkbox from its row goes through onCheckedChanged just like a direct tap,
		// so turning it on here also opens the frequency dialog.
		case R.id.rlReceiveNotification:
			if (receiveNotificationCheckbox.isChecked()) {

				receiveNotificationCheckbox.setChecked(false);

			} else {

				receiveNotificationCheckbox.setChecked(true);

			}

			break;

		// Flipping the box fires onCheckedChanged, which stores the new auto-update value.
		case R.id.rlAutoUpdateApp:
			if (autoUpdateCheckbox.isChecked()) {
				autoUpdateCheckbox.setChecked(false);
			} else {
				autoUpdateCheckbox.setChecked(true);
			}
			break;

		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Drags by the user play the feedback sound. Programmatic changes, such as the one in
            // onResume(), set the volume silently. Either way the progress value becomes the stored seek
            // position.
            if(fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
            prefs.setSeekBarProgress(progress);

	}

	/**
	 * No work is needed at the start of a drag, since onProgressChanged applies each step as it
	 * happens.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Likewise nothing to do when the drag ends; the last progress value has already been applied
	 * and stored.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

    /**
     * Button presses are acted on in the dismiss callbacks instead, so these stay empty.
     */
    @Override
    public void onPositiveClick(String tag, int which) {

    }

    @Override
    public void onNegativeClick(String tag, int which) {

    }

    /**
     * Cancel only closes the confirmation and leaves prefs unchanged.
     */
    @Override
    public void onNegativeDismiss(String tag) {
        confirmDialog.dismiss();
    }

    /**
     * Only sets the clear-history flag in prefs; this fragment clears nothing itself.
     */
    @Override
    public void onPositiveDismiss(String tag) {
        prefs.setClearHistory(true);
        confirmDialog.dismiss();
    }

	/**
	 * Picks one label from four flags by running overlapping checks in order, each later match
	 * overwriting the text: single sizes first, then any pair, then all four, then none. Only 2 GB
	 * gives two_gb; 1 GB plus 3 GB sets one_gb, then three_gb, then the pair check sets the
	 * multiple-selected label; all four end on settings_all_string; none gives
	 * settings_select_string.
	 */
	final void updateDataUsageText() {

		if (prefs.isDataUsageAlert()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.five_hundred_mb));
		}

		if (prefs.isOneGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.one_gb));
		}

		if (prefs.isTwoGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.two_gb));
		}

		if (prefs.isThreeGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.three_gb));
		}

		// Any two or more flags reach at least one of these pair checks, so three selected sizes
		// also end on the multiple-selected label.
		if (prefs.isDataUsageAlert() && prefs.isOneGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources()
					.getString(R.string.settings_data_usage_multiple_selected));
		}
		if (prefs.isDataUsageAlert() && prefs.isTwoGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources()
					.getString(R.string.settings_data_usage_multiple_selected));
		}
		if (prefs.isDataUsageAlert() && prefs.isThreeGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources()
					.getString(R.string.settings_data_usage_multiple_selected));
		}
		if (prefs.isOneGbDataUsage() && prefs.isTwoGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources()
					.getString(R.string.settings_data_usage_multiple_selected));
		}
		if (prefs.isOneGbDataUsage() && prefs.isThreeGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources()
					.getString(R.string.settings_data_usage_multiple_selected));
		}
		if (prefs.isTwoGbDataUsage() && prefs.isThreeGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources()
					.getString(R.string.settings_data_usage_multiple_selected));
		}
		// Checked after the pairs so that selecting all four shows the all label instead of the
		// multiple one.
		if (prefs.isDataUsageAlert() && prefs.isOneGbDataUsage()
				&& prefs.isTwoGbDataUsage() && prefs.isThreeGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils.findActivity(this)
					.getResources()
					.getString(R.string.settings_all_string));

		}
		// Without this, an empty selection would keep whatever text the button had before.
		if (!prefs.isDataUsageAlert() && !prefs.isOneGbDataUsage()
				&& !prefs.isTwoGbDataUsage() && !prefs.isThreeGbDataUsage()) {
			dataUsageButton.setText(ActivityUtils
					.findActivity(this)
					.getResources()
					.getString(
							R.string.settings_select_string));
		}
	}

	/**
	 * Same overwrite pattern for two flags: Wi-Fi only gives wifi, data pack only gives
	 * threeg_lte_twog, both give settings_all_string, neither gives settings_select_string.
	 */
	final void updateDownloadUsingText() {
		if (prefs.isDownloadUsingWifi()) {

			downloadUsingButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.wifi));
		}

		if (prefs.isDownloadUsingDatapack()) {

			downloadUsingButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.threeg_lte_twog));
		}

		if (prefs.isDownloadUsingWifi()
				&& prefs.isDownloadUsingDatapack()) {

			downloadUsingButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.settings_all_string));

		}

		if (!prefs.isDownloadUsingWifi()
				&& !prefs.isDownloadUsingDatapack()) {

			downloadUsingButton.setText(ActivityUtils
					.findActivity(this)
					.getResources()
					.getString(
							R.string.settings_select_string));
		}
	}

	/**
	 * The same mapping as updateDownloadUsingText, applied to the stream flags and the stream
	 * button.
	 */
	final void updateStreamUsingText() {
		if (prefs.isStreamUsingWifi()) {

			streamUsingButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.wifi));
		}

		if (prefs.isStreamUsingDatapack()) {

			streamUsingButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.threeg_lte_twog));
		}

		if (prefs.isStreamUsingWifi() && prefs.isStreamUsingDatapack()) {

			streamUsingButton.setText(ActivityUtils.findActivity(this)
					.getResources().getString(R.string.settings_all_string));

		}

		if (!prefs.isStreamUsingWifi() && !prefs.isStreamUsingDatapack()) {

			streamUsingButton.setText(ActivityUtils
					.findActivity(this)
					.getResources()
					.getString(
							R.string.settings_select_string));
		}
	}

    /**
     * NEW_TASK together with CLEAR_TASK removes the current task's activities, this settings
     * screen included, and starts LoginActivity as the root of a fresh task, so back from login
     * does not return here.
     */
    private void openLogin() {
        Intent in = new Intent(ActivityUtils.findActivity(this), LoginActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }

	/**
	 * Runs for both checkboxes whether they change by a tap, by a row click in onClick, or by
	 * setChecked calls in code.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.checkboxAutoUpdate:

			if (!isChecked) {
				prefs.setAutoUpdateApp(false);

			} else {

				prefs.setAutoUpdateApp(true);

			}

			break;

		case R.id.checkboxReceiveNotification:

			// Consumes the one callback caused by restoring the saved state in onCreateView.
			if (ignoreNotificationChange){
				ignoreNotificationChange = false;
				break;
			}
			
			// Unchecking stores TYPE_ONE at once, with no dialog.
			if (!isChecked) {
				prefs.setReceiveNotificationType(Settings2.NotificationType.TYPE_ONE);

			} else {

				final Dialog dialog = new Dialog(ActivityUtils.findActivity(this));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.settings_receive_notification_alert);
				// The checkbox already shows checked while this dialog is open, and the dialog can
				// only be closed with Cancel or OK.
				dialog.setCancelable(false);

				View rlDailyAlert = dialog.findViewById(R.id.rlDaily);

				View rlWeeklyAlert = dialog.findViewById(R.id.rlWeekly);

				View rlMonthlyAlert = dialog
						.findViewById(R.id.rlMonthly);

				dailyRadio = (RadioButton) dialog.findViewById(R.id.rd_daily);

				weeklyRadio = (RadioButton) dialog.findViewById(R.id.rd_weekly);

				monthlyRadio = (RadioButton) dialog
						.findViewById(R.id.rd_monthly);


				// Preselects the radio matching the stored type: TYPE_TWO daily, TYPE_THREE
				// weekly, TYPE_FOUR monthly; any other value leaves all three unchecked.
				if (prefs.getReceiveNotificationType() != 0) {
					if (prefs.getReceiveNotificationType() == Settings2.NotificationType.TYPE_TWO) {
						dailyRadio.setChecked(true);
						weeklyRadio.setChecked(false);
						monthlyRadio.setChecked(false);
					} else if (prefs.getReceiveNotificationType() == Settings2.NotificationType.TYPE_THREE) {
						weeklyRadio.setChecked(true);
						dailyRadio.setChecked(false);
						monthlyRadio.setChecked(false);
					} else if (prefs.getReceiveNotificationType() == Settings2.NotificationType.TYPE_FOUR) {

						monthlyRadio.setChecked(true);
						dailyRadio.setChecked(false);
						weeklyRadio.setChecked(false);

					}

				}

				// Row and radio taps only move the selection and keep the three radios exclusive
				// by hand; nothing is stored until OK.
				rlDailyAlert.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!dailyRadio.isChecked()) {

							dailyRadio.setChecked(true);
							weeklyRadio.setChecked(false);
							monthlyRadio.setChecked(false);
						}
					}
				});

				rlWeeklyAlert.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!weeklyRadio.isChecked()) {

							dailyRadio.setChecked(false);
							weeklyRadio.setChecked(true);
							monthlyRadio.setChecked(false);
						}
					}
				});

				rlMonthlyAlert.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!monthlyRadio.isChecked()) {

							dailyRadio.setChecked(false);
							weeklyRadio.setChecked(false);
							monthlyRadio.setChecked(true);
						}
					}
				});

				dailyRadio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (dailyRadio.isChecked()) {

							weeklyRadio.setChecked(false);
							monthlyRadio.setChecked(false);
						}
					}
				});

				weeklyRadio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (weeklyRadio.isChecked()) {

							dailyRadio.setChecked(false);
							monthlyRadio.setChecked(false);
						}
					}
				});

				monthlyRadio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (monthlyRadio.isChecked()) {

							weeklyRadio.setChecked(false);
							dailyRadio.setChecked(false);
						}
					}
				});

				TextView cancelReceiveNotificationTV = (TextView) dialog.findViewById(R.id.tvReceiveNotiCancel);

				TextView okReceiveNotificationTV = (TextView) dialog
						.findViewById(R.id.tvReceiveNotiOk);

				cancelReceiveNotificationTV
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// OK resets notificationConfirmed to false before closing, so this
								// check sees false whenever Cancel is pressed; Cancel therefore
								// unchecks the box, which re-enters onCheckedChanged with
								// isChecked false and stores TYPE_ONE.
								if (!notificationConfirmed)
									receiveNotificationCheckbox.setChecked(false);

								dialog.dismiss();

							}
						});

				okReceiveNotificationTV
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Stores the type for whichever radio is checked; if none is
								// checked nothing is written, the previous type stays, and the
								// checkbox remains checked.
								notificationConfirmed = true;
								if (dailyRadio.isChecked()) {

                                    prefs.setReceiveNotificationType(Settings2.NotificationType.TYPE_TWO);

								} else if (weeklyRadio.isChecked()) {

                                    prefs.setReceiveNotificationType(Settings2.NotificationType.TYPE_THREE);

								} else if (monthlyRadio.isChecked()) {

                                    prefs.setReceiveNotificationType(Settings2.NotificationType.TYPE_FOUR);

								}

								// The flag is cleared again before the dialog closes, so it does
								// not carry over to the next time the dialog opens.
								if (notificationConfirmed) {
									notificationConfirmed = false;
								}

								dialog.dismiss();

							}
						});

				dialog.show();

			}

			break;
		}

	}
}
