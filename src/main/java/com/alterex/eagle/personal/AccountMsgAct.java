/*
 * Shows the current user's notifications in a pull-to-refresh list, reading them page by page from
 * the local message database and not from a server. initView wires the header and footer pull
 * gestures to renderResult, which queries one page of `offset` rows at `pageId`. A pull-down
 * replaces the adapter's list and a load-more appends to it. Tapping a row chooses a target screen
 * from the notification's extras, then marks that item read in memory and in the database.
 * Finishing the activity marks all of the user's messages read when a user is loaded and
 * CompanyUserUtils.isAny() is false.
 */
package com.alterex.eagle.personal;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.db.MessageDBHelper;
import com.alterex.eagle.jpush.OutLinkActivity;
import com.alterex.eagle.model.NotificationInfo;
import com.alterex.eagle.personal.card.BikeCardExpenseDetailActivity;
import com.alterex.eagle.personal.coupon.MyCouponActivity;
import com.alterex.eagle.service.BuyCardsActivity;
import com.alterex.eagle.service.CouponDetailActivity;
import com.alterex.eagle.tools.CompanyUserUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

public class AccountMsgAct extends BaseActivity {

    private ListView lv_account_message;
    private MsgAdapter msgAdapter;
    private RelativeLayout rl_empty;
    private PtrFrameLayout ptrFrameLayout;
    private RelativeLayout ll_root;
    /**
     * Page index passed to selectPageLimit; pull-down refresh resets it to 0, and it is
     * incremented only after a query returns rows.
     */
    private int pageId;
    /**
     * Page size: the row count requested per query, and the threshold below which the first page
     * is treated as the last.
     */
    private int offset = 10;
    /**
     * Gates load-more: once false, checkCanDoLoadMore always returns false. It is set false when a
     * query returns no rows or the initial page is short, and nothing in this class sets it back
     * to true, so a later pull-down does not re-enable load-more.
     */
    private boolean isrefresh = true;


    /**
     * Caches a row's views in the convertView tag so that recycled rows skip findViewById.
     */
    public class MsgViewHolder {
        public TextView msg_title;
        public TextView msg_time;
        public TextView msg_content;
        public FontsTextView tv_details_msg;
    }


    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_account_message;
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.pay_msg));
        ptrFrameLayout = (PtrFrameLayout) mLoadedView.findViewById(R.id.rl_msg_parent);
        lv_account_message = (ListView) mLoadedView.findViewById(R.id.lv_account_message);
        ll_root = (RelativeLayout) mLoadedView.findViewById(R.id.ll_root);
        rl_empty = (RelativeLayout) mLoadedView.findViewById(R.id.rl_empty);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The inherited loading view is centred over the root, and renderResult removes it as its
        // first step.
        ll_root.addView(mLoading, layoutParams);

        // Initial synchronous load of the first page: isPull=true builds the list from scratch,
        // and loaded=false skips refreshComplete because no pull gesture is running.
        renderResult(true, false);

        MaterialHeader header = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        MaterialHeader footer = UIUtils.getMdRefreshView(this, ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);


        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        // Both gestures reuse renderResult with loaded=true so that it ends the pull animation.
        // Load-more keeps pageId to fetch the next page, while refresh resets it so the list is
        // replaced.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                renderResult(false, true);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageId = 0;
                renderResult(true, true);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }


            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });

        return mLoadedView;
    }

    /**
     * isPull=true replaces the list (first open or pull-down) and false appends to it; loaded=true
     * means a pull gesture is in progress and must be completed. Example with offset 10: the first
     * open returns 10 rows, so pageId becomes 1, and the next load-more passes pageId 1 and
     * appends its rows.
     */
    public void renderResult(boolean isPull, boolean loaded) {
        ll_root.removeView(mLoading);
        rl_empty.setVisibility(View.GONE);
        CDLog.e("pageid-->" + pageId + "==userid" + CompanyUserUtils.loadUserFromSp().getId() + "==offset" + offset);
        List<NotificationInfo> mDatas = MessageDBHelper.getInstance(this).selectPageLimit(CompanyUserUtils.loadUserFromSp().getId(), pageId, offset);

        // No rows: a pull shows the empty-state view, while a load-more appends an end-of-list
        // footer; both disable further load-more.
        if (mDatas.size() == 0) {
            if (isPull) {
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.tifications_empty_icon, getString(R.string.news_none), 0));
                isrefresh = false;
            } else {
                lv_account_message.addFooterView(UIUtils.inflate(R.layout.list_bottom));
                isrefresh = false;
            }

            if (loaded && isPull) {
                ptrFrameLayout.refreshComplete();
            } else if (loaded && !isPull) {
                ptrFrameLayout.refreshComplete();
            }
        } else {

            // Only the first open (not loaded, isPull) reacts to a short page. For example, 4 of
            // 10 rows adds a blank footer and disables pull-up; a short page from a gesture
            // changes nothing here.
            if (mDatas.size() < offset) {
                if (!loaded) {
                    if (isPull) {
                        lv_account_message.addFooterView(UIUtils.inflate(R.layout.list_bottom_blank));
                        isrefresh = false;
                    }
                }
            }

            // pageId advances only on a non-empty page, so an empty load-more leaves it unchanged.
            pageId++;
            // The first non-empty result creates the adapter. Later results go through
            // setmDatas(mDatas, isPull), which replaces the list on a pull and appends otherwise.
            if (msgAdapter == null) {
                msgAdapter = new MsgAdapter(lv_account_message, mDatas);
                lv_account_message.setAdapter(msgAdapter);
                if (loaded) {
                    ptrFrameLayout.refreshComplete();
                }
            } else {
                msgAdapter.setmDatas(mDatas, isPull);
                msgAdapter.notifyDataSetChanged();
                if (loaded && isPull) {
                    ptrFrameLayout.refreshComplete();
                } else if (loaded && !isPull) {
                    ptrFrameLayout.refreshComplete();
                }
            }
        }

    }

    private class MsgAdapter extends DefaultAdapter<NotificationInfo> {

        public MsgAdapter(ListView mXListView, List<NotificationInfo> mDatas) {
            super(mXListView, mDatas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MsgViewHolder holder;
            NotificationInfo info = getmDatas().get(position);
            if (convertView == null) {
                holder = new MsgViewHolder();
                convertView = UIUtils.inflate(R.layout.item_account_message);
                holder.msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
                holder.msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
                holder.msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
                holder.tv_details_msg = (FontsTextView) convertView.findViewById(R.id.tv_details_msg);
                convertView.setTag(holder);
            }
            holder = (MsgViewHolder) convertView.getTag();
            holder.msg_title.setText(info.getTitle());
            holder.msg_time.setText(info.getServerTimeStr());
            holder.msg_content.setText(info.getContent());
            // "user_locked" always hides the details label, and any other type shows it only when
            // has_link is true; with no extras the label's visibility is not touched.
            NotificationInfo.ExtraMsgObj extrasObj = info.getExtrasObj();
            if (extrasObj != null) {
                if (extrasObj.type != null && extrasObj.type.equals("user_locked")) {
                    holder.tv_details_msg.setVisibility(View.GONE);
                } else {
                    holder.tv_details_msg.setVisibility(extrasObj.has_link == true ? View.VISIBLE : View.GONE);
                }
            }
            // Read items draw all four texts in the low-emphasis colour, and unread items use the
            // title and body colours.
            if (info.isRead()) {
                holder.msg_title.setTextColor(UIUtils.getColor(R.color.text_common_low));
                holder.msg_content.setTextColor(UIUtils.getColor(R.color.text_common_low));
                holder.tv_details_msg.setTextColor(UIUtils.getColor(R.color.text_common_low));
                holder.msg_time.setTextColor(UIUtils.getColor(R.color.text_common_low));
            } else {
                holder.msg_title.setTextColor(UIUtils.getColor(R.color.text_title));
                holder.msg_content.setTextColor(UIUtils.getColor(R.color.text_color));
                holder.tv_details_msg.setTextColor(UIUtils.getColor(R.color.text_color));
                holder.msg_time.setTextColor(UIUtils.getColor(R.color.text_color));
            }

            return convertView;
        }


        /**
         * The one-argument form always appends unless no list exists yet.
         */
        @Override
        public void setmDatas(List<NotificationInfo> mDatas) {
            setmDatas(mDatas, false);
        }

        /**
         * Replaces the list when none exists or on a pull; otherwise it appends the page to the
         * existing list in place.
         */
        public void setmDatas(List<NotificationInfo> mDatas, boolean isPull) {
            if (this.mDatas == null || isPull) {
                this.mDatas = mDatas;
            } else {
                this.mDatas.addAll(mDatas);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            // Positions past the data, such as the footer views added by renderResult, do nothing.
            if (position >= getmDatas().size()) {
                return;
            }
            final NotificationInfo info = getmDatas().get(position);
            Log.i("2", info + "");
            CDLog.e("info ===>>>>" + info.toString());
            Bundle mBundle = new Bundle();
            // A destination from getJumpAct() takes priority, and the bundle built below is passed
            // only to that route.
            Class destClass = null;
            mBundle.putInt("messageAct", 10086);
            if (info.getExtrasObj() != null) {
                destClass = info.getExtrasObj().getJumpAct();
                mBundle.putString("flags", "notification");
                if (info.getExtrasObj().a_title != null) {
                    mBundle.putString("title", info.getExtrasObj().a_title);
                }
                // A non-null order_number is passed as the card order id; otherwise the numeric
                // extras id is passed.
                if (info.getExtrasObj().order_number != null) {
                    mBundle.putString("extra.card.order.id", info.getExtrasObj().order_number);

                } else {
                    mBundle.putInt("edconstants.extra.message.what", info.getExtrasObj().id);
                }
                CDLog.e(info.getExtrasObj().order_number + "=====order_number");
                CDLog.e(info.getExtrasObj().id + "=====id");
                if (info.getExtrasObj().type != null) {
                    if (info.getExtrasObj().type.equals("station_detail")) {
                        mBundle.putInt("search_input_bike", 1);
                    } else if (info.getExtrasObj().type.equals("bike_station_detail")) {
                        mBundle.putInt("search_input_bike", 2);
                    } else if (info.getExtrasObj().type.equals("charging_record")) {
                        mBundle.putBoolean("COMPANY", true);
                    }
                }
            }
            if (destClass != null) {
                Log.i("2", "方法是否被调用");
                UIUtils.startActivity(mBaseAct, destClass, false, mBundle);
            } else if (info.getExtrasObj() != null) {
                if (info.getExtrasObj().link_type != null && info.getExtrasObj().link_type.equals("link_outer")) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("url", info.getExtrasObj().url);
                    UIUtils.startActivity(AccountMsgAct.this, OutLinkActivity.class, false, bundle1);
                }
                if (info.getExtrasObj().type != null) {
                    if (info.getExtrasObj().type.equals("free_promo_coupon")) {
                        UIUtils.startActivity(AccountMsgAct.this, MyCouponActivity.class, false, null);
                    } else if (info.getExtrasObj().type.equals("recharge_record") && info.getExtrasObj().card_number != null) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("bike.card.number", info.getExtrasObj().card_number);
                        UIUtils.startActivity(AccountMsgAct.this, BikeCardExpenseDetailActivity.class, false, bundle1);
                    } else if (info.getExtrasObj().type.equals("discount_package_work")) {
                        UIUtils.startActivity(AccountMsgAct.this, MyPackagesActivity.class, false, null);
                    }
                }
            }


            // Checked independently of the branches above. "recharge" opens
            // AccountRechargeActivity on its recharge page through EXTRA_SELECT_ACCOUNT_RECHARGE.
            // "gouka" and "promo_coupon" act only when notice_from is "hand", and the coupon id
            // must be a decimal string for Integer.parseInt.
            if (info.getExtrasObjNew() != null && info.getExtrasObjNew().type != null) {
                if (info.getExtrasObjNew().type.equals("recharge")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                    UIUtils.startActivity(AccountMsgAct.this, AccountRechargeActivity.class, false, bundle);
                } else {
                    if (info.getExtrasObjNew().notice_from != null) {
                        if (info.getExtrasObjNew().type.equals("gouka") && info.getExtrasObjNew().notice_from.equals("hand")) {
                            UIUtils.startActivity(AccountMsgAct.this, BuyCardsActivity.class, false, null);
                        } else if (info.getExtrasObjNew().type.equals("promo_coupon") && info.getExtrasObjNew().notice_from.equals("hand")) {
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("flags", "notification");
                            bundle1.putInt("extra.coupon.what", Integer.parseInt(info.getExtrasObjNew().id));
                            UIUtils.startActivity(AccountMsgAct.this, CouponDetailActivity.class, false, bundle1);
                        }
                    }
                }
            }
            // Marks the item read in memory and redraws so that its colours change at once, then
            // persists the flag by the notification's id.
            info.setRead(true);
            msgAdapter.notifyDataSetChanged();
            MessageDBHelper.getInstance(mBaseAct).updateInfoRead(true, info.getId());
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gl_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Any path that calls finish() marks every message of the loaded user read, provided
        // isAny() is false.
        if (CompanyUserUtils.loadUserFromSp() != null && !CompanyUserUtils.isAny()) {
            MessageDBHelper.getInstance(mBaseAct).updateInfoAllReaded(CompanyUserUtils.loadUserFromSp().getId());
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing: the start call here pairs with the end call in onPause.
        TCAgent.onPageStart(this, "WD_0120_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "WD_0120_page");
    }
}
