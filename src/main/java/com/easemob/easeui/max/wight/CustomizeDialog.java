/*
 * Wraps one alert_dialog layout whose title, message, custom-view and button panels appear only
 * when filled. Each setter finds its panel, makes it visible and fills it, so panels never touched
 * keep the layout's own visibility. Callers fill the content first, then open the dialog with one
 * of the sizing show methods, which set the window size before calling show().
 */
package com.easemob.easeui.max.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.R;
import com.easemob.easeui.max.util.Static;

public class CustomizeDialog extends Dialog {
	
	public Context mContext;
	
	public CustomizeDialog(Context context) {
		super(context, R.style.AlertDialogStyle);
		mContext  = context;
		setContentView(R.layout.alert_dialog);
		// This resolves to Dialog.setTitle(CharSequence), not the int overload below, so it sets
		// the window title rather than filling title_panel.
		setTitle("温馨提示");
	}
	
	public CustomizeDialog(Context context,int theme) {
		super(context, theme);
		mContext  = context;
		setContentView(R.layout.alert_dialog);
		setTitle("温馨提示");
	}

	/**
	 * Works like the first constructor, except the window title is set only when haveTitle is
	 * true.
	 */
	public CustomizeDialog(Context context,boolean haveTitle) {
		super(context, R.style.AlertDialogStyle);
		mContext  = context;
		setContentView(R.layout.alert_dialog);
		if (haveTitle) {
			setTitle("温馨提示");
		}
	}
	
	public void setContentPanelVisible(){
		((LinearLayout) findViewById(R.id.contentPanel)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the message TextView by setting it to GONE; it never makes the message visible.
	 */
	public void setMessageVisible(){
		((TextView) findViewById(R.id.message)).setVisibility(View.GONE);
	}

	public void setTitleImage(String name,int id){
		View title_panel = findViewById(R.id.title_panel);
		title_panel.setVisibility(View.VISIBLE);
		TextView title = (TextView)title_panel.findViewById(R.id.dialog_title_text);
		title.setText(name);
		ImageView imageView = (ImageView)title_panel.findViewById(R.id.dialog_icon);
		imageView.setImageResource(id);
	}
	
	/**
	 * Overloads Dialog.setTitle(int) to fill the layout's title text from a string resource
	 * instead of the window title, and always uses the s_alert_dialog_icon drawable.
	 */
	public void setTitle(int id){
		View title_panel = findViewById(R.id.title_panel);
		title_panel.setVisibility(View.VISIBLE);
		TextView title = (TextView)title_panel.findViewById(R.id.dialog_title_text);
		title.setText(id);
		ImageView imageView = (ImageView)title_panel.findViewById(R.id.dialog_icon);
		imageView.setImageResource(R.drawable.s_alert_dialog_icon);
	}
	
	public void setMessage(CharSequence message){
		View contentPanel = findViewById(R.id.contentPanel);
		contentPanel.setVisibility(View.VISIBLE);
		TextView ms = (TextView)contentPanel.findViewById(R.id.message);
		ms.setText(message);
	}
	

	/**
	 * Appends v to the custom FrameLayout, so repeated calls stack views until ClearContent runs;
	 * a view that already has a parent makes addView throw IllegalStateException.
	 */
	public void setCustomView(View v){
		View customPanel = findViewById(R.id.customPanel);
		customPanel.setVisibility(View.VISIBLE);
		FrameLayout custom = (FrameLayout)customPanel.findViewById(R.id.custom);
		custom.addView(v);
	}
	
	/**
	 * Removes every added custom view but leaves customPanel visible.
	 */
	public void ClearContent() {
		View customPanel = findViewById(R.id.customPanel);
		FrameLayout custom = (FrameLayout)customPanel.findViewById(R.id.custom);
		custom.removeAllViews();
	}
	

	/**
	 * Left maps to positiveButton, center to neutralButton and right to negativeButton; name is a
	 * string resource id, and a second call on the same slot replaces both the text and the
	 * listener.
	 */
	public void setLeftButton(int name,View.OnClickListener onClickListener){
		View buttonPanel = findViewById(R.id.buttonPanel);
		buttonPanel.setVisibility(View.VISIBLE);
		Button positiveButton = (Button)buttonPanel.findViewById(R.id.positiveButton);
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(name);
		positiveButton.setOnClickListener(onClickListener);
	}
	
	public void setCenterButton(int name,View.OnClickListener onClickListener){
		View buttonPanel = findViewById(R.id.buttonPanel);
		buttonPanel.setVisibility(View.VISIBLE);
		Button neutralButton = (Button)buttonPanel.findViewById(R.id.neutralButton);
		neutralButton.setVisibility(View.VISIBLE);
		neutralButton.setText(name);
		neutralButton.setOnClickListener(onClickListener);
	}
	
	public void setRightButton(int name,View.OnClickListener onClickListener){
		View buttonPanel = findViewById(R.id.buttonPanel);
		buttonPanel.setVisibility(View.VISIBLE);
		Button negativeButton = (Button)buttonPanel.findViewById(R.id.negativeButton);
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText(name);
		negativeButton.setOnClickListener(onClickListener);
	}
	
	
	/**
	 * Both values go straight to Window.setLayout, so they are pixel sizes or LayoutParams
	 * constants such as WRAP_CONTENT.
	 */
	public void CustomizeShow(int width,int height){
		Window win = getWindow();
		win.setLayout(width, height);
		this.show();
	}
	
	public void FullWithCostomizeShow(){
		// Integer arithmetic multiplies before it divides, so a Static.windos_With_ of 1080 gives
		// 7560/8 = 945 pixels wide; the height wraps the content.
		CustomizeShow(Static.windos_With_*7/8, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	public void HalfWithCostomizeShow(){
		
		// With the same 1080 this gives a width of 540.
		CustomizeShow(Static.windos_With_/2, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
}
