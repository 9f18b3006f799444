/*
 * Lists the FAQ questions from the help_questions array and opens a screen for the tapped row. The
 * last row opens InformationDisplay with the about text and title. Any other row opens
 * HelpDetailScreen with its position as the index.
 */
package org.lordator.accessderm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.lordator.accessderm.util.Constants;

public class HelpScreen extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.setCurrentClass(HelpScreen.class);
		setContentView(R.layout.aad_main);
		((TextView) findViewById(R.id.tv_vital_bar)).setText(R.string.faqs);
		findViewById(R.id.bottom_bar).setVisibility(View.GONE);
		final LinearLayout viewGroup = (LinearLayout) findViewById(R.id.inflating_viewgroup);
		getLayoutInflater().inflate(R.layout.faq_list, viewGroup);

		final HelpListAdapter mHelpListAdapter = new HelpListAdapter(this);
		final ListView listOfHelpItems = (ListView) findViewById(R.id.listOfHelpQues);
		listOfHelpItems.setAdapter(mHelpListAdapter);
		listOfHelpItems
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position,
							final long id) {
						// The last entry opens the about screen.
						if (parent.getAdapter().getCount() - 1 == position) {

							final Intent intent = new Intent(HelpScreen.this,
									InformationDisplay.class);
							intent.putExtra(Constants.PARAM_INFO_DATA,
									getString(R.string.msg_about_vignet));
							intent.putExtra(Constants.PARAM_INFO_TITLE,
									getString(R.string.about_vignet));
							startActivity(intent);
						} else {
							final Intent intent = new Intent(HelpScreen.this,
									HelpDetailScreen.class);
							intent.putExtra(Constants.PARAM_CASE_ID, position);
							startActivity(intent);
						}
					}
				});
	}

	public void onClickBackButton(final View v) {
		finish();
	}

	/**
	 * Adapter over the help_questions array with one row per entry; each row's ID is its position.
	 */
	public class HelpListAdapter extends BaseAdapter {
		private final transient String[] mHelpQuestions;
		Context context;

		public HelpListAdapter(final Context context) {
			mHelpQuestions = getResources().getStringArray(
					R.array.help_questions);
			this.context = context;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			// Each call inflates a new help_row and ignores convertView, so rows are not reused
			// while scrolling.
			final LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = inf.inflate(R.layout.help_row, null);
			final TextView tvHelpItem = (TextView) v
					.findViewById(R.id.helpItem);
			tvHelpItem.setText(mHelpQuestions[position]);
			return v;
		}

		public int getCount() {
			return mHelpQuestions.length;
		}

		public Object getItem(final int position) {
			return mHelpQuestions[position];
		}

		public long getItemId(final int position) {
			return position;
		}
	}
}
