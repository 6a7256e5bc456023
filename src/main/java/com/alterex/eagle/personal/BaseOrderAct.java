/*
 * Shared base for screens that pay a charging order from the wallet and that end a charging
 * session. Paying goes through showPayDialog or the password keyboard into startPayTask, whose
 * response leads to an error dialog, paySuccess, the keyboard again, or a password dialog from
 * showEndDialog. Ending goes through startEndTask and then checkStateTask, which polls every 3
 * seconds and opens ChargeEndAct or a retry dialog. The fl_charge_endpop overlay holds either the
 * loading view or the keyboard. The params field is shared by all requests, and pollPending
 * carries a queued poll across onPause and onResume.
 */
package com.alterex.eagle.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnodor.utils.ErrorType;
import com.pelnodor.view.loadlistview.GifMovieView;
import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.DialogContent;
import com.alterex.eagle.personal.pay.AccountChargeAct;
import com.alterex.eagle.personal.pay.FindPayPwdAct;
import com.alterex.eagle.personal.pay.keyboard.PayPwdView;
import com.alterex.eagle.personal.scancharge.ChargeEndAct;
import com.alterex.eagle.personal.scancharge.DialogCharge;
import com.alterex.eagle.task.DjHttpRespHandler;
import com.alterex.eagle.task.TaskMgr;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.PopWindowController;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 订单支付及结束充电的共同基类
 *
 */
public abstract class BaseOrderAct extends BaseActivity {

	/**
	 * Request parameters shared by the end, poll and pay requests; startPayTask replaces them with
	 * payment fields, so the end and poll requests send whatever params holds at that moment.
	 */
	protected RequestParams params;

	/**
	 * Polls made in the current end attempt; reset to 0 when the end request succeeds and when the
	 * limit of 10 is reached.
	 */
	protected int checkCount;

	/**
	 * Set while a 3-second poll retry is queued on handler; onPause clears the handler's
	 * callbacks, so onResume uses this flag to restart the poll.
	 */
	private boolean pollPending;

	/**
	 * 传给充电结束页的 extra what
	 */
	private int EXTRA_WHAT = 55;

	private PopWindowController mPopwindow;

	/**
	 * Overlay that holds the loading view while ending or the password keyboard; while it is
	 * visible with children it swallows touch-ups.
	 */
	private FrameLayout fl_charge_endpop;

	/**
	 * Created in initView, so it is null until then.
	 */
	private PayPwdView payPwdView;

	/**
	 * Password last confirmed on the keyboard; set to empty whenever the keyboard is reopened or
	 * FindPayPwdAct is opened.
	 */
	protected String mPwd;

	/**
	 * The button listeners read dialog.code when clicked, not when registered, so they act on the
	 * latest content.
	 */
	private DialogContent dialog;

	private DialogCharge dialogCharge;

	/**
	 * Message what value for the seconds counter in handler, not a delay; the tick delay is a
	 * separate 1000 ms.
	 */
	protected final int CHARGE_SIXTY_SECOND = 1000;

	/**
	 * Seconds counted by handler until it passes 60; showEndDialog picks the short-charge message
	 * while this is at most 60.
	 */
	protected long CHARGING_CURR_TIME = 0L;

	/**
	 * 订单信息
	 */
	private ChargeOrders.ChargeOrder mOrder;

	/**
	 * Nothing to fetch, so the loading page goes straight to success.
	 */
	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	/**
	 * The view passed to initView must contain R.id.fl_charge_endpop.
	 */
	@Override
	public int getLayout() {
		return 0;
	}

	@Override
	public View initView(View mLoadedView) {
		fl_charge_endpop = (FrameLayout) mLoadedView
				.findViewById(R.id.fl_charge_endpop);
		// Confirming shows loading, stores the password and sends the payment one second later.
		payPwdView = new PayPwdView(this) {

			@Override
			public void onConfirm(String pwd) {
				super.onConfirm(pwd);
				loading();
				mPwd = pwd;
				postDelayed(new Runnable() {

					@Override
					public void run() {
						startPayTask(mPwd);
					}
				}, 1000);
			}

			// Hiding the keyboard also hides the overlay so the screen below gets touches again.
			public void hidePopView() {
				super.hidePopView();
				fl_charge_endpop.setVisibility(View.GONE);
			};
		};
		return mLoadedView;
	}

	/**
	 * 
	 * @param style
	 *            0 结束充电提示
	 * 
	 *            1 需要密码验证
	 * 
	 *            2 马上结束需要重试机制
	 */
	protected void showEndDialog(int style, String code) {
		// Styles 0 and 2 fill a new DialogContent; style 1 opens the keyboard and replaces the
		// content with the one parsed from code, the JSON response, whose code drives the buttons.
		// Any style other than 0 or 1 acts as 2.
		dialog = new DialogContent();
		switch (style) {
		case 0:
			dialog.title = getString(R.string.tips);
			// Example: at 45 seconds the short-charge message with only a left button shows; at 61
			// the other message with both buttons.
			if (CHARGING_CURR_TIME <= 60) {
				dialog.message = getString(R.string.charge_end_msgs);
				dialog.left_btn = getString(R.string.confirm);
			} else {
				dialog.message = getString(R.string.charge_end_msg);
				dialog.right_btn = getString(R.string.confirm);
				dialog.left_btn = getString(R.string.charge_end_left);
			}
			break;
		case 1:
			mPwd = "";
			showPayView();
			dialog = JSONUtils.fromJson(code, DialogContent.class);
			break;
		case 2:
		default:
			dialog.title = getString(R.string.tips);
			dialog.message = StringUtils.isEmpty(code) ? getString(R.string.charge_end_outtime)
					: String.format(getString(R.string.charge_end_outtime_code),
							code);
			dialog.right_btn = getString(R.string.charge_end_again);
			dialog.left_btn = getString(R.string.charge_end_late);
			break;
		}
		if (dialogCharge == null) {
			dialogCharge = new DialogCharge(this);
		}
		dialogCharge.setDialogListener(new DialogCharge.DialogListener() {

			@Override
			public void onRight() {
				// Codes 535 and 551 store getDestActClazz in UIHelper.SKIP_CLASS, open
				// FindPayPwdAct and hide the keyboard; any other code sends the end request again.
				switch (dialog.code) {
				case 535:
				case 551:
					mPwd = "";
					UIHelper.SKIP_CLASS = getDestActClazz();
					UIUtils.startActivity(mBaseAct,
							FindPayPwdAct.class, false,null);
					payPwdView.hidePopView();
					break;
				default:
					startEndTask(PageViewURL.CHARGE_END);
					break;
				}
			}

			@Override
			public void onLeft() {
				// Codes 535 and 551 reopen the keyboard with an empty password; otherwise only the
				// overlay is hidden.
				switch (dialog.code) {
				case 535:
				case 551:
					mPwd = "";
					showPayView();
					break;
				default:
					fl_charge_endpop.setVisibility(View.GONE);
					break;
				}
			}
		});
		// Shown only when the foreground activity is one of these order screens, this one is
		// visible and the dialog is not already up; otherwise nothing appears.
		if ((BaseActivity.getCurrentActivity() instanceof BaseOrderAct) && !dialogCharge.isShowing() && isActVisible) {
			dialogCharge.setContent(dialog.title, dialog.message,
					dialog.left_btn, dialog.right_btn).show();
		}

	}

	/**
	 * 马上结束
	 * 
	 * @param pvu
	 *            CHARGE_END 马上结束充电
	 */
	protected void startEndTask(final PageViewURL pvu) {
		// The loading view stays in the overlay during the request; a network error or failure
		// hides the overlay.
		View loading = UIUtils.inflate(R.layout.loading_page_task);
		GifMovieView gif_moveview = (GifMovieView) loading
				.findViewById(R.id.gif_moveview);
		gif_moveview.setMovieResource(R.drawable.linking);
		((TextView) loading.findViewById(R.id.tv_linking))
				.setText(R.string.charging_end);
		fl_charge_endpop.setVisibility(View.VISIBLE);
		fl_charge_endpop.addView(loading);
		TaskMgr.doPost(this, pvu, params, new DjHttpRespHandler(false) {

			@Override
			public void onNetworkError(Context context, ErrorType error) {
				super.onNetworkError(context, error);
				fl_charge_endpop.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable ex) {
				super.onFailure(ex);
				fl_charge_endpop.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				// The handler is passed to removeHandler and the count reset, so a fresh run of
				// polls begins.
				removeHandler(handler);
				checkCount = 0;
				checkStateTask();

			}
		});
	}

	/**
	 * Confirming pays with no password. mOrder must already be set, since its shield value fills
	 * the message.
	 */
	public void showPayDialog() {
		// Replaces any earlier dialogCharge, so later calls that reuse it get this onConfirm
		// override.
		dialogCharge = new DialogCharge(this) {
			public void onConfirm() {
				super.onConfirm();
				startPayTask("");
			};
		};
		dialogCharge.setContent(getString(R.string.tips),
				String.format(getString(R.string.pay_order_content),
						mOrder.order.shield), getString(R.string.charge_end_left),
				getString(R.string.confirm));
		dialogCharge.show();
	}

	protected abstract void paySuccess();

	private void showErrorPayDialog(JSONObject jo) {
		// Right opens AccountChargeAct, left dismisses; the message is the response's error text.
		if (dialogCharge == null) {
			dialogCharge = new DialogCharge(this);
		}
		dialogCharge.setDialogListener(new DialogCharge.DialogListener() {

			@Override
			public void onRight() {
				UIUtils.startActivity(BaseOrderAct.this,
						AccountChargeAct.class, false,null);
			}

			@Override
			public void onLeft() {
				dialogCharge.dismiss();
			}
		});
		dialogCharge.setCanceledOnTouchOutside(false);
		if (!dialogCharge.isShowing()) {
			dialogCharge.setContent(getString(R.string.tips),
					jo.optString("error"), getString(R.string.next_time),
					getString(R.string.to_pay)).show();
		}

	}

	protected void startPayTask(final String pwd) {
		// Sends the order number and wallet payment type; a password is added only when pwd is not
		// empty.
		params = new RequestParams();

		params.put("order_num", mOrder.order.number);
		params.put("payment_type", "wallet");
		if (!StringUtils.isEmpty(pwd)) {
			params.put("password", mPwd);
		}

		TaskMgr.doPost(this, PageViewURL.PAY_CHARGE_ORDER, params,
				new DjHttpRespHandler(false) {

					@Override
					public void onSuccess(String str) {
						try {
							payPwdView
									.loaded(!StringUtils.isEmpty(pwd) ? true
											: false);
							JSONObject jo = new JSONObject(str);
							if (jo != null) {

								// Checked in order: error key, success key, code 536, then 551 or
								// 535; a response matching none leaves the screen unchanged.
								if (jo.has("error")) {
									showErrorPayDialog(jo);
								} else if (jo.has("success")) {
									// 支付成功
									UIUtils.showToastSafe("支付成功");
									paySuccess();
								} else if (jo.optInt("code") == 536) {
									showPayView();
								} else if (jo.optInt("code") == 551
										|| jo.optInt("code") == 535) {
									showEndDialog(1, jo.toString());
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * 显示支付弹窗
	 * 
	 */
	private void showPayView() {
		// Clearing first removes any loading view so only the keyboard is shown.
		fl_charge_endpop.removeAllViews();
		fl_charge_endpop.addView(payPwdView);
		fl_charge_endpop.setVisibility(View.VISIBLE);
		payPwdView.showPopView();
	}

	/**
	 * 每3秒检查一次充电状态，最多检查10次
	 * 
	 */
	protected void checkStateTask() {
		// Example: after a successful end request the count goes 0 to 1; each in-progress reply
		// queues another call 3 s later; the call that reaches 10 shows the retry dialog instead,
		// so at most 9 refresh requests go out per run.
		checkCount++;
		if (checkCount >= 10) {
			checkCount = 0;
			showEndDialog(2, "");
		} else {
			TaskMgr.doGet(this, PageViewURL.CHARGE_REFRESH_CHARGING, params,
					new DjHttpRespHandler(false) {

						@Override
						public void onNetworkError(Context context,
								ErrorType error) {
							super.onNetworkError(context, error);
							fl_charge_endpop.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(Throwable ex) {
							super.onFailure(ex);
							fl_charge_endpop.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(JSONObject jo) {
							super.onSuccess(jo);
							int end_state = jo.optInt("end_state");
							int recodeId = jo.optInt("id");
							String state = jo.optString("state");
							// In-progress states queue another poll; an ended state with end_state
							// other than 6 opens ChargeEndAct with the record id; anything else
							// hides the overlay and toasts end_note if present.
							if (getString(R.string.charge_order_request)
									.equals(state)
									|| getString(R.string.charge_order_ending)
											.equals(state)) {
								pollPending = true;
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										pollPending = false;
										checkStateTask();
									}
								}, 3000);
							} else if (end_state != 6
									&& getString(R.string.charge_order_end)
											.equals(state)) {
								fl_charge_endpop.setVisibility(View.GONE);
								Bundle bundle = new Bundle();
								bundle.putInt("chargingrecodeid", recodeId);
								bundle.putInt("edconstants.extra.what",
										getEXTRA_WHAT());
								// Result code 10011 is set before ChargeEndAct is opened.
								setResult(10011);
								UIUtils.startActivityForResult(mBaseAct,
										ChargeEndAct.class, false, bundle);
							} else {
								fl_charge_endpop.setVisibility(View.GONE);
								if (!StringUtils.isEmpty(jo
										.optString("end_note"))) {
									UIUtils.showToastSafe(jo
											.optString("end_note"));
								}

							}

						}
					});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the keyboard is shown, every touch goes to it alone.
		if (payPwdView != null && payPwdView.isShow()) {
			return payPwdView.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		// Touch-ups are consumed while the overlay shows content; other actions fall through to
		// normal dispatch.
		case MotionEvent.ACTION_UP:
			if (fl_charge_endpop != null
					&& fl_charge_endpop.getVisibility() == View.VISIBLE
					&& fl_charge_endpop.getChildCount() > 0) {
				return true;
			}
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * A CHARGE_SIXTY_SECOND message may carry a starting Long; the counter then rises once a
	 * second. Example: starting at 58 it becomes 59, 60, 61, and the tick that sees 61 clears all
	 * messages and callbacks, including any queued poll.
	 */
	protected Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHARGE_SIXTY_SECOND:
				if (msg.obj != null) {
					CHARGING_CURR_TIME = (Long) msg.obj;
				}
				if (CHARGING_CURR_TIME > 60) {
					handler.removeCallbacksAndMessages(null);
				} else {
					CHARGING_CURR_TIME++;
					handler.sendEmptyMessageDelayed(CHARGE_SIXTY_SECOND, 1000);
				}
				break;
			default:
				break;
			}
		};

	};

	/**
	 * Stored in UIHelper.SKIP_CLASS before FindPayPwdAct is opened.
	 */
	public abstract Class<? extends BaseOrderAct> getDestActClazz();

	@Override
	protected void onPause() {
		// This drops both the queued poll and the seconds counter; only the poll is restarted,
		// through pollPending.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pollPending) {
			pollPending = false;
			checkStateTask();
		}
	}

	public int getEXTRA_WHAT() {
		return EXTRA_WHAT;
	}

	public void setEXTRA_WHAT(int eXTRA_WHAT) {
		EXTRA_WHAT = eXTRA_WHAT;
	}

	public ChargeOrders.ChargeOrder getmOrder() {
		return mOrder;
	}

	/**
	 * Must be called before showPayDialog or startPayTask, which read the order's shield and
	 * number.
	 */
	public void setOrder(ChargeOrders.ChargeOrder mOrder) {
		this.mOrder = mOrder;
	}

}
