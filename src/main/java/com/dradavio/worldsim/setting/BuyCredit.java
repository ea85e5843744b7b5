/*
 * A card-payment form for buying credit. buyCredit checks the spinners and text fields in a fixed
 * order and shows a toast for the first problem it finds. If all checks pass, it shows a progress
 * dialog and hands the values to a ThreadGo worker. The worker adds the device's line number and
 * SIM serial, builds a query string, fetches the base URL from Common plus that query, and posts
 * 0, 1 or 2 to handler depending on the reply. handler runs on the main thread and calls
 * showBuyDialog, which closes the activity only after a success is acknowledged.
 */
package com.dradavio.worldsim.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.func.Common;

public class BuyCredit extends Activity implements OnClickListener{
	EditText ET_name, ET_card, ET_cvv;
	Spinner SP_amount, SP_cardKind, SP_limitMonth, SP_limitYear;
	Button BTN_submit, BTN_cancel;
	/**
	 * Created in buyCredit, then dismissed by the worker once the reply arrives and also in
	 * onPause.
	 */
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and setLayout must come after
		// it because it uses findViewById.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.setting_buycredit);
		setLayout();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_buy:
			buyCredit();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// The dialog exists only once a purchase has started, so it can still be null here.
		if(dialog != null){
			dialog.dismiss();
		}
		super.onPause();
	}
	public void setLayout(){
		ET_name = (EditText)findViewById(R.id.et_cardname);
		ET_card = (EditText)findViewById(R.id.et_cardno);
		ET_cvv = (EditText)findViewById(R.id.et_cvv);
		BTN_submit = (Button)findViewById(R.id.btn_buy);
		BTN_cancel = (Button)findViewById(R.id.btn_cancel);
		BTN_submit.setOnClickListener(this);
		BTN_cancel.setOnClickListener(this);
		setAmount_Spinner();
		setCardKind_Spinner();
		setMonth_Spinner();
		setYear_Spinner();
	}
	
	public void setAmount_Spinner(){
		// Index 0 is the placeholder that buyCredit compares against. Every amount starts with the
		// six characters "USD $ ", which buyCredit strips, so "USD $ 20" becomes "20".
		String[] items = {getString(R.string.buy_select), "USD $ 20","USD $ 40","USD $ 50","USD $ 100","USD $ 200","USD $ 300","USD $ 400","USD $ 500"};
		SP_amount = (Spinner)findViewById(R.id.sp_amount);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_amount.setAdapter(aa);
	}
	
	public void setCardKind_Spinner(){
		String[] items = {getString(R.string.buy_select), "Visa","MasterCard","Discover","Amex"};
		SP_cardKind = (Spinner)findViewById(R.id.sp_cardkind);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_cardKind.setAdapter(aa);
	}

	public void setMonth_Spinner(){
		// This placeholder uses a different string from the amount and card spinners, and
		// buyCredit checks it against buy_select_month.
		String[] items = {getString(R.string.buy_select_month), "1","2","3","4","5","6","7","8","9","10","11","12"};
		SP_limitMonth = (Spinner)findViewById(R.id.sp_expmonth);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_limitMonth.setAdapter(aa);
	}
	
	public void setYear_Spinner(){
		String[] items = {getString(R.string.buy_select_year), "2013", "2014", "2015","2016","2017","2018","2019","2020","2021", "2022","2023","2024"};
		SP_limitYear = (Spinner)findViewById(R.id.sp_expyear);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_limitYear.setAdapter(aa);
	}
	
	/****** 결재 시작 *******/
	private class ThreadGo extends Thread{
		/**
		 * Values are copied from the views on the UI thread, so run never reads a view.
		 */
		String name, card, cvv, expMonth, expYear, amount, cardKind;
		public ThreadGo(String name, String card, String cvv, String expMonth, String expYear, String amount, String cardKind) {
			this.name = name;
			this.card = card;
			this.cvv = cvv;
			this.expMonth = expMonth;
			this.expYear = expYear;
			this.amount = amount;
			this.cardKind = cardKind;
		}
		
		@Override
		public void run() {
			Common common = new Common();
			TelephonyManager mTelephonyMgr = (TelephonyManager) BuyCredit.this.getSystemService(Context.TELEPHONY_SERVICE);
		    // If getLine1Number returns null, StringBuffer appends the text "null" for
		    // login_mphone.
		    String myNum = mTelephonyMgr.getLine1Number();
		    String simNo = mTelephonyMgr.getSimSerialNumber();
		    // A 20-character serial is cut to 19 by dropping its last character. Any other length
		    // is sent unchanged.
		    if(simNo != null && simNo.length()==20){
				simNo = simNo.substring(0, simNo.length()-1);
		    }
		    
		    // Values are appended as given, with no encoding here. buyCredit has already turned
		    // spaces in the name into underscores.
		    StringBuffer sb = new StringBuffer();
			sb.append("req").append("=").append("03").append("&");
			sb.append("amount").append("=").append(amount).append("&");
			sb.append("firstName").append("=").append(name).append("&");
			// Always empty, because the whole cardholder name is sent in firstName.
			sb.append("lastName").append("=").append("").append("&");
			sb.append("creditCardType").append("=").append(cardKind).append("&");
			sb.append("creditCardNumber").append("=").append(card).append("&");
			sb.append("expDateMonth").append("=").append(expMonth).append("&");
			sb.append("expDateYear").append("=").append(expYear).append("&");
			sb.append("cvv2Number").append("=").append(cvv).append("&");
			sb.append("login_mphone").append("=").append(myNum).append("&");
			sb.append("sim").append("=").append(simNo);
		    
			String url = common.getBasedURL(BuyCredit.this);
			// The query is appended directly to getBasedURL's result, and no separator is added
			// here.
			String rst = common.getURL(url+sb.toString());
			
			if(dialog!=null){
				dialog.dismiss();
			}
			// SUCCESS is tested first, so a reply that contains both SUCCESS and ERR counts as
			// success. A reply with neither maps to 2.
			if(rst.contains("SUCCESS")){
				handler.sendEmptyMessage(0);
			}
			else if(rst.contains("ERR")){
				handler.sendEmptyMessage(1);
			}
			else{
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	
	public void buyCredit(){	
		String buyAmount = SP_amount.getSelectedItem().toString();
		String buyMonth = SP_limitMonth.getSelectedItem().toString();
		String buyYear = SP_limitYear.getSelectedItem().toString();
		
		// Each check runs only if all earlier ones passed, so at most one toast is shown per tap.
		if(buyAmount.equalsIgnoreCase(getString(R.string.buy_select))){
			Toast.makeText(BuyCredit.this, getString(R.string.buy_blank), Toast.LENGTH_SHORT).show();
		}
		else if(SP_cardKind.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.buy_select))){
			Toast.makeText(BuyCredit.this, getString(R.string.buy_blank), Toast.LENGTH_SHORT).show();
		}
		else if(SP_limitMonth.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.buy_select_month))){
			Toast.makeText(BuyCredit.this, getString(R.string.buy_blank), Toast.LENGTH_SHORT).show();
		}
		
		else if(SP_limitYear.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.buy_select_year))){
			Toast.makeText(BuyCredit.this, getString(R.string.buy_blank), Toast.LENGTH_SHORT).show();
		}
		
		else if(ET_name.getText().toString().equals("")){
			Toast.makeText(BuyCredit.this, getString(R.string.buy_blank), Toast.LENGTH_SHORT).show();
		}
		
		else if(ET_card.getText().toString().equals("")){
			Toast.makeText(BuyCredit.this, getString(R.string.buy_blank), Toast.LENGTH_SHORT).show();
		}
		
		else if(ET_cvv.getText().toString().equals("")){
			Toast.makeText(BuyCredit.this, getString(R.string.buy_blank), Toast.LENGTH_SHORT).show();
		}
		
		else if(ET_card.getText().toString().length()!=16){
			Toast.makeText(BuyCredit.this, getString(R.string.buy_cardno_len), Toast.LENGTH_SHORT).show();
		}
		else if(ET_cvv.getText().toString().length()!=3 && ET_cvv.getText().toString().length()!=4){
			Toast.makeText(BuyCredit.this, getString(R.string.buy_cvv_len), Toast.LENGTH_SHORT).show();
		}
		else{
			Common common = new Common();
			
			// A name for which common.isHangle returns true is rejected with the buy_name_en
			// message, and no request is sent.
			if(common.isHangle(ET_name.getText().toString())){
				Toast.makeText(BuyCredit.this, getString(R.string.buy_name_en), Toast.LENGTH_SHORT).show();
			}
			else{
				String tmpName = ET_name.getText().toString();
				tmpName = tmpName.replaceAll(" ", "_");
				buyAmount = buyAmount.substring(6);
				dialog = ProgressDialog.show(BuyCredit.this, "", getString(R.string.connecting));

				// The back key can close the dialog, but a touch outside cannot. Closing it does
				// not stop the worker, which still posts its result.
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				ThreadGo tg = new ThreadGo(tmpName, ET_card.getText().toString(), ET_cvv.getText().toString(), buyMonth, buyYear, buyAmount, SP_cardKind.getSelectedItem().toString());
				tg.start();
			}
		}

	}
	
	/**
	 * Any code other than 0 shows the same failure text, so codes 1 and 2 look identical to the
	 * user.
	 */
	public void showBuyDialog(final int success){
		String cont = null;
		switch(success){
		case 0:
			cont = getString(R.string.buy_success);
			break;
		default:
			cont = getString(R.string.buy_fail);
			break;
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(cont);
		ab.setPositiveButton("확인", new DialogInterface.OnClickListener(){ 
			public void onClick(DialogInterface dialog, int which){
				// Only success closes the activity, and after a failure the form stays filled in
				// for another try.
				switch(success){
				case 0:
					finish();
					break;
				}
			}
		});
		ab.show();
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there,
	 * which lets the worker's results show dialogs.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:
					showBuyDialog(0);
					break;
				case 1:
					showBuyDialog(1);
					break;
				case 2:
					showBuyDialog(2);
					break;
			}
		}
	};
}
