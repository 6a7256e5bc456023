/*
 * Shows the signed-in user's reminder notifications, read page by page from the local message
 * database and filtered down to package-expiry and coupon-notice entries. initView builds the
 * pull-to-refresh frame and runs the first load. Both the refresh gesture and the load-more
 * gesture then call renderResult, which shares pageId, offset and isrefresh with the handler's
 * load-more check. renderResult either replaces or extends the adapter's list according to its
 * ispull flag, and ends a running gesture with refreshComplete. Tapping a row opens a screen
 * chosen from the message extras, then marks that row read both in memory and in the database.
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
import com.alterex.eagle.model.NotificationInfo;
import com.alterex.eagle.personal.MyPackagesActivity;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒
 */
public class RemindFragment extends NewBaseFragment {

    /**
     * Kept across onCreateView calls so that a recreated fragment view reuses the same inflated
     * tree instead of inflating again.
     */
    private View view;
    private RelativeLayout ll_root;
    private View mLoading;
    private PtrFrameLayout ptrFrameLayout;
    // 通知消息
    private int pageId;
    /**
     * Page size used as the query limit, and also as the threshold that decides whether a page was
     * full.
     */
    private int offset = 10;
    private ListView lv_account_message;
    /**
     * Created lazily by the first non-empty renderResult; later calls only swap or extend its
     * list.
     */
    private MsgAdapter msgAdapter;
    /**
     * Gates pull-up load-more. A pull-down refresh sets it back to true.
     */
    private boolean isrefresh = true;
    private RelativeLayout rl_empty;
    /**
     * Footer views added at the end of the list: listBottom after load-more finds nothing,
     * listBottomBlank after a short first page.
     */
    private View listBottom, listBottomBlank;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused view still attached to its old container must be detached first, because adding
        // a view that already has a parent throws IllegalStateException.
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
        // The null check makes initView run once per fragment instance, even when
        // onActivityCreated repeats for a reused view.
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
        // The loading view fills the root and is centered, but renderResult removes it at once
        // because the database read is synchronous.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoading = ViewUtils.getLoadingView();
        ll_root.addView(mLoading, params);
        pageId = 0;
        // First load: ispull is true so the adapter list is replaced, and islood is false so no
        // refreshComplete is called because no gesture is running.
        renderResult(true, false);
        MaterialHeader materialHeader = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
        ptrFrameLayout.setHeaderView(materialHeader);
        ptrFrameLayout.addPtrUIHandler(materialHeader);
        // The footer uses the same material view type as the header and is registered as a UI
        // handler so that it animates during load-more.
        MaterialHeader mdRefreshFooter = UIUtils.getMdRefreshView(getActivity(), ptrFrameLayout);
        ptrFrameLayout.setFooterView(mdRefreshFooter);
        ptrFrameLayout.addPtrUIHandler(mdRefreshFooter);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more passes ispull false, so the next page is appended to the current list.
                renderResult(false, true);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts paging at page 0, turns load-more back on, and drops both
                // footers so that renderResult can add whichever one fits the new result.
                pageId = 0;
                isrefresh = true;
                lv_account_message.removeFooterView(listBottom);
                lv_account_message.removeFooterView(listBottomBlank);
                renderResult(true, true);
            }


            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Once isrefresh is false, pull-up is refused outright, regardless of the content
                // position.
                return isrefresh ? PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer) : false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * 根据事件类型渲染页面
     */
    public void renderResult(boolean ispull, boolean islood) {
        ll_root.removeView(mLoading);
        rl_empty.setVisibility(View.GONE);
        // Reads the user from shared preferences here and again in the query below, so both use
        // the same id.
        CDLog.e("pageid-->" + pageId + "==userid" + UserUtils.loadUserFromSp().getId() + "==offset" + offset);

        List<NotificationInfo> mData = MessageDBHelper.getInstance(getActivity()).selectPageLimit(UserUtils.loadUserFromSp().getId(), pageId, offset);
        List<NotificationInfo> mDatas = new ArrayList<>();
        // Keeps a row when its type is discount_package_work, or when it is promo_coupon with
        // notice_type notification; every other row is dropped. For example, a 10-row page with 3
        // matching rows gives mDatas of size 3.
        for (NotificationInfo x : mData) {
            NotificationInfo.ExtraMsgObj extrasObj = x.getExtrasObj();
            if (extrasObj != null) {
                if (extrasObj.type != null) {
                    // 套餐到期提醒，套餐即将到期提醒，套餐已到期提醒
                    if (extrasObj.type.equals("discount_package_work")) {
                        mDatas.add(x);
                    }
                    //到期优惠券使用提醒
                    if (extrasObj.notice_type != null) {
                        if (extrasObj.type.equals("promo_coupon") && extrasObj.notice_type.equals("notification")) {
                            mDatas.add(x);
                        }
                    }
                }
            }
        }
        // A full database page with nothing kept is not the end of the list, so read the next one.
        if (mDatas.size() == 0 && mData.size() >= offset) {
            pageId++;
            renderResult(ispull, islood);
            return;
        }
        if (mDatas.size() == 0) {
            // An empty pull result shows the no-reminder view and stops load-more. When an adapter
            // already exists, its list is replaced with the empty list so that old rows disappear.
            if (ispull) {
                rl_empty.setVisibility(View.VISIBLE);
                rl_empty.removeAllViews();
                rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.tixing_tub, getString(R.string.no_remind), 0));
                isrefresh = false;
                if (msgAdapter != null) {
                    msgAdapter.setmDatas(mDatas, true);
                    msgAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty load-more result marks the end of the list with listBottom and stops
                // further pull-ups.
                lv_account_message.addFooterView(listBottom);
                isrefresh = false;
            }
            // Both branches reduce to islood, so a running gesture is always completed here.
            if (islood && ispull) {
                ptrFrameLayout.refreshComplete();
            } else {
                if (islood && !ispull) {
                    ptrFrameLayout.refreshComplete();
                }
            }
        } else {
            // Fewer than 10 database rows on a non-gesture first load is taken as the whole list: a
            // blank footer is added and load-more is turned off.
            if (mData.size() < offset) {
                // For example, a first load that reads 4 rows and keeps 2 adds the blank footer. A
                // pull refresh with the same result has islood set, so it adds no footer and
                // leaves load-more enabled.
                if (!islood && ispull) {
                    lv_account_message.addFooterView(listBottomBlank);
                    isrefresh = false;
                }
            }
            // Advances when something was kept; an empty short page never moves pageId.
            pageId++;
            if (msgAdapter == null)

            {
                // The first non-empty result creates the adapter with this page as its list, so
                // ispull plays no part on this path.
                msgAdapter = new

                        MsgAdapter(lv_account_message, mDatas);
                lv_account_message.setAdapter(msgAdapter);
                if (islood) {
                    ptrFrameLayout.refreshComplete();
                }
            } else

            {
                // With ispull true the new page replaces the list; otherwise it is appended to the
                // rows already shown.
                msgAdapter.setmDatas(mDatas, ispull);
                msgAdapter.notifyDataSetChanged();
                if (islood && ispull) {

                    ptrFrameLayout.refreshComplete();

                } else {

                    if (islood && !ispull) {

                        ptrFrameLayout.refreshComplete();
                    }
                }
            }
        }
    }

    /**
     * Cached in each row view's tag so that recycled rows skip the findViewById lookups.
     */
    public class MsgViewHolder {

        public TextView msg_title;
        public TextView msg_time;
        public TextView msg_content;
        public FontsTextView tv_details_msg;
    }


    private class MsgAdapter extends DefaultAdapter<NotificationInfo> {

        public MsgAdapter(ListView mXListView, List<NotificationInfo> mDatas) {
            super(mXListView, mDatas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // The position indexes the adapter's list directly, so the list must be the one the
            // ListView was last notified about.
            NotificationInfo info = getmDatas().get(position);
            MsgViewHolder holder = null;

            if (convertView == null) {
                holder = new MsgViewHolder();
                convertView = UIUtils.inflate(R.layout.item_account_message);
                holder.msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
                holder.msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
                holder.msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
                holder.tv_details_msg = (FontsTextView) convertView.findViewById(R.id.tv_details_msg);
                convertView.setTag(holder);
            } else {
                holder = (MsgViewHolder) convertView.getTag();
            }
            holder.msg_title.setText(info.getTitle());
            holder.msg_time.setText(info.getServerTimeStr());
            holder.msg_content.setText(info.getContent());

            // 是否有详情
            NotificationInfo.ExtraMsgObj extrasObj = info.getExtrasObj();
            // The details label is hidden for shipment_discount_package_gift and otherwise follows
            // has_link. When extras are null, the visibility is left as the recycled view had it.
            if (extrasObj != null) {
                if (extrasObj.type != null && extrasObj.type.equals("shipment_discount_package_gift")) {
                    holder.tv_details_msg.setVisibility(View.GONE);
                } else {
                    holder.tv_details_msg.setVisibility(extrasObj.has_link ? View.VISIBLE : View.GONE);
                }
            }
            // 是否已读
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


        @Override
        public void setmDatas(List<NotificationInfo> mDatas) {
            // The one-argument form appends, except when no list exists yet.
            setmDatas(mDatas, false);
        }

        public void setmDatas(List<NotificationInfo> mDatas, boolean ispull) {
            // Replaces the list when none exists or ispull is true; otherwise appends. For
            // example, 10 rows plus a load-more page of 4 gives 14, while a refresh page of 4
            // gives 4.
            if (this.mDatas == null || ispull) {
                this.mDatas = mDatas;
            } else {
                this.mDatas.addAll(mDatas);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            Class destClass = null;
            NotificationInfo info = getmDatas().get(position);
            CDLog.e("info ===>>>>" + info.toString());
            Bundle bundle = new Bundle();
            // The bundle carries messageAct on every tap; the remaining keys depend on the extras.
            bundle.putInt("messageAct", 10086);
            if (info.getExtrasObj() != null) {
                destClass = info.getExtrasObj().getJumpAct();
                bundle.putString("flags", "notification");
                if (info.getExtrasObj().a_title != null) {
                    bundle.putString("title", info.getExtrasObj().a_title);
                }
                // Exactly one identifier goes into the bundle: order_number under the card order
                // key when present, otherwise the extras id under the message key.
                if (info.getExtrasObj().order_number != null) {
                    bundle.putString("extra.card.order.id", info.getExtrasObj().order_number);
                } else {
                    bundle.putInt("edconstants.extra.message.what", info.getExtrasObj().id);
                }
                CDLog.e(info.getExtrasObj().order_number + "=====order_number");
                CDLog.e(info.getExtrasObj().id + "=====id");

                if (info.getExtrasObj().type != null) {
                    // Station detail types set search_input_bike to 1, and bike station detail
                    // types set it to 2.
                    if (info.getExtrasObj().type.equals("station_detail")) {
                        bundle.putInt("search_input_bike", 1);
                    } else if (info.getExtrasObj().type.equals("bike_station_detail")) {
                        bundle.putInt("search_input_bike", 2);
                    }
                }
            }
            // When extras name no target activity, only discount_package_work rows navigate, to
            // MyPackagesActivity; other rows just get marked read.
            if (destClass != null) {
                UIUtils.startActivity(getActivity(), destClass, false, bundle);
            } else {
                // 套餐到期提醒跳转
                if (info.getExtrasObj() != null && info.getExtrasObj().type != null && info.getExtrasObj().type.equals("discount_package_work")) {
                    UIUtils.startActivity(getActivity(), MyPackagesActivity.class, false, null);
                }
            }
            // The row is marked read in memory and redrawn at once, and the database is updated so
            // that later page loads also show it as read.
            info.setRead(true);
            msgAdapter.notifyDataSetChanged();
            MessageDBHelper.getInstance(getActivity()).updateInfoRead(true, info.getId());

        }
    }
}
