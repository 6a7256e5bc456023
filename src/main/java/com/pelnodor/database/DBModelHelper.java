/*
 * Adds CRUD for one model class on top of the shared DatabaseHelper. getInstance keeps one helper
 * per Class in a static map. Each helper holds a prototype of the model, built by reflection, and
 * hands it the table name and the conversions between rows and models. Queries are built by string
 * concatenation and walk the cursor by index. close only closes the cursor; the database from the
 * shared helper stays open.
 */
package com.pelnodor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnodor.utils.CDLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * per model class helper (class extends BaseDBModel) that adds database
 * crud operations
 */
@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class DBModelHelper<T> implements SqliteModelInter
{
	// Read once when this class is first loaded; if no DatabaseHelper exists by then, this stays
	// null for the whole process.
	private static DatabaseHelper dh = DatabaseHelper.getInstance();
	private BaseDBModel bmodel;

	private static HashMap<Class, DBModelHelper> map = new HashMap<Class, DBModelHelper>();

	private DBModelHelper(Class model)
	{
		try
		{
			// Needs a public no-argument constructor; if that fails, bmodel stays null and later
			// calls throw NullPointerException.
			bmodel = (BaseDBModel) model.newInstance();
		} catch (InstantiationException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings({})
	public static DBModelHelper getInstance(Class model)
	{
		if (map.get(model) == null)
		{
			map.put(model, new DBModelHelper(model));
		}
		return map.get(model);
	}

	public void close(SQLiteDatabase db, Cursor cursor)
	{
		if (cursor != null)
		{
			cursor.close();
		}
	}

	@Override
	public long inser(BaseDBModel model)
	{
		ContentValues values = model2ContentValues(model);
		SQLiteDatabase db = dh.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected.
		long id = db.insert(model.getTableName(), null, values);

		close(db, null);
		return id;

	}

	@Override
	public boolean inser(List<? extends BaseDBModel> list)
	{
		boolean flag = false;
		SQLiteDatabase db = dh.getWritableDatabase();
		try
		{
			// An exception skips setTransactionSuccessful, so endTransaction rolls back every
			// insert and false is returned. A row rejected with -1 does not throw, so the others
			// still commit.
			db.beginTransaction();
			for (final BaseDBModel model : list)
			{
				ContentValues values = model2ContentValues(model);
				db.insert(model.getTableName(), null, values);
			}
			db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			db.endTransaction();
			close(db, null);
		}

		return flag;
	}

	@Override
	public boolean delete(int id)
	{
		SQLiteDatabase db = dh.getWritableDatabase();
		// Returns true whatever the number of deleted rows, including none.
		db.delete(getTableName(), "_id=" + id, null);
		close(db, null);
		return true;
	}

	@Override
	public BaseDBModel get(int id)
	{
		BaseDBModel model = null;
		SQLiteDatabase db = null;
		db = dh.getReadableDatabase();
		String sql = "select * from " + getTableName() + " where _id=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		// moveToFirst is false for an empty result, so model stays null.
		if (cursor != null && cursor.moveToFirst()
				&& cursor.getCount() != 0)
		{
			model = cursor2Model(cursor);
		}
		close(db, cursor);
		return model;
	}

	@Override
	public List<T> list()
	{

		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = null;
		db = dh.getReadableDatabase();
		String sql = "select * from " + getTableName();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst())
		{
			int count = cursor.getCount();
			for (int i = 0; i < count; i++)
			{
				T p = null;
				cursor.moveToPosition(i);
				p = (T) cursor2Model(cursor);
				list.add(p);
			}
		}
		close(db, cursor);
		return list;
	}

	@Override
	public List<T> rawList(String sql)
	{

		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = null;
		db = dh.getReadableDatabase();

		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst())
		{
			int count = cursor.getCount();
			for (int i = 0; i < count; i++)
			{
				T p = null;
				cursor.moveToPosition(i);
				p = (T) cursor2Model(cursor);
				list.add(p);
			}
		}
		close(db, cursor);
		return list;
	}

	@Override
	public List<BaseDBModel> rawList(String sql, int page, int pagesize)
	{
		List<BaseDBModel> list = new ArrayList<BaseDBModel>();
		SQLiteDatabase db = null;
		db = dh.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql + " limit " + pagesize + " offset "
				+ (page - 1) * pagesize, null);
		CDLog.debug("sql=" + sql + " limit " + pagesize + " offset "
				+ (page - 1) * pagesize);
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst())
		{
			int count = cursor.getCount();
			for (int i = 0; i < count; i++)
			{
				cursor.moveToPosition(i);
				BaseDBModel model = cursor2Model(cursor);
				list.add(model);
			}
		}
		close(db, cursor);
		return list;
	}

	@Override
	public boolean rawDelete(String where)
	{
		SQLiteDatabase db = dh.getWritableDatabase();
		// where is raw SQL; a null where deletes every row of the table.
		db.delete(getTableName(), where, null);
		close(db, null);
		return true;
	}

	public BaseDBModel cursor2Model(Cursor cursor)
	{
		return bmodel.cursor2Model(cursor);
	}

	public ContentValues model2ContentValues(BaseDBModel model)
	{
		return bmodel.model2ContentValues(model);
	}

	public String getTableName()
	{
		return bmodel.getTableName();
	}

	// Uses the caller's database and opens no transaction of its own, so it can run inside
	// DatabaseHelper.onCreate through the listener. Each model converts itself, and an exception
	// stops the loop, keeping the rows inserted before it.
	public static void inser(List<? extends BaseDBModel> list, SQLiteDatabase db)
	{
		try
		{
			for (final BaseDBModel model : list)
			{
				ContentValues cv = model.model2ContentValues(model);
				db.insert(model.getTableName(), null, cv);

			}
		} catch (Exception e)
		{
			e.printStackTrace();

		}
	}

	@Override
	public void updateSql(String sql)
	{
		SQLiteDatabase db = dh.getWritableDatabase();
		db.execSQL(sql);
		close(db, null);
	}

	public Cursor rawQuery(String sql)
	{
		SQLiteDatabase db = dh.getReadableDatabase();
		// The caller owns the returned cursor and must close it.
		return db.rawQuery(sql, null);
	}

	@Override
	public SQLiteDatabase rawDBWithTransation(boolean isWrite)
	{
		// Returns the shared database; the caller begins and ends any transaction itself.
		return isWrite ? dh.getWritableDatabase() : dh.getReadableDatabase();
	}

	@Override
	public void updateTable(BaseDBModel model)
	{
		SQLiteDatabase db = dh.getWritableDatabase();
		// Updates the row whose _id equals getCursorId(), using the model's own conversion rather
		// than the prototype's.
		db.update(model.getTableName(), model.model2ContentValues(model),
				"_id=" + model.getCursorId(), null);
		close(db, null);
	}
}
