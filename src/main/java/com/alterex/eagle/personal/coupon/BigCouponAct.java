/*
 * Full-screen view that draws a coupon's consumer code as a 2D code bitmap, or shows a placeholder
 * image when the code is null or empty. Tapping the root layout or pressing back closes it with
 * the same arise and vanish transition.
 */
package com.alterex.eagle.personal.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.alterex.eagle.R;
import com.alterex.eagle.tools.UIUtils;

public class BigCouponAct extends Activity implements View.OnClickListener {

    private String consumer_code;
    private ImageView iv_coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_coupon);
        Bundle bundle = getIntent().getExtras();
        // Requires the launching intent to carry extras; the code itself may be absent, which the
        // check below handles.
        consumer_code = bundle.getString("edconstants.coupon.code.extra");
        iv_coupon = (ImageView) findViewById(R.id.iv_coupon);
        try {
            if (consumer_code != null && !consumer_code.isEmpty() && !consumer_code.equals("")) {
                iv_coupon.setImageBitmap(UIUtils.Create2DCode(consumer_code));
            } else {
                iv_coupon.setImageResource(R.drawable.img_n_bg);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
        findViewById(R.id.rl_big_coup).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.activity_arise, R.anim.activity_vanish);
                break;

            default:
                break;
        }
        // After finish() and the transition, the key event still goes to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        finish();
        overridePendingTransition(R.anim.activity_arise, R.anim.activity_vanish);
    }

}
