/*
 * A support screen with two buttons. One places a call with ACTION_CALL to a fixed dial string.
 * The other opens an email chooser with fixed recipients, and with the SIM serial in both the
 * subject and the body.
 */
package com.dradavio.worldsim.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.dradavio.worldsim.R;

public class Center extends Activity implements OnClickListener{
	Button BTN_email, BTN_call;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.setting_center);
		setLayout();
	}
	
	public void setLayout(){
		BTN_email = (Button)findViewById(R.id.btn_email);
		BTN_call = (Button)findViewById(R.id.btn_call);
		BTN_email.setOnClickListener(this);
		BTN_call.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_call:
				// The dial string is parsed exactly as written, and nothing else encodes it.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"*111*15550000000%23"))); 
				break;
			case R.id.btn_email:
				sendEmail();
				break;
		}
		
	}
	
	public void sendEmail(){
		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    String simNo = mTelephonyMgr.getSimSerialNumber();
	    // Uses the same trimming as BuyCredit: a 20-character serial loses its last character, and
	    // a null serial appears as "null" in the text.
	    if(simNo != null && simNo.length()==20){
			simNo = simNo.substring(0, simNo.length()-1);
	    }
	    // Lines in the body are separated with <br> tags, but the body is still sent as a plain
	    // EXTRA_TEXT string.
	    String content = "ICCID(필수항목) : " + simNo + "<br><br>";
	    
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support1@mail.example", "support2@mail.example", "support3@mail.example", "support4@mail.example"});
		email.putExtra(Intent.EXTRA_SUBJECT, "[월드심 안드로이드 문의사항] " +simNo);
		email.putExtra(Intent.EXTRA_TEXT, content);
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Email"));
	}
}
