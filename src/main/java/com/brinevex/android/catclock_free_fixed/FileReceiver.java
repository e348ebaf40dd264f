package com.brinevex.android.catclock_free_fixed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.brinevex.android.cat.CatFileTransfer;
import com.brinevex.android.cat.CatHandler;
import com.brinevex.android.cat.UI;

/**
 * Intercepts the broadcast sent when a DownloadManager download has completed and processes
 * either the keys file or the cat image on a separate thread.
 */

public class FileReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Get the broadcast action. With DownloadManager this will be 'android.intent.action.DOWNLOAD_COMPLETE'.
        final String action = intent.getAction();

        if (action != null && action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Id saved for the keys download; 0 when none has been stored.
            final long catKeysID = preferences.getLong("DownloadIdLinks", 0);

            // Keeps the broadcast alive after onReceive returns; the worker thread calls finish()
            // once its processing ends.
            final PendingResult pendingResult = goAsync();
            //Extract the identifier from the file that was downloaded.
            long downloadId = intent.
                    getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            //If the cat keys file has been downloaded then start the appropriate thread...
            if(downloadId == catKeysID){

                // Only an exact match with the stored keys id counts. Any other id, including -1
                // when the extra is absent, is handled as the cat image.
                final Thread thread = new Thread(new FileDownloadTask(context, pendingResult, "links.txt"));

                thread.start();

            } else {
                //Otherwise the cat image file has been downloaded.
                final Thread thread = new Thread(new FileDownloadTask(context, pendingResult, "Cat_image.jpeg"));

                thread.start();

            }
        }
    }

    public static class FileDownloadTask implements Runnable {

        public final PendingResult result;
        public final String fileName;
        public final Context context;

        // Constructor
        public FileDownloadTask(Context context, PendingResult result, String fileName) {
            this.result = result;
            this.fileName = fileName;
            this.context = context;
        }

        @Override
        public void run() {

            // An unmatched name processes nothing, but the result is still finished below.
            switch (fileName) {

                case "links.txt":

                    CatFileTransfer linksTransfer = new CatFileTransfer(context, "links.txt", new CatHandler(context),
                            com.brinevex.android.cat_clock_free.WallpaperChangeReceiver.class, UI.setWakeLock(context));
                    linksTransfer.start();

                    break;

                case "Cat_image.jpeg":

                    CatFileTransfer imageTransfer = new CatFileTransfer(context, "Cat_image.jpeg", new CatHandler(context),
                            com.brinevex.android.cat_clock_free.WallpaperChangeReceiver.class, UI.setWakeLock(context));
                    imageTransfer.start();

                    break;
            }

            //Finish the async broadcast.
            result.finish();
        }
    }
}
