/*
 * A screen that lists call-history entries read from a local database through HistoryDB,
 * rebuilding the list each time it resumes. It also offers an options-menu item that deletes every
 * entry and then redraws the list. onCreateView inflates the layout and stores the ListView
 * through setLayout, which must run before viewHistory because viewHistory sets the adapter on
 * that field. Each HistoryLog becomes a Call row whose name and phone both hold the logged phone.
 * HistoryAdapter binds these rows, and each row's button dials its number after passing it to
 * Common.
 */
package com.dradavio.worldsim.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.db.HistoryDB;
import com.dradavio.worldsim.db.HistoryDB.DBHelper;
import com.dradavio.worldsim.func.Common;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class History extends Fragment implements OnClickListener{
	/**
	 * Assigned in setLayout during onCreateView and null before that, so viewHistory can only run
	 * once the view exists.
	 */
	ListView listview;
	
	/**
	 * The same id is added in onCreateOptionsMenu and matched in onOptionsItemSelected, so both
	 * must keep using this constant.
	 */
	private static final int MENU_DELETE_ALL = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	     Bundle savedInstanceState) 
	{
	    View view = inflater.inflate(R.layout.history, null);
	    setLayout(view);
	    // Without this call onCreateOptionsMenu is never invoked, and the delete-all item would
	    // not appear.
	    setHasOptionsMenu(true);
	    
	    return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here means the list is rebuilt from the database whenever the screen returns,
		// for example after the dialer started from a row closes.
		viewHistory();
	}
	
	public void viewHistory(){
		HistoryDB hDB = new HistoryDB();
		DBHelper dHelper = new DBHelper(getActivity());
		SQLiteDatabase db = dHelper.getReadableDatabase();
		 ArrayList<Call> h_orders = new ArrayList<Call>();
		 
		 // readDB may return null. The else branch still sets an adapter over the empty list, so
		 // old rows are cleared instead of left on screen.
		 ArrayList<HistoryLog> hLog = hDB.readDB(db);
		 if(hLog!=null){
		
		for(int i=0; i<hLog.size(); i++){
			// The phone is passed as both name and phone, so getName and getPhone return the same
			// value for every row.
			Call c = new Call(hLog.get(i).getPhone(), hLog.get(i).getPhone(), hLog.get(i).getDate(), R.drawable.slt_call_row);
			h_orders.add(c);
		}
		
		HistoryAdapter hAdapter = new HistoryAdapter(getActivity(), R.layout.history_row, h_orders);
		listview.setAdapter(hAdapter);
		// Closing is safe here because the rows already hold their own strings and no cursor stays
		// in use.
		dHelper.close();
		db.close();
		 }else{
			 dHelper.close();
				db.close();
			 HistoryAdapter hAdapter = new HistoryAdapter(getActivity(), R.layout.history_row, h_orders);
				listview.setAdapter(hAdapter);
		 }
	}
	
	public class Call {	
		
		private String name = "";
	    private String phone = "";
	    private String date = "";
	    private int callBtn;
	 
	    public Call(String name,String phone, String date, int callBtn) {
	         this.name = name;
	         this.phone = phone;
	         this.date = date;
	         this.callBtn = callBtn;
	    }
	 
	    public String getName() {
	         return name;
	    }
	    
	    public String getPhone() {
	         return phone;
	    }
	    
	    public String getDate() {
	         return date;
	    }
	 
	    public int getCallBtn(){
	    	return callBtn;
	    }
	}
	
	/**
	 * Keeps its own reference to the same list given to super, and getView reads rows from it by
	 * position.
	 */
	private class HistoryAdapter extends ArrayAdapter<Call> {	 
	    private ArrayList<Call> items;
	 
	    public HistoryAdapter(Context context, int textViewResourceId, ArrayList<Call> items) {
	         super(context, textViewResourceId, items);
	         this.items = items;
	    }
	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {	         
	         View v = convertView;	         
	         // Recycled row views are reused, and a new row is inflated only when none is offered.
	         if (v == null) {
	              LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	              v = vi.inflate(R.layout.history_row, null);   
	         }	         
	         final Call c = items.get(position);	         
	         if (c != null) {   
	              TextView TV_name = (TextView) v.findViewById(R.id.tv_name);
	              TextView TV_phone = (TextView) v.findViewById(R.id.tv_phone);
	              TextView TV_date = (TextView) v.findViewById(R.id.tv_date);
	              Button BTN_call = (Button)v.findViewById(R.id.btn_call);
	              
	              if (TV_name != null) {
	            	   // The name field shows getPhone, which equals the name as built in
	            	   // viewHistory.
	            	   TV_name.setText(c.getPhone());
		               TV_name.setSingleLine(true);
	            	   TV_name.setEllipsize(TextUtils.TruncateAt.END);
	            	   TV_name.setSelected(true);
	              }	              
	              if (TV_phone != null) {
	            	   TV_phone.setText(c.getPhone());
	            	   TV_phone.setSingleLine(true);
	            	   TV_phone.setEllipsize(TextUtils.TruncateAt.END);
	            	   TV_phone.setSelected(true);
	              }	              
	              if (TV_date != null) {
	            	   TV_date.setText(c.getDate());
	              }
	                	// A focusable button inside a row would take focus from the ListView row
	                	// itself, so it is turned off.
	                	BTN_call.setFocusable(false);
		              	// A new listener is set on every bind, so a recycled row always dials the
		              	// Call it currently shows.
		              	BTN_call.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String dest = c.getPhone();
							Common common = new Common();
							// The value returned by common.call, not the stored number, is what
							// gets saved and dialed.
							dest = common.call(dest);
							common.saveAtHistory(getActivity(), dest);
							// ACTION_CALL starts the call directly without a confirmation step,
							// and it needs the CALL_PHONE permission.
							Intent callI = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dest));
			  				startActivity(callI);
						}
		            });              		
            }	              
	         return v;	 
	    }	
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	public void setLayout(View view){
		listview = (ListView)view.findViewById(R.id.listview);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, MENU_DELETE_ALL, 0, getString(R.string.history_done_delete)).setIcon(android.R.drawable.ic_menu_delete);	
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		HistoryDB hDB = new HistoryDB();
		DBHelper dHelper = new DBHelper(getActivity());
		// viewHistory opens its own helper and connection while this one is still open, and this
		// pair is closed only after the list is redrawn.
		SQLiteDatabase db = dHelper.getReadableDatabase();
		
		switch (item.getItemId()) {
			case MENU_DELETE_ALL:
				hDB.deleteAll(db);
				viewHistory();
				dHelper.close();
				db.close();
				break;
		}
		// Returns true for any item, which reports every selection as handled.
		return true;
	}
}
