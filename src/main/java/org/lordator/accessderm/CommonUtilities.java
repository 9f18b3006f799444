package org.lordator.accessderm;

import android.content.Context;
import android.content.Intent;

/**
 * Constants and helpers for push messages.
 */
public class CommonUtilities {

    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCM";

    /**
     * Action for push-message broadcasts. CaseAnswerActivity listens for it while resumed and
     * shows the EXTRA_MESSAGE text in a dialog.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.vignet.gcm.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
