/*
 * Lets the user pick one channel from a list passed in the arguments, or create a new one. The
 * adapter gets this fragment and the same list instance, and reports picks through
 * setSelectedPosition, which stores the index and redraws the list. "Create channel" starts
 * CreateEditChannelActivity with request code 2; on RESULT_OK the returned channel is appended to
 * the shared list and shown. "Next" returns the list and the chosen index to the host with
 * RESULT_FIRST_USER and finishes it.
 */
package com.solnoto.chillx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnoto.chillx.activity.CreateEditChannelActivity;
import com.solnoto.chillx.adapter.ChannelSelectAdapter;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.io.Serializable;
import java.util.List;

public class SelectChannelFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG28 = SelectChannelFragment.class.getSimpleName();
    /**
     * Index into channelList of the chosen channel; getInt yields 0 when the argument is missing.
     */
    public int selectedChannelPosition;
    private List<Channel> channelList;
    private ChannelSelectAdapter channelAdapter;

    public SelectChannelFragment() {
    }

    @Override
    final public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set before onCreate; a missing bundle throws here. The cast is
        // unchecked.
        channelList = (List<Channel>) getArguments().getSerializable("channelList");
        selectedChannelPosition = getArguments().getInt("selectedChannelPosition");

    }

    @Override
    final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_channel, container, false);
        TextView tvCreateChannel = (TextView) rootView.findViewById(R.id.tvCreateChannel);
        tvCreateChannel.setOnClickListener(this);
        Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        RecyclerView rvChannelList = (RecyclerView) rootView.findViewById(R.id.rvChannelList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActivityUtils.findActivity(this));
        rvChannelList.setLayoutManager(linearLayoutManager);
        // The adapter shares channelList with this fragment, so a channel added in
        // onActivityResult appears once notifyDataSetChanged is called.
        channelAdapter = new ChannelSelectAdapter(this, channelList);
        rvChannelList.setAdapter(channelAdapter);


        return rootView;
    }

    @Override
    final public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    final public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCreateChannel: {
                // Sends the current list so the create screen can see existing channels; request
                // code 2 is what onActivityResult matches.
                Intent aIntent = new Intent(ActivityUtils.findActivity(this), CreateEditChannelActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCreateChannel", true);
                bundle.putSerializable("channelList", (Serializable) channelList);
                aIntent.putExtras(bundle);
                startActivityForResult(aIntent, 2);
            }
            break;
            case R.id.btnNext: {

                // The result code is RESULT_FIRST_USER rather than RESULT_OK, so the caller must
                // test for that value to read the list and position.
                Intent aResultIntent = new Intent();
                aResultIntent.putExtra("channelList", (Serializable) channelList);
                aResultIntent.putExtra("selectedChannelPosition", selectedChannelPosition);
                ActivityUtils.findActivity(this).setResult(Activity.RESULT_FIRST_USER, aResultIntent);
                ActivityUtils.findActivity(this).finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Rebinds the whole list so the old and new selected rows both redraw; only valid after
     * onCreateView has created channelAdapter.
     */
    public final void setSelectedPosition(int position) {
        selectedChannelPosition = position;
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed create leaves the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2: {
                    Channel channelObj = (Channel) data.getSerializableExtra("channelObj");
                    // Appended at the end, so earlier indexes do not shift and
                    // selectedChannelPosition still points at the same channel. For example, a
                    // selection of 1 in a three-item list stays on that item after a fourth
                    // channel is added.
                    channelList.add(channelObj);
                    channelAdapter.notifyDataSetChanged();

                }
                break;
            }
        }
    }
}
