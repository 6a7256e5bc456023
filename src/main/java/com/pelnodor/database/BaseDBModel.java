package com.pelnodor.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * Base for persisted models. Each subclass maps to one table and needs a public no-arg
 * constructor, since helpers create it reflectively.
 */
public abstract class BaseDBModel extends BaseViewModel
{

	private static final long serialVersionUID = -8568194258375954346L;

	/**
	 * the db table name is the simple class name
	 * 
	 * @return
	 */
	public final String getTableName()
	{
		// Renaming the class changes which table it reads and writes.
		return this.getClass().getSimpleName();
	}

	/**
	 * should return current setting table sql like "create table xxxx ()"
	 * 
	 * @return
	 */
	public abstract String onCreate();

	/**
	 * when db upgrade then call this
	 * 
	 * @param oldVersion
	 * @param newVersion
	 * @return
	 */
	public abstract List<String> onUpgrade(int oldVersion, int newVersion);

	public abstract ContentValues model2ContentValues(BaseDBModel model);

	public abstract BaseDBModel cursor2Model(Cursor cursor);

	/**
	 * The row's _id. updateTable matches on it, so it must be set before an update.
	 */
	private int cursorId;

	public void initDBData()
	{

	};

	public int getCursorId()
	{
		return cursorId;
	}

	public void setCursorId(int cursorId)
	{
		this.cursorId = cursorId;
	}

}
