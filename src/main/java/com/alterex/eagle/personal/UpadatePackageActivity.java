package com.alterex.eagle.personal;

/**
 * 修改套餐：MyPackagesActivity 的右上按钮打开它，页面即 ChangePackageActivity（修改优惠包月的支付方式）
 */
public class UpadatePackageActivity extends ChangePackageActivity {
}
