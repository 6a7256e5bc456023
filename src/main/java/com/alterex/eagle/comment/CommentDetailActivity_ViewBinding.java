/*
 * Connects CommentDetailActivity's annotated view fields to the views of its layout, then clears
 * them again. The constructor looks up each id in the given source view and casts the result to
 * the field's type, failing when a view is missing or of another type. unbind sets the same ten
 * fields to null and drops the target, so a second unbind throws. Every new bound field needs a
 * matching line in both methods.
 */
package com.alterex.eagle.comment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alterex.eagle.R;
import com.alterex.eagle.view.CustomShapeImageView;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.WrapGridView;

public class CommentDetailActivity_ViewBinding<T extends CommentDetailActivity> implements Unbinder {
  /**
   * Activity whose fields are filled. It becomes null after unbind, which is how a repeated unbind
   * is detected.
   */
  protected T target;

  @UiThread
  public CommentDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.civUserImg = Utils.findRequiredViewAsType(source, R.id.civ_user_img, "field 'civUserImg'", CustomShapeImageView.class);
    target.tvCommentName = Utils.findRequiredViewAsType(source, R.id.tv_comment_name, "field 'tvCommentName'", FontsTextView.class);
    target.tvCommentTime = Utils.findRequiredViewAsType(source, R.id.tv_comment_time, "field 'tvCommentTime'", FontsTextView.class);
    target.ratingAverageCommentList = Utils.findRequiredViewAsType(source, R.id.rating_average_comment_list, "field 'ratingAverageCommentList'", RatingBar.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", FontsTextView.class);
    target.gvCommentPics = Utils.findRequiredViewAsType(source, R.id.gv_comment_pics, "field 'gvCommentPics'", WrapGridView.class);
    target.tvServiceReply = Utils.findRequiredViewAsType(source, R.id.tv_service_reply, "field 'tvServiceReply'", TextView.class);
    target.rlCommentDelete = Utils.findRequiredViewAsType(source, R.id.rl_comment_delete, "field 'rlCommentDelete'", RelativeLayout.class);
    target.rlCommentDetail = Utils.findRequiredViewAsType(source, R.id.rl_comment_detail, "field 'rlCommentDetail'", RelativeLayout.class);
    target.rl_empty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rl_empty'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Local copy, so the fields can still be cleared after the null check.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.civUserImg = null;
    target.tvCommentName = null;
    target.tvCommentTime = null;
    target.ratingAverageCommentList = null;
    target.tvContent = null;
    target.gvCommentPics = null;
    target.tvServiceReply = null;
    target.rlCommentDelete = null;
    target.rlCommentDetail = null;
    target.rl_empty = null;

    this.target = null;
  }
}
