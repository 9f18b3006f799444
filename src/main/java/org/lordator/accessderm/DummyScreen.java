/*
 * Activity that closes itself as soon as it is created, showing nothing.
 */
package org.lordator.accessderm;

import android.app.Activity;
import android.os.Bundle;

public class DummyScreen extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
