/*
 * Holds the settings of one form field's type: its data type, minimum, maximum and default values,
 * a length limit, an option list, and an optional description with its own title and length cap.
 * Each constructor and setter stores its argument as given. Nothing is parsed or cross-checked, so
 * callers must turn the text values into numbers and enforce the limits themselves.
 */
package org.lordator.accessderm.xml;

import java.util.List;

public class FieldType {

    /**
     * Null after the no-argument constructor until setDataType is called.
     */
    private FieldDataTypes dataType;
    /**
     * The bounds and the default are held as text; for example minValue "1" and maxValue "10" stay
     * strings, and nothing checks that the minimum is not above the maximum.
     */
    private String minValue;
    private String maxValue;
    private String defaultValue;
    /**
     * Held as text, unlike descriptionMaxLength below, which is an int.
     */
    private String maxFieldLength;
    /**
     * The list reference is kept, not copied, so later changes to the caller's list show through
     * here.
     */
    private List<FieldOptions> options;
    /**
     * False by default; descriptionTitle and descriptionMaxLength are stored whatever this flag
     * says.
     */
    private boolean hasDescription;
    private String descriptionTitle;
    /**
     * Zero after the no-argument constructor.
     */
    private int descriptionMaxLength;

    public FieldType () {}

    public FieldType(FieldDataTypes dataType, String minValue, String maxValue, String defaultValue, String maxFieldLength, List<FieldOptions> options, boolean hasDescription, String descriptionTitle, int descriptionMaxLength) {
        this.dataType = dataType;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.maxFieldLength = maxFieldLength;
        this.options = options;
        this.hasDescription = hasDescription;
        this.descriptionTitle = descriptionTitle;
        this.descriptionMaxLength = descriptionMaxLength;
    }

    public FieldDataTypes getDataType() {
        return dataType;
    }

    public void setDataType(FieldDataTypes dataType) {
        this.dataType = dataType;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getMaxFieldLength() {
        return maxFieldLength;
    }

    public void setMaxFieldLength(String maxFieldLength) {
        this.maxFieldLength = maxFieldLength;
    }

    public List<FieldOptions> getOptions() {
        return options;
    }

    public void setOptions(List<FieldOptions> options) {
        this.options = options;
    }

    /**
     * Bean tools read this method as the boolean property hasDescription.
     */
    public boolean isHasDescription() {
        return hasDescription;
    }

    public void setHasDescription(boolean hasDescription) {
        this.hasDescription = hasDescription;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public void setDescriptionTitle(String descriptionTitle) {
        this.descriptionTitle = descriptionTitle;
    }

    public int getDescriptionMaxLength() {
        return descriptionMaxLength;
    }

    public void setDescriptionMaxLength(int descriptionMaxLength) {
        this.descriptionMaxLength = descriptionMaxLength;
    }

}
