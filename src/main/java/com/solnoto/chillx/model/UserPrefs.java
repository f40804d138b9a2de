/*
 * Keeps the user's profile, sign-in state, language and device details in one process-wide object
 * backed by the CINE_PREFS SharedPreferences file. Most getters load lazily: the first call reads
 * preferences, and a non-null value is then served from memory, so writes must go through the
 * matching setter, which updates the field and commits at once. Account and language setters also
 * mirror flags into the separate Settings2 store, which isLoggedIn reads. Changing the language
 * resets the app's cached responses and the loaded user actions. Setting the user id requests a
 * referral short link.
 */
package com.solnoto.chillx.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.LanguageFragment.Language;
import com.solnoto.chillx.callback.RefreshListener;
import com.solnoto.chillx.tasks.SyncLikedContentTask;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.DeviceUtils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class UserPrefs {

  private static final String TAG = UserPrefs.class.getSimpleName();

  private static UserPrefs instance;

  /**
   * The CINE_PREFS store, which getGeoLocation also reads directly; every commit here writes
   * synchronously.
   */
  public SharedPreferences prefs;

  public ChillX app;

  public LocationPrefs geoLocation;

  /**
   * Owns the second store, settings.preferences, which receives the language codes and the account
   * flags.
   */
  public Settings2 settings;

  private String language;

  private String languageAsset;

  private Gender gender;

  private AgeGroup ageGroup;

  private String email;

  private String uri;

  private String username;

  /**
   * Minimum age sent as MinAge; 0 means it has not yet been loaded from the age_range key.
   */
  private int ageRange;

  /**
   * Maximum age sent as MaxAge, loaded from age_max_range while it is still 0.
   */
  public int maxAge;

  private String mobileNumber;

  private String fbUserId;

  private String gPlusToken;

  private String registrationId;

  private String photoUrl;

  /**
   * 0 means not loaded yet and -1 means no user, since setUserId never stores 0.
   */
  private long userId;

  public String deviceToken;

  private String imei;

  private int latestVersionCode;

  public enum Gender {
    M, F, NO_GENDER
  }

  public static enum AgeGroup {
    Below_15,
    Below_25,
    Below_35,
    Above_35,
    No_AGE;

    /**
     * Unknown names, and null, fall back to Below_25, not No_AGE.
     */
    public static AgeGroup fromName(String name) {
      for (AgeGroup group : values()) {
        if (group.name().equals(name)) {
          return group;
        }
      }
      return Below_25;
    }
  }

  public String birthDate;

  /**
   * The location is created on the first call. If its city is still null, it is filled from
   * CINE_PREFS keys, with missing strings becoming "" and missing coordinates 0.0. Later calls
   * return the same object.
   */
  public LocationPrefs getGeoLocation() {
    if (geoLocation == null) {
      geoLocation = new LocationPrefs(app);
      LocationPrefs location = geoLocation;
      // fill the new location from the values cached in preferences
      if (location.city == null) {
        location.app.getApplicationContext();
        SharedPreferences locationPrefs = location.app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
        location.as = locationPrefs.getString("as", "");
        location.city = locationPrefs.getString("city", "");
        location.country = locationPrefs.getString("country", "");
        location.countryCode = locationPrefs.getString("countryCode", "");
        location.isp = locationPrefs.getString("isp", "");
        location.latitude = locationPrefs.getFloat("lat", 0.0F);
        location.longitude = locationPrefs.getFloat("lon", 0.0F);
        location.org = locationPrefs.getString("org", "");
        location.query = locationPrefs.getString("query", "");
        location.region = locationPrefs.getString("region", "");
        location.regionName = locationPrefs.getString("regionName", "");
        location.status = locationPrefs.getString("status", "");
        location.timezone = locationPrefs.getString("timezone", "");
        location.zip = locationPrefs.getString("zip", "");
      }
    }
    return geoLocation;
  }

  /**
   * A stored null leaves the field null, so every call reads preferences again until setEmail
   * saves a value; the other lazy getters behave the same way.
   */
  public String getEmail() {
    if (email == null) {
      email = prefs.getString("email", null);
    }
    return email;
  }

  public String sessionKey;

  public String phoneNumber;

  public String subscriberOrderId;

  public String refreshToken;

  public String userToken;

  public String userAgent;

  public String accessToken;

	public ActionManager actionManager;

  /**
   * The latest liked-content sync that was started. getActionManager passes its status to the
   * database load and starts another only when this one is absent or finished.
   */
  private SyncLikedContentTask likedContentSyncTask;

  /**
   * Each listener's onRefresh is called after a new registration id has been committed.
   */
  public List<RefreshListener> listeners = new ArrayList<>();

  private UserPreferences userPreferences;

  public String getUsername() {
    if (username == null) {
      username = prefs.getString("username", null);
    }
    return username;
  }

  /**
   * Double-checked creation of the single instance; only the app passed on the first call is kept,
   * and later arguments are ignored.
   */
  public static UserPrefs getInstance(ChillX app) {
    if (instance == null) {
      synchronized (UserPrefs.class) {
        if (instance == null) {
          instance = new UserPrefs(app);
        }
      }
    }
    return instance;
  }

  private UserPrefs(ChillX app) {
    app.getApplicationContext();
    prefs = app.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
    this.app = app;

    settings = new Settings2(app);
  }

	/**
	 * Resolution order: the cached field, then the saved languageSelected name, then the device
	 * locale's language code through Language.fromCode. A locale-derived name is cached but not
	 * saved, so isLanguageSelected stays false.
	 */
	public String getLanguageName() {
	  if (language != null) {
	      return language;
	  }
	  if (prefs.contains("languageSelected")) {
	      language = prefs.getString("languageSelected", Language.English.displayName);
	  } else {
	      String systemLanguage = Locale.getDefault().getLanguage();
	      language = Language.fromCode(systemLanguage).displayName;
	  }
	  return language;
	}

  /**
   * Saves the choice in both stores and applies the locale and font. It then clears every cached
   * server response and its time, plus the interests time and the loaded actions. Next it starts a
   * liked-content sync when the new language is not a user-actions language, and finally stores
   * the numeric language code.
   */
  public void setLanguage(final Language language, final String assetName, boolean upgrade) {
    this.language = language.displayName;
    settings.languageCode = language.code;
    SharedPreferences.Editor storeEditor = settings.preferences.edit();
    // select_lang in the settings store holds the language code, while languageSelected in
    // CINE_PREFS holds the display name.
    storeEditor.putString("select_lang", language.code);
    storeEditor.commit();
    settings.settingsChanged = true;
    languageAsset = assetName;

    applyLanguageFont(language.code, assetName);

    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("languageSelected", this.language);
    editor.putString("languageAsset", assetName);
    editor.commit();

    if (upgrade) {
      com.c.a.a.a_2.c().a(new com.c.a.a.l("Language Selection"));
    }

    // Each cached response is set to null and its time to 0, so nothing fetched under the previous
    // language stays held by the app.
    app.saveHomeTab(null, 1, true);
    app.setHomeResponseTime(0L);

    app.setCategoryResponse(null);
    app.setCategoryResponseTime(0L);

    app.setTrendingTagsResponse(null);
    app.setTrendingTagsResponseTime(0L);

    app.setBannerResponse(null);
    app.setBannerResponseTime(0L);

    app.setForYouResponse(null);
    app.setForYouResponseTime(0L);

    getUserPreferences().setInterestsLoadedTime(0L);

    // Dropping the loaded actions makes the next getActionManager call load them again from the
    // database.
    if (actionManager != null) {
      actionManager.clearAll();
      actionManager = null;
    }

    // getLanguageName returns the name set at the top of this method, so the check uses the new
    // language.
    if (!this.app.isUserActionsLanguage(Language.fromName(getLanguageName()))) {
      likedContentSyncTask = new SyncLikedContentTask(this.app);
      AsyncTaskRunner.executeTask(likedContentSyncTask, new Void[0]);
    }

    // numeric code stored for the chosen language, 0 for any other
    int selectedLanguage;
    // Tamil, for example, is stored as 5 and English as 0.
    switch (language) {
      case Hindi:
        selectedLanguage = 1;
        break;
      case Marathi:
        selectedLanguage = 2;
        break;
      case Gujarati:
        selectedLanguage = 3;
        break;
      case Telugu:
        selectedLanguage = 4;
        break;
      case Tamil:
        selectedLanguage = 5;
        break;
      case Kannada:
        selectedLanguage = 6;
        break;
      case Malayalam:
        selectedLanguage = 7;
        break;
      case Bengali:
        selectedLanguage = 8;
        break;
      case Punjabi:
        selectedLanguage = 9;
        break;
      default:
        selectedLanguage = 0;
        break;
    }
    settings.selectedLanguage = selectedLanguage;
    SharedPreferences.Editor languageEditor = settings.preferences.edit();
    languageEditor.putInt("selectedLanguage", selectedLanguage);
    languageEditor.commit();
  }

  public String getLanguageAsset() {
    if (languageAsset == null) {
      // Falls back to english.ttf when no asset has been saved.
      languageAsset = prefs.getString("languageAsset", "english.ttf");
    }
    return languageAsset;
  }

  public String getUri() {
    if (uri == null) {
      uri = prefs.getString("uri", null);
    }
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("uri", this.uri);
    editor.commit();
  }

  public Gender getGender() {
    if (gender == null) {
      // Saved as the enum ordinal, so reordering the Gender or AgeGroup constants changes the
      // meaning of stored values; NO_GENDER is the default.
      int ordinal = prefs.getInt("gender", Gender.NO_GENDER.ordinal());
      gender = Gender.values()[ordinal];
    }
    return gender;
  }

  /**
   * gender must be non-null because its ordinal is what gets saved; setAgeGroup has the same
   * precondition.
   */
  public void setGender(Gender gender) {
    this.gender = gender;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("gender", gender.ordinal());
    editor.commit();
  }

  public void setAgeGroup(AgeGroup ageGroup) {
    this.ageGroup = ageGroup;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("ageGroup", ageGroup.ordinal());
    editor.commit();
  }

  public AgeGroup getAgeGroup() {
    if (ageGroup == null) {
      // Defaults to No_AGE when nothing is saved.
      int ordinal = prefs.getInt("ageGroup", AgeGroup.No_AGE.ordinal());
      ageGroup = AgeGroup.values()[ordinal];
    }
    return ageGroup;
  }



  /**
   * Accepts only null or a 10-character string; anything else, such as "98765", is silently
   * ignored. An accepted value clears phoneNumber and sets the phone-account flag to whether a
   * number is present, so null signs that account out.
   */
  public void setMobileNumber(String mobileNumber) {
    if (mobileNumber == null || (!"".equals(mobileNumber) && mobileNumber.length() == 10)) {
      this.mobileNumber = mobileNumber;
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("mobileNumber", mobileNumber);
      editor.commit();

      setPhoneNumber(null);
      settings.setChillxAccount(mobileNumber != null);
    }
  }

  public String getMobileNumber() {
    if (mobileNumber == null) {
      mobileNumber = prefs.getString("mobileNumber", null);
    }
    return mobileNumber;
  }

  public String getGPlusToken() {
    if (gPlusToken == null) {
      gPlusToken = prefs.getString("gPlusToken", null);
    }
    return gPlusToken;
  }

  public String getFbUserId() {
    if (fbUserId == null) {
      fbUserId = prefs.getString("fbUserId", null);
    }

    return fbUserId;
  }

  public void setEmail(String email) {
    this.email = email;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("email", email);
    editor.commit();
  }

  /**
   * A null token clears google_account in the settings store; any non-null token, even an empty
   * one, sets it.
   */
  public void setGPlusToken(String gPlusToken) {
    this.gPlusToken = gPlusToken;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("gPlusToken", this.gPlusToken);
    editor.commit();

    boolean hasGoogleAccount = this.gPlusToken != null;
    settings.googleAccount = hasGoogleAccount;
    SharedPreferences.Editor storeEditor = settings.preferences.edit();
    storeEditor.putBoolean("google_account", hasGoogleAccount);
    storeEditor.commit();
  }

  /**
   * Same pattern for fb_account: null clears the flag and any other value sets it.
   */
  public void setFbUserId(String fbUserId) {
    this.fbUserId = fbUserId;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("fbUserId", fbUserId);
    editor.commit();

    boolean hasFbAccount = fbUserId != null;
    settings.fbAccount = hasFbAccount;
    SharedPreferences.Editor storeEditor = settings.preferences.edit();
    storeEditor.putBoolean("fb_account", hasFbAccount);
    storeEditor.commit();
  }

  public void setUsername(String username) {
    this.username = username;

    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("username", username);
    editor.commit();
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;

    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("photourl", photoUrl);
    editor.commit();
  }

  public String getPhotoUrl() {
    if (photoUrl == null) {
      photoUrl = prefs.getString("photourl", null);
    }
    return photoUrl;
  }

  /**
   * buildQueryParams reads this back as MinAge.
   */
  public void setAgeRange(int ageRange) {
    this.ageRange = ageRange;

    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("age_range", ageRange);
    editor.commit();
  }

  /**
   * Changes the locale of the app's resources, then swaps the sans-serif typeface through
   * reflection on Typeface's private static state. From Lollipop on it replaces the sSystemFontMap
   * entry; before that it replaces the SANS_SERIF field. A missing field only prints a stack
   * trace, leaving the locale changed and the font as it was. createFromAsset throws for an
   * unknown asset name, and that exception is not caught here.
   */
  public void applyLanguageFont(String languageLocale, String assetName) {
    Locale locale = new Locale(languageLocale);
    Resources resources = app.getResources();
    resources.getConfiguration().locale = locale;
    resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());

    // swap the default sans-serif typeface for the language font
    int level = Build.VERSION.SDK_INT;
    if (level >= Build.VERSION_CODES.LOLLIPOP) {
      Map<String, Typeface> newMap = new HashMap<String, Typeface>();
      newMap.put("sans-serif", Typeface.createFromAsset(app.getAssets(), assetName));

      try {
        final Field staticField = Typeface.class
          .getDeclaredField("sSystemFontMap");
        staticField.setAccessible(true);
        ((Map<String, Typeface>) staticField.get(null)).putAll(newMap);
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    } else {
      Typeface typeface = Typeface.createFromAsset(app.getAssets(), assetName);

      try {
        final Field staticField = Typeface.class
          .getDeclaredField("SANS_SERIF");
        staticField.setAccessible(true);
        staticField.set(null, typeface);
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 0 is saved as -1, so hasUserId reports no user in both cases. The referral link is then
   * requested using the id just stored.
   */
  public void setUserId(long userId) {
    if (userId == 0) {
      userId = -1;
    }
    this.userId = userId;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("USER_ID", userId);
    editor.commit();

    generateReferralLink();
  }

  public long getUserId() {
    // A field of 0 means not loaded yet; it is replaced by the saved value, or by -1 when none is
    // saved.
    if (userId == 0) {
      userId = prefs.getLong("USER_ID", -1);
    }
    return userId;
  }

  public void saveInt(String key, int value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * Returns -1 when the key is absent.
   */
  public int getInt(String key) {
    return prefs.getInt(key, -1);
  }

  public void setRegistrationId(String registrationId) {
    this.registrationId = registrationId;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("REGISTRATION_ID", registrationId);
    editor.commit();

    for (RefreshListener listener : listeners) {
      listener.onRefresh();
    }
  }

  /**
   * Drops the stored registration id before the device registers again.
   */
  public void clear() {
    // Unlike setRegistrationId, this notifies no listener.
    registrationId = null;
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove("REGISTRATION_ID");
    editor.commit();
  }

  /**
   * Time of the last sign-in; 0 after logout.
   */
  public void setLastLoginTime(long lastLoginTime) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("lastLoginTime", lastLoginTime);
    editor.commit();
  }

  public String getRegistrationId() {
    if (registrationId == null) {
      registrationId = prefs.getString("REGISTRATION_ID", null);
    }
    return registrationId;
  }

  /**
   * The first call loads the actions from the database, passing the sync task's status, or
   * FINISHED when no sync was started. Later calls reuse the loaded manager. They start a new
   * liked-content sync when the language is not a user-actions language and no sync is pending or
   * running.
   */
  public ActionManager getActionManager() {
    if (actionManager == null) {
      ChillXDatabase database = ChillXDatabase.getInstance(app);

      if (likedContentSyncTask != null) {
        actionManager = database.loadUserActions(likedContentSyncTask.getStatus());
      } else {
        actionManager = database.loadUserActions(AsyncTask.Status.FINISHED);
      }
    } else {
			Language language = Language.fromName(UserPrefs.getInstance(app).getLanguageName());
			boolean isUserActionsLanguage = app.isUserActionsLanguage(language);

			if (!isUserActionsLanguage && (likedContentSyncTask == null || likedContentSyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
        likedContentSyncTask = new SyncLikedContentTask(app);
        AsyncTaskRunner.executeTask(likedContentSyncTask, new Void[0]);
      }
    }
    return actionManager;
  }

  public UserPreferences getUserPreferences() {
    if (userPreferences == null) {
      userPreferences = new UserPreferences(app);
    }
    return userPreferences;
  }

  public void setDownloadCount(int downloadCount) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("downloadCount", downloadCount);
    editor.commit();
  }

  public int getDownloadCount() {
    // 0 when no count has been saved.
    return prefs.getInt("downloadCount", 0);
  }

  public boolean languageAsyncCall;

  public boolean isLanguageAsyncCall() {
    // Re-reads preferences on every call and overwrites the public field; the result is false when
    // the key is absent.
    languageAsyncCall = prefs.getBoolean("isLanguageAsyncCall", false);
    return languageAsyncCall;
  }

  public void setLatestVersionCode(int latestVersionCode) {
    this.latestVersionCode = latestVersionCode;

    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("latestVersionCode", latestVersionCode);
    editor.commit();
  }

  public int loadLatestVersionCode() {
    // Re-reads on every call; 0 means no newer version is known.
    latestVersionCode = prefs.getInt("latestVersionCode", 0);
    return latestVersionCode;
  }

  public void setSubscriberOrderId(String subscriberOrderId) {
    // Null clears the saved order id, as a cancelled subscription does.
    this.subscriberOrderId = subscriberOrderId;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("SubscriberOrderId", subscriberOrderId);
    editor.commit();
  }

  public String referralId;

  public void setReferralId(String referralId) {
    this.referralId = referralId;

    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("referralId", referralId);
    editor.commit();
  }

  String shortUrl;

  public String getShortUrl() {
    // Set by the callback in generateReferralLink; null until that callback succeeds.
    if (shortUrl == null) {
      shortUrl = prefs.getString("shortUrl", null);
    }
    return shortUrl;
  }

  /**
   * Builds a referral link request for the current userId field, with the link property set to
   * "referral". Each set link property and the content fields, keywords and metadata are copied
   * onto the builder before it receives the callback. Only a callback with a null error updates
   * shortUrl, in memory and in CINE_PREFS; an error keeps the earlier link.
   */
  public void generateReferralLink() {
    io.branch.referral.d_2.a(app);

    BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
        .a("referralId", String.valueOf(userId));

    LinkProperties linkProperties = new LinkProperties();
    linkProperties.b = "referral";

    io.branch.referral.d_2.b_2 listener = new io.branch.referral.d_2.b_2() {
      @Override
      public void a(String url, io.branch.referral.f error) {
        if (error == null) {
          shortUrl = url;

          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("shortUrl", url);
          editor.commit();
        }
      }
    };

    io.branch.referral.i builder = new io.branch.referral.i(app);
    if (linkProperties.a != null) {
      builder.a(linkProperties.a);
    }
    if (linkProperties.b != null) {
      builder.c(linkProperties.b);
    }
    if (linkProperties.c != null) {
      builder.a(linkProperties.c);
    }
    if (linkProperties.g != null) {
      builder.b(linkProperties.g);
    }
    if (linkProperties.d != null) {
      builder.d(linkProperties.d);
    }
    if (linkProperties.e > 0) {
      builder.a(linkProperties.e);
    }
    builder.a(io.branch.referral.m.a_2.ContentTitle.au, branchUniversalObject.c);
    builder.a(io.branch.referral.m.a_2.CanonicalIdentifier.au, branchUniversalObject.a);
    builder.a(io.branch.referral.m.a_2.CanonicalUrl.au, branchUniversalObject.b);

    JSONArray keywordArray = new JSONArray();
    for (String keyword : branchUniversalObject.h) {
      keywordArray.put(keyword);
    }
    builder.a(io.branch.referral.m.a_2.ContentKeyWords.au, keywordArray);

    builder.a(io.branch.referral.m.a_2.ContentDesc.au, branchUniversalObject.d);
    builder.a(io.branch.referral.m.a_2.ContentImgUrl.au, branchUniversalObject.e);
    builder.a(io.branch.referral.m.a_2.ContentType.au, branchUniversalObject.g);
    builder.a(io.branch.referral.m.a_2.ContentExpiryTime.au, "" + branchUniversalObject.i);

    for (String key : branchUniversalObject.f.keySet()) {
      builder.a(key, branchUniversalObject.f.get(key));
    }

    HashMap<String, String> controlParams = linkProperties.f;
    for (String key : controlParams.keySet()) {
      builder.a(key, controlParams.get(key));
    }

    builder.a(listener);
  }

  /**
   * Size of the update package, shown in the update prompt; kept in CINE_PREFS "apkSize".
   */
  public String apkSize;

  /**
   * The device's Android id as sent at registration.
   */
  public String ssaid;

  /**
   * How the user signed in (a registration type label), and the name and profile link the
   * sign-in gave.
   */
  public String registrationType;
  public String firstName;
  public String lastName;
  public String profileLink;

  /**
   * Stores the version of a pending mandatory update; 0 when none is pending.
   */
  public void setUpdateVersionCode(int updateVersionCode) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("updateVersionCode", updateVersionCode);
    editor.commit();
  }

  /**
   * True while a stored mandatory update is newer than the running version.
   */
  public boolean isUpdateMandatory() {
    return prefs.getInt("updateVersionCode", 0) > app.getVersionCode();
  }

  /**
   * True once a language has been chosen (setLanguage saves it).
   */
  public boolean isLanguageSelected() {
    return prefs.contains("languageSelected");
  }

  /**
   * True when the user has signed in with a phone number, the social account or Google.
   */
  public boolean isLoggedIn() {
    return settings.isChillxAccount() || settings.isFbAccount() || settings.isGoogleAccount();
  }

  public boolean isGuest() {
    return !isLoggedIn();
  }

  /**
   * True once the server has registered this device (a registration id is stored).
   */
  public boolean isRegistered() {
    return getRegistrationId() != null;
  }

  public boolean hasUserId() {
    // -1 is the no-user marker used by both getUserId and setUserId.
    return getUserId() != -1L;
  }

  /**
   * Loads the ages lazily, with 0 meaning not loaded, and returns parameters that each begin with
   * "&", ready to append to an existing query string.
   */
  public String buildQueryParams() {
    if (ageRange == 0) {
      ageRange = prefs.getInt("age_range", 0);
    }

    if (maxAge == 0) {
      maxAge = prefs.getInt("age_max_range", 0);
    }

    // For username "Ana B", ages 18 and 25 and no social ids, the result begins
    // "&UserName=Ana+B&MinAge=18&MaxAge=25&FBUserID=null".
    StringBuilder sb =
        new StringBuilder("&UserName=").append(encodeParam(getUsername()))
            .append("&MinAge=").append(ageRange).append("&MaxAge=").append(maxAge)
            .append("&FBUserID=").append(encodeParam(getFbUserId()))
            .append("&GPlusUserID=").append(encodeParam(getGPlusToken()))
            .append("&Email=").append(encodeParam(getEmail()))
            .append("&Photo=").append(encodeParam(getPhotoUrl()));

    return sb.toString();
  }

  /**
   * Null becomes the literal text "null"; other values are URL-encoded as UTF-8. Every Java
   * runtime supports UTF-8, so the raw-value fallback is not reached in practice.
   */
  private static String encodeParam(String value) {
    if (value == null) {
      return "null";
    }
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return value;
    }
  }

  /**
   * Kept in memory only. An empty string is ignored, while null is accepted and clears the number,
   * as setMobileNumber relies on.
   */
  public void setPhoneNumber(String phoneNumber) {
    if (!"".equals(phoneNumber)) {
      this.phoneNumber = phoneNumber;
    }
  }

  public void setBirthDate(String birthDate) {
    this.birthDate = birthDate;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("birthDate", birthDate);
    editor.commit();
  }

  public String getBirthDate() {
    if (birthDate == null) {
      birthDate = prefs.getString("birthDate", null);
    }

    return birthDate;
  }

  public boolean isUpdateAvailable() {
    // With a latest version of 42 and a running version of 40 this is true; a saved 0 means there
    // is no update info, so the result is false.
    return instance.loadLatestVersionCode() != 0 && instance.loadLatestVersionCode() > app.getVersionCode();
  }

  /**
   * Checks the cached field first, then preferences, then the device. A device id read here is
   * saved for later calls. With a null activity and nothing saved, it returns null and tries again
   * on the next call.
   */
  public String getImei(Activity activity) {
    if (imei == null) {
      imei = prefs.getString("imeiNumber", null);
      if (imei == null && activity != null) {
        imei = DeviceUtils.getDeviceId(activity);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("imeiNumber", imei);
        editor.commit();
      }
    }

    return imei;
  }

}
