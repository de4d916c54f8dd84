/*
 * Draws a step-progress strip made of a row of labels, a line whose width shows how many steps are
 * reached, and a slider marker placed on that line. setTexts stores the labels, the reached count
 * and a color resource. show then sizes the line, places the slider from the line width, and
 * appends the labels, coloring reached steps. Nothing is drawn until show runs with non-empty
 * texts, and init must first measure the background width.
 */
package com.mileza.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.utils.Tools;

public class FlowView extends LinearLayout {
	
	/**
	 * Margin in dp, converted in init and taken off the screen width to get the line background
	 * width.
	 */
	private final int MAGIN = 30;
	private final int SLIDER_WIDTH = 20;
	
	private String[] texts;
	private int itemCount = 0;
	/**
	 * Number of reached steps, counted from 1; labels before this index get the select color.
	 */
	private int index = 6;
	private int screenWidth = 0;
	private int lineBgWidth = 0;
	private int lineWidth = 0;
	/**
	 * A color resource id, resolved through getColor, not a color value.
	 */
	private int textsSelectColor = 0;
	
	private ImageView iv_slider;
	private ImageView iv_line;
	private LinearLayout ll_text;
	private Context context;
	
	private boolean isShowing = false;
	
	public FlowView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_flow, this);
		
		iv_slider = (ImageView)findViewById(R.id.flow_iv_slider);
		iv_line = (ImageView)findViewById(R.id.flow_iv_line);
		ll_text = (LinearLayout)findViewById(R.id.flow_ll_text);
		
		int magin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAGIN, context.getResources().getDisplayMetrics());
		screenWidth = Tools.getScreenWidth();
		lineBgWidth = screenWidth - magin;
	}
	
	
	private void showTextView(){
		for(int i=0;i<itemCount;i++){
			TextView tv_text = new TextView(context);
			LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
			
			tv_text.setLayoutParams(params);
			tv_text.setGravity(Gravity.CENTER);
			tv_text.setText(texts[i]);
			
			// Example: index 2 colors labels 0 and 1 with the select color and the rest gray.
			if( i <= (index-1) ){
				tv_text.setTextColor( context.getResources().getColor(textsSelectColor));
			}else{
				tv_text.setTextColor(context.getResources().getColor(R.color.yuan_price_color_gray));
			}
			tv_text.setTextSize(13.5f);
			ll_text.addView(tv_text);
		}
	}
	
	private void showFlow(){
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)iv_line.getLayoutParams();
		// Integer division happens first. Example: lineBgWidth 1000, 4 items and index 2 give 250
		// × 2 = 500.
		lineWidth = lineBgWidth/itemCount*index;
		params.width = lineWidth;
		
		iv_line.setLayoutParams(params);
	}
	
	private void showSlider(){
		int sliderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SLIDER_WIDTH, context.getResources().getDisplayMetrics());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_slider.getLayoutParams();
		// Centers the slider at the midpoint of the last reached segment. Example: lineWidth 500
		// and index 2 give 500/4 × 3 = 375, minus half the slider width.
		params.leftMargin = lineWidth/(index*2)*(index*2-1)-sliderWidth/2;
		
		iv_slider.setLayoutParams(params);
	}
	
	public void setTexts(String[] texts,int index,int textsSelectColor){
		this.texts = texts;
		this.index = index;
		this.textsSelectColor = textsSelectColor;
		itemCount = texts.length;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	public void setTextsColor(int color){
		this.textsSelectColor = color;
	}
	
	/**
	 * Drops the texts, so show does nothing until setTexts is called again; isShowing is not
	 * cleared.
	 */
	public void reset(){
		texts = null;
		ll_text.removeAllViews();
	}
	
	public boolean isShowing(){
		return isShowing;
	}
	
	/**
	 * Each call appends a fresh set of labels, so call reset before showing again.
	 */
	public void show(){
		if(texts != null && texts.length>0){
			isShowing = true;
			showFlow();
			showSlider();
			showTextView();
		}
	}

}
