/*
 * Checks UI helpers against the default shared preferences and links.txt in the app's files
 * directory. It covers the task code chosen from the setting and the cached files, parsing the
 * links list, and stepping through its addresses with the stored drawable id. It also covers
 * refusing to copy a file onto itself and reading download state from DownloadManager.
 */
package com.brinevex.android.cat;

import static com.brinevex.android.Host.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinevex.android.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UITest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
    private final File links = new File(app().getFilesDir(), "links.txt");

    @Test
    public void whatToDoFollowsSettingAndFiles() throws Exception {
        // Task codes: -1 without a usable change setting, 2 with a setting but no links file, 1
        // once links.txt exists, and 0 once Cat_image.jpeg exists too; CatAlarmTest maps these to
        // the show and download actions.
        assertEquals(-1, UI.whatToDo(app()));
        prefs.edit().putString("change", "").commit();
        assertEquals(-1, UI.whatToDo(app()));
        prefs.edit().putString("change", "5").commit();
        assertEquals(2, UI.whatToDo(app()));
        Host.write(links, Host.LINKS);
        assertEquals(1, UI.whatToDo(app()));
        Host.write(new File(app().getFilesDir(), "Cat_image.jpeg"), "x");
        assertEquals(0, UI.whatToDo(app()));
    }

    @Test
    public void linksAndNextAddress() throws Exception {
        assertNull(UI.linksArray(app()));
        // A truncated JSON document gives null, just like a missing file.
        Host.write(links, "{\"links\": [\"https://img.test/a.jpg\"");
        assertNull(UI.linksArray(app()));
        // With no readable links, a saved drawable id of 1 reads back as 0.
        Prefs.saveDrawableId(app(), 1);
        assertEquals(0, Prefs.getDrawableId(app()));

        Host.write(links, Host.LINKS);
        // The parsed addresses keep the file's order.
        assertArrayEquals(new String[] {"https://img.test/a.jpg", "https://img.test/b.jpg"}, UI.linksArray(app()));
        // With stored id 0 the next address is the second; after storing 1 it wraps to the first,
        // so the next index is (id + 1) mod 2.
        assertEquals("https://img.test/b.jpg", UI.getNextImageDownloadAddress(app()));
        Prefs.saveDrawableId(app(), 1);
        assertEquals("https://img.test/a.jpg", UI.getNextImageDownloadAddress(app()));
        // Id 2 is out of range for two links and reads back as 0.
        Prefs.saveDrawableId(app(), 2);
        assertEquals(0, Prefs.getDrawableId(app()));
    }

    @Test
    public void copyFileRefusesItself() throws Exception {
        Host.write(links, Host.LINKS);
        // A File with the same path counts as the same file: the copy returns false and the
        // content stays intact.
        assertFalse(UI.copyFile(links, new File(links.getPath())));
        assertEquals(Host.LINKS, UI.jsonFromFile(links));
        File copy = new File(app().getCacheDir(), "copy.txt");
        // A distinct target in the cache directory gets the same content.
        assertTrue(UI.copyFile(links, copy));
        assertEquals(Host.LINKS, UI.jsonFromFile(copy));
    }

    @Test
    public void downloadStateByStatus() {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Enqueues the links download, whose id Prefs stores and returns below.
        UI.startLoadingKeys(app());
        long id = Prefs.getDownloadIdForLinks(app());
        // Each row holds a status, then 1 if downloading is expected, then 1 if paused is
        // expected; a paused download still counts as downloading, while success and failure count
        // as neither.
        int[][] states = {
                {DownloadManager.STATUS_RUNNING, 1, 0},
                {DownloadManager.STATUS_PAUSED, 1, 1},
                {DownloadManager.STATUS_SUCCESSFUL, 0, 0},
                {DownloadManager.STATUS_FAILED, 0, 0},
        };
        for (int[] state : states) {
            shadowOf(shadowOf(dm).getRequest(id)).setStatus(state[0]);
            assertEquals(state[1] == 1, UI.isFileDownloading(id, app()));
            assertEquals(state[2] == 1, UI.isDownloadPaused(app(), id));
        }
        // An id with no request is neither downloading nor paused.
        assertFalse(UI.isFileDownloading(id + 1, app()));
        assertFalse(UI.isDownloadPaused(app(), id + 1));
    }
}
