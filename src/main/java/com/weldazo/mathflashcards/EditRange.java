/*
 * Lets the user choose which values make up one stored number range for the mode in
 * GameSettings.operatorsMode: the top range or the bottom one, as GameSettings.editTopRange says.
 * The choices are single values 0 to 20 plus three buttons that stand for 21 - 30, 31 - 40 and 41
 * - 50. onCreate first sets maxIndex for the mode, then copies the stored flags from
 * GameSettings.rangeTop or rangeBottom into the shared selected array and the toggles. Each tap
 * updates selected and calls refreshRangeText, whose buildRangeString writes a compact label such
 * as "1 - 3, 5, 6, 9" into GameSettings.numRangeTop or numRangeBottom. Done, or back on a
 * non-empty range, copies selected[0..maxIndex] back into GameSettings and closes the screen.
 */
package com.weldazo.mathflashcards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.weldazo.mathflashcardsFull.R;

import java.util.Locale;

/**
 * rangeIndex and isPrimary are copied from GameSettings when the instance is constructed, so those
 * settings must be set before this screen is started; changing them afterwards has no effect on an
 * open screen.
 */
public class EditRange extends Activity {


    // Class variables
    int
            soundId,
            rangeIndex = GameSettings.operatorsMode,     // Range selected to edit
            maxIndex = 23;


    /**
     * rangeEmpty is recomputed by every buildRangeString call, so it always reflects the last
     * rebuilt label. allSelected only decides whether the next All tap selects or clears; onCreate
     * sets it from the loaded flags and the handlers update it.
     */
    boolean
            soundEnabled,
            hapticEnabled,
            rangeEmpty,
            isPrimary = GameSettings.editTopRange,       // Primary or secondary range
            allSelected;

    String originalRange; // Original range label, restored on back when the range is empty


    /**
     * Held statically, so the pool outlives the activity instance until the next onCreate releases
     * it and creates a new one.
     */
    static SoundPool soundPool;

    /**
     * One flag per button index: 0 to 20 are the values themselves, and 21, 22 and 23 are the 21 -
     * 30, 31 - 40 and 41 - 50 buttons. The size comes from the initial maxIndex of 23, so the
     * array keeps 24 slots even after onCreate lowers maxIndex to 20.
     */
    boolean[] selected = new boolean[maxIndex+1];






    // Haptic feedback pattern
    long[] vibrationPattern = {0, 25};


    /**
     * Copies the stored top-range flags for rangeIndex into selected and sets each toggle's
     * checked state to match; onCreate calls it after maxIndex is set. All 24 entries are read
     * even when the last three buttons are hidden, because for modes above 2 onCreate has already
     * cleared those entries of rangeTop.
     */
    void loadPrimaryToggles() {

        // Looked up again here rather than kept in fields; the ids belong to the setup_edit_range
        // layout, so this must run after setContentView in onCreate.
        ToggleButton t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,t11,t12,t13,t14,t15,t16,t17,t18,t19,t20,t0,t20s,t30s,t40s;

        t1 = (ToggleButton) findViewById(R.id.toggleButton1);
        t2 = (ToggleButton) findViewById(R.id.toggleButton2);
        t3 = (ToggleButton) findViewById(R.id.toggleButton3);
        t4 = (ToggleButton) findViewById(R.id.toggleButton4);
        t5 = (ToggleButton) findViewById(R.id.toggleButton5);
        t6 = (ToggleButton) findViewById(R.id.toggleButton6);
        t7 = (ToggleButton) findViewById(R.id.toggleButton7);
        t8 = (ToggleButton) findViewById(R.id.toggleButton8);
        t9 = (ToggleButton) findViewById(R.id.toggleButton9);
        t10 = (ToggleButton) findViewById(R.id.toggleButton10);
        t11 = (ToggleButton) findViewById(R.id.toggleButton11);
        t12 = (ToggleButton) findViewById(R.id.toggleButton12);
        t13 = (ToggleButton) findViewById(R.id.toggleButton13);
        t14 = (ToggleButton) findViewById(R.id.toggleButton14);
        t15 = (ToggleButton) findViewById(R.id.toggleButton15);
        t16 = (ToggleButton) findViewById(R.id.toggleButton16);
        t17 = (ToggleButton) findViewById(R.id.toggleButton17);
        t18 = (ToggleButton) findViewById(R.id.toggleButton18);
        t19 = (ToggleButton) findViewById(R.id.toggleButton19);
        t20 = (ToggleButton) findViewById(R.id.toggleButton20);
        t20s = (ToggleButton) findViewById(R.id.toggleButton20s);
        t30s = (ToggleButton) findViewById(R.id.toggleButton30s);
        t40s = (ToggleButton) findViewById(R.id.toggleButton40s);
        t0 = (ToggleButton) findViewById(R.id.toggleButton0);

        // Each block copies one stored flag, so selected[n] matches toggle n after loading, with
        // the single exception of index 0 in mode 4 below.
        if (GameSettings.rangeTop[rangeIndex][1]) {
            selected[1] = true;
            t1.setChecked(true);
        } else {
            selected[1] = false;
            t1.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][2]) {
            selected[2] = true;
            t2.setChecked(true);
        } else {
            selected[2] = false;
            t2.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][3]) {
            selected[3] = true;
            t3.setChecked(true);
        } else {
            selected[3] = false;
            t3.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][4]) {
            selected[4] = true;
            t4.setChecked(true);
        } else {
            selected[4] = false;
            t4.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][5]) {
            selected[5] = true;
            t5.setChecked(true);
        } else {
            selected[5] = false;
            t5.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][6]) {
            selected[6] = true;
            t6.setChecked(true);
        } else {
            selected[6] = false;
            t6.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][7]) {
            selected[7] = true;
            t7.setChecked(true);
        } else {
            selected[7] = false;
            t7.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][8]) {
            selected[8] = true;
            t8.setChecked(true);
        } else {
            selected[8] = false;
            t8.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][9]) {
            selected[9] = true;
            t9.setChecked(true);
        } else {
            selected[9] = false;
            t9.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][10]) {
            selected[10] = true;
            t10.setChecked(true);
        } else {
            selected[10] = false;
            t10.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][11]) {
            selected[11] = true;
            t11.setChecked(true);
        } else {
            selected[11] = false;
            t11.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][12]) {
            selected[12] = true;
            t12.setChecked(true);
        } else {
            selected[12] = false;
            t12.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][13]) {
            selected[13] = true;
            t13.setChecked(true);
        } else {
            selected[13] = false;
            t13.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][14]) {
            selected[14] = true;
            t14.setChecked(true);
        } else {
            selected[14] = false;
            t14.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][15]) {
            selected[15] = true;
            t15.setChecked(true);
        } else {
            selected[15] = false;
            t15.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][16]) {
            selected[16] = true;
            t16.setChecked(true);
        } else {
            selected[16] = false;
            t16.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][17]) {
            selected[17] = true;
            t17.setChecked(true);
        } else {
            selected[17] = false;
            t17.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][18]) {
            selected[18] = true;
            t18.setChecked(true);
        } else {
            selected[18] = false;
            t18.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][19]) {
            selected[19] = true;
            t19.setChecked(true);
        } else {
            selected[19] = false;
            t19.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][20]) {
            selected[20] = true;
            t20.setChecked(true);
        } else {
            selected[20] = false;
            t20.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][0]) {
            selected[0] = true;
            t0.setChecked(true);
        } else {
            selected[0] = false;
            t0.setChecked(false);
        }

        // In mode 4 the top range never counts zero: selected[0] is cleared even when the stored
        // flag and the toggle are on, and onCreate hides that toggle for this case.
        if (rangeIndex == 4) {
            selected[0] = false;
        }

        if (GameSettings.rangeTop[rangeIndex][21]) {
            selected[21] = true;
            t20s.setChecked(true);
        } else {
            selected[21] = false;
            t20s.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][22]) {
            selected[22] = true;
            t30s.setChecked(true);
        } else {
            selected[22] = false;
            t30s.setChecked(false);
        }

        if (GameSettings.rangeTop[rangeIndex][23]) {
            selected[23] = true;
            t40s.setChecked(true);
        } else {
            selected[23] = false;
            t40s.setChecked(false);
        }

    }


    /**
     * Same copy as loadPrimaryToggles but from GameSettings.rangeBottom, and zero keeps its stored
     * value in every mode. For modes above 2, entries 21 to 23 can load as true here.
     * buildRangeString and the save loops stop at maxIndex, so those entries do not count.
     */
    void loadSecondaryToggles() {

        ToggleButton t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,t11,t12,t13,t14,t15,t16,t17,t18,t19,t20,t0,t20s,t30s,t40s;

        t1 = (ToggleButton) findViewById(R.id.toggleButton1);
        t2 = (ToggleButton) findViewById(R.id.toggleButton2);
        t3 = (ToggleButton) findViewById(R.id.toggleButton3);
        t4 = (ToggleButton) findViewById(R.id.toggleButton4);
        t5 = (ToggleButton) findViewById(R.id.toggleButton5);
        t6 = (ToggleButton) findViewById(R.id.toggleButton6);
        t7 = (ToggleButton) findViewById(R.id.toggleButton7);
        t8 = (ToggleButton) findViewById(R.id.toggleButton8);
        t9 = (ToggleButton) findViewById(R.id.toggleButton9);
        t10 = (ToggleButton) findViewById(R.id.toggleButton10);
        t11 = (ToggleButton) findViewById(R.id.toggleButton11);
        t12 = (ToggleButton) findViewById(R.id.toggleButton12);
        t13 = (ToggleButton) findViewById(R.id.toggleButton13);
        t14 = (ToggleButton) findViewById(R.id.toggleButton14);
        t15 = (ToggleButton) findViewById(R.id.toggleButton15);
        t16 = (ToggleButton) findViewById(R.id.toggleButton16);
        t17 = (ToggleButton) findViewById(R.id.toggleButton17);
        t18 = (ToggleButton) findViewById(R.id.toggleButton18);
        t19 = (ToggleButton) findViewById(R.id.toggleButton19);
        t20 = (ToggleButton) findViewById(R.id.toggleButton20);
        t0 = (ToggleButton) findViewById(R.id.toggleButton0);
        t20s = (ToggleButton) findViewById(R.id.toggleButton20s);
        t30s = (ToggleButton) findViewById(R.id.toggleButton30s);
        t40s = (ToggleButton) findViewById(R.id.toggleButton40s);

        if (GameSettings.rangeBottom[rangeIndex][1]) {
            selected[1] = true;
            t1.setChecked(true);
        } else {
            selected[1] = false;
            t1.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][2]) {
            selected[2] = true;
            t2.setChecked(true);
        } else {
            selected[2] = false;
            t2.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][3]) {
            selected[3] = true;
            t3.setChecked(true);
        } else {
            selected[3] = false;
            t3.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][4]) {
            selected[4] = true;
            t4.setChecked(true);
        } else {
            selected[4] = false;
            t4.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][5]) {
            selected[5] = true;
            t5.setChecked(true);
        } else {
            selected[5] = false;
            t5.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][6]) {
            selected[6] = true;
            t6.setChecked(true);
        } else {
            selected[6] = false;
            t6.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][7]) {
            selected[7] = true;
            t7.setChecked(true);
        } else {
            selected[7] = false;
            t7.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][8]) {
            selected[8] = true;
            t8.setChecked(true);
        } else {
            selected[8] = false;
            t8.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][9]) {
            selected[9] = true;
            t9.setChecked(true);
        } else {
            selected[9] = false;
            t9.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][10]) {
            selected[10] = true;
            t10.setChecked(true);
        } else {
            selected[10] = false;
            t10.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][11]) {
            selected[11] = true;
            t11.setChecked(true);
        } else {
            selected[11] = false;
            t11.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][12]) {
            selected[12] = true;
            t12.setChecked(true);
        } else {
            selected[12] = false;
            t12.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][13]) {
            selected[13] = true;
            t13.setChecked(true);
        } else {
            selected[13] = false;
            t13.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][14]) {
            selected[14] = true;
            t14.setChecked(true);
        } else {
            selected[14] = false;
            t14.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][15]) {
            selected[15] = true;
            t15.setChecked(true);
        } else {
            selected[15] = false;
            t15.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][16]) {
            selected[16] = true;
            t16.setChecked(true);
        } else {
            selected[16] = false;
            t16.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][17]) {
            selected[17] = true;
            t17.setChecked(true);
        } else {
            selected[17] = false;
            t17.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][18]) {
            selected[18] = true;
            t18.setChecked(true);
        } else {
            selected[18] = false;
            t18.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][19]) {
            selected[19] = true;
            t19.setChecked(true);
        } else {
            selected[19] = false;
            t19.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][20]) {
            selected[20] = true;
            t20.setChecked(true);
        } else {
            selected[20] = false;
            t20.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][0]) {
            selected[0] = true;
            t0.setChecked(true);
        } else {
            selected[0] = false;
            t0.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][21]) {
            selected[21] = true;
            t20s.setChecked(true);
        } else {
            selected[21] = false;
            t20s.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][22]) {
            selected[22] = true;
            t30s.setChecked(true);
        } else {
            selected[22] = false;
            t30s.setChecked(false);
        }

        if (GameSettings.rangeBottom[rangeIndex][23]) {
            selected[23] = true;
            t40s.setChecked(true);
        } else {
            selected[23] = false;
            t40s.setChecked(false);
        }
    }


    /**
     * Rebuilds the label and shows it in the RangeString view; every toggle and the All button
     * call this after changing selected. When the range is empty, buildRangeString has stored an
     * empty label, so the view is cleared.
     */
    void refreshRangeText() {

        buildRangeString();

        TextView rng = (TextView) findViewById(R.id.RangeString);

        // Shows whichever of the two stored labels this screen edits, as buildRangeString has just
        // written it.
        if (isPrimary)
            rng.setText(GameSettings.numRangeTop[rangeIndex]);
        else
            rng.setText(GameSettings.numRangeBottom[rangeIndex]);
    }


    /**
     * Turns selected[0..maxIndex] into a label, stores it in numRangeTop or numRangeBottom for
     * rangeIndex, and sets rangeEmpty. It walks the indexes once, with x counting the current run
     * of selected values. A run is written out when the next index is unselected, or at once when
     * it reaches maxIndex. Runs of one or two become single entries and longer runs become "start
     * - end". For example, selecting 1, 2, 3, 5, 6 and 9 in mode 3 gives "1 - 3, 5, 6, 9".
     */
    void buildRangeString() {

        // from and to hold the first and second index of a run of at most two, or -1 when unused.
        // j points at the current long-run slot in ranges and range_to, and x is the length of the
        // current run.
        int i, j=0, x=0, from=-1, to=-1;

        // ranges[j] is the start value of the next possible run and is reset to i + 1 after each
        // unselected index; range_to[j] is the last index of a run longer than two.
        int[] ranges = new int[15];
        int[] range_to = new int[15];

        String label;

        // Display text per button index; the tens buttons map to their ten-value spans instead of
        // a single number.
        String[] range_txt = new String[24];

        int selectedValues = 0;

        // These fixed labels replace the built list when everything, or everything but zero, is
        // selected; the choice is made at the end of this method.
        String selectAll_0to50  = getString(R.string.setup_all) + ": 0 - 50";   // All selected
        String selectAll_0to20  = getString(R.string.setup_all) + ": 0 - 20";   // All selected, modes other than 1 and 2
        String selectAll_1to20  = getString(R.string.setup_all) + ": 1 - 20";   // Primary range of mode 4, zero excluded

        // Range string entries
        for(i=0; i <= 20; i++)
            range_txt[i] = "" + i;

        // Indexes 21 to 23 stand for blocks of ten values, so their text is a span rather than a
        // number.
        range_txt[21] = "21 - 30";
        range_txt[22] = "31 - 40";
        range_txt[23] = "41 - 50";


        // Get number of values selected
        for (i=0; i <= maxIndex; i++)
            if (selected[i])
                selectedValues++;

        label = "";


        // Empty range: clear the label and flag it
        if (selectedValues == 0) {

            // Returning early here also skips the all-selected labels below. With an empty label,
            // refreshRangeText clears the view and Done shows its error toast.
            if (isPrimary)
                GameSettings.numRangeTop[rangeIndex] = "";
            else
                GameSettings.numRangeBottom[rangeIndex] = "";
            rangeEmpty = true;
            return;
        } else
            rangeEmpty = false;


        //
        // Initialize variables
        //

        // First list value
        ranges[0] = 0;


        // Loop thru ranges array
        for (i=0; i <= maxIndex; i++) {

            // A selected index extends the current run and records where the run started and its
            // second position.
            if (selected[i]) {

                x++;     // Selected value

                //
                // Process first and second selected
                //

                // First
                if (x == 1) {

                    // Last index selected as first of a run: add its label directly
                    if (rangeIndex > 2 && i == 20) {
                        // A run that starts at the last index is never followed by an unselected
                        // index that would flush from, so it is appended here with no trailing
                        // comma. The same holds for a pair ending on the last index, which is
                        // written just below as "19, 20" or "31 - 50".
                        label += range_txt[i];
                    } // Last index selected as first of a run: add its label directly
                    else if (rangeIndex < 3 && i == 23) {
                        label += range_txt[i];
                    } else {

                        // Save entry position
                        from = i;

                    }
                }

                // Second
                if (x == 2) {

                    // Last index reached as second of a run: add the pair
                    if (rangeIndex > 2 && i == 20)
                        label += "19, 20";

                    // Last index reached as second of a run: add the pair
                    if (rangeIndex < 3 && i == 23)
                        label += "31 - 50";
                }


                // The first two values of a run are listed alone, longer runs become a range
                if (x <= 2) {        // 1-2

                    // Runs of one or two keep their latest index in to. For a run of one, from and
                    // to are equal, and the unselected branch drops to so the value is not listed
                    // twice.
                    to = i;                      /* Save position */

                } else {

                    // From the third value on, the run will be written as a span, so only its end
                    // is tracked.
                    range_to[j] = i;                     /* Save position */

                    // At the end of the range?
                    if (i == maxIndex) {

                        // Close the open range at the last index
                        if (rangeIndex < 3)
                            label += ranges[j] + " - 50";
                        else
                            label += ranges[j] + " - 20";
                    }

                    // Clearing to here stops the pair entries from being printed once the run has
                    // grown into a span.
                    to = -1;
                }

            } else { // if not selected

                // Set "to" to previous entry (entry is not added twice)
                if (x == 1) to = -1;

                // Process a range?
                if (x > 2) {

                    // Moving j forward keeps ranges[j - 1] holding this run's start, while
                    // ranges[j] below is overwritten with the next candidate start.
                    j++;             // Next range entry
                    from = -1;       // Range start is not listed alone

                }

                // Set next range "from" value = next position selected
                ranges[j] = i + 1;

                // Add numbers
                if (from != -1) {

                    // Index 20 followed by the 21 - 30 button, with the next index off, reads as
                    // one span "20 - 30" instead of "20, 21 - 30"; likewise 21 and 22 become "21 -
                    // 40". Only pairs reach this test, because from is -1 after a longer run.
                    if (from == 20  &&  to == 21) { // If 20 & 21 selected only

                        label += "20 - 30, ";
                        to = -1;      // Remove to entry since it was processed now

                    } else if (from == 21  &&  to == 22) { // If 21 & 22 selected only

                        label += "21 - 40, ";
                        to = -1;          // Remove to entry since it was processed now

                    } else {

                        // Writes the first value of a run of one or two; for a run of one, to was
                        // already cleared above.
                        label += range_txt[from] + ", ";

                    }

                }

                // Writes the second value of a pair; for example, from 5 and to 6 give "5, 6, ".
                if (to != -1) {
                    label += range_txt[to] + ", ";
                }

                // Range entries -1
                if (x > 2) {

                    // Steps back to the run just closed, whose start is still in ranges[j - 1],
                    // writes it and then steps forward again. For example, with 1, 2 and 3
                    // selected and 4 off, ranges holds 1 and range_to holds 3, which gives "1 - 3,
                    // ".
                    j--;

                    // Map tens buttons to their upper bound
                    if (range_to[j] == 21) range_to[j] = 30;
                    // The tens buttons are stored as indexes 21 and 22, so a span ending on them
                    // shows the real upper value. For example, 18 through index 22 with index 23
                    // off reads "18 - 40".
                    if (range_to[j] == 22) range_to[j] = 40;

                    // Add to range string
                    label += ranges[j] + " - " + range_to[j] + ", ";

                    j++;               // Restore

                }

                // Reached end of selected values last position?
                if (i == maxIndex) {

                    // Remove last comma
                    if (label.length() > 1) {
                        // Only reached when the last index is unselected. Every entry written in
                        // this branch ends with ", ", while entries written for a selected last
                        // index have none. The length check keeps substring from failing on an
                        // empty label.
                        label = label.substring(0, label.length() - 2);           // Remove last comma ", "
                    }
                }

                // Reset processed values
                x = 0;
                // Clearing from and to after each unselected index makes the next run start fresh.
                from = -1;
                to = -1;
            }

        }


        // If all were selected, replace complete string selection
        if (selectedValues == maxIndex+1) {

            // Set full range label
            if (rangeIndex == 1  ||  rangeIndex == 2) {
                // The choice depends on rangeIndex alone: 1 and 2 get the 0 - 50 text and any
                // other value gets the 0 - 20 text.
                label = selectAll_0to50;
            } else {
                label = selectAll_0to20;
            }

        } else if (isPrimary  &&  rangeIndex == 4  &&  selectedValues == maxIndex) {
            // selectedValues equal to maxIndex means exactly one value is off. In the top range of
            // mode 4, zero is kept off by loadPrimaryToggles and the All button and its toggle is
            // hidden, so this is the case of 1 to 20 all on.
            label = selectAll_1to20; // All but zero for the primary range of mode 4
        }

        // Save the string for menu
        if (isPrimary)
            GameSettings.numRangeTop[rangeIndex] = label;
        else
            GameSettings.numRangeBottom[rangeIndex] = label;

    }


    /**
     * When the range is non-empty, back keeps the edit just as Done does. On an empty range it
     * leaves GameSettings.rangeTop and rangeBottom untouched and puts back the label saved in
     * onCreate, because buildRangeString has already replaced that label with an empty string.
     */
    @Override
    public void onBackPressed() {

        // Refuse to change empty range
        if (rangeEmpty) {

            // Restore original range
            if (isPrimary)
                GameSettings.numRangeTop[rangeIndex] = originalRange;
            else
                GameSettings.numRangeBottom[rangeIndex] = originalRange;
        } else {

            // Rebuilt so the stored label matches selected at the moment the screen closes.
            buildRangeString();

            // Update origin settings
            for(int i=0; i < maxIndex+1; i++) {

                if (isPrimary)
                    GameSettings.rangeTop[rangeIndex][i] = selected[i];
                else
                    GameSettings.rangeBottom[rangeIndex][i] = selected[i];
            }

        }

        finish();
        overridePendingTransition(0, 0);    // No transition animation

    }


    /**
     * Sets up the full-screen layout, click sound and haptic setting, then loads the chosen range
     * into selected and the toggles and records its label for back. It then sets allSelected and
     * attaches one listener per button. The order matters: maxIndex must be set before the toggles
     * are loaded and the label is built. originalRange is read only after refreshRangeText has
     * rebuilt the label from the stored flags, so it holds that rebuilt text. SetTextI18n is
     * suppressed for the concatenated All button text.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {


        // Setup screen
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content; Android
        // rejects the request afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);                       // Remove default title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);             // Remove notification bar
        setContentView(R.layout.setup_edit_range);


        // Manager for haptic feedback
        Vibrator systemVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);


        // Button click sound
        if (soundPool != null) soundPool.release(); // the pool of an earlier visit
        // A pool with a single stream, so at most one click sound plays at a time. Loading is
        // asynchronous, so a tap made right after the screen opens may be silent.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // soundId is the handle that every play call below passes to the pool.
        soundId = soundPool.load(this, R.raw.snd_button30, 1);


        // Get default sounds flag
        soundEnabled = GameSettings.soundsEnabled;


        // Is the Accessibility haptic feedback enabled for the device?
        hapticEnabled = Settings.System.getInt(getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;


        // Title style
        Typeface typeTitle = Typeface.createFromAsset(getAssets(), "fonts/squeaky.otf");

        TextView title = (TextView) findViewById(R.id.title);

        title.setTypeface(typeTitle);


        TextView subtitle = (TextView) findViewById(R.id.subTitle);

        // Only mode 4 replaces the layout's subtitle, with a different text for the top and the
        // bottom range; every other mode keeps the layout text.
        if (isPrimary && rangeIndex == 4)
            subtitle.setText(R.string.editRange_div1);
        if (!isPrimary && rangeIndex == 4)
            subtitle.setText(R.string.editRange_div2);


        // t50s is looked up only so it can be hidden; it has no listener and no slot in selected.
        ToggleButton t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,t11,t12,t13,t14,t15,t16,t17,t18,t19,t20,t0,t20s,t30s,t40s,t50s;

        t1 = (ToggleButton) findViewById(R.id.toggleButton1);
        t2 = (ToggleButton) findViewById(R.id.toggleButton2);
        t3 = (ToggleButton) findViewById(R.id.toggleButton3);
        t4 = (ToggleButton) findViewById(R.id.toggleButton4);
        t5 = (ToggleButton) findViewById(R.id.toggleButton5);
        t6 = (ToggleButton) findViewById(R.id.toggleButton6);
        t7 = (ToggleButton) findViewById(R.id.toggleButton7);
        t8 = (ToggleButton) findViewById(R.id.toggleButton8);
        t9 = (ToggleButton) findViewById(R.id.toggleButton9);
        t10 = (ToggleButton) findViewById(R.id.toggleButton10);
        t11 = (ToggleButton) findViewById(R.id.toggleButton11);
        t12 = (ToggleButton) findViewById(R.id.toggleButton12);
        t13 = (ToggleButton) findViewById(R.id.toggleButton13);
        t14 = (ToggleButton) findViewById(R.id.toggleButton14);
        t15 = (ToggleButton) findViewById(R.id.toggleButton15);
        t16 = (ToggleButton) findViewById(R.id.toggleButton16);
        t17 = (ToggleButton) findViewById(R.id.toggleButton17);
        t18 = (ToggleButton) findViewById(R.id.toggleButton18);
        t19 = (ToggleButton) findViewById(R.id.toggleButton19);
        t20 = (ToggleButton) findViewById(R.id.toggleButton20);
        t0 = (ToggleButton) findViewById(R.id.toggleButton0);
        t20s = (ToggleButton) findViewById(R.id.toggleButton20s);
        t30s = (ToggleButton) findViewById(R.id.toggleButton30s);
        t40s = (ToggleButton) findViewById(R.id.toggleButton40s);
        t50s = (ToggleButton) findViewById(R.id.toggleButton50s);

        Button done = (Button) findViewById(R.id.buttonDone);
        Button all = (Button) findViewById(R.id.buttonAll);


        // Modes above 2 select only the first 12
        if (rangeIndex > 2) {

            // In modes above 2 the All button toggles only 0 to 12, so its text is changed to
            // match.
            all.setText(getString(R.string.setup_1st) + " 12");

            // setTextScaleX narrows the glyphs horizontally: 0.7 for a Spanish locale and 0.9 for
            // any other, so the longer text fits the button.
            if (Locale.getDefault().getLanguage().equals("es"))
                all.setTextScaleX(0.7F);
            else
                all.setTextScaleX(.9F);
        }


        // Disable default sound effect
        t1.setSoundEffectsEnabled(false);
        t2.setSoundEffectsEnabled(false);
        t3.setSoundEffectsEnabled(false);
        t4.setSoundEffectsEnabled(false);
        t5.setSoundEffectsEnabled(false);
        t6.setSoundEffectsEnabled(false);
        t7.setSoundEffectsEnabled(false);
        t8.setSoundEffectsEnabled(false);
        t9.setSoundEffectsEnabled(false);
        t10.setSoundEffectsEnabled(false);
        t11.setSoundEffectsEnabled(false);
        t12.setSoundEffectsEnabled(false);
        t13.setSoundEffectsEnabled(false);
        t14.setSoundEffectsEnabled(false);
        t15.setSoundEffectsEnabled(false);
        t16.setSoundEffectsEnabled(false);
        t17.setSoundEffectsEnabled(false);
        t18.setSoundEffectsEnabled(false);
        t19.setSoundEffectsEnabled(false);
        t20.setSoundEffectsEnabled(false);
        t0.setSoundEffectsEnabled(false);
        // Done and All are silenced too, because every handler plays its own SoundPool click when
        // sounds are on.
        done.setSoundEffectsEnabled(false);
        all.setSoundEffectsEnabled(false);
        t20s.setSoundEffectsEnabled(false);
        t30s.setSoundEffectsEnabled(false);
        t40s.setSoundEffectsEnabled(false);


        // Hide 21-50 for modes above 2
        if (rangeIndex > 2) {

            // Buttons run from 0 to 20 in these modes. buildRangeString, the all-selected check
            // and the save loops all stop at maxIndex, so a lower value shrinks every one of them.
            maxIndex = 20;

            // Hide 2nd space line
            t20s.setVisibility(View.GONE);
            t30s.setVisibility(View.GONE);
            t40s.setVisibility(View.GONE);
            t50s.setVisibility(View.GONE);
            findViewById(R.id.setup_space).setVisibility(View.VISIBLE);    // Restore empty space between lines


            // Cleared so the hidden tens cannot count. The top-range flags are also cleared in
            // GameSettings, and loadPrimaryToggles reads them back as false.
            selected[21] = false;
            selected[22] = false;
            selected[23] = false;

            GameSettings.rangeTop[rangeIndex][21] = false;
            GameSettings.rangeTop[rangeIndex][22] = false;
            GameSettings.rangeTop[rangeIndex][23] = false;

        } else {
            // For the remaining modes the 21 - 50 buttons stay visible and count, so all 24
            // indexes are used.
            maxIndex = 23;
        }


        // Restore checked states
        if (isPrimary)
            loadPrimaryToggles();
        else
            loadSecondaryToggles();


        // Builds and shows the starting label, which also sets rangeEmpty from the loaded flags.
        refreshRangeText();


        // Save original range label
        originalRange = isPrimary ? GameSettings.numRangeTop[rangeIndex] : GameSettings.numRangeBottom[rangeIndex];


        // Check for all selected
        int count=0;
        // Modes below 3 need all maxIndex + 1 values for the "All" state.
        if (rangeIndex<3) {
            for (int i=0; i < maxIndex+1; i++)
                if (selected[i])
                    count++;
            if (count == maxIndex+1)
                allSelected = true;
        }

        // Mode 3, or secondary range of mode 4: zero to 12
        if (rangeIndex == 3  || (rangeIndex == 4 && !isPrimary) ) {
            // count is shared, but the three blocks have exclusive conditions, so at most one of
            // them adds to it. Here allSelected is set when 0 to 12 are all on, whatever 13 to 20
            // hold. For a rangeIndex above 4 none of the blocks runs and allSelected starts false.
            for (int i=0; i <= 12; i++)
                if (selected[i])
                    count++;
            if (count == 13)
                allSelected = true;
        }

        // Primary range of mode 4: 1 to 12, zero hidden
        if (rangeIndex == 4  &&  isPrimary) {

            // Zero is hidden but keeps its space, so the grid does not shift.
            t0.setVisibility(View.INVISIBLE);

            // Zero is left out of the count because it is forced off, so 1 to 12 all on counts as
            // all.
            for (int i=1; i <= 12; i++)
                if (selected[i])
                    count++;
            if (count == 12)
                allSelected = true;
            // Cleared again here, repeating what loadPrimaryToggles already did for this case.
            selected[0] = false;
        }


        // Clicking 1
        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every button handler starts the same way. When haptic feedback is on, it gives a
                // 25 ms buzz with no delay and no repeat (pattern {0, 25}, repeat -1). When sounds
                // are on, it plays the click at full volume.
                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                // Checking adds the value. Unchecking removes it and clears allSelected, so the
                // next All tap selects rather than clears. Checking never sets allSelected, so a
                // range filled by hand needs one All tap before a second tap clears it.
                if (t1.isChecked()) {
                    selected[1] = true;
                    // refreshRangeText below recomputes rangeEmpty anyway; the other handlers rely
                    // on that alone.
                    rangeEmpty = false;
                } else {
                    selected[1] = false;
                    allSelected = false;
                }
                // Rebuilding after every tap keeps the shown label and the stored numRangeTop or
                // numRangeBottom in step with selected.
                refreshRangeText();
            }
        });

        // Clicking 2
        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                // Same pattern as the 1 button, but without setting rangeEmpty directly.
                if (t2.isChecked())
                    selected[2] = true;
                else {
                    selected[2] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 3
        t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t3.isChecked())
                    selected[3] = true;
                else {
                    selected[3] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 4
        t4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t4.isChecked())
                    selected[4] = true;
                else {
                    selected[4] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 5
        t5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t5.isChecked())
                    selected[5] = true;
                else {
                    selected[5] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 6
        t6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t6.isChecked())
                    selected[6] = true;
                else {
                    selected[6] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 7
        t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t7.isChecked())
                    selected[7] = true;
                else {
                    selected[7] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 8
        t8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t8.isChecked())
                    selected[8] = true;
                else {
                    selected[8] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 9
        t9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t9.isChecked())
                    selected[9] = true;
                else {
                    selected[9] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 10
        t10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t10.isChecked())
                    selected[10] = true;
                else {
                    selected[10] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });


        // Clicking 11
        t11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t11.isChecked())
                    selected[11] = true;
                else {
                    selected[11] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 12
        t12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t12.isChecked())
                    selected[12] = true;
                else {
                    selected[12] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 13
        t13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t13.isChecked())
                    selected[13] = true;
                else {
                    selected[13] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 14
        t14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t14.isChecked())
                    selected[14] = true;
                else {
                    selected[14] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 15
        t15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t15.isChecked())
                    selected[15] = true;
                else {
                    selected[15] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 16
        t16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t16.isChecked())
                    selected[16] = true;
                else {
                    selected[16] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 17
        t17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t17.isChecked())
                    selected[17] = true;
                else {
                    selected[17] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 18
        t18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t18.isChecked())
                    selected[18] = true;
                else {
                    selected[18] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 19
        t19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t19.isChecked())
                    selected[19] = true;
                else {
                    selected[19] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 20
        t20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                if (t20.isChecked())
                    selected[20] = true;
                else {
                    selected[20] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 20s
        t20s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                // The 21 - 30 button is index 21 in selected. It is hidden with GONE in modes
                // above 2, so it can only be tapped in the other modes.
                if (t20s.isChecked())
                    selected[21] = true;
                else {
                    selected[21] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 30s
        t30s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                // The 31 - 40 button is index 22.
                if (t30s.isChecked())
                    selected[22] = true;
                else {
                    selected[22] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });

        // Clicking 40s
        t40s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                // The 41 - 50 button is index 23, which is the last index whenever this button is
                // visible.
                if (t40s.isChecked())
                    selected[23] = true;
                else {
                    selected[23] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });


        // Clicking Zero
        t0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                // Zero is index 0. In the top range of mode 4 this toggle is invisible, so this
                // handler is not reached there.
                if (t0.isChecked())
                    selected[0] = true;
                else {
                    selected[0] = false;
                    allSelected = false;
                }
                refreshRangeText();
            }
        });


        // When nothing is selected, Done keeps the screen open with a toast. Otherwise it writes
        // selected[0..maxIndex] to the stored flags and closes the screen.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled) systemVibrator.vibrate(vibrationPattern, -1);

                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);

                // Rebuilt first so that rangeEmpty reflects the current selection before it is
                // tested.
                buildRangeString();

                // Range error? No entries selected
                if (rangeEmpty) {
                    // The screen stays open so a value can be picked, and nothing is written to
                    // GameSettings.
                    Toast.makeText(EditRange.this, R.string.setup_range_error, Toast.LENGTH_SHORT).show();
                } else {

                    // Update origin settings
                    for (int i = 0; i < maxIndex + 1; i++) {

                        // Only indexes up to maxIndex are written. In modes above 2 the stored
                        // tens flags keep whatever they held, and for the top range onCreate
                        // already set them false.
                        if (isPrimary)
                            GameSettings.rangeTop[rangeIndex][i] = selected[i];
                        else
                            GameSettings.rangeBottom[rangeIndex][i] = selected[i];
                    }

                    finish();
                    overridePendingTransition(0, 0);    // No transition animation

                }
            }
        });


        // All switches between selecting and clearing according to allSelected, not according to
        // which toggles are on at the time.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hapticEnabled && systemVibrator != null) systemVibrator.vibrate(vibrationPattern, -1);

                // This click plays at rate 0.9, slightly lower in pitch than the other buttons.
                if (soundEnabled)
                    soundPool.play(soundId, 1, 1, 0, 0, .9F);

                // Set all values selected
                if (!allSelected) {

                    // rangeEmpty is set false ahead of refreshRangeText, which recomputes it
                    // anyway.
                    allSelected = true;

                    rangeEmpty = false;

                    // Zero to 12 are checked in every mode; in modes above 2, the toggles for 13
                    // to 20 keep their current states.
                    t0.setChecked(true);
                    t1.setChecked(true);
                    t2.setChecked(true);
                    t3.setChecked(true);
                    t4.setChecked(true);
                    t5.setChecked(true);
                    t6.setChecked(true);
                    t7.setChecked(true);
                    t8.setChecked(true);
                    t9.setChecked(true);
                    t10.setChecked(true);
                    t11.setChecked(true);
                    t12.setChecked(true);

                    // Up to 50 for modes below 3
                    if (rangeIndex < 3) {

                        t13.setChecked(true);
                        t14.setChecked(true);
                        t15.setChecked(true);
                        t16.setChecked(true);
                        t17.setChecked(true);
                        t18.setChecked(true);
                        t19.setChecked(true);
                        t20.setChecked(true);

                        t20s.setChecked(true);
                        t30s.setChecked(true);
                        t40s.setChecked(true);

                        // maxIndex is 23 in these modes, so all 24 flags, the tens included, are
                        // set.
                        for (int i = 0; i < maxIndex + 1; i++) {
                                selected[i] = true;
                        }
                    }

                    // Only zero to 12 for modes above 2
                    if (rangeIndex > 2) {

                        // Flags 13 to 20 are left as they were, matching their untouched toggles,
                        // so the label can still list them.
                        for (int i = 0; i <= 12; i++) {
                                selected[i] = true;
                        }
                    }

                    // Zero stays off for the primary range of mode 4
                    if (rangeIndex == 4 && isPrimary) {
                            // The invisible zero toggle was checked above, but its flag is cleared
                            // so the range still starts at 1. The 1 - 20 label then appears only
                            // if 13 to 20 are also on.
                            selected[0] = false;
                    }

                } else {

                    // Clear all values selected
                    if (allSelected) {

                        // Clearing unchecks every toggle, hidden ones included, and empties
                        // selected up to maxIndex. After that, Done shows the error toast until
                        // something is chosen, and back restores the saved label.
                        allSelected = false;
                        rangeEmpty = true;

                        t1.setChecked(false);
                        t2.setChecked(false);
                        t3.setChecked(false);
                        t4.setChecked(false);
                        t5.setChecked(false);
                        t6.setChecked(false);
                        t7.setChecked(false);
                        t8.setChecked(false);
                        t9.setChecked(false);
                        t10.setChecked(false);
                        t11.setChecked(false);
                        t12.setChecked(false);
                        t13.setChecked(false);
                        t14.setChecked(false);
                        t15.setChecked(false);
                        t16.setChecked(false);
                        t17.setChecked(false);
                        t18.setChecked(false);
                        t19.setChecked(false);
                        t20.setChecked(false);

                        t20s.setChecked(false);
                        t30s.setChecked(false);
                        t40s.setChecked(false);

                        t0.setChecked(false);

                        for (int i = 0; i < maxIndex + 1; i++) {
                                selected[i] = false;
                        }
                    }
                }

                // Rebuilds the label for either outcome; after clearing, the label becomes empty
                // and rangeEmpty stays true.
                refreshRangeText();

            }
        });


    }
}
