/*
 * Collects the details for a video that is being uploaded or edited: title, description, one
 * language, privacy, categories and a channel. For a non-local mp4 it also lets the user trim the
 * video with two sliders laid over a strip of thumbnails. onCreate reads the video, the mode and
 * an optional channel from the arguments, and onCreateView wires the views and preselects the
 * language. onActivityCreated and onStart start background fetches of categories and own channels,
 * and their results come back through onTaskResult. Submitting does one of three things: it starts
 * the upload activity directly, it crops first through CropTask (whose output returns via
 * onUriReceived), or in Edit mode it runs a task and returns the edited video to the caller.
 * Playback progress is polled once a second, and crop times are recomputed from slider positions
 * whenever they are read.
 */
package com.solnoto.chillx.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.solnoto.chillx.adapter.ChannelCategoryAdapter;
import com.solnoto.chillx.activity.SelectChannelActivity;
import com.solnoto.chillx.activity.UploadingVideoActivity;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.callback.UriListener;
import com.solnoto.chillx.fragment.LanguageFragment.Language;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.FetchAccountsTask;
import com.solnoto.chillx.tasks.FetchItemsTask;
import com.solnoto.chillx.tasks.FrameExtractTask;
import com.solnoto.chillx.tasks.RemoveFromWatchlistTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.Mp4Clipper;
import com.solnoto.chillx.util.TaskScheduler;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Implements the listener and callback interfaces itself, so one instance handles clicks, slider
 * touches, checkbox recolouring, media preparation, background task results (ItemsCallback) and
 * crop results (UriListener).
 */
public class AddVideoDetailsFragment extends BaseFragment implements MediaPlayer.OnPreparedListener, View.OnClickListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        ItemsCallback, UriListener {
    private static final String TAG = AddVideoDetailsFragment.class.getSimpleName();
    /**
     * Created in onCreateView and given its data source in loadVideo; FrameExtractTask then
     * samples the thumbnail strip through it.
     */
    private MediaMetadataRetriever metadataRetriever;
    private LinearLayout cropLayout;
    /**
     * Null until FetchAccountsTask answers or SelectChannelActivity returns a list; indexed by
     * selectedChannelPosition.
     */
    private List<Channel> channels;
    private Resources resources;
    /**
     * Taken from the "calledFor" argument; Edit skips loading the video and prefills the form from
     * uploadVideo.
     */
    private UploadMode uploadMode;
    private RelativeLayout cropOverlay;
    private TextView channelTitleView, subscriberCountView, channelErrorText, changeChannelText;
    private ScrollView scrollView;
    private ImageView channelImageView, leftSlider, rightSlider;
    private LinearLayout channelContainer, mediaControlLayout, languageLayout;
    private FetchAccountsTask ownChannelsTask;
    /**
     * Set only from the "channelObj" argument. When present, startUpload uses it instead of the
     * fetched list, and the change-channel link is hidden.
     */
    private Channel selectedChannel;
    TextInputLayout channelInputLayout, descriptionInputLayout;
    /**
     * Index into channels. It starts at 0, so the first fetched channel is shown until the user
     * picks another one.
     */
    private int selectedChannelPosition;
    private EditText channelNameEdit, descriptionEdit;
    private RadioGroup privacyGroup;
    private RadioButton forMeRadio, publicRadio;
    /**
     * Package-private so the static nested classes CropTask and ProgressRunnable can reach it;
     * submit writes the form values into this object in place.
     */
    VideoItem uploadVideo;
    private CheckBox englishCheck, hindiCheck, marathiCheck, gujaratiCheck, teluguCheck, tamilCheck, kannadaCheck,
            malayalamCheck, bengaliCheck, punjabiCheck;
    /**
     * Holds exactly one language; onClick keeps it in step with the single checked language box.
     */
    private Language selectedLanguage;

    /**
     * Holds the FetchItemsTask whose result fills categories; a non-null value also shows that a
     * fetch has already been started.
     */
    private FetchItemsTask channelListTask;
    private List<Category> categories = new ArrayList<>();
    private RecyclerView categoryRecycler;
    /**
     * validateInputs requires this list to be non-empty. It is passed to ChannelCategoryAdapter
     * together with categories, and in Edit mode it is replaced by uploadVideo.genres.
     */
    private List<Category> selectedCategories = new ArrayList<>();
    public TextView categoryErrorText;
    private SeekBar cropSeekBar;
    private ImageView playPauseButton;
    VideoView videoView;
    private TextView currentTimeText,endTimeText;
    /**
     * formatter writes into formatBuilder; formatTime empties the builder before each use so
     * results do not pile up.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * videoLength keeps the duration passed in, so the original can be restored after a crop;
     * videoDuration is set in onPrepared and is the time scale for mapping slider pixels.
     */
    private long videoLength, videoDuration;
    private FrameExtractTask thumbnailTask;
    private ProgressBar channelProgress;
    public static enum UploadMode {NewUpload, Edit, SpecificChannelUpload}

    /**
     * Set to this in onCreateView; the crop path calls onDismiss on it to show the progress dialog
     * before scheduling CropTask.
     */
    private UriListener callback;
    ProgressDialog progressDialog;
    /**
     * Caches that are overwritten every time getCropStartMs or getCropEndMs runs; onPrepared first
     * sets them to cover the whole video.
     */
    private int cropStartMs, cropEndMs;
    /**
     * Set by CropTask to the file named by the current label, which is the source handed to
     * Mp4Clipper.
     */
    File croppedFile;
    /**
     * Shades left of, between and right of the sliders. The span from leftTransparency's left edge
     * to rightTransparency's right edge is the timeline width used to convert pixels to time.
     */
    private View leftTransparency;
    private View middleTransparency;
    private View rightTransparency;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = ActivityUtils.findActivity(this).getResources();
        uploadVideo = (VideoItem) getArguments().getSerializable("uploadVideo");
        // Saved before any crop rewrites uploadVideo.duration, so updateVideoSource(true, null)
        // can put the original length back.
        videoLength = uploadVideo.duration;
        uploadMode = (UploadMode) getArguments().getSerializable("calledFor");
        if (getArguments() != null && getArguments().containsKey("channelObj"))
            selectedChannel = (Channel) getArguments().getSerializable("channelObj");
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // Inflates and wires every view, sets up playback unless editing, then prefills the form
        // (Edit) or preselects privacy and language (other modes).
        View view = inflater.inflate(R.layout.fragment_add_video_details, container, false);
        metadataRetriever = new MediaMetadataRetriever();
        videoView = (VideoView) view.findViewById(R.id.videoView);
        callback = this;
        progressDialog = new ProgressDialog(ActivityUtils.findActivity(this));
        // The dialog cannot be dismissed by back or an outside touch; only its Cancel button
        // (CancelClickListener) or the crop result and failure paths close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.crop_video_trimming_progress));
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new CancelClickListener(this));
        scrollView = (ScrollView) view.findViewById(R.id.svAddVideoDetails);
        cropSeekBar = (SeekBar) view.findViewById(R.id.sbCropSeekBar);
        cropSeekBar.setOnSeekBarChangeListener(seekBarListener);
        cropSeekBar.setMax(100);
        playPauseButton = (ImageView) view.findViewById(R.id.ivPlayPause);
        currentTimeText = (TextView) view.findViewById(R.id.tvCurrentTime);
        endTimeText = (TextView)view.findViewById(R.id.tvEndTime);
        mediaControlLayout = (LinearLayout) view.findViewById(R.id.llMediaControlView);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        channelInputLayout = (TextInputLayout) view.findViewById(R.id.txtInputlChannel);
        // The trailing asterisk marks the title as required; validateInputs enforces it.
        channelInputLayout.setHint(resources.getString(R.string.title) + resources.getString(R.string.asterisk));
        descriptionInputLayout = (TextInputLayout) view.findViewById(R.id.txtInputlDescription);
        channelNameEdit = (EditText) view.findViewById(R.id.txtChannelName);
        descriptionEdit = (EditText) view.findViewById(R.id.txtDescription);
        ((TextView) view.findViewById(R.id.tvCategoryTitle)).setText(String.format("%s%s", resources.getString(R.string.preferences_fragment_categories_tab_text), resources.getString(R.string.asterisk)));
        categoryErrorText = (TextView) view.findViewById(R.id.tvCategoryErrorMessage);
        channelErrorText = (TextView) view.findViewById(R.id.tvChannelErrorMessage);
        languageLayout = (LinearLayout) view.findViewById(R.id.linearLanguage);
        privacyGroup = (RadioGroup) view.findViewById(R.id.radioGroupPrivacy);
        forMeRadio = (RadioButton) view.findViewById(R.id.rbtnForMe);
        publicRadio = (RadioButton) view.findViewById(R.id.rbtnPublic);
        englishCheck = (CheckBox) view.findViewById(R.id.chkEnglish);
        // Each language box carries its Language as a tag. The code turns it back into a value
        // with Language.fromName(getTag().toString()) when it sets or compares selectedLanguage.
        englishCheck.setTag(Language.English);
        hindiCheck = (CheckBox) view.findViewById(R.id.chkHindi);
        hindiCheck.setTag(Language.Hindi);
        marathiCheck = (CheckBox) view.findViewById(R.id.chkMarathi);
        marathiCheck.setTag(Language.Marathi);
        gujaratiCheck = (CheckBox) view.findViewById(R.id.chkGujarati);
        gujaratiCheck.setTag(Language.Gujarati);
        teluguCheck = (CheckBox) view.findViewById(R.id.chkTelagu);
        teluguCheck.setTag(Language.Telugu);
        tamilCheck = (CheckBox) view.findViewById(R.id.chkTamil);
        tamilCheck.setTag(Language.Tamil);
        kannadaCheck = (CheckBox) view.findViewById(R.id.chkKannada);
        kannadaCheck.setTag(Language.Kannada);
        malayalamCheck = (CheckBox) view.findViewById(R.id.chkMalayalam);
        malayalamCheck.setTag(Language.Malayalam);
        bengaliCheck = (CheckBox) view.findViewById(R.id.chkBengali);
        bengaliCheck.setTag(Language.Bengali);
        punjabiCheck = (CheckBox) view.findViewById(R.id.chkPunjabi);
        punjabiCheck.setTag(Language.Punjabi);
        categoryRecycler = (RecyclerView) view.findViewById(R.id.rvCategory);
        // Looked up in the host activity rather than in this fragment's view, so the activity
        // layout must contain lblSubmit.
        TextView submitView = (TextView) ActivityUtils.findActivity(this).findViewById(R.id.lblSubmit);
        cropLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCropVideo);
        cropOverlay = (RelativeLayout) view.findViewById(R.id.relativeLayoutCropVideoOverlay);
        leftSlider = (ImageView) view.findViewById(R.id.leftSlider);
        rightSlider = (ImageView) view.findViewById(R.id.rightSlider);
        leftTransparency=view.findViewById(R.id.leftTransparency);
        middleTransparency=view.findViewById(R.id.middleTransparency);
        rightTransparency=view.findViewById(R.id.rightTransparency);
        // Categories are laid out in three rows that scroll horizontally.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(staggeredGridLayoutManager);
        privacyGroup.setOnCheckedChangeListener(this);
        // The checked-change listener only recolours the box text; single selection and
        // selectedLanguage are handled in onClick.
        englishCheck.setOnCheckedChangeListener(this);
        hindiCheck.setOnCheckedChangeListener(this);
        marathiCheck.setOnCheckedChangeListener(this);
        gujaratiCheck.setOnCheckedChangeListener(this);
        teluguCheck.setOnCheckedChangeListener(this);
        tamilCheck.setOnCheckedChangeListener(this);
        kannadaCheck.setOnCheckedChangeListener(this);
        malayalamCheck.setOnCheckedChangeListener(this);
        bengaliCheck.setOnCheckedChangeListener(this);
        punjabiCheck.setOnCheckedChangeListener(this);
        englishCheck.setOnClickListener(this);
        hindiCheck.setOnClickListener(this);
        marathiCheck.setOnClickListener(this);
        gujaratiCheck.setOnClickListener(this);
        teluguCheck.setOnClickListener(this);
        tamilCheck.setOnClickListener(this);
        kannadaCheck.setOnClickListener(this);
        malayalamCheck.setOnClickListener(this);
        bengaliCheck.setOnClickListener(this);
        punjabiCheck.setOnClickListener(this);
        submitView.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        channelTitleView = (TextView) view.findViewById(R.id.txtChannelTitle);
        channelImageView = (ImageView) view.findViewById(R.id.imgvwChannelImage);
        subscriberCountView = (TextView) view.findViewById(R.id.txtChannelSbCount);
        channelProgress = (ProgressBar) view.findViewById(R.id.progressLoadChannel);
        channelContainer = (LinearLayout) view.findViewById(R.id.llChannelContainer);
        changeChannelText = (TextView) view.findViewById(R.id.tvChangeChannel);
        changeChannelText.setOnClickListener(this);
        channelNameEdit.addTextChangedListener(new TitleWatcher(this));
        descriptionEdit.addTextChangedListener(new DescriptionWatcher(this));

        // Only non-Edit modes load the video. When isLocal is false and the label ends in ".mp4",
        // loadVideo also enables the crop UI; otherwise the video just plays with no cropping.
        if (uploadMode != UploadMode.Edit) {
            if (!uploadVideo.isLocal && uploadVideo.getLabel().endsWith(".mp4")) {
                loadVideo();
            } else {
                videoView.setVideoURI(uploadVideo.getUri());
                videoView.setOnPreparedListener(this);
            }
        }
        // Must exist before the user can touch the player, because pauseVideo and onPause call
        // removeCallbacks on it.
        progressHandler = new Handler();
        progressRunnable = new ProgressRunnable(this);
        if (uploadMode == UploadMode.Edit) {
            // The title field is filled from getDescription and the description field from
            // getSubtitle; submit writes them back the same way.
            channelNameEdit.setText(uploadVideo.getDescription());
            descriptionEdit.setText(uploadVideo.getSubtitle());
            selectedLanguage = uploadVideo.language5;
            // setChecked here fires only the recolouring listener, not onClick; selectedLanguage
            // was already taken from the video above. If the language matches no box, nothing is
            // checked.
            if (selectedLanguage == Language.fromName(englishCheck.getTag().toString()))
                englishCheck.setChecked(true);
            else if (selectedLanguage == Language.fromName(hindiCheck.getTag().toString()))
                hindiCheck.setChecked(true);
            else if (selectedLanguage == Language.fromName(gujaratiCheck.getTag().toString()))
                gujaratiCheck.setChecked(true);
            else if (selectedLanguage == Language.fromName(marathiCheck.getTag().toString()))
                marathiCheck.setChecked(true);
            else if (selectedLanguage == Language.fromName(tamilCheck.getTag().toString()))
                tamilCheck.setChecked(true);
            else if (selectedLanguage == Language.fromName(teluguCheck.getTag().toString()))
                teluguCheck.setChecked(true);
            else if (selectedLanguage == Language.fromName(kannadaCheck.getTag().toString()))
                kannadaCheck.setChecked(true);
            else if (selectedLanguage == Language.fromName(malayalamCheck.getTag().toString()))
                malayalamCheck.setChecked(true);
            else if (selectedLanguage == Language.fromName(punjabiCheck.getTag().toString()))
                punjabiCheck.setChecked(true);
            else if (selectedLanguage == Language.fromName(bengaliCheck.getTag().toString()))
                bengaliCheck.setChecked(true);
            // Only ForMe maps to the ForMe button; any other privacy value, null included, shows
            // Public.
            if (Channel.Privacy.ForMe == uploadVideo.quality)
                forMeRadio.setChecked(true);
            else
                publicRadio.setChecked(true);
            selectedCategories = uploadVideo.genres;
        } else {
            publicRadio.setChecked(true);
            // New uploads start with the language stored in UserPrefs.
            selectedLanguage = Language.fromName(UserPrefs.getInstance(ActivityUtils.getAppContext(this)).getLanguageName());
            switch (selectedLanguage) {
                case English:
                    // performClick, unlike setChecked, runs onClick, so the other boxes are
                    // cleared and selectedLanguage is reassigned from the tag.
                    englishCheck.performClick();
                    break;
                case Hindi:
                    hindiCheck.performClick();
                    break;
                case Marathi:
                    marathiCheck.performClick();
                    break;
                case Gujarati:
                    gujaratiCheck.performClick();
                    break;
                case Telugu:
                    teluguCheck.performClick();
                    break;
                case Tamil:
                    tamilCheck.performClick();
                    break;
                case Kannada:
                    kannadaCheck.performClick();
                    break;
                case Malayalam:
                    malayalamCheck.performClick();
                    break;
                case Bengali:
                    bengaliCheck.performClick();
                    break;
                case Punjabi:
                    punjabiCheck.performClick();
                    break;
                default:
                    break;
            }
        }
        // INVISIBLE keeps the link's space in the layout while stopping users from changing a
        // channel passed in as an argument.
        if (selectedChannel != null)
            changeChannelText.setVisibility(View.INVISIBLE);
        return view;
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener () {
        @Override
        public final void onStartTrackingTouch(SeekBar arg0)
        {
            // Playback is paused as soon as the bar is touched so the position is not advanced by
            // the player during the drag.
            pauseVideo();
        }

        @Override
        public final void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            // updateProgress calls setProgress, which also reaches this method with fromUser
            // false; ignoring that case stops a seek and update loop.
            if (fromUser) {
                int seekToDuration = 0;
                // Divides before multiplying: a 90500 ms video at progress 40 seeks to
                // (90500/100)*40 = 36200 ms.
                if (progress != 0)  seekToDuration  = ((videoView.getDuration()/100)*progress);
                videoView.seekTo(seekToDuration);
                updateProgress();
            }
        }

        @Override
        public final void onStopTrackingTouch(SeekBar arg0) { }
    };

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on the first creation; later refreshes go through refreshData, which checks
        // the task's status.
        if (channelListTask == null)
            loadCategories();
        // A channel passed in the arguments is shown directly and no own-channel fetch is started.
        if (selectedChannel != null) {
            showChannel(selectedChannel);
        } else if (channels == null || channels.isEmpty())
            loadOwnChannels();
    }

    private void loadOwnChannels() {
        // The spinner stays visible until the FetchAccountsTask result reaches onTaskResult.
        channelProgress.setVisibility(View.VISIBLE);
        ownChannelsTask = new FetchAccountsTask(ActivityUtils.getAppContext(this), this, ChannelListFragment.ChannelTab.Created, "0");
        AsyncTaskRunner.executeTask(ownChannelsTask);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!new File(uploadVideo.getLabel()).exists())
            updateVideoSource(true, null);
        refreshData();
    }

    /**
     * Without read permission it only asks the host activity for it and returns, so the video
     * source and the crop UI are not set up on that call.
     */
    public final void loadVideo() {
        if(ContextCompat.checkSelfPermission( ActivityUtils.findActivity(this), android.Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions( ActivityUtils.findActivity(this),  new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},105);
        }else {
            videoView.setVideoURI(uploadVideo.getUri());
            // The retriever reads localPath, and FrameExtractTask later takes the thumbnail frames
            // from it.
            metadataRetriever.setDataSource(ActivityUtils.findActivity(this), Uri.parse(uploadVideo.localPath));
            videoView.setOnPreparedListener(this);
            cropLayout.setVisibility(View.VISIBLE);
            cropOverlay.setVisibility(View.VISIBLE);
            // The sliders only get touch handlers on this path, so trimming is possible only for
            // videos loaded here.
            leftSlider.setOnTouchListener(this);
            rightSlider.setOnTouchListener(this);
        }
    }

    public final void refreshData() {
        // A fetch is started only when the data is missing and no earlier task is still running,
        // so repeated onStart calls do not stack duplicate tasks.
        if (categories.isEmpty() && (channelListTask == null || channelListTask.getStatus() == AsyncTask.Status.FINISHED))
            loadCategories();
        if (selectedChannel == null && (channels == null || channels.isEmpty()) && (ownChannelsTask == null || ownChannelsTask.getStatus() == AsyncTask.Status.FINISHED))
            loadOwnChannels();
        // An empty end label means updateProgress has not run yet.
        if (endTimeText.getText() == null || endTimeText.getText().equals(""))
            updateProgress();
    }

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            // Each language case checks only its own box, clears the other nine and sets
            // selectedLanguage from that box's tag, so the ten boxes act as one radio group.
            case R.id.chkBengali:
                englishCheck.setChecked(false);
                hindiCheck.setChecked(false);
                marathiCheck.setChecked(false);
                gujaratiCheck.setChecked(false);
                teluguCheck.setChecked(false);
                tamilCheck.setChecked(false);
                kannadaCheck.setChecked(false);
                malayalamCheck.setChecked(false);
                bengaliCheck.setChecked(true);
                punjabiCheck.setChecked(false);
                selectedLanguage = Language.fromName(bengaliCheck.getTag().toString());
                break;
            case R.id.chkEnglish:
                englishCheck.setChecked(true);
                hindiCheck.setChecked(false);
                marathiCheck.setChecked(false);
                gujaratiCheck.setChecked(false);
                teluguCheck.setChecked(false);
                tamilCheck.setChecked(false);
                kannadaCheck.setChecked(false);
                malayalamCheck.setChecked(false);
                bengaliCheck.setChecked(false);
                punjabiCheck.setChecked(false);
                selectedLanguage = Language.fromName(englishCheck.getTag().toString());
                break;
            case R.id.chkGujarati:
                englishCheck.setChecked(false);
                hindiCheck.setChecked(false);
                marathiCheck.setChecked(false);
                gujaratiCheck.setChecked(true);
                teluguCheck.setChecked(false);
                tamilCheck.setChecked(false);
                kannadaCheck.setChecked(false);
                malayalamCheck.setChecked(false);
                bengaliCheck.setChecked(false);
                punjabiCheck.setChecked(false);
                selectedLanguage = Language.fromName(gujaratiCheck.getTag().toString());
                break;
            case R.id.chkHindi:
                englishCheck.setChecked(false);
                hindiCheck.setChecked(true);
                marathiCheck.setChecked(false);
                gujaratiCheck.setChecked(false);
                teluguCheck.setChecked(false);
                tamilCheck.setChecked(false);
                kannadaCheck.setChecked(false);
                malayalamCheck.setChecked(false);
                bengaliCheck.setChecked(false);
                punjabiCheck.setChecked(false);
                selectedLanguage = Language.fromName(hindiCheck.getTag().toString());
                break;
            case R.id.chkKannada:
                englishCheck.setChecked(false);
                hindiCheck.setChecked(false);
                marathiCheck.setChecked(false);
                gujaratiCheck.setChecked(false);
                teluguCheck.setChecked(false);
                tamilCheck.setChecked(false);
                kannadaCheck.setChecked(true);
                malayalamCheck.setChecked(false);
                bengaliCheck.setChecked(false);
                punjabiCheck.setChecked(false);
                selectedLanguage = Language.fromName(kannadaCheck.getTag().toString());
                break;
            case R.id.chkMalayalam:
                englishCheck.setChecked(false);
                hindiCheck.setChecked(false);
                marathiCheck.setChecked(false);
                gujaratiCheck.setChecked(false);
                teluguCheck.setChecked(false);
                tamilCheck.setChecked(false);
                kannadaCheck.setChecked(false);
                malayalamCheck.setChecked(true);
                bengaliCheck.setChecked(false);
                punjabiCheck.setChecked(false);
                selectedLanguage = Language.fromName(malayalamCheck.getTag().toString());
                break;
            case R.id.chkMarathi:
                englishCheck.setChecked(false);
                hindiCheck.setChecked(false);
                marathiCheck.setChecked(true);
                gujaratiCheck.setChecked(false);
                teluguCheck.setChecked(false);
                tamilCheck.setChecked(false);
                kannadaCheck.setChecked(false);
                malayalamCheck.setChecked(false);
                bengaliCheck.setChecked(false);
                punjabiCheck.setChecked(false);
                selectedLanguage = Language.fromName(marathiCheck.getTag().toString());
                break;
            case R.id.chkPunjabi:
                englishCheck.setChecked(false);
                hindiCheck.setChecked(false);
                marathiCheck.setChecked(false);
                gujaratiCheck.setChecked(false);
                teluguCheck.setChecked(false);
                tamilCheck.setChecked(false);
                kannadaCheck.setChecked(false);
                malayalamCheck.setChecked(false);
                bengaliCheck.setChecked(false);
                punjabiCheck.setChecked(true);
                selectedLanguage = Language.fromName(punjabiCheck.getTag().toString());
                break;
            case R.id.chkTamil:
                englishCheck.setChecked(false);
                hindiCheck.setChecked(false);
                marathiCheck.setChecked(false);
                gujaratiCheck.setChecked(false);
                teluguCheck.setChecked(false);
                tamilCheck.setChecked(true);
                kannadaCheck.setChecked(false);
                malayalamCheck.setChecked(false);
                bengaliCheck.setChecked(false);
                punjabiCheck.setChecked(false);
                selectedLanguage = Language.fromName(tamilCheck.getTag().toString());
                break;
            case R.id.chkTelagu:
                englishCheck.setChecked(false);
                hindiCheck.setChecked(false);
                marathiCheck.setChecked(false);
                gujaratiCheck.setChecked(false);
                teluguCheck.setChecked(true);
                tamilCheck.setChecked(false);
                kannadaCheck.setChecked(false);
                malayalamCheck.setChecked(false);
                bengaliCheck.setChecked(false);
                punjabiCheck.setChecked(false);
                selectedLanguage = Language.fromName(teluguCheck.getTag().toString());
                break;
            case R.id.ivPlayPause:
                if (videoView.isPlaying()) {
                    pauseVideo();
                } else {
                    // When playback has reached the exact end, it rewinds to 0 first so play
                    // starts over instead of stopping at once.
                    if (videoView.getCurrentPosition() == videoView.getDuration()) {
                        videoView.seekTo(0);
                        updateProgress();
                    }
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.pause);
                    // Polling starts one second later through ProgressRunnable, which reposts
                    // itself while playing.
                    progressHandler.postDelayed(progressRunnable, 1000);
                }
                break;
            case R.id.lblSubmit:
                // New uploads either upload straight away or crop first; Edit mode validates and
                // saves the changed fields instead.
                if (uploadMode != UploadMode.Edit) {
                    if (!uploadVideo.isLocal) {
                        // Compared in whole seconds. For a 90400 ms video with crop 0 to 90399,
                        // both sides are 90, so the untrimmed video is uploaded.
                        if ((getCropEndMs() - getCropStartMs())/1000 >= videoView.getDuration()/1000)
                            startUpload();
                        else if(!uploadVideo.getLabel().endsWith(".mp4"))
                            startUpload();
                        else {
                            if (validateInputs()) {
                                // Shows the progress dialog before the crop is scheduled; the
                                // result arrives at onUriReceived, which closes the dialog and
                                // uploads.
                                if (callback != null)
                                    callback.onDismiss();
                                // CropTask takes its source path and crop times from the fragment,
                                // not from these constructor strings.
                                TaskScheduler.schedule(new CropTask(this,"",""));
                            }
                        }
                    } else
                        startUpload();
                } else {
                    if (validateInputs()) {
                        // Edit keeps the video's channel and writes only title, privacy,
                        // categories, language and description, then runs RemoveFromWatchlistTask
                        // with the "position" argument; onTaskResult handles the outcome.
                        Channel.Privacy privacy = forMeRadio.isChecked() ? Channel.Privacy.ForMe : Channel.Privacy.Public;
                        uploadVideo.setDescription(String.valueOf(channelNameEdit.getText()));
                        uploadVideo.quality = privacy;
                        uploadVideo.genres = selectedCategories;
                        uploadVideo.language5 = selectedLanguage;
                        uploadVideo.setSubtitle(String.valueOf(descriptionEdit.getText()));
                        AsyncTaskRunner.executeTask(new RemoveFromWatchlistTask(ActivityUtils.getAppContext(this), this, uploadVideo, getArguments().getInt("position")));
                    }
                }
                break;
            case R.id.tvChangeChannel:
                // Sends the current list and index to SelectChannelActivity; request code 1 is
                // matched in onActivityResult.
                Intent selectIntent = new Intent(ActivityUtils.findActivity(this), SelectChannelActivity.class);
                selectIntent.putExtra("channelList", (Serializable) this.channels);
                selectIntent.putExtra("selectedChannelPosition", selectedChannelPosition);
                startActivityForResult(selectIntent, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Left empty because privacy is read from the radio buttons at submit time.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked boxes get white text and unchecked ones dark gray; this is the only visual
        // marker of the selected language.
        if (isChecked)
            buttonView.setTextColor(ContextCompat.getColor(ActivityUtils.findActivity(this),R.color.white));
        else
            buttonView.setTextColor(ContextCompat.getColor(ActivityUtils.findActivity(this),R.color.color_gray_dark));
    }

    @Override
    public final void onTaskResult(Object[] params) {
        if (params.length > 1 && params[1].equals(FetchAccountsTask.class.getSimpleName())) {
            channels = (List<Channel>) params[0];
            // With an empty list no channel is shown, and validateInputs then blocks a NewUpload
            // with the channel error.
            if (!channels.isEmpty())
                showSelectedChannel();
            channelProgress.setVisibility(View.GONE);

        } else if (params.length > 1 && params[1].equals(RemoveFromWatchlistTask.class.getSimpleName())) {
            // params[0] is the success flag and params[2] the list position, which is returned to
            // the caller with the edited video.
            if ((Boolean) params[0]) {
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("uploadVideo", uploadVideo);
                bundle.putInt("position", (int) params[2]);
                returnIntent.putExtras(bundle);
                ActivityUtils.findActivity(this).setResult(Activity.RESULT_OK, returnIntent);
                ActivityUtils.findActivity(this).finish();
            } else
                Toast.makeText(ActivityUtils.findActivity(this), ActivityUtils.getString(AddVideoDetailsFragment.this,
                        R.string.video_not_edited_msg), Toast.LENGTH_SHORT).show();
        } else if (params[0].equals(FrameExtractTask.class.getSimpleName())) {
            // Pads the end of the thumbnail strip with a half-slider-width view, matching the one
            // added in onPrepared at the start, so the frames sit between the slider centres.
            addCropFrame();
            RelativeLayout.LayoutParams rightTransparenctParams= (RelativeLayout.LayoutParams) rightTransparency.getLayoutParams();
            // Mirrors the half-slider leftMargin that onPrepared gives leftTransparency, so the
            // timeline span is inset equally at both ends.
            rightTransparenctParams.rightMargin=rightSlider.getWidth() / 2;
            rightTransparency.setLayoutParams(rightTransparenctParams);
            // The end label is computed a second later, after layout, because getCropEndMs reads
            // rightSlider's and rightTransparency's positions.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            updateProgress();
                        }
                    }, 1000);
        } else {
            categories = (List<Category>) params[0];
            // A null or empty category list leaves the recycler without an adapter.
            if (categories != null && !categories.isEmpty()) {
                // Preselect the default category when none is chosen yet
                if (selectedCategories.isEmpty()) {
                    Category defaultCategory = new Category(210);
                    if (categories.contains(defaultCategory))
                        selectedCategories.add(defaultCategory);
                }

                // A new adapter is built for each result over the current categories and
                // selection.
                categoryRecycler.setAdapter(new ChannelCategoryAdapter(this, categories, selectedCategories));
            }
        }
    }

    private void showSelectedChannel() {
        // Throws if selectedChannelPosition is outside channels; it is only called after a
        // non-empty list arrives or a selection returns.
        showChannel(channels.get(selectedChannelPosition));
    }

    private void showChannel(Channel channel) {
        channelContainer.setVisibility(View.VISIBLE);
        channelTitleView.setText(channel.title);
        // Shows the count followed by a space and the localized word, such as "120 subscribers".
        subscriberCountView.setText(String.format("%s%s%s", String.valueOf(channel.subscribers),
                " ", ActivityUtils.findActivity(this).getResources().getString(R.string.subscribers)));
        // Picasso shows default_scaled while loading and also when the image fails to load.
        com.squareup.picasso.Picasso.with(ActivityUtils.getAppContext(this)).load(channel.image).placeholder(R.drawable.
                default_scaled).error(R.drawable.default_scaled).into(channelImageView, null);
        // Hides any error shown earlier by validateInputs once a channel is visible.
        channelErrorText.setVisibility(View.GONE);
    }

    private void loadCategories() {
        channelListTask = new FetchItemsTask(ActivityUtils.getAppContext(this), this);
        AsyncTaskRunner.executeTask(channelListTask);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        if (requestCode == 1 && returnIntent != null) {
            channels = (List<Channel>) returnIntent.getSerializableExtra("channelList");
            selectedChannelPosition = returnIntent.getIntExtra("selectedChannelPosition", selectedChannelPosition);
            showSelectedChannel();
        }
    }
    /**
     * Checks the form and copies it into uploadVideo; an argument channel takes priority over
     * channels[selectedChannelPosition]. UploadingVideoActivity is then started with the video and
     * a flag for SpecificChannelUpload, and this activity stays open.
     */
    private void startUpload() {
        if (validateInputs()) {
            Channel.Privacy privacy = forMeRadio.isChecked() ? Channel.Privacy.ForMe : Channel.Privacy.Public;
            uploadVideo.setDescription(String.valueOf(channelNameEdit.getText()));
            if (selectedChannel == null)
                uploadVideo.media = channels.get(selectedChannelPosition);
            else
                uploadVideo.media = selectedChannel;
            uploadVideo.quality = privacy;
            uploadVideo.genres = selectedCategories;
            uploadVideo.language5 = selectedLanguage;
            uploadVideo.setSubtitle(String.valueOf(descriptionEdit.getText()));
            Bundle bundle = new Bundle();
            bundle.putSerializable("uploadVideo", uploadVideo);
            bundle.putBoolean("isUploadFromChannelDetails", uploadMode == UploadMode.SpecificChannelUpload);
            Intent intent = new Intent(ActivityUtils.findActivity(this), UploadingVideoActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private boolean validateInputs() {
        // Every check runs instead of stopping at the first failure, so all errors show at once;
        // this method never clears them.
        boolean inputsAreValid = true;
        if (channelNameEdit.getText().toString().isEmpty()) {
            channelInputLayout.setError(getString(R.string.please_enter_name));
            inputsAreValid = false;
        }
        if ((selectedCategories == null || selectedCategories.isEmpty())) {
            categoryErrorText.setVisibility(View.VISIBLE);
            inputsAreValid = false;
        }
        // A channel list is required only in NewUpload; the other modes skip this check.
        if (uploadMode == UploadMode.NewUpload && (channels == null || channels.isEmpty())) {
            channelErrorText.setVisibility(View.VISIBLE);
            inputsAreValid = false;
        }
        return inputsAreValid;
    }
    private  void addCropFrame() {
        // An empty view half a slider wide, used as padding at each end of the thumbnail strip.
        ImageView imageView = new ImageView(ActivityUtils.findActivity(this));
        imageView.setLayoutParams(new LinearLayout.LayoutParams(leftSlider.getWidth()/2, LinearLayout.LayoutParams.MATCH_PARENT));
        cropLayout.addView(imageView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int X = (int)event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setScrubbing(true);
                if (videoView.isPlaying()) {
                    pauseVideo();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                setScrubbing(false);
                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (view.getId() == R.id.leftSlider) {
                    // The left slider follows the finger centred (X minus half its width), clamped
                    // at 0, while the gap to the right slider stays above one slider width.
                    // Example with width 40: right slider at 500 and finger at 300 gives 500-280 =
                    // 220, so leftMargin becomes 280.
                    if (rightSlider.getX() - (X - leftSlider.getWidth() / 2) > leftSlider.getWidth() ) {
                        if (X - leftSlider.getWidth() / 2 > 0)
                            layoutParams.leftMargin = X - leftSlider.getWidth() / 2;
                        else
                            layoutParams.leftMargin = 0;
                    } else {
                        // Once the gap limit is reached the slider may only move back left, to X,
                        // when the finger is left of its margin.
                        if (layoutParams.leftMargin - X > 0) {
                            layoutParams.leftMargin = X;
                        }
                    }
                    int transparentWidth=layoutParams.leftMargin;
                    RelativeLayout.LayoutParams leftTransParams=(RelativeLayout.LayoutParams) leftTransparency.getLayoutParams();
                    leftTransParams.width=transparentWidth;
                    leftTransparency.setLayoutParams(leftTransParams);
                    RelativeLayout.LayoutParams middleTransParams=(RelativeLayout.LayoutParams) middleTransparency.getLayoutParams();
                    // Uses the sliders' x positions from before this move, because the new margin
                    // is applied only at the end of the method.
                    middleTransParams.width=(int)(rightSlider.getX()-leftSlider.getX());
                    middleTransparency.setLayoutParams(middleTransParams);
                }
                else {
                    // The right slider moves only while the finger is more than one slider width
                    // right of the left slider. Its centre is put under the finger: overlay 1000,
                    // width 40, X 700 gives rightMargin 1000-700-20 = 280, clamped to 0 at the
                    // right edge.
                    if ((X - leftSlider.getX()) > rightSlider.getWidth()) {
                        if (X + rightSlider.getWidth() / 2 < cropOverlay.getWidth()) {
                            layoutParams.rightMargin = cropOverlay.getWidth() - X - rightSlider.getWidth() / 2;
                        }
                        else {
                            layoutParams.rightMargin =0;
                        }
                        updateRightOverlay(layoutParams.rightMargin);
                    } else {
                        // Past that limit the margin can only shrink, so the slider may only move
                        // right, away from the left slider.
                        if (layoutParams.rightMargin > cropOverlay.getWidth() - X) {
                            layoutParams.rightMargin = cropOverlay.getWidth() - X;
                            updateRightOverlay(layoutParams.rightMargin);
                        }
                    }
                }
                view.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
        // Consuming every event keeps the move events coming to the slider being dragged.
        return true;
    }
    private void updateRightOverlay (int rightMarginValue) {
        RelativeLayout.LayoutParams rightTransParams=(RelativeLayout.LayoutParams) rightTransparency.getLayoutParams();
        // The right shade is as wide as the right slider's margin, and the middle shade spans the
        // distance between the two sliders.
        rightTransParams.width=rightMarginValue;
        rightTransparency.setLayoutParams(rightTransParams);
        RelativeLayout.LayoutParams middleTransParams=(RelativeLayout.LayoutParams) middleTransparency.getLayoutParams();
        middleTransParams.width=(int)(rightSlider.getX()-leftSlider.getX());
        middleTransparency.setLayoutParams(middleTransParams);
    }
    private void setScrubbing(final boolean isScrubbing) {
        // While a slider is dragged the scroll view swallows touches so it does not scroll
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        if (isScrubbing)
                            setScrubbing(false);
                        return false;
                }
                return isScrubbing;
            }
        });
        if (!isScrubbing) {
            // Ending a drag moves playback to the new crop start and refreshes the labels, so the
            // preview starts where the trim starts.
            videoView.seekTo(getCropStartMs());
            updateProgress();
        }
    }
    @Override
    public final void onDismiss() {
        // Called on the callback just before the crop is scheduled, so the user sees progress for
        // the export.
        progressDialog.show();
    }
    @Override
    public final void onUriReceived(final Uri uri) {
        // The source switch and upload are posted to the UI thread because startUpload reads views
        // and starts an activity.
        progressDialog.cancel();
        ActivityUtils.findActivity(this).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                updateVideoSource(false, uri);
                startUpload();
            }
        });
    }
    private void updateVideoSource(boolean isSourceOriginalVideo, Uri croppedUri) {
        // true restores localPath and the saved length. false stores the cropped Uri's string and
        // the crop span as the duration, for example 60000-15000 = 45000 ms, read from the sliders
        // at that moment.
        if(isSourceOriginalVideo){
            uploadVideo.setLabel(uploadVideo.localPath);
            uploadVideo.duration = videoLength;
        } else {
            uploadVideo.setLabel(String.valueOf(croppedUri));
            uploadVideo.duration = getCropEndMs() - getCropStartMs();
        }
    }
    /**
     * Static, with an explicit fragment reference. Cancel calls Mp4Clipper.closeChannel before
     * closing the dialog.
     */
    public static class CancelClickListener implements DialogInterface.OnClickListener {
        final AddVideoDetailsFragment fragment;
        public CancelClickListener(final AddVideoDetailsFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            Mp4Clipper.closeChannel();
            fragment.progressDialog.cancel();
        }
    }
    // Converts the left slider position into the crop start time in milliseconds
    final int getCropStartMs() {
        int progressPixels = (int)leftSlider.getX();
        // Pixels per second is the width from the left edge of leftTransparency to the right edge
        // of rightTransparency divided by videoDuration in seconds; a 900 px span over a
        // 90000 ms video gives 10 px/s, so a left slider at x = 150 maps to 150 * 1000 / 10 =
        // 15000 ms.
        float pixelsPerSecond = ((int)(rightTransparency.getX()+rightTransparency.getWidth() - leftTransparency.getX())) / (videoDuration/1000f);
        // Multiplies before dividing. Before onPrepared sets videoDuration it is 0, the rate is
        // infinite, and the start evaluates to 0.
        cropStartMs = (int) (progressPixels * 1000 / pixelsPerSecond);
        return cropStartMs;
    }
    // Converts the right slider position into the crop end time in milliseconds
    final int getCropEndMs() {
        int progressPixels = (int)rightSlider.getX();
        float pixelsPerSecond = ((int)(rightTransparency.getX()+rightTransparency.getWidth() - leftTransparency.getX())) / (videoDuration/1000f);
        // Same rate as the start, but divides first: a right slider at 900 px with 10 px/s gives
        // 90000 ms.
        cropEndMs= (int) (((float) progressPixels / pixelsPerSecond) * 1000);
        return cropEndMs;
    }
    /**
     * Runs on TaskScheduler. The source is the current label path and the output goes to the app's
     * external "Videos" directory. Crop times are read from the sliders when doWork runs, not when
     * the task is queued.
     */
    static final class CropTask extends TaskScheduler.ScheduledTask {
        final AddVideoDetailsFragment fragment;

        CropTask(final AddVideoDetailsFragment fragment, final String source, final String destination) {
            super(source, destination);
            this.fragment = fragment;
        }

        @Override
        public final void doWork() {
            try {
                fragment.croppedFile = new File(fragment.uploadVideo.getLabel());
                String fragmentPath = ActivityUtils.findActivity(fragment).getExternalFilesDir("Videos").getAbsolutePath();
                // The fragment is passed as the UriListener that gets the cropped Uri.
                Mp4Clipper.exportClip(fragment.croppedFile, fragmentPath, fragment.getCropStartMs(), fragment.getCropEndMs(), fragment);
            } catch (final IOException e) {
                // Out of storage space is reported to the user, other errors are rethrown
                if (e.toString().contains("ENOSPC")) {
                    ActivityUtils.findActivity(fragment).runOnUiThread(new CropFailedRunnable(this));
                } else {
                    // Any other IOException is handed to the default uncaught-exception handler
                    // rather than being swallowed.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }

        /**
         * Runs on the UI thread; it closes the progress dialog and shows the crop-failed toast.
         */
        static final class CropFailedRunnable implements Runnable {
            final CropTask task;

            CropFailedRunnable(final CropTask task) {
                this.task = task;
            }

            @Override
            public final void run() {
                task.fragment.progressDialog.cancel();
                Toast.makeText(ActivityUtils.getAppContext(task.fragment), ActivityUtils.getString(task.fragment, R.string.crop_video_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static class TitleWatcher implements TextWatcher {
        final AddVideoDetailsFragment fragment;

        public TitleWatcher(final AddVideoDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public final void afterTextChanged(final Editable s) {
            // The error appears once the length reaches the limit, not only beyond it: with a
            // limit of 100, exactly 100 characters shows it. A later edit also replaces the
            // "please enter name" error from validateInputs.
            if (s.length() >= fragment.getResources().getInteger(R.integer.max_video_channel_title_limit)) {
                fragment.channelInputLayout.setError(String.format(fragment.getString(R.string.max_video_title), String.valueOf(fragment.getResources().getInteger(R.integer.max_video_channel_title_limit))));
            } else {
                fragment.channelInputLayout.setError("");
            }
        }
    }

    public static  class DescriptionWatcher implements TextWatcher {
        final AddVideoDetailsFragment fragment;

        public DescriptionWatcher(final AddVideoDetailsFragment fragment) {
            this.fragment = fragment;
        }

            @Override
            public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

        @Override
        public final void afterTextChanged(final Editable s) {
            // Same rule as the title: the error appears from the moment the length equals the
            // description limit.
            if(s.length() >= fragment.getResources().getInteger(R.integer.max_video_channel_description_limit)) {
                fragment.descriptionInputLayout.setError(String.format(fragment.getString(R.string.max_channel_video_description), String.valueOf(fragment.getResources().getInteger(R.integer.max_video_channel_description_limit))));
            }
            else {
                fragment.descriptionInputLayout.setError("");
            }
        }
    }

    final void updateProgress() {
        // A duration of zero means it is unknown, so no progress can be computed
        if (videoView.getDuration() != 0)
            cropSeekBar.setProgress(videoView.getCurrentPosition()*100/videoView.getDuration());
        currentTimeText.setText(formatTime((long)videoView.getCurrentPosition()));
        // Local or non-mp4 videos show their stored duration. Croppable ones show the crop end
        // from the right slider, or videoDuration if the slider has not been found yet.
        if(uploadVideo.isLocal || !uploadVideo.getLabel().endsWith(".mp4")) {
            endTimeText.setText(CommonUtils.formatDuration(uploadVideo.duration));
        } else {
            if (rightSlider != null)
               endTimeText.setText(formatTime((long)getCropEndMs()));
            else
               endTimeText.setText(formatTime(videoDuration));
        }
    }

    private String formatTime(long time) {
        // 3725000 ms is 3725 s, which formats as "1:02:05"; 125000 ms has no hours and formats as
        // "02:05".
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        // Clearing the shared builder keeps earlier output out of the string; toString returns a
        // separate String, so later calls do not change it.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    final void pauseVideo() {
        videoView.pause();
        playPauseButton.setImageResource(R.drawable.play);
        // Pausing also stops the once-a-second polling, so no further progress updates run until
        // play restarts it.
        progressHandler.removeCallbacks(progressRunnable);
    }
    /**
     * Package-private so the static ProgressRunnable can repost itself through the fragment.
     */
    Handler progressHandler;
    Runnable progressRunnable;
    static final class ProgressRunnable implements Runnable {
        final AddVideoDetailsFragment fragment;
        ProgressRunnable(final AddVideoDetailsFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public final void run() {
            // For non-local videos polling stops and the button resets when playback reaches the
            // end; for local videos it keeps reposting every second until paused.
            if(!fragment.uploadVideo.isLocal) {
                if (fragment.videoView.getCurrentPosition() >= fragment.videoView.getDuration()) {
                    fragment.pauseVideo();
                    fragment.updateProgress();
                } else {
                    fragment.updateProgress();
                    fragment.progressHandler.postDelayed(fragment.progressRunnable, 1000);
                }
            }
            else {
                fragment.updateProgress();
                fragment.progressHandler.postDelayed(fragment.progressRunnable, 1000);
            }
        }
    };
    @Override
    public final void onPause() {
        super.onPause();
        // Only stops polling; pressing play restarts it.
        progressHandler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The first crop covers the whole video. A player duration of 0 falls back to the duration
        // stored in uploadVideo.
        cropStartMs = 0;
        cropEndMs = videoView.getDuration();
        videoDuration= videoView.getDuration();
        if (videoView.getDuration()==0) {
            videoDuration =cropEndMs = (int) uploadVideo.duration;
        }
        // Starting, pausing and then seeking to 0 leaves the player paused at the beginning.
        videoView.start();
        videoView.pause();
        videoView.seekTo(0);
        // For croppable videos the first updateProgress is deferred until frame extraction
        // finishes, because the end time depends on the slider layout.
        if (uploadVideo.isLocal || !uploadVideo.getLabel().endsWith(".mp4"))
            updateProgress();
        // The empty-strip check builds the thumbnails only once, even if onPrepared runs again.
        if (uploadMode != UploadMode.Edit && cropLayout.getChildCount() == 0 && !uploadVideo.isLocal && uploadVideo.getLabel().endsWith(".mp4")) {
            // A fifth of the duration in microseconds, the unit MediaMetadataRetriever uses for
            // frame times: 90000 ms gives 18000000. The long literal keeps the multiplication from
            // overflowing int.
            long thumbLength = videoDuration * 1000l / 5;
            addCropFrame();
            RelativeLayout.LayoutParams leftTransParams=(RelativeLayout.LayoutParams) leftTransparency.getLayoutParams();
            // Insets the left shade by half a slider so the timeline starts at the left slider's
            // centre.
            leftTransParams.leftMargin=leftSlider.getWidth()/2;
            leftTransparency.setLayoutParams(leftTransParams);
            thumbnailTask = new FrameExtractTask(this, metadataRetriever, thumbLength);
            AsyncTaskRunner.executeTask(thumbnailTask);
        }
    }

    @Override
    public final void onTaskProgress(Object[] values) {
        super.onTaskProgress(values);
        // Each bitmap published by FrameExtractTask is appended with weight 1, so the frames share
        // the width between the two padding views equally.
        Bitmap bitmap = (Bitmap) values[0];
        ImageView imageView = new ImageView(ActivityUtils.findActivity(this));
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cropLayout.addView(imageView);
    }
}
