package com.obderix.chinesetranslate.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class UtilMyToast {

    /**
     * Shows the message as a long toast in the middle of the screen.
     */
    public static void showMyMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Zero offsets keep the toast exactly in the middle instead of its default place.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
