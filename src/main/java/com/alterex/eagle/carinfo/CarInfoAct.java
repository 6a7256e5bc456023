/*
 * Lets the user add a vehicle or edit one saved earlier: brand and model, province prefix, plate,
 * engine and frame numbers, plus a photo of the driving license. initView wires up the form, and
 * when a saved car arrives in the extras, fillData prefills the fields from it. The brand/model
 * picker, the province grid and the photo-source sheet are overlays. onClick opens them, and a
 * touch outside or the back key closes them. The photo comes from the camera, the gallery or a URL
 * and is kept in driving_license, which every submit request requires. On save, confirm validates
 * the fields and then either starts a modify request itself or returns false so onClick posts a
 * new car; a successful response opens CarInfoShowAct and finishes this screen.
 */
package com.alterex.eagle.carinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterex.eagle.model.BaseViewModel;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.activities.RecomActivityAct;
import com.alterex.eagle.aslide.SlideMenuAct;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.model.CarCategory;
import com.alterex.eagle.model.CarInfo;
import com.alterex.eagle.model.CarInfoShow;
import com.alterex.eagle.personal.scancharge.DialogCharge;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.DiaplayOptionsPop;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PopWindowController;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆添加（设置）
 *
 */
public class CarInfoAct extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {

    /**
     * File name used both for the camera's output file on external storage and for the file_name
     * field sent alongside the Base64 photo.
     */
    private static final String IMAGE_FILE_NAME = "drivelicense.jpg";// 驾照图片名称

    // 请求码
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Together with IMAGE_REQUEST_CODE above, these are the codes onActivityResult switches on to
     * tell which launched screen is returning.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    // 查看行驶证照片
    private static final int DRIVE_REQUEST_CODE = 3;

    /**
     * Compared with userCar.state in confirm. A car in this state gets a confirmation dialog
     * before it is modified; a car in any other state is modified straight away.
     */
    private static final String car_success = "已通过";


    private Button btn_save_carinfo;// 保存修改按钮
    /**
     * Captured just before the save button is greyed out for a new-car post, so restoreSaveButton
     * can put it back if the post fails.
     */
    private Drawable save_background;// 保存按钮原背景
    private ImageButton btn_select_car;// 选择车辆

    /**
     * Drives the photo-source sheet built in initView; dispatchTouchEvent closes it when a touch
     * lands outside its child view.
     */
    private PopWindowController mPopwindow;

    private GridView gv_province;
    private LinearLayout ll_provience;
    private LinearLayout ll_car_activity;
    private ProvinceAdapter mProvinceAdapter;

    private FontsTextView tv_drive_tip;
    private CarInfoAdapter mCarAdapter;
    private CarCateAdapter mCarCateAdapter;

    private ListView lv_car_categary;// 品牌
    private ListView lv_car_cate_name;// 车型
    private ImageButton ib_return;
    private FontsTextView tv_chose_car;
    private FontsTextView tv_car_name;
    private TextView tv_know_activity;
    private ImageView iv_drive_upload;
    private FontsTextView tv_show_province;// 车辆属地
    private FontsTextView tv_car_cate;// 车辆分类

    /**
     * Brand list from the CAR_INFO request. While it is null or empty, each opening of the picker
     * fetches it again.
     */
    private List<CarInfo.Car> mDatas;
    private LinearLayout ll_whole_province;// 地域选择器
    private LinearLayout whole_pop_layout;
    private LinearLayout pop_layout;

    private XEditText tv_car_engine;// 车辆引擎号
    private XEditText tv_car_plate;// 车牌号
    private XEditText tv_car_recognition;// 车辆识别码

    /**
     * The photo that gates every submit: confirm and startTask refuse to continue while it is
     * null. It is set from a picked or captured file in setImageToView, or in showDriveCard only
     * once the network image has finished loading.
     */
    private Bitmap driving_license;// 行驶证
    /**
     * Created on first use and shared by showEditDialog and showDialog, which replace its listener
     * each time.
     */
    private DialogCharge dialog;
    private String recognition;// 识别码
    private String plate;// 车牌号
    private String engine;// 引擎号
    private String province;// 车辆属地
    /**
     * Model id chosen in the model list. It stays 0 until the user picks a model, and the modify
     * request treats 0 as "keep the saved model".
     */
    private int cateId;// 车辆型号
    private Bundle extras;// 曾经的状态
    /**
     * Non-null only when editing. It prefills the form, supplies the id for the modify request,
     * and is the baseline that afterTextChanged compares the fields against.
     */
    private CarInfoShow.UserCar userCar;// 用户曾经添加过的车辆
    /**
     * Local file path for a gallery or camera photo, or the full-size URL of a saved photo; handed
     * to DrivePhotoAct so it can show the image.
     */
    private String drive_path;// 行驶证路径
    /**
     * Set only by setImageToView, so it stays null while a saved photo is shown from the network.
     * The modify request attaches a photo only when this is non-null, that is, when a new one was
     * picked in this session.
     */
    private Bitmap modify_drive;// 修改的行驶证

    /**
     * True after a local pick and false after showDriveCard. It is passed to DrivePhotoAct with
     * drive_path so the viewer knows whether the path is a file or a URL.
     */
    private boolean isLocal = true;// 加载有两个入口，分别是本地和网络图片

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CDLog.debug(">>>edit user info request code = " + requestCode);
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    setImageToView(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // The camera writes to a fixed file named IMAGE_FILE_NAME on external storage
                    // (see the btn_camare case in onClick), so the photo is read back from that
                    // file rather than from the returned intent.
                    if (FileUtils.isSDCardAvailable()) {
                        File tempFile = new File(Environment.getExternalStorageDirectory(),
                                IMAGE_FILE_NAME);
                        drive_path = tempFile.getAbsolutePath();
                        setImageToView(Uri.fromFile(tempFile));
                    } else {
                        UIUtils.showToastSafe("未找到存储卡，无法存储照片！");
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        setImageToView(data.getData());
                    }
                    break;
                // DrivePhotoAct returning any non-cancel result is treated as a delete. The photo
                // is cleared, the upload hint comes back, and save is enabled, so saving now stops
                // at the missing-photo toast.
                case DRIVE_REQUEST_CODE:
                    tv_drive_tip.setVisibility(View.VISIBLE);
                    iv_drive_upload.setVisibility(View.GONE);
                    driving_license = null;
                    btn_save_carinfo.setEnabled(true);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将所选图片显示在UI控件中
     */
    private void setImageToView(Uri filePath) {
        if (filePath != null) {
            isLocal = true;
            drive_path = ImageUtils.getRealFilePath(CarInfoAct.this, filePath);
            driving_license = ImageUtils.zoomBitmap(drive_path, 100);
            modify_drive = driving_license;
            if (tv_drive_tip != null) {
                tv_drive_tip.setVisibility(View.GONE);
                iv_drive_upload.setVisibility(View.VISIBLE);
                iv_drive_upload.setImageBitmap(driving_license);
                btn_save_carinfo.setEnabled(true);
            }
        }
    }

    /**
     * 显示网络上的行驶证图片
     */
    public void showDriveCard(String drive) {
        isLocal = false;
        tv_drive_tip.setVisibility(View.GONE);
        iv_drive_upload.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(drive, iv_drive_upload, EdConstants.OPTIONS,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        driving_license = loadedImage;
                        iv_drive_upload.setImageBitmap(driving_license);
                    }

                });
    }


    @Override
    protected LoadingPage.LoadResult load() {
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void getBundle() {
        extras = getIntent().getExtras();
        super.getBundle();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_car_info;
    }

    @Override
    public View initView(View mLoadedView) {
        if (extras != null) {
            if (extras.getBoolean("regist_sucess")) {
                assignEvent(R.drawable.back_icon, R.string.car_info_cancel,
                        getString(R.string.car_info_notify));
                extras.putBoolean("regist_sucess", false);
            } else {
                assignEvent(R.drawable.back_icon, 0, getString(R.string.car_info_notify));
                userCar = (CarInfoShow.UserCar) extras.getSerializable("userCarInfo");
            }
        } else {
            assignEvent(R.drawable.back_icon, 0, getString(R.string.car_info_notify));
        }

        ll_car_activity = (LinearLayout) mLoadedView.findViewById(R.id.ll_car_activities);
        tv_know_activity = (TextView) mLoadedView.findViewById(R.id.tv_know_activity);
        tv_know_activity.setOnClickListener(this);

        gv_province = (GridView) mLoadedView.findViewById(R.id.gv_province);
        // 地域选择
        tv_show_province = (FontsTextView) mLoadedView.findViewById(R.id.tv_show_province);
        tv_chose_car = (FontsTextView) mLoadedView.findViewById(R.id.tv_chose_car);
        tv_car_cate = (FontsTextView) mLoadedView.findViewById(R.id.tv_car_cate);
        tv_car_name = (FontsTextView) mLoadedView.findViewById(R.id.tv_car_name);
        tv_drive_tip = (FontsTextView) mLoadedView.findViewById(R.id.tv_drive_tip);
        iv_drive_upload = (ImageView) mLoadedView.findViewById(R.id.iv_drive_upload);
        tv_car_recognition = (XEditText) mLoadedView.findViewById(R.id.tv_car_recognition);
        tv_car_plate = (XEditText) mLoadedView.findViewById(R.id.tv_car_plate);
        tv_car_engine = (XEditText) mLoadedView.findViewById(R.id.tv_car_engine);

        tv_car_plate.setNoFocuse();
        tv_car_recognition.setNoFocuse();

        lv_car_categary = (ListView) mLoadedView.findViewById(R.id.lv_car_categary);
        lv_car_cate_name = (ListView) mLoadedView.findViewById(R.id.lv_car_cate_name);
        ib_return = (ImageButton) mLoadedView.findViewById(R.id.ib_return);

        ll_whole_province = (LinearLayout) mLoadedView.findViewById(R.id.ll_whole_provience);
        ll_provience = (LinearLayout) mLoadedView.findViewById(R.id.ll_layout_province);
        pop_layout = (LinearLayout) mLoadedView.findViewById(R.id.pop_layout);
        whole_pop_layout = (LinearLayout) mLoadedView.findViewById(R.id.whole_pop_layout);

        // Both overlay panels start hidden; showView and showProvinceView slide them in on demand.
        whole_pop_layout.setVisibility(View.GONE);
        ll_whole_province.setVisibility(View.GONE);

        RelativeLayout rl_root = (RelativeLayout) mLoadedView.findViewById(R.id.rl_root);
        // 拍照或者相册选取
        View picView = UIUtils.inflate(R.layout.view_chose_pics);
        // The photo-source sheet is inflated, managed by mPopwindow and added to rl_root filling
        // the whole screen; its camera, gallery and cancel buttons route to onClick.
        mPopwindow = new PopWindowController(this).init(new DiaplayOptionsPop(picView, 3));

        Button btn_camare = (Button) picView.findViewById(R.id.btn_camare);
        Button btn_cancel = (Button) picView.findViewById(R.id.btn_cancel);
        Button btn_photo = (Button) picView.findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(this);
        btn_camare.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_root.addView(picView, params);

        btn_save_carinfo = (Button) mLoadedView.findViewById(R.id.btn_save_carinfo);
        btn_select_car = (ImageButton) mLoadedView.findViewById(R.id.btn_select_car);

        btn_select_car.setOnClickListener(this);
        // 取消
        btn_cancel.setOnClickListener(this);
        // 保存车辆信息
        btn_save_carinfo.setOnClickListener(this);

        // 监听车辆属地选择
        tv_show_province.setOnClickListener(this);

        // Every field that afterTextChanged compares is watched, so the save button follows
        // whether the form differs from the saved car.
        tv_car_cate.addTextChangedListener(this);
        tv_car_plate.addTextChangedListener(this);
        tv_car_recognition.addTextChangedListener(this);
        tv_show_province.addTextChangedListener(this);
        tv_car_engine.addTextChangedListener(this);

        initProvince();

        gv_province.setOnItemClickListener(this);

        ib_return.setOnClickListener(this);
        tv_car_cate.setOnClickListener(this);
        iv_drive_upload.setOnClickListener(this);

        // The prefill runs after the watchers are attached, so each setText also runs
        // afterTextChanged. Once all fields hold the saved values, the comparison is equal and
        // save ends up disabled until something changes.
        if (userCar != null) {
            fillData();
        }
        setMethodState(tv_car_plate);

        // Asks the server whether a car activity is running, which decides whether its entry is
        // shown.
        hasAct(PageViewURL.CAR_INFO_ACT);

        return mLoadedView;
    }


    @Override
    public boolean reInputState(MotionEvent ev) {
        if (tv_car_plate != null && !ViewUtils.isTouchInView(ev, tv_car_plate)
                && !ViewUtils.isTouchInView(ev, tv_car_engine)
                && !ViewUtils.isTouchInView(ev, tv_car_recognition)) {
            if (inputManager.isActive(tv_car_plate)) {
                inputManager.hideSoftInputFromWindow(tv_car_plate.getWindowToken(), 0);
                return true;
            } else if (inputManager.isActive(tv_car_engine)) {
                inputManager.hideSoftInputFromWindow(tv_car_engine.getWindowToken(), 0);
                return true;
            } else if (inputManager.isActive(tv_car_recognition)) {
                inputManager.hideSoftInputFromWindow(tv_car_recognition.getWindowToken(), 0);
                return true;
            }
        }
        return false;
    }

    /**
     * 查询是否有车辆活动，有则显示活动入口
     */
    private void hasAct(PageViewURL pvu) {
        // A GET whose JSON "result" flag shows or hides ll_car_activity. If the body does not
        // parse, the entry keeps its current visibility.
        TaskMgr.doGet(mBaseAct, pvu, null, new DjHttpRespHandler(true) {

            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                try {
                    JSONObject job = new JSONObject(str);
                    boolean res = job.getBoolean("result");
                    if (res) {
                        ll_car_activity.setVisibility(View.VISIBLE);
                    } else {
                        ll_car_activity.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fillData() {
        try {
            // Uses the same "brand, newline, model" format that afterTextChanged builds, so an
            // untouched form compares equal. If the brand or model is null, the exception is
            // caught here and the category text is left as it was.
            tv_car_cate.setText(userCar.car_brand.name + "\n" + userCar.car_mode.name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        tv_show_province.setText(userCar.province_short);
        tv_car_plate.setText(userCar.plate);
        tv_car_engine.setText(userCar.engine_number);
        tv_car_recognition.setText(userCar.frame_number);

        if (userCar.driving_license_photos != null && userCar.driving_license_photos.size() > 0) {
            // Only the first saved photo is used. Its full-size URL goes into drive_path for the
            // viewer, while its small URL is loaded for display.
            drive_path = (userCar.driving_license_photos.get(0).org_url);
            showDriveCard(userCar.driving_license_photos.get(0).small_url);
        }
        UIUtils.moveCurseEnd(new String[]{userCar.plate, userCar.engine_number,
                userCar.frame_number}, tv_car_plate, tv_car_engine, tv_car_recognition);
    }

    /**
     * 初始化地域选择
     */
    private void initProvince() {
        if (null != gv_province) {
            mProvinceAdapter = new ProvinceAdapter(this);
            gv_province.setAdapter(mProvinceAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id after super.onClick has had the click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_select_car:
            case R.id.tv_car_cate:
                // The brand list is fetched once, and later openings reuse mDatas. The panel
                // slides in immediately, and the GET fills it when the response arrives.
                if (mDatas == null || mDatas.size() == 0) {
                    startTask(PageViewURL.CAR_INFO);
                } else {
                    rendResult();
                }
                showView(whole_pop_layout);
                break;
            case R.id.tv_show_province:
                showProvinceView(ll_whole_province);
                break;
            case R.id.tv_drive_example:// 驾照图片样例
                Intent intentExamp = new Intent(this, DriveExampleAct.class);
                startActivity(intentExamp);
                break;
            case R.id.ll_upload_driver:// 选取驾照照片
                mPopwindow.showPop();
                break;
            // The viewer receives the path, whether it is local, and a fixed delete extra. Its
            // result comes back under DRIVE_REQUEST_CODE, which clears the photo.
            case R.id.iv_drive_upload:// 查看或删除行驶证照片
                // 跳转页面
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("edconstants.extra.arround", drive_path);
                bundle.putBoolean("edconstants.extra.what", isLocal);
                bundle.putString("delete", "delete2");
                intent.putExtras(bundle);
                intent.setClass(this, DrivePhotoAct.class);
                startActivityForResult(intent, DRIVE_REQUEST_CODE);
                break;
            case R.id.btn_save_carinfo:// 提交车辆信息
                // confirm returns false only when every check passes and no saved car is being
                // edited; only then is the button greyed out, disabled, and a new car posted. When
                // it returns true, confirm has already shown a message or started the edit flow.
                if (!confirm()) {
                    save_background = btn_save_carinfo.getBackground();
                    btn_save_carinfo.setBackgroundResource(R.drawable.btn_common_unenabled);
                    btn_save_carinfo.setEnabled(false);
                    startTask(PageViewURL.CAR_INFO_COMMIT);
                }
                break;
            case R.id.tv_know_activity:
                UIUtils.startActivity(this, RecomActivityAct.class, false);
                break;
            case R.id.btn_cancel_p:// 取消属地选择
                hideProvinceView(ll_whole_province);
                break;
            case R.id.ib_return:// 返回父目录
                hideChild();
                break;
            case R.id.btn_cancel:// 取消选取照片
                mPopwindow.hidePop();
                break;
            case R.id.gl_right:// 侧滑菜单
                UIUtils.startActivity(this, SlideMenuAct.class, true, null);
                break;
            case R.id.btn_camare:// 拍照
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Without external storage no output file is requested, and onActivityResult then
                // shows the no-card toast instead of reading a photo.
                if (FileUtils.isSDCardAvailable()) {// 判断是否有内存卡
                    intentFromCapture
                            .putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                }
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                mPopwindow.hidePop();
                break;
            case R.id.btn_photo:
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_PICK);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                mPopwindow.hidePop();
                break;
        }
    }

    /**
     * 进行必要的信息验证
     *
     * @return boolean
     */
    private boolean confirm() {

        // Checks run in a fixed order and stop at the first failure with a toast: category,
        // province, engine, frame, plate, photo, then a minimum length of 6 for each of the three
        // numbers. For example, an engine number of "A1234" (5 characters) passes the empty check
        // but fails the length check. The trimmed values are stored in fields that startTask
        // sends.
        boolean ret = true;
        String carCate = getText(tv_car_cate);
        province = tv_show_province.getText().toString().trim();
        engine = tv_car_engine.getText().toString().trim();
        plate = tv_car_plate.getText().toString().trim();
        recognition = tv_car_recognition.getText().toString().trim();

        if (StringUtils.isEmpty(carCate)) {
            UIUtils.showToastSafe(R.string.car_input_category_none);
        } else if (StringUtils.isEmpty(province)) {
            UIUtils.showToastSafe(R.string.car_input_province_none);
            // A missing province also opens the province grid, so the user can pick one directly.
            showProvinceView(ll_whole_province);
        } else if (StringUtils.isEmpty(engine)) {
            UIUtils.showToastSafe(R.string.car_input_engine_none);
            tv_car_engine.requestFocus();
        } else if (StringUtils.isEmpty(recognition)) {
            UIUtils.showToastSafe(R.string.car_input_recognition_none);
            tv_car_recognition.requestFocus();
        } else if (StringUtils.isEmpty(plate)) {
            UIUtils.showToastSafe(R.string.car_input_plate_none);
            tv_car_plate.requestFocus();
        } else if (driving_license == null) {
            UIUtils.showToastSafe(R.string.car_user_driver_none);
        } else if (engine.length() < 6) {
            UIUtils.showToastSafe(R.string.car_input_engine_wrong);
        } else if (recognition.length() < 6) {
            UIUtils.showToastSafe(R.string.car_input_recognition_wrong);
        } else if (plate.length() < 6) {
            UIUtils.showToastSafe(R.string.car_input_plate_wrong);
        } else if (userCar != null) {
            if (car_success.equals(userCar.state)) {
                showEditDialog();
            } else {
                startTask(PageViewURL.CAR_INFO_MODIFY);
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Runs when a model is picked. It stores the model id for the requests, shows the model name,
     * slides the picker out and resets it to the brand level for next time. The category text then
     * no longer matches the brand-and-model form, so an edited car's save button turns on.
     */
    private void setCarInfo(String carModel, int carBrand, int id) {
        cateId = id;
        tv_car_cate.setText(carModel);
        hideView(whole_pop_layout);
        hideChild();
    }

    /**
     * Returns the picker to its brand level: hides the model list, the back button and the brand
     * name, and restores the heading. The null check skips this before initView.
     */
    private void hideChild() {
        if (lv_car_cate_name != null) {
            lv_car_cate_name.setVisibility(View.GONE);
            tv_chose_car.setText("选择品牌");
            ib_return.setVisibility(View.INVISIBLE);
            tv_car_name.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the brand adapter once; later calls only swap in mDatas. Tapping a brand runs
     * showChild, which switches to the model list and creates or refreshes the model adapter with
     * that brand's models and id.
     */
    private void rendResult() {
        if (mCarAdapter == null) {
            mCarAdapter = new CarInfoAdapter(lv_car_categary, mDatas);
            mCarAdapter.setOnInfoListener(new CarInfoAdapter.CarInfoListener() {

                @Override
                public void showChild(List<CarCategory.CarCateInfo> datas, String name, int id, String logo) {
                    lv_car_cate_name.setVisibility(View.VISIBLE);
                    tv_chose_car.setVisibility(View.VISIBLE);
                    tv_chose_car.setText("选择型号");
                    tv_car_name.setText(name);
                    tv_car_name.setVisibility(View.GONE);
                    ib_return.setVisibility(View.VISIBLE);

                    if (mCarCateAdapter == null) {
                        mCarCateAdapter = new CarCateAdapter(lv_car_cate_name, datas);
                        mCarCateAdapter.setCar(name, id);
                        mCarCateAdapter
                                .setOnCateClickListener(new CarCateAdapter.CateClickListener() {

                                    @Override
                                    public void itemSelect(String carModel, int carBrand, int id) {
                                        setCarInfo(carModel, carBrand, id);
                                    }
                                });
                        lv_car_cate_name.setAdapter(mCarCateAdapter);
                    } else {
                        mCarCateAdapter.setCar(name, id);
                        mCarCateAdapter.setmDatas(datas);
                        mCarCateAdapter.notifyDataSetChanged();
                    }
                }
            });
            lv_car_categary.setAdapter(mCarAdapter);
        } else {
            mCarAdapter.setmDatas(mDatas);
            mCarAdapter.notifyDataSetChanged();
        }
        // Always ends at the brand level, even if a model list was open before.
        lv_car_cate_name.setVisibility(View.GONE);
    }

    @Override
    public void startTask(PageViewURL pvu) {
        // Only the brand-list GET may run without a photo. The modify and commit requests are
        // refused with a toast while driving_license is null.
        if (!PageViewURL.CAR_INFO.equals(pvu) && (null == driving_license)) {
            UIUtils.showToastSafe(R.string.car_user_driver_none);
        } else {
            System.out.println("车辆设置");
            if (PageViewURL.CAR_INFO_MODIFY.equals(pvu)) {
                RequestParams params = new RequestParams();
                params.put("id", userCar.id);
                // cateId is 0 until a model is picked, so an edit that does not choose a new model
                // sends userCar.car_mode.id.
                params.put("car_mode_id", cateId == 0 ? userCar.car_mode.id : cateId);
                params.put("province_short", province);
                params.put("plate", plate);
                params.put("engine_number", engine);
                params.put("frame_number", recognition);
                // The photo is attached only when one was picked in this session; a photo still
                // shown from the server is not sent again.
                if (null != modify_drive) {
                    params.put("file_name", IMAGE_FILE_NAME);
                    params.put("file_data", UIUtils.Bitmap2StrByBase64(modify_drive));
                }

                TaskMgr.doPut(this, pvu, params, new DjHttpRespHandler(false) {

                    @Override
                    public void onSuccess(String str) {
                        JSONObject jo = null;
                        try {
                            jo = new JSONObject(str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A body carrying an "error" key is shown in a dialog. Otherwise a flag is
                        // saved in preferences, and the car id goes to CarInfoShowAct before this
                        // screen finishes.
                        if (jo != null && jo.has("error")) {
                            showDialog(jo);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("CarInfoID", userCar.id);
                            bundle.putString("flags", "carinfo");
                            UIUtils.showToastSafe(R.string.car_info_notify_success);
                            SPUtils.saveBoolean(mBaseAct,
                                    "com.itianchuangcarinfoset", true);
                            UIUtils.startActivity(mBaseAct, CarInfoShowAct.class, false, bundle);
                            finishItSelf();
                        }

                    }
                });
            } else if (PageViewURL.CAR_INFO_COMMIT.equals(pvu)) {
                RequestParams params = new RequestParams();
                params.put("car_mode_id", cateId);
                params.put("province_short", province);
                params.put("plate", plate);
                params.put("engine_number", engine);
                params.put("frame_number", recognition);
                params.put("file_name", IMAGE_FILE_NAME);
                // Unlike a modify, a new car always sends the current photo, encoded as Base64.
                params.put("file_data", UIUtils.Bitmap2StrByBase64(driving_license));

                TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {

                    @Override
                    public void onSuccess(String str) {
                        super.onSuccess(str);

                        JSONObject jo = null;
                        try {
                            jo = new JSONObject(str);
                        } catch (JSONException e) {
                        }
                        // Both a failed parse and an "error" key put the save button back so the
                        // user can retry. On success the raw response body is handed to
                        // CarInfoShowAct.
                        if (jo == null) {
                            restoreSaveButton();
                            UIUtils.showToastSafe(R.string.car_info_notify_failed);
                        } else if (jo.has("error")) {
                            restoreSaveButton();
                            showDialog(jo);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("CarInfoShowAct", str);
                            bundle.putString("flags", "carinfo");
                            UIUtils.startActivity(mBaseAct, CarInfoShowAct.class, false, bundle);
                            UIUtils.showToastSafe(R.string.car_info_notify_success);
                            finishItSelf();
                        }
                    }
                });

            } else if (PageViewURL.CAR_INFO.equals(pvu)) {
                TaskMgr.doGet(this, pvu, null, new DjHttpRespHandler(true) {

                    @Override
                    public void onSuccess(List<? extends BaseViewModel> list) {
                        super.onSuccess(list);
                        // A null or empty list leaves mDatas unchanged, so the next opening of the
                        // picker fetches again.
                        if ((list != null) && (list.size() > 0)) {
                            mDatas = (List<CarInfo.Car>) list;
                            rendResult();
                        }
                    }

                });

            }
        }

    }

    /**
     * 修改车辆信息，相关提示对话框初始化
     */
    private void showEditDialog() {
        // Confirming starts the modify request, and cancelling only dismisses the dialog. The
        // message joins the brand and model names, or is empty when the brand is null. It is shown
        // only while the activity is visible and the dialog is not already showing.
        if (dialog == null) {
            dialog = new DialogCharge(this);
        }
        dialog.setDialogListener(new DialogCharge.DialogListener() {

            @Override
            public void onRight() {
                startTask(PageViewURL.CAR_INFO_MODIFY);
            }

            @Override
            public void onLeft() {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (!dialog.isShowing() && isActVisible) {
            dialog.setContent(
                    getString(R.string.tips),
                    String.format(getString(R.string.car_activity_edit_content),
                            (userCar.car_brand == null) ? "" : (userCar.car_brand.name + ((userCar.car_mode == null) ? "" : userCar.car_mode.name))),
                    getString(R.string.cancel), getString(R.string.confirm)).show();
        }
    }

    /**
     * Shows the server's error text with a single confirm button; the right-side action does
     * nothing.
     */
    private void showDialog(JSONObject jo) {
        if (dialog == null) {
            dialog = new DialogCharge(this);
        }
        dialog.setDialogListener(new DialogCharge.DialogListener() {

            @Override
            public void onRight() {
            }

            @Override
            public void onLeft() {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.setContent(getString(R.string.tips), jo.optString("error"),
                    getString(R.string.confirm), "").show();
        }
    }

    /**
     * Slides the province panel out and sets the view GONE when the animation ends. It re-enables
     * the brand button that showProvinceView disabled, so the two pickers are not opened together.
     */
    private void hideProvinceView(final View view) {
        btn_select_car.setEnabled(true);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        ll_provience.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A 300 ms slide-in; fillAfter keeps the panel at its final position. The brand button stays
     * disabled until hideProvinceView.
     */
    private void showProvinceView(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        animation.setDuration(300);
        animation.setFillAfter(true);
        ll_provience.startAnimation(animation);
        btn_select_car.setEnabled(false);
    }

    /**
     * Slides the picker 200 dp to the right over 300 ms, then sets the view GONE when the
     * animation ends. It re-enables the province field that showView disabled.
     */
    private synchronized void hideView(final View view) {

        tv_show_province.setEnabled(true);

        TranslateAnimation animation = new TranslateAnimation(0, UIUtils.dip2px(200), 0, 0);
        animation.setDuration(300);
        pop_layout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The reverse of hideView: the panel starts 200 dp to the right, slides to 0 and stays there
     * because of fillAfter.
     */
    private synchronized void showView(View view) {
        view.setVisibility(View.VISIBLE);

        TranslateAnimation animation = new TranslateAnimation(UIUtils.dip2px(200), 0, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        pop_layout.startAnimation(animation);
        tv_show_province.setEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-up, the first open overlay found, in the order brand picker, province panel,
        // photo sheet, is closed if the touch is outside its content. That event is consumed
        // (returns true) and never reaches the views beneath. Other actions, and ups inside an
        // open overlay, are dispatched normally.
        boolean dis = true;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (whole_pop_layout.getVisibility() == View.VISIBLE
                        && !ViewUtils.isTouchInView(ev, pop_layout)) {
                    hideView(whole_pop_layout);
                } else if (ll_whole_province.getVisibility() == View.VISIBLE
                        && !ViewUtils.isTouchInView(ev, ll_provience)) {
                    hideProvinceView(ll_whole_province);
                } else if (mPopwindow.isShowing()
                        && !ViewUtils.isTouchInView(ev, mPopwindow.getmPopViewChild())) {
                    mPopwindow.hidePop();
                } else {
                    dis = super.dispatchTouchEvent(ev);
                }
                break;
            default:
                dis = super.dispatchTouchEvent(ev);
                break;
        }

        return dis;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps count only while the province panel is visible, and position indexes the adapter's
        // mProvinces array directly. The panel closes and focus moves to the plate field even when
        // the tapped view is not a LinearLayout holding a TextView.
        if (ll_whole_province.getVisibility() == View.VISIBLE) {
            if (view instanceof LinearLayout
                    && ((LinearLayout) view).getChildAt(0) instanceof TextView) {
                tv_show_province.setText(mProvinceAdapter.mProvinces[position]);
            }
            hideProvinceView(ll_whole_province);
            tv_car_plate.requestFocus();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String carName = "";
        try {
            // Builds the same text fillData wrote. If the brand or model is null, carName stays
            // "", which matches a category field that was never filled.
            carName = (userCar != null) ? userCar.car_brand.name + "\n" + userCar.car_mode.name : "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (userCar != null) {
            if (carName.equals(getText(tv_car_cate))
                    && userCar.engine_number.equals(getText(tv_car_engine))
                    && userCar.province_short.equals(getText(tv_show_province))
                    && userCar.frame_number.equals(getText(tv_car_recognition))
                    && userCar.plate.equals(getText(tv_car_plate))) {
                btn_save_carinfo.setEnabled(false);
            } else {
                btn_save_carinfo.setEnabled(true);
            }
        }
    }

    private String getText(TextView tview) {
        return tview.getText().toString().trim();
    }

    /**
     * Restores the background captured before the commit and re-enables the button; if nothing was
     * captured, only the enabled state changes.
     */
    private void restoreSaveButton() {
        if (save_background != null) {
            btn_save_carinfo.setBackgroundDrawable(save_background);
        }
        btn_save_carinfo.setEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open brand picker or province panel first and consumes the key. Only when
        // both are closed does it finish the activity and pass the key on.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (whole_pop_layout.getVisibility() == View.VISIBLE) {
                    hideView(whole_pop_layout);
                } else if (ll_whole_province.getVisibility() == View.VISIBLE) {
                    hideProvinceView(ll_whole_province);
                } else {
                    finish();
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
