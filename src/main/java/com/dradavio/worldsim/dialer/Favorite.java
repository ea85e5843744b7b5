/*
 * Activity listing the stored favorites as rows with a name and a call button. getFavoriteList
 * reads every entry from FavoriteDB, sorts it into Arr_fav and shows it; each text change in the
 * search field filters Arr_fav with SoundSearcher.matchString into Arr_fav_search and shows that
 * instead, while an empty search reloads the full list. onResume reloads from the database and
 * reapplies any search text. A row's call button formats the number with Common.call, records it
 * with saveAtHistory and starts an ACTION_CALL intent.
 */
package com.dradavio.worldsim.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.db.FavoriteDB;
import com.dradavio.worldsim.func.Common;
import com.dradavio.worldsim.func.SoundSearcher;

import java.util.ArrayList;
import java.util.Collections;

public class Favorite extends Activity implements TextView.OnEditorActionListener {

    /**
     * Arr_fav holds every favorite from the last database read; Arr_fav_search holds the current
     * filtered copy, or null when no filter is applied.
     */
    ArrayList<Favorites> Arr_fav;
    ArrayList<Favorites> Arr_fav_search;
    EditText ET_search;
    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.favorite);
        setLayout();
    }

    public void setLayout(){
        listview = (ListView) findViewById(R.id.listview);

        ET_search = (EditText) findViewById(R.id.et_search);
        // The text is cleared before the watcher is attached, so this setText does not trigger a
        // search.
        ET_search.setText("");
        ET_search.setOnEditorActionListener(this);
        ET_search.addTextChangedListener(textWatcherInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getFavoriteList();
        // Runs after the reload so the filter applies to the fresh list.
        if(ET_search.length() > 0) searchNreview(ET_search.getText().toString());
    }

    public void getFavoriteList(){

        (new Common()).debug("Favorite:getFavoriteList()", "hihihi");

        // Arr_fav is rebuilt on every call. When readDB returns null, Arr_fav stays empty and the
        // list keeps whatever adapter it had.
        Arr_fav_search = null;
        Arr_fav = new ArrayList<Favorites>();
        FavoriteDB fDB = new FavoriteDB();
        FavoriteDB.DBHelper dbH = new FavoriteDB.DBHelper(this);
        SQLiteDatabase db = dbH.getReadableDatabase();
        ArrayList<FavoriteDB.PersonInfo> pi = fDB.readDB(db);
        // Both the helper and the database are closed right after reading, as the entries are
        // copied into Favorites objects before use.
        dbH.close();
        db.close();

        if(pi != null){
            for(int i=0; i<pi.size(); i++){
                Favorites f = new Favorites(pi.get(i).getId(), pi.get(i).getName(), pi.get(i).getPhone());
                Arr_fav.add(f);
            }
            Collections.sort(Arr_fav);
            FavoriteAdapter c_adapter = new FavoriteAdapter(Favorite.this,R.layout.contact_row,Arr_fav);
            listview.setAdapter(c_adapter);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to their default handling.
        return false;
    }

    TextWatcher textWatcherInput = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs on every keystroke, so each change rebuilds the filtered list and sets a new
            // adapter.
            searchNreview(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void searchNreview(String search){

        // Clearing the search goes back to the database instead of reusing Arr_fav.
        if(search.equals("")){
            Arr_fav_search = null;
            getFavoriteList();
        } else {
            if(Arr_fav!=null){
                Arr_fav_search = new ArrayList<Favorites>();

                for(int i=0; i<Arr_fav.size(); i++){
                    // Matching is by name only; matches are copied into new Favorites objects, so
                    // this filter does not reorder or change Arr_fav.
                    if(SoundSearcher.matchString(Arr_fav.get(i).getName(), search)){
                        Favorites f = new Favorites(Arr_fav.get(i).getId(), Arr_fav.get(i).getName(), Arr_fav.get(i).getPhone());
                        Arr_fav_search.add(f);
                    }
                }
                Collections.sort(Arr_fav_search);
                FavoriteAdapter c_adapter = new FavoriteAdapter(Favorite.this,R.layout.contact_row,Arr_fav_search);
                listview.setAdapter(c_adapter);
            }
        }
    }

    private class FavoriteAdapter extends ArrayAdapter<Favorites> {

        private ArrayList<Favorites> items;

        public FavoriteAdapter(Context context, int textViewResourceId, ArrayList<Favorites> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused, and only their text and click listener are replaced.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.contact_row, null);
            }

            final Favorites c = items.get(position);
            if (c != null) {
                TextView TV_name = (TextView) v.findViewById(R.id.tv_name);
                Button BTN_call = (Button) v.findViewById(R.id.btn_call);

                if (TV_name != null) {
                    TV_name.setText(c.getName());
                }

                // A focusable button inside a ListView row would take focus from the row; making
                // it non-focusable keeps the row itself selectable.
                BTN_call.setFocusable(false);
                BTN_call.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener captures this row's Favorites object, so it dials the
                        // number of the row it was bound to; a recycled row gets a new listener on
                        // rebind.
                        String dest = c.getPhone();

                        Common com = new Common();
                        dest = com.call(dest);
                        com.saveAtHistory(Favorite.this, dest);
                        Intent callI = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dest));
                        startActivity(callI);
                    }
                });
            }
            return v;
        }
    }

    /**
     * Name and phone entry with its database id; compareTo orders entries by name.
     */
    private class Favorites implements Comparable<Favorites>{
        private int id;
        private String name;
        private String phone;

        public Favorites(int id, String name, String phone) {
            this.id = id;
            this.name = name;
            this.phone = phone;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        @Override
        public int compareTo(Favorites c) {
            // String.compareTo gives a char difference smaller than 65536, so adding or
            // subtracting 100000 always decides the sign: a name starting below code 256 sorts
            // after one starting above it. Two names in the same range keep plain order, so b
            // against a gives 1.
            int cpt = name.compareTo(c.name);
            if (name.charAt(0)<256 && c.name.charAt(0)>256) cpt+=100000;
            else if (name.charAt(0)>256 && c.name.charAt(0)<256) cpt-=100000;
            return cpt;
        }
    }
}
