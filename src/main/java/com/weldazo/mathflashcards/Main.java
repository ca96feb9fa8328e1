/*
 * Runs the start screen. onCreate sets a full-screen layout and the title font, loads three chalk
 * sounds and makes sure the score file exists. It then wires three buttons that each give optional
 * haptic feedback and a random chalk sound before opening Exam, Setup or Scores with no transition
 * animation. onResume runs after onCreate and again whenever the screen returns. It rereads the
 * system haptic setting and calls loadSettings, which copies stored preferences into GameSettings
 * and into the soundsEnabled field that the click handlers read.
 */
package com.weldazo.mathflashcards;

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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.weldazo.mathflashcardsFull.R;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Random;

public class Main extends Activity {
	int operatorsMode;
	/**
	 * Read once when the activity object is built, so a later change to GameSettings.isPaid does
	 * not reach this instance.
	 */
	boolean hideStoreLink = GameSettings.isPaid;
	boolean hapticEnabled;
	boolean soundsEnabled;
	static SoundPool soundPool;
	int chalkSound1Id;
	int chalkSound2Id;
	int chalkSound3Id;
	final String dataFileName = "datafile.dat";
	
    /**
     * Vibrator pattern of no delay followed by 25 ms of vibration; the handlers pass repeat index
     * -1, so it plays once.
     */
    long[] vibratePattern = new long[]{0, 25};

    /**
     * The range loop covers indices 0 to 23 (24 entries), every column of the [5][24] arrays, as
     * Setup loads and saves them.
     */
    int rangeLimit = 23;               // highest range index read from the settings
    
	/**
	 * Uses the same file name as Scores. Any exception is discarded, so if opening fails the file
	 * may still be missing and nothing is reported.
	 */
	private void createDataFile() {
		// appends nothing, so the data file exists without losing its content
		try {
	    	FileOutputStream fos = openFileOutput(dataFileName, Context.MODE_APPEND | Context.MODE_PRIVATE);
	    	OutputStreamWriter osw = new OutputStreamWriter(fos);
	    	osw.write("");
	    	osw.close(); 
		}
		catch (Exception e) { 
		}
	}

	
	/**
	 * Each key falls back to the value GameSettings already holds, so a key that was never saved
	 * keeps the in-memory value, which starts as the declared default. Values are read into locals
	 * first and then written back to GameSettings together.
	 */
	void loadSettings(){
		SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
		
		operatorsMode = preferences.getInt("operators", GameSettings.operatorsMode);
		int cardCount = preferences.getInt("cards", GameSettings.cardCount);
		boolean useTimer = preferences.getBoolean("use_timer", GameSettings.useTimer);
		int timeLimit = preferences.getInt("time", GameSettings.timeLimit);
		boolean randomOrder = preferences.getBoolean("random", GameSettings.randomOrder);
		boolean showCorrect = preferences.getBoolean("show_correct", GameSettings.showCorrect);
		boolean stayUntil = preferences.getBoolean("stay_until", GameSettings.stayUntil);
		boolean repeatMode = preferences.getBoolean("repeat", GameSettings.repeatMode);
		soundsEnabled = preferences.getBoolean("sounds", GameSettings.soundsEnabled);
		boolean voiceEnabled = preferences.getBoolean("voice", GameSettings.voiceEnabled);
		boolean animationsEnabled = preferences.getBoolean("anim", GameSettings.animationsEnabled);
		
		GameSettings.operatorsMode = operatorsMode;
		GameSettings.cardCount = cardCount;
		GameSettings.useTimer = useTimer;
		GameSettings.timeLimit = timeLimit;
		GameSettings.stayUntil = stayUntil;
		GameSettings.repeatMode = repeatMode;
		GameSettings.soundsEnabled = soundsEnabled;
		GameSettings.voiceEnabled = voiceEnabled;
		GameSettings.animationsEnabled = animationsEnabled;
		GameSettings.randomOrder = randomOrder;
		GameSettings.showCorrect = showCorrect;
		
		// Fills rows 1 to 4 only and leaves row 0 as allocated. Keys join row and column with no
		// separator, as in rangeTop313 for row 3, column 13; because the row is always one digit,
		// no two keys collide.
		for (int j = 1; j < 5; j++){
			for (int i = 0; i < rangeLimit + 1; i++){ 
	    		// Unsaved cells default to false only in rows 3 and 4 from column 13 on. For
	    		// example, rangeTop420 starts false, while rangeTop220 and rangeTop412 start true.
	    		if (j > 2 && i > 12){
	    			GameSettings.rangeTop[j][i] = preferences.getBoolean("rangeTop"+ j + i, false);
	    			GameSettings.rangeBottom[j][i] = preferences.getBoolean("rangeBottom" + j + i, false);	
	    		} else {
	    			GameSettings.rangeTop[j][i] = preferences.getBoolean("rangeTop" + j + i, true);
	    			GameSettings.rangeBottom[j][i] = preferences.getBoolean("rangeBottom" + j + i, true);
	    		}
	    	}
		}
		
		// Clears this one cell after every load, overriding whatever value is stored for it.
		GameSettings.rangeTop[4][0] = false;		
	}
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// Window features must be requested before setContentView, which is why both calls come
    	// first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);
        
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/squeaky.otf");
        TextView tv = (TextView) findViewById(R.id.title);
  	  	tv.setTypeface(typeFace);
  	  	
  	  	// At most two sounds play at once. The pool is static and replaced, the old one released,
  	  	// on every onCreate.
  	  	if (soundPool != null) soundPool.release();
  	  	soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// load returns the sound IDs at once while decoding continues in the background. Calling
		// play with an ID whose sound has not finished loading produces no sound.
		chalkSound1Id = soundPool.load(this, R.raw.snd_chalk1, 1);
		chalkSound2Id = soundPool.load(this, R.raw.snd_chalk2, 1);
		chalkSound3Id = soundPool.load(this, R.raw.snd_chalk3, 1);
		
		// Makes sure the record file exists before the Scores screen reads it.
		createDataFile();

        final Button buttonStart, buttonSetup, buttonScores;
        final TextView storeLink;
        buttonStart = (Button) findViewById(R.id.buttonStart);
        buttonSetup = (Button) findViewById(R.id.buttonSetup);  
        buttonScores = (Button) findViewById(R.id.buttonScores);
        storeLink = (TextView) findViewById(R.id.storeLink);
        
        // Turns off the system click sound, so only the chalk sound plays.
        buttonStart.setSoundEffectsEnabled(false);
        buttonSetup.setSoundEffectsEnabled(false);
        buttonScores.setSoundEffectsEnabled(false);
            
        // May be null, so each handler checks before vibrating.
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        final Random random = new Random();
    
        buttonStart.setOnClickListener(new View.OnClickListener() {
        
        	public void onClick(View v) {
        		
        		if (hapticEnabled){
                    if (vibrator != null) {
                        vibrator.vibrate(vibratePattern, -1);
                    }
                }
        		
        		// nextInt(3) gives 0, 1 or 2, and each value plays exactly one chalk sound, so
        		// each sound has a one-in-three chance. The three buttons only pair the values
        		// with the sounds differently.
        		int r = random.nextInt(3);
        		// The arguments are left and right volume 1, priority 0, loop 0 for a single play,
        		// and rate 1 for normal speed.
        		if (r ==1 && soundsEnabled){ soundPool.play(chalkSound1Id, 1, 1, 0, 0, 1);}
        		if (r ==2 && soundsEnabled){ soundPool.play(chalkSound2Id, 1, 1, 0, 0, 1);}
        		if (r ==0 && soundsEnabled){ soundPool.play(chalkSound3Id, 1, 1, 0, 0, 1);}  
        		
            	final Intent intent = new Intent();
            	intent.setClass(Main.this, Exam.class);
            	startActivity(intent);
            	// Passing 0 for both animations right after startActivity makes the switch
            	// instant.
            	overridePendingTransition(0,0);
            }
        });
        
        buttonSetup.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		
        		if (hapticEnabled){
                    if (vibrator != null) {
                        vibrator.vibrate(vibratePattern, -1);
                    }
                }
        		
        		int r = random.nextInt(3);
        		if (r ==0 && soundsEnabled){ soundPool.play(chalkSound1Id, 1, 1, 0, 0, 1);}
        		if (r ==1 && soundsEnabled){ soundPool.play(chalkSound2Id, 1, 1, 0, 0, 1);}
        		if (r ==2 && soundsEnabled){ soundPool.play(chalkSound3Id, 1, 1, 0, 0, 1);}
        		
            	final Intent intent = new Intent();
            	intent.setClass(Main.this, Setup.class);
            	startActivity(intent);
            	overridePendingTransition(0,0);
            }
        });
        
        buttonScores.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		
        		if (hapticEnabled){
                    if (vibrator != null) {
                        vibrator.vibrate(vibratePattern, -1);
                    }
                }
        		
        		int r = random.nextInt(3);
        		if (r ==2 && soundsEnabled){ soundPool.play(chalkSound1Id, 1, 1, 0, 0, 1);}
        		if (r ==0 && soundsEnabled){ soundPool.play(chalkSound2Id, 1, 1, 0, 0, 1);}
        		if (r ==1 && soundsEnabled){ soundPool.play(chalkSound3Id, 1, 1, 0, 0, 1);}
        		
            	final Intent intent = new Intent();
            	intent.setClass(Main.this, Scores.class);
            	startActivity(intent);
            	overridePendingTransition(0,0);
            }
        });

        if (hideStoreLink) {
      	   	storeLink.setVisibility(View.GONE);
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
       
        // Reads the system haptic-feedback setting on every resume. A missing setting counts as 0,
        // which leaves haptics off.
        hapticEnabled = Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
        loadSettings();
    }
}
