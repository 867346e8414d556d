/*
 * Connects the six annotated view fields of a BindPhoneNumber screen to the views in its layout,
 * then clears them again. bind looks up each id in the given source through the finder, casts the
 * view it finds to the field's declared type and stores it on the target. unbind sets the same six
 * fields back to null, so the two methods must change together whenever a field is added or
 * removed.
 */
package com.torreto.lexue.student.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.torreto.lexue.student.R;

public class BindPhoneNumber$$ViewBinder<T extends BindPhoneNumber> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required. The description string, such as "field 'et_bindnumber'", names the
   * field in the error the finder reports when that id is not found in source.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.im_titlebar_left, "field 'im_titlebar_left'");
    target.im_titlebar_left = finder.castView(view, R.id.im_titlebar_left, "field 'im_titlebar_left'");
    view = finder.findRequiredView(source, R.id.et_bindnumber, "field 'et_bindnumber'");
    target.et_bindnumber = finder.castView(view, R.id.et_bindnumber, "field 'et_bindnumber'");
    view = finder.findRequiredView(source, R.id.captcha_icon, "field 'captcha_icon'");
    target.captcha_icon = finder.castView(view, R.id.captcha_icon, "field 'captcha_icon'");
    view = finder.findRequiredView(source, R.id.et_checknumber, "field 'et_checknumber'");
    target.et_checknumber = finder.castView(view, R.id.et_checknumber, "field 'et_checknumber'");
    view = finder.findRequiredView(source, R.id.getcaptcha_btn, "field 'getcaptcha_btn'");
    target.getcaptcha_btn = finder.castView(view, R.id.getcaptcha_btn, "field 'getcaptcha_btn'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirm_btn'");
    target.confirm_btn = finder.castView(view, R.id.confirm_btn, "field 'confirm_btn'");
  }

  /**
   * After this runs, the target's view fields are null, so its click code must not touch them.
   */
  @Override public void unbind(T target) {
    target.im_titlebar_left = null;
    target.et_bindnumber = null;
    target.captcha_icon = null;
    target.et_checknumber = null;
    target.getcaptcha_btn = null;
    target.confirm_btn = null;
  }
}
