/*
 * Fragment holding a phone number field and a keypad. Digit, star and hash buttons insert one
 * character at the cursor, backspace removes the character before it, and a long press on
 * backspace clears the field. The country button opens SelectCountry for a result that fills the
 * field with a prefix and shows a label. The call button passes the number through Common.call,
 * records it with saveAtHistory and starts an ACTION_CALL intent, while the favorite button opens
 * the Favorite activity.
 */
package com.dradavio.worldsim.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.func.Common;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class Dialer extends Fragment implements View.OnClickListener, View.OnLongClickListener{
    
	/**
	 * Holds the number being composed; each edit replaces its whole text and then places the
	 * cursor again.
	 */
	EditText ET_phoneno;
	Button BTN_back_space;
	Button BTN_country;
	Button BTN_fav;

	/**
	 * Each keypad button maps to one character in onClick; pad_call dials instead.
	 */
	Button pad_1, pad_2 ,pad_3;
	Button pad_4, pad_5, pad_6;
	Button pad_7, pad_8, pad_9;
	Button pad_star, pad_0, pad_hash;
	Button pad_call;
	TextView TV_display_country;
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////	[** Fragment Life Cycle **]

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialer, null);
		setLayout(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();	
    }

    @Override 
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////	[** Setting Layout **]
    
    public void setLayout(View view){
    	ET_phoneno = (EditText) view.findViewById(R.id.et_phoneno);
    	// Selectable text lets the user move the cursor, so insertions and deletions can happen
    	// mid-number; the long-click listener stops the field's own long-press handling.
    	ET_phoneno.setTextIsSelectable(true);
    	ET_phoneno.setOnLongClickListener(this);
    	
    	BTN_back_space = (Button) view.findViewById(R.id.btn_backspace);
    	BTN_back_space.setOnClickListener(this);
    	BTN_back_space.setOnLongClickListener(this);

    	BTN_country = (Button) view.findViewById(R.id.btn_select_country);
    	BTN_country.setOnClickListener(this);

        BTN_fav = (Button) view.findViewById(R.id.pad_favorite);
        BTN_fav.setOnClickListener(this);

    	pad_1 = (Button) view.findViewById(R.id.pad_1); pad_1.setOnClickListener(this);
        pad_2 = (Button) view.findViewById(R.id.pad_2); pad_2.setOnClickListener(this);
        pad_3 = (Button) view.findViewById(R.id.pad_3); pad_3.setOnClickListener(this);
        
        pad_4 = (Button) view.findViewById(R.id.pad_4); pad_4.setOnClickListener(this);
        pad_5 = (Button) view.findViewById(R.id.pad_5); pad_5.setOnClickListener(this);
        pad_6 = (Button) view.findViewById(R.id.pad_6); pad_6.setOnClickListener(this);
        
        pad_7 = (Button) view.findViewById(R.id.pad_7); pad_7.setOnClickListener(this);
        pad_8 = (Button) view.findViewById(R.id.pad_8); pad_8.setOnClickListener(this);
        pad_9 = (Button) view.findViewById(R.id.pad_9); pad_9.setOnClickListener(this);
        
        pad_star = (Button) view.findViewById(R.id.pad_star); pad_star.setOnClickListener(this);
        pad_0 = (Button) view.findViewById(R.id.pad_0); pad_0.setOnClickListener(this);
        pad_hash = (Button) view.findViewById(R.id.pad_hash); pad_hash.setOnClickListener(this);
        pad_call = (Button) view.findViewById(R.id.pad_call); pad_call.setOnClickListener(this);
        
        TV_display_country = (TextView) view.findViewById(R.id.tv_display_country);
    }

    @Override
    public void onClick(View v) {
		// The text is read once before the switch; each handler works on this copy and writes its
		// result back.
		String phoneno = ET_phoneno.getText().toString();
		
		switch (v.getId()) {
			case R.id.btn_select_country:
				Intent sI = new Intent(getActivity(), SelectCountry.class);
				// The result is handled in onActivityResult, which does not check the request
				// code.
				startActivityForResult(sI, 0);
				break;

			case R.id.btn_backspace:
				backBTN(phoneno);
				break;

			case R.id.pad_1:
				inputPad(phoneno, "1");
				break;
			case R.id.pad_2:
				inputPad(phoneno, "2");
				break;
			case R.id.pad_3:
				inputPad(phoneno, "3");
				break;
				
			case R.id.pad_4:
				inputPad(phoneno, "4");
				break;
			case R.id.pad_5:
				inputPad(phoneno, "5");
				break;
			case R.id.pad_6:
				inputPad(phoneno, "6");
				break;
				
			case R.id.pad_7:
				inputPad(phoneno, "7");
				break;
			case R.id.pad_8:
				inputPad(phoneno, "8");
				break;
			case R.id.pad_9:
				inputPad(phoneno, "9");
				break;
				
			case R.id.pad_star:
				inputPad(phoneno, "*");
				break;
			case R.id.pad_0:
				inputPad(phoneno, "0");
				break;
			case R.id.pad_hash:
				inputPad(phoneno, "#");
				break;

            case R.id.pad_favorite:
                Intent fI = new Intent(getActivity(), Favorite.class);
                startActivity(fI);
                break;

			case R.id.pad_call:
				callBTN(phoneno);
				break;
			default:
		}		
	}

    @Override
    public boolean onLongClick(View v) {
    	switch (v.getId()) {
    		// Clears the whole number; returning false leaves the long press unconsumed.
    		case R.id.btn_backspace: ET_phoneno.setText(""); return false;
    		// Returning true consumes the long press on the number field.
    		case R.id.et_phoneno:	return true;
    		default:
    	}
		return false;
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any result other than RESULT_CANCELED is taken as a country pick, and its extras must
    	// hold a CountryInfo list with at least five entries.
    	if(resultCode != Activity.RESULT_CANCELED){
			Bundle b = data.getExtras();
			if(b != null){
				ArrayList<String> Arr_countryInfo = b.getStringArrayList("CountryInfo");
				// Entry 0 is followed by entries 2, 3 and 4 in parentheses, so the list [A, 82, x,
				// y, z] shows as A (x, y, z).
				String Str_countryInfo = Arr_countryInfo.get(0)+" ("+Arr_countryInfo.get(2)+", "+Arr_countryInfo.get(3)+", "+Arr_countryInfo.get(4)+")";
				TV_display_country.setText(Str_countryInfo);
				// Entry 1 replaces the whole number, and the cursor goes to its end so typing
				// continues after it.
				ET_phoneno.setText(Arr_countryInfo.get(1));
                setCursorPosition(Arr_countryInfo.get(1).length());
			}
		}
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////	[** Setting Phone NO. **]

    public void setCursorPosition(int len){
        ET_phoneno.setSelection(len);
    }

	/**
	 * Removes the character just before the selection start: with 1234 and the cursor at 2 the
	 * field becomes 134 with the cursor at 1. With a range selected only that one character goes,
	 * not the range.
	 */
	public void backBTN(String phoneno){
		String newPhoneNO = null;
		if(phoneno != null){
			if(phoneno.length() != 0){
				int current_loc = ET_phoneno.getSelectionStart();
				// At position 0 there is nothing to the left, so the press does nothing.
				if(current_loc != 0){
					newPhoneNO = phoneno.substring(0, current_loc-1)+phoneno.substring(current_loc, phoneno.length());
                    ET_phoneno.setText(newPhoneNO);
                    ET_phoneno.setSelection(current_loc-1);
				}
			}
		}
	}

	/**
	 * Inserts the key's character at the selection start and moves the cursor one step right: with
	 * 123 and the cursor at 1, pressing 9 gives 1923 with the cursor at 2.
	 */
	public void inputPad(String phoneno, String add){
		String newPhoneNO = null;
		// A null or empty number is simply replaced by the single character, with the cursor at
		// its end.
		if(phoneno == null){
			newPhoneNO = add;
            ET_phoneno.setText(newPhoneNO);
            setCursorPosition(ET_phoneno.length());
		}else if (phoneno.length() == 0){
			newPhoneNO = add;
            ET_phoneno.setText(newPhoneNO);
            setCursorPosition(ET_phoneno.length());
		} else {
            int current_loc = ET_phoneno.getSelectionStart();
			newPhoneNO = phoneno.substring(0, current_loc)+add+phoneno.substring(current_loc, phoneno.length());
			ET_phoneno.setText(newPhoneNO);
            setCursorPosition(current_loc+1);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void callBTN (String dest){

		// A null or empty number only shows a toast and places no call.
		if(dest == null){
			Toast.makeText(getActivity(), getString(R.string.dialer_blank_phoneno), Toast.LENGTH_SHORT).show();
		} else if("".equalsIgnoreCase(dest)){
			Toast.makeText(getActivity(), getString(R.string.dialer_blank_phoneno), Toast.LENGTH_SHORT).show();
		} else {
            // The number is passed through Common.call, and that result, not the typed text, is
            // both saved to history and dialed; history is written before the call intent starts.
            Common com = new Common();
			String dest_formated = com.call(dest);
            com.saveAtHistory(getActivity(), dest_formated);
			Intent callI = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dest_formated));
			startActivity(callI);
		}
	}

}
