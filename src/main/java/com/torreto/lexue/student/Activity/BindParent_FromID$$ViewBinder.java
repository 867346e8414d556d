/*
 * Screen-binding helper for the parent-binding activity. It copies views out of the inflated
 * layout into the activity's annotated fields and clears them again. bind looks up each view ID in
 * the source and casts it to the field's type. unbind sets the same seventeen fields back to null.
 * The activity has to call the binder before it touches any of these fields, and all of them stay
 * filled until unbind runs.
 */
package com.torreto.lexue.student.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.R;

/**
 * ButterKnife finds this class by the activity's name plus the "$$ViewBinder" suffix. The bound
 * type T must be the activity or a subclass, because the fields are set directly and so must not
 * be private.
 */
public class BindParent_FromID$$ViewBinder<T extends BindParent_FromID> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of steps looks up one view by ID in source and then casts it to the declared field
   * type. findRequiredView throws with the quoted field description if the ID is missing from the
   * layout, so a layout without any of these IDs fails during binding rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.im_titlebar_left, "field 'im_titlebar_left'");
    target.im_titlebar_left = finder.castView(view, R.id.im_titlebar_left, "field 'im_titlebar_left'");
    view = finder.findRequiredView(source, R.id.iv_title, "field 'iv_title'");
    target.iv_title = finder.castView(view, R.id.iv_title, "field 'iv_title'");
    view = finder.findRequiredView(source, R.id.search_et, "field 'search_et'");
    target.search_et = finder.castView(view, R.id.search_et, "field 'search_et'");
    view = finder.findRequiredView(source, R.id.cleartext_btn, "field 'cleartext_btn'");
    target.cleartext_btn = finder.castView(view, R.id.cleartext_btn, "field 'cleartext_btn'");
    view = finder.findRequiredView(source, R.id.ll_class, "field 'll_class'");
    target.ll_class = finder.castView(view, R.id.ll_class, "field 'll_class'");
    view = finder.findRequiredView(source, R.id.search_btn, "field 'search_btn'");
    target.search_btn = finder.castView(view, R.id.search_btn, "field 'search_btn'");
    view = finder.findRequiredView(source, R.id.ll_search, "field 'll_search'");
    target.ll_search = finder.castView(view, R.id.ll_search, "field 'll_search'");
    view = finder.findRequiredView(source, R.id.ll_con, "field 'll_con'");
    target.ll_con = finder.castView(view, R.id.ll_con, "field 'll_con'");
    view = finder.findRequiredView(source, R.id.classes_ll, "field 'classes_ll'");
    target.classes_ll = finder.castView(view, R.id.classes_ll, "field 'classes_ll'");
    view = finder.findRequiredView(source, R.id.sc, "field 'sc'");
    target.sc = finder.castView(view, R.id.sc, "field 'sc'");
    view = finder.findRequiredView(source, R.id.nodata_tv, "field 'nodata_tv'");
    target.nodata_tv = finder.castView(view, R.id.nodata_tv, "field 'nodata_tv'");
    view = finder.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.ll_content = finder.castView(view, R.id.ll_content, "field 'll_content'");
    view = finder.findRequiredView(source, R.id.tv_parentnam, "field 'tv_parentnam'");
    target.tv_parentnam = finder.castView(view, R.id.tv_parentnam, "field 'tv_parentnam'");
    view = finder.findRequiredView(source, R.id.tv_parentsex, "field 'tv_parentsex'");
    target.tv_parentsex = finder.castView(view, R.id.tv_parentsex, "field 'tv_parentsex'");
    view = finder.findRequiredView(source, R.id.tv_numberForparent, "field 'tv_numberForparent'");
    target.tv_numberForparent = finder.castView(view, R.id.tv_numberForparent, "field 'tv_numberForparent'");
    view = finder.findRequiredView(source, R.id.iv_parent, "field 'iv_parent'");
    target.iv_parent = finder.castView(view, R.id.iv_parent, "field 'iv_parent'");
    view = finder.findRequiredView(source, R.id.join_btn, "field 'join_btn'");
    target.join_btn = finder.castView(view, R.id.join_btn, "field 'join_btn'");
  }

  /**
   * Clears the same seventeen fields that bind fills, so that the target no longer holds the view
   * hierarchy. After this call, any use of these fields would hit a null.
   */
  @Override public void unbind(T target) {
    target.im_titlebar_left = null;
    target.iv_title = null;
    target.search_et = null;
    target.cleartext_btn = null;
    target.ll_class = null;
    target.search_btn = null;
    target.ll_search = null;
    target.ll_con = null;
    target.classes_ll = null;
    target.sc = null;
    target.nodata_tv = null;
    target.ll_content = null;
    target.tv_parentnam = null;
    target.tv_parentsex = null;
    target.tv_numberForparent = null;
    target.iv_parent = null;
    target.join_btn = null;
  }
}
