/*
 * Represents one stored push notification: identity fields, title, content, read flag, receive
 * time and a raw JSON extras string. getExtrasObj and getExtrasObjNew parse extras with Gson on
 * each call, and the ITEM_ constants name the type values that ExtraMsgObj.getJumpAct maps to a
 * screen class. getServerTimeStr prefers the server send_time from the extras and otherwise
 * formats the local receive time, isCharge checks the parsed type, and toString serializes the
 * whole object with Gson.
 */
package com.alterex.eagle.model;

import com.google.gson.Gson;
import com.alterex.eagle.base.BaseActivity;
import com.alterex.eagle.comment.CommentDetailActivity;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.personal.MyCheckActivity;
import com.alterex.eagle.personal.NameCertificationActivity;
import com.alterex.eagle.personal.card.CardOrderDetailAct;
import com.alterex.eagle.personal.carinfo.CarInfoShowAct;
import com.alterex.eagle.personal.coupon.MyCoupDetailAct;
import com.alterex.eagle.personal.coupon.RefunddetailsAct;
import com.alterex.eagle.personal.pay.RechargeCardAct;
import com.alterex.eagle.personal.scancharge.OrderDetailsActivity;
import com.alterex.eagle.service.ActsDetailsAct;
import com.alterex.eagle.service.AnnounceDetailAct;
import com.alterex.eagle.tools.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送消息
 */
public class NotificationInfo extends BaseViewModel{

	private static final long serialVersionUID = -3636063630344277316L;
	// denormalize
	private String user_id;
	// 设备生成的id
	private String msgId;
	//用于显示 maybe   邮件通知的时间
	private long receiveTime = System.currentTimeMillis();

	//通知标题
	private String title;
	//通知内容
	private String content;
	//额外信息
	private String extras;
	private int id;
	private boolean isRead;
	
	/**
	 * Cache of the last successful getExtrasObj parse; a failed parse leaves the previous value in
	 * place.
	 */
	private ExtraMsgObj extraMsgObj;

	/**
	 * Instance fields rather than static ones, so the Gson output of toString includes each of
	 * these strings.
	 */
	private final String ITEM_RECHARGE = "recharge";
	//活动详情
	private final String ITEM_ACTIVITY = "activity";
	//车辆信息
	private final String ITEM_CARINFO = "car";
	//私人电桩详情
	private final String ITEM_DETAIL = "station_detail";
	//单车挪车详情
	private final String ITEM_BIKE_DETAIL= "bike_station_detail";
	//充电详情
	private final String ITEM_CHARGE = "charging_record";
	//单车充电详情
	private final String ITEM_BIKE_CHARGE= "bike_end_charge";
	//充值记录详情
	private final String ITEM_RECHARGE_RECODE = "recharge_record";
	//兑换码购卡详情
	private final String ITEM_CARD_RECODE = "gouka";
	//款项到账详情
	private final String ITEM_SHIPMENT = "shipment";
	//获取到的优惠券
	private final String ITEM_FREE_COUPON = "free_promo_coupon";
	//获取到的优惠券
	private final String ITEM_COUPON = "promo_coupon";
	//公告详情
	private final String ITEM_ANNOUNCE = "announcement";
	//pc退款消息
	private final String ITEM_PC_REFUND = "pc_refund";
	//用户实名认证
	private final String ITEM_USER_REALNAME = "user_authentication";
	//用户回复评论
	private final String COMMENT_REPLY = "reply_comment";
	//用户锁车
	private final String ITEM_USER_LOCK = "user_lock";
	//购买套餐成功
	private final String ITEM_BUY_PACKAGE_SUCCESS = "discount_package";
	//激活时的套餐消息
	private final String ITEM_PACKAGE_ACTIVE = "discount_package_work";
	//套餐赠品发货消息
	private final String ITEM_PACKAGE_GITT = "shipment_discount_package_gift";

	//签约套餐的账单
	private final String ITEM_USER_CONTRACT_BILL = "user_package_bill";

	//签约套餐
	private final String ITEM_USER_CONTRACT = "user_package";
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Non-static inner class that reads the outer ITEM_ constants in getJumpAct.
	 */
	public class ExtraMsgObj extends BaseViewModel{
		private static final long serialVersionUID = -3740977909212986471L;
		public String title;
		public int id;//消息id
		public String a_title;//跳转标题
		public String type;
		public String order_number;//订单号（类型为“充值”，“充电”时）
		public String url;//htm内容链接（类型为“at”，“注意事项”时）
		public long send_time;//推送时间（type为“公告”，挪车时）
		public boolean has_link;
		public String link_type;//	"微信"、"app 使用说明"、"店铺 电桩"、"附近 电桩"、"无"
		public String link_style;// 'internal (内部)', 'external (外部)'

		//兑换券验证码
		public String card_number;
		//通知类型
		public String notice_type;

		//来源通知,如果有这个字段就不用跳转
		public String notice_from;
		public boolean isAppInternal(){
			return "internal".equals(link_style);
		}

		//获取跳转的开始界面
		public Class<? extends BaseActivity> getJumpAct() {
			// Starts null and is set by at most one branch, so null means no target screen: an
			// empty type, recharge, recharge_record with a card_number, promo_coupon with
			// notice_from set, and any type without a branch such as user_lock or user_package;
			// for example charging_record and bike_end_charge both yield OrderDetailsActivity.
			Class<? extends BaseActivity> clazz = null;
			if(!StringUtils.isEmpty(type)){
				if("activity".equals(type)){
					clazz = ActsDetailsAct.class;
				}else if("recharge".equals(type)){
					//充值
				}else if(ITEM_CHARGE.equals(type) || ITEM_BIKE_CHARGE.equals(type)){
					clazz = OrderDetailsActivity.class;
				}else if(ITEM_DETAIL.equals(type) || ITEM_BIKE_DETAIL.equals(type)){
					clazz = NewParkDetailsAct.class;
				}else if(ITEM_RECHARGE_RECODE.equals(type)){
					// Only a recharge record with no card_number opens RechargeCardAct; a non-null
					// card_number leaves clazz null.
					if(card_number == null) {
						clazz = RechargeCardAct.class;
					}
				}else if("car".equals(type)){
					clazz = CarInfoShowAct.class;
				} else if(ITEM_CARD_RECODE.equals(type)){
					clazz = CardOrderDetailAct.class;
				}else if(ITEM_SHIPMENT.equals(type)){
					clazz = CardOrderDetailAct.class;
				}else if(ITEM_ANNOUNCE.equals(type)){
					clazz = AnnounceDetailAct.class;
				}else if(ITEM_PC_REFUND.equals(type)){
					clazz = RefunddetailsAct.class;
				}else if(ITEM_COUPON.equals(type) && notice_from == null){
					//购买的优惠券中付款成功进入详情界面
					clazz=MyCoupDetailAct.class;
				}else if(ITEM_USER_REALNAME.equals(type)) {
					clazz = NameCertificationActivity.class;
				}else if(COMMENT_REPLY.equals(type)){
					//跳到评论详情
					clazz = CommentDetailActivity.class ;
				}else if(ITEM_BUY_PACKAGE_SUCCESS.equals(type)){
					//跳转的到我的套餐
					clazz = RechargeCardAct.class ;

				}else if(ITEM_USER_CONTRACT_BILL.equals(type)){
					//跳转到签约的套餐界面
					clazz = MyCheckActivity.class;

				}
			}
			return clazz;
		}

	}
	
	public ExtraMsgObj getExtrasObj(){
		try{
            // Parses extras on every call and overwrites the cached field; Gson returns null for a
            // null extras string, so the result can be null.
            extraMsgObj = new Gson().fromJson(extras, ExtraMsgObj.class);
        }catch (Exception e){

        }
		// After a swallowed parse exception this returns the earlier cached value, which is null
		// if no parse has ever succeeded.
		return extraMsgObj;
	}


	public ExtraMsgObjNew getExtrasObjNew() {
		// Parses afresh on each call and caches nothing.
		ExtraMsgObjNew extraMsgObjNew =  new Gson().fromJson(extras,ExtraMsgObjNew.class);
		return extraMsgObjNew;
	}


	/**
	 * 用于获取他目前存在的额外信息
	 * @return
	 */
	public String getExtraStr(){
		// Returns the raw JSON text, not a parsed object.
		return extras;
	}
	
	public void setExtras(String extras) {
		this.extras = extras;
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public String toString(){
		// Includes private fields and the cached extraMsgObj if getExtrasObj has already run.
		return new Gson().toJson(this);
	}
	
	public long getReceiveTime() {
		return receiveTime;
	}
	
	
	/**
	 * 获得日期的
	 * @return
	 */
	public String getServerTimeStr(){
		// getExtrasObj and getExtrasObjNew must both give a positive send_time before the server
		// time is used; each of these calls reparses extras.
		if(getExtrasObj() != null && getExtrasObj().send_time > 0){
			if(getExtrasObjNew() != null && getExtrasObjNew().send_time > 0){
				// send_time is in seconds while Date expects milliseconds, so 1508021813 becomes
				// 1508021813000 before it is formatted in the default time zone.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(getExtrasObj().send_time * 1000));
			}else{
				// Falls back to the local receive time when the second parse gives null or a
				// send_time of zero or less.
				return getReceiveTimeStr();
			}
		}else{
			return getReceiveTimeStr();
		}
	}
	
	
	public String getReceiveTimeStr() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(receiveTime));
	}
	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	/**
	 * 是否是充电相关通知
	 */
	public boolean isCharge(){

		// Only charging_record counts; bike_end_charge, which getJumpAct routes the same way,
		// returns false here.
		ExtraMsgObj extraMsgObj = getExtrasObj();	
		if(extraMsgObj!=null){
			return ITEM_CHARGE.equals(extraMsgObj.type);
		}
		// Reached when getExtrasObj yields null.
		return false;
	}
	
}
