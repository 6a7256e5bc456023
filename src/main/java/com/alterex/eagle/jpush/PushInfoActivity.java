/*
 * Shows one stored push message as a dialog-style screen with a title, a body and two buttons, and
 * decides what those buttons do. onCreate reads the message id from the launching intent and loads
 * the matching NotificationInfo from MessageDBHelper. setData then sets the button labels,
 * visibility and click listeners from the message's title and its two extras objects. Later rules
 * in setData run after earlier ones and replace their listeners, so the last matching rule decides
 * the behaviour. Most confirm handlers send the red-point broadcast, mark the message read in
 * memory and in the database, may open another screen, and then finish.
 */
package com.alterex.eagle.jpush;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.account.LoginActivity;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.db.MessageDBHelper;
import com.alterex.eagle.model.NotificationInfo;
import com.alterex.eagle.personal.AccountRechargeActivity;
import com.alterex.eagle.personal.MyPackagesActivity;
import com.alterex.eagle.personal.coupon.MyCouponActivity;
import com.alterex.eagle.service.BuyCardsActivity;
import com.alterex.eagle.service.CouponDetailActivity;
import com.alterex.eagle.tools.SPUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.UserUtils;
import com.alterex.eagle.view.FontsTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state between launches. Every value comes from the intent extras and the database
 * record looked up in setData.
 */
public class PushInfoActivity extends Activity {

	/** 展示Id */
	private String id;
	/** 展示标题 */
	private String title;
	/** 展示内容 */
	private String content;
	/** 标题 */
	private TextView text_title;
	/** 内容 */
	private FontsTextView content_push;
	/**
	 * Both buttons start with their layout defaults. Any branch of setData may set or replace
	 * their text, visibility and listener.
	 */
	private Button cancel;
	private Button confirm;
	private Notification.Action.Builder intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_info);
		// getBundle must run before initView, because setData queries the database with the id it
		// stores.
		getBundle();
		initView();
	}

	/** 接收bundle */
	private void getBundle() {
		// getExtras() is dereferenced directly, so the launching intent must carry extras. The
		// displayed title and content are taken from the database record, not from these two
		// fields.
		id = getIntent().getExtras().getString("id");
		title = getIntent().getExtras().getString("title");
		content = getIntent().getExtras().getString("content");
	}

	/** 初始化View */
	private void initView() {
		text_title = (TextView) findViewById(R.id.text_title);
		content_push = (FontsTextView) findViewById(R.id.content_push);
		cancel = (Button)findViewById(R.id.cancel);
		confirm = (Button)findViewById(R.id.confirm);
		// Runs only after all four views are found, since setData writes into each of them.
		setData();
	}

	/** 设置数据 */
	private void setData() {
		// The record is captured as final so every anonymous click listener below can mark the
		// same instance read and reuse its extras.
		final NotificationInfo info = MessageDBHelper.getInstance(this).selectByMsgId(id);
		text_title.setText(info.getTitle());
		content_push.setText(info.getContent());
		// An extras string of exactly "{}" selects a single acknowledge button. In that case none
		// of the title or extras rules in the else branch run.
		if (info.getExtraStr().equals("{}")) {
			cancel.setVisibility(View.GONE);
			confirm.setText("我知道了");
			confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.sendRedPointBroad(PushInfoActivity.this);
					info.setRead(true);
					MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
					finish();
				}
			});
		} else {
			// Matches on the exact title text. This branch logs the user out immediately while the
			// screen is being built, before any button is pressed.
			if (info.getTitle().equals("账户禁用")) {//电话账户禁用处理
				cancel.setVisibility(View.VISIBLE);
				UserUtils.logout(this);
				cancel.setText("我知道了");
				confirm.setText("拨打客服");
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cancel path here opens LoginActivity with a "screen" marker and the
						// saved phone number, slides it in from the bottom, and does not mark the
						// message read.
						initFilterState();
						Bundle bundle = new Bundle();
						bundle.putString("screen", "screen");
						bundle.putString("phone", SPUtils.getString("userPhone", ""));
						UIUtils.startActivity(PushInfoActivity.this, LoginActivity.class, false, bundle);
						UIUtils.bottomEnter(PushInfoActivity.this);
						finish();
					}
				});
				confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.sendRedPointBroad(PushInfoActivity.this);
						info.setRead(true);
						MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
						// Dials the digits pulled from the message body by getNumbers. For
						// example, a body containing "400-123-456" is dialled as "400123456".
						UIUtils.call(getNumbers(info.getContent()).toString());//拨打电话
						finish();
					}
				});
			}else if(info.getTitle().equals("赠送优惠券")){
				// Coupon-gift messages keep the layout's button labels. Only confirm marks the
				// message read and opens the coupon list.
				cancel.setVisibility(View.VISIBLE);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						initFilterState();
						UIHelper.sendRedPointBroad(PushInfoActivity.this);
						info.setRead(true);
						MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
						UIUtils.startActivity(PushInfoActivity.this, MyCouponActivity.class, false, null);
						finish();
					}
				});
			}else{
				// For the two package-gift types, the result is an acknowledge-only screen with
				// cancel hidden.
				if (null!=info.getExtrasObjNew().type && info.getExtrasObjNew().type.equals("shipment_discount_package_gift")) {//套餐赠送
					cancel.setVisibility(View.GONE);
					confirm.setText("我知道了");
					confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							UIHelper.sendRedPointBroad(PushInfoActivity.this);
							info.setRead(true);
							MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
							finish();
						}
					});
				}else if (null!=info.getExtrasObjNew().type && info.getExtrasObjNew().type.equals("shipment_contract_package_gift")) {//套餐赠送
					cancel.setVisibility(View.GONE);
					confirm.setText("我知道了");
					confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							UIHelper.sendRedPointBroad(PushInfoActivity.this);
							info.setRead(true);
							MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
							finish();
						}
					});
				}
				else if (null!=info.getExtrasObjNew().notice_from) {
					if (null!=info.getExtrasObjNew().type) {
						// Both checks require notice_from to equal "hand". Other senders with
						// these types fall through to the generic jump below.
						if (info.getExtrasObjNew().type.equals("gouka") && info.getExtrasObjNew().notice_from.equals("hand")) {
							cancel.setVisibility(View.VISIBLE);
							cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							confirm.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									initFilterState();
									UIHelper.sendRedPointBroad(PushInfoActivity.this);
									info.setRead(true);
									MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
									UIUtils.startActivity(PushInfoActivity.this, BuyCardsActivity.class, false);
									finish();
								}
							});
						}else if (info.getExtrasObjNew().type.equals("promo_coupon") && info.getExtrasObjNew().notice_from.equals("hand")) {
							cancel.setVisibility(View.VISIBLE);
							cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							confirm.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									initFilterState();
									UIHelper.sendRedPointBroad(PushInfoActivity.this);
									info.setRead(true);
									MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
									Bundle  bundle = new Bundle();
									bundle.putString("flags", "notification");
									// Integer.parseInt throws NumberFormatException if the extras
									// id is null or not numeric. The parsed value is passed to
									// CouponDetailActivity as the coupon to show.
									bundle.putInt("extra.coupon.what", Integer.parseInt(info.getExtrasObjNew().id));
									UIUtils.startActivity(PushInfoActivity.this, CouponDetailActivity.class, false, bundle);
									finish();
								}
							});
						}else{
							cancel.setVisibility(View.VISIBLE);
							cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							confirm.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									initFilterState();
									UIHelper.sendRedPointBroad(PushInfoActivity.this);
									info.setRead(true);
									MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
									Bundle cardsBundle = new Bundle();
									// The target screen comes from getJumpAct on the older extras
									// object. When it is null, nothing is launched, but the
									// message has already been marked read and the screen still
									// closes.
									if (info!=null && info.getExtrasObj()!=null) {
										SPUtils.getString("id","").replace(String.valueOf(info.getId()), "");
										MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
										Class<? extends BaseActivity> destAct = info.getExtrasObj().getJumpAct();
										if (destAct!=null) {
											// An order number takes priority. The numeric id is
											// sent only when no order number is present.
											if (info.getExtrasObj().order_number!=null) {
												cardsBundle.putString("extra.card.order.id", info.getExtrasObj().order_number);
											}else{
												cardsBundle.putInt("edconstants.extra.message.what", info.getExtrasObj().id);
											}
											if (info.getExtrasObj().a_title!=null) {
												cardsBundle.putString("title", info.getExtrasObj().a_title);
											}
											if (null != info.getExtrasObj().type) {
												// Station detail targets receive search_input_bike
												// 1, and bike station detail targets receive 2.
												// Other types send no such flag.
												if (info.getExtrasObj().type.equals("station_detail")) {
													cardsBundle.putInt("search_input_bike", 1);
												}else if (info.getExtrasObj().type.equals("bike_station_detail")) {
													cardsBundle.putInt("search_input_bike", 2);
												}
											}
											cardsBundle.putString("flags", "notify_open");
											UIUtils.startActivity(PushInfoActivity.this, destAct, false, cardsBundle);
										}
									}
									finish();
								}
							});
						}
					}
				}else{
					// Messages without notice_from use the same generic jump, but without the
					// station flag.
					cancel.setVisibility(View.VISIBLE);
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							initFilterState();
							UIHelper.sendRedPointBroad(PushInfoActivity.this);
							info.setRead(true);
							MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
							Bundle cardsBundle = new Bundle();
							if (info!=null && info.getExtrasObj()!=null) {
								SPUtils.getString("id","").replace(String.valueOf(info.getId()), "");
								MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
								Class<? extends BaseActivity> destAct = info.getExtrasObj().getJumpAct();
								if (destAct!=null) {
									if (info.getExtrasObj().order_number!=null) {
										cardsBundle.putString("extra.card.order.id", info.getExtrasObj().order_number);
									}else{
										cardsBundle.putInt("edconstants.extra.message.what", info.getExtrasObj().id);
									}
									if (info.getExtrasObj().a_title!=null) {
										cardsBundle.putString("title", info.getExtrasObj().a_title);
									}
									cardsBundle.putString("flags", "notify_open");
									UIUtils.startActivity(PushInfoActivity.this, destAct, false, cardsBundle);
								}
							}
							finish();
						}
					});
				}
			}
			// This second pass over the older extras runs after all the rules above. It can
			// replace listeners and labels that they set.
			if (info.getExtrasObj()!=null) {
				if (null!=info.getExtrasObj().type) {
					if(info.getExtrasObj().type.equals("discount_package_work") || info.getExtrasObj().type.equals("user_package")){
						// Package-related types open MyPackagesActivity right away during setup,
						// without waiting for a click, while this screen stays open underneath.
						UIUtils.startActivity(PushInfoActivity.this, MyPackagesActivity.class, false, null);
					}else if(info.getExtrasObj().type.equals("user_product_lock")){//锁用户
						cancel.setVisibility(View.VISIBLE);
						cancel.setText("我知道了");
						confirm.setText("拨打客服");
						cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
						confirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								UIHelper.sendRedPointBroad(PushInfoActivity.this);
								info.setRead(true);
								MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
								// Dials a fixed service number instead of digits taken from the
								// message body.
								UIUtils.call("4000000000");
								finish();
							}
						});
					}else if(info.getExtrasObj().type.equals("user_locked")){
						cancel.setVisibility(View.GONE);
						// Here the single button only closes the screen. The message is not marked
						// read.
						confirm.setText(R.string.cancel_charge_configbtn);
						confirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								finish();
							}
						});
					}
				}
				// link_type is checked after type, so a link rule overrides any listener chosen
				// from type.
				if (null!=info.getExtrasObj().link_type) {
					// link_nil turns the message into acknowledge-only, whatever was set up
					// before.
					if (info.getExtrasObj().link_type.equals("link_nil")) {
						cancel.setVisibility(View.GONE);
						confirm.setText("我知道了");
						confirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								UIHelper.sendRedPointBroad(PushInfoActivity.this);
								info.setRead(true);
								MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
								finish();
							}
						});
					}else if(info.getExtrasObj().link_type.equals("link_outer")){
						cancel.setVisibility(View.VISIBLE);
						cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
						confirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								initFilterState();
								UIHelper.sendRedPointBroad(PushInfoActivity.this);
								info.setRead(true);
								MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
								Bundle bundle = new Bundle();
								// The url from the extras is passed through unchanged to
								// OutLinkActivity.
								bundle.putString("url", info.getExtrasObj().url);
								UIUtils.startActivity(PushInfoActivity.this, OutLinkActivity.class, false, bundle);
								finish();
							}
						});
					}
				}
			}
			// The recharge check comes last, so for recharge messages it overrides every earlier
			// rule. It checks getExtrasObjNew() for null, unlike the earlier calls.
			if (null!=info.getExtrasObjNew() && null!=info.getExtrasObjNew().type && info.getExtrasObjNew().type.equals("recharge")) {
				cancel.setVisibility(View.VISIBLE);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						initFilterState();
						UIHelper.sendRedPointBroad(PushInfoActivity.this);
						info.setRead(true);
						MessageDBHelper.getInstance(PushInfoActivity.this).updateInfoRead(true, info.getId());
						// When UserUtils.isAny() is true, the user is sent to LoginActivity with
						// an info_screen marker. Otherwise the recharge screen opens with its
						// account-recharge option preselected.
						if (UserUtils.isAny()) {
							Bundle bundle = new Bundle();
							bundle.putString("info_screen", "info_screen");
							bundle.putString("phone", SPUtils.getString("userPhone", ""));
							UIUtils.startActivity(PushInfoActivity.this, LoginActivity.class, false, bundle);
							UIUtils.bottomEnter(PushInfoActivity.this);
						}else{
							Bundle bundle = new Bundle();
							bundle.putBoolean("EXTRA_SELECT_ACCOUNT_RECHARGE", true);
							UIUtils.startActivity(PushInfoActivity.this, AccountRechargeActivity.class, false, bundle);
						}
						finish();
					}
				});
			}
		}
	}
	/**
	 * Sends the local broadcast "is.filter.state" to receivers in this process. It is called
	 * before most navigations away from this screen.
	 */
	private void initFilterState() {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("is.filter.state"));
	}
	/**
	 * Joins every run of digits in the text in order, dropping all other characters. For example,
	 * "call 400 or 8" yields "4008", and text with no digits yields "". A null content would make
	 * matcher throw.
	 */
	private String getNumbers(String content) {
		StringBuilder sb = new StringBuilder();
		Pattern p = Pattern.compile("(\\d+)");
		Matcher m = p.matcher(content);
		while (m.find()) {
			String find = m.group(1).toString();
			sb.append(find);
		}
		return sb.toString();
	}
}
