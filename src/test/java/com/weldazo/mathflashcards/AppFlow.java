package com.weldazo.mathflashcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app's screens the way a user reaches them, and sets GameSettings back between tests. */
final class AppFlow {

    private AppFlow() {
    }

    /** GameSettings' statics outlive a test in Robolectric's sandbox: this restores the first values. */
    static void resetSettings() {
        GameSettings.operatorsMode = 3;
        GameSettings.cardCount = 1;
        GameSettings.useTimer = true;
        GameSettings.timeLimit = 2;
        GameSettings.randomOrder = true;
        GameSettings.showCorrect = true;
        GameSettings.stayUntil = false;
        GameSettings.repeatMode = true;
        GameSettings.soundsEnabled = true;
        GameSettings.voiceEnabled = true;
        GameSettings.animationsEnabled = true;
        GameSettings.rangeTop = new boolean[5][24];
        GameSettings.rangeBottom = new boolean[5][24];
        GameSettings.numRangeTop = new String[5];
        GameSettings.numRangeBottom = new String[5];
        GameSettings.editTopRange = false;
        GameSettings.isPaid = true;
        GameSettings.isAmazon = false;
    }

    /** Starts Main as the launcher does, from the manifest's launcher intent. */
    static ActivityController<Main> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Main.class, intent).setup();
    }

    /** Clicks a button of the given screen and starts the activity that the click asked for. */
    static <T extends Activity> ActivityController<T> open(Activity from, int buttonId, Class<T> screen) {
        from.findViewById(buttonId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError(screen.getSimpleName() + " was not started: " + next);
        }
        return Robolectric.buildActivity(screen, next).setup();
    }
}
