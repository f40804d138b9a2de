/*
 * Base fragment that keeps its host activity and retains itself across configuration changes when
 * it is top-level. It also acts as the callback for the boolean API tasks it starts with runTask.
 * Their results arrive in onTaskResult, which shows a success toast when the result is true.
 */
package com.solnoto.chillx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.BooleanApiTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

public class BaseFragment extends android.support.v4.app.Fragment implements ItemsCallback {

  private final String TAG = BaseFragment.class.getSimpleName();
  protected boolean loading;
  public Activity activity;


  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retain this fragment across configuration changes.
    if (getParentFragment() == null) {
      // Only a top-level fragment is retained; a child fragment is recreated as usual.
      setRetainInstance(true);
    }
  }

  @Override
  public void onTaskResult(Object[] o) {

    // Results are expected as [value, sender name]. A one-element array is ignored, and only a
    // true Boolean from BooleanApiTask shows the toast.
    if (o.length > 1) {
      if (o[1].equals(BooleanApiTask.class.getSimpleName())) {
        boolean result = (Boolean) o[0];
        if (result)
          Toast.makeText(getActivity(), ActivityUtils.getString(this, R.string.success), Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onTaskProgress(Object[] values) {

  }

  public final void runTask(int id, int apiValueFor) {
    // Passing this as the callback sends the task's result back to onTaskResult.
    BooleanApiTask task =
        new BooleanApiTask(ActivityUtils.getApplication(this), this, id,
            apiValueFor);
    AsyncTaskRunner.executeTask(task, new Void[]{});
  }

  /**
   * Starts the screen, closing the screens above it when it is already on the back stack.
   */
  public final void startActivityClearTop(Intent intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }


}
