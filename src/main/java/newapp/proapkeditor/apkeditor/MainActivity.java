/*
 * Builds the main screen: loads a banner ad, creates the backup folder, and lists the apps that
 * have launcher activities. For each launcher activity it gathers the label, package name, icon
 * and APK size in KB into parallel lists and passes them to BasicCustomAdapter. The activity keeps
 * itself in a static field for getInstace, wires a button that opens a store page, and has a
 * helper that shares a file as a PNG image.
 */
package newapp.proapkeditor.apkeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    ListView listview;
    List<ApplicationInfo> packagesList;
    ArrayList<String> siz,pkgsrcs;
    Button btnlike;

    ArrayList<Drawable> icnlist;

    /**
     * Set in onCreate to the most recently created activity; it stays null until onCreate has run.
     */
    private static MainActivity ins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ins = this;
        setContentView(R.layout.activity_main);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        listview = findViewById(R.id.listViewapps);
        btnlike = findViewById(R.id.buttonlike);

        PackageManager pm = getPackageManager();
        ArrayList<String> appNames = new ArrayList<String>();
        ArrayList<String> packageNames = new ArrayList<String>();
        pkgsrcs=new ArrayList<String>();
        icnlist=new ArrayList<Drawable>();
        siz=new ArrayList<String>();
        // Created up front so the adapter's backup copies have a folder to go into; mkdirs also
        // creates any missing parents.
        File foldr=new File("/sdcard/AppDrive/");
        if(!foldr.isDirectory())
        {
            foldr.mkdirs();
        }
        packagesList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities matching MAIN and LAUNCHER are returned, so a package with several
        // launcher activities appears once per activity.
        List<ResolveInfo> packages = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        for (ResolveInfo appsInfo : packages) {
            // Appending "" turns the CharSequence label into a String.
            appNames.add(appsInfo.loadLabel(pm)+"");
            packageNames.add(appsInfo.activityInfo.packageName);
            Drawable dr=appsInfo.loadIcon(pm);
            icnlist.add(dr);
            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo(appsInfo.activityInfo.packageName, 0);
                String apksrc = ai.publicSourceDir;
                File file = new File(apksrc);
                // Integer division truncates: a 1,500,000-byte APK gives 1464 KB.
                long length = file.length()/ 1024;
                siz.add(length+"");
            } catch (PackageManager.NameNotFoundException e1) {

            }


        }
        BasicCustomAdapter adapter= new BasicCustomAdapter(this, appNames, packageNames, icnlist, pkgsrcs, siz);
        listview.setAdapter(adapter);
        btnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Opens the store page with ACTION_VIEW; if no app can handle it, the catch
                    // below shows a toast.
                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=newapp.proapkeditor.apkeditor"));
                    startActivity(viewIntent);
                }
                catch(Exception e){
                    Toast.makeText(getApplicationContext(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Returns the last instance stored by onCreate, or null if none has been created.
     */
    public static MainActivity getInstace()
    {
        return ins;
    }

    public void sending(String fromsrc)
    {
        try{

            // Opening and closing the stream checks that the file can be read; if it cannot, the
            // exception is swallowed and nothing is shared.
            FileInputStream fis = new FileInputStream(fromsrc);
            fis.close();
            Intent intent = new Intent(); // shares the PNG image
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fromsrc)));
            startActivity(intent);
        }
        catch(Exception e){}


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed by returning true, and nothing else happens.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
