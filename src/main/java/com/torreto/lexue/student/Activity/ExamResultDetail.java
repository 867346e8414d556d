/*
 * Lists the questions of the result model passed as the serializable "homework" extra, one row
 * each with a right or wrong icon and the question id before its text. Tapping a row opens
 * QuestionAnalysis with the whole model and the row's 1-based position as "which".
 */
package com.torreto.lexue.student.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Model.HomeworkResultModel;
import com.torreto.lexue.student.Model.QuestionModel;
import com.torreto.lexue.student.R;

import java.util.List;

public class ExamResultDetail extends BaseActivity {

    ImageButton im_titlebar_left;
    LinearLayout que_ll;
    HomeworkResultModel resultmodel = new HomeworkResultModel();
    /**
     * Points at the most recently created screen; nothing here clears it.
     */
    public static ExamResultDetail instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The model arrives through the intent, which is already set before super.onCreate; the
        // extra has to be present because onCreate reads its question list directly.
        getExtra();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeworkresultdetail);
        instance = this;
        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        que_ll = (LinearLayout) findViewById(R.id.que_ll);
        CreateList(resultmodel.getQuestionlist());
    }

    private void CreateList(List<QuestionModel> list) {
        for (int i = 0; i < list.size(); i++) {
            View view = CreateItem(list.get(i).getId(), list.get(i).getContent(),
                    list.get(i).isRight(), (i + 1));
            que_ll.addView(view);
        }
    }

    /**
     * The label uses the question's id, while "which" is the row's position, so a third row whose
     * question has id 512 reads "512. …" but sends which = 3.
     */
    private View CreateItem(int _id, String _content, boolean _isRight, final int _num) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.hw_finish_quelist_item, null);
        lp.setMargins(10, 20, 10, 20);
        view.setLayoutParams(lp);
        ImageView isright_iv = (ImageView) view.findViewById(R.id.isright_iv);
        if (_isRight) {
            isright_iv.setImageResource(R.drawable.right_icon);
        } else {
            isright_iv.setImageResource(R.drawable.wrong_icon);
        }
        // Html.fromHtml turns the question's HTML into plain text, dropping the tags before it is
        // shown.
        String quecontent = Html.fromHtml(_content).toString();
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        content_tv.setText(_id + ". " + quecontent);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExamResultDetail.this, QuestionAnalysis.class).putExtra("model", resultmodel).putExtra("which", _num));
            }
        });
        return view;
    }

    private void getExtra() {// 得到传递过来的数据
        resultmodel = (HomeworkResultModel) getIntent().getSerializableExtra("homework");
    }
}
