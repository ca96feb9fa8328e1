/*
 * Drives the EditRange screen the way a user reaches it: launch Main, open Setup, tick an
 * operation there, then open EditRange from the top or bottom edit button. It checks the label
 * that EditRange builds from the number and tens toggles, and how All, Done and back change the
 * ranges in GameSettings. It also checks how multiply and divide change which buttons show. Range
 * arrays are read as [operation][index], with addition at 1 and multiplication at 3 after the
 * operation buttons clicked here. Index 23 holds the 41-50 block.
 */
package com.weldazo.mathflashcards;

import static com.weldazo.mathflashcards.SetupTest.checked;
import static com.weldazo.mathflashcards.SetupTest.openSetup;
import static com.weldazo.mathflashcards.SetupTest.settings;
import static com.weldazo.mathflashcards.SetupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.weldazo.mathflashcardsFull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditRangeTest {

    /**
     * Index n holds the toggle for number n, from 0 to 20, so click(range, 7) presses the button
     * for 7.
     */
    private static final int[] NUMBERS = {
            R.id.toggleButton0, R.id.toggleButton1, R.id.toggleButton2, R.id.toggleButton3, R.id.toggleButton4,
            R.id.toggleButton5, R.id.toggleButton6, R.id.toggleButton7, R.id.toggleButton8, R.id.toggleButton9,
            R.id.toggleButton10, R.id.toggleButton11, R.id.toggleButton12, R.id.toggleButton13,
            R.id.toggleButton14, R.id.toggleButton15, R.id.toggleButton16, R.id.toggleButton17,
            R.id.toggleButton18, R.id.toggleButton19, R.id.toggleButton20};

    @Before
    public void setUp() {
        // Each test starts from the values AppFlow.resetSettings gives, because the GameSettings
        // statics survive between tests.
        AppFlow.resetSettings();
    }

    /** Opens Setup, picks an operation there, and opens EditRange from editTop or editBottom. */
    private static EditRange openRange(Setup setup, int operationId, int editId) {
        // The operation must be clicked first, since EditRange edits the ranges of the operation
        // ticked in Setup. buttonAdd leads to index 1 and buttonMultiply to index 3 in the
        // asserts.
        setup.findViewById(operationId).performClick();
        return AppFlow.open(setup, editId, EditRange.class).get();
    }

    private static void click(EditRange range, int... numbers) {
        for (int n : numbers) {
            range.findViewById(NUMBERS[n]).performClick();
        }
    }

    private static String label(EditRange range) {
        return text(range, R.id.RangeString);
    }

    @Test
    public void editedTopRangeIsStoredShownInSetupAndSaved() {
        // Keeps Setup's controller, unlike openSetup, so the test can pause and resume Setup
        // below.
        ActivityController<Setup> setupController =
                AppFlow.open(AppFlow.launch().get(), R.id.buttonSetup, Setup.class);
        Setup setup = setupController.get();
        EditRange range = openRange(setup, R.id.buttonAdd, R.id.editTop);
        // Addition's default top range has every button chosen, which the label shows as "All: 0 -
        // 50".
        assertEquals("All: 0 - 50", label(range));

        // All on a full range clears it, which leaves an empty label. The picks after it then fold
        // runs of consecutive numbers into spans, so 1, 2, 3, 4 reads "1 - 4".
        range.findViewById(R.id.buttonAll).performClick();
        assertEquals("", label(range));
        click(range, 1, 2, 3, 4, 7, 9, 10);
        assertEquals("1 - 4, 7, 9, 10", label(range));
        range.findViewById(R.id.buttonDone).performClick();
        assertTrue(range.isFinishing());
        // After Done, operation 1 has 4 set but neither 5 nor the 41-50 block. The untouched
        // bottom range still holds 41-50.
        assertTrue(GameSettings.rangeTop[1][4]);
        assertFalse(GameSettings.rangeTop[1][5]);
        assertFalse(GameSettings.rangeTop[1][23]);
        assertTrue(GameSettings.rangeBottom[1][23]);

        // Setup's topSet label shows the edit once Setup is paused and resumed, as happens when
        // EditRange closes over it.
        setupController.pause().resume();
        assertEquals("1 - 4, 7, 9, 10", text(setup, R.id.topSet));
        // Setup's Done saves under keys joined from name, operation and index: numRangeTop1 holds
        // the label, rangeTop110 number 10 and rangeTop111 number 11.
        setup.findViewById(R.id.buttonDone).performClick();
        assertEquals("1 - 4, 7, 9, 10", settings().getString("numRangeTop1", null));
        assertTrue(settings().getBoolean("rangeTop110", false));
        assertFalse(settings().getBoolean("rangeTop111", true));
    }

    @Test
    public void doneWithNoNumberRefusesAndBackRestoresTheRange() {
        Setup setup = openSetup();
        EditRange range = openRange(setup, R.id.buttonMultiply, R.id.editBottom);
        range.findViewById(R.id.buttonAll).performClick();
        // With no number chosen, Done shows the range error toast and keeps the screen open.
        range.findViewById(R.id.buttonDone).performClick();
        assertEquals(range.getString(R.string.setup_range_error), ShadowToast.getTextOfLatestToast());
        assertFalse(range.isFinishing());

        // Back drops the empty selection, so multiplication's bottom range keeps "0 - 12" with 12
        // chosen.
        range.onBackPressed();
        assertTrue(range.isFinishing());
        assertEquals("0 - 12", GameSettings.numRangeBottom[3]);
        assertTrue(GameSettings.rangeBottom[3][12]);

        // Back does keep a real change: unticking 12 and pressing back stores "0 - 11".
        range = openRange(setup, R.id.buttonMultiply, R.id.editBottom);
        click(range, 12);
        range.onBackPressed();
        assertEquals("0 - 11", GameSettings.numRangeBottom[3]);
        assertFalse(GameSettings.rangeBottom[3][12]);
    }

    @Test
    public void subtractionAllClearsAWholeRangeAtTheFirstPress() {
        EditRange range = openRange(openSetup(), R.id.buttonSubtract, R.id.editBottom);
        // For subtraction's bottom range the first All press clears every number and the 40s
        // block, and a second press chooses them all again.
        range.findViewById(R.id.buttonAll).performClick();
        assertEquals("", label(range));
        assertFalse(checked(range, R.id.toggleButton40s));

        range.findViewById(R.id.buttonAll).performClick();
        assertEquals("All: 0 - 50", label(range));
    }

    @Test
    public void multiplyAndDivideUseTheFirstTwelveAndHideTheTens() {
        EditRange range = openRange(openSetup(), R.id.buttonMultiply, R.id.editTop);
        // For multiplication, All reads "First 12" and the 20s block is gone from the layout.
        assertEquals("First 12", text(range, R.id.buttonAll));
        assertEquals(View.GONE, range.findViewById(R.id.toggleButton20s).getVisibility());
        // All clears the default 0-12 and 20 is picked. A second All then adds 0-12 back while 20
        // stays, giving "0 - 12, 20".
        range.findViewById(R.id.buttonAll).performClick();
        click(range, 20);
        range.findViewById(R.id.buttonAll).performClick();
        assertEquals("0 - 12, 20", label(range));

        range = openRange(openSetup(), R.id.buttonDivide, R.id.editTop);
        assertEquals(range.getString(R.string.editRange_div1), text(range, R.id.subTitle));
        // Division keeps the 0 button's space but hides it, so its label starts at "1 - 12".
        assertEquals(View.INVISIBLE, range.findViewById(R.id.toggleButton0).getVisibility());
        assertEquals("1 - 12", label(range));
        // Picking 13 to 20 chooses every visible number, which the label shows as "All: 1 - 20".
        click(range, 13, 14, 15, 16, 17, 18, 19, 20);
        assertEquals("All: 1 - 20", label(range));
    }

    @Test
    public void labelsJoinTheTensButtonsIntoSpans() {
        EditRange range = openRange(openSetup(), R.id.buttonAdd, R.id.editTop);
        range.findViewById(R.id.buttonAll).performClick();
        click(range, 0, 20);
        // A tens block joins the number before it into one span: 20 plus the 20s block reads "20 -
        // 30".
        range.findViewById(R.id.toggleButton20s).performClick();
        assertEquals("0, 20 - 30", label(range));
        range.findViewById(R.id.toggleButton30s).performClick();
        range.findViewById(R.id.toggleButton40s).performClick();
        assertEquals("0, 20 - 50", label(range));
        // Removing 20 and the 20s block leaves "31 - 50", so the 30s block starts at 31.
        click(range, 20);
        range.findViewById(R.id.toggleButton20s).performClick();
        assertEquals("0, 31 - 50", label(range));
    }
}
