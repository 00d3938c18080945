package com.taldatec.t3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Button;

import com.taltevel.helper.GameRun;
import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PluginTool as Unity calls it, with UnityPlayer.currentActivity set by the host activity. The
 * sample assets are in assets/sample_data: info.txt (+ info.txt.meta), pack.dat.0 + pack.dat.1.
 * (No subfolder: Robolectric's AssetManager.list names a subfolder's files, "sub/a.txt", where
 * Android names the folder, "sub".)
 */
@RunWith(RobolectricTestRunner.class)
public class PluginToolTest {

	/**
	 * Exact content of info.txt, compared after UTF-8 decoding.
	 */
	private static final String INFO = "Sample assets for PluginTool copy jobs: .meta files are skipped, "
			+ "pack.dat.0 and pack.dat.1 are joined into pack.dat.\n";

	private GameRun run;
	private PluginTool tool;
	private String card;

	@Before
	public void start() throws Exception {
		// Built first: its host activity sets UnityPlayer.currentActivity, which the tool works
		// on.
		run = new GameRun();
		// Mounted before Init, so this tool starts with a writable card; the unmounted case builds
		// its own tool.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tool = new PluginTool();
		assertTrue(tool.Init());
		card = tool.GetSDCardPath();
	}

	/** The data copy: Begin lists the folder, CopyFile copies one entry per call (chunks joined), End resets. */
	@Test
	public void copyDataFilesJoinsChunksAndSkipsMetaFiles() throws Exception {
		String dest = card + "/game/";
		// Three entries: info.txt, pack.dat.0 and pack.dat.1; the .meta file is not counted.
		int count = tool.BeginCopyDataFiles("sample_data", dest);
		assertEquals(3, count);

		List<String> copied = new ArrayList<String>();
		int done = 0;
		while (done < count) {
			// Indexed by entries done, not by calls. The first call copies info.txt (1), the
			// second joins pack.dat.0 with pack.dat.1 (2), so done goes 0, 1, 3.
			copied.add(tool.GetNeedCopyFileName(done));
			int n = tool.CopyFile(dest);
			// A zero or negative answer would never reach count, so the loop stops here instead.
			assertTrue("CopyFile answered " + n, n > 0);
			done += n;
		}
		tool.EndCopyDataFile();

		assertEquals(Arrays.asList("sample_data/info.txt", "sample_data/pack.dat.0"), copied);
		assertEquals(3, done);
		assertEquals("first chunk|second chunk", read(dest + "sample_data/pack.dat"));
		assertEquals(INFO, read(dest + "sample_data/info.txt"));
		// Neither the .meta file nor the separate chunks reach the destination.
		assertArrayEquals(new String[] { "info.txt", "pack.dat" }, sorted(new File(dest + "sample_data")));

		// without a writeable card nothing is to be copied
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The state is read at call time, not kept from Init.
		assertFalse(tool.CheckSDCardWriteable());
		PluginTool noCard = new PluginTool();
		noCard.Init();
		// With no writable card Begin answers 0 and creates no folder.
		assertEquals(0, noCard.BeginCopyDataFiles("sample_data", card + "/other/"));
		assertFalse(new File(card + "/other").exists());
	}

	/** A full card (the copy leads to /dev/full): CopyFile answers -1 for a file and for a join of chunks. */
	@Test
	public void copyDataFilesAnswersMinusOneWhenTheCardIsFull() throws Exception {
		// Writing through a link to /dev/full fails for lack of space, which is the case under
		// test.
		String dest = card + "/full/";
		tool.BeginCopyDataFiles("sample_data", dest);
		// Begin has already created the folder, or the link could not be made in it.
		Path info = new File(dest + "sample_data/info.txt").toPath();
		Files.createSymbolicLink(info, Paths.get("/dev/full"));
		// The first entry, info.txt, goes to the link and fails.
		assertEquals(-1, tool.CopyFile(dest));

		Files.delete(info);
		Files.createSymbolicLink(new File(dest + "sample_data/pack.dat").toPath(), Paths.get("/dev/full"));
		// A new tool starts again at the first entry. info.txt copies now (1), then the pack.dat
		// join goes to the link and answers -1.
		PluginTool again = new PluginTool();
		again.Init();
		again.BeginCopyDataFiles("sample_data", dest);
		assertEquals(1, again.CopyFile(dest));
		assertEquals(-1, again.CopyFile(dest));
	}

	/**
	 * CopyAssets copies a folder as it is; the OnThread calls copy off the calling (UI) thread, so they
	 * return before they tell the game object they are done.
	 */
	@Test
	public void copyAssetsAndTheThreadCallsTellTheGameObject() throws Exception {
		// Copies as it is: the .meta file and both chunks are kept, and nothing is joined.
		tool.CopyAssets("sample_data", card + "/plain/");
		assertArrayEquals(new String[] { "info.txt", "info.txt.meta", "pack.dat.0", "pack.dat.1" },
				sorted(new File(card + "/plain")));
		assertEquals("second chunk", read(card + "/plain/pack.dat.1"));

		// While this block holds the list's lock, a worker that adds under the same lock must
		// wait. So the empty list shows both calls returned before reporting.
		synchronized (UnityPlayer.messages) {
			tool.CopyAssetsOnThread("sample_data", card + "/thread/", "Loader", "OnAssetsCopied");
			tool.CopyOnThread("sample_data/info.txt", card + "/one/info.txt", "Loader", "OnFileCopied");
			assertTrue(UnityPlayer.messages.isEmpty());
		}
		// A message holds game object, method and an empty argument.
		assertArrayEquals(new String[] { "Loader", "OnAssetsCopied", "" }, GameRun.message("OnAssetsCopied"));
		assertArrayEquals(new String[] { "Loader", "OnFileCopied", "" }, GameRun.message("OnFileCopied"));
		// The thread copy does not join chunks either: pack.dat.0 keeps only its own bytes.
		assertEquals("first chunk|", read(card + "/thread/pack.dat.0"));
		assertEquals(INFO, read(card + "/one/info.txt"));
	}

	/** What Unity asks about the package: folders and files in the apk, bundle id, card, the LK app. */
	@Test
	public void answersUnitysQuestions() throws Exception {
		// DataExist answers true only for a folder in the apk, FileExist only for a file. The
		// joined name pack.dat is in neither.
		assertTrue(tool.DataExist("sample_data"));
		assertFalse(tool.DataExist("sample_data/info.txt"));
		assertFalse(tool.DataExist("no_such_folder"));
		assertTrue(tool.FileExist("sample_data/pack.dat.1"));
		assertFalse(tool.FileExist("sample_data/pack.dat"));
		assertEquals("com.galvitra.tw.qmjs.aos", tool.GetBundleId());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), card);
		assertTrue(tool.CheckSDCardWriteable());

		// True only once the package com.lk.arthur is installed.
		assertFalse(tool.IsTaldatec());
		PackageInfo lk = new PackageInfo();
		lk.packageName = "com.lk.arthur";
		shadowOf(run.host.getPackageManager()).installPackage(lk);
		assertTrue(tool.IsTaldatec());
	}

	/** The file log: lines formatted by AndroidLogHandler in <folder>/Log.txt. */
	@Test
	public void loggerWritesFormattedLines() throws Exception {
		// Before InitLogger there is no log to write to, so WriteLogger answers false.
		assertFalse(tool.WriteLogger("Error", "before init", ""));
		String folder = card + "/logs/";
		assertTrue(tool.InitLogger(folder));
		assertTrue(tool.WriteLogger("Error", "NullReferenceException", ""));
		assertTrue(tool.WriteLogger("Warning", "slow frame", "Game.Update()"));

		// Each entry: a time stamp, level INFO, logger s2log, then the level line with a trailing
		// space, the stack line ("Empty" for an empty stack) and a blank line.
		String stamp = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO s2log: ";
		// Line ends are normalized so the pattern holds on any platform.
		String log = read(folder + "Log.txt").replace(System.getProperty("line.separator"), "\n");
		assertTrue(log, log.matches(stamp + "\\[ Error \\]: NullReferenceException \n\\[ Stack \\]: Empty\n\n"
				+ stamp + "\\[ Warning \\]: slow frame \n\\[ Stack \\]: Game.Update\\(\\)\n\n"));
	}

	/** Vibration, keeping the screen on, restarting the game and installing an APK. */
	@Test
	public void deviceCalls() throws Exception {
		assertTrue(tool.HasViberator());
		ShadowVibrator vibrator = shadowOf((Vibrator) run.host.getSystemService(Context.VIBRATOR_SERVICE));
		tool.Hit();
		// Pattern {0, 50}: no delay, then 50 ms. A repeat of -1 plays it once.
		assertArrayEquals(new long[] { 0, 50 }, vibrator.getPattern());
		assertEquals(-1, vibrator.getRepeat());
		tool.HitHard();
		assertArrayEquals(new long[] { 0, 80 }, vibrator.getPattern());

		tool.EnableLockScreen();
		// EnableLockScreen must set FLAG_KEEP_SCREEN_ON on the host window.
		int flags = run.host.getWindow().getAttributes().flags;
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		tool.RestartApp();
		Intent restart = shadowOf(run.host).getNextStartedActivity();
		assertEquals(OKUnityPlayerNativeActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Only the intent is checked, so the file need not exist.
		tool.InstallApk(card + "/update.apk");
		Intent install = shadowOf(run.host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(card + "/update.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The message boxes and the progress dialog Unity shows through the tool. */
	@Test
	public void dialogs() throws Exception {
		tool.Mess("Error", "Data is damaged", "Quit", "");
		idle();
		AlertDialog mess = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Data is damaged", shadowOf(mess).getMessage().toString());
		assertEquals("Error", shadowOf(mess).getTitle().toString());
		assertEquals("Quit", mess.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		mess.dismiss(); // its button ends the process (System.exit), which a test cannot do

		tool.MessDoubleButton("Update", "Download now?", "Yes", "Later", "", "");
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download now?", shadowOf(ask).getMessage().toString());
		Button later = ask.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Later", later.getText().toString());
		later.performClick();
		idle();
		assertFalse(ask.isShowing());

		tool.ShowProgressDialog("Loading", "Copying data");
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());
		assertEquals("Copying data", shadowOf((ProgressDialog) progress).getMessage().toString());
		// Called by its name as it stands.
		tool.CancleProgressDialog();
		idle();
		assertFalse(progress.isShowing());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private static String[] sorted(File folder) {
		// list() answers null when the path is not a folder.
		String[] names = folder.list();
		assertNotNull("no folder " + folder, names);
		Arrays.sort(names);
		return names;
	}
}
