/*
 * Shows the server's discount package list as a swipeable pager plus a grid of package tiles, and
 * lets the user buy the selected package. Each fetch goes through startPackageList: at start, on
 * pull-down, on a broadcast and from the retry handlers. On success it hands the parsed items to
 * setData, which rebuilds the grid rows, the pager adapter and the hot-package state. The pager
 * and grid stay in step, and page selection records viewPagePosition, which the buy button reads
 * together with hotPackageId. The button checks the stored user's login, phone and shield balance,
 * then opens the confirmation screen, fetching a delivery address first when the package's first
 * gift requires it.
 */
package com.alterex.eagle.frgaments.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.alterex.eagle.JSONParser;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.adapter.ExtraValuePagerAdapter;
import com.alterex.eagle.adapter.PackageAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.broadcast.ListenerManager;
import com.alterex.eagle.broadcast.ReceiveBroadListener;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AddressList;
import com.alterex.eagle.model.DiscountPackageList;
import com.alterex.eagle.model.PackageGridListBean;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.BuyComfirmActivity;
import com.alterex.eagle.personal.card.DeliveryAddressAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.LineGridView;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 增值套餐界面
 */
@SuppressLint("ValidFragment")
public class ExtraValueFragment extends NewBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ReceiveBroadListener {
    /**
     * Package tiles, one per item in data, kept in step with viewPager so tile i and page i show
     * the same package.
     */
    private LineGridView grid_view_taocan;
    private ExtraValuePagerAdapter extraValuePagerAdapter;
    private ViewPager viewPager;
    private Button btn_buy_now;
    /**
     * Latest item list from the server, replaced on each successful response; its indices match
     * the rows in list and the pager pages.
     */
    private List<DiscountPackageList.ItemsBean> data;
    private ListenerManager listenerManager;
    private RelativeLayout rl_empty;
    private RelativeLayout rl_extra_value;
    private View view;
    private RelativeLayout.LayoutParams param;
    private View loading;
    private PtrFrameLayout rl_refresh_parent;
    /**
     * Scratch list used by setData only to find the highest sold count; cleared on each call.
     */
    private ArrayList<Integer> soldCounts = new ArrayList<>();
    private PackageAdapter packageAdapter;
    /**
     * Grid rows built by setData; refresh and broadcast paths clear it before refetching because
     * setData inserts rows by index.
     */
    private ArrayList<PackageGridListBean> list = new ArrayList<>();
    /**
     * Index into data of the package the buy button acts on; updated on page selection and reset
     * to 0 by each setData.
     */
    private int viewPagePosition = 0;
    /**
     * Index of the last package holding the top non-zero sold count, or -1 when every count is 0.
     */
    private int hotPosition = -1;
    /**
     * Id of that same package, or -1; sent to the purchase screens under "isPackageHot".
     */
    private int hotPackageId = -1;

    @SuppressLint("ValidFragment")
    public ExtraValueFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; it is detached from its previous parent first,
        // since Android throws when a view that still has a parent is added again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_extra_value, null);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because it looks up btn_buy_now, which initListener uses.
        initView();
        initListener();
    }

    private void initListener() {
        btn_buy_now.setOnClickListener(this);
    }

    private void initView() {
        // Registration is paired with the unregister call in onDestroy; each broadcast triggers
        // receiveBroadInfo and a refetch.
        listenerManager = ListenerManager.getInstance();
        listenerManager.registerBroadListener(this);
        rl_extra_value = (RelativeLayout) view.findViewById(R.id.rl_extra_value);
        rl_refresh_parent = (PtrFrameLayout) view.findViewById(R.id.rl_refresh_parent);
        btn_buy_now = (Button) view.findViewById(R.id.btn_buy_now);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        grid_view_taocan = (LineGridView) view.findViewById(R.id.grid_view_taocan);


        rl_empty = (RelativeLayout) view.findViewById(R.id.rl_empty);

        // 获取loading对象
        param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The spinner covers rl_extra_value until a response arrives; every handler in
        // startPackageList removes it.
        loading = ViewUtils.getLoadingView();
        rl_extra_value.addView(loading, param);

        // Pager width is the screen width minus 50dp, centred horizontally; for example, a 1080px
        // screen at density 3 gives 1080 - 150 = 930px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIUtils.getScreenWidth() - UIUtils.dip2px(50.0), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        startPackageList();

        grid_view_taocan.setSelector(new ColorDrawable(Color.TRANSPARENT));  // 去除点击的阴影
        grid_view_taocan.setOnItemClickListener(this);

        viewPager.setPageMargin(UIUtils.getDimens(R.dimen.dp15));
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setLayoutParams(params);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the grid highlight, viewPagePosition and the buy button in line with the
                // selected page. "haiwei" and "yiguo" grey out and disable the button; any other
                // status enables it.
                packageAdapter.setSelectItem(position);
                packageAdapter.notifyDataSetChanged();
                viewPagePosition = position;
                if (data.get(position).buy_status.equals("haiwei")) {
                    btn_buy_now.setText(R.string.acts_not_start);
                    btn_buy_now.setBackgroundColor(Color.GRAY);
                    btn_buy_now.setEnabled(false);
                } else if (data.get(position).buy_status.equals("yiguo")) {
                    btn_buy_now.setText(R.string.end_activity);
                    btn_buy_now.setBackgroundColor(Color.GRAY);
                    btn_buy_now.setEnabled(false);
                } else {
                    btn_buy_now.setEnabled(true);
                    btn_buy_now.setText(R.string.buy_now);
                    btn_buy_now.setBackgroundResource(R.drawable.btn_orange_ripple);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        MaterialHeader header = UIUtils.getRefreshView(getActivity(), rl_refresh_parent);
        rl_refresh_parent.setHeaderView(header);
        rl_refresh_parent.addPtrUIHandler(header);
        rl_refresh_parent.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Clearing first keeps the old rows from staying after the new ones when setData
                // inserts the fresh rows.
                list.clear();
                startPackageList();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Load-more is switched off; only pull-down refresh is used.
                return false;
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh starts only when the content cannot scroll further up.
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * 请求刷新优惠套餐列表
     */
    private void startPackageList() {
        TaskMgr.doGet(getActivity(), PageViewURL.DISCOUNT_PACKAGE_LIST, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Loading and the refresh indicator are cleared before parsing, so neither stays
                // on screen if parsing throws.
                rl_empty.setVisibility(View.GONE);
                rl_extra_value.removeView(loading);
                rl_refresh_parent.refreshComplete();
                try {
                    Gson gson = new Gson();
                    DiscountPackageList message = gson.fromJson(result, DiscountPackageList.class);
                    data = message.items;
                    // A missing or empty list shows the placeholder and hides the buy button; data
                    // still holds that empty result.
                    if (data == null || data.size() == 0) {
                        rl_empty.setVisibility(View.VISIBLE);
                        rl_empty.removeAllViews();
                        rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.que_taocan_icon, getString(R.string.no_package_list), 0));
                        btn_buy_now.setVisibility(View.GONE);
                    } else {
                        btn_buy_now.setVisibility(View.VISIBLE);
                        setData(data);
                    }
                } catch (Exception e) {
                    // On a parse failure the empty panel stays hidden and the grid and pager keep
                    // their previous contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // defaultView shows and empties rl_empty, so only the error view added next is
                // displayed.
                defaultView();
                rl_empty.addView(getErrowView());
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                defaultView();
                rl_empty.addView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
                rl_empty.addView(getServerErrowView());
            }
        });
    }

    @Override
    protected void onNetWork(View v) {
        super.onNetWork(v);
        // Retry from the network error view: reverses defaultView, shows the spinner again and
        // refetches.
        rl_empty.setVisibility(View.GONE);
        btn_buy_now.setVisibility(View.VISIBLE);
        rl_extra_value.addView(loading);
        startPackageList();
    }

    @Override
    protected void onServiceWork(View v) {
        super.onServiceWork(v);
        // Same retry steps for the server error view.
        btn_buy_now.setVisibility(View.VISIBLE);
        rl_empty.setVisibility(View.GONE);
        rl_extra_value.addView(loading);
        startPackageList();
    }

    private void setData(List<DiscountPackageList.ItemsBean> data) {
        // Per-list state is reset so values from an earlier response don't carry over.
        soldCounts.clear();
        hotPosition = -1;
        hotPackageId = -1;
        viewPagePosition = 0;
        for (int i = 0; i < data.size(); i++) {
            soldCounts.add(data.get(i).selled_num);
        }

        // Collections.max needs a non-empty list; setData is only reached when data has at least
        // one item.
        Integer max = Collections.max(soldCounts);

        for (int i = 0; i < data.size(); i++) {
            PackageGridListBean entity = new PackageGridListBean();
            entity.name = data.get(i).name;
            // Label example: for a status other than "haiwei" or "yiguo" with selled_num 12, the
            // text becomes "已售12份".
            if (data.get(i).buy_status.equals("haiwei")) {
                entity.saleNum = "即将开始";
            } else if (data.get(i).buy_status.equals("yiguo")) {
                entity.saleNum = "已结束";
            } else {
                entity.saleNum = "已售" + data.get(i).selled_num + "份";
            }

            // Every package whose count equals the maximum and is non-zero is marked hot.
            // hotPosition and hotPackageId keep the last such package. Example: counts 3, 7, 7
            // mark items 1 and 2 hot, and hotPosition becomes 2. When all counts are 0, nothing
            // is marked and both fields stay -1.
            if (data.get(i).selled_num != 0 && max == data.get(i).selled_num) {
                hotPosition = i;
                hotPackageId = data.get(i).id;
                entity.isHot = true;
            } else {

                entity.isHot = false;
            }
            // Inserting at i onto an emptied list puts row i at the same index as data item i.
            list.add(i, entity);
        }

        // The pager opens on page 0 and ViewPager does not call onPageSelected for the first page,
        // so the first item's status sets the button here, by the same rules as onPageSelected.
        if (data.get(0).buy_status.equals("haiwei")) {
            btn_buy_now.setText(R.string.acts_not_start);
            btn_buy_now.setBackgroundColor(Color.GRAY);
            btn_buy_now.setEnabled(false);
        } else if (data.get(0).buy_status.equals("yiguo")) {
            btn_buy_now.setText(R.string.end_activity);
            btn_buy_now.setBackgroundColor(Color.GRAY);
            btn_buy_now.setEnabled(false);
        } else {
            btn_buy_now.setEnabled(true);
            btn_buy_now.setText(R.string.buy_now);
            btn_buy_now.setBackgroundResource(R.drawable.btn_orange_ripple);
        }

        packageAdapter = new PackageAdapter(getActivity(), list);
        grid_view_taocan.setAdapter(packageAdapter);
        // Posted so the selection runs after the grid has taken the new adapter, highlighting tile
        // 0 to match page 0.
        grid_view_taocan.post(new Runnable() {
            public void run() {

                packageAdapter.setSelectItem(0);
                packageAdapter.notifyDataSetChanged();
            }
        });

        // The pager adapter receives hotPosition, which is -1 when no package is hot.
        extraValuePagerAdapter = new ExtraValuePagerAdapter(getActivity(), data, viewPager, hotPosition);
        viewPager.setAdapter(extraValuePagerAdapter);
    }


    private void defaultView() {
        // Shared by all three failure handlers, so no error state keeps the spinner, the refresh
        // indicator or the buy button.
        rl_refresh_parent.refreshComplete();
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
        rl_extra_value.removeView(loading);
        btn_buy_now.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_now:
                // The user is read from storage on each check; when isAny() is true, the login
                // screen opens instead.
                if (!UserUtils.loadUserFromSp().isAny()) {
                    // The literal string "null" counts as a missing phone, the same as null or
                    // empty.
                    if (UserUtils.loadUserFromSp().getPhone() == null || UserUtils.loadUserFromSp().getPhone().isEmpty() || UserUtils.loadUserFromSp().getPhone().equals("null")) {
                        DialogUtils.showBindDialog(getActivity(), getResources().getString(R.string.buy_package_tip));
                    } else if (Float.parseFloat(UserUtils.loadUserFromSp().getShield()) < 0) { // 理论上要是等于0元就不弹框提示
                        DialogUtils.showMdDialog(getActivity(), null, UIUtils.getString(R.string.taocan_no_shield), null, UIUtils.getString(R.string.topup_recharge), new DialogUtils.OnClickConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                                UIUtils.startActivity(getActivity(), AccountRechargeActivity.class, false, bundle);
                                // After the recharge screen opens, the host activity is finished.
                                getActivity().finish();

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else { // 如果余额 >= 0

                        List<DiscountPackageList.ItemsBean.DiscountPackageGiftsBean> discount_package_gifts = data.get(viewPagePosition).discount_package_gifts;

                        // Only the first gift is checked: a non-zero suosheng_shumu fetches the
                        // address first; otherwise confirmation opens with an explicit null
                        // address.
                        if (discount_package_gifts.size() != 0 && discount_package_gifts.get(0).suosheng_shumu != 0) {
                            startGetAddressTask();
                        } else {

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("extra.card.address", null);
                            bundle.putSerializable("edconstants.extra.package.list.message", data.get(viewPagePosition));
                            // hotPackageId is -1 when no package is hot.
                            bundle.putInt("isPackageHot", hotPackageId);
                            UIUtils.startActivity(getActivity(), BuyComfirmActivity.class, false, bundle);
                        }
                    }


                } else {

                    Bundle b = new Bundle();
                    // Opens login with the phone prefilled from the "userPhone" preference,
                    // defaulting to an empty string.
                    b.putString("screen", "screen");
                    b.putString("phone", SPUtils.getString("userPhone", ""));
                    UIUtils.startActivity(getActivity(), LoginActivity.class, false, b);
                    UIUtils.bottomEnter(getActivity());

                }
                break;

        }
    }

    /**
     * 请求获取用户的配送地址
     */
    private void startGetAddressTask() {
        TaskMgr.doGet(getActivity(), PageViewURL.ADDRESS_USER, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // Any exception while decoding or parsing jumps to the catch block, which
                    // opens DeliveryAddressAct instead of the confirmation screen.
                    JSONObject jo = JSONParser.decodeResp(result, null);
                    AddressList.ItemsBean add = JSONUtils.fromJson(jo.toString(), AddressList.ItemsBean.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("edconstants.extra.package.list.message", data.get(viewPagePosition));
                    // A null address leaves out the address extra, so the confirmation screen gets
                    // only the package and the hot id.
                    if (add != null) {
                        bundle.putSerializable("extra.card.address", add);
                    }

                    bundle.putInt("isPackageHot", hotPackageId);
                    UIUtils.startActivity(getActivity(), BuyComfirmActivity.class, false, bundle);
                } catch (Exception e) {
                    Bundle bundles = new Bundle();
                    bundles.putSerializable("edconstants.extra.package.list.message", data.get(viewPagePosition));
                    // The delivery address screen gets the package and hot id plus the fixed
                    // extras "bikeOrcar" = "car", flag 2 and is_go_on true.
                    bundles.putString("bikeOrcar", "car");
                    bundles.putInt("flag", 2);
                    bundles.putBoolean("is_go_on", true);
                    bundles.putInt("isPackageHot", hotPackageId);
                    UIUtils.startActivity(getActivity(), DeliveryAddressAct.class, false, bundles);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Moving the pager fires onPageSelected when the page changes, which updates
        // viewPagePosition and the button; selecting the tile here also covers a tap on the page
        // already shown.
        view.setSelected(true);
        viewPager.setCurrentItem(position);
        packageAdapter.setSelectItem(position);
        packageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the listener registered in initView so broadcasts stop reaching this fragment.
        listenerManager.unregisterBroadListener(this);
    }

    @Override
    public void receiveBroadInfo() {
        // Same refetch as pull-to-refresh: clear the rows, then reload the list.
        list.clear();
        startPackageList();
    }
}
