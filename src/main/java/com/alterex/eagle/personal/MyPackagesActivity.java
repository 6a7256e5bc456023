/*
 * Shows the user's packages as tabs: a loading view appears first, then two requests run one after
 * the other. The contract package list is fetched first, and empty groups are dropped, each
 * remaining group adding a title. The discount package list follows, adding a last title when it
 * has items. initData then builds one fragment per title, or shows an empty view with a recharge
 * button when there are none. A failed request is handled as an empty list, so the chain still
 * reaches initData.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.TabViewPagerAdapter;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.frgaments.personal.ContractPackageFragement;
import com.alterex.eagle.frgaments.personal.MySuperPackageFragement;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.ContractMyPackageListBean;
import com.alterex.eagle.model.MyPackageListBean;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.AnimAlphaTextView;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我的套餐
 */
public class MyPackagesActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.gl_left)
    ImageButton glLeft;
    @BindView(R.id.gl_title)
    MarqueeTextView glTitle;
    @BindView(R.id.gl_txt_right)
    FontsTextView glTxtRight;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.rl_empty)
    RelativeLayout rlEmpty;
    @BindView(R.id.rl_my_package)
    RelativeLayout rlMyPackage;
    /**
     * Shared title list: contract titles come first, in the same order as the filtered items, and
     * the discount title, if present, comes last.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();
    private View mLoading;
    private RelativeLayout.LayoutParams params;
    private MyPackageListBean myPackageListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_my_packages);
        ButterKnife.bind(this);
        initTitleData();
        startMyContractPacakgeListTask();
        initListener();
    }

    private void startMyContractPacakgeListTask() {
        TaskMgr.doGet(this, PageViewURL.CONTRACT_MY_CONTRACT_PACKAGE_LIST, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    Gson gson = new Gson();
                    ContractMyPackageListBean contractMyPackageListBean = gson.fromJson(response, ContractMyPackageListBean.class);
                    setContractData(contractMyPackageListBean.items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Makes sure setContractData, and so the second request, runs at most once for this
            // request even if more than one failure callback fires.
            private boolean failed;

            // On failure the contract list is treated as empty, so the discount request still runs.
            private void onContractFailed() {
                if (!failed) {
                    failed = true;
                    setContractData(null);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                onContractFailed();
            }

            @Override
            public void onServerError() {
                super.onServerError();
                onContractFailed();
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                onContractFailed();
            }

        });

    }

    /**
     * Drops contract groups that have no packages, then adds one "合约套餐-" title per remaining
     * group. This keeps tabTitles index i matching items.get(i) for the contract tabs, which
     * initData relies on.
     */
    private void setContractData(List<ContractMyPackageListBean.ItemsBean> items) {
        if (items == null || items.size() == 0) {//合约套餐没数据
        } else {//合约套餐有数据
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ContractMyPackageListBean.ItemsBean value = (ContractMyPackageListBean.ItemsBean) iterator.next();
                if (value.packages.size() == 0) {
                    iterator.remove();
                }
            }
            for (int i = 0; i < items.size(); i++) {
                tabTitles.add("合约套餐-" + items.get(i).name);
            }
        }
        // items may be null or filtered here; it is kept for initData to map contract tabs to
        // their package lists.
        startMyPackageList(items);

    }

    private void initTitleData() {
        tabLayout.setVisibility(View.GONE);
        glLeft.setImageResource(R.drawable.back_more_btn_nav);
        glTitle.setText(R.string.my_package);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoading = ViewUtils.getLoadingView();
        rlMyPackage.addView(mLoading, params);
    }

    private void initListener() {
        glLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gl_left:
                finish();
                break;
            case R.id.gl_txt_right:
                UIUtils.startActivity(this, UpadatePackageActivity.class, false, null);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the no-package layout; if it contains page_bt, that button opens the recharge screen
     * and closes this one.
     */
    protected View getEmptyView(int layoutId) {//暂无套餐
        View mEmpty;
            mEmpty = ViewUtils.getErrorNetView(layoutId);
        AnimAlphaTextView page_bt = (AnimAlphaTextView) mEmpty.findViewById(R.id.page_bt);
        if (page_bt != null) {
            page_bt.setOnUpListener(new AnimAlphaTextView.OnUpclickListener() {
                @Override
                public void onUpClick(View v) {
                    UIUtils.startActivity(MyPackagesActivity.this, AccountRechargeActivity.class, false, null);
                    finish();
                }
            });
        }
        return mEmpty;
    }

    private void startMyPackageList(final List<ContractMyPackageListBean.ItemsBean> items) {
        TaskMgr.doGet(this, PageViewURL.MY_DISCOUNT_PACKAGE_LIST, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The loading view is removed here or in onMyPackageListFailed.
                rlMyPackage.removeView(mLoading);
                rlEmpty.setVisibility(View.GONE);
                try {
                    Gson gson = new Gson();
                    myPackageListBean = gson.fromJson(response, MyPackageListBean.class);
                    if (myPackageListBean.items == null || myPackageListBean.items.size() == 0) {
                        //超值套餐没有数据，不添加到key值中

                    } else {//超值套餐的数据不为空，并且添加到key值中
                        tabTitles.add("超值套餐");
                    }
                    initData(items);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                onMyPackageListFailed(items);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                onMyPackageListFailed(items);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                onMyPackageListFailed(items);
            }

        });
    }

    private void onMyPackageListFailed(List<ContractMyPackageListBean.ItemsBean> items) {
        // If the loading view is already detached, this page has been handled, so initData is not
        // run a second time.
        if (mLoading.getParent() == null) {
            return;
        }
        rlMyPackage.removeView(mLoading);
        rlEmpty.setVisibility(View.GONE);
        initData(items);
    }

    /**
     * Builds one fragment per title, so tabTitles and mFragments stay the same length; a contract
     * title at index i uses items.get(i), which holds because contract titles precede the discount
     * title.
     */
    private void initData(List<ContractMyPackageListBean.ItemsBean> items) {
        tabLayout.setVisibility(View.VISIBLE);
        if (tabTitles.size() == 0) {//key值为空的情况所有套餐都是空的
            rlEmpty.setVisibility(View.VISIBLE);
            rlEmpty.removeAllViews();
            rlEmpty.addView(getEmptyView(R.layout.no_data_my_package));

        } else {//总有一项套餐是有数据的
            // Example: two contract groups plus the discount list give 3 titles, so the tabs
            // scroll; with 2 titles they share the width.
            if (tabTitles.size() < 3) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            for (int i = 0; i < tabTitles.size(); i++) {
                if (tabTitles.get(i).equals("超值套餐")) {
                    mFragments.add(new MySuperPackageFragement(myPackageListBean.items));
                } else {
                    // When items is null no contract titles exist, so this line is reached only
                    // with a non-null list.
                    mFragments.add(new ContractPackageFragement(items.get(i).packages));

                }
            }

            // A single title needs no tab strip, so only its page is shown.
            if (tabTitles.size() == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
            TabViewPagerAdapter adapter = new TabViewPagerAdapter(getSupportFragmentManager(), mFragments, tabTitles);
            viewPager.setAdapter(adapter);
            // Links the tabs to the pager so tab labels come from the adapter's titles.
            tabLayout.setupWithViewPager(viewPager);

        }
    }
}
