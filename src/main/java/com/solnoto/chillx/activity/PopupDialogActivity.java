/*
 * Shows a small, title-less popup window built from the shared Item.getInstance() data. A
 * popupType of 1 selects the first layout and fills the title, the subtitle, the icon (loaded by
 * Picasso from imageLink) and up to two buttons. Any other type shows the second layout, with its
 * views bound but not filled. bindViews looks up views in the layout just set, so it must run
 * after setContentView, and the window is then resized from dimension resources.
 */
package com.solnoto.chillx.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoto.chillx.model.Item;
import com.solnoto.chillx.premium.R;
import com.squareup.picasso.Picasso;

/**
 * Popup-style activity whose layout and buttons depend on the type of the data from Item.getInstance().
 */
public class PopupDialogActivity extends Activity implements View.OnClickListener {

    private LinearLayout topLayout;
    private LinearLayout centerLayout;
    private LinearLayout bottomLayout;
    private LinearLayout buttonLayout;

    private ImageView iconImage;
    private TextView titleText;
    private TextView subTitleText;

    private Button button1;
    private Button button2;

    /**
     * Read once in onCreate, so the popup shows whatever the shared Item instance holds at launch.
     */
    private Item dialogData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before content is added, and both branches below
        // call setContentView only after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogData = Item.getInstance();

        if(dialogData.popupType == 1) {
            setContentView(R.layout.activity_dialog_popup_1);
            bindViews();
            titleText.setText(dialogData.title);       // set the text
            subTitleText.setText(dialogData.subTitle);

            // set the color
            button1.setBackgroundColor(Color.parseColor("#C7C7C7"));     // gray color
            button2.setBackgroundColor(Color.parseColor("#C7C7C7"));

            // load the icon
            Picasso.with(this).load(dialogData.imageLink).into(iconImage, null);

            // set buttons; "Y" and "N" are shown as tick and cross
            if(dialogData.ctaButton){
                // A ctaCount of exactly 2 shows both buttons; any other count, such as 1 or 3,
                // shows only button1.
                if(dialogData.ctaCount == 2){
                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.VISIBLE);
                    // cta1Text and cta2Text must be non-null here, because equals() is
                    // called on them.
                    if(dialogData.cta1Text.equals("Y")){
                        button1.setText(getString(R.string.tick));
                    } else if(dialogData.cta1Text.equals("N")){
                        button1.setText(getString(R.string.x));
                    } else {
                        button1.setText(dialogData.cta1Text);
                    }

                    if(dialogData.cta2Text.equals("Y")){
                        button2.setText(getString(R.string.tick));
                    } else if(dialogData.cta2Text.equals("N")){
                        button2.setText(getString(R.string.x));
                    } else {
                        button2.setText(dialogData.cta2Text);
                    }
                } else {
                    // Single-button case: GONE removes button2 from the layout, so it takes no
                    // space as INVISIBLE would.
                    button1.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.GONE);
                    if(dialogData.cta1Text.equals("Y")){
                        button1.setText(getString(R.string.tick));
                    } else if(dialogData.cta1Text.equals("N")){
                        button1.setText(getString(R.string.x));
                    } else {
                        button1.setText(dialogData.cta1Text);
                    }
                }
            } else {
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
            }
        } else {
            // The other popup types only bind views, so the text, icon and buttons keep what the
            // second layout itself defines.
            setContentView(R.layout.activity_dialog_popup_2);
            bindViews();
        }


        // Runs for every popup type once content is set. getDimensionPixelOffset turns each
        // dimension into whole pixels, and setAttributes applies the new size to the window.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = getResources().getDimensionPixelOffset(R.dimen.popup_width);
        wmlp.height = getResources().getDimensionPixelOffset(R.dimen.popup_height);
        getWindow().setAttributes(wmlp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                break;
            case R.id.btn2:
                break;
        }
    }

    /**
     * findViewById returns null for an id that the current layout lacks. setOnClickListener is
     * called on both buttons directly, so both popup layouts need btn1 and btn2.
     */
    private void bindViews() {
        topLayout = (LinearLayout) findViewById(R.id.linearTop);
        centerLayout = (LinearLayout) findViewById(R.id.linearCenter);
        bottomLayout = (LinearLayout) findViewById(R.id.linearBottom);
        buttonLayout = (LinearLayout) findViewById(R.id.linearButton);

        iconImage = (ImageView) findViewById(R.id.imgIcon);
        titleText = (TextView) findViewById(R.id.lblTitle);
        subTitleText = (TextView) findViewById(R.id.lblSubTitle);

        button1 = (Button) findViewById(R.id.btn1);
        button2 = (Button) findViewById(R.id.btn2);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
    }
}
