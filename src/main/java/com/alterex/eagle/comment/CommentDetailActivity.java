/*
 * Shows one comment fetched by its id. The id comes from the launching intent and is sent as the
 * "cid" query parameter. The first item of the parsed response fills the avatar, name, time,
 * averaged rating, text, photo grid and reply area. While the request runs, the shared loading
 * view sits centered in rlCommentDetail; each outcome removes it, and a failure puts an error view
 * into rl_empty, whose retry callbacks put the loader back and repeat the request. Tapping a photo
 * opens CommentImageAct at that photo, and the right title action opens the details page of the
 * commented parking area.
 */
package com.alterex.eagle.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DBaseAdapter;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.CommentItems;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.CustomShapeImageView;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.WrapGridView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 描述:评价详情
 */
public class CommentDetailActivity extends BaseActivity {

	@BindView(R.id.civ_user_img)
	CustomShapeImageView civUserImg;
	@BindView(R.id.tv_comment_name)
	FontsTextView tvCommentName;
	@BindView(R.id.tv_comment_time)
	FontsTextView tvCommentTime;
	@BindView(R.id.rating_average_comment_list)
	RatingBar ratingAverageCommentList;
	@BindView(R.id.tv_content)
	FontsTextView tvContent;
	@BindView(R.id.gv_comment_pics)
	WrapGridView gvCommentPics;
	@BindView(R.id.tv_service_reply)
	TextView tvServiceReply;
	@BindView(R.id.rl_comment_delete)
	RelativeLayout rlCommentDelete;
	@BindView(R.id.rl_comment_detail)
	RelativeLayout rlCommentDetail;
	/**
	 * Parsed response; only its first item is ever used.
	 */
	private CommentItems commItems;
	/**
	 * The last loaded comment. It stays null until a request succeeds, which is why onClick checks
	 * it before use.
	 */
	private CommentItems.Comment comment;
	@BindView(R.id.rl_empty)
	RelativeLayout rl_empty;
	/**
	 * Comment id read in getBundle and sent as "cid" on every request, retries included.
	 */
	private int id;

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_comment_detail;
	}

	@Override
	public void getBundle() {
		super.getBundle();
		id = getIntent().getExtras().getInt("edconstants.extra.message.what");
	}

	@Override
	public View initView(View mLoadedView) {
		/** title字符串 */
		assignTextEvent(R.drawable.back_more_btn_nav, R.string.comment_list,
				getResources().getString(R.string.comment_detail));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The loader covers the detail container until one of the four callbacks removes it.
		rlCommentDetail.addView(mLoading, params);
		startCommentDetailTask(PageViewURL.COMMENT_DETAIL);
		return mLoadedView;
	}

	private void startCommentDetailTask(PageViewURL pageViewUrl) {
		RequestParams params = new RequestParams();
		params.put("cid", id);
		TaskMgr.doGet(this, pageViewUrl, params, new DjHttpRespHandler(true) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				rlCommentDetail.removeView(mLoading);
				rl_empty.setVisibility(View.GONE);
				commItems = JSONUtils.fromJson(response, CommentItems.class);
				// Only the first item is shown, so the response is expected to hold at least one.
				comment = commItems.items.get(0);
				initData(comment);
			}

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				rl_empty.setVisibility(View.VISIBLE);
				// Clearing first keeps repeated failures from stacking several error views in
				// rl_empty.
				rl_empty.removeAllViews();
				rlCommentDetail.removeView(mLoading);
				rl_empty.addView(getErrowView());
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				rl_empty.setVisibility(View.VISIBLE);
				rl_empty.removeAllViews();
				rlCommentDetail.removeView(mLoading);
				rl_empty.addView(getErrowView());
			}

			@Override
			public void onServerError() {
				super.onServerError();
				rl_empty.setVisibility(View.VISIBLE);
				rl_empty.removeAllViews();
				rlCommentDetail.removeView(mLoading);
				rl_empty.addView(getServerErrowView());
			}
		});
	}

	@Override
	protected void onNetWork(View v) {
		super.onNetWork(v);
		// Retry path: hides the error panel and puts the loader back before requesting again, so
		// the next callback has a loader to remove.
		rl_empty.setVisibility(View.GONE);
		rlCommentDetail.addView(mLoading);
		startCommentDetailTask(PageViewURL.COMMENT_DETAIL);
	}

	@Override
	public void onServiceWork(View v) {
		super.onServiceWork(v);
		rl_empty.setVisibility(View.GONE);
		rlCommentDetail.addView(mLoading);
		startCommentDetailTask(PageViewURL.COMMENT_DETAIL);
	}

	/**
	 * Colors the first keyText.length() characters with text_title and the rest with text_color.
	 * The split is by length only, so the caller passes text that begins with keyText. For a
	 * 5-character key and a 20-character source, the spans cover 0–5 and 5–20.
	 */
	private void setDifferenceTextColor(String keyText, String sourceText,
			TextView textView) {
		Spannable span = new SpannableString(sourceText);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_title)), 0, keyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_color)), keyText.length(), sourceText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span,TextView.BufferType.SPANNABLE);
	}

	private void initData(final CommentItems.Comment comment) {
		if (comment.sender != null) {
			if (comment.sender.avatar != null) {
				Picasso.with(this)
						.load(comment.sender.avatar.small_url)
						.placeholder(R.drawable.img_loading).into(civUserImg);
			} else {
				civUserImg.setBackgroundResource(R.drawable.default_avatar_bg);
			}
		} else {
			civUserImg.setBackgroundResource(R.drawable.default_avatar_bg);
		}
		if (comment.sender != null) {
			tvCommentName.setText(comment.sender.nick_name);
		} else {
			tvCommentName.setText("");
		}
		tvCommentTime.setText(UIUtils.getTime(comment.created_at));
		// Averages the three sub-scores; for example, 4, 5 and 3 give 12 / 3.0 = 4.0 stars.
		float score = (comment.entrance_score + comment.information_score + comment.navigation_score) / 3.0F;
		ratingAverageCommentList.setRating(score);
		tvContent.setText(comment.content);
		// The grid is shown only for a non-empty photo list and is hidden otherwise, so no blank
		// space is left.
		if(comment.message_photos!=null && comment.message_photos.size()>0){
			gvCommentPics.setVisibility(View.VISIBLE);
			CommPicsAdapter picsAdapter = new CommPicsAdapter(gvCommentPics,
					comment.message_photos);
			gvCommentPics.setAdapter(picsAdapter);

			gvCommentPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					// Passes the whole comment, under the key CommentImageAct reads, together with
					// the tapped position, so the viewer opens on the same photo.
					bundle.putSerializable("edconstants.extra.arround",
							comment);
					Intent intent = new Intent(mBaseAct, CommentImageAct.class);
					intent.putExtras(bundle);
					mBaseAct.startActivity(intent);
					overridePendingTransition(R.anim.skip_activity_anim_in,
							R.anim.skip_acticity_anim_out);
				}
			});
		}else{
			gvCommentPics.setVisibility(View.GONE);
		}

		// A reply hides the delete area and shows the reply; without one, the delete area is shown
		// instead.
		if(comment.reply_content!=null){
			tvServiceReply.setVisibility(View.VISIBLE);
			rlCommentDelete.setVisibility(View.GONE);
			tvServiceReply.setText(String.format(
					getResources().getString(R.string.comment_service_reply),comment.reply_content));
			// Recolors the trimmed, formatted reply so that the fixed leading prefix literal and
			// the reply body get different colors.
			setDifferenceTextColor("队长客服：", tvServiceReply.getText().toString().trim(), tvServiceReply);
		}else{
			rlCommentDelete.setVisibility(View.VISIBLE);
			tvServiceReply.setVisibility(View.GONE);
		}
	}

	/**
	 * 描述:评论图片的适配器
	 */
	class CommPicsAdapter extends
			DBaseAdapter<CommentItems.Comment.CommPic> {

		public CommPicsAdapter(GridView mGridView,
				List<CommentItems.Comment.CommPic> message_photos) {
			super(mGridView, message_photos);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = UIUtils.inflate(R.layout.view_comment_pic);
			// Each grid cell loads the item's small_url thumbnail; the full-size org_url is used
			// only by the viewer.
			final String imgUrl = getmDatas().get(position).small_url;
			ImageView iv_comm_pic = (ImageView) view
					.findViewById(R.id.iv_comm_pic);
			// Stores the URL as the view's tag alongside the Picasso load.
			iv_comm_pic.setTag(imgUrl);
			Picasso.with(mBaseAct).load(imgUrl).into(iv_comm_pic);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gl_txt_right:
			// There is nothing to open until a comment has loaded.
			if (comment == null) break;
			Bundle bundle = new Bundle();
			bundle.putInt("edconstants.extra.message.what", comment.parking_area_id);
			// Type flag: ParkingCar gives 1 and BikeStation gives 2; any other type leaves the
			// flag out.
			if(comment.parking_area_type.equals("ParkingCar")){
				bundle.putInt("search_input_bike", 1);
			}else if(comment.parking_area_type.equals("BikeStation")){
				bundle.putInt("search_input_bike", 2);
			}
			UIUtils.startActivity(this,NewParkDetailsAct.class,false,bundle);
			break;
		}
	}
}
