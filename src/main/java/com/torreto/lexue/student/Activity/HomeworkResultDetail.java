/*
 * Lists the questions of one homework result. The result arrives as a Serializable "homework"
 * extra, which getExtra reads before super.onCreate. CreateList adds one inflated row per
 * question, with a right or wrong icon and the question text stripped of HTML. Tapping a row opens
 * QuestionAnalysis with the whole model and that question's 1-based number.
 */
package com.torreto.lexue.student.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Model.HomeworkResultModel;
import com.torreto.lexue.student.Model.QuestionModel;
import com.torreto.lexue.student.R;

import java.util.List;

public class HomeworkResultDetail extends BaseActivity {
	public static HomeworkResultDetail instance = null;
	
	HomeworkResultModel resultmodel = new HomeworkResultModel();
	
	ImageButton im_titlebar_left;
	LinearLayout que_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Replaces the field's initial empty model with the one from the Intent, before the rows
		// are built.
		getExtra();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworkresultdetail);
		instance = this;
		
		im_titlebar_left = (ImageButton)findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		que_ll = (LinearLayout)findViewById(R.id.que_ll);
		CreateList(resultmodel.getQuestionlist());
	}
	
	private void CreateList(List<QuestionModel> list) {
		for (int i = 0; i < list.size(); i++) {
			View view = CreateItem(list.get(i).getId(), list.get(i).getContent(),
					list.get(i).isRight(),i+1);
			que_ll.addView(view);
		}
	}
	
	private View CreateItem(int _id,String _content,boolean _isRight,final int _num) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(this).inflate(
				R.layout.hw_finish_quelist_item, null);
		// Sets 10 px margins on the sides and 20 px above and below each row.
		lp.setMargins(10, 20, 10, 20);
		view.setLayoutParams(lp);
		
		ImageView isright_iv = (ImageView)view.findViewById(R.id.isright_iv);
		if (_isRight) {
			isright_iv.setImageResource(R.drawable.right_icon);
		}else {
			isright_iv.setImageResource(R.drawable.wrong_icon);
		}
		
		// fromHtml parses the markup, and toString drops its styling, so only plain text is shown.
		String quecontent = Html.fromHtml(_content).toString();
		Log.wtf("QUESTION", quecontent);
		TextView content_tv = (TextView)view.findViewById(R.id.content_tv);
		content_tv.setText(quecontent);
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeworkResultDetail.this,
						QuestionAnalysis.class).putExtra("model", resultmodel)
						.putExtra("which", _num));
			}
		});
		return view;
	}

	private void getExtra() {
		resultmodel = (HomeworkResultModel)getIntent().getSerializableExtra("homework");
	}
}
