/*
 * Exercises the MessageDBHelper singleton against the test context's database by inserting,
 * paging, deleting, updating and querying notification records. The tests share that database, and
 * no test creates the exact rows it asserts on. The asserted counts therefore depend on rows
 * already stored, for example by testSaveNotificationInfo or earlier runs.
 */
package com.alterex.eagle.junit;

import android.test.AndroidTestCase;
import android.util.Log;

import com.alterex.eagle.db.MessageDBHelper;
import com.alterex.eagle.model.NotificationInfo;

import java.util.List;
import java.util.Random;

public class MessageDBTest extends AndroidTestCase {

    private String TAG = "MessageDBTest";

    public void testCreateDB() {
    }

    /**
     * Inserts 100 records whose title and content end with the loop index (0 to 99), each with a
     * random read flag from a fresh Random.
     */
    public void testSaveNotificationInfo() {
        for (int i = 0; i < 100; i++) {
            NotificationInfo info = new NotificationInfo();
            info.setTitle("junit测试" + i);
            info.setContent("junit测试插入数据" + i);
            info.setRead(new Random().nextBoolean());
            MessageDBHelper.getInstance(getContext()).saveNotificationInfo(info);
        }
    }

    public void testSelectPageLimit() {
        // Only logs the rows returned for arguments 52, 0 and 10, with no assertion, so it passes
        // unless the call throws.
        List<NotificationInfo> records = MessageDBHelper.getInstance(getContext()).selectPageLimit(52, 0, 10);
        for (int i = 0; i < records.size(); i++) {
            Log.d(TAG, records.get(i).toString());
        }
    }

    public void testSelectRecentlyMonth() {
        List<NotificationInfo> records = MessageDBHelper.getInstance(getContext()).selectRecentlyMonth();
        for (int i = 0; i < records.size(); i++) {
            Log.d(TAG, records.get(i).toString());
        }
    }

    public void testDelete() {
        int count = MessageDBHelper.getInstance(getContext()).deleteByReceiveTime("0");
        // Passes only if exactly two stored rows match receive time "0", so it depends on prior
        // data.
        assertEquals(2, count);
    }

    // update  信息已读
    public void testUpdateInfoRead() {
        int count = MessageDBHelper.getInstance(getContext()).updateInfoRead(true, 1);
        assertEquals(1, count);
    }

    public void testUpdateInfoAllReaded() {
        int count = MessageDBHelper.getInstance(getContext()).updateInfoAllReaded(52);
        // Passes whenever the update reports at least one affected row, whatever the exact count.
        assertEquals(true, count != 0);
    }

    public void testHasNoReadMsg() {
        boolean hasNoReadMsg = MessageDBHelper.getInstance(getContext()).hasNoReadMsg(52);
        // Expects hasNoReadMsg to return false for 52.
        assertEquals(false, hasNoReadMsg);
    }


}
