package com.weldazo.mathflashcards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldazo.mathflashcardsFull.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Drill screen: builds a pool of problems from GameSettings, shows one card at a time, scores the
 * answers, can replay missed cards once, and appends a result line to the history file.
 * GameSettings values are copied into fields when the activity is constructed, so later changes to
 * GameSettings do not affect a running drill.
 */
public class Exam extends Activity {

	// General variables
	boolean hapticEnabled;
	static SoundPool soundPool;
	String timeLeft;
	// Settings are read from GameSettings
    final int retryLimit = 3; // Highest number of retries before showing the
								// correct answer to a wrong entry
	final String dataFileName = "datafile.dat";
	final int historyLimit = GameSettings.maxEntries;
	int lastCategory; // last range index to check
	final int delayMs = 500; // delay in milliseconds
	final int wrongVoiceLimit = 7; // wrong answers in a row after which no wrong-answer voice is played
	int historyCount; // = number of items/lines in the history textfile
	int answer;
	int correctCount;
	int wrongCount;
	int tries;
	int questionLimit;
	/**
	 * The pool of problems still unused. Entries are removed as they are shown, and the pool is
	 * rebuilt once it empties.
	 */
	String[] problems; // problem array
	int problemCount; // number of problems in the list
	/**
	 * Filled during the first pass when retrying is on, then used as the problem pool for review.
	 */
	String [] missedProblems; // list of missed problems (for review)
	/**
	 * One slot above historyLimit so that a new entry can be appended before trimming.
	 */
	String[] history = new String[historyLimit + 1];
	int topNumber = 0; // number on top of operation
	int bottomNumber = 0; // number on bottom of operation
	int userInput = 0; // user entry (number)
	int maxDigits = 3; // maximum digits allowed for user entry
	/**
	 * Stays true while a missed card is retried, so the miss is counted only once and a later
	 * correct answer does not score.
	 */
	boolean missedCard = false; // true when answer is wrong on first trial
	boolean shuffle = GameSettings.randomOrder; // pick cards at random
	boolean retrying = GameSettings.repeatMode; // will repeat wrong answers
	boolean showAnswer = GameSettings.showCorrect; // will show the right answer
	int questionNumber = 0;
	int totalQuestions; // number of cards for scoring
	int missedCount = 0;
	boolean reviewing = false; // reviewing wrong answers
	// feedback variables
	long[] vibrationPattern = {0, 25}; // {delay, vibrate}
	boolean soundEnabled = GameSettings.soundsEnabled;
	boolean voiceEnabled = GameSettings.voiceEnabled;
	boolean animationEnabled = GameSettings.animationsEnabled;
	boolean retryOnWrong = GameSettings.stayUntil; // false=next / true=retry
	int mode = GameSettings.operatorsMode; // current calculation mode
    // (i.e. +, -, x, /,...)
	int[] operatorSymbols = {0, '+', '\u2212', '\u00d7', '\u00f7'}; // unicode
	/**
	 * Field initializers run in declaration order, so this must stay above timeLimitSeconds and
	 * countdown. Example: a 2-minute limit gives 120000 ms.
	 */
	int timeLimitMillis = GameSettings.timeLimit * 1000 * 60;
	
	int keySoundId; // number keys sound
	int enterSoundId; // ENTER key sound
	int spaceSoundId; // SPACE (check answer) key sound

	// Timer variables
	boolean timed = GameSettings.useTimer; // true = will use the timer
	int timeLimitSeconds = timeLimitMillis / 1000;
	/**
	 * One tick per second. The countdown is started in onResume and cancelled in onPause.
	 */
	ExamTimer countdown = new ExamTimer(timeLimitMillis, 1000); // Countdown
																// timer
																// (countdown.start()
																// begins the
																// countdown,
																// .cancel()
																// stops it)

	// Random voice seeds (for feedback)
	int lastGoodVoice = 0; // keeps track of the good-answer voice recordings
	int lastWrongVoice = 0; // keeps track of the wrong-answer voice recordings
	int wrongInRow = 0; // how many wrong answers in a row.

	
	// Write the history data to the file
	private void writeHistoryFile() {
		try {
			// MODE_PRIVATE replaces the whole file. Every entry is written again, each followed by
			// a comma, and any write error is ignored.
			FileOutputStream historyFile = openFileOutput(dataFileName,
					Context.MODE_PRIVATE);
			OutputStreamWriter writer = new OutputStreamWriter(historyFile);
			for (int i = 0; i < historyCount; i++) {
				writer.write(history[i] + ",");
			}
			writer.close();
		} catch (Exception e) {
		}
	}

	
	// Read the history data from the file and return it as a string
	private String readHistoryFile() {
		// Lines are joined without separators. The file is written without line breaks, so it is
		// normally a single line.
		String dataString = "";
		String nl; // new line
		try {
			FileInputStream historyFile = openFileInput(dataFileName);
			BufferedReader buffer = new BufferedReader(new InputStreamReader(
					historyFile));
			while ((nl = buffer.readLine()) != null) {
				dataString += nl;
			}
			buffer.close();
			historyFile.close();
		} catch (Exception e) {
			// Any read failure, including a missing file, returns null rather than an empty
			// string.
			dataString = null;
		}
		return dataString;
	}
	
	
	// Apply special layout based on screen size and density
	void applyScreenSizeLayout() {

		int w, h;
		float size[] = new float[3]; // Card, font, entry height
		boolean rule = false;
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		w = metrics.widthPixels;
		h = metrics.heightPixels;
		// Sizes are in dp: card width, card height, and the number text size. The text size is
		// also used as the height of the number views. Layouts with no matching rule are left
		// unchanged.
		size[0]=218; size[1]=285; size[2]=82; // default view
		int topMargin = 60;
		// Rules are checked in order, and a later match overwrites the sizes set by an earlier
		// one.
		if(w==1080 && metrics.densityDpi==420){
			rule=true;
			size[0]=262; size[1]=342; size[2]=98;
		}
		if(w==1440 && metrics.densityDpi==560){
			rule=true;
			size[0]=251; size[1]=328; size[2]=94;
		}
		if(w==768 && h>1024 && metrics.densityDpi==160) {
			rule=true;
			size[0]=432; size[1]=564; size[2]=162; topMargin=90;
		}
		// Amazon devices
		if(GameSettings.isAmazon && w==800) { 
			rule=true;
			size[0]=317; size[1]=416; size[2]=104;
		}
		if(rule){
			TableLayout card = (TableLayout) findViewById(R.id.card);
			int cardWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, size[0],
					getResources().getDisplayMetrics()); // dp -> px conversion
			int cardHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, size[1],
					getResources().getDisplayMetrics()); // dp -> px conversion
			RelativeLayout.LayoutParams cardRelLayout = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
			cardRelLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			cardRelLayout.setMargins(0, (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, topMargin,
					getResources().getDisplayMetrics()), 0, 0);
			card.setLayoutParams(cardRelLayout);
			
			TextView tp = (TextView) findViewById(R.id.topNum);
			TextView bp = (TextView) findViewById(R.id.bottomNum);
			TextView ui = (TextView) findViewById(R.id.userInput);
			TextView op = (TextView) findViewById(R.id.operator);
			tp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[2]);
			bp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[2]);
			ui.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[2]);
			op.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size[2]);
            // Change text view height to accommodate new text size
            int textHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, size[2],
                    getResources().getDisplayMetrics()); // dp -> px conversion
            ViewGroup.LayoutParams layoutParams = tp.getLayoutParams();
            layoutParams.height = textHeight;
            tp.setLayoutParams(layoutParams);
            layoutParams = bp.getLayoutParams();
            layoutParams.height = textHeight;
            bp.setLayoutParams(layoutParams);
            layoutParams = ui.getLayoutParams();
            layoutParams.height = textHeight;
            ui.setLayoutParams(layoutParams);
		}
	}
	
	// Append a number digit provided by user
	void appendDigit(int n){
		// An entry of 0 is "0", length 1, so the first digit is always accepted. The key sound
		// plays even when a fourth digit is refused.
		String s = userInput + "";
		if(soundEnabled) soundPool.play(keySoundId, 1, 1, 0, 0, 1);
		if (s.length() == maxDigits) return; // don't allow more than max digits
		if (userInput != 0){
			// Append digit
			if(userInput > 0) userInput = userInput * 10 + n;
			else userInput = userInput * 10 - n;
	    	((TextView) findViewById(R.id.userInput)).setText(userInput + "");
		}
		else{ // if answer is still zero
			userInput = n;
			((TextView) findViewById(R.id.userInput)).setText(userInput + "");
		}
	}
	

	// Changes the background and the operator symbol depending on
	// operation mode
	void updateCard(){
		TableLayout c = (TableLayout) findViewById(R.id.card);
		// Only modes 1 to 4 reach here, because level mode sets mode from each problem first.
		// Index 0 of operatorSymbols is unused.
		switch(mode) {
		case 1: c.setBackgroundResource(R.drawable.card_blue);
				break;
		case 2: c.setBackgroundResource(R.drawable.card_green);
				break;
		case 3: c.setBackgroundResource(R.drawable.card_red);
				break;
		case 4: c.setBackgroundResource(R.drawable.card_yellow);
				break;
		}
		((TextView) findViewById(R.id.operator)).setText((char) operatorSymbols[mode] + "");
	}
	
	
	// Delete the last digit of the user entry
	void deleteDigit(){
		// With userInput 0 the string "0" becomes empty, so the field shows a blank and the value
		// stays 0.
		String s = userInput + "";
		TextView inputView = (TextView) findViewById(R.id.userInput);
		s = s.substring(0, s.length()-1);
		if(s.length() > 0){ // If more digits remain after deletion
			if(userInput > 0) // but don't use negative characters in user entry
				userInput = Integer.parseInt(s);
		}
		else { // nothing left after deletion
			userInput = 0;
			s = " ";
		}
		inputView.setText(s);
	}
	
	// Build the library of problems based on user-selected range for each
	// operator in regular mode
	void buildProblemsFromTopics(){
		// Addition and subtraction use indexes 0 to 23 (up to 50). Multiplication and division
		// stop at index 20, so their largest answer is 20 x 20 = 400, which fits in maxDigits.
		if(mode < 3) lastCategory = 23; else lastCategory = 20;
		int tl=0; // top (first number) list length
		for(int i=0; i<(lastCategory + 1); i++){ // add checked in entries from top list
			if (GameSettings.rangeTop[mode][i]) tl++;
			}
		// Indexes 21 to 23 each stand for a block of ten numbers. The loop above already counted
		// them once, so 9 more makes 10. Example: checking 2 and 21-30 gives tl = 1 + 1 + 9 = 11.
		if (mode < 3) {
			if (GameSettings.rangeTop[mode][21] == true) tl += 9;
			if (GameSettings.rangeTop[mode][22] == true) tl += 9;
			if (GameSettings.rangeTop[mode][23] == true) tl += 9;
		}
		int bl=0; // bottom (second number) list length
		for(int i=0; i<(lastCategory + 1); i++){ // add checked in entries from bottom list
			if (GameSettings.rangeBottom[mode][i]) bl++;
			}
		if (mode < 3) {
			if (GameSettings.rangeBottom[mode][21] == true) bl += 9; // [21]=21-30
			if (GameSettings.rangeBottom[mode][22] == true) bl += 9; // [22]=31-40
			if (GameSettings.rangeBottom[mode][23] == true) bl += 9; // [23]=41-50
		}
		// Each problem string is the zero-padded two-digit top number followed by the bottom
		// number, e.g. "0712" is 7 and 12. Rows are filled in two passes: the first pass writes
		// each top value bl times in a row, and the second appends the bottom sequence once per
		// top value. Row y therefore gets the (y mod bl)-th bottom value.
		problemCount = tl * bl; // total number of problems
		// The extra slot lets the shift-down removal in nextQuestion read problems[problemCount]
		// when the last element is taken.
		problems = new String[problemCount+1]; // Ready now to hold the problem
											// library
		int y = 0; // array indexer
		for (int i=0;i<(lastCategory + 1);i++){
				if (GameSettings.rangeTop[mode][i]){
					if (i<21){
						for (int z=0; z<bl; z++) {
							if (i<10) problems[y] = "0" + i;
							else problems[y] = i + "";
							y++; 
						}
					}
					if (i==21) {
						for (int v=21; v<=30;v++){
									for(int z=0; z<bl; z++){
										problems[y] = v + "";
										y++;
									}
						}
					}
					if (i==22) {
						for (int v=31; v<=40;v++){
										for(int z=0; z<bl; z++){
											problems[y] = v + "";
											y++;
										}
						}
					}
					if (i==23) {
						for (int v=41; v<=50;v++){
										for(int z=0; z<bl; z++){
											problems[y] = v + "";
											y++;
										}
						}
					}
				}
		}
		// Now build up the bottom entries in the library
		y = 0; // reset
		for (int x=0;x<(tl);x++){ // runs as many times as the top entries
			for (int i=0;i<(lastCategory+1);i++){
				if(GameSettings.rangeBottom[mode][i]){
					if(i<21){
						if(i<10) problems[y] += "0" + i;
						else problems[y] += i;
						y++;
					}
					if(i==21) for (int u=21; u<=30; u++) {problems[y] += u; y++;}
					if(i==22) for (int u=31; u<=40; u++) {problems[y] += u; y++;}
					if(i==23) for (int u=41; u<=50; u++) {problems[y] += u; y++;}
				}
			}
		}
	}
	

	// Build the library of problems based on selected ranges for the
	// corresponding fixed level in level mode
	void buildProblemsByLevel(){
		// Level 5 mixes addition (1) and subtraction (2), otherwise multiplication (3) and division (4)
		int lm1, lm2;
		// The range blocks 21 to 23 are only counted for the addition/subtraction pair. With
		// lastCategory 20 the other pair never reads them.
		if (GameSettings.operatorsMode == 5) {
			lastCategory = 23;
			lm1 = 1; lm2 = 2;
		}
		else {
			lastCategory = 20;
			lm1 = 3; lm2 = 4;
		}
		int tl1=0; // lm1 top (first number) list length
		for(int i=0; i<(lastCategory + 1); i++){ // add checked in entries from top list
			if (GameSettings.rangeTop[lm1][i]) tl1++;
		}
		int bl1=0; // lm1 bottom (second number) list length
		for(int i=0; i<(lastCategory + 1); i++){ // add checked in entries from bottom list
			if (GameSettings.rangeBottom[lm1][i]) bl1++;
		}
		if (lm1 == 1) {
			if (GameSettings.rangeTop[lm1][21] == true) tl1 += 9; // 21-30
			if (GameSettings.rangeTop[lm1][22] == true) tl1 += 9; // 31-40
			if (GameSettings.rangeTop[lm1][23] == true) tl1 += 9; // 41-50
			if (GameSettings.rangeBottom[lm1][21] == true) bl1 += 9;
			if (GameSettings.rangeBottom[lm1][22] == true) bl1 += 9;
			if (GameSettings.rangeBottom[lm1][23] == true) bl1 += 9;
		}
		int tl2=0; // lm2 top (first number) list length
		for(int i=0; i<(lastCategory + 1); i++){ // add checked in entries from top list
			if (GameSettings.rangeTop[lm2][i]) tl2++;
		}
		int bl2=0; // lm2 bottom (second number) list length
		for(int i=0; i<(lastCategory + 1); i++){ // add checked in entries from bottom list
			if (GameSettings.rangeBottom[lm2][i]) bl2++;
		}
		if (lm1 == 1) {
			if (GameSettings.rangeTop[lm2][21] == true) tl2 += 9; // 21-30
			if (GameSettings.rangeTop[lm2][22] == true) tl2 += 9; // 31-40
			if (GameSettings.rangeTop[lm2][23] == true) tl2 += 9; // 41-50
			if (GameSettings.rangeBottom[lm2][21] == true) bl2 += 9;
			if (GameSettings.rangeBottom[lm2][22] == true) bl2 += 9;
			if (GameSettings.rangeBottom[lm2][23] == true) bl2 += 9;
		}
		problemCount = (tl1 * bl1) + (tl2 * bl2);
		// A problem is the operator digit, the two-digit top number and the bottom number,
		// e.g. "30712" is 7 x 12.
		problems = new String[problemCount+1]; // Ready now to hold the problem library
		// The first half holds tl1*bl1 rows for lm1 and the second half tl2*bl2 rows for lm2.
		// After the lm1 bottom pass, y equals tl1*bl1, which is where the lm2 tops begin, so
		// bottomIndex starts there too.
		int y = 0; // array indexer
		for (int i=0;i<(lastCategory + 1);i++){
				if (GameSettings.rangeTop[lm1][i]){
					if (i<21){
						for (int z=0; z<bl1; z++) {
							if (i<10) problems[y] = lm1 + "0" + i;
							else problems[y] = lm1 + "" + i;
							y++; 
						}
					}
					if (i==21) {
						for (int v=21; v<=30;v++){
									for(int z=0; z<bl1; z++){
										problems[y] = lm1 + "" + v;
										y++;
									}
						}
					}
					if (i==22) {
						for (int v=31; v<=40;v++){
										for(int z=0; z<bl1; z++){
											problems[y] = lm1 + "" + v;
											y++;
										}
						}
					}
					if (i==23) {
						for (int v=41; v<=50;v++){
										for(int z=0; z<bl1; z++){
											problems[y] = lm1 + "" + v;
											y++;
										}
						}
					}
				}
		}
		// Now build up the bottom entries in the library
		y = 0; // reset
		for (int x=0;x<(tl1);x++){ // runs as many times as the top entries
			for (int i=0;i<(lastCategory+1);i++){
				if(GameSettings.rangeBottom[lm1][i]){
					if(i<21){
						if(i<10) problems[y] += "0" + i;
						else problems[y] += i;
						y++;
					}
					if(i==21) for (int u=21; u<=30; u++) {problems[y] += u; y++;}
					if(i==22) for (int u=31; u<=40; u++) {problems[y] += u; y++;}
					if(i==23) for (int u=41; u<=50; u++) {problems[y] += u; y++;}
				}
			}
		}
		// Now append second half of problems
		int bottomIndex = y; // bottom entries of the second half start at the same place
		for (int i=0;i<(lastCategory + 1);i++){
				if (GameSettings.rangeTop[lm2][i]){
					if (i<21){
						for (int z=0; z<bl2; z++) {
							if (i<10) problems[y] = lm2 + "0" + i;
							else problems[y] = lm2 + "" + i;
							y++; 
						}
					}
					if (i==21) {
						for (int v=21; v<=30;v++){
									for(int z=0; z<bl2; z++){
										problems[y] = lm2 + "" + v;
										y++;
									}
						}
					}
					if (i==22) {
						for (int v=31; v<=40;v++){
										for(int z=0; z<bl2; z++){
											problems[y] = lm2 + "" + v;
											y++;
										}
						}
					}
					if (i==23) {
						for (int v=41; v<=50;v++){
										for(int z=0; z<bl2; z++){
											problems[y] = lm2 + "" + v;
											y++;
										}
						}
					}
				}
		}
		// Now build up the bottom entries in the library
		for (int x=0;x<(tl2);x++){ // runs as many times as the top entries
			for (int i=0;i<(lastCategory+1);i++){
				if(GameSettings.rangeBottom[lm2][i]){
					if(i<21){
						if(i<10) problems[bottomIndex] += "0" + i;
						else problems[bottomIndex] += i;
						bottomIndex++;
					}
					if(i==21) for (int u=21; u<=30; u++) {problems[bottomIndex] += u; bottomIndex++;}
					if(i==22) for (int u=31; u<=40; u++) {problems[bottomIndex] += u; bottomIndex++;}
					if(i==23) for (int u=41; u<=50; u++) {problems[bottomIndex] += u; bottomIndex++;}
				}
			}
		}
	}
	
	
	// Set number of questions based on user input
	void setQuestionCount(){
		// cardCount 4 uses the whole pool, so problemCount must already be built. missedProblems
		// gets one spare slot for the shift-down removal during review.
		if(GameSettings.cardCount == 1) questionLimit = 20;
		if(GameSettings.cardCount == 2) questionLimit = 50;
		if(GameSettings.cardCount == 3) questionLimit = 100;
		if(GameSettings.cardCount == 4) questionLimit = problemCount;
		missedProblems = new String[questionLimit+1];
		totalQuestions = questionLimit; // used for scoring
	}

	// Prepare for next card
	@SuppressLint("SetTextI18n")
	void nextQuestion() {
		Random r = new Random();
		int c;
		questionNumber++;
		// Review runs only once, because retrying is cleared here. It replays the missed cards
		// with the counter restarted at 1. If nothing was missed, questionLimit becomes 0 and the
		// check below goes straight to finishExam.
		if (questionNumber > questionLimit && retrying){
			// when reached question limit, and retrying wrong answers picked (repeatMode)
			questionNumber=1;
			retrying = false;
			questionLimit = missedCount; // new questionLimit
			reviewing = true;
			problems = missedProblems;
			problemCount = missedCount;
			// The timer is stopped for the review pass, so timeLeft keeps the value from the last
			// tick of the scored pass.
			if(timed) countdown.cancel(); // stop the timer
			// Play review voice
			if(voiceEnabled) if(problemCount > 0){
				// Note: the voice isn't played if problemCount = 0
				MediaPlayer mp1;
				mp1 = MediaPlayer.create(Exam.this, R.raw.vox_review2);
				mp1.start();
				mp1.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp1) {
						mp1.release();
					}
				});			}
		}
		if (questionNumber <= questionLimit) {
			// pick a random question from the pool
			if (problemCount == 0 && !reviewing) { // add the problems
				if(GameSettings.operatorsMode > 4)
					buildProblemsByLevel();
				else
					buildProblemsFromTopics();
			}
			// nextInt(problemCount) gives 0..problemCount-1. Without shuffling, the cards come in
			// build order.
			if (shuffle) c = r.nextInt(problemCount);
				else c = 0;
			String m = problems[c]; // the problem to solve
			// The current card is stored at slot missedCount before the answer is known. It only
			// survives if checkAnswer counts a miss and increments missedCount; otherwise the next
			// card overwrites the same slot.
			if(retrying && !reviewing){
				// If retrying wrong answers, put the problem in the missed array
				missedProblems[missedCount] = problems[c];
				// Will come into problems[] via reviewing later
			}
			String strTp = "";
			String strBp = "";
			// Level problems carry a leading operator digit, e.g. "30712" is 7 x 12. mode is taken
			// from that digit so that the answer switch and updateCard use the operator of this
			// card.
			if (GameSettings.operatorsMode > 4){
				String curMode = m.substring(0, 1); // 1 digit for operator number
				strTp = m.substring(1, 3); // top number
				strBp = m.substring(3); // bottom number
				mode = Integer.parseInt(curMode);
			}
			else {
				strTp = m.substring(0, 2); // top number
				strBp = m.substring(2); // bottom number
			}
			topNumber = Integer.parseInt(strTp); // Top number
			bottomNumber = Integer.parseInt(strBp); // Bottom number
			// remove used item from list of problems
			int i;
			// The chosen entry is removed by shifting later ones down, so the pool shrinks by one
			// and never hands out the same entry twice until it is rebuilt.
			for(i=c; i<problemCount; i++) problems[i] = problems[i+1];
			problemCount--;
			problems[i] = null;
			// Compute answer
			switch(mode) {
			case 1: answer = topNumber + bottomNumber; // option add
				break;
			// Swapping keeps the answer non-negative. Example: "0512" shows 12 − 5 = 7.
			case 2: if(topNumber < bottomNumber){ // keep the larger number on top
				int tp = topNumber;
				topNumber = bottomNumber;
				bottomNumber = tp;
			}
				answer = topNumber - bottomNumber; // subtract
				break;
			case 3: answer = topNumber * bottomNumber; // multiply
				break;
			// The stored pair is two factors. The card shows their product on top and the old top
			// number below, and the answer is the other factor. Example: "0712" shows 84 ÷ 7,
			// answer 12.
			case 4: { // divide: the product goes on top, the old top number below
				int tp = topNumber;
				answer = bottomNumber;
				topNumber = bottomNumber * tp;
				bottomNumber = tp;
				break;
			}
			}
			
			updateCard(); // show correct card color for mode
			TextView counter = (TextView) findViewById(R.id.counter); // update counter
			String of = getString(R.string.exam_of);
			if (reviewing){
				counter.setTextColor(Color.rgb(0, 255, 0));
				counter.setText(Html.fromHtml("<b>" + questionNumber + " "
						+ of + " " + questionLimit + "</b>"));
			}
			else
				counter.setText(questionNumber + " " + of + " " + questionLimit);
			((TextView) findViewById(R.id.topNum)).setText(topNumber + ""); // update display
			((TextView) findViewById(R.id.bottomNum)).setText(bottomNumber + "");
			((TextView) findViewById(R.id.userInput)).setText(""); // empty the answer area
			// Play card animation
			if(animationEnabled){
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.move_card);
				TableLayout cv = (TableLayout) findViewById(R.id.card);
				cv.startAnimation(animation);
			}
		}
		else {
			finishExam(); // This will end the drills
		}
	}
	
	
	// Check answer upon ENTER key push
	@SuppressLint("SetTextI18n")
	void checkAnswer() {
		MediaPlayer mp1 = null; // voice player, created when a clip is picked
		String ui = ((TextView) findViewById(R.id.userInput)).getText()
				.toString();
		// deleteDigit leaves " " in the field when the entry becomes empty, and the ENTER handler
		// clears it to "". Both mean that no answer was given.
		if (ui.equals(" ") || ui.equals("")){ // make sure user picked an answer
			Button b = (Button) findViewById(R.id.buttonEnter);
			float buttonTextSize = b.getTextSize();
			Toast noAnswer = Toast.makeText(this, R.string.exam_no_answer, Toast.LENGTH_SHORT);
			LinearLayout linearLayout = (LinearLayout) noAnswer.getView();
			TextView t = (TextView) linearLayout.getChildAt(0);
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize); // Use Buttons text size
			noAnswer.show();
			return; // user must enter a number
		}
		if (userInput == answer) {
			userInput = 0;
			tries = 0;
			wrongInRow = 0;
			// Only a correct first attempt outside review adds to the score.
			if (!missedCard && !reviewing) correctCount++; // if question is answered correctly at first, we add score
			missedCard = false;
			// Animation / Sound, Screen and voice feedback
			if (animationEnabled){
				ImageView img = (ImageView) findViewById(R.id.happyFace);
				img.setVisibility(View.VISIBLE);
				RelativeLayout faces = (RelativeLayout) findViewById(R.id.faces);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom);
				faces.startAnimation(animation);
				Handler handler = new Handler(); handler.postDelayed(new Runnable() {
				      public void run() {
				    	  ImageView img = (ImageView) findViewById(R.id.happyFace);
						 img.setVisibility(View.INVISIBLE);
				      }
				}, delayMs);
			}
			if(soundEnabled){
				final MediaPlayer mp = MediaPlayer.create(this, R.raw.snd_button);
				mp.start();
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				// Good-response feedback voice
				if(voiceEnabled)
					if(questionNumber < questionLimit){
						Random r = new Random();
						// Picks one of 20 recordings. A repeat of the previous pick is moved to
						// the next one, wrapping 20 to 1, so the same clip never plays twice in a
						// row.
						int c = r.nextInt(20) + 1; // Total number of variations
						// The good-answer voice is skipped on the last card, where finishExam
						// plays its own voice.
						if(c == lastGoodVoice) {
							if(c < 20) c++;
													else c = 1;
						}
						lastGoodVoice = c;
						switch(c) {
						case 1: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_good1); break;
						case 2: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_good2); break;
						case 3: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_correct1); break;
						case 4: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_correct2); break;
						case 5: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_great1); break;
						case 6: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_great2); break;
						case 7: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_right1); break;
						case 8: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_right2); break;
						case 9: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_yes1); break;
						case 10: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_yes2); break;
						case 11: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_yeah1); break;
						case 12: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_excel1); break;
						case 13: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_excel2); break;
						case 14: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_thatsright1); break;
						case 15: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_thatsright2); break;
						case 16: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_verygood1); break;
						case 17: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_verygood2); break;
						case 18: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_yourcorrect1); break;
						case 19: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_yourcorrect2); break;
						case 20: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_yourright2); // variant
						}
						mp1.start();
						mp1.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp1) {
								mp1.release();
							}
						});
					}
			}
			nextQuestion();
		}
		else  // answer is wrong
		{
			userInput = 0;
			// A card is counted as missed at most once. missedCard blocks further counts while the
			// same card is retried, and nothing is counted during review.
			if(!missedCard && !reviewing) { missedCount++; wrongCount++; wrongInRow++; }
			if(retryOnWrong) missedCard = true;
			tries++;
			// Animation, Sound, and screen feedback
			if(animationEnabled){
				ImageView img = (ImageView) findViewById(R.id.sadFace);
				img.setVisibility(View.VISIBLE);
				RelativeLayout faces = (RelativeLayout) findViewById(R.id.faces);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom);
				faces.startAnimation(animation);
				Handler handler = new Handler(); handler.postDelayed(new Runnable() {
				      public void run() {
				    	  ImageView img = (ImageView) findViewById(R.id.sadFace);
						 img.setVisibility(View.INVISIBLE);
				      }
				}, delayMs);
			}
			// With retrying on, tries counts the wrong attempts on this card. The answer is shown,
			// and the drill moves on, after the third wrong try (tries 3, 3+1 > retryLimit).
			if(showAnswer)
				if(!retryOnWrong || (retryOnWrong && (tries+1)>retryLimit)){
					// show the correct answer
					TextView showAnswer = (TextView) findViewById(R.id.showAnswer);
					showAnswer.setVisibility(View.VISIBLE);
					showAnswer.setText(answer + "");
					showAnswer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
					Handler handler = new Handler(); handler.postDelayed(new Runnable() {
					      public void run() {
					    	  TextView showAnswer = (TextView) findViewById(R.id.showAnswer);
							 showAnswer.setVisibility(View.GONE);
					      }
					}, 1000);
				}
			if(!soundEnabled && !animationEnabled){ // if both are off, show incorrect toast
				Toast incorrectNotice = Toast.makeText(this, R.string.exam_incorrect, Toast.LENGTH_SHORT);
				incorrectNotice.show();
			}			
			// tries is reset here before the voice block below, so the "try 1" and "try 2" voices
			// only play while the same card stays up.
			if(!retryOnWrong || (retryOnWrong && (tries+1)>retryLimit)){
				// Play last-trial voice
				if(voiceEnabled && retryOnWrong && questionNumber < questionLimit){
					mp1 = MediaPlayer.create(Exam.this, R.raw.vox_try3);
					mp1.start();
					mp1.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp1) {
							mp1.release();
						}
					});
				}
				// Retry limit reached or retrying is off: reset tracking and go next
				missedCard = false;
				tries = 0;
				nextQuestion();
			}
			// Playing wrong-answer sound and/or voice
			if (soundEnabled){
				MediaPlayer mp = MediaPlayer.create(this, R.raw.snd_wrong);				
				mp.start();
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
			if (voiceEnabled){
				if(tries==1) mp1 = MediaPlayer.create(Exam.this, R.raw.vox_try1);
				if(tries==2) mp1 = MediaPlayer.create(Exam.this, R.raw.vox_try2);
				// Random wrong-answer voices only play when each card gets a single attempt. They
				// are skipped on the first card and after more than 7 misses in a row.
				if(!retryOnWrong)
					if(questionNumber <= questionLimit)
						if(questionNumber!=1) // if we wait until #2
							if(wrongInRow <= wrongVoiceLimit){ // No more than 7 error voice feedbacks in a row
							Random r = new Random();
						int c = r.nextInt(6) + 1; // Total number of variations
						if(c == lastWrongVoice) {
							if(c < 6) c++;
													else c = 1;
						}
						lastWrongVoice = c;
						switch(c) {
						case 1: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_wrong1); break;
						case 2: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_try3); break;
						case 3: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_wrong3); break;
						case 4: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_wrong2); break;
						case 5: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_wrong4); break;
						case 6: mp1 = MediaPlayer.create(Exam.this, R.raw.vox_wrong5); break;
						}
					}
				if (mp1 != null) { // null when no clip was picked for this try
				mp1.start();
				mp1.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp1) {
						mp1.release();
					}
				});
				}
			}
		}
	}

	// Stop the exam drill and show results
	@SuppressLint("WrongConstant")
	void finishExam(){
		// Stop the timer
		if(timed) countdown.cancel();
		// Play the time up or drill complete sound
		if(soundEnabled)
			if(!voiceEnabled){
				MediaPlayer mp1;
				mp1 = MediaPlayer.create(Exam.this,
						(timeLimitSeconds==0)? R.raw.snd_timesup : R.raw.snd_done);
				mp1.start();
				mp1.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp1) {
						mp1.release();
					}
				});
			}
		// Time up or drill complete voice
		if(voiceEnabled){
			MediaPlayer mp1;
			mp1 = MediaPlayer.create(Exam.this,
					(timeLimitSeconds==0)? R.raw.vox_timesup1 : R.raw.vox_done1);
			mp1.start();
			mp1.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp1) {
					mp1.release();
				}
			});
		}
		// Empty the problem field so that '0' doesn't appear
		if(timeLimitSeconds != 0) {
			((TextView) findViewById(R.id.topNum)).setText("");
			((TextView) findViewById(R.id.bottomNum)).setText("");
			((TextView) findViewById(R.id.userInput)).setText("");
		}
        // The history entry is written before the results dialog is shown, so it is saved even if
        // the dialog is never confirmed.
        saveHistoryEntry();
        String timeUpMsg = "";
        // timeLimitSeconds is set to 0 by ExamTimer.onFinish, and a zero value selects the time-up
        // title and sounds.
        if(timeLimitSeconds == 0)
        	timeUpMsg = getString(R.string.exam_timeUp);
        else
        	timeUpMsg = getString(R.string.exam_finished);
        // Float division truncated by the cast. Example: 7 of 9 gives 77 %. totalQuestions keeps
        // the first-pass card count, so review does not change the score. With 0 cards the
        // division gives NaN, which the cast turns into 0.
        int percent = (int) (((float) correctCount / totalQuestions) * 100);
		String msg = getString(R.string.scores_score) + "  " + percent +
				" %" + "\n\n" + correctCount + "  " + getString(R.string.exam_correct) + ",  " +
				wrongCount + "  " + getString(R.string.exam_wrong) + "\n" + getString(R.string.exam_total) +
				":  " + totalQuestions + "  " + getString(R.string.exam_cards);
		if(timed) msg += "\n" + "\n" + getString(R.string.exam_timeLeft) + ": " + timeLeft;
		// Show the results dialog
		final Dialog dialog = new Dialog(Exam.this);
		// The window feature must be requested before setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.prompt);
		// The dialog cannot be cancelled, so the OK button is the only way out, and it also closes
		// the activity.
		dialog.setCancelable(false);
		dialog.show();
		TextView title = (TextView) dialog.findViewById(R.id.prompt_title); title.setText(timeUpMsg);
		TextView txt = (TextView) dialog.findViewById(R.id.prompt_txt); txt.setText(msg);
		Button no = (Button) dialog.findViewById(R.id.prompt_no); no.setVisibility(View.GONE);
		Button yes = (Button) dialog.findViewById(R.id.prompt_yes); yes.setText(R.string.string_ok);
		yes.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.cancel(); // dismiss the prompt window
				finish();
			}
		});
	}
	

	void playWarningSound(){
		if(soundEnabled){
			MediaPlayer mp;
			mp = MediaPlayer.create(Exam.this, R.raw.snd_warning);
			mp.start();
			mp.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
	}
	
	
	// Save history entry
	void saveHistoryEntry(){
		String dow = null;
		// Index 0 is unused because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7.
		String [] weekDays = {null, "Sun","Mon","Tue","Wed","Thr","Fri","Sat"};
		if(Locale.getDefault().getLanguage().equals("es")) {
		    weekDays[1] = "Dom";
		    weekDays[2] = "Lun";
		    weekDays[3] = "Mar";
		    weekDays[4] = "Mi\uFFFD";
		    weekDays[5] = "Jue";
		    weekDays[6] = "Vie";
		    weekDays[7] = "S\uFFFDb";
		}
		// Get current week day and time, and build a time string (h:mm plus a/p)
		Calendar now = Calendar.getInstance();
		int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
	    int minute = now.get(Calendar.MINUTE);
	    // Calendar.HOUR is 0 to 11, and 0 is shown as 12. Example: 13:05 gives " 1:05p".
	    int hour = now.get(Calendar.HOUR);
	    if(hour==0) hour = 12;
	    int amPm = now.get(Calendar.AM_PM);
	    String tt = "";
	    if(hour<10) tt += " " + hour + ":"; else tt += hour + ":";
	    if(minute<10) tt += "0" + minute; else tt += minute + "";
	    if(amPm == 0) tt += "a"; else tt += "p";
	    // Build display entry and save it
	    // Counts are padded to three characters so the columns line up. Example: 7 becomes "7  ".
	    String c = correctCount + "";
	    if(correctCount < 100) c += " "; // keep length
	    if(correctCount < 10) c += " "; // keep length
	    String q = totalQuestions + "";
	    if(GameSettings.operatorsMode > 4) {
	    	if(GameSettings.operatorsMode == 5) q += (char) operatorSymbols[1] + "" + (char) operatorSymbols[2];
	    	if(GameSettings.operatorsMode == 6)  q += "" + (char) operatorSymbols[3] + "" + (char) operatorSymbols[4];
	    }
	    else q += " " + (char) operatorSymbols[mode];
	    if(totalQuestions < 100) q += " "; // keep length
	    if(totalQuestions < 10) q += " "; // keep length
    	dow = weekDays[dayOfWeek]; // Sunday=1
    	String info;
    	if(!timed) info = " --";
    	else info = timeLeft + "";
	    // Entries are stored comma-separated in the file, so an entry must not contain a comma.
	    String entry = dow + " " + tt + " " +  c + " " + q
	    		+ " " + info;
    	// Load the stored entries (this also sets historyCount)
    	parseHistory(); // Will load history into history[] array
    	// The history array has historyLimit+1 slots, so one extra entry fits here before the
    	// oldest one is dropped below.
    	history[historyCount] = entry; // Append entry from buffer string
    	historyCount++;
    	// Keeps only the newest historyLimit entries by shifting out the first (oldest) one.
    	if(historyCount>historyLimit) {
    		for(int i=0;i<historyLimit;i++) {history[i] = history[i+1];}
    		historyCount--;
    	}
		writeHistoryFile(); // write to data file
	}
	
	
	// Parse the history data file into the history[] array
	void parseHistory(){
		int i = 0;
		String data = readHistoryFile(); // Read data from file
		if (data == null) data = ""; // No file yet (or unreadable) reads as an empty one
		// String.split drops the trailing empty element left by the last comma. An empty file
		// splits into one empty element, which is counted as zero entries below.
		String [] set = data.split(","); // Number of items to display/record
		for (String value : set) {
			history[i] = value;
			i++;
		}
		if(history[0] == "") historyCount = 0; else historyCount = i;
	}

	
	// Custom onBackPressed to prompt before exiting
	@SuppressLint("WrongConstant")
	@Override
	public void onBackPressed() {
		final Dialog dialog = new Dialog(Exam.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.prompt);
		dialog.show();
		TextView title = (TextView) dialog.findViewById(R.id.prompt_title);
		title.setVisibility(View.GONE);
		TextView txt = (TextView) dialog.findViewById(R.id.prompt_txt); txt.setText(R.string.exam_exitPrompt);
		Button no = (Button) dialog.findViewById(R.id.prompt_no);
		no.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.cancel(); // dismiss the prompt window
			}
		});
		Button yes = (Button) dialog.findViewById(R.id.prompt_yes);
		yes.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.cancel(); // dismiss the prompt window
				Exam.this.finish();
			}
		});
	}	

	
	// Game logic
	@Override
	@SuppressLint("WrongConstant")
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // full screen
		setContentView(R.layout.exam);
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Key vibration follows the system haptic feedback setting, which defaults to off when it
		// is not present.
		hapticEnabled = (Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1);
		
	    // Apply special layout design for selected screen sizes
	    String layoutSize = ((RelativeLayout) findViewById(R.id.layoutSize)).getTag().toString();
	    if(layoutSize.equals("sw360") || layoutSize.equals("sw430") || layoutSize.equals("sw768")) applyScreenSizeLayout();
		
		// Problems must be built before setQuestionCount, which reads problemCount. Both must run
		// before the first nextQuestion.
		if(mode > 4) buildProblemsByLevel();
			else buildProblemsFromTopics(); // add the problems library
		setQuestionCount();

		// Voice feedback is only allowed together with sound, and this must be set before the
		// first card, which can play a voice.
		if(!soundEnabled) voiceEnabled = false; // voice needs sound
		
		// Since this is the first call, start the drill (Show first card)
		nextQuestion();

		// Assign buttons to corresponding var objects
		Button b1 = (Button) findViewById(R.id.button1);
		Button b2 = (Button) findViewById(R.id.button2);
		Button b3 = (Button) findViewById(R.id.button3);
		Button b4 = (Button) findViewById(R.id.button4);
		Button b5 = (Button) findViewById(R.id.button5);
		Button b6 = (Button) findViewById(R.id.button6);
		Button b7 = (Button) findViewById(R.id.button7);
		Button b8 = (Button) findViewById(R.id.button8);
		Button b9 = (Button) findViewById(R.id.button9);
		Button b0 = (Button) findViewById(R.id.button0);
		Button delete = (Button) findViewById(R.id.buttonDel);
		Button done = (Button) findViewById(R.id.buttonEnter);

		// Disable sounds for buttons
		b1.setSoundEffectsEnabled(false);
		b2.setSoundEffectsEnabled(false);
		b3.setSoundEffectsEnabled(false);
		b4.setSoundEffectsEnabled(false);
		b5.setSoundEffectsEnabled(false); 
		b6.setSoundEffectsEnabled(false);
		b7.setSoundEffectsEnabled(false);
		b8.setSoundEffectsEnabled(false);
		b9.setSoundEffectsEnabled(false);
		b0.setSoundEffectsEnabled(false);
		delete.setSoundEffectsEnabled(false);
		done.setSoundEffectsEnabled(false);
		
		// Load the key sounds
		if (soundPool != null) soundPool.release(); // the pool of an earlier drill
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); 
		// The pool was created with one stream, so a new key sound cuts off the previous one.
		keySoundId = soundPool.load(this, R.raw.snd_key, 1);
		enterSoundId = soundPool.load(this, R.raw.snd_key_enter, 1);
		spaceSoundId = soundPool.load(this, R.raw.snd_key_space, 1);
		
		// ONE button
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pattern {0, 25} means no delay and a 25 ms buzz. Repeat index -1 plays it once.
				if(hapticEnabled) if(vibrator != null) vibrator.vibrate(vibrationPattern, -1);
				appendDigit(1); // digit is passed/added directly
			}
		});

		// TWO button
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hapticEnabled) if(vibrator != null) vibrator.vibrate(vibrationPattern, -1);
				appendDigit(2); // digit is passed/added directly
			}
		});

		// THREE button
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hapticEnabled) if (vibrator != null)
						vibrator.vibrate(vibrationPattern, -1);
				appendDigit(3); // digit is passed/added directly
			}
		});

		// FOUR button
		b4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hapticEnabled) if (vibrator != null)
						vibrator.vibrate(vibrationPattern, -1);
				appendDigit(4); // digit is passed/added directly
			}
		});

		// FIVE button
		b5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hapticEnabled) vibrator.vibrate(vibrationPattern, -1);
				appendDigit(5); // digit is passed/added directly
			}
		});

		// SIX button
		b6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hapticEnabled) vibrator.vibrate(vibrationPattern, -1);
				appendDigit(6); // digit is passed/added directly
			}
		});

		// SEVEN button
		b7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hapticEnabled) vibrator.vibrate(vibrationPattern, -1);
				appendDigit(7); // digit is passed/added directly
			}
		});

		// EIGHT button
		b8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hapticEnabled) vibrator.vibrate(vibrationPattern, -1);
				appendDigit(8); // digit is passed/added directly
			}
		});

		// NINE button
		b9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hapticEnabled) vibrator.vibrate(vibrationPattern, -1);
				appendDigit(9); // digit is passed/added directly
			}
		});

		// ZERO button
		b0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hapticEnabled) vibrator.vibrate(vibrationPattern, -1);
				appendDigit(0); // digit is passed/added directly
			}
		});

		// DELETE button
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hapticEnabled) vibrator.vibrate(vibrationPattern, -1);
				if(soundEnabled) soundPool.play(enterSoundId, 1, 1, 0, 0, 1);
				deleteDigit(); 
			}
		});

		// ENTER button
		done.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SetTextI18n")
			@Override
			public void onClick(View v) {
				if(hapticEnabled) vibrator.vibrate(vibrationPattern, -1);
				if(soundEnabled) soundPool.play(spaceSoundId, 1, 1, 0, 0, 1);
				// checkAnswer does not always advance the card, since a wrong answer under retry
				// keeps it. The entry field is cleared after either outcome.
				checkAnswer();
				((TextView) findViewById(R.id.userInput)).setText("");
			}
		});
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	// Class for the countdown timer
	private class ExamTimer extends CountDownTimer {
		
		/**
		 * Countdown for timed drills. It shows the remaining time as m:ss, turns red in the last
		 * 10 seconds, and ends the drill when it reaches zero.
		 */
		private ExamTimer(long millsInFuture, long countDownInterval) {
			super(millsInFuture, countDownInterval);
		}
		
		
        @Override
		@SuppressLint("SetTextI18n")
		public void onFinish() {
			((TextView) findViewById(R.id.timer)).setText((timed)? Html.fromHtml("<b>0:00</b>") : "0:00");
			// The zero value tells finishExam that time ran out.
			timeLimitSeconds = 0; // For record keeping
			timeLeft = "0:00";
			finishExam();
		}
		
		
		@SuppressLint("DefaultLocale")
        @Override
		public void onTick(long millisUntilFinished) {
			// Example: 75000 ms left gives 1:15.
			int curSeconds = (int) (millisUntilFinished / 1000); // new seconds
			int min = curSeconds / 60;
			int sec = curSeconds % 60;

			// In the last ten seconds the time is shown in bold red, and the warning sound plays
			// once, at 0:10.
			if(min==0 && sec < 11) {
				TextView t1 = (TextView) findViewById(R.id.timer);
				t1.setTextColor(Color.rgb(255, 0, 0));
				if (sec==10) { // Play warning sound
					t1.setText(Html.fromHtml("<b>0:" + sec + "</b>"));
					playWarningSound();
				}
				else
				t1.setText(Html.fromHtml("<b>0:0" + sec + "</b>"));
			}
			else {
				TextView t1 = (TextView) findViewById(R.id.timer);
				t1.setText(String.format("%d:%02d", min, sec));
			}
			// Save time left for record-keeping
			if (sec <10) timeLeft = min + ":0" + sec; else timeLeft = min + ":" + sec;
		}
	}

	
	// Run when user minimizes the app (leave immediately)
	@Override
	protected void onPause() {
		super.onPause();
		if(timed) countdown.cancel(); // Stop the timer when app is in background
		// Leaving the screen ends the drill without saving a history entry. onResume therefore
		// never restarts a drill that was under way.
		finish();
	}

	
	// Run when user gets back to the app
	@Override
	protected void onResume() {
		super.onResume();
		// start() runs the countdown from the full time limit.
		if(timed) countdown.start(); // Start the timer
	}
}
