/*
 * Checks how the links file moves from external to internal storage and what happens when
 * background data is restricted. A transfer replaces the internal keys file only when the external
 * one is newer, and afterwards the external file is gone. A download started under restriction
 * posts Warning 5 and enqueues nothing with DownloadManager.
 */
package com.brinevex.android.cat;

import static com.brinevex.android.Host.app;
import static com.brinevex.android.Host.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brinevex.android.Host;
import com.brinevex.android.cat_clock_free.WallpaperChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CatFileTransferTest {

    private static void transferLinks() {
        // One transfer of links.txt with a fresh CatHandler, WallpaperChangeReceiver and a wake
        // lock from UI.setWakeLock, started at once.
        new CatFileTransfer(app(), "links.txt", new CatHandler(app()), WallpaperChangeReceiver.class,
                UI.setWakeLock(app())).start();
    }

    @Test
    public void onlyNewerLinksReplaceInternal() throws Exception {
        Host.ignoreBatteryOptimizations(true);
        File internal = UI.getInternalKeysFile(app());
        File external = UI.getExternalKeysFile(app());
        Host.write(internal, "old");
        Host.write(external, "older");
        // External 10 s older than internal, so the transfer keeps the internal content "old".
        external.setLastModified(internal.lastModified() - 10000);
        transferLinks();
        assertEquals("old", UI.jsonFromFile(internal));

        Host.write(external, "newer");
        // External 10 s newer, so its content replaces the internal file and the external file is
        // deleted.
        external.setLastModified(internal.lastModified() + 10000);
        transferLinks();
        assertEquals("newer", UI.jsonFromFile(internal));
        assertFalse(external.exists());
    }

    @Test
    public void restrictedDataSendsItsMessage() {
        // ConnectivityManager now reports background data as restricted for the app.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        new CatFileDownload(app(), "links.txt", new CatHandler(app())).start();
        // Runs what the download posted to the handler, which posts the warning checked next.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notification("Warning", 5));
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Under restriction no request reaches DownloadManager.
        assertEquals(0, shadowOf(dm).getRequestCount());
    }
}
