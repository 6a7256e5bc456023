/*
 * Stores push messages in one SQLite table in message.db. Each message is one row holding user,
 * message id, title, content, extras, receive time and a read flag. One helper per process comes
 * from getInstance. Every read goes through query, which orders rows newest first and maps them
 * back to NotificationInfo. The update methods change the read flag either by row id or for a
 * whole user.
 */
package com.alterex.eagle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alterex.eagle.model.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息的本地库：JPushReceiver 收到的每条消息存一行，消息列表按用户分页读出，
 * 已读状态也记在这里。
 */
public class MessageDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "message.db";
	private static final int DB_VERSION = 1;
	/**
	 * The table that onCreate creates; every method here reads or writes only this table.
	 */
	private static final String TABLE = "notification_info";

	private static MessageDBHelper instance;

	public static synchronized MessageDBHelper getInstance(Context context) {
		if (instance == null) {
			// Uses the application context so the cached helper holds no screen.
			instance = new MessageDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	private MessageDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, msg_id TEXT, "
				+ "title TEXT, content TEXT, extras TEXT, receive_time INTEGER, is_read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 保存一条推送消息（未读）
	 */
	public void saveNotificationInfo(NotificationInfo info) {
		ContentValues values = new ContentValues();
		values.put("user_id", info.getUser_id());
		values.put("msg_id", info.getMsgId());
		values.put("title", info.getTitle());
		values.put("content", info.getContent());
		values.put("extras", info.getExtraStr());
		values.put("receive_time", info.getReceiveTime());
		values.put("is_read", info.isRead() ? 1 : 0);
		long id = getWritableDatabase().insert(TABLE, null, values);
		// insert returns -1 when it fails, so the info then carries id -1.
		info.setId((int) id);
	}

	/**
	 * 按推送的消息 id 取一条，没有时返回 null
	 */
	public NotificationInfo selectByMsgId(String msgId) {
		// When several rows share the same message id, the newest one is returned.
		List<NotificationInfo> list = query("msg_id = ?", new String[] { String.valueOf(msgId) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 某用户的消息，新的在前；page 从 0 开始，每页 pageSize 条
	 */
	public List<NotificationInfo> selectPageLimit(int userId, int page, int pageSize) {
		// The limit is "offset,count": page 2 with pageSize 10 gives "20,10", which is rows 21 to
		// 30 in newest-first order.
		return query("user_id = ?", new String[] { String.valueOf(userId) }, (page * pageSize) + "," + pageSize);
	}

	/**
	 * 最近 30 天收到的消息
	 */
	public List<NotificationInfo> selectRecentlyMonth() {
		// The 30L keeps the product a long: 30 days is 2,592,000,000 ms, more than an int can
		// hold.
		long monthAgo = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
		return query("receive_time >= ?", new String[] { String.valueOf(monthAgo) }, null);
	}

	public int updateInfoRead(boolean read, int id) {
		ContentValues values = new ContentValues();
		values.put("is_read", read ? 1 : 0);
		return getWritableDatabase().update(TABLE, values, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 把某用户的消息全部标为已读
	 */
	public int updateInfoAllReaded(int userId) {
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		return getWritableDatabase().update(TABLE, values, "user_id = ?", new String[] { String.valueOf(userId) });
	}

	/**
	 * 某用户是否还有未读消息
	 */
	public boolean hasNoReadMsg(int userId) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + TABLE + " WHERE user_id = ? AND is_read = 0",
				new String[] { String.valueOf(userId) });
		try {
			// True when the user has at least one row with is_read 0.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public int deleteByReceiveTime(String receiveTime) {
		// Removes every row with exactly that receive time, whatever its user.
		return getWritableDatabase().delete(TABLE, "receive_time = ?", new String[] { receiveTime });
	}

	private List<NotificationInfo> query(String selection, String[] args, String limit) {
		List<NotificationInfo> list = new ArrayList<NotificationInfo>();
		Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null,
				"receive_time DESC, _id DESC", limit);
		try {
			while (cursor.moveToNext()) {
				NotificationInfo info = new NotificationInfo();
				info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				info.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
				info.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
				info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				info.setContent(cursor.getString(cursor.getColumnIndex("content")));
				info.setExtras(cursor.getString(cursor.getColumnIndex("extras")));
				info.setReceiveTime(cursor.getLong(cursor.getColumnIndex("receive_time")));
				info.setRead(cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
