/*
 * Drives the profile screen. It shows the user's details and avatar, plus four paged lists of the
 * user's actions (resume, liked, saved, purchased), with a counter and a tab on each. On first
 * creation two background tasks are started, a profile sync and a history sync. Both report back
 * through onTaskResult, which toggles the counters, reloads the pages or refreshes the user
 * details. Tab taps, pager swipes and filter taps all go through selectTab and setFilter. Photo
 * picking runs a permission check, then a chooser dialog, then onActivityResult, which saves the
 * bitmap to a fixed file and stores its path in UserPrefs.
 */
package com.solnoto.chillx.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.BaseNavigationActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.MyChannelListActivity;
import com.solnoto.chillx.activity.PreferencesActivity;
import com.solnoto.chillx.activity.ProfileActivity;
import com.solnoto.chillx.activity.ProfileUserActivity;
import com.solnoto.chillx.adapter.ProfilePagerAdapter;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ActionListener;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.SyncTask;
import com.solnoto.chillx.tasks.UserHistorySyncTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class ProfileFragment extends BaseFragment
        implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        ItemsCallback,
        ActionListener {
    /**
     * Page order of the profile pager: each constant's ordinal is used directly as a ViewPager
     * position and as the tab index passed to selectTab. Reordering the constants would remap
     * every tab.
     */
    public enum Tab {
        resume, liked, saved, purchased;

        /**
         * Maps each tab to the UserAction.ActionType whose items that page lists, one case per
         * constant.
         */
        public UserAction.ActionType toContentType() {
            switch (this) {
                case resume:
                    return UserAction.ActionType.Resume;
                case liked:
                    return UserAction.ActionType.Liked;
                case saved:
                    return UserAction.ActionType.Saved;
                case purchased:
                    return UserAction.ActionType. Purchased;
            }
            // Only reachable if the switch matches nothing, which the four cases rule out for any
            // constant; Java still needs a return after the switch.
            return null;
        }
    }

    /**
     * Category currently applied to every page. setFilter compares against it so that tapping the
     * active filter again does no refresh.
     */
    ProfileItemsFragment.ProfileCategory selectedFilter = ProfileItemsFragment.ProfileCategory.all;
    /**
     * Tab index requested by the caller. onCreate overwrites this field from the arguments, so the
     * initial 1 only stands when onCreate has not run.
     */
    int selectedTab = 1;

    private Resources resources;
    private UserPrefs userInfo;
    private ActionManager userStats;
    /**
     * Set when a profile sync reports a first result value of 1. Cleared when a new profile sync
     * starts, so the next refreshIfNeeded fetches again.
     */
    private boolean profileDirty;
    /**
     * Same pattern as profileDirty, for the history/stats sync. handleTabClick also reads it to
     * decide whether to show the no-internet snackbar.
     */
    private boolean statsDirty;

    private ImageView gamesIcon, moviesIcon;
    private TextView allText, userNameText, ageGroupText, phoneText, mailText;
    private TextView genderText;
    private TextView likedTabText, savedTabText, purchasedTabText;
    private RelativeLayout resumeTabLayout, likedTabLayout, savedTabLayout, purchaseTabLayout;
    private ProfilePagerAdapter pagerAdapter;
    private TextView resumeTabText;
    private ProgressBar likeProgress, purchasedProgress, resumeProgress, savedProgress;

    /**
     * Public so other code can reach the pager directly; the page index it holds is the Tab
     * ordinal.
     */
    public ViewPager viewPager;
    private Button loginButton;
    private ImageView avatarView, videoIcon;
    private ImageView facebookLoginIcon, facebookLoginCircle, gplusLoginCircle, gplusLoginIcon;
    private TextView channelsText;
    private TextView resumeCounter, likedCounter, purchaseCounter, savedCounter;

    public static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Reads the requested tab from the arguments (defaulting to resume, ordinal 0), caches the
     * activity's resources, hides the host's progress indicator and obtains the shared UserPrefs
     * and its ActionManager. userStats must be set here because onStart registers on it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // The default applies only when the key is absent from the bundle; the bundle itself is
        // read without a null check.
        selectedTab = bundle.getInt("profileTabTypeId", Tab.resume.ordinal());
        resources = ActivityUtils.findActivity(this).getResources();
        ((BaseNavigationActivity) ActivityUtils.findActivity(this)).hideProgress();
        userInfo = UserPrefs.getInstance((ChillX) ActivityUtils.findActivity(this).getApplication());
        // The ActionManager registered in onStart and removed in onStop; its counts feed onCancel.
        userStats = userInfo.getActionManager();
    }

    /**
     * Binds every view this fragment drives and wires click handling to onClick. The header views
     * come from the activity layout (llTopProfile), not from the inflated view v. This means they
     * outlive this view and may already hold listeners and state from an earlier instance.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        ((HostActivity)ActivityUtils.findActivity(this)).setTitle("");

        //top container having user image and name
        View containtainer = ActivityUtils.findActivity(this).findViewById(R.id.llTopProfile);
        // The header is part of the activity layout, so it is forced visible each time this
        // fragment builds its view.
        containtainer.setVisibility(View.VISIBLE);

        TextView txtPref = (TextView)containtainer.findViewById(R.id.txtPreferences);
        txtPref.setOnClickListener(this);

        ImageView ivEdit = (ImageView)containtainer.findViewById(R.id.ivEdit);
        ivEdit.setOnClickListener(this);

        //icons, user details and counters
        facebookLoginIcon = (ImageView)containtainer.findViewById(R.id.facebookLoginOnline);
        gplusLoginIcon = (ImageView)containtainer.findViewById(R.id.gplusLoginOnline);
        genderText = (TextView)containtainer.findViewById(R.id.txtGender);
        ageGroupText = (TextView)containtainer.findViewById(R.id.txtAgeGroup);
        phoneText = (TextView)containtainer.findViewById(R.id.txtPhone);
        mailText = (TextView)containtainer.findViewById(R.id.txtMail);

        // The counters, progress bars, tab layouts and pager come from the inflated fragment
        // layout v, unlike the header views above.
        resumeCounter = (TextView)v.findViewById(R.id.tvResumeCounter);
        likedCounter = (TextView)v.findViewById(R.id.tvLikedCounter);
        likeProgress = (ProgressBar)v.findViewById(R.id.progressBarLike);
        purchasedProgress = (ProgressBar)v.findViewById(R.id.progressBarPurchased);
        resumeProgress = (ProgressBar)v.findViewById(R.id.progressBarResume);
        savedProgress = (ProgressBar)v.findViewById(R.id.progressBarSaved);

        resumeTabLayout = (RelativeLayout)v.findViewById(R.id.rlResumeTab);
        resumeTabLayout.setOnClickListener(this);

        likedTabLayout = (RelativeLayout)v.findViewById(R.id.rlLikedTab);
        likedTabLayout.setOnClickListener(this);

        savedTabLayout = (RelativeLayout)v.findViewById(R.id.rlSavedTab);
        savedTabLayout.setOnClickListener(this);

        purchaseTabLayout = (RelativeLayout)v.findViewById(R.id.rlPurchaseTab);
        purchaseTabLayout.setOnClickListener(this);

        savedCounter = (TextView)v.findViewById(R.id.tvSavedCounter);
        purchaseCounter = (TextView)v.findViewById(R.id.tvPurchaseCounter);

        // The login button's listener is attached later, in updateUserInfo, and only when there is
        // no registration id.
        loginButton = (Button)containtainer.findViewById(R.id.btnLoginln);
        channelsText = (TextView)containtainer.findViewById(R.id.tvChannels);
        channelsText.setOnClickListener(this);

        //tab for bottom
        viewPager = (ViewPager)v.findViewById(R.id.viewPagerProfile);
        // Swipes reach onPageSelected, which keeps the tab styling in step with the pager
        // position.
        viewPager.addOnPageChangeListener(this);
        resumeTabText = (TextView)v.findViewById(R.id.btnResumeTab);
        likedTabText = (TextView)v.findViewById(R.id.btnLikedTab);
        savedTabText = (TextView)v.findViewById(R.id.btnSavedTab);
        purchasedTabText = (TextView)v.findViewById(R.id.btnPurchasedTabs);


        View filterContainer = ActivityUtils.findActivity(this).findViewById(R.id.includeProfileScreenBottombar);
        //hide filter layout
        filterContainer.setVisibility(View.GONE);
        userNameText = (TextView)containtainer.findViewById(R.id.txtUserName);
        // The filter bar is hidden just above, but its four views still get click listeners. A bar
        // made visible elsewhere would therefore drive setFilter through onClick.
        allText = (TextView)filterContainer.findViewById(R.id.txtvwAll);
        allText.setOnClickListener(this);
        videoIcon = (ImageView)filterContainer.findViewById(R.id.imgvwVideo);
        videoIcon.setOnClickListener(this);
        gamesIcon = (ImageView)filterContainer.findViewById(R.id.imgvwGames);
        gamesIcon.setOnClickListener(this);
        moviesIcon = (ImageView)filterContainer.findViewById(R.id.imgvwMovies);
        moviesIcon.setOnClickListener(this);

        avatarView = (ImageView)containtainer.findViewById(R.id.circleView);
        avatarView.setOnClickListener(this);
        TextView txtUpload = (TextView)containtainer.findViewById(R.id.txtUpload);
        txtUpload.setOnClickListener(this);
        gplusLoginCircle = (ImageView)containtainer.findViewById(R.id.profileGplusLoginCircle);
        facebookLoginCircle = (ImageView)containtainer.findViewById(R.id.profileFacebookLoginIcon);
        // Replaces the instance fetched in onCreate with one obtained through
        // ActivityUtils.getApplication. Later reads such as updateUserInfo use this instance.
        userInfo = UserPrefs.getInstance(ActivityUtils.getApplication(this));
        // Styles the resume tab regardless of selectedTab. onActivityCreated then moves the pager,
        // and if the pager actually changes page, onPageSelected restyles it.
        selectTab(Tab.resume.ordinal());
        return v;
    }

    /**
     * Creates the pager adapter and starts both syncs only when no adapter exists yet. A retained
     * instance whose view is recreated therefore reuses its adapter without refetching, and only
     * reattaches it and restores the page.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pagerAdapter null check is the one-time guard: fetchProfile and fetchStats run here
        // at most once per fragment instance, and onResume handles later refetches through the
        // dirty flags.
        if (pagerAdapter == null){
            pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), viewPager);
            fetchProfile();
            fetchStats();
        }
        // The adapter must be set before setCurrentItem, or the pager has no pages to select.
        viewPager.setAdapter(pagerAdapter);
        // A resume request (0) is used as the page index directly, while any other value is
        // shifted down by one. For example, "profileTabTypeId" = 2 selects page 1 (liked) and 3
        // selects page 2 (saved).
        if (selectedTab == Tab.resume.ordinal()){
            viewPager.setCurrentItem(selectedTab);
        } else {
            viewPager.setCurrentItem(selectedTab - 1);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the removal in onStop(); keep both so the manager stops calling back once this
        // fragment leaves that state.
        userStats.addListener(this);
    }

    /**
     * Shows the host's options icon, then re-runs any sync flagged dirty and redraws the user
     * details from UserPrefs.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ((BaseNavigationActivity) getActivity()).showOptionsIcon();
        refreshIfNeeded();
    }

    /**
     * Public so the host can trigger the same check outside onResume. Each fetch clears its own
     * flag before starting, so a flag set again by onTaskResult triggers one more fetch on the
     * next call.
     */
    public final void refreshIfNeeded() {
        if (statsDirty) {
            fetchStats();
        }
        if (profileDirty) {
            fetchProfile();
        }
        // Runs on every call, even when nothing was refetched, so edits saved in UserPrefs by
        // other screens appear on return.
        updateUserInfo();
    }

    /**
     * Starts SyncTask with this fragment as its ItemsCallback. The result arrives in onTaskResult
     * with a single-element array and ends in updateUserInfo.
     */
    private void fetchProfile(){
        // The flag is cleared before the task starts, so a result reporting 1 can set it again for
        // the next refresh.
        profileDirty = false;
        AsyncTaskRunner.executeTask(new SyncTask(ActivityUtils.getApplication(this),this), new Void[0]);
    }

    /**
     * Starts UserHistorySyncTask with this fragment as callback. Its result arrives in
     * onTaskResult as a two-element array, which reloads all four pages.
     */
    private void fetchStats(){
        statsDirty = false;
        AsyncTaskRunner.executeTask(new UserHistorySyncTask(ActivityUtils.getApplication(this),this), new Void[0]);
        // Shows the four progress bars and hides the counters until onTaskResult swaps them back
        // with setCounterVisibility(View.GONE, View.VISIBLE).
        setCounterVisibility(View.VISIBLE, View.GONE);
    }

    /**
     * Ends the ActionManager registration made in onStart, so onCancel and onRefresh stop arriving
     * while the fragment is stopped.
     */
    @Override
    public final void onStop() {
        super.onStop();
        userStats.removeListener(this);
    }

    /**
     * Handles the two photo sources started from showPhotoChooser: request 2 is the camera intent
     * from launchCamera and request 3 is the gallery chooser. Canceled results and other request
     * codes are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK)
        {
            // The capture intent carries no output URI, so the camera returns only a small bitmap
            // in the "data" extra. That bitmap is what gets saved as the avatar.
            if(requestCode==2)
            {
                // Each camera result is saved to the fixed photo file and its path stored in
                // UserPrefs. The avatar is then reloaded from that stored path, so the display
                // always reflects what UserPrefs holds.
                Bundle bundle = data.getExtras();
                final Bitmap bmp = (Bitmap) bundle.get("data");
                savePhoto(bmp);
                savePhotoPath(getPhotoFile().getAbsolutePath());
                loadPhotoFromPath(UserPrefs.getInstance(ActivityUtils.getApplication(this)).getUri());

            }
            else if(requestCode == 3)
            {
                // The gallery returns a content URI, which MediaStore decodes into a full-size
                // bitmap through the activity's content resolver.
                Uri selectedImageUri = data.getData();
                Bitmap bmp = null;
                try {
                    bmp = MediaStore.Images.Media.getBitmap(ActivityUtils.findActivity(this).getContentResolver(), selectedImageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If decoding failed, bmp stays null, nothing is written and the stored path keeps
                // its previous value.
                if (bmp!=null){
                    savePhoto(bmp);
                    savePhotoPath(getPhotoFile().getAbsolutePath());
                }
                // Runs even when decoding failed, so the avatar is redrawn from whatever path
                // UserPrefs already holds, or falls back to the default avatar.
                loadPhotoFromPath(UserPrefs.getInstance(ActivityUtils.getApplication(this)).getUri());
            }

        }

    }

    /**
     * Writes the bitmap to getPhotoFile, replacing any earlier photo since the name is fixed. When
     * the directory cannot be created nothing is written, and write errors are swallowed silently.
     */
    private void savePhoto(Bitmap saveBitmap){
        File photoFile = getPhotoFile();
        if (photoFile != null){
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                // PNG is lossless, so the quality argument 90 has no effect on the output.
                saveBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
    }

    /**
     * Resolves the app-specific external pictures directory, creating it when missing. Returns
     * null if creation fails; otherwise returns the same fixed file name every time, so only one
     * profile photo is kept.
     */
    private File getPhotoFile(){
        File photoPath = ActivityUtils.getApplication(this).getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!photoPath.exists()){
            // mkdirs false here means the directory could not be made, and callers receive null
            // instead of a file.
            if (!photoPath.mkdirs()){
                return null;
            }
        }

        // Built by string concatenation with the platform separator, giving <pictures
        // dir>/profile_image.jpg.
        return new File(photoPath.getPath() + File.separator + "profile_image.jpg");
    }

    /**
     * Single click handler for every view registered in onCreateView and updateUserInfo,
     * dispatched by view id. Ids with no case fall to default and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivEdit:
                startActivityClearTop(new Intent(ActivityUtils.findActivity(ProfileFragment.this), ProfileUserActivity.class));
                break;
            case R.id.txtPreferences:
                startActivityClearTop(new Intent(ActivityUtils.findActivity(ProfileFragment.this), PreferencesActivity.class));
                break;
            case R.id.tvChannels: {
                UserPrefs userPrefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
                String number = userPrefs.getMobileNumber();
                String userName = userPrefs.getUsername();
                // && binds tighter than ||, so the user reaches the channel list only with a
                // mobile number that is neither null nor the literal text "null", and a user name
                // that is null, or non-empty and not "HappyUser". For example, number "12345" with
                // name "" fails and opens LoginActivity.
                if ((number != null) && (!number.equals("null")) && (userName == null || !userName.isEmpty() && !userName.contentEquals("HappyUser"))) {
                    startActivityClearTop(new Intent(ActivityUtils.findActivity(this), MyChannelListActivity.class));
                } else {
                    Intent intent = new Intent(ActivityUtils.getApplication(this), LoginActivity.class);
                    intent.putExtra("detailsLoginMobileNo", "noMobileNo");
                    intent.putExtra("caller", MyChannelListActivity.class.getSimpleName());
                    startActivityClearTop(intent);
                }
                break;
            }
            // The four filter cases each paint the chosen control white with a red icon or text
            // and reset the other three to red with white. They then call setFilter, which
            // refreshes the pages only if the category actually changed.
            case R.id.imgvwVideo:
                allText.setBackgroundColor(resources.getColor(R.color.new_design_red));
                allText.setTextColor(resources.getColor(android.R.color.white));
                videoIcon.setBackgroundColor(resources.getColor(android.R.color.white));
                videoIcon.setImageResource(R.drawable.video_r);
                gamesIcon.setBackgroundColor(resources.getColor(R.color.new_design_red));
                gamesIcon.setImageResource(R.drawable.gamepad_w);
                moviesIcon.setBackgroundColor(resources.getColor(R.color.new_design_red));
                moviesIcon.setImageResource(R.drawable.movie_pro_w);
                setFilter(ProfileItemsFragment.ProfileCategory.video);
                break;
            case R.id.imgvwGames:
                allText.setBackgroundColor(resources.getColor(R.color.new_design_red));
                allText.setTextColor(resources.getColor(android.R.color.white));
                videoIcon.setBackgroundColor(resources.getColor(R.color.new_design_red));
                videoIcon.setImageResource(R.drawable.video_w);
                gamesIcon.setBackgroundColor(resources.getColor(android.R.color.white));
                gamesIcon.setImageResource(R.drawable.games_r);
                moviesIcon.setBackgroundColor(resources.getColor(R.color.new_design_red));
                moviesIcon.setImageResource(R.drawable.movie_pro_w);
                setFilter(ProfileItemsFragment.ProfileCategory.games);
                break;
            case R.id.imgvwMovies:
                moviesIcon.setBackgroundColor(resources.getColor(android.R.color.white));
                moviesIcon.setImageResource(R.drawable.movie_pro_r);
                videoIcon.setBackgroundColor(resources.getColor(R.color.new_design_red));
                videoIcon.setImageResource(R.drawable.video_w);
                gamesIcon.setBackgroundColor(resources.getColor(R.color.new_design_red));
                gamesIcon.setImageResource(R.drawable.gamepad_w);
                allText.setBackgroundColor(resources.getColor(R.color.new_design_red));
                allText.setTextColor(resources.getColor(android.R.color.white));
                setFilter(ProfileItemsFragment.ProfileCategory.movie);
                break;
            case R.id.txtvwAll:
                allText.setBackgroundColor(resources.getColor(android.R.color.white));
                allText.setTextColor(resources.getColor(R.color.new_design_red));
                videoIcon.setBackgroundColor(resources.getColor(R.color.new_design_red));
                videoIcon.setImageResource(R.drawable.video_w);
                gamesIcon.setBackgroundColor(resources.getColor(R.color.new_design_red));
                gamesIcon.setImageResource(R.drawable.gamepad_w);
                moviesIcon.setBackgroundColor(resources.getColor(R.color.new_design_red));
                moviesIcon.setImageResource(R.drawable.movie_pro_w);
                setFilter(ProfileItemsFragment.ProfileCategory.all);
                break;
            // Each tab case moves the pager, restyles the tabs at once rather than waiting for
            // onPageSelected, and then decides on the no-internet snackbar.
            case R.id.rlResumeTab:
                viewPager.setCurrentItem(Tab.resume.ordinal());
                selectTab(Tab.resume.ordinal());
                handleTabClick(view);
                break;
            case R.id.rlLikedTab:
                viewPager.setCurrentItem(ProfileFragment.Tab.liked.ordinal());
                selectTab(Tab.liked.ordinal());
                handleTabClick(view);
                break;
            case R.id.rlPurchaseTab:
                viewPager.setCurrentItem(Tab.purchased.ordinal());
                selectTab(Tab.purchased.ordinal());
                handleTabClick(view);
                break;
            case R.id.rlSavedTab:
                // The saved tab never shows the no-internet snackbar: it hides it directly instead
                // of calling handleTabClick, matching onPageSelected.
                viewPager.setCurrentItem(Tab.saved.ordinal());
                selectTab(Tab.saved.ordinal());
                ((HostActivity)ActivityUtils.findActivity(ProfileFragment.this)).hideNoInternetSnackbar();
                break;
            case R.id.circleView:
            case R.id.txtUpload:
                // The avatar and the upload text share one path: without storage permission a
                // request with code 105 is sent. onRequestPermissionsResult then opens the chooser
                // once the permission is granted.
                int permissionCheck = ContextCompat.checkSelfPermission(ActivityUtils.findActivity(this),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityUtils.findActivity(this),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            105);
                } else {
                    showPhotoChooser();
                }
                break;
            // These two circles only reach onClick when updateUserInfo attached this fragment as
            // their listener, which it does only while that login is absent.
            case R.id.profileGplusLoginCircle:
                openLogin();
                break;

            case R.id.profileFacebookLoginIcon:
                openLogin();
                break;
            default:
                break;
        }
    }

    //callback for bottom/resume/liked/saved tabs
    private void handleTabClick(View view){
        // The snackbar appears only when the device is offline and the last history sync asked for
        // a refetch. For example, offline with statsDirty false hides it, since the counts on
        // screen are current.
        if (!NetworkUtils.isNetworkConnected(ActivityUtils.findActivity(ProfileFragment.this)) && statsDirty){
            ((HostActivity) ActivityUtils.findActivity(this)).showNoInternetSnackbar(view);
        } else {
            ((HostActivity)ActivityUtils.findActivity(ProfileFragment.this)).hideNoInternetSnackbar();
        }

    }

    /**
     * Applies a category to all pages. The equality check makes a repeated tap on the active
     * filter a no-op, so refreshFilterPages runs only on a real change.
     */
    private void setFilter(ProfileItemsFragment.ProfileCategory filter) {
        if (selectedFilter != filter) {

            selectedFilter = filter;
            refreshFilterPages();
        }
    }

    /**
     * Restyles all four tabs for the given ordinal. The selected tab gets the selector background,
     * white label and yellow counter; the others get red backgrounds, the unselected label color
     * and white counters. Each branch also tells ProfileActivity which tab is current. An index
     * outside 0 to 3 changes nothing.
     */
    private void selectTab(int currentTab) {

        // ProfileActivity.currentTab is written in every branch, so the host's right navigation
        // follows both tab taps and pager swipes.
        if (currentTab == Tab.resume.ordinal()) {
            ((ProfileActivity) ActivityUtils.findActivity(this)).updateRightNavSelection();
            ((ProfileActivity) ActivityUtils.findActivity(this)).currentTab = currentTab;
            // Only the selected label gets the top padding. Labels selected earlier keep theirs,
            // because no branch resets padding on the other labels.
            resumeTabText.setPadding(0, resources.getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, 0);
            resumeTabText.setTextColor(Color.WHITE);
            likedTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));
            purchasedTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));
            savedTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));

            resumeTabLayout.setBackgroundResource(R.drawable.fragment_profile_tab_selector);
            likedTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));
            savedTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));
            purchaseTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));

            resumeCounter.setTextColor(resources.getColor(R.color.bottom_bar_yellow_text));
            likedCounter.setTextColor(Color.WHITE);
            savedCounter.setTextColor(Color.WHITE);
            purchaseCounter.setTextColor(Color.WHITE);


            ((ProfileActivity) ActivityUtils.findActivity(this)).updateRightNavSelection();
            ((ProfileActivity) ActivityUtils.findActivity(this)).currentTab = currentTab;

        } else if (currentTab == Tab.liked.ordinal()) {
            likedTabText.setPadding(0, resources.getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, 0);
            likedTabText.setTextColor(Color.WHITE);
            resumeTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));
            purchasedTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));
            savedTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));


            resumeTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));
            likedTabLayout.setBackgroundResource(R.drawable.fragment_profile_tab_selector);
            savedTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));

            purchaseTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));
            resumeCounter.setTextColor(Color.WHITE);
            likedCounter.setTextColor(resources.getColor(R.color.bottom_bar_yellow_text));
            savedCounter.setTextColor(Color.WHITE);

            purchaseCounter.setTextColor(Color.WHITE);

            ((ProfileActivity) ActivityUtils.findActivity(this)).updateRightNavSelection();
            ((ProfileActivity) ActivityUtils.findActivity(this)).currentTab = currentTab;

        } else if (currentTab == Tab.saved.ordinal()) {
            savedTabText.setPadding(0, resources.getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, 0);
            savedTabText.setTextColor(Color.WHITE);
            likedTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));
            purchasedTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));
            resumeTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));

            resumeTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));
            likedTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));
            savedTabLayout.setBackgroundResource(R.drawable.fragment_profile_tab_selector);

            purchaseTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));
            resumeCounter.setTextColor(Color.WHITE);
            likedCounter.setTextColor(Color.WHITE);
            savedCounter.setTextColor(resources.getColor(R.color.bottom_bar_yellow_text));

            purchaseCounter.setTextColor(Color.WHITE);

            ((ProfileActivity) ActivityUtils.findActivity(this)).updateRightNavSelection();
            ((ProfileActivity) ActivityUtils.findActivity(this)).currentTab = currentTab;

        } else if (currentTab == Tab.purchased.ordinal()) {
            purchasedTabText.setPadding(0, resources.getDimensionPixelSize(R.dimen.profile_item_option_row_padding_top), 0, 0);
            purchasedTabText.setTextColor(Color.WHITE);
            likedTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));
            savedTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));
            resumeTabText.setTextColor(resources.getColor(R.color.unselected_tab_txt_color));

            resumeTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));
            likedTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));
            savedTabLayout.setBackgroundColor(resources.getColor(R.color.new_design_red));
            purchaseTabLayout.setBackgroundResource(R.drawable.fragment_profile_tab_selector);

            resumeCounter.setTextColor(Color.WHITE);
            likedCounter.setTextColor(Color.WHITE);
            savedCounter.setTextColor(Color.WHITE);
            purchaseCounter.setTextColor(resources.getColor(R.color.bottom_bar_yellow_text));


            ((ProfileActivity) ActivityUtils.findActivity(this)).updateRightNavSelection();
            ((ProfileActivity) ActivityUtils.findActivity(this)).currentTab = currentTab;

        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    /**
     * Pager swipes and setCurrentItem calls land here. The tab styling is synced to the new page
     * and the snackbar rule from onClick is reapplied, with the login button as the anchor view.
     */
    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        // Mirrors the saved-tab case in onClick: the saved page always hides the snackbar.
        if (position == Tab.saved.ordinal()){
            ((HostActivity) ActivityUtils.findActivity(this)).hideNoInternetSnackbar();
        } else {
            handleTabClick(loginButton);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Decodes the stored file through CommonUtils.decodeSampledBitmap. A null result, for example
     * a missing or unreadable file, falls back to the gender and age based default avatar.
     */
    private void loadPhotoFromPath(String photoPath){
        Bitmap photoBitmap = CommonUtils.decodeSampledBitmap(photoPath);
        if (photoBitmap != null){
            avatarView.setImageBitmap(photoBitmap);
        } else {
            setDefaultAvatar();
        }
    }

    /**
     * Stores the photo path in the shared UserPrefs. loadAvatar prefers this path over the remote
     * photo URL from then on.
     */
    private void savePhotoPath(String photoPath){
        UserPrefs.getInstance(ActivityUtils.getApplication(this)).setUri(photoPath);
    }

    /**
     * Offers camera or gallery. The tapped entry is identified by comparing its text against the
     * same string resources used to build the list, not by index. Cancel simply closes the dialog.
     */
    private void showPhotoChooser(){
        final CharSequence[] items = {resources.getString(R.string.take_photo),
                resources.getString(R.string.choose_from_gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityUtils.findActivity(this));
        builder.setTitle(resources.getString(R.string.add_photo));
        builder.setNegativeButton(android.R.string.cancel,null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Camera needs its own runtime permission. Without it a request with code 107 is
                // sent, and onRequestPermissionsResult calls launchCamera once it is granted.
                if (items[item].equals(resources.getString(R.string.take_photo))) {

                    if (ContextCompat.checkSelfPermission(ActivityUtils.findActivity(ProfileFragment.this),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ActivityUtils.findActivity(ProfileFragment.this),
                                new String[]{Manifest.permission.CAMERA},
                                107);
                    } else {
                        launchCamera();
                    }

                } else if (items[item].equals(resources.getString(R.string.choose_from_gallery))) {

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "select file"), 3);

                }
            }
        });

        builder.show();
    }

    /**
     * Starts the system camera with request code 2. Because no output file is supplied, the result
     * carries only the small "data" bitmap handled in onActivityResult.
     */
    public final void launchCamera()
    {
        Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(photoPickerIntent,2);
    }


    /**
     * Chooses the avatar source in priority order: a locally saved photo path, then the remote
     * photo URL loaded by Picasso, then the default drawable. An empty URL is treated like a
     * missing one.
     */
    private void loadAvatar(){
        if (userInfo.getUri() != null){
            loadPhotoFromPath(userInfo.getUri());
        } else if (userInfo.getPhotoUrl() != null && !userInfo.getPhotoUrl().isEmpty()){
            // The same default drawable serves as the Picasso placeholder while loading and as its
            // error image, so a failed download looks the same as having no photo.
            int defaultAvatarRes = getDefaultAvatarRes();
            com.squareup.picasso.Picasso.with(ActivityUtils.getApplication(this)).load(userInfo.getPhotoUrl()).placeholder(defaultAvatarRes).error(defaultAvatarRes).into(avatarView, null);
        } else {
            setDefaultAvatar();
        }
    }

    /**
     * Fills the header from UserPrefs: name, gender, age, contact rows, avatar and login state. It
     * runs on every resume and after each profile sync, so it must be safe to repeat.
     */
    private void updateUserInfo() {
        // The name falls back from username to email to mobile number. If all three are null the
        // text view keeps whatever it showed before.
        if (userInfo.getUsername() != null) {
            userNameText.setText(userInfo.getUsername());
        } else if (userInfo.getEmail() != null) {
            userNameText.setText(userInfo.getEmail());
        } else if (userInfo.getMobileNumber() != null) {
            userNameText.setText(userInfo.getMobileNumber());
        }

        // Any gender other than M, including none, is shown as female with the female icon.
        if(userInfo.getGender() == UserPrefs.Gender.M){
            genderText.setText(resources.getString(R.string.male));
            genderText.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.male),null,null,null);
        } else {
            genderText.setText(resources.getString(R.string.female));
            genderText.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.female),null,null,null);
        }

        // An exact birth date takes priority over the stored age group, which is shown only when
        // no date exists.
        if (userInfo.getBirthDate() != null) {
            String dob = userInfo.getBirthDate();
            int day, month, year;

            if (dob != null) {
                // Reads fixed character positions: day 0–1, month 3–4, year 6–9. For example,
                // "15-08-1990" gives day 15, month 8, year 1990. A shorter or non-numeric string
                // throws here.
                day = Integer.parseInt(dob.substring(0, 2));
                month = Integer.parseInt(dob.substring(3, 5));
                year = Integer.parseInt(dob.substring(6, 10));

                Calendar userAge = Calendar.getInstance();
                Calendar today = Calendar.getInstance();
                // Calendar months are zero-based
                userAge.set(year, month - 1, day);

                // Starts from the difference in years, then subtracts one if this year's birthday
                // has not yet come. For example, a birthday on day-of-year 200 and today on day
                // 100 turns 35 into 34.
                int age = today.get(Calendar.YEAR) - userAge.get(Calendar.YEAR);

                if (today.get(Calendar.DAY_OF_YEAR) < userAge.get(Calendar.DAY_OF_YEAR)) {
                    age--;
                }

                Integer u_age = new Integer(age);
                String ageS = u_age.toString();
                ageGroupText.setText(ageS + " " + resources.getString(R.string.years));
            }
        } else if (userInfo.getAgeGroup() == UserPrefs.AgeGroup.Below_15){
            // The age group branches cover Below_15, Below_25 and Below_35; any other group,
            // including none, falls to the last text.
            ageGroupText.setText(resources.getString(R.string.sign_up_teen_text));
        } else if (userInfo.getAgeGroup() == UserPrefs.AgeGroup.Below_25){
            ageGroupText.setText(resources.getString(R.string.below_twenty_five_years));
        }  else if (userInfo.getAgeGroup() == UserPrefs.AgeGroup.Below_35){
            ageGroupText.setText(resources.getString(R.string.below_thirty_five_years));
        } else {
            ageGroupText.setText(resources.getString(R.string.sign_up_extra_grownup_text));
        }

        // The phone and mail rows are hidden whenever their value is null, so a cleared value also
        // clears a row shown earlier.
        if (userInfo.getMobileNumber() != null) {
            phoneText.setVisibility(View.VISIBLE);
            phoneText.setText(userInfo.getMobileNumber());
        }else {
            phoneText.setVisibility(View.GONE);
        }
        if (userInfo.getEmail() != null) {
            mailText.setVisibility(View.VISIBLE);
            mailText.setText(userInfo.getEmail());
        }else {
            mailText.setVisibility(View.GONE);
        }

        loadAvatar();

        // A null registration id is treated as logged out. The login button is shown with a
        // listener that opens the login screen, and both social circles are hidden.
        if (userInfo.getRegistrationId() == null) {
            loginButton.setVisibility(View.VISIBLE);
            facebookLoginCircle.setVisibility(View.GONE);
            gplusLoginCircle.setVisibility(View.GONE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLogin();
                }
            });
        } else {
            loginButton.setVisibility(View.GONE);
            // A linked Facebook id shows the white icon and online marker. Otherwise the circle
            // routes to onClick, which opens the login screen. The Google+ block below follows the
            // same rule using the token.
            if (userInfo.getFbUserId() != null) {
                facebookLoginCircle.setImageResource(R.drawable.fb_w);
                facebookLoginIcon.setVisibility(View.VISIBLE);
            } else {
                facebookLoginCircle.setOnClickListener(this);
            }
            if (userInfo.getGPlusToken() != null) {
                gplusLoginCircle.setImageResource(R.drawable.gm_w);
                gplusLoginIcon.setVisibility(View.VISIBLE);
            } else {
                gplusLoginCircle.setOnClickListener(this);
            }
        }
    }

    /**
     * Public so other code can set the resume counter directly, bypassing the counts the history
     * sync loads.
     */
    public final void setResumeCount(int count){
        resumeCounter.setText(String.valueOf(count));
    }

    /**
     * Chooses a default avatar from age group and gender; for every group, any gender other than M
     * gets the girl or female image. Below_35 and Above_35 use the same pair.
     */
    private int getDefaultAvatarRes() {
        int defaultAvatarRes = R.drawable.grownupboy_c;
        UserPrefs.Gender gender = userInfo.getGender();
        UserPrefs.AgeGroup ageGroup = userInfo.getAgeGroup();
        // Switching on an enum needs a non-null age group; the initial grownupboy_c is overwritten
        // by every branch, including default.
        switch (ageGroup) {
            case Below_15:
                defaultAvatarRes = (gender == UserPrefs.Gender.M) ? R.drawable.teenboy_c : R.drawable.teengirl_c;
                break;
            case Below_25:
                defaultAvatarRes = (gender == UserPrefs.Gender.M) ? R.drawable.youngsterboy_c : R.drawable.youngstergirl_c;
                break;
            case Below_35:
                defaultAvatarRes = (gender == UserPrefs.Gender.M) ? R.drawable.grownupboy_c : R.drawable.grownupgirl_c;
                break;
            case Above_35:
                defaultAvatarRes = (gender == UserPrefs.Gender.M) ? R.drawable.grownupboy_c : R.drawable.grownupgirl_c;
                break;
            case No_AGE:
                defaultAvatarRes = (gender == UserPrefs.Gender.M) ? R.drawable.profilemale : R.drawable.profilefemale;
                break;
            default:
                // An age group outside the listed cases returns 0, which loadAvatar and
                // setDefaultAvatar pass on unchanged as the resource id.
                defaultAvatarRes = 0;
                break;
        }

        return defaultAvatarRes;
    }

    /**
     * Used by loadPhotoFromPath on decode failure and by loadAvatar when there is neither a path
     * nor a URL.
     */
    private void setDefaultAvatar(){
        avatarView.setImageResource(getDefaultAvatarRes());
    }

    /**
     * Opens LoginActivity from the avatar circles and the login button.
     */
    private void openLogin() {
        Intent loginActivity = new Intent(ActivityUtils.findActivity(this), LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the login screen as a fresh task, clearing the
        // current task's activities.
        loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityClearTop(loginActivity);
    }

    /**
     * Every call shows one group of four and applies the other visibility to the matching
     * counters. fetchStats passes (VISIBLE, GONE) to show loading, and onTaskResult passes (GONE,
     * VISIBLE) when data arrives.
     */
    private void setCounterVisibility(int progressBarVisibility, int counterVisibility) {
        resumeProgress.setVisibility(progressBarVisibility);
        likeProgress.setVisibility(progressBarVisibility);
        purchasedProgress.setVisibility(progressBarVisibility);
        savedProgress.setVisibility(progressBarVisibility);
        likedCounter.setVisibility(counterVisibility);
        resumeCounter.setVisibility(counterVisibility);
        purchaseCounter.setVisibility(counterVisibility);
        savedCounter.setVisibility(counterVisibility);
    }

    /**
     * Shared callback for both syncs, told apart by array length. Two elements mean a history
     * result: counters return and every created page reloads. Any other length is a profile result
     * and redraws the header. In both cases a first element of 1 marks that sync dirty for the
     * next refreshIfNeeded.
     */
    @Override
    public final void onTaskResult(Object[] args) {
        if (args.length == 2){
            // The cast unboxes args[0] as an Integer. Any value other than 1 leaves the dirty flag
            // as fetchStats left it, which is false.
            if ((int)args[0] == 1) {
                statsDirty = true;
            }
            setCounterVisibility(View.GONE, View.VISIBLE);
            // The adapter returns null for pages it has not created yet. Those are skipped here
            // and load their items when first created.
            ProfileItemsFragment resumeFragment = (ProfileItemsFragment) pagerAdapter.findFragmentByPosition(Tab.resume.ordinal());
            if (resumeFragment != null) {
                resumeFragment.loadItems();

            }
            ProfileItemsFragment likedFragment = (ProfileItemsFragment) pagerAdapter.findFragmentByPosition(Tab.liked.ordinal());
            if (likedFragment != null) {
                likedFragment.loadItems();

            }
            ProfileItemsFragment savedFragment = (ProfileItemsFragment) pagerAdapter.findFragmentByPosition(Tab.saved.ordinal());
            if (savedFragment != null) {
                savedFragment.loadItems();

            }
            ProfileItemsFragment purchasedFragment = (ProfileItemsFragment) pagerAdapter.findFragmentByPosition(Tab.purchased.ordinal());
            if (purchasedFragment != null) {
                purchasedFragment.loadItems();

            }
        } else {
            if ((int)args[0] == 1) {
                profileDirty = true;
            }
            // The header is redrawn even when the sync asked for a refetch, so the latest stored
            // values show straight away.
            updateUserInfo();
        }
    }


    /**
     * Static helper that reloads a single page given by the caller; it touches no state of this
     * fragment.
     */
    public static void refreshPage(ProfileItemsFragment itemsFragment) {
        itemsFragment.loadItems();
    }

    /**
     * ActionManager callback. It may arrive off the main thread, so the counters are written
     * inside runOnUiThread.
     */
    @Override
    public final void onCancel() {
        ActivityUtils.findActivity(this).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A negative like count is shown as 0, while the saved and purchased counts are
                // shown as they are. The resume counter is not touched here.
                likedCounter.setText(String.valueOf(userStats.likeCount < 0 ? 0: userStats.likeCount));
                savedCounter.setText(String.valueOf(userStats.savedCount));
                purchaseCounter.setText(String.valueOf(userStats.purchaseCount));
            }
        });
    }


    /**
     * ActionManager callback after items change. Refreshes every page's list on the UI thread
     * without refetching from the server.
     */
    @Override
    public final void onRefresh() {
        //update filtered items.
        ActivityUtils.findActivity(this).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshFilterPages();
            }
        });

    }



    /**
     * Asks each page the adapter has created to rebuild its list. Pages not yet created are null
     * and skipped. setFilter and onRefresh both funnel through here.
     */
    private void refreshFilterPages(){
        ProfileItemsFragment resumeFragment = (ProfileItemsFragment) pagerAdapter.findFragmentByPosition(Tab.resume.ordinal());
        if (resumeFragment != null) {
            resumeFragment.refreshList();

        }
        ProfileItemsFragment likedFragment = (ProfileItemsFragment) pagerAdapter.findFragmentByPosition(Tab.liked.ordinal());
        if (likedFragment != null) {
            likedFragment.refreshList();

        }
        ProfileItemsFragment savedFragment = (ProfileItemsFragment) pagerAdapter.findFragmentByPosition(Tab.saved.ordinal());
        if (savedFragment != null) {
            savedFragment.refreshList();

        }
        ProfileItemsFragment purchasedFragment = (ProfileItemsFragment) pagerAdapter.findFragmentByPosition(Tab.purchased.ordinal());
        if (purchasedFragment != null) {
            purchasedFragment.refreshList();

        }
    }

    /**
     * Only the pager's own id is handled; layout changes from any other view fall to default and
     * are ignored.
     */
    @Override
    public void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (view.getId()) {
            case R.id.viewPagerProfile:
                // One-shot: the listener detaches on the pager's first layout change. onDestroyView removes
                // it again, which does nothing if it is already gone.
                viewPager.removeOnLayoutChangeListener(this);
                break;
            default:
                break;
        }


    }

    /**
     * Detaches the layout listener from the pager before its view goes away.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        viewPager.removeOnLayoutChangeListener(this);
    }

    /**
     * Receives the permission results for the two codes this fragment requests. 105 (storage)
     * opens the photo chooser when granted, and 107 (camera) opens the camera. A denial shows a
     * toast; other codes go to the superclass.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 105: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A granted storage permission resumes the upload flow at the chooser, as if
                    // the avatar had been tapped with permission already present.
                    showPhotoChooser();
                } else {
                    Toast.makeText(ActivityUtils.getApplication(this), resources.getString(R.string.grant_permission_set_photo), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 107: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A granted camera permission goes straight to capture, skipping the chooser
                    // the user already answered.
                    launchCamera();
                } else {
                    Toast.makeText(ActivityUtils.getApplication(this), resources.getString(R.string.upload_video_camera_permission), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Request codes this fragment did not issue are passed to the superclass unchanged.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
