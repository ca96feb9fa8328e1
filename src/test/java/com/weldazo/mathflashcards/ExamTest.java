/*
 * Plays drills on the Exam screen reached from Main's Start button. It checks the cards dealt from
 * saved ranges, the counter, the keypad, scoring, stay-until-correct and repeat review, the timer,
 * the finish and exit dialogs, and the history file. Each test first writes the "settings"
 * preferences and then launches Main, because Main loads them into GameSettings before Start opens
 * Exam. Answers are typed digit by digit through the screen's keypad, and the right answer is
 * worked out from the card on screen. The history is the private file datafile.dat, made of
 * comma-ended entries.
 */
package com.weldazo.mathflashcards;

import static com.weldazo.mathflashcards.SetupTest.settings;
import static com.weldazo.mathflashcards.SetupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.weldazo.mathflashcardsFull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTextToast.class)
public class ExamTest {

    @Before
    public void setUp() {
        AppFlow.resetSettings();
        // Host set-up: media info for MediaPlayer.create, and a silent source for every new player,
        // so that start() on a player with none fails quietly as it does on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                // The listener cannot throw the checked IOException, so it is wrapped and the
                // player's creation fails at once.
                shadow.setDataSource(DataSource.toDataSource("silence"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Saves one operation's top or bottom range ("rangeTop" or "rangeBottom") as Setup does. */
    private static void range(String range, int mode, int... numbers) {
        // All 24 keys of the operation are written false first, so no number chosen by defaults or
        // earlier tests is left over. Indexes 0 to 20 are numbers, and 22 and 23 are the 31-40 and
        // 41-50 blocks, as tensBlocksAndMixedModesBuildEveryCard shows.
        SharedPreferences.Editor saved = settings().edit();
        for (int i = 0; i < 24; i++) {
            saved.putBoolean(range + mode + i, false);
        }
        for (int n : numbers) {
            saved.putBoolean(range + mode + n, true);
        }
        // commit writes at once, so the values are in place when Main loads them at launch.
        saved.commit();
    }

    /** Saves the operation and card count, starts Main, which loads the settings, and presses Start. */
    private static Exam start(int mode, int cards) {
        // In these tests "operators" 1 to 4 give addition, subtraction, multiplication and
        // division, and 6 mixes multiplication with division. "cards" 1, 2 and 3 give 20, 50 and
        // 100 cards, and 4 gives every card the ranges allow.
        settings().edit().putInt("operators", mode).putInt("cards", cards).commit();
        return AppFlow.open(AppFlow.launch().get(), R.id.buttonStart, Exam.class).get();
    }

    private static void type(Exam exam, int value) {
        for (char digit : String.valueOf(value).toCharArray()) {
            // digit - '0' turns the character into its index, so the digit '7' presses button7.
            exam.findViewById(new int[] {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                    R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9}[digit - '0']).performClick();
        }
    }

    private static void answer(Exam exam, int value) {
        type(exam, value);
        exam.findViewById(R.id.buttonEnter).performClick();
    }

    private static int top(Exam exam) {
        return Integer.parseInt(text(exam, R.id.topNum));
    }

    private static int bottom(Exam exam) {
        return Integer.parseInt(text(exam, R.id.bottomNum));
    }

    /** The right answer, worked out from the card the screen shows. */
    private static int solution(Exam exam) {
        // The operator is matched on the screen's signs: plus, minus sign U+2212, times U+00D7,
        // and otherwise division. Division is exact because the top shows the product, so 84 ÷ 7
        // gives 12.
        switch (text(exam, R.id.operator)) {
            case "+": return top(exam) + bottom(exam);
            case "\u2212": return top(exam) - bottom(exam);
            case "\u00d7": return top(exam) * bottom(exam);
            default: return top(exam) / bottom(exam);
        }
    }

    private static String history() throws IOException {
        // openFileInput throws FileNotFoundException when the file is missing, which fails the
        // test.
        try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("datafile.dat")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    private static String dialogText(int id) {
        // Reads from the most recent dialog, so each call must follow the dialog it checks.
        return text(ShadowDialog.getLatestDialog().findViewById(id));
    }

    @Test
    public void drillFromMainScoresAnswersAndSavesTheResult() throws IOException {
        // Turning off random order deals the cards in order. Turning off repeat means no review of
        // missed cards follows, so the drill ends after its two cards.
        settings().edit().putBoolean("random", false).putBoolean("repeat", false).commit();
        range("rangeTop", 1, 2, 3);
        range("rangeBottom", 1, 4);
        // Top {2, 3} with bottom {4} and every card chosen makes two cards, 2 + 4 then 3 + 4.
        Exam exam = start(1, 4);
        // Runs the main looper's pending tasks so the screen settles before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        // The first drill finishes with no history file yet.
        RuntimeEnvironment.getApplication().deleteFile("datafile.dat");

        assertEquals("1 of 2", text(exam, R.id.counter));
        String timeLeft = text(exam, R.id.timer);
        // Any reading from 1:00 to 2:59 passes, so the check does not depend on the exact count
        // shown.
        assertTrue(timeLeft.matches("[12]:\\d\\d"));
        assertEquals("2 + 4", top(exam) + " " + text(exam, R.id.operator) + " " + bottom(exam));
        answer(exam, 6);
        assertEquals("2 of 2", text(exam, R.id.counter));
        // 1 is wrong for 3 + 4, so the answer 7 is shown.
        answer(exam, 1);
        assertEquals("7", text(exam, R.id.showAnswer));

        assertEquals(exam.getString(R.string.exam_finished), dialogText(R.id.prompt_title));
        // One of two right makes 50 %. The time left equals the reading taken before answering,
        // because the paused looper's clock only moves when the test idles it.
        assertEquals("Score:  50 %\n\n1  correct,  1  wrong\nTotal:  2  cards\n\nTime left: " + timeLeft,
                dialogText(R.id.prompt_txt));
        // An entry holds the day, the hour padded to two places, the minutes with a or p, the
        // correct count, the total, the operator and the time left, then a comma.
        assertTrue(history().matches("\\w{3} [ 1]\\d:\\d\\d[ap] 1   2 \\+   " + timeLeft + ","));
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_yes).performClick();
        assertTrue(exam.isFinishing());
    }

    @Test
    public void keypadTakesThreeDigitsDeletesAndEnterNeedsAnAnswer() {
        Exam exam = start(3, 1);
        // The input stops at three digits, so 1234 shows "123".
        type(exam, 1234);
        assertEquals("123", text(exam, R.id.userInput));
        exam.findViewById(R.id.buttonDel).performClick();
        assertEquals("12", text(exam, R.id.userInput));
        exam.findViewById(R.id.buttonDel).performClick();
        exam.findViewById(R.id.buttonDel).performClick();
        // An emptied input shows a single space.
        assertEquals(" ", text(exam, R.id.userInput));

        // Enter with no answer only shows a toast: the drill stays on card 1 and nothing counts as
        // wrong.
        exam.findViewById(R.id.buttonEnter).performClick();
        assertEquals(exam.getString(R.string.exam_no_answer), ShadowToast.getTextOfLatestToast());
        assertEquals("1 of 20", text(exam, R.id.counter));
        assertEquals(0, exam.wrongCount);
    }

    @Test
    public void subtractionKeepsTheLargerOnTopAndDivisionShowsTheProduct() {
        range("rangeTop", 2, 3);
        range("rangeBottom", 2, 9);
        Exam exam = start(2, 2);
        // Top 3 and bottom 9 still show 9 − 3, with the larger number on top. Count choice 2 gives
        // 50 cards.
        assertEquals("9 \u2212 3", top(exam) + " " + text(exam, R.id.operator) + " " + bottom(exam));
        assertEquals("1 of 50", text(exam, R.id.counter));

        range("rangeTop", 4, 7);
        range("rangeBottom", 4, 12);
        exam = start(4, 3);
        // Division with 7 and 12 shows the product 84 on top, so the answer is 12.
        assertEquals("84 \u00f7 7", top(exam) + " " + text(exam, R.id.operator) + " " + bottom(exam));
        assertEquals("1 of 100", text(exam, R.id.counter));
        answer(exam, 12);
        assertEquals(1, exam.correctCount);
    }

    @Test
    public void tensBlocksAndMixedModesBuildEveryCard() {
        range("rangeTop", 1, 22);
        range("rangeBottom", 1, 1, 23);
        Exam exam = start(1, 4);
        // Top index 22 gives the ten numbers 31 to 40, and bottom 1 plus block 23 gives 1 and 41
        // to 50. That is 10 × 11 = 110 cards.
        assertEquals("1 of 110", text(exam, R.id.counter)); // 31 - 40 with 1 and 41 - 50
        assertTrue(top(exam) >= 31 && top(exam) <= 40);
        assertTrue(bottom(exam) == 1 || bottom(exam) >= 41 && bottom(exam) <= 50);

        range("rangeTop", 3, 2);
        range("rangeBottom", 3, 5, 6);
        range("rangeTop", 4, 3);
        range("rangeBottom", 4, 4);
        // Mode 6 takes multiplication's 2 × 5 and 2 × 6 and division's single 3-and-4 card: 3
        // cards, 2 of them multiplications.
        exam = start(6, 4);
        assertEquals("1 of 3", text(exam, R.id.counter));
        int multiplied = 0;
        for (int card = 0; card < 3; card++) {
            if (text(exam, R.id.operator).equals("\u00d7")) multiplied++;
            answer(exam, solution(exam));
        }
        assertEquals(2, multiplied);
        assertTrue(dialogText(R.id.prompt_txt).startsWith("Score:  100 %"));
    }

    @Test
    public void stayUntilCorrectGivesThreeTriesThenShowsTheAnswer() {
        // With stay-until-correct on, the card stays after two wrong tries and its answer stays
        // hidden.
        settings().edit().putBoolean("stay_until", true).commit();
        Exam exam = start(3, 1);
        int right = solution(exam);
        answer(exam, right + 1);
        answer(exam, right + 1);
        assertEquals("1 of 20", text(exam, R.id.counter));
        assertEquals(View.GONE, exam.findViewById(R.id.showAnswer).getVisibility());
        // The third try is right, so the drill moves on, but the card counts as wrong.
        answer(exam, right);
        assertEquals("2 of 20", text(exam, R.id.counter));
        assertEquals(0, exam.correctCount); // a card missed once no longer scores
        assertEquals(1, exam.wrongCount);

        right = solution(exam);
        answer(exam, right + 1);
        answer(exam, right + 1);
        // Three wrong tries move on and show the right answer.
        answer(exam, right + 1);
        assertEquals("3 of 20", text(exam, R.id.counter));
        assertEquals(String.valueOf(right), text(exam, R.id.showAnswer));
        assertEquals(2, exam.wrongCount);
    }

    @Test
    public void repeatMissedReviewsTheMissedCardsWithoutScoring() {
        range("rangeTop", 1, 1, 2);
        range("rangeBottom", 1, 1);
        // In order, the drill deals 1 + 1, answered wrong, then 2 + 1, answered right.
        settings().edit().putBoolean("random", false).commit();
        Exam exam = start(1, 4);
        answer(exam, 3); // 1 + 1 missed
        answer(exam, 3); // 2 + 1 right
        // The review then deals the one missed card again. Answering it right leaves the score at
        // 1 correct, 1 wrong.
        assertEquals("1 of 1", text(exam, R.id.counter));
        assertEquals("1 + 1", top(exam) + " " + text(exam, R.id.operator) + " " + bottom(exam));
        answer(exam, 2);
        assertTrue(dialogText(R.id.prompt_txt).startsWith("Score:  50 %\n\n1  correct,  1  wrong"));
    }

    @Test
    public void timeUpEndsTheDrillAndRecordsNoTimeLeft() throws IOException {
        // A one-minute limit. Idling 61 seconds runs past it, so the timer stops at 0:00, the
        // time-up dialog opens and the history records 0:00.
        settings().edit().putInt("time", 1).commit();
        Exam exam = start(3, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("0:00", text(exam, R.id.timer));
        assertEquals(exam.getString(R.string.exam_timeUp), dialogText(R.id.prompt_title));
        assertTrue(dialogText(R.id.prompt_txt).endsWith("Time left: 0:00"));
        assertTrue(history().endsWith("0:00,"));
    }

    @Test
    public void historyKeepsTheNewestFiftyEntries() throws IOException {
        // With the timer off, the entry records "--" in place of the time left.
        settings().edit().putBoolean("use_timer", false).commit();
        range("rangeTop", 1, 1);
        range("rangeBottom", 1, 1);
        Context context = RuntimeEnvironment.getApplication();
        try (OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput("datafile.dat", Context.MODE_PRIVATE))) {
            // Fills the history with 50 entries, "Mon 10:00a 0," up to "Mon 10:09a 49,".
            for (int i = 0; i < 50; i++) {
                out.write("Mon 10:0" + (i % 10) + "a " + i + ",");
            }
        }
        Exam exam = start(1, 4);
        answer(exam, 2);
        // After one more drill there are still 50 entries. The oldest, entry 0, is dropped, and
        // the new one, 1 of 1 addition untimed, comes last.
        String[] entries = history().split(",");
        assertEquals(50, entries.length);
        assertEquals("Mon 10:01a 1", entries[0]);
        assertTrue(entries[49].endsWith(" 1   1 +    --"));
    }

    @Test
    public void backAsksBeforeLeavingAndYesLeavesWithoutAnEntry() throws IOException {
        Exam exam = start(3, 1);
        // Back opens the exit prompt. No closes it and the drill goes on.
        exam.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(exam.getString(R.string.exam_exitPrompt), dialogText(R.id.prompt_txt));
        prompt.findViewById(R.id.prompt_no).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(exam.isFinishing());

        exam.onBackPressed();
        // Yes finishes the screen, and the history reads back empty, so leaving writes no entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_yes).performClick();
        assertTrue(exam.isFinishing());
        assertEquals("", history());
    }
}
