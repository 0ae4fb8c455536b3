/*
 * Opens one SQLite database file at a time under a shared directory and runs statements, queries
 * and inserts on it, guarding use with a simple flag. Every data method calls open() first, which
 * waits until isLocked is false, sets it, and opens or creates the file; close() closes the
 * database, drops the reference and clears the flag. excuteSql and insert call close() again when
 * they finish, while rawQuery, insertData and deleteTable leave the database open and the flag set
 * until something calls close().
 */
package com.torritor.newproject.databaseHelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torritor.newproject.util.LogUtil;
import com.torritor.newproject.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseManager {
	private static final String LOGTAG = LogUtil.makeLogTag(DatabaseManager.class);
	public SQLiteDatabase mSQLiteDatabase;
	public static final String DATABASE_PATH = Utils.getPath();
	private boolean isLocked = false;

	/** 打开数据库 **/
	public void open(String dbname) {
		// 等待其他使用者释放数据库
		while (isLocked);
		// The flag is taken only after the loop above sees it false, so open() must be paired with
		// close() before the next open(); a second call on the same thread would spin there
		// forever.
		isLocked = true;
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			String databaseFilename = DATABASE_PATH + "/" + dbname;
			File file = new File(databaseFilename);
			// Pre-creating the empty file is skipped when Utils.createDir reports false, but
			// openOrCreateDatabase runs either way.
			if (Utils.createDir(DATABASE_PATH)) {
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Log.d(LOGTAG, "dbbase path : "+ databaseFilename);
			mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
		}
	}

	public void excuteSql(String dbname, String sql) {
		try {
			open(dbname);
			Log.d(LOGTAG, "sql :  "+sql);
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			close();
		}
	}
	
	/**
	 * The database stays open and locked so the returned cursor can be read; the result is null if
	 * open or the query threw, and the caller must call close() when done.
	 */
	public Cursor rawQuery(String dbname, String sql) {
		Cursor cursor = null;
		try {
			open(dbname);
			Log.d(LOGTAG, "sql :  "+sql);
			cursor = mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
		
	}
	
	public void insertData(String dbname, String table, String nullColumnHack, ContentValues values) {
		try {
			open(dbname);
			mSQLiteDatabase.insert(table, nullColumnHack, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteTable(String dbName, String tableName) {
		try {
			open(dbName);
			mSQLiteDatabase.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the row could not be
	 * inserted, or 0 when an exception was caught.
	 */
	public long insert(String dbName, String tableName, ContentValues values) {
		long id = 0;
		try {
			open(dbName);
			id = mSQLiteDatabase.insert(tableName, null, values);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			close();
		}
		return id;
	}


	/** 判断给定路径的数据库文件是否存在 **/
	private boolean checkDbExist(String dbtable) {
		File file = new File(dbtable);
		return file.exists();
	}

	/** 判断给定的数据库是否打开中 */
	public SQLiteDatabase isOpen(String dbname) {// 判断数据库是否为打开状态
		// Returns the open handle only when its path equals DATABASE_PATH + "/" + dbname; for
		// example, a handle opened for "a.db" gives null when asked about "b.db".
		if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {// 是否被打开
			String databaseFilename = DATABASE_PATH + "/" + dbname;
			String dbstring = this.mSQLiteDatabase.getPath();// 获取数据库的路径
			if (dbstring.equals(databaseFilename))
				return this.mSQLiteDatabase;// 若是打开状态，且路径一样， 则返回打开状态的数据库
		}
		return null;
	}
	/** 关闭数据库 **/
	public void close() {
		try {
			// With no open database this throws a NullPointerException, which is swallowed so the
			// reference and flag below are still reset.
			this.mSQLiteDatabase.close();
		} catch (Exception e) {
			
		}
		mSQLiteDatabase = null;
		isLocked = false;
	}
	/** 删除已有的数据库文件，并将输入流写入新的数据库文件 **/
	public void writeDBFile(String dbfile, InputStream dbInput) {
		// Replaces dbfile under DATABASE_PATH with the bytes of dbInput, copied 8192 at a time;
		// closeStream runs in the finally block for both streams, and errors are only printed.
		File dir = new File(DATABASE_PATH);
		if (!dir.exists())
			dir.mkdirs();
		String databaseFilename = DATABASE_PATH + "/" + dbfile;
		File dbf = new File(databaseFilename);
		if (dbf.exists()) {
			dbf.delete(); // 先删除
		}
		FileOutputStream dbOutput = null;
		try {
			dbOutput = new FileOutputStream(dbf);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = dbInput.read(buffer)) > 0) {
				dbOutput.write(buffer, 0, length);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(dbOutput, dbInput);
		}
	}
	private void closeStream(FileOutputStream dbOutput, InputStream dbInput) {
		try {
			if (dbOutput != null)
				dbOutput.close();
			if (dbInput != null)
				dbInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
