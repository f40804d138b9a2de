/*
 * Shows a full-screen dialog with a rotating main floating action button and five option rows that
 * animate in and out. onCreateView binds the views, routes all clicks to onClick and opens the
 * menu at once, and the isOpen flag tracks the state for toggleMenu. Closing rotates the main
 * button back and dismisses the dialog when that rotation ends, so closing the menu also ends the
 * dialog. Tapping any option row dismisses the dialog and has the home fragment reload its content
 * and its home tab's channels.
 */
package com.solnoto.chillx.fragment;

import static com.solnoto.chillx.util.FragmentUtils.findActivity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solnoto.chillx.premium.R;

/*
 * This dialog displays the options for navigation as full screen dialog
 * */

public class FloatingMenuDialog extends android.support.v4.app.DialogFragment
		implements View.OnClickListener
{
	private static final String TAG = FloatingMenuDialog.class.getSimpleName();

	private RelativeLayout overlay;

	private FloatingActionButton mainFab, fab1, fab2, fab3, fab4, fab5;

	private LinearLayout fabFirstContainer, fabSecondContainer, fabThirdContainer, fabFourthContainer, fabFifthContainer;

	private Animation openAnim, closeAnim;

	/**
	 * Length in milliseconds of the main button rotation, used in both directions.
	 */
	private long duration = 300;

	/**
	 * Rotation in degrees for the open state; closedAngle turns the button back upright.
	 */
	private float openAngle = 225f;

	private float closedAngle = 0f;

	/**
	 * False at construction, so the toggleMenu call in onCreateView takes the open branch.
	 */
	private boolean isOpen;

	public static FloatingMenuDialog newInstance ()
	{
		FloatingMenuDialog fragment = new FloatingMenuDialog();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onStart ()
	{
		super.onStart();

		if (getDialog() != null)
		{
			// Runs in onStart, after the dialog window exists, to stretch the window to the full
			// screen with a translucent status bar.
			getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			getDialog().getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.floating_dialog_layout, container, false);

		overlay = (RelativeLayout) rootView.findViewById(R.id.rlFloatingContainer);
		overlay.setOnClickListener(this);

		fabFirstContainer = (LinearLayout) rootView.findViewById(R.id.llFabFirstContainer);
		fabSecondContainer = (LinearLayout) rootView.findViewById(R.id.llFabSecondContainer);
		fabThirdContainer = (LinearLayout) rootView.findViewById(R.id.llFabThirdContainer);
		fabFourthContainer = (LinearLayout) rootView.findViewById(R.id.llFabFourthContainer);
		fabFifthContainer = (LinearLayout) rootView.findViewById(R.id.llFabFifthContainer);

		mainFab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		fab1 = (FloatingActionButton) rootView.findViewById(R.id.fab1);
		fab2 = (FloatingActionButton) rootView.findViewById(R.id.fab2);
		fab3 = (FloatingActionButton) rootView.findViewById(R.id.fab3);
		fab4 = (FloatingActionButton) rootView.findViewById(R.id.fab4);
		fab5 = (FloatingActionButton) rootView.findViewById(R.id.fab5);

		openAnim = AnimationUtils.loadAnimation(findActivity(this), R.anim.fab_open);
		closeAnim = AnimationUtils.loadAnimation(findActivity(this), R.anim.fab_close);

		mainFab.setOnClickListener(this);
		fabFirstContainer.setOnClickListener(this);
		fabSecondContainer.setOnClickListener(this);
		fabThirdContainer.setOnClickListener(this);
		fabFourthContainer.setOnClickListener(this);
		fabFifthContainer.setOnClickListener(this);

		// Must come after the view lookups above, because toggleMenu animates mainFab and the
		// containers.
		toggleMenu(); // open the menu when shown

		return rootView;
	}

	@Override
	public void onClick (View view)
	{
		switch (view.getId())
		{
			// When the menu is open, this goes through closeMenu, which ends by dismissing the
			// dialog.
			case R.id.fab:
				toggleMenu();
				break;

			case R.id.llFabFirstContainer:
			case R.id.llFabSecondContainer:
			case R.id.llFabThirdContainer:
			case R.id.llFabFourthContainer:
			case R.id.llFabFifthContainer:

				dismiss();
				
				// Looked up with its simple class name as the tag; the cast and the calls below
				// assume the home fragment is registered under that tag in the same fragment
				// manager.
				HomeFragment homeFragment =
						(HomeFragment) getFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());

				homeFragment.loadContent(0, 1, 0);

				HomeTabFragment firstTab = (HomeTabFragment)
						homeFragment.pagerAdapter.findFragment(HomeFragment.Tab.Home.ordinal());
				
				// The tab fragment may not exist yet, so channel loading is skipped when the
				// adapter has no fragment at that position.
				if (firstTab != null)
				{
					firstTab.loadChannels();
				}

				break;

			// A tap on the overlay outside the buttons closes the menu and so dismisses the
			// dialog.
			case R.id.rlFloatingContainer:
				closeMenu();
				break;

			default:
				break;
		}
	}

	private void toggleMenu ()
	{
		if (isOpen)
		{
			closeMenu();
		}
		else
		{
			// An overshoot with tension 10 makes the button swing past 225 degrees before it
			// settles.
			android.support.v4.view.ViewCompat.animate(mainFab)
					.rotation(openAngle)
					.withLayer()
					.setDuration(duration)
					.setInterpolator(new OvershootInterpolator(10f))
					.start();

			// The same Animation object is started on all five rows so they move together.
			fabFirstContainer.startAnimation(openAnim);
			fabSecondContainer.startAnimation(openAnim);
			fabThirdContainer.startAnimation(openAnim);
			fabFourthContainer.startAnimation(openAnim);
			fabFifthContainer.startAnimation(openAnim);

			isOpen = true;
		}
	}

	private void closeMenu ()
	{
		// Unlike opening, closing registers an end listener, so the dialog disappears only after
		// the rotation finishes.
		android.support.v4.view.ViewCompat.animate(mainFab)
				.rotation(closedAngle)
				.withLayer()
				.setDuration(duration)
				.setListener(new android.support.v4.view.ViewPropertyAnimatorListener()
				{
					@Override
					public final void onAnimationStart (View view)
					{
					}

					// dismiss the dialog once the close animation has finished
					@Override
					public final void onAnimationEnd (View view)
					{
						getDialog().dismiss();
					}

					@Override
					public final void onAnimationCancel (View view)
					{
					}
				})
				.setInterpolator(new OvershootInterpolator(10f))
				.start();

		fabFirstContainer.startAnimation(closeAnim);
		fabSecondContainer.startAnimation(closeAnim);
		fabThirdContainer.startAnimation(closeAnim);
		fabFourthContainer.startAnimation(closeAnim);
		fabFifthContainer.startAnimation(closeAnim);

		// Set at once, before the animations finish.
		isOpen = false;
	}
}
