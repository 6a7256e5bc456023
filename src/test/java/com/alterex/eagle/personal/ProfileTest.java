package com.alterex.eagle.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.alterex.eagle.R;
import com.alterex.eagle.account.AccountCase;
import com.alterex.eagle.tools.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job C1: the profile hub, a new avatar from a picture file and a new nickname. */
public class ProfileTest extends AccountCase {

    @Test
    public void avatarFromPictureAndNicknameAreSaved() throws Exception {
        login("13800000000", "123456");
        NickNameAct profile = start(NickNameAct.class, null);
        click(profile, R.id.ib_change_nick);
        ChangeNickAct nick = next(ChangeNickAct.class);
        type(nick, R.id.et_nick_input, "Tommy");
        click(nick, R.id.btn_save_nick);
        waitUntil("nickname saved", nick::isFinishing);
        assertEquals("Tommy", UserUtils.loadUserFromSp().getNick_name());

        // the avatar: the gallery hands back a picture file, the system's crop hands back its bitmap
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String before = UserUtils.loadUserFromSp().getAvatar();
        click(profile, R.id.iv_avater);
        click(profile, R.id.relative_chose_photo);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(crop.getData().getPath())));
        waitUntil("avatar uploaded", () -> !before.equals(UserUtils.loadUserFromSp().getAvatar()));
    }
}
