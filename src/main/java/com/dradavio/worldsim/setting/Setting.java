/*
 * Builds the settings menu screen as a fragment. onCreateView inflates the layout, and setLayout
 * looks up six row layouts, makes the fragment their single click listener and sets the sub-label
 * under each row to scroll as a marquee. onClick routes a click by view id: it opens the matching
 * activity or, for the voicemail row, places a phone call. The lifecycle overrides only call
 * through to the superclass.
 */
package com.dradavio.worldsim.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradavio.worldsim.R;

/**
 * Suppresses the lint check on fragment construction; the class declares no constructor, so the
 * default one is used.
 */
@SuppressLint("ValidFragment")
public class Setting extends Fragment implements OnClickListener
{
	/**
	 * Row containers; each row's id selects the action taken in onClick.
	 */
	LinearLayout LO_account;
	LinearLayout LO_buycredit;
	LinearLayout LO_koreano;
	LinearLayout LO_voicemail;
	LinearLayout LO_network;
	LinearLayout LO_center;

	/**
	 * Secondary labels under each row, set up in setLayout to scroll horizontally.
	 */
	TextView TV_account;
	TextView TV_buycredit;
	TextView TV_koreano;
	TextView TV_voicemail;
	TextView TV_network;
	TextView TV_center;
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout params on the root of R.layout.setting are not
		// resolved against container.
		View view = inflater.inflate(R.layout.setting, null);
		setLayout(view);

		return view;
	}

	/**
	 * Must run on the view from onCreateView before any click can arrive, since onClick depends on
	 * the listeners set here. If a looked-up id is absent from the layout, findViewById returns
	 * null and the following setter call throws.
	 */
	public void setLayout(View view) {
		LO_account = (LinearLayout)view.findViewById(R.id.lo_account);
		LO_buycredit = (LinearLayout)view.findViewById(R.id.lo_buycredit);
		LO_koreano = (LinearLayout)view.findViewById(R.id.lo_koreano);
		LO_voicemail = (LinearLayout)view.findViewById(R.id.lo_voicemail);
		LO_network = (LinearLayout)view.findViewById(R.id.lo_network);
		LO_center = (LinearLayout)view.findViewById(R.id.lo_center);

		LO_account.setOnClickListener(this);
		LO_buycredit.setOnClickListener(this);
		LO_koreano.setOnClickListener(this);
		LO_voicemail.setOnClickListener(this);
		LO_network.setOnClickListener(this);
		LO_center.setOnClickListener(this);

		TV_account = (TextView)view.findViewById(R.id.tv_account_sub);
		TV_buycredit = (TextView)view.findViewById(R.id.tv_buycredit_sub);
		TV_koreano = (TextView)view.findViewById(R.id.tv_koreano_sub);
		TV_voicemail = (TextView)view.findViewById(R.id.tv_voicemail_sub);
		TV_network = (TextView)view.findViewById(R.id.tv_network_sub);
		TV_center = (TextView)view.findViewById(R.id.tv_center_sub);

		TV_account.setSingleLine(true);
		TV_account.setEllipsize(TruncateAt.MARQUEE);
		TV_account.setMarqueeRepeatLimit(5);
		// A marquee scrolls only while the view is selected or focused, so setSelected(true)
		// starts it without focus; the repeat limit stops it after five cycles.
		TV_account.setSelected(true);
		
		TV_buycredit.setSingleLine(true);
		TV_buycredit.setEllipsize(TruncateAt.MARQUEE);
		TV_buycredit.setMarqueeRepeatLimit(5);
		TV_buycredit.setSelected(true);
		
		TV_koreano.setSingleLine(true);
		TV_koreano.setEllipsize(TruncateAt.MARQUEE);
		TV_koreano.setMarqueeRepeatLimit(5);
		TV_koreano.setSelected(true);
		
		TV_voicemail.setSingleLine(true);
		TV_voicemail.setEllipsize(TruncateAt.MARQUEE);
		TV_voicemail.setMarqueeRepeatLimit(5);
		TV_voicemail.setSelected(true);
		
		TV_network.setSingleLine(true);
		TV_network.setEllipsize(TruncateAt.MARQUEE);
		TV_network.setMarqueeRepeatLimit(5);
		TV_network.setSelected(true);
		
		TV_center.setSingleLine(true);
		TV_center.setEllipsize(TruncateAt.MARQUEE);
		TV_center.setMarqueeRepeatLimit(5);
		TV_center.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view's id. The Intent variable i is declared in the first case and
		// reused by later cases, since all cases share one switch scope.
		switch(v.getId())
		{
		case R.id.lo_account:
			Intent i = new Intent(getActivity(), MyAcc.class);
			startActivity(i);
			
			break;
		case R.id.lo_buycredit:
			i = new Intent(getActivity(), BuyCredit.class);
			startActivity(i);
			
			break;
		case R.id.lo_koreano:
			i = new Intent(getActivity(), Koreano.class);
			startActivity(i);
			
			break;
		case R.id.lo_voicemail:
			// ACTION_CALL places the call at once, without the dialer asking the user to confirm,
			// and needs the CALL_PHONE permission to be granted.
			i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:605"));
			startActivity(i);
			
			break;
		case R.id.lo_network:
			startActivity(new Intent(getActivity(), Network.class));
			
			break;
		case R.id.lo_center:
			startActivity(new Intent(getActivity(), Center.class));
			
			break;
		}
	}

}
