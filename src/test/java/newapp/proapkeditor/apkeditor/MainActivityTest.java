/*
 * Robolectric tests that drive MainActivity through its launcher intent against a fake package
 * manager filled by install(), which backs each app with a real temporary APK file so sizes and
 * copies can be checked. Each test calls launch() after installing, reads list rows through row()
 * and text(), clicks row or toolbar buttons, and inspects the intents, dialogs and toasts recorded
 * by Robolectric's shadows. Backups land in the shared BACKUPS folder, so tests that create files
 * there must delete them before the @After hook runs.
 */
package newapp.proapkeditor.apkeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Backup folder the activity is expected to create on launch and to write copies into, named
     * after each app's label.
     */
    private static final File BACKUPS = new File("/sdcard/AppDrive/");

    @After
    public void removeBackupFolder() {
        // File.delete removes only an empty directory, so this cleanup works only if each test has
        // already deleted its own backup files.
        BACKUPS.delete();
    }

    /** Installs a launcher app whose APK is a real file of the given size. */
    private static File install(String label, String pkg, int bytes) throws Exception {
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
        // Writing real bytes gives the APK a length the activity can measure and content it can
        // copy.
        Files.write(apk.toPath(), new byte[bytes]);
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.sourceDir = ai.publicSourceDir = apk.getPath();
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        ri.nonLocalizedLabel = label;
        // Registering the entry for the MAIN/LAUNCHER intent is what lets the activity's launcher
        // query find the app; the tests expect rows in install order.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        return apk;
    }

    private static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the activity through create, start, resume and visible, so the list is
        // filled before this returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listViewapps);
        // Passing a null convertView builds a new row each time, so a kept row view still fires
        // its click handler for the same position later.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryLauncherAppWithItsSize() throws Exception {
        install("First", "com.example.first", 5000 * 1024);
        // 2500*1024+700 bytes shows as 2500KB, so the leftover 700 bytes are dropped, and the MB
        // figure is 2500/1024 = 2.44140625, worked from the whole KB rather than from the exact
        // bytes.
        install("Second", "com.example.second", 2500 * 1024 + 700);
        // Removing the folder first means the isDirectory check at the end shows that launching
        // created it.
        BACKUPS.delete();
        MainActivity activity = launch();

        ListView list = activity.findViewById(R.id.listViewapps);
        // The two apps, then this app's own launcher activity.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(activity, 0), second = row(activity, 1);
        assertEquals("First", text(first, R.id.tvapptitle));
        assertEquals("com.example.first", text(first, R.id.tvpackage));
        assertEquals("5000KB / 4.8828125MB", text(first, R.id.tvsize));
        assertEquals("Second", text(second, R.id.tvapptitle));
        assertEquals("com.example.second", text(second, R.id.tvpackage));
        assertEquals("2500KB / 2.44140625MB", text(second, R.id.tvsize));
        assertEquals("newapp.proapkeditor.apkeditor", text(row(activity, 2), R.id.tvpackage));
        assertTrue(BACKUPS.isDirectory());
    }

    @Test
    public void uninstallDeletesTheRowsPackage() throws Exception {
        install("First", "com.example.first", 1024);
        MainActivity activity = launch();
        row(activity, 0).findViewById(R.id.btnuninstall).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals(Uri.parse("package:com.example.first"), started.getData());
    }

    @Test
    public void sendSharesTheApkAndNothingForAGonePackage() throws Exception {
        File apk = install("First", "com.example.first", 1024);
        MainActivity activity = launch();
        View first = row(activity, 0);
        first.findViewById(R.id.btnsend).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("application/zip", started.getType());
        assertEquals(Uri.fromFile(apk), started.getParcelableExtra(Intent.EXTRA_STREAM));

        // The same row view is clicked again after its package is gone, and no share intent may
        // follow.
        shadowOf(activity.getPackageManager()).removePackage("com.example.first");
        first.findViewById(R.id.btnsend).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Clicks the row's Backup button and waits until the copy and its onPostExecute are done. */
    private static Dialog backup(View row) throws Exception {
        row.findViewById(R.id.btnbackup).performClick();
        // The Backup click is expected to show a progress dialog at once, before the copy
        // finishes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in the order they were queued, so this
        // countDown runs only after the backup task queued by the click has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // onPostExecute is posted to the main looper, so it runs, and the dialog is dismissed,
        // only once that looper is idled here.
        ShadowLooper.idleMainLooper();
        return progress;
    }

    @Test
    public void backupCopiesTheApkAndRefusesAPathOutsideTheFolder() throws Exception {
        File apk = install("First", "com.example.first", 0);
        // The APK starts empty and is then given three known bytes, so the backup copy can be
        // compared byte for byte.
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        // Used unchecked as a file name, this label would resolve to /sdcard/Escape.apk, outside
        // BACKUPS.
        install("../Escape", "com.example.escape", 100);
        MainActivity activity = launch();
        File copy = new File(BACKUPS, "First.apk");
        File outside = new File("/sdcard/Escape.apk");
        try {
            Dialog progress = backup(row(activity, 0));
            assertFalse(progress.isShowing());
            assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));

            // Row 1 is the Escape app; the result is checked right after the click without
            // backup()'s wait.
            row(activity, 1).findViewById(R.id.btnbackup).performClick();
            assertFalse(outside.exists());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Operation Unsuccesfull"));
        } finally {
            // Removing the copy lets the @After hook delete the then-empty BACKUPS folder.
            copy.delete();
            outside.delete();
        }
    }

    @Test
    public void likeOpensTheStorePageOrSaysItCannot() {
        MainActivity activity = launch();
        activity.findViewById(R.id.buttonlike).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=newapp.proapkeditor.apkeditor"),
                started.getData());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
        // activity resolves, so this second click must fall back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.buttonlike).performClick();
        assertEquals("Unable to Connect Try Again...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendingSharesAnExistingPngOnly() throws Exception {
        MainActivity activity = launch();
        File png = File.createTempFile("shot", ".png");
        png.deleteOnExit();
        // The call goes through the static getInstace accessor, yet the intent is read from the
        // launched activity, so the test expects both to be the same instance.
        MainActivity.getInstace().sending(png.getPath());

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("image/png", started.getType());
        assertEquals(Uri.fromFile(png), started.getParcelableExtra(Intent.EXTRA_STREAM));

        MainActivity.getInstace().sending(png.getPath() + ".missing");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsItemIsHandled() {
        MainActivity activity = launch();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        // android.R.id.copy is only an id the menu does not handle, for which false is expected.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.copy)));
    }
}
