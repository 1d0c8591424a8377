/*
 * Shows one row per app with its name, package, icon and size, plus buttons to uninstall the app,
 * share its APK, or copy the APK into a backup folder. The constructor copies the caller's lists
 * into arrays, and getView reads them by row position, so entries at the same index must describe
 * the same app. Each button handler reads the package name back from its row's text view and asks
 * the package manager for the APK location. Backup checks the target path first, then hands the
 * source and target files to a background task that copies them behind a progress dialog.
 */
package newapp.proapkeditor.apkeditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class BasicCustomAdapter extends BaseAdapter {
    /**
     * These arrays are indexed by row position; getCount reports titles.length, so the arrays
     * getView reads must hold at least that many entries.
     */
    String[] titles;
    String[] packs;
    String[] packsrc;
    String[] kb;
    /**
     * Overwritten with the label of the app last sent or backed up; backup uses it as the copied
     * file's name.
     */
    String appName="app";
    Drawable[] icns;
    Boolean[] bool;
    Context context;
    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater=null;

    public BasicCustomAdapter( Context con, ArrayList<String> namelist, ArrayList<String> pak, ArrayList<Drawable> drs, ArrayList<String> pksrc, ArrayList<String> sizes) {
        context = con;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.titles = new String[namelist.size()];
        namelist.toArray(this.titles);
        this.packs = new String[pak.size()];
        pak.toArray(this.packs);

        this.icns = new Drawable[drs.size()];
        drs.toArray(this.icns);
        this.packsrc = new String[pak.size()];
        pksrc.toArray(this.packsrc);
        this.kb = new String[pak.size()];
        // Sizes are decimal kilobyte strings, which getView parses with Integer.parseInt.
        sizes.toArray(this.kb);
    }

    @Override
    public int getCount() {

        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView title;
        TextView packag;
        ImageView img;
        Button btnbackup;
        Button btnunins;
        Button btnsend;
        TextView tvsiz;
    }

    // Builds a row and wires its uninstall, send and backup buttons
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and holder and does not reuse convertView; the holder is
        // stored as the tag but not read back here.
        final Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.single_row, null);
        holder.title = rowView.findViewById(R.id.tvapptitle);
        holder.packag = rowView.findViewById(R.id.tvpackage);
        holder.img = rowView.findViewById(R.id.ivicon);
        holder.btnbackup = rowView.findViewById(R.id.btnbackup);
        holder.btnsend = rowView.findViewById(R.id.btnsend);
        holder.btnunins = rowView.findViewById(R.id.btnuninstall);
        holder.tvsiz = rowView.findViewById(R.id.tvsize);

        rowView.setTag(holder);
        holder.title.setText(titles[position]);
        holder.packag.setText(packs[position]);
        holder.img.setImageDrawable(icns[position]);

        // Example: kb "2048" gives cov 2048 and mb 2.0, so the text reads "2048KB / 2.0MB"; a
        // non-numeric string throws NumberFormatException.
        int cov=Integer.parseInt(kb[position]);
        double mb=cov/1024.0;
        holder.tvsiz.setText(kb[position]+"KB"+" / "+mb+"MB");
        holder.btnunins.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The package is read from the row's own text view, which getView filled from
                // packs[position].
                String p = holder.packag.getText().toString();
                Uri packageURI = Uri.parse("package:" + p);
                // ACTION_DELETE with a package: URI asks the system to show its uninstall prompt
                // for that package.
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                context.startActivity(uninstallIntent);

            }
        });
        holder.btnsend.setOnClickListener(new View.OnClickListener() {
            String apksrc=null;
            // The package manager is fetched once, when the listener is built, and reused on every
            // click.
            PackageManager pm = context.getPackageManager();
            @Override
            public void onClick(View v) {

                try {
                    // Throws NameNotFoundException if the package was removed after the list was
                    // built; the catch below reports it in a toast.
                    ApplicationInfo ai = pm.getApplicationInfo(holder.packag.getText().toString(), 0);
                    appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(holder.packag.getText().toString(), PackageManager.GET_META_DATA));
                    apksrc = ai.sourceDir;
                    File file = new File(apksrc);
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.setType("application/zip");
                    // NEW_TASK lets the share chooser start even when context is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
                catch(Exception e){
                    Toast.makeText(context,"Operation Unsuccesfull"+e,Toast.LENGTH_LONG).show();
                }

            }
        });
        holder.btnbackup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File s = null, d = null;
                try{
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(holder.packag.getText().toString(), 0);
                    appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(holder.packag.getText().toString(), PackageManager.GET_META_DATA));
                    String apksrc = ai.sourceDir;
                    s = new File(apksrc);
                    File backupDir = new File("/sdcard/AppDrive/");
                    File target = new File(backupDir, appName+".apk");
                    // Canonical paths resolve any ".." in the label, so a label such as "../x"
                    // becomes a path outside the backup folder and the save is refused.
                    if (!target.getCanonicalPath().startsWith(backupDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Backup path is outside the backup folder");
                    }
                    d = target;

                }
                catch(Exception e){
                    // The lookup or the path check threw, so there is nothing to copy.
                    Toast.makeText(context,"Operation Unsuccesfull"+e,Toast.LENGTH_LONG).show();
                    return;
                }

                // Reached only when both lookups and the path check succeed, so s and d are set;
                // the " " argument is ignored by doInBackground.
                Asyncop backuptask = new Asyncop(s,d,context);
                backuptask.execute(" ");



            }
        });

        return rowView;
    }



    void deleteDirectory(String path) throws IOException {
        Runtime.getRuntime().exec(String.format("rm -rf %s", path));
    }

    // Copies an APK file to the backup location while showing a progress dialog
    private class Asyncop extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, which both run on the UI thread.
         */
        ProgressDialog pdLoading = null;
        File src;
        File dest;
        Context ctx;
        Asyncop(File s, File d, Context c)
        {
            src = s;
            dest = d;
            ctx = c;
        }
        @Override
        protected String doInBackground(String... params) {
            String resp="";
            // try-with-resources closes both channels even when the copy fails; FileOutputStream
            // creates or truncates the destination.
            try (FileChannel inputChannel = new FileInputStream(src).getChannel();
                 FileChannel outputChannel = new FileOutputStream(dest).getChannel()) {

                // Requests the source's full length, written from position 0 of the destination.
                outputChannel.transferFrom(inputChannel, 0, inputChannel.size());

            }
            catch (Exception e) {

                // This runs off the UI thread, so the message is toasted in onPostExecute.
                resp = "Operation Unsuccesfull"+e;

            }
// An empty string means the copy succeeded; onPostExecute toasts only non-empty results.
return resp;
        }



        @Override
        protected void onPostExecute(String result) {

            pdLoading.dismiss();
            if (!result.isEmpty()) {
                Toast.makeText(context,result,Toast.LENGTH_LONG).show();
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Not cancelable, so the dialog stays up until the copy finishes.
            pdLoading = new ProgressDialog(ctx);
            pdLoading.setMessage("\tCreating .apk File");
            pdLoading.setCancelable(false);
            pdLoading.show();

        }
    }
}
