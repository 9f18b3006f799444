/*
 * Shows a Param's options as a vertical radio group, marks the option whose id equals the stored
 * value, and writes checked options back as ids. Unlike RowTypeBoolean, the buttons are not given
 * the option ids, and the stored value is compared as text, not parsed. setParam, and either
 * getView or setView, must run before getValues, because getView does not store its Param.
 */
package org.lordator.accessderm.runtimeui;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.lordator.accessderm.R;
import org.lordator.accessderm.xml.FieldOptions;
import org.lordator.accessderm.xml.FieldType;
import org.lordator.accessderm.xml.Param;

/**
 * Reads back the same way as RowTypeBoolean.
 */
public class RowTypeBooleanTrueFalse implements IRunTimeUI {

	private transient RadioGroup radioGroup;
	Param param = null;
	public Param getValues() {
		
		List<String> selectedIds = new ArrayList<String>();
		// Each child is cast to RadioButton, and param must already be set through setParam, or a
		// checked button throws NullPointerException.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton button = (RadioButton) radioGroup.getChildAt(i);
			if (button.isChecked()) {
				String buttonText = button.getText().toString().trim();
				List<FieldOptions> optionList = param.getType().getOptions();
				for (int j = 0; j < optionList.size(); j++) {
					if (buttonText.equalsIgnoreCase(optionList.get(j).getValue())) {
						selectedIds.add("" + optionList.get(j).getId());
					}
				}
			}
		}
		String value = "";
		if (!selectedIds.isEmpty()) {
			for (int j = 0; j < selectedIds.size(); j++) {
				value = value + selectedIds.get(j);
				if (j != selectedIds.size() - 1) {
					value = value + ",";
				}
			}
		}
		if (!value.equals("")) {
			value = "<![CDATA[" + value + "]]>";
		}
		param.setValue(value);
		return param;
	}
	public View getView(Activity context, Param param, boolean isEnabled) {
		radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(RadioGroup.VERTICAL);
		if (param != null) {

			FieldType type = param.getType();
			if (type != null) {
				List<FieldOptions> optionsList = type.getOptions();
				if (optionsList != null) {

					// A null value becomes the text null, and a list such as 3,7 matches no
					// option, so nothing is checked and no exception is thrown. A value of 3 or
					// <![CDATA[3]]> checks the option with id 3.
					for (FieldOptions options : optionsList) {
						RadioButton rButton = new RadioButton(context);
						rButton.setTextAppearance(context,R.style.textNormalGray);
						rButton.setText(options.getValue());
						
						rButton.setEnabled(isEnabled);
						radioGroup.addView(rButton);
						// Checked after adding, so the group records it. The stored id may be
						// wrapped in CDATA by getValues.
						rButton.setChecked(String.valueOf(options.getId()).equals(
								String.valueOf(param.getValue()).replace("<![CDATA[", "").replace("]]>", "")));
					}
				}
			}
		}
		return radioGroup;
	}
	@Override
	public void setView(View view) {
		// Views other than RadioGroup are ignored, and the earlier group stays.
		if (view instanceof RadioGroup) {
			radioGroup = (RadioGroup) view;
		}
	}
	@Override
	public void setParam(Param param) {
		this.param = param;

	}
}
