/*
 * Fills the twelve view fields of a ChenghuActivity from a view source by resource id, and sets
 * them back to null on unbind. ButterKnife.bind on the activity reaches this binder, so the fields
 * can be used only after that call and not after unbind.
 */
package com.torreto.lexue.student.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.torreto.lexue.student.R;

/**
 * The bound T extends ChenghuActivity, so one binder also serves its subclasses, and the fields it
 * writes must not be private.
 */
public class ChenghuActivity$$ViewBinder<T extends ChenghuActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps. findRequiredView looks the id up in source and fails with an error
   * quoting the field text if the id is absent. castView then converts the view to the field's
   * declared type, using the same text in its error on a mismatch.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.im_titlebar_left, "field 'im_titlebar_left'");
    target.im_titlebar_left = finder.castView(view, R.id.im_titlebar_left, "field 'im_titlebar_left'");
    view = finder.findRequiredView(source, R.id.iv_title, "field 'iv_title'");
    target.iv_title = finder.castView(view, R.id.iv_title, "field 'iv_title'");
    view = finder.findRequiredView(source, R.id.cb_baba, "field 'cb_baba'");
    target.cb_baba = finder.castView(view, R.id.cb_baba, "field 'cb_baba'");
    view = finder.findRequiredView(source, R.id.cb_mama, "field 'cb_mama'");
    target.cb_mama = finder.castView(view, R.id.cb_mama, "field 'cb_mama'");
    view = finder.findRequiredView(source, R.id.cb_yeye, "field 'cb_yeye'");
    target.cb_yeye = finder.castView(view, R.id.cb_yeye, "field 'cb_yeye'");
    view = finder.findRequiredView(source, R.id.cb_nainai, "field 'cb_nainai'");
    target.cb_nainai = finder.castView(view, R.id.cb_nainai, "field 'cb_nainai'");
    view = finder.findRequiredView(source, R.id.cb_laolao, "field 'cb_laolao'");
    target.cb_laolao = finder.castView(view, R.id.cb_laolao, "field 'cb_laolao'");
    view = finder.findRequiredView(source, R.id.cb_laoye, "field 'cb_laoye'");
    target.cb_laoye = finder.castView(view, R.id.cb_laoye, "field 'cb_laoye'");
    view = finder.findRequiredView(source, R.id.cb_else, "field 'cb_else'");
    target.cb_else = finder.castView(view, R.id.cb_else, "field 'cb_else'");
    view = finder.findRequiredView(source, R.id.et_call, "field 'et_call'");
    target.et_call = finder.castView(view, R.id.et_call, "field 'et_call'");
    view = finder.findRequiredView(source, R.id.ll_input, "field 'll_input'");
    target.ll_input = finder.castView(view, R.id.ll_input, "field 'll_input'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirm_btn'");
    target.confirm_btn = finder.castView(view, R.id.confirm_btn, "field 'confirm_btn'");
  }

  /**
   * Clears every reference set in bind so the views can be released; any field read after this is
   * null.
   */
  @Override public void unbind(T target) {
    target.im_titlebar_left = null;
    target.iv_title = null;
    target.cb_baba = null;
    target.cb_mama = null;
    target.cb_yeye = null;
    target.cb_nainai = null;
    target.cb_laolao = null;
    target.cb_laoye = null;
    target.cb_else = null;
    target.et_call = null;
    target.ll_input = null;
    target.confirm_btn = null;
  }
}
