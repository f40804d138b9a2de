/*
 * Keeps one SQLite database file for the app: on first use it is copied from a bundled asset, and
 * an existing file is upgraded on a background thread. The class reads and writes interests, user
 * actions, uploaded videos and payments. Most public methods call open first, which sets the
 * shared database field once; loadVideoUploads and getPayments use that field as it stands.
 * awaitMigration lets readers block until the upgrade thread has added its tables and columns.
 * Each user action row keeps type-specific data in a comma-separated Remark column, which
 * loadUserActions parses per ActionType into model objects collected by an ActionManager.
 */
package com.solnoto.chillx.database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.LanguageFragment;
import com.solnoto.chillx.model.AppUsageAction;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.DataUsageItem;
import com.solnoto.chillx.model.DirectPlayItem;
import com.solnoto.chillx.model.DownloadAction;
import com.solnoto.chillx.model.HomeItem;
import com.solnoto.chillx.model.HomeTabItem;
import com.solnoto.chillx.model.InstalledAppEntry;
import com.solnoto.chillx.model.InstalledAppItem;
import com.solnoto.chillx.model.InvitedItem;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.PlayNextItem;
import com.solnoto.chillx.model.PlayedItem;
import com.solnoto.chillx.model.ProgressAction;
import com.solnoto.chillx.model.PurchasedItem;
import com.solnoto.chillx.model.ResumeItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.SessionItem;
import com.solnoto.chillx.model.SortableEntry;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.tasks.SyncLikedContentTask;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A process-wide singleton helper. The helper callbacks do nothing, so the asset copy and the
 * upgrade code in open decide what tables exist.
 */
public class ChillXDatabase extends SQLiteOpenHelper {

    private static final String TAG = ChillXDatabase.class.getSimpleName();
    /**
     * Absolute path of the database file. It is set by the constructor and read by open and
     * copyDatabaseFromAssets.
     */
    private static String databasePath = "";
    private static ChillXDatabase instance;

    /**
     * Passed to the helper as the schema version. onUpgrade is empty, so raising it only changes
     * the version the helper records.
     */
    private static int DATABASE_VERSION = 2;
    /**
     * Null until the first open that is not blocked by isSyncing. Once set, open does nothing on
     * later calls.
     */
    public SQLiteDatabase database;
    /**
     * True while the upgrade thread started by open is running.
     */
    public boolean isSyncing;
    private ChillX chillX;
    /**
     * Whether the file was on disk when open checked. After a fresh asset copy it is set to true
     * without running the upgrade.
     */
    private boolean databaseExists;
    /**
     * Kept so awaitMigration can join the upgrade thread. It stays set after the thread ends, and
     * joining a finished thread returns at once.
     */
    private Thread migrationThread;

    /**
     * The path is resolved twice from the same name: once for the helper and once for the static
     * field used when copying the asset.
     */
    private ChillXDatabase(ChillX context) {
        super(context.getApplicationContext(), context.getDatabasePath("ChillX").getAbsolutePath(), null, DATABASE_VERSION);
        databasePath = context.getDatabasePath("ChillX").getAbsolutePath();
        this.chillX = context;
    }

    /**
     * Double-checked locking, so only the first caller's context is kept; contexts passed on later
     * calls are ignored.
     */
    public static ChillXDatabase getInstance(ChillX context) {
        if (instance == null)
            synchronized (ChillXDatabase.class) {
                if (instance == null)
                    instance = new ChillXDatabase(context);
            }

        return instance;
    }

    /**
     * Closes the open connection and the helper when the object is collected. super.finalize runs
     * even if closing throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (database != null) {
                database.close();
            }
            super.close();
        } finally {
            super.finalize();
        }
    }

    /**
     * The schema comes from the copied asset file and from the statements in open, not from these
     * callbacks.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Opening and closing through the helper first creates the file at databasePath. The stream
     * then overwrites that file with the asset's bytes in 1024-byte chunks.
     */
    private void copyDatabaseFromAssets() throws IOException {

        getReadableDatabase().close();
        OutputStream openDb = new FileOutputStream(databasePath);
        InputStream inDb = chillX.getAssets().open("ChillX");
        byte[] buffer = new byte[1024];
        int readCount;
        // read returns -1 at the end of the asset, which stops the loop.
        while ((readCount = inDb.read(buffer)) > 0) {
            openDb.write(buffer, 0, readCount);
        }

        inDb.close();
        openDb.flush();
        openDb.close();
    }

    /**
     * Does nothing if the database is already open or an upgrade is running.
     */
    public final void open() throws SQLException {
        if (!isSyncing && database == null) {
            try {
                File f = new File(databasePath);
                databaseExists = f.exists();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // On first run the bundled file is copied in. If the copy fails, the error is only
            // printed and getWritableDatabase below opens whatever file is at the path.
            if (!databaseExists) {
                try {
                    copyDatabaseFromAssets();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            database = this.getWritableDatabase();
            // Only a file that existed before this call is upgraded; a freshly copied asset is
            // taken as current.
            if (databaseExists) {
                // While isSyncing is true, open returns at once without opening anything. The
                // flag is cleared only after the UserActions padding finishes.
                isSyncing = true;
                migrationThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Raises the stored API version to at least 2 before any schema work.
                        if (chillX.getApiVersion() < 2)
                            chillX.setApiVersion(2);

                        boolean isExists = false;

                        // Looks the Payment table up in sqlite_master. A nonzero row count means
                        // it exists.
                        Cursor mCursor = database.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = '" + "Payment" + "'", null);
                        if (mCursor.getCount() > 0) {
                            isExists = true;
                            mCursor.close();
                        } else {
                            isExists = false;
                            mCursor.close();
                        }

                        // Creates the table if it is missing; otherwise it removes payment rows
                        // whose JSON contains the text Billing not sent.
                        if (!isExists)
                            database.execSQL("CREATE TABLE 'Payment'('ContentId' INTEGER NOT NULL PRIMARY KEY, 'PaymentJson' TEXT);");
                        else
                            database.delete("Payment", "PaymentJson LIKE '%Billing not sent%'", null);

                        // IF NOT EXISTS lets this statement run on every upgrade without failing.
                        database.execSQL("CREATE TABLE IF NOT EXISTS VideoUpload(videoId TEXT, channelId TEXT, title TEXT, description TEXT, duration INTEGER, categories TEXT, language TEXT, privacy INTEGER, thumbImageUrl TEXT, videoUrl TEXT, isExternalUrl INTEGER );");

                        // Each column is added only when hasColumn reports it absent, because
                        // adding an existing column would raise an error.
                        if (!hasColumn("UserActions", "isUGC"))
                            database.execSQL("ALTER TABLE UserActions ADD COLUMN isUGC INTEGER DEFAULT 0;");

                        if (!hasColumn("UserActions", "packType"))
                            database.execSQL("ALTER TABLE UserActions ADD COLUMN packType INTEGER DEFAULT 0;");

                        // The pattern matches Remarks with at least seven commas, so NOT LIKE
                        // selects Saved rows that have fewer than eight fields.
                        Cursor cursor = database.rawQuery("Select * from UserActions where ActionType = ? AND Remark NOT LIKE '%,%,%,%,%,%,%,%'", new String[]{
                                UserAction.ActionType.Saved.name()
                        });

                        if (cursor.getCount() > 0) {
                            database.beginTransaction();
                            try {
                                while (cursor.moveToNext()) {
                                    // The -1 limit keeps trailing empty fields, so "a,b,c,d,e,f,"
                                    // splits into seven. Commas are appended up to eight fields;
                                    // for example, five fields such as "true,5,false,x,y" get
                                    // ",,," and become eight.
                                    String field[] = cursor.getString(cursor.getColumnIndex("Remark")).split(",", -1);
                                    ContentValues cValues = new ContentValues();
                                    if (field.length == 7)
                                        cValues.put("Remark", cursor.getString(cursor.getColumnIndex("Remark")) + ",");
                                    else if (field.length == 6)
                                        cValues.put("Remark", cursor.getString(cursor.getColumnIndex("Remark")) + ",,");
                                    else if (field.length == 5)
                                        cValues.put("Remark", cursor.getString(cursor.getColumnIndex("Remark")) + ",,,");
                                    // Updates every Saved row with this content id, not just the
                                    // row under the cursor.
                                    database.update("UserActions", cValues, "PContentID = ? and ActionType = ?", new String[]{
                                            cursor.getString(cursor.getColumnIndex("PContentID")), UserAction.ActionType.Saved.name()
                                    });

                                }
                                // All padding updates commit together or not at all.
                                database.setTransactionSuccessful();
                            } finally {
                                cursor.close();
                                database.endTransaction();
                                // Cleared in finally, so open stops returning early even if an
                                // update throws. dataHelper is then told the upgrade is done.
                                isSyncing = false;
                                if (chillX.dataHelper != null)
                                    chillX.dataHelper.onDone();
                            }
                        } else {
                            cursor.close();
                            isSyncing = false;
                            if (chillX.dataHelper != null)
                                chillX.dataHelper.onDone();
                        }

                        // These steps run after isSyncing is cleared and compare the stored app
                        // version code. Below 120 the cached homeResponse preference is removed.
                        if (chillX.getAppVersionCode() < 120)
                            chillX.getSharedPreferences("CINE_PREFS", 0).edit().remove("homeResponse").commit();

                        // Below 127 the registration id is marked as not sent.
                        if (chillX.getAppVersionCode() < 127)
                            chillX.setGcmRegIdSent(false);

                        // Stores the current version code in the field and in the preferences, so
                        // the version-gated steps above are skipped on later launches.
                        if (chillX.getAppVersionCode() < chillX.getVersionCode()) {
                            int appVersionCode = (chillX.appVersionCode = chillX.getVersionCode());
                            SharedPreferences.Editor editor = chillX.getSharedPreferences("CINE_PREFS", 0).edit();
                            editor.putInt("appVersionCode", appVersionCode);
                            editor.commit();
                        }

                    }
                });
                migrationThread.start();
            } else {
                databaseExists = true;
            }
        }
    }

    /**
     * Waits for the upgrade that open started on another thread, so a query sees its tables and
     * columns.
     */
    private void awaitMigration() {
        // Reads the field once, so the null check and the join use the same thread.
        Thread pending = migrationThread;
        // Skips the join when called from the upgrade thread itself, which would otherwise wait on
        // itself forever.
        if (pending != null && pending != Thread.currentThread()) {
            try {
                pending.join();
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the method returns without waiting
                // further.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Upsert keyed by ExploreID: a query finds an existing row to update, or else a new row is
     * inserted. selected is stored as 1 or 0.
     */
    public final void saveInterest(SortableEntry entry) {
        this.open();
        ContentValues cValues = new ContentValues();
        cValues.put("ExploreID", entry.id);
        cValues.put("Name", entry.label);
        cValues.put("Imagename", entry.value);
        cValues.put("isSelected", entry.selected ? 1 : 0);
        Cursor cursor = database.rawQuery("Select * from Interests where ExploreID = " + entry.id, null);
        if (cursor != null && cursor.moveToFirst())
            database.update("Interests", cValues, "ExploreID = ?", new String[]{"" + entry.id});
        else
            database.insert("Interests", null, cValues);
        cursor.close();
    }

    /**
     * Returns the rows whose isSelected matches checked. Each entry's selected flag is taken from
     * the argument, not read from the column.
     */
    public final ArrayList<SortableEntry> getInterests(boolean checked) {
        ArrayList<SortableEntry> arrInterests = new ArrayList<SortableEntry>();
        this.open();
        String selectQuery = "Select * from Interests where isSelected = " + (checked ? 1 : 0);
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst())
            do {
                arrInterests.add(new SortableEntry(cursor.getInt(cursor.getColumnIndex("ExploreID")), cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("Imagename")), checked));
            } while (cursor.moveToNext());
        cursor.close();
        return arrInterests;
    }

    /**
     * Writes each action's SentToServer value in one transaction. Each update matches every row
     * with that content id and action type.
     */
    public final void markSentToServer(List<UserAction> userActions) {
        open();
        database.beginTransaction();
        try {
            for (UserAction userAction : userActions) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("SentToServer", userAction.sentToServer);
                database.update("UserActions", contentValues, "PContentID = ? and ActionType = ?", new String[]{
                        "" + userAction.contentId, "" + userAction.actionType
                });
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * May start a liked-content sync first, but only when the current language has no custom user
     * actions and the given task status is FINISHED.
     */
    public final ActionManager loadUserActions(AsyncTask.Status status) {
        ActionManager dataManager = new ActionManager(chillX);
        boolean hasCustomContent = chillX.isUserActionsLanguage(LanguageFragment.Language.fromName(UserPrefs.getInstance(chillX).getLanguageName()));
        if (!hasCustomContent && (status == AsyncTask.Status.FINISHED)) {
            AsyncTaskRunner.executeTask(new SyncLikedContentTask(chillX), new Void[0]);
        }

        open();
        // open returns early while the upgrade runs, so the query waits here for the isUGC and
        // packType columns it reads.
        awaitMigration();
        Cursor cursor = database.rawQuery("Select * from UserActions", null);
        if (cursor.moveToFirst())
            do {
                String contentId2String;
                MediaItem.ContentCategory contentCategory = MediaItem.ContentCategory.fromId(cursor.getInt(cursor.getColumnIndex("ContentTypeId")));
                UserAction.ActionType actionType = UserAction.ActionType.fromName(cursor.getString(cursor.getColumnIndex("ActionType")));
                UserAction userAction = null;
                switch (actionType) {
                    case Watched:
                        // For Watched rows the Remark is read as a single number.
                        userAction = new ProgressAction(cursor.getLong(cursor.getColumnIndex("Remark")),
                                cursor.getInt(cursor.getColumnIndex("isUGC")),
                                cursor.getInt(cursor.getColumnIndex("packType")));
                        break;
                    case Resume:
                        // Resume Remark is contentId,string[,trailer flag[,season]]. The flag
                        // defaults to FLAG_TRUE for any category other than movie. It is parsed as
                        // an int, or as true or false if that fails. For example, "120,abc,true,2"
                        // gives FLAG_TRUE and season "2", while "120,abc" keeps the default and an
                        // empty season.
                        String[] field = cursor.getString(cursor.getColumnIndex("Remark")).split(",", -1);
                        int isTrailer = (contentCategory != MediaItem.ContentCategory.movie ? MediaItem.FLAG_TRUE : MediaItem.FLAG_FALSE);
                        if (field.length > 2) {
                            try {
                                isTrailer = Integer.parseInt(field[2]);
                            } catch (Exception e) {
                                isTrailer = Boolean.parseBoolean(field[2]) ? MediaItem.FLAG_TRUE : MediaItem.FLAG_FALSE;
                            }
                        }
                        String season = "";
                        if (field.length > 3) {
                            try {
                                season = field[3];
                            } catch (Exception e) {
                            }
                        }
                        userAction = new ResumeItem(Integer.parseInt(field[0]), field[1], isTrailer,
                                cursor.getInt(cursor.getColumnIndex("isUGC")),
                                cursor.getInt(cursor.getColumnIndex("packType")),
                                season);
                        break;
                    case Saved:
                        // Saved Remark must hold at least eight comma-separated fields. Rows
                        // padded in open satisfy this.
                        field = cursor.getString(cursor.getColumnIndex("Remark")).split(",", -1);
                        // Field 1 must parse as a long. Every loaded Saved item is marked paused.
                        userAction = new SavedItem(Boolean.parseBoolean(field[0]), Long.parseLong(field[1]), Boolean.parseBoolean(field[2]), field[3],
                                field[4], field[5], field[6], Boolean.parseBoolean(field[7]),
                                cursor.getInt(cursor.getColumnIndex("isUGC")),
                                cursor.getInt(cursor.getColumnIndex("packType")));
                        ((SavedItem) userAction).paused = true;
                        break;
                    case Invited:
                        contentId2String = cursor.getString(cursor.getColumnIndex("Remark"));
                        userAction = new InvitedItem(chillX, contentId2String, false);
                        break;
                    case Home:
                        // Home Remark needs at least three fields, and DataUsage Remark below
                        // needs at least two.
                        field = cursor.getString(cursor.getColumnIndex("Remark")).split(",", -1);
                        userAction = new HomeItem(chillX, field[0], field[1], field[2], false);
                        break;
                    case SelectedHomeTab:
                        contentId2String = cursor.getString(cursor.getColumnIndex("Remark"));
                        userAction = new HomeTabItem(chillX, contentId2String, false);
                        break;
                    case Installed:
                        userAction = new SessionItem(cursor.getInt(cursor.getColumnIndex("isUGC")),
                                cursor.getInt(cursor.getColumnIndex("packType")));
                        break;
                    case EInstalled:
                        userAction = new InstalledAppItem(chillX, cursor.getString(cursor.getColumnIndex("Remark")));
                        break;
                    case AppUsage:
                        userAction = new AppUsageAction(chillX, cursor.getLong(cursor.getColumnIndex("Remark")), false);
                        break;
                    case AppInstalled:
                        contentId2String = cursor.getString(cursor.getColumnIndex("Remark"));
                        userAction = new InstalledAppEntry(chillX, contentId2String, false);
                        break;
                    case Purchased:
                        userAction = new PurchasedItem(cursor.getLong(cursor.getColumnIndex("Remark")),
                                cursor.getInt(cursor.getColumnIndex("isUGC")),
                                cursor.getInt(cursor.getColumnIndex("packType")));
                        break;
                    case Played:
                        userAction = new PlayedItem(cursor.getInt(cursor.getColumnIndex("Remark")),
                                cursor.getInt(cursor.getColumnIndex("isUGC")),
                                cursor.getInt(cursor.getColumnIndex("packType")));
                        break;
                    case DataUsage:
                        field = cursor.getString(cursor.getColumnIndex("Remark")).split(",", -1);
                        userAction = new DataUsageItem(chillX, field[0], field[1], false);
                        break;
                    case Viewed:
                        userAction = new DownloadAction(cursor.getString(cursor.getColumnIndex("Remark")), cursor.getInt(cursor.getColumnIndex("isUGC")),
                                cursor.getInt(cursor.getColumnIndex("packType")));
                        break;
                    case PlayNext:
                        userAction = new PlayNextItem(cursor.getInt(cursor.getColumnIndex("Remark")),
                                cursor.getInt(cursor.getColumnIndex("isUGC")),
                                cursor.getInt(cursor.getColumnIndex("packType")));
                        break;
                    case PlayDirect:
                        userAction = new DirectPlayItem(cursor.getInt(cursor.getColumnIndex("Remark")),
                                cursor.getInt(cursor.getColumnIndex("isUGC")),
                                cursor.getInt(cursor.getColumnIndex("packType")));
                        break;
                    // Any other action type becomes a plain UserAction with no pack.
                    default:
                        userAction = new UserAction(0, MediaItem.PackType.NoPack.value);
                }
                // These common columns are set on every item after construction, overriding
                // anything the constructors set.
                userAction.contentType = contentCategory;
                userAction.contentId = cursor.getInt(cursor.getColumnIndex("PContentID"));
                userAction.contentTitle = cursor.getString(cursor.getColumnIndex("ContentTitle"));
                userAction.imageUrl = (cursor.getString(cursor.getColumnIndex("ImgUrl")));
                userAction.actionType = actionType;
                userAction.action = cursor.getInt(cursor.getColumnIndex("Action")) != 0;
                // Datetime holds epoch milliseconds.
                userAction.updateDate(chillX, new Date(cursor.getLong(cursor.getColumnIndex("Datetime"))), false, false);
                userAction.overallCount = cursor.getInt(cursor.getColumnIndex("OverallCount"));
                userAction.sentToServer = cursor.getInt(cursor.getColumnIndex("SentToServer")) != 0;

                // Rows with a nonzero Action are added; the rest are only indexed.
                if (userAction.action)
                    dataManager.addAction(userAction);
                else
                    dataManager.indexAction(userAction);

            } while (cursor.moveToNext());
        cursor.close();
        return dataManager;
    }

    public final void updateVideo(VideoItem video) {
        // The database field is read before the arguments are evaluated, so the open inside
        // videoToContentValues does not set it for this call; open must already have run. The row
        // is matched by videoId against localId.
        database.update("VideoUpload", videoToContentValues(video), "videoId = ?", new String[]{"" + video.localId});
    }

    /**
     * Calls open before building the values, so the database is open after this returns.
     */
    public final ContentValues videoToContentValues(VideoItem video) {
        open();
        ContentValues value = new ContentValues();
        value.put("videoId", video.localId);
        value.put("channelId", String.valueOf(video.media.id));
        value.put("title", video.getDescription());
        value.put("description", video.getSubtitle());
        value.put("duration", video.duration);
        // Genre ids are joined with commas; for example, genres 3 and 7 are stored as "3,7".
        List<Integer> categoryIds = new ArrayList<>();
        for (Category category : video.genres) {
            categoryIds.add(category.id);
        }
        value.put("categories", TextUtils.join(",", categoryIds));
        value.put("language", String.valueOf(video.language5));
        value.put("privacy", video.quality.code);
        value.put("videoUrl", video.getLabel());
        value.put("thumbImageUrl", video.getDescription2());
        // The isLocal value is stored in the isExternalUrl column, and loadVideoUploads reads it
        // back as a boolean from 0 or nonzero.
        value.put("isExternalUrl", video.isLocal);
        return value;
    }

    /**
     * Uses the database field directly and relies on open having already run.
     */
    public final List<VideoItem> loadVideoUploads() {
        List<VideoItem> videos = new ArrayList<>();
        // Waits for the upgrade thread, which creates VideoUpload on an existing file.
        awaitMigration();
        Cursor cursor = database.rawQuery("SELECT * FROM VideoUpload", null);
        if (cursor.moveToFirst()) {
            // Walks rows with isAfterLast, so an empty table leaves the list empty.
            while (!cursor.isAfterLast()) {
                String localId = cursor.getString(cursor.getColumnIndex("videoId"));
                String channelId = cursor.getString(cursor.getColumnIndex("channelId"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String categories = cursor.getString(cursor.getColumnIndex("categories"));
                String language = cursor.getString(cursor.getColumnIndex("language"));
                int privacy = cursor.getInt(cursor.getColumnIndex("privacy"));
                String videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                String thumbImageUrl = cursor.getString(cursor.getColumnIndex("thumbImageUrl"));
                long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                boolean isExternalUrl = cursor.getInt(cursor.getColumnIndex("isExternalUrl")) != 0;
                videos.add(new VideoItem(localId, channelId, title, description, categories, language, privacy, videoUrl, thumbImageUrl, duration, isExternalUrl));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return videos;
    }

    /**
     * Uses the database field directly and relies on open having already run. A ContentId that
     * appears more than once keeps the last row read.
     */
    public final Map<Integer, String> getPayments() {
        Map<Integer, String> payments = new HashMap<>();
        // Reads every payment row into a map from content id to stored JSON.
        Cursor cursor = database.rawQuery("SELECT * FROM " + "Payment", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int contentId = cursor.getInt(cursor.getColumnIndex("ContentId"));
                String payment = cursor.getString(cursor.getColumnIndex("PaymentJson"));
                payments.put(contentId, payment);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return payments;
    }

    /**
     * Checks for a column by asking a one-row query for its index. Column names come from the
     * statement, so this works on an empty table. Any exception, such as a missing table, yields
     * false.
     */
    private boolean hasColumn(String tName, String columnToCheck) {
        Cursor cursor = null;
        boolean hasColumn = false;
        try {
            // query 1 row
            cursor = database.rawQuery("Select * from " + tName + " limit 1", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (cursor.getColumnIndex(columnToCheck) != -1) {
                hasColumn = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {
                }
        }

        return hasColumn;
    }

    /**
     * Writes each action's title in one transaction. Each update covers every row with that
     * content id and action type.
     */
    public final void updateContentTitles(List<UserAction> userActions) {
        open();
        database.beginTransaction();
        try {
            for (UserAction userAction : userActions) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("ContentTitle", userAction.contentTitle);
                database.update("UserActions", contentValues, "PContentID = ? and ActionType = ?", new String[]{
                        "" + userAction.contentId, "" + userAction.actionType
                });
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
