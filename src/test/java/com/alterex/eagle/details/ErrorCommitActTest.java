/*
 * Builds the extras a tapped comment photo passes to the image viewer, opens the viewer directly,
 * and follows its title-bar button to the station's error report. The form's title, its photo
 * chooser panel opening and closing, and a commit that leaves the screen open are then checked.
 */
package com.alterex.eagle.details;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.TextView;

import com.alterex.eagle.R;
import com.alterex.eagle.account.AccountCase;
import com.alterex.eagle.comment.CommentImageAct;
import com.alterex.eagle.model.CommentItems;
import com.alterex.eagle.model.ParkBatt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** From a comment's photo to the error report of its station (a form only: its commit sends nothing). */
public class ErrorCommitActTest extends AccountCase {

    @Test
    public void photoOfACommentOpensTheStationsErrorReport() {
        // the bundle the park's comment tab builds for a tapped photo
        ParkBatt.ParkItem park = new ParkBatt.ParkItem();
        // Only the park's id and name are set; the name must become the report's title.
        park.id = 1;
        park.name = "人民广场站";
        CommentItems.Comment comment = new CommentItems.Comment();
        CommentItems.Comment.CommPic photo = new CommentItems.Comment.CommPic();
        photo.org_url = "http://api.example/img/comment-1.png";
        comment.message_photos = new ArrayList<>();
        comment.message_photos.add(photo);
        Bundle extras = new Bundle();
        // position 0 selects the first entry of message_photos, which holds the one photo.
        extras.putInt("position", 0);
        extras.putSerializable("edconstants.extra.arround", comment);
        extras.putSerializable("edconstants.extra", park);
        CommentImageAct viewer = Robolectric.buildActivity(CommentImageAct.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentImageAct.class).putExtras(extras)).setup().get();

        // The viewer's right title button opens the report for the park passed in the extras.
        click(viewer, R.id.gl_right);
        ErrorCommitAct report = next(ErrorCommitAct.class);
        assertEquals("人民广场站", this.<TextView>view(report, R.id.gl_title).getText().toString());
        // The panel holding the photo choices starts hidden.
        assertFalse(view(report, R.id.ll_whole_view).isShown());
        // getGlobalVisibleRect returns true when some part of the button is on screen.
        assertTrue(view(report, R.id.btn_commit_error).getGlobalVisibleRect(new Rect())); // on screen, below the form
        click(report, R.id.iv_chose_pics);
        assertTrue(view(report, R.id.btn_photo).isShown());
        click(report, R.id.btn_cancel);
        // 600 ms lets the panel finish closing before its visibility is checked.
        idleFor(600);
        assertFalse(view(report, R.id.ll_whole_view).isShown());
        click(report, R.id.btn_commit_error);
        // Commit leaves the form open.
        assertFalse(report.isFinishing());
    }
}
