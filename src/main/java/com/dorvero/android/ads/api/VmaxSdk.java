package com.dorvero.android.ads.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dorvero.android.ads.util.CountryAttributes;
import com.dorvero.android.ads.util.CountryNames;
import com.dorvero.android.ads.util.Utility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * VmaxSdk Class enables access to the publishers' publisher and user information. In addition, if
 * required publishers can set the custom data for AdRequest.
 * 
 */
@SuppressLint("NewApi")
public class VmaxSdk {
	public enum Gender {

		GENDER_MALE("M"), GENDER_FEMALE("F");

		private String label;

		private Gender(String label) {
			this.label = label;
		}

		public final String getLabel() {
			return label;
		}

	}

	public enum UserAge {

		AGE_18to24("AG1"), AGE_25to34("AG2"), AGE_35to44("AG3"), AGE_45to54("AG4"), AGE_55to64("AG5"), AGE_ABOVE65("AG6");

		private String label;

		private UserAge(String label) {
			this.label = label;
		}

		public final String getLabel() {
			return label;
		}

	}

	/**
	 * Stores the filter settings, then derives the ad-shown flag from the network operator's
	 * country code. The result is persisted under countryPrefKey in "vmax_Country".
	 */
	@SuppressLint("NewApi")
	public void setBlockCountries(Context applicationContext, Vector<CountryNames> blockCountries, CountryAttributes att, boolean adShownbasedOnCountry) {

		blockCountriesSet = true;
		this.blockCountries = blockCountries;
		this.countryAttributes = att;
		this.countryFilterFlag = adShownbasedOnCountry;

		try {
			TelephonyManager telephonyManager = ((TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE));
			String networkOpea = telephonyManager.getNetworkOperator();
			if ((networkOpea != null) && (networkOpea.length() > 0)) {
				// The operator string starts with the 3-digit mobile country code, e.g. "40410"
				// gives "404".
				String mcc_mnc_code = networkOpea.substring(0, 3).trim();
				applyCountryBlock(applicationContext, this.blockCountries, this.countryAttributes, this.countryFilterFlag, mcc_mnc_code);
			} else {
				// With no operator (e.g. no SIM), ads are allowed and true is persisted.
				countryFallbackUsed = true;
				adShownBasedOnCountry = true;
				// MODE_MULTI_PROCESS exists from API 11, so other processes of the app see the
				// stored flag.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					preferences = applicationContext.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
				} else {
					preferences = applicationContext.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);
				}
				preferences.edit().putBoolean(countryPrefKey, adShownBasedOnCountry).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean allowUserTaggingHit = true;

	static boolean initialized = false;

	static private VmaxSdk instance = null;

	public Map<String, String> globalCustomData;
	private String loginId = null;
	private UserAge userAge;
	private Gender userGender;
	SharedPreferences preferences;
	private String userDidIAP = null;
	private String userDidIncent = null;
	
	private String userCity = "";
	
	private String userEmail = "";
	
	int blockedCountryFlag = 0;
	boolean countryCheckEnabled = true;
	boolean blockCountriesSet = false;
	Vector<CountryNames> blockCountries = null;
	CountryAttributes countryAttributes = null;
	boolean countryFilterFlag = false;
	boolean adShownBasedOnCountry = false;
	private boolean countryFallbackUsed = false;
	String countryPrefKey = "isAdShownBasedOnCountry";
	String lastCountryCode = null;

	// Private constructor prevents instantiation from other classes
	private VmaxSdk() {
	}

	/**
	 * Get a VmaxSdk instance
	 * 
	 * @return VmaxSdk object
	 */
	public static synchronized VmaxSdk getInstance() {
		// Lazy singleton; synchronized so concurrent first calls share one instance.
		if (instance == null) {
			instance = new VmaxSdk();
		}
		return instance;
	}

	/**
	 * Get the SDK version
	 * 
	 * @return platform string
	 */
	public static String getSDKVersion() {
		return "A-AN-3.7.8";
	}

	/**
	 * Matched country with EXCLUDE gives false; matched with any other attribute gives true; no
	 * match falls back to the caller's flag.
	 */
	final void applyCountryBlock(Context applicationContext, Vector<CountryNames> blockCountries2, CountryAttributes att, boolean adShownbasedOnCountry2,
			String mcc_mnc_code) {
		boolean countryMatched = false;

		try {
			Enumeration<CountryNames> eCountries = blockCountries2.elements();
			while (eCountries.hasMoreElements()) {
				CountryNames country = eCountries.nextElement();
				int[] allMccCodes = country.getAllValues();
				// A null code never matches, so the caller's flag is used.
				if (mcc_mnc_code != null) {
					for (int i = 0; i < allMccCodes.length; i++) {
						if (allMccCodes[i] == Integer.parseInt(mcc_mnc_code.trim())) {
							countryMatched = true;
							break;
						}
					}
					if (countryMatched) {
						break;
					}
				}
			}

			if (countryMatched) {
				if (att.equals(CountryAttributes.EXCLUDE)) {
					adShownBasedOnCountry = false;
				} else {
					adShownBasedOnCountry = true;
				}
			} else {
				adShownBasedOnCountry = adShownbasedOnCountry2;
			}

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				preferences = applicationContext.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
			} else {
				preferences = applicationContext.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);
			}
			preferences.edit().putBoolean(countryPrefKey, adShownBasedOnCountry).commit();
		} catch (Exception e) {
			// On any failure (non-numeric code, null list or attribute) the caller's flag is used
			// and nothing is persisted.
			adShownBasedOnCountry = adShownbasedOnCountry2;
		}
	}

	final boolean loadAdShownFlag(Context ctx) {
		// Ads are shown by default when no value was stored or reading fails.
		boolean adShownFlag = true;
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				preferences = ctx.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
			} else {
				preferences = ctx.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);
			}

			if (preferences.contains(countryPrefKey)) {
				adShownFlag = preferences.getBoolean(countryPrefKey, adShownBasedOnCountry);
			}
		} catch (Exception e) {
		}
		return adShownFlag;
	}

	/**
	 * Gets the unique Login Id for the app.
	 * 
	 * @return loginId as String
	 */
	public String getLoginId() {
		return loginId;
	}

	/**
	 * Gets the age of the user as set by the publisher.
	 * 
	 * @return userAge as UserAge enum
	 */
	public UserAge getUserAge() {
		return userAge;
	}

	/**
	 * Gets the user city.
	 * 
	 * @return user city as string
	 */
	public String getUserCity() {
		return userCity;
	}

	/**
	 * Gets the if user did IAP for the app.
	 * 
	 * @return true if user did IAP else false
	 */
	public String getUserDidIAP() {
		return userDidIAP;
	}

	/**
	 * Gets the if user did Incent for the app.
	 * 
	 * @return true if user did Incent else false
	 */
	public String getUserDidIncent() {
		return userDidIncent;
	}
	/**
	 * Gets the email id of the user as set by the publisher.
	 * 
	 * @return userEmail id as String
	 */
	public String getUserEmail() {
		return userEmail;
	}

	/**
	 * Gets the gender of the user as set by the publisher.
	 * 
	 * @return user gender as Gender Enum
	 */
	public Gender getUserGender() {
		return userGender;
	}

	/**
	 * Allows the publisher to initiate user rewarded interstitial feature.
	 * 
	 * 
	 * @param context
	 *            instance Activity/Context
	 * @param appId
	 *            id passed on to the rewarded interstitial setup
	 */
	public void initWithRewardedInterstitial(Context context, String appId) {
		// Static flag: only the first call per process takes effect, and later app ids are
		// ignored.
		if (!initialized) {
			initialized = true;
			VmaxAdView.rewardedInterstitialId = appId;
			VmaxAdView.initRewardedInterstitial(context, appId);
		}
	}

	public void notifyVmaxAdRewardListeners(long reward) {
		if (VmaxAdView.rewardListeners == null) {
			return;
		}
		for (VmaxAdReward rewardListener : VmaxAdView.rewardListeners) {
			rewardListener.onAdReward(reward);
		}
	}

	public boolean registerVmaxAdRewardListener(VmaxAdReward rewardListener) {
		// The list is created on first registration.
		if (VmaxAdView.rewardListeners == null) {
			VmaxAdView.rewardListeners = new ArrayList<VmaxAdReward>();
		}
		// Null and already registered listeners are rejected with false.
		if (rewardListener != null && !VmaxAdView.rewardListeners.contains(rewardListener)) {
			VmaxAdView.rewardListeners.add(rewardListener);
			return true;
		}
		return false;
	}

	public void setBlockAd(boolean blockad, Context context) {
		try {
			SharedPreferences pref = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			pref = context.getSharedPreferences("vmax_BlockAd", Context.MODE_MULTI_PROCESS);
			else
				pref = context.getSharedPreferences("vmax_BlockAd", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// Kept in its own preferences file, "vmax_BlockAd"; write failures are ignored.
			editor.putBoolean("blockAdKey", blockad).commit();
		} catch (Exception e) {
			
		}
	}

	public void setCustomData(Map<String, String> customData) {
		this.globalCustomData = customData;
	}

	/**
	 * Sets the unique Login Id for the app.
	 * 
	 * For getting login id from publisher
	 * 
	 * @param loginId
	 *            as String
	 */
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * Sets the age of the user.
	 * 
	 * For getting age from publisher
	 * 
	 * @param userAge
	 *            as UserAge enum
	 */
	public void setUserAge(UserAge userAge) {
		this.userAge = userAge;
	}

	/**
	 * Sets the user city.
	 * 
	 * @param userCity
	 * 
	 */
	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}

	/**
	 * Sets the if user did IAP for the app.
	 * 
	 * For getting if user did IAP
	 * 
	 * @param userDidIAP
	 *            true if user did IAP
	 */
	public void setUserDidIAP(Boolean userDidIAP) {
		try {
			// String.valueOf(Object) turns true into "true" and null into "null".
			this.userDidIAP = String.valueOf(userDidIAP);
		}catch(Exception e){}
	}

	/**
	 * Sets the if user did Incent for the app.
	 * 
	 * For getting if user did Incent
	 * 
	 * @param userDidIncent
	 *            true if user did Incent
	 */
	public void setUserDidIncent(Boolean userDidIncent) {
		try {
			this.userDidIncent = String.valueOf(userDidIncent);
		}catch(Exception e){}
	}
	/**
	 * Sets the email id of the user.
	 * 
	 * For getting email from publisher
	 * 
	 * @param userEmail
	 *            email id as string
	 */
	public void setUserEmail(String userEmail) {
		// Stores whatever emailValidation returns, not the raw argument.
		this.userEmail = Utility.emailValidation(userEmail);
	}

	/**
	 * Sets the gender of the user.
	 * 
	 * For getting gender from publisher
	 * 
	 * @param userGender
	 *            as Gender Enum
	 */
	public void setUserGender(Gender userGender) {
		this.userGender = userGender;
	}

	/** 
	 * Allows the publisher to deregister the user rewarded interstitial feature callback.
	 * 
	 * @param rewardListener
	 *            the listener to remove
	 */
	public boolean unregisterVmaxAdRewardListener(VmaxAdReward rewardListener) {
		// false when nothing was ever registered or the listener is not in the list.
		if (VmaxAdView.rewardListeners != null) {
			return VmaxAdView.rewardListeners.remove(rewardListener);
		}
		return false;
	}
}
