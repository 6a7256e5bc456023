/*
 * Logs in, posts a comment with one JPEG photo to station 1, then walks the screens that show it:
 * the station page's link to all comments, the full comment list, the photo viewer and its report
 * action, and the reply screen a notification opens. The list must reach exactly three rows and
 * show a reply text that is never posted here, so two comments, one with the operator's reply,
 * must already be on the backend.
 */
package com.alterex.eagle.comment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ListView;

import com.alterex.eagle.PageViewURL;
import com.alterex.eagle.R;
import com.alterex.eagle.adapter.comment.CommentListAct;
import com.alterex.eagle.details.ErrorCommitAct;
import com.alterex.eagle.details.NewParkDetailsAct;
import com.alterex.eagle.personal.scancharge.ChargeCase;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertTrue;

/** A station's comments with their photos and the operator's replies. */
public class CommentListActTest extends ChargeCase {

    @Test
    public void readCommentsPhotosAndReplies() {
        login("13800000000", "123456");
        // A 40x30 bitmap compressed to JPEG at quality 90 gives real image bytes, which are sent
        // Base64-encoded as file_data.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // file_name and file_data are parallel arrays with one entry per photo; the content text
        // is what the list must show later.
        call(PageViewURL.COMMENT_POST, true, "parking_area_id", 1, "information_score", 5, "entrance_score", 5,
                "navigation_score", 4, "content", "夜里也有空位", "file_name", new Object[] {"night.jpg"},
                "file_data", new Object[] {Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT)});

        // the station's page, as an order's detail opens it, shows the latest comments
        NewParkDetailsAct park = open(NewParkDetailsAct.class,
                new Intent().setFlags(1638).putExtra("id", 1).putExtra("search_input_bike", 1));
        // Comments load asynchronously, so the link is clicked only once its text is on the page.
        waitUntil("the comments", () -> texts(park).contains("查看更多评论"));
        click(park, "查看更多评论");
        CommentListAct all = next(CommentListAct.class);
        ListView list = view(all, R.id.lv_comment_list);
        // Footer views are subtracted because the adapter's count includes them; 3 is the posted
        // comment plus the two already on the backend.
        waitUntil("all comments", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        StringBuilder rows = new StringBuilder();
        // Rows are built straight from the adapter with no recycled view, so their text is read
        // even for rows not laid out on screen.
        for (int i = 0; i < 3; i++) rows.append(texts(list.getAdapter().getView(i, null, list))).append(" / ");
        String shown = rows.toString();
        // Passing the joined rows as the message prints every row's text if the check fails.
        assertTrue(shown, shown.contains("夜里也有空位") && shown.contains("充电速度很快，车位充足") && shown.contains("感谢您的支持"));

        // its photo opens large, and can be reported
        waitUntil("the rows", () -> list.getChildCount() > 0);
        // The photo grid sits inside the first laid-out row; item 0 is its first photo.
        GridView pics = first(list.getChildAt(0), GridView.class);
        pics.performItemClick(null, 0, 0);
        CommentImageAct image = next(CommentImageAct.class);
        // Tapping the large image must start the error report screen.
        click(image, R.id.curr_image);
        started(ErrorCommitAct.class);

        // a reply notification opens its comment
        CommentDetailActivity reply = open(CommentDetailActivity.class, new Intent().putExtra("edconstants.extra.message.what", 1));
        waitUntil("the replied comment", () -> texts(reply).contains("感谢您的支持"));
        assertTrue(texts(reply).contains("充电速度很快，车位充足"));
    }
}
