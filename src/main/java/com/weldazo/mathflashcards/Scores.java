/*
 * Shows the saved exam results, newest first. onCreate first calls loadEntries, which reads the
 * private file datafile.dat that Main also creates, splits it on commas into the fixed-size
 * entries array and sets entryCount. It then calls populateList, which cuts fixed positions out of
 * each record and computes a score percentage for a SimpleAdapter list; this order matters because
 * populateList uses only what loadEntries set. The clear button asks for confirmation, then
 * deletes and recreates the file and runs the same two steps again. The rate button opens a store
 * page chosen by the isAmazon and isPaid flags, falling back to a web page.
 */
package com.weldazo.mathflashcards;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.weldazo.mathflashcardsFull.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Scores extends Activity {
	
	/**
	 * Copied when the object is built, and it fixes the size of entries below.
	 */
	final int maxEntries = GameSettings.maxEntries;
	final String dataFileName = "datafile.dat";
	int entryCount;
	
	long[] vibratePattern = new long[]{0, 25};
	
    /**
     * Holds one record per slot. Only the first entryCount slots are read, and slots past that
     * keep whatever an earlier load put there.
     */
    String entries[] = new String [maxEntries];
    
    boolean isAmazon = GameSettings.isAmazon;
    boolean isPaid = GameSettings.isPaid;
    
    boolean hapticEnabled;
    boolean soundsEnabled;
    
    /**
     * Static, so it outlives any single instance. onCreate releases the earlier pool before making
     * a new one that plays one sound at a time.
     */
    static SoundPool soundPool;
	int clickSoundId;
	    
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
     * Joins all lines with nothing between them, so line breaks vanish and only commas separate
     * records. Returns "" for an empty file, and returns null if opening or reading throws,
     * including when the file is missing.
     */
    private String readDataFile() {
 	   
 	   try {
 	   
 		   FileInputStream fis = openFileInput(dataFileName);
 		   BufferedReader br = new BufferedReader(new InputStreamReader(fis)); 
 		   String dataBuffer = "";
 		   String line;
 		   
 		   while ((line = br.readLine()) != null)
 		   {
 			 dataBuffer = dataBuffer + line;
 		   }
 		   br.close();
 		   fis.close();
 		   return dataBuffer;
 		   
 	   }
 	   catch ( Exception e )
 	   {
 	   }
 	   
 	   return null;
    }
    
    
    /**
     * Iterates backwards so the newest record is shown first. Each record must be at least 21
     * characters: date 0–9, correct count 11–13, card count and operator 15–19, time left from
     * 21.
     */
    void populateList() {
    	ListView listView = (ListView)findViewById(R.id.listview);
        listView.setDivider(null);
        
        // Keys map to views by position, rowid to item1 and so on. rowid is never put into a map,
        // so item1 gets no value from it.
        String[] from = {"rowid", "col_1", "col_2", "col_3", "col_4", "col_5"};
        int[] to = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6};
        
        List numbers_hashmaps = new ArrayList();
        String correct_count;
        String card_count;
        String score_percentage;
        
        for (int i = entryCount-1; i > -1; i--) {
        	// A new map is made for each record because the adapter keeps every map in the list.
        	HashMap<String, String> map = new HashMap<String, String>();
        	
        	// A record too short for these positions raises StringIndexOutOfBoundsException, which
        	// nothing in this class catches.
        	correct_count = entries[i].substring(11,14);
        	card_count = entries[i].substring(15,20);
        	
        	map.put("col_1", entries[i].substring(0, 10));    // date
        	map.put("col_2", correct_count);    				  	 // correct answers
        	map.put("col_3", card_count);    			  	 // cards and operator
        	map.put("col_5", entries[i].substring(21));    	 // time left
        	
        	// Correct count with whitespace removed, divided by the card count's digits, times 100,
        	// truncated: " 8" and "10" give 80. A zero divisor gives Integer.MAX_VALUE, or 0 if
        	// both are zero. Empty digits throw NumberFormatException.
        	score_percentage = Integer.toString((int)(((float) Integer.parseInt(correct_count.replaceAll("\\s",""))/Integer.parseInt(card_count.replaceAll("\\D",""))) * 100));
        	// Because the value is truncated, 2 correct of 3 cards shows as 66, not 67.
        	map.put("col_4", score_percentage);				// score percentage
                    	
        	numbers_hashmaps.add(map);
        }

        // grid_item is the row layout, and each map fills one row.
        SimpleAdapter arrayAdapter = new SimpleAdapter(this, numbers_hashmaps, R.layout.grid_item, from, to);
        listView.setAdapter(arrayAdapter);	
    	
    }
    
    void loadEntries() {
    	// count restarts at 0 on each call, and each comma-separated piece goes into the next slot
    	// starting at 0.
    	int count = 0;
    	
    	String data = readDataFile();
        // Stays empty when reading failed, so the loop below does nothing and count remains 0.
        String [] string_split =  new String[0];
        
        if (data != null)
        {
        	// Trailing empty pieces are dropped, so "a,b," gives two entries. An empty string
        	// still splits into one empty piece, which gives count 1.
        	string_split =  data.split(",");
        }
 
        for (String line : string_split)
        {
        	entries[count] = line;
    		count++;
        }
        
        // == compares references, so entryCount is 0 here only when the first piece is the same
        // empty-string object as this literal. Otherwise entryCount is the number of pieces, and
        // populateList shows that many rows.
        if (entries[0] == ""){
        	entryCount = 0;
        } else {
        	entryCount = count;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Must come before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
        setContentView(R.layout.scores);

        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/squeaky.otf");
        TextView tv = (TextView) findViewById(R.id.title);
  	  	tv.setTypeface(typeFace);
  	  	
        // Records are loaded and shown before the sound pool and buttons are set up.
        loadEntries();
        populateList();
        
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        if (soundPool != null) soundPool.release(); // the pool of an earlier visit
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		clickSoundId = soundPool.load(this, R.raw.snd_button30, 1);
		
		// Both flags are read once here, and this class has no onResume, so later changes do not
		// reach them while this instance is open.
		soundsEnabled = GameSettings.soundsEnabled;
		hapticEnabled = Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
		
        final Button buttonDone, buttonClear, buttonRate;
        buttonDone = (Button) findViewById(R.id.buttonDone); 
        buttonClear = (Button) findViewById(R.id.buttonClear);
        buttonRate = (Button) findViewById(R.id.buttonRate);
        
        buttonDone.setSoundEffectsEnabled(false);
        buttonClear.setSoundEffectsEnabled(false);
        buttonRate.setSoundEffectsEnabled(false);
        
        Locale locale_current = Locale.getDefault();
	    String lang = locale_current.getLanguage();
	    
	    // For a Spanish locale, the rate button's text is drawn at 60% of its normal width.
	    if (lang.equals("es")) { 
		  	  buttonRate.setTextScaleX(0.6f);
		}
        
        buttonDone.setOnClickListener(new View.OnClickListener() {
        
        	public void onClick(View v) {
        		
        		if (hapticEnabled){
                    if (vibrator != null) {
                        vibrator.vibrate(vibratePattern, -1);
                    }
                }
        		
        		if (soundsEnabled){
                    soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
                }
        		
            	// finish closes this screen and returns to the one below it, and the zero
            	// animations make that instant.
            	finish();
            	overridePendingTransition(0,0);
            }
        });
        
        buttonClear.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		
        		if (hapticEnabled){
                    if (vibrator != null) {
                        vibrator.vibrate(vibratePattern, -1);
                    }
                }
        		
        		if (soundsEnabled){
                    soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
                }
        		
        		// A new dialog is built on each tap, and its no-title feature is requested before
        		// setContentView, as windows require.
        		final Dialog dialog = new Dialog(Scores.this);
        		Window window = dialog.getWindow();
        		if (window != null){
        			window.requestFeature(Window.FEATURE_NO_TITLE);
        		} 
        		dialog.setContentView(R.layout.prompt);

        		((TextView) dialog.findViewById(R.id.prompt_title)).setText(R.string.scores_clear_title);
        		((TextView) dialog.findViewById(R.id.prompt_txt)).setText(R.string.scores_clear_text);

        		dialog.show();
        		
        		// No closes the dialog without touching the file.
        		Button btn_no = (Button) dialog.findViewById(R.id.prompt_no);
        		btn_no.setOnClickListener(new View.OnClickListener() {

        			public void onClick(View v) {
        				dialog.cancel();
        			}
		        });

        		Button btn_yes = (Button) dialog.findViewById(R.id.prompt_yes);
		        btn_yes.setOnClickListener(new View.OnClickListener() {

		        	public void onClick(View v) {
		        		// Deleting and then recreating the file leaves it empty, so loadEntries
		        		// reads "" and the list is rebuilt from the new entryCount before the
		        		// dialog closes.
		        		deleteFile(dataFileName);
		            	createDataFile();
		            	loadEntries();
		            	populateList();
		            	dialog.cancel();
		        	}
		        });
        	}
        });
        
        buttonRate.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		
        		if (hapticEnabled){
                    if (vibrator != null) {
                        vibrator.vibrate(vibratePattern, -1);
                    }
                }
        		
        		if (soundsEnabled){
                    soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
                }
        		
        		String url_rate;
        		String url_rate_web;
        		
        		// Covers four cases, Amazon or not and paid or free, each giving a store-app link
        		// and a matching web link from string resources.
        		if (isAmazon) {
        			if (isPaid) {
        				url_rate = getString(R.string.amazonAppMarketLinkPaid);
        				url_rate_web = getString(R.string.amazonAppWebLinkPaid);
        			} else {
        				url_rate = getString(R.string.amazonAppMarketLink);
        				url_rate_web = getString(R.string.amazonAppWebLink);
        			}	
        		} else {
        			if (isPaid) {
        				url_rate = getString(R.string.appMarketLinkPaid);
        				url_rate_web = getString(R.string.appWebLinkPaid);
        			} else {
        				url_rate = getString(R.string.appMarketLink);
        				url_rate_web = getString(R.string.appWebLink);
        			}
        		}
        		
        		// Tries the store link first. If no installed app handles it, startActivity throws
        		// ActivityNotFoundException and the web link is opened instead.
        		try {
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_rate))); //Market
        		} catch (ActivityNotFoundException e) {
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url_rate_web))); //Web
        		}
        	}   	
        });
        
    }
    
    }
