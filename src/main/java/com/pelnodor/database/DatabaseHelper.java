/*
 * Singleton SQLiteOpenHelper that builds and upgrades its tables from a list of model classes
 * passed on first creation. onCreate and onUpgrade each create an instance of every class by
 * reflection, call its onCreate() or onUpgrade(int, int), and run the returned SQL in one
 * transaction. The listener gets the fresh database inside the same transaction. DBModelHelper
 * reads the singleton through the no-argument getInstance, so a getInstance with arguments must
 * run first.
 */
package com.pelnodor.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnodor.utils.CDLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper
{

	private List<Class> list;
	private static DatabaseHelper dh;
	private static String dbId = "default";
	private SQLiteDatabase rsdb;
	private int isRead = 0;
	private int isWrite = 0;
	private DataBaseObserverListener mListener;

	/**
	 * 
	 * @param _dbId
	 *            不同的id，将存放的名字
	 */
	public static void registerDbId(String _dbId)
	{
		dbId = _dbId;
	}

	protected static DatabaseHelper getInstance(BaseContext context,
			List<Class> clist, DataBaseObserverListener dmListener)
	{
		// The version comes from the application's getDBVersion().
		return getInstance(context, context.getDBVersion(), clist, dmListener);
	}

	/**
	 * The same for an application that is not a BaseContext of this package
	 * (com.alterex.eagle.db.DatabaseHelper), which passes its db version.
	 */
	public static DatabaseHelper getInstance(Context context, int dbVersion,
			List<Class> clist, DataBaseObserverListener dmListener)
	{

		// Only the first call builds the helper; the context, version, class list and listener of
		// later calls are ignored.
		if (dh == null)
		{
			CDLog.debug("DatabaseHelper getInstance db version = "
					+ dbVersion);
			for (Class element : clist)
			{
				CDLog.debug("load dbmodel " + element.getSimpleName());
			}
			dh = new DatabaseHelper(context, context.getPackageName().replace(
					"\\.", "_")
					+ ".db", dbVersion);
			dh.list = clist;
			dh.mListener = dmListener;
			CDLog.e("DatabaseHelper getInstance " + dbVersion);
		}
		return dh;
	}

	/**
	 * 删除db，用于清除缓存
	 * 
	 * @param context
	 */
	public static void removeDb(Context context)
	{
		// This path must name the same file getInstance opens. The file is deleted at once.
		String path = context.getDatabasePath(
				context.getPackageName().replace("\\.", "_") + ".db").getPath();
		File file = new File(path);
		if (file.exists() && file.isFile())
		{
			file.delete();
			CDLog.debug("remove db from " + path);
		} else
		{
			CDLog.debug("db not exist");
		}
	}

	public void setListener(DataBaseObserverListener listener)
	{
		this.mListener = listener;
	}

	/**
	 * Returns null until one of the getInstance overloads with arguments has run.
	 */
	protected static DatabaseHelper getInstance()
	{

		return dh;
	}

	private DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version)
	{

		super(context, name, cursorFactory, version);
	}

	private DatabaseHelper(Context context, String name, int version)
	{
		this(context, name, null, version);
	}

	public interface DataBaseObserverListener
	{
		public void onCreate(SQLiteDatabase db);
	}

	/**
	 * Runs each registered class's onCreate() SQL in list order, then lets the listener add data.
	 * A null statement skips that class. Exceptions are logged and rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqldb)
	{
		CDLog.debug("###onCreate db###");
		sqldb.beginTransaction();
		try
		{
			CDLog.debug("onCreate=>");
			for (Class element : list)
			{

				// Each class needs a public no-argument constructor and a public onCreate()
				// returning a String; any reflection failure lands in the catch below.
				Object newDaoInstance = element.newInstance();
				Method method;

				method = element.getMethod("onCreate");

				String mCreateSql = (String) method.invoke(newDaoInstance);
				CDLog.debug("sql=" + mCreateSql);
				if (mCreateSql != null)
				{
					sqldb.execSQL(mCreateSql);
				}
			}

			if (mListener != null)
			{
				// The listener writes inside the same transaction, so its rows roll back with the
				// tables if anything throws.
				mListener.onCreate(sqldb);
			}
			sqldb.setTransactionSuccessful();
			CDLog.debug("initDBData=>");
		} catch (Exception e)
		{
			CDLog.d("DatabaseHelper", e);
			// Rethrowing makes opening fail; setTransactionSuccessful was not reached, so nothing
			// created here is kept.
			throw new RuntimeException(e);
		} finally
		{
			sqldb.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqldb, int oldVersion, int newVersion)
	{
		CDLog.debug("###onUpgrade### oldVersion=" + oldVersion
				+ ",newVersion=" + newVersion);

		sqldb.beginTransaction();
		try
		{
			for (Class element : list)
			{

				Object newDaoInstance = element.newInstance();
				Method method;

				// Called once per class with the full version range, so going from 1 to 3 calls
				// onUpgrade(1, 3), not once for each version step.
				method = element.getMethod("onUpgrade", new Class[]
				{ int.class, int.class });

				@SuppressWarnings("unchecked")
				List<String> LSql = (List<String>) method.invoke(newDaoInstance,
						oldVersion, newVersion);

				// A null list means that class has nothing to change.
				if (LSql != null)
				{
					for (String sql : LSql)
					{
						sqldb.execSQL(sql);
					}
				}
			}
			sqldb.setTransactionSuccessful();
		} catch (Exception e)
		{
			CDLog.d("DatabaseHelper", e);
			throw new RuntimeException(e);
		} finally
		{
			sqldb.endTransaction();
		}

	}

	/**
	 * Synchronized on this helper, so calls from different threads open the database one at a
	 * time.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		return super.getReadableDatabase();
	}

	@Override
	@SuppressLint("NewApi")
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		return super.getWritableDatabase();
	}
}
