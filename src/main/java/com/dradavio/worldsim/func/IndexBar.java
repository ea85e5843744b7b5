/*
 * Draws a vertical strip of section letters beside a ListView and turns touches on it into list
 * jumps. Korean consonants are used when the system language is "ko" or "kr", and A to Z
 * otherwise. The language is read once in init, so onDraw and onTouchEvent always use the same
 * table. Touch handling needs setListView to have attached a list whose adapter implements
 * SectionIndexer.
 */
package com.dradavio.worldsim.func;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.Locale;

public class IndexBar extends View {
	
	/* Object */
	private ListView list;
	private SectionIndexer sectionIndexer = null;
	
	/* Variable */
	private char[] sectionE;
	private char[] sectionK;
	String language;

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		
		/* English */
		sectionE = new char[]{
			'A','B','C','D','E','F','G','H','I','J',
			'K','L','M','N','O','P','Q','R','S','T',
			'U','V','W','X','Y','Z'
		};
		
		/* Korean */
		sectionK = new char[]{
				'ㄱ', 'ㄴ', 'ㄷ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅅ', 'ㅇ', 'ㅈ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
		    };
		
		/* Check os default language */
		Locale systemLocale = getResources().getConfiguration().locale;
		language = systemLocale.getLanguage();

		/* Set view background color */
		this.setBackgroundColor(0x44FFFFFF);
	}
	
	/* For attach listview */
	public void setListView(ListView _list){
		list = _list;
		// If the adapter is not set yet this stores null, and onTouchEvent fetches it again on the
		// next touch.
		sectionIndexer = (SectionIndexer) _list.getAdapter();
	}
	
	/* Touch event */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		
		super.onTouchEvent(event);
		
		/* For i18n */
		if(language.equalsIgnoreCase("ko") || language.equalsIgnoreCase("kr")){
			
			/* Calculate section index */
			int sectionSize = getMeasuredHeight() / (sectionK.length + 1);
			// The height is split into one slot more than there are letters. For example, at 300
			// px with 14 Korean letters each slot is 20 px, so y = 150 gives slot 7, which is 'ㅇ'.
			// The clamp below keeps the spare slot and negative y on the ends of the table.
			int sectionTemp = (int) event.getY() / sectionSize;
			
			/* Check scroll area */
			if(sectionTemp >= sectionK.length) sectionTemp = sectionK.length - 1;
			else if(sectionTemp < 0) sectionTemp = 0;
			if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
				if(sectionIndexer == null) sectionIndexer = (SectionIndexer)list.getAdapter();
				
				/* Scroll */
				int position = sectionIndexer.getPositionForSection(sectionK[sectionTemp]);
				if(position != -1) list.setSelection(position);
			}
		}else{
			
			/* Calculate section index */
			int sectionSize = getMeasuredHeight() / (sectionE.length + 1);
			int sectionTemp = (int) event.getY() / sectionSize;
			
			/* Check scroll area */
			if(sectionTemp >= sectionE.length) sectionTemp = sectionE.length - 1;
			else if(sectionTemp < 0) sectionTemp = 0;
			if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
				if(sectionIndexer == null) sectionIndexer = (SectionIndexer)list.getAdapter();
				
				/* Scroll */
				int position = sectionIndexer.getPositionForSection(sectionE[sectionTemp]);
				if(position != -1) list.setSelection(position);
			}
		}
		
		// Returning true keeps the MOVE events of the same gesture coming here, so dragging keeps
		// scrolling.
		return true;
	}
	
	/* Draw section letters */
	@Override
	protected void onDraw(Canvas canvas){
		
		/* Text color */
		Paint paint = new Paint();
		paint.setColor(0xFFA6A9AA);
		
		/* Text size */
		paint.setTextSize(25.0f);
		
		/* Text align */
		paint.setTextAlign(Paint.Align.CENTER);
		float widthCenter = getMeasuredWidth() / 2;
		
		/* For i18n */
		if(language.equalsIgnoreCase("ko") || language.equalsIgnoreCase("kr")){
			// Letter i is drawn with its baseline at the bottom of touch slot i, so each letter
			// sits inside the area that selects it.
			float sectionInterval = getMeasuredHeight() / (sectionK.length + 1);
			for(int i = 0 ; i < sectionK.length ; i++)
				canvas.drawText(String.valueOf(sectionK[i]), widthCenter, sectionInterval + i * sectionInterval, paint);
		}else{
			float sectionInterval = getMeasuredHeight() / (sectionE.length + 1);
			for(int i = 0 ; i < sectionE.length ; i++)
				canvas.drawText(String.valueOf(sectionE[i]), widthCenter, sectionInterval + i * sectionInterval, paint);
		}
		
		super.onDraw(canvas);
	}
}
