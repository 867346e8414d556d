/*
 * Lets the user choose a form of address from seven checkboxes that act as one single-choice
 * group: six presets plus a custom option that reveals a text input. The choice is sent with a
 * bind request on a worker thread. The shared field call links the steps: the checkbox listener
 * writes it, the confirm handler may overwrite it with typed text, and the worker thread reads it.
 * parentId comes from the launching intent before any request is possible. The server reply is
 * shown in a dialog, and its confirm button closes this screen and BindParent_FromID.instance.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

public class ChenghuActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate, so it exposes the most recently created instance through the class.
	 */
	public static ChenghuActivity instance = null;
	@Bind(R.id.im_titlebar_left)
	ImageButton im_titlebar_left;
	@Bind(R.id.iv_title)
	ImageView iv_title;
	@Bind(R.id.cb_baba)
	CheckBox cb_baba;
	@Bind(R.id.cb_mama)
	CheckBox cb_mama;
	@Bind(R.id.cb_yeye)
	CheckBox cb_yeye;
	@Bind(R.id.cb_nainai)
	CheckBox cb_nainai;
	@Bind(R.id.cb_laolao)
	CheckBox cb_laolao;
	@Bind(R.id.cb_laoye)
	CheckBox cb_laoye;
	@Bind(R.id.cb_else)
	CheckBox cb_else;
	@Bind(R.id.et_call)
	EditText et_call;
	@Bind(R.id.ll_input)
	LinearLayout ll_input;
	@Bind(R.id.confirm_btn)
	Button confirm_btn;
	
	/**
	 * Holds the chosen preset name. It is empty while no preset checkbox is checked.
	 */
	String call = "";

	WaitingDialog waitingDialog;
	private String s = "";
	private int type;
	/**
	 * Read in getExtra, where it is -1 if the extra is absent. It is sent as the request's id
	 * parameter.
	 */
	public int parentId;// 用户ID
	
	/**
	 * Holds the latest message dialog so that its button listeners can dismiss it.
	 */
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wanshanchenghu);
		// Must follow setContentView, because the binder looks each id up in the content view set
		// just before and fails if the id is missing.
		ButterKnife.bind(this);
		getExtra();
		
		instance = this;
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked cases: no box checked and a blank input shows the toast. With cb_else
				// checked and "abc" typed, call becomes "abc" and the request is sent. With a
				// preset checked, call holds that preset and the third branch sends it. With no
				// box checked but text typed, no branch matches and the click does nothing.
				if (call== "" && "".equals(et_call.getText().toString().trim())) {
					Toast.makeText(ChenghuActivity.this, "请输入一个称呼", Toast.LENGTH_SHORT).show();
				} else if (cb_else.isChecked() && !"".equals(et_call.getText().toString().trim())) {//自定义称号
					call = et_call.getText().toString().trim();
					bindParent();
				} else if(call.equals("爸爸") 
						|| call.equals("妈妈") 
						|| call.equals("爷爷") 
						|| call.equals("奶奶") 
						|| call.equals("姥姥") 
						|| call.equals("姥爷")){
					bindParent();
				}
			}
		});
		
		// All seven boxes share the activity's onClick, which keeps them mutually exclusive.
		cb_baba.setOnClickListener(this);
		cb_mama.setOnClickListener(this);
		cb_yeye.setOnClickListener(this);
		cb_nainai.setOnClickListener(this);
		cb_laolao.setOnClickListener(this);
		cb_laoye.setOnClickListener(this);
		cb_else.setOnClickListener(this);
		
		waitingDialog=new WaitingDialog(this);

	}

	/**
	 * 绑定关系
	 */
	private void bindParent() {
		// The request runs off the main thread because Android forbids network I/O there. call and
		// parentId are read when the thread runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strUrlPath = getString(R.string.dataservice_user)
						+ getString(R.string.inter_bindparent);
				Map<String,String> params = new HashMap<String,String>();
				// parentId is sent as a decimal string, for example 42 becomes "42", or "-1" when
				// the extra was missing. type is always "1", whatever the type field holds.
				params.put("id", ""+parentId);
				params.put("type", "1");
				params.put("call",call);
				String strResult =Ap.submitPostData(strUrlPath, params, false, true);
				Ap.Analy_Interface(ChenghuActivity.this, "UserBindStudent");
				// Only replies that begin with "{" are parsed. An empty, null or other reply shows
				// nothing and leaves the screen open.
				if(!"".equals(strResult) && strResult != null && strResult.startsWith("{")){
					final Map<String, Object> map = Ap.getMap(strResult.toString());
					String result = map.get("result").toString();
					// A result of "0" shows the success text; any other value shows the server's
					// message field.
					if ("0".equals(result)) {
						// The dialog is built on the UI thread, because views and windows may only
						// be touched there.
						runOnUiThread(new Runnable() {
							public void run() {
								showMessageDialog("申请绑定成功", false);
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								showMessageDialog((String)map.get("message"), false);
							}
						});
					}
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Each case clears the other six boxes to keep the group single-choice. The preset cases
		// hide the custom input and set call. The else case shows the input and clears call; the
		// confirm handler copies the typed text in later.
		switch (v.getId()) {
		case R.id.cb_baba:
			cb_mama.setChecked(false);
			cb_yeye.setChecked(false);
			cb_nainai.setChecked(false);
			cb_else.setChecked(false);
			cb_laolao.setChecked(false);
			cb_laoye.setChecked(false);
			ll_input.setVisibility(View.GONE);
			call = "爸爸" ;
			break;

		case R.id.cb_mama:
			cb_baba.setChecked(false);
			cb_yeye.setChecked(false);
			cb_nainai.setChecked(false);
			cb_else.setChecked(false);
			cb_laolao.setChecked(false);
			cb_laoye.setChecked(false);
			ll_input.setVisibility(View.GONE);
			call = "妈妈" ;
			break;

		case R.id.cb_yeye:
			cb_mama.setChecked(false);
			cb_baba.setChecked(false);
			cb_nainai.setChecked(false);
			cb_else.setChecked(false);
			cb_laolao.setChecked(false);
			cb_laoye.setChecked(false);
			ll_input.setVisibility(View.GONE);
			call = "爷爷" ;
			break;

		case R.id.cb_nainai:
			cb_mama.setChecked(false);
			cb_baba.setChecked(false);
			cb_yeye.setChecked(false);
			cb_else.setChecked(false);
			cb_laolao.setChecked(false);
			cb_laoye.setChecked(false);
			ll_input.setVisibility(View.GONE);
			call = "奶奶" ;
			break;

		case R.id.cb_laolao:
			cb_mama.setChecked(false);
			cb_baba.setChecked(false);
			cb_yeye.setChecked(false);
			cb_else.setChecked(false);
			cb_nainai.setChecked(false);
			cb_laoye.setChecked(false);
			ll_input.setVisibility(View.GONE);
			call = "姥姥" ;
			break;

		case R.id.cb_laoye:
			cb_mama.setChecked(false);
			cb_baba.setChecked(false);
			cb_yeye.setChecked(false);
			cb_else.setChecked(false);
			cb_nainai.setChecked(false);
			cb_laolao.setChecked(false);
			ll_input.setVisibility(View.GONE);
			call = "姥爷" ;
			break;

		case R.id.cb_else:
			cb_mama.setChecked(false);
			cb_baba.setChecked(false);
			cb_yeye.setChecked(false);
			cb_laolao.setChecked(false);
			cb_nainai.setChecked(false);
			cb_laoye.setChecked(false);
			ll_input.setVisibility(View.VISIBLE);
			call = "";
			break;

		default:
			break;
		}
		// Unchecking the checked box leaves no choice.
		if (!((CheckBox) v).isChecked()) call = "";
	}

	private void getExtra() {
		// Both extras default to -1 when the intent lacks them.
		parentId = getIntent().getIntExtra("parentId", -1);
		type = getIntent().getIntExtra("type", -1);
	}

	/**
	 * 错误
	 * 
	 * @param content
	 * @param isNetwork
	 *            是否网络问题：是则出现网络设置页面，否则就关闭当前Activity
	 */
	private void showMessageDialog(String content,final boolean isNetwork) {
		// Skips the dialog when the activity is already finishing, for example when the reply
		// arrives after the user pressed back, so no window is added for a closing activity.
		if (isFinishing()) return;
		alertDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView, so the custom messagedialog layout replaces the
		// dialog's default content.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		// This local confirm_btn is the dialog's own button and shadows the activity field of the
		// same name.
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		if (isNetwork) {
			cancle_btn.setVisibility(View.VISIBLE);
			confirm_btn.setText("设置网络");
		} else {
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");
		}
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every call in this class passes isNetwork false, so this listener closes the
				// dialog, this screen and BindParent_FromID.instance. That static must be non-null
				// at that point.
				if (isNetwork) {
					alertDialog.dismiss();
					Ap.openNetworkConfig(ChenghuActivity.this);
				} else {
					alertDialog.dismiss();
					finish();
					BindParent_FromID.instance.finish();
				}
			}
		});
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 检查输入框
	 */
	private boolean CheckInput() {
		boolean flag = true;
		// length() counts raw characters, so input made only of spaces passes here, unlike the
		// trimmed check in the confirm handler. An empty field shakes and returns false.
		if (et_call.length() == 0) {
			Ap.startShake(et_call);
			flag = false;
		}
		return flag;
	}
	
	

}
