/*
 * Shows a list of networks fetched from a server as text. Resuming the activity opens a progress
 * dialog and starts a worker thread, which downloads the text through Common, dismisses the dialog
 * and posts the outcome to a handler as a message code. For a usable reply, divide turns the text
 * into NetworkC records, and the handler, running on the main thread, wraps that list in a
 * NetworkAdapter and sets it as the list adapter. The dialog field is shared between the method
 * that starts the work and the worker thread.
 */
package com.dradavio.worldsim.setting;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradavio.worldsim.R;
import com.dradavio.worldsim.func.Common;

import java.util.ArrayList;

public class Network extends ListActivity
{
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.setting_network);
        
        // Registers the list rows for long-press context menus.
        registerForContextMenu(this.getListView());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning from another screen fetches the list again and
		// replaces the adapter.
		getNetworkList();
	}

	public void getNetworkList()
	{
		// Kept in a field so ThreadDown can dismiss it when the download ends; Back can cancel it,
		// but a touch outside cannot.
		dialog = ProgressDialog.show(this, "", "Please wait..");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		ThreadDown td = new ThreadDown();
		td.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * list view; code 0 carries the parsed list in obj.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				ArrayList<NetworkC> net = (ArrayList<NetworkC>)msg.obj;
				if(net != null)
				{
					NetworkAdapter n_adapter = new NetworkAdapter(Network.this, R.layout.setting_network_row, net);
					setListAdapter(n_adapter);
				}

				break;
			}
		}
	};

	/**
	 * Does the request off the main thread and reports one code: 1 when getURL returns null, 2 for
	 * an empty reply, 3 when ERR appears anywhere in the reply, otherwise 0 with the parsed
	 * records.
	 */
	private class ThreadDown extends Thread {
		@Override
		public void run()
		{
			String url = getSharedPreferences("setting_info", MODE_PRIVATE).getString("server", "https://app.example/worldsim/") + "network.asp";

			Common common = new Common();
			String tmp = common.getURL(url);

			if(dialog != null) dialog.dismiss();

			if(tmp==null)
			{	// 서버 연결 안됨
				handler.sendEmptyMessage(1);
			}
			else if(tmp.equalsIgnoreCase(""))
			{	// 없음
				handler.sendEmptyMessage(2);
			}
			else if(tmp.contains("ERR"))
			{
				handler.sendEmptyMessage(3);
			}
			else
			{
				Message msg = Message.obtain();
				msg.obj = divide(tmp);
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Splits on a bracketed pipe, because split takes a regex and a bare pipe would match the
	 * empty string. Each record is then split on ';' and kept only with exactly three fields, in
	 * the order seq, country, network. For example, "1;KR;A|2;US;" yields one NetworkC, since
	 * split drops the trailing empty field and leaves only two.
	 */
	public ArrayList<NetworkC> divide(String rst)
	{
		ArrayList<NetworkC> net = new ArrayList<NetworkC>();

		String[] tmp = rst.split("[|]");
		if(tmp == null) net = null;
		else
		{
			for(int i=0; i<tmp.length;i++)
			{
				String[] tmp2 = tmp[i].split(";");
				if(tmp2.length==3)
				{
					NetworkC nc = new NetworkC(tmp2[0], tmp2[1], tmp2[2]);
					net.add(nc);
				}
			}
		}
		return net;
	}

	private class NetworkC
	{
		private String seq;
		private String country;
		private String network;

		public NetworkC(String seq, String country, String network)
		{
			this.seq = seq;
			this.country = country;
			this.network = network;
		}

		public String getSeq(){ return seq;	}

		public String getCountry(){ return country; }

		public String getNetwork(){ return network; }
	}

	/**
	 * Binds each NetworkC to a setting_network_row view, reusing convertView when the list
	 * recycles one and skipping any TextView the row lacks.
	 */
	private class NetworkAdapter extends ArrayAdapter<NetworkC>
	{
		private ArrayList<NetworkC> items;

		public NetworkAdapter(Context context, int textViewResourceId, ArrayList<NetworkC> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			if(v == null)
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.setting_network_row, null);
			}

			NetworkC n = items.get(position);
			if(n != null)
			{
				TextView TV_seq = (TextView)v.findViewById(R.id.seq);
				TextView TV_country = (TextView)v.findViewById(R.id.country);
				TextView TV_network = (TextView)v.findViewById(R.id.network);

				if(TV_seq != null){
					TV_seq.setText(n.getSeq());
				}

				if(TV_country != null){
					TV_country.setText(n.getCountry());
				}

				if(TV_network != null){
					TV_network.setText(n.getNetwork());
				}
			}

			return v;
		}
	}
}
