/*
 * Renders one CheckBox per option of the param's type in a vertical layout. When the type has a
 * description, it adds an optional title and a one-line description field. getView parses the
 * stored comma-separated id list to decide which boxes start checked and gives each box its option
 * id as view id. getValues reads the ids straight from the checked boxes, joins them, and finds
 * the description through view id 1001. getView does not store the param, so setParam must be
 * called before getValues.
 */
package org.lordator.accessderm.runtimeui;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lordator.accessderm.R;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.xml.FieldOptions;
import org.lordator.accessderm.xml.FieldType;
import org.lordator.accessderm.xml.Param;

public class RowTypeMultiCheckBox implements IRunTimeUI {

    Param param;
    LinearLayout layout = null;

    public RowTypeMultiCheckBox() {
    }

    @Override
    public Param getValues() {
        // Ids come from each box's view id, which getView set to the option id. The title TextView
        // and the description field are skipped by the instanceof check.
        List<String> selectedIds = new ArrayList<String>();
        CheckBox button;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof CheckBox) {
                button = (CheckBox) layout.getChildAt(i);
                if (button.isChecked()) {
                    selectedIds.add(button.getId() + "");
                }
            }

        }

        // Checked boxes with ids 4 and 9 give "4,9", which is then wrapped as "<![CDATA[4,9]]>";
        // with none checked the value stays empty and unwrapped.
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

        // 1001 is the id of the additional description field, present only when the type has a description
        EditText additionalDescription = (EditText) layout.findViewById(1001);

        // Stays empty when the type has no description field.
        String edText = "";
        if (additionalDescription != null) {
            edText = additionalDescription.getText().toString().trim();
        }
        if (!edText.equals("")) {
            // Any "]]>" in the description is split across two CDATA sections so the wrapper stays
            // well formed.
            edText = "<![CDATA[" + edText.replace("]]>", "]]]]><![CDATA[>") + "]]>";
        }
        this.param.setAdditional_description(edText);

        return this.param;
    }

    @Override
    public View getView(Activity context, Param param, boolean isEnabled) {

        layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        List<Integer> checkedIds = null;
        // The param must be non-null here, since its value is read before the null check further
        // down.
        String values = param.getValue();
        if (values != null) {
            // The split is on commas with any surrounding whitespace, so "<![CDATA[4, 9]]>" yields
            // "<![CDATA[4" and "9]]>". The markers are then stripped from each piece before
            // parsing. Pieces that are not integers are logged and skipped.
            List<String> items = Arrays.asList(values.split("\\s*,\\s*"));
            if (items != null) {
                checkedIds = new ArrayList<Integer>();
                for (String strId : items) {
                    if (strId != null && !"".equals(strId)) {
                        strId = strId.replace("<![CDATA[", "");
                        strId = strId.replace("]]>", "");
                        try {
                            checkedIds.add(Integer.parseInt(strId));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (param != null) {
            FieldType type = param.getType();
            if (type != null) {
                List<FieldOptions> optionsList = type.getOptions();
                if (optionsList != null) {
                    for (FieldOptions option : optionsList) {
                        CheckBox checkBox = new CheckBox(context);
                        checkBox.setTextAppearance(context,
                                R.style.textNormalGray);
                        // A box starts checked only when its option id is in the parsed list.
                        if (checkedIds != null && !checkedIds.isEmpty() && checkedIds.contains(option.getId())) {
                            checkBox.setChecked(true);
                        }
                        // getValues relies on this view id to recover the option id.
                        checkBox.setId(option.getId());
                        checkBox.setText(option.getValue());
                        checkBox.setEnabled(isEnabled);
                        layout.addView(checkBox);
                    }
                    if (type.isHasDescription()) {
                        String desTitle = type.getDescriptionTitle();
                        if (desTitle != null && !"".equals(desTitle)) {
                            TextView textView = new TextView(context);
                            textView.setText(desTitle);
                            textView.setTextAppearance(context,
                                    R.style.textNormalGray);
                            layout.addView(textView);
                        }
                        // Id 1001 is the fixed id getValues looks up to read the description.
                        EditText editText = new EditText(context);
                        editText.setId(1001);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        editText.setLines(1);
                        // The length filter caps typed input at the type's description length.
                        int maxLength = type.getDescriptionMaxLength();
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                        editText.setFilters(FilterArray);
                        editText.setEnabled(isEnabled);
                        editText.setText(ApplicationData.unwrapCData(param.getAdditional_description()));
                        layout.addView(editText);
                    }
                }

            }
        }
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
