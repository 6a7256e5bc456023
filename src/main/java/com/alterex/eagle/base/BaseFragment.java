/*
 * Base fragment that builds a network-error view whose retry button calls the overridable
 * onNetWork hook, and whose shared click handler finishes the host activity when gl_left is
 * clicked.
 */
package com.alterex.eagle.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.tools.ViewUtils;

public class BaseFragment extends Fragment implements View.OnClickListener {
    protected View getErrowView() {
        View mNetError = ViewUtils.getErrorNetView(R.layout.loading_page_error);
        TextView page_bt = (TextView) mNetError.findViewById(R.id.page_bt);
        page_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNetWork(v);
            }
        });
        return mNetError;
    }

    /**
     * Does nothing unless a subclass overrides it; receives the clicked page_bt view.
     */
    protected void onNetWork(View v) {}

    @Override
    public void onClick(View v) {
        // Only gl_left is handled; clicks on other ids have no effect here.
        switch (v.getId()) {
            case R.id.gl_left:
                getActivity().finish();
                break;
        }
    }
}
