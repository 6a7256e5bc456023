package com.alterex.eagle.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnodor.utils.Constants;

import java.util.Date;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

/**
 * UI helpers on the application context: resources, toasts from any thread, starting screens
 * with the app's transitions, sizes and small views.
 */
public class UIUtils {

	/**
	 * The request code of startActivityForResult; the screens tell results apart by result code.
	 */
	private static final int REQUEST_CODE = 0;

	/**
	 * Side of the QR code bitmaps, in pixels.
	 */
	private static final int QR_SIZE = 400;

	/**
	 * How long showChangeToast shows its message.
	 */
	private static final int CHANGE_TOAST_TIME = 1500;

	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Cleared while a screen wants no toasts (CardOrderDetailAct opened over the map).
	 */
	private static boolean isToast = true;

	public static Context getContext() {
		return BaseApplication.getApplication();
	}

	public static Resources getResources() {
		return getContext().getResources();
	}

	public static String getString(int resId) {
		return getResources().getString(resId);
	}

	public static int getColor(int resId) {
		return getResources().getColor(resId);
	}

	public static Drawable getDrawable(int resId) {
		return getResources().getDrawable(resId);
	}

	public static int getDimens(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

	public static View inflate(int layoutId) {
		return View.inflate(getContext(), layoutId, null);
	}

	public static int dip2px(double dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5);
	}

	public static int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Activity activity) {
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	public static InputMethodManager getInputManger(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void runInMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}

	public static void setIsToast(boolean toast) {
		isToast = toast;
	}

	public static void showToastSafe(int resId) {
		showToastSafe(getString(resId));
	}

	/**
	 * Shows a short toast from any thread, unless toasts are switched off by setIsToast(false).
	 */
	public static void showToastSafe(final String text) {
		if (!isToast) {
			return;
		}
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A diagnostic toast (the map's timings): shown only in a debug build (Constants.DEBUG).
	 */
	public static void showIsToastSafe(String text) {
		if (Constants.DEBUG) {
			showToastSafe(text);
		}
	}

	/**
	 * Shows icon and text in the middle of parent over the mask view for a moment. The mask is
	 * taken away again only if it was not shown before.
	 */
	public static void showChangeToast(int iconRes, String text, final RelativeLayout parent, final View mask) {
		final boolean addMask = mask != null && mask.getParent() == null;
		if (addMask) {
			parent.addView(mask, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		LinearLayout panel = new LinearLayout(parent.getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setBackgroundColor(0xCC000000);
		int padding = dip2px(15);
		panel.setPadding(padding, padding, padding, padding);
		ImageView icon = new ImageView(parent.getContext());
		icon.setImageResource(iconRes);
		panel.addView(icon);
		TextView message = new TextView(parent.getContext());
		message.setText(text);
		message.setTextColor(Color.WHITE);
		panel.addView(message);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		parent.addView(panel, params);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeParent(panel);
				if (addMask) {
					removeParent(mask);
				}
			}
		}, CHANGE_TOAST_TIME);
	}

	/**
	 * The empty-state view of a list: icon over message, centred in the space it is added to,
	 * marginTop dp lower.
	 */
	public static View getBikeNoDataView(int iconRes, String message, int marginTop) {
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setPadding(0, dip2px(marginTop), 0, 0);
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(iconRes);
		view.addView(icon);
		TextView text = new TextView(getContext());
		text.setText(message);
		text.setTextColor(Color.GRAY);
		text.setPadding(0, dip2px(10), 0, 0);
		view.addView(text);
		return view;
	}

	/**
	 * The pull-to-refresh header (or load-more footer) of frame.
	 */
	public static MaterialHeader getMdRefreshView(Activity activity, PtrFrameLayout frame) {
		MaterialHeader header = new MaterialHeader(activity);
		header.setColorSchemeColors(new int[] { getColor(R.color.main_color) });
		header.setPtrFrameLayout(frame);
		return header;
	}

	public static MaterialHeader getRefreshView(Activity activity, PtrFrameLayout frame) {
		return getMdRefreshView(activity, frame);
	}

	public static void removeParent(View view) {
		ViewUtils.removeSelfFromParent(view);
	}

	/**
	 * Draws a view that is not on screen into a bitmap at its measured size.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1),
				Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Once the view is laid out, sends its place on screen as the local broadcast
	 * "send.broad.tree" with the extras "X" and "Y".
	 */
	public static void getTreeMeasured(final Activity activity, final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				Intent intent = new Intent("send.broad.tree");
				intent.putExtra("X", location[0]);
				intent.putExtra("Y", location[1]);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});
	}

	/**
	 * Makes the view blink until its animation is cleared.
	 */
	public static void startAnimationAlpha(View view) {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
		animation.setDuration(800);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(gridView.getNumColumns(), 1);
		int rows = (adapter.getCount() + columns - 1) / columns;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height + gridView.getVerticalSpacing() * Math.max(rows - 1, 0);
		gridView.setLayoutParams(params);
	}

	public static void moveCurseEnd(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Puts the cursor after text, which the field shows (or begins with).
	 */
	public static void moveCurseEnd(String text, EditText editText) {
		int end = text == null ? 0 : text.length();
		editText.setSelection(Math.min(end, editText.getText().length()));
	}

	/**
	 * Puts each field's cursor after the text it was just given: texts[i] belongs to editTexts[i].
	 */
	public static void moveCurseEnd(String[] texts, EditText... editTexts) {
		for (int i = 0; i < texts.length && i < editTexts.length; i++) {
			moveCurseEnd(texts[i], editTexts[i]);
		}
	}

	/**
	 * A time the server sends in seconds, as "yyyy-MM-dd HH:mm".
	 */
	public static String getTime(long seconds) {
		return getTime(seconds, "yyyy-MM-dd HH:mm");
	}

	public static String getTime(long seconds, String pattern) {
		return TimeUtils.getFormat(pattern, new Date(seconds * 1000));
	}

	/**
	 * Now, as the pull-to-refresh views show the last refresh: "MM-dd HH:mm".
	 */
	public static String getCurrTimeStr() {
		return TimeUtils.getFormat("MM-dd HH:mm", new Date());
	}

	public static boolean isAvailable(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Dials the service number the app configuration gave (saved as "servicePhone").
	 */
	public static void call() {
		call(SPUtils.getString("servicePhone", ""));
	}

	/**
	 * Opens the dialler with the number.
	 */
	public static void call(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	public static Bitmap Create2DCode(String text) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	public static String Bitmap2StrByBase64(Bitmap bitmap) {
		return ImageUtils.Bitmap2StrByBase64(bitmap);
	}

	/**
	 * Starts a screen from the application context.
	 */
	public static void startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * Starts cls from the application context. There is no current screen here for finishSelf to
	 * close: callers finish their own.
	 */
	public static void startActivity(Class<?> cls, boolean finishSelf) {
		startActivity(cls, finishSelf, null);
	}

	public static void startActivity(Class<?> cls, boolean finishSelf, Bundle extras) {
		Intent intent = new Intent(getContext(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls, boolean finishSelf) {
		startActivity(context, cls, finishSelf, null);
	}

	/**
	 * Starts cls with the extras, sliding it in when context is a screen, and closes that screen
	 * when finishSelf is set.
	 */
	public static void startActivity(Context context, Class<?> cls, boolean finishSelf, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(context, intent, finishSelf);
	}

	public static void startActivity(Context context, Intent intent, boolean finishSelf) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (context instanceof Activity) {
			rightEnter((Activity) context);
			if (finishSelf) {
				((Activity) context).finish();
			}
		}
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, boolean finishSelf, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
		rightEnter(activity);
		if (finishSelf) {
			activity.finish();
		}
	}

	/**
	 * The next screen slides in from the right.
	 */
	public static void rightEnter(Activity activity) {
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_menu_out);
	}

	/**
	 * The closing screen slides out to the right.
	 */
	public static void rightExit(Activity activity) {
		activity.overridePendingTransition(R.anim.push_menu_in, R.anim.push_left_out);
	}

	/**
	 * The next screen rises from the bottom (the login screen, which leaves with push_bottom_out).
	 */
	public static void bottomEnter(Activity activity) {
		activity.overridePendingTransition(R.anim.push_bottom_in, 0);
	}

}
