/*
 * Wires the views of ParentInfoActivity's layout into its @Bind fields and clears them again. bind
 * resolves each of the thirteen ids against source, casts each view to its field's declared type
 * and stores it directly in the field. This works because the binder sits in the activity's
 * package and the fields are package-private. unbind sets the same thirteen fields back to null.
 * ButterKnife.bind in the activity's onCreate drives bind, so the fields can be used only after
 * that call.
 */
package com.torreto.lexue.student.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.R;

public class ParentInfoActivity$$ViewBinder<T extends ParentInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout that lacks any of these ids makes
   * binding throw, with the quoted field description in the message, instead of leaving a null
   * field. Because the activity binds itself, source is the activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.im_titlebar_left, "field 'im_titlebar_left'");
    target.im_titlebar_left = finder.castView(view, R.id.im_titlebar_left, "field 'im_titlebar_left'");
    view = finder.findRequiredView(source, R.id.textNavigationTitle, "field 'textNavigationTitle'");
    target.textNavigationTitle = finder.castView(view, R.id.textNavigationTitle, "field 'textNavigationTitle'");
    view = finder.findRequiredView(source, R.id.headpic_ll, "field 'headpic_ll'");
    target.headpic_ll = finder.castView(view, R.id.headpic_ll, "field 'headpic_ll'");
    view = finder.findRequiredView(source, R.id.school_tv, "field 'school_tv'");
    target.school_tv = finder.castView(view, R.id.school_tv, "field 'school_tv'");
    view = finder.findRequiredView(source, R.id.school_ll, "field 'school_ll'");
    target.school_ll = finder.castView(view, R.id.school_ll, "field 'school_ll'");
    view = finder.findRequiredView(source, R.id.tv_parentname, "field 'tv_parentname'");
    target.tv_parentname = finder.castView(view, R.id.tv_parentname, "field 'tv_parentname'");
    view = finder.findRequiredView(source, R.id.class_ll, "field 'class_ll'");
    target.class_ll = finder.castView(view, R.id.class_ll, "field 'class_ll'");
    view = finder.findRequiredView(source, R.id.tv_sex, "field 'tv_sex'");
    target.tv_sex = finder.castView(view, R.id.tv_sex, "field 'tv_sex'");
    view = finder.findRequiredView(source, R.id.classid_ll, "field 'classid_ll'");
    target.classid_ll = finder.castView(view, R.id.classid_ll, "field 'classid_ll'");
    view = finder.findRequiredView(source, R.id.tv_number, "field 'tv_number'");
    target.tv_number = finder.castView(view, R.id.tv_number, "field 'tv_number'");
    view = finder.findRequiredView(source, R.id.qrcard_ll, "field 'qrcard_ll'");
    target.qrcard_ll = finder.castView(view, R.id.qrcard_ll, "field 'qrcard_ll'");
    view = finder.findRequiredView(source, R.id.joinorquit_btn, "field 'joinorquit_btn'");
    target.joinorquit_btn = finder.castView(view, R.id.joinorquit_btn, "field 'joinorquit_btn'");
    // head_pic is cast to the custom CircularImage type, so the view with this id in the layout
    // must be of that class or the cast fails.
    view = finder.findRequiredView(source, R.id.head_pic, "field 'head_pic'");
    target.head_pic = finder.castView(view, R.id.head_pic, "field 'head_pic'");
  }

  /**
   * Clears exactly the fields that bind set, in the same order; after this call every one of them
   * reads null on target.
   */
  @Override public void unbind(T target) {
    target.im_titlebar_left = null;
    target.textNavigationTitle = null;
    target.headpic_ll = null;
    target.school_tv = null;
    target.school_ll = null;
    target.tv_parentname = null;
    target.class_ll = null;
    target.tv_sex = null;
    target.classid_ll = null;
    target.tv_number = null;
    target.qrcard_ll = null;
    target.joinorquit_btn = null;
    target.head_pic = null;
  }
}
