/*
 * Fetches the text body of a URL off the main thread: doInBackground hands its first URL to
 * getString, which reads the response line by line. GetPartResultInRegex extracts one value from a
 * buffer written as name:value;; pairs.
 */
package com.tortafen.coupon;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class MyTask extends AsyncTask<URL, Integer, String>{
	protected void onPreExecute(){}
	/**
	 * Only url[0] is used; calling execute with no URL throws ArrayIndexOutOfBoundsException.
	 */
	protected String doInBackground(URL... url){
		return getString(url[0]);
	}
	protected void onProgressUpdate(int... item){}
	protected void onPostExecute(Void result){}
	
	static String getString(URL url){
		try {
			URLConnection ucon = url.openConnection();
			BufferedReader buffReader = new BufferedReader(new InputStreamReader(ucon.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String keyin;
			try {
			// Lines are appended without separators, so line breaks are dropped from the result.
			while ((keyin = buffReader.readLine()) != null) {
		        sb.append(keyin);		        
		    }
			} finally {
				buffReader.close();
			}
			return sb.toString();			
		} catch (IOException e1){
			// Any IOException, from connecting or reading, yields null.
			String rtnString = null;
			e1.printStackTrace();
			return rtnString;
		}
	}
	
	private static String GetPartResultInRegex(String RegexString, String xmlBuff) {
		// RegexString is inserted unescaped; for example, name "code" with buffer "CODE:Ab+/9;;"
		// gives "Ab+/9" case-insensitively, only the first match counts, and no match gives null.
		String RE = String.format("%s:([\\w+/-]*);;", RegexString);
		
		String rtnString = null;
		
		try {
			// input the regular expression
			Pattern Regex = Pattern.compile(RE, Pattern.CASE_INSENSITIVE);
			Matcher RegexMatcher = Regex.matcher(xmlBuff);
			// If the Regular Expression matches then return the compare string
			if (RegexMatcher.find()) {
				rtnString = RegexMatcher.group(1);
			}
		} catch (PatternSyntaxException ex) {}
		
		MyTask m = new MyTask();  
		try{      
		    m.execute(new URL("http://www.stut.edu.tw"));  	    
		} catch (MalformedURLException e ){ 
		    e.printStackTrace();  
		} 
		
		return rtnString;
	}
	
}
