/*
 * Writes an HTML string to the debug log one line at a time, but only when the app configuration's
 * "debug" flag is true.
 */
package it.obvara.android.sportmediaset;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class Utils {
	
	private static boolean debug = false;
	
	public static void printHtml(String html) {
		
		try {
		
		// Requires the app instance and its configuration to be loaded; only IOException is caught
		// here.
		if(SportmediasetApp.getInstance().getConfiguration().getBoolean("debug")){
        	BufferedReader reader = new BufferedReader( new StringReader(html) ); 
        	String mLine = "";

        	 // readLine returns null at the end of the text, which ends the loop; for example,
        	 // "a\nb" logs two separate entries.
        	 while (mLine != null){  
      		  mLine = reader.readLine();
        	  if (mLine != null) Log.d(SportmediasetApp.TAG, mLine);					                    	  				                 
        	  } 
        	 
        	 reader.close(); 
	    }
		
		} catch (IOException ex) { 
			Log.e(SportmediasetApp.TAG, Utils.class.getSimpleName() + " - " + ex.getMessage(), ex);
		} 
	}
}
