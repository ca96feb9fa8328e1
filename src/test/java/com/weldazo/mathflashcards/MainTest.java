/*
 * Checks that the launcher intent starts Main and that its Start, Setup and Scores buttons each
 * start their screen. It also checks that Main loads the saved "settings" preferences into
 * GameSettings when it resumes or launches, including the 41-50 block at range index 23.
 */
package com.weldazo.mathflashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.weldazo.mathflashcardsFull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        AppFlow.resetSettings();
    }

    @Test
    public void launcherStartsMainWhoseButtonsOpenTheScreensAndResumeLoadsSettings() {
        ActivityController<Main> controller = AppFlow.launch();
        Main main = controller.get();

        // Under the reset settings the store link is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.storeLink).getVisibility());
        AppFlow.open(main, R.id.buttonStart, Exam.class);
        AppFlow.open(main, R.id.buttonSetup, Setup.class);
        AppFlow.open(main, R.id.buttonScores, Scores.class);

        main.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("operators", 4).commit();
        // Resuming reloads the preferences, so the saved operators value 4 reaches GameSettings
        // without a new launch.
        controller.pause().resume();
        assertEquals(4, GameSettings.operatorsMode);
    }

    @Test
    public void loadSettingsReadsTheFortyOneToFiftyColumnLikeSetup() {
        // With no saved range keys, the 41-50 block starts chosen for addition's top and
        // subtraction's bottom, but not for multiplication's top.
        AppFlow.launch();
        assertTrue(GameSettings.rangeTop[1][23]);
        assertTrue(GameSettings.rangeBottom[2][23]);
        assertFalse(GameSettings.rangeTop[3][23]);

        Main main = AppFlow.launch().get();
        // rangeTop123 is operation 1, index 23, and rangeTop40 is operation 4, index 0. The saved
        // true for division's 0 still loads as false.
        main.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("rangeTop123", false).putBoolean("rangeTop40", true).commit();
        AppFlow.launch();
        assertFalse(GameSettings.rangeTop[1][23]);
        assertFalse(GameSettings.rangeTop[4][0]);
    }
}
