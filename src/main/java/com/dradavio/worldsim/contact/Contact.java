/*
 * Lists the device's phone contacts in a fragment, one row per contact, and lets the user search,
 * call, add, edit, delete or open a contact. getContactList reads every phone row from the
 * contacts provider and folds consecutive rows of one contact into a Contacts entry holding all
 * its numbers. It then sorts the entries and binds them to the list through ContactAdapter. Typing
 * in the search box calls searchNreview, which either reloads the full list or shows a filtered
 * copy in AL_contact_search. Click and context-menu handlers map a list position back through
 * AL_contact_search when it is set, else AL_contact, so that choice must always match what the
 * adapter shows.
 */
package com.dradavio.worldsim.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.func.Common;
import com.dradavio.worldsim.func.SoundSearcher;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("ValidFragment") public class Contact extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener{
	/**
	 * Full list built by getContactList and replaced with a new object on every resume and every
	 * empty search.
	 */
	ArrayList<Contacts> AL_contact;
	/**
	 * Filtered list currently shown; null means the adapter shows AL_contact, and handlers use
	 * this null check to turn a row position into a contact.
	 */
	ArrayList<Contacts> AL_contact_search;
	ListView listview;
	EditText ET_search;
	Button BTN_add;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact, null);
		setLayout(view);
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so contacts added or edited in the system contacts app appear
		// when the user returns.
		getContactList();
		if(ET_search.length() > 0) searchNreview(ET_search.getText().toString());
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
		listview = (ListView) view.findViewById(R.id.listview);
    	listview.setOnItemClickListener(this);
		registerForContextMenu(listview);		
        
		ET_search = (EditText) view.findViewById(R.id.et_search);
		ET_search.setText("");
		ET_search.setOnEditorActionListener(this);
		// Each text change reruns the search, see textWatcherInput.
		ET_search.addTextChangedListener(textWatcherInput);
        
		BTN_add = (Button) view.findViewById(R.id.btn_add);
		BTN_add.setOnClickListener(this);
	}	
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_add: 
				// Opens the system editor for a new contact; the list is refreshed in onResume
				// when the user comes back.
				startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
				break;
	    	default: break;
		}
	}
	
	public void getContactList() {
		// Clearing the filter keeps the click and menu handlers in step with the full list bound
		// below.
		AL_contact_search = null;
		AL_contact = new ArrayList<Contacts>();
		
		Uri                 uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		// Sorting by contact id puts all phone rows of one contact next to each other, which the
		// grouping loop below relies on.
		String              sortOrder = ContactsContract.Data.CONTACT_ID + " COLLATE LOCALIZED ASC";
		Cursor c = getActivity().getContentResolver().query(uri, projection, null, null, sortOrder);
		ArrayList<String> phone = new ArrayList<String>();
		
		// With no rows nothing is added, and an empty list is still bound.
		if(c.moveToFirst()){
			do {
				// One phone list is reused for every contact; this works because the Contacts
				// constructor copies its elements.
				phone.clear();
				
				// Collects numbers while isEqualToName keeps stepping onto rows of the same
				// contact. Example: rows (7, Ann, 111), (7, Ann, 222), (9, Bo, 333) give Ann with
				// [111, 222], leave the cursor on the second Ann row, and the outer moveToNext
				// then reaches Bo.
				do{							
					phone.add(c.getString(2));
				}while(isEqualToName(c));
				// Id and name are read from the last row of the group, where the inner loop left
				// the cursor.
				String ID = c.getString(0);
				String name = c.getString(1);
				
				Contacts contact = new Contacts(ID, name, phone);				
				AL_contact.add(contact);
			}while(c.moveToNext());
		}
		c.close();
		// Orders by name through Contacts.compareTo, not by the id used for grouping.
		Collections.sort(AL_contact);

    	ContactAdapter c_adapter = new ContactAdapter(getActivity(), R.layout.contact_row, AL_contact);
		listview.setAdapter(c_adapter);
	}
	
	// Advances the cursor if the next row belongs to the same contact; otherwise leaves it in place.
	public boolean isEqualToName(Cursor c) {
		// On the last row it returns false without moving, so the caller's outer moveToNext ends
		// the loop; the id comparison ignores case.
		boolean flag = false;
		
		if (!c.isLast()) {
			String tmpID = c.getString(0);
			c.moveToNext();

			if (c.getString(0).equalsIgnoreCase(tmpID)) {
				flag = true;
			}else{
				// Stepping back lets the outer loop's moveToNext land on the first row of the next
				// contact instead of skipping it.
				c.moveToPrevious();
			}
		}
		return flag;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position refers to whatever the adapter shows; with no filter that is AL_contact,
		// aliased here.
		if(AL_contact_search==null){
			AL_contact_search = AL_contact;
		}
		Intent i = new Intent(getActivity(), ContactDetail.class);
		i.putExtra("id", AL_contact_search.get(position).getContact_id());
		i.putExtra("name", AL_contact_search.get(position).getName());
		// All of the contact's numbers go to ContactDetail, which shows at most four.
		i.putStringArrayListExtra("phone", AL_contact_search.get(position).getPhoneArray());
		
		startActivity(i);
	}
	
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to default handling; the search runs from the
		// text watcher instead.
		return false;
	}
	
	private class ContactAdapter extends ArrayAdapter<Contacts> {
		/**
		 * The same list object the adapter was built on, so positions here match the handlers'
		 * lookups.
		 */
		private ArrayList<Contacts> items;

		public ContactAdapter(Context context, int textViewResourceId, ArrayList<Contacts> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.contact_row, null);
			}
			final Contacts c = items.get(position);
			if (c != null) {
				TextView TV_name = (TextView) v.findViewById(R.id.tv_name);
				Button BTN_call = (Button) v.findViewById(R.id.btn_call);

				if (TV_name != null) {
					TV_name.setText(c.getName());
				}

				// A focusable button inside a row keeps the ListView from receiving item clicks,
				// so onItemClick would not fire.
				BTN_call.setFocusable(false);
				BTN_call.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only the first number is dialled; every entry has one, since each group
						// holds at least one cursor row.
						String dest = c.getPhone();
						Common common = new Common();
						// The number passes through Common.call, the result is stored with
						// saveAtHistory and then dialled with ACTION_CALL.
						dest = common.call(dest);
						common.saveAtHistory(getActivity(), dest);
	        			Intent callI = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dest));
	        			startActivity(callI);
					}
				});
			}
			return v;
		}
	}
	
	private class Contacts implements Comparable<Contacts>{
		private String contact_id, name;
		/**
		 * Filled by copying in the constructor, so later changes to the caller's list don't reach
		 * this entry.
		 */
		private ArrayList<String> phone = new ArrayList<String>();

		public Contacts(String contact_id, String name, ArrayList<String> phone) {
			this.contact_id = contact_id;
			this.name = name;
			for(int i=0; i<phone.size(); ++i){
				this.phone.add(phone.get(i));
			}
		}
		public String getContact_id(){
			return this.contact_id;		
		}
		public String getName(){
			return this.name;
		}
		public String getPhone(){
			return phone.get(0);
		}
		public ArrayList<String> getPhoneArray(){
			return this.phone;
		}
		public int compareTo(Contacts c) {
			// Starts from plain String order and shifts it by 100000 across the U+0100 boundary,
			// more than any gap between two chars. Example: a name starting with 'A' against one
			// starting with U+AC00 gives 65 - 44032 = -43967, plus 100000 = 56033, so the second
			// name sorts first. A first char of exactly U+0100 takes neither branch.
			int cpt = name.compareTo(c.name);
			// Names starting above U+0100 sort before names starting below it
			if(name.charAt(0)<0x0100 && c.name.charAt(0)>0x0100){
				cpt += 100000;
			}else if(name.charAt(0)>0x0100 && c.name.charAt(0)<0x0100){
				cpt -= 100000;
			}
			return cpt;
		}
	}

	public void searchNreview(String search){
		// An empty query reloads the full list from the provider rather than reusing AL_contact.
		if(search.equals("")){
			AL_contact_search = null;
			getContactList();
		}else if(AL_contact!=null){
			AL_contact_search = new ArrayList<Contacts>();
			
			for(int i=0 ; i<AL_contact.size() ; ++i){
				if(SoundSearcher.matchString(AL_contact.get(i).getName(), search)){
					// Entries accepted by SoundSearcher.matchString are copied into new Contacts
					// objects, so the filtered list holds its own phone lists.
					Contacts c = new Contacts(AL_contact.get(i).getContact_id(), AL_contact.get(i).getName(), AL_contact.get(i).getPhoneArray());
					AL_contact_search.add(c);					
				}
			}
			Collections.sort(AL_contact_search);
			ContactAdapter c_adapter = new ContactAdapter(getActivity(), R.layout.contact_row, AL_contact_search);
			listview.setAdapter(c_adapter);		
		}
	}

	// Returns true when nothing was deleted
	public boolean deleteContact(String contact_id){
		// Removes every raw contact joined to this contact id, with the id placed directly into
		// the selection string.
		int deleteLine = getActivity().getContentResolver().delete( ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + "=" + contact_id, null);
		return deleteLine == 0;
	}
	
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	menu.add(0, 0, 0, getString(R.string.add)).setIcon(android.R.drawable.ic_menu_add);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
				break;
		}
		return super.onOptionsItemSelected(item);
	}

    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo menuInfo;
	    menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// Position in the list as shown, so it is looked up in the filtered list while one is
		// active.
		int index = menuInfo.position;
		String name;
		String id;
		
		if (AL_contact_search == null)
		{
			name = AL_contact.get(index).getName();
			id = AL_contact.get(index).getContact_id();
		}else
		{
			name = AL_contact_search.get(index).getName();
			id = AL_contact_search.get(index).getContact_id();
		}
		
		switch (item.getItemId()) {
			case 0:
				// deleteContact returns true on failure, hence the failure toast in this branch.
				if(deleteContact(id)){
					Toast.makeText(getActivity(), "[ " + name + " ] "+getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(getActivity(), "[ " + name + " ] "+getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
					// Reloads only after a real delete; this also drops any active filter.
					getContactList();
				}
				break;
			case 1:
				Intent updateIntent = new Intent(Intent.ACTION_EDIT);
				Uri uri = ContactsContract.Contacts.CONTENT_URI;
				// Builds the contact's own URI by appending the id to the contacts content URI.
				updateIntent.setData(Uri.parse(uri + "/" + id));
				startActivity(updateIntent);
				break;
		}
	    return super.onContextItemSelected(item);
    }

    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // Item ids 0 and 1 are the cases handled in onContextItemSelected.
	    menu.add(0, 0, 0, getString(R.string.delete));
	    menu.add(0, 1, 1, getString(R.string.update));
    }
    
    TextWatcher textWatcherInput = new TextWatcher(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
        	// Runs on every keystroke, so each change rescans AL_contact, and clearing the box
        	// queries the provider again.
        	String search = s.toString();
        	searchNreview(search);
		}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        @Override
        public void afterTextChanged(Editable s){}
    };
}
