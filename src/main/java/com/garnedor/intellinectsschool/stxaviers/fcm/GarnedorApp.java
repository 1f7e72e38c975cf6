/*
 * Sets up the application: it keeps a static reference to itself and, when external storage is
 * mounted, prepares a cache directory there that getCacheDir then returns in place of the internal
 * one. The reference is stored in both attachBaseContext and onCreate, so the static getAppContext
 * works from the earliest callback. VTLib is initialized with the application context only after
 * the storage setup has finished.
 */
package com.garnedor.intellinectsschool.stxaviers.fcm;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.solravex.vtlib.VTLib;

import java.io.File;

public class GarnedorApp extends MultiDexApplication {
    /**
     * The single process-wide instance, null until attachBaseContext runs.
     */
    private static GarnedorApp instance;

    protected File extStorageAppBasePath;
    /**
     * Null means no usable external cache, and getCacheDir then falls back to the internal
     * directory.
     */
    protected File extStorageAppCachePath;

    public GarnedorApp() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            File moduleExternalStorageDir = Environment.getExternalStorageDirectory();
            if (moduleExternalStorageDir != null) {
                // Yields a path such as <external root>/St. Xaviers APP/data/<package name>.
                extStorageAppBasePath = new File(moduleExternalStorageDir.getAbsolutePath()
                        + File.separator + "St. Xaviers APP" + File.separator + "data"
                        + File.separator + getPackageName());
            }

            if (extStorageAppBasePath != null) {
                extStorageAppCachePath = new File(extStorageAppBasePath.getAbsolutePath() + File.separator + "cache");

                boolean isCachePathAvailable = extStorageAppCachePath.exists();
                if (!isCachePathAvailable) {
                    isCachePathAvailable = extStorageAppCachePath.mkdirs();
                }

                // The cache directory neither existed nor could be created, so it is dropped and
                // the internal cache is used.
                if (!isCachePathAvailable) {
                    extStorageAppCachePath = null;
                }
            }
        }
        //Initialize the vt lib.
        VTLib.init(getAppContext());
    }

    @Override
    public File getCacheDir() {
        /*If external available, will return that directory*/
        if (extStorageAppCachePath != null) {
            return extStorageAppCachePath;
        } else {
            return super.getCacheDir();
        }
    }

    public static GarnedorApp getsInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The host may create the manifest's receivers before onCreate; theirs read getAppContext.
        instance = this;
    }

    public static Context getAppContext() {
        // Dereferences instance, so calling this before attachBaseContext has run throws a
        // NullPointerException.
        return instance.getApplicationContext();
    }
}
