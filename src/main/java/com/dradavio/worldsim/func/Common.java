package com.dradavio.worldsim.func;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.db.HistoryDB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Shared helpers for building request URLs, turning phone numbers into dial strings, time stamps,
 * history writes and simple text checks.
 */
public class Common {

	/* Accepts any host name */
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};	

	/* Basic */
	public String getBasedURL(Activity activity){

		/* SET YOUR SERVER FULL URL */
		// The "server" setting, when present, holds another base up to and including "/worldsim/"
		String baseUrl = activity.getSharedPreferences("setting_info", Context.MODE_PRIVATE).getString("server", "https://www.service-host.example/worldsim/") + "index.asp?";		// <- API path
		/* This is for trace user. keep the format */
		String cocode = "SAMPLECO";													// <- Your company name
		String group = "SAMPLECO";													// <- Group name
		String ver = activity.getString(R.string.app_ver);							// <- Version

		// The URL always ends with "&", so callers can append further query parameters directly.
		String finalURL = baseUrl + "cocode=" + cocode + "&group=" + group + "&ver=" + ver + "&";

		return finalURL;
	}
	
	/* Delete prefix no. from phone number */
	public String removePrefix(String destNo){
		// Only one leading blank is stripped, and at most one prefix below is removed, the first
		// that matches in this order.
		if(destNo.startsWith(" ")) destNo = destNo.substring(1);									// blank
		if(destNo.startsWith("001")) destNo = destNo.substring(3);
		else if(destNo.startsWith("002")) destNo = destNo.substring(3);
		else if(destNo.startsWith("00700")) destNo = destNo.substring(5);
		else if(destNo.startsWith("008")) destNo = destNo.substring(3);
		else if(destNo.startsWith("00385")) destNo = destNo.substring(5);
		else if(destNo.startsWith("00365")) destNo = destNo.substring(5);
		else if(destNo.startsWith("00321")) destNo = destNo.substring(5);
		return destNo;
	}

	/* Make no. to url format */
	public String call(String dest){
		// Null or empty input gives an empty string rather than a dial string.
		if(dest == null) return "";
		if(dest.equalsIgnoreCase("")) return "";
		// Dashes are removed before the prefix check, so "00-1..." is also stripped as "001".
		dest = removePrefix(dest.replaceAll("-", ""));
		String req;
		// A code starting with "*" is passed through, with "%23" appended only if it is not
		// already there.
		if(dest.startsWith("*")){		//*
			if(dest.endsWith("%23") == false) req = dest + "%23";
			else req = dest;
		}else{							//Type mobile-phone
			// A leading 0 becomes 82, so "010-1234-5678" gives "*111*+821012345678%23".
			if(dest.startsWith("0")) dest = "82" + dest.substring(1);		// Korea phone number
			req = "*111*+" + dest + "%23";	
		}
		return req;
	}

	/* Get current time */
	public String getDate(String gmtS){
		// Returns "" unless the zone id starts with "GMT" and has no slash, backslash or dot.
		if(gmtS.contains("/")) return "";
		if(gmtS.contains("\\")) return "";
		if(gmtS.contains(".")) return "";
		if(gmtS.startsWith("GMT") == false) return "";

		/* Get current time in the given timezone */
		Calendar rightNow = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone(gmtS);
		rightNow.setTimeZone(tz);
		int year = rightNow.get(Calendar.YEAR);
		int month = rightNow.get(Calendar.MONTH);
		int date = rightNow.get(Calendar.DATE);
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);
		int min = rightNow.get(Calendar.MINUTE);
		// Calendar months are zero-based, so January reads 0 here.
		month += 1;

		/* String formating */
		String yearS = Integer.toString(year);
		String monthS =Integer.toString(month);
		String dateS = Integer.toString(date);
		String hourS = Integer.toString(hour);
		String minS = Integer.toString(min);
		String ampm;

		/* Convert time to  AM, PM */
		if(hour > 11){
			hourS = Integer.toString(hour == 12 ? 12 : hour - 12);
			ampm = "PM";
			if(hourS.length() == 1)  hourS = "0" + hourS;
		}else{
			ampm = "AM";
			if(hour == 0) hourS = "12";
			if(hourS.length() == 1)  hourS = "0" + hourS;
		}

		/* String formating */
		if(minS.length() == 1) minS = "0" + minS;
		return yearS + "/" + monthS + "/" + dateS + " " + hourS + ":" + minS + " " + ampm;
	}
	
	/* Save at history */
	public void saveAtHistory(Activity activity, String destNo){

		/* For dial string */
		destNo = destNo.replaceAll("\\*111\\*\\+?", "");
		// Removes the dial wrapping added by call(), "+" included, so the number kept in history
		// gives the same dial string again.
		destNo = destNo.replaceAll("%23", "");
		destNo = destNo.replaceAll("\\#", "");
		
		/* For history */
		HistoryDB hDB = new HistoryDB();
		HistoryDB.DBHelper dHelper = new HistoryDB.DBHelper(activity);
		SQLiteDatabase db = dHelper.getReadableDatabase();
		// The time stamp always uses GMT+09:00, whatever the device zone is.
		hDB.writeDB(db, destNo, getDate("GMT+09:00"));
		dHelper.close();
		db.close();
	}

	/* For debug */
	public void debug(String tag, String content){
		Log.d(tag, "::: " + content);
	}

	/* Check */
	public boolean checkNumber(String number){
		// Accepts only the digits '0' to '9'. An empty string gives false.
		boolean result = false;
		if(!number.equals("")){
			for(int i = 0 ; i < number.length() ; i++){
				char check = number.charAt(i);
				if((check >= '0' && check <= '9') == false) return false;
			}
			result = true;
		}else result = false;
		return result;
	}

	/* For get URL */
	public String getURL(String urlString){
		Log.d("Common.java:getURL", "::: url = " + urlString);
		StringBuilder html = new StringBuilder();
		try{
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			if(conn != null){
				conn.setConnectTimeout(5000);
				conn.setUseCaches(false);
				int resultcode = conn.getResponseCode();
				if(resultcode != 200) Log.d("Common.java:getURL()", "::: conn.getResponseCode() = " + resultcode);
				// Any status other than 200 returns an empty string, not null.
				if(conn.getResponseCode() == 200){
					// The body is decoded as EUC-KR, and line breaks are dropped when the lines
					// are joined.
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "euc-kr"));
					conn.setReadTimeout(3000);
					while(true){
						String line = br.readLine();
						if(line == null) break;
						html.append(line);
					}
					br.close();
				}
				conn.disconnect();
			}
		}catch(SocketTimeoutException e){

		}catch(IOException e){
			Log.d("Common.java>getURL()", "::: " + e);
			// An I/O failure returns null. A timeout returns whatever text was read before it.
			return null;
		}
		return html.toString();
	}
	
	/* Check for Korean (non-Latin) characters */
	public boolean isHangle(String text){
		boolean result = false;
		for(int i = 0 ; i < text.length() ; i++){
			// Any character above 256 makes the result true. An empty string gives false.
			if(text.charAt(i) <= 256) result = false;
			else {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/* For minority format */
	public String adjMinority(String bal){

		// Non-numeric input throws NumberFormatException. For example, "1234567" formats as
		// "1,234,567".
		double value = Double.parseDouble(bal);

		/* Format balance */
		DecimalFormat format = new DecimalFormat("###,###");
		return format.format(value);
	}
	
}
