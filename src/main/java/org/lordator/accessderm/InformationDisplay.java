/*
 * Shows an information screen: the base layout gets a title, a message from the information_view
 * layout and a bottom bar labelled close. The text and title come from the intent extras and fall
 * back to the string resources "successful" and "information" when absent. Tapping the green bar
 * closes the screen.
 */
package org.lordator.accessderm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.lordator.accessderm.util.Constants;

public class InformationDisplay  extends Activity
{

	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		Constants.setCurrentClass(InformationDisplay.class);
		setContentView(R.layout.base_screen);
		
		Bundle extras = null;
		String infoData = null;
		String title = null;
		
		if (getIntent() != null) {
			extras = getIntent().getExtras();
			
			if (extras != null) {
				infoData = extras.getString(Constants.PARAM_INFO_DATA);
				title = extras.getString(Constants.PARAM_INFO_TITLE);
			}
		}

		ViewGroup viewToInflate = (ViewGroup) findViewById(R.id.view_inflate);

		// get the layout and inflate the current layout in view_inflate
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a root given, inflate attaches the layout to viewToInflate and returns that root,
		// so the search below looks inside the container.
		View child = inflater.inflate(R.layout.information_view, viewToInflate);

		TextView tv = (TextView) child.findViewById(R.id.information_text);
		if (infoData == null)
			tv.setText(R.string.successful);
		else
			tv.setText(infoData);

		TextView titleTV = (TextView) findViewById(R.id.screen_title);
		
		if (title == null)
			titleTV.setText(R.string.information);
		else
			titleTV.setText(title);

		
		tv = (TextView) findViewById(R.id.bottom_text);
		tv.setText(R.string.close);

		ImageView image = (ImageView) this.findViewById(R.id.img_white_bg);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The white background is stretched to the display height minus a fixed allowance, for
		// example 1920 pixels minus SCREEN_CONSTANT_HEIGHT.
		image.setMinimumHeight(metrics.heightPixels - Constants.SCREEN_CONSTANT_HEIGHT); 
	}

	/**
	 * Finishes the activity, which is its only way out besides Back.
	 */
	public void onClickGreenBar(View v)
	{
		 finish();

	}
}
