/*
 * Shows a package list in a ListView through MyPackageAdapter. The list is read from the fragment
 * arguments once the activity is created.
 */
package com.alterex.eagle.frgaments.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alterex.eagle.R;
import com.alterex.eagle.adapter.personal.MyPackageAdapter;
import com.alterex.eagle.base.NewBaseFragment;
import com.alterex.eagle.model.MyPackageListBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The list comes through the list constructor, which also keeps it in the arguments. When the
 * system re-creates the fragment through the no-argument constructor, the list is read back from
 * them.
 */
@SuppressLint("ValidFragment")
public class MySuperPackageFragement extends NewBaseFragment {
    private MyPackageAdapter myPackageAdapter;
    private ListView lvMyPackage;
    private List<MyPackageListBean.ItemsBean> packages;
    private View view;

    /**
     * Starts with an empty list; onActivityCreated replaces it with the list stored in the
     * arguments.
     */
    public MySuperPackageFragement() {
        this.packages = new ArrayList<MyPackageListBean.ItemsBean>();
    }

    @SuppressLint("ValidFragment")
    public MySuperPackageFragement(List<MyPackageListBean.ItemsBean> packages) {
        this.packages = packages;
        Bundle args = new Bundle();
        args.putSerializable("packages", (Serializable) packages);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, and on re-creation it is detached from its old parent
        // before being returned again.
        if (view==null){
            view = inflater.inflate(R.layout.activity_my_package, null);
        }else{
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null){
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs arguments holding "packages". A fragment built with the no-argument constructor
        // and no setArguments call has null arguments, and this line throws.
        packages = (List<MyPackageListBean.ItemsBean>) getArguments().getSerializable("packages");
        initView();
    }

    private void initView() {
        lvMyPackage = (ListView) view.findViewById(R.id.lv_my_package);
        // The adapter gets the list that was read back from the arguments, so it also works after
        // the system re-creates the fragment.
        myPackageAdapter = new MyPackageAdapter(packages, getActivity(),false);
        lvMyPackage.setAdapter(myPackageAdapter);
    }
}
