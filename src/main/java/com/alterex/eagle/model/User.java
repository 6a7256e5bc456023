/*
 * A mutable bean for one account's profile, flags and counters: callers fill it field by field
 * through the setters and read it back through the getters. Numbers and flags are primitives, so
 * an unset one reads as 0 or false, not as null. String and object fields stay null until they are
 * set. Some fields, such as real_name, sex, lock and nameBean, are only written through this
 * class.
 */
package com.alterex.eagle.model;

/**
 * 登录用户：UserUtils / CompanyUserUtils 从 SharedPreferences 里的 JSON 逐项读出再 set 进来。
 * any 为 true 表示未登录（匿名）用户。
 */
public class User extends BaseViewModel {

	/**
	 * A fixed serialVersionUID keeps a serialized User readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 2108461735529371944L;

	/**
	 * Defaults to false, so a newly built User counts as logged in until setAny(true) is called.
	 */
	private boolean any;
	private int id;
	private String auth_token;
	private String phone;
	private String login_name;
	private String nick_name;
	private String real_name;
	private String sex;
	// 钱包余额（数字字符串）
	private String shield;
	/**
	 * Both password fields are booleans, so each holds only a yes-or-no flag, never the password
	 * text.
	 */
	private boolean password;
	private boolean pay_password;
	private String from_thirdparty;
	private String identity_type;
	private String type;
	private String sign_in_count;
	private String is_initpwd;
	/**
	 * create_at and update_at are long, unlike the int timestamps in ParkingFree, so values beyond
	 * the int range fit here.
	 */
	private long create_at;
	private long update_at;
	/**
	 * Each counter defaults to 0 until its setter runs, so a count that was never set reads as
	 * zero, not as missing.
	 */
	private int sum_record;
	private int pmc_refunding_count;
	private int pmc_using_count;
	private int pmc_created_count;
	private int ka_submitted_count;
	private int my_products_count;
	private int bill_unpaid_count;
	/**
	 * lock is an int, not a boolean; this class stores the value without reading meaning into it.
	 */
	private int lock;
	private String avatar;
	private String local_avatar;
	private CarInfoShow.UserCar car;
	private UserRealNameShow.ItemsBean nameBean;
	// 企业用户所属公司
	public CompanyList.ItemsBean gongsi;

	public boolean isAny() {
		return any;
	}

	public void setAny(boolean any) {
		this.any = any;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuth_token() {
		return auth_token;
	}

	public void setAuth_token(String auth_token) {
		this.auth_token = auth_token;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getShield() {
		return shield;
	}

	public void setShield(String shield) {
		this.shield = shield;
	}

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

	public boolean isPay_password() {
		return pay_password;
	}

	public void setPay_password(boolean pay_password) {
		this.pay_password = pay_password;
	}

	public String getFrom_thirdparty() {
		return from_thirdparty;
	}

	public void setFrom_thirdparty(String from_thirdparty) {
		this.from_thirdparty = from_thirdparty;
	}

	public void setIdentity_type(String identity_type) {
		this.identity_type = identity_type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSign_in_count(String sign_in_count) {
		this.sign_in_count = sign_in_count;
	}

	public void setIs_initpwd(String is_initpwd) {
		this.is_initpwd = is_initpwd;
	}

	public void setCreate_at(long create_at) {
		this.create_at = create_at;
	}

	public void setUpdate_at(long update_at) {
		this.update_at = update_at;
	}

	public int getSum_record() {
		return sum_record;
	}

	public void setSum_record(int sum_record) {
		this.sum_record = sum_record;
	}

	public int getPmc_refunding_count() {
		return pmc_refunding_count;
	}

	public void setPmc_refunding_count(int pmc_refunding_count) {
		this.pmc_refunding_count = pmc_refunding_count;
	}

	public int getPmc_using_count() {
		return pmc_using_count;
	}

	public void setPmc_using_count(int pmc_using_count) {
		this.pmc_using_count = pmc_using_count;
	}

	public int getPmc_created_count() {
		return pmc_created_count;
	}

	public void setPmc_created_count(int pmc_created_count) {
		this.pmc_created_count = pmc_created_count;
	}

	public int getKa_submitted_count() {
		return ka_submitted_count;
	}

	public void setKa_submitted_count(int ka_submitted_count) {
		this.ka_submitted_count = ka_submitted_count;
	}

	public int getMy_products_count() {
		return my_products_count;
	}

	public void setMy_products_count(int my_products_count) {
		this.my_products_count = my_products_count;
	}

	public int getBill_unpaid_count() {
		return bill_unpaid_count;
	}

	public void setBill_unpaid_count(int bill_unpaid_count) {
		this.bill_unpaid_count = bill_unpaid_count;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}

	public String getAvatar() {
		return avatar;
	}

	// 未设头像时显示的图（旧版 account.UserUtils 用）
	public int getDefaultAvatarId() {
		// Always returns the same drawable id, whatever avatar or local_avatar hold, so callers
		// decide when to use it.
		return com.alterex.eagle.R.drawable.user_icon_big;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLocal_avatar() {
		return local_avatar;
	}

	public void setLocal_avatar(String local_avatar) {
		this.local_avatar = local_avatar;
	}

	public CarInfoShow.UserCar getCar() {
		return car;
	}

	public void setCar(CarInfoShow.UserCar car) {
		this.car = car;
	}

	public void setNameBean(UserRealNameShow.ItemsBean nameBean) {
		this.nameBean = nameBean;
	}

	/**
	 * gongsi is also public, so code can read or replace it directly without these accessors.
	 */
	public CompanyList.ItemsBean getGongsi() {
		return gongsi;
	}

	public void setGongsi(CompanyList.ItemsBean gongsi) {
		this.gongsi = gongsi;
	}

	/**
	 * 账号被锁时服务器在 "lock_message" 里给出的弹框内容
	 */
	public static class LockMessageBean extends BaseViewModel {

		/**
		 * A fixed serialVersionUID keeps the nested bean readable on its own when serialized.
		 */
		private static final long serialVersionUID = -5190346771022365816L;

		/**
		 * The four fields are public and have no accessors; all four are plain strings, null until
		 * filled.
		 */
		public String title;
		public String message;
		public String left_btn;
		public String right_btn;
	}
}
