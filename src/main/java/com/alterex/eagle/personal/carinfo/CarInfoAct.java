/*
 * Screen for entering or editing one car record: a brand and model picked from two server-loaded
 * lists, a province short name picked from a grid, the plate, engine and frame numbers typed into
 * text fields, and a driving-license photo taken with the camera or picked from the gallery.
 * initView wires every view and, when the extras carry a stored record, fills the fields from it
 * and switches to edit mode. The save click runs confirm, which validates the input and then
 * either posts a new record or puts a modified one, both through startTask, which also performs
 * the GET for the brand list. The driving_license bitmap gates every request except that GET, and
 * modify_drive marks a newly picked photo. dispatchTouchEvent and onKeyDown close the open overlay
 * (car picker, province panel or photo popup) before doing anything else.
 */
package com.alterex.eagle.personal.carinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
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

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.carinfo.CarCateAdapter;
import com.alterex.eagle.adapter.carinfo.CarInfoAdapter;
import com.alterex.eagle.adapter.carinfo.ProvinceAdapter;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.CDLog;
import com.alterex.eagle.constants.EdConstants;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CarCategory;
import com.alterex.eagle.model.CarInfo;
import com.alterex.eagle.model.CarInfoShow;
import com.alterex.eagle.service.ActsActivity;
import com.alterex.eagle.tools.DialogUtils;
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
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoAct extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; only the
     * result code, not the returned intent, decides whether a case runs.
     */
    private static final int IMAGE_REQUEST_CODE = 0;// 图库
    private static final int CAMERA_REQUEST_CODE = 1;// 相机
    private static final int RESULT_REQUEST_CODE = 2;// 裁剪
    private static final int DRIVE_REQUEST_CODE = 3;// 删除驾驶证
    /**
     * Used twice: as the camera's output file in the external storage root, and as the file_name
     * field sent with the base64 photo.
     */
    private static final String IMAGE_FILE_NAME = "drivelicense.jpg";// 照片存储的名字

    private ImageButton btn_select_car, ib_return;
    private FontsTextView tv_chose_car, tv_car_cate, tv_car_name, tv_drive_tip, tv_show_province;
    private XEditText tv_car_plate, tv_car_recognition, tv_car_engine;

    private ImageView iv_drive_upload;
    private Button btn_save_carinfo, tv_province_name;
    private ListView lv_car_cate_name, lv_car_categary;
    private GridView gv_province;
    private LinearLayout pop_layout, ll_whole_province, ll_provience, whole_pop_layout;
    /**
     * driving_license is the photo currently shown, whether picked locally or loaded from the
     * server, and every request except the list GET requires it; modify_drive is set only by a
     * local pick, so in edit mode a non-null value means a new photo to upload.
     */
    private Bitmap driving_license, modify_drive;
    private PopWindowController mPopwindow;
    private LinearLayout ll_car_activity;
    private TextView tv_know_activity;
    private final String car_success = "已通过";
    /**
     * Filled by confirm from the trimmed fields and read by startTask when it builds the request;
     * drive_path is the file that setImageToView decodes.
     */
    private String engine, plate, recognition, drive_path, province;
    private Bundle extras;
    private List<CarInfo.Car> mDatas;
    private CarInfoAdapter mCarAdapter;
    private CarCateAdapter mCarCateAdapter;
    private CarInfoShow.UserCar userCar;
    private ProvinceAdapter mProvinceAdapter;
    /**
     * Stays 0 until a model is chosen in setCarInfo; the modify request then falls back to the
     * stored record's model id.
     */
    private int cateId;
    private boolean isLocal = true;
    private AlertDialog carDialog, hintDialog;
    /**
     * Holds the save button's background while it is greyed out for a commit, so the failure
     * branches can restore it.
     */
    private Drawable saveBackground;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CDLog.debug(">>>edit user info request code = " + requestCode);
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // The path is resolved before the view update because setImageToView decodes the
                // bitmap from drive_path, not from the Uri.
                drive_path = ImageUtils.getRealFilePath(this, data.getData());
                setImageToView(data.getData());
                break;
            case CAMERA_REQUEST_CODE:
                if (FileUtils.isSDCardAvailable()) {
                	// The camera wrote to the fixed file named in the capture intent, so the path
                	// is rebuilt here instead of being read from the returned intent.
                	File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                    drive_path = tempFile.getAbsolutePath();
                    // From API 24 a content Uri from the FileProvider authority (package name plus
                    // ".provider") is built, otherwise a file Uri; setImageToView only checks that
                    // it is non-null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri imageUri = FileProvider.getUriForFile(this,
                                getApplicationContext().getPackageName() + ".provider", tempFile);
                        setImageToView(imageUri);       
                    } else {
                        setImageToView(Uri.fromFile(tempFile));               
                    }
                } else {
                    UIUtils.showToastSafe("未找到存储卡，无法存储照片！");
                }
                break;
            case RESULT_REQUEST_CODE:
                if (data != null) {
                    setImageToView(data.getData());
                }
                break;
            // Clears the shown photo and restores the upload tip; with driving_license null,
            // confirm and startTask refuse to save until a new photo is chosen.
            case DRIVE_REQUEST_CODE:
                tv_drive_tip.setVisibility(View.VISIBLE);
                iv_drive_upload.setVisibility(View.GONE);
                driving_license = null;
                btn_save_carinfo.setEnabled(true);
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@SuppressLint("NewApi")
    private void setImageToView(Uri filePath) {
        // The Uri serves only as a null check; the bitmap itself comes from drive_path through
        // zoomBitmap. A gallery pick, for example, sets drive_path to the real file path and then
        // lands here with a non-null Uri.
        if (filePath != null) {
            isLocal = true;
            driving_license = ImageUtils.zoomBitmap(drive_path, 100);// 标准压缩
            // Sharing the same bitmap marks the photo as new, which both adds it to a modify
            // request and keeps save enabled in afterTextChanged.
            modify_drive = driving_license;
            // The null check skips the view updates if a result arrives before initView has bound
            // the views.
            if (tv_drive_tip != null) {
                tv_drive_tip.setVisibility(View.GONE);
                iv_drive_upload.setVisibility(View.VISIBLE);
                iv_drive_upload.setImageBitmap(driving_license);
                
                btn_save_carinfo.setEnabled(true);
            }
        }
    }
    /**
     * Shows the stored record's thumbnail from a URL; driving_license is set only once loading
     * completes, so until then a save is refused for lack of a photo, and modify_drive is left
     * untouched so an unchanged remote photo is not re-uploaded.
     */
    public void showDriveCard(final String drive){
    	isLocal = false;
		tv_drive_tip.setVisibility(View.GONE);
		iv_drive_upload.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(drive, iv_drive_upload,EdConstants.OPTIONS,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				driving_license = loadedImage;
				iv_drive_upload.setImageBitmap(driving_license);
			}
		});
    }
	@Override
	protected LoadingPage.LoadResult load() {
		// Reports success at once; this screen loads nothing before its view is built, and the
		// brand list is fetched only when the picker is opened.
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public void getBundle() {
		// Stored before the base call so that initView can read the extras.
		extras = getIntent().getExtras();
		super.getBundle();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_car_info;
	}

	@Override
	public View initView(View mLoadedView) {
        ImageButton gl_right = (ImageButton) findViewById(R.id.gl_right);
        gl_right.setVisibility(View.GONE);
	    // Three header set-ups: with regist_sucess set, a cancel label is shown and the flag is
	    // cleared in the bundle; otherwise any userCarInfo record is read, which puts the screen
	    // into edit mode.
	    if(extras!= null){
	        if(extras.getBoolean("regist_sucess")){
	            assignEvent(R.drawable.back_more_btn_nav, R.string.car_info_cancel, getString(R.string.car_info_preserve));
	            extras.putBoolean("regist_sucess", false);
	        }else{
	            assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.car_info_preserve));
	            userCar= (CarInfoShow.UserCar) extras.getSerializable("userCarInfo");
	        }
	    }else{
	        assignEvent(R.drawable.back_more_btn_nav, 0, getString(R.string.car_info_preserve));
	    }
		
		ll_car_activity = (LinearLayout)mLoadedView.findViewById(R.id.ll_car_activities);
		tv_know_activity = (TextView)mLoadedView.findViewById(R.id.tv_know_activity);
		tv_know_activity.setOnClickListener(this);
		gv_province = (GridView) mLoadedView.findViewById(R.id.gv_province);
		tv_province_name = (Button) mLoadedView.findViewById(R.id.tv_province_name);
		// Disabled because it only previews the province currently selected in the grid; the
		// confirm button copies that value into tv_show_province.
		tv_province_name.setEnabled(false);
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
		// 选车
		pop_layout = (LinearLayout) mLoadedView.findViewById(R.id.pop_layout);
		whole_pop_layout = (LinearLayout) mLoadedView.findViewById(R.id.whole_pop_layout);
		whole_pop_layout.setVisibility(View.GONE);

		ll_whole_province.setVisibility(View.GONE);
		ll_whole_province.setOnClickListener(this);
		whole_pop_layout.setOnClickListener(this);
		// 自定义popwindwow
		RelativeLayout rl_root = (RelativeLayout) mLoadedView.findViewById(R.id.rl_root);
		// The photo chooser view is wrapped in a bottom-animated popup and also added to rl_root
		// at full size; clicks on its camera and gallery rows reach onClick.
		View picView = UIUtils.inflate(R.layout.chose_pics_view);
		mPopwindow = new PopWindowController(this).init(new DiaplayOptionsPop(picView,PopWindowController.ANIMATION_BOTTOM));

		RelativeLayout btn_camare = (RelativeLayout) picView.findViewById(R.id.relative_chose_camera);
		RelativeLayout btn_photo = (RelativeLayout) picView.findViewById(R.id.relative_chose_photo);
		btn_photo.setOnClickListener(this);
		btn_camare.setOnClickListener(this);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		rl_root.addView(picView, params);
		btn_save_carinfo = (Button) mLoadedView.findViewById(R.id.btn_save_carinfo);
		btn_select_car = (ImageButton) mLoadedView.findViewById(R.id.btn_select_car);
		btn_select_car.setOnClickListener(this);
		btn_save_carinfo.setOnClickListener(this);
		// 省份选择
		tv_show_province.setOnClickListener(this);
		// All five fields share one watcher, and afterTextChanged recomputes the save button's
		// state only in edit mode.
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
		// The watchers are already attached, so each setText in fillData re-evaluates the save
		// button; after the last one it stays enabled only if some trimmed field differs from the
		// record.
		if(userCar!= null){
		    fillData();
		}
		setMethodState(tv_car_plate);
		return mLoadedView;
	}
	
	@Override
	public boolean reInputState(MotionEvent ev) {
		// Applies only to touches outside all three text fields. The first field that is active
		// has its window's keyboard hidden, and the event counts as handled.
		if ((tv_car_plate != null) && (!ViewUtils.isTouchInView(ev, tv_car_plate)) && !ViewUtils.isTouchInView(ev, tv_car_engine) && !ViewUtils.isTouchInView(ev, tv_car_recognition)) {
			if (inputManager.isActive(tv_car_plate)) {
				inputManager.hideSoftInputFromWindow(tv_car_plate.getWindowToken(), 0); // 软输入法键盘的显示和隐藏状态
				return true;
			} else if (inputManager.isActive(tv_car_engine)) {
				inputManager.hideSoftInputFromWindow(tv_car_engine.getWindowToken(), 0); // 软输入法键盘的显示和隐藏状态
				return true;
			} else if (inputManager.isActive(tv_car_recognition)) {
				inputManager.hideSoftInputFromWindow(tv_car_recognition.getWindowToken(), 0); // 软输入法键盘的显示和隐藏状态
				return true;
			}
		}
		return false;
	}
	private void fillData(){
	    try{
	        // Brand and model are joined with a newline, the same format afterTextChanged rebuilds
	        // for its comparison; if either is missing, the exception is caught and the category
	        // field stays unset.
	        tv_car_cate.setText(userCar.car_brand.name+"\n"+userCar.car_mode.name);
    }catch(Exception ex){
        ex.printStackTrace();
    }
	    
	    tv_show_province.setText(userCar.province_short);
	    tv_car_plate.setText(userCar.plate);
    		tv_car_engine.setText(userCar.engine_number);
    		tv_car_recognition.setText(userCar.frame_number);
    		// Only the first stored photo is used: its original URL goes into drive_path, and its
    		// small URL is what gets displayed.
    		if(userCar.driving_license_photos != null && userCar.driving_license_photos.size()>0){
    		    drive_path = userCar.driving_license_photos.get(0).org_url;
    		    showDriveCard(userCar.driving_license_photos.get(0).small_url);
    		}
    		
    		// Values and fields are passed in matching order: plate, engine, frame.
    		UIUtils.moveCurseEnd(new String[]{userCar.plate,userCar.engine_number,userCar.frame_number},tv_car_plate,tv_car_engine,tv_car_recognition);
	}
	// 初始化省份数据
	private void initProvince() {
		if (gv_province != null) {
			mProvinceAdapter = new ProvinceAdapter(this);
			gv_province.setAdapter(mProvinceAdapter);
		}
	}

	@SuppressWarnings("deprecation")
    @Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_upload_driver:
			mPopwindow.showPop();
			break;
		// Tapping the shown photo reopens the chooser so it can be replaced.
		case R.id.iv_drive_upload:
			mPopwindow.showPop();
			break;
		case R.id.tv_car_cate:
		case R.id.btn_select_car:

			// The list is fetched once; later opens re-render the cached mDatas. showView runs
			// immediately, so on the first open the panel slides in before the GET has returned.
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
		case R.id.btn_save_carinfo:
		    // confirm returns false only when every check passed and no stored record exists; only
		    // then is the button greyed out and disabled and a new record posted, with the old
		    // background kept so a failure can restore it.
		    if(!confirm()){
                saveBackground = btn_save_carinfo.getBackground();
                btn_save_carinfo.setBackgroundResource(R.drawable.btn_common_unenabled);  
                btn_save_carinfo.setEnabled(false);
		        startTask(PageViewURL.CAR_INFO_COMMIT);
		    }
			break;
		case R.id.tv_know_activity:
			UIUtils.startActivity(this, ActsActivity.class, false);
			break;
		// Cancel discards the pick that has not been confirmed: the grid selection and preview are
		// reset to the province already shown. The loop does not break, so if two entries matched,
		// the last one would win.
		case R.id.btn_cancel_p:
			hideProvinceView(ll_whole_province);
			for (int i = 0; i < mProvinceAdapter.mProvinces.length; i++) {
				if (mProvinceAdapter.mProvinces[i].equals(tv_show_province.getText().toString())) {
					mProvinceAdapter.setSeclection(i);
					tv_province_name.setText(tv_show_province.getText().toString());
					mProvinceAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.btn_confirm_p:
			// Copying the pick into the shown field also fires afterTextChanged, then moves focus
			// on to the plate.
			tv_show_province.setText(tv_province_name.getText());
			hideProvinceView(ll_whole_province);
			tv_car_plate.requestFocus();
			break;
		case R.id.ib_return:
			// The header text marks the picker level: at brand level the whole picker closes, at
			// model level hideChild goes back to the brand list.
			if (tv_chose_car.getText().equals("品牌")) {
				hideView(whole_pop_layout);
			} else if (tv_chose_car.getText().equals("型号")) {
				hideChild();
			}

			break;
		case R.id.relative_chose_camera:
			// 拍照获取
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Without external storage the intent is still started, just without an output
			// location, and the result handler then shows the no-storage toast.
			if (FileUtils.isSDCardAvailable()) {
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			        Uri imageUri = FileProvider.getUriForFile(this,
			                getApplicationContext().getPackageName() + ".provider",
			                new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
			        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);

			    } else {
			        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
			                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));

			    }
				
				
			}
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			mPopwindow.hidePop();
			break;
		case R.id.relative_chose_photo:
			// Any image type is accepted; the picked Uri is resolved to a file path in
			// onActivityResult.
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*");
			intentFromGallery.setAction(Intent.ACTION_PICK);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			mPopwindow.hidePop();
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in order and the first failure shows its toast and stops. For example, with
	 * category, province, engine and frame filled but plate "A1234", the length 5 is below 6, so
	 * the plate toast shows, the plate gets focus, and true is returned. A true result means the
	 * caller must not post.
	 */
	private boolean confirm(){
	    boolean b = false;
        // getText trims, so a field holding only spaces counts as empty.
        String carCate = getText(tv_car_cate);
        province = tv_show_province.getText().toString().trim();
        engine = tv_car_engine.getText().toString().trim();
        plate = tv_car_plate.getText().toString().trim();
        recognition = tv_car_recognition.getText().toString().trim();
        if (StringUtils.isEmpty(carCate)) {
            UIUtils.showToastSafe(R.string.car_input_category_none);
            b = true;
        } else if (StringUtils.isEmpty(province)) {
            UIUtils.showToastSafe(R.string.car_input_province_none);
            // A missing province also opens the province panel so it can be picked at once.
            showProvinceView(ll_whole_province);
            b = true;
        } else if (StringUtils.isEmpty(engine)) {
            UIUtils.showToastSafe(R.string.car_input_engine_none);
            tv_car_engine.requestFocus();
            b = true;
        } else if (StringUtils.isEmpty(recognition)) {
            UIUtils.showToastSafe(R.string.car_input_recognition_none);
            tv_car_recognition.requestFocus();
            b = true;
        } else if (plate.length() < 6) {
            UIUtils.showToastSafe(R.string.car_input_plate_wrong);
            tv_car_plate.requestFocus();
            b = true;
        }else if (driving_license == null) {
            UIUtils.showToastSafe(R.string.car_user_driver_none);
            b = true;
        } else if (engine.length() < 6) {
            UIUtils.showToastSafe(R.string.car_input_engine_wrong);
            b = true;
        } else if (recognition.length() < 6) {
            UIUtils.showToastSafe(R.string.car_input_recognition_wrong);
            b = true;
        } else if (plate.length() < 6) {
            UIUtils.showToastSafe(R.string.car_input_plate_wrong);
            b = true;
        }else if(userCar!= null){
            
            if("已通过".equals(userCar.state)){
                DialogUtils.showMdDialog(this, null, String.format(getResources().getString(R.string.car_activity_edit_content),
                        userCar.car_brand.name + userCar.car_mode.name), null, null, new DialogUtils.OnClickConfirmListener() {

                    @Override
                    public void onConfirm() {
                        startTask(PageViewURL.CAR_INFO_MODIFY);
                    }
                    
                    @Override
                    public void onCancel() {
                        
                    }
                });
                b = true;
            }else{
                startTask(PageViewURL.CAR_INFO_MODIFY);
                b= true;
            }
            
        }
	    return b;
	}
	/**
	 * Stores the model id used in the requests, shows the chosen name (which fires the watcher),
	 * closes the picker and resets it to brand level.
	 */
	private void setCarInfo(String carName, int carId, int cateId) {
		this.cateId = cateId;
		tv_car_cate.setText(carName);
		hideView(whole_pop_layout);
		hideChild();
	}

	/**
	 * Returns the picker to brand level; the header text set here is what the return button reads.
	 * The null check guards calls made before initView.
	 */
	private void hideChild() {
		if (lv_car_cate_name != null) {
			lv_car_cate_name.setVisibility(View.GONE);
			tv_chose_car.setText("品牌");
			tv_car_name.setVisibility(View.GONE);
		}
	}

	/**
	 * The first call creates the brand adapter and its listener; later calls only swap in mDatas.
	 * Either way the model list ends up hidden, so the picker always opens at brand level.
	 */
	private void rendResult() {
		if (mCarAdapter == null) {
			mCarAdapter = new CarInfoAdapter(lv_car_categary, mDatas);
			mCarAdapter.setOnInfoListener(new CarInfoAdapter.CarInfoListener() {

				@Override
				public void showChild(List<CarCategory.CarCateInfo> carCategory, final String carName, final int carId, String carImg) {
					lv_car_cate_name.setVisibility(View.VISIBLE);
					tv_chose_car.setVisibility(View.VISIBLE);
					// Switches the header to model level, so the return button goes back to the
					// brand list instead of closing the picker.
					tv_chose_car.setText("型号");
					tv_car_name.setText(carName);
					tv_car_name.setVisibility(View.GONE);

					if (mCarCateAdapter == null) {
						mCarCateAdapter = new CarCateAdapter(lv_car_cate_name, carCategory);
						mCarCateAdapter.setCar(carName, carId);
						mCarCateAdapter.setOnCateClickListener(new CarCateAdapter.CateClickListener() {

							@Override
							public void itemSelect(String carCate, int carId, int cateId) {
								setCarInfo(carCate, carId, cateId);
							}
						});
						lv_car_cate_name.setAdapter(mCarCateAdapter);
					} else {
						mCarCateAdapter.setCar(carName, carId);
						mCarCateAdapter.setmDatas(carCategory);
						mCarCateAdapter.notifyDataSetChanged();
					}

				}
			});
			lv_car_categary.setAdapter(mCarAdapter);
		} else {
			mCarAdapter.setmDatas(mDatas);

			mCarAdapter.notifyDataSetChanged();
		}

		lv_car_cate_name.setVisibility(View.GONE);
	}

	@Override
	public void startTask(PageViewURL pvu) {

		// Every request except the list GET needs a photo; without one only a toast is shown. This
		// also covers a modify started from confirm's dialog.
		if (!PageViewURL.CAR_INFO.equals(pvu) && driving_license == null) {
			UIUtils.showToastSafe(R.string.car_user_driver_none);
		} else {
			if(PageViewURL.CAR_INFO_MODIFY.equals(pvu)){
			        RequestParams params = new RequestParams();
			        params.put("id", userCar.id);
			        // With no new model picked (cateId 0), the stored record's model id is sent
			        // instead.
			        params.put("car_mode_id", cateId==0?userCar.car_mode.id:cateId);
			        params.put("province_short", province);
			        params.put("plate", plate);
			        params.put("engine_number", engine);
			        params.put("frame_number", recognition);
			        // The photo fields are added only for a newly picked local photo; otherwise
			        // the request carries no file fields.
			        if (modify_drive != null){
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
                            // An unparseable body shows a failure toast and a body with an "error"
                            // key shows that message in a dialog, and the user stays on the
                            // screen. Any other body counts as success. The button is never greyed
                            // in the modify path, so nothing needs restoring.
                            if (jo == null) {
                                UIUtils.showToastSafe(R.string.car_info_notify_failed);
                            } else if(jo.has("error")){
                                DialogUtils.showMdDialog(CarInfoAct.this, null, jo.optString("error"), null, null, new DialogUtils.OnClickConfirmListener() {
                                    
                                    @Override
                                    public void onConfirm() {
                                       
                                        
                                    }
                                    
                                    @Override
                                    public void onCancel() {
                                        
                                        
                                    }
                                });
                            }else{
                                Bundle bundle = new Bundle();
                                bundle.putInt("CarInfoID", userCar.id);
                                bundle.putString("flags","carinfo");
                                UIUtils.showToastSafe(R.string.car_info_notify_success);
                                // On success a boolean flag is saved, the detail screen is opened
                                // with the record id, and this screen finishes.
                                SPUtils.saveBoolean(mBaseAct,"com.itianchuangcarinfoset", true);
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
				// A new record always carries the photo, since confirm and the startTask guard
				// ensure driving_license is non-null.
				params.put("file_data", UIUtils.Bitmap2StrByBase64(driving_license));
				TaskMgr.doPost(this, pvu, params,new DjHttpRespHandler(false) {

					@Override
					public void onSuccess(String str) {
						super.onSuccess(str);
						JSONObject jo = null;
						try {
							jo = new JSONObject(str);
						} catch (JSONException e) {
						}
						if (jo == null) {
							UIUtils.showToastSafe(R.string.car_info_notify_failed);
							// The greyed button is restored so the user can retry after a failure.
							btn_save_carinfo.setBackgroundDrawable(saveBackground);
							btn_save_carinfo.setEnabled(true);
						} else if (jo.has("error")) {
							btn_save_carinfo.setBackgroundDrawable(saveBackground);
							btn_save_carinfo.setEnabled(true);
							DialogUtils.showMdDialog(CarInfoAct.this, null, jo.optString("error"), null, null, new DialogUtils.OnClickConfirmListener() {

								@Override
								public void onConfirm() {

								}

								@Override
								public void onCancel() {
								    

								}
							});
						} else {
							Bundle bundle = new Bundle();

							// The raw response body is handed on to the detail screen.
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

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(List<? extends BaseViewModel> list) {
						super.onSuccess(list);
						// A null or empty result leaves mDatas as it was, so the next open of the
						// picker fetches again.
						if (list != null && list.size() > 0) {
							mDatas = (List<CarInfo.Car>) list;
							rendResult();
						}
					}

				});
			}
		}

	}
	// 隐藏省份选择
	private void hideProvinceView(final View view) {
		// Re-enables the car picker that showProvinceView disabled; the outer view is hidden only
		// when the slide-out ends, so the animation stays visible.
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
	// 显示省份选择
	private void showProvinceView(View view) {
		// The view is made visible before the slide-in starts, fillAfter holds the final position,
		// and the car picker is disabled so both overlays cannot be open at once.
		view.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		animation.setDuration(300);
		animation.setFillAfter(true);
		ll_provience.startAnimation(animation);
		btn_select_car.setEnabled(false);
	}


	// 隐藏选车
	private synchronized void hideView(final View view) {
		tv_show_province.setEnabled(true);
		// Slides the picker content 200dp to the right over 300 ms and hides the outer view when
		// it ends; the province field is enabled again.
		Animation animation = new TranslateAnimation(0, UIUtils.dip2px(200), 0, 0);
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
	// 显示选车
	private synchronized void showView(View view) {
		view.setVisibility(View.VISIBLE);
		// Mirror of hideView: slides in from 200dp to the right, holds the end position, and
		// disables the province field while the picker is open.
		Animation animation = new TranslateAnimation(UIUtils.dip2px(200), 0, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		pop_layout.startAnimation(animation);
		tv_show_province.setEnabled(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_UP is intercepted: the first open overlay, checked in the order car picker,
		// province panel, photo popup, whose content was not touched is closed, and the event is
		// consumed without normal dispatch. Each of these branches also resets the province grid
		// to the shown value. All other actions pass through.
		boolean isTouch = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:

			if (whole_pop_layout.getVisibility() == View.VISIBLE && !ViewUtils.isTouchInView(ev, pop_layout)) {
				hideView(whole_pop_layout);
				for (int i = 0; i < mProvinceAdapter.mProvinces.length; i++) {
					if (mProvinceAdapter.mProvinces[i].equals(tv_show_province.getText().toString())) {
						mProvinceAdapter.setSeclection(i);
						tv_province_name.setText(tv_show_province.getText().toString());
						mProvinceAdapter.notifyDataSetChanged();
					}
				}
			} else if (ll_whole_province.getVisibility() == View.VISIBLE && !ViewUtils.isTouchInView(ev, ll_provience)) {

				hideProvinceView(ll_whole_province);
				for (int i = 0; i < mProvinceAdapter.mProvinces.length; i++) {
					if (mProvinceAdapter.mProvinces[i].equals(tv_show_province.getText().toString())) {
						mProvinceAdapter.setSeclection(i);
						tv_province_name.setText(tv_show_province.getText().toString());
						mProvinceAdapter.notifyDataSetChanged();
					}
				}
			}else if(mPopwindow.isShowing() && !ViewUtils.isTouchInView(ev, mPopwindow.getmPopViewChild())){
			    mPopwindow.hidePop();
			    for (int i = 0; i < mProvinceAdapter.mProvinces.length; i++) {
			        if (mProvinceAdapter.mProvinces[i].equals(tv_show_province.getText().toString())) {
			            mProvinceAdapter.setSeclection(i);
			            tv_province_name.setText(tv_show_province.getText().toString());
			            mProvinceAdapter.notifyDataSetChanged();
			        }
			    }
			} else {
				// 未关闭任何弹层时照常分发
				isTouch = super.dispatchTouchEvent(ev);
			}
			
			break;

		default:
			isTouch = super.dispatchTouchEvent(ev);
			break;
		}
		return isTouch;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid taps count only while the province panel is visible and the cell is a layout whose
		// first child is a text view; they update the preview and the selection, and the shown
		// province changes only on confirm.
		if (ll_whole_province.getVisibility() == View.VISIBLE) {
			if ((view instanceof LinearLayout)) {
				if ((((LinearLayout) view).getChildAt(0) instanceof TextView)) {

					tv_province_name.setText(mProvinceAdapter.mProvinces[position]);
					mProvinceAdapter.setSeclection(position);
					mProvinceAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	/**
	 * In edit mode save is enabled only while at least one of the five text fields differs from
	 * the stored record or a new photo has been picked. Picking one also enables save through
	 * setImageToView.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(userCar!= null){
			// Stays empty if the record has no brand or model, so the category text must also be
			// empty to count as unchanged.
			String car_name = "";
            try {
                car_name = userCar.car_brand.name + "\n" + userCar.car_mode.name;
            } catch (Exception e) {
                e.printStackTrace();
            }
			// Trimmed field texts are compared with the stored values; any difference, or a newly
			// picked photo, enables save.
			if(modify_drive == null && car_name.equals(getText(tv_car_cate))
					&& userCar.engine_number.equals(getText(tv_car_engine))
					&& userCar.province_short.equals(getText(tv_show_province))
					&& userCar.frame_number.equals(getText(tv_car_recognition))
					&& userCar.plate.equals(getText(tv_car_plate))){
				btn_save_carinfo.setEnabled(false);
			}else{
				btn_save_carinfo.setEnabled(true);
			}
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the car picker first, then the province panel, and only when neither is
			// open finishes the screen. Closing an overlay consumes the key.
			if (whole_pop_layout.getVisibility() == View.VISIBLE) {
				hideView(whole_pop_layout);
			} else if (ll_whole_province.getVisibility() == View.VISIBLE) {
				hideProvinceView(ll_whole_province);
			} else {
				this.finish();
				isKeyDown = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			isKeyDown = super.onKeyDown(keyCode, event);
			break;
		}
		return isKeyDown;
	}
	private String getText(TextView tview){
		// Trimmed text, shared by confirm and afterTextChanged so that both treat surrounding
		// spaces the same way.
		return tview.getText().toString().trim();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported to the analytics agent under the same page name, so the
		// tracked time covers the period the screen is in the foreground.
		TCAgent.onPageStart(this, "WD_0250_page");
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the start call in onResume.
		TCAgent.onPageEnd(this, "WD_0250_page");
	
	}



}
