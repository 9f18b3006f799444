/*
 * Shows the options of the param's type as a multiple-choice ListView inside a vertical layout. It
 * writes the checked options' ids back as a comma-separated CDATA value. List positions follow the
 * option list order, so getValues maps each checked position i back to the i-th option's id.
 * getView does not store the param, so setParam must be called before getValues.
 */
package org.lordator.accessderm.runtimeui;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lordator.accessderm.xml.FieldOptions;
import org.lordator.accessderm.xml.FieldType;
import org.lordator.accessderm.xml.Param;

public class RowTypeMultiSelectList implements IRunTimeUI {

	LinearLayout layout;
	Param param = null;

	public RowTypeMultiSelectList() {
	}

	@Override
	public Param getValues() {
		// The ListView is the layout's only child, added at index 0 in getView.
		ListView lView = (ListView) layout.getChildAt(0);
		SparseBooleanArray checkedPositions = lView.getCheckedItemPositions();
		FieldType fieldType = param.getType();
		List<String> selectedIds = new ArrayList<String>();
		if (fieldType != null) {
			List<FieldOptions> optionsList = fieldType.getOptions();
			if (optionsList != null && !optionsList.isEmpty()) {
				FieldOptions[] optionsArray = optionsList
						.toArray(new FieldOptions[optionsList.size()]);
				if (optionsArray != null) {
				for (int i = 0; i < optionsArray.length; i++) {
					// Position i matches option i because the adapter was built from the options
					// in the same order. An option whose value is null adds an empty entry instead
					// of its id.
					if (checkedPositions.get(i)) {
						String value = "";
						if(optionsArray[i].getValue()!=null)
							value = optionsArray[i].getId() + "";
						selectedIds.add(value);
					}
				}
				}
			}
		}
		// Options 81 and 83 checked give "81,83", then "<![CDATA[81,83]]>"; with nothing checked
		// the value stays empty and unwrapped.
		String value = "";
		if (!selectedIds.isEmpty()) {
			for (int j = 0; j < selectedIds.size(); j++) {
				value += selectedIds.get(j);
				if (j != selectedIds.size() - 1) {
					value += ",";
				}
			}
		}
		if (!value.equals("")) {
			value = "<![CDATA[" + value + "]]>";
		}
		this.param.setValue(value);
		return this.param;
	}

	@Override
	public View getView(Activity context, Param param, boolean isEnabled) {
		layout = new LinearLayout(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		ListView lView = new ListView(context);
		FieldType fieldType = param.getType();
		if (fieldType != null) {
			List<FieldOptions> optionsList = fieldType.getOptions();
			if (optionsList != null && !optionsList.isEmpty()) {
				FieldOptions[] optionsArray = optionsList
						.toArray(new FieldOptions[optionsList.size()]);

				if (optionsArray != null) {
					String[] optionValues = new String[optionsArray.length];

					for (int i = 0; i < optionsArray.length; i++) {
						String value = "";
						// Null option values become empty rows, so the adapter array still has one
						// entry per option and positions stay aligned.
						if(optionsArray[i].getValue()!=null)
							value = optionsArray[i].getValue();
						optionValues[i] = value;
					}

					lView.setAdapter(new ArrayAdapter<String>(context,
							android.R.layout.simple_list_item_multiple_choice,
							optionValues));
					lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					// The stored value is the checked option ids, e.g. "81,83", bare or wrapped in
					// CDATA by getValues.
					List<String> checked = Arrays.asList(String.valueOf(param.getValue())
							.replace("<![CDATA[", "").replace("]]>", "").split(","));
					// String.valueOf turns a null stored value into "null", which matches no id,
					// so nothing is checked. Matching is exact text, so a space after a comma
					// stops that id from matching.
					for (int i = 0; i < optionsArray.length; i++)
						lView.setItemChecked(i, checked.contains(String.valueOf(optionsArray[i].getId())));
				}
			}
		}
		// Disabling the list blocks selection changes when the row is read-only.
		lView.setEnabled(isEnabled);
		layout.addView(lView);
		return layout;
	}

	@Override
	public void setView(View view) {
		if (view instanceof LinearLayout) {
			this.layout = (LinearLayout) view;
		}

	}

	@Override
	public void setParam(Param param) {
		this.param = param;

	}
}
