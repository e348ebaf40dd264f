/*
 * Starts or resumes a download of either the links file or the image through UI helpers, but only
 * while background data use is allowed. Otherwise it reports the restriction by posting a code to
 * the CatHandler, which shows it as a notification. The constructor fixes which file is meant, and
 * start() acts on it.
 */
package com.brinevex.android.cat;

import android.content.Context;

public class CatFileDownload {
    static final int NO_DOWNLOAD = 0;

    public static final String DOWNLOAD_ID_IMAGE = "DownloadIdImage";
    public static final String DOWNLOAD_ID_LINKS = "DownloadIdLinks";

    public static final String CAT_IMAGE_JPEG = "Cat_image.jpeg";
    public static final String LINKS_TXT = "links.txt";

    public static final String linksFileDirectLink =
            "https://drive.google.com/uc?export=download&id=FILE_ID_PLACEHOLDER";

    final Context context;
    final CatHandler myStatusHandler;

    /**
     * Stays "No" for unknown names, so start() reaches the default case and does nothing; a null
     * name throws NullPointerException in the constructor.
     */
    String downloadedFile = "No";

    // An unknown file name is ignored; nothing is downloaded then.
    public CatFileDownload(Context context, String downloadedFile, CatHandler statusHandler) {

        this.context = context;
        myStatusHandler = statusHandler;

        // Ignore requests for an unknown file type.
        if (downloadedFile.equals(CAT_IMAGE_JPEG) || downloadedFile.equals(LINKS_TXT)) {

            this.downloadedFile = downloadedFile;
        }
    }

    public void start() {

        if (UI.isFreeToUseBackgroundData(context)) {

            switch (downloadedFile) {

                case LINKS_TXT:

                    // A download that is running and not paused is left alone.
                    if (!UI.isLinksDownloading(context)) {

                        UI.startLoadingKeys(context);

                    } else if (UI.isLinksDownloadPaused(context)) {

                        UI.restartDownloadingKeys(context);
                    }

                    break;

                case CAT_IMAGE_JPEG:

                    if (!UI.isImageDownloading(context)) {

                        // Check if links file exists.
                        if (UI.internalKeysExists(context)) {

                            UI.startLoadingNextImage(context);
                        } else {

                            // Without the internal links file no image is fetched, and the user is
                            // asked to check the data connection.
                            UI.sendMessage(CatHandler.CHECK_DATA_CONNECTION_ID, myStatusHandler);

                            // This request had been scheduled, but is being discarded. Flag
                            // that there will be no wallpaper change for this time period.
                            UI.setWallpaperChangeFailFlag(context);

                        }

                    } else if (UI.isImageDownloadPaused(context)) {

                        UI.restartDownloadingImage(context);
                    }

                    break;

                default:
                    break;
            }

        } else {

            // CatHandler turns this code into a background-data notification that opens the app's
            // data settings.
            UI.sendMessage(CatHandler.BACKGROUND_DATA_RESTRICTIONS, myStatusHandler);
        }
    }
}
