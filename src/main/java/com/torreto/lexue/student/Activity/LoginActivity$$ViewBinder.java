/*
 * Butter Knife binder for LoginActivity: bind looks up each required view in the source by its
 * resource id and casts it into the matching target field. unbind sets the same three fields back
 * to null.
 */
package com.torreto.lexue.student.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.torreto.lexue.student.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_title, "field 'iv_title'");
    target.iv_title = finder.castView(view, R.id.iv_title, "field 'iv_title'");
    view = finder.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.ll_content = finder.castView(view, R.id.ll_content, "field 'll_content'");
    // The username_et layout id fills the et_username field, not the activity's separately
    // declared username_et field.
    view = finder.findRequiredView(source, R.id.username_et, "field 'et_username'");
    target.et_username = finder.castView(view, R.id.username_et, "field 'et_username'");
  }

  @Override public void unbind(T target) {
    target.iv_title = null;
    target.ll_content = null;
    target.et_username = null;
  }
}
