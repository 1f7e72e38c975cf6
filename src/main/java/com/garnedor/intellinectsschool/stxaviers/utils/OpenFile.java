/*
 * Opens a downloaded attachment from the app's folder on external storage with an installed app
 * that handles its type. It derives a MIME type from the file's extension and builds a view intent
 * over a FileProvider content URI. It then asks the package manager which activities accept that
 * intent. With none, a dialog offers a store page chosen by extension; otherwise a chooser is
 * launched. Nothing happens when the file does not exist.
 */
package com.garnedor.intellinectsschool.stxaviers.utils;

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

import com.garnedor.intellinectsschool.stxaviers.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenFile {

    public static void showFile(String fileName, final Context context) {

        // The path is the external storage root, the app folder, the localized downloads folder
        // name, then fileName.
        File file = new File(Environment.getExternalStorageDirectory() +
                "/St. Xaviers APP/" +
                context.getString(R.string.downloads) + "/" + fileName);

        if (file.exists()) {
            // get extension of file
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Example: "report.PDF" gives "pdf". An empty extension leads to the "file type not
            // identified" message in the dialog below.
            final String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase();
            String type = mime.getMimeTypeFromExtension(ext);
            Log.e("EXT", ext + " ");
            Log.e("TYPE", type + " ");
            // An unknown extension falls back to a wildcard type, so the query and the chooser
            // still run.
            if (type == null)
                type = "*/*";

            try {
                List<String> packageNames = new ArrayList<>();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared in the manifest, or getUriForFile throws.
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file), type);

                // This probe intent is used only to count matching activities; the intent actually
                // launched is built separately below.
                List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo info : resInfo) {
                    packageNames.add(info.activityInfo.packageName);
                }

                Log.e("size", packageNames.size() + " ");
                // With no handler, OK opens one store page when the extension contains jpeg, jpg
                // or png, and another for any other non-empty extension. An empty extension shows
                // a second dialog instead.
                if (packageNames.size() == 0) {
                    new AlertDialog.Builder(context)
                            .setTitle("St. Xaviers APP")
                            .setMessage("No application found to open this attachment, click on ok to download required application.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    if (!ext.isEmpty()) {
                                        if (ext.contains("jpeg") || ext.contains("jpg") || ext.contains("png")) {
                                            Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.alensw.PicFolder"));
                                            context.startActivity(storeIntent);
                                            return;
                                        } else {
                                            Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=cn.wps.moffice_eng"));
                                            context.startActivity(storeIntent);
                                            return;
                                        }
                                    } else {
                                        new AlertDialog.Builder(context)
                                                .setTitle("St. Xaviers APP")
                                                .setMessage("File type not identified, please download again. If problem persists contact school admin.")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                }).show();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setIcon(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_alert_box, null)).show();
                } else {

                    Log.e("here outside if", type + " ");
                    Intent chooser = new Intent(Intent.ACTION_VIEW);
                    // setFlags replaces any earlier flags and addFlags adds to them. The new-task
                    // flag allows launching from a non-activity context, and the read grant lets
                    // the chosen app read the content URI.
                    chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                    chooser.setDataAndType(fileUri, type);

                    try {
                        context.startActivity(Intent.createChooser(chooser,
                                "Select an application to open file."));
                    } catch (ActivityNotFoundException | NullPointerException e) {
                        Toast.makeText(context,
                                "No handler for this type of file.", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (ActivityNotFoundException e) {
                Toast.makeText(context,
                        "No handler for this type of file.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
