/*
 * Fills a bookcase screen with the homework books at list positions 18 to 26, read from a JSON
 * string held by the host MainActivity. onCreateView looks up the nine cover slots, their class
 * labels and their unfinished-count badges, then calls initData. initData parses the JSON with
 * Gson and turns the homework count into a number of filled slots, then calls show. show loads
 * covers with Glide, writes class labels and calls showRedPoint for the badges. A tap on a
 * homework cover goes through onClick to getParams, which starts HomeworkList_New; the free slot
 * right after the last homework, when there is one, opens ExamsActivity instead.
 */
package com.torreto.lexue.student.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torreto.lexue.student.Activity.ExamsActivity;
import com.torreto.lexue.student.Activity.HomeworkList_New;
import com.torreto.lexue.student.Activity.MainActivity;
import com.torreto.lexue.student.Model.BooksModel;
import com.torreto.lexue.student.R;

/**
 * Acts as its own click listener for homework covers, so one onClick serves every filled homework
 * slot and tells the slots apart by view id, while the exam slot gets a separate anonymous
 * listener. The view fields are set once in onCreateView. model and size are set in initData. The
 * four int fields are overwritten by getParams on each tap.
 */
public class ThirdFragment extends Fragment implements View.OnClickListener{
    /**
     * Host activity, cast once in onCreateView; initData reads its bookStr field, so the fragment
     * only works inside MainActivity, and any other host fails that cast with a
     * ClassCastException.
     */
    private MainActivity mMainActivity;
    /**
     * Slot 1 is held as an ImageButton while slots 2 to 9 are ImageViews; both take the same Glide
     * loads and click listeners, since ImageButton is a subclass of ImageView.
     */
    private ImageButton ibBook1;
    private ImageView ibBook2,ibBook3,ibBook4,ibBook5,ibBook6,ibBook7,ibBook8,ibBook9;
    /**
     * Class-name labels under slots 1 to 9; show gives each filled homework slot the class_bg
     * background and that homework's class name, and leaves the labels of exam and empty slots as
     * the layout sets them.
     */
    private TextView tv_1,tv_2,tv_3,tv_4,tv_5,tv_6,tv_7,tv_8,tv_9;
    /**
     * Red-dot images of the per-slot badges; showRedPoint always sets each one's visibility
     * together with the tv_text view of the same number.
     */
    private ImageView iv_red1,iv_red2,iv_red3,iv_red4,iv_red5,iv_red6,iv_red7,iv_red8,iv_red9;
    /**
     * Holds the full homework count only briefly: initData overwrites it with the number of
     * homework slots on this shelf, 0 to 9, and that value picks the case in show.
     */
    private int size;
    /**
     * Badge number views, paired with iv_red1..iv_red9 by slot number; showRedPoint writes the
     * unfinished count into one only when that count is 1 or more.
     */
    private TextView tv_text1, tv_text2, tv_text3, tv_text4, tv_text5, tv_text6, tv_text7, tv_text8, tv_text9;
    /**
     * Class id of the last tapped homework, written by getParams; together with bookId and
     * bookIndex it is sent as an extra to HomeworkList_New, and it keeps that value after the
     * activity starts.
     */
    private  int id ;
    private  int bookId;
    private  int bookIndex;
    /**
     * Unfinished count of the last tapped homework, set by getParams; it is stored here but is not
     * one of the intent extras.
     */
    private int unfinish;

    /**
     * Parsed homework data, set by initData and read by show, showRedPoint and getParams. Each of
     * them indexes the homework list directly from 18 upward, so they all rely on the slot count
     * that initData derived from this same list.
     */
    BooksModel model;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getActivity returns the attached host here, because onCreateView runs while the fragment
        // is attached to its activity.
        mMainActivity = (MainActivity) getActivity();
        // Inflated with no parent, so the view is not attached to container at this point; the
        // fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.sec_bookcase, null);
        // Every lookup must follow the inflate above and come before initData, because show and
        // showRedPoint write to these fields as soon as initData runs.
        ibBook1 = (ImageButton) view.findViewById(R.id.ib_book1);
        // Slots 2 to 9 are cast to ImageView, matching their field types; the ids follow the slot
        // numbers ib_book1..ib_book9 that onClick switches on.
        ibBook2 = (ImageView) view.findViewById(R.id.ib_book2);
        ibBook3 = (ImageView) view.findViewById(R.id.ib_book3);
        ibBook4 = (ImageView) view.findViewById(R.id.ib_book4);
        ibBook5 = (ImageView) view.findViewById(R.id.ib_book5);
        ibBook6 = (ImageView) view.findViewById(R.id.ib_book6);
        ibBook7 = (ImageView) view.findViewById(R.id.ib_book7);
        ibBook8 = (ImageView) view.findViewById(R.id.ib_book8);
        ibBook9 = (ImageView) view.findViewById(R.id.ib_book9);
        // Labels tv_1..tv_9 line up with covers ib_book1..ib_book9 by number: show writes label N
        // for the same homework whose cover it loads into slot N.
        tv_1= (TextView) view.findViewById(R.id.tv_cls1);
        tv_2= (TextView) view.findViewById(R.id.tv_cls2);
        tv_3= (TextView) view.findViewById(R.id.tv_cls3);
        tv_4= (TextView) view.findViewById(R.id.tv_cls4);
        tv_5= (TextView) view.findViewById(R.id.tv_cls5);
        tv_6= (TextView) view.findViewById(R.id.tv_cls6);
        tv_7= (TextView) view.findViewById(R.id.tv_cls7);
        tv_8= (TextView) view.findViewById(R.id.tv_cls8);
        tv_9= (TextView) view.findViewById(R.id.tv_cls9);
        //红点
        iv_red1 = (ImageView) view.findViewById(R.id.iv_red1);
        iv_red2 = (ImageView) view.findViewById(R.id.iv_red2);
        iv_red3 = (ImageView) view.findViewById(R.id.iv_red3);
        iv_red4 = (ImageView) view.findViewById(R.id.iv_red4);
        iv_red5 = (ImageView) view.findViewById(R.id.iv_red5);
        iv_red6 = (ImageView) view.findViewById(R.id.iv_red6);
        iv_red7 = (ImageView) view.findViewById(R.id.iv_red7);
        iv_red8 = (ImageView) view.findViewById(R.id.iv_red8);
        iv_red9 = (ImageView) view.findViewById(R.id.iv_red9);
        // Badge text views, looked up like the red dots; they pair with iv_red1..iv_red9 by
        // number.
        tv_text1 = (TextView) view.findViewById(R.id.tv_text1);
        tv_text2 = (TextView) view.findViewById(R.id.tv_text2);
        tv_text3 = (TextView) view.findViewById(R.id.tv_text3);
        tv_text4 = (TextView) view.findViewById(R.id.tv_text4);
        tv_text5 = (TextView) view.findViewById(R.id.tv_text5);
        tv_text6 = (TextView) view.findViewById(R.id.tv_text6);
        tv_text7 = (TextView) view.findViewById(R.id.tv_text7);
        tv_text8 = (TextView) view.findViewById(R.id.tv_text8);
        // With this line all 36 view fields are set, nine covers, nine labels, nine dots and nine
        // badge texts; no other method looks views up.
        tv_text9 = (TextView) view.findViewById(R.id.tv_text9);


        // Runs only after every view field is set, because initData may go on to show and
        // showRedPoint, which use them all; the shelf is filled before the view is returned.
        initData();
        return view;
    }





    /**
     * Parses the shared book string and decides how many homework slots this shelf fills. A count
     * below 18 leaves the layout as inflated, with no covers loaded and no listeners set; 18 to 27
     * give 0 to 9 homework slots; 28 or more are held at 9.
     */
    public void initData() {
        // bookStr must already hold the homework JSON when the view is created; in this class
        // initData runs only from onCreateView, so a later change to bookStr shows only after the
        // view is made again.
        String book = mMainActivity.bookStr;
        Gson gson =new Gson();
        // Gson maps the JSON onto BooksModel; a null string gives a null model, which the check
        // below skips.
        model = gson.fromJson(book, BooksModel.class);
        // Without a model the method stops here and every slot keeps its layout state, with no
        // listeners.
        if (model != null) {
             // getValue and getHomeworks must be non-null once a model exists, or this line
             // throws; the count taken here is the only bound show and getParams rely on.
             size = model.getValue().getHomeworks().size();
             // This shelf shows homeworks 18..26; the slot after the last book opens the exams page
             if (size >= 18 && size <= 27) {
                 // Subtracting 18 turns the count into homework slots: 18 gives 0, so slot 1 holds
                 // only the exam book; 22 gives 4, with homeworks 18..21 in slots 1..4 and exams
                 // in slot 5; 27 gives 9, all slots homeworks.
                 size = size - 18;
                 show();
             }else if (size >=28){
                 // Nine is the slot limit, so 30 homeworks take the same path as 27 and show the
                 // same nine books.
                 size = 9;
                 show();
             }
        }

    }

    /**
     * Lays out the shelf for the slot count in size. For k from 0 to 8 it fills slots 1..k with
     * homeworks 18..17+k and puts the exam book in slot k+1; for 9 it fills all nine slots with
     * homeworks. Each case sets listeners, then loads covers, then writes labels, then calls
     * showRedPoint with k. Slots past the last one used keep their layout state.
     */
    public void show(){
        switch (size){
            // Exactly 18 homeworks: none falls on this shelf, so only the exam book shows, in slot
            // 1, with no label and no badge.
            case 0:
            // A view keeps a single click listener, so the anonymous listener set two lines below
            // replaces this one, and a tap on slot 1 opens ExamsActivity rather than reaching
            // onClick.
            ibBook1.setOnClickListener(this);
            // book_test is the local drawable used as the exam book cover in every case that has
            // an exam slot.
            Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook1);
            ibBook1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exam listener starts ExamsActivity with a plain intent and passes no
                    // homework data.
                    startActivity(new Intent(getActivity(),ExamsActivity.class));
                }
            });
            break;
            // 19 homeworks: homework 18 in slot 1, exam book in slot 2.
            case 1:
            ibBook1.setOnClickListener(this);
            // The cover string is parsed into a Uri and Glide loads it asynchronously, tied to the
            // host activity's lifecycle through Glide.with; index 18 exists because this case
            // needs 19 homeworks.
            Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(18).getBook().getCover())).into(ibBook1);
            // The exam book sits directly after the single homework, in slot 2.
            Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook2);
            ibBook2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(),ExamsActivity.class));
                }
            });
            // Only homework slots get the class_bg background, so the exam slot's label keeps its
            // layout look.
            tv_1.setBackgroundResource(R.drawable.class_bg);
            tv_1.setText(model.getValue().getHomeworks().get(18).getClas().getName());
            // The badge count passed equals the homework slot count, so the exam slot never gets a
            // badge.
            showRedPoint(1);
            break;
            // 20 homeworks: 18 and 19 in slots 1 and 2, exam book in slot 3. Cases 3 to 7 repeat
            // this pattern, each adding one homework slot and moving the exam book one slot right.
            case 2:
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(18).getBook().getCover())).into(ibBook1);
                // Index 19 exists because case 2 is reached only with exactly 20 homeworks,
                // indexes 0..19.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(19).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook3);
                ibBook3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                // Label N takes the class name of homework 17 + N, here 18 for slot 1 and 19 for
                // slot 2.
                tv_1.setText(model.getValue().getHomeworks().get(18).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(19).getClas().getName());
                showRedPoint(2);
                break;
            // 21 homeworks: 18..20 in slots 1..3, exam book in slot 4.
            case 3:
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(18).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(19).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(20).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook4);
                ibBook4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(18).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(19).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(20).getClas().getName());
                showRedPoint(3);
                break;
            // 22 homeworks: 18..21 in slots 1..4, exam book in slot 5.
            case 4:
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(18).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(19).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(20).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(21).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook5);
                ibBook5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(18).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(19).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(20).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(21).getClas().getName());
                showRedPoint(4);
                break;
            // 23 homeworks: 18..22 in slots 1..5, exam book in slot 6.
            case 5:
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                ibBook5.setOnClickListener(this);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(18).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(19).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(20).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(21).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(22).getBook().getCover())).into(ibBook5);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook6);
                ibBook6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(18).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(19).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(20).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(21).getClas().getName());
                tv_5.setBackgroundResource(R.drawable.class_bg);
                tv_5.setText(model.getValue().getHomeworks().get(22).getClas().getName());
                showRedPoint(5);
                break;
            // 24 homeworks: 18..23 in slots 1..6, exam book in slot 7.
            case 6:
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                ibBook5.setOnClickListener(this);
                ibBook6.setOnClickListener(this);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(18).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(19).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(20).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(21).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(22).getBook().getCover())).into(ibBook5);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(23).getBook().getCover())).into(ibBook6);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook7);
                ibBook7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(18).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(19).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(20).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(21).getClas().getName());
                tv_5.setBackgroundResource(R.drawable.class_bg);
                tv_5.setText(model.getValue().getHomeworks().get(22).getClas().getName());
                tv_6.setBackgroundResource(R.drawable.class_bg);
                tv_6.setText(model.getValue().getHomeworks().get(23).getClas().getName());
                showRedPoint(6);
                break;
            // 25 homeworks: 18..24 in slots 1..7, exam book in slot 8.
            case 7:
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                ibBook5.setOnClickListener(this);
                ibBook6.setOnClickListener(this);
                ibBook7.setOnClickListener(this);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(18).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(19).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(20).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(21).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(22).getBook().getCover())).into(ibBook5);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(23).getBook().getCover())).into(ibBook6);
                // With 25 homeworks the last index is 24, the cover placed in slot 7.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(24).getBook().getCover())).into(ibBook7);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook8);
                ibBook8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(18).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(19).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(20).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(21).getClas().getName());
                tv_5.setBackgroundResource(R.drawable.class_bg);
                tv_5.setText(model.getValue().getHomeworks().get(22).getClas().getName());
                tv_6.setBackgroundResource(R.drawable.class_bg);
                tv_6.setText(model.getValue().getHomeworks().get(23).getClas().getName());
                tv_7.setBackgroundResource(R.drawable.class_bg);
                tv_7.setText(model.getValue().getHomeworks().get(24).getClas().getName());
                showRedPoint(7);
                break;
            // Reached with 26 homeworks. Homeworks 18..25 go in slots 1..8 and exams in slot 9.
            case 8:
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                ibBook5.setOnClickListener(this);
                ibBook6.setOnClickListener(this);
                ibBook7.setOnClickListener(this);
                // Slot 9 does not get this fragment as listener here, since it holds the exam
                // book; its anonymous listener is set below.
                ibBook8.setOnClickListener(this);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(18).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(19).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(20).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(21).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(22).getBook().getCover())).into(ibBook5);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(23).getBook().getCover())).into(ibBook6);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(24).getBook().getCover())).into(ibBook7);
                // Index 25 is the last homework here, since 26 homeworks means indexes 0..25.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(25).getBook().getCover())).into(ibBook8);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook9);
                ibBook9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(18).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(19).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(20).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(21).getClas().getName());
                tv_5.setBackgroundResource(R.drawable.class_bg);
                tv_5.setText(model.getValue().getHomeworks().get(22).getClas().getName());
                tv_6.setBackgroundResource(R.drawable.class_bg);
                tv_6.setText(model.getValue().getHomeworks().get(23).getClas().getName());
                tv_7.setBackgroundResource(R.drawable.class_bg);
                tv_7.setText(model.getValue().getHomeworks().get(24).getClas().getName());
                tv_8.setBackgroundResource(R.drawable.class_bg);
                tv_8.setText(model.getValue().getHomeworks().get(25).getClas().getName());
                showRedPoint(8);
                break;
            // Reached with 27 homeworks, or with 28 or more after the cap in initData. All nine
            // slots hold homeworks 18..26, and no slot opens the exam page; any homework past
            // index 26 is not shown on this shelf.
            case 9:
                // All nine covers route through onClick, so ib_book9 reaches getParams(26) in this
                // case only.
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                ibBook5.setOnClickListener(this);
                ibBook6.setOnClickListener(this);
                ibBook7.setOnClickListener(this);
                ibBook8.setOnClickListener(this);
                ibBook9.setOnClickListener(this);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(18).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(19).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(20).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(21).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(22).getBook().getCover())).into(ibBook5);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(23).getBook().getCover())).into(ibBook6);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(24).getBook().getCover())).into(ibBook7);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(25).getBook().getCover())).into(ibBook8);
                // Index 26 must exist, which holds because this case is reached only with 27 or
                // more homeworks.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(26).getBook().getCover())).into(ibBook9);
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(18).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(19).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(20).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(21).getClas().getName());
                tv_5.setBackgroundResource(R.drawable.class_bg);
                tv_5.setText(model.getValue().getHomeworks().get(22).getClas().getName());
                tv_6.setBackgroundResource(R.drawable.class_bg);
                tv_6.setText(model.getValue().getHomeworks().get(23).getClas().getName());
                tv_7.setBackgroundResource(R.drawable.class_bg);
                tv_7.setText(model.getValue().getHomeworks().get(24).getClas().getName());
                tv_8.setBackgroundResource(R.drawable.class_bg);
                tv_8.setText(model.getValue().getHomeworks().get(25).getClas().getName());
                tv_9.setBackgroundResource(R.drawable.class_bg);
                tv_9.setText(model.getValue().getHomeworks().get(26).getClas().getName());
                // Nine is the largest case showRedPoint handles, covering badges for homeworks
                // 18..26.
                showRedPoint(9);
                break;
            // initData only passes 0 to 9, so this branch runs only if show is called with another
            // size, and then the shelf stays unchanged.
            default:
                break;
        }
    }

    /**
     * Handles taps on homework covers only: each filled homework slot has this fragment as
     * listener, while exam slots carry their own anonymous listener and never reach here. An id
     * other than the nine covers matches no case, and the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        // The view id picks the slot and the slot picks the homework index, matching the indexes
        // show loaded, so the cover tapped and the homework opened agree.
        switch (v.getId()){

            // Slot 1 is homework 18, the first one on this shelf.
            case R.id.ib_book1:
                getParams(18);
                break;
            case R.id.ib_book2:
                getParams(19);
                break;
            case R.id.ib_book3:
                getParams(20);
                break;
            case R.id.ib_book4:
                getParams(21);
                break;
            case R.id.ib_book5:
                getParams(22);
                break;
            case R.id.ib_book6:
                getParams(23);
                break;
            case R.id.ib_book7:
                getParams(24);
                break;
            case R.id.ib_book8:
                getParams(25);
                break;
            // Slot 9 is homework 26, reachable only after show ran case 9 and set this listener on
            // ib_book9.
            case R.id.ib_book9:
                getParams(26);
                break;
        }
    }

    /**
     * Sets the unfinished-count badge for each of the first `bookCount` slots, slot N from
     * homework 17 + N, as show() places them. A count of 1 or more shows
     * both the red dot and the number. A count of 0 or less hides both with INVISIBLE, which still
     * keeps their space in the layout, so the shelf does not shift. An argument of 0, or anything
     * outside 1..9, changes no badge.
     */
    private void showRedPoint(int bookCount) {
        // Each case repeats the badge step for slots 1..bookCount, always in slot order. Badges
        // past slot bookCount keep their layout state.
        switch (bookCount){
            // One homework slot: badge 1 from homework 18.
            case 1:
                // The count is read from the model on each call, so the badge shows the data
                // parsed in initData.
                int count1 = model.getValue().getHomeworks().get(18).getUnfinish();
                if ( count1 >= 1 ){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    // String.valueOf writes the full count, so 12 shows as "12", with no cap or
                    // shortening.
                    tv_text1.setText(String.valueOf(count1));
                }else{
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                break;
            // All cases of one switch share a single block scope in Java, so each case needs its
            // own local names such as count1_1 and count2; the steps are those of case 1 with slot
            // 2 added.
            case 2:
                int count1_1 = model.getValue().getHomeworks().get(18).getUnfinish();
                if ( count1_1 >= 1 ){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_1));
                }else{
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                // Slot 2 reads homework 19.
                int count2 = model.getValue().getHomeworks().get(19).getUnfinish();
                if ( count2 >= 1 ){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2));
                }else{
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                break;
            // Three homework slots: badges 1..3 from homeworks 18..20.
            case 3:
                int count1_2 = model.getValue().getHomeworks().get(18).getUnfinish();
                if ( count1_2 >= 1 ){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_2));
                }else{
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_2 = model.getValue().getHomeworks().get(19).getUnfinish();
                if ( count2_2 >= 1 ){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_2));
                }else{
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                // Slot 3 reads homework 20.
                int count3_2 = model.getValue().getHomeworks().get(20).getUnfinish();
                if ( count3_2 >= 1 ){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_2));
                }else{
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                break;
            // Four homework slots: badges 1..4 from homeworks 18..21.
            case 4:
                int count1_3 = model.getValue().getHomeworks().get(18).getUnfinish();
                if ( count1_3 >= 1 ){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_3));
                }else{
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_3 = model.getValue().getHomeworks().get(19).getUnfinish();
                if ( count2_3 >= 1 ){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_3));
                }else{
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_3 = model.getValue().getHomeworks().get(20).getUnfinish();
                if ( count3_3 >= 1 ){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_3));
                }else{
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                // Slot 4 reads homework 21.
                int count4_3 = model.getValue().getHomeworks().get(21).getUnfinish();
                if ( count4_3 >= 1 ){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_3));
                }else{
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                break;
            // Five homework slots: badges 1..5 from homeworks 18..22.
            case 5:
                int count1_4 = model.getValue().getHomeworks().get(18).getUnfinish();
                if ( count1_4 >= 1 ){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_4));
                }else{
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_4 = model.getValue().getHomeworks().get(19).getUnfinish();
                if ( count2_4 >= 1 ){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_4));
                }else{
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_4 = model.getValue().getHomeworks().get(20).getUnfinish();
                if ( count3_4 >= 1 ){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_4));
                }else{
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_4 = model.getValue().getHomeworks().get(21).getUnfinish();
                if ( count4_4 >= 1 ){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_4));
                }else{
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                // Slot 5 reads homework 22.
                int count5_4 = model.getValue().getHomeworks().get(22).getUnfinish();
                if ( count5_4 >= 1 ){
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_4));
                }else{
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);
                }
                break;
            // Six homework slots: badges 1..6 from homeworks 18..23.
            case 6:
                int count1_5 = model.getValue().getHomeworks().get(18).getUnfinish();
                if ( count1_5 >= 1 ){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_5));
                }else{
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_5 = model.getValue().getHomeworks().get(19).getUnfinish();
                if ( count2_5 >= 1 ){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_5));
                }else{
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_5 = model.getValue().getHomeworks().get(20).getUnfinish();
                if ( count3_5 >= 1 ){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_5));
                }else{
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_5 = model.getValue().getHomeworks().get(21).getUnfinish();
                if ( count4_5 >= 1 ){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_5));
                }else{
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                int count5_5 = model.getValue().getHomeworks().get(22).getUnfinish();
                if ( count5_5 >= 1 ){
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_5));
                }else{
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);
                }
                // Slot 6 reads homework 23.
                int count6_5 = model.getValue().getHomeworks().get(23).getUnfinish();
                if ( count6_5 >= 1 ){
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count6_5));
                }else{
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);
                }
                break;
            // Seven homework slots: badges 1..7 from homeworks 18..24.
            case 7:
                int count1_6 = model.getValue().getHomeworks().get(18).getUnfinish();
                if ( count1_6 >= 1 ){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_6));
                }else{
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_6 = model.getValue().getHomeworks().get(19).getUnfinish();
                if ( count2_6 >= 1 ){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_6));
                }else{
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_6 = model.getValue().getHomeworks().get(20).getUnfinish();
                if ( count3_6 >= 1 ){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_6));
                }else{
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_6 = model.getValue().getHomeworks().get(21).getUnfinish();
                if ( count4_6 >= 1 ){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_6));
                }else{
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                int count5_6 = model.getValue().getHomeworks().get(22).getUnfinish();
                if ( count5_6 >= 1 ){
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_6));
                }else{
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);
                }
                int count6_6 = model.getValue().getHomeworks().get(23).getUnfinish();
                if ( count6_6 >= 1 ){
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count6_6));
                }else{
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);
                }
                // Slot 7 reads homework 24.
                int count7_6 = model.getValue().getHomeworks().get(24).getUnfinish();
                if ( count7_6 >= 1 ){
                    iv_red7.setVisibility(View.VISIBLE);
                    tv_text7.setVisibility(View.VISIBLE);
                    tv_text7.setText(String.valueOf(count7_6));
                }else{
                    iv_red7.setVisibility(View.INVISIBLE);
                    tv_text7.setVisibility(View.INVISIBLE);
                }
                break;
            // Eight homework slots, used with 26 homeworks: badges 1..8 from homeworks 18..25,
            // while badge 9, under the exam book, stays as the layout sets it.
            case 8:
                int count1_7 = model.getValue().getHomeworks().get(18).getUnfinish();
                if ( count1_7 >= 1 ){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_7));
                }else{
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_7 = model.getValue().getHomeworks().get(19).getUnfinish();
                if ( count2_7 >= 1 ){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_7));
                }else{
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_7 = model.getValue().getHomeworks().get(20).getUnfinish();
                if ( count3_7 >= 1 ){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_7));
                }else{
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_7 = model.getValue().getHomeworks().get(21).getUnfinish();
                if ( count4_7 >= 1 ){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_7));
                }else{
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                int count5_7 = model.getValue().getHomeworks().get(22).getUnfinish();
                if ( count5_7 >= 1 ){
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_7));
                }else{
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);
                }
                int count6_7 = model.getValue().getHomeworks().get(23).getUnfinish();
                if ( count6_7 >= 1 ){
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count6_7));
                }else{
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);
                }
                int count7_7 = model.getValue().getHomeworks().get(24).getUnfinish();
                if ( count7_7 >= 1 ){
                    iv_red7.setVisibility(View.VISIBLE);
                    tv_text7.setVisibility(View.VISIBLE);
                    tv_text7.setText(String.valueOf(count7_7));
                }else{
                    iv_red7.setVisibility(View.INVISIBLE);
                    tv_text7.setVisibility(View.INVISIBLE);
                }
                // Slot 8 reads homework 25.
                int count8_7 = model.getValue().getHomeworks().get(25).getUnfinish();
                if ( count8_7 >= 1 ){
                    iv_red8.setVisibility(View.VISIBLE);
                    tv_text8.setVisibility(View.VISIBLE);
                    tv_text8.setText(String.valueOf(count8_7));
                }else{
                    iv_red8.setVisibility(View.INVISIBLE);
                    tv_text8.setVisibility(View.INVISIBLE);
                }
                break;
            // All nine slots: badges 1..9 from homeworks 18..26.
            case 9:
                int count1_8 = model.getValue().getHomeworks().get(18).getUnfinish();
                if ( count1_8 >= 1 ){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_8));
                }else{
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_8 = model.getValue().getHomeworks().get(19).getUnfinish();
                if ( count2_8 >= 1 ){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_8));
                }else{
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_8 = model.getValue().getHomeworks().get(20).getUnfinish();
                if ( count3_8 >= 1 ){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_8));
                }else{
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_8 = model.getValue().getHomeworks().get(21).getUnfinish();
                if ( count4_8 >= 1 ){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_8));
                }else{
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                int count5_8 = model.getValue().getHomeworks().get(22).getUnfinish();
                if ( count5_8 >= 1 ){
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_8));
                }else{
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);
                }
                int count6_8 = model.getValue().getHomeworks().get(23).getUnfinish();
                if ( count6_8 >= 1 ){
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count6_8));
                }else{
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);
                }
                int count7_8 = model.getValue().getHomeworks().get(24).getUnfinish();
                if ( count7_8 >= 1 ){
                    iv_red7.setVisibility(View.VISIBLE);
                    tv_text7.setVisibility(View.VISIBLE);
                    tv_text7.setText(String.valueOf(count7_8));
                }else{
                    iv_red7.setVisibility(View.INVISIBLE);
                    tv_text7.setVisibility(View.INVISIBLE);
                }
                int count8_8 = model.getValue().getHomeworks().get(25).getUnfinish();
                if ( count8_8 >= 1 ){
                    iv_red8.setVisibility(View.VISIBLE);
                    tv_text8.setVisibility(View.VISIBLE);
                    tv_text8.setText(String.valueOf(count8_8));
                }else{
                    iv_red8.setVisibility(View.INVISIBLE);
                    tv_text8.setVisibility(View.INVISIBLE);
                }
                // Slot 9 reads homework 26, the highest index this shelf touches.
                int count9_8 = model.getValue().getHomeworks().get(26).getUnfinish();
                if ( count9_8 >= 1 ){
                    iv_red9.setVisibility(View.VISIBLE);
                    tv_text9.setVisibility(View.VISIBLE);
                    tv_text9.setText(String.valueOf(count9_8));
                }else{
                    iv_red9.setVisibility(View.INVISIBLE);
                    tv_text9.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Opens the homework list for homework `index`. The index must exist in the list; onClick only
     * passes 18..26, and only for slots show() filled. The class id, book id and book index are
     * sent as int extras under "classId", "bookId" and "bookIndex", and HomeworkList_New reads
     * them back under those same keys.
     */
    public void getParams(int index){
        // Each value is fetched by indexing the list again; all four fields are overwritten on
        // every tap, so they always describe the most recent one. An index outside the list throws
        // IndexOutOfBoundsException from List.get.
        id = model.getValue().getHomeworks().get(index).getClas().getId();
        bookId = model.getValue().getHomeworks().get(index).getBook().getId();
        bookIndex = model.getValue().getHomeworks().get(index).getBook().getIndex();
        unfinish = model.getValue().getHomeworks().get(index).getUnfinish();
        // Logs the same book id that is sent below, at info level under the tag BOOKID.
        Log.i("BOOKID",model.getValue().getHomeworks().get(index).getBook().getId()+"");
        // putExtra returns the Intent, so the three calls chain onto one intent, which starts the
        // homework list from the host activity.
        startActivity(new Intent(getActivity(), HomeworkList_New.class)
                .putExtra("classId", id)
                .putExtra("bookId", bookId)
                .putExtra("bookIndex", bookIndex));
    }


}
