package newapp.proapkeditor.apkeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final File BACKUPS = new File("/sdcard/AppDrive/");

    @After
    public void removeBackupFolder() {
        BACKUPS.delete();
    }

    /** Installs a launcher app whose APK is a real file of the given size. */
    private static File install(String label, String pkg, int bytes) throws Exception {
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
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
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        return apk;
    }

    private static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listViewapps);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryLauncherAppWithItsSize() throws Exception {
        install("First", "com.example.first", 5000 * 1024);
        install("Second", "com.example.second", 2500 * 1024 + 700);
        BACKUPS.delete();
        MainActivity activity = launch();

        ListView list = activity.findViewById(R.id.listViewapps);
        // The two apps, then this app's own launcher activity.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(activity, 0), second = row(activity, 1);
        assertEquals("First", text(first, R.id.tvapptitle));
        assertEquals("com.example.first", text(first, R.id.tvpackage));
        assertEquals("5000KB / 4.0MB", text(first, R.id.tvsize));
        assertEquals("Second", text(second, R.id.tvapptitle));
        assertEquals("com.example.second", text(second, R.id.tvpackage));
        assertEquals("2500KB / 2.0MB", text(second, R.id.tvsize));
        assertEquals("newapp.proapkeditor.apkeditor", text(row(activity, 2), R.id.tvpackage));
        assertTrue(BACKUPS.isDirectory());
    }
}
