/*
 * Runs one homework session on screen. It loads the homework whose id arrives in the intent, shows
 * each question's page in a WebView, and shows the answer panel that matches the question's type.
 * Answers are kept in answerlist at index pageCode-1, and the current one is posted to the server
 * before every page change. After the last page, or when a timed homework runs out, the homework
 * is submitted and the result screen opens. Network calls run on plain threads and report back to
 * MessageHandler on the main looper by message code, and the shared fields questionId, answer and
 * onSubmitFinishListener link each call to what runs after it.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torreto.lexue.student.Adapter.Hw_MultSelectAdapter;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.AnswerModel;
import com.torreto.lexue.student.Model.HomeDetailMod;
import com.torreto.lexue.student.Model.HomeworkModel;
import com.torreto.lexue.student.Model.HomeworkResultModel;
import com.torreto.lexue.student.Model.KnowledgePoint;
import com.torreto.lexue.student.Model.QuestionModel;
import com.torreto.lexue.student.Model.UserModel;
import com.torreto.lexue.student.Model.hw_multselect_Item;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkActivity extends BaseActivity {

	/**
	 * Replaced by a new instance in submitHw and submitOne, and dismissed from the worker threads
	 * once their request returns.
	 */
	WaitingDialog waitingDialog;
	TextView page_tv;
	TextView time_tv;
	WebView webview;
	/**
	 * One panel per answer style; ShowLayout makes exactly one of these seven visible and hides
	 * the other six.
	 */
	LinearLayout singlesele_ll, multsele_ll,  multfill_ll, singlechoice_ll,
    multchoice_ll,  singlefill_ll,  multanswer_ll;
	RelativeLayout rl_pause;
	Button select_a, select_b, select_c, select_d;
	/**
	 * Rows for options C and D, hidden when a single-choice question has only two or three
	 * options.
	 */
	LinearLayout select_c_ll, select_d_ll;
	private GridView grid;
	/**
	 * Option items of the page on screen, rebuilt by ShowLayout for types 1, 2 and 4; the answer
	 * builders find entries here by their 0-based id.
	 */
	private List<hw_multselect_Item> datas; //选择
	private Hw_MultSelectAdapter adapter;//选择
	
	/**
	 * Letters of the ticked options joined by commas in list order, for example "a,c"; empty when
	 * nothing is ticked.
	 */
	private String multselectAnswer=""; //多选答案
	/**
	 * Answer of the page being saved, copied from answerlist just before submitQuestionAnswer;
	 * submitOne reads it on its worker thread.
	 */
	private String answer;
	LinearLayout multfill_listll; //多填列表
	ImageView chooseright_iv, choosewrong_iv,last_btn,next_btn;//  判断
	Button confirm_btn;
	LinearLayout multchoice_listll;
	EditText singlefill_et,multanswer_et;
	Button hw_point_tv;
	private Button imageview;
	ImageView iv_collector;
	private ImageView imageviews;
	private Boolean bl=true;
	AlertDialog alertDialog;
	/**
	 * Filled from the detail response in MessageHandler case 1; its question list and answerlist
	 * share the same order.
	 */
	HomeworkModel model=new HomeworkModel();
	/**
	 * 1-based number of the page on screen, kept between 1 and the question count; list lookups
	 * use pageCode-1.
	 */
	private int pageCode=1;
	/**
	 * Homework id from the intent extra "id", or 0 when the extra is absent.
	 */
	private int _id;
	/**
	 * Id of the question to save or add to favourites, set by each click handler just before the
	 * request starts.
	 */
	private int questionId;
	/**
	 * One AnswerModel per question, created by CreateNullAnswer after the questions load; it stays
	 * empty until then, and the click guards test for that.
	 */
	private List<AnswerModel> answerlist=new ArrayList<AnswerModel>();
	ImageButton im_titlebar_left;
	/**
	 * Bound to the main looper, so replies posted from the worker threads are handled on the UI
	 * thread.
	 */
	private Handler messageHandler;
	/**
	 * Seconds counted up by runnable; passed to the finish screen as "time".
	 */
	private int recLen = 0;
	/**
	 * Seconds left for a timed homework; -1 until the detail response sets it.
	 */
	private int recLen1 = -1;
	/**
	 * Continuation for the latest submitOne; each call replaces it, and MessageHandler case 3 runs
	 * whichever one is stored when the server accepts.
	 */
	private OnSubmitFinishListener onSubmitFinishListener;
	public static HomeworkActivity instance=null;
	/**
	 * Step to run once the server has accepted one saved answer, such as turning the page or
	 * submitting.
	 */
	public interface OnSubmitFinishListener {
		void onFinish();
	}
	
	/**
	 * The homework id is read before super.onCreate; getIntent is already available at that point.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getExtra(); //获取作业id
		//成功启动一个作业后取消通知
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		// Clears the notification posted under tag "Homework" with id 11; both values must match
		// the ones used when it was posted.
		mNotificationManager.cancel("Homework", 11); 
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.homeworkactivity);
		instance=this;
		waitingDialog = new WaitingDialog(this);
		
		Looper looper = Looper.getMainLooper();
		// Replies from the worker threads must reach views on the UI thread, so the handler runs
		// on the main looper.
		messageHandler = new MessageHandler(looper);
		
		im_titlebar_left=(ImageButton)findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuitDialog();
			}
		});
		time_tv=(TextView)findViewById(R.id.time_tv); //计时器
		page_tv=(TextView)findViewById(R.id.page_tv); //页数
		rl_pause=(RelativeLayout)findViewById(R.id.rl_pause);
		webview=(WebView)findViewById(R.id.webview);
		hw_point_tv=(Button) findViewById(R.id.hw_point_tv);
		singlesele_ll=(LinearLayout)findViewById(R.id.singlesele_ll); //单选
		multsele_ll=(LinearLayout)findViewById(R.id.multsele_ll); //多选
		multfill_ll=(LinearLayout)findViewById(R.id.multfill_ll); //多填
		singlechoice_ll=(LinearLayout)findViewById(R.id.singlechoice_ll); //判断
		multchoice_ll=(LinearLayout)findViewById(R.id.multchoice_ll); //多判
		singlefill_ll=(LinearLayout)findViewById(R.id.singlefill_ll); //单填
		multanswer_ll=(LinearLayout)findViewById(R.id.multanswer_ll); //多答
		
		select_a=(Button)findViewById(R.id.select_a); //A-D
		select_b=(Button)findViewById(R.id.select_b);
		select_c=(Button)findViewById(R.id.select_c);
		select_d=(Button)findViewById(R.id.select_d);
		select_c_ll=(LinearLayout)findViewById(R.id.select_c_ll);
		select_d_ll=(LinearLayout)findViewById(R.id.select_d_ll);
		
		select_a.setOnClickListener(singleSele_listener);
		select_b.setOnClickListener(singleSele_listener);
		select_c.setOnClickListener(singleSele_listener);
		select_d.setOnClickListener(singleSele_listener);
		
		grid = (GridView) findViewById(R.id.multselectgrid); //选择
		
		multfill_listll=(LinearLayout)findViewById(R.id.multfill_listll); //多填
		
		chooseright_iv=(ImageView)findViewById(R.id.chooseright_iv); //判断对
		choosewrong_iv=(ImageView)findViewById(R.id.choosewrong_iv); //判断错
		
		chooseright_iv.setOnClickListener(singleChoice_listener);
		choosewrong_iv.setOnClickListener(singleChoice_listener);
		
		multchoice_listll=(LinearLayout)findViewById(R.id.multchoice_listll); //判断
		
		singlefill_et=(EditText)findViewById(R.id.singlefill_et); //单填
		multanswer_et=(EditText)findViewById(R.id.multanswer_et); //多答
		last_btn=(ImageView)findViewById(R.id.last_btn);
		next_btn=(ImageView)findViewById(R.id.next_btn);
		// The first page has nothing before it, so the back arrow starts hidden.
		last_btn.setVisibility(View.INVISIBLE);
		confirm_btn=(Button)findViewById(R.id.confirm_btn);
		iv_collector=(ImageView)findViewById(R.id.iv_collector);
		
		last_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the page on screen first and moves back only after the server accepts it;
				// on page 1 the answer is saved and the page stays.
				questionId=model.getQuestionlist().get(pageCode - 1).getId();
				answer=answerlist.get(pageCode - 1).getAnswer();
				submitQuestionAnswer(new OnSubmitFinishListener() {
					
					@Override
					public void onFinish() {
						if (pageCode != 1) {
							pageCode = pageCode - 1;
							changeQue();
						}
					}

					
				});
					
			}
		});
		
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until the questions have loaded there is no page to save or move on from.
				if (answerlist.isEmpty()) return;
				// Copies the id and answer of the page on screen into the shared fields that
				// submitOne sends.
				questionId=model.getQuestionlist().get(pageCode - 1).getId();
				answer=answerlist.get(pageCode - 1).getAnswer();
				submitQuestionAnswer(new OnSubmitFinishListener() {
					@Override
					public void onFinish() {
						// On the last page, a saved answer leads to the submit check instead of a
						// page change; for example, with 5 questions, page 5 calls submitResult.
						if (pageCode == model.getQuestionlist().size()) {
							Log.wtf("ANSWER", answer);
							submitResult();
						} else {
							pageCode=pageCode+1;
							changeQue();
						}
					}

				});
				
				
			}
		});
		
		//点击暂停按钮
		rl_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Types 0 and 1 pause by removing the pending count-up tick, and the continue
				// dialog restarts it; type 2 refuses, so its countdown keeps running.
				if (model.getType()==0 || model.getType()==1) {
					showContinueDialog("暂停中...");
					handler.removeCallbacks(runnable);
				} else if (model.getType()==2) {
					Toast.makeText(HomeworkActivity.this, "限时作业不可以暂停哦！", Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same path as the next arrow: save the page, then move on or go to submission on
				// the last page.
				if (answerlist.isEmpty()) return;
				questionId=model.getQuestionlist().get(pageCode - 1).getId();
				answer=answerlist.get(pageCode - 1).getAnswer();
				submitQuestionAnswer(new OnSubmitFinishListener() {
					
					@Override
					public void onFinish() {
						if (pageCode == model.getQuestionlist().size()) {
							Log.wtf("ANSWER", answer);
							submitResult();
						} else {
							pageCode=pageCode+1;
							changeQue();
						}
					}

					
				});
			}
		});
		// Started after every listener is set; the questions arrive later through MessageHandler
		// case 1.
		getQuestion();
		
		iv_collector.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets questionId from the page on screen, because addFavorite sends that field.
				if (answerlist.isEmpty()) return;
				questionId=model.getQuestionlist().get(pageCode - 1).getId();
				addFavorite();
			}
		});
		
		
	}
	
	
	
	/**
	 * Posts the current questionId to the favourite endpoint on a worker thread. A reply starting
	 * with "{" goes to the handler as code 8 with the raw text; an empty or other reply, or an
	 * exception, goes as code 9.
	 */
	private void addFavorite() {
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t=new Thread(new Runnable() {
				@Override
				public void run() {
					try {
					String strUrlPath=getString(R.string.dataservice_homework)+getString(R.string.inter_addfav);
					Map<String, String> params=new HashMap<String, String>();
					Log.wtf("ID", "" + questionId);
					params.put("id", String.valueOf(questionId));
					String strResult=Ap.submitPostData(strUrlPath, params, false, true); //提交收藏到服务器
					Ap.Analy_Interface(HomeworkActivity.this, "HomeworkGetDetail");
					// "".equals(null) is false, so a null reply passes the first test and is
					// caught by the null check before startsWith runs.
					if(!"".equals(strResult) && strResult!=null && strResult.startsWith("{")){
						waitingDialog.dismiss();
						Message message = Message.obtain();//向主线程MessageHandler发送消息
						message.what = 8;
						message.obj = strResult;
						messageHandler.sendMessage(message);
					}else{
						waitingDialog.dismiss();
						Message message = Message.obtain();
						message.what = 9;
						message.obj = ""; 
						messageHandler.sendMessage(message);
					}
					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("ChooseClass", "ChooseClass 异常=="+e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = ""; 
						messageHandler.sendMessage(message);
					}
				}
			});
			t.start();
		}else {
			// With no network, no thread starts and the dialog offers the network settings.
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Callers must set questionId and answer first; the listener is stored so MessageHandler case
	 * 3 can run it once the server accepts.
	 */
	private void submitQuestionAnswer(OnSubmitFinishListener listener){
		onSubmitFinishListener = listener;
		submitOne();
	}
	
	/**
	 * Unselected star for false and selected star for true; a null Boolean would throw when
	 * unboxed.
	 */
	private void setImg(Boolean favorite) {
		if (!favorite) {
			iv_collector.setBackgroundResource(R.drawable.title_star_common);
		} else {
			iv_collector.setBackgroundResource(R.drawable.title_star_selected);
		}
	}


	/**
	 * 检查未完成的题目，弹出提交确认框
	 */
	private void submitResult() {
		// Collects the 1-based numbers of unfinished questions; for example, if questions 2 and 5
		// are unfinished, notfinishcode becomes "2,5".
		String notfinishcode="";
		for (int i=0;i<answerlist.size();i++) {
			Log.e("", "answerlist"+i+"====="+answerlist.get(i).getAnswer());
			if(!answerlist.get(i).isFinish()){
				if ("".equals(notfinishcode)) {
					notfinishcode=notfinishcode+(i+1);
				} else {
					notfinishcode=notfinishcode+","+(i+1);
				}
			}
		}
		// Each answer's code is replaced by its question id here, overwriting the page number
		// stored by the answer listeners, so the strings below pair ids with answers.
		for (int j=0;j<answerlist.size();j++) {
			answerlist.get(j).setCode(model.getQuestionlist().get(j).getId());
		}
		if("".equals(notfinishcode)){
			// When every question is finished, empty tips tell the dialog to build the answer
			// string itself.
			showSubmitDialog("", "");
		}else{
			String answerStr="";
			String asStr="";
			for(int k=0;k<answerlist.size();k++){
				// Empty, null and "null" answers are sent as empty text; for example, ids 101 and
				// 102 with answers "a" and null give "101:a|102:".
				if (!"".equals(answerlist.get(k).getAnswer()) && answerlist.get(k).getAnswer()!=null && !"null".equals(answerlist.get(k).getAnswer())) {
					asStr=answerlist.get(k).getAnswer();
				} else {
					asStr="";
				}
				if("".equals(answerStr)){
					answerStr=answerStr+answerlist.get(k).getCode()+":"+asStr;
				}else{
					answerStr=answerStr+"|"+answerlist.get(k).getCode()+":"+asStr;
				}
			}
			Log.e("", "answerStr====="+answerStr);
			showSubmitDialog("第"+notfinishcode+"题还没有做完。\n", answerStr);
		}
		
	}
	
	/**
	 * Formats a count of seconds as hours, minutes and seconds separated by colons.
	 */
	public static String cal(int second) {  
        int h = 0;  
        int d = 0;  
        int s = 0;  
        
        // Seconds within the current hour; only the branch for 3600 and above uses it.
        int temp = second % 3600;  
        // Below 3600 seconds, only minutes and seconds are computed; from 3600 on, hours come first.
        // For example, 125 gives "00:02:05", 3600 gives "01:00:00" and 3725 gives "01:02:05". Fields
        // are zero-padded to two digits but not capped, so 360000 gives "100:00:00".
        if (second >= 3600) {  
            h = second / 3600;  
            if (temp != 0) {  
                if (temp >= 60) {  
                    d = temp / 60;  
                    if (temp % 60 != 0) {  
                        s = temp % 60;  
                    }  
                } else {  
                    s = temp;  
                }  
            }  
        } else {  
            d = second / 60;  
            if (second % 60 != 0) {  
                s = second % 60;  
            }  
        }  
          
        // Each field is padded to two digits only when it is below 10.
        String hstr = "";
        if (h < 10) {
			hstr = "0" + h;
		} else {
			hstr = h + "";
		}
          
        String dstr = "";
        if (d < 10) {
			dstr = "0" + d;
		} else {
			dstr = d + "";
		}
          
        String sstr = "";
        if (s < 10) {
			sstr = "0" + s;
		} else {
			sstr = s + "";
		}
        
        return hstr+":"+dstr+":"+sstr;  
    } 
	
	/**
	 * Created on the main thread with the activity, so both clocks run on the UI thread and can
	 * change time_tv directly.
	 */
	Handler handler = new Handler();
	/**
	 * Count-up clock. Each run adds one second, shows it for types other than 2, and schedules
	 * itself one second later. A direct run() ticks at once and starts a new chain, so the pause
	 * path removes the pending tick before the continue dialog calls run() again.
	 */
	Runnable runnable = new Runnable() {
        @Override
        public void run(){
            recLen++;
            // Timed homework still counts up for the finish screen, but time_tv shows the
            // countdown from runnable1.
            if(model.getType()!=2){
            	time_tv.setText(""+cal(recLen));
            	Log.e("run: ", "============"+cal(recLen));
            }
            handler.postDelayed(this, 1000);
        }
        public void stop(){  
        	handler.removeCallbacks(runnable);  
        }
    };
    
    /**
     * Countdown for timed homework. It removes one second, shows the rest and schedules the next
     * tick before checking for zero; for example, 1200 seconds reach zero after 1200 ticks.
     */
    Runnable runnable1 = new Runnable() {
    	

        @Override
        public void run(){
        	 recLen1--;
        	 time_tv.setText(""+cal(recLen1));
             handler.postDelayed(this, 1000);
             if(recLen1 == 0){
            	 Toast.makeText(HomeworkActivity.this, "时间到，自动提交作业", Toast.LENGTH_SHORT).show();
            	 
            	 // Joins each answer's stored code and text as "code:answer" pairs separated by
            	 // "|".
            	 String str="";
		    		for(int i=0;i<answerlist.size();i++){
		    			if("".equals(str)){
		    				str=str+answerlist.get(i).getCode()+":"+answerlist.get(i).getAnswer();
		    			}else{
		    				str=str+"|"+answerlist.get(i).getCode()+":"+answerlist.get(i).getAnswer();
		    			}
		    		}
		    		// The page on screen may hold an answer not yet saved: it is saved first, and the
		    		// homework is submitted once the server has it.
		    		final String answers=str;
		    		// Copies the page on screen into the shared fields that submitOne sends.
		    		questionId=model.getQuestionlist().get(pageCode - 1).getId();
		    		answer=answerlist.get(pageCode - 1).getAnswer();
		    		submitQuestionAnswer(new OnSubmitFinishListener() {
		    			@Override
		    			public void onFinish() {
		    				submitHw(answers);
		    			}
		    		});
		    		// Cancels the tick just scheduled above and the count-up, so recLen stops at
		    		// the elapsed time.
		    		handler.removeCallbacks(runnable1);
		    		handler.removeCallbacks(runnable);  
		    		// Flag set in Ap, read outside this class.
		    		Ap.homeworklist_refresh=1;
				}
        }
        public void stop(){  
        	handler.removeCallbacks(runnable);  
        }
    };

	/**
	 * 根据当前页数展现不同布局
	 * @param currentPage
	 */
	private void ShowLayout(int currentPage,String writedcontent) {
		// currentPage is 0-based, and writedcontent is the saved answer used to restore the panel.
		// Each type branch hides the six other panels before filling its own.
		if (model.getQuestionlist().get(currentPage).getType() == 0) { //单选
			singlesele_ll.setVisibility(View.VISIBLE);
			multsele_ll.setVisibility(View.GONE);
			multfill_ll.setVisibility(View.GONE);
			singlechoice_ll.setVisibility(View.GONE);
			multchoice_ll.setVisibility(View.GONE);
			singlefill_ll.setVisibility(View.GONE);
			multanswer_ll.setVisibility(View.GONE);
			
			// An option count of 3 hides D, 2 hides C and D, and any other count shows all four
			// buttons.
			if(model.getQuestionlist().get(currentPage).getOptionCount()==3){
				select_c_ll.setVisibility(View.VISIBLE);
				select_d_ll.setVisibility(View.GONE);
			}else if(model.getQuestionlist().get(currentPage).getOptionCount()==2){
				select_c_ll.setVisibility(View.GONE);
		    	select_d_ll.setVisibility(View.GONE);
			}else{
				select_c_ll.setVisibility(View.VISIBLE);
				select_d_ll.setVisibility(View.VISIBLE);
			}
			// A saved "a", "b" or "c" highlights that button; any other non-empty value except
			// "null" highlights D.
			if("".equals(writedcontent) || writedcontent==null || "null".equals(writedcontent)){
				select_a.setBackgroundResource(R.drawable.hw_noselectbg);
	        	select_b.setBackgroundResource(R.drawable.hw_noselectbg);
	        	select_c.setBackgroundResource(R.drawable.hw_noselectbg);
	        	select_d.setBackgroundResource(R.drawable.hw_noselectbg);
			}else{
				if("a".equals(writedcontent)){
					select_a.setBackgroundResource(R.drawable.hw_selectedbg);
		        	select_b.setBackgroundResource(R.drawable.hw_noselectbg);
		        	select_c.setBackgroundResource(R.drawable.hw_noselectbg);
		        	select_d.setBackgroundResource(R.drawable.hw_noselectbg);
				}else if("b".equals(writedcontent)){
					select_a.setBackgroundResource(R.drawable.hw_noselectbg);
		        	select_b.setBackgroundResource(R.drawable.hw_selectedbg);
		        	select_c.setBackgroundResource(R.drawable.hw_noselectbg);
		        	select_d.setBackgroundResource(R.drawable.hw_noselectbg);
				}else if("c".equals(writedcontent)){
					select_a.setBackgroundResource(R.drawable.hw_noselectbg);
		        	select_b.setBackgroundResource(R.drawable.hw_noselectbg);
		        	select_c.setBackgroundResource(R.drawable.hw_selectedbg);
		        	select_d.setBackgroundResource(R.drawable.hw_noselectbg);
				}else{
					select_a.setBackgroundResource(R.drawable.hw_noselectbg);
		        	select_b.setBackgroundResource(R.drawable.hw_noselectbg);
		        	select_c.setBackgroundResource(R.drawable.hw_noselectbg);
		        	select_d.setBackgroundResource(R.drawable.hw_selectedbg);
				}
			}
        	
        	
		} else if (model.getQuestionlist().get(currentPage).getType() == 1) { //多选
			// Multiple choice: options are rebuilt from optionCount, so the ticks come only from
			// writedcontent.
			singlesele_ll.setVisibility(View.GONE);
			multsele_ll.setVisibility(View.VISIBLE);
			multfill_ll.setVisibility(View.GONE);
			singlechoice_ll.setVisibility(View.GONE);
			multchoice_ll.setVisibility(View.GONE);
			singlefill_ll.setVisibility(View.GONE);
			multanswer_ll.setVisibility(View.GONE);
			// Option index 0 to 8 maps to the letters "a" to "i"; an index of 9 or more gets no
			// content.
			datas = new ArrayList<hw_multselect_Item>();
			for(int i=0;i<model.getQuestionlist().get(currentPage).getOptionCount();i++){
				hw_multselect_Item tempItem = new hw_multselect_Item();
				tempItem.setId(i);
				tempItem.setSelect(false);
				if(i==0){
					tempItem.setContent("a");
			}else if(i==1){
					tempItem.setContent("b");
			}else if(i==2){
					tempItem.setContent("c");
			}else if(i==3){
					tempItem.setContent("d");
			}else if(i==4){
					tempItem.setContent("e");
			}else if(i==5){
					tempItem.setContent("f");
			}else if(i==6){
					tempItem.setContent("g");
			}else if(i==7){
					tempItem.setContent("h");
			}else if(i==8){
					tempItem.setContent("i");
			}
				datas.add(tempItem);
			}
			// Restores ticks by substring test, so "a,c" ticks a and c.
			if(!("".equals(writedcontent) || writedcontent==null)){
				for(int i=0;i<datas.size();i++){
					if(writedcontent.contains(datas.get(i).getContent())){
						datas.get(i).setSelect(true);
					}
				}
			}
			// Up to four columns; for example, 6 options give 4 columns in two rows, and 3 options
			// give 3 columns.
			if(datas.size()<4){
				grid.setNumColumns(datas.size());
			}else{
				grid.setNumColumns(4);
			}
			adapter = new Hw_MultSelectAdapter(HomeworkActivity.this,datas);
			grid.setAdapter(adapter);
			grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// A tap flips only the item's flag in datas and redraws the grid; getMultSelectAnswer
			// is what turns those flags into the stored answer.
			grid.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					hw_multselect_Item tempItem = datas.get(position);
					boolean flag = tempItem.isSelect();
					tempItem.setSelect(!flag);
					adapter.notifyDataSetChanged();
					
				}
			});
		} else if (model.getQuestionlist().get(currentPage).getType() == 2) { //多填
			// Multi-blank fill: one empty item per blank, numbered from 0.
			singlesele_ll.setVisibility(View.GONE);
			multsele_ll.setVisibility(View.GONE);
			multfill_ll.setVisibility(View.VISIBLE);
			singlechoice_ll.setVisibility(View.GONE);
			multchoice_ll.setVisibility(View.GONE);
			singlefill_ll.setVisibility(View.GONE);
			multanswer_ll.setVisibility(View.GONE);
			datas = new ArrayList<hw_multselect_Item>();
			for(int i=0;i<model.getQuestionlist().get(currentPage).getOptionCount();i++){
				hw_multselect_Item tempItem = new hw_multselect_Item();
				tempItem.setId(i);
				tempItem.setContent("");
				datas.add(tempItem);
			}
			if(!("".equals(writedcontent) || writedcontent==null)){
				// split with -1 keeps trailing empty fields, so "x,,y" gives "x", "" and "y", and
				// "null" markers become empty boxes. A saved answer without a comma is not
				// restored, and the array must have at least as many fields as there are blanks.
				if(writedcontent.contains(",")){
					String[] stringArr = writedcontent.split(",", -1);
					for(int i=0;i<datas.size();i++){
						if("null".equals(stringArr[i])){
							datas.get(i).setContent("");
						}else{
							datas.get(i).setContent(stringArr[i]);
						}
					}
				}
			}
			// Rebuilds the blank rows from datas.
			createFilllist(datas);
		} else if (model.getQuestionlist().get(currentPage).getType() == 3) {//判断
			singlesele_ll.setVisibility(View.GONE);
			multsele_ll.setVisibility(View.GONE);
			multfill_ll.setVisibility(View.GONE);
			singlechoice_ll.setVisibility(View.VISIBLE);
			multchoice_ll.setVisibility(View.GONE);
			singlefill_ll.setVisibility(View.GONE);
			multanswer_ll.setVisibility(View.GONE);
			// "1" shows the right mark; any other non-empty value except "null" shows the wrong
			// mark.
			if("".equals(writedcontent) || writedcontent==null || "null".equals(writedcontent)){
				chooseright_iv.setImageResource(R.drawable.hw_nochoose_right);
				choosewrong_iv.setImageResource(R.drawable.hw_nochoose_wrong);
			}else{
				if("1".equals(writedcontent)){
					chooseright_iv.setImageResource(R.drawable.hw_choose_right);
					choosewrong_iv.setImageResource(R.drawable.hw_nochoose_wrong);
				}else{
					chooseright_iv.setImageResource(R.drawable.hw_nochoose_right);
					choosewrong_iv.setImageResource(R.drawable.hw_choose_wrong);
				}
			}
			
		} else if (model.getQuestionlist().get(currentPage).getType() == 4) { //多判
			// Multi-judgement: rows are restored the same way as multi-blank fill, and each row's
			// content is "1", "0" or empty.
			singlesele_ll.setVisibility(View.GONE);
			multsele_ll.setVisibility(View.GONE);
			multfill_ll.setVisibility(View.GONE);
			singlechoice_ll.setVisibility(View.GONE);
			multchoice_ll.setVisibility(View.VISIBLE);
			singlefill_ll.setVisibility(View.GONE);
			multanswer_ll.setVisibility(View.GONE);
			datas = new ArrayList<hw_multselect_Item>();
			for(int i=0;i<model.getQuestionlist().get(currentPage).getOptionCount();i++){
				hw_multselect_Item tempItem = new hw_multselect_Item();
				tempItem.setId(i);
				tempItem.setContent("");
				datas.add(tempItem);
			}
			if(!("".equals(writedcontent) || writedcontent==null)){
				if(writedcontent.contains(",")){
					String[] stringArr = writedcontent.split(",", -1);
					for(int i=0;i<datas.size();i++){
						if("null".equals(stringArr[i])){
							datas.get(i).setContent("");
						}else{
							datas.get(i).setContent(stringArr[i]);
						}
					}
				}
			}
			createChoicelist(datas);
			
		} else if (model.getQuestionlist().get(currentPage).getType() == 5) { //单填
			// Single blank: the saved text is put back before this call adds its own watcher.
			singlesele_ll.setVisibility(View.GONE);
			multsele_ll.setVisibility(View.GONE);
			multfill_ll.setVisibility(View.GONE);
			singlechoice_ll.setVisibility(View.GONE);
			multchoice_ll.setVisibility(View.GONE);
			singlefill_ll.setVisibility(View.VISIBLE);
			multanswer_ll.setVisibility(View.GONE);
			
			if("".equals(writedcontent) || writedcontent==null){
				singlefill_et.setText("");
			}else{
				singlefill_et.setText(writedcontent);
			}
			// Each change writes the whole text into answerlist at pageCode-1, and empty text
			// marks the question unfinished.
			singlefill_et.addTextChangedListener(new TextWatcher() { //单填内容改变获取内容
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) { 
					if(!"".equals(singlefill_et.getText().toString())){
						answerlist.get(pageCode-1).setCode(pageCode);
						answerlist.get(pageCode-1).setAnswer(singlefill_et.getText().toString());
						answerlist.get(pageCode-1).setFinish(true);
					}else{
						answerlist.get(pageCode-1).setCode(pageCode);
						answerlist.get(pageCode-1).setAnswer("");
						answerlist.get(pageCode-1).setFinish(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		} else if (model.getQuestionlist().get(currentPage).getType() == 6) { //单答
			//与单填使用同一布局
			singlesele_ll.setVisibility(View.GONE);
			// Type 6 answers are stored the same way as type 5.
			multsele_ll.setVisibility(View.GONE);
			multfill_ll.setVisibility(View.GONE);
			singlechoice_ll.setVisibility(View.GONE);
			multchoice_ll.setVisibility(View.GONE);
			singlefill_ll.setVisibility(View.VISIBLE);
			multanswer_ll.setVisibility(View.GONE);
			if("".equals(writedcontent) || writedcontent==null){
				singlefill_et.setText("");
			}else{
				singlefill_et.setText(writedcontent);
			}
			singlefill_et.addTextChangedListener(new TextWatcher() { //单填内容改变获取内容
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) { 
					if(!"".equals(singlefill_et.getText().toString())){
						answerlist.get(pageCode-1).setCode(pageCode);
						answerlist.get(pageCode-1).setAnswer(singlefill_et.getText().toString());
						answerlist.get(pageCode-1).setFinish(true);
					}else{
						answerlist.get(pageCode-1).setCode(pageCode);
						answerlist.get(pageCode-1).setAnswer("");
						answerlist.get(pageCode-1).setFinish(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			
		} else if (model.getQuestionlist().get(currentPage).getType() == 7) { //简答
		}
		
	}
	/**
	 * 根据当前的list创建多填列表
	 */
	private void createFilllist(List<hw_multselect_Item> list) {
		// Clears the previous page's rows first, so rows are never stacked across pages.
		multfill_listll.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = CreateItem(list.get(i).getId(), list.get(i).getContent());
			multfill_listll.addView(view);
		}
	}
	/**
	 * 创建多填列表项
	 * @param _id
	 * @param _content
	 * @return
	 */
	private View CreateItem(final int _id,final String _content) {
		// The item is inflated without a parent, so its layout parameters and 10-pixel margins are
		// set by hand.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(this).inflate(R.layout.hw_multfill_item, null);
		
		lp.setMargins(10, 10, 10, 10);
		view.setLayoutParams(lp);
		final EditText content_et=(EditText) view.findViewById(R.id.et);
		TextView id_tv=(TextView) view.findViewById(R.id.id_tv);
		// The blank number is shown 1-based; the watcher keeps the 0-based _id for lookups in
		// datas.
		id_tv.setText(String.valueOf((_id+1)));
		content_et.setText(_content);
		// Every keystroke rebuilds the whole answer for this question through getMultFillAnswer.
		content_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				getMultFillAnswer(_id,content_et.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		return view;
	}
	/**
	 * Clears the old rows and adds one judgement row per entry of the list.
	 */
	private void createChoicelist(List<hw_multselect_Item> list) {
		multchoice_listll.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = CreateMultChoiceItem(list.get(i).getId(), list.get(i).getContent());
			multchoice_listll.addView(view);
		}
		
	}

	/**
	 * The two images here are the row's own and shadow the fields of the same name; they hold "1"
	 * for right and "0" for wrong.
	 */
	private View CreateMultChoiceItem(final int _id, final String _content) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(this).inflate(R.layout.hw_multchoice_item, null);
		lp.setMargins(10, 10, 10, 10);
		view.setLayoutParams(lp);
		TextView id_tv=(TextView) view.findViewById(R.id.id_tv);
		id_tv.setText(String.valueOf((_id+1)));
		final ImageView chooseright_iv=(ImageView) view.findViewById(R.id.chooseright_iv);
		final ImageView choosewrong_iv=(ImageView) view.findViewById(R.id.choosewrong_iv);
		if("".equals(_content) || "null".equals(_content) || _content==null){
			chooseright_iv.setImageResource(R.drawable.hw_nochoose_right);
			choosewrong_iv.setImageResource(R.drawable.hw_nochoose_wrong);
		}else{
			if("1".equals(_content)){
				chooseright_iv.setImageResource(R.drawable.hw_choose_right);
				choosewrong_iv.setImageResource(R.drawable.hw_nochoose_wrong);
			}else{
				chooseright_iv.setImageResource(R.drawable.hw_nochoose_right);
				choosewrong_iv.setImageResource(R.drawable.hw_choose_wrong);
			}
		}
		
		// A tap updates only this row's images and stores the whole question's answer again.
		chooseright_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						chooseright_iv.setImageResource(R.drawable.hw_choose_right);
						choosewrong_iv.setImageResource(R.drawable.hw_nochoose_wrong);
						getMultChoiceAnswer(_id,"1");	//多判里的对
			}
		});
		choosewrong_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					chooseright_iv.setImageResource(R.drawable.hw_nochoose_right);
					choosewrong_iv.setImageResource(R.drawable.hw_choose_wrong);
					getMultChoiceAnswer(_id,"0");	//多判里的错	
			}
		});
		return view;
	}
	
	//获取作业题目
	private void getQuestion() {
		
		// Posts the homework id to the detail endpoint; a reply starting with "{" goes to the
		// handler as code 1, and anything else as code 9.
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						String strUrlPath = getString(R.string.dataservice_homework)+getString(R.string.inter_homeworkdetail);//拼接接口请求地址
						Map<String, String> params=new HashMap<String, String>(); //请求参数
						params.put("id", String.valueOf(_id));
						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						Ap.Analy_Interface(HomeworkActivity.this, "HomeworkGetDetail");
						if(!"".equals(strResult) && strResult!=null && strResult.startsWith("{")){
							waitingDialog.dismiss();
							Message message = Message.obtain();//向主线程MessageHandler发送消息
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}else{
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = ""; 
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("ChooseClass", "ChooseClass 异常=="+e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = ""; 
						messageHandler.sendMessage(message);
					}
				}
			});
			t.start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
		
	}
	
	/**
	 * 变换题目
	 */
	private void changeQue() {
		// Hides the keyboard so that text typed on the last page does not cover the next panel.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);   
		}
		// The next arrow is hidden on the last page and the back arrow on the first; for example,
		// page 5 of 5 shows only the back arrow.
		if(pageCode==model.getQuestionlist().size()){
			next_btn.setVisibility(View.INVISIBLE);
			if (pageCode==1) {
				last_btn.setVisibility(View.INVISIBLE);
			} else {
				last_btn.setVisibility(View.VISIBLE); 
			}
		}else{
			next_btn.setVisibility(View.VISIBLE);
			if (pageCode==1) {
				last_btn.setVisibility(View.INVISIBLE);
			} else {
				last_btn.setVisibility(View.VISIBLE); 
			}
			
		}
		page_tv.setText(pageCode+"/"+model.getQuestionlist().size()); //页数
		webview.loadUrl(model.getQuestionlist().get(pageCode-1).getUrl());
		hw_point_tv.setText(model.getQuestionlist().get(pageCode-1).getPointname());
		// Needs answerlist to be filled, because the saved answer for this page is read from it.
		ShowLayout(pageCode-1,answerlist.get(pageCode-1).getAnswer());
		setImg(model.getQuestionlist().get(pageCode-1).getIsFavorite());
	}
	
	/**
	 * 用来创建空的答案对象
	 */
	private void CreateNullAnswer() {
		// Builds one AnswerModel per question in the same order. Types 1, 2 and 4 start with
		// optionCount-1 commas, for example ",," for 3 options, because append("") adds nothing;
		// other types leave the answer unset. Each starts unfinished.
		for (int i = 0; i < model.getQuestionlist().size(); i++) {
			QuestionModel question=model.getQuestionlist().get(i);
			AnswerModel ansmodel=new AnswerModel();
			switch (question.getType()) {
			case 1: //选择
			case 2: //多填
			case 4: //多判
				StringBuilder builder = new StringBuilder();
				for (int j = 0; j < question.getOptionCount(); j++) {
					if (builder.length() > 0) {
						builder.append(",");
					}
					builder.append("");
				}
				ansmodel.setAnswer(builder.toString());
				break;

			default:
				break;
			}
			ansmodel.setFinish(false);
			answerlist.add(ansmodel);
		}
	}
	
	/**
	 * 获取多选的答案
	 */
	public void getMultSelectAnswer() { //多选
		// Joins the ticked letters in list order; for example, b and d ticked give "b,d". With
		// nothing ticked the answer is "" and unfinished.
		multselectAnswer="";
		for(int i=0;i<datas.size();i++){
			if(datas.get(i).isSelect()){
				if("".equals(multselectAnswer)){
					multselectAnswer=multselectAnswer+datas.get(i).getContent();
				}else{
					multselectAnswer=multselectAnswer+","+datas.get(i).getContent();
				}
			}
		}
		if(!"".equals(multselectAnswer)){
			answerlist.get(pageCode-1).setCode(pageCode);
			answerlist.get(pageCode-1).setAnswer(multselectAnswer);
			answerlist.get(pageCode-1).setFinish(true);
		}else{
			answerlist.get(pageCode-1).setCode(pageCode);
			answerlist.get(pageCode-1).setAnswer("");
			answerlist.get(pageCode-1).setFinish(false);
		}
		Log.e("", "multselectAnswer====="+multselectAnswer);
	}
	
	/**
	 * 获取多填的答案
	 */
	private void getMultFillAnswer(int id,String content) {
		// Stores the edited blank by id, then joins all blanks with commas and appends "null"
		// after each empty one. For example, "x", "" and "y" give "x,null,y", which stays
		// unfinished.
		String multfillAnswer="";
		for(int i=0;i<datas.size();i++){
			if(id==datas.get(i).getId()){
				datas.get(i).setContent(content);
			}
		}
		for(int i=0;i<datas.size();i++){
				if("".equals(multfillAnswer)){
					multfillAnswer=multfillAnswer+datas.get(i).getContent();
				}else{
					multfillAnswer=multfillAnswer+","+datas.get(i).getContent();
				}
				if("".equals(datas.get(i).getContent())){
					multfillAnswer=multfillAnswer+"null";
				}
		}
		// The question counts as finished only when no blank is empty; a blank whose text contains
		// "null" also counts as unfinished.
		if("".equals(multfillAnswer) || multfillAnswer.contains(",,") || multfillAnswer.contains("null")){
			answerlist.get(pageCode-1).setCode(pageCode);
			answerlist.get(pageCode-1).setAnswer(multfillAnswer);
			answerlist.get(pageCode-1).setFinish(false);
		}else{
			answerlist.get(pageCode-1).setCode(pageCode);
			answerlist.get(pageCode-1).setAnswer(multfillAnswer);
			answerlist.get(pageCode-1).setFinish(true);
		}
	}
	
	/**
	 * 获取多判的答案
	 */
	private void getMultChoiceAnswer(int id,String content) {
		// Same joining as the blanks; for example, rows set to right, unset and wrong give
		// "1,null,0", which is unfinished.
		String multChoiceAnswer="";
		for(int i=0;i<datas.size();i++){
			if(id==datas.get(i).getId()){
				datas.get(i).setContent(content);
			}
		}
		for(int i=0;i<datas.size();i++){
				if("".equals(multChoiceAnswer)){
					multChoiceAnswer=multChoiceAnswer+datas.get(i).getContent();
				}else{
					multChoiceAnswer=multChoiceAnswer+","+datas.get(i).getContent();
				}
				if("".equals(datas.get(i).getContent())){
					multChoiceAnswer=multChoiceAnswer+"null";
				}
		}
		if("".equals(multChoiceAnswer) || multChoiceAnswer.contains(",,") || multChoiceAnswer.contains("null")){
			answerlist.get(pageCode-1).setCode(pageCode);
			answerlist.get(pageCode-1).setAnswer(multChoiceAnswer);
			answerlist.get(pageCode-1).setFinish(false);
		}else{
			answerlist.get(pageCode-1).setCode(pageCode);
			answerlist.get(pageCode-1).setAnswer(multChoiceAnswer);
			answerlist.get(pageCode-1).setFinish(true);
		}
	}

	
	/**
	 * Sends the homework id to the finish endpoint with 30000 as the extra argument. A reply
	 * starting with "{" goes to the handler as code 2, and anything else as code 9.
	 */
	private void submitHw(final String answercontent){
		if (Ap.isNetworkConnected()) {
			waitingDialog = new WaitingDialog(this);
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						String strUrlPath = getString(R.string.dataservice_homework)+getString(R.string.inter_submithomefinish);//拼接接口请求地址
						Map<String, String> params=new HashMap<String, String>(); //请求参数
						Log.e("CXCX", ""+_id);
						params.put("id", String.valueOf(_id));
						String strResult = Ap.submitPostData(strUrlPath, params, false, true, 30000);
						// Flag set in Ap before the reply is checked, so it is set even when the
						// request fails.
						Ap.classinfo_refresh_mine=1; //刷新班级信息
						Log.e("CXCX", ""+strResult);
						Ap.Analy_Interface(HomeworkActivity.this, "HomeworkFinish");
						if(!"".equals(strResult) && strResult!=null && strResult.startsWith("{")){
							waitingDialog.dismiss();
							Message message = Message.obtain();//向主线程MessageHandler发送消息
							message.what = 2;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}else{
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = ""; 
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("HomeworkActivity", "submithw 异常=="+e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = ""; 
						messageHandler.sendMessage(message);
					}
				}
			});
			t.start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
		
	}
	
	//作业完成提示框
	private void showSubmitDialog(final String tips,final String ansStr) {
		// The content view is replaced after show(), so the dialog uses the messagedialog layout
		// in place of the builder's own.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		
		TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
		content_tv.setText(tips+getString(R.string.confirm_submithomework));
		
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Both clocks stop before submission, so recLen holds the time sent to the finish
				// screen.
				handler.removeCallbacks(runnable);
				handler.removeCallbacks(runnable1);
				//验证是否有没做完的内容
				if("".equals(tips)){
					// Empty tips mean every question is finished; codes already hold question ids,
					// because submitResult set them before this dialog opened.
					String str="";
		    		for(int i=0;i<answerlist.size();i++){
		    			if("".equals(str)){
		    				str=str+answerlist.get(i).getCode()+":"+answerlist.get(i).getAnswer();
		    			}else{
		    				str=str+"|"+answerlist.get(i).getCode()+":"+answerlist.get(i).getAnswer();
		    			}
		    		}
		    		Log.e("", "全答了 // answerStr====="+str);
		    		submitHw(str);
		    		
				}else{
		    		Log.e("", "没完成 // answerStr====="+ansStr);
		    		// With unfinished questions, the string that submitResult built, with empty
		    		// answers normalised, is used.
		    		submitHw(ansStr);
		    		Log.e("AK", "++"+ansStr);	
				}
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	//提示信息框
	private void showMessageDialog(final String content,final boolean isNetwork) {
		// With isNetwork true, the confirm button reads "设置网络" and opens the network settings
		// beside a cancel button; otherwise only a confirm button shows.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		
		TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		
		if(isNetwork){
			cancle_btn.setVisibility(View.VISIBLE);
			confirm_btn.setText("设置网络");
		}else{
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");
		}
		
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isNetwork){
					alertDialog.dismiss();
					Ap.openNetworkConfig(HomeworkActivity.this);
				}else{
					alertDialog.dismiss();
				}
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	//继续提示框
		private void showContinueDialog(final String content) {
			// Touching outside does not close this dialog and its cancel button is hidden. "继续"
			// restarts the count-up only for types 0 and 1, the only types that can pause.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.messagedialog);
			
			Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
			cancle_btn.setVisibility(View.GONE);
			TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
			TextView content1_tv = (TextView)window.findViewById(R.id.content_tv);
			content1_tv.setGravity(Gravity.CENTER_HORIZONTAL);
			content_tv.setText(content);
			
			Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
			confirm_btn.setText("继续");
			confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					if (model.getType() == 0 || model.getType() == 1) {
						runnable.run();
					}
				}
			});	
		
	}
	//退出提示框
	private void showQuitDialog() {
		// Confirming stops both clocks before finish(), so no tick is left pending.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
	
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		
		TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
		content_tv.setText(getString(R.string.confirm_quithomework));
		
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnable);
				handler.removeCallbacks(runnable1);
				alertDialog.dismiss();
				finish();
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Handles worker replies on the main looper: 1 for the homework detail, 2 for the finished
	 * submission, 3 for one saved answer, 8 for favourite, and 9 for any failed request.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity starts finishing are dropped.
			if (isFinishing()) return;
			switch(msg.what){
			case 1: //作业内容查询接口
				// A "result" of "0" means success; any other value shows the server's "message",
				// or a generic error when there is none.
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				
				Gson gson = new Gson();
				//获取json数据  
				HomeDetailMod homeDetailMod = gson.fromJson(msg.obj.toString(), HomeDetailMod.class);
				// Gson is used above only to read the time limit; the rest of the model is read
				// from "value" with org.json.
				if("0".equals(result)){
					// The limit arrives in minutes and is kept in seconds: a time of 20 gives 1200,
					// and the first countdown tick shows "00:19:59".
					recLen1=homeDetailMod.getValue().getTime();
					// Converts minutes to seconds.
					recLen1=recLen1*60;
					// A missing key or a bad type throws, and the catch below only prints it, so
					// the screen stays without questions.
					String value=map.get("value").toString();
					try {
						JSONObject obj = new JSONObject(value);
						model.setId(obj.getInt("id"));
						model.setName(obj.getString("name"));
						model.setDifficult(obj.getInt("level"));
						model.setSubject(obj.getInt("subject"));
						model.setType(obj.getInt("type")); //作业类型：0-普通,1-定期,2-限时
						model.setTotalcount(obj.getInt("questionTotal"));
						model.setDate(obj.getString("date"));
						
						JSONObject senderobj = obj.getJSONObject("teacher");
						UserModel sender=new UserModel();
						sender.setId(senderobj.getInt("id"));
						sender.setRealname(senderobj.getString("realName"));
						sender.setSex(senderobj.getInt("gender"));
						if(!senderobj.isNull("avatar")){
							sender.setAvatar(senderobj.getString("avatar"));
	            		} else {
	            			sender.setAvatar("");
	            		}		
						model.setTeacher(sender);
						
						JSONArray quesArray=obj.getJSONArray("questions");
						List<QuestionModel> quelist=new ArrayList<QuestionModel>();
						// Each question keeps its id, page URL, type, option count, favourite flag
						// and knowledge point, in server order.
						for(int i=0;i<quesArray.length();i++){
							JSONObject queObj=quesArray.getJSONObject(i);
							QuestionModel que=new QuestionModel();
							que.setId(queObj.getInt("id"));
							que.setContent(queObj.getString("content"));
							que.setUrl(queObj.getString("url"));
							que.setType(queObj.getInt("type")); //0-选择,1-多选,2-多填,3-判断,4-多判,5-单填,6-单答,7-简答
							que.setLevel(queObj.getInt("level"));
							que.setOptionCount(queObj.getInt("optionCount"));
							que.setIsFavorite(queObj.getBoolean("isFavorite"));
							
							JSONObject pointobj = queObj.getJSONObject("point");
							que.setPointid(pointobj.getInt("id"));
							que.setPointname(pointobj.getString("name"));
							
							quelist.add(que);
						}
						model.setQuestionlist(quelist);
						
						// The first page is shown directly here, not through changeQue, so the
						// back arrow keeps its hidden state from onCreate.
						page_tv.setText(pageCode+"/"+model.getQuestionlist().size());
						// get(0) throws on an empty question list, which the catch below swallows.
						setImg(model.getQuestionlist().get(0).getIsFavorite());
						
						// With one question, the next arrow is hidden; the confirm button still
						// saves and submits.
						if(model.getQuestionlist().size()==1){
							next_btn.setVisibility(View.INVISIBLE);
						}else{
							next_btn.setVisibility(View.VISIBLE);
						}
						
						webview.getSettings().setDefaultTextEncodingName("utf-8");
						//设置是否启用JavaScript
						webview.getSettings().setJavaScriptEnabled(true);
						webview.loadUrl(model.getQuestionlist().get(0).getUrl());
						
						hw_point_tv.setText(model.getQuestionlist().get(0).getPointname());
						// Shows page one with no saved answer; answerlist is created right after,
						// before any click can read it.
						ShowLayout(0,"");
						
						CreateNullAnswer();
						
						//显示计时器,判断定期限时作业
						Log.e("", "作业类型====="+model.getType()+" // "+"0-普通,1-定期,2-限时 ");
						// Types 0 and 1 only count up. Type 2 also starts the countdown from
						// recLen1, and any other type starts no clock.
						if(model.getType()==0 || model.getType()==1){
							time_tv.setVisibility(View.VISIBLE);
							runnable.run();
						}else if(model.getType()==2){
							time_tv.setVisibility(View.VISIBLE);
							runnable.run();
				    		runnable1.run();
						}
					} catch (Exception e) {
						e.getStackTrace();
						e.printStackTrace();
					}
				}else{
					if(map.get("message")!=null){
						showMessageDialog(map.get("message").toString(), false);
					}else{
						showMessageDialog(getString(R.string.backdataerror), false);
					}
				}
				break;
			case 2: //提交作业接口
				// Code 2 carries the finished-homework reply.
				Map<String, Object> submitmap = Ap.getMap(msg.obj.toString());
				String submitresult = submitmap.get("result").toString();
				
				if("0".equals(submitresult)){
					String value=submitmap.get("value").toString();
					
					try{
						JSONObject obj = new JSONObject(value);
						// Builds the result from accuracy, time, ranking, per-question correctness
						// and per-point ability before and after.
						HomeworkResultModel resultmodel=new HomeworkResultModel();
						resultmodel.setAccuracy(obj.getDouble("accuracy"));
						resultmodel.setTime(obj.getInt("time"));
						resultmodel.setRanking(obj.getInt("ranking"));
						JSONArray quesArray=obj.getJSONArray("questions");
						List<QuestionModel> quelist=new ArrayList<QuestionModel>();
						for(int i=0;i<quesArray.length();i++){
							JSONObject queObj=quesArray.getJSONObject(i);
							QuestionModel que=new QuestionModel();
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
						
						JSONArray pointArray=obj.getJSONArray("points");
						List<KnowledgePoint> poilist=new ArrayList<KnowledgePoint>();
						for(int i=0;i<pointArray.length();i++){
							JSONObject poiObj=pointArray.getJSONObject(i);
							KnowledgePoint point=new KnowledgePoint();
							point.setId(poiObj.getInt("id"));
							point.setName(poiObj.getString("name"));
							point.setAbilityOriginal(poiObj.getInt("abilityOriginal"));
							point.setAbilityUpdate(poiObj.getInt("abilityUpdate"));
							
							poilist.add(point);
						}
						resultmodel.setPointlist(poilist);
						
						Ap.homeworklist_refresh=1;
						
						// Passing resultmodel as an extra requires it to be Serializable or
						// Parcelable; the screen closes once the finish screen starts.
						startActivity(new Intent(HomeworkActivity.this,HomeworkFinish.class)
						.putExtra("model", resultmodel).putExtra("name", model.getName()).putExtra("time", recLen));
						Ap.classinfo_refresh_mine=1;
						finish();
					}catch(Exception e){
						e.getStackTrace();
						e.printStackTrace();
					}
				}else{
					if(submitmap.get("message")!=null){
						showMessageDialog(submitmap.get("message").toString(), false);
					}else{
						showMessageDialog(getString(R.string.backdataerror), false);
					}
				}
				break;
			case 3://多线程提交接口回调
				// Code 3 carries the reply to one saved answer.
				Map<String, Object> submitmap2 = Ap.getMap(msg.obj.toString());
				String submitresult2 = submitmap2.get("result").toString();
				
				if("0".equals(submitresult2)){
					
					// Runs the continuation stored by submitQuestionAnswer; with any other result
					// nothing happens and the page stays where it is.
					onSubmitFinishListener.onFinish();
				}
				break;
			case 8:
				// Code 8 is the favourite reply; result "84" means the question was already a
				// favourite.
				Map<String,Object> fav=Ap.getMap(msg.obj.toString());
				String favorite=fav.get("result").toString();
				if ("0".equals(favorite)) {
					showMessageDialog("添加收藏成功", false);
					// On result "0" the question on screen is marked favourite and the star is set
					// to selected; the page and its answers stay.
					model.getQuestionlist().get(pageCode - 1).setIsFavorite(true);
					setImg( true);
				} else if ("84".equals(favorite)) {
					showMessageDialog("已经收藏过该题目了", false);
				} else {
					showMessageDialog(getString(R.string.backdataerror), false);
				}
				
				break;
			case 9:
				// Every failed or malformed request ends here with the generic error dialog.
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			default:break;
		}
		}
	}
	
	/**
	 * Back is consumed and asks for confirmation, so leaving always goes through showQuitDialog,
	 * which stops the clocks.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { //拦截返回键
		if (keyCode == KeyEvent.KEYCODE_BACK){
			showQuitDialog(); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clears both clocks after super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The clocks repost themselves every second; none may outlive the screen.
		handler.removeCallbacks(runnable);
		// Removes any countdown tick still scheduled.
		handler.removeCallbacks(runnable1);
	}
	
	
	//单选方法
	private OnClickListener singleChoice_listener=new OnClickListener() { //判断单选
		// True/false panel: right stores "1" and wrong stores "0" for the page on screen, and
		// either marks it finished.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chooseright_iv:
				chooseright_iv.setImageResource(R.drawable.hw_choose_right);
				choosewrong_iv.setImageResource(R.drawable.hw_nochoose_wrong);
				// The code holds the page number here; submitResult later replaces it with the
				// question id.
				answerlist.get(pageCode-1).setCode(pageCode);
				answerlist.get(pageCode-1).setAnswer("1");
				answerlist.get(pageCode-1).setFinish(true);
				break;
			case R.id.choosewrong_iv:
				chooseright_iv.setImageResource(R.drawable.hw_nochoose_right);
				choosewrong_iv.setImageResource(R.drawable.hw_choose_wrong);
				answerlist.get(pageCode-1).setCode(pageCode);
				answerlist.get(pageCode-1).setAnswer("0");
				answerlist.get(pageCode-1).setFinish(true);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Single choice: each button stores its letter for the page on screen, marks it finished and
	 * highlights only itself.
	 */
	private OnClickListener singleSele_listener=new OnClickListener() { //选择
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_a:
				answerlist.get(pageCode-1).setCode(pageCode);
				answerlist.get(pageCode-1).setAnswer("a");
				answerlist.get(pageCode-1).setFinish(true);
				select_a.setBackgroundResource(R.drawable.hw_selectedbg);
				select_b.setBackgroundResource(R.drawable.hw_noselectbg);
				select_c.setBackgroundResource(R.drawable.hw_noselectbg);
				select_d.setBackgroundResource(R.drawable.hw_noselectbg);
				break;
			case R.id.select_b:
				answerlist.get(pageCode-1).setCode(pageCode);
				answerlist.get(pageCode-1).setAnswer("b");
				answerlist.get(pageCode-1).setFinish(true);
				select_a.setBackgroundResource(R.drawable.hw_noselectbg);
				select_b.setBackgroundResource(R.drawable.hw_selectedbg);
				select_c.setBackgroundResource(R.drawable.hw_noselectbg);
				select_d.setBackgroundResource(R.drawable.hw_noselectbg);
				break;
			case R.id.select_c:
				answerlist.get(pageCode-1).setCode(pageCode);
				answerlist.get(pageCode-1).setAnswer("c");
				answerlist.get(pageCode-1).setFinish(true);
				select_a.setBackgroundResource(R.drawable.hw_noselectbg);
				select_b.setBackgroundResource(R.drawable.hw_noselectbg);
				select_c.setBackgroundResource(R.drawable.hw_selectedbg);
				select_d.setBackgroundResource(R.drawable.hw_noselectbg);
				break;
			case R.id.select_d:
				answerlist.get(pageCode-1).setCode(pageCode);
				answerlist.get(pageCode-1).setAnswer("d");
				answerlist.get(pageCode-1).setFinish(true);
				select_a.setBackgroundResource(R.drawable.hw_noselectbg);
				select_b.setBackgroundResource(R.drawable.hw_noselectbg);
				select_c.setBackgroundResource(R.drawable.hw_noselectbg);
				select_d.setBackgroundResource(R.drawable.hw_selectedbg);
				break;
			default:
				break;
			}
		}
	};
	
	private void getExtra() {
		// 0 when the intent has no "id" extra; that 0 is then sent to every endpoint.
		_id = getIntent().getIntExtra("id", 0);
	}
	
	/**
	 * 提交单个作业
	 */
	public void submitOne() {
		
		// Sends homeworkId, questionId and answer from the shared fields. A reply starting with
		// "{" goes to the handler as code 3, which runs the stored continuation; anything else
		// goes as code 9.
		if (Ap.isNetworkConnected()) {
			waitingDialog = new WaitingDialog(this);
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						String strUrlPath = getString(R.string.dataservice_homework)+getString(R.string.inter_submitworkone);// 拼接接口请求地址
						Map<String, String> params=new HashMap<String, String>(); //请求参数
						params.put("homeworkId", String.valueOf(_id));
						Ap.Analy_Interface(HomeworkActivity.this, "HomeworkAnswerQuestion");
						// A null or "null" answer is sent as empty text and also written back to
						// the field.
						if (answer == null || "null".equals(answer)) {
							answer = "";
						}
						params.put("answer", answer);
						params.put("questionId", ""+questionId);
						String strResult = Ap.submitPostData(strUrlPath, params, false, true);
						Ap.Analy_Interface(HomeworkActivity.this, "HomeworkAnswerQuestion");
						// 防止意外情况，把返回值打印出来
						Log.w("CK", strResult);
						if(!"".equals(strResult) && strResult!=null && strResult.startsWith("{")){
							waitingDialog.dismiss();
							Message message = Message.obtain();//向主线程MessageHandler发送消息
							message.what = 3;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}else{
							waitingDialog.dismiss();
							Message message = Message.obtain();
							Log.e("HomeworkActivity", "error");
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("HomeworkActivity", "submithw 异常=="+e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "" ;
						messageHandler.sendMessage(message);
					}
				}
			});
			
			t.start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

}
