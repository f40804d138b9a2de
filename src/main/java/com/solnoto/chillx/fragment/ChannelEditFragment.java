/*
 * Builds and runs a form that creates a new channel or edits an existing one. The form covers
 * name, description, a location with city suggestions from a bundled JSON asset, one language out
 * of ten check boxes, public or "for me" visibility, a cover photo and a set of categories loaded
 * in the background. onCreate reads the mode, the channel and the channel list from the fragment
 * arguments. onCreateView wires every view to this fragment as its listener and fills the form
 * from user preferences when creating, or from the channel when editing. Saving, deleting and the
 * category load all run as async tasks that report back through onTaskResult, which tells them
 * apart by the task class name in the second result slot. A successful save or delete finishes the
 * host activity and hands the channel back as an activity result on create, or as a local
 * broadcast on update or delete.
 */
package com.solnoto.chillx.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.adapter.ChannelCategoryAdapter;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.LocationPrefs;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.FetchDetailTask;
import com.solnoto.chillx.tasks.FetchItemsTask;
import com.solnoto.chillx.tasks.UpdateUserTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click, checked-change and task-result listener, so every view event and every
 * async result is routed into the methods of this one class.
 */
public class ChannelEditFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, ItemsCallback {

    private static final String TAG = ChannelEditFragment.class.getSimpleName();
    TextInputLayout channelNameLayout;
    TextInputLayout descriptionLayout;
    public TextView categoryErrorMessage;
    private EditText channelNameInput;
    private EditText descriptionInput;
    private AutoCompleteTextView locationInput;
    private RadioGroup privacyGroup;
    private RadioButton forMeButton;
    private RadioButton publicButton;
    private CheckBox englishCheckBox;
    private CheckBox hindiCheckBox;
    private CheckBox marathiCheckBox;
    private CheckBox gujaratiCheckBox;
    private CheckBox teluguCheckBox;
    private CheckBox tamilCheckBox;
    private CheckBox kannadaCheckBox;
    private CheckBox malayalamCheckBox;
    private CheckBox bengaliCheckBox;
    private CheckBox punjabiCheckBox;
    /**
     * True only when the arguments carry isCreateChannel=true. It decides the button text, where
     * initial values come from, whether a save builds a new Channel, and whether the outcome goes
     * back as an activity result or as a broadcast.
     */
    private boolean isCreateChannel;
    private ImageView photoView;
    private TextView deleteLabel;
    /**
     * The single language written to the channel on save. It is kept in step with whichever
     * language check box was last clicked, or set directly when editing.
     */
    private LanguageFragment.Language selectedLanguage;
    private UserPrefs userPrefs;
    /**
     * The most recent category load, checked by onActivityCreated and loadCategoriesIfNeeded so
     * that a load is not started twice while one is still running.
     */
    private FetchItemsTask categoryTask;
    /**
     * Categories offered in the grid. It is replaced whole by each category result and starts
     * empty, which is what triggers a reload on resume.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Categories the user has picked. The save validates it and stores it as the channel's tags;
     * in edit mode it is replaced by channel.tags itself.
     */
    private List<Category> selectedCategories = new ArrayList<>();
    private Button createButton;
    /**
     * Shown before a save or delete task starts and dismissed only in the matching onTaskResult
     * branch.
     */
    private ProgressDialog progressDialog;
    Resources resources;
    private UpdateUserTask saveTask;
    /**
     * In edit mode this is the channel passed in the arguments and is written to in place on save.
     * In create mode it stays null until a valid save builds a new one.
     */
    private Channel channel;
    private RecyclerView categoryList;
    /**
     * The channel list from the arguments. It is handed to UpdateUserTask and put back unchanged
     * into the result intent after a successful save.
     */
    private List<Channel> channelList;
    /**
     * The last bitmap picked from the camera or gallery. It is copied onto channel.cover only at
     * save time and cleared after a successful save.
     */
    private Bitmap photo;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are cached once here so that the text watchers, dialogs and task callbacks all
        // read strings and limits without looking up the activity again.
        resources = ActivityUtils.findActivity(this).getResources();
        final Bundle arguments = getArguments();
        // If the key is absent, isCreateChannel stays false and the fragment runs in edit mode.
        // Edit mode then needs channelObj, because onCreateView reads channel fields without a
        // null check.
        if (arguments != null && arguments.containsKey("isCreateChannel")) {
            isCreateChannel = arguments.getBoolean("isCreateChannel");
        }

        if (arguments != null && arguments.containsKey("channelObj")) {
            channel = (Channel) arguments.getSerializable("channelObj");
        }

        // Read without a containsKey check; a missing key yields null from getSerializable, and
        // that null travels into UpdateUserTask and the result intents.
        channelList = (List<Channel>) arguments.getSerializable("channelList");
        userPrefs = UserPrefs.getInstance(ActivityUtils.getContext(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_edit_channel, container, false);
        channelNameLayout = (TextInputLayout) rootView.findViewById(R.id.txtInputlChannel);
        // The asterisk appended to the hint marks the field as required; the same pattern is used
        // for the description and category title.
        channelNameLayout.setHint(resources.getString(R.string.channel_name) + resources.getString(R.string.asterisk));
        descriptionLayout = (TextInputLayout) rootView.findViewById(R.id.txtInputlDescription);
        descriptionLayout.setHint(resources.getString(R.string.description) + resources.getString(R.string.asterisk));
        TextView categoryTitle = (TextView) rootView.findViewById(R.id.tvCategoryTitle);
        categoryTitle.setText(String.format("%s%s", resources.getString(R.string.preferences_fragment_categories_tab_text), resources.getString(R.string.asterisk)));
        categoryErrorMessage = (TextView) rootView.findViewById(R.id.tvCategoryErrorMessage);
        channelNameInput = (EditText) rootView.findViewById(R.id.txtChannelName);
        descriptionInput = (EditText) rootView.findViewById(R.id.txtDescription);
        locationInput = (AutoCompleteTextView) rootView.findViewById(R.id.actvLocation);
        // A threshold of 1 makes city suggestions drop down as soon as the first letter is typed.
        locationInput.setThreshold(1);
        deleteLabel = (TextView) rootView.findViewById(R.id.lblDelete);
        privacyGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupPrivacy);
        forMeButton = (RadioButton) rootView.findViewById(R.id.rbtnForMe);
        publicButton = (RadioButton) rootView.findViewById(R.id.rbtnPublic);
        photoView = (ImageView) rootView.findViewById(R.id.imgPhoto);
        englishCheckBox = (CheckBox) rootView.findViewById(R.id.chkEnglish);
        // Each language box carries its enum constant as a tag, which the click handler later
        // turns back into selectedLanguage.
        englishCheckBox.setTag(LanguageFragment.Language.English);
        hindiCheckBox = (CheckBox) rootView.findViewById(R.id.chkHindi);
        hindiCheckBox.setTag(LanguageFragment.Language.Hindi);
        marathiCheckBox = (CheckBox) rootView.findViewById(R.id.chkMarathi);
        marathiCheckBox.setTag(LanguageFragment.Language.Marathi);
        gujaratiCheckBox = (CheckBox) rootView.findViewById(R.id.chkGujarati);
        gujaratiCheckBox.setTag(LanguageFragment.Language.Gujarati);
        teluguCheckBox = (CheckBox) rootView.findViewById(R.id.chkTelagu);
        teluguCheckBox.setTag(LanguageFragment.Language.Telugu);
        tamilCheckBox = (CheckBox) rootView.findViewById(R.id.chkTamil);
        tamilCheckBox.setTag(LanguageFragment.Language.Tamil);
        kannadaCheckBox = (CheckBox) rootView.findViewById(R.id.chkKannada);
        kannadaCheckBox.setTag(LanguageFragment.Language.Kannada);
        malayalamCheckBox = (CheckBox) rootView.findViewById(R.id.chkMalayalam);
        malayalamCheckBox.setTag(LanguageFragment.Language.Malayalam);
        bengaliCheckBox = (CheckBox) rootView.findViewById(R.id.chkBengali);
        bengaliCheckBox.setTag(LanguageFragment.Language.Bengali);
        punjabiCheckBox = (CheckBox) rootView.findViewById(R.id.chkPunjabi);
        punjabiCheckBox.setTag(LanguageFragment.Language.Punjabi);
        categoryList = (RecyclerView) rootView.findViewById(R.id.rvCategory);
        createButton = (Button) rootView.findViewById(R.id.btnCreateChannel);
        // Three rows that scroll sideways, so categories flow column by column across a single
        // horizontal strip.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        categoryList.setLayoutManager(manager);
        progressDialog = new ProgressDialog(ActivityUtils.findActivity(this));
        // The dialog cannot be dismissed by the user, which keeps the form blocked until a save or
        // delete result arrives.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(resources.getString(R.string.please_wait));
        photoView.setOnClickListener(this);
        privacyGroup.setOnCheckedChangeListener(this);
        // Checked-change events only recolor the box text; the one-language-at-a-time rule is
        // applied by the click listeners set below.
        englishCheckBox.setOnCheckedChangeListener(this);
        hindiCheckBox.setOnCheckedChangeListener(this);
        marathiCheckBox.setOnCheckedChangeListener(this);
        gujaratiCheckBox.setOnCheckedChangeListener(this);
        teluguCheckBox.setOnCheckedChangeListener(this);
        tamilCheckBox.setOnCheckedChangeListener(this);
        kannadaCheckBox.setOnCheckedChangeListener(this);
        malayalamCheckBox.setOnCheckedChangeListener(this);
        bengaliCheckBox.setOnCheckedChangeListener(this);
        punjabiCheckBox.setOnCheckedChangeListener(this);
        englishCheckBox.setOnClickListener(this);
        hindiCheckBox.setOnClickListener(this);
        marathiCheckBox.setOnClickListener(this);
        gujaratiCheckBox.setOnClickListener(this);
        teluguCheckBox.setOnClickListener(this);
        tamilCheckBox.setOnClickListener(this);
        kannadaCheckBox.setOnClickListener(this);
        malayalamCheckBox.setOnClickListener(this);
        bengaliCheckBox.setOnClickListener(this);
        punjabiCheckBox.setOnClickListener(this);
        createButton.setOnClickListener(this);

        // Only afterTextChanged does work here: it warns about length after each edit, while the
        // text itself is never truncated.
        channelNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public final void afterTextChanged(Editable s) {
                    int maxChannelLength = resources.getInteger(R.integer.max_video_channel_title_limit);
                    // The warning appears once the length reaches the limit, not only when it goes
                    // past it. With a limit of 30, typing the 30th character already shows the
                    // message, and deleting one character clears it.
                    if (s.length() >= maxChannelLength) {
                        channelNameLayout.setError(String.format(resources.getString(R.string.max_channel_name), String.valueOf(resources.getInteger(R.integer.max_video_channel_title_limit))));
                    } else {
                        channelNameLayout.setError("");
                    }
                }
            });

        // The filter looks only at the inserted chunk. A chunk that holds anything besides
        // letters, hyphens and spaces is dropped whole, so pasting "Pune 1" inserts nothing while
        // typing "Pune" letter by letter is accepted.
        locationInput.setFilters(new InputFilter[] {
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence src, int start, int end, Spanned dst,
                                int dstart, int dend) {
                            // Filters also run on setText, so the city or channel location set
                            // further down is blanked if it holds characters outside this set.
                            if (src.toString().matches("[a-zA-Z- ]+")) {
                                return src;
                            }
                            return "";
                        }
                    }
                });
        descriptionInput.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public final void afterTextChanged(Editable s) {
                    int maxDescLength = resources.getInteger(R.integer.max_video_channel_description_limit);
                    if (s.length() >= maxDescLength) {
                        descriptionLayout.setError(String.format(resources.getString(R.string.max_channel_video_description), String.valueOf(resources.getInteger(R.integer.max_video_channel_description_limit))));
                    } else {
                        descriptionLayout.setError("");
                    }
                }
            });

        // Runs after locationInput is found, because the suggestion adapter is attached to it.
        setupCitySuggestions();

        if (isCreateChannel) {
            createButton.setText(resources.getString(R.string.create_channel));
            deleteLabel.setVisibility(View.GONE);
            // performClick below runs onClick for that box. This checks it, unchecks the other
            // boxes and assigns selectedLanguage again, so this assignment and the click agree. A
            // language that matches no case leaves every box unchecked.
            selectedLanguage = LanguageFragment.Language.fromName(userPrefs.getLanguageName());
            switch (selectedLanguage) {
                case English:
                    englishCheckBox.performClick();
                    break;
                case Hindi:
                    hindiCheckBox.performClick();
                    break;
                case Marathi:
                    marathiCheckBox.performClick();
                    break;
                case Gujarati:
                    gujaratiCheckBox.performClick();
                    break;
                case Telugu:
                    teluguCheckBox.performClick();
                    break;
                case Tamil:
                    tamilCheckBox.performClick();
                    break;
                case Kannada:
                    kannadaCheckBox.performClick();
                    break;
                case Malayalam:
                    malayalamCheckBox.performClick();
                    break;
                case Bengali:
                    bengaliCheckBox.performClick();
                    break;
                case Punjabi:
                    punjabiCheckBox.performClick();
                    break;
            }

            // Create mode prefills the location with the city stored in the user's saved
            // geolocation.
            LocationPrefs location = userPrefs.getGeoLocation();
            locationInput.setText(location.city);

            // New channels start as public.
            publicButton.setChecked(true);
        } else {
            createButton.setText(resources.getString(R.string.update));
            // A default channel cannot be deleted, so the delete label is hidden and gets no click
            // listener.
            if (channel.isDefault) {
                deleteLabel.setVisibility(View.GONE);
            } else {
                deleteLabel.setVisibility(View.VISIBLE);
                deleteLabel.setOnClickListener(this);
            }
            channelNameInput.setText(channel.title);
            descriptionInput.setText(channel.description);

            // Only a non-empty image URL is loaded; otherwise the layout's own image stays. The
            // camera icon is shown as a placeholder while the image loads.
            if (channel.image != null && !channel.image.equals("")) {
                com.squareup.picasso.Picasso.with(ActivityUtils.getContext(this))
                    .load(channel.image)
                    .placeholder(R.drawable.camera_icon)
                    .into(photoView, null);
            }

            // In edit mode setChecked is used instead of performClick, so onClick does not run,
            // and selectedLanguage is therefore assigned by hand in each case. The checked-change
            // listener still fires and recolors the box.
            switch (channel.language) {
                case English:
                    englishCheckBox.setChecked(true);
                    selectedLanguage = LanguageFragment.Language.English;
                    break;
                case Hindi:
                    hindiCheckBox.setChecked(true);
                    selectedLanguage = LanguageFragment.Language.Hindi;
                    break;
                case Marathi:
                    marathiCheckBox.setChecked(true);
                    selectedLanguage = LanguageFragment.Language.Marathi;
                    break;
                case Gujarati:
                    gujaratiCheckBox.setChecked(true);
                    selectedLanguage = LanguageFragment.Language.Gujarati;
                    break;
                case Telugu:
                    teluguCheckBox.setChecked(true);
                    selectedLanguage = LanguageFragment.Language.Telugu;
                    break;
                case Tamil:
                    tamilCheckBox.setChecked(true);
                    selectedLanguage = LanguageFragment.Language.Tamil;
                    break;
                case Kannada:
                    kannadaCheckBox.setChecked(true);
                    selectedLanguage = LanguageFragment.Language.Kannada;
                    break;
                case Malayalam:
                    malayalamCheckBox.setChecked(true);
                    selectedLanguage = LanguageFragment.Language.Malayalam;
                    break;
                case Bengali:
                    bengaliCheckBox.setChecked(true);
                    selectedLanguage = LanguageFragment.Language.Bengali;
                    break;
                case Punjabi:
                    punjabiCheckBox.setChecked(true);
                    selectedLanguage = LanguageFragment.Language.Punjabi;
                    break;
            }

            // Any visibility other than ForMe is shown as public.
            if (channel.visibility == Channel.Privacy.ForMe) {
                forMeButton.setChecked(true);
            } else {
                publicButton.setChecked(true);
            }

            locationInput.setText(channel.location);
            // From here on selectedCategories is the very list held by channel.tags. Changes
            // to the selection change the channel's list directly.
            selectedCategories = channel.tags;
        }
        return rootView;
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // categoryTask is null only before the first load, so this starts exactly one load per
        // fragment instance. Later loads come from onResume.
        if (categoryTask == null) {
            loadCategories();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Right after the first load starts, its task is not yet FINISHED, so this call does not
        // start a second one.
        loadCategoriesIfNeeded();
    }

    public final void loadCategoriesIfNeeded() {
        // A new load starts only while the category list is still empty and no load is running.
        // For example, a finished load that returned nothing is retried on the next resume.
        if (categories.isEmpty() && (categoryTask == null || categoryTask.getStatus() == AsyncTask.Status.FINISHED)) {
            loadCategories();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCreateChannel:
                // All three checks run before the flag is read, so every missing field shows its
                // error at once rather than one at a time.
                boolean canPass = true;
                if (channelNameInput.getText().toString().isEmpty()) {
                    channelNameLayout.setError(resources.getString(R.string.please_enter_name));
                    canPass = false;
                }
                if (descriptionInput.getText().toString().isEmpty()) {
                    descriptionLayout.setError(resources.getString(R.string.please_enter_description));
                    canPass = false;
                }
                // The category message is made visible here, and nothing in this class hides it
                // again.
                if (selectedCategories == null || selectedCategories.isEmpty()) {
                    categoryErrorMessage.setVisibility(View.VISIBLE);
                    canPass = false;
                }
                if (canPass) {
                    // Edit mode writes into the channel object from the arguments, so its fields
                    // change in place even if the save later fails.
                    if (isCreateChannel) {
                        channel = new Channel();
                    }
                    channel.title = String.valueOf(channelNameInput.getText());
                    channel.description = String.valueOf(descriptionInput.getText());
                    // In edit mode selectedCategories already is channel.tags, so this assignment
                    // changes nothing there; in create mode it hands over the fragment's own list.
                    channel.tags = selectedCategories;
                    if (forMeButton.isChecked()) {
                        channel.visibility = Channel.Privacy.ForMe;
                    } else {
                        channel.visibility = Channel.Privacy.Public;
                    }
                    // An existing cover is only replaced when a new photo has been picked in this
                    // session.
                    if (photo != null) {
                        channel.cover = photo;
                    }
                    channel.language = selectedLanguage;
                    channel.location = String.valueOf(locationInput.getText());
                    Channel channelToSave = channel;
                    // The dialog stays up until onTaskResult sees the UpdateUserTask name in the
                    // result.
                    progressDialog.show();
                    saveTask = new UpdateUserTask(ActivityUtils.getContext(this), this, channelToSave, this, channelList);
                    AsyncTaskRunner.executeTask(saveTask, new Void[0]);
                }
                break;
            // Each language case checks its own box and unchecks the other nine, which makes the
            // boxes act as a single choice. Clicking an already checked box toggles it off, but
            // the handler sets it back on, so a language can never be cleared.
            case R.id.chkGujarati:
                englishCheckBox.setChecked(false);
                hindiCheckBox.setChecked(false);
                marathiCheckBox.setChecked(false);
                gujaratiCheckBox.setChecked(true);
                teluguCheckBox.setChecked(false);
                tamilCheckBox.setChecked(false);
                kannadaCheckBox.setChecked(false);
                malayalamCheckBox.setChecked(false);
                bengaliCheckBox.setChecked(false);
                punjabiCheckBox.setChecked(false);
                // The enum tag set in onCreateView is round-tripped through its string form. This
                // depends on fromName accepting what the tag's toString returns.
                selectedLanguage = LanguageFragment.Language.fromName(gujaratiCheckBox.getTag().toString());
                break;
            case R.id.chkMarathi:
                englishCheckBox.setChecked(false);
                hindiCheckBox.setChecked(false);
                marathiCheckBox.setChecked(true);
                gujaratiCheckBox.setChecked(false);
                teluguCheckBox.setChecked(false);
                tamilCheckBox.setChecked(false);
                kannadaCheckBox.setChecked(false);
                malayalamCheckBox.setChecked(false);
                bengaliCheckBox.setChecked(false);
                punjabiCheckBox.setChecked(false);
                selectedLanguage = LanguageFragment.Language.fromName(marathiCheckBox.getTag().toString());
                break;
            case R.id.chkHindi:
                englishCheckBox.setChecked(false);
                hindiCheckBox.setChecked(true);
                marathiCheckBox.setChecked(false);
                gujaratiCheckBox.setChecked(false);
                teluguCheckBox.setChecked(false);
                tamilCheckBox.setChecked(false);
                kannadaCheckBox.setChecked(false);
                malayalamCheckBox.setChecked(false);
                bengaliCheckBox.setChecked(false);
                punjabiCheckBox.setChecked(false);
                selectedLanguage = LanguageFragment.Language.fromName(hindiCheckBox.getTag().toString());
                break;
            case R.id.chkEnglish:
                englishCheckBox.setChecked(true);
                hindiCheckBox.setChecked(false);
                marathiCheckBox.setChecked(false);
                gujaratiCheckBox.setChecked(false);
                teluguCheckBox.setChecked(false);
                tamilCheckBox.setChecked(false);
                kannadaCheckBox.setChecked(false);
                malayalamCheckBox.setChecked(false);
                bengaliCheckBox.setChecked(false);
                punjabiCheckBox.setChecked(false);
                selectedLanguage = LanguageFragment.Language.fromName(englishCheckBox.getTag().toString());
                break;
            case R.id.chkTelagu:
                englishCheckBox.setChecked(false);
                hindiCheckBox.setChecked(false);
                marathiCheckBox.setChecked(false);
                gujaratiCheckBox.setChecked(false);
                teluguCheckBox.setChecked(true);
                tamilCheckBox.setChecked(false);
                kannadaCheckBox.setChecked(false);
                malayalamCheckBox.setChecked(false);
                bengaliCheckBox.setChecked(false);
                punjabiCheckBox.setChecked(false);
                selectedLanguage = LanguageFragment.Language.fromName(teluguCheckBox.getTag().toString());
                break;
            case R.id.chkTamil:
                englishCheckBox.setChecked(false);
                hindiCheckBox.setChecked(false);
                marathiCheckBox.setChecked(false);
                gujaratiCheckBox.setChecked(false);
                teluguCheckBox.setChecked(false);
                tamilCheckBox.setChecked(true);
                kannadaCheckBox.setChecked(false);
                malayalamCheckBox.setChecked(false);
                bengaliCheckBox.setChecked(false);
                punjabiCheckBox.setChecked(false);
                selectedLanguage = LanguageFragment.Language.fromName(tamilCheckBox.getTag().toString());
                break;
            case R.id.chkKannada:
                englishCheckBox.setChecked(false);
                hindiCheckBox.setChecked(false);
                marathiCheckBox.setChecked(false);
                gujaratiCheckBox.setChecked(false);
                teluguCheckBox.setChecked(false);
                tamilCheckBox.setChecked(false);
                kannadaCheckBox.setChecked(true);
                malayalamCheckBox.setChecked(false);
                bengaliCheckBox.setChecked(false);
                punjabiCheckBox.setChecked(false);
                selectedLanguage = LanguageFragment.Language.fromName(kannadaCheckBox.getTag().toString());
                break;
            case R.id.chkMalayalam:
                englishCheckBox.setChecked(false);
                hindiCheckBox.setChecked(false);
                marathiCheckBox.setChecked(false);
                gujaratiCheckBox.setChecked(false);
                teluguCheckBox.setChecked(false);
                tamilCheckBox.setChecked(false);
                kannadaCheckBox.setChecked(false);
                malayalamCheckBox.setChecked(true);
                bengaliCheckBox.setChecked(false);
                punjabiCheckBox.setChecked(false);
                selectedLanguage = LanguageFragment.Language.fromName(malayalamCheckBox.getTag().toString());
                break;
            case R.id.chkBengali:
                englishCheckBox.setChecked(false);
                hindiCheckBox.setChecked(false);
                marathiCheckBox.setChecked(false);
                gujaratiCheckBox.setChecked(false);
                teluguCheckBox.setChecked(false);
                tamilCheckBox.setChecked(false);
                kannadaCheckBox.setChecked(false);
                malayalamCheckBox.setChecked(false);
                bengaliCheckBox.setChecked(true);
                punjabiCheckBox.setChecked(false);
                selectedLanguage = LanguageFragment.Language.fromName(bengaliCheckBox.getTag().toString());
                break;
            case R.id.chkPunjabi:
                englishCheckBox.setChecked(false);
                hindiCheckBox.setChecked(false);
                marathiCheckBox.setChecked(false);
                gujaratiCheckBox.setChecked(false);
                teluguCheckBox.setChecked(false);
                tamilCheckBox.setChecked(false);
                kannadaCheckBox.setChecked(false);
                malayalamCheckBox.setChecked(false);
                bengaliCheckBox.setChecked(false);
                punjabiCheckBox.setChecked(true);
                selectedLanguage = LanguageFragment.Language.fromName(punjabiCheckBox.getTag().toString());
                break;
            case R.id.imgPhoto:
                // Storage permission comes first. Request code 105 is matched in
                // onRequestPermissionsResult, which opens the picker once the permission is
                // granted.
                if (ContextCompat.checkSelfPermission(ActivityUtils.findActivity(this), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityUtils.findActivity(this), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
                } else {
                    showPhotoPicker();
                }
                break;
            case R.id.lblDelete:
                // Runs FetchDetailTask with the current channel; onTaskResult treats that task's
                // boolean result as the delete outcome and broadcasts channelDeleted on success.
                Channel channelToDelete = channel;
                progressDialog.show();
                AsyncTaskRunner.executeTask(new FetchDetailTask(ActivityUtils.getContext(this), this, channelToDelete), new Void[0]);
                break;
        } //end of switch
    }

    /**
     * Recolors the text of the language boxes, the only compound buttons registered for this:
     * white when checked, dark gray when unchecked. It also fires on setChecked calls made in
     * code, so programmatic selection updates the colors too.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            compoundButton.setTextColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.white));
        } else {
            compoundButton.setTextColor(ContextCompat.getColor(ActivityUtils.findActivity(this), R.color.color_gray_dark));
        }
    }

    /**
     * Nothing is done on a privacy change; the save reads forMeButton directly instead.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

    }

    /**
     * All three task kinds call back here. A result whose second slot names UpdateUserTask or
     * FetchDetailTask is a save or delete; anything else is taken as a category list in slot zero.
     */
    @Override
    public final void onTaskResult(Object[] results) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this));
        if (results.length > 1 && results[1].equals(UpdateUserTask.class.getSimpleName())) {
            progressDialog.dismiss();
            // Slot zero holds the task's success flag as a Boolean.
            if ((Boolean) results[0]) {
                if (isCreateChannel) {
                    // The photo and the channel's cover are cleared before the channel goes into
                    // the bundle, so no bitmap is carried in the result.
                    photo = null;
                    Intent intent = new Intent();
                    intent.putExtra("channelList", (Serializable) channelList);
                    Bundle bundle = new Bundle();
                    channel.cover = null;
                    bundle.putSerializable("channelObj", channel);
                    intent.putExtras(bundle);
                    // The launching activity receives the new channel and the channel list with
                    // RESULT_OK, then this activity closes.
                    ActivityUtils.findActivity(this).setResult(Activity.RESULT_OK, intent);
                    ActivityUtils.findActivity(this).finish();
                } else {
                    photo = null;
                    Intent intent = new Intent();
                    intent.putExtra("channelList", (Serializable) channelList);
                    Bundle bundle = new Bundle();
                    channel.cover = null;
                    bundle.putSerializable("channelObj", channel);
                    bundle.putInt("channelId", channel.id);
                    intent.putExtras(bundle);
                    // An update is announced as a local broadcast with action channelUpdated,
                    // carrying the channel, its id and the list, rather than as an activity
                    // result.
                    intent.setAction("channelUpdated");
                    broadcastManager.sendBroadcast(intent);
                    ActivityUtils.findActivity(this).finish();
                }
            } else {
                // On failure the form stays open with its values, so the user can press the button
                // again.
                Toast.makeText(ActivityUtils.getContext(this), resources.getString(R.string.channel_not_created), Toast.LENGTH_SHORT).show();
            }
        } else if (results.length > 1 && results[1].equals(FetchDetailTask.class.getSimpleName())) {
            progressDialog.dismiss();
            if ((Boolean) results[0]) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("channelId", channel.id);
                intent.putExtras(bundle);
                // Listeners for channelDeleted receive only the channel id.
                intent.setAction("channelDeleted");
                broadcastManager.sendBroadcast(intent);
                ActivityUtils.findActivity(this).finish();
            } else {
                Toast.makeText(ActivityUtils.findActivity(this), resources.getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A null category result becomes an empty list, which leaves the grid without an
            // adapter and lets onResume retry the load.
            categories = results[0] != null ? (List<Category>) results[0] : new ArrayList<Category>();
            if (categories != null && !categories.isEmpty()) {
                // When nothing is selected yet, a Category built from 210 is preselected, but only
                // if the loaded list holds an equal entry as judged by Category.equals. The object
                // added is the new instance, not the list element.
                if (selectedCategories.isEmpty()) {
                    Category defaultCategory = new Category(210);
                    if (categories.contains(defaultCategory)) {
                        selectedCategories.add(defaultCategory);
                    }
                }
                // The adapter is given the same selectedCategories list that the save later reads;
                // in edit mode that is channel.tags.
                categoryList.setAdapter(new ChannelCategoryAdapter(this, categories, selectedCategories));
            }
        }
    }

    private void loadCategories() {
        // Replacing categoryTask here is what lets loadCategoriesIfNeeded see whether a load is
        // still in progress.
        categoryTask = new FetchItemsTask(ActivityUtils.getContext(this), this);
        AsyncTaskRunner.executeTask(categoryTask, new Void[0]);
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or gallery results are ignored, and any earlier photo is kept.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 2 comes from launchCamera. Without an output URI, the capture intent
            // returns a small bitmap in the "data" extra, and that bitmap is used as is.
            if (requestCode == 2) {
                photo = (Bitmap) data.getExtras().get("data");
                photoView.setImageBitmap(photo);
            } else if (requestCode == 3) {
                Uri uri = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = ActivityUtils.findActivity(this).getContentResolver().query(uri, filePathColumn, null, null, null);
                String path = null;
                if (cursor != null) {
                    try {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            path = cursor.getString(columnIndex);
                        }
                    } finally {
                        // The cursor is closed in a finally block so that it is released even if
                        // reading the column throws.
                        cursor.close();
                    }
                }
                // If no file path can be resolved, the method returns and the previous photo
                // stays.
                if (path == null) {
                    return;
                }
                // The image is decoded in two passes. The first reads only the dimensions, then
                // CommonUtils picks a sample size, and the second decodes the scaled bitmap. A
                // sample size of 4, for example, gives a quarter of the width and height, which is
                // one sixteenth of the pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = CommonUtils.calculateSampleSize(options);
                options.inJustDecodeBounds = false;
                photo = BitmapFactory.decodeFile(path, options);
                photoView.setImageBitmap(photo);
            }
        }
    }

    private void showPhotoPicker() {
        // The picker offers two choices, and the handler below tells them apart by comparing the
        // item text with the same resource strings rather than by index.
        final CharSequence[] items = new CharSequence[] {resources.getString(R.string.take_photo), resources.getString(R.string.choose_from_gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityUtils.findActivity(this));
        builder.setTitle(resources.getString(R.string.add_photo));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals(resources.getString(R.string.take_photo))) {
                        // The camera needs its own permission. Request code 107 leads back to
                        // launchCamera through onRequestPermissionsResult once it is granted.
                        if (ContextCompat.checkSelfPermission(ActivityUtils.findActivity(ChannelEditFragment.this), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ActivityUtils.findActivity(ChannelEditFragment.this), new String[] {Manifest.permission.CAMERA}, 107);
                        } else {
                            launchCamera();
                        }

                    } else if (items[item].equals(resources.getString(R.string.choose_from_gallery))) {
                        // The gallery pick is wrapped in a chooser and returns under request code
                        // 3 to onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "select file"), 3);
                    }
                }
            });
        builder.show();
    }

    /**
     * Called directly from the picker when the camera permission is held, and from the permission
     * callback after it has been granted.
     */
    public final void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 2);
    }

    /**
     * Reads the whole cities.json asset into a single buffer sized by available(), then decodes it
     * as UTF-8. The method returns null when opening or reading the asset throws IOException.
     */
    private String readCitiesJson() {
        String json = null;
        try {
            InputStream isJson = ActivityUtils.findActivity(this).getAssets().open("cities.json");
            int isSize = isJson.available();
            byte[] buffer = new byte[isSize];
            isJson.read(buffer);
            isJson.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    private void setupCitySuggestions() {
        try {
            // The asset must be a top-level JSON array; each element is read with getString and
            // becomes one suggestion.
            final JSONArray countries = new JSONArray(readCitiesJson());
            List<String> countriesList = new ArrayList<>();
            for (int i = 0; i < countries.length(); i++) {
                countriesList.add(countries.getString(i));
            }
            ArrayAdapter<String> a = new ArrayAdapter<>(ActivityUtils.findActivity(this), android.R.layout.simple_list_item_1, countriesList);
            locationInput.setAdapter(a);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each request code maps to the action that was waiting for the permission: 105 opens the
        // photo picker, and 107 opens the camera.
        switch (requestCode) {
            case 105:
                // Only the first grant result is checked because each request asks for a single
                // permission. An empty array, as when the request is interrupted, is handled as a
                // denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoPicker();
                } else {
                    Toast.makeText(ActivityUtils.getContext(this), resources.getString(R.string.grant_permission_set_photo), Toast.LENGTH_SHORT).show();
                }
                break;
            case 107:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    Toast.makeText(ActivityUtils.getContext(this), resources.getString(R.string.upload_video_camera_permission), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Request codes this fragment did not issue are passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
