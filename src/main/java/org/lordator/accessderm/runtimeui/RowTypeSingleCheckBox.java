/*
 * Shows a single "yes" check box and stores the param value as plain "true" or "false", with no
 * CDATA wrapper. getView starts the box checked when the stored value equals the "yes" string or
 * "true", ignoring case. getView does not store the param, so setParam must be called before
 * getValues.
 */
package org.lordator.accessderm.runtimeui;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import org.lordator.accessderm.R;
import org.lordator.accessderm.xml.FieldType;
import org.lordator.accessderm.xml.Param;

public class RowTypeSingleCheckBox implements IRunTimeUI {

	Param param = null;

	private transient CheckBox yesBox;

	public RowTypeSingleCheckBox() {
	}

	@Override
	public Param getValues() {

		if (yesBox.isChecked()) {
			param.setValue("true");
		}else{
			param.setValue("false");
		}
		return this.param;
	}

	@Override
	public View getView(Activity context, Param param, boolean isEnabled) {
		this.yesBox = new CheckBox(context);
		// If the param or its type is null, a bare box with no text and default state is returned.
		if (param != null) {
			FieldType fieldType = param.getType();
			if (fieldType != null) {
				yesBox.setTextAppearance(context, R.style.textNormalGray);

				yesBox.setText(context.getString(R.string.yes));
				yesBox.setEnabled(isEnabled);
				String paramValue=param.getValue();

				// A null stored value leaves the box in its default unchecked state.
				if(paramValue!=null){
					if(paramValue.equalsIgnoreCase(context.getString(R.string.yes)) || paramValue.equalsIgnoreCase("true")){
						yesBox.setChecked(true);
					}else{
						yesBox.setChecked(false);
					}
				}

			}
		}
		return yesBox;
	}

	@Override
	public void setView(View view) {
		if (view instanceof CheckBox) {
			this.yesBox = (CheckBox) view;
		}

	}

	@Override
	public void setParam(Param param) {
		this.param = param;

	}
}
