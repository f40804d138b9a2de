/*
 * Lists videos in a three-column grid, either scanned from local storage when the type is whatsApp
 * or fetched as the user's uploaded Facebook videos. onCreate reads the arguments that choose the
 * source. onActivityCreated builds the adapter once over the shared videos list and starts the
 * matching load. VideoScanTask delivers local videos one at a time through onTaskProgress, and
 * onTaskResult shows the empty view if none came. Facebook videos come from a single Graph request
 * in loadFacebookVideos, which FacebookLoginCallback also triggers. onActivityResult passes login
 * results to the callback manager, and onDestroy cancels the scan.
 */
package com.solnoto.chillx.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.UploadVideoAdapter;
import com.solnoto.chillx.fragment.UploadVideoFragment.SocialMediaType;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.VideoScanTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadFragment extends BaseFragment {
    private static final String TAG = VideoUploadFragment.class.getSimpleName();
    /**
     * Package-visible, like emptyView, so FacebookLoginCallback can switch between the list and
     * the empty message.
     */
    RecyclerView videoList;
    TextView emptyView;
    /**
     * Read once in onCreate; it forms the Graph request path in loadFacebookVideos.
     */
    private String userId;
    private UploadVideoAdapter adapter = null;
    /**
     * The adapter holds this same list, and both the scan and the Graph callback append to it.
     */
    private List<VideoItem> videos = new ArrayList<>();
    private VideoScanTask uploadTask;
    private SocialMediaType socialMediaType;
    private String caller;
    /**
     * Created only on the Facebook path where the caller is not PhoneLoginFragment; otherwise it
     * stays null and onActivityResult forwards nothing.
     */
    private CallbackManager facebookCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must exist and carry "socialMediaVideoType". A null type makes
        // socialMediaType.label in onCreateView, and the switch in onActivityCreated, throw
        // NullPointerException.
        socialMediaType = (SocialMediaType) getArguments().getSerializable("socialMediaVideoType");
        caller = getArguments().getString("caller");
        userId = UserPrefs.getInstance(ActivityUtils.getAppContext(this)).getFbUserId();
        if (socialMediaType == SocialMediaType.facebook) {
            AccessToken.b();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((HostActivity) ActivityUtils.findActivity(this)).setTitle(socialMediaType.label);
        View view = inflater.inflate(R.layout.fragment_upload_video, container, false);
        videoList = (RecyclerView) view.findViewById(R.id.rvVideoUpload);
        GridLayoutManager layoutManager = new GridLayoutManager(ActivityUtils.findActivity(this), 3);
        videoList.setLayoutManager(layoutManager);
        emptyView = (TextView) view.findViewById(R.id.tvNoItemFound);
        return view;
    }

    @Override
    public void onTaskResult(Object[] result) {
        super.onTaskResult(result);
        // Runs after the scan ends. Any item received through onTaskProgress keeps the list
        // visible, and the message depends on the type.
        if (videos.isEmpty()) {
            videoList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (socialMediaType == SocialMediaType.facebook) {
                emptyView.setText(ActivityUtils.getString(this, R.string.no_videos_found_facebook_msg));
            } else {
                emptyView.setText(ActivityUtils.getString(this, R.string.no_videos_found_whatsapp_msg));
            }
        }
    }

    @Override
    public void onTaskProgress(Object[] values) {
        super.onTaskProgress(values);
        // Each progress call carries one VideoItem in slot 0 and is inserted at the last index;
        // for example, the third video is inserted at position 2.
        videos.add((VideoItem) values[0]);
        adapter.notifyItemInserted(videos.size() - 1);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created once per fragment instance. When the view is recreated, the existing adapter and
        // list are reattached and no new load starts.
        if (adapter == null) {
            adapter = new UploadVideoAdapter(this, videos, socialMediaType);

            switch (socialMediaType) {
                case whatsApp:
                    if (ContextCompat.checkSelfPermission(ActivityUtils.findActivity(this), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without the storage permission, only a request with code 105 is made;
                        // the scan starts here only when permission is already granted.
                        ActivityCompat.requestPermissions(ActivityUtils.findActivity(this),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                105);
                    } else {
                        startVideoScan();
                    }
                    break;
                case facebook:
                    // caller must not be null here. When coming from PhoneLoginFragment, no login
                    // starts, and videos load only if "user_videos" is already in the permission
                    // set.
                    if (caller.equals(PhoneLoginFragment.class.getSimpleName())) {
                        Set<String> permissions = null;
                        if (AccessToken.a() != null) {
                            permissions = AccessToken.a().b;
                        }
                        if (permissions != null && !permissions.isEmpty() && permissions.contains("user_videos")) {
                            loadFacebookVideos();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            videoList.setVisibility(View.GONE);
                        }
                    } else {
                        // The manager and callback are registered before the login request. The
                        // result that onActivityResult forwards then reaches
                        // FacebookLoginCallback.
                        facebookCallbackManager = new CallbackManagerImpl();
                        FacebookSdk.a(ActivityUtils.getAppContext(this));
                        LoginManager.a().registerCallback(facebookCallbackManager, new FacebookLoginCallback(this));
                        Set<String> permissions = null;
                        if (AccessToken.a() != null) {
                            permissions = AccessToken.a().b;
                        }
                        // Ask for the "user_videos" permission when it has not been granted yet
                        if (permissions == null || permissions.isEmpty() || !permissions.contains("user_videos")) {
                            LoginManager.a()
                                    .a(ActivityUtils.findActivity(this), Arrays.asList("user_videos"));
                        } else {
                            loadFacebookVideos();
                        }
                    }
                    break;
            }
        }
        videoList.setAdapter(adapter);
    }

    public void startVideoScan() {
        // Assigning a new task drops the reference to any earlier scan, so onDestroy cancels only
        // the latest one.
        uploadTask = new VideoScanTask(this, this, true);
        AsyncTaskRunner.executeTask(uploadTask, new Void[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    void loadFacebookVideos() {
        Bundle videoParams = new Bundle();
        // The parser below reads id, length, picture and source with getString; removing any of
        // them from this field list makes JSONObject throw JSONException.
        videoParams.putString("fields", "updated_time,id,source,picture,length,privacy");

        GraphRequest request = new GraphRequest(
                AccessToken.a(),
                "/" + userId + "/videos/uploaded",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject resp = response.a;
                        // A null JSON object adds nothing, but the adapter is still notified
                        // below.
                        if (resp != null) {
                            try {
                                JSONArray data = resp.getJSONArray("data");
                                if (data.length() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    videoList.setVisibility(View.GONE);
                                    emptyView.setText(ActivityUtils.getString(VideoUploadFragment.this, R.string.no_videos_found_facebook_msg));
                                } else {
                                    for (int i = 0; i < data.length(); i++) {
                                        // A JSONException on one entry ends the loop but keeps
                                        // entries already added. Example: a length of "12.345"
                                        // splits to "12" and becomes 12 * 1000 = 12000.
                                        JSONObject video = data.getJSONObject(i);
                                        // "length" is in seconds with a fraction; keep whole seconds as milliseconds
                                        videos.add(new VideoItem(
                                                video.getString("id"), "", Long.parseLong(video.getString("length").split("\\.")[0]) * 1000,
                                                video.getString("picture"), video.getString("source")));
                                    }
                                }
                            } catch (JSONException e) {
                                // The error is only printed; no empty message is shown for a parse
                                // failure.
                                e.printStackTrace();
                            }
                        }
                        // One full refresh covers every item added in the loop. It runs on every
                        // completed response, including empty or failed ones.
                        adapter.notifyDataSetChanged();
                    }
                }
        );
        request.d = videoParams;
        request.b();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only when the Facebook login path created the manager.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadTask != null) {
            // After cancel, AsyncTask delivers no further progress or post-execute callbacks, so
            // the destroyed fragment's list is not updated.
            uploadTask.cancel(true);
        }
    }
}
