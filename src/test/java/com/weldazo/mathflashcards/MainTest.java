package com.weldazo.mathflashcards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.weldazo.mathflashcardsFull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Starts Main as the launcher does, from the manifest's launcher intent. */
    static ActivityController<Main> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Main.class, intent).setup();
    }

    private static String clickAndGetStarted(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherStartsMainWhoseButtonsOpenTheScreensAndResumeLoadsSettings() {
        ActivityController<Main> controller = launch();
        Main main = controller.get();

        assertEquals(View.GONE, main.findViewById(R.id.storeLink).getVisibility());
        assertEquals(Exam.class.getName(), clickAndGetStarted(main, R.id.buttonStart));
        assertEquals(Setup.class.getName(), clickAndGetStarted(main, R.id.buttonSetup));
        assertEquals(Scores.class.getName(), clickAndGetStarted(main, R.id.buttonScores));

        main.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("operators", 4).commit();
        controller.pause().resume();
        assertEquals(4, GameSettings.operatorsMode);
    }
}
