/*
 * A country picker screen that reads nation rows from a SQLite rate table and turns each row into
 * a Country. Each Country holds a localized name, a flag drawable id, a dialing prefix and three
 * price strings; the list is sorted by name and shown with initial-sound section headers and an
 * index bar. Every change to the search field reads the table again and keeps only the rows whose
 * name SoundSearcher matches, and an empty field restores the full list. Tapping a row returns
 * that row's name, prefix and prices as the "CountryInfo" string-list extra with RESULT_OK, then
 * closes the activity. cOrders is replaced together with each new adapter, which lets a list
 * position be mapped back to its Country.
 */
package com.dradavio.worldsim.dialer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.db.RateTable;
import com.dradavio.worldsim.func.IndexBar;
import com.dradavio.worldsim.func.SoundSearcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class SelectCountry extends ListActivity implements TextView.OnEditorActionListener {
	/**
	 * Two-letter language code of the current locale, refreshed in onCreate and onResume; the
	 * exact value "ko" selects Korean display names.
	 */
	String language;
	/**
	 * The sorted list behind the adapter currently shown; onListItemClick indexes it by list
	 * position, so it must change whenever setListAdapter does.
	 */
	ArrayList<Country> cOrders = null;
	/**
	 * Raw rows from the last unfiltered read; only viewList assigns it, and searchNreview leaves
	 * it untouched.
	 */
	ArrayList<RateTable.Nation> nOrders = null;
	
	ListView listview;
	EditText ET_search;
	TextView TV_unit;

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this call
        // must stay ahead of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   // 세로화면 고정
		setContentView(R.layout.country);
		// get system language
		Locale systemLocale = getResources().getConfiguration().locale;
		language = systemLocale.getLanguage();
		
		// Only the search field is wired here; the list itself is filled by onResume, which runs
		// after onCreate.
		setLayout();
    }
    
    public void setLayout() {
    	listview = getListView();
   		ET_search = (EditText)findViewById(R.id.country_searchbar);
   		ET_search.setOnEditorActionListener(this);
   		// Every edit to the field reaches searchNreview through textWatcherInput, so filtering
   		// happens as the user types rather than on submit.
   		ET_search.addTextChangedListener(textWatcherInput);
    }
    @Override
    protected void onResume() {
    	super.onResume();    	
    	
    	Locale systemLocale = getResources().getConfiguration().locale;
		language = systemLocale.getLanguage();
    	
    	// Rebuilding on each resume picks up a locale change made while the activity was in the
    	// background.
    	viewList();
    }
    
    public void viewList() {
    	RateTable rt = new RateTable();
    	RateTable.DBHelper rtDHelper = new RateTable.DBHelper(this); 
    	SQLiteDatabase db = rtDHelper.getReadableDatabase();
    	ArrayList<RateTable.Nation> n_orders = rt.readDB(db);    	
    	ArrayList<Country> c_orders = new ArrayList<Country>();
    	
    	// The helper and database are closed as soon as readDB returns, because the rows are
    	// already held in n_orders.
    	rtDHelper.close();
		db.close();
    	
    	// When readDB yields null, nothing is rebuilt and the previous adapter and cOrders stay in
    	// place.
    	if(n_orders != null){
    		for(int i=0; i<n_orders.size(); i++){
    			String name;
    			if(language.equalsIgnoreCase("ko")){
    				name = n_orders.get(i).getCountryNameKor();
    			} else{
    				name = n_orders.get(i).getCountryNameEng();
    			}
	    		// fill country entry
	    		String kind 			= n_orders.get(i).getCountryKind();
	    		String prefix 		= n_orders.get(i).getCountryPrefix();
	    		String priceIncomming = n_orders.get(i).getPriceIncomming();
	    		String priceCallback 	= n_orders.get(i).getPriceCallback();
	    		String priceData 		= n_orders.get(i).getPriceData();
	    		// flag
				Resources res = getResources();
	    		// Flag drawables are looked up by the name "c_" plus the prefix, so prefix "82"
	    		// looks for c_82; getIdentifier returns 0 when no such drawable exists, and
	    		// getView treats 0 as no flag.
	    		int flag_id = res.getIdentifier("c_"+prefix, "drawable", getPackageName());
	    		
	    		// Canada is recognised by its name in either language and gets the c_1_1 drawable
	    		// instead of the one built from its prefix.
	    		if( name.equalsIgnoreCase("캐나다") || name.equalsIgnoreCase("Canada")){
	    			flag_id = res.getIdentifier("c_1_1", "drawable", getPackageName());
	    		}
	    		Country c = new Country(kind, flag_id, name,
						  prefix, priceIncomming, priceCallback, priceData);
	    		c_orders.add(c);
			}   		
	    	// Sorting by Country.compareTo keeps rows with the same leading character next to each
	    	// other, which the header logic in getView depends on.
	    	Collections.sort(c_orders);
	    	
	    	cOrders = c_orders;
	    	nOrders = n_orders;
	    	CountryAdapter c_adapter = new CountryAdapter(this, R.layout.country_row, c_orders);
	    	setListAdapter(c_adapter);
	    	// indexbar
			IndexBar indexBar = (IndexBar)findViewById(R.id.indexbar);
			// The index bar is pointed at the list view again after each adapter change.
			indexBar.setListView(listview);
		}   		
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		ArrayList<String> Arr_countryInfo = new ArrayList<String>();
		
		// position is used directly as an index into cOrders, which holds the same sorted list the
		// adapter displays.
		String name 		= cOrders.get(position).getName();
		String prefix 		= cOrders.get(position).getCountryPrefix();
		String priceIncomming 	= cOrders.get(position).getPriceIncomming();
		String priceCallback	= cOrders.get(position).getPriceCallback();
		String priceData 		= cOrders.get(position).getPriceData();
		
		// The receiver gets five strings in this fixed order: name, prefix, incoming price,
		// callback price and data price.
		Arr_countryInfo.add(name);
		Arr_countryInfo.add(prefix);
		Arr_countryInfo.add(priceIncomming);
		Arr_countryInfo.add(priceCallback);
		Arr_countryInfo.add(priceData);
		
		// move back to dialer screen
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("CountryInfo", Arr_countryInfo));
		finish();
	}
    
    public void searchNreview(String search){
    	// An empty query, for example after the last character is deleted, falls back to the full
    	// unfiltered list.
    	if(search.equals("")){
    		viewList();
    	} else{
	    	RateTable rt = new RateTable();
	    	RateTable.DBHelper rtDHelper = new RateTable.DBHelper(this); 
	    	SQLiteDatabase db = rtDHelper.getReadableDatabase();
			ArrayList<RateTable.Nation> n_orders = rt.readDB(db);    	
	    	ArrayList<Country> c_orders = new ArrayList<Country>();
	    	rtDHelper.close();
			db.close();
	    	if(n_orders != null){
	    		// Both "ko" and "kr" match the query against Korean names, but for "kr" the name
	    		// shown is the English one, because the check below accepts only "ko".
	    		if(language.equals("ko") || language.equals("kr")){
	    			for(int i=0; i<n_orders.size(); i++){
	    				// SoundSearcher.matchString alone decides whether a row survives; rows
	    				// that fail are skipped before a Country is built.
	    				if(SoundSearcher.matchString(n_orders.get(i).getCountryNameKor(), search)){
		    				String name;
		        			if(language.equalsIgnoreCase("ko")){
		        				name = n_orders.get(i).getCountryNameKor();
		        			} else{
		        				name = n_orders.get(i).getCountryNameEng();
		        			}
		        			String kind 			= n_orders.get(i).getCountryKind();
		        			String prefix 		= n_orders.get(i).getCountryPrefix();
		        			String priceIncomming = n_orders.get(i).getPriceIncomming();
		        			String priceCallback 	= n_orders.get(i).getPriceCallback();
		        			String priceData 		= n_orders.get(i).getPriceData();
		        			Resources res = getResources();
		    	    		int flag_id = res.getIdentifier("c_"+prefix, "drawable", getPackageName());
		    	    		
		    	    		if( name.equalsIgnoreCase("캐나다") || name.equalsIgnoreCase("Canada")){
		    	    			flag_id = res.getIdentifier("c_1_1", "drawable", getPackageName());
		    	    		}
		        			Country c = new Country(kind, flag_id, name,
		      						  prefix, priceIncomming, priceCallback, priceData);
		        			c_orders.add(c);
	    	    		}
	    			}    			
	    		} else{
	    			for(int i=0; i<n_orders.size(); i++){
	    				// Every other language matches the query against the English name.
	    				if(SoundSearcher.matchString(n_orders.get(i).getCountryNameEng(), search)){
		    				String name;
		        			if(language.equalsIgnoreCase("ko")){
		        				name = n_orders.get(i).getCountryNameKor();
		        			} else{
		        				name = n_orders.get(i).getCountryNameEng();
		        			}
		        			String kind 			= n_orders.get(i).getCountryKind();
		        			String prefix 		= n_orders.get(i).getCountryPrefix();
		        			String priceIncomming = n_orders.get(i).getPriceIncomming();
		        			String priceCallback 	= n_orders.get(i).getPriceCallback();
		        			String priceData 		= n_orders.get(i).getPriceData();
		        			Resources res = getResources();
		    	    		int flag_id = res.getIdentifier("c_"+prefix, "drawable", getPackageName());
		    	    		
		    	    		if( name.equalsIgnoreCase("캐나다") || name.equalsIgnoreCase("Canada")){
		    	    			flag_id = res.getIdentifier("c_1_1", "drawable", getPackageName());
		    	    		}
		        			Country c = new Country(kind, flag_id, name,
		      						  prefix, priceIncomming, priceCallback, priceData);
		        			c_orders.add(c);
	    	    		}
	    			}   
	    		}    		
		    	    		
		    	// Filtered results are sorted the same way as the full list, so section headers
		    	// and index lookups behave identically.
		    	Collections.sort(c_orders);
		    	cOrders = c_orders;
		    	CountryAdapter c_adapter = new CountryAdapter(this, R.layout.country_row, c_orders);
		    	setListAdapter(c_adapter);       		
		    	((IndexBar)findViewById(R.id.indexbar)).setListView(listview);
			}
    	}
    }
	
	/**
	 * An adapter over the shared Country list that adds a section header to a row wherever the
	 * initial-sound character changes, and maps a section character back to its first row.
	 */
	private class CountryAdapter extends ArrayAdapter<Country> implements SectionIndexer{
		private Context context;
		private ArrayList<Country> items;
		
		public CountryAdapter(Context context, int textViewResourceId, ArrayList<Country> items){
			super(context, textViewResourceId, items);
			this.context = context;
			this.items = items;
		}
		@Override
		public int getCount(){
			return items.size();
		}
		@Override
		public Country getItem(int position){
			return items.get(position);
		}
		@Override
		public long getItemId(int position){
			// Every item reports id 0; the click handler relies on position, not id.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			if(v == null){
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.country_row, null);
			}
			Country c = items.get(position);
			LinearLayout header	= (LinearLayout)v.findViewById(R.id.lo_section);
			
			String label = c.getName();
			// A recycled row may still carry a visible header from an earlier position, so the
			// header is hidden first and shown again only when needed.
			header.setVisibility(View.GONE);
			
			// The name is upper-cased and its first character is reduced with
			// SoundSearcher.getInitialSound. Row 0 always gets a header, and every later row gets
			// one only when this value differs from the previous row's, so a run of adjacent names
			// sharing it gets a single header at its start.
			char firstChar = SoundSearcher.getInitialSound(label.toUpperCase().charAt(0));
			if (position == 0) {
				setSection(header, label);
			} else {
				String preLabel = items.get(position - 1).getName();
				char preChar = SoundSearcher.getInitialSound(preLabel.toUpperCase().charAt(0));
				if (firstChar != preChar) {
					setSection(header, label);
				} else{
					header.setVisibility(View.GONE);
				}
			}
			
			
			if(c != null){
				TextView TV_kind = (TextView)v.findViewById(R.id.tv_kind);
				ImageView IV_flag = (ImageView)v.findViewById(R.id.iv_flag);
				TextView TV_name = (TextView)v.findViewById(R.id.tv_name);
				TextView TV_prefix = (TextView)v.findViewById(R.id.tv_prefix);
				TextView TV_incomming = (TextView)v.findViewById(R.id.tv_incomming);
				TextView TV_callback = (TextView)v.findViewById(R.id.tv_callback);
				TextView TV_data = (TextView)v.findViewById(R.id.tv_data);
				
				if(TV_kind != null){
					TV_kind.setText(c.getKind());
				}
				if(IV_flag != null){
					// A flag id of 0, meaning no drawable was found, clears the background so that
					// a recycled row does not keep the flag of another country.
					if(c.getFlag_id() == 0){
						IV_flag.setBackgroundResource(0);
					} else{
						IV_flag.setBackgroundResource(c.getFlag_id());
					}
				}
				if(TV_name != null){
					TV_name.setText(c.getName());
				}
				if(TV_prefix != null){
					TV_prefix.setText(c.getCountryPrefix());
				}
				if(TV_incomming != null){
					TV_incomming.setText(c.getPriceIncomming());
				}
				if(TV_callback != null){
					TV_callback.setText(c.getPriceCallback());
				}
				if(TV_data != null){
					TV_data.setText(c.getPriceData());
				}			
			}
			return v;
		}
		
		private void setSection(LinearLayout header, String label) {
			// Create a new TextView.
			header.removeAllViews();
			TextView text = new TextView(context);
			header.setVisibility(View.VISIBLE);
			// Opaque ARGB colour: the alpha byte is FF.
			header.setBackgroundColor(0xFFAABBCC);
			text.setTextColor(Color.WHITE);
			text.setText(String.valueOf(SoundSearcher.getInitialSound(label.toUpperCase().charAt(0))));
			text.setTextSize(12);
			
			text.setPadding(5, 0, 0, 0);
			text.setGravity(Gravity.CENTER_VERTICAL);
			header.addView(text);
		}
		
		public int getPositionForSection(int section) {
			if( section == 35){
				return 0;
			} else {
				// Linear scan that returns the first row whose initial-sound character, compared
				// as a char code, equals section; when no row matches, the top row (0) is
				// returned.
				for (int i = 0; i < items.size(); i++) {
					String l = items.get(i).getName();
					char firstChar = SoundSearcher.getInitialSound(l.toUpperCase().charAt(0));
					if (firstChar == section) {
						return i;
					}
				}	
				return 0;
			}
			
		}
		
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	
		@Override
		public Object[] getSections() {
			return null;
		}
	}
		
    /**
     * Value holder for one list row, built from a RateTable.Nation with its name already localized
     * and its flag resolved to a drawable id.
     */
    public class Country implements Comparable<Country>{
    	private String kind;
    	private int flag_id;
    	private String name;
    	private String countryPrefix;
    	private String priceIncomming;
    	private String priceCallback;
    	private String priceData;
    	
    	public Country(String kind, int flag_id, String name, String countryPrefix,
    						String priceIncomming, String priceCallback, String priceData){
    		this.kind	= kind;
    		this.flag_id = flag_id;
    		this.name 	= name;
    		this.countryPrefix 	= countryPrefix;
    		this.priceIncomming 	= priceIncomming;
    		this.priceCallback 	= priceCallback;
    		this.priceData		= priceData;
    	}

    	public String getKind() {
			return kind;
		}

		public void setKind(String kind) {
			this.kind = kind;
		}

		public int getFlag_id() {
			return flag_id;
		}

		public void setFlag_id(int flag_id) {
			this.flag_id = flag_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCountryPrefix() {
			return countryPrefix;
		}

		public void setCountryPrefix(String countryPrefix) {
			this.countryPrefix = countryPrefix;
		}

		public String getPriceIncomming() {
			return priceIncomming;
		}

		public void setPriceIncomming(String priceIncomming) {
			this.priceIncomming = priceIncomming;
		}

		public String getPriceCallback() {
			return priceCallback;
		}

		public void setPriceCallback(String priceCallback) {
			this.priceCallback = priceCallback;
		}

		public String getPriceData() {
			return priceData;
		}

		public void setPriceData(String priceData) {
			this.priceData = priceData;
		}

		@Override
		public int compareTo(Country c) {
			// Plain String.compareTo on the displayed name is case-sensitive and compares UTF-16
			// code units, so "Zambia" sorts before "angola".
			return this.name.compareTo(c.name);
		}
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action unconsumed, so the default IME handling still
		// runs.
		return false;
	}
	
	TextWatcher textWatcherInput = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// Receives the field's whole current text, so each keystroke reads the database again
			// and rebuilds the adapter.
			searchNreview(charSequence.toString());
		}

		@Override
		public void afterTextChanged(Editable editable) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	};
}
