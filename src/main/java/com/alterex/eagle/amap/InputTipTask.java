/*
 * Requests AMap input tips for a keyword in a city and turns each tip into a PositionEntity for
 * the recommendation adapter. One shared instance is reused. getInstance points it at the latest
 * adapter, and searchTips records the keyword and the input box. The asynchronous onGetInputtips
 * callback then drops the results if the search failed, the adapter is gone, or the box text no
 * longer matches the keyword.
 */
package com.alterex.eagle.amap;

import android.content.Context;
import android.widget.EditText;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 输入提示：按输入的文字给出地点建议，放进推荐列表。提示没有坐标时经纬度为 0，
 * 选中后再按名字搜索。
 */
public class InputTipTask implements Inputtips.InputtipsListener {

    private static InputTipTask mInputTipTask;
    /**
     * The application context, so the shared instance does not hold an activity.
     */
    private Context mContext;
    private RecomandAdapter mRecomandAdapter;
    private EditText mEditText;
    private String mKeyword;
    private WeakReference<RecomandAdapter> mRecomandAdapterRef;
    private WeakReference<EditText> mEditTextRef;

    public static InputTipTask getInstance(Context context, RecomandAdapter recomandAdapter) {
        if (mInputTipTask == null) {
            mInputTipTask = new InputTipTask(context);
        }
        // Held weakly so that a finished screen's adapter can be collected while the static
        // instance lives on; each call replaces the target.
        mInputTipTask.mRecomandAdapterRef = new WeakReference<RecomandAdapter>(recomandAdapter);
        return mInputTipTask;
    }

    private InputTipTask(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * editText 是输入框：提示回来时框里的文字已经变了，就不再显示这次的结果
     */
    public void searchTips(String keyWord, String city, EditText editText) {
        mKeyword = keyWord;
        mEditTextRef = new WeakReference<EditText>(editText);
        Inputtips inputTips = new Inputtips(mContext, new InputtipsQuery(keyWord, city));
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void onGetInputtips(List<Tip> tips, int resultCode) {
        if (resultCode != AMapException.CODE_AMAP_SUCCESS || tips == null) {
            return;
        }
        RecomandAdapter adapter = mRecomandAdapterRef == null ? null : mRecomandAdapterRef.get();
        if (adapter == null) {
            return;
        }
        EditText editText = mEditTextRef == null ? null : mEditTextRef.get();
        // Skips the results when the box was edited after the latest searchTips call; a null or
        // collected box skips this check. Example: keyword park with the box now reading parki
        // gives no update.
        if (editText != null && !editText.getText().toString().trim().equals(mKeyword)) {
            return;
        }
        List<PositionEntity> entities = new ArrayList<PositionEntity>();
        for (Tip tip : tips) {
            PositionEntity entity = new PositionEntity();
            if (tip.getPoint() != null) {
                entity.latitue = tip.getPoint().getLatitude();
                entity.longitude = tip.getPoint().getLongitude();
            }
            entity.address = tip.getName();
            entity.district = tip.getDistrict();
            entities.add(entity);
        }
        // Replaces the adapter's whole list with these tips and redraws it.
        adapter.setPositionEntities(entities);
        adapter.notifyDataSetChanged();
    }
}
