/*
 * Shows the second page of a nine-slot shelf of homework books, using items 9 to 17 of a homework
 * list that the host MainActivity holds as a JSON string. onCreateView looks up the nine cover
 * slots, their class-name labels and their count badges, then calls initData. initData parses the
 * JSON with Gson and reduces the total count to the number of books for this page. show fills that
 * many slots, lets showRedPoint set the unfinished-count badges, and puts a placeholder that opens
 * ExamsActivity in the next slot if one is left. Taps on filled slots reach onClick, which maps
 * the slot to its list index so getParams can open HomeworkList_New for that homework; all of
 * these read the model field that initData sets.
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
 * The fragment itself is the click listener for every filled slot, while placeholder slots get
 * their own anonymous listeners, so a placeholder tap never reaches onClick and its index mapping.
 */
public class SecondFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast when the view is created; initData reads its bookStr field, so a host of
     * any other class makes the cast throw ClassCastException, and nothing appears unless bookStr
     * holds the JSON by the time this view is built.
     */
    private MainActivity mMainActivity;
    /**
     * Slot 1 of the shelf and the only ImageButton; the other eight slots are ImageViews, and each
     * cast in onCreateView has to match the view type in the layout. Slot k always stands for
     * homework list index k + 8, so slot 1 holds index 9 and slot 9 holds index 17.
     */
    private ImageButton ibBook1;
    private ImageView ibBook2;
    private ImageView ibBook3;
    private ImageView ibBook4;
    private ImageView ibBook5;
    private ImageView ibBook6;
    private ImageView ibBook7;
    private ImageView ibBook8;
    private ImageView ibBook9;
    /**
     * Class-name labels under slots 1 to 9; show gives a label its background and text only when
     * its slot is filled, so labels past this page's count keep whatever the layout gives them.
     */
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    private TextView tv_7;
    private TextView tv_8;
    private TextView tv_9;
    /**
     * Right after parsing this holds the full homework count; initData then overwrites it with the
     * number of books this page shows, 0 to 9, which is the value show switches on.
     */
    private int size;
    /**
     * Unfinished count of the homework tapped last, written by getParams.
     */
    private int unfinish;
    /**
     * Red badge per slot; showRedPoint makes it visible when the slot's unfinished count is at
     * least 1 and invisible otherwise, and leaves it untouched for slots past the page count.
     */
    private ImageView iv_red1;
    private ImageView iv_red2;
    private ImageView iv_red3;
    private ImageView iv_red4;
    private ImageView iv_red5;
    private ImageView iv_red6;
    private ImageView iv_red7;
    private ImageView iv_red8;
    private ImageView iv_red9;
    /**
     * Count text laid over each red badge, always shown and hidden together with the badge of the
     * same slot.
     */
    private TextView tv_text1;
    private TextView tv_text2;
    private TextView tv_text3;
    private TextView tv_text4;
    private TextView tv_text5;
    private TextView tv_text6;
    private TextView tv_text7;
    private TextView tv_text8;
    private TextView tv_text9;
    /**
     * Parsed homework data. show, showRedPoint and getParams read it with no null check; that
     * holds because show runs only inside initData's non-null branch and the listeners that lead
     * to getParams are attached only by show.
     */
    BooksModel model;
    /**
     * Class id, book id and book index of the homework tapped last; getParams fills them just
     * before sending them as intent extras.
     */
    private int id;
    private int bookId;
    private int bookIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity returns the attached activity here, since a fragment is attached before
        // onCreateView runs.
        mMainActivity = (MainActivity) getActivity();
        // With a null parent the inflated root comes back unattached, and the fragment manager
        // adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.sec_bookcase,null);
        // Slots are looked up in order 1 to 9; show and showRedPoint rely on cover k, label k and
        // badge k all standing for the same homework, index k + 8.
        ibBook1 = (ImageButton)view.findViewById(R.id.ib_book1);
        ibBook2 = (ImageView) view.findViewById(R.id.ib_book2);
        ibBook3 = (ImageView) view.findViewById(R.id.ib_book3);
        ibBook4 = (ImageView) view.findViewById(R.id.ib_book4);
        ibBook5 = (ImageView) view.findViewById(R.id.ib_book5);
        ibBook6 = (ImageView) view.findViewById(R.id.ib_book6);
        ibBook7 = (ImageView) view.findViewById(R.id.ib_book7);
        ibBook8 = (ImageView) view.findViewById(R.id.ib_book8);
        ibBook9 = (ImageView)view.findViewById(R.id.ib_book9);

        // Label views follow the same slot order as the covers.
        tv_1 = (TextView) view.findViewById(R.id.tv_cls1);
        tv_2 = (TextView) view.findViewById(R.id.tv_cls2);
        tv_3 = (TextView) view.findViewById(R.id.tv_cls3);
        tv_4 = (TextView) view.findViewById(R.id.tv_cls4);
        tv_5 = (TextView) view.findViewById(R.id.tv_cls5);
        tv_6 = (TextView) view.findViewById(R.id.tv_cls6);
        tv_7 = (TextView) view.findViewById(R.id.tv_cls7);
        tv_8 = (TextView) view.findViewById(R.id.tv_cls8);
        tv_9 = (TextView) view.findViewById(R.id.tv_cls9);

        // Badge images, one per slot, in the same order.
        iv_red1 = (ImageView) view.findViewById(R.id.iv_red1);
        iv_red2 = (ImageView) view.findViewById(R.id.iv_red2);
        iv_red3 = (ImageView)view.findViewById(R.id.iv_red3);
        iv_red4 = (ImageView)view.findViewById(R.id.iv_red4);
        iv_red5 = (ImageView)view.findViewById(R.id.iv_red5);
        iv_red6 = (ImageView)view.findViewById(R.id.iv_red6);
        iv_red7 = (ImageView)view.findViewById(R.id.iv_red7);
        iv_red8 = (ImageView)view.findViewById(R.id.iv_red8);
        iv_red9 = (ImageView) view.findViewById(R.id.iv_red9);

        // Badge count texts, one per slot, in the same order.
        tv_text1 = (TextView)view.findViewById(R.id.tv_text1);
        tv_text2 = (TextView)view.findViewById(R.id.tv_text2);
        tv_text3 = (TextView)view.findViewById(R.id.tv_text3);
        tv_text4 = (TextView)view.findViewById(R.id.tv_text4);
        tv_text5 = (TextView)view.findViewById(R.id.tv_text5);
        tv_text6 = (TextView)view.findViewById(R.id.tv_text6);
        tv_text7 = (TextView)view.findViewById(R.id.tv_text7);
        tv_text8 = (TextView)view.findViewById(R.id.tv_text8);
        tv_text9 = (TextView)view.findViewById(R.id.tv_text9);


        // Has to come after every lookup above: initData calls show and showRedPoint, which write
        // into these views, and any field still null would throw NullPointerException.
        initData();
        return view;
    }

    /**
     * Parses the host's JSON into model and turns the total homework count into this page's count
     * before calling show. It needs the views found first and has to run before any tap can
     * arrive, since every other method reads model.
     */
    public void initData() {
        // The list is read from the host each time the view is created, so a changed bookStr takes
        // effect the next time this view is built.
        String book = mMainActivity.bookStr;
        Gson gson = new Gson();
        // Gson returns null for a null input string; the check below then leaves the page exactly
        // as the layout draws it.
        model = gson.fromJson(book,BooksModel.class);
        if (null != model){
            //获取接口数据长度
            size = model.getValue().getHomeworks().size();
            // Indexes 0 to 8 belong to the first page, so this page shows what is left. Example:
            // 13 homeworks give size 13 - 9 = 4, and show fills slots 1 to 4 with indexes 9 to 12.
            // 9 homeworks give 0, which shows only the placeholder. Fewer than 9 match neither
            // branch, so show is never called.
            if(size >=9 &&size<=18){//数据长度在9到18本之间，
                size=size-9;//减去第一页的9本，即为本页显示的数量。
            show();
            }else if(size >18) {//超过18本
                size=9;//9满书架
                show();
            }
        }
    }

    /**
     * For a page count n, slots 1 to n get a cover loaded from homework index 8 + slot, a class
     * label and this fragment as click listener. When n is below 9, slot n + 1 gets the
     * placeholder image that opens ExamsActivity. Then showRedPoint(n) sets the badges. A count
     * outside 0 to 9 matches no case and changes nothing.
     */
    public void show() {
        switch (size){
            // Exactly 9 homeworks leave nothing for this page, so slot 1 only shows the
            // placeholder and no label or badge is set.
            case 0:
                //点击事件
                ibBook1.setOnClickListener(this);
                //显示图片
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook1);
                // A view keeps one click listener, so this anonymous listener replaces the one set
                // just above, and a tap on slot 1 opens ExamsActivity instead of reaching onClick.
                ibBook1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts ExamsActivity with no extras; no homework data goes along from
                        // the placeholder.
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                break;
            // One book on this page, index 9, from a list of 10 homeworks.
            case 1:
                //点击事件
                ibBook1.setOnClickListener(this);
                //显示图片
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(9).getBook().getCover())).into(ibBook1);
                // The placeholder moves to slot 2, the first slot after the filled one; only it
                // gets the ExamsActivity listener.
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook2);
                ibBook2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });

                //显示班级名称
                tv_1.setBackgroundResource(R.drawable.class_bg);
                // The label shows the class name of the same homework whose cover is in slot 1.
                tv_1.setText(model.getValue().getHomeworks().get(9).getClas().getName());
                // Badges are set after covers and labels; showRedPoint reads the same indexes, 9
                // up to 8 + count.
                showRedPoint(1);

                break;
            // Two books, indexes 9 and 10, from 11 homeworks; the placeholder goes to slot 3.
            case 2:
                //点击事件
                ibBook1.setOnClickListener(this);
                // Each filled slot gets this fragment as listener, and onClick tells the slots
                // apart by view id.
                ibBook2.setOnClickListener(this);
                //显示图片
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(9).getBook().getCover())).into(ibBook1);
                // Each cover string is parsed into a Uri and handed to Glide, which loads it
                // asynchronously, so images can appear after this method has returned.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(10).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook3);
                ibBook3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                // Only filled labels get the background, so labels of empty slots keep their
                // layout appearance.
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(9).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(10).getClas().getName());

                // Covers the badges of slots 1 and 2 only.
                showRedPoint(2);


                break;
            // Three books, indexes 9 to 11, from 12 homeworks; the placeholder goes to slot 4.
            case 3:
                //点击事件
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);

                //显示图片
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(9).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(10).getBook().getCover())).into(ibBook2);
                // Slot 3 maps to index 11, following the slot k to index k + 8 rule that onClick
                // also uses.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(11).getBook().getCover())).into(ibBook3);
                // Placeholder in slot 4, the slot right after the last filled one.
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook4);
                ibBook4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(9).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(10).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(11).getClas().getName());

                // Sets badges for slots 1 to 3 from indexes 9 to 11.
                showRedPoint(3);


                break;
            // Four books, indexes 9 to 12, from 13 homeworks; the placeholder goes to slot 5.
            case 4:
                //点击事件
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);

                //显示图片
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(9).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(10).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(11).getBook().getCover())).into(ibBook3);
                // Slot 4 takes index 12, the last filled slot in this case.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(12).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook5);
                ibBook5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(9).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(10).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(11).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                // Label 4 reads the class name at index 12, matching cover 4.
                tv_4.setText(model.getValue().getHomeworks().get(12).getClas().getName());


                // Sets badges for slots 1 to 4 from indexes 9 to 12.
                showRedPoint(4);

                break;
            // Five books, indexes 9 to 13, from 14 homeworks; the placeholder goes to slot 6.
            case 5:
                //点击事件
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                ibBook5.setOnClickListener(this);
                //显示图片
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(9).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(10).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(11).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(12).getBook().getCover())).into(ibBook4);
                // Slot 5 takes index 13.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(13).getBook().getCover())).into(ibBook5);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook6);
                ibBook6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(9).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(10).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(11).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(12).getClas().getName());
                tv_5.setBackgroundResource(R.drawable.class_bg);
                tv_5.setText(model.getValue().getHomeworks().get(13).getClas().getName());

                // Sets badges for slots 1 to 5 from indexes 9 to 13.
                showRedPoint(5);

                break;
            // Six books, indexes 9 to 14, from 15 homeworks; the placeholder goes to slot 7.
            case 6:
                //点击事件
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                ibBook5.setOnClickListener(this);
                ibBook6.setOnClickListener(this);
                //显示图片
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(9).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(10).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(11).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(12).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(13).getBook().getCover())).into(ibBook5);
                // Slot 6 takes index 14.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(14).getBook().getCover())).into(ibBook6);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook7);
                ibBook7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(9).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(10).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(11).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(12).getClas().getName());
                tv_5.setBackgroundResource(R.drawable.class_bg);
                tv_5.setText(model.getValue().getHomeworks().get(13).getClas().getName());
                tv_6.setBackgroundResource(R.drawable.class_bg);
                tv_6.setText(model.getValue().getHomeworks().get(14).getClas().getName());

                // Sets badges for slots 1 to 6 from indexes 9 to 14.
                showRedPoint(6);
                break;
            // Seven books, indexes 9 to 15, from 16 homeworks; the placeholder goes to slot 8.
            case 7:
                //点击事件
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                ibBook5.setOnClickListener(this);
                ibBook6.setOnClickListener(this);
                ibBook7.setOnClickListener(this);
                //显示图片
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(9).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(10).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(11).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(12).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(13).getBook().getCover())).into(ibBook5);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(14).getBook().getCover())).into(ibBook6);
                // Slot 7 takes index 15.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(15).getBook().getCover())).into(ibBook7);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook8);
                ibBook8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(9).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(10).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(11).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(12).getClas().getName());
                tv_5.setBackgroundResource(R.drawable.class_bg);
                tv_5.setText(model.getValue().getHomeworks().get(13).getClas().getName());
                tv_6.setBackgroundResource(R.drawable.class_bg);
                tv_6.setText(model.getValue().getHomeworks().get(14).getClas().getName());
                tv_7.setBackgroundResource(R.drawable.class_bg);
                tv_7.setText(model.getValue().getHomeworks().get(15).getClas().getName());

                // Sets badges for slots 1 to 7 from indexes 9 to 15.
                showRedPoint(7);

                break;
            // Eight books, indexes 9 to 16, from 17 homeworks; the placeholder goes to slot 9, the
            // highest slot that can hold one.
            case 8:
                //点击事件
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                ibBook5.setOnClickListener(this);
                ibBook6.setOnClickListener(this);
                ibBook7.setOnClickListener(this);
                ibBook8.setOnClickListener(this);
                //显示图片
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(9).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(10).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(11).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(12).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(13).getBook().getCover())).into(ibBook5);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(14).getBook().getCover())).into(ibBook6);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(15).getBook().getCover())).into(ibBook7);
                // Slot 8 takes index 16.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(16).getBook().getCover())).into(ibBook8);
                Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook9);
                ibBook9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ExamsActivity.class));
                    }
                });
                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(9).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(10).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(11).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(12).getClas().getName());
                tv_5.setBackgroundResource(R.drawable.class_bg);
                tv_5.setText(model.getValue().getHomeworks().get(13).getClas().getName());
                tv_6.setBackgroundResource(R.drawable.class_bg);
                tv_6.setText(model.getValue().getHomeworks().get(14).getClas().getName());
                tv_7.setBackgroundResource(R.drawable.class_bg);
                tv_7.setText(model.getValue().getHomeworks().get(15).getClas().getName());
                tv_8.setBackgroundResource(R.drawable.class_bg);
                tv_8.setText(model.getValue().getHomeworks().get(16).getClas().getName());

                // Sets badges for slots 1 to 8 from indexes 9 to 16.
                showRedPoint(8);

                break;
            // Nine books, indexes 9 to 17, reached from exactly 18 homeworks or from the cap on
            // longer lists. Every slot is filled, so this is the only case with no placeholder and
            // no ExamsActivity listener.
            case 9:
                //点击事件
                ibBook1.setOnClickListener(this);
                ibBook2.setOnClickListener(this);
                ibBook3.setOnClickListener(this);
                ibBook4.setOnClickListener(this);
                ibBook5.setOnClickListener(this);
                ibBook6.setOnClickListener(this);
                ibBook7.setOnClickListener(this);
                ibBook8.setOnClickListener(this);
                ibBook9.setOnClickListener(this);
                //显示图片
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(9).getBook().getCover())).into(ibBook1);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(10).getBook().getCover())).into(ibBook2);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(11).getBook().getCover())).into(ibBook3);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(12).getBook().getCover())).into(ibBook4);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(13).getBook().getCover())).into(ibBook5);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(14).getBook().getCover())).into(ibBook6);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(15).getBook().getCover())).into(ibBook7);
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(16).getBook().getCover())).into(ibBook8);
                // Slot 9 takes index 17, the highest index this page ever reads.
                Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(17).getBook().getCover())).into(ibBook9);

                tv_1.setBackgroundResource(R.drawable.class_bg);
                tv_1.setText(model.getValue().getHomeworks().get(9).getClas().getName());
                tv_2.setBackgroundResource(R.drawable.class_bg);
                tv_2.setText(model.getValue().getHomeworks().get(10).getClas().getName());
                tv_3.setBackgroundResource(R.drawable.class_bg);
                tv_3.setText(model.getValue().getHomeworks().get(11).getClas().getName());
                tv_4.setBackgroundResource(R.drawable.class_bg);
                tv_4.setText(model.getValue().getHomeworks().get(12).getClas().getName());
                tv_5.setBackgroundResource(R.drawable.class_bg);
                tv_5.setText(model.getValue().getHomeworks().get(13).getClas().getName());
                tv_6.setBackgroundResource(R.drawable.class_bg);
                tv_6.setText(model.getValue().getHomeworks().get(14).getClas().getName());
                tv_7.setBackgroundResource(R.drawable.class_bg);
                tv_7.setText(model.getValue().getHomeworks().get(15).getClas().getName());
                tv_8.setBackgroundResource(R.drawable.class_bg);
                tv_8.setText(model.getValue().getHomeworks().get(16).getClas().getName());
                tv_9.setBackgroundResource(R.drawable.class_bg);
                // Label 9 reads index 17, matching cover 9.
                tv_9.setText(model.getValue().getHomeworks().get(17).getClas().getName());

                // Sets badges for all nine slots from indexes 9 to 17.
                showRedPoint(9);

                break;


        }
    }

    /**
     * Receives taps on filled slots and maps the tapped view's id to homework index k + 8 for slot
     * k, then hands that index to getParams.
     */
    @Override
    public void onClick(View view) {
        // The case labels are R.id constants; matching by id means the same listener object serves
        // all nine slots.
        switch (view.getId()){
            case R.id.ib_book1:
                // Slot 1 maps to index 9; each following slot adds one, up to slot 9 mapping to
                // index 17.
                getParams(9);
                break;
            case R.id.ib_book2:
                getParams(10);
                break;
            case R.id.ib_book3:
                getParams(11);
                break;
            case R.id.ib_book4:
                getParams(12);
                break;
            case R.id.ib_book5:
                getParams(13);
                break;
            case R.id.ib_book6:
                getParams(14);
                break;
            case R.id.ib_book7:
                getParams(15);
                break;
            case R.id.ib_book8:
                getParams(16);
                break;
            case R.id.ib_book9:
                getParams(17);
                break;
            // Any other view id starts nothing.
            default:
                break;
        }
    }

    /**
     * Reads the homework at index from model, stores its class id, book id, book index and
     * unfinished count in fields, and opens HomeworkList_New. The index has to be below the list
     * size; onClick only reaches here from slots that show filled with a listener set, and show
     * only fills slot k when the list has index k + 8.
     */
    public void getParams(int index){
        // The class id comes from the homework's class object, while the next two values come from
        // its book.
        id = model.getValue().getHomeworks().get(index).getClas().getId();
        bookId = model.getValue().getHomeworks().get(index).getBook().getId();
        bookIndex = model.getValue().getHomeworks().get(index).getBook().getIndex();
        // Kept in the unfinish field.
        unfinish = model.getValue().getHomeworks().get(index).getUnfinish();
        // Logs the book id at info level under the tag BOOKID, read from the model again rather
        // than from the field.
        Log.i("BOOKID",""+model.getValue().getHomeworks().get(index).getBook().getId());
        // The selection travels as three int extras with the keys classId, bookId and bookIndex,
        // taken from the fields set just above.
        startActivity(new Intent(getActivity(), HomeworkList_New.class)
                .putExtra("classId",id)
                .putExtra("bookId",bookId)
                .putExtra("bookIndex",bookIndex));
    }

    /**
     * Sets the unfinished-count badge of slots 1 to bookCount, where slot k reads homework index k
     * + 8; slots above bookCount are left as they are. Example: bookCount 3 with counts 2, 0 and 5
     * at indexes 9, 10 and 11 shows badge 2 on slot 1 and badge 5 on slot 3, and hides slot 2's
     * badge.
     */
    private void showRedPoint(int bookCount){
        // Each case repeats the same check for one more slot, so case n handles slots 1 to n.
        switch (bookCount){
            case 1:
                // Only slot 1, index 9.
                int count1 = model.getValue().getHomeworks().get(9).getUnfinish();
                // A count of 1 or more shows the badge with the number; 0 or a negative count
                // hides it.
                if(count1 >= 1){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1));
                }else {
                    // INVISIBLE keeps the badge's space in the layout, so hiding it does not shift
                    // the neighbouring views.
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                break;
            // Slots 1 and 2, indexes 9 and 10.
            case 2:
                int count2_1 = model.getValue().getHomeworks().get(9).getUnfinish();
                if(count2_1 >= 1){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count2_1));
                }else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                // Slot 2 reads index 10, and its badge is decided independently of slot 1's.
                int count2_2 = model.getValue().getHomeworks().get(10).getUnfinish();
                if(count2_2 >= 1){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_2));
                }else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                break;
            // Slots 1 to 3, indexes 9 to 11.
            case 3:
                int count3_1 = model.getValue().getHomeworks().get(9).getUnfinish();
                if(count3_1 >= 1){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count3_1));
                }else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count3_2 = model.getValue().getHomeworks().get(10).getUnfinish();
                if(count3_2 >= 1){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count3_2));
                }else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_3 = model.getValue().getHomeworks().get(11).getUnfinish();
                if(count3_3 >= 1){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_3));
                }else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                break;

            // Slots 1 to 4, indexes 9 to 12.
            case 4:
                int count4_1 = model.getValue().getHomeworks().get(9).getUnfinish();
                if(count4_1 >= 1){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count4_1));
                }else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count4_2 = model.getValue().getHomeworks().get(10).getUnfinish();
                if(count4_2 >= 1){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count4_2));
                }else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count4_3 = model.getValue().getHomeworks().get(11).getUnfinish();
                if(count4_3 >= 1){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count4_3));
                }else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_4 = model.getValue().getHomeworks().get(12).getUnfinish();
                if(count4_4 >= 1){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_4));
                }else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                break;
            // Slots 1 to 5, indexes 9 to 13.
            case 5:
                int count5_1 = model.getValue().getHomeworks().get(9).getUnfinish();
                if(count5_1 >= 1){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count5_1));
                }else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count5_2 = model.getValue().getHomeworks().get(10).getUnfinish();
                if(count5_2 >= 1){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count5_2));
                }else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count5_3 = model.getValue().getHomeworks().get(11).getUnfinish();
                if(count5_3 >= 1){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count5_3));
                }else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count5_4 = model.getValue().getHomeworks().get(12).getUnfinish();
                if(count5_4 >= 1){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count5_4));
                }else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                int count5_5 = model.getValue().getHomeworks().get(13).getUnfinish();
                if(count5_5 >= 1){
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_5));
                }else {
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);
                }
                break;

            // Slots 1 to 6, indexes 9 to 14.
            case 6:
                int count6_1 = model.getValue().getHomeworks().get(9).getUnfinish();
                if(count6_1 >= 1){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count6_1));
                }else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count6_2 = model.getValue().getHomeworks().get(10).getUnfinish();
                if(count6_2 >= 1){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count6_2));
                }else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count6_3 = model.getValue().getHomeworks().get(11).getUnfinish();
                if(count6_3 >= 1){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count6_3));
                }else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count6_4 = model.getValue().getHomeworks().get(12).getUnfinish();
                if(count6_4 >= 1){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count6_4));
                }else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                int count6_5 = model.getValue().getHomeworks().get(13).getUnfinish();
                if(count6_5 >= 1){
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count6_5));
                }else {
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);
                }
                int count6_6 = model.getValue().getHomeworks().get(14).getUnfinish();
                if(count6_6 >= 1){
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count6_6));
                }else {
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);
                }
                break;
            // Slots 1 to 7, indexes 9 to 15.
            case 7:
                int count7_1 = model.getValue().getHomeworks().get(9).getUnfinish();
                if(count7_1 >= 1){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count7_1));
                }else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count7_2 = model.getValue().getHomeworks().get(10).getUnfinish();
                if(count7_2 >= 1){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count7_2));
                }else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count7_3 = model.getValue().getHomeworks().get(11).getUnfinish();
                if(count7_3 >= 1){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count7_3));
                }else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count7_4 = model.getValue().getHomeworks().get(12).getUnfinish();
                if(count7_4 >= 1){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count7_4));
                }else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                int count7_5 = model.getValue().getHomeworks().get(13).getUnfinish();
                if(count7_5 >= 1){
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count7_5));
                }else {
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);
                }
                int count7_6 = model.getValue().getHomeworks().get(14).getUnfinish();
                if(count7_6 >= 1){
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count7_6));
                }else {
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);
                }
                int count7_7 = model.getValue().getHomeworks().get(15).getUnfinish();
                if(count7_7 >= 1){
                    iv_red7.setVisibility(View.VISIBLE);
                    tv_text7.setVisibility(View.VISIBLE);
                    tv_text7.setText(String.valueOf(count7_7));
                }else {
                    iv_red7.setVisibility(View.INVISIBLE);
                    tv_text7.setVisibility(View.INVISIBLE);
                }
                break;
            // Slots 1 to 8, indexes 9 to 16.
            case 8:
                int count8_1 = model.getValue().getHomeworks().get(9).getUnfinish();
                if(count8_1 >= 1){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count8_1));
                }else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count8_2 = model.getValue().getHomeworks().get(10).getUnfinish();
                if(count8_2 >= 1){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count8_2));
                }else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count8_3 = model.getValue().getHomeworks().get(11).getUnfinish();
                if(count8_3 >= 1){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count8_3));
                }else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count8_4 = model.getValue().getHomeworks().get(12).getUnfinish();
                if(count8_4 >= 1){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count8_4));
                }else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                int count8_5 = model.getValue().getHomeworks().get(13).getUnfinish();
                if(count8_5 >= 1){
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count8_5));
                }else {
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);
                }
                int count8_6 = model.getValue().getHomeworks().get(14).getUnfinish();
                if(count8_6 >= 1){
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count8_6));
                }else {
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);
                }
                int count8_7 = model.getValue().getHomeworks().get(15).getUnfinish();
                if(count8_7 >= 1){
                    iv_red7.setVisibility(View.VISIBLE);
                    tv_text7.setVisibility(View.VISIBLE);
                    tv_text7.setText(String.valueOf(count8_7));
                }else {
                    iv_red7.setVisibility(View.INVISIBLE);
                    tv_text7.setVisibility(View.INVISIBLE);
                }
                int count8_8 = model.getValue().getHomeworks().get(16).getUnfinish();
                if(count8_8 >= 1){
                    iv_red8.setVisibility(View.VISIBLE);
                    tv_text8.setVisibility(View.VISIBLE);
                    tv_text8.setText(String.valueOf(count8_8));
                }else {
                    iv_red8.setVisibility(View.INVISIBLE);
                    tv_text8.setVisibility(View.INVISIBLE);
                }
                break;
            // All nine slots, indexes 9 to 17.
            case 9:
                int count9_1 = model.getValue().getHomeworks().get(9).getUnfinish();
                if(count9_1 >= 1){
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count9_1));
                }else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count9_2 = model.getValue().getHomeworks().get(10).getUnfinish();
                if(count9_2 >= 1){
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count9_2));
                }else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count9_3 = model.getValue().getHomeworks().get(11).getUnfinish();
                if(count9_3 >= 1){
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count9_3));
                }else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count9_4 = model.getValue().getHomeworks().get(12).getUnfinish();
                if(count9_4 >= 1){
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count9_4));
                }else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                int count9_5 = model.getValue().getHomeworks().get(13).getUnfinish();
                if(count9_5 >= 1){
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count9_5));
                }else {
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);
                }
                int count9_6 = model.getValue().getHomeworks().get(14).getUnfinish();
                if(count9_6 >= 1){
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count9_6));
                }else {
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);
                }
                int count9_7 = model.getValue().getHomeworks().get(15).getUnfinish();
                if(count9_7 >= 1){
                    iv_red7.setVisibility(View.VISIBLE);
                    tv_text7.setVisibility(View.VISIBLE);
                    tv_text7.setText(String.valueOf(count9_7));
                }else {
                    iv_red7.setVisibility(View.INVISIBLE);
                    tv_text7.setVisibility(View.INVISIBLE);
                }
                int count9_8 = model.getValue().getHomeworks().get(16).getUnfinish();
                if(count9_8 >= 1){
                    iv_red8.setVisibility(View.VISIBLE);
                    tv_text8.setVisibility(View.VISIBLE);
                    tv_text8.setText(String.valueOf(count9_8));
                }else {
                    iv_red8.setVisibility(View.INVISIBLE);
                    tv_text8.setVisibility(View.INVISIBLE);
                }
                // Slot 9 reads index 17, the highest index this class reads.
                int count9_9 = model.getValue().getHomeworks().get(17).getUnfinish();
                if(count9_9 >= 1){
                    iv_red9.setVisibility(View.VISIBLE);
                    tv_text9.setVisibility(View.VISIBLE);
                    tv_text9.setText(String.valueOf(count9_9));
                }else {
                    iv_red9.setVisibility(View.INVISIBLE);
                    tv_text9.setVisibility(View.INVISIBLE);
                }
                break;
            // Any other count changes no badge.
            default:break;
        }
    }

}
