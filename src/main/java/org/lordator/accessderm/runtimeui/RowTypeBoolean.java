/*
 * Renders a Param's options as a vertical radio group and turns the checked buttons back into the
 * Param's value. getView builds the group and ticks the option whose id equals the stored value,
 * and getValues maps each checked button's text back to option ids. getView does not keep its
 * Param argument. So setParam, and either getView or setView, must both run before getValues.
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

public class RowTypeBoolean implements IRunTimeUI {

	/**
	 * Marked transient, so Java serialization skips the widget.
	 */
	private transient RadioGroup radioGroup;
	Param param = null;
	
	/**
	 * Each checked button's trimmed text is matched case-insensitively to option values, and every
	 * match adds that option's id. For example, a checked Yes with options Yes id 3 and yes id 7
	 * gives <![CDATA[3,7]]>. With nothing checked, an empty string is stored.
	 */
	public Param getValues() {
		
		List<String> selectedIds = new ArrayList<String>();
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton button = (RadioButton) radioGroup.getChildAt(i);
			if (button.isChecked()) {
				String buttonText = button.getText().toString().trim();
				List<FieldOptions> optionList = param.getType().getOptions();
				for (int j = 0; j < optionList.size(); j++) {
					if (buttonText.equalsIgnoreCase(optionList.get(j).getValue())) {
						selectedIds.add(""+optionList.get(j).getId());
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
			String values = param.getValue();
			if (type != null) {
				List<FieldOptions> optionsList = type.getOptions();
				if (optionsList != null) {

					for (FieldOptions options : optionsList) {
						RadioButton rButton = new RadioButton(context);
						rButton.setTextAppearance(context,R.style.textNormalGray);
						if (values != null && !"".equals(values)) {
							// A non-empty stored value must be a single integer id, bare or wrapped
							// in CDATA by getValues, or parseInt throws NumberFormatException.
							int id = Integer.parseInt(values.replace("<![CDATA[", "").replace("]]>", ""));
							if (id == options.getId()) {
								rButton.setChecked(true);
							}
						}
							
						rButton.setEnabled(isEnabled);
						rButton.setText(options.getValue());	
						rButton.setId(options.getId());
						radioGroup.addView(rButton);
					}
				}
			}
		}
		return radioGroup;
	}
	
	@Override
	public void setView(View view) {
		// A view that is not a RadioGroup is ignored and the earlier group stays.
		if (view instanceof RadioGroup) {
			radioGroup = (RadioGroup) view;
		}
	}

	@Override
	public void setParam(Param param) {
		this.param = param;
	}

}
