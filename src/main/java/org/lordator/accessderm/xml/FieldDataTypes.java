/*
 * Maps each field data type to the exact string it uses, and maps back from the string through
 * fromValue.
 */
package org.lordator.accessderm.xml;

public enum FieldDataTypes {
    integer("integer"),
    string("string"),
    /**
     * Upper case because boolean is a Java keyword and cannot be a constant name; its string is
     * still "boolean".
     */
    BOOLEAN("boolean"),
    boolean_tf("boolean_tf"),
    boolean_yn("boolean_yn"),
    decimal("decimal"),
    date("date"),
    time("time"),
    datetime("datetime"),
    choice_multiselect_checkbox("choice_multiselect_checkbox"),
    choice_multiselect_list("choice_multiselect_list"),
    choice_singleselect_radio("choice_singleselect_radio"),
    choice_singleselect_dropdown("choice_singleselect_dropdown"),
    choice_singleselect_checkbox("choice_singleselect_checkbox");
    
    private final String value;
    
    FieldDataTypes(String v) {
        value = v;
    }
    
    public String value() {
        return value;
    }
    
    /**
     * Scans all constants and matches case-sensitively, so "boolean" gives BOOLEAN, but "Boolean"
     * or null throws IllegalArgumentException.
     */
    public static FieldDataTypes fromValue(String v) {
        for (FieldDataTypes c: FieldDataTypes.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
