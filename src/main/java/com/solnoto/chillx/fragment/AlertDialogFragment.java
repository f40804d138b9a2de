/*
 * Builds and shows a reusable alert dialog with a title, an optional info line, a message and up
 * to two buttons, all described by a Bundle of arguments. Each newInstance overload fills that
 * Bundle, and onCreateDialog reads it back to inflate the layout, set texts and visibility, and
 * wire the buttons to the listener. The listener, the last built instance and the isShowing flag
 * are static, so every dialog of this class shares them. show sets isShowing and onDestroyView
 * clears it, and while it is set every newInstance call returns the dialog already on screen.
 */
package com.solnoto.chillx.fragment;

import static com.solnoto.chillx.util.FragmentUtils.findActivity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ViewUtils;

/**
 * Used for dialog with a title, a message and up to two buttons.
 */

public class AlertDialogFragment extends android.support.v4.app.DialogFragment
{
	private static final String TAG = AlertDialogFragment.class.getSimpleName();

	/**
	 * Shared by all instances and replaced only when newInstance builds a new dialog; the click
	 * handlers read it at click time, so they use whichever listener was stored last.
	 */
	private static DialogListener listener = null;

	private static AlertDialogFragment instance;

	/**
	 * True from a successful show until onDestroyView; while it is true, newInstance ignores its
	 * arguments and its listener.
	 */
	private static boolean isShowing;

	/**
	 * Read by the click handlers; -1 means no position was given, which suppresses onPositiveClick
	 * and onNegativeClick.
	 */
	public int deletePosition;

	public static AlertDialogFragment newInstance (final DialogListener listener,
	                                               final String title,
	                                               final String titleInfo,
	                                               String msg,
	                                               String btn1,
	                                               String btn2)
	{
		AlertDialogFragment fragment;

		// A dialog already showing is returned unchanged, keeping its texts, buttons and listener,
		// so the new title, message and listener are dropped.
		if (isShowing)
		{
			fragment = instance;
		}
		else
		{
			AlertDialogFragment.listener = listener;

			instance = new AlertDialogFragment();

			Bundle args = new Bundle();

			args.putString("dialogTitle", title);
			// Only this overload can set the info line; onCreateDialog shows txt_info_title only
			// when this key exists and hides it otherwise.
			if (titleInfo != null)
			{
				args.putString("dialogTitleInfo", titleInfo);
			}
			args.putString("dialogMsg", msg);
			// Leaving out a button key is what hides that button in onCreateDialog, so null text
			// means no button.
			if (btn1 != null)
			{
				args.putString("btn1Txt", btn1);
			}
			if (btn2 != null)
			{
				args.putString("btn2Txt", btn2);
			}

			// This overload always makes the dialog cancellable, both by the back button and by a
			// touch outside it.
			args.putBoolean("dialogIsCancellable", true);

			instance.setArguments(args);

			fragment = instance;
		}
		return fragment;
	}

	/**
	 * Displays dialog with title, message and two option buttons
	 * Tapping outside of the dialog cancels it only if isCancellable is set
	 * You can set buttonsText to null to hide them buttons
	 */
	public static AlertDialogFragment newInstance (final DialogListener listener,
	                                               final String title,
	                                               String msg,
	                                               String btn1,
	                                               String btn2,
	                                               boolean isCancellable)
	{
		AlertDialogFragment fragment;

		if (isShowing)
		{
			fragment = instance;
		}
		else
		{
			AlertDialogFragment.listener = listener;


			instance = new AlertDialogFragment();

			Bundle args = new Bundle();

			args.putString("dialogTitle", title);
			args.putString("dialogMsg", msg);
			if (btn1 != null)
			{
				args.putString("btn1Txt", btn1);
			}
			if (btn2 != null)
			{
				args.putString("btn2Txt", btn2);
			}

			args.putBoolean("dialogIsCancellable", isCancellable);

			instance.setArguments(args);

			fragment = instance;
		}
		return fragment;
	}

	/**
	 * Displays dialog with title, message and two option buttons
	 * The position is passed back to the listener when a button is clicked
	 * You can set buttonsText to null to hide them buttons
	 */
	public static AlertDialogFragment newInstance (final DialogListener listener, final String title, String msg,
	                                               String btn1,
	                                               String btn2,
	                                               int position)
	{
		AlertDialogFragment fragment;

		if (isShowing)
		{
			fragment = instance;
		}
		else
		{
			AlertDialogFragment.listener = listener;

			instance = new AlertDialogFragment();
			Bundle args = new Bundle();

			args.putString("dialogTitle", title);
			args.putString("dialogMsg", msg);

			// Stored even when the caller passes -1, which onCreateDialog then treats as no
			// position.
			args.putInt("deletePosition", position);
			if (btn1 != null)
			{
				args.putString("btn1Txt", btn1);
			}
			if (btn2 != null)
			{
				args.putString("btn2Txt", btn2);
			}

			// No dialogIsCancellable key is stored here, so the default of true in onCreateDialog
			// applies.
			instance.setArguments(args);

			fragment = instance;
		}
		return fragment;
	}

	@Override
	public final Dialog onCreateDialog (Bundle savedInstanceState)
	{
		Bundle args = getArguments();

		Activity activity = getActivity();

		String title = null;
		if (args.containsKey("dialogTitle"))
		{
			title = args.getString("dialogTitle");
		}
		String msg = "";
		if (args.containsKey("dialogMsg"))
		{
			msg = args.getString("dialogMsg");
		}

		// Example: newInstance(l, t, m, "Yes", "No", 4) sets deletePosition to 4, so tapping Yes
		// calls onPositiveDismiss(tag) and then onPositiveClick(tag, 4); the other overloads give
		// -1, so only the dismiss callback runs.
		if (args.containsKey("deletePosition"))
		{
			deletePosition = args.getInt("deletePosition");
		}
		else
		{
			deletePosition = -1;
		}
		// Captured once as a final local so the anonymous click handlers can pass the fragment tag
		// to the listener.
		final	String	tag	=	getTag();
		
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alerts_dialog, null, false);

		// Cancellable unless the arguments say otherwise
		boolean isCancellable = args.getBoolean("dialogIsCancellable", true);
		// setCancelable covers the back button through the fragment, and setCanceledOnTouchOutside
		// covers taps outside the window, so both use the same flag.
		setCancelable(isCancellable);
		if (getDialog() != null)
		{
			getDialog().setCancelable(isCancellable);
		}
		dialog.setCanceledOnTouchOutside(isCancellable);

		// set the custom dialog components - text, image and button
		dialog.setContentView(view);
		// The window background is made transparent so that only the inflated layout's own
		// background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Set Dialog Title
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
		txtTitle.setText(title);

		// Set Dialog Title Info // Optional
		TextView txtInfoTitle = (TextView) dialog.findViewById(R.id.txt_info_title);
		if (args.containsKey("dialogTitleInfo"))
		{
			String titleInfo = args.getString("dialogTitleInfo");
			txtInfoTitle.setVisibility(View.VISIBLE);
			txtInfoTitle.setText(titleInfo);
		}
		else
		{
			txtInfoTitle.setVisibility(View.GONE);
		}

		// Set Message
		TextView txtMsg = (TextView) dialog.findViewById(R.id.txt_dialog_message);
		txtMsg.setText(msg);

		// Set Button 1
		Button btn1 = (Button) dialog.findViewById(R.id.btn_1);
		btn1.setTypeface(ViewUtils.loadTypeface(findActivity(this), "helvetica_bold.ttf"));

		if (args.containsKey("btn1Txt"))
		{
			String btn1txt = args.getString("btn1Txt");
			btn1.setVisibility(View.VISIBLE);
			btn1.setText(btn1txt);

			btn1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick (View v)
				{
					// The handler does not dismiss the dialog itself; it only notifies the
					// listener, and it does nothing when no listener was stored.
					if (listener != null)
					{
						listener.onPositiveDismiss(tag);
					}
					if (listener != null && deletePosition != -1)
					{
						listener.onPositiveClick(tag, deletePosition);
					}

				}
			});
		}
		else
		{
			// INVISIBLE rather than GONE, so the hidden button still keeps its place in the
			// layout.
			btn1.setVisibility(View.INVISIBLE);
		}

		// Set Button 2
		Button btn2 = (Button) dialog.findViewById(R.id.btn_2);
		btn2.setTypeface(ViewUtils.loadTypeface(findActivity(this), "helvetica_bold.ttf"));
		
		if (args.containsKey("btn2Txt"))
		{
			String btn2txt = args.getString("btn2Txt");
			btn2.setVisibility(View.VISIBLE);
			btn2.setText(btn2txt);

			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick (View v)
				{

					// Mirrors button 1 with the negative callbacks: onNegativeDismiss runs
					// whenever a listener exists, and onNegativeClick runs only when a position
					// was given.
					if (listener != null)
					{
						listener.onNegativeDismiss(tag);

					}
					if (listener != null && deletePosition != -1)
					{
						listener.onNegativeClick(tag, deletePosition);
					}
				}

			});
		}
		else
		{
			btn2.setVisibility(View.INVISIBLE);
		}

		return dialog;
	}


	@Override
	public final void onDestroyView()
	{
		// Cleared here so the next newInstance call builds a fresh dialog instead of returning
		// this one.
		isShowing	=	false;
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
	}

	// Shows the dialog only if it is not already showing
	@Override
	public final void show (android.support.v4.app.FragmentManager fragmentManager, String tag)
	{
		// isShowing becomes true only when the show call succeeds. An IllegalStateException is
		// only printed, and later newInstance calls then build a fresh dialog.
		if (!isShowing)
		{
			try
			{
				super.show(fragmentManager, tag);
				isShowing = true;
			}
			catch (final IllegalStateException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Callbacks for the two buttons; the Dismiss methods fire on every tap, and the Click methods
	 * fire only for dialogs built with a position.
	 */
	public interface DialogListener
	{
		void onPositiveClick (String tag, int position);

		void onNegativeClick (String tag, int position);

		void onPositiveDismiss (String tag);

		void onNegativeDismiss (String tag);

	}
}
