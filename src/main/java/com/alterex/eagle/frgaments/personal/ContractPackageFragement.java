/*
 * Displays a list of contract packages handed in by the caller and, when any of them is in the
 * unavailable state, shows a prompt that leads toward payment. The list travels through the
 * fragment arguments: the list constructor stores it, and onActivityCreated reads it back before
 * building the MyPackageAdapter. Tapping the prompt opens a dialog whose confirm starts
 * MyCheckActivity and finishes the host activity.
 */
package com.alterex.eagle.frgaments.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.adapter.personal.MyPackageAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.model.ContractMyPackageListBean;
import com.alterex.eagle.personal.MyCheckActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.UIUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 签约合同套餐的Fragement
 */
@SuppressLint("ValidFragment")
public class ContractPackageFragement extends NewBaseFragment implements View.OnClickListener {
    private View view;
    private TextView tv_contract_cant_use;
    private ListView lvMyPackage;
    private MyPackageAdapter myPackageAdapter;
    /**
     * Set by the list constructor and replaced from the arguments in onActivityCreated.
     */
    private List<ContractMyPackageListBean.ItemsBean.PackagesBean> packages;

    /**
     * Leaves the arguments unset; onActivityCreated reads the list from them, so an instance needs
     * the list constructor.
     */
    public ContractPackageFragement() {
    }

    @SuppressLint("ValidFragment")
    public ContractPackageFragement(List<ContractMyPackageListBean.ItemsBean.PackagesBean> packages) {
        this.packages = packages;
        // Kept in the arguments too, so a fragment the system re-creates keeps its list.
        Bundle args = new Bundle();
        // The cast requires the List implementation passed in to be Serializable.
        args.putSerializable("packages", (Serializable) packages);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same view reuse as in ContractOrderFragment: the kept view is detached from any old
        // parent before being returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.activity_my_package, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on each view creation; initView then builds a fresh adapter over this list.
        packages = (List<ContractMyPackageListBean.ItemsBean.PackagesBean>) getArguments().getSerializable("packages");
        initView();
        tv_contract_cant_use = (TextView) view.findViewById(R.id.tv_contract_cant_use);
        //只要存在不可用的套餐就让他显示
        for (int i = 0; i < packages.size(); i++) {
            // The label is hidden for each earlier package and shown at the first unavailable one,
            // where the loop stops. Example: states [other, "不可用"] give GONE then VISIBLE. An
            // empty list skips the loop, leaving the label with its layout visibility.
            if (packages.get(i).state.equals("不可用")) {
                tv_contract_cant_use.setVisibility(View.VISIBLE);
                tv_contract_cant_use.setOnClickListener(this);
                break;
            } else {
                tv_contract_cant_use.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        //findviewById
        lvMyPackage = (ListView) view.findViewById(R.id.lv_my_package);
        //set Adapter
        myPackageAdapter = new MyPackageAdapter(packages, getActivity(), true);
        lvMyPackage.setAdapter(myPackageAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contract_cant_use:
                DialogUtils.showMdDialog(getActivity(), null, UIUtils.getString(R.string.package_tips_cant_use_tips)
                        , UIUtils.getString(R.string.contract_not_pay), UIUtils.getString(R.string.contract_go_pay),
                        new DialogUtils.OnClickConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Bundle bundle = new Bundle();
                                // MyCheckActivity receives this flag under the exact key
                                // "pacakges".
                                bundle.putBoolean("pacakges", true);
                                UIUtils.startActivity(getActivity(), MyCheckActivity.class, false, bundle);
                                // Finishing the host activity takes it off the back stack, so
                                // going back from MyCheckActivity does not return to it.
                                getActivity().finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            default:
                break;
        }
    }
}
