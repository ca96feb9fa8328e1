/*
 * Lets the user pick the flashcard options: operator mode (1 to 4 for one operator, 5 for addition
 * with subtraction, 6 for multiplication with division), card count, timer length, order, repeat,
 * sound, voice and animation. Saved values are read into the activity's fields first, and the
 * controls are then set from those fields. After that, click and check listeners keep the fields
 * up to date, and most of them also write through to the GameSettings statics at once.
 * saveSettings persists everything on Done or Back. Editing a number range is handed to EditRange
 * through the static editTopRange flag, and onResume refreshes the range labels and the derived
 * timer when the user comes back.
 */
package com.weldazo.mathflashcards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldazo.mathflashcardsFull.R;

import static com.weldazo.mathflashcards.GameSettings.animationsEnabled;
import static com.weldazo.mathflashcards.GameSettings.cardCount;
import static com.weldazo.mathflashcards.GameSettings.editTopRange;
import static com.weldazo.mathflashcards.GameSettings.numRangeBottom;
import static com.weldazo.mathflashcards.GameSettings.numRangeTop;
import static com.weldazo.mathflashcards.GameSettings.operatorsMode;
import static com.weldazo.mathflashcards.GameSettings.randomOrder;
import static com.weldazo.mathflashcards.GameSettings.rangeBottom;
import static com.weldazo.mathflashcards.GameSettings.rangeTop;
import static com.weldazo.mathflashcards.GameSettings.repeatMode;
import static com.weldazo.mathflashcards.GameSettings.showCorrect;
import static com.weldazo.mathflashcards.GameSettings.soundsEnabled;
import static com.weldazo.mathflashcards.GameSettings.timeLimit;
import static com.weldazo.mathflashcards.GameSettings.voiceEnabled;

/**
 * Settings screen. It loads the saved options into fields and controls, lets the user change them,
 * and writes them back to the "settings" preferences and GameSettings on Done or Back.
 */
public class Setup extends Activity {
    /**
     * Working copies of the options. They are filled by loadSettings, changed by the listeners and
     * written out by saveSettings.
     */
    boolean useTimer, sounds, anim, random, show, voice, stayUntil, repeat;
    /**
     * operators holds the mode from 1 to 6 and cards holds the card choice from 1 to 4, where 4 is
     * the all-cards choice that derives the timer. The sound ids are the handles returned by
     * soundPool.load.
     */
    int cards, operators, time, button30SoundId, button29SoundId, flipSoundId, flipDualSoundId;
    /**
     * Upper bound for the timer. computeTimer clamps to it, and the increment and decrement
     * buttons wrap around at it.
     */
    static int maxTimerValue = 30;
    /**
     * Static, so a pool made by an earlier instance of this screen is still reachable and onCreate
     * can release it before making a new one.
     */
    static SoundPool soundPool;
    /**
     * Vibration pattern of no delay followed by 25 ms on. It is always played with repeat index
     * -1, so it runs once.
     */
    long[] vibratePattern = {0, 25};

    private ToggleButton addToggle, subtractToggle, multiplyToggle, divideToggle, addSubToggle, multDivToggle, twentyCardsToggle, fiftyCardsToggle, hundredCardsToggle, allCardsToggle;
    private CheckBox timerCheck, randomCheck, showCorrectCheck, stayUntilCheck, repeatCheck, soundsCheck, voiceCheck, animCheck;
    /**
     * Taken from the system haptic feedback setting in onCreate, and it gates every vibrate call
     * in the listeners.
     */
    boolean hapticFeedback;
    /**
     * Highest range position, so each operator's top and bottom range has positions 0 to 23 for
     * loading and saving.
     */
    int maxRangeValue = 23;

    // Timer length follows the number of cards the selected ranges produce
    @SuppressLint("SetTextI18n")
    void computeTimer() {
        // opt and secondOpt pick which operator's ranges are counted. X_SIZE is how many
        // positions, starting at 0, are counted for each range.
        int opt = operators, secondOpt = operators, X_SIZE = 21;
        EditText numTimer = findViewById(R.id.editTimer);

        // Multiplication and division count only positions 0 to 12, and that also holds for mode
        // 6. Addition and subtraction count positions 0 to 20.
        if(operators == 3 || operators == 4)
            X_SIZE = 13;
        // The combined modes have no range of their own, so they count the ranges of both of their
        // single operators.
        if(operators == 5) {
            opt = 1;
            secondOpt = 2;
        }
        if(operators == 6) {
            opt = 3;
            secondOpt = 4;
        }

        int total = 0, topCount = 0, bottomCount = 0;

        // Counts the selected positions in the top and bottom ranges. In the combined modes both
        // operators add to the same two counters.
        for (int x = 0; x < X_SIZE; x++) {
            if (rangeTop[opt][x])
                topCount++;
            if (rangeBottom[opt][x])
                bottomCount++;

            if(operators == 5 || operators == 6) {
                if (rangeTop[secondOpt][x])
                    topCount++;
                if (rangeBottom[secondOpt][x])
                    bottomCount++;
            }
        }

        // The card total is the product of the two counts. With the multiplication defaults of 13
        // top and 13 bottom positions this gives 169. In mode 5 with every addition and
        // subtraction position set, the counts are 42 and 42, which gives 1764.
        total = topCount * bottomCount;
        // One timer unit for every 10 cards, rounded to the nearest unit: 169 becomes 16.9 and
        // then 17. For division with its defaults, position 0 of the top range is off, so 12 times
        // 13 gives 156, then 15.6, then 16.
        time = Math.round((float) total / 10.0f);

        // Clamps the timer to the range 1 to maxTimerValue. No selected positions gives a total of
        // 0, which is raised to 1. Totals of 305 and above would round past 30, so they are capped
        // at 30, as the 1764 example is.
        if (time < 1)
            time = 1;
        if (time > maxTimerValue)
            time = maxTimerValue;

        // Only the on-screen field is updated here. The value reaches preferences and GameSettings
        // through saveSettings.
        numTimer.setText("" + time);
    }

    /**
     * Reads every saved option, falling back to the current GameSettings values for the simple settings
     * and to fixed defaults for the ranges. It must run after setContentView because computeTimer
     * touches a view.
     */
    void loadSettings() {
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Each fallback is the current GameSettings value. A key that was never saved therefore
        // keeps whatever GameSettings already holds.
        operators = settings.getInt("operators", operatorsMode);
        cards = settings.getInt("cards", cardCount);
        useTimer = settings.getBoolean("use_timer", GameSettings.useTimer);
        time = settings.getInt("time", timeLimit);
        random = settings.getBoolean("random", randomOrder);
        stayUntil = settings.getBoolean("stay_until", GameSettings.stayUntil);
        repeat = settings.getBoolean("repeat", repeatMode);
        sounds = settings.getBoolean("sounds", soundsEnabled);
        voice = settings.getBoolean("voice", voiceEnabled);
        anim = settings.getBoolean("anim", animationsEnabled);
        show = settings.getBoolean("show_correct", showCorrect);

        // The labels for operators 1 and 2 share one default. Operators 3 and 4 get separate
        // defaults just below.
        for(int x = 1; x < 3; x++) {
            numRangeTop[x] = settings.getString("numRangeTop"+x, "All: 0 - 50");
            numRangeBottom[x] = settings.getString("numRangeBottom"+x, "All: 0 - 50");
        }

        numRangeTop[3] = settings.getString("numRangeTop3", "0 - 12");
        numRangeBottom[3] = settings.getString("numRangeBottom3", "0 - 12");
        numRangeTop[4] = settings.getString("numRangeTop4", "1 - 12");
        numRangeBottom[4] = settings.getString("numRangeBottom4", "0 - 12");

        // Loads the top and bottom selection flags for operators 1 to 4 at positions 0 to
        // maxRangeValue. If nothing is saved, every position is on for operators 1 and 2, but only
        // positions 0 to 12 are on for operators 3 and 4.
        for (int x = 1; x < 5; x++)
            for (int y = 0; y < maxRangeValue + 1; y++) {
                if(x > 2 && y > 12) {
                    rangeTop[x][y] = settings.getBoolean("rangeTop" + x + y, false);
                    rangeBottom[x][y] = settings.getBoolean("rangeBottom" + x + y, false);
                } else {
                    rangeTop[x][y] = settings.getBoolean("rangeTop" + x + y, true);
                    rangeBottom[x][y] = settings.getBoolean("rangeBottom" + x + y, true);
                }
            }

        // Top position 0 for operator 4 is turned off after every load, so a saved true there
        // never takes effect. This is why the division example above counts 12 top positions.
        rangeTop[4][0] = false;

        // The all-cards choice derives its timer from the ranges just loaded, which replaces the
        // saved time.
        if(cards == 4)
            computeTimer();
    }

    /**
     * Persists all options and mirrors them into GameSettings. It reads the checkboxes, so
     * onCreate must have assigned them before this runs.
     */
    void saveSettings() {
        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // These seven flags are taken from the checkboxes, not from the fields the listeners keep.
        // Voice is not read back from its checkbox and uses the field maintained by the voiceCheck
        // listener.
        if(timerCheck.isChecked())
            useTimer = true;
        else
            useTimer = false;

        if(soundsCheck.isChecked())
            sounds = true;
        else
            sounds = false;

        if(animCheck.isChecked())
            anim = true;
        else
            anim = false;

        if(randomCheck.isChecked())
            random = true;
        else
            random = false;

        if(stayUntilCheck.isChecked())
            stayUntil = true;
        else
            stayUntil = false;

        if(repeatCheck.isChecked())
            repeat = true;
        else
            repeat = false;

        if(showCorrectCheck.isChecked())
            show = true;
        else
            show = false;

        editor.putInt("operators", operators);
        editor.putInt("cards", cards);
        editor.putBoolean("use_timer", useTimer);
        editor.putInt("time", time);
        editor.putBoolean("show_correct", show);
        editor.putBoolean("random", random);
        editor.putBoolean("stay_until", stayUntil);
        editor.putBoolean("repeat", repeat);
        editor.putBoolean("sounds", sounds);
        editor.putBoolean("voice", voice);
        editor.putBoolean("anim", anim);

        // Saves the range label strings for all four single operators. Modes 5 and 6 have no
        // labels of their own.
        for(int x = 1; x < 5; x++) {
            editor.putString("numRangeTop"+x, numRangeTop[x]);
            editor.putString("numRangeBottom"+x, numRangeBottom[x]);
        }

        // Each key joins the operator digit and the position. For example, operator 3 at position
        // 12 gives "rangeTop312". Because the operator is always a single digit, no two keys
        // collide.
        for (int x = 1; x < 5; x++)
            for (int y = 0; y < maxRangeValue+1; y++) {
                editor.putBoolean("rangeTop" + x + y, rangeTop[x][y]);
                editor.putBoolean("rangeBottom" + x + y, rangeBottom[x][y]);
            }

        // apply() commits to the in-memory preferences at once and writes to disk in the
        // background. The GameSettings statics below are updated directly so other screens see the new values
        // without rereading.
        editor.apply();

        // Mirrors the saved values into the shared statics so that other screens see them without
        // reading preferences again.
        operatorsMode = operators;
        cardCount = cards;
        timeLimit = time;
        GameSettings.useTimer = useTimer;
        GameSettings.stayUntil = stayUntil;
        repeatMode = repeat;
        soundsEnabled = sounds;
        voiceEnabled = voice;
        animationsEnabled = anim;
        randomOrder = random;
        showCorrect = show;
    }

    /**
     * Shows the current operator's range strings in the two labels, narrowing the text when it is
     * long on some layout sizes. It also runs from onResume, which picks up labels changed in
     * EditRange.
     */
    void updateRangeLabels() {
        // Modes 5 and 6 have no single pair of ranges, so the labels keep the multi-set text that
        // was set when the mode was chosen.
        if(operators > 4)
            return;

        TextView topSet = findViewById(R.id.topSet);
        TextView bottomSet = findViewById(R.id.bottomSet);
        LinearLayout setupView = findViewById(R.id.setupLayout);
        // The size is read from the layout's tag. The tag must be set, because toString is called
        // on it directly.
        String viewSize = setupView.getTag().toString();

        // Only these three layout tags get the narrowing. With any other tag the labels keep their
        // current scale.
        if(viewSize.equals("default") || viewSize.equals("small") || viewSize.equals("long")) {
            int topTextLength, bottomTextLength;

            topTextLength = numRangeTop[operators].length();
            bottomTextLength = numRangeBottom[operators].length();

            // Resets the scale first, so a short string shown after a long one is not left
            // narrowed.
            topSet.setTextScaleX(1.0f);
            bottomSet.setTextScaleX(1.0f);

            // Lengths of 34 to 45 characters get a scale of 0.7. From 46 characters on, both
            // checks pass and the second one leaves 0.6. For example, a 50-character label ends at
            // 0.6.
            if(topTextLength > 33)
                topSet.setTextScaleX(0.7f);
            if(topTextLength > 45)
                topSet.setTextScaleX(0.6f);

            if(bottomTextLength > 33)
                bottomSet.setTextScaleX(0.7f);
            if(bottomTextLength > 45)
                bottomSet.setTextScaleX(0.6f);
        }

        topSet.setText(numRangeTop[operators]);
        bottomSet.setText(numRangeBottom[operators]);
    }

    @Override
    public void onBackPressed() {
        // Back saves just as Done does, so leaving the screen either way keeps the changes.
        saveSettings();

        finish();
        // A zero animation pair closes the screen without a transition. The same pair is used for
        // every screen change in this activity.
        overridePendingTransition(0, 0);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls have to come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setup);

        final Vibrator vibratorService = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Releases the pool left by an earlier visit before the static is overwritten.
        if (soundPool != null) soundPool.release(); // the pool of an earlier visit
        // Two streams, so the combined-mode buttons can play their two sounds together.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

        // load returns the ids that play needs. The listeners play these ids only when sounds is
        // true.
        button30SoundId = soundPool.load(this,R.raw.snd_button30,1);
        button29SoundId = soundPool.load(this,R.raw.snd_button29,1);
        flipSoundId = soundPool.load(this,R.raw.snd_flip,1);
        flipDualSoundId = soundPool.load(this,R.raw.snd_flipdual,1);

        addToggle = findViewById(R.id.buttonAdd);
        subtractToggle = findViewById(R.id.buttonSubtract);
        multiplyToggle = findViewById(R.id.buttonMultiply);
        divideToggle = findViewById(R.id.buttonDivide);
        addSubToggle = findViewById(R.id.radioAddSub);
        multDivToggle = findViewById(R.id.radioMultDiv);
        twentyCardsToggle = findViewById(R.id.button20);
        fiftyCardsToggle = findViewById(R.id.button50);
        hundredCardsToggle = findViewById(R.id.button100);
        allCardsToggle = findViewById(R.id.buttonAll);
        timerCheck = findViewById(R.id.checkTimer);
        showCorrectCheck = findViewById(R.id.checkShow);
        randomCheck = findViewById(R.id.checkRandom);
        stayUntilCheck = findViewById(R.id.checkStayUntil);
        repeatCheck = findViewById(R.id.checkRepeat);
        soundsCheck = findViewById(R.id.checkSounds);
        voiceCheck = findViewById(R.id.checkVoice);
        animCheck = findViewById(R.id.checkAnim);
        final Button incButton = findViewById(R.id.buttonInc);
        final Button decButton = findViewById(R.id.buttonDec);
        final EditText timerText = findViewById(R.id.editTimer);
        final TextView topSet = findViewById(R.id.topSet);
        final TextView bottomSet = findViewById(R.id.bottomSet);
        final Button editTopButton = findViewById(R.id.editTop);
        final Button editBottomButton = findViewById(R.id.editBottom);
        final Button doneButton = findViewById(R.id.buttonDone);

        // Turns off the system click sound on every control, because the listeners play their own
        // sounds when sounds is on.
        addToggle.setSoundEffectsEnabled(false);
        subtractToggle.setSoundEffectsEnabled(false);
        multiplyToggle.setSoundEffectsEnabled(false);
        divideToggle.setSoundEffectsEnabled(false);
        addSubToggle.setSoundEffectsEnabled(false);
        multDivToggle.setSoundEffectsEnabled(false);
        twentyCardsToggle.setSoundEffectsEnabled(false);
        fiftyCardsToggle.setSoundEffectsEnabled(false);
        hundredCardsToggle.setSoundEffectsEnabled(false);
        allCardsToggle.setSoundEffectsEnabled(false);
        timerCheck.setSoundEffectsEnabled(false);
        showCorrectCheck.setSoundEffectsEnabled(false);
        randomCheck.setSoundEffectsEnabled(false);
        stayUntilCheck.setSoundEffectsEnabled(false);
        repeatCheck.setSoundEffectsEnabled(false);
        soundsCheck.setSoundEffectsEnabled(false);
        voiceCheck.setSoundEffectsEnabled(false);
        animCheck.setSoundEffectsEnabled(false);
        incButton.setSoundEffectsEnabled(false);
        decButton.setSoundEffectsEnabled(false);
        timerText.setSoundEffectsEnabled(false);
        editTopButton.setSoundEffectsEnabled(false);
        editBottomButton.setSoundEffectsEnabled(false);
        doneButton.setSoundEffectsEnabled(false);

        // Reads the system haptic setting. A missing value counts as 0, so vibration stays off.
        int hapticSet = Settings.System.getInt(Setup.this.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        if(hapticSet == 1)
            hapticFeedback = true;
        else
            hapticFeedback = false;

        Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/squeaky.otf");
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setTypeface(titleFont);

        // Must run after the views are found and the layout is set, because computeTimer writes
        // into the timer field.
        loadSettings();

        String setString = getString(R.string.setup_multi_set);

        // Checks the toggle for the saved mode. Modes 5 and 6 also check both of their
        // single-operator toggles and disable the range editors.
        if (operators == 1)
            addToggle.setChecked(true);
        if (operators == 2)
            subtractToggle.setChecked(true);
        if (operators == 3)
            multiplyToggle.setChecked(true);
        if (operators == 4)
            divideToggle.setChecked(true);
        if (operators == 5) {
            addSubToggle.setChecked(true);
            addToggle.setChecked(true);
            subtractToggle.setChecked(true);
            editTopButton.setEnabled(false);
            editBottomButton.setEnabled(false);
            topSet.setText(Html.fromHtml("<i>" + setString + "</i>"));
            bottomSet.setText("- - - - -");
        }
        if (operators == 6) {
            multDivToggle.setChecked(true);
            multiplyToggle.setChecked(true);
            divideToggle.setChecked(true);
            editTopButton.setEnabled(false);
            editBottomButton.setEnabled(false);
            topSet.setText(Html.fromHtml("<i>" + setString + "</i>"));
            bottomSet.setText("- - - - -");
        }

        // Checks the toggle for the saved card choice. A value outside 1 to 4 leaves all four
        // unchecked.
        if (cards == 1)
            twentyCardsToggle.setChecked(true);
        if (cards == 2)
            fiftyCardsToggle.setChecked(true);
        if (cards == 3)
            hundredCardsToggle.setChecked(true);
        if (cards == 4)
            allCardsToggle.setChecked(true);

        // For a single-operator mode the labels show the saved range strings. onResume later
        // applies the narrowing through updateRangeLabels.
        if(operators < 5) {
            topSet.setText(numRangeTop[operators]);
            bottomSet.setText(numRangeBottom[operators]);
        }
        timerText.setText("" + time);

        // The increment, decrement and timer field are usable only while the timer is on. The
        // timerCheck listener keeps this in step later.
        if (useTimer) {
            timerCheck.setChecked(true);
            timerText.setEnabled(true);
            incButton.setEnabled(true);
            decButton.setEnabled(true);
        } else {
            timerCheck.setChecked(false);
            timerText.setEnabled(false);
            incButton.setEnabled(false);
            decButton.setEnabled(false);
        }

        // These initial setChecked calls run before any listener is attached, so restoring state
        // does not play sounds or vibrate.
        if (random)
            randomCheck.setChecked(true);
        else
            randomCheck.setChecked(false);

        if (show)
            showCorrectCheck.setChecked(true);
        else
            showCorrectCheck.setChecked(false);

        if(stayUntil)
            stayUntilCheck.setChecked(true);
        else
            stayUntilCheck.setChecked(false);

        if(repeat)
            repeatCheck.setChecked(true);
        else
            repeatCheck.setChecked(false);

        // With sounds off, the voice box is disabled and unchecked, but the voice field keeps its
        // value. A later save therefore still writes the old voice value.
        if (sounds) {
            soundsCheck.setChecked(true);

            if (voice) {
                voiceCheck.setChecked(true);
            }
            else
                voiceCheck.setChecked(false);
        } else {
            soundsCheck.setChecked(false);
            voiceCheck.setEnabled(false);
            voiceCheck.setChecked(false);
        }

        if (anim) {
            animCheck.setChecked(true);
        } else
            animCheck.setChecked(false);

        // The four single-operator listeners follow the same steps. Each one sets the mode both
        // here and in GameSettings, checks only its own toggle, enables range editing, refreshes
        // the labels, recomputes the timer for the all-cards choice, and then gives feedback.
        addToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static is updated at once, before any save, so other code reading
                // operatorsMode sees the new mode straight away.
                operatorsMode = 1;
                operators = 1;
                addToggle.setChecked(true);
                subtractToggle.setChecked(false);
                multiplyToggle.setChecked(false);
                divideToggle.setChecked(false);
                addSubToggle.setChecked(false);
                multDivToggle.setChecked(false);
                editTopButton.setEnabled(true);
                editBottomButton.setEnabled(true);

                // Goes through updateRangeLabels, so a long addition label is narrowed on the
                // layout sizes that support it.
                updateRangeLabels();

                // Only the all-cards choice ties the timer to the ranges. The other card choices
                // keep their fixed times.
                if(cards == 4)
                    computeTimer();

                // The Vibrator service may be null, so it is checked before every vibrate call.
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(flipSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                // Plays the touch animation on the toggle that was tapped.
                ToggleButton add = findViewById(R.id.buttonAdd);
                Animation scale = AnimationUtils.loadAnimation(Setup.this, R.anim.touch_card);
                add.startAnimation(scale);
            }
        });

        subtractToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operatorsMode = 2;
                operators = 2;
                subtractToggle.setChecked(true);
                addToggle.setChecked(false);
                multiplyToggle.setChecked(false);
                divideToggle.setChecked(false);
                addSubToggle.setChecked(false);
                multDivToggle.setChecked(false);
                editTopButton.setEnabled(true);
                editBottomButton.setEnabled(true);

                updateRangeLabels();

                if(cards == 4)
                    computeTimer();

                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(flipSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                ToggleButton subtract = findViewById(R.id.buttonSubtract);
                Animation scale = AnimationUtils.loadAnimation(Setup.this, R.anim.touch_card);
                subtract.startAnimation(scale);
            }
        });

        multiplyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operatorsMode = 3;
                operators = 3;
                multiplyToggle.setChecked(true);
                subtractToggle.setChecked(false);
                addToggle.setChecked(false);
                divideToggle.setChecked(false);
                addSubToggle.setChecked(false);
                multDivToggle.setChecked(false);
                editTopButton.setEnabled(true);
                editBottomButton.setEnabled(true);

                // Multiplication sets the labels directly and resets the scale to 1.0. This skips
                // updateRangeLabels and its narrowing for this mode.
                topSet.setText(numRangeTop[3]);
                bottomSet.setText(numRangeBottom[3]);

                topSet.setTextScaleX(1.0f);
                bottomSet.setTextScaleX(1.0f);

                if(cards == 4)
                    computeTimer();

                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(flipSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                ToggleButton multiply = findViewById(R.id.buttonMultiply);
                Animation scale = AnimationUtils.loadAnimation(Setup.this, R.anim.touch_card);
                multiply.startAnimation(scale);
            }
        });

        divideToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operatorsMode = 4;
                operators = 4;
                divideToggle.setChecked(true);
                subtractToggle.setChecked(false);
                multiplyToggle.setChecked(false);
                addToggle.setChecked(false);
                addSubToggle.setChecked(false);
                multDivToggle.setChecked(false);
                editTopButton.setEnabled(true);
                editBottomButton.setEnabled(true);

                // Division is handled the same way as multiplication: the labels are set directly
                // and the scale is reset.
                topSet.setText(numRangeTop[4]);
                bottomSet.setText(numRangeBottom[4]);

                topSet.setTextScaleX(1.0f);
                bottomSet.setTextScaleX(1.0f);

                if(cards == 4)
                    computeTimer();

                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(flipSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                ToggleButton divide = findViewById(R.id.buttonDivide);
                Animation scale = AnimationUtils.loadAnimation(Setup.this, R.anim.touch_card);
                divide.startAnimation(scale);
            }
        });

        // Selects mode 5. It checks the combined toggle together with the addition and subtraction
        // toggles, disables both range editors and shows the multi-set text.
        addSubToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operatorsMode = 5;
                operators = 5;
                addSubToggle.setChecked(true);
                addToggle.setChecked(true);
                subtractToggle.setChecked(true);
                multiplyToggle.setChecked(false);
                divideToggle.setChecked(false);
                multDivToggle.setChecked(false);
                editTopButton.setEnabled(false);
                editBottomButton.setEnabled(false);

                topSet.setTextScaleX(1.0f);
                bottomSet.setTextScaleX(1.0f);

                // The text is wrapped in italic markup and rendered by Html.fromHtml, as onCreate
                // does for a saved combined mode.
                String multiSetString = getString(R.string.setup_multi_set);
                topSet.setText(Html.fromHtml("<I>" + multiSetString + "</I>"));
                bottomSet.setText("- - - - -");

                if(cards == 4)
                    computeTimer();

                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    // Two sounds start together. This fits in the two-stream pool.
                    soundPool.play(button29SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                    soundPool.play(flipDualSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                ToggleButton add = findViewById(R.id.buttonAdd);
                ToggleButton subtract = findViewById(R.id.buttonSubtract);
                Animation scale = AnimationUtils.loadAnimation(Setup.this, R.anim.touch_card);
                // A single loaded Animation instance is started on both toggles.
                add.startAnimation(scale);
                subtract.startAnimation(scale);
            }
        });

        // Mode 6 mirrors mode 5, with multiplication and division in place of addition and
        // subtraction.
        multDivToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operatorsMode = 6;
                operators = 6;
                multDivToggle.setChecked(true);
                addSubToggle.setChecked(false);
                addToggle.setChecked(false);
                subtractToggle.setChecked(false);
                multiplyToggle.setChecked(true);
                divideToggle.setChecked(true);
                editTopButton.setEnabled(false);
                editBottomButton.setEnabled(false);

                topSet.setTextScaleX(1.0f);
                bottomSet.setTextScaleX(1.0f);

                String multiSetString = getString(R.string.setup_multi_set);
                topSet.setText(Html.fromHtml("<i>" + multiSetString + "</i>"));
                bottomSet.setText("- - - - -");

                if(cards == 4)
                    computeTimer();

                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button29SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                    soundPool.play(flipDualSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                ToggleButton multiply = findViewById(R.id.buttonMultiply);
                ToggleButton divide = findViewById(R.id.buttonDivide);
                Animation scale = AnimationUtils.loadAnimation(Setup.this, R.anim.touch_card);
                multiply.startAnimation(scale);
                divide.startAnimation(scale);
            }
        });

        editTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button30SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                // editTopRange tells EditRange which range to edit: true for the top range, false
                // for the bottom one. soundsEnabled is synced first because the checkbox state
                // may not be saved yet.
                editTopRange = true;
                soundsEnabled = sounds;
                Intent intent = new Intent();
                intent.setClass(Setup.this, EditRange.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        editBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button30SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                // The same as the top editor, except that false selects the bottom range for
                // EditRange.
                editTopRange = false;
                soundsEnabled = sounds;
                Intent intent = new Intent();
                intent.setClass(Setup.this, EditRange.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // The fixed-count choices set fixed timer values: 2 for the twenty-card toggle, 5 for
        // fifty and 10 for a hundred. Each one unchecks the other three toggles.
        twentyCardsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button30SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                cards = 1;
                fiftyCardsToggle.setChecked(false);
                hundredCardsToggle.setChecked(false);
                allCardsToggle.setChecked(false);
                twentyCardsToggle.setChecked(true);
                // This value replaces any timer the user entered. The user can still change it
                // with the increment and decrement buttons.
                time = 2;
                EditText numTimer = findViewById(R.id.editTimer);
                numTimer.setText("" + time);
            }
        });

        fiftyCardsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button30SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                cards = 2;
                twentyCardsToggle.setChecked(false);
                hundredCardsToggle.setChecked(false);
                allCardsToggle.setChecked(false);
                fiftyCardsToggle.setChecked(true);
                time = 5;
                EditText numTimer = findViewById(R.id.editTimer);
                numTimer.setText("" + time);
            }
        });

        hundredCardsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button30SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                cards = 3;
                twentyCardsToggle.setChecked(false);
                fiftyCardsToggle.setChecked(false);
                allCardsToggle.setChecked(false);
                hundredCardsToggle.setChecked(true);
                time = 10;
                EditText numTimer = findViewById(R.id.editTimer);
                numTimer.setText("" + time);
            }
        });

        // The all-cards choice has no fixed time. It derives the time from the current ranges.
        allCardsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button30SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                cards = 4;
                twentyCardsToggle.setChecked(false);
                fiftyCardsToggle.setChecked(false);
                hundredCardsToggle.setChecked(false);
                allCardsToggle.setChecked(true);

                computeTimer();
            }
        });

        incButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button30SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                // Wraps around: going past maxTimerValue returns to 1, so pressing once at 30
                // shows 1.
                time += 1;

                if (time > maxTimerValue)
                    time = 1;

                EditText numTimer = findViewById(R.id.editTimer);
                numTimer.setText("" + time);
            }
        });

        decButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button30SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                time -= 1;

                // Wraps the other way: going below 1 jumps to maxTimerValue, so pressing once at 1
                // shows 30.
                if (time < 1)
                    time = maxTimerValue;

                EditText numTimer = findViewById(R.id.editTimer);
                numTimer.setText("" + time);
            }
        });

        // A checked-change listener, so it fires on any change to the box. It enables or disables
        // the timer controls and updates useTimer.
        timerCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button29SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                if (!isChecked) {
                    timerText.setEnabled(false);
                    incButton.setEnabled(false);
                    decButton.setEnabled(false);
                    useTimer = false;
                }

                if (isChecked) {
                    timerText.setEnabled(true);
                    incButton.setEnabled(true);
                    decButton.setEnabled(true);
                    useTimer = true;
                    // A time of 0 is raised to 1, so turning the timer on never leaves a zero
                    // limit.
                    if(time == 0)
                        time = 1;
                }

                // Written through at once. saveSettings later sets the same value again from the
                // checkbox.
                GameSettings.useTimer = useTimer;
            }
        });

        randomCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button29SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                if (isChecked) {
                    random = true;
                } else {
                    random = false;
                }

                // Random order is also written through to GameSettings at once.
                randomOrder = random;
            }
        });

        showCorrectCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button29SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                // The click listener runs after the box has toggled, so isChecked already gives
                // the new state.
                boolean isChecked = ((CheckBox) v).isChecked();

                if(isChecked)
                    show = true;
                else
                    show = false;

                // Show-correct is written through at once. Stay-until, repeat and animation are
                // handled the same way below.
                showCorrect = show;
            }
        });

        stayUntilCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button29SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                boolean isChecked = ((CheckBox) v).isChecked();

                if(isChecked)
                    stayUntil = true;
                else
                    stayUntil = false;

                GameSettings.stayUntil = stayUntil;
            }
        });

        repeatCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button29SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                boolean isChecked = ((CheckBox) v).isChecked();

                if(isChecked)
                    repeat = true;
                else
                    repeat = false;

                repeatMode = repeat;
            }
        });

        voiceCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button29SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                boolean isChecked = ((CheckBox) v).isChecked();

                // Only the field changes here; voiceEnabled is updated in saveSettings.
                if (isChecked)
                    voice = true;
                else
                    voice = false;
            }
        });

        // Turning sounds off disables and clears the voice box. Turning sounds on restores the
        // voice box from the voice field. setChecked does not fire voiceCheck's click listener, so
        // the voice field is left unchanged.
        soundsCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if (!isChecked) {
                    voiceCheck.setEnabled(false);
                    voiceCheck.setChecked(false);
                    sounds = false;
                }

                if (isChecked) {
                    voiceCheck.setEnabled(true);
                    if (voice)
                        voiceCheck.setChecked(true);
                    else
                        voiceCheck.setChecked(false);
                    sounds = true;
                }

                // The sound plays only after sounds has been updated. Turning sounds on gives a
                // click, and turning them off stays silent.
                if(sounds) {
                    soundPool.play(button29SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                // Written through to GameSettings so that EditRange and other screens follow the
                // new choice before any save.
                soundsEnabled = sounds;
            }
        });

        animCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button29SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                boolean isChecked = ((CheckBox) v).isChecked();

                if (isChecked)
                    anim = true;
                else
                    anim = false;

                // Animation is also written through to GameSettings at once.
                animationsEnabled = anim;
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hapticFeedback && vibratorService != null) {
                    vibratorService.vibrate(vibratePattern, -1);
                }

                if(sounds) {
                    soundPool.play(button30SoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }

                // Saving happens before finish so the preferences and GameSettings are updated when the
                // previous screen resumes.
                saveSettings();

                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and again on return from EditRange, so the labels show any range
        // strings changed there.
        updateRangeLabels();

        // Ranges edited in EditRange change the derived timer, so it is recomputed for the
        // all-cards choice.
        if(cards == 4)
            computeTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
