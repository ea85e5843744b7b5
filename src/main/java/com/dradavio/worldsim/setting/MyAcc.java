/*
 * Shows the account tied to this device's SIM and lets the user change three on/off settings,
 * using HTTP GET requests made through Common. On creation getData starts ThreadGet to read the
 * account, and the OK button runs setData, whose ThreadSet sends the toggles with the stored
 * balance and active value and then reads the account again. Both threads report to the single
 * handler, which on the main thread dismisses the progress dialog and either shows a retry toast
 * for what 1 or parses the reply into the fields and toggles. The active field is filled by each
 * successful parse and carried back unchanged on the next save.
 */
package com.dradavio.worldsim.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.func.Common;

import java.util.ArrayList;

public class MyAcc extends Activity implements View.OnClickListener,
												CompoundButton.OnCheckedChangeListener{
	/**
	 * ET_hiddenBalance keeps the raw balance from the server so setData can send it back, while
	 * ET_balance shows the converted value with a unit.
	 */
	EditText ET_myNo, ET_myNo2, ET_balance, ET_hiddenBalance;
	
	ToggleButton TB_sip, TB_data, TB_voiceMail;
	
	Button BTN_ok, BTN_cancel;
	
	ProgressDialog dialog;
	
	String active; // 계정 조회(req=01) 값, 저장(req=02) 때 그대로 보냄
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.setting_myaccount);

		setLayout();
		// getData must follow setLayout, because the reply it triggers fills the views found
		// there.
		getData();
	}
	
	public void setLayout(){
		ET_myNo = (EditText)findViewById(R.id.et_myno);
		ET_myNo2 = (EditText)findViewById(R.id.et_myno_2);
		ET_balance = (EditText)findViewById(R.id.et_balance);
		ET_hiddenBalance = (EditText)findViewById(R.id.et_hidden_balance);
		
		TB_sip = (ToggleButton)findViewById(R.id.tb_sip);
		TB_sip.setOnCheckedChangeListener(this);
		TB_data = (ToggleButton)findViewById(R.id.tb_data);
		TB_data.setOnCheckedChangeListener(this);
		TB_voiceMail = (ToggleButton)findViewById(R.id.tb_voicemail);
		TB_voiceMail.setOnCheckedChangeListener(this);
		
		BTN_ok = (Button)findViewById(R.id.btn_ok);
		BTN_cancel = (Button)findViewById(R.id.btn_cancel);
		
		ET_myNo.setFocusable(false);
		ET_myNo2.setFocusable(false);
		ET_balance.setFocusable(false);
		ET_hiddenBalance.setFocusable(false);
		
		BTN_ok.setOnClickListener(this);
		BTN_cancel.setOnClickListener(this);
	}

	/**
	 * Fires both for user taps and for setChecked calls in handler, recolouring the toggle to
	 * match its new state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.tb_sip:
			changedToggleButtonColor(TB_sip);
			break;
			
		case R.id.tb_data:
			changedToggleButtonColor(TB_data);
			break;
			
		case R.id.tb_voicemail:
			changedToggleButtonColor(TB_voiceMail);
			break;
		}
	}
	
	/**
	 * Green marks a checked toggle and sky an unchecked one, the same colours handler applies
	 * after loading.
	 */
	public void changedToggleButtonColor(ToggleButton tb){
		if (tb.isChecked())
			tb.setBackgroundResource(R.color.green);
		else
			tb.setBackgroundResource(R.color.sky);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.btn_ok:
			setData();
			
			break;
		
		case R.id.btn_cancel:
			finish();
			
			break;
		}
	}
	
	/**
	 * Dismissing here, when the screen is no longer visible, closes the dialog even if a request
	 * thread is still running.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (dialog != null)
			dialog.dismiss();
	}
	
	/**
	 * The dialog shown here is dismissed by handler, by ThreadGet on success, or by onStop.
	 */
	public void getData(){
		// 로딩 다이얼로그
		dialog =  ProgressDialog.show(this, "",
    			getString(R.string.connecting), true);
        
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);  
        
        String simNo = mTelephonyMgr.getSimSerialNumber();
        
        // Same trimming as in Koreano: a 20-character SIM serial is cut to 19 characters.
        if (simNo != null && simNo.length() == 20)
        	simNo = simNo.substring(0, simNo.length()-1);
        
        ThreadGet tg = new ThreadGet(simNo);
		tg.start();
	}
	
	public void setData(){
		// 로딩 다이얼로그
		dialog =  ProgressDialog.show(this, "",
    			getString(R.string.connecting), true);
        
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);  
        
        String simNo = mTelephonyMgr.getSimSerialNumber();
        
        if (simNo != null && simNo.length() == 20)
        	simNo = simNo.substring(0, simNo.length()-1);
        
        // Toggle states and the hidden balance are read here on the main thread and passed in, so
        // ThreadSet does not touch the views.
        ThreadSet ts = new ThreadSet(simNo,
        							ET_hiddenBalance.getText().toString(),								// BAL
        							TB_sip.isChecked(), TB_data.isChecked(), TB_voiceMail.isChecked());	// ACT
		ts.start();
	}
	
	public class ThreadGet extends Thread {
    	private String simNo;
    	
    	public ThreadGet(String simNo){
    		this.simNo = simNo;
    	}

		@Override
		public void run() {
    		Common common = new Common();

    		String baseUrl = common.getBasedURL(MyAcc.this);
    		
    		// 파라미터 추가
    		String req = "01";
    		String url = baseUrl + "req=" + req + "&sim=" + simNo;
    		
    		String tmp = common.getURL(url);
    		
    		// A null reply or one containing ERR is reported as what 1; any other reply goes out
    		// with the default what of 0, which handler treats as success.
    		if (tmp == null)
        		handler.sendEmptyMessage(1);
    		else if (tmp.contains("ERR")){
    			handler.sendEmptyMessage(1);
    		}
    		else{
    			Message msg1 = Message.obtain();
        		msg1.obj = tmp;
        		
        		handler.sendMessage(msg1);
        		if (dialog != null)
        			dialog.dismiss();
    		}
		}
    }
	
	public class ThreadSet extends Thread {
    	/**
    	 * All six values are fixed when the thread is built: the toggles become "1" or "0" and
    	 * active is copied from the activity, so later changes on screen do not affect this
    	 * request.
    	 */
    	private String simNo, active, bal,
    					sip_a, data_a, voice_a;
    	
    	public ThreadSet(String simNo, String bal,
    					boolean sip_a, boolean data_a, boolean voice_a){
    		this.simNo = simNo;
    		this.bal = bal;
    		// Before any successful read this copies null, which the string concatenation in run
    		// sends as the text null.
    		this.active = MyAcc.this.active;
    		
    		this.sip_a = sip_a ? "1" : "0";
    		this.data_a = data_a ? "1" : "0";
    		this.voice_a = voice_a ? "1" : "0";
    	}

		@Override
		public void run() {
    		Common common = new Common();

    		String baseUrl = common.getBasedURL(MyAcc.this);
    		
    		// 파라미터 추가
    		String req = "02";
    		// The save reply is not read; success is judged only from the account read that
    		// follows.
    		String url = baseUrl + "req=" + req + "&sim=" + simNo +
    					 "&balance=" + bal +
    					 "&active=" + active +
    					 "&sip_a=" + sip_a +
    					 "&data_a=" + data_a +
    					 "&voice_a=" + voice_a;
    		
    		common.getURL(url);
    		
    		// 유저 정보 다시 받아오기
    		
    		baseUrl = common.getBasedURL(MyAcc.this);
    		
    		// 파라미터 추가
    		req = "01";
    		// Reading the account again refreshes the screen with what the server now holds,
    		// including a new active value.
    		url = baseUrl + "req=" + req + "&sim=" + simNo;
    		
    		String tmp = common.getURL(url);
    		
    		// Only a null reply counts as an error here; any other reply is passed to handler's
    		// parser.
    		if (tmp == null)
        		handler.sendEmptyMessage(1);
    		else{
    			Message msg1 = Message.obtain();
        		msg1.obj = tmp;
        		
        		handler.sendMessage(msg1);
        		if (dialog != null)
        			dialog.dismiss();
    		}
		}
    }
	
	/**
	 * Expects six pieces separated by | in the form name:value and reads them by position:
	 * balance, active, the sip, data and voicemail flags, then one phone number or two joined by a
	 * comma. Values 1500, 1, 1, 0, 1 and 0101,0102 give two visible number fields with sip and
	 * voicemail switched on.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 로딩 다이얼로그 없애기
    		if (dialog != null)
    			dialog.dismiss();
    		
    		if (msg.what == 1){ // 에러 발생시
    			Toast.makeText(MyAcc.this, "Please Re-try..", Toast.LENGTH_SHORT).show();
    		}
    		else{ // 접속 성공시
    			Common common = new Common();
    			
    			String tmp = (String)msg.obj;
    			
    			if (tmp != null){
    				String[] tmp2 = tmp.split("[|]"),
    						 tmp3;
    				
    				ArrayList<String> dataArr = new ArrayList<String>();
    				
    				for (int i=0; i<tmp2.length; i++){
    					tmp3 = tmp2[i].split("[:]");
    					
    					// A piece with no value after the colon stops the whole update and leaves
    					// the screen as it was, as does any count other than six; the dialog was
    					// already dismissed above.
    					if (tmp3.length < 2 || tmp3[1] == null)
    						return;
    					else
    						dataArr.add(tmp3[1]);
    				}
    				
    				// ArrayList에 6개 모두 값이 들어가 있을 때거 데이터 로딩 및 노출
    				if (dataArr.size() == 6){
    					// 잔액 단위 변경 후 화면에 노출
        				String balS = dataArr.get(0);
    					// Only the displayed text is converted; the raw value goes to the hidden
    					// field and back to the server on save.
    					balS = common.adjMinority(balS);
    					
    					// 전화번호
    					if (dataArr.get(5).contains(",")){
    						// 총 전화번호 스트링을 나눈다
    						ET_myNo2.setVisibility(View.VISIBLE);
    						
        					// Only the first two comma-separated numbers are shown; any further
        					// ones are not displayed.
        					String[] no2 = dataArr.get(5).split("[,]");
        					
        					ET_myNo.setText(no2[0]);
        					ET_myNo2.setText(no2[1]);
    					}
    					else{
    						ET_myNo2.setVisibility(View.GONE);
    						
    						ET_myNo.setText(dataArr.get(5));
    					}
    					
    					ET_balance.setText(balS + " " + getString(R.string.account_unit));
        				
        				// hidden 값으로 안보이게 잔액값 처리
        				ET_hiddenBalance.setText(dataArr.get(0));
        				// Remembered for the next save, where ThreadSet copies it into its
        				// request.
        				active = dataArr.get(1);
        				
        				// 토글버튼 값 적용 및 컬러링 
        				if (dataArr.get(2).equalsIgnoreCase("1")){
        					// setChecked also calls onCheckedChanged when the state changes, which
        					// applies the same colour as the following line.
        					TB_sip.setChecked(true);
        					TB_sip.setBackgroundResource(R.color.green);
        				}
        				else{
        					TB_sip.setChecked(false);
        					TB_sip.setBackgroundResource(R.color.sky);
        				}
        				
        				if (dataArr.get(3).equalsIgnoreCase("1")){
        					TB_data.setChecked(true);
        					TB_data.setBackgroundResource(R.color.green);
        				}
        				else{
        					TB_data.setChecked(false);
        					TB_data.setBackgroundResource(R.color.sky);
        				}
        				
        				if (dataArr.get(4).equalsIgnoreCase("1")){
        					TB_voiceMail.setChecked(true);
        					TB_voiceMail.setBackgroundResource(R.color.green);
        				}
        				else{
        					TB_voiceMail.setChecked(false);
	    					TB_voiceMail.setBackgroundResource(R.color.sky);
        				}
    				}
    			}
    		}
		};
	};
}
