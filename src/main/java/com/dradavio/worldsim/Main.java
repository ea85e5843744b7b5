/*
 * Hosts the four main screens in a ViewPager and keeps the pager in step with the action bar tabs.
 * Selecting a tab moves the pager to the same index, and a page change selects the tab at that
 * index. The adapter builds each page from its position, and the tab labels are added in the same
 * order, so tab index and page index must stay aligned.
 */
package com.dradavio.worldsim;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dradavio.worldsim.contact.Contact;
import com.dradavio.worldsim.dialer.Dialer;
import com.dradavio.worldsim.history.History;
import com.dradavio.worldsim.setting.Setting;

/**
 * 메인 화면: 다이얼러, 연락처, 기록, 설정 탭
 */
public class Main extends FragmentActivity implements ActionBar.TabListener {
	/**
	 * Assigned before any tab is added, because onTabSelected reads it to move the pager.
	 */
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		final ActionBar bar = getActionBar();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Maps position to page as 0 dialer, 1 contacts, 2 history, and anything else
				// settings; the tab labels below must follow this order.
				switch (position) {
					case 0: return new Dialer();
					case 1: return new Contact();
					case 2: return new History();
					default: return new Setting();
				}
			}

			@Override
			public int getCount() {
				// Four pages, one per tab label, so position 3 is the only one that reaches the
				// default branch.
				return 4;
			}
		});
		// Swiping the pager selects the matching tab
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				bar.setSelectedNavigationItem(position);
			}
		});

		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Labels are in page order, so tab i always selects page i.
		int[] tabs = { R.string.tab_dialer, R.string.tab_contact, R.string.tab_history, R.string.tab_setting };
		for (int text : tabs)
			bar.addTab(bar.newTab().setText(text).setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Uses the tab position directly as the page index, which holds only while tabs are added
		// in adapter order.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
