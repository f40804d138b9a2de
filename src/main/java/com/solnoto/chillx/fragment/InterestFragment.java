/*
 * Shows a three-by-three grid of interest tiles that the user toggles, then stores the chosen ones
 * and moves on to the home screen. onCreate builds one InterestItem per UserPreferences.Category,
 * in enum order, and onCreateView wires up the nine tiles. From then on, each tile's own selected
 * flag and tag hold the on-screen choice. Tapping a tile flips that state, and both the skip text
 * and a finished ripple lead to saveAndContinue. That method maps tile positions to list indexes 0
 * to 8, writes the chosen items into the preferences, creates a user first when no user id is
 * stored, and then calls launchHome, which navigates at most once per fragment instance.
 */
package com.solnoto.chillx.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.InterestItem;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.CreateUserTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.view.RippleView;

import java.util.ArrayList;
import java.util.List;

public class InterestFragment extends BaseFragment implements View.OnClickListener, ItemsCallback, RippleView.RippleCompleteListener {

	private static final String TAG = InterestFragment.class.getSimpleName();
	
	/**
	 * Filled in onCreate with one entry per category in enum order. saveAndContinue reads indexes
	 * 0 to 8 by tile position, so the list needs at least nine entries, and the category stored
	 * for a tile is whichever one sits at that tile's index.
	 */
	private ArrayList<InterestItem> interestItems = new ArrayList<InterestItem>();

	/**
	 * Check-mark images, one per tile in row-major order: circle_g marks a chosen tile and
	 * circle_w an unchosen one.
	 */
	private ImageView firstItemCheck;
	private ImageView secondItemCheck;
	private ImageView thirdItemCheck;
	private ImageView fourthItemCheck;
	private ImageView fifthItemCheck;
	private ImageView sixthItemCheck;
	private ImageView seventhItemCheck;
	private ImageView eighthItemCheck;
	private ImageView ninthItemCheck;

	/**
	 * Tile roots, each handled by onClick. Their selected flag and tag are the only record of the
	 * user's choice here: a digit tag means chosen, and an empty or null tag means not chosen.
	 */
	private View firstRowFirstItem;
	private View firstRowSecondItem;
	private View firstRowThirdItem;
	private View secondRowFirstItem;
	private View secondRowSecondItem;
	private View secondRowThirdItem;
	private View thirdRowFirstItem;
	private View thirdRowSecondItem;
	private View thirdRowThirdItem;

	/**
	 * Tile labels, set once in onCreateView from string resources; nothing shown changes them
	 * later.
	 */
	private TextView firstItemText;
	private TextView secondItemText;
	private TextView thirdItemText;
	private TextView fourthItemText;
	private TextView fifthItemText;
	private TextView sixthItemText;
	private TextView seventhItemText;
	private TextView eighthItemText;
	private TextView ninthItemText;

	private Button okButton;
	private TextView skipView;
	private RippleView rippleView;
	
	/**
	 * Set by the first launchHome call and never cleared, so every later call on this instance
	 * does nothing.
	 */
	private boolean homeLaunched;
	
	/**
	 * Application object fetched in onCreate; saveAndContinue uses it to ask UserPrefs whether a
	 * user id already exists.
	 */
	private ChillX app;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = ActivityUtils.getApplication(this);
		
		interestItems = new ArrayList<InterestItem>();
		
		UserPreferences up = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getUserPreferences();
		List<Integer> catList = up.categoryIds;
		
		// One item per enum constant, in declaration order, and each item's selected flag mirrors
		// whether its code is already among the stored category ids. For example, if the stored
		// ids hold only the first constant's code, item 0 starts selected and the rest do not.
		for (UserPreferences.Category category : UserPreferences.Category.values()) {
			InterestItem progItem = new InterestItem(category.code,
					ActivityUtils.getResources(this).getString(category.labelResId),
					category.iconResId,
					category.selectedIconResId);
			progItem.selected = (catList.contains(category.code) ? true : false);
			interestItems.add(progItem);
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View convertView = inflater.inflate(R.layout.fragment_interest,
				container, false);

		okButton = (Button) convertView.findViewById(R.id.txtInterestOk);
		okButton.setOnClickListener(this);

		firstRowFirstItem = convertView
				.findViewById(R.id.interestFirstRowFirstItem);
		firstRowFirstItem.setOnClickListener(this);
		firstRowSecondItem = convertView
				.findViewById(R.id.interestFirstRowSecondItem);
		firstRowSecondItem.setOnClickListener(this);
		firstRowThirdItem = convertView
				.findViewById(R.id.interestFirstRowThirdItem);
        firstRowThirdItem.setOnClickListener(this);

		// Every tile has the same child ids, so the text, icon and check views are looked up
		// inside each tile root rather than in convertView. Searching convertView would return the
		// first matching child every time.
		firstItemText = (TextView) firstRowFirstItem
				.findViewById(R.id.interestItemText);
		firstItemText.setText(ActivityUtils.findActivity(this).getResources()
				.getString(R.string.videos_screen_pluaraltitle));
		ImageView img0 = (ImageView) firstRowFirstItem
				.findViewById(R.id.iv_interestCenteredImage);
		img0.setImageResource(R.drawable.videos);
		firstItemCheck = (ImageView) firstRowFirstItem
				.findViewById(R.id.iv_interestSelectedImage);
		firstItemCheck.setImageResource(R.drawable.circle_g);
		// The first tile starts chosen on every inflation with tag "1", while the other eight
		// start unchosen with a null tag. The stored selections read in onCreate are not applied
		// to the tiles.
		firstRowFirstItem.setSelected(true);
		firstRowFirstItem.setTag("1");

		secondItemText = (TextView) firstRowSecondItem
				.findViewById(R.id.interestItemText);
		secondItemText.setText(ActivityUtils.findActivity(this).getResources()
				.getString(R.string.game_screen_pluaraltitle));
		ImageView img = (ImageView) firstRowSecondItem
				.findViewById(R.id.iv_interestCenteredImage);
		img.setImageResource(R.drawable.games);
		secondItemCheck = (ImageView) firstRowSecondItem
				.findViewById(R.id.iv_interestSelectedImage);
		secondItemCheck.setImageResource(R.drawable.circle_w);

		thirdItemText = (TextView) firstRowThirdItem
				.findViewById(R.id.interestItemText);
		thirdItemText.setText(ActivityUtils.findActivity(this).getResources()
				.getString(R.string.movie_screen_pluaraltitle));

		thirdItemCheck = (ImageView) firstRowThirdItem
				.findViewById(R.id.iv_interestSelectedImage);
		thirdItemCheck.setImageResource(R.drawable.circle_w);

		ImageView img1 = (ImageView) firstRowThirdItem
				.findViewById(R.id.iv_interestCenteredImage);
		img1.setImageResource(R.drawable.movies);

		secondRowFirstItem = convertView
				.findViewById(R.id.interestSecondRowFirstItem);
		secondRowFirstItem.setOnClickListener(this);
		secondRowSecondItem = convertView
				.findViewById(R.id.interestSecondRowSecondItem);
		secondRowSecondItem.setOnClickListener(this);
		secondRowThirdItem = convertView
				.findViewById(R.id.interestSecondRowThirdItem);
		secondRowThirdItem.setOnClickListener(this);

		fourthItemText = (TextView) secondRowFirstItem
				.findViewById(R.id.interestItemText);
		fourthItemText.setText(ActivityUtils.findActivity(this).getResources()
				.getString(R.string.wallpapers_screen_pluaraltitle));
		ImageView img2 = (ImageView) secondRowFirstItem
				.findViewById(R.id.iv_interestCenteredImage);
		img2.setImageResource(R.drawable.wallpapers);
		fourthItemCheck = (ImageView) secondRowFirstItem
				.findViewById(R.id.iv_interestSelectedImage);
		fourthItemCheck.setImageResource(R.drawable.circle_w);

		fifthItemText = (TextView) secondRowSecondItem
				.findViewById(R.id.interestItemText);
		fifthItemText.setText(ActivityUtils.findActivity(this).getResources()
				.getString(R.string.more_tab_news_text));
		ImageView img3 = (ImageView) secondRowSecondItem
				.findViewById(R.id.iv_interestCenteredImage);
		img3.setImageResource(R.drawable.news);
		fifthItemCheck = (ImageView) secondRowSecondItem
				.findViewById(R.id.iv_interestSelectedImage);
		fifthItemCheck.setImageResource(R.drawable.circle_w);

		sixthItemText = (TextView) secondRowThirdItem
				.findViewById(R.id.interestItemText);
		sixthItemText.setText(ActivityUtils.findActivity(this).getResources()
				.getString(R.string.more_tab_apps_text));
		ImageView img4 = (ImageView) secondRowThirdItem
				.findViewById(R.id.iv_interestCenteredImage);
		img4.setImageResource(R.drawable.apps);
		sixthItemCheck = (ImageView) secondRowThirdItem
				.findViewById(R.id.iv_interestSelectedImage);
		sixthItemCheck.setImageResource(R.drawable.circle_w);

		thirdRowFirstItem = convertView
				.findViewById(R.id.interestThirdRowFirstItem);
		thirdRowFirstItem.setOnClickListener(this);
		thirdRowSecondItem = convertView
				.findViewById(R.id.interestThirdRowSecondItem);
		thirdRowSecondItem.setOnClickListener(this);
		thirdRowThirdItem = convertView
				.findViewById(R.id.interestThirdRowThirdItem);
		thirdRowThirdItem.setOnClickListener(this);

		seventhItemText = (TextView) thirdRowFirstItem
				.findViewById(R.id.interestItemText);
		seventhItemText.setText(ActivityUtils.findActivity(this).getResources()
				.getString(R.string.music_screen_pluaraltitle));
		ImageView img5 = (ImageView) thirdRowFirstItem
				.findViewById(R.id.iv_interestCenteredImage);
		img5.setImageResource(R.drawable.music);
		seventhItemCheck = (ImageView) thirdRowFirstItem
				.findViewById(R.id.iv_interestSelectedImage);
		seventhItemCheck.setImageResource(R.drawable.circle_w);

		eighthItemText = (TextView) thirdRowSecondItem
				.findViewById(R.id.interestItemText);
		eighthItemText.setText(ActivityUtils.findActivity(this).getResources()
				.getString(R.string.preferences_fragment_live));
		ImageView img6 = (ImageView) thirdRowSecondItem
				.findViewById(R.id.iv_interestCenteredImage);
		img6.setImageResource(R.drawable.live);
		eighthItemCheck = (ImageView) thirdRowSecondItem
				.findViewById(R.id.iv_interestSelectedImage);
		eighthItemCheck.setImageResource(R.drawable.circle_w);

		ninthItemText = (TextView) thirdRowThirdItem
				.findViewById(R.id.interestItemText);
		ninthItemText.setText(ActivityUtils.findActivity(this).getResources()
				.getString(R.string.more_tab_austrology_text));
		ImageView img7 = (ImageView) thirdRowThirdItem
				.findViewById(R.id.iv_interestCenteredImage);
		img7.setImageResource(R.drawable.astrology);
		ninthItemCheck = (ImageView) thirdRowThirdItem
				.findViewById(R.id.iv_interestSelectedImage);
		ninthItemCheck.setImageResource(R.drawable.circle_w);
		
		// Skip and ripple completion both end in saveAndContinue, so skipping still saves whatever
		// tiles are chosen at that moment, including the first tile if it is still preselected.
		skipView = (TextView) convertView.findViewById(R.id.tvInterestSkip);
		skipView.setOnClickListener(this);
		
		rippleView = (RippleView) convertView.findViewById(R.id.interestRippleView);
		rippleView.setOnRippleCompleteListener(this);

		return convertView;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(final View v) {
		// Each tile case toggles its own tile. An unchosen tile gets circle_g, selected true and
		// its position digit as its tag; a chosen tile gets circle_w, selected false and an empty
		// tag. Two taps on an initially unchosen tile leave it with tag "" instead of null, and
		// saveAndContinue treats the two the same.
		switch (v.getId()) {
		case R.id.interestFirstRowFirstItem:
			if (!firstRowFirstItem.isSelected()) {
				firstItemCheck.setImageResource(R.drawable.circle_g);
				firstRowFirstItem.setSelected(true);
				firstRowFirstItem.setTag("1");
			} else {
				firstItemCheck.setImageResource(R.drawable.circle_w);
				firstRowFirstItem.setSelected(false);
				firstRowFirstItem.setTag("");
			}
			break;
		case R.id.interestFirstRowSecondItem:
			if (!firstRowSecondItem.isSelected()) {
				secondItemCheck.setImageResource(R.drawable.circle_g);
				firstRowSecondItem.setSelected(true);
				firstRowSecondItem.setTag("2");
			} else {
				secondItemCheck.setImageResource(R.drawable.circle_w);
				firstRowSecondItem.setSelected(false);
				firstRowSecondItem.setTag("");
			}
			break;
		case R.id.interestFirstRowThirdItem:
			if (!firstRowThirdItem.isSelected()) {
				thirdItemCheck.setImageResource(R.drawable.circle_g);
				firstRowThirdItem.setSelected(true);
				firstRowThirdItem.setTag("3");
			} else {
				thirdItemCheck.setImageResource(R.drawable.circle_w);
				firstRowThirdItem.setSelected(false);
				firstRowThirdItem.setTag("");
			}
			break;
		case R.id.interestSecondRowFirstItem:
			if (!secondRowFirstItem.isSelected()) {
				fourthItemCheck.setImageResource(R.drawable.circle_g);
				secondRowFirstItem.setSelected(true);
				secondRowFirstItem.setTag("4");
			} else {
				fourthItemCheck.setImageResource(R.drawable.circle_w);
				secondRowFirstItem.setSelected(false);
				secondRowFirstItem.setTag("");
			}
			break;
		case R.id.interestSecondRowSecondItem:
			if (!secondRowSecondItem.isSelected()) {
				fifthItemCheck.setImageResource(R.drawable.circle_g);
				secondRowSecondItem.setSelected(true);
				secondRowSecondItem.setTag("5");
			} else {
				fifthItemCheck.setImageResource(R.drawable.circle_w);
				secondRowSecondItem.setSelected(false);
				secondRowSecondItem.setTag("");
			}
			break;
		case R.id.interestSecondRowThirdItem:
			if (!secondRowThirdItem.isSelected()) {
				sixthItemCheck.setImageResource(R.drawable.circle_g);
				secondRowThirdItem.setSelected(true);
				secondRowThirdItem.setTag("6");
			} else {
				sixthItemCheck.setImageResource(R.drawable.circle_w);
				secondRowThirdItem.setSelected(false);
				secondRowThirdItem.setTag("");
			}
			break;
		case R.id.interestThirdRowFirstItem:
			if (!thirdRowFirstItem.isSelected()) {
				seventhItemCheck.setImageResource(R.drawable.circle_g);
				thirdRowFirstItem.setSelected(true);
				thirdRowFirstItem.setTag("7");
			} else {
				seventhItemCheck.setImageResource(R.drawable.circle_w);
				thirdRowFirstItem.setSelected(false);
				thirdRowFirstItem.setTag("");
			}
			break;
		case R.id.interestThirdRowSecondItem:
			if (!thirdRowSecondItem.isSelected()) {
				eighthItemCheck.setImageResource(R.drawable.circle_g);
				thirdRowSecondItem.setSelected(true);
				thirdRowSecondItem.setTag("8");
			} else {
				eighthItemCheck.setImageResource(R.drawable.circle_w);
				thirdRowSecondItem.setSelected(false);
				thirdRowSecondItem.setTag("");
			}
			break;
		case R.id.interestThirdRowThirdItem:
			if (!thirdRowThirdItem.isSelected()) {
				ninthItemCheck.setImageResource(R.drawable.circle_g);
				thirdRowThirdItem.setSelected(true);
				thirdRowThirdItem.setTag("9");
			} else {
				ninthItemCheck.setImageResource(R.drawable.circle_w);
				thirdRowThirdItem.setSelected(false);
				thirdRowThirdItem.setTag("");
			}
			break;
		case R.id.tvInterestSkip:
			saveAndContinue();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onRippleComplete() {
		saveAndContinue();
	}
	
	private void saveAndContinue() {
		
		// updateCategory is called only for chosen tiles. An unchosen tile's item is never passed
		// to it, so this method does not touch any category already stored for that tile.
		UserPreferences up = UserPrefs.getInstance(ActivityUtils.getApplication(this)).getUserPreferences();
		
		// a non-empty tag marks a selected interest tile
		if (firstRowFirstItem.getTag() != null && !firstRowFirstItem.getTag().equals("")) {
			// Index 0 pairs with the first tile, and each block below uses the next index, so tile
			// n in row-major order stores interestItems.get(n - 1). For example, choosing only the
			// centre tile marks and stores item 4.
			interestItems.get(0).selected = true;
			up.updateCategory(interestItems.get(0));
		}
		if (firstRowSecondItem.getTag() != null && !firstRowSecondItem.getTag().equals("")) {
			interestItems.get(1).selected = true;
			up.updateCategory(interestItems.get(1));
		}
		if (firstRowThirdItem.getTag() != null && !firstRowThirdItem.getTag().equals("")) {
			interestItems.get(2).selected = true;
			up.updateCategory(interestItems.get(2));
		}
		if (secondRowFirstItem.getTag() != null && !secondRowFirstItem.getTag().equals("")) {
			interestItems.get(3).selected = true;
			up.updateCategory(interestItems.get(3));
		}
		if (secondRowSecondItem.getTag() != null && !secondRowSecondItem.getTag().equals("")) {
			interestItems.get(4).selected = true;
			up.updateCategory(interestItems.get(4));
		}
		if (secondRowThirdItem.getTag() != null && !secondRowThirdItem.getTag().equals("")) {
			interestItems.get(5).selected = true;
			up.updateCategory(interestItems.get(5));
		}
		if (thirdRowFirstItem.getTag() != null && !thirdRowFirstItem.getTag().equals("")) {
			interestItems.get(6).selected = true;
			up.updateCategory(interestItems.get(6));
		}
		if (thirdRowSecondItem.getTag() != null && !thirdRowSecondItem.getTag().equals("")) {
			interestItems.get(7).selected = true;
			up.updateCategory(interestItems.get(7));
		}
		if (thirdRowThirdItem.getTag() != null && !thirdRowThirdItem.getTag().equals("")) {
			interestItems.get(8).selected = true;
			up.updateCategory(interestItems.get(8));
		}
		
		// When no user id is stored, a CreateUserTask runs and a 2000 ms timer starts alongside
		// it. Whichever of onTaskResult and the timer comes first calls launchHome, so navigation
		// happens after about two seconds at most even if the task is slow.
		if (!UserPrefs.getInstance(this.app).hasUserId()) {
			final CreateUserTask task = new CreateUserTask(
					ActivityUtils.findActivity(this), InterestFragment.this,
					InterestFragment.this, true);
			AsyncTaskRunner.executeTask(task, new Void[] {});

			// A Handler built with no arguments binds to the current thread's looper. This code
			// runs from a click or ripple callback, so run executes on the UI thread two seconds
			// later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The timer dismisses the progress even when the task has already returned and
					// navigation has already happened.
					task.dismissProgress();
					launchHome();
				}
			}, 2000L);
		} else {
			// An existing user needs no task, so navigation happens at once.
			launchHome();
		}
	}
	
	/**
	 * Reached from up to two paths per save: the task result and the 2 s timer, or directly when
	 * the user already exists. The flag makes sure navigateTo runs only once.
	 */
	private void launchHome() {
		if (!homeLaunched) {
			homeLaunched = true;
			Bundle bundle = new Bundle();
			// Bundle keys are matched as exact strings, so this spelling must be kept wherever the
			// value is read.
			bundle.putBoolean("homeLaunchedFirsTime", true);
			((HostActivity) activity).navigateTo(1, bundle, true);
		}
	}

	@Override
	public final void onTaskResult(final Object[] results) {
		// Called with CreateUserTask's results. The results are ignored here, and the call only
		// triggers navigation, which the flag in launchHome limits to once.
		launchHome();
	}

}
