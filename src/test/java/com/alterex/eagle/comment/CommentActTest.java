/*
 * Signs in, writes a 40×30 JPEG into the public Pictures folder so the photo picker has one image,
 * and opens CommentAct for park 1. Submitting before any score is given only shows a toast. After
 * the three ratings and the text are set, the photo is chosen in PhotoPickerActivity and its
 * result is handed back to the comment screen. The second submit opens CommentSucessAct, whose
 * dialog announces the reward. The wallet balance and the stored comment are then read back from
 * the API.
 */
package com.alterex.eagle.comment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.personal.scancharge.ChargeCase;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rate and comment on a station with a photo from the picker, then the gifted shields. */
public class CommentActTest extends ChargeCase {

    @Test
    public void commentWithAPhoto() throws Exception {
        login("13800000000", "123456");
        // a photo on the phone
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures folder may not exist in the test's storage, so it is created before the
        // file is written.
        pictures.mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "pile.jpg"))) {
            // JPEG at quality 90; the try-with-resources block closes the stream so the file is
            // complete before the picker reads it.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        CommentAct comment = open(CommentAct.class, new Intent().putExtra("edconstants.extra.message.what", 1)
                .putExtra("park_name", "人民广场充电站").putExtra("bikeOrcar", "car"));
        waitUntil("the station", () -> texts(comment).contains("人民广场充电站"));
        // every score is needed before it goes
        click(comment, R.id.gl_txt_right);
        // The comment is not sent while any of the three ratings is missing.
        assertEquals("请为每一项打分", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.rb_info_size)).setRating(5);
        ((RatingBar) comment.findViewById(R.id.rb_inner_size)).setRating(4);
        ((RatingBar) comment.findViewById(R.id.rb_navi_size)).setRating(3);
        ((EditText) comment.findViewById(R.id.et_comm_content)).setText("车位充足，充电很快");
        GridView photos = (GridView) comment.findViewById(R.id.noScrollgridview);
        photos.performItemClick(null, 0, 0);
        click(comment, R.id.relative_chose_photo);
        // The previous click must have started the picker; its intent is kept for delivering the
        // result.
        Intent pick = started(PhotoPickerActivity.class);
        PhotoPickerActivity picker = open(PhotoPickerActivity.class, pick);
        GridView grid = first(picker.getWindow().getDecorView(), GridView.class);
        // Position 0 is the only photo in the folder, the one written above.
        grid.performItemClick(null, 0, 0);
        click(picker, "完成");
        // The picker's outcome is returned to the comment screen against the pick intent, as the
        // framework would do on finishing.
        result(comment, pick, picker);
        idleFor(300);
        click(comment, R.id.gl_txt_right);
        Intent done = started(CommentSucessAct.class);
        CommentSucessAct success = open(CommentSucessAct.class, done);
        waitUntil("the gifted shields", () -> dialogTexts().contains("评价奖励"));
        assertTrue(dialogTexts().contains("1盾"));
        // The wallet balance must include the one shield given as the reward.
        assertEquals("101.00", call(PageViewURL.WALLET_CURRENT, false).optString("shield"));
        // The comment is read back for parking_area_id 1, the park the screen was opened for.
        JSONObject posted = call(PageViewURL.COMMENT_LIST, false, "parking_area_id", 1);
        assertEquals("车位充足，充电很快", posted.optString("content"));
        // 3 is the value given to rb_navi_size, so each rating must be sent under its own field.
        assertEquals(3, posted.optInt("navigation_score"));
        // One photo was picked, so one must be attached.
        assertEquals(1, posted.optJSONArray("message_photos").length());
    }
}
