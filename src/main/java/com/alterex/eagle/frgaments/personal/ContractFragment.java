/*
 * Shows the contract packages loaded from the server in a horizontally paged list, with
 * pull-to-refresh, a loading spinner, empty and error panels, and a buy button that runs a chain
 * of checks before opening the contract screen. onActivityCreated registers a local broadcast
 * receiver, finds the views, adds the spinner and starts the list request, whose success callback
 * either shows the empty panel or hands the list to setData. A buy click checks, in order,
 * isAny(), the stored phone, the shield value and then the real-name certification state, and only
 * then calls goNext. goNext opens the contract page at once, or first fetches the user's address
 * when the selected package still has a gift left. packages, viewPagePosition and nowOrNext are
 * shared between the pager listener and these asynchronous callbacks.
 */
package com.alterex.eagle.frgaments.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alterex.eagle.JSONParser;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.adapter.ContractPagerAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AddressList;
import com.alterex.eagle.model.ContractPackageListBean;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.ContractWebviewActivity;
import com.alterex.eagle.personal.NameCertificationActivity;
import com.alterex.eagle.personal.card.DeliveryAddressAct;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.tools.ViewUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

import org.json.JSONObject;

public class ContractFragment extends NewBaseFragment implements View.OnClickListener {

    /**
     * Inflated once and cached, so the same view tree is returned every time onCreateView runs for
     * this fragment instance.
     */
    private View view;
    private RelativeLayout rl_empty, rl_contract;
    private PtrFrameLayout rl_refresh_parent;
    private ViewPager viewPager;
    private LinearLayout btn_buy_now;
    private ContractPagerAdapter contractPagerAdapter;
    /**
     * Index into packages. setData resets it to 0, onPageSelected updates it, and goNext and the
     * address callback read it.
     */
    private int viewPagePosition = 0;//viewpage选中的位置
    /**
     * The items from the last parsed response, which is also the list given to the adapter; null
     * until a response parses.
     */
    private List<ContractPackageListBean.ItemsBean> packages;//定义集合
    /**
     * A single spinner instance that is added to and removed from rl_contract as requests start
     * and finish.
     */
    private View loading;
    /**
     * Full-size, centered layout params, reused when the spinner is added again on a buy click.
     */
    private RelativeLayout.LayoutParams param;
    private TextView tv_pay_confirm_money;
    private ContractPackageListBean contractPackageListBean;
    /**
     * Copied from the adapter in goNext and sent to the next screen as "contract_now_or_next",
     * including from the later address callback.
     */
    private int nowOrNext;//判断是马上写合同还是下次再写

    /**
     * Any local broadcast of this action refreshes the list through the receiver below.
     */
    protected void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alterex.eagle.action.refresh.contract");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // autoRefresh leads to onRefreshBegin, which requests the package list again.
            rl_refresh_parent.autoRefresh();
        }
    };

    protected void unRegisterReceiver() {
        // Pairs with the registration in onActivityCreated, so the receiver stops firing once the
        // fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the cached view still hangs from an earlier container, it is detached first,
        // because a view that already has a parent cannot be added to a new one.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_contract, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered before initView starts the first request; the click listener
        // is attached last, after btn_buy_now has been found.
        registReceiver();
        initView();
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private void initListener() {
        btn_buy_now.setOnClickListener(this);
    }

    private void initView() {
        rl_contract = (RelativeLayout) view.findViewById(R.id.rl_contract);
        rl_refresh_parent = (PtrFrameLayout) view.findViewById(R.id.rl_refresh_parent);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        btn_buy_now = (LinearLayout) view.findViewById(R.id.btn_buy_now);
        tv_pay_confirm_money = (TextView) view.findViewById(R.id.tv_pay_confirm_money);
        rl_empty = (RelativeLayout) view.findViewById(R.id.rl_empty);

        param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        loading = ViewUtils.getLoadingView();
        // The spinner covers rl_contract until the first response; onSuccess or defaultView takes
        // it off again.
        rl_contract.addView(loading, param);

        //添加RelativeLayout.LayoutParams
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIUtils.getScreenWidth() - UIUtils.dip2px(50.0), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The request is asynchronous, so the pager set up below gets its adapter later, from
        // setData in the success callback.
        startContractPackageListTask();

        viewPager.setPageMargin(UIUtils.getDimens(R.dimen.dp15));
        // Keeps up to three pages on each side of the current page alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setLayoutParams(params);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPagePosition = position;
                // Assumes packages is the same list the adapter shows; the footer text gets the
                // selected package's margin through the contract_need_pay_money format.
                tv_pay_confirm_money.setText(String.format(UIUtils.getString(R.string.contract_need_pay_money), packages.get(position).margin));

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
            public void onLoadMoreBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                startContractPackageListTask();
            }

            // Only pull-down refresh is used, since checkCanDoLoadMore always returns false and
            // onLoadMoreBegin is empty.
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return false;
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, View content, View header) {
                // A refresh may start only while the content cannot scroll further up.
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }


    //获取数据
    private void startContractPackageListTask() {
        TaskMgr.doGet(getActivity(), PageViewURL.CONTRACT_PACKAGE_LIST, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // A reply first clears the spinner, the empty panel and the refresh animation.
                // Removing the spinner when it is not a child of rl_contract leaves the layout
                // unchanged.
                rl_empty.setVisibility(View.GONE);
                rl_contract.removeView(loading);
                rl_refresh_parent.refreshComplete();
                btn_buy_now.setVisibility(View.VISIBLE);

                try {
                    Gson gson = new Gson();
                    contractPackageListBean = gson.fromJson(response, ContractPackageListBean.class);
                    // A null bean leaves the earlier packages and pager as they were.
                    if (contractPackageListBean != null) {
                        packages = contractPackageListBean.items;
                        // With no items, the no-data view replaces the panel's contents and the
                        // buy button is hidden, so a click never indexes an empty list.
                        if (packages == null || packages.size() == 0) {
                            rl_empty.setVisibility(View.VISIBLE);
                            rl_empty.removeAllViews();
                            rl_empty.addView(UIUtils.getBikeNoDataView(R.drawable.que_taocan_icon, getString(R.string.no_package_list), 0));
                            btn_buy_now.setVisibility(View.GONE);
                        } else {
                            btn_buy_now.setVisibility(View.VISIBLE);
                            setData(packages);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // defaultView empties rl_empty, so only the one error view added next is
                    // shown.
                    defaultView();
                    rl_empty.addView(getServerErrowView());
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                defaultView();
                // Request failures and network errors show getErrowView, while server errors show
                // getServerErrowView.
                rl_empty.addView(getErrowView());
            }

            @Override
            public void onServerError() {
                super.onServerError();
                defaultView();
                rl_empty.addView(getServerErrowView());
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                defaultView();
                rl_empty.addView(getErrowView());
            }

        });
    }

    @Override
    protected void onNetWork(View v) {
        super.onNetWork(v);
        rl_empty.setVisibility(View.GONE);
        btn_buy_now.setVisibility(View.VISIBLE);
        rl_contract.addView(loading);
        startContractPackageListTask();

    }

    @Override
    protected void onServiceWork(View v) {
        super.onServiceWork(v);
        rl_empty.setVisibility(View.GONE);
        btn_buy_now.setVisibility(View.VISIBLE);
        rl_contract.addView(loading);
        startContractPackageListTask();
    }

    /**
     * Callers pass a non-empty list, because data.get(0) fills the footer before the new adapter
     * replaces the old one.
     */
    private void setData(List<ContractPackageListBean.ItemsBean> data) {
        tv_pay_confirm_money.setText(String.format(UIUtils.getString(R.string.contract_need_pay_money), data.get(0).margin));
        // The footer shows the first package, so the stored position is reset to match.
        viewPagePosition = 0;
        //适配器
        contractPagerAdapter = new ContractPagerAdapter(getActivity(), data, viewPager);
        // 为ViewPager设置适配器
        viewPager.setAdapter(contractPagerAdapter);
    }

    /**
     * Shared by every error path: it stops the refresh, clears and shows the empty panel, hides
     * the spinner and hides the buy button.
     */
    private void defaultView() {
        rl_refresh_parent.refreshComplete();
        rl_empty.setVisibility(View.VISIBLE);
        rl_empty.removeAllViews();
        rl_contract.removeView(loading);
        btn_buy_now.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_buy_now:
                // When the stored user's isAny() is true, LoginActivity opens with the "screen"
                // flag and the saved "userPhone", using the bottomEnter transition.
                if (UserUtils.loadUserFromSp().isAny()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("screen", "screen");
                    bundle.putString("phone", SPUtils.getString("userPhone", ""));
                    UIUtils.startActivity(getActivity(), LoginActivity.class, false, bundle);
                    UIUtils.bottomEnter(getActivity());
                } else {
                    // A phone that is null, empty or the literal text "null" counts as missing and
                    // brings up the bind dialog.
                    if (UserUtils.loadUserFromSp().getPhone() == null || UserUtils.loadUserFromSp().getPhone().isEmpty() || UserUtils.loadUserFromSp().getPhone().equals("null")) {
                        DialogUtils.showBindDialog(getActivity(), getResources().getString(R.string.buy_package_tip));
                    } else {
                        // getShield() is parsed as a float. For example "-0.5" opens the recharge
                        // dialog, while "0" or "12.3" goes on to the certification check.
                        if (Float.parseFloat(UserUtils.loadUserFromSp().getShield()) < 0) {
                            DialogUtils.showMdDialog(getActivity(), null, UIUtils.getString(R.string.taocan_no_shield), null, UIUtils.getString(R.string.topup_recharge), new DialogUtils.OnClickConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
                                    UIUtils.startActivity(getActivity(), AccountRechargeActivity.class, false, bundle);
                                    // After starting the recharge screen, the host activity is
                                    // finished.
                                    getActivity().finish();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            // The spinner is detached from any parent before being added, so a
                            // second click does not add a view that is already attached.
                            ViewUtils.removeSelfFromParent(loading);
                            rl_contract.addView(loading, param);
                            startCertificationStateTask();
                        }
                    }
                }
                break;
        }
    }

    private void startCertificationStateTask() {
        // The spinner stays up until this reply; every callback below removes it, whatever the
        // outcome.
        TaskMgr.doGet(getActivity(), PageViewURL.USER_REAL_NAME_CURRENT, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                rl_contract.removeView(loading);
                // An "error" key, or a "rejected" state, asks the user to certify; "passed"
                // continues to goNext; "submitted" shows an information dialog; any other state
                // does nothing.
                if (jo.has("error")) {
                    showCertificationDialog();
                } else if (jo.has("state_name")) {
                    String state_name = jo.optString("state_name");
                    if (state_name.equals("passed")) {
                        goNext();

                    } else if (state_name.equals("rejected")) {
                        showCertificationDialog();
                    } else if (state_name.equals("submitted")) {
                        DialogUtils.showSingleDialog(getActivity(), getResources().getString(R.string.contract_certification_ing_tips), new DialogUtils.OnClickConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                    }
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                rl_contract.removeView(loading);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error, boolean showToast) {
                super.onNetworkError(context, error, showToast);
                rl_contract.removeView(loading);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                rl_contract.removeView(loading);
            }


        });
    }

    private void goNext() {
        // Read at click time from the adapter, which setData creates once a package list has
        // loaded.
        if (contractPagerAdapter == null) {
            return;
        }
        nowOrNext = contractPagerAdapter.getNowOrNext();
        // The gift check below uses the package on the currently selected page.
        if(contractPackageListBean != null) {
            // Without a usable gift, meaning has_gift is 0, the list is null or empty, or the
            // first gift's left_qty is 0, the contract page opens with a null address. Example:
            // has_gift 1 with gifts [left_qty 0] goes straight to ContractWebviewActivity;
            // left_qty 2 fetches the address first.
            if (packages.get(viewPagePosition).has_gift == 0 || packages.get(viewPagePosition).gifts == null||packages.get(viewPagePosition).gifts.size() == 0|| packages.get(viewPagePosition).gifts.get(0).left_qty == 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra.card.address", null);
                bundle.putBoolean("WRITE_CONTRACT", true);//判断是否是写合同页面
                bundle.putSerializable("edconstants.extra.package.list.message", packages.get(viewPagePosition));
                bundle.putInt("contract_now_or_next", nowOrNext);
                UIUtils.startActivity(getActivity(), ContractWebviewActivity.class, false, bundle);
            } else {
                startGetAddressTask();
            }
        }
    }

    private void startGetAddressTask() {
        // Only a successful reply is handled here, so there is no onFailure override and the
        // spinner is not touched.
        TaskMgr.doGet(getActivity(), PageViewURL.ADDRESS_USER, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // The response is decoded into a JSONObject and mapped to an address item. The
                    // address goes into the bundle only when the mapping is not null.
                    JSONObject jo = JSONParser.decodeResp(response, null);
                    AddressList.ItemsBean add = JSONUtils.fromJson(jo.toString(), AddressList.ItemsBean.class);
                    Bundle bundle = new Bundle();
                    // viewPagePosition is read when the reply arrives, so a page change made while
                    // the request was running picks the newly selected package.
                    bundle.putSerializable("edconstants.extra.package.list.message", packages.get(viewPagePosition));
                    if (add != null) {
                        bundle.putSerializable("extra.card.address", add);
                    }
                    bundle.putBoolean("WRITE_CONTRACT", true);//判断是否是写合同页面
                    bundle.putInt("contract_now_or_next", nowOrNext);
                    UIUtils.startActivity(getActivity(), ContractWebviewActivity.class, false, bundle);
                } catch (Exception e) {
                    Bundle cardBundle = new Bundle();
                    cardBundle.putSerializable("edconstants.extra.package.list.message", packages.get(viewPagePosition));
                    cardBundle.putString("bikeOrcar", "car");
                    cardBundle.putInt("flag", 3);
                    cardBundle.putBoolean("WRITE_CONTRACT", true);
                    cardBundle.putBoolean("is_go_on", true);
                    cardBundle.putInt("contract_now_or_next", nowOrNext);
                    UIUtils.startActivity(getActivity(), DeliveryAddressAct.class, false, cardBundle);
                }

            }
        });
    }

    private void showCertificationDialog() {
        // Confirming opens NameCertificationActivity and finishes the host activity; cancelling
        // does nothing.
        DialogUtils.showMdDialog(getActivity(), null, UIUtils.getString(R.string.contract_certification_tips), null, UIUtils.getString(R.string.go_certification), new DialogUtils.OnClickConfirmListener() {
            @Override
            public void onConfirm() {
                UIUtils.startActivity(getActivity(), NameCertificationActivity.class, false, null);
                getActivity().finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }


}
