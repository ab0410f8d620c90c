/*
 * Checks in the background for a newer published version and reacts on the UI thread.
 * doInBackground first reads a version from the store page; if that fails it reads a JSON
 * description with a version, a package and an activity class, and saves the package and class in
 * preferences for launchBackupIfAvailable on later starts. onPostExecute does nothing when the
 * result is still the built-in default, launches the described activity when the backup named
 * another installed package, and otherwise shows a dialog linking to the store. The context must
 * be an Activity, as it is cast and finished.
 */
package com.lannera.center.seven.minute.workout.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.model.UpdateInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class UpdateChecker extends AsyncTask<String, String, UpdateInfo> {

    private Context context;
    /**
     * Together with the default package, this literal is what onPostExecute treats as "no version
     * found".
     */
    private String latestVersion = "7.0.0";
    private String targetPackage = "com.lannera.center.seven.minute.workout";
    private String targetPath = "";
    /**
     * Set only after the backup description has been read, so onPostExecute can tell a
     * backup-provided package from the default.
     */
    private boolean usedBackup = false;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Installation is judged solely by whether the lookup throws NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context ctx, String packageId) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Uses the package and class saved by an earlier backup read; returns true only after starting
     * that activity and finishing the current one, and false when nothing is saved or the package
     * is not installed.
     */
    public static boolean launchBackupIfAvailable(Context ctx) {
        String url = PreferenceHelper.getStringPref(ctx, "backup_url");
        String path = PreferenceHelper.getStringPref(ctx, "backup_path");
        if (!AppUtils.isEmpty(url) && !AppUtils.isEmpty(path)) {
            if (UpdateChecker.isPackageInstalled(ctx, url)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(url, path));
                intent.setAction("intent.laucher");
                ctx.startActivity(intent);
                // ctx must be an Activity; any other context makes this cast throw after the
                // activity has already been started.
                Activity activity = (Activity) ctx;
                activity.finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected UpdateInfo doInBackground(String... params) {
        targetPackage = "com.lannera.center.seven.minute.workout";
        try {
            String url = "https://play.google.com/store/apps/details?id=com.lannera.center.seven.minute.workout&hl=en";
            Connection connection = Jsoup.connect(url);
            connection.timeout(30000);
            connection.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
            // If the page has no matching element, first() returns null and text() throws, which
            // leads to the backup path just like a network error or the 30-second timeout.
            latestVersion = connection.get().select("div[itemprop=softwareVersion]").first().text();
        } catch (Exception et) {
            // the store page could not be read, so fall back to the remote backup description
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("https://backup.example/backup_home_workout.txt")
                        .build();
                String response = client.newCall(request).execute().body().string();
                JSONObject json = new JSONObject(response);
                // getString throws on a missing key, so an incomplete description also ends in the
                // catch below; preferences are written only for non-empty values.
                latestVersion = json.getString("version");
                targetPackage = json.getString("url");
                targetPath = json.getString("pathNew");
                if (!AppUtils.isEmpty(targetPackage)) {
                    PreferenceHelper.setStringPref(context, "backup_url", targetPackage);
                }
                if (!AppUtils.isEmpty(targetPath)) {
                    PreferenceHelper.setStringPref(context, "backup_path", targetPath);
                }
                usedBackup = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Restoring both defaults makes onPostExecute return without showing anything.
                latestVersion = "7.0.0";
                targetPackage = "com.lannera.center.seven.minute.workout";
            }
        }
        return new UpdateInfo(targetPackage, latestVersion, targetPath);
    }

    @Override
    protected void onPostExecute(UpdateInfo v) {
        super.onPostExecute(v);
        try {
            // The default pair means neither source gave a version, so nothing is shown.
            if (v.version.equals("7.0.0") && v.packageName.equals("com.lannera.center.seven.minute.workout")) {
                return;
            }
            if (isPackageInstalled(context, v.packageName)) {
                if (!v.packageName.equals("com.lannera.center.seven.minute.workout")) {
                    // The redirect happens only for a backup-provided package that is installed
                    // and differs from this app; it starts v.path in that package and finishes the
                    // current activity.
                    if (usedBackup) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(v.packageName, v.path));
                        intent.setAction("intent.laucher");
                        context.startActivity(intent);
                        Activity activity = (Activity) context;
                        activity.finish();
                        return;
                    }
                }
            }
            // Reached for every other result, including a backup package that is not installed;
            // the dialog then points to that package's store page.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.popup_request_update, null);
            dialog.setContentView(view);
            dialog.show();
            TextView contents = (TextView) view.findViewById(R.id.text);
            // notice_content is a format string that takes the version and then the app name.
            contents.setText(String.format(context.getString(R.string.notice_content), v.version, context.getString(R.string.app_name)));
            View ok = view.findViewById(R.id.ok);
            View cancel = view.findViewById(R.id.cancel);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // targetPackage holds the same value as v.packageName, so the link opens the
                    // store page of the package found.
                    intent.setData(Uri.parse("market://details?id=" + targetPackage));
                    context.startActivity(intent);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
