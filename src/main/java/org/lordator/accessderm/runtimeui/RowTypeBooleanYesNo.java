/*
 * Builds a radio-button question from the param's field-type options and reads the answer back
 * into the same Param. It also handles a free-text description that belongs to the option whose
 * text matches the "yes" string. getView inflates question_type_yes_no and adds one RadioButton
 * per option, using the option id as the view id. It checks the button whose id equals the stored
 * value and attaches a listener that shows or hides the description. getValues walks the same
 * radio group and writes the checked option id and the trimmed description as CDATA-wrapped
 * strings. Because getValues reads the layout and param fields, getView, or setView plus setParam,
 * must run before it.
 */
package org.lordator.accessderm.runtimeui;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lordator.accessderm.R;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.xml.FieldOptions;
import org.lordator.accessderm.xml.FieldType;
import org.lordator.accessderm.xml.Param;

public class RowTypeBooleanYesNo implements IRunTimeUI {
    /**
     * The inflated row, which getValues, the check listeners and the posted runnables all look
     * views up in.
     */
    LinearLayout layout;
    Param param = null;
    /**
     * Kept so the check listener can fetch the "yes" string when a button changes state.
     */
    private Activity context;

    public RowTypeBooleanYesNo() {
    }

    @Override
    public Param getValues() {
        List<String> selectedIds = new ArrayList<String>();
        RadioGroup radioGroup = (RadioGroup) layout
                .findViewById(R.id.radioGroup);
        RadioButton button;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            button = (RadioButton) radioGroup.getChildAt(i);
            // For each checked button, its trimmed text is compared, ignoring case, with every
            // option value, so the id written comes from the matching option and not from the
            // button id. If two options share the same text, both ids are added.
            if (button.isChecked()) {
                String buttonText = button.getText().toString().trim();
                List<FieldOptions> optionList = this.param.getType()
                        .getOptions();
                for (int j = 0; j < optionList.size(); j++) {
                    if (buttonText.equalsIgnoreCase(optionList.get(j)
                            .getValue())) {
                        selectedIds.add(optionList.get(j).getId() + "");
                    }
                }
            }
        }

        // Ids are joined with commas and then wrapped, so option 7 checked gives "<![CDATA[7]]>".
        // With nothing checked the value stays an empty string with no wrapper.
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
            value = "<![CDATA["+value+"]]>";
        }
        this.param.setValue(value);

        // The description field is read whether or not it is visible, so text left in it after
        // switching away from yes is still saved.
        EditText desValue = (EditText) layout.findViewById(R.id.desValue);
        String edText = desValue.getText().toString().trim();
        if (!edText.equals("")) {
            // Any "]]>" inside the text is split across two CDATA sections so the wrapper stays
            // well formed; for example "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
            edText = "<![CDATA[" + edText.replace("]]>", "]]]]><![CDATA[>") + "]]>";
        }
        this.param.setAdditional_description(edText);
        return this.param;
    }

    @Override
    public View getView(Activity context, Param param, final boolean isEnabled) {
        // These fields are reused later by getValues and by the listeners, so one instance serves
        // one row at a time.
        this.context = context;
        this.param = param;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(
                R.layout.question_type_yes_no, null);

        RadioGroup radioGroup = (RadioGroup) layout
                .findViewById(R.id.radioGroup);
        if (param != null) {
            FieldType type = param.getType();
            if (type != null) {
                final EditText edValue = (EditText) layout.findViewById(R.id.desValue);
                edValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // The length filter replaces any filters the field already had, capping typed
                // input at the type's description length.
                int maxLength = type.getDescriptionMaxLength();
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                edValue.setFilters(FilterArray);

                List<FieldOptions> optionsList = type.getOptions();
                if (optionsList != null) {
                    for (FieldOptions options : optionsList) {
                        RadioButton rButton = new RadioButton(context);
                        rButton.setTextAppearance(context,R.style.textNormalGray);
                        rButton.setText(options.getValue());
                        // The RadioGroup tracks which button is checked by this id, and getView
                        // later compares it with the stored value.
                        rButton.setId(options.getId());
                        rButton.setEnabled(isEnabled);
                        radioGroup.addView(rButton);
                        // The stored value is parsed again for every option. Anything that is not
                        // an integer, bare or wrapped in CDATA by getValues, including null, leaves
                        // -1, and no button is checked by the comparison below.
                        int paramValue = -1;
                        try {
                            paramValue = Integer.parseInt(param.getValue().replace("<![CDATA[", "").replace("]]>", ""));
                        } catch (Exception e) {
                        }

                        // For example, a stored "<![CDATA[7]]>" is stripped to "7", parsed to 7,
                        // and checks the option with id 7.
                        if (options.getId() == paramValue) {
                            rButton.setChecked(true);
                            // When the pre-checked option is the yes option, the description title
                            // and field are shown and filled from the stored description with its
                            // CDATA wrapper removed.
                            if (options.getValue().equalsIgnoreCase(
                                    context.getString(R.string.yes))) {
                                TextView desTitle = (TextView) layout
                                        .findViewById(R.id.desTitle);
                                desTitle.setVisibility(View.VISIBLE);
                                final EditText desValue = (EditText) layout
                                        .findViewById(R.id.desValue);
                                desValue.setVisibility(View.VISIBLE);
                                desValue.setEnabled(isEnabled);
                                desValue.setInputType(InputType.TYPE_CLASS_TEXT);
                                desValue.setText(ApplicationData.unwrapCData(param.getAdditional_description()));
                                // Posting defers sizing until after layout, when the parent has a
                                // width. The field is then given that width; if the parent is not
                                // a LinearLayout the cast throws and the size is left unchanged.
                                desValue.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewParent parent = layout.getParent();
                                        if (parent != null) {
                                            try {
                                                LinearLayout linLayout = (LinearLayout) parent;
                                                desValue.setLayoutParams(new LinearLayout.LayoutParams(
                                                        linLayout.getWidth(),
                                                        LayoutParams.WRAP_CONTENT));
                                            } catch (Exception e) {
                                            }
                                        }
                                        desValue.postInvalidate();
                                    }

                                });
                            } else {
                                // A pre-checked option other than yes hides both the description
                                // title and the field.
                                TextView desTitle = (TextView) layout
                                        .findViewById(R.id.desTitle);
                                desTitle.setVisibility(View.GONE);
                                final EditText desValue = (EditText) layout
                                        .findViewById(R.id.desValue);
                                desValue.setVisibility(View.GONE);
                            }
                        } else {
                            rButton.setChecked(false);
                        }

                        // The listener is attached after setChecked, so the initial check made
                        // above does not trigger it.
                        setCheckListener(rButton, type);
                    }
                } else {
                    // Without options there is nothing to answer yes to, so the description is
                    // hidden.
                    TextView desTitle = (TextView) layout
                            .findViewById(R.id.desTitle);
                    desTitle.setVisibility(View.GONE);
                    final EditText desValue = (EditText) layout
                            .findViewById(R.id.desValue);
                    desValue.setVisibility(View.GONE);
                }
            }
        }

        return layout;
    }

    /**
     * Only the button whose text matches "yes", and only when the type has a description, toggles
     * the description. When another button is checked, the RadioGroup unchecks yes, and that
     * unchecking hides the field and title again.
     */
    private void setCheckListener(final RadioButton button, final FieldType type) {
        final boolean hasDesc = type.isHasDescription();
        final TextView desTitle = (TextView) layout
                .findViewById(R.id.desTitle);
        final EditText desValue = (EditText) layout
                .findViewById(R.id.desValue);
        final String strTitle = type.getDescriptionTitle();
        button
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        String btnTitle = buttonView.getText().toString()
                                .trim();
                        if (btnTitle.equalsIgnoreCase(context
                                .getString(R.string.yes)) && hasDesc) {
                            if (isChecked) {
                                desValue.setVisibility(View.VISIBLE);
                                // Focus moves to the description field as soon as it appears.
                                desValue.requestFocus();
                                desValue.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewParent parent = layout.getParent();
                                        if (parent != null) {
                                            try {
                                                LinearLayout linLayout = (LinearLayout) parent;
                                                desValue
                                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                                linLayout.getWidth(),
                                                                LayoutParams.WRAP_CONTENT));
                                            } catch (Exception e) {
                                            }
                                        }
                                        desValue.postInvalidate();
                                    }

                                });
                                // The title is shown only when the type supplies a non-empty one;
                                // the field itself is shown regardless.
                                if (strTitle != null && !"".equals(strTitle)) {
                                    desTitle.setVisibility(View.VISIBLE);
                                }
                            } else {
                                desValue.setVisibility(View.GONE);
                                desTitle.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    public void setView(View view) {
        // Any view that is not a LinearLayout is ignored and the previous layout is kept.
        if (view instanceof LinearLayout) {
            this.layout = (LinearLayout) view;
        }
    }

    @Override
    public void setParam(Param param) {
        this.param = param;
    }

}
