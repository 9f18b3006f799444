/*
 * Form-row contract: getView builds a widget from a Param, and getValues writes that widget's
 * state back into one.
 */
package org.lordator.accessderm.runtimeui;

import android.app.Activity;
import android.view.View;

import org.lordator.accessderm.xml.Param;

public interface IRunTimeUI {
	public Param getValues();
	
	public View getView(Activity context, Param param, boolean isEnabled);

	void setView(View view);
	
	void setParam(Param param);
}
