/*
 * Displays the signed-in user's registered car with its review state, and lists car-related
 * activities once the car is approved. Car data comes from the "CarInfoShowAct" JSON extra, from
 * the car cached by UserUtils, or from a server request by car id. Each source is saved back with
 * UserUtils.saveCar and rendered by fillData. fillData picks the screen state: pending or rejected
 * inflates the ViewStub panel and asks the server whether to show ll_car_activity, while approved
 * hides that panel and loads the activity list into ActivityAdapter. The adapter reads the shared
 * carActs field, so the list reflects the most recent fetched activities.
 */
package com.alterex.eagle.carinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginAct;
import com.alterex.eagle.account.UserUtils;
import com.alterex.eagle.activities.ActsAgreeAct2;
import com.alterex.eagle.activities.ActsDetailsAct;
import com.alterex.eagle.activities.RecomActivityAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.base.DefaultAdapter;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.ActivityItems.Acts;
import com.alterex.eagle.model.CarInfoShow;
import com.alterex.eagle.model.CarInfoShow.UserCar;
import com.alterex.eagle.personal.AccountMsgAct;
import com.alterex.eagle.personal.carinfo.CarInfoAct;
import com.alterex.eagle.personal.scancharge.DialogCharge;
import com.alterex.eagle.personal.scancharge.DialogCharge.DialogListener;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.ItemLinearTextView;
import com.alterex.eagle.view.LoadingPage.LoadResult;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 车辆信息显示界面 */
public class CarInfoShowAct extends BaseActivity {
    /**
     * Created on the first setActData call and reused afterward; later lists go through setmDatas.
     */
    private ActivityAdapter actsAdapter;

    /**
     * Last list received by startActsTask; ActivityAdapter's getCount and getView read this field
     * rather than their own data list.
     */
    private List<Acts> carActs;

    private Intent intent;

    private DialogCharge dialog;

    private FrameLayout fl_car_activity;

    private RelativeLayout rl_drive;

    /**
     * Car id sent to the server; 0 means not yet known, and startTask then copies it from the car
     * cached by UserUtils.
     */
    private int carId;

    private ImageView tv_driver_card;

    private ListView ll_activity_list;

    private LinearLayout ll_car_activity;

    private FontsTextView tv_car_recognition, tv_engine, tv_plate,
            tv_car_show;

    private ViewStub vstub_car_progress;

    /**
     * Stays null until the first pending or rejected state, because a ViewStub can be inflated
     * only once and its result must be kept.
     */
    private View stubView;

    /**
     * fillData compares userCar.state with car_success and car_progressing; any other non-empty
     * state is shown as rejected.
     */
    private final String car_progressing = "待审核", car_failed = "已拒绝", car_success = "已通过";

    private ImageView iv_privi;
    private TextView tv_know_activity;
    /**
     * Car JSON passed under the "CarInfoShowAct" extra; when it is empty, renderResult fetches the
     * car from the server instead.
     */
    private String carInfo;
    private UserCar userCar;
    /**
     * Value of the "flags" extra; "notification" makes the back key open AccountMsgAct before
     * finishing.
     */
    private String flag;

    @Override
    protected LoadResult load() {
        return LoadResult.SUCCEED;
    }

    @Override
    public void getBundle() {
        // Extras are read before super.getBundle(); a missing bundle leaves carInfo and flag null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            carInfo = bundle.getString("CarInfoShowAct");
            flag = bundle.getString("flags");
        }
        super.getBundle();
    }

    private UserCar getUserCar(String carInfo) {
        // Parses the JSON into CarInfoShow and keeps only the first entry of items; an empty items
        // list makes get(0) throw.
        return JSONUtils.fromJson(carInfo, CarInfoShow.class).items.get(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent's extras are not read; the car is re-fetched by id through startTask.
        startTask(PageViewURL.CAR_INFO_MODIFY);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_car_show;
    }

    @Override
    public View initView(View rootView) {
        assignEvent(R.drawable.back_icon, R.string.edit_carinfo,
                getString(R.string.car_info_show));
        // The edit button stays hidden until fillData reaches a rejected or approved state.
        findViewById(R.id.gl_right).setVisibility(View.INVISIBLE);
        rl_drive = (RelativeLayout) rootView.findViewById(R.id.rl_drive);
        vstub_car_progress = (ViewStub) rootView
                .findViewById(R.id.vstub_car_progress);
        tv_driver_card = (ImageView) rootView.findViewById(R.id.tv_driver_card);
        tv_car_show = (FontsTextView) rootView.findViewById(R.id.tv_car_show);
        tv_plate = (FontsTextView) rootView.findViewById(R.id.tv_plate);
        tv_engine = (FontsTextView) rootView.findViewById(R.id.tv_engine);
        tv_car_recognition = (FontsTextView) rootView
                .findViewById(R.id.tv_car_recognition);
        iv_privi = (ImageView) rootView.findViewById(R.id.iv_privi);
        ll_car_activity = (LinearLayout) findViewById(R.id.ll_car_activity);
        tv_know_activity = (TextView) findViewById(R.id.tv_know_activity);
        tv_know_activity.setOnClickListener(this);
        tv_driver_card.setOnClickListener(this);
        // Renders the cached car first; renderResult then replaces it with the extra's data or a
        // server reply, so fillData can run twice here.
        if (UserUtils.loadUserFromSp().getCar() != null) {
            userCar = UserUtils.loadUserFromSp().getCar();
            fillData();
        }
        renderResult();
        initActivityView();
        return rootView;
    }

    /** 是否显示行驶证的部分 */
    private void showOrHideDrive(boolean isShow, Bitmap bitmap) {
        // Hides or shows the whole license row; the bitmap replaces the thumbnail only when
        // showing and non-null.
        rl_drive.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow && bitmap != null) {
            tv_driver_card.setImageBitmap(bitmap);
        }
    }

    /** 初始化ViewStub并关联 */
    private void initViewStub(boolean isProgress, String field) {
        // ViewStub.inflate() swaps the stub out of the layout and cannot be repeated, so the
        // inflated view is kept and reused on later state changes.
        if (stubView == null) {
            stubView = vstub_car_progress.inflate();
        }
        stubView.setVisibility(View.VISIBLE);
        // isProgress true shows the pending block and false the rejected block; the edit button is
        // offered only on rejection.
        stubView.findViewById(R.id.ll_progressing).setVisibility(
                isProgress ? View.VISIBLE : View.GONE);
        stubView.findViewById(R.id.ll_failed).setVisibility(
                !isProgress ? View.VISIBLE : View.GONE);
        findViewById(R.id.gl_right).setVisibility(
                !isProgress ? View.VISIBLE : View.INVISIBLE);
        iv_privi.setVisibility(View.GONE);
        hasAct();
        // The server's rejection reason replaces the layout's text only for rejections with a
        // non-empty reason.
        if (!isProgress && !StringUtils.isEmpty(field)) {
            TextView tv_failed_about = (TextView) stubView
                    .findViewById(R.id.tv_failed_about);
            tv_failed_about.setText(field);
        }
    }

    /** 车辆信息审核成功的显示View */
    private void stateSuccess() {
        findViewById(R.id.gl_right).setVisibility(View.VISIBLE);
        // Approved cars drop the ll_car_activity block and show the privilege icon, then fetch the
        // activity list.
        ll_car_activity.setVisibility(View.GONE);
        iv_privi.setVisibility(View.VISIBLE);
        if (stubView != null) {
            stubView.setVisibility(View.GONE);
        }
        // The list views are looked up here because stateSuccess can run from initView's first
        // fillData, before initView's own initActivityView call.
        initActivityView();
        startActsTask(PageViewURL.ACTS_LIST);
    }

    /** 判断当前是否有活动 */
    private void hasAct() {
        TaskMgr.doGet(mBaseAct, PageViewURL.CAR_INFO_ACT, null,
                new DjHttpRespHandler(true) {
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // A true "result" shows ll_car_activity; fl_car_activity is hidden
                            // either way. A missing or non-boolean "result" lands in the catch and
                            // leaves both views as they were.
                            if (jsonObj.getBoolean("result")) {
                                ll_car_activity.setVisibility(View.VISIBLE);
                                fl_car_activity.setVisibility(View.GONE);
                            } else {
                                ll_car_activity.setVisibility(View.GONE);
                                fl_car_activity.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** 初始化与活动View */
    private void initActivityView() {
        fl_car_activity = (FrameLayout) findViewById(R.id.fl_car_activity);
        ll_activity_list = (ListView) findViewById(R.id.ll_activity_list);
    }

    /** 获取当前所有活动信息 */
    private void startActsTask(PageViewURL pvu) {
        RequestParams params = new RequestParams();
        // Sends type=3 as the only request parameter.
        params.put("type", 3);
        TaskMgr.doGet(this, pvu, params, new DjHttpRespHandler(true) {
            @Override
            public void onSuccess(List<? extends BaseViewModel> items) {
                super.onSuccess(items);
                // Stored before setActData because the adapter reads carActs directly; a null or
                // empty reply hides fl_car_activity.
                carActs = (List<Acts>) items;
                if (carActs == null || carActs.size() == 0) {
                    fl_car_activity.setVisibility(View.GONE);
                } else {
                    fl_car_activity.setVisibility(View.VISIBLE);
                }
                setActData(carActs);
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected void setActData(List<Acts> carActs) {
        // The first list builds the adapter and sizes the ListView to its rows; later lists are
        // appended through setmDatas, and notifyDataSetChanged recalculates the height.
        if (actsAdapter == null) {
            actsAdapter = new ActivityAdapter(ll_activity_list, carActs);
            ll_activity_list.setAdapter(actsAdapter);
            UIUtils.setListViewHeightBasedOnChildren(ll_activity_list);
        } else {
            actsAdapter.setmDatas(carActs);
            actsAdapter.notifyDataSetChanged();
        }
    }

    private void renderResult() {
        // An empty extra means the car must be loaded by id; otherwise the passed JSON is parsed,
        // cached with UserUtils.saveCar and shown.
        if (StringUtils.isEmpty(carInfo)) {
            startTask(PageViewURL.CAR_INFO_MODIFY);
        } else {
            userCar = getUserCar(carInfo);
            UserUtils.saveCar(userCar);
            fillData();
        }
    }

    /** 填充数据 */
    private void fillData() {
        // The first-approval dialog needs both brand and model, since its text joins their names.
        if (userCar.is_first) {// 第一次审核成功弹框提示
            if (userCar.car_brand != null && userCar.car_mode != null) {
                showSuccessDialog();
            }
        }
        // Example: state "待审核" calls initViewStub(true, reason) for the pending panel; "已拒绝" or
        // any other non-approved value calls initViewStub(false, reason); an empty state changes
        // no panel.
        if (!StringUtils.isEmpty(userCar.state)) {
            if (!StringUtils.isEquals(car_success, userCar.state)) {
                initViewStub(StringUtils.isEquals(car_progressing, userCar.state), userCar.reason);
            } else {
                stateSuccess();
            }
        }
        // A missing brand or model makes this throw; the catch leaves the previous text in place.
        try {
            tv_car_show.setText(userCar.car_brand.name + "\n"
                    + userCar.car_mode.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first license photo's small_url is shown; without photos the license row is
        // hidden.
        if (userCar.driving_license_photos != null && userCar.driving_license_photos.size() > 0) {
            ImageLoader.getInstance().displayImage(
                    userCar.driving_license_photos.get(0).small_url,
                    tv_driver_card, EdConstants.OPTIONS);
        } else {
            showOrHideDrive(false, null);
        }
        // The plate text is province_short directly followed by plate, with no separator.
        tv_plate.setText(userCar.province_short + userCar.plate);
        tv_engine.setText(userCar.engine_number);
        tv_car_recognition.setText(userCar.frame_number);
    }

    /** 第一次审核成功弹框提示 */
    private void showSuccessDialog() {
        // The dialog is created once and reused, but the listener is set again on every call.
        if (dialog == null) {
            dialog = new DialogCharge(this);
        }
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onRight() {

            }

            @Override
            public void onLeft() {
                // onLeft reports the approval notice to the server through
                // setDialogAlreadyShowTask; onRight does nothing.
                setDialogAlreadyShowTask();
            }
        });
        // Neither the back key nor an outside touch dismisses it, so the user must press a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Skipped while the dialog is already showing or while isActVisible is false, so repeated
        // fillData calls do not stack dialogs.
        if (!dialog.isShowing() && isActVisible) {
            // The content template receives the brand and model names joined without a separator;
            // the fourth label argument is empty.
            dialog.setContent(
                    getString(R.string.tips),
                    String.format(getString(R.string.car_activity_success_content), userCar.car_brand.name + userCar.car_mode.name),
                    getString(R.string.confirm), "").show();
        }
    }

    /** 设置车审核成功是否处理（不影响主界面） */
    protected void setDialogAlreadyShowTask() {
        RequestParams params = new RequestParams();
        params.put("id", userCar.id);
        TaskMgr.doGet(this, PageViewURL.CAR_INFO_ALREADY_SUCCESS, params,
                new DjHttpRespHandler(false) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        // A reply carrying a "code" key is not treated as a car; any other object
                        // is parsed as UserCar and replaces the cached car, while the on-screen
                        // userCar is left unchanged.
                        if (json != null && !json.has("code")) {
                            UserUtils.saveCar(JSONUtils.fromJson(
                                    json.toString(), UserCar.class));
                        }
                    }
                });
    }

    @Override
    public void startTask(PageViewURL pageViewURL) {
        // When UserUtils.isAny() holds, LoginAct starts instead of the request, with the static
        // UIHelper.SKIP_CLASS set to CarInfoAct and SKIP_BUNDLE carrying "slidecar"="hascar".
        if (UserUtils.isAny()) {
            UIHelper.SKIP_CLASS = CarInfoAct.class;
            UIHelper.SKIP_BUNDLE = new Bundle();
            UIHelper.SKIP_BUNDLE.putString("slidecar", "hascar");
            UIUtils.startActivity(mBaseAct, LoginAct.class, true, UIHelper.SKIP_BUNDLE);
        } else {
            // Precondition: while carId is 0, UserUtils must hold a cached car, since its id is
            // copied here once.
            if(carId==0){
                carId = UserUtils.loadUserFromSp().getCar().id;
            }
            RequestParams params = new RequestParams();
            params.put("id", carId);
            TaskMgr.doGet(this, pageViewURL, params, new DjHttpRespHandler(true) {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(List<? extends BaseViewModel> items) {
                    super.onSuccess(items);
                    List<UserCar> list = (List<UserCar>) items;
                    // Takes the last element of the reply as the current car, then caches and
                    // renders it; an empty reply makes get(-1) throw.
                    userCar = list.get(list.size() - 1);
                    UserUtils.saveCar(userCar);
                    fillData();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_know_activity:
                UIUtils.startActivity(this, RecomActivityAct.class, false);
                break;

            case R.id.tv_driver_card:
                // Opens the full-size license image from org_url; "delete1" makes DrivePhotoAct
                // hide its delete button, and startActivity means no result comes back.
                intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("edconstants.extra.arround",
                        userCar.driving_license_photos.get(0).org_url);
                bundle.putString("delete", "delete1");
                intent.putExtras(bundle);
                intent.setClass(this, DrivePhotoAct.class);
                startActivity(intent);
                break;
            case R.id.gl_left:
                if("notification".equals(flag)){
                    this.finish();
                }else{
                    this.finish();
                }
                break;
            case R.id.gl_right:
                // Opens CarInfoAct with the current car serialized under "userCarInfo".
                Bundle exType = new Bundle();
                exType.putSerializable("userCarInfo", userCar);
                UIUtils.startActivity(this, CarInfoAct.class, false, exType);
                break;
        }
    }
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
      switch (keyCode) {  
          // HOME adds no handling of its own.
          case KeyEvent.KEYCODE_HOME:  
              break;  
          case KeyEvent.KEYCODE_BACK:  
              // From a notification, back first opens AccountMsgAct; in both branches the activity
              // finishes and super.onKeyDown still runs afterward.
              if("notification".equals(flag)){
                  intent = new Intent(CarInfoShowAct.this,AccountMsgAct.class);
                  startActivity(intent);
                  this.finish();
              }else{
                 this.finish();
              }
              break;  
      }  
      return super.onKeyDown(keyCode, event);  
    } 

    /** 活动listadapter */
    private class ActivityAdapter extends DefaultAdapter<Acts> {

        /**
         * One holder field is shared by all rows; getView reloads it from the row's tag before
         * each bind.
         */
        private ActsHolder holder = null;

        /**
         * Kept so notifyDataSetChanged can recalculate the list height; a null list view skips
         * that step.
         */
        private AbsListView mListView;

        public ActivityAdapter(AbsListView lv, List<Acts> datas) {
            super(lv, datas);
            mListView = lv;
        }

        @Override
        public int getCount() {
            // Counts the outer carActs list, not the adapter's own data.
            return carActs.size();
        }

        @Override
        public void notifyDataSetChanged() {
            if (mListView != null) {
                // The height is recalculated from the rows before the base notification runs.
                UIUtils.setListViewHeightBasedOnChildren(ll_activity_list);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public void setmDatas(List<Acts> mDatas) {
            // Appends to the existing list instead of replacing it; a null internal list ignores
            // the call.
            if (this.mDatas != null) {
                this.mDatas.addAll(mDatas);
            }
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Rows are bound from the outer carActs list by position.
            final Acts acts = carActs.get(position);
            if (convertView == null) {
                holder = new ActsHolder();
                convertView = UIUtils.inflate(R.layout.view_car_activity_item);
                holder.ll_acts = (RelativeLayout) convertView
                        .findViewById(R.id.ll_acts);
                holder.tv_activity_title = (ItemLinearTextView) convertView
                        .findViewById(R.id.tv_activity_title);
                holder.tv_activity_ment = (TextView) convertView
                        .findViewById(R.id.tv_activity_ment);
                holder.tv_know_activity = (TextView) convertView
                        .findViewById(R.id.tv_know_activity);
                holder.tv_acts_tag = (TextView) convertView
                        .findViewById(R.id.tv_acts_tag);
                // Click listeners are attached only when a row view is first inflated.
                holder.ll_acts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        bundle = new Bundle();
                        // The detail screen receives the activity id, its title and
                        // "flags"="acts".
                        bundle.putInt("edconstants.extra.message.what", acts.id);
                        bundle.putString("title", acts.title);
                        bundle.putString("flags", "acts");
                        UIUtils.startActivity(mBaseAct, ActsDetailsAct.class,
                                false, bundle);
                    }
                });
                holder.tv_activity_ment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        bundle = new Bundle();
                        bundle.putInt("edconstants.extra.message.what", acts.id);
                        // The agreement screen receives the id together with file_url and
                        // file_name.
                        bundle.putString("file_url", acts.file_url);
                        bundle.putString("file_name", acts.file_name);
                        UIUtils.startActivity(mBaseAct, ActsAgreeAct2.class, false, bundle);
                    }
                });
                convertView.setTag(holder);
            }
            holder = (ActsHolder) convertView.getTag();
            // An empty tag_name hides the tag label, and getActTitle then adds no leading gap.
            if (StringUtils.isEmpty(acts.tag_name)) {
                holder.tv_acts_tag.setVisibility(View.GONE);
            } else {
                holder.tv_acts_tag.setVisibility(View.VISIBLE);
                holder.tv_acts_tag.setText(acts.tag_name);
            }
            holder.tv_activity_title.setText(getActTitle(acts));
            // The agreement link appears only when file_name is non-null, wrapped in 《》 brackets.
            if (acts.file_name != null) {
                holder.tv_activity_ment.setVisibility(View.VISIBLE);
                holder.tv_activity_ment.setText(String.format("《%s》",
                        acts.file_name));
            } else {
                holder.tv_activity_ment.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Shared by the row click listeners; each click builds a new bundle before starting the
         * next screen.
         */
        Bundle bundle;

        /** 设置活动标题 */
        private CharSequence getActTitle(Acts acts) {
            // isChinese stays true only if no tag character falls in '0'-'9' or 'A'-'z'.
            boolean isChinese = true;
            StringBuffer stringBuffer = new StringBuffer();
            if (acts != null && !StringUtils.isEmpty(acts.tag_name)) {
                char[] cha = acts.tag_name.toCharArray();
                // Each tag character adds blank width: two half-width spaces for '0'-'9' or
                // 'A'-'z', and one ideographic space (U+3000) otherwise.
                for (int j = 0; j < cha.length; j++) {
                    if ((cha[j] >= '0' && cha[j] <= '9')
                            || (cha[j] >= 'A' && cha[j] <= 'z')) {
                        stringBuffer.append("  ");// 字母数字用两个半角空格占位
                        isChinese = false;
                    } else {
                        stringBuffer.append("　");
                    }
                }
                // Example: a two-character Chinese tag gives two U+3000, then U+3000 plus U+2000,
                // so spanIndex is 4; tag "VIP" gives six spaces plus one U+3000, so spanIndex is
                // 7.
                stringBuffer.append(isChinese ? "　\u2000" : "　");
            }
            int spanIndex = stringBuffer.length();
            stringBuffer.append(acts.title);

            SpannableString s = new SpannableString(stringBuffer);
            // styleXStext covers only the blank prefix, from 0 to spanIndex; with no tag that
            // range is empty.
            if (spanIndex != -1) {
                s.setSpan(new TextAppearanceSpan(mBaseAct, R.style.styleXStext),
                        0, spanIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return s;
        }

        /**
         * Views are looked up once per inflated row and kept in its tag.
         */
        class ActsHolder {
            public RelativeLayout ll_acts;

            public ItemLinearTextView tv_activity_title;

            public TextView tv_activity_ment, tv_know_activity, tv_acts_tag;
        }
    }
}
