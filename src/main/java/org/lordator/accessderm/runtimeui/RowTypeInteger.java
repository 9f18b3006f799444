/*
 * Shows a single signed-integer field for a param and writes its trimmed text back as the param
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

public class RowTypeInteger implements IRunTimeUI {
    EditText numEditText;
    Param param;
    public RowTypeInteger() {
    }

    @Override
    public Param getValues() {
        // Empty text is stored as an empty string with no wrapper. Otherwise the text is wrapped
        // in CDATA, with any "]]>" split across two sections.
        String value=numEditText.getText().toString().trim();
        if(!value.equals("")){
            value = "<![CDATA["+value.replace("]]>", "]]]]><![CDATA[>")+"]]>";
        }
        this.param.setValue(value);
        return this.param;
    }

    @Override
    public View getView(Activity context, Param param, boolean isEnabled) {
        numEditText = new EditText(context);
        numEditText.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // Requests a numeric keyboard that allows a minus sign; the decimal flag is not set.
        numEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        numEditText.setTextAppearance(context, R.style.textNormalGray);
        numEditText.setText(ApplicationData.unwrapCData(param.getValue()));
        numEditText.setEnabled(isEnabled);
        return numEditText;
    }

    @Override
    public void setView(View view) {
        if(view instanceof EditText){
            numEditText = (EditText)view;
        }

    }
    @Override
    public void setParam(Param param) {
        this.param = param;
    }
}
