/*
 * Shows one ActivityItems.Acts announcement in the item_recommend_list_new layout named by
 * setLayoutRes, and opens AnnounceDetailAct when the row is tapped. assingDatasAndEvents fills the
 * bound views from the item each time it is called, then installs a click listener that captures
 * that same item.
 */
package com.alterex.eagle.adapter.personal.holder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.service.AnnounceDetailAct;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.CustomShapeImageView;
import com.alterex.eagle.view.FontsTextView;
import com.squareup.picasso.Picasso;

public class AnnounceHolder extends BaseHolder {
    @BindView(R.id.iv_act_sale)
    CustomShapeImageView iv_act_sale;
    @BindView(R.id.iv_act_state)
    FontsTextView iv_act_state;
    @BindView(R.id.tv_popularity)
    FontsTextView tv_popularity;
    @BindView(R.id.tv_act_hui)
    FontsTextView tv_act_hui;
    @BindView(R.id.tv_act_title)
    FontsTextView tv_act_title;
    @BindView(R.id.tv_time_act)
    FontsTextView tvTimeAct;
    @BindView(R.id.tv_details)
    FontsTextView tv_details;
    @BindView(R.id.ll_act_lists)
    LinearLayout ll_act_lists;
    /**
     * Rebuilt on every tap and used only to carry extras to the detail screen.
     */
    private Bundle bundle;

    public AnnounceHolder(Activity context) {
        super(context);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_recommend_list_new;
    }

    @Override
    public void assingDatasAndEvents(final Activity context, Object bean) {
        // Visibility is set on each bind so the description always shows; the cast requires the
        // bean to be an ActivityItems.Acts.
        tv_details.setVisibility(View.VISIBLE);
        final ActivityItems.Acts mActs = (ActivityItems.Acts) bean;
        tv_act_title.setText(mActs.title);
        // The tag badge shows only when tag_name is non-empty per StringUtils.isEmpty, and is
        // hidden otherwise so a reused row keeps no old tag.
        if (StringUtils.isEmpty(mActs.tag_name))
            tv_act_hui.setVisibility(View.GONE);
        else {
            tv_act_hui.setVisibility(View.VISIBLE);
            tv_act_hui.setText(mActs.tag_name);
        }
        // Appending a space turns the count into text, so setText(CharSequence) runs rather than
        // the int resource-id overload.
        tv_popularity.setText(mActs.browse_amounts +" ");
        tv_details.setText(mActs.desc);
        Picasso.with(context).load(mActs.cover_url).placeholder(R.drawable.img_loading).into(iv_act_sale);
        // Only the end_activity string shows the state label, with become_state as its text;
        // will_activity and every other value hide it.
        if (context.getString(R.string.end_activity).equals(mActs.become_state)){
            iv_act_state.setVisibility(View.VISIBLE);
            iv_act_state.setText(mActs.become_state);
        }else if(context.getString(R.string.will_activity).equals(mActs.become_state)){
            iv_act_state.setVisibility(View.GONE);
        }else {
            iv_act_state.setVisibility(View.GONE);
        }
        ll_act_lists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are the item id under edconstants.extra.message.what, its title, and
                // flags set to acts, read by the detail screen.
                bundle = new Bundle();
                bundle.putInt("edconstants.extra.message.what", mActs.id);
                bundle.putString("title", mActs.title);
                bundle.putString("flags","acts");
                UIUtils.startActivity(context, AnnounceDetailAct.class, false, bundle);
            }
        });
    }
}
