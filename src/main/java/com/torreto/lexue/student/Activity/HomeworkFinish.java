/*
 * Shows the result screen after a student finishes homework or a practice round: accuracy, right
 * and wrong counts, time taken, a grade image, and buttons that open detail and analysis screens.
 * onCreate first reads the intent extras through getExtra. An id of 0 fills the views at once from
 * the passed HomeworkResultModel. Any other id makes getHWResult post to the homework service on a
 * worker thread, and MessageHandler on the main looper parses the reply into a new model and fills
 * the same views. Failures and missing network are reported through showMessageDialog.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.HomeworkResultForAll;
import com.torreto.lexue.student.Model.HomeworkResultModel;
import com.torreto.lexue.student.Model.QuestionModel;
import com.torreto.lexue.student.R;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 完成作业
 */
public class HomeworkFinish extends BaseActivity 
{
	/**
	 * Set from the intent's "model" extra by getExtra, and replaced by MessageHandler on the
	 * server path; the click listeners read this field at click time, so they pass whichever model
	 * is current.
	 */
	HomeworkResultModel resultmodel=new HomeworkResultModel();
	String AVATARURL="";
	ImageButton im_titlebar_left;  //返回按钮
	ImageView acc_iv;	   //作业结果图标
	TextView accur_tv;    //正确率
	TextView hw_name_tv;  //作业名称
	TextView name_tv;  //学生名字
	Button analysis_btn;  //题目分析按钮
	TextView point_tv;   //提示语
	CircularImage avatar_iv;   //学生头像
	
	LinearLayout que_ll;   //题目列表
	LinearLayout shoucang_btn; //收藏按钮
	LinearLayout fenxiang_btn;  //分享按钮
	AlertDialog alertDialog;   //信息提示框
	
	/**
	 * Set in onCreate to the most recently created instance of this screen so other code can reach
	 * it statically.
	 */
	public static HomeworkFinish instance=null;
	WaitingDialog waitingDialog;
	
	private Handler  messageHandler;	
	
	String hw_name="";
	/**
	 * Message codes sent from the worker thread in getHWResult and handled by MessageHandler.
	 */
	private static final int GET_INFORMATION_SUCCESS = 1;  //成功
    private static final int DATA_ERROR = 9;  //数据错误

	/**
	 * From the "id" extra, default 0; 0 selects the local practice path, any other value is sent
	 * to the server as homeworkId.
	 */
	private int hw_id;
	/**
	 * Seconds passed to cal; taken from the intent on the practice path and replaced by the
	 * server's finish time on the server path.
	 */
	private int time = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    // Must run before the hw_id branch below, since that branch depends on the extras it
	    // stores in fields.
	    getExtra();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hw_finish);
		instance=this;
		waitingDialog=new WaitingDialog(HomeworkFinish.this);
		im_titlebar_left=(ImageButton)findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				HomeworkFinish.this.finish();
			}
		});
		hw_name_tv=(TextView)findViewById(R.id.hw_name_tv);
		name_tv=(TextView)findViewById(R.id.name_tv);
		accur_tv=(TextView)findViewById(R.id.accur_tv);
		point_tv=(TextView)findViewById(R.id.point_tv);

		acc_iv=(ImageView)findViewById(R.id.acc_iv);
		avatar_iv=(CircularImage)findViewById(R.id.avatar_iv);
		
		Glide.with(this).load(AppPreferences.loadAvatarUrl()).placeholder(R.drawable.avatar_loading).into(avatar_iv);
		
		name_tv.setText(AppPreferences.loadRealName());	
		que_ll=(LinearLayout)findViewById(R.id.que_ll);
		shoucang_btn=(LinearLayout)findViewById(R.id.shoucang_btn);
		fenxiang_btn=(LinearLayout)findViewById(R.id.fenxiang_btn);
		fenxiang_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				//分享
				showMessageDialog(getString(R.string.shareloading), false);
			}
		});
		analysis_btn=(Button)findViewById(R.id.analysis_btn); 
		
		// Bound to the main looper so handleMessage can update views even though messages are sent
		// from the background thread.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		if (hw_id == 0) {
			
			//刷题训练
			int rightcount=0;
			int wrongcount=0;
			for (int i = 0; i < resultmodel.getQuestionlist().size(); i++) {
				if (resultmodel.getQuestionlist().get(i).isRight()) {
					rightcount++;
				} else {
					wrongcount++;
				}
			}

			NumberFormat numberFormat = NumberFormat.getInstance();// 创建一个数值格式化对象
			numberFormat.setMaximumFractionDigits(2);// 设置精确到小数点后2位

			// getAccuracy is a fraction, scaled to a percent with up to two decimals and trailing
			// zeros dropped, e.g. 0.75 gives "75%" and 1.0 gives "100%".
			String accuracy = numberFormat.format((float) resultmodel.getAccuracy()* 100)+ "%";

			accur_tv.setText("准确率 " + accuracy + " ,答对" + rightcount
					+ "题," + "做错" + wrongcount + "题");
			// A time of 0 means none was passed, so the hint line is left blank.
			if (time == 0) {
				point_tv.setText("");
			} else {
				Log.wtf("TIME", time+"");
				point_tv.setText("作业用时：" + cal(time));
			}

			// Grade image thresholds: 0.8 or more is good, 0.6 up to 0.8 is complete, below 0.6 is
			// bad; e.g. 0.7 shows the complete image.
			if (resultmodel.getAccuracy() >= 0.6) {
				if (resultmodel.getAccuracy() >= 0.8) {
					acc_iv.setImageResource(R.drawable.hw_resultgood);
				} else {
					acc_iv.setImageResource(R.drawable.hw_resultcomplete);
				}

			} else {
				acc_iv.setImageResource(R.drawable.hw_resultbad);
			}

			shoucang_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(HomeworkFinish.this,
							HomeworkResultDetail.class).putExtra("homework",
							resultmodel));
				}
			});

			analysis_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(HomeworkFinish.this,
							QuestionAnalysis.class)
							.putExtra("model", resultmodel));
				}
			});

			// Compares the formatted text, so any accuracy that rounds to 100 at two decimals also
			// opens the achievement popup, e.g. 0.99999 gives 99.999 and prints "100%".
			if ("100%".equals(accuracy)) {
				startActivity(new Intent(this, Achiev_Pop.class)
					.putExtra("time", resultmodel.getTime())
					.putExtra("rank", resultmodel.getRanking()));
			}

			hw_name_tv.setText(getString(R.string.homeworkfinish));
		} else {
			// On this path the views stay unfilled until MessageHandler receives the server reply.
			getHWResult();
		}	
	}
	/**
	 * 计算作业时间
	 * @param ksl 秒数
	 * @return 时分秒格式的用时
	 */
	public static String cal(int ksl) {
		int s, d, h;
		s = 0;
		d = 0;
		h = 0;

		// Seconds left over within the current hour, used only when ksl is at least 3600.
		int k = ksl % 3600;

		if (ksl >= 3600) {
			h = ksl / 3600;
			if (k == 0) {
				s = 0;
				d = 0;
			} else {
				if (k >= 60) {
					d = k / 60;

					if (k % 60 == 0) {
						s = 0;
					} else {
						s = k % 60;
					}
				} else {
					s = k;
				}
			}
		} else {
			// Under an hour there are no hours, e.g. 600 gives d=10, s=0 and "10分".
			d = ksl / 60;
			if (ksl % 60 == 0) {
				s = 0;
			} else {
				s = ksl % 60;
			}
		}

		String hstr = "";
		if (h < 10) {
			if (h == 0) {
				hstr = "";
			} else {
				hstr = "0" + h + "时";
			}
		} else {
			hstr = h + "时";
		}
		String dstr = "";
		if (d < 10) {
			if (d == 0) {
				dstr = "";
			} else {
				dstr = "0" + d + "分";
			}
		} else
			dstr = d + "分";

		String sstr = "";

		if (s < 10) {
			if (s == 0) {
				sstr = "";
			} else {
				sstr = "0" + s + "秒";
			}
		} else {
			sstr = s + "秒";
		}

		return hstr + dstr + sstr;

	}
	
    /**
     * Only starts the request when the network is connected; otherwise shows the dialog variant
     * whose confirm button opens network settings. The worker dismisses the waiting dialog and
     * hands the outcome to messageHandler.
     */
    private void getHWResult()    {
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						// The request URL is the two string resources joined together.
						String strUrlPath = getString(R.string.dataservice_homework) + getString(R.string.inter_gethomeworkresult);
						// 建立什么Key 里面对应的就是那个东西
						Map<String, String> params = new HashMap<String, String>();
						// 参数
						params.put("homeworkId", String.valueOf(hw_id));
						params.put("studentId",AppPreferences.loadUserId());

						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						Ap.Analy_Interface(HomeworkFinish.this, "HomeworkGetStudentResult");
						
						// Only a reply starting with "{" is treated as JSON; an empty or other
						// reply becomes DATA_ERROR.
						if ("".equals(strResult)|| strResult == null || !strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = DATA_ERROR;
							message.obj = "";
							messageHandler.sendMessage(message);
						} else {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = GET_INFORMATION_SUCCESS;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}

					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("ChooseClass","ChooseClass 异常=="+ e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = DATA_ERROR;
						message.obj = "";
						messageHandler.sendMessage(message);
					}
				}
			});
			t.start();// 线程启动

		} else {
			this.showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}    
    
    /**
     * Runs on the main looper. On success the reply is parsed twice: Gson into
     * HomeworkResultForAll for the finish time, and Ap.getMap for the result, value and message
     * fields.
     */
    class MessageHandler extends Handler {
		private HomeworkResultForAll homeworkResultForAll;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity begins finishing are dropped, so no views or
			// dialogs are touched.
			if (isFinishing()) return;
			switch (msg.what) {
			case GET_INFORMATION_SUCCESS:
				Gson gson = new Gson();
				homeworkResultForAll = gson.fromJson(msg.obj.toString(), HomeworkResultForAll.class);

				Map<String, Object> map;
				map = Ap.getMap(msg.obj.toString());
				// A result of "0" means success; anything else shows the server's message, or the
				// generic one when none is given.
				String result = map.get("result").toString();
				// 取得返回除了学生列表外的所有值
				if ("0".equals(result))  //根据返回值判断信息是否成功
				{
					// Only the question list is filled in this model, so accuracy on this path
					// comes from the counts, not from getAccuracy.
					resultmodel = new HomeworkResultModel();
					String value = map.get("value").toString(); // 取得数据

					try {
						JSONObject obj = new JSONObject(value);

						JSONArray quesArray = obj.getJSONArray("questions");
						List<QuestionModel> quelist = new ArrayList<QuestionModel>();
						// Every question must carry all eight keys; a missing one throws a
						// JSONException, caught below, which leaves the rest of the views unset.
						for (int i = 0; i < quesArray.length(); i++) {
							JSONObject queObj = quesArray.getJSONObject(i);
							QuestionModel que = new QuestionModel();
							que.setId(queObj.getInt("id"));
							que.setContent(queObj.getString("content"));
							que.setUrl(queObj.getString("url"));
							que.setType(queObj.getInt("type"));
							que.setLevel(queObj.getInt("level"));
							que.setRight(queObj.getBoolean("isRight"));
							que.setAnswer(queObj.getString("answer"));
							que.setStudentAnswer(queObj.getString("studentAnswer"));
							quelist.add(que);
						}
						resultmodel.setQuestionlist(quelist);
						
						int rightcount=0;
						int wrongcount=0;
						for(int i=0;i<resultmodel.getQuestionlist().size();i++)
						{
							if(resultmodel.getQuestionlist().get(i).isRight())
							{
								rightcount++;
							}
							else 
							{
								wrongcount++;
							}
						}
						
						NumberFormat numberFormat = NumberFormat.getInstance();  //创建一个数值格式化对象
						numberFormat.setMaximumFractionDigits(2);  //设置精确到小数点后2位
						
						// e.g. 7 right out of 9 gives 77.777... and prints "77.78%".
						String accuracy =numberFormat.format((float)rightcount/ (float)resultmodel.getQuestionlist().size()*100)+"%";
						
						accur_tv.setText("准确率 "+accuracy+" ,答对"+ rightcount +"题,"+"做错"+wrongcount+"题");
						
						time = homeworkResultForAll.getValue().getStudent().getFinishTime();
						// Unlike the practice path, the time line is always shown here, even when
						// the finish time is 0, in which case cal yields an empty string.
						point_tv.setText("作业用时："+cal(time));
						
						// Same thresholds as the practice path; 7 of 9 is about 0.78, which shows
						// the complete image. No achievement popup is opened on this path.
						float f = (float)rightcount / resultmodel.getQuestionlist().size();
						
						Log.e("", "f======="+f);
						
						if(f>=0.6)
						{
							if(f>=0.8)
							{
								acc_iv.setImageResource(R.drawable.hw_resultgood);
							}
							else 
							{
								acc_iv.setImageResource(R.drawable.hw_resultcomplete);
							}
							
						}
						else
						{
							acc_iv.setImageResource(R.drawable.hw_resultbad);
						}
						
						shoucang_btn.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0) 
							{
								startActivity(new Intent(HomeworkFinish.this, HomeworkResultDetail.class).putExtra("homework", resultmodel));
							}
						});
						
						analysis_btn.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0) 
							{
								startActivity(new Intent(HomeworkFinish.this,QuestionAnalysis.class).putExtra("model", resultmodel));
							}
						});
						
						hw_name_tv.setText(getString(R.string.homeworkfinish));
					} catch (Exception e) {
						e.getStackTrace();
						e.printStackTrace();
					}
				} else 
				{
					// 如果返回数据为错误获得返回的错误信息并提示
					if (map.get("message") != null)  //如果返回的错误信息不为空则提示错误信息
					{
						showMessageDialog(map.get("message").toString(),false);
					} else  
					{
						showMessageDialog(getString(R.string.backdataerror), false);  //其他错误提示数据错误
					}
				}
				break;
	
				// Sent for a non-JSON reply or any exception in the worker.
				case DATA_ERROR:
					showMessageDialog(getString(R.string.backdataerror), false);  //其他错误提示数据错误
					break;
			}
		}
	}

    /**
     * 加载完成题目列表
     * @param list 题目列表
     */
	private void CreateList(List<QuestionModel> list) 
	{
		for(int i=0;i<list.size();i++)
		{
			View view = CreateItem(list.get(i).getContent(),list.get(i).isRight(),i+1);
			que_ll.addView(view);
		}
	}
	
	private View CreateItem(String _content,boolean _isRight,int _num)
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Inflated with no parent, so the layout params with 10 px margins are set explicitly on
		// the row.
		View view = LayoutInflater.from(HomeworkFinish.this).inflate(R.layout.hw_finish_quelist_item, null);
		lp.setMargins(10, 10, 10, 10);
		view.setLayoutParams(lp);
		ImageView isright_iv=(ImageView)view.findViewById(R.id.isright_iv);
		
		if(_isRight)
		{
			isright_iv.setImageResource(R.drawable.right_icon);
		}
		else 
		{
			isright_iv.setImageResource(R.drawable.wrong_icon);
		}
		
		String number ="";
		
		// Numbers below 10 get a leading zero, e.g. 7 gives "07.  " and 12 gives "12.  ".
		if(_num<10)
		{
			 number = "0"+_num+".  ";
		}
		else 
		{
			 number = _num+".  ";
		}
		
		// The question content is HTML; fromHtml turns it into plain text for the row.
		String quecontent =Html.fromHtml(_content).toString(); 
        TextView content_tv=(TextView)view.findViewById(R.id.content_tv);		
        
        content_tv.setText(number+quecontent);
		return view;		
	}
    
    /** 
     * 从本地文件中获取图片   
     * @param pathString 文件名 
     * @return 返回Bitmap对象 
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
		} catch (Exception e)   
		{    
		}   
		
		return bitmap;  
	}
        
	//下载并显示头像
	private void downloadAvatar()
	{
		AVATARURL=AppPreferences.loadAvatar(); 
		new Thread(new Runnable() 
		{
			@Override
			public void run() {
				 final Drawable dr = loadImageFromUrl(AVATARURL);
		                avatar_iv.post(new Runnable() {
		                    @Override
		                    public void run() {
		                        avatar_iv.setImageDrawable(dr);
		                    }
		                });
			}
		}).start();	
	}
	
	//从网址加载图片
	public  Drawable loadImageFromUrl(String url) 
	{		
		Drawable drawable=null;
		try 
		{
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", 15000);
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			
			if (response.getStatusLine().getStatusCode() == 200)
			{
				HttpEntity entity = response.getEntity();
				drawable = 	Drawable.createFromStream(entity.getContent(), "src");
			}
		} catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return drawable;
	}
	
	/**
	 * 信息提示框
	 * @param content  要显示的文字内容
	 * @param isNetwork  是否是网络设置的提示窗口  用来处理不同的按钮要求 如果是直接关闭则点击确定也直接关闭
	 */
	private void showMessageDialog(String content,final boolean isNetwork)
	{
		
		alertDialog = new AlertDialog.Builder(HomeworkFinish.this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);		
		TextView content_tv=(TextView)window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn=(Button)window.findViewById(R.id.confirm_btn);
		Button cancle_btn=(Button)window.findViewById(R.id.cancle_btn);
		if(isNetwork)
		{
			cancle_btn.setVisibility(View.VISIBLE);
			// Network variant: cancel is visible, and confirm dismisses the dialog, then opens the
			// system network settings.
			confirm_btn.setText("设置网络");
		}
		else 
		{
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");
		}		
		confirm_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				if(isNetwork)
				{	
					alertDialog.dismiss();
					Ap.openNetworkConfig(HomeworkFinish.this);
				}
				else 
				{
					alertDialog.dismiss();
				}
			}
		});		
		
		cancle_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				alertDialog.dismiss();
			}
		});		
	}
	
	/**
	 * Missing extras fall back to null for "model" and "name" and to 0 for "id" and "time".
	 */
	private  void getExtra()
	{
		resultmodel=(HomeworkResultModel)getIntent().getSerializableExtra("model");
		hw_name=getIntent().getStringExtra("name");
		hw_id = getIntent().getIntExtra("id", 0);
		time = getIntent().getIntExtra("time", 0);
	}
	
}
