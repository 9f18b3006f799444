/*
 * Shows a single decimal-number field for a param and writes its trimmed text back as the param
 * value. getView fills the field from the stored value with its CDATA wrapper removed. getView
 * does not store the param, so setParam must be called before getValues.
 */
package org.lordator.accessderm.runtimeui;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;

import org.lordator.accessderm.R;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.xml.Param;

public class RowTypeDecimal implements IRunTimeUI {
    EditText decEditText;
    Param param;
    public RowTypeDecimal() {
    }

    @Override
    public Param getValues() {
        // Empty text is stored as an empty string with no wrapper. Otherwise the text is wrapped
        // in CDATA, with any "]]>" split across two sections.
        String value=decEditText.getText().toString().trim();

        if(!value.equals("")){
            value = "<![CDATA["+value.replace("]]>", "]]]]><![CDATA[>")+"]]>";
        }
        this.param.setValue(value);
        return this.param;
    }

    @Override
    public View getView(Activity context, Param param, boolean isEnabled) {
        decEditText = new EditText(context);
        decEditText.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // Requests a numeric keyboard that allows a decimal point; the signed flag is not set.
        decEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        decEditText.setTextAppearance(context, R.style.textNormalGray);
        decEditText.setText(ApplicationData.unwrapCData(param.getValue()));
        decEditText.setEnabled(isEnabled);
        return decEditText;
    }

    @Override
    public void setView(View view) {
        if(view instanceof EditText){
            decEditText = (EditText)view;
        }

    }
    @Override
    public void setParam(Param param) {

        this.param = param;
    }
}
