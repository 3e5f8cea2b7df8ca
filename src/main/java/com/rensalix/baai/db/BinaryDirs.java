/*
 * Lays out the app's folders on external storage and saves exported pictures there. init builds
 * the tree under rootPath and the export tree under EXPORT_PATH, while each getter rebuilds one
 * path and creates its folder if missing, so callers can use it even before init. savePic copies a
 * source file into the export folder on a background AsyncTask, registers the copy with the media
 * provider through connectToGallery and reports back on the UI thread. getLocalFileNameFromUrl
 * turns an image address into a short local file name.
 */
package com.rensalix.baai.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BinaryDirs {
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Baai";
    public static final String TEMP_DIR_NAME = "tempDir";
    private static final String VOICE_DIR_NAME = "voice";
    public static final String IMAGE_DIR_NAME = "image";
    public static final String DOWNLOAD_IMG_DIR = "downLoadImg";
    private static final String CAPTURE_DIR = "captureDir";


    private static final String EXPORT_PHOTO_PATH = "exportPics";
    /**
     * Export folder, kept apart from rootPath; its name differs from rootPath's only in letter
     * case, so on a case-sensitive file system the two are distinct directories.
     */
    private static final String EXPORT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "baai";

    /**
     * File.mkdir creates only the last path element, so each parent is made before its children;
     * this order lets every later mkdir in the method succeed. The downLoadImg folder is not made
     * here; getDownloadImgDir creates it on first use.
     */
    public static void init() {
        File file = new File(rootPath);
        if (!file.exists()) {
            file.mkdir();
        }
        File tempDir = new File(file, TEMP_DIR_NAME);
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        File voiceDir = new File(file, VOICE_DIR_NAME);
        if (!voiceDir.exists()) {
            voiceDir.mkdir();
        }
        File imagDir = new File(file, IMAGE_DIR_NAME);
        if (!imagDir.exists()) {
            imagDir.mkdir();
        }
        File capturePhotoDir = new File(file,CAPTURE_DIR);
        if (!capturePhotoDir.exists()){
            capturePhotoDir.mkdir();
        }

        File exportDir = new File(EXPORT_PATH);
        if (!exportDir.exists()) {
            exportDir.mkdir();
        }
        File exportPhotoDir = new File(exportDir, EXPORT_PHOTO_PATH);
        if (!exportPhotoDir.exists()) {
            exportPhotoDir.mkdir();
        }
    }

    /**
     * mkdir creates only the leaf folder, so this relies on rootPath already existing.
     */
    public static String getDownloadImgDir() {
        File downloadImgDir = new File(rootPath, DOWNLOAD_IMG_DIR);
        if (!downloadImgDir.exists()) {
            downloadImgDir.mkdir();
        }
        return downloadImgDir.getAbsolutePath();
    }

    public static String getImageDirPath() {
        File imagDir = new File(rootPath, IMAGE_DIR_NAME);
        if (!imagDir.exists()) {
            imagDir.mkdir();
        }
        return imagDir.getAbsolutePath();
    }

    public static String getCaptureDirPath(){
        File captureDir = new File(rootPath, CAPTURE_DIR);
        if (!captureDir.exists()) {
            captureDir.mkdir();
        }
        return captureDir.getAbsolutePath();
    }



    public static String getVoiceDirPath() {
        File voiceDir = new File(rootPath, VOICE_DIR_NAME);
        if (!voiceDir.exists()) {
            voiceDir.mkdir();
        }
        return voiceDir.getAbsolutePath();
    }


    public static String getExportPicPath() {
        File exportPhotoDir = new File(EXPORT_PATH, EXPORT_PHOTO_PATH);
        if (!exportPhotoDir.exists()) {
            exportPhotoDir.mkdir();
        }
        return exportPhotoDir.getAbsolutePath();
    }




    /**
     * The export name fixes the target file, e.g. exportName "42" writes exportPics/export42.jpeg.
     * If that file already exists the copy is skipped and the same saved tip is shown, so saving
     * one name twice copies once.
     */
    public static void savePic(final BaseActivity activity, final String exportName, final String srcFileName) {
        final File exportFile = new File(getExportPicPath(), "export" + exportName + ".jpeg");
        if (exportFile.exists()) {
            activity.utilToast.show(R.string.save_pic_tip, Toast.LENGTH_SHORT);
        } else {
            activity.startProgressBar(R.string.saving);
            new AsyncTask<Void, Void, IOException>() {

                @Override
                protected IOException doInBackground(Void... params) {
                    try {
                        FileInputStream fis = new FileInputStream(srcFileName);
                        // Same path as exportFile, rebuilt through getExportPicPath, which also
                        // recreates the folder if it is missing by now.
                        File file = new File(getExportPicPath(), "export" + exportName + ".jpeg");
                        FileOutputStream fileOutputStream = new FileOutputStream(file);

                        IOUtils.copy(fis, fileOutputStream);

                        //同步下媒体库
                        connectToGallery(activity, file.getAbsolutePath());
                    } catch (IOException e) {
                        Log.e("save wrong", Net.getThrowableMessage(e));
                        // A partial copy is removed, so a later save copies again. The exception
                        // is handed to onPostExecute on the UI thread. The progress bar closes
                        // either way; the tip shows on success, the error's message otherwise.
                        exportFile.delete();
                        return e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(IOException e) {
                    activity.closeProgressBar();
                    if (e == null) {
                        activity.utilToast.show(R.string.save_pic_tip, Toast.LENGTH_SHORT);
                    } else {
                        activity.utilToast.show(Net.getThrowableMessage(e));
                    }
                }

            }.execute();
        }
    }

    /**
     * Inserts a row in the media provider's external images table with the full path as title,
     * display name, description and data column and a JPEG MIME type, so gallery apps can list the
     * exported file.
     */
    private static void connectToGallery(Context context, String filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filePath);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filePath);
        values.put(MediaStore.Images.Media.DESCRIPTION, filePath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * uri -> local filename
     */
    public static String getLocalFileNameFromUrl(String imageUri) {
        // Relative paths are resolved against the current USE_HTTP_HOST plus "/api", e.g.
        // "/img/a.png" becomes USE_HTTP_HOST + "/api/img/a.png"; full http or https addresses pass
        // unchanged. The name is the decimal String.hashCode of the resolved address, which can be
        // negative, such as "-12345"; one resolved address always yields the same name.
        if (!imageUri.startsWith("http://") && !imageUri.startsWith("https://")) {
            imageUri = APIConstance.USE_HTTP_HOST + "/api" + imageUri;
        }
        return String.valueOf(imageUri.hashCode());
    }






}
