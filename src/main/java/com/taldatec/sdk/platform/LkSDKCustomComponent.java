/*
 * A RelativeLayout that fills itself from one layout resource and exposes setters for its small
 * icon, its image button and its text.
 */
package com.taldatec.sdk.platform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.sdk.util.ResourceManager;

public class LkSDKCustomComponent extends RelativeLayout {
	private TextView mTextView;
	private ImageButton mImageButton;
	private ImageView mImageView;

	
	/**
	 * Inflates the layout and finds the child views; the one-argument constructor comes here too.
	 */
	public LkSDKCustomComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated children join this view and mSubView is this view
		// itself. The tag lookups then search these children and need each tag to be present.
		View mSubView = LayoutInflater.from(context).inflate(ResourceManager.lk_sdk_coustom_component_xml,this, true);
		mImageView = (ImageView) mSubView.findViewWithTag("lk_sdk_icon_little_logo");
		mImageButton = (ImageButton)mSubView.findViewWithTag("lk_sdk_custom_imagebutton");
		mTextView = (TextView)mSubView.findViewWithTag("lk_sdk_custom_textview");
	}
	public LkSDKCustomComponent(Context context) {
		this(context, null);
	}
	public void setImageviewResource(int mResourceId){
		mImageView.setImageResource(mResourceId);
	}
	/**
	 * Sets the ImageButton, while setImageviewResource above sets the logo ImageView.
	 */
	public void setImageResource(int mResourceId){
		mImageButton.setImageResource(mResourceId);
	}
	public void setTextViewText(String mString){
		mTextView.setText(mString);
	}
}
