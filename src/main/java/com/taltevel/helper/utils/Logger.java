package com.taltevel.helper.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 
 * Logger
 * 封装 android log 的 log
 */
public class Logger {
	
	private static final String TAG = "LK_Platform";
	/**
	 * SimpleDateFormat is not thread-safe; this single shared instance is used by every call
	 * that writes to file, so those calls take its lock.
	 */
	private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"yy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Values other than 1 and 2 turn logging off completely, because log() handles only those two
	 * modes.
	 */
	private static int PRINT_TYPE = 1; //1 输出到 logcat，2 写入文件
	
	public static void setLogMode(int type){
		PRINT_TYPE = type;
	}
	
	public static final void i(String message) {
		i(TAG, message);
	}

	public static final void i(String tag, String message) {
		log('I', tag, message);
	}

	public static final void d(String message) {
		d(TAG, message);

	}

	public static final void d(String tag, String message) {
		log('D', tag, message);

	}

	public static final void w(String message) {
		w(TAG, message);
	}

	public static final void w(String tag, String message) {
		log('W', tag, message);
	}

	public static final void e(String message) {
		e(TAG, message);
	}

	public static final void e(String tag, String message) {
		log('E', tag, message);
	}

	
	/**
	 * Every public level method passes its own level letter, so the 'V' case and the default
	 * branch are reached only if another level letter is added later.
	 */
	private static void log(char level, String tag, String message) {
		if(PRINT_TYPE == 1){
			switch (level) {
			case 'V':
				Log.v(tag, message);
				break;
			case 'D':
				Log.d(tag, message);
				break;
			case 'I':
				Log.i(tag, message);
				break;
			case 'W':
				Log.w(tag, message);
				break;
			case 'E':
				Log.e(tag, message);
				break;
			default:
				Log.v(tag, message);
				break;
			}
		}else if(PRINT_TYPE == 2){
			Date nowTime = new Date(System.currentTimeMillis());
			synchronized (TIME_FORMAT) {
				write(TIME_FORMAT.format(nowTime) + ": " + level
						+ "/" + tag + ": " + message);
			}
		}
	}
	
	/**
	 * Each line opens the file in append mode, writes and closes it again, so file logging is
	 * slow. It also needs external storage to be writable, and any IOException only prints a stack
	 * trace; the file is closed then too.
	 */
	private static void write(String content) {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		File user_log_path = new File(sdcardPath, "taltevel_log.txt");
		FileWriter fw = null;
		try {
			fw = new FileWriter(user_log_path, true);
		    BufferedWriter bw = new BufferedWriter(fw);
		    bw.write(content);
		    bw.newLine();
		    bw.close();
		    fw.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e2) {
			}
		}
	}

}
