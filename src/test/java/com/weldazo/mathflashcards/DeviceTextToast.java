/*
 * Replaces Robolectric's text-toast factory for tests that list it in their config, so that a
 * toast built from text or from a string resource carries the same view a device gives it: a
 * LinearLayout holding a TextView with the message.
 */
package com.weldazo.mathflashcards;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Host set-up: gives a text toast the view a device gives it (a LinearLayout holding a TextView). */
@Implements(Toast.class)
public class DeviceTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Building through ShadowToast first keeps the text where getTextOfLatestToast reads it.
        // The layout set afterwards only adds the device-style view.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        // Resolves the resource and reuses the text overload, so both forms get the same view.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
