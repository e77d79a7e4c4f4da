/*
 * Draws a live wallpaper clock with the time, weekday, month, day of month, an optional extra date
 * field, year, Wi-Fi name, battery level and carrier name, over a solid colour or a picture that
 * can cycle through a folder. The service hands out a wp engine, which reads its settings from
 * shared preferences when built and again on every change. While the wallpaper is visible, three
 * Handler loops drive it: drawData re-posts itself every 1000/fps ms, getStats every 2 seconds,
 * and nextPic after imgDuration when playing a folder. onVisibilityChanged starts the loops and
 * registers the battery receiver and orientation sensor; hiding or destroying the surface cancels
 * the loops and unregisters the sensor. The broadcast receiver, sensor listener and stats loop
 * write fields such as batStatus, actRoll, wlanName and nextImage, which the next frame of
 * drawData reads.
 */
package com.pritator.lockWatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Wallpaper service whose engines render the clock; SHARED_PREFS_NAME names the preference file
 * every engine reads.
 */
public class lockWatch extends WallpaperService {
	 public static final String SHARED_PREFS_NAME = "mySettings"; 

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public Engine onCreateEngine() {
		// Each request builds a fresh engine with its own handlers, receiver and sensor
		// registration.
		return new wp();
	}
	
	
	 /**
	  * Engine that owns all drawing state and listens for preference changes so that the next
	  * frame picks them up.
	  */
	 class wp extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{  
    /**
     * Separate handlers let each loop (frames, picture change, stats) be cancelled on its own with
     * removeCallbacks.
     */
    private final Handler mDrawHandler = new Handler();
    private final Handler mPicHandler = new Handler();
    private final Handler mStatsHandler = new Handler();
           
    /**
     * batStatus shows the calc text until the first battery broadcast arrives; batS keeps the raw
     * extras of that broadcast.
     */
    public String tTime = null, bw = null, batS = "XX", wlanName = "", batStatus = getResources().getString(R.string.calc).toUpperCase();
    public String alphaString = null;
 
    public String nextImage = null, debugString = "";
   
    public String operatorText = "";
    public boolean rotation=false;
     public boolean gotBMP = false;
	 public boolean showCW = false;
    /**
     * Stays true until the first drawData finishes; onOffsetsChanged only draws directly once it
     * is false.
     */
    public boolean drawing = true;
    public boolean touched = false;
    float bmpXpos = 0, bmpYpos = 0;
    public float actScreen;
    /**
     * actPicNo is the index of the next folder image; smoothMove counts down from 100 during a
     * bounce; actRoll is the last roll reading in whole degrees.
     */
    public int moveFactor = 0, actPicNo = 0, actRoll = 0, smoothMove = 0, aniXoffset;
     float xStepX;
    public float smoothMoveFactor = 0f;
    public float mTouchX, mTouchY;
 
    /**
     * Full paths of the images that nextPic cycles through; filled by getFileList.
     */
    public List<String> tFileList = new ArrayList<String>();
    methods m = new methods();
     /**
      * Fonts are loaded from assets once per engine and reused for every frame.
      */
     public Typeface  bold = Typeface.createFromAsset(getAssets(), "bold.ttf");
     public Typeface    med = Typeface.createFromAsset(getAssets(), "med.ttf");
     public Typeface  light = Typeface.createFromAsset(getAssets(), "light.ttf");
     public Typeface  years = Typeface.createFromAsset(getAssets(), "years.ttf");
     public Canvas canvas;
     public Context context;
     public Bitmap bitmap, bitmapShow;
     public Rect mRectFrame;
     public int bgC, c,w,h,timeSize,wDaySize, dayPosFactor;
     public String 	showKW,lg,showAMPM,showHours,showDay,showMinutes,showYears;
     public boolean showOperator, mHorizontal, blink, doAnimate;
    public Paint ho, ooName, ooperatorNameP,oName, b1,b2,b3,b4, debug,operatorName, bat,dots,ampm,wDay,wMonth,mDay,wYear,img,mi,KW,odots,oampm,owDay,omDay,owMonth,oKW,owYear,obat,oseconds,operator,seconds;


     public boolean fitS;
     public String bgType;
    public String bmpURI,aniType,timerPos,objINyear;
    public int ufps;
    public boolean playDir,strechBG,showOutline,animateBG;
    public int imgDuration;
    
    
    // the third orientation value (roll) decides whether the clock is drawn rotated
    private SensorEventListener mySensorEventListener = new SensorEventListener() { 
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
                       }
        // The reading is cut to an int; drawData rotates only when it passes +45 or -45.
        public void onSensorChanged(SensorEvent event) {
        	 sensorActivated=true;
            actRoll = (int)event.values[2];
                   }
        };
    
      private final Runnable changePic = new Runnable() {
        public void run() {
          nextPic();
        }
    };

	/**
	 * These initialisers run before the constructor body, so the sensor list and preferences
	 * already exist when it starts.
	 */
	public SensorManager mySensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	public boolean sensorActivated, animate;

	List<Sensor> mySensors =
			 mySensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
	
	 public SharedPreferences mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
	
    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	 drawData();
        }
    };
     private final Runnable getWifi = new Runnable() {
        public void run() {
        	getStats();
        }
    };
    
    /**
     * Takes the raw "level" extra, defaulting to 0, and shows it directly as the percentage, so a
     * level of 87 appears as "87%".
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            Log.v("levels", "::" + intent.getExtras());
            batS = intent.getExtras().toString();
            batStatus = String.valueOf(level);
        }
    };
    
    /**
     * Gates every re-post, so each loop stops by itself once the wallpaper is hidden.
     */
    public boolean mVisible;

    wp() { 
    	 mPrefs.registerOnSharedPreferenceChangeListener(this);
         
    	// Numeric settings are stored as strings, parsed as doubles and truncated: "25" gives 25
    	// and "12.5" gives 12. Text that is not a number throws NumberFormatException here.
    	ufps = (int) Double.parseDouble(mPrefs.getString("ufps", "25"));
    	fitS = mPrefs.getBoolean("fitS", false);
      	bgType = mPrefs.getString("bg", "solid");
      	bmpURI = mPrefs.getString("bmpURI", null);
      	playDir = mPrefs.getBoolean("playDir", false);
      	imgDuration = (int) Double.parseDouble(mPrefs.getString("duration", "15000"));
      	aniType = mPrefs.getString("ani", "none");
      	timerPos = mPrefs.getString("timerPos", "top");
      	objINyear = mPrefs.getString("inYear", "none");
      	strechBG = mPrefs.getBoolean("strechBG", false);
      	showOutline = mPrefs.getBoolean("showOutline", false);
      	animateBG = mPrefs.getBoolean("animateBG", false);
        
      // Scans the picture folder at once so that nextPic has files on the first visible frame.
      if(mPrefs.getBoolean("playDir", false)){
   		getFileList();
   	}
       	// A null key makes the listener load the remaining fields, such as tTime, alphaString, bw
       	// and rotation. Without it they would stay null and the first drawData would fail on
       	// bw.indexOf.
       	onSharedPreferenceChanged(mPrefs, null);
       	initFrameParams();
    } 
    
    /**
     * Ignores the key and re-reads every setting. It clears gotBMP so that the next frame reloads
     * the picture, and rescans the folder when playDir is on.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	ufps = (int) Double.parseDouble(sharedPreferences.getString("ufps", "25"));
    	aniType = sharedPreferences.getString("ani", "none");
    	objINyear = sharedPreferences.getString("inYear", "none");
    	fitS = sharedPreferences.getBoolean("fitS", false);
		tTime = sharedPreferences.getString("tTime", "12");
		alphaString = sharedPreferences.getString("talpha", "100");
        bw = sharedPreferences.getString("bw", "wb");
        bgType = sharedPreferences.getString("bg", "solid");
        // Animation is on when the "ani" value contains "ani_"; drawData then picks bounce or
        // slide by other substrings of the same value.
        animate = (sharedPreferences.getString("ani", "none").indexOf("ani_")>-1); 
        showCW =  sharedPreferences.getBoolean("showCW", false);
        timerPos = sharedPreferences.getString("timerPos", "top");
        rotation = sharedPreferences.getBoolean("rotation", false);
        showOutline = sharedPreferences.getBoolean("showOutline", false);
        
        imgDuration = (int) Double.parseDouble(sharedPreferences.getString("duration", "15000"));
        gotBMP = false;
        showOperator =  sharedPreferences.getBoolean("showOperator", false);
        animateBG = sharedPreferences.getBoolean("animateBG", false);
        strechBG = sharedPreferences.getBoolean("strechBG", false);
     	bmpURI = sharedPreferences.getString("bmpURI", null);
    	playDir = sharedPreferences.getBoolean("playDir", false); 
    	// removeAll with the list itself empties it before any rescan.
    	tFileList.removeAll(tFileList);
        	  	if(sharedPreferences.getBoolean("playDir", false)){
       		getFileList();
       	}
    }

	
        
    /**
     * Refreshes the Wi-Fi name, shown upper-cased or replaced by the noLan text, and the carrier
     * name. Only the Wi-Fi part depends on showWIFI. It re-posts itself every 2 seconds while
     * visible.
     */
    void getStats(){
    	 if(mPrefs.getBoolean("showWIFI", true)){
         WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
         
         if (wifiMgr.isWifiEnabled() && wifiMgr.getConnectionInfo().getSSID() != null) {
	    	 WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
	         wlanName =  wifiInfo.getSSID().toUpperCase();
           
        } else {
        	wlanName = getResources().getString(R.string.noLan).toUpperCase();
          
        }};
         
         
         if(showOperator){
        	 TelephonyManager tm =  
        		        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
        		      String networkOperator = tm.getNetworkOperatorName();
        		      operatorText  = networkOperator.toUpperCase();
         }
         if(mVisible){
	      	   mStatsHandler.postDelayed(getWifi, 2000);
	          }
         
    }
        /**
         * Takes the file at actPicNo as nextImage and moves the index on in a cycle; with 3 files
         * the index runs 0→1→2→0. Clearing gotBMP makes drawData load the new picture even when
         * the list is empty and nextImage is unchanged.
         */
        void nextPic(){
    	 	if(tFileList.size()>0){
    	 	// A rescan can leave fewer files than the current position; then it starts again at the first.
    	 	if(actPicNo>=tFileList.size()){ actPicNo = 0; }
        	nextImage =  tFileList.get(actPicNo);
        	 if(actPicNo<tFileList.size()-1){
        		 actPicNo = actPicNo + 1 ;
        	 } else {
        		 actPicNo = 0;
        	 }
         }
    	gotBMP = false;
        // Re-schedules itself only while visible and while folder play is on, so turning playDir
        // off ends the cycle after the current interval.
        if(mVisible ){
        	if(mPrefs.getBoolean("playDir", false)){
      	      mPicHandler.postDelayed(changePic, imgDuration );
      	  }}
    }

   
   

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder); 
    }  

    
    
    

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
       super.onSurfaceChanged(holder, format, width, height);
        // Rebuilds the screen rectangle and mHorizontal whenever the surface size or orientation
        // changes.
        initFrameParams();

    }
    
    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        mVisible = false;
        mPicHandler.removeCallbacks(changePic);  
        mDrawHandler.removeCallbacks(mUpdateTimeTask);
        mStatsHandler.removeCallbacks(getWifi);
 	   try {
        mySensorManager.unregisterListener(mySensorEventListener);
       } catch (Exception e) {
    	   Log.v("unregisterListener - FAILED", "FAILED" );
   	}
    }
   
    
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
    	xStepX = xStep;
		actScreen = xOffset;
        if(smoothMove != 100 ){
      	// smoothMove is an int, so this holds only at 0 or below, that is, when no bounce is
      	// running.
      	if(smoothMove<0.1){
          	smoothMove = 100;
           doAnimate=true;
          	// Draws straight away once a first frame has finished; before that, the first frame
          	// picks up the new offset.
          	if(!drawing){drawData();
          	}
          } 
      	}
        moveFactor =30;
    }
    
    /**
     * Records the full display size and sets mHorizontal for 90° and 270° rotations, which
     * drawData uses to swap width and height.
     */
    void initFrameParams() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		mRectFrame = new Rect(0, 0, dm.widthPixels, dm.heightPixels);

		int rotation = display.getOrientation();
	if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			mHorizontal = false;
		} else {
			mHorizontal = true;
		} 

	
	}
    



    @Override
    public void onVisibilityChanged(boolean visible) {   
    	 // The language is read before the first drawData, which needs lg to size the weekday
    	 // text.
    	 lg = Locale.getDefault().getLanguage();
        mVisible = visible;
        if (visible) {
        	// The battery receiver is held only while visible and released when hidden.
        	registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        	// nextPic runs before drawData so that the first frame already has the chosen folder
        	// picture.
        	nextPic();
        	drawData();
        	getStats();
         // Uses the first orientation sensor found. Without one, the clock stays upright.
         if(mySensors.size()>0){
         mySensorManager.registerListener(mySensorEventListener, mySensors.get(0),
                       SensorManager.SENSOR_DELAY_NORMAL);}
        } else {
        	// Releases the receiver registered in the visible branch, so that register and
        	// unregister calls stay paired.
        	unregisterReceiver(mBatInfoReceiver);
        	mPicHandler.removeCallbacks(changePic); 
            mDrawHandler.removeCallbacks(mUpdateTimeTask);
            mStatsHandler.removeCallbacks(getWifi);
     	   try {
             mySensorManager.unregisterListener(mySensorEventListener);
            } catch (Exception e) {
         	   Log.v("unregisterListener - FAILED", "FAILED" );
        	}
        }
    }

    

   
    
    /**
     * Renders one frame. It locks the canvas, applies orientation transforms, computes sizes from
     * width w, formats the date fields, draws the background and text rows with an offset
     * slideFact, then posts the canvas and schedules the next frame.
     */
    void drawData(){
    	 SurfaceHolder holder = getSurfaceHolder(); 
    	 canvas = holder.lockCanvas();
    	// In landscape, w takes the canvas height so the layout is sized by the short edge; for a
    	// 1280×720 canvas w=720, and the text is scaled 1.35× and shifted up by 24 pixels.
    	if (mHorizontal) {
    		w = canvas.getHeight();
			h = canvas.getWidth();
		
			canvas.scale(1.35f,1.35f);
			canvas.translate(0, (w/-30));
			
		} else {
			h = canvas.getHeight();
			w = canvas.getWidth();
		}
    	
    	// With w=720 and roll above 45, the origin moves to (864, 30) before a 90° turn and a 1.5×
    	// scale; below -45 it moves to (-144, h) before a 270° turn.
    	if (rotation){
    	    if (actRoll > 45){
    	    	canvas.translate(w+(w/5), (30));
		    	canvas.rotate(90);
		    	canvas.scale(1.5f,1.5f);
		    	}
    	    		else   if (actRoll < -45){
    	    			canvas.translate(0-(w/5), (h));
    			    	canvas.rotate(270);
    			    	canvas.scale(1.5f,1.5f);}
    	    	}
		
    	
    	 canvas.save();
    	
    	// Any bw value without "bw" gives white text on black; values containing it give black
    	// text on white.
    	if(bw.indexOf("bw")==-1){
    		c=Color.WHITE;
    		bgC = Color.BLACK;
     	}else{
    		bgC = Color.WHITE;
    		c=Color.BLACK;
    	}
     	// The opacity setting arrives as text, such as "100"; the outline paints use twice this
     	// value.
     	int alpha =  (int) Double.parseDouble(alphaString);
     	
     	
      	  
    	// With w=720, fitS gives a time size of 245; otherwise it is 330.
    	timeSize = fitS ? w/3+5 : (w/2 - 30) ;
    	wDaySize =  lg.equals("pt") ? w/8 : w/6;
    	// The paints are recreated each frame from the current colour, opacity and size, so
    	// preference changes show on the next frame.
    	dots= m.cp(alpha, Paint.Align.CENTER, c, timeSize, bold, false);
        ampm= m.cp(alpha, Paint.Align.CENTER, c, w/20, bold, false);
        wDay= m.cp(alpha, Paint.Align.CENTER, c, wDaySize, med, false);
        wMonth= m.cp(alpha, Paint.Align.RIGHT, c, w/9, med, false);
        wYear= m.cp(alpha, Paint.Align.RIGHT, c, w/6, years, false);
        bat= m.cp(alpha, Paint.Align.RIGHT, c, w/14, bold, false);
        
        // Choosing "D" for the extra date field uses a smaller medium font (w/6) instead of light
        // at w/5.
        int kwSize = objINyear.equals("D") ? w/6 : w/5;
        Typeface kwTypo = objINyear.equals("D") ? med : light;
        KW= m.cp(alpha, Paint.Align.LEFT, c, kwSize, kwTypo, false);
         mDay= m.cp(alpha, Paint.Align.LEFT, c, w/3-5, med, false);
        oName= m.cp(alpha, Paint.Align.LEFT, c, w/20, bold, false);
        operatorName= m.cp(alpha, Paint.Align.LEFT, c, w/20, bold, false);
        debug= m.cp(alpha, Paint.Align.LEFT, c, 18, med, false);
                 
        b1= m.cp(255, Paint.Align.LEFT, c, 40, med, false);
        
       
         
        String [] allMonths = getResources().getStringArray(R.array.months);
		String [] allDays = getResources().getStringArray(R.array.weekdays);
		 
		// Any tTime containing "12" selects the "h" hour pattern, otherwise "H".
		String H = (tTime.indexOf("12")>-1) ? "h" : "H" ;
		 
		Date date = new Date();
		 
		// "none" still formats with "w", but showCW later hides the result; any other value is
		// passed on as the pattern.
		String oiy = objINyear.equals("none")?"w" : objINyear;
		Log.v("objINyear", "wert:" + objINyear);
		 showKW = m.getDate(oiy, date);		
		 showHours =  m.getDate(H, date);
		 showAMPM = m.getDate("a", date);
		 showMinutes = m.getDate("mm", date);
		 showYears = m.getDate("yyyy", date);
		 showDay = m.getDate("dd", date);
				 
		 // Single digits are padded, so "7" becomes "07".
		 showHours = (showHours.length()==1) ? "0" + showHours : showHours; 
		 showMinutes = (showMinutes.length()==1) ? "0" + showMinutes : showMinutes; 
		 
		 canvas.drawColor(bgC);
		 
		 if(smoothMove>0){
			 smoothMove= smoothMove -4;
		 }
		 float slideFact = 0;
		 if(aniType.indexOf("_bounce")>-1 && doAnimate){
	    	 // Decaying oscillation: smoothMove is already decremented, so the first frame uses
	    	 // 96, giving sin(576°)·19.2 ≈ -11.3, and the offset reaches 0 when smoothMove reaches
	    	 // 0.
	    	 smoothMoveFactor =  (float) (  (float) Math.sin(Math.toRadians(smoothMove*6))*(smoothMove*0.2)  ) ;
	    	 slideFact = (animate ) ? smoothMoveFactor  : 1 ;
	    	 }else if(aniType.indexOf("_slide")>-1){
		    	 // With w=720, actScreen 0, 0.5 and 1 give -72, 0 and 72, so the text drifts as
		    	 // the home screen is swiped.
		    	 slideFact = (animate ) ? ((w/5)*actScreen)-(w/10)  : 1 ;
		    }
		
		
		 if(smoothMove<1){
         	doAnimate = false;
         }
		 
		 // Frames run at the user rate only during a bounce; otherwise one frame per second keeps
		 // the clock current.
		 int fps = (animate && doAnimate)?ufps:1;
		 
		 // A zero step means a single home screen, so no slide offset is applied.
		 if(xStepX ==0){
	        slideFact = 0;
	        } 
		
		 // The picture is decoded only when gotBMP is false. With animateBG it is loaded 1.3 times
		 // the screen size and always stretched, leaving a margin to pan across.
		 if(bgType.equals("wp*_clock_image")){
			
		  if (!gotBMP){
				  if(playDir & nextImage!=null){
      		    	bmpURI = nextImage;
      		      }
		  
		  int newW = animateBG?(int)(w*1.3):w;
		  int newH = animateBG?(int)(h*1.3):h;
		  boolean newStrechBG = animateBG? true : strechBG;
		  
		bitmapShow =  m.getBitmap(bmpURI, newW, newH, newStrechBG);
		gotBMP = true;}
		
		// With w=720, actScreen 0 gives +72 and 1 gives -72; the draw call applies it 1.5×.
		aniXoffset = animateBG? (int)((0-(w/5)*actScreen)+(w/10)): 0; 
		
		 if (bitmapShow!=null){
			 	// Centres the bitmap: an image 936 pixels wide on w=720 starts at x=-108, plus the
			 	// pan offset.
			 	canvas.drawBitmap(bitmapShow, ((float)((bitmapShow.getWidth()-w) *0.5*-1 )) +(3*aniXoffset)/2, ((float)((bitmapShow.getHeight() -h)*0.5 ) *-1), img);
		 	} 
		 } 
		 else {if (fps==1){  System.gc();}}

		 if(showOutline){
		 odots= m.cp(alpha*2, Paint.Align.CENTER, c, timeSize, bold, true);
	     oampm = m.cp(alpha*2, Paint.Align.CENTER, c, w/20, bold, true);
	     owDay= m.cp(alpha*2, Paint.Align.CENTER, c, wDaySize, med, true);
	     owMonth= m.cp(alpha*2, Paint.Align.RIGHT, c, w/9, med, true);
	     owYear= m.cp(alpha*2, Paint.Align.RIGHT, c, w/6, years, true);
	     obat= m.cp(alpha*2, Paint.Align.RIGHT, c, w/14, bold, true);
	     oKW= m.cp(alpha*2, Paint.Align.LEFT, c, kwSize ,kwTypo, true);
	      omDay= m.cp(alpha*2, Paint.Align.LEFT, c, w/3-5, med, true);
	     ooName= m.cp(alpha*2, Paint.Align.LEFT, c, w/20, bold, true);
	     ooperatorNameP = m.cp(alpha, Paint.Align.LEFT, c, w/20, bold, true); 
		 }
        // Baseline of the time: with w=720 and h=1280, top is 310 (240 with fitS), center adds 256
        // and bottom adds 576.
        int hPos = (fitS ? w / 3 : w / 2 - 50 ) ; 
        
       hPos = (timerPos.equals("center") ?
    		   hPos +(( (h/4) -(h/20)))
    		   : hPos) ; 
       
       hPos = (timerPos.equals("bottom") ?
    		   hPos + (( (h/2) -(h/20)) )
    		   : hPos) ; 
        
        // a numeric timerPos is an absolute position for the time
        try{
        	// "100" with a timeSize of 330 gives 405; non-numeric values throw here and keep the
        	// named position.
        	hPos = (int) Double.parseDouble(timerPos) + timeSize  -25 ;
        } catch(Exception e) {} 
        
        operator= m.cp(alpha*2, Paint.Align.LEFT, c, w/20, med, false);
         		 
		 
    		 if(showOutline){canvas.drawText(showHours + ":" + showMinutes, (w/2+(2*slideFact)), hPos, odots);}
    		 canvas.drawText(showHours + ":" + showMinutes, (w/2+(2*slideFact)), hPos, dots);
    
       
    		 
    		 Rect bounds = new Rect();

    		 // The height of one "X" in the time paint positions the carrier name and AM/PM just
    		 // above the time.
    		 dots.getTextBounds("XX", 0, 1, bounds);
    		 if(showOperator){
    			 if(showOutline){canvas.drawText(operatorText,(-slideFact*2) , (hPos-bounds.height()-2), ooperatorNameP);}
    			 canvas.drawText(operatorText, (-slideFact*2) , (hPos-bounds.height()-2), operatorName);
    			 
    		 }
    		   
        	 // AM/PM is drawn only in 12-hour mode.
        	 if (tTime.indexOf("12") > -1){
        		 canvas.drawText(showAMPM, (w/2+(2*slideFact)) , (hPos-bounds.height()+(bounds.height()/4)-2), ampm);
        		 
        		 if(showOutline){ canvas.drawText(showAMPM, (w/2+(2*slideFact)) , (hPos-bounds.height()+(bounds.height()/4)-2), oampm);}
             }
        	 
       dayPosFactor = lg.equals("pt") ? 8 : 6;
           
         // each row sits below the previous one by its text size scaled down
         int dayPosition = (int) (6 + hPos + (w/dayPosFactor)/1.4)   ;
         // With w=720 and hPos=310, the rows fall at 401 (weekday), 464 (month) and 572 (day of
         // month).
         int monthPosition = (int) (dayPosition + (w/9)/1.4) + 6  ;
         int wdayPosition = (int) (dayPosition + (w/3-5)/1.4) + 4  ;
         int yearPosition =  (int) ((w/6)/1.4) + monthPosition + 4  ;
         int lanPosition = (int) ((w/20)/1.4) + wdayPosition + 4  ;
         int batPosition = (int) ((w/14)/1.4) + yearPosition + 4  ;
         
       
         // getDay (0–6) and getMonth (0–11) index straight into the weekday and month resource
         // arrays.
         final String weekdayText = touched ? "TOUCHED" : allDays[date.getDay()].toUpperCase();
         
         if(showOutline){ canvas.drawText(allDays[date.getDay()].toUpperCase(), (w/2-(4*slideFact)), dayPosition, owDay);}
         canvas.drawText(weekdayText, (w/2-(4*slideFact)), dayPosition, wDay); 
         
         if(showOutline){canvas.drawText(allMonths[date.getMonth()].toUpperCase(), w+(slideFact),monthPosition, owMonth);}
         canvas.drawText(allMonths[date.getMonth()].toUpperCase(), w+(slideFact),monthPosition, wMonth);
         
         if(showOutline){canvas.drawText(showDay, 0-(slideFact) ,wdayPosition, omDay);}
         canvas.drawText(showDay, 0-(slideFact) ,wdayPosition, mDay);
        
          // The extra date field is shown whenever objINyear is not "none", overriding the showCW
          // value read in the listener.
          showCW = objINyear.equals("none")?false:true  ;
       

   if(showCW){
  	  if(showKW.length()==1){showKW="0"+showKW;}
  	  if(showOutline){  canvas.drawText(showKW, ((w/3)+5)+3-(slideFact),wdayPosition, oKW); } 
  	  canvas.drawText(showKW, ((w/3)+5)+3-(slideFact),wdayPosition, KW);
         }
 
   if(showOutline){   canvas.drawText(showYears,  w-(slideFact), yearPosition, owYear);}
   canvas.drawText(showYears, w-(slideFact), yearPosition, wYear);
   

	 	  // Both Wi-Fi and battery rows default to shown when their preferences are missing.
	 	  if(mPrefs.getBoolean("showWIFI", true)){
	 		 if(showOutline){ canvas.drawText(wlanName,slideFact + 2, lanPosition, ooName);     }
	 		 canvas.drawText(wlanName,slideFact + 2, lanPosition, oName);
	 	  }
	      
	        	  if(mPrefs.getBoolean("showBAT", true)){
	        	  if(showOutline){canvas.drawText(
	  	        		  getResources().getString(R.string.battery).toUpperCase()  + ": " + batStatus+"%",   
	                        w+(slideFact) , batPosition,
	                        obat);;} 
	        	  canvas.drawText(
	  	        		  getResources().getString(R.string.battery).toUpperCase()  + ": " + batStatus+"%",   
	                        w+(slideFact) , batPosition,
	                        bat);}
	 
	       

       debugString  =
    		    objINyear;
   
        
       
		getSurfaceHolder().unlockCanvasAndPost(canvas);
		   
		 // Removing a pending frame before posting a new one keeps a single loop when drawData is
		 // also called from onVisibilityChanged or onOffsetsChanged.
		 mDrawHandler.removeCallbacks(mUpdateTimeTask);
	        if (mVisible) {
	        	// At 25 fps the next frame comes after 40 ms; when idle, after 1000 ms.
	        	mDrawHandler.postDelayed(mUpdateTimeTask, 1000/fps);   
	        }
	        drawing = false;
		
    }
    
    // collects the jpg/png files from the folder of the chosen background image
    public void getFileList(){
    	 String actFile = mPrefs.getString("bmpURI", null);
    	 if(actFile != null){
        	 File tmpFile = new File(actFile);
        	 String path = tmpFile.getParent();

    	  final String state = Environment.getExternalStorageState();

    	  if  (Environment.MEDIA_MOUNTED.equals(state)) {
    	    try{
    	    File f = new File(path);
    	        File[] files = f.listFiles();
    	        // The list is cleared before iteration; if listFiles returns null, the loop
    	        // throws, the exception is caught and the list stays empty.
    	        tFileList.removeAll(tFileList);

    	      for (File file : files)
    	      {
    	          // Hidden files are skipped, and the extension test is a case-insensitive
    	          // substring match, so "IMG.JPG" qualifies.
    	          if (!file.getName().startsWith(".") && (file.getPath().toLowerCase().indexOf(".jpg")>-1 ||  file.getPath().toLowerCase().indexOf(".png")>-1   ) ){
    	        	  tFileList.add(file.getPath());}
    	      }}
    	    catch (Exception e) {
    	      Log.v("files", "fucked up... ");
    	    }
    	  }
    		}
    }
    
	}

}
