/*
 * Holds the app's settings as public static fields with their starting values, shared by all
 * screens without creating an instance. Main overwrites most of them from saved preferences
 * whenever it resumes. Scores copies maxEntries, soundsEnabled, isAmazon and isPaid into its own
 * fields when it is created.
 */
package com.weldazo.mathflashcards;

import android.annotation.SuppressLint;
import android.app.Activity;

/**
 * Suppresses the lint warning about an Activity subclass that is not declared in the manifest.
 */
@SuppressLint("Registered")
public class GameSettings extends Activity {

	static public int operatorsMode = 3;
	static public int cardCount = 1;
	static public boolean useTimer = true;
	static public int timeLimit = 2;
	static public boolean randomOrder = true;
	static public boolean showCorrect = true;
	static public boolean stayUntil = false;
	static public boolean repeatMode = true;
	static public boolean soundsEnabled = true;
	static public boolean voiceEnabled = true;
	static public boolean animationsEnabled = true;
	 
	/**
	 * Indexed [row][column]; Main fills rows 1–4, columns 0–23.
	 */
	static public boolean[][] rangeTop = new boolean [5][24];
	static public boolean[][] rangeBottom = new boolean [5][24];
	
	static public String rangeLabel = "All";
    static public String numRangeTop[] = new String[5];
    static public String numRangeBottom[] = new String[5];
    
    static public int maxEntries = 50;
    static public boolean editTopRange = false;
    static public boolean isPaid = true;
    static public boolean isAmazon = false;
}
