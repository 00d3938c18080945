/*
 * Wraps one shared SQLiteDatabase connection for three tables: user_history (saved logins plus a
 * visitor row), filedownlog (per-thread download lengths keyed by download path) and
 * customer_service (submitted questions). The constructor opens the connection once, and every
 * method then works through the db field until closeDB nulls it. Lookups by username or path
 * affect every matching row, since neither column is unique. Batch writes run in one transaction,
 * so a failure applies none of the batch.
 */
package com.taldatec.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager {
	private DBHelperForNoSDcard noSdcardHelper;
	private DBHelper helper;
	private SQLiteDatabase db;
	private String dbPath = "taldatec/";
	private Context mContext;

	/**
	 * If opening throws, the stack trace is printed and db and mContext stay null, so no other
	 * method can work on this instance.
	 */
	public DBManager(Context context) {
		try {
			noSdcardHelper = new DBHelperForNoSDcard(context);
			db = noSdcardHelper.getReadableDatabase();
			mContext = context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 添加一组UserHistory
	public void add(List<UserHistory> userHistorys) {
		// An exception on any insert skips setTransactionSuccessful, so endTransaction rolls back
		// every row of the list; the exception is only printed, never thrown.
		db.beginTransaction();
		try {
			for (UserHistory userHistory : userHistorys) {
				// Values bind in the listed column order; visitor takes getVistor(), which the
				// queries below compare against 0 for normal accounts and 1 for the visitor row.
				db.execSQL("INSERT INTO user_history(username, password, is_random_password, last_login_time, status, visitor) VALUES(?, ?, ?, ?, ?, ?)",
						new Object[] { userHistory.getUsername(),
								userHistory.getPassword(),
								userHistory.getIsRandomPassword(),
								userHistory.getLastLoginTime(),
								userHistory.getStatus(),
								userHistory.getVistor() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void add(UserHistory userHistory) {
		db.beginTransaction();
		try {
			db.execSQL(
					"INSERT INTO user_history(username, password, is_random_password, last_login_time, status, visitor) VALUES(?, ?, ?, ?, ?, ?)",
					new Object[] { 
							userHistory.getUsername(),
							userHistory.getPassword(),
							userHistory.getIsRandomPassword(),
							userHistory.getLastLoginTime(), 
							userHistory.getStatus(),
							userHistory.getVistor() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns false only when execSQL throws SQLException; an update that matches no username
	 * still returns true.
	 */
	public boolean updatePassword(UserHistory userHistory) {
		try {
			Log.i("lk_sdk_userpassword", "updatePassword");
			db.execSQL("update user_history set password=? where username=?", 
					new Object[] {
						userHistory.getPassword(),
						userHistory.getUsername() });
			
		} catch (SQLException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Updates every row with this username and discards db.update's affected-row count.
	 */
	public void updateIsRandomPassword(UserHistory userHistory) {
		ContentValues cv = new ContentValues();
		cv.put("is_random_password", userHistory.getIsRandomPassword());
		db.update("user_history", cv, "username = ?", 
				new String[] { userHistory.getUsername() });
	}
	
	public void updateLastLoginTime(UserHistory userHistory) {
		ContentValues cv = new ContentValues();
		cv.put("last_login_time", userHistory.getLastLoginTime());
		db.update("user_history", cv, "username = ?", 
				new String[] { userHistory.getUsername() });
	}
	
	public void updateStatus(UserHistory userHistory) {
		ContentValues cv = new ContentValues();
		cv.put("status", userHistory.getStatus());
		db.update("user_history", cv, "username = ?", 
				new String[] { userHistory.getUsername() });
	}
	
	/**
	 * Writes five columns but not visitor, so a row keeps its visitor flag. The username cannot be
	 * renamed here, because the WHERE clause uses the same new value.
	 */
	public void updateUserHistory(UserHistory userHistory) {
		ContentValues cv = new ContentValues();
		cv.put("username", userHistory.getUsername());
		cv.put("password", userHistory.getPassword());
		cv.put("is_random_password", userHistory.getIsRandomPassword());
		cv.put("last_login_time", userHistory.getLastLoginTime());
		cv.put("status", userHistory.getStatus());
		db.update("user_history", cv, "username = ?", 
				new String[] { userHistory.getUsername() });
	}
	
	/**
	 * SQLException is logged, not rethrown, so callers can't tell a failed delete from one that
	 * matched nothing.
	 */
	public void deleteByUserName(String username) {

		String sql = "delete from user_history where username = ?";

		try {
			db.execSQL(sql, new Object[] { username });

		} catch (SQLException e) {
			Log.i("err", "delete failed");

		}
	}
	
	/**
	 * Keeps only rows with visitor 0, with no ORDER BY, and does not copy the visitor flag into
	 * the results.
	 */
	public List<UserHistory> queryAll() {
		ArrayList<UserHistory> userHistories = new ArrayList<UserHistory>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			if (c.getInt(c.getColumnIndex("visitor"))==0) {
				UserHistory userHistory = new UserHistory();
				userHistory.setId(c.getInt(c.getColumnIndex("_id")));
				userHistory.setUsername(c.getString(c.getColumnIndex("username")));
				userHistory.setPassword(c.getString(c.getColumnIndex("password")));
				userHistory.setIsRandomPassword(c.getInt(c.getColumnIndex("is_random_password")));
				userHistory.setLastLoginTime(c.getLong(c.getColumnIndex("last_login_time")));
				userHistory.setStatus(c.getInt(c.getColumnIndex("status")));
				userHistories.add(userHistory);
			}	
		}
		c.close();
		return userHistories;
	}
	
	/**
	 * Unlike queryAll, the list is sorted newest login first by queryByTimeCursor; a null cursor
	 * yields an empty list.
	 */
	public List<UserBean> queryUserBean() {
		ArrayList<UserBean> userBeans = new ArrayList<UserBean>();
		Cursor c = queryByTimeCursor();
		if(c!=null){
		while (c.moveToNext()) {
			UserBean userBean = new UserBean();
			userBean.setUsername(c.getString(c.getColumnIndex("username")));
			userBean.setPassword(c.getString(c.getColumnIndex("password")));
			userBean.setLoginTime(c.getLong(c.getColumnIndex("last_login_time")));
			
			userBeans.add(userBean);
		}
		c.close();}
		return userBeans;
	}
	
	/**
	 * Returns an open cursor over every row, the visitor included; the caller must close it, as
	 * queryAll, isExist and queryVisitor do.
	 */
	public Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM user_history", null);
	}

	public Cursor queryByTimeCursor() {
		Log.i("lk_sdk", "queryByTimeCursor");
		return db.rawQuery("select * from user_history where visitor=0 order by last_login_time desc", null);
	}
	
	public Cursor queryByVisitor(String visitor) {
		return db.rawQuery("select * from user_history where visitor =?",new String[] { visitor });
	}
	
	/**
	 * After this, db is null, so any further call on this manager throws NullPointerException.
	 */
	public void closeDB() {
		db.close();
		db = null;
	}
	
	/**
	 * 判断是否当前User已经存在数据库中
	 * 
	 */
	public boolean isExist(UserHistory userHistory) {
		// Scans every row, the visitor included, using String.equals, so matching is exact and
		// case-sensitive: "Tom" does not match a stored "tom". The passed username must be
		// non-null.
		boolean exist = true;
		
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			if (userHistory.getUsername().equals(c.getString(c.getColumnIndex("username")))) {
				c.close();
				return exist;
			}
		}
		
		c.close();
		exist = false;
		return exist;
	}
	
	// 获取下载路径的现在长度
	public Map<Integer, Integer> getData(String path) {
		Cursor cursor = db.rawQuery("select threadid, downlength from filedownlog where downpath=?", new String[]{path});
		// Maps threadid (column 0) to downlength (column 1). A thread id stored twice keeps its
		// later row, and no rows gives an empty map.
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		while(cursor.moveToNext()){
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return data;
	}
	
	
	/**
	 * 
	 * 保存下载路径对应的线程下载长度
	 * @param path  下载路径
	 * @param map   线程id 和 线程下载长度
	 */
	public void save(String path, Map<Integer, Integer> map, String downState) {
		// Always inserts and never replaces, so saving one path twice leaves duplicate thread
		// rows; every entry gets the same downState.
		db.beginTransaction();
		try{
			for(Map.Entry<Integer, Integer> entry : map.entrySet()){
				db.execSQL("insert into filedownlog(downpath, threadid, downlength,downstate) values(?,?,?,?)", new Object[] {path, entry.getKey(), entry.getValue(), downState});
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}		
	}
	
	
	/**
	 * Changes only rows that save already created; a thread id with no row for this path is
	 * silently skipped.
	 */
	public void update(String path, Map<Integer,Integer> map) {
		db.beginTransaction();
		try{
			for(Map.Entry<Integer, Integer> entry : map.entrySet()){
				db.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?", new Object[] {entry.getValue(), path, entry.getKey()});
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}		
	}
	
	
	/**
	 * 删除下载路径对应的数据库记录
	 * @param path
	 */
	public void delete(String path){
		db.execSQL("delete from filedownlog where downpath=?", new Object[]{path});
	}
	
	/*
	 * 是否找到该下载路径的数据
	 * 
	 */
	public boolean findpath(String path){
		boolean isExit= false;
		String foundPath = "";
		Cursor cursor = db.rawQuery("select * from filedownlog where downpath=?", new String[]{path});
		while(cursor.moveToNext()){
			foundPath = cursor.getString(cursor.getColumnIndex("downpath"));
		}
		
		// foundPath holds the last matched downpath, so the result is true when any row exists for
		// a non-empty path.
		if(foundPath.equals("")){
			cursor.close();
			isExit =  false;
		}
		else {
			isExit = true;
			cursor.close();
		}
		return isExit;
	}
	
	/*
	 * 查找指定下载状态的文件路径
	 * 
	 */
	public  String findDownState(String downState){
		// With several matching rows, for example one per thread, the downpath of the last row in
		// cursor order wins; "" means no match.
		String  filepath="";
		Cursor cursor = db.rawQuery("select downpath from filedownlog where downstate =?", new String[]{downState});
		while(cursor.moveToNext()){
			filepath = cursor.getString(cursor.getColumnIndex("downpath"));
		}
		cursor.close();
		return  filepath;
	}
	
	/**
	 * 更改下载路径对应的文件下载状态
	 * @param downState
	 */
	public void updateDownState(String path,String downState){
		// Sets the state on all thread rows of the path at once, matching save, which writes one
		// state for all of them.
		db.execSQL("update filedownlog set downstate=? where downpath=? ", new Object[] { downState,path  });
	}
	
	public boolean saveQuestion(QuestionInfor questionInfor){
		boolean isSucc = true;
		db.beginTransaction();
		try {
			// The positional insert depends on the column order _id, questionname,
			// questioncontent, submittime; passing null for _id lets AUTOINCREMENT assign it.
			db.execSQL(
					"INSERT INTO customer_service VALUES(null, ?, ?, ?)",
					new Object[] { 
							questionInfor.getQuestionNameString(),
							questionInfor.getQuestionContent(),
							questionInfor.getQuestionLoginTime()});
			db.setTransactionSuccessful();
			// Toast.makeText needs a Looper thread such as the UI thread, and mContext must have
			// been set by the constructor. Only SQLException is caught.
			Toast.makeText(mContext,  ResourceManager.getStringValue(mContext, "lk_sdk_submit_service_success"), Toast.LENGTH_SHORT).show();
		} catch (SQLException e) {
			isSucc = false;
			Toast.makeText(mContext, ResourceManager.getStringValue(mContext, "lk_sdk_later_submit_service"), Toast.LENGTH_SHORT).show();
		} finally {
			db.endTransaction();
			
		}
		
		return isSucc;
	}
	
	public List<QuestionInfor> findQuestionInfor(){
		ArrayList<QuestionInfor> questionInfors = new ArrayList<QuestionInfor>();
		// Newest submission first; _id is never read, so each result keeps its default id.
		Cursor c = db.rawQuery("select * from customer_service order by submittime desc", null);
		while (c.moveToNext()) {
			QuestionInfor  questionInfor = new QuestionInfor();
			questionInfor.setQuestionNameString(c.getString(c.getColumnIndex("questionname")));
			questionInfor.setQuestionContent(c.getString(c.getColumnIndex("questioncontent")));
			questionInfor.setQuestionLoginTime(c.getLong(c.getColumnIndex("submittime")));
			questionInfors.add(questionInfor);
		}
		c.close();
		return questionInfors;
	}

	public UserHistory queryVisitor() {
		Cursor c = queryTheCursor();
		UserHistory userHistory = new UserHistory();
		// When several rows have visitor 1, the last in cursor order wins. With none, the result
		// is a new UserHistory with no setters applied, never null.
		while (c.moveToNext()) {
			if (c.getInt(c.getColumnIndex("visitor"))==1) {
				userHistory.setId(c.getInt(c.getColumnIndex("_id")));
				userHistory.setLastLoginTime(c.getLong(c.getColumnIndex("last_login_time")));
				userHistory.setUsername(c.getString(c.getColumnIndex("username")));
				userHistory.setPassword(c.getString(c.getColumnIndex("password")));
				userHistory.setIsRandomPassword(c.getInt(c.getColumnIndex("is_random_password")));
				userHistory.setStatus(c.getInt(c.getColumnIndex("status")));
				userHistory.setVistor(c.getInt(c.getColumnIndex("visitor")));
			}	
		}
		c.close();
		return userHistory;
	}
	public void deleteAll(){
		// Clears only user_history; download progress and saved questions stay.
		db.delete("user_history", null, null);
	}
	

}
