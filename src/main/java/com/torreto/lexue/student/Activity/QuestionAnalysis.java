/*
 * Shows a student's graded homework questions one page at a time and lets them add the current
 * question to their favorites. The question list comes from a HomeworkResultModel passed in the
 * launching intent. onCreate reads the intent extras, wires the paging buttons, and calls
 * changeQue. The paging buttons only change the 1-based pageCode and call changeQue again, which
 * redraws every view from the question at index pageCode-1. Adding a favorite goes from
 * showShoucangDialog to addFav, which posts from a background thread; the reply comes back as a
 * Message to MessageHandler on the main looper, which shows the outcome through showMessageDialog.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.HomeworkResultModel;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

public class QuestionAnalysis extends BaseActivity {
	/**
	 * Set to the most recently created screen in onCreate.
	 */
	public static QuestionAnalysis instance = null;
	
	private Handler messageHandler;
	
	LinearLayout shoucang_btn;
	
	AlertDialog alertDialog;
	
	private String urlstring = "";
	
	WaitingDialog waitingDialog;
	
	// 标题
	ImageButton im_titlebar_left;
	
	WebView webview;
	
	TextView que_tv;
	
	TextView answercontent_tv;
	
	ImageView next_btn;
	
	ImageView last_btn;
	
	TextView page_tv;
	
	ImageView isright_iv;
	
	/**
	 * 1-based page number; the current question is at list index pageCode-1, so valid values run
	 * from 1 to the list size.
	 */
	private int pageCode = 1;
	
	HomeworkResultModel resultmodel = new HomeworkResultModel();
	
	/**
	 * Starting page taken from the intent, where 0 means no page was requested.
	 */
	private int which = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before setup so that resultmodel already holds the intent's model when the views
		// read its question list below; the default instance from the field initializer is
		// replaced here.
		getExtra();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionanalysis);
		waitingDialog = new WaitingDialog(this);
		instance = this;
		// 标题
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(urlstring);
		que_tv = (TextView) findViewById(R.id.que_tv);
		isright_iv = (ImageView) findViewById(R.id.isright_iv);
		answercontent_tv = (TextView) findViewById(R.id.content_tv);
		
		page_tv = (TextView) findViewById(R.id.page_tv);
		// Shows page 1 for now; changeQue below rewrites the label after the requested start page
		// is applied.
		page_tv.setText(pageCode + "/" + resultmodel.getQuestionlist().size());
		
		last_btn = (ImageView) findViewById(R.id.last_btn);
		next_btn = (ImageView) findViewById(R.id.next_btn);
		
		shoucang_btn = (LinearLayout) findViewById(R.id.shoucang_btn);
		
		shoucang_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShoucangDialog();
			}
		});
		
		last_btn.setVisibility(View.INVISIBLE);
		if(resultmodel.getQuestionlist().size() == 1){
			next_btn.setVisibility(View.INVISIBLE);
		}
		else{
			next_btn.setVisibility(View.VISIBLE);
		}
		last_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at page 1, so pageCode never drops to 0 and never indexes -1.
				if (pageCode != 1) {
					pageCode--;
					changeQue();
				}
			}
		});
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pageCode < resultmodel.getQuestionlist().size()) {
					pageCode++;
					changeQue();
				}
			}
		});
		
		// The requested page replaces page 1 before the first draw; for example, which=3 with 5
		// questions shows "3/5".
		if (which != 0){
			pageCode = which;
		}
		changeQue();
		Looper looper = Looper.getMainLooper();
		// Created at the end of onCreate; addFav only runs from a button click, so the handler
		// exists by the time it posts to it.
		messageHandler = new MessageHandler(looper);
	}
	
	private void changeQue(){
		// Hides "next" on the last page and "last" on page 1. For example, with a single question
		// both buttons are hidden, and on page 2 of 3 both are shown.
		if (pageCode==resultmodel.getQuestionlist().size()) {
			next_btn.setVisibility(View.INVISIBLE);
			if (pageCode==1) {
				last_btn.setVisibility(View.INVISIBLE);
			}else{
				last_btn.setVisibility(View.VISIBLE);
			}
		}else{
			next_btn.setVisibility(View.VISIBLE);
			if (pageCode==1) {
				last_btn.setVisibility(View.INVISIBLE);
			}else{
				last_btn.setVisibility(View.VISIBLE);
			}
		}
		page_tv.setText(pageCode + "/" + resultmodel.getQuestionlist().size());
		webview.loadUrl(resultmodel.getQuestionlist().get(pageCode-1).getUrl());
		if (resultmodel.getQuestionlist().get(pageCode-1).isRight()) {
			isright_iv.setImageResource(R.drawable.right_icon);
		}
		else{
			isright_iv.setImageResource(R.drawable.wrong_icon);
		}
		// An empty string, null, or a single space all count as unanswered. The equals calls come
		// first because "".equals(null) returns false without throwing.
		if ("".equals(resultmodel.getQuestionlist().get(pageCode-1).getStudentAnswer()) || resultmodel.getQuestionlist().get(pageCode-1).getStudentAnswer() == null || " ".equals(resultmodel.getQuestionlist().get(pageCode-1).getStudentAnswer())) {
			answercontent_tv.setText("未填写");
		}
		else{
			// For type 2, an answer that is only a comma, with or without spaces around it, also
			// counts as unanswered.
			if(resultmodel.getQuestionlist().get(pageCode-1).getType() == 2 && (" , ".equals(resultmodel.getQuestionlist().get(pageCode-1).getStudentAnswer())||",".equals(resultmodel.getQuestionlist().get(pageCode-1).getStudentAnswer())||" ,".equals(resultmodel.getQuestionlist().get(pageCode-1).getStudentAnswer())||", ".equals(resultmodel.getQuestionlist().get(pageCode-1).getStudentAnswer()))){
				answercontent_tv.setText("未填写");
			}
			else if (resultmodel.getQuestionlist().get(pageCode-1).getType() == 3 || resultmodel.getQuestionlist().get(pageCode-1).getType() == 4) {
				// Types 3 and 4 store answers as digits: every "0" becomes 错误 and every "1"
				// becomes 正确, so "1,0" displays as "正确,错误".
				String answercon = resultmodel.getQuestionlist().get(pageCode-1).getStudentAnswer().replaceAll("0", "错误").replaceAll("1", "正确");
				answercontent_tv.setText(answercon);
			}
			else{
				// Other types show the raw answer. Types 0 and 1 then overwrite it in uppercase,
				// so "ab" shows as "AB".
				answercontent_tv.setText(resultmodel.getQuestionlist().get(pageCode-1).getStudentAnswer());
				if (resultmodel.getQuestionlist().get(pageCode-1).getType() == 0 || resultmodel.getQuestionlist().get(pageCode-1).getType() == 1) {
					String s = resultmodel.getQuestionlist().get(pageCode-1).getStudentAnswer().toUpperCase();
					answercontent_tv.setText(s);
				}
			}
		}
		// The question body is stored as HTML markup and rendered as styled text.
		que_tv.setText(Html.fromHtml(resultmodel.getQuestionlist().get(pageCode-1).getContent()));
	}
	
	/**
	 * 显示收藏确认提示
	 */
	private void showShoucangDialog() {
		// The dialog must be shown before its window content is replaced with the custom layout.
		// The alertDialog field is reused by both dialogs, so each call overwrites the previous
		// reference.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);

		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		
		content_tv.setText(getString(R.string.confirm_addfav));

		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

		// "确定"按钮的处理
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				// Closes the confirmation before the request starts so only the waiting dialog
				// remains visible.
				addFav();
			}
		});
		// "取消"按钮的处理
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	private void addFav() {
		// Without a connection no thread is started, and the user is offered the network settings
		// instead.
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_homework) + getString(R.string.inter_addfav);
						Map<String, String> params = new HashMap<String, String>();
						// The favorite is sent for whichever question pageCode points to when the
						// thread runs.
						params.put("id", String.valueOf(resultmodel.getQuestionlist().get(pageCode-1).getId()));
						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						// Only a reply that starts with "{" is passed on as JSON under code 1;
						// anything else is reported as code 9.
						if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}
						else {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						// Any exception in the request or response handling ends the same way as a
						// bad reply, with code 9.
						Log.e("ChooseClass", "ChooseClass 异常==" + e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);
					}
				}
			});
			
			t.start();
		}
		else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * 显示消息提示
	 * 
	 * @param content 内容
	 * @param isNetwork 是否为网络设置提示
	 */
	private void showMessageDialog(String content, final boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);

		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		
		content_tv.setText(content);

		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

		// In network mode, confirm opens the system network settings and cancel stays visible.
		// Otherwise only a single confirm button remains.
		if (isNetwork) {
			cancle_btn.setVisibility(View.VISIBLE);
			confirm_btn.setText("设置网络");
		}
		else {
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");
		}
		// "确定"按钮的处理
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isNetwork) {
					alertDialog.dismiss();
					Ap.openNetworkConfig(QuestionAnalysis.this);
				}
				else {
					alertDialog.dismiss();
				}
			}
		});
		// "取消"按钮的处理
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * 取出上个页面传输的参数 
	 */
	private void getExtra() {
		// Reads the extras under the keys "model" and "which"; "which" defaults to 0 when it is
		// missing.
		resultmodel = (HomeworkResultModel) getIntent().getSerializableExtra("model");
		which = getIntent().getIntExtra("which", 0);
	}
	
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper, so the dialogs are created on the UI thread even though the
			// replies come from the background thread.
			switch (msg.what) {
			case 1:
				//解析返回的收藏结果
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				// A result of "0" means success. Otherwise the server's "message" is shown if
				// there is one, or else a generic data error.
				if ("0".equals(result)) {
					showMessageDialog(getString(R.string.confirm_addfavsuccess), false);
				}
				else {
					if (map.get("message") != null) {
						showMessageDialog(map.get("message").toString(), false);
					}
					else {
						showMessageDialog(getString(R.string.backdataerror), false);
					}
				}
				break;
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			}
		}
	}
}
