/*
 * Shows one FAQ question and its answer, chosen by the integer index in the PARAM_CASE_ID extra,
 * in the shared main layout with the bottom bar hidden.
 */
package org.lordator.accessderm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lordator.accessderm.util.Constants;

public class HelpDetailScreen extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.setCurrentClass(HelpDetailScreen.class);
		setContentView(R.layout.aad_main);

		findViewById(R.id.bottom_bar)
				.setVisibility(View.GONE);

		((TextView) findViewById(R.id.tv_vital_bar))
				.setText(R.string.faqs_details);
		final Intent intent = getIntent();
		int position = -1;
		if (intent != null) {
			final Bundle data = intent.getExtras();
			if (data != null) {
				// Bundle.getInt returns 0 when the key is missing, so position stays -1 only when
				// there is no intent or no extras, and then no text is set.
				position = data.getInt(Constants.PARAM_CASE_ID);
			}
		}

		final LinearLayout viewGroup = (LinearLayout) findViewById(R.id.inflating_viewgroup);
		getLayoutInflater().inflate(R.layout.help_view, viewGroup);
		if (position != -1) {
			final String[] mHelpQuestions = getResources().getStringArray(
					R.array.help_questions);
			final String[] mHelpAnswers = getResources().getStringArray(
					R.array.help_answers);

			// Both arrays are read at the same index, so each must have an entry at position; for
			// example, 2 shows the third question and the third answer.
			setTextToTextViewResourse(R.id.helpQuestion, mHelpQuestions[position]);
			setTextToTextViewResourse(R.id.helpAnswer, mHelpAnswers[position]);
		}
	}

	private void setTextToTextViewResourse(final int id, final String data) {
		final TextView textView = (TextView) findViewById(id);
		if (textView != null) {
			textView.setText(data);
		}
	}

	public void onClickBackButton(final View v) {
		finish();
	}
}
