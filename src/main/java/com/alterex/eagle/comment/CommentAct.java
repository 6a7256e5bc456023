/*
 * Collects a review of one parking area: three star ratings, up to 200 characters of text and a
 * few photos, then posts them and opens a success screen. Photo paths live in selectedPhotos;
 * camera and picker results update it, and GridAdapter shows it with a trailing "add" cell that
 * opens a slide-up chooser panel. Submitting runs confirm, downsamples each photo and
 * Base64-encodes it into two parallel lists, then startTask posts everything. Ratings, text and
 * photo paths are saved on recreation and restored into fields that initView pushes back into the
 * widgets.
 */
package com.alterex.eagle.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.pelnodor.utils.ErrorType;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.personal.scancharge.DialogCharge;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.FileUtils;
import com.alterex.eagle.tools.ImageUtils;
import com.alterex.eagle.tools.PictureUtil;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.NoScrollGridView;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;
import me.iwf.photopicker.utils.AndroidLifecycleUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论页面
 *
 */
public class CommentAct extends BaseActivity implements TextWatcher{
    public static final String TAG = "CommentAct";
    /**
     * Result code handed to the caller only after a successful post.
     */
    protected static final int RESULTCODE = 200;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 1;
    private TextView tv_park_name;//停车场名字
    private RelativeLayout relative_chose_camera,relative_chose_photo;//相机，相册
    private LinearLayout ll_layout_chose;//弹出相机相册
    private LinearLayout ll_whole_view;//相机相片的总view
    private ImageButton gl_left;//左边按钮
    private FontsTextView gl_txt_right;//提交
    private TextView tv_clear;
    private int parkId;//停车场标识
    private EditText et_comm_content;//输入框
    /**
     * Offset added to the text length for the counter; at 0 the counter shows the raw length.
     */
    private final int INPUTCOUNT = 0;//输入字数起始值
    /**
     * Photo limit passed to the picker and compared against grid positions in GridAdapter.
     */
    private final int MAXCOUNT = 3;//图片最多张数
    private RatingBar rb_info_size, rb_inner_size, rb_navi_size;//三个整体星级
    private FontsTextView tv_input_count;//输入文字数量
    private float info_size, inner_size, navi_size;//三项评分
    private NoScrollGridView noScrollgridview;//GirdView
    /**
     * Filled at submit time together with fill_data, one entry per decodable photo, so index i of
     * both lists refers to the same picture.
     */
    private LinkedList<String> fill_name = new LinkedList<String>();//上传图片名
    private LinkedList<String> fill_data = new LinkedList<String>();//上传图片数据
    private GridAdapter adapter;
    private String content;
    private String comment_content = "";
    private String park_name;
    /**
     * Click guards that are cleared and restored around a single handler run.
     */
    private boolean isPthotClick = true;
    private boolean isCamera = true;
    private boolean isComment = true;
    private boolean isScroll = true;
    private AlertDialog alertDialog;
    private DialogCharge dialog;
    /**
     * Only list of chosen photo paths; after a camera or picker result the adapter is built on
     * this same object, so grid deletions change it too.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * File name of the pending camera shot, set in photo() and read back in onActivityResult to
     * rebuild the path.
     */
    private String temp = "";

    @Override
    public void getBundle() {
        // No null check on the extras, so the launching intent must carry them.
        Bundle bundle = getIntent().getExtras();
        parkId = bundle.getInt("edconstants.extra.message.what");
        park_name = bundle.getString("park_name");
        super.getBundle();
    }

    @Override
    protected LoadingPage.LoadResult load() {
        // Nothing is fetched before showing the form, so the loading page goes straight to
        // success.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_comment_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation; otherwise the ratings stay 0 and the text empty, and initView
        // applies those defaults.
        if (savedInstanceState != null) {
            info_size = savedInstanceState.getFloat("info_size");
            inner_size = savedInstanceState.getFloat("inner_size");
            navi_size = savedInstanceState.getFloat("navi_size");
            comment_content = savedInstanceState.getString("content");
            ArrayList<String> upload_img = savedInstanceState.getStringArrayList("upload_img");
            // An empty or missing list leaves the initial empty selectedPhotos in place, matching
            // the save side, which skips empty lists.
            if (upload_img != null && upload_img.size() > 0) {
                selectedPhotos = upload_img;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves live widget values rather than the fields, so ratings and text the user changed
        // since creation are kept.
        outState.putFloat("info_size", rb_info_size.getRating());
        outState.putFloat("inner_size", rb_inner_size.getRating());
        outState.putFloat("navi_size", rb_navi_size.getRating());
        outState.putString("content", et_comm_content.getText().toString());
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            outState.putStringArrayList("upload_img", selectedPhotos);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View initView(View mLoadedView) {
        // Title bar with back icon on the left, "publish" on the right and the comment title.
        assignTextEvent(R.drawable.back_more_btn_nav, R.string.publish, getString(R.string.comment));

        //左边
        gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);
        gl_left.setOnClickListener(this);
        RelativeLayout rl_whole_parent = (RelativeLayout) mLoadedView.findViewById(R.id.rl_whole_parent);
        //gridview--照片
        noScrollgridview = (NoScrollGridView) mLoadedView.findViewById(R.id.noScrollgridview);
        //输入的文字数
        tv_input_count = (FontsTextView) mLoadedView.findViewById(R.id.tv_input_count);
        //右边提交
        gl_txt_right = (FontsTextView) mLoadedView.findViewById(R.id.gl_txt_right);
        //输入框
        et_comm_content = (EditText) mLoadedView.findViewById(R.id.et_comm_content);
        et_comm_content.addTextChangedListener(this);
        //停车场名字
        tv_park_name = (TextView) mLoadedView.findViewById(R.id.tv_park_name);
        tv_park_name.setText(park_name);

        //含相机相册的View----pop弹出
        View choseView = UIUtils.inflate(R.layout.chose_pics_view);
        ll_whole_view = (LinearLayout) choseView.findViewById(R.id.ll_whole_chose_view);
        relative_chose_camera = (RelativeLayout) choseView.findViewById(R.id.relative_chose_camera);
        relative_chose_photo = (RelativeLayout) choseView.findViewById(R.id.relative_chose_photo);
        ll_layout_chose = (LinearLayout) choseView.findViewById(R.id.ll_layout_chose);

        //拍照
        relative_chose_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCamera is cleared and restored within one synchronous click, so it only blocks
                // re-entry during this call.
                if (isCamera) {
                    isCamera = false;
                    // getCount is photos + 1 below three photos and the photo count from three on,
                    // so 2 photos give 3 and 3 photos give 3; both pass this test.
                    if (adapter != null && adapter.getCount() < 4) {
                        photo();
                    } else {
                        UIUtils.showToastSafe(R.string.limit_picture_number);
                    }
                    hidePopView(ll_whole_view);
                    isCamera = true;
                }
            }
        });

        //相册
        relative_chose_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With photos already chosen the picker opens with them pre-selected, so its
                // result replaces the whole list; request code 233 is matched in onActivityResult.
                if (selectedPhotos.size() != 0 && selectedPhotos != null) {
                    PhotoPicker.builder()
                            .setPhotoCount(MAXCOUNT)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(selectedPhotos)
                            .start(CommentAct.this, 233);
                    hidePopView(ll_whole_view);
                } else {
                    if (isPthotClick) {
                        isPthotClick = false;
                        PhotoPicker.builder()
                                .setPhotoCount(MAXCOUNT)
                                .setShowCamera(true)
                                .setPreviewEnabled(false)
                                .start(CommentAct.this, 233);
                        hidePopView(ll_whole_view);
                        isPthotClick = true;
                    }
                }
            }
        });
        //星级评价
        rb_info_size = (RatingBar) mLoadedView.findViewById(R.id.rb_info_size);
        rb_inner_size = (RatingBar) mLoadedView.findViewById(R.id.rb_inner_size);
        rb_navi_size = (RatingBar) mLoadedView.findViewById(R.id.rb_navi_size);
        // Fresh start gives 0 stars and empty text; after recreation these are the values restored
        // in onCreate.
        rb_info_size.setRating(info_size);
        rb_inner_size.setRating(inner_size);
        rb_navi_size.setRating(navi_size);
        et_comm_content.setText(comment_content);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        //相机相册父布局
        rl_whole_parent.addView(choseView, params);
        tv_input_count.setText(String.format(getString(R.string.input_count_number), 0));
        gl_txt_right.setOnClickListener(this);
        ll_whole_view.setVisibility(View.GONE);
        // Transparent selector removes the pressed highlight on grid cells.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position equal to the photo count is the trailing add cell, which opens the
                // chooser; any lower position previews that photo. With no photos the only cell is
                // the add cell.
                if (selectedPhotos.size() != 0 && selectedPhotos != null) {
                    if (position == selectedPhotos.size()) {
                        showPopView(ll_whole_view);
                    } else {
                        PhotoPreview.builder()
                                .setPhotos(selectedPhotos)
                                .setCurrentItem(position)
                                .start(CommentAct.this);
                    }
                } else {
                    showPopView(ll_whole_view);
                }
            }
        });
        setMethodState(et_comm_content);
        return mLoadedView;
    }

    @Override
    public boolean reInputState(MotionEvent ev) {
        // Returns true only when the touch fell outside the edit box and the keyboard was up and
        // got hidden.
        if (et_comm_content != null) {
            if (!ViewUtils.isTouchInView(ev, et_comm_content)) {
                if (inputManager.isActive(et_comm_content)) {
                    inputManager.hideSoftInputFromWindow(et_comm_content.getWindowToken(), 0);
                    return true;
                }
            }
        }
        return false;
    }

    public String getString(String str) {
        if (str == null) {
            return "";
        }
        for (int i = str.length() - 1; i > 0; i--) {
            str.charAt(i);
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end events use the same page name so the visit is paired and timed.
        TCAgent.onPageStart(this, "ZD_0050_page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "ZD_0050_page");
    }

    @Override
    public void onClick(View v) {
        // Trimmed text is captured before the switch so confirm and startTask both see the same
        // value.
        content = et_comm_content.getText().toString().trim();
        switch (v.getId()) {
            case R.id.gl_left://返回
                showExitTips();
                break;
            case R.id.iv_chose_pics://选择图片
                // Editing stays off while the chooser is open; hidePopView turns it back on.
                et_comm_content.setEnabled(false);
                refreshPop();
                break;
            case R.id.gl_txt_right://提交
                // isComment blocks double submits; it is restored here on a failed check and in
                // every response callback.
                if (isComment) {
                    isComment = false;
                    // Proceeds only when NotAuthClick returns false and confirm finds nothing
                    // missing.
                    if (!UIHelper.NotAuthClick(v, CommentAct.class, getIntent().getExtras()) && !confirm()) {
                        UIUtils.showToastSafe(R.string.comment_ing);
                        gl_txt_right.setEnabled(false);
                        // Cleared first so a retry after a failed post does not send photos twice.
                        fill_data.clear();
                        fill_name.clear();
                        if (selectedPhotos != null && selectedPhotos.size() != 0) {
                            for (int i = 0; i < selectedPhotos.size(); i++) {
                                // Each selected path that decodes adds exactly one name and one
                                // encoded image, and a path that cannot be decoded adds neither,
                                // so the two lists always have the same length.
                                Bitmap smallBitmap = PictureUtil.getSmallBitmap(selectedPhotos.get(i));
                                if (smallBitmap == null) {
                                    continue;
                                } else {
                                    fill_data.add(ImageUtils.Bitmap2StrByBase64(smallBitmap));
                                    fill_name.add(selectedPhotos.get(i));
                                }
                            }
                        }
                        // Logs each encoded image string in order.
                        for (int i = 0; i < fill_data.size(); i++) {
                            Log.e(TAG, fill_data.toArray()[i].toString());
                        }
                        startTask(PageViewURL.COMMENT_POST);
                    } else {
                        isComment = true;
                    }
                }
                break;
            default:
                break;
        }
    }


    private boolean confirm() {
        // Returns true when something is missing, the opposite of what the name suggests. Ratings
        // 4, 0, 5 show the rating toast and return true; all rated with empty text but one photo
        // returns false.
        boolean tag = false;
        if (rb_info_size.getRating()==0 || rb_inner_size.getRating() == 0 || rb_navi_size.getRating() == 0) {
            UIUtils.showToastSafe(R.string.please_choose_rating);
            return true;
        } else {
            tag = false;
        }
        // Text alone or photos alone are enough; only both empty is refused.
        if (StringUtils.isEmpty(content) && selectedPhotos.size() == 0) {
            UIUtils.showToastSafe(R.string.comment_no_content);
            return true;
        }
        return tag;
    }

    /**
     * 开启请求
     */
    @Override
    public void startTask(PageViewURL pageViewURL) {
        RequestParams params = new RequestParams();
        params.put("parking_area_id", parkId);
        // The information score is sent truncated to int (3.5 becomes 3), the other two as the
        // bar's float value.
        params.put("information_score", (int) rb_info_size.getRating());
        params.put("entrance_score", rb_inner_size.getRating());
        params.put("navigation_score", rb_navi_size.getRating());
        params.put("content", content);
        // Sent as parallel arrays, so file_name[i] and file_data[i] describe the same photo.
        params.put("file_name", fill_name.toArray());
        params.put("file_data", fill_data.toArray());
        TaskMgr.doPost(this, pageViewURL, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                // Every callback clears the guard; on each path except a successful post the
                // submit button is re-enabled as well.
                isComment = true;
                JSONObject jo = null;
                try {
                    jo = new JSONObject(response);
                    if (jo != null) {
                        // optInt yields 0 for a missing code, so any response other than code 401
                        // counts as success.
                        int code = jo.optInt("code");
                        if (code == 401) {
                            //评价失败
                            UIUtils.showToastSafe("评价失败！");
                            gl_txt_right.setEnabled(true);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // After a parse error the button is re-enabled and the page stays open.
                    e.printStackTrace();
                    UIUtils.showToastSafe("评价失败！");
                    gl_txt_right.setEnabled(true);
                    return;
                }
                // Success path: drop the photos, broadcast, set RESULTCODE, open the success
                // screen with the same extras and close this one.
                selectedPhotos.clear();
                //评价成功
                UIUtils.showToastSafe("评价成功！");
                UIHelper.sendCommBroad(mBaseAct);
                setResult(RESULTCODE);
                UIUtils.startActivity(mBaseAct, CommentSucessAct.class, false, getIntent().getExtras());
                finishSelf();
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                isComment = true;
                gl_txt_right.setEnabled(true);
            }

            @Override
            public void onNetworkError(Context context, ErrorType errorType) {
                super.onNetworkError(context, errorType);
                isComment = true;
                gl_txt_right.setEnabled(true);
            }
        });
    }


    /**
     * 拍照
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Timestamp name makes each shot a new file in the external storage root.
        temp = System.currentTimeMillis() + ".jpg";
        if (FileUtils.isSDCardAvailable()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Uri imageUri = FileProvider.getUriForFile(CommentAct.this,
                        getApplicationContext().getPackageName() + ".provider",
                        new File(Environment.getExternalStorageDirectory(), temp));
                //非默认存储路径
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageUri);
            } else {
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(
                                Environment.getExternalStorageDirectory(), temp)));
            }

        }
        // Without available storage no output target is set and the camera is launched anyway.
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // The camera wrote to the file named by temp, so the path is
                // rebuilt from that same field. The adapter is then rebuilt around selectedPhotos,
                // so the grid and the list share one ArrayList.
                if (selectedPhotos.size() < 4 && resultCode == RESULT_OK) {
                    try {
                        String name = Environment.getExternalStorageDirectory() + "/" + temp;
                        selectedPhotos.add(name);
                        adapter.notifyDataSetChanged();
                        adapter = new GridAdapter(this, selectedPhotos);
                        noScrollgridview.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // Handles the picker (request 233); a camera result also reaches this check but matches no
        // branch.
        if (resultCode == RESULT_OK) {

            //相册选择页面回来的
            if (requestCode == 233) {
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                // If the picker returns no list the selection is kept, but the adapter is still
                // rebuilt on it.
                if (photos != null) {
                    selectedPhotos.clear();
                    selectedPhotos.addAll(photos);
                }
                adapter.notifyDataSetChanged();
                adapter = new GridAdapter(this, selectedPhotos);
                noScrollgridview.setAdapter(adapter);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key shows the same exit confirmation as the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出提示
            showExitTips();
        }
        return false;
    }

    /**
     * 刷新弹出框
     */
    private void refreshPop()
    {
        // Toggles the chooser panel open or closed.
        if (ll_whole_view.getVisibility() == View.VISIBLE) {
            //隐藏pop
            hidePopView(ll_whole_view);
        } else {
            //展示pop
            showPopView(ll_whole_view);
        }
    }
    /**
     * 关闭弹出框
     */
    private void hidePopView(final View view)
    {
        //动画
        Animation animation = AnimationUtils.loadAnimation(CommentAct.this, R.anim.push_bottom_out);
        // Only the inner panel slides out; the whole overlay is hidden 350 ms later so the
        // animation is seen before it vanishes, and editing is re-enabled then.
        ll_layout_chose.startAnimation(animation);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                et_comm_content.setEnabled(true);
            }
        }, 350);
    }

    /**
     * 开启弹出框
     */
    private void showPopView(final View view)
    {
        // The overlay must be visible before the slide-in starts or the animation would not be
        // seen.
        view.setVisibility(View.VISIBLE);
        //动画
        Animation animation = AnimationUtils.loadAnimation(CommentAct.this, R.anim.push_bottom_in);
        animation.setDuration(300);
        animation.setFillAfter(true);//保留动画最后的状态
        ll_layout_chose.startAnimation(animation);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // 相机相册需要处理，结果终点view可能是相机相册中的几个单一控件，所以触摸之后还是要过滤掉相机相册
                if (ll_whole_view != null && ll_whole_view.getVisibility() == View.VISIBLE && !ViewUtils.isTouchInView(ev, ll_layout_chose)) {
                    hidePopView(ll_whole_view);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Local copy shadows the content field; the submit path reads the field from the edit box
        // itself.
        String content = s.toString();
        //获取文字数量，更新到tv上
        if((et_comm_content.getText().toString().length()) > 200){
            UIUtils.showToastSafe(R.string.comment_text_max);
        } else {
            int count_num = INPUTCOUNT + content.length();
            tv_input_count.setText(String.format(getString(R.string.input_count_number), count_num));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

/**
 * 退出提示框
 **/
private void showExitTips() {
    // Confirm closes the screen without setting a result; cancel leaves the form as it is.
    DialogUtils.showMdDialog(mBaseAct, null, UIUtils.getString(R.string.comment_exit), null, null, new DialogUtils.OnClickConfirmListener() {
        @Override
        public void onConfirm() {
            CommentAct.this.finish();
        }
        
        @Override
        public void onCancel() {

        }
    });
}


    /**
     * 图片网格适配器
     */
    public class GridAdapter extends BaseAdapter {
        private boolean shape;
        /**
         * Guards the delete handler against re-entry during one click.
         */
        private boolean isClick = true;//防止快速执行
        private Context mContext;
        private LayoutInflater inflater;
        /**
         * The one-argument constructor keeps this empty list; the two-argument one shares the
         * caller's list by reference.
         */
        private ArrayList<String> photoPaths = new ArrayList<>();

        public GridAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        public GridAdapter(Context context, ArrayList<String> photoPaths) {
            this.photoPaths = photoPaths;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public int getCount() {

            // Adds one cell for the add button until three photos exist: 0 gives 1, 2 gives 3, 3
            // gives 3.
            return photoPaths.size() >= 3 ? photoPaths.size() : (photoPaths.size() + 1);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Holder pattern: views are looked up once per inflated cell and reused on recycling.
            if (view == null) {
                view = inflater.inflate(R.layout.item_published_comment, viewGroup,
                        false);
                holder = new ViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.item_grida_image);
                holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

            }
            // The delete icon is hidden on the add cell, which is at index 0 with no photos and at
            // index size otherwise.
            if (photoPaths.size() == 0) {
                if (position == 0) {
                    holder.iv_delete.setVisibility(View.GONE);
                } else {
                    holder.iv_delete.setVisibility(View.VISIBLE);
                }
            } else if (photoPaths.size() < 9) {
                if (position == photoPaths.size()) {
                    holder.iv_delete.setVisibility(View.GONE);
                } else {
                    holder.iv_delete.setVisibility(View.VISIBLE);
                }
            } else {
                holder.iv_delete.setVisibility(View.VISIBLE);
            }
            // Listener is rebuilt on every bind so it captures the current position; removing from
            // the shared list also changes selectedPhotos.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClick) {
                        isClick = false;
                        if (photoPaths.size() > 0) {
                            photoPaths.remove(photoPaths.get(position));
                            notifyDataSetChanged();
                        }
                        isClick = true;
                    }

                }
            });
            // Cell past the last photo draws the add button stretched to fill the cell.
            if (position == photoPaths.size()) {
                if (position == MAXCOUNT) {
                    holder.image.setVisibility(View.GONE);
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.picture_add_btn));
                }
                notifyDataSetChanged();
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Uri uri = Uri.fromFile(new File(photoPaths.get(position)));
                // Glide is only started when the view's context is still in a state where loading
                // is allowed.
                boolean canLoadImage = AndroidLifecycleUtils.canLoadImage(holder.image.getContext());
                if (canLoadImage) {
                    // thumbnail(0.1f) first shows a 10% size version while the full image loads.
                    Glide.with(mContext)
                            .load(uri)
                            .centerCrop()
                            .thumbnail(0.1f)
                            .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                            .error(R.drawable.__picker_ic_broken_image_black_48dp)
                            .into(holder.image);
                }
                notifyDataSetChanged();
            }

            return view;
        }

        /**
         * Holds the photo view and its delete icon for one grid cell.
         */
        public class ViewHolder {
            public ImageView image;
            public ImageView iv_delete;
        }
    }
}
