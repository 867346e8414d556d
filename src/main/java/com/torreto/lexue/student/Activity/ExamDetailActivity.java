/*
 * Runs one exam session: it loads the exam for the id in the launching intent, shows its questions
 * one at a time with an answer panel chosen by question type, and counts elapsed seconds. A worker
 * thread fetches the exam and posts the reply to MessageHandler on the main looper, which builds
 * model, fills answerlist with one blank AnswerModel per question and shows question one. Each
 * move by arrow or confirm button first saves the current answer through submitOne, and only a
 * success reply (message 3) runs the stored OnSubmitFinishListener, which turns the page or, on
 * the last question, opens the submit dialog. Confirming that dialog calls submitHw, whose reply
 * (message 2) opens ExamFinish and closes this screen. pageCode, answerlist, datas, questionId and
 * answer are state shared by the listeners, text watchers and worker threads.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torreto.lexue.student.Adapter.Hw_MultAdapter;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.AnswerModel;
import com.torreto.lexue.student.Model.ExamDetilModel;
import com.torreto.lexue.student.Model.ExamForSubmit;
import com.torreto.lexue.student.Model.ExamModel;
import com.torreto.lexue.student.Model.HomeworkResultModel;
import com.torreto.lexue.student.Model.KnowledgePoint;
import com.torreto.lexue.student.Model.QuestionModel;
import com.torreto.lexue.student.Model.hw_multselect_Item;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses R.layout.homeworkactivity, whose seven answer panels are switched so that only the panel
 * matching the current question's type is visible.
 */
public class ExamDetailActivity extends BaseActivity {
	
	/**
	 * Assigned in onCreate, so it refers to the most recently created exam screen.
	 */
	public static ExamDetailActivity instance=null;
	
	/**
	 * Built in onCreate on the main looper; the worker threads send their results to it as message
	 * 1 (exam loaded), 2 (exam submitted), 3 (one answer saved) or 9 (failure).
	 */
	private Handler messageHandler;
	
	   /**
	    * Progress dialog for network calls; getQuestion shows the one built in onCreate, while
	    * submitHw and submitOne each assign a new instance before showing it.
	    */
	   WaitingDialog waitingDialog;
	    /**
	     * Holds the dialog opened last; every show method overwrites it, and the dialog buttons
	     * call dismiss on this field, so they act on whatever dialog is stored here when clicked.
	     */
	    AlertDialog alertDialog;
	    
	    /**
	     * Exam id from the launching intent; 0 when the extra is missing. Sent as "id" to load and
	     * submit the exam, and as "examId" with each single answer.
	     */
	    private int _id;

	    ImageButton im_titlebar_left;
	    
	    TextView time_tv;
	    TextView page_tv;
	    WebView webview;
	    Button hw_point_tv;
	    
	    //单选题（单选/多选/填空/判断/主观 & webview）
		LinearLayout singlesele_ll;
		LinearLayout multsele_ll;
		LinearLayout multfill_ll;
		LinearLayout singlechoice_ll;
		LinearLayout multchoice_ll;
		LinearLayout singlefill_ll;
		LinearLayout multanswer_ll;
		
		/**
		 * Option buttons for type 0 questions; a click stores the letter "a" to "d" as the current
		 * answer.
		 */
		Button select_a;
		Button select_b;
		Button select_c;
		Button select_d;
		/**
		 * Rows holding options c and d, hidden when a type 0 question has only two or three
		 * options.
		 */
		LinearLayout select_c_ll;
		LinearLayout select_d_ll;
		
		/**
		 * Grid of lettered toggles for type 1 questions, filled from datas through adapter.
		 */
		private GridView grid;
        /**
         * Items of the question on screen, rebuilt by ShowLayout for types 1, 2 and 4; row
         * listeners and getMultFillAnswer/getMultChoiceAnswer look items up by id, so datas must
         * belong to the question currently shown.
         */
        private List<hw_multselect_Item> datas;
        private Hw_MultAdapter adapter;
        /**
         * Container receiving one inflated text row per blank for type 2 questions.
         */
        LinearLayout multfill_listll;

        /**
         * True and false images for type 3; clicks store "1" or "0".
         */
        ImageView chooseright_iv;
        ImageView choosewrong_iv;
        /**
         * Container receiving one true/false row per item for type 4 questions.
         */
        LinearLayout multchoice_listll;
        private Boolean bl = true;
        
        /**
         * Text boxes for types 5 and 6; their watchers copy the text into the current answer.
         */
        EditText singlefill_et;
        EditText multanswer_et;
        /**
         * Arrows that save the current answer and then move one page back or forward.
         */
        ImageView last_btn;
        ImageView next_btn;
        /**
         * Saves the current answer and advances, or ends the exam on the last page.
         */
        Button confirm_btn;
        /**
         * Tapping this area pauses the clock and shows the pause dialog.
         */
        RelativeLayout rl_pause;
        
        //下列变量均为当前题目结果
        private String multselectAnswer = "";
        /**
         * Id of the question whose answer submitOne posts; the button handlers set it together
         * with answer just before calling submitQuestionAnswer, and the worker thread reads both.
         */
        private int questionId;
        private String answer;
        
        /**
         * Loaded exam; its question list is filled only when message 1 is handled, so code
         * indexing it must run after loading.
         */
        ExamDetilModel model = new ExamDetilModel();
        /**
         * 1-based: the shown question and its answer are at index pageCode-1 in the question list
         * and in answerlist.
         */
        private int pageCode = 1;//当前页的index
        /**
         * One entry per question in question order, created by CreateNullAnswer; its code holds
         * the page number while answering and is overwritten with the question id by submitResult.
         */
        private List<AnswerModel> answerlist = new ArrayList<>();//答案list

    	@Override
	    protected void onCreate(Bundle savedInstanceState) {
           // Only reads the intent, so it can run before super.onCreate and the layout.
           getExtra();
            
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeworkactivity);
        
        instance=this;


            // Used by getQuestion; the submit paths replace it with their own instance.
            waitingDialog = new WaitingDialog(this);
            
			im_titlebar_left  = (ImageButton)findViewById(R.id.im_titlebar_left);
			im_titlebar_left.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View arg0)
				{
					// The title bar button and the hardware back key both ask before leaving.
					showQuitDialog();
				}
			});
			
			time_tv = (TextView)findViewById(R.id.time_tv);
			page_tv = (TextView)findViewById(R.id.page_tv);	
			webview = (WebView)findViewById(R.id.webview);	
			hw_point_tv = (Button)findViewById(R.id.hw_point_tv);
			
            
			singlesele_ll = (LinearLayout)findViewById(R.id.singlesele_ll); 
			multsele_ll  = (LinearLayout)findViewById(R.id.multsele_ll);
			multfill_ll = (LinearLayout)findViewById(R.id.multfill_ll); 
			singlechoice_ll = (LinearLayout)findViewById(R.id.singlechoice_ll);
			multchoice_ll  = (LinearLayout)findViewById(R.id.multchoice_ll);
			singlefill_ll = (LinearLayout)findViewById(R.id.singlefill_ll); 
			multanswer_ll = (LinearLayout)findViewById(R.id.multanswer_ll);
			
			select_a = (Button)findViewById(R.id.select_a); 
			select_b = (Button)findViewById(R.id.select_b); 
			select_c = (Button)findViewById(R.id.select_c); 
			select_d = (Button)findViewById(R.id.select_d);
			select_c_ll = (LinearLayout)findViewById(R.id.select_c_ll); 
			select_d_ll = (LinearLayout)findViewById(R.id.select_d_ll); 
			// All four option buttons share one listener that tells them apart by view id.
			select_a.setOnClickListener(singleSele_listener);
			select_b.setOnClickListener(singleSele_listener);
			select_c.setOnClickListener(singleSele_listener); 
			select_d.setOnClickListener(singleSele_listener); 
			
			grid = (GridView)findViewById(R.id.multselectgrid);
			multfill_listll = (LinearLayout)findViewById(R.id.multfill_listll);
			chooseright_iv = (ImageView)findViewById(R.id.chooseright_iv); 
			choosewrong_iv = (ImageView)findViewById(R.id.choosewrong_iv); 
			// Both images share one listener that stores "1" or "0" depending on the view id.
			chooseright_iv.setOnClickListener(singleChoice_listener);
			choosewrong_iv.setOnClickListener(singleChoice_listener);
			multchoice_listll = (LinearLayout)findViewById(R.id.multchoice_listll);
			
			
			singlefill_et = (EditText)findViewById(R.id.singlefill_et);
			multanswer_et = (EditText)findViewById(R.id.multanswer_et); 
			last_btn = (ImageView)findViewById(R.id.last_btn);
			next_btn = (ImageView)findViewById(R.id.next_btn);
			// Question one has no previous page, so the back arrow starts hidden; changeQue sets
			// it on later page changes.
			last_btn.setVisibility(View.INVISIBLE);
			confirm_btn  = (Button)findViewById(R.id.confirm_btn);  
			rl_pause = (RelativeLayout)findViewById(R.id.rl_pause); 

			//考试暂停（暂停计时+弹出暂停对话框）
			rl_pause.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View arg0)
				{
					showContinueDialog("暂停中...");
					// Removing the pending tick freezes recLen; the dialog's continue button
					// restarts the chain by calling runnable.run(), which adds one second at once.
					handler.removeCallbacks(runnable);
				}
			});
			
			//单题页面跳转（调用单题提交接口)
			last_btn.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View arg0)
				{
					// Before the exam has loaded answerlist is empty and the model has no
					// questions, so the click is ignored.
					if (answerlist.isEmpty()) return;
					// questionId and answer are fields because submitOne reads them on its worker
					// thread.
					questionId = model.getQuestionlist().get(pageCode-1).getId();
					answer = answerlist.get(pageCode-1).getAnswer();

					// The page only changes in onFinish, which MessageHandler calls after the
					// server accepts the answer; a failed save keeps the student on the same
					// question.
					submitQuestionAnswer(
							new OnSubmitFinishListener() {
								@Override
								public void onFinish() {
									// Guards page one, so pageCode never drops below 1.
									if(pageCode!=1){
										pageCode--;
										changeQue();
									}
								}
							}
					);
				}
			});
			next_btn.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View arg0)
				{
					// Same guard as the back arrow: no questions, no action.
					if (answerlist.isEmpty()) return;
					questionId = model.getQuestionlist().get(pageCode-1).getId();
					answer = answerlist.get(pageCode-1).getAnswer();

                    submitQuestionAnswer(
                            new OnSubmitFinishListener() {
                                @Override
                                public void onFinish() {
                                    // On the last page the forward action ends the exam instead of
                                    // turning the page; e.g. with 5 questions, pageCode 5 leads to
                                    // submitResult while pageCode 3 moves to 4.
                                    if(pageCode==model.getQuestionlist().size()){
                                        submitResult();//最后一题结束考试
                                    }else{//点击下一题
                                        pageCode++;
                                        changeQue();
                                    }
                                }
                            }
                    );

				}
			});
			
			//完成
			confirm_btn.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View arg0)
				{
					// Behaves like the forward arrow: save this answer, then advance, or finish on
					// the last page.
					if (answerlist.isEmpty()) return;
					questionId = model.getQuestionlist().get(pageCode-1).getId();
					answer = answerlist.get(pageCode-1).getAnswer();

					submitQuestionAnswer(
							new OnSubmitFinishListener() {
								@Override
								public void onFinish() {
                                    if(pageCode==model.getQuestionlist().size()){
                                        submitResult();//结束考试
                                    }else{//点击下一题
                                        pageCode++;
                                        changeQue();
                                    }
								}
							}
					);
				}
			});

            // Bound to the main looper so message handling, which touches views, runs on the UI
            // thread although the messages come from worker threads.
            Looper mMainLooper = Looper.getMainLooper();	
		    messageHandler = new MessageHandler(mMainLooper);
            // Loading starts after every view and listener exists, because the reply handler
            // writes to them.
            getQuestion();
	    }

	//点击确定后，提交当前题
	private OnSubmitFinishListener onSubmitFinishListener;
	/**
	 * Continuation run once the server has accepted the current question's answer.
	 */
	public interface OnSubmitFinishListener {
		public void onFinish();
	}
	/**
	 * Stores the continuation before starting the request so the reply handler can find it;
	 * questionId and answer must already be set.
	 */
	private void submitQuestionAnswer(OnSubmitFinishListener listener){
		this.onSubmitFinishListener = listener;
		submitOne();//调单题提交接口
	}

	//结束考试
    private void submitResult(){
        // Collects the 1-based numbers of unfinished questions: with four questions where the
        // second and fourth are unfinished, notfinishcode becomes "2,4".
        String notfinishcode = "";//返回未做完的当前题
        for (int i=0;i<answerlist.size();i++){
            Log.e("","answerlist" + i + "=====" + answerlist.get(i).getAnswer());
            if(!answerlist.get(i).isFinish()){
                if ("".equals(notfinishcode)){
                    notfinishcode = notfinishcode + (i+1);
                }else{
                    notfinishcode = notfinishcode + "," +(i+1);
                }
            }
        }

        // Replaces each stored page number with the question id, since the answer string is keyed
        // by id; relies on answerlist and the question list having the same length and order.
        for (int j=0;j<answerlist.size();j++){
            answerlist.get(j).setCode(model.getQuestionlist().get(j).getId());
        }

        // When every answer is finished no string is built here; showSubmitDialog builds it from
        // answerlist after confirmation.
        if("".equals(notfinishcode)){//全部答案都填写完毕
            showSubmitDialog("","");
        }else{
            String answerStr = "";
            for (int i=0;i<answerlist.size();i++) {
                String asStr;
                // Empty, null and "null" answers all become empty text; e.g. ids 101 and 102 with
                // answers "a" and null give "101:a|102:".
                if ("".equals(answerlist.get(i).getAnswer()) || answerlist.get(i).getAnswer()==null || "null".equals(answerlist.get(i).getAnswer())) {
                    asStr="";
                }else{
                    asStr=answerlist.get(i).getAnswer();
                }
                if ("".equals(answerStr)) {
                    answerStr = answerStr + answerlist.get(i).getCode() + ":" + asStr;
                } else {
                    answerStr = answerStr + "|" + answerlist.get(i).getCode() + ":" + asStr;
                }
            }
            Log.e("","answerStr=====" + answerStr);

            // The prompt names the unfinished questions before the standard confirmation text.
            showSubmitDialog("第" + notfinishcode + "题还没有做完。\n",answerStr);
        }
    }

   	 /**
   	  * Formats seconds as hh:mm:ss with each part zero-padded to two digits; e.g. 3725 gives h=1,
   	  * temp=125, d=2, s=5, so "01:02:05", while 125 takes the else branch and gives "00:02:05".
   	  * Hours of 100 or more print with three digits.
   	  */
   	 public static String cal(int second) {
		int h = 0;
		int d = 0;
		int s = 0;
		int temp = second % 3600;
		if (second > 3600) {
			h = second / 3600;
			if (temp != 0) {
				if (temp > 60) {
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
			String hstr,dstr,sstr;
			if (h<10) {
				hstr = "0"+h;
			}else{
				hstr = "" + h;
			}
			if (d<10) {
				dstr = "0"+d;
			}else{
				dstr = "" + d;
			}
			if (s<10) {
				sstr = "0"+s;
			}else{
				sstr = "" + s;
			}
			return hstr + ":" + dstr + ":" + sstr;
	}

	
    /**
     * Shown while paused: the cancel button is hidden and outside touches do not close it, so the
     * continue button is the way back, and it resumes the clock.
     */
    private void showContinueDialog(String content){
    	
        alertDialog = new AlertDialog.Builder(this).create();  
        alertDialog.show();  
        alertDialog.setCanceledOnTouchOutside(false);

        Window window = alertDialog.getWindow();    
 
        // The custom layout is set after show(), because the dialog installs its own content when
        // it is first shown and would replace a layout set earlier.
        window.setContentView(R.layout.messagedialog);    
  
        Button cancle_btn = (Button)window.findViewById(R.id.cancle_btn);
        cancle_btn.setVisibility(View.GONE);
        TextView content_tv = (TextView)window.findViewById(R.id.content_tv);    
        content_tv.setText(content); 
        Button confirm_btn = (Button)window.findViewById(R.id.confirm_btn); 
        confirm_btn.setText("继续");
        confirm_btn.setOnClickListener(new View.OnClickListener()
        {				
			@Override
			public void onClick(View arg0)
			{
				alertDialog.dismiss(); 
			    runnable.run();
			}
		});
  
    }

	//考试时间
    private int recLen = 0;     
    /**
     * Created on the UI thread during field initialisation, so the ticks run on the main thread
     * where time_tv can be updated. recLen above is the elapsed seconds, shown in time_tv and
     * passed to ExamFinish as "time".
     */
    Handler handler = new Handler(); 
    /**
     * Each run adds one second, redraws time_tv and schedules itself again 1000 ms later, so the
     * clock keeps ticking until removeCallbacks is called on pause, on submit confirmation or in
     * onDestroy.
     */
    Runnable runnable = new Runnable() {     
        @Override     
        public void run() { 
            recLen++;
            time_tv.setText("" + cal(recLen));   
            handler.postDelayed(this, 1000);  
        }  
		public void stop() {
            handler.removeCallbacks(runnable);
        }
    };  
    

	/**
	 * Shows the panel for the 0-based question index which and restores its state from
	 * writedcontent, the stored answer string. Each type branch hides the other six panels; types
	 * 1, 2 and 4 rebuild datas for the new question.
	 */
	private void ShowLayout(int which,String writedcontent) {
		 // 0单选题  1多选题  2多空填空题 3判断题 4多选判断 5单空主观题 6多空主观题 7连线
		
		 if(model.getQuestionlist().get(which).getType()==0){//0单选题
			    singlesele_ll.setVisibility(View.VISIBLE);
				multsele_ll.setVisibility(View.GONE);
				multfill_ll.setVisibility(View.GONE); 
				singlechoice_ll.setVisibility(View.GONE);
				multchoice_ll.setVisibility(View.GONE);
				singlefill_ll.setVisibility(View.GONE);
				multanswer_ll.setVisibility(View.GONE);

				//选项个数2-4个
				if(model.getQuestionlist().get(which).getOptionCount()==3){
					select_c_ll.setVisibility(View.VISIBLE);
					select_d_ll.setVisibility(View.GONE);
				}else if(model.getQuestionlist().get(which).getOptionCount()==2){
					select_c_ll.setVisibility(View.GONE);
					select_d_ll.setVisibility(View.GONE);
				}else{
					select_c_ll.setVisibility(View.VISIBLE);
					select_d_ll.setVisibility(View.VISIBLE);
				}
				
				//单选选中状态
				if("".equals(writedcontent) || writedcontent == null || "null".equals(writedcontent)){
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
				
			}else if(model.getQuestionlist().get(which).getType()==1){//1多选题
				singlesele_ll.setVisibility(View.GONE);
				multsele_ll.setVisibility(View.VISIBLE);
				multfill_ll.setVisibility(View.GONE);
				singlechoice_ll.setVisibility(View.GONE);
				multchoice_ll.setVisibility(View.GONE);
				singlefill_ll.setVisibility(View.GONE);
				multanswer_ll.setVisibility(View.GONE);
				
				
				// Letters a to i are assigned by position, so only the first nine options get a
				// letter.
				datas = new ArrayList<hw_multselect_Item>();  
				for (int i = 0; i < model.getQuestionlist().get(which).getOptionCount(); i++)
				{
					hw_multselect_Item tempItem = new  hw_multselect_Item();  
					tempItem.setId(i);
					tempItem.setSelect(false);
					if(i==0) tempItem.setContent("a");
					else if(i==1) tempItem.setContent("b");
					else if(i==2) tempItem.setContent("c");
					else if(i==3) tempItem.setContent("d");
					else if(i==4) tempItem.setContent("e");
					else if(i==5) tempItem.setContent("f");
					else if(i==6) tempItem.setContent("g");
					else if(i==7) tempItem.setContent("h");
					else if(i==8) tempItem.setContent("i");
					datas.add(tempItem);
				}
				// Preselection uses contains, so a stored "a,c" marks items a and c.
				if(!("".equals(writedcontent) || writedcontent == null)){
					for (int i = 0; i < datas.size(); i++)
					{
						if(writedcontent.contains(datas.get(i).getContent())){
							datas.get(i).setSelect(true);
						}
					}
				}
				// Column count is the option count capped at four; e.g. 3 options give 3 columns,
				// 6 options give 4 columns over two rows.
				if(datas.size()<4){
					grid.setNumColumns(datas.size());
				}else{
					grid.setNumColumns(4);
				}
				adapter = new Hw_MultAdapter(this, datas);  
		        grid.setAdapter(adapter); 
		        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		        
		        // A tap only flips the item's flag and redraws the grid; getMultSelectAnswer turns
		        // the flags into the answer string.
		        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						hw_multselect_Item tempItem = datas.get(position);
						
						tempItem.setSelect(!tempItem.isSelect());
						
						adapter.notifyDataSetChanged();
					}
				});
				
			}else if(model.getQuestionlist().get(which).getType()==2){//2多空填空题
				singlesele_ll.setVisibility(View.GONE);
				multsele_ll.setVisibility(View.GONE);
				multfill_ll.setVisibility(View.VISIBLE);
				singlechoice_ll.setVisibility(View.GONE);
				multchoice_ll.setVisibility(View.GONE);
				singlefill_ll.setVisibility(View.GONE);
				multanswer_ll.setVisibility(View.GONE);
				
				// One item per blank with null content, so a blank never filled reads as empty
				// when the rows are built.
				datas = new ArrayList<hw_multselect_Item>();  
				for (int i = 0; i < model.getQuestionlist().get(which).getOptionCount(); i++)
				{
					hw_multselect_Item tempItem = new  hw_multselect_Item();  
					tempItem.setId(i);
					tempItem.setContent(null);
					datas.add(tempItem);
				}
				if(!("".equals(writedcontent) || writedcontent == null)){
					// Stored answers are parsed only when they contain a comma; split with limit
					// -1 keeps trailing empty fields, so "3,," yields "3", "" and "", and a "null"
					// field restores a null item.
					if(writedcontent.contains(",")){
						String[] stringArr = writedcontent.split(",", -1);
					    for(int i=0;i<datas.size() && i<stringArr.length;i++){
							if("null".equals(stringArr[i])){
								datas.get(i).setContent(null);
							}else{
								datas.get(i).setContent(stringArr[i]);
							}
					    }
					}
				}
				// Rows are rebuilt from datas, carrying over the restored texts.
				createFilllist(datas);
				
			}else if(model.getQuestionlist().get(which).getType()==3){//3判断题
				singlesele_ll.setVisibility(View.GONE);
				multsele_ll.setVisibility(View.GONE);
				multfill_ll.setVisibility(View.GONE);
				singlechoice_ll.setVisibility(View.VISIBLE);
				multchoice_ll.setVisibility(View.GONE);
				singlefill_ll.setVisibility(View.GONE);
				multanswer_ll.setVisibility(View.GONE);
				
				// "1" lights the true mark; any other non-empty value lights the false mark.
				if("".equals(writedcontent) || writedcontent == null || "null".equals(writedcontent)){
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
				
			}else if(model.getQuestionlist().get(which).getType()==4){//4多选判断
				singlesele_ll.setVisibility(View.GONE);
				multsele_ll.setVisibility(View.GONE);
				multfill_ll.setVisibility(View.GONE);
				singlechoice_ll.setVisibility(View.GONE);
				multchoice_ll.setVisibility(View.VISIBLE);
				singlefill_ll.setVisibility(View.GONE);
				multanswer_ll.setVisibility(View.GONE);
				
				// Restored the same way as type 2, each row's content ending up "1", "0", empty or
				// null.
				datas = new ArrayList<hw_multselect_Item>();  
				for (int i = 0; i < model.getQuestionlist().get(which).getOptionCount(); i++)
				{
					hw_multselect_Item tempItem = new  hw_multselect_Item();  
					tempItem.setId(i);
					tempItem.setContent(null);
					datas.add(tempItem);
				}
				if(!("".equals(writedcontent) || writedcontent == null)){
					if(writedcontent.contains(",")){
						String[] stringArr = writedcontent.split(",", -1);
					    for(int i=0;i<datas.size() && i<stringArr.length;i++){
							if("null".equals(stringArr[i])){
								datas.get(i).setContent(null);
							}else{
								datas.get(i).setContent(stringArr[i]);
							}
					    }
					}
				}
				createChoicelist(datas);
				
            }else if(model.getQuestionlist().get(which).getType()==5){//5单空主观题
				singlesele_ll.setVisibility(View.GONE);
				multsele_ll.setVisibility(View.GONE);
				multfill_ll.setVisibility(View.GONE);
				singlechoice_ll.setVisibility(View.GONE);
				multchoice_ll.setVisibility(View.GONE);
				singlefill_ll.setVisibility(View.VISIBLE);
				multanswer_ll.setVisibility(View.GONE);
				
				// A stored answer refills the box; otherwise it is cleared so the previous
				// question's text does not stay visible.
				if(!("".equals(writedcontent) || writedcontent == null)){
					singlefill_et.setText(writedcontent);
				}else{
					singlefill_et.setText(null);
				}
				
				// Each edit writes the box text into the current answer; emptying the box clears
				// the answer and marks it unfinished.
				singlefill_et.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {	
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
				
			}else if(model.getQuestionlist().get(which).getType()==6){//6多空主观题
				singlesele_ll.setVisibility(View.GONE);
				multsele_ll.setVisibility(View.GONE);
				multfill_ll.setVisibility(View.GONE);
				singlechoice_ll.setVisibility(View.GONE);
				multchoice_ll.setVisibility(View.GONE);
				singlefill_ll.setVisibility(View.GONE);
				multanswer_ll.setVisibility(View.VISIBLE);
				
				// Same restore rule as the single box: stored text, or an empty box.
				if(!("".equals(writedcontent) || writedcontent == null)){
					multanswer_et.setText(writedcontent);
				}else{
					multanswer_et.setText("");
				}
				
				// Each edit writes the text into the current answer; empty text marks it
				// unfinished.
				multanswer_et.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {		
						if(!"".equals(multanswer_et.getText().toString())){
							answerlist.get(pageCode-1).setCode(pageCode);
							answerlist.get(pageCode-1).setAnswer(multanswer_et.getText().toString());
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
				
            }else if(model.getQuestionlist().get(which).getType()==7){//7连线
				//暂无
			}    
		
	}
	/**
	 * Removes all old rows first, so switching questions never leaves rows from the previous one.
	 */
	private void createFilllist(List<hw_multselect_Item> list)
	{
		multfill_listll.removeAllViews();
		
		for (int i = 0; i < list.size(); i++)
		{
			View view = CreateItem(list.get(i).getId(),list.get(i).getContent());
			multfill_listll.addView(view);
		}
	}
	/**
	 * Inflates one blank row labelled with its 1-based number (id 0 shows "1") and pre-filled with
	 * the stored text; each edit passes the item id and new text to getMultFillAnswer.
	 */
	private View CreateItem(final int _id,final String _content){
		// Both dimensions MATCH_PARENT with 10-pixel margins on every side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(this).inflate(R.layout.hw_multfill_item,null);
		lp.setMargins(10, 10, 10, 10);
		view.setLayoutParams(lp);
		
		final EditText content_et = (EditText)view.findViewById(R.id.et);
		TextView id_tv = (TextView)view.findViewById(R.id.id_tv);
		id_tv.setText(String.valueOf(_id+1));
		// Text is set before the watcher is added, so restoring a stored value does not count as
		// an edit.
		content_et.setText(_content);
		
		content_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {		
				getMultFillAnswer(_id,content_et.getText().toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return view;
	}
	/**
	 * Removes all old rows first, then adds one true/false row per item of the current question.
	 */
	private void createChoicelist(List<hw_multselect_Item> list){
		multchoice_listll.removeAllViews();
		
		for (int i = 0; i < list.size(); i++)
		{
			View view = CreateMultChoiceItem(list.get(i).getId(),list.get(i).getContent());
			multchoice_listll.addView(view);
		}
	}
	/**
	 * Inflates one true/false row labelled with its 1-based number and showing the stored choice;
	 * taps pass the item id with "1" or "0" to getMultChoiceAnswer.
	 */
	private View CreateMultChoiceItem(final int _id,final String _content){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(this).inflate(R.layout.hw_multchoice_item,null);
		lp.setMargins(10, 10, 10, 10);
		view.setLayoutParams(lp);
		
		TextView id_tv = (TextView)view.findViewById(R.id.id_tv);
		id_tv.setText(String.valueOf(_id+1));
		final ImageView chooseright_iv = (ImageView)view.findViewById(R.id.chooseright_iv); 
		final ImageView choosewrong_iv = (ImageView)view.findViewById(R.id.choosewrong_iv); 
		
		// The equals calls are on the literals, so a null _content is handled without an exception
		// before the null test is reached.
		if("".equals(_content) || "null".equals(_content) || _content == null){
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
		
		// Each row captures its own pair of images in final locals, so a tap changes only that
		// row.
		chooseright_iv.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View arg0)
			{
				chooseright_iv.setImageResource(R.drawable.hw_choose_right);
				choosewrong_iv.setImageResource(R.drawable.hw_nochoose_wrong);
				
				getMultChoiceAnswer(_id,"1");
			}
		});
		
		choosewrong_iv.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View arg0)
			{
				chooseright_iv.setImageResource(R.drawable.hw_nochoose_right);
				choosewrong_iv.setImageResource(R.drawable.hw_choose_wrong);
				
				getMultChoiceAnswer(_id,"0");
			}
		});

		
		return view;
	}
	
	/**
	 * Handles the type 3 pair: the true mark stores "1", the false mark "0", both marking the
	 * answer finished; code holds the page number until submitResult replaces it.
	 */
	private View.OnClickListener singleChoice_listener = new View.OnClickListener()
	{						
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{				
			case R.id.chooseright_iv:
				chooseright_iv.setImageResource(R.drawable.hw_choose_right);
				choosewrong_iv.setImageResource(R.drawable.hw_nochoose_wrong);
				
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
				
			}
		}
	};
	
	/**
	 * Stores the chosen letter as the current answer, marks it finished and highlights only that
	 * button.
	 */
	private View.OnClickListener singleSele_listener = new View.OnClickListener()
	{						
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{				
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
				
			}
		}
	};
	
	/**
	 * Redraws the screen for pageCode after it has changed; the keyboard is hidden first so it
	 * does not stay open over a panel without text input.
	 */
	private void changeQue(){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
            	imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            
			// Forward is hidden on the last page and back on the first; with a single question
			// both are hidden.
			if(pageCode==model.getQuestionlist().size()){
				next_btn.setVisibility(View.INVISIBLE);
				if(pageCode==1){
					last_btn.setVisibility(View.INVISIBLE);
				}else{
					last_btn.setVisibility(View.VISIBLE);
				}
			}else{
				next_btn.setVisibility(View.VISIBLE);
				
				if(pageCode==1){
					last_btn.setVisibility(View.INVISIBLE);
				}else{
					last_btn.setVisibility(View.VISIBLE);
				}
			}
			page_tv.setText(pageCode+"/"+model.getQuestionlist().size());
			// The question itself is a page loaded into the web view from the question's url.
			webview.loadUrl(model.getQuestionlist().get(pageCode-1).getUrl());
			hw_point_tv.setText(model.getQuestionlist().get(pageCode-1).getPointname());
			// Passes the stored answer so the panel shows what was entered before the student left
			// this page.
			ShowLayout(pageCode-1,answerlist.get(pageCode-1).getAnswer());
	}
	
	/**
	 * Adds one unfinished AnswerModel per question in question order. For types 1, 2 and 4 the
	 * answer is optionCount-1 commas, e.g. 3 options give ",,", so ShowLayout's split for types 2
	 * and 4 yields one empty field per option; other types keep AnswerModel's default answer.
	 */
	private void CreateNullAnswer(){
		for (int i = 0; i < model.getQuestionlist().size(); i++){
		    final QuestionModel question = model.getQuestionlist().get(i);
		    AnswerModel ansmodel = new AnswerModel();
		    switch (question.getType()){
            case 1: //1多选题
                StringBuilder builder1 = new StringBuilder();
                for (int j = 0; j < question.getOptionCount(); j++) {
                    if (builder1.length() > 0) {
                        builder1.append(",");
                    }
                    builder1.append("");
                }
                ansmodel.setAnswer(builder1.toString());
                break;
            case 2: //2多空填空题
                StringBuilder builder2 = new StringBuilder();
                for (int j = 0; j < question.getOptionCount(); j++) {
                    if (builder2.length() > 0) {
                        builder2.append(",");
                    }
                    builder2.append("");
                }
                ansmodel.setAnswer(builder2.toString());
                break;
            case 4: //4多选判断
                StringBuilder builder4 = new StringBuilder();
                for (int j = 0; j < question.getOptionCount(); j++) {
                    if (builder4.length() > 0) {
                        builder4.append(",");
                    }
                    builder4.append("");
                }
                ansmodel.setAnswer(builder4.toString());
                break;
            }

		    ansmodel.setFinish(false);
			answerlist.add(ansmodel);
		}

	}
	/**
	 * Joins the letters of selected grid items with commas in grid order, e.g. a and c selected
	 * give "a,c"; with nothing selected the answer is cleared and marked unfinished. Reads datas,
	 * so it applies only while a type 1 question is shown.
	 */
	public void getMultSelectAnswer(){
		multselectAnswer = "";
		for (int i = 0; i < datas.size(); i++)
		{
			if(datas.get(i).isSelect()){
				if("".equals(multselectAnswer)){
					multselectAnswer = multselectAnswer + datas.get(i).getContent();
				}else{
					multselectAnswer = multselectAnswer + "," + datas.get(i).getContent();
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
		
		Log.e("","multselectAnswer=====" + multselectAnswer);
		
	}
	/**
	 * Writes the edited text into the item with the given id, then rebuilds the whole answer from
	 * every item. A null item concatenates as "null", which leaves the answer unfinished: blanks
	 * "3" and null give "3,null", while "3" and "5" give "3,5", finished.
	 */
	private void getMultFillAnswer(int id,String content){
		String multfillAnswer = "";
		for (int i = 0; i < datas.size(); i++)
		{
			if(id == datas.get(i).getId()){
				datas.get(i).setContent(content);
			}
		}
		for (int i = 0; i < datas.size(); i++)
		{
			if("".equals(multfillAnswer)){
				multfillAnswer = multfillAnswer + datas.get(i).getContent();
			}else{
				multfillAnswer = multfillAnswer + "," + datas.get(i).getContent();
			}
			if("".equals(datas.get(i).getContent())){
				multfillAnswer = multfillAnswer + " ";
			}
		}
		// Unfinished when the string is empty, contains an empty field ",," or contains "null";
		// the string is stored in either case.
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
	 * Same joining as getMultFillAnswer with "1" or "0" per row: rows answered 1 and 0 with a
	 * third untouched give "1,0,null", unfinished, while "1,0,1" is finished.
	 */
	private void getMultChoiceAnswer(int id,String content){
		String multChoiceAnswer = "";
		for (int i = 0; i < datas.size(); i++)
		{
			if(id == datas.get(i).getId()){
				datas.get(i).setContent(content);
			}
		}
		for (int i = 0; i < datas.size(); i++)
		{
			if("".equals(multChoiceAnswer)){
				multChoiceAnswer = multChoiceAnswer + datas.get(i).getContent();
			}else{
				multChoiceAnswer = multChoiceAnswer + "," + datas.get(i).getContent();
			}
			if("".equals(datas.get(i).getContent())){
				multChoiceAnswer = multChoiceAnswer + " ";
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
     * Fetches the exam on a worker thread when a network is available; otherwise no request is
     * made and the network dialog offers the settings.
     */
    private void getQuestion(){
    	
        if (Ap.isNetworkConnected())
        {
        	waitingDialog.show();
            // The request runs off the main thread; view updates wait for the message handler.
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                    	
                        String strUrlPath =
                        		getString(R.string.dataservice_homework) +
        			        	getString(R.string.inter_getexamdetail);
                        
                        Map<String, String> params = new HashMap<String, String>();
			            params.put("id", ""+_id);
			            
			            Log.i("FJFJFJ",""+_id);
			            					
                        String strResult = Ap.submitPostData(strUrlPath, params,false,true);
                        
                        Ap.Analy_Interface(ExamDetailActivity.this,"HomeworkGetExamDetail");
            
                        // Only a non-empty body starting with "{" counts as a reply; anything
                        // else, or any exception, is reported as message 9.
                        if (!"".equals(strResult) && null != strResult && strResult.startsWith("{"))
                        {
                        	Gson gson = new Gson();
                        	ExamForSubmit submit = gson.fromJson(strResult, ExamForSubmit.class);
                        	
                        	waitingDialog.dismiss();
                        	
                        	// The raw body goes to the main thread as message 1, where it is
                        	// parsed again with Ap.getMap.
                        	Message message = Message.obtain();
		                    message.what = 1;
		                    message.obj = strResult;
		                    messageHandler.sendMessage(message);
                        }
                        else
                        {
                        	waitingDialog.dismiss();
                        	
                        	Message message = Message.obtain();
		                    message.what = 9;
		                    message.obj = "";
		                    messageHandler.sendMessage(message);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        
                        waitingDialog.dismiss();
                        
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
        else
        {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }
    /**
     * Runs on the main looper and dispatches worker results by what: 1 builds the exam and shows
     * question one, 2 opens the result screen, 3 resumes navigation after a saved answer, 9 shows
     * a data error.
     */
    class MessageHandler extends Handler
    {
        public MessageHandler(Looper looper)
        {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg)
        {        
            // After the student has left, only the final submission's reply is still handled: it
            // marks the list for reload and opens the result.
            if (isFinishing() && msg.what != 2) return;
            switch (msg.what)
            {
            case 1:{
				// A result of "0" means success; the exam data is in value as a JSON string.
				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();

				if ("0".equals(result)) {
					String value = map.get("value").toString();

					try {
						JSONObject obj = new JSONObject(value);

						model.setId(obj.getInt("id"));//作业编号
						model.setName(obj.getString("name"));//作业名称
						model.setLevel(obj.getInt("level"));
						model.setSubject(obj.getInt("subject"));
						model.setTotalcount(obj.getInt("questionTotal"));
						model.setDate(obj.getString("date"));
						model.setQuestionFinish(obj.getInt("questionFinish"));//已完成题数

						// A missing or null avatar becomes an empty string; the other parent
						// fields are required, and a missing one throws into the catch, leaving
						// the exam unloaded with no message shown.
						JSONObject senderobj = obj.getJSONObject("parent");

						ExamModel.ParentBean sender = new ExamModel.ParentBean();
						sender.setId(senderobj.getInt("id"));
						sender.setRealName(senderobj.getString("realName"));
						sender.setGender(senderobj.getInt("gender"));						
						if (!senderobj.isNull("avatar")) {
							sender.setAvatar(senderobj.getString("avatar"));
						}else{
							sender.setAvatar("");
						}

						model.setParent(sender);
                        
						model.getId();//作业编号
						model.getName();//作业名称
						
						JSONArray quesArray = obj.getJSONArray("questions");
						List<QuestionModel> quelist = new ArrayList<>();

						// Every question needs id, content, url, type, level, optionCount and a
						// point object with id and name.
						for (int i = 0; i < quesArray.length(); i++) {
							JSONObject queObj = quesArray.getJSONObject(i);
							QuestionModel que = new QuestionModel();
							que.setId(queObj.getInt("id"));
							que.setContent(queObj.getString("content"));
							que.setUrl(queObj.getString("url"));							
							que.setType(queObj.getInt("type"));
							que.setLevel(queObj.getInt("level"));
							que.setOptionCount(queObj.getInt("optionCount"));
							
							JSONObject pointobj = queObj.getJSONObject("point");
							que.setPointid(pointobj.getInt("id"));
							que.setPointname(pointobj.getString("name"));
							
							quelist.add(que);
						}

						model.setQuestionlist(quelist);
						
						// Question one is drawn here directly rather than through changeQue, with
						// an empty stored answer; the back arrow was already hidden in onCreate.
						page_tv.setText("1/"+model.getQuestionlist().size());
						if(model.getQuestionlist().size()==1){
							next_btn.setVisibility(View.INVISIBLE);
						}else{
							next_btn.setVisibility(View.VISIBLE);
						}
						webview.getSettings().setDefaultTextEncodingName("utf-8");  //设置编码格式
						webview.getSettings().setJavaScriptEnabled(true);  
						webview.loadUrl(model.getQuestionlist().get(0).getUrl());
						hw_point_tv.setText(model.getQuestionlist().get(0).getPointname());
						ShowLayout(0,"");
						// Blank answers are created after the first panel is shown; from here on
						// answerlist matches the question list and the navigation buttons stop
						// ignoring clicks.
						CreateNullAnswer();

						Log.e("","作业类型=====" + model.getType() + " // 0-普通,1-定期,2-限时 ");
						// The clock runs only when the model's type is 0; otherwise the time view
						// is hidden and recLen stays 0.
						if(model.getType()==0){//Integer	0-普通,1-定期,2-限时
							time_tv.setVisibility(View.VISIBLE);
							// run() is called directly, so the clock shows "00:00:01" at once and
							// then ticks every second.
							runnable.run();
						}else{
							time_tv.setVisibility(View.GONE);
						}
							
					} catch (Exception e) {
						e.getStackTrace();
						e.printStackTrace();
					}
				}				
				else{
					// A non-success reply shows the server's message when one is present, else the
					// generic data error.
					if(map.get("message") != null){
	                	ExamDetailActivity.this.showMessageDialog(map.get("message").toString(),false);
		            }else{
		            	ExamDetailActivity.this.showMessageDialog(getString(R.string.backdataerror),false);
		            }
				}
				break;
            }
           
            case 2:{
				Map<String, Object> submitmap = Ap.getMap(msg.obj.toString());
				String submitresult = submitmap.get("result").toString();
				
				if ("0".equals(submitresult)) {
					String value = submitmap.get("value").toString();
					
					try {
						JSONObject obj = new JSONObject(value);
						HomeworkResultModel resultmodel = new HomeworkResultModel();
						
						// The result holds accuracy, time and ranking, the answered questions with
						// correctness and both answers, and the knowledge points with ability
						// before and after.
						resultmodel.setAccuracy(obj.getDouble("accuracy"));
						resultmodel.setTime(obj.getInt("time"));
						resultmodel.setRanking(obj.getInt("ranking"));
						
						JSONArray quesArray = obj.getJSONArray("questions");
						List<QuestionModel> quelist = new ArrayList<>();
						
						for(int i = 0;i < quesArray.length(); i++){   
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
						
						JSONArray pointArray = obj.getJSONArray("points");
						List<KnowledgePoint> poilist = new ArrayList<>();
						
						for(int i = 0;i < pointArray.length(); i++){   
							JSONObject poiObj = pointArray.getJSONObject(i);
							KnowledgePoint point = new KnowledgePoint();
							point.setId(poiObj.getInt("id"));
							point.setName(poiObj.getString("name"));
							point.setAbilityOriginal(poiObj.getInt("abilityOriginal"));
							point.setAbilityUpdate(poiObj.getInt("abilityUpdate"));
							
							poilist.add(point);
						}
						resultmodel.setPointlist(poilist);
						
						// Flags the homework list for reload, sets result code 9 with examstatus 1
						// for the caller, opens ExamFinish with the result, exam name, elapsed
						// seconds and id, then closes this screen.
						Ap.homeworklist_refresh = 1;
						Intent intent = new Intent();
						intent.putExtra("examstatus", 1);
						setResult(9,intent); 
						startActivity(new Intent(ExamDetailActivity.this,ExamFinish.class).putExtra("model", resultmodel).
								putExtra("name", model.getName()).
								putExtra("time", recLen).
								putExtra("id", _id));
                        
						finish();
						
					} catch (Exception e) {
						e.getStackTrace();
						e.printStackTrace();
					}	
				}				
				else{
					if(submitmap.get("message") != null){
	                	ExamDetailActivity.this.showMessageDialog(submitmap.get("message").toString(),false);
		            }else{
		            	ExamDetailActivity.this.showMessageDialog(getString(R.string.backdataerror),false);
		            }
				}
				break;
            }

            case 3:{
                Map<String, Object> submitmap = Ap.getMap(msg.obj.toString());
                String submitresult = submitmap.get("result").toString();

                if ("0".equals(submitresult)) {
                    // Runs the stored continuation only on success; on any other result the page
                    // stays where it is and no message is shown.
                    onSubmitFinishListener.onFinish();
                }
                break;
            }

            case 9:
            	// Failure of any of the three requests ends here with the same generic data error
            	// dialog.
            	ExamDetailActivity.this.showMessageDialog(getString(R.string.backdataerror),false);
            	break;

            }
        }
    }
    
    /**
     * An empty tips means every question is finished; the answer string is then rebuilt from
     * answerlist on confirm, otherwise ansStr from submitResult is used.
     */
    private void showSubmitDialog(String tips,final String ansStr){
    	
        alertDialog = new AlertDialog.Builder(this).create();  
        alertDialog.show(); 

        Window window = alertDialog.getWindow();    
 
        window.setContentView(R.layout.messagedialog);    
  
        TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
        content_tv.setText(tips+getString(R.string.confirm_submithomework)); 
        final Button confirm_btn = (Button)window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button)window.findViewById(R.id.cancle_btn);
        
        confirm_btn.setOnClickListener(new View.OnClickListener()
        {				
			@Override
			public void onClick(View arg0)
			{
				alertDialog.dismiss();  
				// The clock stops only on confirm, so recLen passed on to ExamFinish is the time
				// at confirmation; cancelling leaves it running.
				handler.removeCallbacks(runnable);

				if("".equals(tips)){//全都做完了
					String answerStr = "";
					for (int i=0;i<answerlist.size();i++) {
						if ("".equals(answerStr)) {
							// Joins "code:answer" pairs with "|"; e.g. codes 101 and 102 with
							// answers "a" and "1" give "101:a|102:1".
							answerStr = answerStr + answerlist.get(i).getCode() + ":" + answerlist.get(i).getAnswer();
						} else {
							answerStr = answerStr + "|" + answerlist.get(i).getCode() + ":" + answerlist.get(i).getAnswer();
						}
					}
					Log.e("","全答了 // answerStr=====" + answerStr);
					submitHw(answerStr);
				}else{//没做完
					Log.e("","没完成 // answerStr=====" + ansStr);
					Log.e("AK", "++"+ansStr+"++");
					submitHw(ansStr);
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
     * Posts the exam id as "id" to the submit address, passing an extra 30000 argument that the
     * other posts omit; a valid reply becomes message 2, anything else message 9.
     */
    private void submitHw(String answercontent){
    	
        if (Ap.isNetworkConnected())
        {  		
        	waitingDialog = new WaitingDialog(this); 
        	waitingDialog.show();
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {                	
                    try
                    {
                    	
                        String strUrlPath =
                        		getString(R.string.dataservice_homework) +
        			        	getString(R.string.inter_submitexam);
                        
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", String.valueOf(_id));
                        
                        String strResult = Ap.submitPostData(strUrlPath, params,false,true,30000);
                        Ap.Analy_Interface(ExamDetailActivity.this,"HomeworkFinishExam");
                        
                        if (!"".equals(strResult) && null != strResult && strResult.startsWith("{"))
                        {
                        	waitingDialog.dismiss();
                        	
                        	Message message = Message.obtain();
		                    message.what = 2;
		                    message.obj = strResult;
		                    messageHandler.sendMessage(message);
                        }
                        else
                        {
                        	waitingDialog.dismiss();
                        	
                        	Message message = Message.obtain();
		                    message.what = 9;
		                    message.obj = "";
		                    messageHandler.sendMessage(message);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        
                        waitingDialog.dismiss();
                        
                        Log.e("HomeworkActivity", "submithw 异常==" + e.getLocalizedMessage());
                        
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            
            t.start();
        }
        else
        {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }
    
    /**
     * isNetwork turns the dialog into a network prompt: cancel is shown and confirm opens the
     * settings through Ap.openNetworkConfig; otherwise a single button just closes it.
     */
    private void showMessageDialog(String content,boolean isNetwork){
    	
        alertDialog = new AlertDialog.Builder(this).create();  
        alertDialog.show();  

        Window window = alertDialog.getWindow();    
 
        window.setContentView(R.layout.messagedialog);    
  
        TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
        content_tv.setText(content); 
        Button confirm_btn = (Button)window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button)window.findViewById(R.id.cancle_btn);
        
        if(isNetwork){
        	cancle_btn.setVisibility(View.VISIBLE);
        	confirm_btn.setText("设置网络");
        }
        else{
        	cancle_btn.setVisibility(View.GONE);
        	confirm_btn.setText("确认");
        }
        
        confirm_btn.setOnClickListener(new View.OnClickListener()
        {				
			@Override
			public void onClick(View arg0)
			{
				if(isNetwork){
					alertDialog.dismiss();  
					Ap.openNetworkConfig(ExamDetailActivity.this);   
				}else{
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
     * Confirm closes the screen with finish() without submitting the exam; cancel only closes the
     * dialog.
     */
    private void showQuitDialog(){
    	
        alertDialog = new AlertDialog.Builder(this).create();  
        alertDialog.show();  

        Window window = alertDialog.getWindow();    
 
        window.setContentView(R.layout.messagedialog);    
  
        TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
        content_tv.setText(getString(R.string.confirm_quithomework));
        Button confirm_btn = (Button)window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button)window.findViewById(R.id.cancle_btn);
        
        confirm_btn.setOnClickListener(new View.OnClickListener()
        {				
			@Override
			public void onClick(View arg0)
			{
				alertDialog.dismiss();  
                finish();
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
     * Back shows the quit dialog and takes the key; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {   
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the tick chain so the runnable no longer updates time_tv once the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
    
    /**
     * Reads the exam id; 0 when the intent has no "id" extra.
     */
    private void getExtra(){
		Intent intent = this.getIntent();
		
		_id = intent.getIntExtra("id", 0);
		
	}
    
    /**
     * Saves one answer: posts examId, questionId and answer from the fields set by the button
     * handlers. A valid reply becomes message 3, whose success calls the stored continuation; any
     * other body or an exception becomes message 9.
     */
    public void submitOne(){
    	
        if (Ap.isNetworkConnected())
        {
        	waitingDialog = new WaitingDialog(this);
        	waitingDialog.show();
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
        				String strUrlPath =
        						getString(R.string.dataservice_homework) +
        					    getString(R.string.inter_submitexamone);

        				Map<String, String> params = new HashMap<String, String>();
        				params.put("examId", String.valueOf(_id));

   		            	Ap.Analy_Interface(ExamDetailActivity.this, "HomeworkAnswerExamQuestion");

   						// null and the text "null" are sent as an empty answer; this rewrites the
   						// field itself, so later reads also see "".
   						if (answer==null || "null".equals(answer)){
   							answer = "";
   						}
						params.put("answer", answer);
   						params.put("questionId", "" + questionId);

						String strResult = Ap.submitPostData(strUrlPath, params,false,true);
   							Ap.Analy_Interface(ExamDetailActivity.this, "HomeworkSubmit");
   							// Same validity rule as the other requests: non-empty and starting
   							// with "{".
   							if (!"".equals(strResult) && null != strResult && strResult.startsWith("{")){
								waitingDialog.dismiss();

								Message message = Message.obtain();
								message.what = 3;
								message.obj = strResult;
								messageHandler.sendMessage(message);
   							}else{
                            	waitingDialog.dismiss();
                            	
                            	Message message = Message.obtain();
                        		Log.e("HomeworkActivity","error");
    		                    message.what = 9;
    		                    message.obj = "";
    		                    messageHandler.sendMessage(message);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();

                            waitingDialog.dismiss();

                            Log.e("HomeworkActivity", "submithw 异常==" + e.getLocalizedMessage());

                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }
                   }
            });
            
            t.start();
        }
        else
        {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    	
    }
    
}
