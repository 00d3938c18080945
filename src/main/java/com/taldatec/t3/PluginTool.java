/*
 * Gives a Unity game Java-side helpers: a package check, vibration, a file logger, restart and
 * install actions, alert and progress dialogs, and copying bundled assets to external storage.
 * Most methods read mActivity, which Init sets from UnityPlayer.currentActivity, so Init should
 * run first; Mess and the OnThread copy methods also set it. Indexed copying is a session:
 * BeginCopyDataFiles walks the asset tree into sorted file and folder lists and creates the
 * folders, the caller then calls CopyFile(destPath) repeatedly while mCurrCopy grows, and
 * EndCopyDataFile clears the lists. CopyAssets instead copies a whole asset folder recursively in
 * one call, and the OnThread variants run a copy on a new thread and then send a Unity message.
 */
package com.taldatec.t3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class PluginTool {
	
	/**
	 * Asset file paths relative to the asset root, filled by GetDataFiles and sorted by
	 * BeginCopyDataFiles so the split parts of one file sit next to each other.
	 */
	List<String> mCopyFiles = new ArrayList<String>(128);
	/**
	 * Every asset folder visited by GetDataFiles, the starting folder included; MakeDestFolder
	 * recreates each one under the destination.
	 */
	List<String> mCopyFolders = new ArrayList<String>(128);
	/**
	 * Index of the next entry of mCopyFiles for the public CopyFile; only that method advances it
	 * and EndCopyDataFile resets it.
	 */
	int mCurrCopy = 0;

	private Activity mActivity;
	private Vibrator m_Vibrator;

	String mDestPath;
	Logger mLog;
	/**
	 * Set and cleared only inside UI-thread runnables, so show and cancel never race on it.
	 */
	ProgressDialog mMyProcessDialog;
	
	String mTitleInfo;
	String mMessageInfo;
	String mPositiveButton;
	String errorString;
	
	/**
	 * Scans every installed package and returns true as soon as one has the fixed package name
	 * below; it returns false on an empty list.
	 */
	public boolean IsTaldatec()
	{
		PackageManager pManager = UnityPlayer.currentActivity
				.getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		boolean bInstalled = false;
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			if (pak.packageName.equals("com.lk.arthur")) {
				bInstalled = true;
				break;
			}
		}
		return bInstalled;
	}
    public boolean Init()
    {
    	mActivity = UnityPlayer.currentActivity;
		// Stays null if the system has no vibrator service, which makes HasViberator, Hit and
		// HitHard report false or do nothing.
		m_Vibrator=(Vibrator)mActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		return true;
    }
    public void RestartApp()
    {
		// Relaunches this app's own launcher activity; CLEAR_TOP removes the activities above it
		// if it is already in the task.
		Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
    }
    public boolean HasViberator()
    {
    	// False until Init has run, since m_Vibrator starts out null.
    	if(m_Vibrator!=null)
    		return true;
    	else return false;
    }
    
    public void EnableLockScreen()
    {
    	// Does nothing until mActivity has been set by Init or one of the methods that assign it.
    	if(mActivity!=null)
    	{
    		android.util.Log.d("Unity", "EnableLockScreen");
    		// Sets only FLAG_KEEP_SCREEN_ON, so the screen stays lit while this window is shown.
    		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    }
	public void Hit()
	{
		if(m_Vibrator!=null)
		{
			// Pattern {wait, vibrate} in milliseconds: start at once and buzz for 50 ms; repeat
			// index -1 plays it once.
			long[] pattern={0,50};
			m_Vibrator.vibrate(pattern,-1);
		}
	}
	public void HitHard()
	{
		if(m_Vibrator!=null)
		{
			// Same shape as Hit but buzzes for 80 ms.
			long[] pattern={0,80};
			m_Vibrator.vibrate(pattern,-1);
		}
	}
	private long GetSDFreeSize() { 
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
             return 0; 
        }
        File path = Environment.getExternalStorageDirectory();  //取得sdcard文件路径 
        StatFs stat = new StatFs(path.getPath()); 
        long blockSize = stat.getBlockSize(); 
        long availableBlocks = stat.getAvailableBlocks(); 
        // Bytes available divided twice by 1024 gives whole megabytes, e.g. 4096-byte blocks times
        // 262144 free blocks is 1073741824 bytes, which is 1024.
        return (blockSize*availableBlocks/1024/1024); 
    }
	public boolean InitLogger(String _destPath) {
		// A second call after success changes nothing and returns true, so the log file is fixed
		// by the first successful call.
		if (mLog == null) {
			try {

				File file = new File(_destPath);
				if (file.exists() == false) {
					if (!file.mkdirs()) {
						android.util.Log.d("Unity", "can't InitLogger");
						return false;
					}
				}
				// The name is appended directly, so _destPath needs a trailing separator:
				// "/sdcard/game/" gives "/sdcard/game/Log.txt".
				mDestPath = _destPath + "Log.txt";

				mLog = Logger.getLogger("s2log");
				FileHandler flHandler = new FileHandler(mDestPath);

				flHandler.setFormatter(new AndroidLogHandler());
				// Keeps records out of the parent handlers, so they go only to the file handler
				// added below.
				mLog.setUseParentHandlers(false);

				mLog.addHandler(flHandler);
			} catch (Exception e) {
				e.printStackTrace();
				// Resetting to null makes WriteLogger return false and lets a later InitLogger try
				// again.
				mLog = null;
				return false;
			}
		}
		return true;
	}
	public boolean WriteLogger(String strLevel, String strText, String strStack) {
		if (mLog != null) {

			// strStack must not be null; an empty one is written as "Empty", e.g. ("Error", "x",
			// "") gives "[ Error ]: x \n[ Stack ]: Empty\n".
			String combineText = String.format("[ %s ]: %s \n[ Stack ]: %s\n",
					strLevel, strText, ((strStack.length() == 0) ? "Empty"
							: strStack));

			mLog.info(combineText);
			return true;
		}
		return false;
	}
    public int BeginCopyDataFiles(String _srcPath,String _destPath)
    {
        // Appends to the lists without clearing them, so EndCopyDataFile must end the previous
        // session first.
        int nCount = GetDataFiles(_srcPath);
        // Sorting puts "name.0" directly before "name.1", which the public CopyFile needs because
        // it reads the next part from the next list position.
        Collections.sort(mCopyFiles);
        if(!CheckSDCardWriteable())
        {
        	// A zero count tells the caller not to copy, though the lists stay filled until
        	// EndCopyDataFile.
        	nCount=0;
        	android.util.Log.d("Unity", "can't write to sdcard");
        }
        else
        {
        	MakeDestFolder(_destPath);
        }
        return nCount;
    }
    //判断文件夹路径在apk中是否存在且非空
    public boolean DataExist(String _srcPath)
    {
    	boolean bExist = false;
        
        try
        {
        	String[] filenames = mActivity.getResources().getAssets().list(_srcPath);
            // Files and empty folders both list as an empty array, so only a folder with entries
            // counts as existing.
            if (filenames.length != 0)
            {
            	bExist = true;
            }
        }
        catch ( IOException e)
        {
           e.printStackTrace();
        }
        return bExist;
    }
    //判断文件(非文件夹非path)是否存在apk中
    public boolean FileExist(String _srcPath)
    {
    	boolean bSuccess = false;
    	try
        {
    		// Opening succeeds only for a file, so a folder path ends up in the IOException branch
    		// and yields false.
    		InputStream is = mActivity.getResources().getAssets().open(_srcPath);
    		is.close();
    		bSuccess = true;
        }
        catch ( IOException io )
        {
           io.printStackTrace();
        }
    	return bSuccess;
    }   
    public String GetBundleId()
    {
		return mActivity.getPackageName();
    }
    public String GetSDCardPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    public boolean CheckSDCardWriteable()
    {
    	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	return false;
        }
    	else
    	{
    		return true;
    	}
    }
	//get all the data files which should be copy to target directory
	//return the file count of which to copy；
	private int GetDataFiles(String srcPath) {
		String[] filenames;
		try
		{
			filenames = mActivity.getResources().getAssets().list(srcPath);
		}
		catch(IOException e )
		{
			e.printStackTrace();
			return 0;
		}
		int nCount = 0;
		int nCurr = 0;
		// An empty list marks a file; an empty asset folder gives the same result and is therefore
		// treated as a file.
		if (filenames.length == 0) // is a file
		{
			// add file name to the list
			if(!srcPath.endsWith(".meta"))
			{
				mCopyFiles.add(srcPath);
				nCurr=1;
			}
		} 
		else   // is a folder
		{
			mCopyFolders.add(srcPath);
			for (int i = 0; i < filenames.length; i++) {
				String subFolder ;
				// Child paths are joined with "/": from "Data" holding "a.bin" and "a.bin.meta",
				// the lists gain folder "Data" and file "Data/a.bin" and the count is 1.
				subFolder = srcPath + "/" + filenames[i];
				nCount += GetDataFiles(subFolder);
			}
		}
		nCount +=nCurr; 
		return nCount;
	}
	
	//string to tell u which file ur going to copy
	public String GetNeedCopyFileName(int index)
	{
		// Indexes the sorted list, so valid indexes run from 0 to the count minus one.
		return mCopyFiles.get(index);
	}
	
	//make the destination folder;
	private void MakeDestFolder(String destPath) {
        android.util.Log.d("Unity", "get target folder:" + destPath);
		String targetName = "";
		for (int i = 0; i < mCopyFolders.size(); i++) {
			targetName = mCopyFolders.get(i);
			// Concatenated without a separator, so destPath needs a trailing one.
			File target = new File(destPath + targetName);
			if (target.exists() == false) {
				// A failure is only logged; the copy into that folder then fails later and returns
				// -1.
				if (!target.mkdirs()) {
					android.util.Log.d("Unity", "makd dir failed !" + destPath
							+ targetName);
				}
			}
		}
	}
	//耗时操作，用于拷贝资源时调用
    public void CopyOnThread(final String srcPath,final String destPath ,final String objName,final String methodName)
    {
    	// Refreshed here because the copy on the worker thread reads mActivity.
    	mActivity = UnityPlayer.currentActivity;
    	// Runs on a worker thread, so the copy does not block the UI. Unity is notified only
    	// afterwards.
    	new Thread(new Runnable()
    	{
    		public void run()
    		{
    			CopyAFile(srcPath, destPath);
    			// Sent with an empty message whether or not the copy succeeded, so Unity learns
    			// only that it finished.
    			UnityPlayer.UnitySendMessage(objName, methodName, "");
    		}
    	}).start();
    }
    public void CopyAFile(final String srcPath,final String destPath)
    {
    	// Resolves to the private two-argument CopyFile, which returns false on failure; that
    	// result is dropped here.
    	CopyFile(srcPath, destPath);
    }
    /**
     * Copies the entry at mCurrCopy into _destPath plus its asset path and returns the number of
     * list entries consumed, or -1 when the copy or the join of chunks fails. The caller must stop
     * once mCurrCopy reaches the count from BeginCopyDataFiles.
     */
    public int CopyFile(String _destPath) {

		// copy files into target path, using mCurrCopy as the current position;
		// split files ending in ".0", ".1", ... are joined into one file
		String destFullPath = "";
		int nCopyNum = 0;
		FileOutputStream fos = null;
		// A ".0" entry starts a split file: "big.dat.0", "big.dat.1", "big.dat.2" are appended in
		// order into one "big.dat" and 3 is returned.
		if (mCopyFiles.get(mCurrCopy).endsWith(".0")) {
			try {
				// get name
				String strTempName = mCopyFiles.get(mCurrCopy);
				// Dropping the last two characters removes ".0"; this suffix handling only covers
				// single-digit part numbers.
				String strRealName = strTempName.substring(0, strTempName
						.length() - 2);

				// make full path
				destFullPath = _destPath + strRealName;
				fos = new FileOutputStream(destFullPath);

				// start to copy files;
				int nBackupNum = 1;
				while (true) {

					CopyIntoFile(strTempName, fos);
					mCurrCopy++;
					nCopyNum++;

					try {
						// Probes the asset "name.N" to decide whether another part follows; the
						// first missing number ends the loop.
						InputStream is = mActivity
								.getResources()
								.getAssets()
								.open(
										strRealName + "."
												+ Integer.toString(nBackupNum));
						is.close();
						nBackupNum++;

					} catch (IOException io) {
						io.printStackTrace();
						break;
					}

					// to get next file name
					strTempName = mCopyFiles.get(mCurrCopy);
				}
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();
				// Closes the partly written output before reporting -1.
				close(fos);
				return -1;
			}
		} else {
			destFullPath = _destPath + mCopyFiles.get(mCurrCopy);
			if (!CopyFile(mCopyFiles.get(mCurrCopy), destFullPath))
				return -1;
			mCurrCopy++;
			nCopyNum++;
		}

		return nCopyNum;
	}

	/**
	 * Appends one asset to an output the caller owns and leaves it open; errors are rethrown so
	 * the split copy stops.
	 */
	private void CopyIntoFile(String srcFile, FileOutputStream _fs) throws IOException {
		InputStream is = null;
		try {
			// A 1 MiB buffer is allocated on each call.
			final int MYBUFFSIZE = 1024 * 1024;
			byte[] buffer = new byte[MYBUFFSIZE];

			is = mActivity.getResources().getAssets().open(srcFile);

			int count;

			while (true) {
				count = is.read(buffer);
				if (count > 0) {
					_fs.write(buffer, 0, count);
				} else
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null)
				is.close();
		}
	}
	
	//执行耗时操作的函数，每次copy一个文件，需要配合CopyFile函数使用
	private boolean CopyFile(String srcFile, String destPath) {

		final int MYBUFFSIZE = 1024 * 1024;
		//判断文件目录是否存在，不存在就创建新的目录
		String path = destPath.substring(0, destPath.lastIndexOf(File.separator));
		File mFolderPath = new File(path);
		if (!mFolderPath.exists())
		{
			if (!mFolderPath.mkdirs())
				android.util.Log.d("cm", "CopyFile mkdirs faild " + destPath);
		}
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			fos = new FileOutputStream(destPath);
			byte[] buffer = new byte[MYBUFFSIZE];

			is = mActivity.getResources().getAssets().open(srcFile);

			int count;

			while (true) {
				count = is.read(buffer);
				if (count > 0) {
					fos.write(buffer, 0, count);
				} else {
					// On end of stream both streams are closed here, so the success path needs no
					// close afterwards.
					is.close();
					fos.close();
					break;
				}
			}
		} catch (Exception e) {
			android.util.Log.d("cm", e.toString());
			// Releases whichever streams were opened before the failure.
			close(is, fos);
			return false;
		}
		return true;
	}

	/** Closes each stream that was opened, going on past a failing one. */
	private static void close(Closeable... streams) {
		for (Closeable stream : streams) {
			try {
				// Nulls are skipped and close errors are ignored, so every stream gets a close
				// attempt.
				if (stream != null)
					stream.close();
			} catch (IOException e) {
			}
		}
	}

	//end of files. clear lists. reset index;
	public void EndCopyDataFile()
	{
		// The lists are emptied, so a later Begin starts a new copy session.
		mCopyFiles.clear();
		mCopyFolders.clear();
		// The next session's first CopyFile starts at index 0 again.
		mCurrCopy = 0;
	}
	
	//直接安装某路径的apk
	public void InstallApk(String filePath)
	{
		Intent intent=new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// Uses a file Uri with the package-archive MIME type so the system installer handles it;
		// NEW_TASK lets it start as its own task.
		intent.setDataAndType(Uri.fromFile(new File(filePath)),"application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}
	
	//扔出一个错误信息，点击确认后退出游戏
	public void Mess(final String titleInfo,final String messageInfo,final String positiveButton,final String delegate)
	{
		mActivity = UnityPlayer.currentActivity;
		// Posted to the UI thread because CopyAssets can call this from a worker thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable ()
		{	    
        public void run() {
        	new AlertDialog.Builder(UnityPlayer.currentActivity) 
        	.setTitle(titleInfo) 
        	.setMessage(messageInfo) 
        	.setPositiveButton(positiveButton, new DialogInterface.OnClickListener(){ 

    			@Override 
    			public void onClick(DialogInterface dialog, int which) {
    				// Confirming ends the whole process.
    				System.exit(0);
    			} 
    		})
        	.show(); 
        }
		});
	}
	public void MessDoubleButton(final String titleInfo,final String messageInfo,final String positiveButton,final String negativeButton,final String posDel,final String negDel)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable ()
		{    
        public void run() {
        	new AlertDialog.Builder(UnityPlayer.currentActivity) 
        	.setTitle(titleInfo) 
        	.setMessage(messageInfo) 
        	.setNegativeButton(negativeButton, new DialogInterface.OnClickListener(){
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        		}
        	})
        	.setPositiveButton(positiveButton, new DialogInterface.OnClickListener(){ 

    			@Override 
    			public void onClick(DialogInterface dialog, int which) {
    				System.exit(0);
    			} 
    		})
        	.show();
        }
		});
	}
	
	//弹出进度对话框
	public void ShowProgressDialog(final String title,final String message)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable ()
		{
			public void run()
			{
				// Shown on the UI thread; calling this again overwrites the field and only the
				// newer dialog can be cancelled.
				mMyProcessDialog=ProgressDialog.show(UnityPlayer.currentActivity, title, message);
			}
		});  	
	}
	
	//取消进度条
	public void CancleProgressDialog()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable ()
		{
			public void run()
			{
				// A cancel posted after a show runs after it on the UI thread, so it finds and
				// dismisses that dialog.
				if(mMyProcessDialog!=null)
				{
					mMyProcessDialog.dismiss();
					mMyProcessDialog=null;
				}
			}
		});
	}
	
    public void CopyAssetsOnThread(final String srcPath, final String destPath, final String objName, final String methodName)
    {
    	mActivity = UnityPlayer.currentActivity;
    	new Thread(new Runnable()
    	{
    		public void run()
    		{
    			CopyAssets(srcPath, destPath);
    			// Sent with an empty message after CopyAssets returns, including after a failure
    			// it reported in a dialog.
    			UnityPlayer.UnitySendMessage(objName, methodName, "");
    		}
    	}).start();
    }
    
    public void CopyAssets(String assetDir, String destDir) {
		if (mActivity == null) {
			mActivity = UnityPlayer.currentActivity;
		}

		String[] files;
		try {
			// Paths are relative to the asset root; an empty assetDir lists the root itself.
			files = mActivity.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			// Listing failed, so an error dialog is shown and nothing is copied.
			Mess("错误","assetDir检测失败","确定","");
			return;
		}

		File mWorkingPath = new File(destDir);
		// if this directory does not exists, make one.
		if (!mWorkingPath.exists()) {
			mWorkingPath.mkdirs();
		}

		for (int i = 0; i < files.length; i++) {
			InputStream in = null;
			OutputStream out = null;
			try {
				String fileName = files[i];
				// a name without '.' is treated as a folder.
				if (!fileName.contains(".")) {
					// At the root the name alone is the asset path; deeper levels join with "/",
					// e.g. "ui" then "ui/icons" into destDir + "/icons/".
					if (0 == assetDir.length()) {
						CopyAssets(fileName, destDir + fileName + "/");
					} else {
						CopyAssets(assetDir + "/" + fileName, destDir
								+ "/" + fileName + "/");
					}
					continue;
				}
				File outFile = new File(mWorkingPath, fileName);
				// An existing target is deleted first, so each run overwrites old copies.
				if (outFile.exists()) {
					outFile.delete();
				}
				if (0 != assetDir.length())
					in = mActivity.getResources().getAssets()
							.open(assetDir + "/" + fileName);
				else
					in = mActivity.getResources().getAssets().open(fileName);

				out = new FileOutputStream(outFile);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;

				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (FileNotFoundException e) {
				// Each error shows a dialog whose button exits the app, while the loop goes on
				// with the remaining entries.
				Mess("错误",e.toString(),"确定","");
				e.printStackTrace();
			} catch (IOException e) {
				Mess("错误",e.toString(),"确定","");
				e.printStackTrace();
			} finally {
				// Also runs after a successful copy; the streams were already closed above.
				close(in, out);
			}
		}
	}
    
    public void DoRestart()
	{
		android.util.Log.d("Unity", "========DoRestart");
		Intent mStartActivity = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());	
		// The pending intent wraps the launcher intent so the system can start the app after this
		// process is gone.
		PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity, 0, mStartActivity, Intent.FLAG_ACTIVITY_CLEAR_TOP);		
        AlarmManager mgr = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);		
        // Schedules the relaunch 200 ms from now on the wall clock, before the process is killed
        // below.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+200,  mPendingIntent);		
        mActivity.finish();		
        // Killing the process after finish makes the alarm start a fresh process rather than reuse
        // this one.
        android.os.Process.killProcess(android.os.Process.myPid());
	}	
};
