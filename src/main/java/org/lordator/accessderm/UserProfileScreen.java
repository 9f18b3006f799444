/*
 * Shows a read-only profile for the user passed in the starting intent, with the profile layout
 * inflated into the center group of the app's shared main layout. The profile is read as a
 * serializable UserProfile under "PROFILE" in the bundle extra "BUNDLE"; without it the layout's
 * default text stays. The header's left image becomes a back button and the bottom bar images are
 * hidden.
 */
package org.lordator.accessderm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lordator.accessderm.xml.common.UserProfile;

public class UserProfileScreen extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aad_main);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout centerLayoutTemp = (LinearLayout) findViewById(R.id.inflating_viewgroup);
		// Clears the shared container before inflating, so only the profile layout is shown in it.
		centerLayoutTemp.removeAllViews();
		inflater.inflate(R.layout.user_profile_layout, centerLayoutTemp);
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getBundleExtra("BUNDLE");
			if (bundle != null)
			{
				UserProfile userProfile = (UserProfile) bundle.getSerializable("PROFILE");
				if (userProfile != null)
				{
					updateUI(userProfile);
				}
			}
		}
		handleBottombuttons();
		ImageView leftHeaderbutton = (ImageView) findViewById(R.id.header_bar_left_img);
		leftHeaderbutton.setVisibility(View.VISIBLE);
		leftHeaderbutton.setImageResource(R.drawable.back_button);
		leftHeaderbutton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				UserProfileScreen.this.finish();
			}
		});
	}
	
	/**
	 * Null first or last names become empty strings, so a null first name with last name "Lee"
	 * shows " Lee". Email is filled only when non-empty, and phone and group only when not null;
	 * otherwise those views keep their layout text. getType() must not be null, as the header
	 * title always calls name() on it.
	 */
	private void updateUI(UserProfile profileData)
	{
		TextView userDetailsTitle = (TextView) findViewById(R.id.tv_vital_bar);
		String firstname = "";
		if (profileData.getFirstName() != null)
		{
			firstname = profileData.getFirstName();
		}
		String lastname = "";
		if (profileData.getLastName() != null)
		{
			lastname = profileData.getLastName();
		}
		userDetailsTitle.setText(getString(R.string.profile) + ": " + firstname + " " + lastname + " ("
				+ profileData.getType().name() + ")");
		
		TextView username = (TextView) findViewById(R.id.txtFirstName);
		username.setText(firstname + " " + lastname);
		if ( profileData.getEmail()!= null && !"".equals(profileData.getEmail()))
		{
			TextView email = (TextView) findViewById(R.id.txtEmail);
			email.setText(profileData.getEmail());
		}
		if (profileData.getPhone() != null)
		{
			TextView userphone = (TextView) findViewById(R.id.txtPhone);
			userphone.setText(profileData.getPhone());
		}
		if (profileData.getGroup() != null)
		{
			TextView userGroup = (TextView) findViewById(R.id.txtGroup);
			TextView userGroupTitle = (TextView) findViewById(R.id.groupTitle);
			userGroupTitle.setText(profileData.getType().name() + " " + getString(R.string.name));
			userGroup.setText(profileData.getGroup());
		}
	}
	
	private void handleBottombuttons()
	{
		ImageView bottomLeft = (ImageView) findViewById(R.id.bottom_bar_left_img);
		ImageView bottomRight = (ImageView) findViewById(R.id.bottom_bar_right_img);
		// INVISIBLE hides the bottom images but keeps their space in the bar.
		bottomLeft.setVisibility(View.INVISIBLE);
		bottomRight.setVisibility(View.INVISIBLE);
	}
}
