/*
 * Edits a delivery address (recipient name, phone, region and street), posts it to the server, and
 * then moves on to another screen. The fields are prefilled from an AccountAddress extra (add) or
 * from a saved-list item (listData). The region comes back from PcdListAct through
 * onActivityResult as a district code plus display text. Whenever listData is present, it is the
 * holder whose district_code is updated and sent; otherwise add is. Text watchers toggle the save
 * button and length filters cap each field. On click, confirm() validates and startAddTask()
 * posts; the result then either finishes, returns a result, or opens a follow-up screen chosen by
 * flag.
 */
package com.alterex.eagle.personal.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.amap.LocationTask;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.http.task.DjHttpRespHandler;
import com.alterex.eagle.http.task.TaskMgr;
import com.alterex.eagle.model.AccountAddress;
import com.alterex.eagle.model.AddressList;
import com.alterex.eagle.personal.BuyComfirmActivity;
import com.alterex.eagle.personal.ContractWebviewActivity;
import com.alterex.eagle.tools.JSONUtils;
import com.alterex.eagle.tools.StringUtils;
import com.alterex.eagle.tools.UIHelper;
import com.alterex.eagle.tools.UIUtils;
import com.alterex.eagle.tools.ViewUtils;
import com.alterex.eagle.view.FontsTextView;
import com.alterex.eagle.view.LoadingPage;
import com.alterex.eagle.view.XEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 收货地址(申请卡片的)
 */
public class DeliveryAddressAct extends BaseActivity implements TextWatcher {
	private EditText et_address;
	private Button bt_continue;
	private XEditText et_recipient;
	private ImageButton gl_left;
	private XEditText et_tel;

	/**
	 * Trimmed values captured by confirm() and sent by startAddTask(). region is only checked for
	 * emptiness, and address holds the region text last returned by the picker.
	 */
	private String name, phone, detail_address, region, address;
	/**
	 * Whole text of whichever watched field changed last, stored by onTextChanged and read by
	 * afterTextChanged.
	 */
	private CharSequence textNum;
	private FontsTextView tv_pcd;
	/**
	 * Set from the extras, or created empty in initView when neither address extra is given. Its
	 * district_code is the one changed and sent whenever listData is null.
	 */
	private AccountAddress add;
	private AddressList.ItemsBean listData;
	private LocationTask mLocationTask;
	private int selectionStart, selectionEnd;
	private CharSequence temp;
	/**
	 * Routing code read from the extras, 0 when absent. It also decides whether edits always
	 * enable saving.
	 */
	private int flag;
	private TextView tv_bike_card;
	private String bikeOrCar;
	/**
	 * is_go_on only picks the button label; is_address_manage makes a successful save broadcast an
	 * update and finish instead of routing on.
	 */
	private boolean is_go_on;
	private boolean is_address_manage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data is read as a region pick; the request and result codes are not
		// checked. The button is enabled and the new region shown only when the returned code
		// differs from the current one, so picking the same district again changes nothing.
		if (data != null) {
			if (listData == null) {
				// 修改地址
				if (!StringUtils.isEquals(add.district_code, data.getStringExtra("addressCode"))) {
					if (tv_pcd != null) {
						bt_continue.setEnabled(true);
						add.district_code = data.getStringExtra("addressCode");
						address = data.getStringExtra("address");

						if (tv_pcd != null) {
							tv_pcd.setText(address);
						}
					}
				}
			} else {
				// 从已存地址中选中的地址，选择后区域发生了变化
				if (!StringUtils.isEquals(listData.district_code, data.getStringExtra("addressCode"))) {
					if (tv_pcd != null) {
						bt_continue.setEnabled(true);
						listData.district_code = data.getStringExtra("addressCode");
						address = data.getStringExtra("address");

						if (tv_pcd != null) {
							tv_pcd.setText(address);
						}
					}
				}
			}
		}
	}

	@Override
	public void getBundle() {
		super.getBundle();
		// flag defaults to 0 and both booleans to false when their keys are absent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			flag = extras.getInt("flag");
			add = (AccountAddress) extras.getSerializable("extra.card.address");
			bikeOrCar = extras.getString("bikeOrcar");

			if (extras.getSerializable("edconstants.extra.list.address") != null) {
				listData = (AddressList.ItemsBean) extras.getSerializable("edconstants.extra.list.address");
			}
			// 是否去续办
			is_go_on = extras.getBoolean("is_go_on");

			is_address_manage = extras.getBoolean("is_address_manage");
		}
	}

	@Override
	protected LoadingPage.LoadResult load() {
		return LoadingPage.LoadResult.SUCCEED;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_delivery_address;
	}

	@Override
	public View initView(View mLoadedView) {
		bt_continue = (Button) mLoadedView.findViewById(R.id.bt_continue);
		et_recipient = (XEditText) mLoadedView.findViewById(R.id.et_recipient);
		et_tel = (XEditText) mLoadedView.findViewById(R.id.et_tel);
		tv_bike_card = (TextView) mLoadedView.findViewById(R.id.tv_bike_card);
		// Requires the bikeOrcar extra; the tv_bike_card note is shown only for the exact value
		// "bike".
		if (bikeOrCar.equals("bike")) {
			tv_bike_card.setVisibility(View.VISIBLE);
		} else {
			tv_bike_card.setVisibility(View.GONE);
		}
		tv_pcd = (FontsTextView) mLoadedView.findViewById(R.id.tv_pcd);
		et_address = (EditText) mLoadedView.findViewById(R.id.et_address);
		gl_left = (ImageButton) mLoadedView.findViewById(R.id.gl_left);

		et_recipient.requestFocus();
		// Caps are 10 for the name, 40 for the street and 11 for the phone. MyLengthFilter chooses
		// its warning by these exact maxima, so changing a cap also changes which message appears.
		et_recipient.setFilters(new InputFilter[] { new MyLengthFilter(10, this) });
		et_address.setFilters(new InputFilter[] { new MyLengthFilter(40, this) });
		et_tel.setFilters(new InputFilter[] { new MyLengthFilter(11, this) });

		if (is_go_on) {
			bt_continue.setText(R.string.continue_navi);
		} else {
			bt_continue.setText(R.string.save);
		}

		// add wins over listData for prefilling. With neither, an empty AccountAddress is made so
		// a picked district_code has somewhere to be stored.
		if (add != null) {
			setData();
		} else if (listData != null) {
			setUsedData();
		} else {
			add = new AccountAddress();
		}

		// Watchers are attached after prefilling, so the setText calls above do not run
		// afterTextChanged, and the button keeps whatever enabled state it already had.
		tv_pcd.setOnClickListener(this);
		bt_continue.setOnClickListener(this);
		gl_left.setOnClickListener(this);
		et_recipient.addTextChangedListener(this);
		et_tel.addTextChangedListener(this);
		et_address.addTextChangedListener(this);
		return mLoadedView;
	}

	/** 填充使用过地址据 */
	private void setUsedData() {
		// The length filters are already installed, so stored values longer than a cap are cut
		// when set here, and the filter's warning shows.
		tv_pcd.setText(listData.getArea());
		et_recipient.setText(listData.name);
		et_tel.setText(listData.phone);
		et_address.setText(listData.street);
		UIUtils.moveCurseEnd(new String[] { listData.name, listData.phone, listData.street }, et_recipient, et_tel,
				et_address);
	}

	/** 获得地址数据 */
	private void setData() {
		tv_pcd.setText(add.getArea());
		et_recipient.setText(add.name);
		et_tel.setText(add.phone);
		et_address.setText(add.street);
		UIUtils.moveCurseEnd(new String[] { add.name, add.phone, add.street }, et_recipient, et_tel, et_address);
	}

	/** 保存网络请求 */
	private void startAddTask() {
		RequestParams params = new RequestParams();
		// A saved item supplies its own district code and is the only case that sends
		// consignee_id; otherwise the code comes from add.
		if (listData == null) {
			params.put("district_code", add.district_code);
		} else {
			params.put("district_code", listData.district_code);
		}
		params.put("street", detail_address);
		params.put("name", name);
		params.put("phone", phone);
		if (listData != null)
			params.put("consignee_id", listData.id);
		TaskMgr.doPost(this, PageViewURL.NEW_ADDRESS_USER, params, new DjHttpRespHandler(false) {
			@Override
			public void onSuccess(JSONObject mData) {
				try {
					// The parsed response shadows the add field, and this parsed object is what
					// gets passed on.
					AddressList.ItemsBean add = JSONUtils.fromJson(mData.toString(), AddressList.ItemsBean.class);
					if (is_address_manage) {
						UIHelper.sendUpdateAddress(DeliveryAddressAct.this);
						finish();
					} else {
						Intent intent = new Intent();
						// The result bundle is built from this activity's incoming extras with the
						// address entry replaced, so the caller gets the original extras back too.
						Bundle bundle = getIntent().getExtras();
						bundle.putSerializable("extra.card.address", add);
						intent.putExtras(bundle);
						setResult(10011, intent);
						// flag 2 forwards to BuyComfirmActivity and flag 3 to
						// ContractWebviewActivity, each with the saved address, and then closes.
						// flag 1 just finishes so the caller receives the result. Any other value,
						// including the default 0, opens BuyCardPayAct with the result bundle.
						if (flag == 2) {
							Bundle b = getIntent().getExtras();
							b.putSerializable("extra.card.address", add);
							UIUtils.startActivity(mBaseAct, BuyComfirmActivity.class, false, b);
							finishItSelf();
						} else if (flag == 3) {
							Bundle b = getIntent().getExtras();
							b.putSerializable("extra.card.address", add);
							UIUtils.startActivity(mBaseAct, ContractWebviewActivity.class, false, b);
							finishItSelf();
						} else if (flag == 1) {
							finish();
						} else {
							UIUtils.startActivity(mBaseAct, BuyCardPayAct.class, false, bundle);
							finishItSelf();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
			}
		});
	}

	/** 验证信息是否符合要求 */
	private boolean confirm() {
		// Returns true when input is rejected, after one message for the first failing check. The
		// checks run in order: empty name, phone, region and street, then a name over 10
		// characters, a phone under 11, and emoji in the street. A 7-digit phone passes the empty
		// checks and stops at the length check.
		detail_address = et_address.getText().toString().trim();
		name = et_recipient.getText().toString().trim();
		phone = et_tel.getText().toString().trim();
		// The region is read from the shown text, so it is empty only when nothing was picked and
		// no stored area was displayed.
		region = tv_pcd.getText().toString().trim();

		if (StringUtils.isEmpty(name)) {
			UIUtils.showToastSafe(R.string.input_receiver);
			et_recipient.requestFocus();
			return true;
		} else if (StringUtils.isEmpty(phone)) {
			UIUtils.showToastSafe(R.string.telnum_none);
			et_tel.requestFocus();
			return true;
		} else if (StringUtils.isEmpty(region)) {
			UIUtils.showToastSafe(R.string.please_select_area);
			return true;
		} else if (StringUtils.isEmpty(detail_address)) {
			UIUtils.showToastSafe(R.string.input_address);
			et_address.requestFocus();
			return true;
		} else if (name.length() > 10) {
			UIUtils.showToastSafe(R.string.card_input_name);
			return true;
		} else if (phone.length() < 11) {
			UIUtils.showToastSafe(R.string.card_input_tel);
			return true;
		} else if (UIHelper.containsEmoji(detail_address)) {
			UIUtils.showToastSafe(R.string.card_input_address);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_left:
			finish();
			break;
		case R.id.tv_pcd:// 添加省市区
			// The chosen district comes back through onActivityResult.
			UIUtils.startActivityForResult(mBaseAct, PcdListAct.class, false, null);
			break;
		case R.id.bt_continue:// 保存
			// Rejected input returns early, so super.onClick is not reached for that click.
			if (!confirm()) {
				startAddTask();
			} else {
				return;
			}

			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		textNum = s;
	}

	/** TextWatcher监听输入值改变是触发该事件 */
	@Override
	public void afterTextChanged(Editable s) {
		// The warning is reached only from the street, since the filters keep the name at 10 and
		// the phone at 11. While it fires, the button's state is left as it was.
		if (textNum.length() >= 40) {
			UIUtils.showToastSafe("最多输入四十个字");
		} else {
			// For flags 0, 2 and 3 (a new address on the way to a purchase or a contract) any edit
			// enables saving. Otherwise saving stays disabled while every field equals the original
			// add. Without add, or with a null add.street, add.name or add.phone, saving is enabled.
			if (flag == 0 || flag == 2 || flag == 3) {
				bt_continue.setEnabled(true);
			} else {
				if (add != null && add.street != null && add.name != null && add.phone != null
						&& add.street.equals(getText(et_address)) && add.name.equals(getText(et_recipient))
						&& add.phone.equals(getText(et_tel)) && tv_pcd != null
						&& add.getArea().equals(tv_pcd.getText().toString())) {
					bt_continue.setEnabled(false);
				} else {
					bt_continue.setEnabled(true);
				}
			}
		}
	}

	/** 获得编辑框输入的文本 */
	private String getText(EditText textView) {
		// Trimmed, so a stored value with leading or trailing spaces never counts as unchanged in
		// afterTextChanged.
		return textView.getText().toString().trim();
	}

	/** 判断手指触屏的位置是否在范围内 */
	@Override
	public boolean reInputState(MotionEvent ev) {
		// A touch inside any field is left alone. Elsewhere, the keyboard of the first field that
		// is active is hidden and true is returned.
		if (ViewUtils.isTouchInView(ev, et_recipient) || ViewUtils.isTouchInView(ev, et_tel)
				|| ViewUtils.isTouchInView(ev, et_address)) {
			return false;
		}
		if (inputManager.isActive(et_recipient)) {
			inputManager.hideSoftInputFromWindow(et_recipient.getWindowToken(), 0);
			return true;
		}
		if (inputManager.isActive(et_tel)) {
			inputManager.hideSoftInputFromWindow(et_tel.getWindowToken(), 0);
			return true;
		}
		if (inputManager.isActive(et_address)) {
			inputManager.hideSoftInputFromWindow(et_address.getWindowToken(), 0);
			return true;
		}

		return false;
	}

	/**
	 * 
	 * 限制输入框的长度
	 * 
	 */
	class MyLengthFilter implements InputFilter {
		private final int mMax;
		private Context context;

		public MyLengthFilter(int max, Context context) {
			mMax = max;
			this.context = context;
		}

		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// keep is the room left once the replaced range is removed. With max 11, a
			// 10-character field and a 3-character paste at the end, keep = 11 - (10 - 0) = 1, so
			// only the first pasted character is inserted.
			int keep = mMax - (dest.length() - (dend - dstart));
			// With no room left, the edit is dropped and a warning chosen by mMax is shown; other
			// maxima drop the edit silently.
			if (keep <= 0) {
				if (mMax == 10)
					Toast.makeText(context, "姓名不能超过" + mMax + "个字！", Toast.LENGTH_SHORT).show();
				else if (mMax == 40)
					Toast.makeText(context, "地址不能超过" + mMax + "个字！", Toast.LENGTH_SHORT).show();
				else if (mMax == 11)
					UIUtils.showToastSafe(R.string.tell_number_count_tips);
				return "";

			} else if (keep >= end - start) {

				return null; // keep original
			} else {
				// keep becomes an end index within source. If the cut would split a surrogate
				// pair, the high surrogate is dropped too, and nothing is inserted if no
				// characters remain.
				keep += start;
				if (Character.isHighSurrogate(source.charAt(keep - 1))) {
					--keep;
					if (keep == start) {
						return "";
					}
				}
				return source.subSequence(start, keep);
			}
		}

		public int getMax() {
			return mMax;
		}
	}
}
