/*
 * Checks the Scores screen, which lists the entries of datafile.dat: rows newest first with a
 * percent column, and an empty list for an empty or missing file. It also checks that Clear
 * empties the file only after Yes, and that Rate opens the paid store link or falls back to the
 * paid web page. Tests write the file directly in the entry format Exam saves, then open Scores
 * from Main.
 */
package com.weldazo.mathflashcards;

import static com.weldazo.mathflashcards.SetupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.weldazo.mathflashcardsFull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStreamWriter;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    /** Two drills as Exam.saveHistoryEntry writes them: 7 of 10 additions, then 18 of 20 mixed +/-, untimed. */
    private static final String HISTORY = "Mon  1:05p 7   10 +  1:23,Tue 12:30a 18  20+\u2212   --,";

    /**
     * Set before each test and used to write, delete and check the history file.
     */
    private Context context;

    @Before
    public void setUp() {
        AppFlow.resetSettings();
        context = RuntimeEnvironment.getApplication();
    }

    private void writeHistory(String data) throws IOException {
        try (OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput("datafile.dat", Context.MODE_PRIVATE))) {
            out.write(data);
        }
    }

    private static Scores openScores() {
        return AppFlow.open(AppFlow.launch().get(), R.id.buttonScores, Scores.class).get();
    }

    private static ListView list(Scores scores) {
        return scores.findViewById(R.id.listview);
    }

    private static String row(Scores scores, int position) {
        ListView list = list(scores);
        // A null convertView makes the adapter build a fresh row. Cells item2 to item6 are joined
        // with '|' so that one string shows the padding of each field.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder cells = new StringBuilder();
        for (int id : new int[] {R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6}) {
            cells.append('|').append(text(row.findViewById(id)));
        }
        return cells.toString();
    }

    @Test
    public void historyIsListedNewestFirstWithThePercent() throws IOException {
        writeHistory(HISTORY);
        Scores scores = openScores();
        assertEquals(2, list(scores).getAdapter().getCount());
        // The second entry comes first. Fields keep their stored spacing, and the percent 90 is 18
        // of 20.
        assertEquals("|Tue 12:30a|18 |20+\u2212 |90| --", row(scores, 0));
        assertEquals("|Mon  1:05p|7  |10 + |70|1:23", row(scores, 1));

        scores.findViewById(R.id.buttonDone).performClick();
        assertTrue(scores.isFinishing());
    }

    @Test
    public void emptyOrMissingHistoryShowsAnEmptyList() {
        // With no history written in this test the list is empty. After deleting the file, a
        // Scores started directly still shows no rows.
        assertEquals(0, list(openScores()).getAdapter().getCount());
        context.deleteFile("datafile.dat");
        assertEquals(0, list(Robolectric.buildActivity(Scores.class).setup().get()).getAdapter().getCount());
    }

    @Test
    public void clearAsksAndOnlyYesEmptiesTheHistory() throws IOException {
        writeHistory(HISTORY);
        Scores scores = openScores();
        scores.findViewById(R.id.buttonClear).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(scores.getString(R.string.scores_clear_title), text(prompt.findViewById(R.id.prompt_title)));
        assertEquals(scores.getString(R.string.scores_clear_text), text(prompt.findViewById(R.id.prompt_txt)));
        // No closes the prompt and both rows stay.
        prompt.findViewById(R.id.prompt_no).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(2, list(scores).getAdapter().getCount());

        scores.findViewById(R.id.buttonClear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_yes).performClick();
        assertEquals(0, list(scores).getAdapter().getCount());
        // Yes empties the list and leaves the file in place with length zero.
        assertEquals(0, context.getFileStreamPath("datafile.dat").length());
        assertTrue(context.getFileStreamPath("datafile.dat").exists());
    }

    @Test
    public void rateOpensThePaidStoreLinkOrFallsBackToItsWebPage() {
        // Starting an activity for an intent that no activity resolves now fails, so Rate must
        // choose a link that some app handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String market = context.getString(R.string.appMarketLinkPaid);
        String web = context.getString(R.string.appWebLinkPaid);
        // With only the web link handled, Rate opens the web page.
        handle(web);
        Scores scores = openScores();
        scores.findViewById(R.id.buttonRate).performClick();
        assertEquals(Uri.parse(web), shadowOf(scores).getNextStartedActivity().getData());

        // Once the market link is handled as well, Rate opens it with ACTION_VIEW in preference to
        // the web page.
        handle(market);
        scores.findViewById(R.id.buttonRate).performClick();
        Intent opened = shadowOf(scores).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(market), opened.getData());
    }

    /** Host set-up: an installed app that handles the link. */
    private void handle(String link) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "store";
        handler.activityInfo.name = "store.View";
        // The handler is registered for a VIEW intent with exactly this Uri, so only that link
        // resolves.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), handler);
    }
}
