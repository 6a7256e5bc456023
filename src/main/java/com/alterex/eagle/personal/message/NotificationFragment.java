/*
 * Shows the signed-in user's stored notifications as a paged list with pull-down refresh and
 * pull-up load-more. Each page is read from MessageDBHelper by user id, page index and page size,
 * and some notification types are filtered out before display. renderResult is the one path for
 * the first load, a refresh and a load-more; it shares pageId and isrefresh with the refresh
 * handler installed in initView. Tapping a row picks a destination activity from the row's extras,
 * then marks the row read both in memory and in the database. initView relies on view having been
 * inflated by onCreateView first.
 */
package com.alterex.eagle.personal.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.db.MessageDBHelper;
import com.alterex.eagle.jpush.OutLinkActivity;
import com.alterex.eagle.model.NotificationInfo;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.MyPackagesActivity;
import com.alterex.eagle.personal.card.BikeCardExpenseDetailActivity;
import com.alterex.eagle.personal.coupon.MyCouponActivity;
import com.alterex.eagle.personal.coupon.MyOrderActivity;
import com.alterex.eagle.service.BuyCardsActivity;
import com.alterex.eagle.service.CouponDetailActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.Iterator;
import java.util.List;

/**
 * 通知fragment
 */
public class NotificationFragment extends NewBaseFragment {
    /**
     * Root view kept across onCreateView calls, so a recreated fragment view reuses the same
     * hierarchy instead of inflating a new one.
     */
    private View view;
    private ListView lv_account_message;
    private PtrFrameLayout ptrFrameLayout; //下拉刷新
    private MsgAdapter msgAdapter;
    /**
     * Page size passed to selectPageLimit, and also the threshold the raw row count is compared
     * against to decide whether more pages may exist.
     */
    private int offset = 10;
    /**
     * Index of the next database page to read. It is reset to 0 on refresh and advanced after each
     * page that is consumed.
     */
    private int pageId; // 分页起始
    /**
     * Gates load-more in checkCanDoLoadMore. It is set false once the end of the data is detected
     * and back to true on refresh.
     */
    private boolean isrefresh = true; // 是否加载更多
    private RelativeLayout ll_root;
    private View mLoading;
    private RelativeLayout rl_empty;
    private View listBottom, listBottomBlank;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view may still be attached to the previous container, and adding a view that
        // already has a parent fails, so it is detached before being returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_activity, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ptrFrameLayout is only set inside initView, so this check makes setup run once per
        // fragment instance and avoids adding the loading view and handlers twice.
        if (ptrFrameLayout == null) {
            initView();
        }
    }

    private void initView() {
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.rl_act_parent);
        lv_account_message = (ListView) view.findViewById(R.id.lv_announce_act);
        ll_root = (RelativeLayout) view.findViewById(R.id.ll_activity);
        rl_empty = (RelativeLayout) view.findViewById(R.id.rl_empty);
        listBottom = UIUtils.inflate(R.layout.list_bottom);
        listBottomBlank = UIUtils.inflate(R.layout.list_bottom_blank);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoading = ViewUtils.getLoadingView();
        // The loading view sits centered over the root until the first line of renderResult
        // removes it.
        ll_root.addView(mLoading, params);
        pageId = 0;
        // First load: isPull true replaces any adapter data, and loaded false because no pull
        // gesture is running that would need refreshComplete.
        renderResult(true, false);
        //下拉刷新
        final MaterialHeader header = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        final MaterialHeader footer = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        // The same MaterialHeader builder supplies both the header and the footer, and each is
        // registered as a UI handler so it animates with the pull state.
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // Load-more appends the next page (isPull false), and loaded true makes
                // renderResult finish the footer animation.
                renderResult(false, true);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Refresh starts again from page 0, re-enables load-more and removes whichever
                // end-of-list footer was added, so a fresh first page can add one again.
                pageId = 0;
                isrefresh = true;
                lv_account_message.removeFooterView(listBottom);
                lv_account_message.removeFooterView(listBottomBlank);
                renderResult(true, true);
            }

            @Override
            public boolean checkCanDoLoadMore(final PtrFrameLayout frame, final View content, final View footer) {
                // 判断是否加载更多
                return isrefresh && PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * 呈现结果集
     */
    public void renderResult(final boolean isPull, final boolean loaded) {
        // isPull true means the result replaces the list, while false appends to it. loaded true
        // means a pull gesture is in progress and must be ended with refreshComplete.
        ll_root.removeView(mLoading);
        rl_empty.setVisibility(View.GONE);
        CDLog.e("pageid-->" + pageId + "==userid" + UserUtils.loadUserFromSp().getId() + "==offset" + offset);
        // The page is read synchronously on the calling thread, and the user id is loaded from
        // stored preferences on every call.
        List<NotificationInfo> mDatas = MessageDBHelper.getInstance(getActivity()).selectPageLimit(UserUtils.loadUserFromSp().getId(), pageId, offset);
        // The size is taken before filtering because page-end detection must use what the database
        // returned, not what survives the filter.
        int rawSize = mDatas.size();
        Iterator<NotificationInfo> it = mDatas.iterator();
        while (it.hasNext()) {
            NotificationInfo x = it.next();
            NotificationInfo.ExtraMsgObj extrasObj = x.getExtrasObj();
            if (extrasObj != null) {
                if (extrasObj.type != null) {
                    // discount_package_work rows are dropped whatever their notice_type is.
                    // promo_coupon rows are dropped only when notice_type is notification.
                    if (extrasObj.type.equals("discount_package_work")) {
                        it.remove();
                    }
                }
                if (extrasObj.type != null && extrasObj.notice_type != null) {
                    if (extrasObj.type.equals("promo_coupon") && extrasObj.notice_type.equals("notification")) {
                        it.remove();
                    }
                }
            }

        }
        // A full database page with nothing kept is not the end of the list, so read the next one.
        if (mDatas.size() == 0 && rawSize >= offset) {
            pageId++;
            renderResult(isPull, loaded);
            return;
        }
        // No rows are left and the database returned a short page, so this is the end of the data.
        if (mDatas.size() == 0) {
            // On a first load or refresh the empty placeholder is shown and the adapter is
            // cleared. On load-more the end footer is added instead, and the list keeps what it
            // has.
            if (isPull) {
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.tongzhi_tub, getString(R.string.no_notification), 0));
                isrefresh = false;
                if (msgAdapter != null) {
                    msgAdapter.setmDatas(mDatas, true);
                    msgAdapter.notifyDataSetChanged();
                }
            } else {
                lv_account_message.addFooterView(listBottom);
                isrefresh = false;
            }
            // Both branches do the same thing: any running pull, up or down, is closed.
            if (loaded && isPull) {
                ptrFrameLayout.refreshComplete();
            } else if (loaded && !isPull) {
                ptrFrameLayout.refreshComplete();
            }
        } else {
            // A short first page on the initial load, counted before filtering, means there is
            // nothing more to fetch. For example, 7 queried rows with offset 10 add the blank
            // footer and turn load-more off.
            if (rawSize < offset && !loaded && isPull) {
                lv_account_message.addFooterView(listBottomBlank);
                isrefresh = false;
            }
            // Advances only after kept rows were shown. For example, after page 0 yields rows, the
            // next load-more reads page 1.
            pageId++;
            if (msgAdapter == null) {
                // The first non-empty page creates the adapter with this list itself, so later
                // appends through setmDatas add into this same list object.
                msgAdapter = new MsgAdapter(lv_account_message, mDatas);
                lv_account_message.setAdapter(msgAdapter);
                if (loaded) {
                    ptrFrameLayout.refreshComplete();
                }
            } else {
                // A refresh replaces the adapter list, and a load-more appends the new rows to it.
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

    /**
     * Adapter over NotificationInfo rows that also handles item clicks through the DefaultAdapter
     * base.
     */
    private class MsgAdapter extends DefaultAdapter<NotificationInfo> {

        public MsgAdapter(ListView mXListView, List<NotificationInfo> mDatas) {
            super(mXListView, mDatas);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            NotificationInfo info = getmDatas().get(position);
            MsgViewHolder holder;
            // View-holder reuse: the child views are looked up only when a row is first inflated.
            // Recycled rows take them from the tag.
            if (contentView == null) {
                holder = new MsgViewHolder();
                contentView = UIUtils.inflate(R.layout.item_account_message);
                holder.msg_title = (TextView) contentView.findViewById(R.id.tv_msg_title);
                holder.msg_time = (TextView) contentView.findViewById(R.id.tv_msg_time);
                holder.msg_content = (TextView) contentView.findViewById(R.id.tv_msg_content);
                holder.tv_details_msg = (FontsTextView) contentView.findViewById(R.id.tv_details_msg);
                contentView.setTag(holder);
            }
            holder = (MsgViewHolder) contentView.getTag();
            holder.msg_title.setText(info.getTitle());
            holder.msg_time.setText(info.getServerTimeStr());
            holder.msg_content.setText(info.getContent());
            NotificationInfo.ExtraMsgObj extrasObj = info.getExtrasObj();
            if (extrasObj != null) {
                // shipment_discount_package_gift rows never show the details label. Other typed
                // rows show it only when has_link is set.
                if (extrasObj.type != null && extrasObj.type.equals("shipment_discount_package_gift")) {
                    holder.tv_details_msg.setVisibility(View.GONE);
                } else {
                    holder.tv_details_msg.setVisibility(extrasObj.has_link ? View.VISIBLE : View.GONE);
                }
            } else {
                holder.tv_details_msg.setVisibility(View.GONE);
            }
            // Read rows use the low-emphasis color for all four texts. Unread rows use the title
            // and normal text colors.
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
            return contentView;
        }

        @Override
        public void setmDatas(List<NotificationInfo> mDatas) {
            setmDatas(mDatas, false);
        }

        public void setmDatas(List<NotificationInfo> mDatas, boolean isPull) {
            // With isPull true, or with no current list, the incoming list becomes the adapter's
            // list. Otherwise its rows are appended. For example, 10 rows plus an appended page of
            // 6 give 16.
            if (this.mDatas == null || isPull) {
                this.mDatas = mDatas;
            } else {
                this.mDatas.addAll(mDatas);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            NotificationInfo info = getmDatas().get(position);

            CDLog.e("info ===>>>>" + info.toString());

            Bundle bundle = new Bundle();
            Class<?> destClass = null;
            // Every launch through destClass receives this bundle. The fallback launches below
            // build their own bundles or pass none.
            bundle.putInt("messageAct", 10086);
            if (info.getExtrasObj() != null) {
                destClass = info.getExtrasObj().getJumpAct();
                bundle.putString("flags", "notification");
                if (info.getExtrasObj().a_title != null) {
                    bundle.putString("title", info.getExtrasObj().a_title);
                }
                // An order number, when present, is sent in place of the numeric id, so the
                // destination gets exactly one of the two.
                if (info.getExtrasObj().order_number != null) {
                    bundle.putString("extra.card.order.id", info.getExtrasObj().order_number);
                } else {
                    bundle.putInt("edconstants.extra.message.what", info.getExtrasObj().id);
                }
                CDLog.e(info.getExtrasObj().order_number + "=====order_number");
                CDLog.e(info.getExtrasObj().id + "=====id");

                // The two station types send different search_input_bike values, 1 and 2, to the
                // same destination.
                if (info.getExtrasObj().type != null) {
                    if (info.getExtrasObj().type.equals("station_detail")) {
                        bundle.putInt("search_input_bike", 1);
                    } else if (info.getExtrasObj().type.equals("bike_station_detail")) {
                        bundle.putInt("search_input_bike", 2);
                    }
                }
            }
            // A resolved jump class takes precedence, and the fallbacks below run only without
            // one.
            if (destClass != null) {
                UIUtils.startActivity(getActivity(), destClass, false, bundle);
            } else if (info.getExtrasObj() != null) {
                // The outer-link check and the type checks are separate ifs, so a link_outer row
                // with a matching type starts both activities.
                if (info.getExtrasObj().link_type != null && info.getExtrasObj().link_type.equals("link_outer")) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("url", info.getExtrasObj().url);
                    UIUtils.startActivity(getActivity(), OutLinkActivity.class, false, bundle1);
                }
                if (info.getExtrasObj().type != null) {
                    if (info.getExtrasObj().type.equals("free_promo_coupon")) {
                        UIUtils.startActivity(getActivity(), MyCouponActivity.class, false, null);
                    } else if (info.getExtrasObj().type.equals("recharge_record") && info.getExtrasObj().card_number != null) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("bike.card.number", info.getExtrasObj().card_number);
                        UIUtils.startActivity(getActivity(), BikeCardExpenseDetailActivity.class, false, bundle2);
                    } else if (info.getExtrasObj().type.equals("contract")) {
                        UIUtils.startActivity(getActivity(), MyOrderActivity.class, false, null);
                    } else if (info.getExtrasObj().type.equals("user_package")) {
                        UIUtils.startActivity(getActivity(), MyPackagesActivity.class, false, null);
                    }
                }
            }

            // This block runs whatever happened above, so a row with both extras objects can start
            // a further activity.
            if (info.getExtrasObjNew() != null && info.getExtrasObjNew().type != null) {
                if (info.getExtrasObjNew().type.equals("recharge")) {
                    Bundle bundle3 = new Bundle();
                    bundle3.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                    UIUtils.startActivity(getActivity(), AccountRechargeActivity.class, false, bundle3);
                } else if (info.getExtrasObjNew().notice_from != null) {
                    if (info.getExtrasObjNew().type.equals("gouka") && info.getExtrasObjNew().notice_from.equals("hand")) {
                        UIUtils.startActivity(getActivity(), BuyCardsActivity.class, false, null);
                    } else if (info.getExtrasObjNew().type.equals("promo_coupon") && info.getExtrasObjNew().notice_from.equals("hand")) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("flags", "notification");
                        // The coupon id is stored as a string and converted to an int for the
                        // coupon detail extra.
                        bundle1.putInt("extra.coupon.what", Integer.parseInt(info.getExtrasObjNew().id));
                        UIUtils.startActivity(getActivity(), CouponDetailActivity.class, false, bundle1);
                    }
                }
            }

            // The row is marked read in memory first, so the redraw shows the read colors at once,
            // and then the flag is saved by the row's database id.
            info.setRead(true);

            msgAdapter.notifyDataSetChanged();
            MessageDBHelper.getInstance(getActivity()).updateInfoRead(true, info.getId());
        }
    }

    /**
     * Holds the four child views of one item_account_message row, stored as the row's tag.
     */
    public class MsgViewHolder {
        public TextView msg_title;
        public TextView msg_time;
        public TextView msg_content;
        public FontsTextView tv_details_msg;
    }
}
