/*
 * Receives Download Manager completion broadcasts and matches the finished download's id against
 * the ids stored for the links file and the image. A match takes a wake lock, calls goAsync and
 * starts a thread running FileTransferTask, which builds a CatFileTransfer for that file name with
 * WallpaperChangeReceiver as its target class and then finishes the pending broadcast. Ids
 * matching neither stored id are ignored.
 */
package com.brinevex.android.cat_clock_free;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.brinevex.android.cat.CatFileTransfer;
import com.brinevex.android.cat.CatHandler;
import com.brinevex.android.cat.Prefs;
import com.brinevex.android.cat.UI;

/**
 * This receiver receives the result of Download Manager's download requests
 * decides what needs to be done next and does it.
 */

public class FileReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive before the thread starts and read by the inner task, so finish is always
     * called on the result of that same goAsync call.
     */
    BroadcastReceiver.PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null && action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            // A broadcast without the extra yields 0, which is then compared like any other id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            long linkID = Prefs.getDownloadIdForLinks(context);
            long imageID = Prefs.getDownloadIdForImage(context);

            // The links id is tested first, so if both stored ids were equal only the links
            // transfer would run.
            if (id == linkID) {
                PowerManager.WakeLock wl = UI.setWakeLock(context);
                pendingResult = goAsync();
                new Thread(new FileTransferTask(context,"links.txt",wl)).start();
            } else if (id == imageID) {
                PowerManager.WakeLock wl = UI.setWakeLock(context);
                pendingResult = goAsync();
                new Thread(new FileTransferTask(context,"Cat_image.jpeg",wl)).start();
            }
        }
    }

        /**
         * Handles transfer of files from Download Manager directory to the app directory.
         */

        private class FileTransferTask implements Runnable {

            private final String task;
            private final Context context;
            private final CatHandler handler;
            private final PowerManager.WakeLock wakeLock;

            private FileTransferTask(Context context, String task,PowerManager.WakeLock wl) {
                this.task = task;
                this.context = context;
                this.handler = new CatHandler(context);
                wakeLock = wl;
            }

            @Override
            public void run() {

                // The task string must be one of the two names passed in onReceive; any other
                // value skips the transfer.
                switch (task) {
                    case "links.txt":
                        CatFileTransfer linksTransfer = new CatFileTransfer(context,"links.txt",handler, WallpaperChangeReceiver.class,wakeLock);
                        linksTransfer.start();
                        break;
                    case "Cat_image.jpeg":
                        CatFileTransfer imageTransfer = new CatFileTransfer(context,"Cat_image.jpeg",handler, WallpaperChangeReceiver.class,wakeLock);
                        imageTransfer.start();
                        break;
                }
                // Runs after start returns on every path through the switch. This ends the async
                // broadcast that goAsync opened.
                pendingResult.finish();
            }
        }

}
