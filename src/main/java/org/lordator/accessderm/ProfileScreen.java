/*
 * Shows the stored user profile inside the shared aad_main frame: the title bar gets the first and
 * last name, and the inflated profile_layout gets name, group, phone and email from the
 * UserProfile held by ProfileHolder. With no stored profile the layout is still inflated, but the
 * title and fields keep whatever the layouts define. The header's back image finishes the
 * activity, and the bottom bar's side images are hidden.
 */
package org.lordator.accessderm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lordator.accessderm.xml.common.UserProfile;

public class ProfileScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aad_main);

		TextView title = (TextView) findViewById(R.id.tv_vital_bar);
		ProfileHolder profileHolder = ProfileHolder.getInstance();
		UserProfile profile = profileHolder.getUserProfile();
		
		if(profile != null){
			title.setText("Profile: " + profile.getFirstName() + " " + profile.getLastName());
		}

		// inflate the sub view
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout _liLayout = (LinearLayout) findViewById(R.id.inflating_viewgroup);
		_liLayout.removeAllViews();
		layoutInflater.inflate(R.layout.profile_layout, _liLayout);

		// get references to UI
		if(profile != null){
			TextView txtName = (TextView)findViewById(R.id.txtName);
			TextView txtGroup = (TextView)findViewById(R.id.txtGroup);
			TextView txtPhone = (TextView)findViewById(R.id.txtPhone);
			TextView txtEmail = (TextView)findViewById(R.id.txtEmail);
			
			txtName.setText(profile.getFirstName() + " " + profile.getLastName());
			// Concatenating with "" hands setText the value's string form whatever its type; a
			// null value shows as the text null.
			txtGroup.setText(profile.getGroup() + "");
			txtPhone.setText(profile.getPhone() + "");
			txtEmail.setText(profile.getEmail() + "");
			
		}
				
		// handle bottom bar buttons
		handleBottombuttons();

		ImageView left = (ImageView) findViewById(R.id.header_bar_left_img);
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_button);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Uses INVISIBLE, so the left and right images keep their space, and leaves the middle image
	 * as aad_main sets it, unlike OptionsActivity, which removes all three.
	 */
	private void handleBottombuttons() {
		// by default hide all bottom buttons
		ImageView left = (ImageView) findViewById(R.id.bottom_bar_left_img);
		ImageView right = (ImageView) findViewById(R.id.bottom_bar_right_img);

		left.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);

	}
}
