/*
 * Generated ButterKnife binding for AlertDialogActivity: bind looks up content_tv, confirm_btn and
 * cancle_btn in source and assigns them to the target's fields, and unbind sets those fields back
 * to null.
 */
package com.torreto.lexue.student.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torreto.lexue.student.R;

public class AlertDialogActivity$$ViewBinder<T extends AlertDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, so the layout must contain all three views.
    view = finder.findRequiredView(source, R.id.content_tv, "field 'content_tv'");
    target.content_tv = finder.castView(view, R.id.content_tv, "field 'content_tv'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirm_btn'");
    target.confirm_btn = finder.castView(view, R.id.confirm_btn, "field 'confirm_btn'");
    view = finder.findRequiredView(source, R.id.cancle_btn, "field 'cancle_btn'");
    target.cancle_btn = finder.castView(view, R.id.cancle_btn, "field 'cancle_btn'");
  }

  @Override public void unbind(T target) {
    target.content_tv = null;
    target.confirm_btn = null;
    target.cancle_btn = null;
  }
}
