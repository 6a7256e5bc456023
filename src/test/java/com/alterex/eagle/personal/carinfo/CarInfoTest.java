/*
 * Registers a car through the car form and follows it into the car show screen, whose review state
 * comes from the test backend. In the first test the plate is approved, with a gift dialog and
 * owner offers; in the second it is refused with a reason, then edited and sent again. Both tests
 * share fill, which picks list entries, types the fields and feeds back a licence photo built by
 * picture() as a picker result. After each review, the user stored by UserUtils is read back, so
 * the saved state is checked as well as the screen.
 */
package com.alterex.eagle.personal.carinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.account.AccountCase;
import com.alterex.eagle.activities.ActsAgreeAct2;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A car registered with brand, model, plate and licence photo, its review state and the gift for it. */
public class CarInfoTest extends AccountCase {

    @Test
    public void carIsRegisteredReviewedAndRewarded() throws Exception {
        login("13900000000", "abc123");
        // The form opens with no extras, i.e. as a new car.
        CarInfoAct form = start(CarInfoAct.class, null);
        click(form, R.id.btn_save_carinfo);
        // Saving an empty form shows that the model is the first field checked.
        assertEquals("请选择车型", toast());
        String car = fill(form, "A12345");
        // The province prefix depends on the grid entry fill chose, so it is read back rather than
        // assumed.
        String province = this.<TextView>view(form, R.id.tv_show_province).getText().toString();
        click(form, R.id.btn_save_carinfo);
        // A successful save closes the form and opens the show screen in its pending state.
        waitUntil("saved", form::isFinishing);
        CarInfoShowAct pending = next(CarInfoShowAct.class);
        waitUntil("pending", () -> view(pending, R.id.ll_progressing).isShown());
        // The plate is shown as province prefix plus typed plate, e.g. prefix followed by A12345.
        assertEquals(province + "A12345", this.<TextView>view(pending, R.id.tv_plate).getText().toString());
        assertEquals(car, this.<TextView>view(pending, R.id.tv_car_show).getText().toString());

        // the Mine tab opens the car again later: reviewed, approved, and the gift for it
        Bundle extras = new Bundle();
        extras.putString("flags", "carinfo");
        // This second show screen loads the reviewed state afresh instead of reusing the pending
        // one.
        CarInfoShowAct approved = start(CarInfoShowAct.class, extras);
        waitUntil("approved", () -> view(approved, R.id.ll_comfirm_success).isShown());
        // The gift dialog can appear after the approved layout, so the wait also requires its
        // award text view to exist.
        waitUntil("gift", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_register_award) != null);
        assertEquals("5盾", ((TextView) dialog().findViewById(R.id.tv_register_award)).getText().toString());
        // Approval must also reach the user saved in shared preferences, not just the screen.
        assertEquals("已通过", UserUtils.loadUserFromSp().getCar().state);

        // an owner offer's agreement: 查看协议 downloads it (the progress shows meanwhile), then opens it
        ListView offers = view(approved, R.id.ll_activity_list);
        waitUntil("owner offers", () -> offers.getAdapter() != null && offers.getAdapter().getCount() > 0);
        // Row 0 is built straight from the adapter, since the list may not have laid out its
        // children yet.
        TextView link = offers.getAdapter().getView(0, null, offers).findViewById(R.id.tv_activity_ment);
        assertEquals("《车主专享洗车活动协议》", link.getText().toString());
        link.performClick();
        ActsAgreeAct2 agreement = next(ActsAgreeAct2.class);
        view(agreement, R.id.btn_open_pdf).performClick();
        // Checked right after the tap, while the download is still running and before the button
        // text changes.
        assertTrue(view(agreement, R.id.number_progress_bar).isShown());
        waitUntil("downloaded", () -> "打开协议".contentEquals(this.<TextView>view(agreement, R.id.btn_open_pdf).getText()));
        click(agreement, R.id.btn_open_pdf);
        // Once downloaded, the same button starts a viewer intent instead of downloading again.
        Intent open = shadowOf(agreement).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        // The file behind the intent's URI must begin with the PDF header, so real content was
        // saved.
        assertTrue(new String(Files.readAllBytes(new File(open.getData().getPath()).toPath())).startsWith("%PDF-"));
    }

    /** Picks the first brand and model and a plate province, types the plate and hands in a licence photo; returns the car's label. */
    private String fill(CarInfoAct form, String plate) throws Exception {
        click(form, R.id.tv_car_cate);
        ListView brands = view(form, R.id.lv_car_categary);
        // Brands arrive asynchronously; a click before the adapter exists would do nothing.
        waitUntil("brands", () -> brands.getAdapter() != null && brands.getAdapter().getCount() > 0);
        shadowOf(brands).performItemClick(0);
        ListView models = view(form, R.id.lv_car_cate_name);
        waitUntil("models", () -> models.isShown() && models.getAdapter() != null);
        // Models show only after a brand is chosen, hence the wait on visibility as well as the
        // adapter.
        shadowOf(models).performItemClick(0);
        click(form, R.id.tv_show_province);
        // Grid position 8 is picked; the caller reads the resulting label instead of relying on it
        // here.
        shadowOf((GridView) view(form, R.id.gv_province)).performItemClick(8);
        click(form, R.id.btn_confirm_p);
        type(form, R.id.tv_car_plate, plate);
        type(form, R.id.tv_car_engine, "ENG123456");
        type(form, R.id.tv_car_recognition, "VIN1234567");
        click(form, R.id.btn_save_carinfo);
        // The photo is checked after all text fields, so this save is refused only for the missing
        // licence.
        assertEquals("请上传行驶证照片", toast());
        click(form, R.id.ll_upload_driver);
        click(form, R.id.relative_chose_photo);
        // Choosing a photo starts a picker; its intent is answered with RESULT_OK and the URI of a
        // generated PNG, as a gallery would.
        Intent pick = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // The label after both picks is returned so the show screen's car text can be compared
        // with it.
        return this.<TextView>view(form, R.id.tv_car_cate).getText().toString();
    }

    @Test
    public void refusedCarShowsTheReasonAndGoesBackToReviewAfterEditing() throws Exception {
        login("13900000000", "abc123");
        CarInfoAct form = start(CarInfoAct.class, null);
        // An all-digit plate is sent; the refusal and its reason below come from the review state.
        fill(form, "123456");
        click(form, R.id.btn_save_carinfo);
        next(CarInfoShowAct.class);
        Bundle extras = new Bundle();
        extras.putString("flags", "carinfo");
        CarInfoShowAct refused = start(CarInfoShowAct.class, extras);
        waitUntil("refused", () -> view(refused, R.id.ll_failed).isShown());
        // The reason text is shown as returned with the refused state.
        assertEquals("车牌号格式不正确", this.<TextView>view(refused, R.id.tv_failed_about).getText().toString());
        click(refused, R.id.gl_txt_right);
        CarInfoAct edit = next(CarInfoAct.class);
        // The edit form comes back filled with the stored plate.
        assertEquals("123456", this.<TextView>view(edit, R.id.tv_car_plate).getText().toString());
        type(edit, R.id.tv_car_plate, "B54321");
        // the stored licence loads in the background (the placeholder img_n_bg meanwhile): saving before it shows is refused
        waitUntil("the licence", () -> !shadowOf(((BitmapDrawable) this.<ImageView>view(edit, R.id.iv_drive_upload).getDrawable())
                .getBitmap()).getDescription().contains("img_n_bg"));
        click(edit, R.id.btn_save_carinfo);
        waitUntil("sent again", edit::isFinishing);
        assertEquals("车辆信息保存成功", toast());
        next(CarInfoShowAct.class);
        // The second review runs after the edit, so the stored user is polled rather than the
        // screen.
        waitUntil("reviewed again and approved", () -> "已通过".equals(UserUtils.loadUserFromSp().getCar().state));
        assertEquals("B54321", UserUtils.loadUserFromSp().getCar().plate);
    }

    /**
     * Writes a 200 by 140 solid blue PNG into the cache directory, overwriting any earlier
     * licence.png.
     */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        Bitmap picture = Bitmap.createBitmap(200, 140, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
