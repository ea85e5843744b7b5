/*
 * Shows one contact passed in by Contact, with its name and up to four numbers, each with a call
 * button and a button to add it to favourites. onCreate finds the views first and getBundle then
 * fills them from the intent extras. Each time the screen resumes, setFav hides the favourite
 * buttons of numbers already stored in FavoriteDB, and addFav hides one after a successful write.
 * The options menu opens the system editor or deletes the contact, and both close this screen.
 */
package com.dradavio.worldsim.contact;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.db.FavoriteDB;
import com.dradavio.worldsim.func.Common;

import java.util.ArrayList;
import java.util.Locale;

public class ContactDetail extends Activity implements View.OnClickListener{
	TextView TV_name, TV_phone1, TV_phone2, TV_phone3, TV_phone4;
	Button BTN_fav1, BTN_fav2, BTN_fav3, BTN_fav4;
	Button BTN_call1, BTN_call2, BTN_call3, BTN_call4;
	LinearLayout LO_p1, LO_p2, LO_p3, LO_p4;
	/**
	 * Set from the id extra and used to build the edit URI and the delete selection.
	 */
	public String contactID = "";
	public String language;
    /**
     * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static final int MENU_UPDATE = 0;
    private static final int MENU_DELETE = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.contact_detail);
		
		setLayout();
		Locale systemLocale = getResources().getConfiguration().locale;
		language = systemLocale.getLanguage();
		// Must run after setLayout, since it writes into the views found there.
		getBundle();
	}
	
	public void setLayout(){
		LO_p1 = (LinearLayout) findViewById(R.id.lo_phone_1);
		LO_p2 = (LinearLayout) findViewById(R.id.lo_phone_2);
		LO_p3 = (LinearLayout) findViewById(R.id.lo_phone_3);
		LO_p4 = (LinearLayout) findViewById(R.id.lo_phone_4);
		// Only the first number row shows at first; getBundle reveals rows 2 to 4 as numbers exist
		// for them.
		LO_p2.setVisibility(View.GONE);
		LO_p3.setVisibility(View.GONE);
		LO_p4.setVisibility(View.GONE);
		
		TV_name = (TextView) findViewById(R.id.tv_name);
		TV_phone1 = (TextView) findViewById(R.id.tv_phone);
		TV_phone2 = (TextView) findViewById(R.id.tv_phone2);
		TV_phone3 = (TextView) findViewById(R.id.tv_phone3);
		TV_phone4 = (TextView) findViewById(R.id.tv_phone4);
		
		BTN_fav1 = (Button) findViewById(R.id.btn_fav);
		BTN_fav2 = (Button) findViewById(R.id.btn_fav2);
		BTN_fav3 = (Button) findViewById(R.id.btn_fav3);
		BTN_fav4 = (Button) findViewById(R.id.btn_fav4);
		
		BTN_fav1.setOnClickListener(this);
		BTN_fav2.setOnClickListener(this);
		BTN_fav3.setOnClickListener(this);
		BTN_fav4.setOnClickListener(this);
		
		BTN_call1 = (Button) findViewById(R.id.btn_call);
		BTN_call2 = (Button) findViewById(R.id.btn_call2);
		BTN_call3 = (Button) findViewById(R.id.btn_call3);
		BTN_call4 = (Button) findViewById(R.id.btn_call4);
		
		BTN_call1.setOnClickListener(this);
		BTN_call2.setOnClickListener(this);
		BTN_call3.setOnClickListener(this);
		BTN_call4.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on each resume so the buttons match the favourites stored at that moment.
		setFav();
	}

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_fav: 
				// Each button acts on the number shown in its own row, read back from the TextView
				// rather than from the extras.
				addFav(TV_phone1.getText().toString(), TV_name.getText().toString());
				break;
			case R.id.btn_call:
				call(TV_phone1.getText().toString(), TV_name.getText().toString());
				break;
			case R.id.btn_fav2: 
				addFav(TV_phone2.getText().toString(), TV_name.getText().toString());
				break;
			case R.id.btn_call2: 
				call(TV_phone2.getText().toString(), TV_name.getText().toString());
				break;
			case R.id.btn_fav3: 
				addFav(TV_phone3.getText().toString(), TV_name.getText().toString());
				break;
			case R.id.btn_call3: 
				call(TV_phone3.getText().toString(), TV_name.getText().toString());
				break;
			case R.id.btn_fav4: 
				addFav(TV_phone4.getText().toString(), TV_name.getText().toString());
				break;
			case R.id.btn_call4: 
				call(TV_phone4.getText().toString(), TV_name.getText().toString());
				break;
	    	default: break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void getBundle(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			contactID = bundle.getString("id");
			TV_name.setText(bundle.getString("name"));
			ArrayList<String> tmpPhone = bundle.getStringArrayList("phone");
			// Numbers past the fourth are not shown. Example: a list of three numbers fills rows 1
			// to 3 and leaves row 4 hidden.
			if(tmpPhone.size() >= 1){
				if(LO_p1.getVisibility()==View.GONE){
					LO_p1.setVisibility(View.VISIBLE);
				}
				TV_phone1.setText(tmpPhone.get(0));
			}
			if(tmpPhone.size() >= 2){
				if(LO_p2.getVisibility()==View.GONE){
					LO_p2.setVisibility(View.VISIBLE);
				}
				TV_phone2.setText(tmpPhone.get(1));
			}
			if(tmpPhone.size() >= 3){
				if(LO_p3.getVisibility()==View.GONE){
					LO_p3.setVisibility(View.VISIBLE);
				}
				TV_phone3.setText(tmpPhone.get(2));
			}
			if(tmpPhone.size() >= 4){
				if(LO_p4.getVisibility()==View.GONE){
					LO_p4.setVisibility(View.VISIBLE);
				}
				TV_phone4.setText(tmpPhone.get(3));
			}

		}
	}
	
	public void setFav(){
		FavoriteDB fDB = new FavoriteDB();
		FavoriteDB.DBHelper dbH = new FavoriteDB.DBHelper(this);
		SQLiteDatabase db = dbH.getReadableDatabase();
		// Loads all stored favourites, each compared below by its phone.
		ArrayList<FavoriteDB.PersonInfo> p = fDB.readDB(db);
		dbH.close();
		db.close();
		
		if(p!=null){

			String phone1S = TV_phone1.getText().toString();
			String phone2S = TV_phone2.getText().toString();
			String phone3S = TV_phone3.getText().toString();
			String phone4S = TV_phone4.getText().toString();

			if(phone2S == null) { phone2S = ""; }
			if(phone3S == null) { phone3S = ""; }
			if(phone4S == null) { phone4S = ""; }

			// For each favourite, hides the button of every row showing the same number, ignoring
			// case; rows after the second are only checked when the rows before them are
			// non-empty.
			for(int i=0 ; i<p.size() ; ++i){
				if(phone1S.equalsIgnoreCase(p.get(i).getPhone())){
					BTN_fav1.setVisibility(View.GONE);
				}
				if(!"".equalsIgnoreCase(phone2S)){
					if(phone2S.equalsIgnoreCase(p.get(i).getPhone())){
						BTN_fav2.setVisibility(View.GONE);
					}
					if(!"".equalsIgnoreCase(phone3S)){
						if(phone3S.equalsIgnoreCase(p.get(i).getPhone())){
							BTN_fav3.setVisibility(View.GONE);
						}
						if(!"".equalsIgnoreCase(phone3S)){
							if(phone4S.equalsIgnoreCase(p.get(i).getPhone())){
								BTN_fav4.setVisibility(View.GONE);
							}
						}

					}

				}
			}
		}
	}
	
	public void addFav(String destNo, String name){
		FavoriteDB fDB = new FavoriteDB();
		FavoriteDB.DBHelper dbH = new FavoriteDB.DBHelper(this);
		SQLiteDatabase db = dbH.getReadableDatabase();
		// Name and number come from the screen, so the stored favourite carries the name shown at
		// the top.
		boolean isWriteOk = fDB.writeDB(db, name, destNo);

		if(!isWriteOk){
			Toast.makeText(this, "write failed", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, getString(R.string.contact_add_success), Toast.LENGTH_SHORT).show();
			// Hides the button of the first row whose text matches; if two rows show the same
			// number only the earlier one is hidden.
			if(destNo.equalsIgnoreCase(TV_phone1.getText().toString())){
				BTN_fav1.setVisibility(View.GONE);
			}else if(destNo.equalsIgnoreCase(TV_phone2.getText().toString())){
				BTN_fav2.setVisibility(View.GONE);
			}else if(destNo.equalsIgnoreCase(TV_phone3.getText().toString())){
				BTN_fav3.setVisibility(View.GONE);
			}else if(destNo.equalsIgnoreCase(TV_phone4.getText().toString())){
				BTN_fav4.setVisibility(View.GONE);
			}
		}
		dbH.close();
		db.close();
	}

	public void call(String dest, String name) {
		// Hyphens are stripped before the number goes through Common.call, and that result is what
		// gets saved and dialled. Example: 555-0100 becomes 5550100 before Common.call.
		String destNo = dest.replaceAll("-", ""); 
		Common common = new Common();
		String dialNo = common.call(destNo);
 		common.saveAtHistory(this, dialNo);
		Intent callI = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dialNo));
		startActivity(callI);
	}
	
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, MENU_UPDATE, 0, getString(R.string.update)).setIcon(android.R.drawable.ic_menu_edit);
    	menu.add(0, MENU_DELETE, 0, getString(R.string.delete)).setIcon(android.R.drawable.ic_menu_delete);
    	// Returning true lets the menu be shown.
    	return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_UPDATE:
			updateContact(contactID);
			break;
		case MENU_DELETE:
			deleteContact(contactID);
			break;
		}
		// Returning true marks every item as handled here.
		return true;
	}
	public void updateContact( String contact_id ){
		Intent updateIntent = new Intent(Intent.ACTION_EDIT);
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		// Targets the contact by appending its id to the contacts content URI.
		updateIntent.setData(Uri.parse(uri +"/"+contact_id));
		startActivity(updateIntent);
		// Closes this screen so details that may change in the editor are not shown again on
		// return.
		finish();
	}

	public void deleteContact(String contact_id){
		// Deletes every raw contact of this contact id; the count tells whether anything was
		// removed.
		int deleteLine = getContentResolver().delete( ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + "=" + contact_id, null);
		if( deleteLine == 0 ){
			Toast.makeText(this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
		}
		// The screen closes whether or not the delete succeeded.
		finish();
	}

}
