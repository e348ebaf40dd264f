/*
 * Static helpers that run a wallpaper cycle: fetch a JSON list of image addresses and then single
 * images through DownloadManager, move each finished file from the app's external files directory
 * into internal storage, and report failures as message codes to a Handler. whatToDo picks the
 * next step from what is cached. startLoadingKeys and copyExternalKeys or
 * deleteInternalKeysAndCopyNew bring links.txt inside. startLoadingNextImage and
 * saveNewInternalImage or deleteInternalImageAndSaveNew do the same for Cat_image.jpeg. Download
 * ids and the image index live in Prefs, and a fail flag lives in default SharedPreferences. File
 * names are fixed, so each step finds the previous step's output by path.
 */
package com.brinevex.android.cat;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class UI {

    /**
     * Public string constants; none of the methods below reads them.
     */
    public static final String ID_KEY = "Paper";
    public static final String WIFI_PREFERENCE = "wifi";
    /**
     * Boolean key in the default SharedPreferences. restartDownloadingImage sets it, and
     * startLoadingNextImage and delayWallpaperChange clear it.
     */
    static final String WALLPAPER_CHANGE_FAIL_FLAG ="Wallpaper restarted";
    /**
     * Sent as the message code when the active network is not metered. It is 0, which none of the
     * three ConnectivityManager restrict-status codes forwarded by checkBackgroundData uses, so
     * the receiver can tell the cases apart.
     */
    static final int NO_BACKGROUND_RESTRICTIONS = 0;


    public static void sendMessage(int messageID, Handler target){
        // Message.obtain takes a pooled Message. Only the what field is set, so receivers can
        // switch on the code alone.
        Message message = Message.obtain();
        message.what = messageID;
        target.sendMessage(message);
    }


    /**
     * Checks if a file is still downloading, according to its status in downloadManager
     * @param downloadID
     * @param context
     * @return
     */
    public static boolean isFileDownloading(long downloadID, Context context){
        // Stays false when the query finds no row or no status column, so an unknown or removed id
        // counts as not downloading.
        boolean isDownloading = false;
        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
        myDownloadQuery.setFilterById(downloadID);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(myDownloadQuery);
        if (cursor!= null) {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    int status;
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (columnIndex > -1) {
                        status = cursor.getInt(columnIndex);
                        // Only the two terminal states count as finished. Pending, running and
                        // paused all return true.
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            isDownloading = false;
                        } else {
                            isDownloading = true;
                        }
                    }
                }
            }
            cursor.close();
        }
        return isDownloading;
    }

    public static int downloadStatus(long downloadID, Context context){
        // 0 is returned when no row is found, and none of the DownloadManager STATUS_ constants
        // uses that value.
        int status = 0;
        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
        myDownloadQuery.setFilterById(downloadID);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(myDownloadQuery);
        if (cursor!= null) {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (columnIndex > -1) {
                        status = cursor.getInt(columnIndex);
                    }
                }
            }
            cursor.close();
        }
        return status;
    }

    /**
     * Schedules a file to be downloaded by downloadManager
     * @param address
     *      Link of the file to be downloaded
     * @param filename
     *      Name to be given to the downloaded file
     * @param context
     * @param downloadManager
     * @return
     */
    public static long scheduleForDownload(String address, String filename, Context context, DownloadManager downloadManager){
        // Returns 0 on failure, and callers store it in Prefs as is. Later status queries for id 0
        // fall back to the no-row defaults above.
        long downloadID;
        try{
            Uri uri = Uri.parse(address);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The file lands in the app's external files directory, where getExternalImageFile and
            // getExternalKeysFile later look for it.
            request.setDestinationInExternalFilesDir(context, null, filename);
            // With the Wi-Fi preference on, DownloadManager holds the request until Wi-Fi is
            // available. Otherwise any network type may be used.
            if(Prefs.getWiFiPreference(context)){
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            }
            downloadID = downloadManager.enqueue(request);
        }catch (IllegalArgumentException | NullPointerException e){
            // A IllegalArgumentException is thrown when a wrong download address is found, and a
            // NullPointerException when no address could be read from the links file
            downloadID = 0;
            // The failure is reported through a new CatHandler built from the context, because
            // this method has no handler parameter.
            sendMessage(CatHandler.NO_DOWNLOAD_MANAGER, new CatHandler(context));
        }
        return downloadID;
    }

    public static String getNextImageDownloadAddress(Context context){
        String[] links = linksArray(context);
        if(links == null){
            return null;
        }
        // Moves one past the stored index and wraps at the end. With 5 links and a stored index of
        // 4, 5 >= 5 gives index 0. The advanced index is not written back here.
        int number = Prefs.getDrawableId(context);
        number++;
        if(number >= links.length){
            number = 0;
        }
        return links[number];
    }

    public static String getImageDownloadAddress(Context context){
        String[] links = linksArray(context);
        if(links == null){
            return null;
        }
        // Uses the stored index without advancing it, so the same image is requested again.
        int number = Prefs.getDrawableId(context);
        return links[number];
    }

    public static String[] linksArray(Context context){
        JSONObject jsonObject;
        JSONArray jsonArray;
        String[] links;
        // Reads only the internal copy of links.txt. The file must hold a JSON object whose
        // "links" member is an array of strings.
        File myFile = new File(context.getFilesDir(), "links.txt");
        try {
            jsonObject = new JSONObject(jsonFromFile(myFile));
            jsonArray = jsonObject.getJSONArray("links");
            int length = jsonArray.length();
            links = new String[length];
            for (int i = 0; i < length; i++) {
                links[i] = jsonArray.getString(i);
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return links;
    }

    public static String jsonFromFile(File file) {
        byte[] buffer = null;
        int size;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // available() sets the buffer size. A single read must fill it; if it returns fewer
            // bytes, the method returns null instead of a partial string.
            size = inputStream.available();
            buffer = new byte[size];
            int bytesRead = inputStream.read(buffer);
            inputStream.close();
            if(bytesRead == size){
                return new String(buffer, StandardCharsets.UTF_8);
            }else{
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Byte-copy from sourceFile to destinationFile
     * @param sourceFile
     * @param destinationFile
     * @return
     * @throws IOException
     */
    public static boolean copyFile(File sourceFile, File destinationFile) throws IOException {
        String destinationAddress = destinationFile.getAbsolutePath();
        String sourceAddress = sourceFile.getAbsolutePath();
        // Copying a file onto its own path would truncate it through the output stream before
        // reading, so equal absolute paths return false and no stream is opened.
        boolean validOperation = !sourceAddress.equals(destinationAddress);
        if(validOperation) {
            try (InputStream myInput = new FileInputStream(sourceFile);
                 OutputStream myOutput = new FileOutputStream(destinationFile)) {
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1. A 2500-byte file is written as
                // 1024, 1024 and 452 bytes. Both streams are closed by try-with-resources, even
                // when an IOException propagates.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Creates a notification channel with chosen sound patterns
     * @param context
     */
    public static void createNotificationChannel(Context context){
        // Notification channels exist only from API 26, so older versions get no channel and no
        // custom sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An android.resource URI pointing at the raw sound resource, so the channel plays the
            // bundled file.
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_decorative);
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            String name = "Cat notification";
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The same string is both channel id and visible name. Notifications must post to the
            // id "Cat notification" to use this sound and importance.
            NotificationChannel channel = new NotificationChannel(name, name, importance);
            channel.setDescription(description);
            channel.setSound(soundUri, attributes);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if(notificationManager != null){
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * What to do, based on how often the user wants to change the wallpaper and what is cached:
     *  -1  no wallpaper changes wanted (0 or empty)
     *   2  no links cached
     *   1  links cached, no image cached
     *   0  links and image cached
     * @param context
     * @return
     */
    public static int whatToDo(Context context){
        int number;
        String numberOfChanges = Prefs.numberOfWallpaperChanges(context);
        // A preference of "0" or empty means no changes wanted. Any other value leads to the cache
        // checks, and links are checked before the image. With "5", links.txt present internally
        // and no internal image, the result is FLAG_LOAD_IMAGE.
        if (!(numberOfChanges.equals("0") || numberOfChanges.equals(""))) {
            if(!internalKeysExists(context)){
                number = Prefs.FLAG_LOAD_KEYS;
            }else{
                if(!internalImageExists(context)){
                    number = Prefs.FLAG_LOAD_IMAGE;
                }else{
                    number = Prefs.FLAG_CHANGE;
                }
            }
        }else{
            number = Prefs.FLAG_DO_NOTHING;
        }
        return number;
    }

    public static void startLoadingNextImage(Context context){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String imageName = "Cat_image.jpeg";
        // If the links cannot be read, a null address reaches scheduleForDownload, which returns 0
        // and reports NO_DOWNLOAD_MANAGER. That 0 is still saved as the image download id.
        long downloadID = scheduleForDownload(getNextImageDownloadAddress(context), imageName, context, downloadManager);
        Prefs.saveDownloadIdForImage(context, downloadID);
        // Clears the flag left by restartDownloadingImage once a fresh next-image download has
        // been queued.
        if(isWallpaperChangeFailed(context)){
            clearWallpaperChangeFailFlag(context);
        }
    }

    public static void startLoadingKeys(Context context){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String address = "https://drive.google.com/uc?export=download&id=FILE_ID_PLACEHOLDER";
        String filename = "links.txt";
        // Queued under links.txt in the external files directory. The internal copy read by
        // linksArray is only replaced later by copyExternalKeys or deleteInternalKeysAndCopyNew.
        long downloadID = scheduleForDownload(address,filename,context, downloadManager);
        Prefs.saveDownloadIdForLinks(context, downloadID);
    }

    public static boolean isDownloadPaused(Context context, long downloadID){
        boolean pause = false;
        int status = downloadStatus(downloadID, context);
        if(status == DownloadManager.STATUS_PAUSED){
            pause = true;
        }
        return pause;
    }

    public static File getExternalImageFile(Context context){
        return new File(context.getExternalFilesDir(null), "Cat_image.jpeg");
    }

    public static File getInternalKeysFile(Context context){
        return new File(context.getFilesDir(), "links.txt");
    }

    public static File getExternalKeysFile(Context context){
        return new File(context.getExternalFilesDir(null), "links.txt");
    }

    public static boolean isImageDownloading(Context context){
        return isFileDownloading(Prefs.getDownloadIdForImage(context), context);
    }

    public static boolean isLinksDownloading(Context context){
        return isFileDownloading(Prefs.getDownloadIdForLinks(context), context);
    }

    public static boolean internalKeysExists(Context context){
        return getInternalKeysFile(context).exists();
    }

    public static boolean deleteInternalImageAndSaveNew(Context context, CatHandler target){
        int count = 0;
        Bitmap bitmap = null;
        // Tries to decode the downloaded image up to 10 times, stopping at the first non-null
        // bitmap. Decoding and reformatting both come from Images, so their failure rules are
        // theirs.
        while (bitmap == null && count < 10){
            bitmap = Images.decodeExternalImage(context, target);
            if(bitmap != null){
                break;
            }
            count++;
        }
        if(bitmap != null){
            // Reformatting uses the WallpaperManager instance and may also yield null, in which
            // case nothing is saved or deleted.
            bitmap = Images.reformatImage(context, bitmap, WallpaperManager.getInstance(context));
            if(bitmap != null){
                if(Images.saveImageToInternalDir(context, bitmap)){
                    // The external download is deleted only after the internal save succeeds, so a
                    // failure here leaves it for another attempt.
                    deleteExternalImage(context, target);
                    return true;
                }else{
                    // On a failed save the internal image is deleted, and INTERNAL_IMAGE_NOT_DELETED
                    // is reported if that delete fails. The external image is kept in this case
                    // and deleted only after a successful save.
                    if(!getInternalImage(context).delete()){
                        sendMessage(CatHandler.INTERNAL_IMAGE_NOT_DELETED, target);
                    }
                }
            }
        }
        return false;
    }

    public static boolean internalImageExists(Context context){
        return new File(context.getFilesDir(), "Cat_image.jpeg").exists();
    }

    public static boolean saveNewInternalImage(Context context, CatHandler target){
        // Same pipeline as deleteInternalImageAndSaveNew, but with a single decode attempt.
        Bitmap bitmap = Images.decodeExternalImage(context, target);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        if(bitmap != null){
            bitmap = Images.reformatImage(context, bitmap, wallpaperManager);
            if(bitmap != null){
                if(Images.saveImageToInternalDir(context, bitmap)){
                    deleteExternalImage(context, target);
                    return true;
                }else{
                    // After a failed save the partly written internal image is deleted.
                    // INTERNAL_IMAGE_NOT_DELETED is sent only when that delete also fails.
                    if(!getInternalImage(context).delete()){
                        sendMessage(CatHandler.INTERNAL_IMAGE_NOT_DELETED, target);
                    }
                    return false;
                }
            }
        }
        return false;
    }

    public static File getInternalImage(Context context){
        return new File(context.getFilesDir(), "Cat_image.jpeg");
    }

    public static long internalKeysModified(Context context){
        // File.lastModified returns 0 when the file is missing, so comparing these two timestamps
        // works even before a download exists.
        return getInternalKeysFile(context).lastModified();
    }

    public static long externalKeysModified(Context context){
        return getExternalKeysFile(context).lastModified();
    }

    /**
     * Method that deletes current internal keys and copies new ones downloaded from the external file directory
     * @param context
     * @param target
     *           Handler to report errors to
     */
    public static void deleteInternalKeysAndCopyNew(Context context, CatHandler target){
        File internalFile = getInternalKeysFile(context);
        // If the old keys can't be deleted, INTERNAL_KEYS_NOT_DELETED is sent and both files are
        // left as they are.
        if(!internalFile.delete()){
            sendMessage(CatHandler.INTERNAL_KEYS_NOT_DELETED, target);
        }else{
            try {
                // The destination is a fresh File object for the same internal path. The copy runs
                // only after the old internal file was removed.
                copyFile(getExternalKeysFile(context), getInternalKeysFile(context));
            } catch (IOException e) {
                e.printStackTrace();
                sendMessage(CatHandler.INTERNAL_KEYS_NOT_MOVED, target);
            }
            // The external copy is deleted even when the copy threw. In that case neither location
            // keeps the keys, and INTERNAL_KEYS_NOT_MOVED has already been sent.
            deleteExternalKeys(context, target);
        }
    }

    /**
     * Unlike deleteInternalKeysAndCopyNew, nothing is deleted first. FileOutputStream overwrites
     * any internal file in place.
     */
    public static void copyExternalKeys(Context context, CatHandler target){
        File externalFile = getExternalKeysFile(context);
        File internalFile = getInternalKeysFile(context);
        try {
            // Both a same-path refusal and an IOException report COPY_EXTERNAL_KEYS_FAILURE. The
            // external file is deleted in either case.
            if(!copyFile(externalFile, internalFile)){
             sendMessage(CatHandler.COPY_EXTERNAL_KEYS_FAILURE, target);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendMessage(CatHandler.COPY_EXTERNAL_KEYS_FAILURE, target);
        }
        deleteExternalKeys(context, target);
    }

    public static boolean isWallpaperChangeFailed(Context context){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the key has never been written.
        return sharedPrefs.getBoolean(WALLPAPER_CHANGE_FAIL_FLAG, false);
    }

    public static void setWallpaperChangeFailFlag(Context context){
        // apply() writes asynchronously, but the in-memory value is visible at once to
        // isWallpaperChangeFailed in the same process.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(WALLPAPER_CHANGE_FAIL_FLAG, true).apply();
    }

    public static void clearWallpaperChangeFailFlag(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(WALLPAPER_CHANGE_FAIL_FLAG, false).apply();
    }

    public static void deleteExternalKeys(Context context, CatHandler target){
        File externalFile = getExternalKeysFile(context);
        if(!externalFile.delete()){
            // Any failed delete is reported with this code, including when the file does not
            // exist.
            sendMessage(CatHandler.EXTERNAL_IMAGE_NOT_DELETED, target);
        }
    }

    public static void deleteExternalImage(Context context, CatHandler target){
        File externalFile = getExternalImageFile(context);
        if(!externalFile.delete()){
            sendMessage(CatHandler.EXTERNAL_IMAGE_NOT_DELETED, target);
        }
    }

    public static boolean isImageDownloadPaused(Context context){
        return isDownloadPaused(context, Prefs.getDownloadIdForImage(context));
    }

    public static boolean isLinksDownloadPaused(Context context){
        return isDownloadPaused(context, Prefs.getDownloadIdForLinks(context));
    }

    public static void restartDownloadingImage(Context context){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The old request is removed from DownloadManager first, along with any partly downloaded
        // file. The new request then reuses the current index rather than advancing it.
        downloadManager.remove(Prefs.getDownloadIdForImage(context));
        String imageName = "Cat_image.jpeg";
        long downloadID = scheduleForDownload(getImageDownloadAddress(context), imageName, context, downloadManager);
        Prefs.saveDownloadIdForImage(context, downloadID);
        // Marks that the current image had to be fetched again. The flag stays set until a
        // next-image download or a delayed change clears it.
        setWallpaperChangeFailFlag(context);
    }

    // ---------------------------------- RESTART METHODS ----------------------------------

    /**
     * Method that restarts downloading links (resets downloadID)
     * @param context
     */
    public static void restartDownloadingKeys(Context context){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Removing the previous request before enqueuing avoids two live downloads writing
        // links.txt. The new id overwrites the saved one.
        downloadManager.remove(Prefs.getDownloadIdForLinks(context));
        String address = "https://drive.google.com/uc?export=download&id=FILE_ID_PLACEHOLDER";
        String filename = "links.txt";
        long downloadID = scheduleForDownload(address,filename,context, downloadManager);
        Prefs.saveDownloadIdForLinks(context, downloadID);
    }

    // ---------------------------------- WAKELOCK METHODS ----------------------------------

    /**
     * Method ensures that app is active at critical moments
     * @param context
     * @return
     *          WakeLock held by this method's caller, need to be released by this method's caller
     */
    public static PowerManager.WakeLock setWakeLock(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off. It is acquired
        // with no timeout, so it is held until the caller releases it.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
        wakeLock.acquire();
        return wakeLock;
    }

    // ---------------------------------- PENDING ALARM METHODS ----------------------------------

    /**
     * Method used to delay new wallpaper change
     * @param context
     * @param receiverClass
     *              Class of broadcast receiver class to be delayed
     * @param delay
     *              In milliseconds (long since System.currentTimeMillis() returns long)
     */
    public static void delayWallpaperChange(Context context, Class receiverClass, long delay){
        // RTC_WAKEUP takes a wall-clock time. A delay of 60000 fires about one minute from now and
        // wakes the device. From API 19, set() may be delivered late, because the system can batch
        // alarms.
        long epoch = System.currentTimeMillis() + delay;
        // The PendingIntent carries FLAG_CHANGE, so the receiver performs a wallpaper change
        // rather than a download step.
        PendingIntent pendingIntent = CatAlarm.constructPendingIntent(context, receiverClass, Prefs.FLAG_CHANGE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, epoch, pendingIntent);
        // Scheduling a change clears the fail flag, just as starting a next-image download does.
        clearWallpaperChangeFailFlag(context);
    }


    // ---------------------------------- BACKGROUND DATA ----------------------------------

    /**
     * Checks the background data preferences/permissions of this app and sends a message to a handler accordingly
     * @param context
     * @param target
     */
    public static void checkBackgroundData(Context context, CatHandler target){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Background-data restrictions apply only on metered networks, so on an unmetered network
        // NO_BACKGROUND_RESTRICTIONS is sent without reading the status.
        if(connectivityManager.isActiveNetworkMetered()){
            int restrictStatus = connectivityManager.getRestrictBackgroundStatus();
            // Each restrict status is forwarded unchanged as the message code. Any other value
            // sends no message at all.
            switch (restrictStatus){
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    sendMessage(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED, target);
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    sendMessage(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED, target);
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    sendMessage(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED, target);
                    break;
            }
        }else{
            sendMessage(NO_BACKGROUND_RESTRICTIONS, target);
        }
    }


    /**
     * Returns the same codes checkBackgroundData sends, but to the caller instead of through a
     * handler.
     */
    public static int backgroundDataStatus(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager.isActiveNetworkMetered()){
            return connectivityManager.getRestrictBackgroundStatus();
        }else{
            return NO_BACKGROUND_RESTRICTIONS;
        }


    }


    /**
     * Method that checks if background activity is free-to-use by this app
     * @param context
     * @return
     */
    public static boolean isFreeToUseBattery(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // True when the app is exempt from battery optimizations. This API exists from API 23.
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Method that checks if background data usage is free-to-use by this app
     * @param context
     * @return
     */
    public static boolean isFreeToUseBackgroundData(Context context){
        // Only an enabled restriction on a metered network counts as not free. Whitelisted,
        // disabled and unmetered all return true.
        return !(backgroundDataStatus(context) == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
    }





}
