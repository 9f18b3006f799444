/*
 * Shows a single-line text field for a param, capped by the type's max field length, and writes
 * its trimmed text back as CDATA. Unlike the other rows, getView also stores the param, so
 * getValues works after getView alone. The loaded value is decoded as HTML rather than having its
 * CDATA markers stripped.
 */
package org.lordator.accessderm.runtimeui;

import android.app.Activity;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;

import org.lordator.accessderm.R;
import org.lordator.accessderm.xml.FieldType;
import org.lordator.accessderm.xml.Param;

public class RowTypeString implements IRunTimeUI {

	EditText txtEditText;
	Param param;

	public RowTypeString() {
	}

	@Override
	public Param getValues() {
		String value = txtEditText.getText().toString().trim();
		if (!value.equals("")) {
			// Empty text is stored as an empty string with no wrapper. Otherwise any "]]>" is
			// split across two CDATA sections; for example "a]]>b" becomes
			// "<![CDATA[a]]]]><![CDATA[>b]]>".
			value = "<![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]>";
		}
		this.param.setValue(value);
		return this.param;
	}

	@Override
	public View getView(Activity context, Param param, boolean isEnabled) {
		this.param = param;
		txtEditText = new EditText(context);
		txtEditText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		txtEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		txtEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		txtEditText.setTextAppearance(context, R.style.textNormalGray);

		if (param != null) {
			// The field takes the param id as its view id.
			txtEditText.setId(param.getId());
			FieldType type = param.getType();
			if (type != null) {
				// The max length comes as a string. An empty or null string leaves the field
				// unlimited, but non-numeric text makes parseInt throw NumberFormatException out
				// of getView.
				String maxLength = type.getMaxFieldLength();
				if (maxLength != null && !"".equals(maxLength)) {
					int maxLen = Integer.parseInt(maxLength);
					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(maxLen);
					txtEditText.setFilters(FilterArray);
				}
			}
			String value = null;
			try {
				// The stored value is decoded as HTML, so an entity such as "&amp;" is shown as
				// "&". If decoding throws, the raw value is shown instead.
				value = Html.fromHtml(param.getValue()).toString();
			} catch (Exception e) {
				e.printStackTrace();
				value = param.getValue();
			}
			// When no value is available, the field is left empty.
			if (value != null) {
				txtEditText.setText(value);
			}
		}
		txtEditText.setEnabled(isEnabled);
		return txtEditText;
	}

	@Override
	public void setView(View view) {
		if (view instanceof EditText) {
			this.txtEditText = (EditText) view;
		}

	}

	@Override
	public void setParam(Param param) {
		this.param = param;

	}
}
