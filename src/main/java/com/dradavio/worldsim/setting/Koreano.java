/*
 * Shows whether a number is assigned to this device's SIM and lets the user register or release
 * it, using HTTP GET requests made through Common. On every resume ThreadGet asks the server for
 * the assigned number and its active flag and passes both to handler, which fills the number field
 * and enables exactly one of the two buttons. The buttons convert the shown number to its
 * 82-prefixed form and start ThreadSet or ThreadDeset, whose results reach shandler or dshandler
 * on the main thread. All network work runs on these threads, and each request replaces the shared
 * progress dialog that the thread dismisses when it finishes.
 */
package com.dradavio.worldsim.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.func.Common;

public class Koreano extends Activity implements View.OnClickListener{
	EditText ET_freeno, ET_myNo;
	TextView TV_status;
	Button BTN_koreano_alloc, BTN_koreano_dealloc;
	
	/**
	 * Holds the most recently shown progress dialog; each new request overwrites it, so onDestroy
	 * and the worker threads dismiss only the latest one.
	 */
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.setting_koreano);
		
		setLayout();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null)
			dialog.dismiss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not only after creation, so coming back to this screen reads the
		// state from the server again.
		dialog =  ProgressDialog.show(this, "",getString(R.string.connecting));
        
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        
        ThreadGet tg = new ThreadGet();
		tg.start();
	}
	
	public void setLayout(){
		ET_freeno = (EditText)findViewById(R.id.et_freeno);
		// The user cannot edit this field; it only shows what the server returned, and both
		// buttons read their number back from it.
		ET_freeno.setFocusable(false);
		TV_status = (TextView)findViewById(R.id.tv_status);
		BTN_koreano_alloc = (Button)findViewById(R.id.btn_koreano_alloc);
		BTN_koreano_alloc.setOnClickListener(this);
		BTN_koreano_dealloc = (Button)findViewById(R.id.btn_koreano_dealloc);
		BTN_koreano_dealloc.setOnClickListener(this);
		
		ET_myNo = (EditText)findViewById(R.id.et_myno);
		ET_myNo.setFocusable(false);
		
		TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);  
        
        // A 20-character SIM serial is cut to its first 19 characters, the same trimming each
        // request thread applies before sending the sim parameter.
        String simNo = mTelephonyMgr.getSimSerialNumber();
        
        if (simNo != null && simNo.length() == 20)
        	simNo = simNo.substring(0, simNo.length()-1);
        
        ET_myNo.setText(simNo);
	}

	@Override
	public void onClick(View v) {
		// Both buttons pass the displayed number; set0130 and deset0130 do nothing when the field
		// is empty.
		switch(v.getId()){
		
		case R.id.btn_koreano_alloc:
			set0130(ET_freeno.getText().toString());
			
			break;
			
		case R.id.btn_koreano_dealloc:
			deset0130(ET_freeno.getText().toString());
			
			break;
		}
	}
	
	
	/**
	 * Starts the release request. A displayed number such as 010-1234-5678 becomes 821012345678
	 * through adjust0to82 before ThreadDeset sends it as the did parameter.
	 */
	public void deset0130(String freeno){
		if (!freeno.equalsIgnoreCase("")){
			// 0 -> 82 처리
			String did = adjust0to82(freeno);
			
			dialog =  ProgressDialog.show(this, "",getString(R.string.connecting));
	        
	        dialog.setCancelable(true);
	        dialog.setCanceledOnTouchOutside(false);
	        
			ThreadDeset td = new ThreadDeset(did);
			td.start();
		}
	}
	
	/**
	 * Same steps as deset0130 but starts ThreadSet to register the number; the dialog shown here
	 * is dismissed by that thread once its requests return.
	 */
	public void set0130(String freeno){
		if (!freeno.equalsIgnoreCase("")){
			// 0 -> 82 처리
			String did = adjust0to82(freeno);
			
			dialog =  ProgressDialog.show(this, "",getString(R.string.connecting));
	        
	        dialog.setCancelable(true);
	        dialog.setCanceledOnTouchOutside(false);
	        
			ThreadSet ts = new ThreadSet(did);
			ts.start();
		}
	}
	
	/**
	 * Makes two requests with the same code and SIM: the is_create reply carries the number text
	 * that handler parses, and the is_active reply only decides msg.what.
	 */
	public class ThreadGet extends Thread {
		@Override
		public void run() {
			// 현재 전화번호 받아오기
			Common common = new Common();

    		String baseUrl = common.getBasedURL(Koreano.this);
    		
    		// SIM 번호
    		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
            String simNo = mTelephonyMgr.getSimSerialNumber();  // 20자리 디바이스 넘버
 	       	
            if (simNo != null && simNo.length() == 20)
            	simNo = simNo.substring(0, simNo.length()-1);
            
            // 파라미터 추가
    		String req = "04";
    		String url = baseUrl + "req=" + req + "&sim=" + simNo + "&is_create=y";
    		
    		String tmp = common.getURL(url);
    		
    		// 파라미터 추가
    		String req2 = "04";
    		String url2 = baseUrl + "req=" + req2 + "&sim=" + simNo + "&is_active=y";
    		
    		String tmp2 = common.getURL(url2);
    		
    		if (dialog != null)
    			dialog.dismiss();
    		
    		Message msg = new Message();
    		msg.obj = tmp;
    		
    		// Maps the active reply to msg.what: "1" gives 1, "0" gives 0, and anything else, null
    		// included, gives 3; handler only tells 0 apart from the rest.
    		if ("1".equalsIgnoreCase(tmp2))
    			msg.what = 1;
    		else if ("0".equalsIgnoreCase(tmp2))
    			msg.what = 0;
    		else
    			msg.what = 3; // 가입안함
    		
    		// Sending through handler moves the result onto the main thread, where the views may
    		// be changed.
    		handler.sendMessage(msg);
		}
	}
	
	/**
	 * Turns ThreadGet's reply into screen state. A reply of EXIST, one more character and
	 * 821012345678 loses its first 6 characters, is shown as 010-1234-5678 and enables release,
	 * unless msg.what is 0, in which case registration is enabled instead. A NEW reply skips 4
	 * characters and offers registration.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String tmp = (String)msg.obj,
				   freeno = "";
	
			if (tmp != null && tmp.startsWith("EXIST")){
				freeno = tmp.substring(6);
				
				// 82 -> 0 처리
				freeno = adjust82to0(freeno);
				
				TV_status.setText(getString(R.string.koreano_now_use));
				
				BTN_koreano_alloc.setEnabled(false);
				BTN_koreano_alloc.setBackgroundResource(R.color.sky);
				
				BTN_koreano_dealloc.setEnabled(true);
				BTN_koreano_dealloc.setBackgroundResource(R.color.green);
				
				// DID 사용해지가 된 상태
				if (msg.what == 0){
					TV_status.setText(getString(R.string.koreano_now_dealloc));
					
					BTN_koreano_alloc.setEnabled(true);
					BTN_koreano_alloc.setBackgroundResource(R.color.green);
					
					BTN_koreano_dealloc.setEnabled(false);
					BTN_koreano_dealloc.setBackgroundResource(R.color.sky);
				}
			}
			else if (tmp != null && tmp.startsWith("NEW")){
				freeno = tmp.substring(4);
				
				// 82 -> 0 처리
				freeno = adjust82to0(freeno);
				
				TV_status.setText(getString(R.string.koreano_now_noreg));
				
				BTN_koreano_alloc.setEnabled(true);
				BTN_koreano_alloc.setBackgroundResource(R.color.green);
				
				BTN_koreano_dealloc.setEnabled(false);
				BTN_koreano_dealloc.setBackgroundResource(R.color.sky);
			}
			
			// Runs for every reply, so a null or unrecognised reply clears the field and leaves
			// the buttons as they were.
			ET_freeno.setText(freeno);
		}
	};
	
	// 사용해지 스레드
	public class ThreadDeset extends Thread {
		/**
		 * The 82-prefixed number to release, produced by adjust0to82.
		 */
		private String did;
		
		ThreadDeset(String did){
    		this.did = did;
    	}
    	
		@Override
		public void run() {
			Common common = new Common();

			String baseUrl = common.getBasedURL(Koreano.this);
    		
    		// SIM 번호
    		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
            String simNo = mTelephonyMgr.getSimSerialNumber();  // 20자리 디바이스 넘버
 	       	
            if (simNo != null && simNo.length() == 20)
            	simNo = simNo.substring(0, simNo.length()-1);
            
            // 값 set
    		String req3 = "04";
    		// set=n marks the release; only a reply containing SUCCESS is acted on, and any other
    		// reply just closes the dialog with no message shown.
    		String url3 = baseUrl + "req=" + req3 + "&sim=" + simNo + "&did=" + did + "&set=n";
    		String tmp3 = common.getURL(url3);
    		
    		if (dialog != null)
    			dialog.dismiss();
    		
    		if (tmp3 != null && tmp3.contains("SUCCESS"))
    			dshandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Only sent after a successful release, so it ignores the message content, moves the screen to
	 * the released state with registration enabled, and confirms in a dialog.
	 */
	Handler dshandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			TV_status.setText(getString(R.string.koreano_now_dealloc));
			
			BTN_koreano_alloc.setEnabled(true);
			BTN_koreano_alloc.setBackgroundResource(R.color.green);
			
			BTN_koreano_dealloc.setEnabled(false);
			BTN_koreano_dealloc.setBackgroundResource(R.color.sky);
			
			// 알림창
			showKorDialog(getString(R.string.koreano_deset_ok));
		}
	};
	
	// 사용등록 스레드
	public class ThreadSet extends Thread {
		private String did;
		
		ThreadSet(String did){
    		this.did = did;
    	}
    	
		@Override
		public void run() {
			Common common = new Common();

			String baseUrl = common.getBasedURL(Koreano.this);
    		
    		// SIM 번호
    		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
            String simNo = mTelephonyMgr.getSimSerialNumber();  // 20자리 디바이스 넘버
 	       	
            if (simNo != null && simNo.length() == 20)
            	simNo = simNo.substring(0, simNo.length()-1);
            
            // 값 set
    		String req3 = "04";
    		// set=y registers did for this SIM; the following destination request runs and its
    		// reply is saved whatever this reply was.
    		String url3 = baseUrl + "req=" + req3 + "&sim=" + simNo + "&did=" + did + "&set=y";
    		String tmp3 = common.getURL(url3);
    		
    		// 파라미터 추가
    		String req2 = "04";
    		String url2 = baseUrl + "req=" + req2 + "&sim=" + simNo + "&destination=y";
    		
    		String tmp2 = common.getURL(url2); // 보내는 폰번호 값

    		// Stored under did_destination in the setting_info preferences; commit writes
    		// synchronously, which happens here on the worker thread rather than the main thread.
    		SharedPreferences prefs = getSharedPreferences("setting_info", MODE_PRIVATE);
    		SharedPreferences.Editor ed = prefs.edit();
    		ed.putString("did_destination", tmp2);
    		ed.commit();
    		
    		if (dialog != null)
    			dialog.dismiss();
    		
    		Message msg = new Message();
    		msg.obj = tmp3;
    		
    		shandler.sendMessage(msg);
		}
	}
	
	/**
	 * Only a reply containing SUCCESS switches the screen to the in-use state and shows a
	 * confirmation; any other reply leaves the screen unchanged with no message.
	 */
	Handler shandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String tmp = (String)msg.obj;
			
			if (tmp != null && tmp.contains("SUCCESS")){
				TV_status.setText(getString(R.string.koreano_now_use));
				
				BTN_koreano_alloc.setEnabled(false);
				BTN_koreano_alloc.setBackgroundResource(R.color.sky);
				
				BTN_koreano_dealloc.setEnabled(true);
				BTN_koreano_dealloc.setBackgroundResource(R.color.green);
				
				// 알림창
				showKorDialog(getString(R.string.koreano_set_ok));
			}
		}
	};
	
	// +82를 0으로 동작 치환
	public String adjust82to0(String adj){
		// Drops the first two characters, prefixes 0 and splits into 3-4-4 digits: 821012345678
		// gives 01012345678 and then 010-1234-5678. The input needs at least 12 characters for
		// substring(7, 11) to succeed.
		String tmp1, tmp2, tmp3;
		
		String s = "0" + adj.substring(2);
		
		tmp1 = s.substring(0, 3);
		tmp2 = s.substring(3, 7);
		tmp3 = s.substring(7, 11);
		
		return tmp1 + "-" + tmp2 + "-" + tmp3;
	}
	
	public String adjust0to82(String adj){
		// Inverse of adjust82to0: removes hyphens, drops the first remaining character and
		// prefixes 82, so 010-1234-5678 becomes 821012345678.
		return "82" + adj.replaceAll("-",""). substring(1);
	}
	
	/**
	 * Shows a message with one button whose handler only lets the dialog close.
	 */
	public void showKorDialog(String cont){
		AlertDialog.Builder ab = new AlertDialog.Builder(Koreano.this);
		ab.setMessage(cont);
		
		ab.setPositiveButton(getString(R.string.submit),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		
		ab.show();
	}
}
