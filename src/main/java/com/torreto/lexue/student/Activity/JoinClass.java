/*
 * Offers three ways to join a class: picking through SelectCity, entering an ID in
 * JoinClass_FromID, or scanning a code in CaptureActivity. The INFO extra changes how leaving
 * works. With INFO 1, which ImproveInfo sends after saving a profile, the title-bar button and the
 * hardware back key both ask whether to set the class at next login. Confirming that question
 * opens LoginActivity. With any other value both simply finish the screen.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.R;
import com.torreto.lexue.student.ScanCode.CaptureActivity;

public class JoinClass extends BaseActivity
{
	public static JoinClass instance = null;
	
	LinearLayout choose_ll,fromid_ll,scancode_ll;
	ImageButton im_titlebar_left;
	
	AlertDialog alertDialog;
	
	private int info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joinclass);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, giving the plain finish behaviour.
		info = intent.getIntExtra("INFO", 0);
		instance = this;
		im_titlebar_left = (ImageButton)findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View arg0)
			{
				if(info == 1)
				{
					showMessageDialog("您要下次登录时再设定班级吗？");
				}
				else
				{
					finish();
				}
			}
		});
		choose_ll = (LinearLayout)findViewById(R.id.choose_ll);
		fromid_ll = (LinearLayout)findViewById(R.id.fromid_ll);
		scancode_ll = (LinearLayout)findViewById(R.id.scancode_ll);
		choose_ll.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				startActivity(new Intent(JoinClass.this,SelectCity.class));
			}
		});
		fromid_ll.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// JoinClass_FromID receives "type" 1.
				startActivity(new Intent(JoinClass.this,JoinClass_FromID.class).putExtra("type", 1));
			}
		});
		scancode_ll.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				// CaptureActivity receives the key "typ" with value 2.
				startActivity(new Intent(JoinClass.this,CaptureActivity.class).putExtra("typ", 2));
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) 
		{
			// Back is consumed by returning true, so the default finish never runs and the INFO
			// check decides; other keys go to the superclass.
			case KeyEvent.KEYCODE_BACK:
				if(info == 1)
				{
					showMessageDialog("您要下次登录时再设定班级吗？");
				}
				else
				{
					finish();
				}
				return true;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showMessageDialog(String content)
	{
		// As in ImproveInfo, the dialog is shown before its layout is replaced.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button)window.findViewById(R.id.confirm_btn);
		Button cancle_btn =(Button)window.findViewById(R.id.cancle_btn);
		confirm_btn.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View arg0) 
			{
				alertDialog.dismiss();
				// After the first-time flow, confirming opens the login screen before closing this
				// one; otherwise it only closes.
				if(info == 1)
				{
					startActivity(new Intent(JoinClass.this,LoginActivity.class));
					finish();
				}
				else
				{
					finish();
				}
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View arg0) 
			{
				// Cancel only closes the dialog and keeps the user on this screen.
				alertDialog.dismiss();
			}
		});
	}
}
