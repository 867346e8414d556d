/*
 * Copies the views of the main layout into the MainActivity fields marked for binding, and clears
 * them again. bind looks up each view by id in the source, fails with the quoted field name if the
 * view is absent, and casts it to the field's type; unbind sets the same nine fields to null.
 */
package com.torreto.lexue.student.Activity;

import android.view.View;

import butterknife.ButterKnife;

import com.torreto.lexue.student.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout that lacks any one of these ids makes bind throw before
   * the later fields are set. An id and its field name need not match: vp_books fills vp_pager.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.im_titlebar_left, "field 'ib_left'");
    target.ib_left = finder.castView(view, R.id.im_titlebar_left, "field 'ib_left'");
    view = finder.findRequiredView(source, R.id.ms_count, "field 'ms_count'");
    target.ms_count = finder.castView(view, R.id.ms_count, "field 'ms_count'");
    view = finder.findRequiredView(source, R.id.textNavigationTitle, "field 'tv_num'");
    target.tv_num = finder.castView(view, R.id.textNavigationTitle, "field 'tv_num'");
    view = finder.findRequiredView(source, R.id.im_titlebar_right, "field 'ib_right'");
    target.ib_right = finder.castView(view, R.id.im_titlebar_right, "field 'ib_right'");
    view = finder.findRequiredView(source, R.id.fl_content, "field 'fl_content'");
    target.fl_content = finder.castView(view, R.id.fl_content, "field 'fl_content'");
    view = finder.findRequiredView(source, R.id.ll_container, "field 'll_container'");
    target.ll_container = finder.castView(view, R.id.ll_container, "field 'll_container'");
    view = finder.findRequiredView(source, R.id.vp_books, "field 'vp_pager'");
    target.vp_pager = finder.castView(view, R.id.vp_books, "field 'vp_pager'");
    view = finder.findRequiredView(source, R.id.iv_redpoint, "field 'iv_redpoint'");
    target.iv_redpoint = finder.castView(view, R.id.iv_redpoint, "field 'iv_redpoint'");
    view = finder.findRequiredView(source, R.id.rl_refuse, "field 'rl_refuse'");
    target.rl_refuse = finder.castView(view, R.id.rl_refuse, "field 'rl_refuse'");
  }

  /**
   * Releases every view that bind stored, so the target holds no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.ib_left = null;
    target.ms_count = null;
    target.tv_num = null;
    target.ib_right = null;
    target.fl_content = null;
    target.ll_container = null;
    target.vp_pager = null;
    target.iv_redpoint = null;
    target.rl_refuse = null;
  }
}
