/*
 * Shows the terms and conditions text from a raw resource inside a WebView, wrapped in one
 * justified HTML paragraph. onCreateView inflates the layout, gets the text from loadTermsText and
 * hands the assembled markup to loadData.
 */
package com.solnoto.chillx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TermsFragment extends BaseFragment {

	private static final String TAG = TermsFragment.class.getSimpleName();
	
	private WebView webView;
	
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_terms_services,
				container, false);
		webView = (WebView)rootView.findViewById(R.id.webViewTerms);
		
		String termsAndCondition = "<html><body><p align=\"justify\">";		
		String text = loadTermsText();		
		String html = termsAndCondition + text;
		html += "</p></body></html>";
		// The resource text goes into the markup as it is, so any tags it contains are rendered,
		// not shown literally.
		webView.loadData(html, "text/html", "utf-8");		
		
		return rootView;
	}
	
	/**
	 * Copies the resource one byte at a time into memory. toString() decodes those bytes with the
	 * platform default charset. On an IOException, whatever was read so far is returned, which may
	 * be an empty string.
	 */
	private String loadTermsText() {
		
		InputStream is = ActivityUtils.findActivity(this).getResources().openRawResource(R.raw.terms_n_conditions);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			int i = is.read();
			while(i != -1) {
				byteArrayOutputStream.write(i);
				i = is.read();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArrayOutputStream.toString();
	}
	
}
