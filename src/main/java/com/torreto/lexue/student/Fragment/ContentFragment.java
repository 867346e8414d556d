/*
 * Fills a nine-slot bookcase screen from a JSON string that the host MainActivity holds in
 * bookStr. onCreateView looks up every cover, class label, red dot and count view, then calls
 * initData, which parses the string with Gson and fills one slot per homework. It fills at most
 * nine, sets each label to the class name, and calls showRedPoint to badge the filled slots that
 * have unfinished work. After the last filled slot it adds a placeholder cover that opens
 * ExamsActivity. A tap on a filled cover reaches onClick, which maps the view id to a list index,
 * and getParams then starts HomeworkList_New with that homework's class and book identifiers.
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
 * Bookcase showing up to nine homework books with their class names and unfinished counts
 */
public class ContentFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ContentFragment";
    /**
     * Host activity, cast in onCreateView. initData reads bookStr from it, so it must be set
     * before this fragment is created.
     */
    private MainActivity mMainActivity;
    /**
     * Slot 1 is declared as an ImageButton while slots 2 to 9 are ImageViews. Glide loading and
     * click listeners work the same on both, because ImageButton extends ImageView. In onClick its
     * id R.id.ib_book1 maps to list index 0.
     */
    private ImageButton ibBook1;

    /**
     * Cover views for slots 2 to 9. Slot n always shows homework n-1 of the parsed list, and
     * onClick uses the same mapping from id to index.
     */
    private ImageView ibBook2;
    private ImageView ibBook3;
    private ImageView ibBook4;
    private ImageView ibBook5;
    private ImageView ibBook6;
    private ImageView ibBook7;
    private ImageView ibBook8;
    private ImageView ibBook9;

    /**
     * Class-name labels under the covers. initData gives a label the class_bg background and text
     * only when its slot holds a homework; other labels keep whatever the layout defines.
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
     * Red badge images, one per slot. showRedPoint turns each filled slot's badge visible or
     * invisible; unfilled slots are never touched.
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
     * Number labels drawn on the red badges. They show the unfinished count as text and share
     * visibility with the matching iv_red view.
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
     * Number of slots initData fills. It is 0 when parsing gives no model, and otherwise the
     * homework count capped at 9, so it also picks the switch case.
     */
    private int size;
    /**
     * Identifiers getParams copies from the tapped homework just before it starts
     * HomeworkList_New; the fields keep the values of the most recent tap.
     */
    private int id;
    private int bookId;
    private int bookIndex;
    private int unfinish;
    /**
     * Parsed bookcase data, kept after initData so that showRedPoint and a later tap handled by
     * getParams can index into the same homework list.
     */
    BooksModel model;


    /**
     * Runs each time the fragment builds its view. Every field lookup happens here before
     * initData, because initData writes straight into these views and would hit null fields
     * otherwise.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires the host to be a MainActivity; any other host makes this cast throw
        // ClassCastException before anything is inflated.
        mMainActivity = (MainActivity) getActivity();
        // Inflated without a parent, so the view is not attached here; the fragment framework
        // attaches the returned view to the container itself.
        View view = inflater.inflate(R.layout.main_bookcase, null);

        // Cover lookups for ids ib_book1 to ib_book9 in main_bookcase; the casts assume slot 1 is
        // an ImageButton in that layout and the rest are ImageViews.
        ibBook1 = (ImageButton) view.findViewById(R.id.ib_book1);
        ibBook2 = (ImageView) view.findViewById(R.id.ib_book2);
        ibBook3 = (ImageView) view.findViewById(R.id.ib_book3);
        ibBook4 = (ImageView) view.findViewById(R.id.ib_book4);
        ibBook5 = (ImageView) view.findViewById(R.id.ib_book5);
        ibBook6 = (ImageView) view.findViewById(R.id.ib_book6);
        ibBook7 = (ImageView) view.findViewById(R.id.ib_book7);
        ibBook8 = (ImageView) view.findViewById(R.id.ib_book8);
        ibBook9 = (ImageView) view.findViewById(R.id.ib_book9);

        // Label lookups; the ids tv_cls1 to tv_cls9 line up with the cover ids by their trailing
        // digit.
        tv_1 = (TextView) view.findViewById(R.id.tv_cls1);
        tv_2 = (TextView) view.findViewById(R.id.tv_cls2);
        tv_3 = (TextView) view.findViewById(R.id.tv_cls3);
        tv_4 = (TextView) view.findViewById(R.id.tv_cls4);
        tv_5 = (TextView) view.findViewById(R.id.tv_cls5);
        tv_6 = (TextView) view.findViewById(R.id.tv_cls6);
        tv_7 = (TextView) view.findViewById(R.id.tv_cls7);
        tv_8 = (TextView) view.findViewById(R.id.tv_cls8);
        tv_9 = (TextView) view.findViewById(R.id.tv_cls9);

        // Badge image lookups, ids iv_red1 to iv_red9, indexed the same way as the covers.
        iv_red1 = (ImageView) view.findViewById(R.id.iv_red1);
        iv_red2 = (ImageView) view.findViewById(R.id.iv_red2);
        iv_red3 = (ImageView) view.findViewById(R.id.iv_red3);
        iv_red4 = (ImageView) view.findViewById(R.id.iv_red4);
        iv_red5 = (ImageView) view.findViewById(R.id.iv_red5);
        iv_red6 = (ImageView) view.findViewById(R.id.iv_red6);
        iv_red7 = (ImageView) view.findViewById(R.id.iv_red7);
        iv_red8 = (ImageView) view.findViewById(R.id.iv_red8);
        iv_red9 = (ImageView) view.findViewById(R.id.iv_red9);

        // Badge count lookups, ids tv_text1 to tv_text9, paired one-to-one with the iv_red views
        // above.
        tv_text1 = (TextView) view.findViewById(R.id.tv_text1);
        tv_text2 = (TextView) view.findViewById(R.id.tv_text2);
        tv_text3 = (TextView) view.findViewById(R.id.tv_text3);
        tv_text4 = (TextView) view.findViewById(R.id.tv_text4);
        tv_text5 = (TextView) view.findViewById(R.id.tv_text5);
        tv_text6 = (TextView) view.findViewById(R.id.tv_text6);
        tv_text7 = (TextView) view.findViewById(R.id.tv_text7);
        tv_text8 = (TextView) view.findViewById(R.id.tv_text8);
        tv_text9 = (TextView) view.findViewById(R.id.tv_text9);

        // Called only after all 36 view fields are bound, since every branch of initData writes
        // into them.
        initData();
        return view;
    }

    /**
     * Fills the bookcase from the activity's JSON. For n homeworks (n capped at 9), slots 1..n get
     * a cover, a click listener and a class label, and slot n+1 gets the placeholder. Slots past
     * that are left as the layout drew them, so a repeat call only overwrites the slots it fills.
     */
    public void initData() {

        // Read once per call, so a later change to bookStr shows only when initData runs again.
        String book = mMainActivity.bookStr;

        Gson gson = new Gson();
        // Gson maps the JSON onto BooksModel; a null result takes the size-0 branch below without
        // touching any view.
        model = gson.fromJson(book, BooksModel.class);
        // With no model, no listener, cover or badge is set, so the bookcase keeps its layout
        // defaults and taps do nothing that this class handles.
        if (model == null) {
            size = 0;
        } else {
            // Requires getValue() and getHomeworks() to be non-null; the list size drives
            // everything that follows.
            size = model.getValue().getHomeworks().size();
            // Logs the raw count before the cap, so a list of 12 logs "SD12" even though only nine
            // slots fill.
            Log.i("ASD", "SD" + size);
            // Caps the count at the nine slots: 12 homeworks give size 9, 9 stay 9, and 8 stay 8,
            // so the switch only ever sees 0 through 9.
            if (size > 8) {
                size = 9;
            }

            // Each case n follows the same pattern: slots 1..n listen through this class and load
            // cover n-1 from the list, slot n+1 (if n is under 9) gets the local book_test image
            // and opens ExamsActivity, labels 1..n get class names, and showRedPoint(n) sets the
            // badges. For n = 3: covers from indexes 0, 1 and 2, placeholder in slot 4, labels 1
            // to 3.
            switch (size) {
                // Parsed model with an empty homework list: only slot 1 changes, showing the
                // placeholder, and showRedPoint is not called.
                case 0:
                    // The anonymous listener set two lines below replaces this one, so a tap on
                    // slot 1 here opens ExamsActivity rather than reaching getParams with index 0
                    // on an empty list.
                    ibBook1.setOnClickListener(this);
                    // Glide bound to the activity loads the bundled book_test drawable; the same
                    // image marks the placeholder slot in every case below 9.
                    Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook1);
                    ibBook1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Placeholder target; no extras are passed, unlike the
                            // HomeworkList_New intent built in getParams.
                            startActivity(new Intent(getActivity(), ExamsActivity.class));

                        }
                    });
                    break;

                // One homework: cover index 0 in slot 1, placeholder in slot 2.
                case 1:
                    ibBook1.setOnClickListener(this);
                    // The cover field is a string parsed into a Uri for Glide, which loads it
                    // asynchronously into the view; it must be non-null because Uri.parse rejects
                    // null.
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(0).getBook().getCover()))
                            .into(ibBook1);

                    // Slot 2 is the first free slot, so it becomes the placeholder that opens
                    // ExamsActivity.
                    Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook2);

                    ibBook2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            startActivity(new Intent(getActivity(), ExamsActivity.class));
                        }
                    });

                    // The class_bg background is applied together with the text, so empty labels
                    // never show it.
                    tv_1.setBackgroundResource(R.drawable.class_bg);
                    tv_1.setText(model.getValue().getHomeworks().get(0).getClas().getName());

                    // The argument matches the number of filled slots, so showRedPoint only reads
                    // indexes that exist in the list.
                    showRedPoint(1);

                    break;

                // Two homeworks: covers 0 and 1 in slots 1 and 2, both routed to onClick;
                // placeholder in slot 3.
                case 2:
                    ibBook1.setOnClickListener(this);
                    ibBook2.setOnClickListener(this);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(0).getBook().getCover()))
                            .into(ibBook1);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(1).getBook().getCover()))
                            .into(ibBook2);

                    // Slot 3 becomes the placeholder because it is the first slot after the filled
                    // ones.
                    Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook3);

                    ibBook3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            startActivity(new Intent(getActivity(), ExamsActivity.class));
                        }
                    });


                    // Label n takes the class name of homework n-1, matching the cover above it.
                    tv_1.setBackgroundResource(R.drawable.class_bg);
                    tv_1.setText(model.getValue().getHomeworks().get(0).getClas().getName());
                    tv_2.setBackgroundResource(R.drawable.class_bg);
                    tv_2.setText(model.getValue().getHomeworks().get(1).getClas().getName());

                    // Badges for slots 1 and 2 only.
                    showRedPoint(2);

                    break;

                // Three homeworks fill slots 1 to 3; slot 4 is the placeholder.
                case 3:
                    ibBook1.setOnClickListener(this);
                    ibBook2.setOnClickListener(this);
                    ibBook3.setOnClickListener(this);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(0).getBook().getCover()))
                            .into(ibBook1);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(1).getBook().getCover()))
                            .into(ibBook2);

                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(2).getBook().getCover()))
                            .into(ibBook3);

                    // Placeholder at slot 4, the first free slot for three books.
                    Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook4);

                    ibBook4.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            startActivity(new Intent(getActivity(), ExamsActivity.class));
                        }
                    });

                    // Labels 1 to 3 mirror covers 1 to 3 by index.
                    tv_1.setBackgroundResource(R.drawable.class_bg);
                    tv_1.setText(model.getValue().getHomeworks().get(0).getClas().getName());
                    tv_2.setBackgroundResource(R.drawable.class_bg);
                    tv_2.setText(model.getValue().getHomeworks().get(1).getClas().getName());
                    tv_3.setBackgroundResource(R.drawable.class_bg);
                    tv_3.setText(model.getValue().getHomeworks().get(2).getClas().getName());

                    // Badges for the three filled slots; badges 4 to 9 keep their layout state.
                    showRedPoint(3);

                    break;

                // Four homeworks fill slots 1 to 4; slot 5 is the placeholder.
                case 4:
                    ibBook1.setOnClickListener(this);
                    ibBook2.setOnClickListener(this);
                    ibBook3.setOnClickListener(this);
                    ibBook4.setOnClickListener(this);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(0).getBook().getCover()))
                            .into(ibBook1);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(1).getBook().getCover()))
                            .into(ibBook2);

                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(2).getBook().getCover()))
                            .into(ibBook3);

                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(3).getBook().getCover()))
                            .into(ibBook4);
                    // Slot 5 gets the placeholder image and opens ExamsActivity through the
                    // anonymous listener below.
                    Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook5);

                    ibBook5.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ExamsActivity.class));

                        }
                    });


                    // Four labels, each filled from getClas().getName() of the same list entry as
                    // its cover.
                    tv_1.setBackgroundResource(R.drawable.class_bg);
                    tv_1.setText(model.getValue().getHomeworks().get(0).getClas().getName());
                    tv_2.setBackgroundResource(R.drawable.class_bg);
                    tv_2.setText(model.getValue().getHomeworks().get(1).getClas().getName());
                    tv_3.setBackgroundResource(R.drawable.class_bg);
                    tv_3.setText(model.getValue().getHomeworks().get(2).getClas().getName());
                    tv_4.setBackgroundResource(R.drawable.class_bg);
                    tv_4.setText(model.getValue().getHomeworks().get(3).getClas().getName());

                    // Badges for slots 1 to 4.
                    showRedPoint(4);

                    break;

                // Five homeworks fill slots 1 to 5; slot 6 is the placeholder.
                case 5:
                    ibBook1.setOnClickListener(this);
                    ibBook2.setOnClickListener(this);
                    ibBook3.setOnClickListener(this);
                    ibBook4.setOnClickListener(this);
                    ibBook5.setOnClickListener(this);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(0).getBook().getCover()))
                            .into(ibBook1);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(1).getBook().getCover()))
                            .into(ibBook2);

                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(2).getBook().getCover()))
                            .into(ibBook3);

                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(3).getBook().getCover()))
                            .into(ibBook4);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(4).getBook().getCover()))
                            .into(ibBook5);

                    // Placeholder at slot 6, one past the five filled slots.
                    Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook6);

                    ibBook6.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ExamsActivity.class));

                        }
                    });
                    // Labels 1 to 5 take class names from list indexes 0 to 4.
                    tv_1.setBackgroundResource(R.drawable.class_bg);
                    tv_1.setText(model.getValue().getHomeworks().get(0).getClas().getName());
                    tv_2.setBackgroundResource(R.drawable.class_bg);
                    tv_2.setText(model.getValue().getHomeworks().get(1).getClas().getName());
                    tv_3.setBackgroundResource(R.drawable.class_bg);
                    tv_3.setText(model.getValue().getHomeworks().get(2).getClas().getName());
                    tv_4.setBackgroundResource(R.drawable.class_bg);
                    tv_4.setText(model.getValue().getHomeworks().get(3).getClas().getName());
                    tv_5.setBackgroundResource(R.drawable.class_bg);
                    tv_5.setText(model.getValue().getHomeworks().get(4).getClas().getName());

                    // Badges for slots 1 to 5.
                    showRedPoint(5);

                    break;


                // Six homeworks fill slots 1 to 6; slot 7 is the placeholder.
                case 6:

                    ibBook1.setOnClickListener(this);
                    ibBook2.setOnClickListener(this);
                    ibBook3.setOnClickListener(this);
                    ibBook4.setOnClickListener(this);
                    ibBook5.setOnClickListener(this);
                    ibBook6.setOnClickListener(this);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(0).getBook().getCover()))
                            .into(ibBook1);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(1).getBook().getCover()))
                            .into(ibBook2);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(2).getBook().getCover()))
                            .into(ibBook3);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(3).getBook().getCover()))
                            .into(ibBook4);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(4).getBook().getCover()))
                            .into(ibBook5);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(5).getBook().getCover()))
                            .into(ibBook6);
                    // Placeholder at slot 7 for a six-book shelf.
                    Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook7);

                    ibBook7.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ExamsActivity.class));

                        }
                    });
                    // Labels 1 to 6 follow list indexes 0 to 5.
                    tv_1.setBackgroundResource(R.drawable.class_bg);
                    tv_1.setText(model.getValue().getHomeworks().get(0).getClas().getName());
                    tv_2.setBackgroundResource(R.drawable.class_bg);
                    tv_2.setText(model.getValue().getHomeworks().get(1).getClas().getName());
                    tv_3.setBackgroundResource(R.drawable.class_bg);
                    tv_3.setText(model.getValue().getHomeworks().get(2).getClas().getName());
                    tv_4.setBackgroundResource(R.drawable.class_bg);
                    tv_4.setText(model.getValue().getHomeworks().get(3).getClas().getName());
                    tv_5.setBackgroundResource(R.drawable.class_bg);
                    tv_5.setText(model.getValue().getHomeworks().get(4).getClas().getName());
                    tv_6.setBackgroundResource(R.drawable.class_bg);
                    tv_6.setText(model.getValue().getHomeworks().get(5).getClas().getName());

                    // Badges for slots 1 to 6.
                    showRedPoint(6);

                    break;


                // Seven homeworks fill slots 1 to 7; slot 8 is the placeholder.
                case 7:
                    ibBook1.setOnClickListener(this);
                    ibBook2.setOnClickListener(this);
                    ibBook3.setOnClickListener(this);
                    ibBook4.setOnClickListener(this);
                    ibBook5.setOnClickListener(this);
                    ibBook6.setOnClickListener(this);
                    ibBook7.setOnClickListener(this);

                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(0).getBook().getCover()))
                            .into(ibBook1);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(1).getBook().getCover()))
                            .into(ibBook2);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(2).getBook().getCover()))
                            .into(ibBook3);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(3).getBook().getCover()))
                            .into(ibBook4);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(4).getBook().getCover()))
                            .into(ibBook5);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(5).getBook().getCover()))
                            .into(ibBook6);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(6).getBook().getCover()))
                            .into(ibBook7);
                    // Placeholder at slot 8 for a seven-book shelf.
                    Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook8);

                    ibBook8.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ExamsActivity.class));

                        }
                    });

                    // Labels 1 to 7 follow list indexes 0 to 6.
                    tv_1.setBackgroundResource(R.drawable.class_bg);
                    tv_1.setText(model.getValue().getHomeworks().get(0).getClas().getName());
                    tv_2.setBackgroundResource(R.drawable.class_bg);
                    tv_2.setText(model.getValue().getHomeworks().get(1).getClas().getName());
                    tv_3.setBackgroundResource(R.drawable.class_bg);
                    tv_3.setText(model.getValue().getHomeworks().get(2).getClas().getName());
                    tv_4.setBackgroundResource(R.drawable.class_bg);
                    tv_4.setText(model.getValue().getHomeworks().get(3).getClas().getName());
                    tv_5.setBackgroundResource(R.drawable.class_bg);
                    tv_5.setText(model.getValue().getHomeworks().get(4).getClas().getName());
                    tv_6.setBackgroundResource(R.drawable.class_bg);
                    tv_6.setText(model.getValue().getHomeworks().get(5).getClas().getName());
                    tv_7.setBackgroundResource(R.drawable.class_bg);
                    tv_7.setText(model.getValue().getHomeworks().get(6).getClas().getName());

                    // Badges for slots 1 to 7.
                    showRedPoint(7);

                    break;


                // Eight homeworks, the largest case that still has a free slot: the placeholder
                // goes into slot 9.
                case 8:
                    ibBook1.setOnClickListener(this);
                    ibBook2.setOnClickListener(this);
                    ibBook3.setOnClickListener(this);
                    ibBook4.setOnClickListener(this);
                    ibBook5.setOnClickListener(this);
                    ibBook6.setOnClickListener(this);
                    ibBook7.setOnClickListener(this);
                    ibBook8.setOnClickListener(this);

                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(0).getBook().getCover()))
                            .into(ibBook1);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(1).getBook().getCover()))
                            .into(ibBook2);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(2).getBook().getCover()))
                            .into(ibBook3);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(3).getBook().getCover()))
                            .into(ibBook4);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(4).getBook().getCover()))
                            .into(ibBook5);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(5).getBook().getCover()))
                            .into(ibBook6);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(6).getBook().getCover()))
                            .into(ibBook7);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(7).getBook().getCover()))
                            .into(ibBook8);
                    // Slot 9 is the last place the placeholder can appear; case 9 has no such
                    // slot.
                    Glide.with(getActivity()).load(R.drawable.book_test).into(ibBook9);

                    ibBook9.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ExamsActivity.class));

                        }
                    });
                    // Labels 1 to 8 follow list indexes 0 to 7.
                    tv_1.setBackgroundResource(R.drawable.class_bg);
                    tv_1.setText(model.getValue().getHomeworks().get(0).getClas().getName());
                    tv_2.setBackgroundResource(R.drawable.class_bg);
                    tv_2.setText(model.getValue().getHomeworks().get(1).getClas().getName());
                    tv_3.setBackgroundResource(R.drawable.class_bg);
                    tv_3.setText(model.getValue().getHomeworks().get(2).getClas().getName());
                    tv_4.setBackgroundResource(R.drawable.class_bg);
                    tv_4.setText(model.getValue().getHomeworks().get(3).getClas().getName());
                    tv_5.setBackgroundResource(R.drawable.class_bg);
                    tv_5.setText(model.getValue().getHomeworks().get(4).getClas().getName());
                    tv_6.setBackgroundResource(R.drawable.class_bg);
                    tv_6.setText(model.getValue().getHomeworks().get(5).getClas().getName());
                    tv_7.setBackgroundResource(R.drawable.class_bg);
                    tv_7.setText(model.getValue().getHomeworks().get(6).getClas().getName());
                    tv_8.setBackgroundResource(R.drawable.class_bg);
                    tv_8.setText(model.getValue().getHomeworks().get(7).getClas().getName());

                    // Badges for slots 1 to 8; badge 9 is left as the layout defines it.
                    showRedPoint(8);

                    break;
                // Reached for nine or more homeworks after the cap: all nine slots show covers and
                // no placeholder is shown, so with 12 homeworks, indexes 9 to 11 never appear.
                case 9:

                    ibBook1.setOnClickListener(this);
                    ibBook2.setOnClickListener(this);
                    ibBook3.setOnClickListener(this);
                    ibBook4.setOnClickListener(this);
                    ibBook5.setOnClickListener(this);
                    ibBook6.setOnClickListener(this);
                    ibBook7.setOnClickListener(this);
                    ibBook8.setOnClickListener(this);
                    ibBook9.setOnClickListener(this);

                    // Covers for list indexes 0 to 8 go into slots 1 to 9 in order.
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(0).getBook().getCover()))
                            .into(ibBook1);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(1).getBook().getCover()))
                            .into(ibBook2);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(2).getBook().getCover()))
                            .into(ibBook3);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(3).getBook().getCover()))
                            .into(ibBook4);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(4).getBook().getCover()))
                            .into(ibBook5);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(5).getBook().getCover()))
                            .into(ibBook6);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(6).getBook().getCover()))
                            .into(ibBook7);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(7).getBook().getCover()))
                            .into(ibBook8);
                    Glide.with(getActivity()).load(Uri.parse(model.getValue().getHomeworks().get(8).getBook().getCover()))
                            .into(ibBook9);


                    // Every label is filled here, each from the homework in the slot above it.
                    tv_1.setBackgroundResource(R.drawable.class_bg);
                    tv_1.setText(model.getValue().getHomeworks().get(0).getClas().getName());
                    tv_2.setBackgroundResource(R.drawable.class_bg);
                    tv_2.setText(model.getValue().getHomeworks().get(1).getClas().getName());
                    tv_3.setBackgroundResource(R.drawable.class_bg);
                    tv_3.setText(model.getValue().getHomeworks().get(2).getClas().getName());
                    tv_4.setBackgroundResource(R.drawable.class_bg);
                    tv_4.setText(model.getValue().getHomeworks().get(3).getClas().getName());
                    tv_5.setBackgroundResource(R.drawable.class_bg);
                    tv_5.setText(model.getValue().getHomeworks().get(4).getClas().getName());
                    tv_6.setBackgroundResource(R.drawable.class_bg);
                    tv_6.setText(model.getValue().getHomeworks().get(5).getClas().getName());
                    tv_7.setBackgroundResource(R.drawable.class_bg);
                    tv_7.setText(model.getValue().getHomeworks().get(6).getClas().getName());
                    tv_8.setBackgroundResource(R.drawable.class_bg);
                    tv_8.setText(model.getValue().getHomeworks().get(7).getClas().getName());
                    tv_9.setBackgroundResource(R.drawable.class_bg);
                    tv_9.setText(model.getValue().getHomeworks().get(8).getClas().getName());

                    // Badges for all nine slots.
                    showRedPoint(9);

                    break;
            }
        }
    }

    /**
     * 未完成的作业显示红点
     */
    private void showRedPoint(int count) {

        // For each of the first count homeworks, shows slot n's red dot and number when that
        // homework's unfinished count is at least 1, and hides both otherwise. A count outside 1
        // to 9 matches no case and changes nothing; initData never passes 0.
        switch (count) {
            // Single-slot shelf: only badge 1 is evaluated.
            case 1:
                // Threshold is 1: a value of 3 shows the dot with text "3", while 0 or any
                // negative value hides it.
                int count1 = model.getValue().getHomeworks().get(0).getUnfinish();
                if (count1 >= 1) {
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    // String.valueOf turns the int into text; passing the int straight to setText
                    // would look it up as a string resource id instead.
                    tv_text1.setText(String.valueOf(count1));
                } else {
                    // INVISIBLE hides the badge but keeps its space, so the bookcase layout does
                    // not shift between slots with and without badges.
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                break;
            // Two slots: badges 1 and 2 each follow their own homework's unfinished count.
            case 2:
                int count1_1 = model.getValue().getHomeworks().get(0).getUnfinish();
                if (count1_1 >= 1) {
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_1));
                } else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                // Same rule as above, for list index 1 and badge 2.
                int count2_2 = model.getValue().getHomeworks().get(1).getUnfinish();
                if (count2_2 >= 1) {
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_2));
                } else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                break;
            // Three slots, each badge evaluated on its own: counts 2, 0 and 5 show "2", nothing
            // and "5".
            case 3:
                int count1_3 = model.getValue().getHomeworks().get(0).getUnfinish();
                if (count1_3 >= 1) {
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_3));
                } else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_3 = model.getValue().getHomeworks().get(1).getUnfinish();
                if (count2_3 >= 1) {
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_3));
                } else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_3 = model.getValue().getHomeworks().get(2).getUnfinish();
                if (count3_3 >= 1) {
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_3));
                } else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                break;
            // Four slots: badges 1 to 4 follow list indexes 0 to 3.
            case 4:
                int count1_4 = model.getValue().getHomeworks().get(0).getUnfinish();
                if (count1_4 >= 1) {
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_4));
                } else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_4 = model.getValue().getHomeworks().get(1).getUnfinish();
                if (count2_4 >= 1) {
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_4));
                } else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_4 = model.getValue().getHomeworks().get(2).getUnfinish();
                if (count3_4 >= 1) {
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_4));
                } else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_4 = model.getValue().getHomeworks().get(3).getUnfinish();
                if (count4_4 >= 1) {
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_4));
                } else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                break;

            // Five slots: badges 1 to 5 follow list indexes 0 to 4.
            case 5:
                int count1_5 = model.getValue().getHomeworks().get(0).getUnfinish();
                if (count1_5 >= 1) {
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_5));
                } else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_5 = model.getValue().getHomeworks().get(1).getUnfinish();
                if (count2_5 >= 1) {
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_5));
                } else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_5 = model.getValue().getHomeworks().get(2).getUnfinish();
                if (count3_5 >= 1) {
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_5));
                } else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_5 = model.getValue().getHomeworks().get(3).getUnfinish();
                if (count4_5 >= 1) {
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_5));
                } else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);
                }
                int count5_5 = model.getValue().getHomeworks().get(4).getUnfinish();
                if (count5_5 >= 1) {
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_5));
                } else {
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);

                }
                break;

            // Six slots: badges 1 to 6 follow list indexes 0 to 5.
            case 6:
                int count1_6 = model.getValue().getHomeworks().get(0).getUnfinish();
                if (count1_6 >= 1) {
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_6));
                } else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_6 = model.getValue().getHomeworks().get(1).getUnfinish();
                if (count2_6 >= 1) {
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_6));
                } else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_6 = model.getValue().getHomeworks().get(2).getUnfinish();
                if (count3_6 >= 1) {
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_6));
                } else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_6 = model.getValue().getHomeworks().get(3).getUnfinish();
                if (count4_6 >= 1) {
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_6));
                } else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);

                }
                int count5_6 = model.getValue().getHomeworks().get(4).getUnfinish();
                if (count5_6 >= 1) {
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_6));
                } else {
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);

                }
                int count6_6 = model.getValue().getHomeworks().get(5).getUnfinish();
                if (count6_6 >= 1) {
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count6_6));
                } else {
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);

                }
                break;
            // Seven slots: badges 1 to 7 follow list indexes 0 to 6.
            case 7:

                int count1_7 = model.getValue().getHomeworks().get(0).getUnfinish();
                if (count1_7 >= 1) {
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_7));
                } else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_7 = model.getValue().getHomeworks().get(1).getUnfinish();
                if (count2_7 >= 1) {
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_7));
                } else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_7 = model.getValue().getHomeworks().get(2).getUnfinish();
                if (count3_7 >= 1) {
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_7));
                } else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_7 = model.getValue().getHomeworks().get(3).getUnfinish();
                if (count4_7 >= 1) {
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_7));
                } else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);

                }
                int count5_7 = model.getValue().getHomeworks().get(4).getUnfinish();
                if (count5_7 >= 1) {
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_7));
                } else {
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);

                }
                int count6_7 = model.getValue().getHomeworks().get(5).getUnfinish();
                if (count6_7 >= 1) {
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count6_7));
                } else {
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);

                }
                int count7_7 = model.getValue().getHomeworks().get(6).getUnfinish();
                if (count7_7 >= 1) {
                    iv_red7.setVisibility(View.VISIBLE);
                    tv_text7.setVisibility(View.VISIBLE);
                    tv_text7.setText(String.valueOf(count7_7));
                } else {
                    iv_red7.setVisibility(View.INVISIBLE);
                    tv_text7.setVisibility(View.INVISIBLE);

                }
                break;

            // Eight slots: badges 1 to 8 follow list indexes 0 to 7; badge 9 is not touched.
            case 8:
                int count1_8 = model.getValue().getHomeworks().get(0).getUnfinish();
                if (count1_8 >= 1) {
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_8));
                } else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_8 = model.getValue().getHomeworks().get(1).getUnfinish();
                if (count2_8 >= 1) {
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_8));
                } else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_8 = model.getValue().getHomeworks().get(2).getUnfinish();
                if (count3_8 >= 1) {
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_8));
                } else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_8 = model.getValue().getHomeworks().get(3).getUnfinish();
                if (count4_8 >= 1) {
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_8));
                } else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);

                }
                int count5_8 = model.getValue().getHomeworks().get(4).getUnfinish();
                if (count5_8 >= 1) {
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_8));
                } else {
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);

                }
                int count6_8 = model.getValue().getHomeworks().get(5).getUnfinish();
                if (count6_8 >= 1) {
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count6_8));
                } else {
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);

                }
                int count7_8 = model.getValue().getHomeworks().get(6).getUnfinish();
                if (count7_8 >= 1) {
                    iv_red7.setVisibility(View.VISIBLE);
                    tv_text7.setVisibility(View.VISIBLE);
                    tv_text7.setText(String.valueOf(count7_8));

                } else {

                    iv_red7.setVisibility(View.INVISIBLE);
                    tv_text7.setVisibility(View.INVISIBLE);
                }
                int count8_8 = model.getValue().getHomeworks().get(7).getUnfinish();
                if (count8_8 >= 1) {
                    iv_red8.setVisibility(View.VISIBLE);
                    tv_text8.setVisibility(View.VISIBLE);
                    tv_text8.setText(String.valueOf(count8_8));
                } else {
                    iv_red8.setVisibility(View.INVISIBLE);
                    tv_text8.setVisibility(View.INVISIBLE);

                }
                break;

            // Nine slots, the case reached whenever the list had nine or more homeworks; only
            // indexes 0 to 8 are read.
            case 9:
                int count1_9 = model.getValue().getHomeworks().get(0).getUnfinish();
                if (count1_9 >= 1) {
                    iv_red1.setVisibility(View.VISIBLE);
                    tv_text1.setVisibility(View.VISIBLE);
                    tv_text1.setText(String.valueOf(count1_9));
                } else {
                    iv_red1.setVisibility(View.INVISIBLE);
                    tv_text1.setVisibility(View.INVISIBLE);
                }
                int count2_9 = model.getValue().getHomeworks().get(1).getUnfinish();
                if (count2_9 >= 1) {
                    iv_red2.setVisibility(View.VISIBLE);
                    tv_text2.setVisibility(View.VISIBLE);
                    tv_text2.setText(String.valueOf(count2_9));
                } else {
                    iv_red2.setVisibility(View.INVISIBLE);
                    tv_text2.setVisibility(View.INVISIBLE);
                }
                int count3_9 = model.getValue().getHomeworks().get(2).getUnfinish();
                if (count3_9 >= 1) {
                    iv_red3.setVisibility(View.VISIBLE);
                    tv_text3.setVisibility(View.VISIBLE);
                    tv_text3.setText(String.valueOf(count3_9));
                } else {
                    iv_red3.setVisibility(View.INVISIBLE);
                    tv_text3.setVisibility(View.INVISIBLE);
                }
                int count4_9 = model.getValue().getHomeworks().get(3).getUnfinish();
                if (count4_9 >= 1) {
                    iv_red4.setVisibility(View.VISIBLE);
                    tv_text4.setVisibility(View.VISIBLE);
                    tv_text4.setText(String.valueOf(count4_9));
                } else {
                    iv_red4.setVisibility(View.INVISIBLE);
                    tv_text4.setVisibility(View.INVISIBLE);

                }
                int count5_9 = model.getValue().getHomeworks().get(4).getUnfinish();
                if (count5_9 >= 1) {
                    iv_red5.setVisibility(View.VISIBLE);
                    tv_text5.setVisibility(View.VISIBLE);
                    tv_text5.setText(String.valueOf(count5_9));
                } else {
                    iv_red5.setVisibility(View.INVISIBLE);
                    tv_text5.setVisibility(View.INVISIBLE);

                }
                int count6_9 = model.getValue().getHomeworks().get(5).getUnfinish();
                if (count6_9 >= 1) {
                    iv_red6.setVisibility(View.VISIBLE);
                    tv_text6.setVisibility(View.VISIBLE);
                    tv_text6.setText(String.valueOf(count6_9));
                } else {
                    iv_red6.setVisibility(View.INVISIBLE);
                    tv_text6.setVisibility(View.INVISIBLE);

                }
                int count7_9 = model.getValue().getHomeworks().get(6).getUnfinish();
                if (count7_9 >= 1) {
                    iv_red7.setVisibility(View.VISIBLE);
                    tv_text7.setVisibility(View.VISIBLE);
                    tv_text7.setText(String.valueOf(count7_9));

                } else {

                    iv_red7.setVisibility(View.INVISIBLE);
                    tv_text7.setVisibility(View.INVISIBLE);
                }
                int count8_9 = model.getValue().getHomeworks().get(7).getUnfinish();
                if (count8_9 >= 1) {
                    iv_red8.setVisibility(View.VISIBLE);
                    tv_text8.setVisibility(View.VISIBLE);
                    tv_text8.setText(String.valueOf(count8_9));
                } else {
                    iv_red8.setVisibility(View.INVISIBLE);
                    tv_text8.setVisibility(View.INVISIBLE);
                }

                // The last badge reads list index 8, which exists because case 9 only runs when
                // the list has at least nine entries.
                int count9_9 = model.getValue().getHomeworks().get(8).getUnfinish();
                if (count9_9 >= 1) {
                    iv_red9.setVisibility(View.VISIBLE);
                    tv_text9.setVisibility(View.VISIBLE);
                    tv_text9.setText(String.valueOf(count9_9));
                } else {
                    iv_red9.setVisibility(View.INVISIBLE);
                    tv_text9.setVisibility(View.INVISIBLE);

                }
                break;
        }
    }

    /**
     * Receives taps only from covers registered with this instance, which are the slots that hold
     * real homeworks. Placeholder slots use their own anonymous listeners and never arrive here.
     */
    @Override
    public void onClick(View v) {
        // Maps the view id to a zero-based list index, slot minus one: a tap on ib_book4 asks
        // getParams for index 3. Any other id falls through and does nothing.
        switch (v.getId()) {
            // Slot 1 reaches here only when at least one homework exists, because the empty-list
            // case replaces this listener.
            case R.id.ib_book1:
                getParams(0);
                break;
            case R.id.ib_book2:
                getParams(1);
                break;
            case R.id.ib_book3:
                getParams(2);
                break;
            case R.id.ib_book4:
                getParams(3);
                break;
            case R.id.ib_book5:
                getParams(4);
                break;
            case R.id.ib_book6:
                getParams(5);
                break;
            case R.id.ib_book7:
                getParams(6);
                break;
            case R.id.ib_book8:
                getParams(7);
                break;
            // Slot 9 is registered with this class only in case 9, so index 8 is always present
            // when this branch runs.
            case R.id.ib_book9:
                getParams(8);
                break;
        }
    }

    /**
     * 获取请求作业列表的参数
     */
    public void getParams(int index) {

        // The index must be below the filled count; onClick only passes indexes of slots that
        // initData registered, which keeps this lookup in range.
        id = model.getValue().getHomeworks().get(index).getClas().getId();
        bookId = model.getValue().getHomeworks().get(index).getBook().getId();
        bookIndex = model.getValue().getHomeworks().get(index).getBook().getIndex();
        // The unfinished count is stored and logged but not put on the intent; only the three
        // identifiers travel to the next screen.
        unfinish = model.getValue().getHomeworks().get(index).getUnfinish();
        // Log.wtf logs at the assert level under the tag "FINISH"; the value is concatenated onto
        // an empty string to make it text.
        Log.wtf("FINISH", "" + unfinish);
        // HomeworkList_New receives the class id, book id and book index under the keys classId,
        // bookId and bookIndex, all as ints, so a reader must use the same keys and type.
        startActivity(new Intent(getActivity(), HomeworkList_New.class).
                putExtra("classId", id).
                putExtra("bookId", bookId).
                putExtra("bookIndex", bookIndex));

    }
}
