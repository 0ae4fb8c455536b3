/*
 * Holds the search-history database name and paging sizes, and creates the search table in that
 * database through the application's shared DatabaseManager.
 */
package com.torritor.newproject.databaseHelper;

import android.annotation.SuppressLint;

import com.torritor.newproject.application.MyApplication;

@SuppressLint("SimpleDateFormat")
public class DatabaseHelper {
  
	//本地数据库存储search的名字
	public static final String LOCOL_TABLE = "searchhistory.db";
	public static final int PAGE_SIZE = 15;
	public static final int SMALL_PAGE_SIZE = 15;
	private static DatabaseManager DBManager;
	
	public DatabaseHelper(){
		DBManager = MyApplication.getDBManager();
	}
	
	//本地搜索记录表：search(id, name)
	public void createLocalTable() {
		// IF NOT EXISTS lets this run on every start without failing once the table exists.
		DBManager.excuteSql(LOCOL_TABLE, "CREATE TABLE IF NOT EXISTS search (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
	}
}
