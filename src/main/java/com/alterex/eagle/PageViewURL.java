/*
 * Holds a fixed table of server endpoints. Each constant pairs a url with two short tags, a name
 * and a group, passed to the constructor in that order. Callers pick a constant and read its
 * fields through the getters; the enum itself sends no request and builds no url. Each constant is
 * a single shared instance, so the setters change that constant's values for every caller from
 * then on. The fourth field, genUrl, stays null until setGenUrl is called. Several urls keep an
 * {id} placeholder as literal text, and no single field (name, group or url) is unique across the
 * constants.
 */
package com.alterex.eagle;

/**
 * Declaration order fixes ordinal() and the order of values(), so adding an entry in the middle
 * shifts the ordinal of every later one. Enum.name() still returns the constant identifier such as
 * LOGIN; it is unrelated to the name field, which for LOGIN is login and for many entries is
 * empty.
 */
public enum PageViewURL {

	/**
	 * The three arguments map to name, group and url in that order. An empty string, as in
	 * LOGIN_IS_OUR_CUSTOMER just below, is stored as is, so getName and getGroup return an empty
	 * string rather than null for such entries.
	 */
	LOGIN("login", "main","http://api.example/api/users/sign_in.json"),
	// 用户是否是我们的用户
	LOGIN_IS_OUR_CUSTOMER("", "","http://api.example/api/users/is_our_customer.json"),
	// 登录/注册token获取
	LOGIN_TOKEN("token", "main","http://api.example/api/users/login_token.json"),
	// 验证码登录
	LOGIN_TOKEN_OVER("token", "main","http://api.example/api/users/login_token_captcha.json"),
	//用户退出
	LOGOUT("token", "main","http://api.example/api/users/sign_out.json"),
	//OAUTH客户端登录获取当前用户信息
	LOGIN_BY_TOKEN("", "main","http://api.example/api/users/login_in_by_token.json"),
	//极光推送的id
	JPUSH_ID("regist", "main","http://api.example/api/users/jpush_regist.json"),
	//取消极光id
	UNREGIST_JPUSH("unregist", "main","http://api.example/api/users/jpush_unregist.json"),
	
	//第三方登陆上线地址
	LOGIN_FROM_THIRD("", "","http://api.example/api/users/login_from_thirdparty.json"),
	//注册
	REGIST("regist", "main","http://api.example/api/users/sign_up.json"),
	//获取短信验证码
	CAPTCHA("captcha", "main","http://api.example/api/captcha.json"),
	//通用短信登陆
	COMMON_GET_TOKEN("captcha", "main","http://api.example/api/users/common_token_captcha.json"),
	//用户修改手机号,获取验证码
	BIND_PHONE_CAPTCHA("token", "main","http://api.example/api/users/bind_phone_captcha.json"),
	//用户修改手机号,验证原来手机号
	BIND_PHONE_GET_TOKEN("token", "main","http://api.example/api/users/bind_phone.json"),
	//用户修改手机号,最终绑定新的手机号
	BIND_PHONE_CERIFY_TOKEN("", "main","http://api.example/api/users/bind_phone_token.json"),
	// eagle 设置-验证
	TOKEN("token", "main","http://api.example/api/users/confirms/token.json"),
	//设置支付密码输入验证码的接口
	TOKEN_PAY("token", "main","http://api.example/api/wallets/reset_password/tokens.json"),
	//修改支付密码验证短信验证码
	TOKEN_PAY_OVER("token", "main","http://api.example/api/wallets/password/tokens.json"),
	//eagle 设置-验证
	TOKEN_OVER("token", "main","http://api.example/api/users/allow_time/confirmations.json"),
	//反馈修改密码——获取验证码
	TOKEN_PASSWORD("", "","http://api.example/api/users/reset_password/tokens.json"),
	//客户修改密码
	TOKEN_PASSWORD_OVER("token", "main","http://api.example/api/users/password/tokens.json"),
	// eagle 设置-提交
	TOKEN_CHECK("check", "main","http://api.example/api/users/confirmations/tokens.json"),
	//eagle 实名认证
	USER_REAL_NAME("commit", "nameBean","http://api.example/api/users/user_real_name_auth.json"),
	// eagle 实名认证
	USER_REAL_NAME_CURRENT("curr", "nameBean","http://api.example/api/users/by_user/current.json"),
	// eagle 上传头像
	UPLOAD_AVATAR("", "","http://api.example/api/avatars/user/current.json"),
	// eagle 获取当前用户钱包
	WALLET_CURRENT("", "","http://api.example/api/users/current_wallet.json"),
	// eagle 获取账户明细
	USER_ACCOUNT_DETAILS("", "","http://api.example/api/users/current_user_income.json"),
	//获取卡账户明细
	CARD_ACCOUNT_DETAILS("", "","http://api.example/api/bike_products/my_product_details.json"),
	// eagle 获取当前用户盾牌交易记录
	USER_CURRENT_GIVE_SHIELD("", "","http://api.example/api/users/current_gived_shields.json"),
	//获取用户送的盾牌用于展示
	USER_CURRENT_GIVE_SHIELD_SHOW("", "","http://api.example/api/users/kown_gived_shields.json"),

	// 用户获取车的相关信息
	CAR_INFO("", "car","http://api.example/api/cars/car_brands.json"),
	// 获取车子的品类
	CAR_INFO_CATEGORY("cate", "car","http://api.example/api/cars/by_car_brand/{id}.json"),
	// 提交车子的信息
	CAR_INFO_COMMIT("commit", "car","http://api.example/api/cars.json"),
	// 车子已成功认证
	CAR_INFO_ALREADY_SUCCESS("close", "car","http://api.example/api/cars/close/{id}.json"),
	// 获取用户的车辆认证信息
	CAR_INFO_CURRENT("curr", "car","http://api.example/api/cars/by_user/current.json"),
	// 修改用户的车辆认证信息
	CAR_INFO_MODIFY("modify", "car","http://api.example/api/cars/{id}.json"),
	//是否要据购买汽车的立减活动
	CAR_INFO_ACT("act", "car","http://api.example/api/activities/whether_shipping.json"),

	// eagle 修改密码
	MODIFY_PASSWORD("", "","http://api.example/api/users/password.json"),
	//设置登陆密码
	SET_PASSWORD("", "","http://api.example/api/users/set_password.json"),
	// eagle 修改密码
	MODIFY_NEW_PASSWORD("", "","http://api.example/api/users/new_password/tokens.json"),
	// eagle 修改密码 验证第一步
	MODIFY_PASSWORD_STEP("", "","http://api.example/api/users/validate_password/tokens.json"),
	// eagle 当前用户信息
	CURRENT_USER("", "","http://api.example/api/users/current.json"),
	// eagle共享车位的信息首页列表
	@Deprecated
	PARKING_AREAS("park_area", "park","http://api.example/api/parking_areas/search_parking_area.json"),
	// eagle共享车位推荐列表
	PARKING_AREAS_HOT("park_area_hot", "park","http://api.example/api/parking_areas/recommend_list.json"),
	// eagle 共享车位根据id获取数据
	PARKING_AREAS_ID("park_id", "park","http://api.example/api/parking_areas/{id}.json"),
	// 共享车位根据坐标搜索对应的停车场
	PARKING_AREAS_ALL("park_all", "park","http://api.example/api/parking_areas/search_all_parking_area.json"),
	// 共享车位spot列表
	SEARCH_MAP_ONLY_POINT("park_all", "park","http://api.example/api/parking_areas/search_map_only_point.json"),
	//城市列表
	ALL_CITY_LIST("park_all", "park","http://api.example/assistant/parking_areas/parking_area_all_city_list.json"),
	//共享自行车所有开通城市
	BIKE_ALL_CITY_LIST("park_all", "park","http://api.example/assistant/parking_areas/bike_station_all_city_list.json"),
	//热门城市列表
	HOT_CITY_LIST("park_all", "park","http://api.example/assistant/parking_areas/parking_area_hot_city_list.json"),
	//共享自行车热门城市列表
	BIKE_HOT_CITY_LIST("park_all", "park","http://api.example/assistant/parking_areas/bike_station_hot_city_list.json"),
	//运营商列表
	OPERATOR_LIST("park_all", "park","http://api.example/assistant/parking_areas/operator_list.json"),
	
    /**
     * Its name is start_pay and its group is park, while its path is under bike_piles. Anything
     * that sorts entries by group therefore places it with the parking entries, not with the bike
     * pile paths.
     */
    PARKING_START_PAY("start_pay", "park","http://api.example/api/bike_piles/start_pay.json"),
	
	// 共享车位自行车地图列表
	PARKING_AREAS_BIKE_ALL("park_bike_all", "park_bike","http://api.example/api/bike_stations/search_all_parking_area.json"),
	// 共享自行车车站修改版
	PARKING_AREAS_BIKE_STATIONS("park_bike_stations", "park_bike_stations","http://api.example/api/bike_stations/recommend_list.json"),
	// 获取所有自行车位地图
	BIKE_PARKING_AREAS_ALL("", "","http://api.example/api/bike_stations/search_all_parking_area.json"),
	// 充电停车场地图
	PARKING_MAP_ALL("park_all", "park","http://api.example/api/parking_areas/search_map_parking_area.json"),
	//充电停车场地图只有坐标点SPOT图
	PARKING_MAP_ONLY_POINT("park_all", "park","http://api.example/api/parking_areas/search_map_only_point.json"),
	// 充电停车场根据id获取包含电桩的停车场详情
	PARKING_MAP_BY_ID("park_all", "park","http://api.example/api/parking_areas/{id}.json"),
	// 充电停车场根据id获取自行车对应的停车场详情
	BIKE_PARKING_MAP_BY_ID("", "","http://api.example/api/bike_stations/{id}.json"),
	// 自行车停车场地图只有坐标点SPOT图
	BIKE_PARKING_MAP_ONLY_POINT("", "","http://api.example/api/bike_stations/search_map_only_point.json"),
	//eagle 对扫描接口进行验证
	CHECK_QRSCAN("check_qrscan", "charge","http://api.example/api/qr_codes/verify.json"),
	//对扫描共享自行车进行验证解锁
	CHECK_QRSCAN_BIKE("check_bike_qrscan", "charge","http://api.example/api/qr_codes/verify_bike.json"),
	//共享自行车付款
	CHECK_QRSCAN_BIKE_PAY("check_bike_pay_qrscan", "charge","http://api.example/api/qr_codes/verify_bike_pay.json"),
	// eagle 对扫描接口进行验证
	CHECK_QRSCAN_SALE("check_qrscan", "sale","http://api.example/api/qr_codes/recognition.json"),
	
	//验证自行车二维码
	CHECK_QRSCAN_BIKE_RECORD("check_qrscan_bike_record", "sale","http://api.example/api/charging_records/bike_processing_record.json"),
	
	//折扣包兑换
	EXCHANGE_QRSCAN_SALE("check_qrscan", "sale","http://api.example/api/promo_codes/exchange.json"),
	//折扣包兑换列表
	EXCHANGE_QRSCAN_SALE_LIST("check_qrscan", "sale","http://api.example/api/promo_codes/list.json"),
	
	//eagle 对扫描接口进行验证--折扣包
	CHECK_QRSCAN_CODE("check_qrscan", "sale","http://api.example/api/promo_codes/verify.json"),
	//输入电桩信息充值
	CHECK_PILE_NUM("check_pile", "charge","http://api.example/api/qr_codes/enter_pile_id.json"),
	// 验证当前是否有正在充电的车
	CHECK_IS_CHARING("check_charing", "charge","http://api.example/api/charging_records/processing_record.json"),
	//搜索未付款的记录
	CHECK_IS_SEARCH_NOPAY("check_charing", "charge","http://api.example/api/charging_records/search_nopay_record.json"),
	
	//判断第三方桩id是否已绑定电桩了
	CHECK_IS_PILE_ID("check_charing", "charge","http://api.example/api/charging_piles/check_third_party_pile_id.json"),
	
	// eagle 充电付款
	PAY_CHARGE("pay", "pay","http://api.example/api/orders.json"),
	// eagle 获取订单详情
	PAY_CHARGE_ORDER("pay", "pay","http://api.example/api/orders/to_pay.json"),
	// eagle 第一次开通支付密码
	PAY_OPEN("open", "pay","http://api.example/api/wallets/set_password.json"),
	// eagle 已有支付密码选择修改密码
	PAY_MOTIFY("notify", "pay","http://api.example/api/wallets/password.json"),
	// eagle 验证发送码——修改密码之前
	PAY_RESET("notify", "pay","http://api.example/api/wallets/new_password/tokens.json"),
	//验证
	PAY_MODIFY_STEP("notify", "pay","http://api.example/api/wallets/validate_password/tokens.json"),
	//关闭支付
	PAY_CLOSE("notify", "pay","http://api.example/api/wallets/close_password.json"),
	
	// eagle 获取盾牌充值相关信息列表
	RECHARGE_SHIELD_LIST("recharge", "pay","http://api.example/api/products/recharge_list.json"),
	// eagle 获取当前用户充值记录
	RECHARGE_RECODE("recharge", "pay","http://api.example/api/orders/recharge_records_by_user.json"),
	//获取某一条充电盾牌的记录
	RECHARGE_RECODE_SINGLE("recharge", "pay","http://api.example/api/orders/recharge_record_by_user.json"),
	// eagle 获取当前用户充电记录
	CHARGE_RECODES("recodes", "charge","http://api.example/api/charging_records/user_records.json"),
	// eagle 获取当前用户单一充电记录
	CHARGE_SINGLE("recodes", "charge","http://api.example/api/charging_records/id.json"),
	// eagle 开始充电
	CHARGE_START("charge", "charge","http://api.example/api/charging_piles/start_charge.json"),
	
	// eagle 开始充电
	CHARGE_CEC_START("charge_cec", "charge_cec","http://api.example/api/charging_piles/cec_start_charge.json"),
	
	//启动共享自行车
	CHARGE_BIKE("charge", "charge","http://api.example/api/bike_piles/start_charge.json"),
	//预约充电
	CHARGE_ON_TIME("charge", "charge","http://api.example/api/charging_piles/do_charge_on_time.json"),
	//取消预约充电
	
	CHARGE_ON_TIME_CANCEL("charge", "charge","http://api.example/api/charging_piles/cancel_charge_on_time.json"),
	// eagle 结束充电
	CHARGE_END("charge", "charge","http://api.example/api/charging_piles/stop_charge.json"),
	// eagle 结束充电
	CHARGE_CEC_END("charge_cec", "charge_cec","http://api.example/api/charging_piles/cec_stop_charge.json"),
	// eagle 当前的充电的数据
	CHARGE_CHARGING("charging", "charge","http://api.example/api/charging_records/processing_record.json"),
	//eagle 实时充电的读取
	CHARGE_REFRESH_CHARGING("charging", "charge","http://api.example/api/charging_records/real_time_record.json"),
	// 评论部分
	COMMENT_POST("", "","http://api.example/api/comments/message.json"),
	/**
	 * Shares the empty name and group of COMMENT_POST above, so the comment endpoints are told
	 * apart only by their constant and their url.
	 */
	COMMENT_LIST("", "","http://api.example/api/comments/all/by_parking_area.json"),
	/**
	 * Together with COMMENT_LIST and COMMENT_POST it forms the block under the comments heading.
	 * None of the three carries a group, so sorting by group lumps them with every other untagged
	 * entry.
	 */
	COMMENT_DETAIL("", "","http://api.example/api/comments/comment.json"),
	// eagle 版本升级
	SETTING_VERSION_UDPATE("", "","http://api.example/api/versions.json"),
	// eagle 极光推送提交寄存id
	PUT_REGIST_ID("", "","http://api.example/api/users/jpush_regist.json"),
	
	// eagle 我的订阅阅读记录储存
	PUT_COLUMN_ID("", "","http://api.example/api/users/save_column_record.json"),
	// eagle 我的订阅获取最近阅读记录
	GET_RECENT_VEIW("", "","http://api.example/api/users/current_user/read_column_records.json"),
	
	// eagle 最近去获取获取的订阅
	RECENT_SUBSCRIPT_BANNDER("vote", "poll","http://api.example/api/subscription_columns/recent_nine.json"),
	// eagle 获取活动
	ACTS_LIST("", "","http://api.example/api/activities/list_by_type.json"),
	// eagle 获取公告列表
	ANNOUNCE_LIST("", "","http://api.example/api/activities/list_by_announcements.json"),
	/**
	 * Sits between the announcement list and the single activity entry. The three activity list
	 * paths differ only in their list_by suffix (type, announcements, activities), while
	 * ACTS_SINGLE uses the {id} form instead.
	 */
	ACTIVITY_LIST("", "","http://api.example/api/activities/list_by_activities.json"),
	// eagle 获取活动单个
	ACTS_SINGLE("", "","http://api.example/api/activities/{id}.json"),
	// eagle 获取勾卡活动列表
	CARD_LIST("", "","http://api.example/api/gouka_records.json"),
	// eagle 获取勾卡活动单个
	CARD_SINGLE("", "","http://api.example/api/gouka_records/id.json"),
	//活动地区
	RODUCTS_AREAS("", "","http://api.example/api/areas/china_json.json"),
	//用户的地址
	ADDRESS_USER("", "","http://api.example/api/users/whether_consignees.json"),
	//添加用户的地址
	NEW_ADDRESS_USER("", "","http://api.example/api/users/add_shipping_address.json"),
	//商品列表
	PRODUCTS_LIST("", "","http://api.example/api/products/products_list.json"),
	
	//共享自行车商品列表
	BIKE_PRODUCTS_LIST("", "","http://api.example/api/products/bike_products_list.json"),
	
	//社区商铺列表列表
	COMMUNITY_LIST("", "","http://api.example/api/community_stores/list.json"),
	
	//社区商铺车位列表
	COMMUNITY_PARK_LIST("", "","http://api.example/api/community_stores/parking_area_list.json"),
	
	//详细的优惠券列表
	COUPON_LIST("", "","http://api.example/api/promo_coupons/list.json"),
	//详细的优惠券
	COUPON_DETAIL("", "","http://api.example/api/promo_coupons/detail.json"),
	//我的优惠券列表
	MY_COUPON_LIST("", "","http://api.example/api/promo_coupons/my_list.json"),
	//我的失效优惠券列表
	MY_COUPON_INVALID("", "","http://api.example/api/promo_coupons/my_invalid_list.json"),
	//我的优惠券详情
	MY_COUPON_DETAIL("", "","http://api.example/api/promo_coupons/my_detail.json"),
	//支付优惠券
	PAY_COUPON("", "","http://api.example/api/orders/pay_promo_coupon.json"),
	//我的商城订单列表
	MY_ORDERLIST("", "","http://api.example/api/orders/my_shopping_orders.json"),
	//商城订单详情地址
	MY_ORDER_DETAIL("", "","http://api.example/api/orders/my_shopping_order_detail.json"),
	//通过订单号获取订单详情
	ORDER_DETAIL_NO("", "","http://api.example/api/orders/my_shopping_order_detail_by_order_no.json"),
	
	//退款——展示需要退的券
	COUPON_REFUND("", "","http://api.example/api/promo_coupons/show_refund.json"),
	//退款——提交申请
	SUBMIT_APPLICATION("", "","http://api.example/api/promo_coupons/apply_for_refund.json"),
	//退款详情
	REFUND_DETAILS("", "","http://api.example/api/promo_coupons/my_refund_detail.json"),
	//推荐服务   获取第三方提供的服务
	RECOMMEND_SERVICE("", "","http://api.example/api/access_tripartites/list.json"),
	//推荐活动  获取推荐的活动
	RECOMMEND_ACTIVITIES("", "","http://api.example/api/activities/recommend_activities.json"),
	//消息列表
	MESSAGES_INFO("", "","http://api.example/api/messages/get_msg_by_code.json"),
	//ping++支付成功后请求
	PING_PAY_SUCCESS("", "","http://api.example/api/orders/paid_success.json"),
	//get 获取启动页
	START_PAGE("", "","http://api.example/api/start_pages/start_page.json"),
	//激活卡
	ACTIVE_CARD("", "","http://api.example/api/bike_products/do_active.json"),
	//os 我的共享自行车卡片
	MY_BIEK_CARD_LIST("", "","http://api.example/api/bike_products/my_bike_product.json"),
	//os 解绑卡
	UNBIND_CARD("", "","http://api.example/api/bike_products/unbinding_phone.json"),
	//os 激活后设置密码
	BIND_CARD_AFTER_ACTIVE("", "","http://api.example/api/bike_products/active_binding_phone.json"),
	//os 换绑获取对应电话号码
	BINDING_BIKE_CARD_BY_NUMBER("", "","http://api.example/api/bike_products/get_phone.json"),
	//os 换绑获取用户账号密码
	BINDING_BIKE_CARD("", "","http://api.example/api/bike_products/binding_phone.json"),
	//购买车票
	BUY_BUS_TICKET("", "","http://api.example/bus/bus_orders/buy_bus_ticket.json"),
	//获取电车对应的ID
	SEARCH_CAR_IDS("", "","http://api.example/api/parking_areas/search_all_parking_area_ids.json"),
	//获取自行车对应ID
	SEARCH_BIKE_IDS("", "","http://api.example/api/bike_stations/search_all_parking_area_ids.json"),
	//强制停止充电
	STOP_CHARGE_FORCE("", "","http://api.example/api/charging_piles/stop_charge_force.json"),
	//自由停车点
	PARKING_FREE("", "","http://api.example/api/parking_areas/search_map_only_point_free.json"),
	//充电停车点
	PARKING_FORCHANGE("", "","http://api.example/api/parking_areas/search_map_only_point_forchange.json"),
	//自由停车点
	BIKE_PARKING_FREE("", "","http://api.example/api/bike_stations/search_map_only_point_free.json"),
	//充电停车点
	BIKE_PARKING_FORCHANGE("", "","http://api.example/api/bike_stations/search_map_only_point_forchange.json"),
	//上线版版本第三方链接
	THIRD_LOGIN("", "","http://api.example/api/versions/third_party_login_conf.json"),
	//折扣包列表
	DISCOUNT_PACKAGE_LIST("", "","http://api.example/api/discount_packages/list.json"),
	//我的折扣包列表
	MY_DISCOUNT_PACKAGE_LIST("", "","http://api.example/api/discount_packages/my_list.json"),
	//配送地址
	CONSIGNEE_LIST("", "","http://api.example/api/users/consignee_list.json"),
	//购买折扣包
	DISCOUNT_PACKAGE_PAY("", "","http://api.example/api/discount_packages/pay_discount_package.json"),
	//获取当前的汽车折扣包是否默认支付
	CAR_CHARGE_DEFAULT_PAY("", "","http://api.example/api/discount_packages/wether_default_car_pay.json"),
	//获取汽车支付列表
	CAR_CHARGE_PAY_LIST("", "","http://api.example/api/discount_packages/my_car_pay_list.json"),
	//获取当前的自行车折扣包是否默认支付
	BIKE_CHARGE_DEFAULT_PAY("", "","http://api.example/api/discount_packages/wether_default_bike_pay.json"),
	//获取自行车支付列表
	BIKE_CHARGE_PAY_LIST("", "","http://api.example/api/discount_packages/my_bike_pay_list.json"),
	//用户购买套餐后的成功信息
	BUY_DISCOUNT_PACKAGE_SUCCESS("", "","http://api.example/api/discount_packages/my_discount_package_detail.json"),
	//PUT 设置默认地址
	SET_DEFAULT_ADDRESS("", "","http://api.example/api/users/set_whether_consignee_default.json"),
	//GET 公司列表
	COMPANY_LIST("", "","http://api.example/gongsi/users/firm_list.json"),
	//POST 公司登录
	COMPANY_LOGIN("", "","http://api.example/gongsi/users/sign_in_firm.json"),
	//获取我的充电信息
	COMPANY_CHARGE_INFO("", "","http://api.example/gongsi/users/my_charge_info.json"),
	//获取公司充电记录列表
	COMPANY_CHARGING_LIST("", "","http://api.example/gongsi/users/my_charging_list.json"),
	//获取公司信息
	COMPANY_INFO("", "","http://api.example/gongsi/users/firm_info.json"),
	//公司停车场列表
	COMPANY_PARK_LIST("", "","http://api.example/gongsi/users/parking_areas_for_current_firm.json"),
	//约定套餐列表
	CONTRACT_PACKAGE_LIST("", "","http://api.example/api/contract_packages/list.json"),
	//购买人签署合同并支付账单
	SIGN_CONTRACT("", "","http://api.example/api/contract_packages/sign_contract.json"),
	//个人签署约定合同列表
	MY_SIGN_CONTRACT_LIST("", "","http://api.example/api/contract_packages/my_contract_list.json"),
	//个人约定协议与套餐询问是否自动续
	CONTRACT_WETHER_AUTO_RENEW("", "","http://api.example/api/contract_packages/auto_renew.json"),
	//个人约定的套餐列表
	CONTRACT_MY_CONTRACT_PACKAGE_LIST("", "","http://api.example/api/contract_packages/my_package_list.json"),
	//个人约定的账单列表
	CONTRACT_MY_CONTRACT_BILL_LIST("", "","http://api.example/api/contract_packages/my_package_bill_list.json"),
	//约定套餐下单支付
	CONTRACT_MY_CONTRACT_BILL_PAY("", "","http://api.example/api/contract_packages/pay_bill.json"),
	//获取首页活动数量
	GET_ACTIVITY_FREQUENCY("", "","http://api.example/api/versions/get_activity_frequency.json");

	/**
	 * Mutable, not final: setName replaces it on the shared constant. Many constants hold the same
	 * value, for example token or park_all, so this field cannot pick out a single constant.
	 */
	private String name;
	/**
	 * Coarse tag such as main, car, park, charge or pay, or the empty string for untagged entries.
	 * Like name, it is shared by many constants and can be changed through setGroup.
	 */
	private String group;
	/**
	 * Endpoint as written in the constant, {id} placeholders included. It is not unique:
	 * PARKING_AREAS_ID and PARKING_MAP_BY_ID have identical urls, as do JPUSH_ID and
	 * PUT_REGIST_ID, and CHECK_IS_CHARING and CHARGE_CHARGING.
	 */
	private String url;
	/**
	 * Not set by the constructor, so it is null for every constant until setGenUrl stores a value.
	 * After that the value stays on the shared constant until it is replaced.
	 */
	private String genUrl;

	/**
	 * Enum constructors run once per constant when the class initializes, in declaration order.
	 * This one stores the three arguments without any check for null or empty and leaves genUrl at
	 * its default of null.
	 */
	private PageViewURL(String name, String group,String url) {
		this.name = name;
		this.group = group;
		this.url = url;
	}

	/**
	 * Replaces the default enum string, which would be the constant identifier, so string
	 * concatenation and logging show the three fields instead. valueOf still matches only the
	 * identifier, so the output of this method cannot be passed back to it to find the constant.
	 */
	@Override
	public String toString() {
		// genUrl is left out of the result. A null field prints as null, and an empty one leaves
		// nothing after its label. COMMENT_POST yields name:,group:,url: followed by its url,
		// while LOGIN yields name:login,group:main,url: followed by its url.
		return "name:" + name + ",group:" + group + ",url:" + url;
	}

	/**
	 * Returns the name field, not Enum.name(). For LOGIN_IS_OUR_CUSTOMER this is the empty string,
	 * while name() gives LOGIN_IS_OUR_CUSTOMER.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Writes the shared constant, so every later getName and toString on it, anywhere in the
	 * program, sees the new value. The declared value comes back only if it is set again
	 * explicitly.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the url as stored. For entries such as CAR_INFO_MODIFY or ACTS_SINGLE the text still
	 * holds {id}, because nothing in this enum replaces it.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Same sharing as setName: the new url replaces the declared one for all users of this
	 * constant until the class is loaded again or the url is set once more.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Group tag as declared or as last set through setGroup. It is empty for every entry declared
	 * with an empty second argument, such as CURRENT_USER.
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Moving a constant to another group here affects every caller that reads the group
	 * afterwards, and toString reflects the change immediately.
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Independent of url: changing the url through setUrl leaves this value as it was. Reading it
	 * before any setGenUrl call on this constant returns null.
	 */
	public String getGenUrl() {
		return genUrl;
	}

	/**
	 * Stores any string, null included. The value is not tied to url or to its {id} placeholder,
	 * and the last call wins for every reader of the constant.
	 */
	public void setGenUrl(String genUrl) {
		this.genUrl = genUrl;
	}
}
