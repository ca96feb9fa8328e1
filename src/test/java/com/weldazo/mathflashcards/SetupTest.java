/*
 * Checks the Setup screen. It shows the saved "settings", saves changes to the preferences and
 * GameSettings on Done or back, derives the timer from the ranges when every card is chosen, wraps
 * its timer buttons, locks the ranges in mixed modes, and disables voice when sounds are off. It
 * also holds the static helpers the other screen tests import: opening Setup through Main, reading
 * a view's checked state or text, and the preferences Main loads.
 */
package com.weldazo.mathflashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weldazo.mathflashcardsFull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Before
    public void setUp() {
        AppFlow.resetSettings();
    }

    static Setup openSetup() {
        return AppFlow.open(AppFlow.launch().get(), R.id.buttonSetup, Setup.class).get();
    }

    static boolean checked(Activity screen, int id) {
        // A view that is not a CompoundButton throws ClassCastException and fails the test.
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    static String text(View view) {
        // Works for buttons too, since Button is a TextView, which is how the tests read labels
        // like buttonAll's.
        return ((TextView) view).getText().toString();
    }

    static SharedPreferences settings() {
        // The same preferences name and private mode Main reads, so values written here reach
        // GameSettings at the next launch or resume.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Test
    public void setupShowsSavedSettingsAndDoneKeepsTheChangesForTheNextStart() {
        // Saved operators 2 is subtraction and cards 3 is the 100-card choice. The timer is off,
        // random order off and stay-until-correct on, with a top label for subtraction.
        settings().edit().putInt("operators", 2).putInt("cards", 3).putBoolean("use_timer", false)
                .putInt("time", 7).putBoolean("random", false).putBoolean("stay_until", true)
                .putString("numRangeTop2", "1 - 5").commit();
        Setup setup = openSetup();

        assertTrue(checked(setup, R.id.buttonSubtract));
        assertFalse(checked(setup, R.id.buttonMultiply));
        assertTrue(checked(setup, R.id.button100));
        assertFalse(checked(setup, R.id.checkTimer));
        // With the timer off, the time field is disabled but keeps the saved 7.
        assertFalse(setup.findViewById(R.id.editTimer).isEnabled());
        assertEquals("7", text(setup, R.id.editTimer));
        assertFalse(checked(setup, R.id.checkRandom));
        assertTrue(checked(setup, R.id.checkStayUntil));
        assertTrue(checked(setup, R.id.checkShow));
        assertEquals("1 - 5", text(setup, R.id.topSet));
        // The bottom range has no saved label, so it shows the default "All: 0 - 50".
        assertEquals("All: 0 - 50", text(setup, R.id.bottomSet));

        setup.findViewById(R.id.buttonMultiply).performClick();
        setup.findViewById(R.id.button50).performClick();
        // After Multiply and the 50-card choice, the time field reads 5.
        assertEquals("5", text(setup, R.id.editTimer));
        setup.findViewById(R.id.checkTimer).performClick();
        // Turns the timer back on, then Inc raises 5 to 6.
        setup.findViewById(R.id.buttonInc).performClick();
        setup.findViewById(R.id.checkRandom).performClick();
        setup.findViewById(R.id.checkAnim).performClick();
        setup.findViewById(R.id.buttonDone).performClick();

        // Done finishes the screen and saves operators 3 and cards 2, the 50 choice. It also
        // updates GameSettings at once.
        assertTrue(setup.isFinishing());
        SharedPreferences saved = settings();
        assertEquals(3, saved.getInt("operators", 0));
        assertEquals(2, saved.getInt("cards", 0));
        assertEquals(6, saved.getInt("time", 0));
        assertTrue(saved.getBoolean("use_timer", false));
        assertTrue(saved.getBoolean("random", false));
        assertFalse(saved.getBoolean("anim", true));
        assertEquals(3, GameSettings.operatorsMode);
        assertEquals(6, GameSettings.timeLimit);

        // After a reset, a fresh launch reads every value back from the preferences, including
        // stay-until-correct from the first save.
        AppFlow.resetSettings();
        AppFlow.launch();
        assertEquals(3, GameSettings.operatorsMode);
        assertEquals(2, GameSettings.cardCount);
        assertEquals(6, GameSettings.timeLimit);
        assertTrue(GameSettings.useTimer);
        assertTrue(GameSettings.randomOrder);
        assertTrue(GameSettings.stayUntil);
        assertFalse(GameSettings.animationsEnabled);
    }

    @Test
    public void allCardsDerivesTheTimerFromTheRangesAndClampsItToThirty() {
        Setup setup = openSetup();
        setup.findViewById(R.id.buttonAll).performClick();
        // With every card chosen, the expected figures match the card count over ten, rounded: 169
        // gives 17, 156 gives 16 and 441 gives 44.
        assertEquals("17", text(setup, R.id.editTimer)); // 13 x 13 multiplications
        setup.findViewById(R.id.buttonDivide).performClick();
        assertEquals("16", text(setup, R.id.editTimer)); // 12 x 13 divisions, zero never divides
        setup.findViewById(R.id.buttonAdd).performClick();
        assertEquals("30", text(setup, R.id.editTimer)); // 21 x 21 sums, 44 clamped

        // Back saves as Done does: cards 4, which is every card, and time 30.
        setup.onBackPressed();
        assertEquals(4, settings().getInt("cards", 0));
        assertEquals(30, settings().getInt("time", 0));
    }

    @Test
    public void timerButtonsWrapWithinOneToThirty() {
        Setup setup = openSetup();
        // From the default 2, Dec reaches 1 and then wraps to 30, and Inc from 30 wraps to 1.
        setup.findViewById(R.id.buttonDec).performClick();
        setup.findViewById(R.id.buttonDec).performClick();
        assertEquals("30", text(setup, R.id.editTimer));
        setup.findViewById(R.id.buttonInc).performClick();
        assertEquals("1", text(setup, R.id.editTimer));
    }

    @Test
    public void mixedModesCheckBothOperationsAndLockTheRanges() {
        Setup setup = openSetup();
        // Add/subtract mode ticks both operations, disables range editing, shows the multi-set
        // label and sets mode 5.
        setup.findViewById(R.id.radioAddSub).performClick();
        assertTrue(checked(setup, R.id.buttonAdd) && checked(setup, R.id.buttonSubtract));
        assertFalse(checked(setup, R.id.buttonMultiply));
        assertFalse(setup.findViewById(R.id.editTop).isEnabled());
        assertEquals(setup.getString(R.string.setup_multi_set), text(setup, R.id.topSet));
        assertEquals(5, GameSettings.operatorsMode);

        // Unticking Subtract drops the mix and Add, which leaves subtraction alone with its range
        // editable again.
        setup.findViewById(R.id.buttonSubtract).performClick();
        assertFalse(checked(setup, R.id.radioAddSub) || checked(setup, R.id.buttonAdd));
        assertTrue(setup.findViewById(R.id.editTop).isEnabled());
        assertEquals("All: 0 - 50", text(setup, R.id.topSet));
    }

    @Test
    public void turningSoundsOffHidesVoiceButKeepsTheVoiceChoice() {
        Setup setup = openSetup();
        // Sounds off unticks and disables Voice. Sounds on ticks Voice again.
        setup.findViewById(R.id.checkSounds).performClick();
        assertFalse(checked(setup, R.id.checkVoice));
        assertFalse(setup.findViewById(R.id.checkVoice).isEnabled());
        setup.findViewById(R.id.checkSounds).performClick();
        assertTrue(checked(setup, R.id.checkVoice));

        setup.findViewById(R.id.checkSounds).performClick();
        setup.findViewById(R.id.buttonDone).performClick();
        // Saved with sounds off, voice keeps its true value for when sounds return.
        assertFalse(settings().getBoolean("sounds", true));
        assertTrue(settings().getBoolean("voice", false));
    }
}
