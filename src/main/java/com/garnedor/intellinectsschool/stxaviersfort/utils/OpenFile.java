/*
 * Opens a previously downloaded file with an external viewer. showFile resolves the name against a
 * fixed folder on external storage and does nothing if the file is absent. Otherwise it derives a
 * MIME type from the extension, wraps the file in a FileProvider content URI and asks the package
 * manager which activities can view it. With no match it shows a dialog that can send the user to
 * a store listing; with at least one it launches a chooser that grants read access to the URI.
 */
package com.garnedor.intellinectsschool.stxaviersfort.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.garnedor.intellinectsschool.stxaviersfort.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenFile {

    public static void showFile(String path, Context context) {
       // The full path is external storage + "/St. Xaviers APP/" + the localized downloads folder
       // name + the caller's relative path, so "report.pdf" resolves to .../St. Xaviers
       // APP/<downloads>/report.pdf.
       File file = new File(Environment.getExternalStorageDirectory() + "/St. Xaviers APP/" + context.getString(R.string.downloads) + "/" + path);
        if (file.exists()) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            // Lower-casing lets an extension like "PDF" match the MIME lookup; an empty result,
            // meaning no extension was found, is handled in the dialog's OK branch below.
            final String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase();
            String type = myMime.getMimeTypeFromExtension(ext);
            Log.e("EXT", ext + " ");
            Log.e("TYPE", type + " ");
            if (type == null) {
                // Unknown types fall back to the wildcard so the handler query and the chooser
                // still run.
                type = "*/*";
            }
            try {
                List<String> mApps = new ArrayList<>();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The authority must equal the package name + ".provider" to match the declared
                // FileProvider.
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file), type);
                // This intent is used only to count handlers; mApps collects package names but
                // only its size is read.
                List<ResolveInfo> mInfo = context.getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo temp : mInfo) {
                    mApps.add(temp.activityInfo.packageName);
                }
                Log.e("size", mApps.size() + " ");
                if (mApps.size() == 0) {
                    new AlertDialog.Builder(context)
                            .setTitle("St. Xaviers APP")
                            .setMessage("No application found to open this attachment, click on ok to download required application.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!ext.isEmpty()) {
                                        // Image extensions lead to one store listing, and any
                                        // other non-empty extension to a different one.
                                        if (ext.contains("jpeg") || ext.contains("jpg") || ext.contains("png")) {
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alensw.PicFolder")));
                                        } else {
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "cn.wps.moffice_eng")));
                                        }
                                    } else {
                                        // An empty extension means the type cannot be guessed, so
                                        // the user is told to download again instead.
                                        new AlertDialog.Builder(context)
                                                .setTitle("St. Xaviers APP")
                                                .setMessage("File type not identified, please download again. If problem persists contact school admin.")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_alert_box, null))
                            .show();
                } else {
                    Log.e("here outside if", type + " ");
                    Intent intentOpen = new Intent(Intent.ACTION_VIEW);
                    intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The read grant lets the chosen app open the content URI, and NEW_TASK is
                    // required when the context is not an activity.
                    intentOpen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentOpen.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file), type);
                    try {
                        context.startActivity(Intent.createChooser(intentOpen, "Select an application to open file."));
                    } catch (ActivityNotFoundException | NullPointerException e) {
                        Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
