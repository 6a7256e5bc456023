package com.pelnodor.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * CRUD contract a DBModelHelper fulfils for one model class. Ids are the table's _id column. The
 * paged rawList takes a 1-based page.
 */
public interface SqliteModelInter
{
	/**
	 * insert inner object into db
	 * 
	 * @param model
	 * @return
	 */
	public long inser(BaseDBModel model);

	/**
	 * insert into db array
	 * 
	 * @param list
	 * @return
	 */
	public boolean inser(List<? extends BaseDBModel> list);

	public boolean delete(int id);

	public BaseDBModel get(int id);

	public boolean rawDelete(String where);

	public void updateTable(BaseDBModel model);

	public List list();

	public List rawList(String sql);
	
	public List<BaseDBModel> rawList(String sql,int page,int pagesize);


	public SQLiteDatabase rawDBWithTransation(boolean iswrite);
	
	public void updateSql(String sql);
}
