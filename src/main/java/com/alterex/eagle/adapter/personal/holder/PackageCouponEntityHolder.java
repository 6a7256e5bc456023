/*
 * Fills one row that shows a coupon or gift entry of a package, in one of seven display modes. The
 * constructor fixes the mode (flag), whether the row holds a coupon or a gift (isCoupon), and an
 * extra status string. assingDatasAndEvents then casts the bound object to the bean type that mode
 * expects and writes tvCoupon. Modes 1 and 5 also show tvCouponDetails and wire it to open a
 * coupon detail screen or an image dialog. Every other mode hides that button, and the two views
 * are injected by the matching view binding.
 */
package com.alterex.eagle.adapter.personal.holder;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alterex.eagle.R;
import com.alterex.eagle.base.BaseHolder;
import com.alterex.eagle.model.BuyPackageSuccessBean;
import com.alterex.eagle.model.ContractPackageListBean;
import com.alterex.eagle.model.DiscountPackageList;
import com.alterex.eagle.model.Orders;
import com.alterex.eagle.service.CouponDetailActivity;
import com.alterex.eagle.tools.DialogUtils;
import com.alterex.eagle.tools.UIUtils;

public class PackageCouponEntityHolder extends BaseHolder {
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.tv_coupon_details)
    TextView tvCouponDetails;
    private boolean isCoupon;
    private int flag;
    /**
     * Read only by the gift branch of mode 3, where it is shown in parentheses after the name.
     */
    private String state;

    /**
     * All three settings are fixed here and read on every bind, so one holder instance always
     * renders in a single mode.
     */
    public PackageCouponEntityHolder(Activity context, boolean isCoupon, int flag, String state) {
        super(context);
        this.isCoupon = isCoupon;
        this.flag = flag;
        this.state = state;
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.item_package_coupon_entity_view;
    }

    // flag picks the bean type and how the entry is shown; isCoupon picks coupon or gift bean
    @Override
    public void assingDatasAndEvents(final Activity context, Object bean) {
        // Mode 1 renders DiscountPackageList beans with a remaining count and a visible details
        // button, and it leaves the text color as it was.
        if (flag == 1) {
            tvCouponDetails.setVisibility(View.VISIBLE);
            if (isCoupon) {
                // The cast fixes the expected bean type; passing any other object throws
                // ClassCastException at bind time.
                final DiscountPackageList.ItemsBean.DiscountPackagePromoCouponsBean data = (DiscountPackageList.ItemsBean.DiscountPackagePromoCouponsBean) bean;
                // At a count of 0 the plain text ends in the given-out suffix. Otherwise the text
                // is parsed as HTML so the count appears in a colored font: for example, a count
                // of 3 ends the text with a colored part reading 剩3.
                if (data.suosheng_shumu == 0) {
                    tvCoupon.setText(UIUtils.getString(R.string.card_present_shield1) + data.etc + "(赠完)");
                } else {
                    tvCoupon.setText(Html.fromHtml(UIUtils.getString(R.string.card_present_shield1) + data.etc + "(<font color='#4bae4f'>剩" + data.suosheng_shumu + "</font>)"));
                }
                // The listener captures data, and each bind replaces the previous listener, so a
                // click always acts on the latest bound bean.
                tvCouponDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Coupons whose promo_coupon_shenhe equals "yes" only get a toast. Others
                        // open CouponDetailActivity with promo_coupon_id under extra.coupon.what
                        // and flags set to coupon.
                        if (data.promo_coupon_shenhe.equals("yes")) {
                            UIUtils.showToastSafe(R.string.taocan_coupon_not_look);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra.coupon.what", data.promo_coupon_id);
                            bundle.putString("flags", "coupon");
                            UIUtils.startActivity(context, CouponDetailActivity.class, false, bundle);
                        }

                    }
                });

            } else {
                final DiscountPackageList.ItemsBean.DiscountPackageGiftsBean data = (DiscountPackageList.ItemsBean.DiscountPackageGiftsBean) bean;
                if (data.suosheng_shumu == 0) {
                    tvCoupon.setText(UIUtils.getString(R.string.card_present_shield1) + data.etc + "(赠完)");
                } else {
                    tvCoupon.setText(Html.fromHtml(UIUtils.getString(R.string.card_present_shield1) + data.etc + "(<font color='#4bae4f'>剩" + data.suosheng_shumu + "</font>)"));
                }
                // Gift details open a dialog with the gift image's org_url instead of a detail
                // screen.
                tvCouponDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.showEntityDialog(context, data.img_url.org_url);

                    }
                });
            }
        } else if (flag == 2) {
            // Mode 2 hides the details button and shows stock by text color alone: text_color plus
            // the given-out suffix at 0, pile_yellow otherwise, with no count shown.
            tvCouponDetails.setVisibility(View.GONE);
            if (isCoupon) {
                DiscountPackageList.ItemsBean.DiscountPackagePromoCouponsBean data = (DiscountPackageList.ItemsBean.DiscountPackagePromoCouponsBean) bean;
                if (data.suosheng_shumu == 0) {
                    tvCoupon.setTextColor(UIUtils.getResources().getColor(R.color.text_color));
                    tvCoupon.setText("赠送" + data.etc + "(赠完)");
                } else {
                    tvCoupon.setTextColor(UIUtils.getResources().getColor(R.color.pile_yellow));
                    tvCoupon.setText("赠送" + data.etc);
                }

            } else {
                DiscountPackageList.ItemsBean.DiscountPackageGiftsBean data = (DiscountPackageList.ItemsBean.DiscountPackageGiftsBean) bean;
                if (data.suosheng_shumu == 0) {
                    tvCoupon.setTextColor(UIUtils.getResources().getColor(R.color.text_color));
                    tvCoupon.setText("赠送" + data.etc + "(赠完)");
                } else {
                    tvCoupon.setTextColor(UIUtils.getResources().getColor(R.color.pile_yellow));
                    tvCoupon.setText("赠送" + data.etc);
                }
            }

        } else if (flag == 3) {
            // Modes 3 and 4 read order and purchase-result beans, always in yellow, and show only
            // the name. The coupon branch of mode 3 appends a fixed suffix, while its gift branch
            // appends state.
            tvCouponDetails.setVisibility(View.GONE);

            tvCoupon.setTextColor(UIUtils.getResources().getColor(R.color.pile_yellow));
            if (isCoupon) {
                Orders.Order.DiscountPackageBean.DiscountPackagePromoCouponsBean data = (Orders.Order.DiscountPackageBean.DiscountPackagePromoCouponsBean) bean;
                tvCoupon.setText("赠送：" + data.name + "(已赠送)");

            } else {
                // Both branches cast to the same promo coupon type, so the bean passed in must be
                // of that type even when isCoupon is false, or the cast throws.
                Orders.Order.DiscountPackageBean.DiscountPackagePromoCouponsBean data = (Orders.Order.DiscountPackageBean.DiscountPackagePromoCouponsBean) bean;

                tvCoupon.setText("赠送：" + data.name + "(" + state + ")");
            }

        } else if (flag == 4) {
            tvCouponDetails.setVisibility(View.GONE);
            tvCoupon.setTextColor(UIUtils.getResources().getColor(R.color.pile_yellow));
            if (isCoupon) {
                BuyPackageSuccessBean.ItemsBean.DiscountPackagePromoCouponsBean data = (BuyPackageSuccessBean.ItemsBean.DiscountPackagePromoCouponsBean) bean;

                tvCoupon.setText("赠送：" + data.name);

            } else {
                BuyPackageSuccessBean.ItemsBean.DiscountPackagePromoCouponsBean data = (BuyPackageSuccessBean.ItemsBean.DiscountPackagePromoCouponsBean) bean;

                tvCoupon.setText("赠送：" + data.name);
            }
        } else if (flag == 5) {
            // Mode 5 mirrors mode 1 for ContractPackageListBean items: it reads desc and left_qty,
            // takes the coupon id from related_id and gates on in_review.
            tvCouponDetails.setVisibility(View.VISIBLE);
            if (isCoupon) {
                final ContractPackageListBean.ItemsBean.CouponsBean data = (ContractPackageListBean.ItemsBean.CouponsBean) bean;
                if (data.left_qty == 0) {
                    tvCoupon.setText(UIUtils.getString(R.string.card_present_shield1) + data.desc + "(赠完)");
                } else {

                    tvCoupon.setText(Html.fromHtml(UIUtils.getString(R.string.card_present_shield1) + data.desc + "(<font color='#4bae4f'>剩" + data.left_qty + "</font>)"));

                }
                tvCouponDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (data.in_review.equals("yes")) {
                            UIUtils.showToastSafe(R.string.taocan_coupon_not_look);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra.coupon.what", data.related_id);
                            bundle.putString("flags", "coupon");
                            UIUtils.startActivity(context, CouponDetailActivity.class, false, bundle);
                        }

                    }
                });


            } else {
                final ContractPackageListBean.ItemsBean.GiftsBean data = (ContractPackageListBean.ItemsBean.GiftsBean) bean;
                if (data.left_qty == 0) {
                    tvCoupon.setText(UIUtils.getString(R.string.card_present_shield1) + data.desc + "(赠完)");
                } else {
                    tvCoupon.setText(Html.fromHtml(UIUtils.getString(R.string.card_present_shield1) + data.desc + "(<font color='#4bae4f'>剩" + data.left_qty + "</font>)"));

                }
                tvCouponDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.showEntityDialog(context, data.img_url.org_url);

                    }
                });
            }
        } else if (flag == 6) {
            // Mode 6 formats text like mode 5 but hides the details button and sets no click
            // listener.
            tvCouponDetails.setVisibility(View.GONE);
            if (isCoupon) {
                ContractPackageListBean.ItemsBean.CouponsBean data = (ContractPackageListBean.ItemsBean.CouponsBean) bean;
                if (data.left_qty == 0) {
                    tvCoupon.setText(UIUtils.getString(R.string.card_present_shield1) + data.desc + "(赠完)");
                } else {
                    tvCoupon.setText(Html.fromHtml(UIUtils.getString(R.string.card_present_shield1) + data.desc + "(<font color='#4bae4f'>剩" + data.left_qty + "</font>)"));
                }

            } else {
                ContractPackageListBean.ItemsBean.GiftsBean data = (ContractPackageListBean.ItemsBean.GiftsBean) bean;
                if (data.left_qty == 0) {
                    tvCoupon.setText(UIUtils.getString(R.string.card_present_shield1) + data.desc + "(赠完)");
                } else {
                    tvCoupon.setText(Html.fromHtml(UIUtils.getString(R.string.card_present_shield1) + data.desc + "(<font color='#4bae4f'>剩" + data.left_qty + "</font>)"));
                }

            }
        } else if (flag == 7) {
            // Mode 7 takes a plain String bean and shows it unchanged in yellow. Any flag outside
            // 1 to 7 leaves both views untouched.
            tvCouponDetails.setVisibility(View.GONE);
            String data = (String) bean;
            tvCoupon.setTextColor(UIUtils.getColor(R.color.pile_yellow));
            tvCoupon.setText(data);

        }
    }
}
