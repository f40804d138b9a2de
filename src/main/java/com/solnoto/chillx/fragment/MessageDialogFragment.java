/*
 * Two-button message dialog whose text comes from arguments built by newInstance; clicks are
 * reported to a ButtonCallback along with the fragment tag. The callback, the latest instance and
 * the showing flag are static, so every instance shares them. While one dialog is showing,
 * newInstance returns that same instance and show does nothing. onDestroyView clears the flag so
 * the next call builds a fresh dialog.
 */
package com.solnoto.chillx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solnoto.chillx.premium.R;

public final class MessageDialogFragment extends DialogFragment {

  private static final String TAG = AlertDialogFragment.class.getSimpleName();
  private static Activity activity;
  private static ButtonCallback callback;
  private static MessageDialogFragment instance;
  public int deletePosition;
  /**
   * Set in show and cleared in onDestroyView; it stops a second dialog from stacking on the first.
   */
  private static boolean isShowing;

  public interface ButtonCallback {
    void onButton1Clicked(String tag);

    void onButton2Clicked(String tag);
  }

  public static MessageDialogFragment newInstance(ButtonCallback buttonCallback,
                                                  Activity act, String title,
                                                  String message, String btn1,
                                                  String btn2) {

    // While a dialog is up, the new arguments and callback are discarded and the existing instance
    // is returned unchanged.
    if (isShowing) {
      return instance;
    } else {
      activity = act;
      callback = buttonCallback;
      instance = new MessageDialogFragment();
      Bundle b = new Bundle();


      b.putString("dialogTitle", title);
      b.putString("dialogMsg", message);
      if (btn1 != null) {
        b.putString("btn1Txt", btn1);
      }
      if (btn2 != null) {
        b.putString("btn2Txt", btn2);
      }
      // Dialogs built here are never cancellable; onCreateDialog falls back to true only when this
      // key is absent.
      b.putBoolean("dialogIsCancellable", false);
      instance.setArguments(b);
      return instance;
    }
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle b = getArguments();
    String title = null;
    String message = "";
    if (b.containsKey("dialogTitle")) {
      title = b.getString("dialogTitle");
    }
    if (b.containsKey("dialogMsg")) {
      message = b.getString("dialogMsg");
    }
    // newInstance never puts deletePosition or dialogTitleInfo, so they are read only when the
    // arguments were supplied another way; -1 means no position.
    if (b.containsKey("deletePosition")) {
      deletePosition = b.getInt("deletePosition");
    } else {
      deletePosition = -1;
    }
    String tag = getTag();
    // Built on the fragment's own host activity.
    Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v1 = inflater.inflate(R.layout.youtube_dialog, null, false);
    // The same flag controls cancelling with the back button and by touching outside.
    boolean isCancellable = b.getBoolean("dialogIsCancellable", true);
    setCancelable(isCancellable);
    dialog.setCanceledOnTouchOutside(isCancellable);
    dialog.setContentView(v1);
    // A fully transparent window background lets the inflated layout draw its own shape.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    // Setting title on view
    TextView title_tv = (TextView) dialog.findViewById(R.id.txt_dialog_title);
    title_tv.setText(title);

    TextView titleInfoTv = (TextView) dialog.findViewById(R.id.txt_info_title);
    if (b.containsKey("dialogTitleInfo")) {
      String info = b.getString("dialogTitleInfo");
      titleInfoTv.setVisibility(View.VISIBLE);
      titleInfoTv.setText(info);
    } else {
      titleInfoTv.setVisibility(View.GONE);
    }
    // Setting message
    TextView msg_tv = (TextView) dialog.findViewById(R.id.txt_dialog_message);
    msg_tv.setText(message);

    // Setting button 1
    Button btn_1 = (Button) dialog.findViewById(R.id.btn_1);
    // fetching text of button 1
    if (b.containsKey("btn1Txt")) {
      String btn1Txt = b.getString("btn1Txt");
      btn_1.setVisibility(View.VISIBLE);
      // Button labels are always shown in upper case, whatever text was given.
      btn_1.setText(btn1Txt.toUpperCase());
      btn_1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (callback != null) {
            // The tag given to show is passed back, so one callback can tell several dialogs
            // apart.
            callback.onButton1Clicked(tag);
          }
          if (callback != null && deletePosition != -1) {
            ButtonCallback currentCallback = callback;
            int position = deletePosition;
          }
        }

      });
    } else {
      // A missing label leaves the button INVISIBLE rather than GONE, so it still takes up its
      // space in the layout.
      btn_1.setVisibility(View.INVISIBLE);
    }

    Button btn_2 = (Button) dialog.findViewById(R.id.btn_2);
    // fetching text of button 2
    if (b.containsKey("btn2Txt")) {
      String btn2Txt = b.getString("btn2Txt");
      btn_2.setVisibility(View.VISIBLE);
      btn_2.setText(btn2Txt.toUpperCase());
      btn_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (callback != null) {
            callback.onButton2Clicked(tag);
          }
        }
      });
    } else {
      btn_2.setVisibility(View.INVISIBLE);
    }

    return dialog;
  }

  @Override
  public final void onDestroyView() {
    isShowing = false;
    if (getDialog() != null)
      getDialog().setDismissMessage(null);

    super.onDestroyView();
  }

  @Override
  public final void onDestroy() {

    super.onDestroy();
  }

  @Override
  public final void show(FragmentManager mgr, String tag) {
    // when the dialog is already shown, do not show the dialog again.
    if (!isShowing) {
      // The flag is set only after the dialog is shown, and stays set until onDestroyView runs for
      // this dialog.
      super.show(mgr, tag);
      isShowing = true;
    }
  }

}
