/*
 * Preference screen saved under the preferences name mySettings and built from the settings XML.
 * Listeners on the bg and timerPos lists intercept special choices: the image choice opens a
 * picker whose result onActivityResult saves as a file path under bmpURI, the download choice
 * opens a web page and keeps the old value, and the own choice opens a dialog that writes timerPos
 * directly. An about entry shows a dialog inflated from the about layout.
 */
package com.pritator.lockWatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	private SharedPreferences mPrefs;
	public static final String SHARED_PREFS_NAME = "mySettings";
	
	protected static final int IMAGE_PICK = 0;	
	
	/**
	 * Returning false rejects "own", so the list does not save it; setPos writes the typed number
	 * into timerPos instead.
	 */
	Preference.OnPreferenceChangeListener timerPosListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean bool=true;
			if(newValue.toString().equals("own")){					
				setPos();
				bool=false;
			}
			return bool;
		}
	};
	
	/**
	 * The new value is compared as a string, so only these two exact entries trigger anything;
	 * every other choice is accepted unchanged.
	 */
	Preference.OnPreferenceChangeListener bgListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean bool=true;
			Log.v("value",":"+newValue);
			if(newValue.toString().equals("wp*_clock_image")){					
				Log.v("value","IMAGE");
				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				// Returning true saves the image entry as bg while the chosen path comes back to
				// onActivityResult and goes separately into bmpURI.
				startActivityForResult(photoPickerIntent, IMAGE_PICK);
				bool=true;
			}else if(newValue.toString().equals("wp*_clock_download")){
				String url = "http://apps.clock-maker.example/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
				// False keeps the previous bg, since this entry only opens a web page.
				bool=false;
			}
			return bool;
		}
	};
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addPreferencesFromResource so the screen reads and writes the same
        // mySettings file that mPrefs opens below.
        getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.settings);
        
        ListPreference myBG =(ListPreference) findPreference("bg");
    	myBG.setOnPreferenceChangeListener(bgListener);        
        
        ListPreference timerPos =(ListPreference) findPreference("timerPos");
        timerPos.setOnPreferenceChangeListener(timerPosListener);   
        
        mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        Preference about = findPreference("about");
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showAbout();
				// Returning false leaves the click unconsumed after the dialog is shown.
				return false;
			}        	
        });
      
    }
    
    void setPos(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		
		// A missing timerPos makes parseDouble throw, as does non-numeric text, and the exception
		// is swallowed, so the field starts empty; a stored "12" shows as "12.0".
		try{
			// get the current value that is saved in prefs
			double actValue = Double.parseDouble(mPrefs.getString("timerPos", null));
			input.setText(Double.toString(actValue));
		}catch(Exception e){
		}
		
		builder.setView(input);
		builder.setTitle("use only numbers. invalid values will be ignored!");
		builder.setPositiveButton("SET VALUE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SharedPreferences.Editor editor = mPrefs.edit();
				// The text is stored as typed, without parsing; writing through the editor skips
				// the list listener, so no "own" check runs.
				editor.putString("timerPos", input.getText().toString());
				editor.commit();
			}
		});
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
    }
    
    void showAbout(){        	 
    	final View view = LayoutInflater.from(this).inflate(R.layout.about, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setPositiveButton("VISIT MY WEBSITE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String url = "http://clock-maker.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		builder.setNegativeButton("CLOSE THIS POPUP", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		// The dialog body is the inflated about layout, with buttons to open the website or close.
		builder.setView(view).create().show();	       
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

	/**
	 * Builds a cancelable dialog with a fixed message, a website button and a cancel button, and
	 * shows it at once.
	 */
	public void simpleMessage() {
		String message = "thx for purchising wp clock!\n\n";
		message += "this version does not include the two backgrounds anymore ";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(new SpannableString(message));

		builder.setCancelable(true);
		builder.setPositiveButton("VISIT MY WEBSITE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String url = "http://clock-maker.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();

	    alert.show();
	}
    	
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
        // A cancelled or failed pick returns without touching bmpURI.
        if(resultCode == RESULT_OK){  
            Uri selectedImage = imageReturnedIntent.getData();
            
            // resolve the picked image to a file path and remember it
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // The first row holds the path of the picked item. DATA can be null or missing for
            // content that is not a local file, and then null is stored. Without a row, nothing is.
            if (cursor == null) return;
            if (!cursor.moveToFirst()) { cursor.close(); return; }
           
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
            cursor.close();
            // Committed synchronously, so bmpURI is written before this method returns.
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("bmpURI",filePath);
            editor.commit();
        }
    }
}
