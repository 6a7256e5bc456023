/*
 * getBundle puts the list into reasons, and that same list backs both the adapter and the click
 * handler, so a tapped position always indexes the row shown.
 */
package com.alterex.eagle.personal.coupon;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.view.LoadingPage;

import java.util.ArrayList;

/**
 * 选择退款原因：列出 RefundAct 传入的 "reason"，点选后以结果码 1 和 "result" 返回
 */
public class ChooseReasonAct extends BaseActivity {

    private ArrayList<String> reasons;

    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_choose_reason;
    }

    @Override
    public void getBundle() {
        reasons = getIntent().getStringArrayListExtra("reason");
        if (reasons == null) {
            // A missing extra becomes an empty list, so the screen shows no rows and nothing can
            // be picked.
            reasons = new ArrayList<String>();
        }
        super.getBundle();
    }

    @Override
    public View initView(View mLoadedView) {
        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.please_select_refund));
        ListView lv_reason = (ListView) mLoadedView.findViewById(R.id.lv_reason);
        lv_reason.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, reasons));
        lv_reason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("result", reasons.get(position));
                // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller
                // must test for 1 itself; leaving with back returns RESULT_CANCELED with no data.
                setResult(1, data);
                finish();
            }
        });
        return mLoadedView;
    }
}
