/*
 * Signs a user in through AccountCase, opens the profile hub NickNameAct and follows each flow
 * into the screen it starts. Outcomes are checked in the user stored by UserUtils, in list
 * adapters, or in backend state read through AccountProbe. Screens opened for a result are built
 * from the intent the hub or form started, and their result code and intent are fed back with
 * receiveResult. Backend.stop() makes a submission fail.
 */
package com.alterex.eagle.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.account.AccountCase;
import com.alterex.eagle.model.AddressList;
import com.alterex.eagle.personal.card.DeliveryAddressAct;
import com.alterex.eagle.personal.card.PcdListAct;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import backend.AccountProbe;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile hub, avatar and nickname, binding a phone, real-name certification, delivery addresses. */
public class ProfileTest extends AccountCase {

    @Test
    public void avatarFromPictureAndNicknameAreSaved() throws Exception {
        login("13800000000", "123456");
        NickNameAct profile = profile().get();
        click(profile, R.id.ib_change_nick);
        ChangeNickAct nick = next(ChangeNickAct.class);
        type(nick, R.id.et_nick_input, "Tommy");
        click(nick, R.id.btn_save_nick);
        waitUntil("nickname saved", nick::isFinishing);
        assertEquals("Tommy", UserUtils.loadUserFromSp().getNick_name());

        // the avatar: the gallery hands back a picture file, the system's crop hands back its bitmap
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // Any decodable picture will do: a 60 by 60 red PNG written to the cache directory plays
        // the gallery's file.
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The old avatar is kept so the final wait detects any change rather than a specific
        // value.
        String before = UserUtils.loadUserFromSp().getAvatar();
        click(profile, R.id.iv_avater);
        click(profile, R.id.relative_chose_photo);
        // Choosing a photo starts an ACTION_PICK intent, and its answer, the file's Uri, is
        // delivered by hand.
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked file makes the hub start the system crop, which is answered with the bitmap
        // decoded from the crop intent's data path under the "data" extra.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(crop.getData().getPath())));
        // The upload is asynchronous, and any new avatar value ends the wait.
        waitUntil("avatar uploaded", () -> !before.equals(UserUtils.loadUserFromSp().getAvatar()));
    }

    @Test
    public void nicknameOfTheFullLengthReplacesTheOldOne() {
        login("13800000000", "123456");
        click(profile().get(), R.id.ib_change_nick);
        ChangeNickAct nick = next(ChangeNickAct.class);
        // the whole old nickname selected and typed over
        EditText input = view(nick, R.id.et_nick_input);
        // Replacing the Editable from index 0 to its full length swaps the whole old nickname in
        // one step; all six characters must then be saved, none cut.
        input.getText().replace(0, input.length(), "汤姆汤姆汤姆");
        click(nick, R.id.btn_save_nick);
        waitUntil("nickname saved", nick::isFinishing);
        assertEquals("汤姆汤姆汤姆", UserUtils.loadUserFromSp().getNick_name());
    }

    @Test
    public void weChatUserBindsAPhoneBySmsCode() throws Exception {
        loginWithWeChat("wx-openid-7", "微信用户");
        NickNameAct profile = profile().get();
        // A WeChat login carries no phone, so the hub shows the unbound label.
        assertEquals("未绑定手机号", this.<TextView>view(profile, R.id.tv_not_binding_phone).getText().toString());
        click(profile, R.id.rl_go_bind_phone);
        Intent bindIntent = shadowOf(profile).getNextStartedActivity();
        // The bind screen is built from the intent the hub started, so its result can be passed
        // back to the hub afterwards.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();
        type(bind, R.id.et_tel_num, "13600000001");
        type(bind, R.id.et_pic_token, imageCode());
        click(bind, R.id.btn_get_code);
        waitUntil("sms sent", () -> backend.smsCode("13600000001") != null);
        type(bind, R.id.et_token_input, backend.smsCode("13600000001"));
        click(bind, R.id.btn_login);
        waitUntil("bound", bind::isFinishing);
        // The hub receives the bind screen's result and shows the new number from it.
        shadowOf(profile).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        // The number is masked down to its first three and last four digits, so 13600000001 shows
        // as 136****0001.
        assertEquals("136****0001", this.<TextView>view(profile, R.id.tv_user_account).getText().toString());
        assertEquals("13600000001", UserUtils.loadUserFromSp().getPhone());
    }

    @Test
    public void realNameIsSubmittedReviewedAndRewarded() {
        login("13900000000", "abc123");
        ActivityController<NickNameAct> hub = profile();
        NickNameAct profile = hub.get();
        TextView state = view(profile, R.id.tv_real_name);
        // The label first reads 去认证, meaning the account has no certification record yet.
        waitUntil("no record yet", () -> "去认证".equals(state.getText().toString()));
        click(profile, R.id.rl_real_name_certification);
        // The hub is paused and stopped as leaving it would, so restarting it later makes it look
        // the state up again.
        hub.pause().stop();
        NameCertificationActivity cert = next(NameCertificationActivity.class);
        waitUntil("form", () -> view(cert, R.id.rl_begin_real).isShown());
        type(cert, R.id.et_real_name, "张三");
        type(cert, R.id.et_id_number, "11010519491231002X");
        click(cert, R.id.btn_commit);
        // The in-review panel shows right after commit, before the request returns.
        assertTrue(view(cert, R.id.rl_certificationing).isShown());
        // AccountProbe reads the backend's record for this phone; "submitted" means the request
        // arrived.
        waitUntil("submitted", () -> "submitted".equals(AccountProbe.realName("13900000000")));
        cert.finish();
        hub.restart().resume();
        // At the next lookup after restart, the backend already reports the review as passed.
        waitUntil("passed at the next look", () -> "认证成功".equals(state.getText().toString()));

        // Opening certification again after a pass shows the success panel and then a gift dialog
        // worth 2盾.
        NameCertificationActivity again = start(NameCertificationActivity.class, null);
        waitUntil("passed", () -> view(again, R.id.rl_success).isShown());
        waitUntil("gift", () -> dialog() != null && dialog().isShowing());
        assertEquals("2盾", ((TextView) dialog().findViewById(R.id.tv_register_award)).getText().toString());
    }

    @Test
    public void aRealNameSubmissionThatFailsGivesTheFormBack() {
        login("13900000000", "abc123");
        click(profile().get(), R.id.rl_real_name_certification);
        NameCertificationActivity cert = next(NameCertificationActivity.class);
        waitUntil("form", () -> view(cert, R.id.rl_begin_real).isShown());
        type(cert, R.id.et_real_name, "张三");
        type(cert, R.id.et_id_number, "11010519491231002X");
        // With the backend stopped, the commit request fails.
        Backend.stop();
        click(cert, R.id.btn_commit);
        waitUntil("the form back", () -> view(cert, R.id.rl_begin_real).isShown());
        // The failure restores the form: the commit button shows and the in-review panel is
        // hidden.
        assertTrue(view(cert, R.id.btn_commit).isShown() && !view(cert, R.id.rl_certificationing).isShown());
        EditText id = view(cert, R.id.et_id_number);
        assertEquals("11010519491231002X", id.getText().toString());
        // The ID field keeps what was typed and is editable again.
        assertTrue(id.isFocusableInTouchMode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cert).getResultCode()); // not "submit"
    }

    @Test
    public void addressIsAddedWithTheAreaPickerAndChosen() {
        login("13800000000", "123456");
        NickNameAct profile = profile().get();
        click(profile, R.id.rl_address);
        AddressManageActivity list = next(AddressManageActivity.class);
        ListView rows = view(list, R.id.lv_address_manage);
        // Even a user without addresses gets three rows, and clicking an empty row opens the add
        // screen.
        waitUntil("empty rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        addAddress(list, rows, 0, "李四", "上海");
        addAddress(list, rows, 1, "王五", "北京");
        shadowOf(rows).performItemClick(0); // the first becomes the default again
        waitUntil("default", () -> ((AddressList.ItemsBean) rows.getAdapter().getItem(0)).whether_default);

        // an order screen asks to choose: the other address comes back to it
        Bundle extras = new Bundle();
        // Passing an address id puts the screen in choosing mode, where a row click returns that
        // row instead of opening an editor.
        extras.putInt("id", ((AddressList.ItemsBean) rows.getAdapter().getItem(1)).id);
        AddressManageActivity choose = start(AddressManageActivity.class, extras);
        ListView choices = view(choose, R.id.lv_address_manage);
        waitUntil("addresses", () -> choices.getAdapter() != null && choices.getAdapter().getItem(1) != null);
        shadowOf(choices).performItemClick(0);
        assertTrue(choose.isFinishing());
        assertEquals(10011, shadowOf(choose).getResultCode());
        // Row 0 held 李四, so the clicked row's item comes back, not the one whose id was passed in.
        assertEquals("李四", ((AddressList.ItemsBean) shadowOf(choose).getResultIntent().getSerializableExtra("extra.card.address")).name);
    }

    /**
     * Adds one address through the empty row `row`. It fills recipient and phone, picks the area
     * in PcdListAct, fills the street and saves, then checks the name listed in that row.
     */
    private void addAddress(AddressManageActivity list, ListView rows, int row, String name, String province) {
        shadowOf(rows).performItemClick(row);
        DeliveryAddressAct add = next(DeliveryAddressAct.class);
        type(add, R.id.et_recipient, name);
        type(add, R.id.et_tel, "13912345678");
        click(add, R.id.tv_pcd);
        Intent pcdIntent = shadowOf(add).getNextStartedActivity();
        PcdListAct pcd = Robolectric.buildActivity(PcdListAct.class, pcdIntent).setup().get();
        ListView areas = view(pcd, R.id.lv_province);
        // Three levels are picked in turn on the same list. Only the province is matched by name,
        // and for 上海 the last row containing it is clicked. When a level is null, or nothing
        // matches, `at` stays 0 and the first entry is taken.
        for (String level : new String[] {province, null, null}) {
            int at = 0;
            for (int i = 0; level != null && i < areas.getAdapter().getCount(); i++) {
                if (String.valueOf(areas.getAdapter().getItem(i)).contains(level)) at = i;
            }
            shadowOf(areas).performItemClick(at);
        }
        // The area picker's result is handed back to the address form by hand.
        shadowOf(add).receiveResult(pcdIntent, shadowOf(pcd).getResultCode(), shadowOf(pcd).getResultIntent());
        type(add, R.id.et_address, "人民路1号");
        click(add, R.id.bt_continue);
        waitUntil("saved", add::isFinishing);
        // The list reloads after the form finishes, so the check waits until that row has an item.
        waitUntil("listed", () -> rows.getAdapter().getItem(row) != null);
        assertEquals(name, ((AddressList.ItemsBean) rows.getAdapter().getItem(row)).name);
    }
}
