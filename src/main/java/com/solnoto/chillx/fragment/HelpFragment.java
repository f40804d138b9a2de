/*
 * Builds a help screen that shows support text, a styled support email line, a call line and a
 * comment box, and turns taps into an email chooser or a direct phone call. Submitting a non-empty
 * comment opens the chooser with the comment as the email body. When any launched activity
 * returns, the fragment clears the box, shows a toast and finishes its host activity. A keyboard
 * listener on the parent layout hides the descriptive views and enlarges the comment box while the
 * soft keyboard is shown, then restores them when it hides.
 */
package com.solnoto.chillx.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.view.SoftKeyboardLsnedLinerLayout;

public class HelpFragment extends BaseFragment implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String logTag = HelpFragment.class.getSimpleName();
	/**
	 * These fields are set only in onCreateView, so onClick, onActivityResult and
	 * applyKeyboardLayout must not run before the view has been created.
	 */
	private TextView contactNumberView, supportEmailView, txtDescriptionView,txtFeedbackExpView,txtCopyrightView,supportTitleView, submitButton;
	EditText commentInput;
	LinearLayout layoutTopPadding;
	SoftKeyboardLsnedLinerLayout llparent;


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_help, container, false);

		txtDescriptionView = (TextView) view
				.findViewById(R.id.txtHelpDescription);
		txtFeedbackExpView = (TextView) view
				.findViewById(R.id.txtFeedbackExp);
		txtCopyrightView = (TextView) view
				.findViewById(R.id.txtCopyright);
		supportTitleView = (TextView) view
				.findViewById(R.id.txtSupportTitle);
		supportEmailView = (TextView) view.findViewById(R.id.txtSupportEmail);
		supportEmailView.setOnClickListener(this);
		contactNumberView = (TextView) view
				.findViewById(R.id.txtContactNumber);
		this.contactNumberView.setOnClickListener(this);		
		submitButton = (TextView) view.findViewById(R.id.txtSubmitBtn);
		submitButton.setOnClickListener(this);
		commentInput = (EditText) view.findViewById(R.id.edtEnterComment);
		layoutTopPadding = (LinearLayout) view.findViewById(R.id.layoutTopPadding);
		
		String emailTitle = ActivityUtils.findActivity(this).getResources()
				.getString(R.string.help_fragment_support_email);
		String email = ActivityUtils.findActivity(this).getResources().getString(R.string.help_fragment_support_email_Id);
		// The spans cover only the address, and TextUtils.concat keeps them, so the title and the
		// space stay plain while the address is underlined and blue.
		SpannableString content = new SpannableString(email);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		content.setSpan(new ForegroundColorSpan(ActivityUtils.getResources(this).getColor(R.color.blue_theme_color)), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		CharSequence ceQuantity = TextUtils.concat(emailTitle, " ", content);
		supportEmailView.setText(ceQuantity);
		
		String actionCall = ActivityUtils.getResources(this).getString(R.string.help_fragment_call_us);
		final SpannableString sContent = new SpannableString(actionCall);
		// Colours from index 13 to the end of the string, so the call-us text must be at least 13
		// characters long or setSpan throws.
		sContent.setSpan(new ForegroundColorSpan(ActivityUtils.getResources(this).getColor(R.color.blue_theme_color)), 13, sContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contactNumberView.setText(sContent);
		
		llparent = (SoftKeyboardLsnedLinerLayout)view.findViewById(R.id.llparent);
		// Keyboard callbacks from the custom layout drive the switch between the full layout and
		// the enlarged comment layout.
		llparent.listeners.add(new SoftKeyboardLsnedLinerLayout.KeyboardListener() {
			@Override
    		public void onKeyboardShown() {
    		    applyKeyboardLayout(View.GONE, 6);
    		};
    
    		@Override
    		public void onKeyboardHidden() {
    			// applyKeyboardLayout always makes the top padding visible, so it is hidden again
    			// after the restore.
    			applyKeyboardLayout(View.VISIBLE, 3);
				layoutTopPadding.setVisibility(View.GONE);
    		};
    	});
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtSupportEmail:
			// A tap on the email line opens the same chooser as submitting, but with an empty
			// body.
			sendFeedbackEmail("");
			break;
		case R.id.txtContactNumber:
			 // ACTION_CALL places the call without a dialer confirmation, and Android requires the
			 // CALL_PHONE permission for it.
			 Intent intent = new Intent(Intent.ACTION_CALL);
             intent.setData(Uri.parse("tel:"+ActivityUtils.getResources(this).getString(R.string.help_fragment_call_number)));
             startActivity(intent);
			break;
		case R.id.txtSubmitBtn:
			// The comment is trimmed first, so input made only of whitespace counts as empty and
			// shows the toast instead of sending.
			String comment = commentInput.getText().toString().trim();
			try {
				if (null != comment && !comment.equals("")) {
					sendFeedbackEmail(comment);

				} else {
					Toast.makeText(ActivityUtils.findActivity(this),"Please provide the comment and Submit.", Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {

			}
			break;

		}
	}

	//Opens an email chooser addressed to support with the given comment as body
	private void sendFeedbackEmail(String comment) {
		// The SENDTO action with a mailto URI limits the chooser to email apps. Request code 1
		// routes the return to onActivityResult.
		Intent feedbackEmail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", ActivityUtils.getResources(this).getString(
						R.string.help_fragment_support_email_Id), null));
		feedbackEmail.putExtra(Intent.EXTRA_SUBJECT, ActivityUtils.getResources(this).getString(
				R.string.help_fragment_support_email_subject));
		feedbackEmail.putExtra(Intent.EXTRA_TEXT, comment);
		startActivityForResult(Intent.createChooser(feedbackEmail, null),
				1);
	}
	

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This runs for every request and result code, including a cancelled chooser, so even
		// backing out of it clears the comment and closes the activity.
		super.onActivityResult(requestCode, resultCode, data);
		commentInput.setText("");
		Toast.makeText(ActivityUtils.findActivity(this),"" + ActivityUtils.getResources(this).getString(R.string.feedback_share_message), Toast.LENGTH_LONG).show();
		ActivityUtils.findActivity(this).finish();

	}

	public final void applyKeyboardLayout(int visiblity, float weight){
		txtDescriptionView.setVisibility(visiblity);
		txtFeedbackExpView.setVisibility(visiblity);
		txtCopyrightView.setVisibility(visiblity);
		supportTitleView.setVisibility(visiblity);
		contactNumberView.setVisibility(visiblity);
		supportEmailView.setVisibility(visiblity);
		
		// A height of 0 lets LinearLayout share out the leftover space by weight. With the
		// keyboard shown, the comment box gets weight 6 against the padding's 1. With it hidden,
		// the split is 3 to 1.
		LinearLayout.LayoutParams commentParam = (LinearLayout.LayoutParams) commentInput.getLayoutParams();
		commentParam.height = 0;
		commentParam.weight = weight;
		commentInput.setLayoutParams(commentParam);
		
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) layoutTopPadding.getLayoutParams();
		layoutParam.height = 0;
		layoutParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParam.weight = 1;
		layoutTopPadding.setVisibility(View.VISIBLE);
		layoutTopPadding.setLayoutParams(layoutParam);
		
		
	}
	
	
}
