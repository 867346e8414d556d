/*
 * Looks up a class by its number, shows it as a card and lets the student apply to join it. A
 * number from the launching intent or the search box starts getClasses, whose worker thread posts
 * the reply to MessageHandler on the main looper as code 1, 2 or 9. Code 1 goes through getData
 * and CreateList into CreateItem, which loads avatars and calls getClazz to decide the join
 * button's state. The button leads to showJoinDialog, then joinClass, whose code-2 reply opens
 * showApplySucDialog, which finishes this screen and earlier ones. Worker threads and the main
 * thread share classnumber, classIdForCard and userClassResult, and every dialog goes through the
 * single alertDialog field.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.ClassCardMod;
import com.torreto.lexue.student.Model.ClassesModel;
import com.torreto.lexue.student.Model.GetUserClassMod;
import com.torreto.lexue.student.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinClass_FromID extends BaseActivity
{
	ImageButton im_titlebar_left;
	EditText search_et;
	Button search_btn;
	ImageView cleartext_btn;
	ScrollView sc;
	LinearLayout classes_ll, ll_con;
	TextView nodata_tv;
    /**
     * Replaced by the models parsed from each successful lookup; the cards on screen are rebuilt
     * from it.
     */
    List<ClassesModel>  classlist = new ArrayList<ClassesModel>();
    /**
     * Sent as the "number" parameter of the lookup. It comes from the intent extra, which may be
     * null, or from the search box on each search.
     */
    private String classnumber = "";
    private Handler messageHandler;
    WaitingDialog waitingDialog;
    AlertDialog alertDialog;
    /**
     * Set when the join is confirmed and saved to AppPreferences only when the server accepts the
     * application.
     */
    String applyClassid = "";
    /**
     * Intent extra with default 0. It is sent with the join request; 0 hides ll_con and swaps the
     * title image, and 2 hides the search and class areas.
     */
    private int type;
    public static JoinClass_FromID instance = null;
	private ArrayList classList;
	private GetUserClassMod getUserClassMod;
	/**
	 * Id from the last successful lookup, written by the getClasses worker and compared with the
	 * user's classes when the join button is set up.
	 */
	private int classIdForCard;
	/**
	 * Raw response of the user-classes request. It may be null or empty, and it is read by the
	 * check that getClazz posts.
	 */
	private String userClassResult;

	private LinearLayout ll_search,ll_class;
	/**
	 * Intent extra with default -1. A value of 1 hides the search and class areas.
	 */
	private int show;
	private ImageView iv_title,iv_title2;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// Runs before super.onCreate so that type and classnumber are set before any view is
		// configured; getIntent already works at this point.
		getExtra();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joinclass_fromid);
		instance = this;
		
		waitingDialog = new WaitingDialog(this);
		Looper mainLooper = Looper.getMainLooper();
		// Bound to the main looper so handleMessage, which touches views, runs on the UI thread
		// while the requests run on worker threads. Made before the first request can start.
		messageHandler = new MessageHandler(mainLooper);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		sc = (ScrollView)findViewById(R.id.sc);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_class = (LinearLayout) findViewById(R.id.ll_class);
		nodata_tv = (TextView)findViewById(R.id.nodata_tv);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		iv_title2 = (ImageView) findViewById(R.id.iv_title2);

		classes_ll = (LinearLayout) findViewById(R.id.classes_ll);
		ll_con = (LinearLayout) findViewById(R.id.ll_con);
		if (type == 0 ){
			ll_con.setVisibility(View.GONE);
			iv_title.setVisibility(View.GONE);
			iv_title2.setVisibility(View.VISIBLE);
		}
		search_et = (EditText)findViewById(R.id.search_et);
		cleartext_btn = (ImageView) findViewById(R.id.cleartext_btn);
		cleartext_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				search_et.setText("");
			}
		});
		
		search_btn = (Button)findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (CheckInput())
				{
					classnumber = search_et.getText().toString();
					getClasses();
				}
			}
		});
		
		// A class number passed in the intent starts the lookup at once. Null fails the second
		// check, so a missing extra does not start a request.
		if (!"".equals(classnumber) && classnumber != null)
		{
			getClasses();
		}

		// Only the integer comparison can match, since show is an int, so a value of 1 gives the
		// header used with the QR-code title.
		if ("1".equals(show) || 1 == show) {
			ll_class.setVisibility(View.INVISIBLE);
			ll_search.setVisibility(View.INVISIBLE);
			iv_title.setBackgroundResource(R.drawable.qrcode_title);
		}
		if (type==2){
			ll_class.setVisibility(View.GONE);
			ll_search.setVisibility(View.GONE);
		}


	}
	
	/**
	 * Message codes: 1 is a class lookup reply, 2 is a join reply, and 9 is a failed or malformed
	 * reply from either request.
	 */
	class MessageHandler extends Handler {
		
		public MessageHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the user has left are dropped, so no views or dialogs of a
			// closing activity are touched.
			if (isFinishing()) return;
			switch (msg.what) {
			case 1:
				// The server reports success as result "0". For example,
				// {"result":0,"value":{...}} gives one card, and any other result clears the list
				// and shows an invalid-number message.
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				Log.wtf("RESULT", result);
				if ("0".equals(result)) 
				{
					sc.setVisibility(View.VISIBLE);
					nodata_tv.setVisibility(View.GONE);
					String value = map.get("value").toString();
					classlist = getData(value);
					// Old cards are removed first, so a repeated search replaces the list instead
					// of appending to it.
					classes_ll.removeAllViews();
					CreateList(classlist);
				}else
				{
					classes_ll.removeAllViews();
					showMessageDialog("班级号无效。", false);
				}
				break;
			case 2:
				Map<String, Object> joinmap = Ap.getMap(msg.obj.toString());
				String joinresult = joinmap.get("result").toString();
				if ("0".equals(joinresult)) 
				{
					// Records that an application is pending and which class it is for, using the
					// id stored when the join was confirmed.
					AppPreferences.saveUserIsApplyJoin(true);
					AppPreferences.saveApplyClass(applyClassid);
					showApplySucDialog(getString(R.string.joinclasssubmited));
				}else
				{
					// The server's own message is shown when there is one; otherwise a generic
					// data-error text is used.
					if (joinmap.get("message") != null)
					{
						showMessageDialog(joinmap.get("message").toString(), false);
					}else
					{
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
	
	/**
	 * Does nothing but show a network dialog when offline. Otherwise it shows the waiting dialog
	 * and posts the reply from a worker thread.
	 */
	private void getClasses()
	{
		if (Ap.isNetworkConnected()) 
		{
			waitingDialog.show();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try{
						final String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_getclasscard);
						Map<String, String> params = new HashMap<String, String>();
						params.put("number", classnumber);
						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						Ap.Analy_Interface(JoinClass_FromID.this, "UserGetClassInfo");
						// Only a reply that starts with "{" counts as data. A null, empty or other
						// reply becomes code 9.
						if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) 
						{
							waitingDialog.dismiss();
							Message message =  Message.obtain();
							message.what = 1;
							message.obj = strResult;
							Gson gson = new Gson();
							ClassCardMod classCardMod = gson.fromJson(strResult, ClassCardMod.class);
							// classIdForCard is written before the message is sent, so the cards
							// built by the handler compare against this lookup's id.
							if (classCardMod.getResult() == 0) {
								classIdForCard = classCardMod.getValue().getId();
							}
							messageHandler.sendMessage(message);
						}else
						{
							waitingDialog.dismiss();
							Message message =  Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						}
					}catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("JoinClass_FromID", "JoinClass_FromID 异常=="+e.getLocalizedMessage());
						Message message =  Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);
					}
				}
			});
			// Start lengthy operation in a background thread
			t.start();
		}else
		{
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Turns the "value" JSON into models. A single object is wrapped into an array, so both an
	 * object and an array are accepted.
	 */
	private List<ClassesModel> getData(String result) {
		List<ClassesModel> list = new ArrayList<ClassesModel>();
		// For example, {"id":5,...} becomes [{"id":5,...}] and gives a list of one model.
		if (!result.startsWith("[")) 
		{
			result = "[" + result + "]";
		}
		if (result.equals(null) || result.equals("")) 
		{
			return list;
		}else
		{
			// The first missing or mistyped field stops the parse, and the models read before it
			// are returned.
			try {
					JSONArray jArray = new JSONArray(result);
					for (int i = 0; i < jArray.length(); i++) 
					{
						JSONObject jObject = jArray.getJSONObject(i);
						ClassesModel model = new ClassesModel();
						model.setId(jObject.getInt("id"));
						model.setName(jObject.getString("name"));
						model.setNumber(jObject.getString("number"));
						model.setStu_count(jObject.getInt("memberCount"));
						// A JSON null avatar becomes "", which CreateItem treats as having no
						// avatar and shows the default class image.
						if(jObject.isNull("avatar"))
						{
	        				model.setAvatar("");
						}else
						{
							model.setAvatar(jObject.getString("avatar"));
						}
						
						final JSONObject schoolojb = jObject.getJSONObject("school");
						model.setSchoolid(schoolojb.getInt("id"));
						model.setSchoolname(schoolojb.getString("name"));
						// Without a district the city is left empty, so the card shows only the
						// city label.
						if (!schoolojb.isNull("district"))
						{
							final JSONObject districtjb = schoolojb.getJSONObject("district");
							model.setSchoolcity(districtjb.getJSONObject("city").getString("name"));
        				}else
        				{
        					model.setSchoolcity("");
        				}
						
						final JSONObject teacherojb = jObject.getJSONObject("teacher");
						model.setTeacherid(teacherojb.getInt("id"));
						model.setHeadteacher(teacherojb.getString("realName"));
						model.setTeachersex(teacherojb.getInt("gender"));
						model.setTeacheravatar(teacherojb.getString("avatar"));
						
						list.add(model);
					}
				}catch (Exception e)
				{ 
					e.getStackTrace();
				} 
				return list;
		}
	}
	
	/**
	 * Appends one card per model to classes_ll; the caller has already cleared it.
	 */
	private void CreateList(List<ClassesModel> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			View view = CreateItem(list.get(i).getId(), list.get(i).getName(), list.get(i).getSchoolname(), list.get(i).getHeadteacher(), list.get(i).getStu_count(), list.get(i).getNumber(), list.get(i).getAvatar(), list.get(i).getTeacheravatar(), list.get(i).getSchoolcity());
			classes_ll.addView(view);
		}
	}
	
	/**
	 * Builds one class card. Both avatars load on their own threads and reach the views through
	 * View.post, and the join button waits on getClazz.
	 */
	private View CreateItem(final int _id, String _name, String schoolname, String headteacher, int stu_count, String _number, final String _avatar, final String _teacheravatar, final String _city)
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(JoinClass_FromID.this).inflate(R.layout.joinfromid_classcard_item, null);
		lp.setMargins(0, 0, 0, 0);
		view.setLayoutParams(lp);

		final CircularImage avatar_iv = (CircularImage)view.findViewById(R.id.avatar_iv);
		// An avatar file path saved under the class id is decoded from disk; without one the image
		// is downloaded. A null download clears the view.
		if (!"".equals(_avatar) && _avatar != null)
		{
            if (!"".equals(AppPreferences.loadClassAvatar(String.valueOf(_id))) && AppPreferences.loadClassAvatar(String.valueOf(_id)) != null) 
            {
                avatar_iv.setImageBitmap(getDiskBitmap(AppPreferences.loadClassAvatar(String.valueOf(_id))));
			}else
			{
				// The download runs off the main thread and only the view update is posted back to
				// it.
				new Thread(new Runnable() 
				{
			        @Override 
			        public void run() 
			        {
			            final Drawable dr = loadImageFromUrl(_avatar); 
			            avatar_iv.post(new Runnable() 
			            {
			                @Override 
			                public void run() 
			                {
			                	avatar_iv.setImageDrawable(dr);                    
			                } 
			            });
			        } 
			    }).start();
			}
			
		}else
		{
			avatar_iv.setImageResource(R.drawable.avatar_classbg);
		}
		
		final CircularImage teacheravatar_iv = (CircularImage)view.findViewById(R.id.teacheravatar_iv);
		// The teacher avatar is always downloaded. A failed download falls back to the loading
		// placeholder.
		if (!"".equals(_teacheravatar) && _teacheravatar != null)
		{
			new Thread(new Runnable() 
			{
		        @Override 
		        public void run() 
		        {
		            final Drawable dr = loadImageFromUrl(_teacheravatar); 
		            if (dr != null)
					{
						teacheravatar_iv.post(new Runnable()
			            {
			                @Override 
			                public void run() 
			                {
			                	teacheravatar_iv.setImageDrawable(dr);                    
			                } 
			            });
					}else
					{
						teacheravatar_iv.post(new Runnable()
			            {
			                @Override 
			                public void run() 
			                {
			                	teacheravatar_iv.setImageResource(R.drawable.avatar_loading);
			                } 
			            });
					}
		        } 
		    }).start();
			
		}else
		{
			teacheravatar_iv.setImageResource(R.drawable.avatar_loading);
		}
		
		final TextView classid_tv = (TextView)view.findViewById(R.id.classid_tv);
		classid_tv.setText("班级号:  "+_number);
		final TextView city_tv = (TextView)view.findViewById(R.id.city_tv);
		city_tv.setText("所在城市:  "+_city);
		final TextView schoolname_tv = (TextView)view.findViewById(R.id.schoolname_tv);
        schoolname_tv.setText("学校名称:  "+schoolname);
        final TextView classname_tv = (TextView)view.findViewById(R.id.classname_tv);
        classname_tv.setText("班级名称:  "+_name);
        final TextView headteacher_tv = (TextView)view.findViewById(R.id.headteacher_tv);
        // The teacher suffix is added only once; for example, "X" becomes "X老师", and "X老师" stays
        // as it is.
        if (!headteacher.endsWith("老师"))
		{
			headteacher = headteacher+"老师";
		}
        headteacher_tv.setText("班主任:  "+headteacher);
        final TextView teachername_tv = (TextView)view.findViewById(R.id.teachername_tv);
        teachername_tv.setText(headteacher);
        final TextView stucount_tv = (TextView)view.findViewById(R.id.stucount_tv);
        stucount_tv.setText("班级人数:  "+stu_count);
        final Button join_btn = (Button)view.findViewById(R.id.join_btn);
        //先异步获取班级，处理完毕后进行班级对比处理
        // The button state depends on userClassResult, which getClazz sets on another thread and
        // then posts this runnable. A failed request leaves it null, Gson returns null and the
        // network dialog appears instead of a button.
        getClazz(new Runnable() {
			
			@Override
			public void run() {
				if (isFinishing()) return;
				Gson gson = new Gson();
				GetUserClassMod getUserClassMod = gson.fromJson(userClassResult, GetUserClassMod.class);
				if (getUserClassMod == null) {
					showMessageDialog(getString(R.string.plzchecknet), true);
				} else {
					int size = getUserClassMod.getValue().size();

					if (size == 0)
					{
						join_btn.setBackgroundResource(R.drawable.login_buttonsmall);
						join_btn.setText("加入班级");
						join_btn.setEnabled(true);
						join_btn.setOnClickListener(new OnClickListener()
				        {
				            @Override
				            public void onClick(View v)
				            {
				            	showJoinDialog(_id);
				            }
				        });
					}

					// Example: with user classes [{id 3, status 0}, {id 7, status 1}] and
					// classIdForCard 7, the first pass enables joining and the second matches,
					// disables the button with "已加入" and stops.
					for (int i = 1; i <= size; i++)
					{
						int id = getUserClassMod.getValue().get(i - 1).getId();
						// Compares with classIdForCard, the id recorded by the lookup, not this
						// card's _id. If no entry matches, the last pass leaves joining enabled.
						if (classIdForCard == id)
						{
							if (getUserClassMod.getValue().get(i - 1).getStatus() != 0)
							{
								join_btn.setBackgroundResource(R.drawable.login_buttonsmall_lock);
								join_btn.setText("已加入");
								join_btn.setEnabled(false);
								break;
							} else if (getUserClassMod.getValue().get(i - 1).getStatus() == 0)
							{
								join_btn.setBackgroundResource(R.drawable.login_buttonsmall_lock);
								join_btn.setText("已申请");
								join_btn.setEnabled(false);
								break;
							}
						} else
						{
							join_btn.setBackgroundResource(R.drawable.login_buttonsmall);
							join_btn.setText("加入班级");
							join_btn.setEnabled(true);
							join_btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									showJoinDialog(_id);
								}
							});
						}
					}
				}
			}
		});

		// The empty listener makes the card clickable without any action.
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		});
		return view;
		
	}

	/**
	 * POSTs with no parameters. The raw response, possibly null or empty, is stored in
	 * userClassResult, and then the check from CreateItem is posted to the main thread.
	 */
	private void getClazz(final Runnable check) {

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_getuserclasses);
				Map<String, String> params = new HashMap<String, String>();
				// Every card starts its own request and all of them share this one field, so a
				// check reads whichever response was stored last.
				userClassResult = Ap.submitPostData(strUrlPath, params, false, true);
				messageHandler.post(check);
			}
		});
		// Start lengthy operation in a background thread
		t.start();
	}
	
	/**
	 * Maps the cached class list to a status: "0" means not in the list, "1" is status 1, and "2"
	 * is status 0. Any other status or a parse error gives "".
	 */
	private String isJoinClass(int _classid)
	{
		String inStatus = "";
		if ("[]".equals(AppPreferences.loadClasses()))
		{
			inStatus = "0";
		}else
		{
			 JSONArray ja;
			try 
			{
				// A class missing from a non-empty list also gives "0". For example, id 9 checked
				// against [{id 4}] returns "0".
				if (isInlist(_classid))
				{
					ja = new JSONArray(AppPreferences.loadClasses());
					for (int i=0; i<ja.length(); i++)
					{
			            JSONObject jObject = ja.getJSONObject(i);
			            if (jObject.getInt("id") == _classid)
	    				{
		                     if (jObject.getInt("status") == 1)
		                     {
		                    	 inStatus = "1";
		                     }else if (jObject.getInt("status") == 0)
		                     {
		                    	 inStatus = "2";
		                     }
						}
			        }
				}else
				{
					inStatus = "0";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return inStatus;
	}
	
	/**
	 * True if any cached entry has the given id. Unparsable JSON gives false.
	 */
	private boolean isInlist(int cid)
	{
		boolean isIn = false;
		 JSONArray ja;
		try {
			ja = new JSONArray(AppPreferences.loadClasses());
			for (int i=0; i<ja.length(); i++)
			{
	            JSONObject jObject = ja.getJSONObject(i);
	            if (jObject.getInt("id") == cid)
				{
					isIn = true;
				}
	        }
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return isIn;
	}
	
	/**
	 * Asks for confirmation before sending the join request. Cancel only closes the dialog.
	 */
	private void showJoinDialog(final int _id)
	{
			alertDialog = new AlertDialog.Builder(JoinClass_FromID.this).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			// The content is set after show() because the dialog window is set up by showing it.
			window.setContentView(R.layout.messagedialog);
			final TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
			content_tv.setText(getString(R.string.confirm_joinclass));
			final Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
			final Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
			confirm_btn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					alertDialog.dismiss();
					// Stored here so that the success branch of code 2 can save which class was
					// applied for.
					applyClassid = String.valueOf(_id);
					joinClass(_id);
				}
			});
			
			cancle_btn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					alertDialog.dismiss();
				}
			});
	}
	
	/**
	 * Posts the join request from a worker thread and reports code 2 for a JSON-object reply,
	 * otherwise code 9.
	 */
	private void joinClass(final int classid)
	{
		if (Ap.isNetworkConnected()) 
		{
			waitingDialog.show();
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try{
						final String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_joinclass);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(classid));
						// The screen type from the intent goes with the request and with the
						// "UserJoinClass" report.
						params.put("type", String.valueOf(type));
						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						HashMap<String, String> map = new HashMap<String,String>();
						map.put("type", String.valueOf(type));
						Ap.Analy_InterfaceWithExtra(JoinClass_FromID.this, "UserJoinClass",map);
						if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) 
						{
							waitingDialog.dismiss();
							Message message =  Message.obtain();
							message.what = 2;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}else
						{
							waitingDialog.dismiss();
							Message message =  Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						}
					}catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("JoinClass_FromID", "JoinClass_FromID 异常=="+e.getLocalizedMessage());
						Message message =  Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);
					}
				}
			});
			// Start lengthy operation in a background thread
			t.start();
		}else
		{
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Only an empty box fails: the box shakes and no request starts. Whitespace passes.
	 */
	private boolean CheckInput()
	{
		boolean checkresult = true;
		if (search_et.length() == 0)
		{
			Ap.startShake(search_et);
			checkresult = false;
		}
		return checkresult;
	}
	
	/**
	 * Returns the bitmap of a BitmapDrawable, or draws a NinePatchDrawable at its intrinsic size.
	 * Any other drawable type gives null.
	 */
	Bitmap drawable2Bitmap(Drawable	drawable){
	    Bitmap bitmap	= null;
	    if(drawable	instanceof BitmapDrawable){    
	            bitmap = ((BitmapDrawable)drawable).getBitmap();
	    }else if(drawable instanceof NinePatchDrawable){
	            // An opaque drawable gets RGB_565 without an alpha channel; anything else gets
	            // ARGB_8888.
	            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() !=	PixelFormat.OPAQUE ?	Bitmap.Config.ARGB_8888	:	Bitmap.Config.RGB_565);
	            Canvas canvas = new Canvas(bitmap);         
	            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),	drawable.getIntrinsicHeight());
	            drawable.draw(canvas);
	    }
	    return bitmap;
	}
	
	/**
	 * Writes the avatar as class_<id>.JPEG in Lexue_stu on external storage and records its path
	 * for the cache lookup in CreateItem.
	 */
	private void saveToLocal(Drawable dr, String _id)
	{
		Bitmap bm = drawable2Bitmap(dr);
		Log.e("", "path=====" + Environment.getExternalStorageDirectory().getPath() + "/Lexue_stu/");
		//Create Path to save Image
        File fpath = new File(Environment.getExternalStorageDirectory().getPath() + "/Lexue_stu/");
        if (!fpath.exists())
        {
        	// mkdir creates only this last directory level, so the storage root must already
        	// exist.
        	fpath.mkdir();
        }
        File f = new File(fpath, "class_"+_id+".JPEG");
        try
        {
            f.createNewFile();
            //Write to SD Card
            FileOutputStream out = new FileOutputStream(f);
            // Quality 50 of 100 keeps the cached file small at some cost to image quality.
            bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
            // The path is saved only after the file has been written and closed, so a recorded
            // path points to a complete file.
            AppPreferences.saveClassAvatar(_id, f.getAbsolutePath());
            Log.e("", "classava===" + _id + "__" + f.getPath());

            if (bm != null) {
				bm.isRecycled();
			}

        } catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        } catch (IOException e1)
        {
            e1.printStackTrace();
            Log.e("", e1.getLocalizedMessage() + " // " + e1.getMessage());
        }
	}
	
	/**
	 * GETs the URL with a 15000 ms connection timeout. Only a 200 reply is decoded; other statuses
	 * and I/O errors give null.
	 */
	public Drawable loadImageFromUrl(String url)
	{
	    try 
	    {
	    	HttpClient client = new DefaultHttpClient();
	    	client.getParams().setParameter("http.connection.timeout", 15000);
	    	HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{
	    	    HttpEntity entity = response.getEntity();
	    	    return Drawable.createFromStream(entity.getContent(), "src");
			}
	    } catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded, and swallows any exception.
	 */
	private Bitmap getDiskBitmap(String pathString)
    {
        Bitmap bitmap = null;
        try 
        {
            File file = new File(pathString);
            if(file.exists())
            {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        }catch (Exception e) 
        {
        }
        return bitmap;
    }
	
	/**
	 * One-button dialog. Confirm closes this screen and the registered screens before it, so the
	 * user returns past the class-selection flow.
	 */
	private void showApplySucDialog(String content)
	{
			alertDialog = new AlertDialog.Builder(JoinClass_FromID.this).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.messagedialog);
			final TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
			content_tv.setText(content);
			final Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
			final Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					alertDialog.dismiss();
					// When not logged in, each of the five listed screens that still has a static
					// instance is finished. When logged in, only JoinClass is.
					if (!AppPreferences.loadUserIsLogin()) {
						if (JoinClass.instance != null) {
							JoinClass.instance.finish();
						}
						if (SelectCity.instance != null) {
							SelectCity.instance.finish();
						}
						if (SelectDistrict.instance != null) {
							SelectDistrict.instance.finish();
						}
						if (SelectSchool.instance != null) {
							SelectSchool.instance.finish();
						}
						if (ChooseClass.instance != null) {
							ChooseClass.instance.finish();
						}
						JoinClass_FromID.this.finish();
					} else {
						if (JoinClass.instance != null) {
							JoinClass.instance.finish();
						}
						JoinClass_FromID.this.finish();
					}
				}
			});
			
			cancle_btn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					alertDialog.dismiss();
				}
			});
	}
	
	/**
	 * With isNetwork set, the dialog offers cancel plus a button that opens the network settings;
	 * otherwise it has one button that dismisses it.
	 */
	private void showMessageDialog(String content, final boolean isNetwork)
	{
			alertDialog = new AlertDialog.Builder(JoinClass_FromID.this).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.messagedialog);
			final TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
			content_tv.setText(content);
			final Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
			final Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
			if (isNetwork) 
			{
				cancle_btn.setVisibility(View.VISIBLE);
				confirm_btn.setText("设置网络");
			} else 
			{
				cancle_btn.setVisibility(View.GONE);
				confirm_btn.setText("确认");
			}
			confirm_btn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					if (isNetwork) 
					{
						alertDialog.dismiss();
						Ap.openNetworkConfig(JoinClass_FromID.this);
					} else 
					{
						alertDialog.dismiss();
					}
				}
			});
			
			cancle_btn.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					alertDialog.dismiss();
				}
			});
	}

	/**
	 * A missing "classnumber" gives null. type defaults to 0 and show to -1.
	 */
	private void getExtra() {
		classnumber = getIntent().getStringExtra("classnumber");
		type = getIntent().getIntExtra("type", 0);
		show = getIntent().getIntExtra("show", -1);
	}
}
