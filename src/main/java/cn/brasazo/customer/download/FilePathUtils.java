/*
 * Lazily creates one shared instance that resolves a storage root once, appends a fixed app folder
 * to it, and maps each FileType to a subfolder name. getBasePath and getFilePath join root and
 * subfolder (and a file name), creating missing directories on every call. The getFileName
 * overloads turn a URL into a hashed name that keeps its extension.
 */
package cn.brasazo.customer.download;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.brasazo.ones.base.utils.MD5;
import org.brasazo.ones.base.utils.SDCardUtils;

public class FilePathUtils {
    private String SDCARD_PATH = "";
    private String BASE_PATH = "/zhongyi/";

    private static FilePathUtils mInstance;

    private Map<FileType, String> filePathMap;

    protected FilePathUtils() {
        // When no SD card path is found, the public Downloads directory is used instead. If both
        // are empty, BASE_PATH keeps "/zhongyi/" and no folder is created here.
        SDCARD_PATH = SDCardUtils.getSDCardPath();
        if (TextUtils.isEmpty(SDCARD_PATH)) {
            SDCARD_PATH = SDCardUtils.getPublicPath(Environment.DIRECTORY_DOWNLOADS);
        }
        if (!TextUtils.isEmpty(SDCARD_PATH)) {
            BASE_PATH = SDCARD_PATH + BASE_PATH;
            File tempFile = new File(BASE_PATH);
            if (!tempFile.exists()) tempFile.mkdirs();
        }
        filePathMap = new HashMap<>();
        filePathMap.put(FileType.FILE_TYPE_CACHE, "cache/");
        filePathMap.put(FileType.FILE_TYPE_VIDEO, "video/");
        filePathMap.put(FileType.FILE_TYPE_WORD, "word/");
        filePathMap.put(FileType.FILE_TYPE_PPT, "ppt/");
        filePathMap.put(FileType.FILE_TYPE_PDF, "pdf/");
        filePathMap.put(FileType.FILE_TYPE_HTML, "html/");
        filePathMap.put(FileType.FILE_TYPE_OTHER, "other/");
        filePathMap.put(FileType.FILE_TYPE_CACHE_HIDE, ".cache/");
        // This maps to the same "video/" folder as FILE_TYPE_VIDEO, with no leading dot.
        filePathMap.put(FileType.FILE_TYPE_VIDEO_HIDE, "video/");
        filePathMap.put(FileType.FILE_TYPE_WORD_HIDE, ".word/");
        filePathMap.put(FileType.FILE_TYPE_PPT_HIDE, ".ppt/");
        filePathMap.put(FileType.FILE_TYPE_PDF_HIDE, ".pdf/");
        filePathMap.put(FileType.FILE_TYPE_HTML_HIDE, ".html/");
        filePathMap.put(FileType.FILE_TYPE_OTHER_HIDE, ".other/");
    }

    public static FilePathUtils getInstance() {
        // The class lock is taken on every call, so concurrent first calls still create only one
        // instance.
        synchronized (FilePathUtils.class) {
            if (mInstance == null) {
                mInstance = new FilePathUtils();
            }
            return mInstance;
        }
    }

    public String getBasePath(FileType type) {
        if (TextUtils.isEmpty(BASE_PATH) || filePathMap == null) return "";
        // With root R and FILE_TYPE_PDF this gives R + "/zhongyi/pdf/". The directory is created
        // if it is missing, and the result of mkdirs is ignored.
        File tempFilePath = new File(BASE_PATH + filePathMap.get(type));
        String rezultPath = BASE_PATH + filePathMap.get(type);
        if (!tempFilePath.exists()) tempFilePath.mkdirs();
        return rezultPath;
    }

    /**
     * type is the name of a FileType, as FileType.toString() gives it.
     */
    public String getFilePath(String type, String fileName) {
        if (TextUtils.isEmpty(BASE_PATH) || filePathMap == null) return "";
        // valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException for null. Only the folder is created, not the file.
        File tempFilePath = new File(BASE_PATH + filePathMap.get(FileType.valueOf(type)));
        String rezultPath = BASE_PATH + filePathMap.get(FileType.valueOf(type)) + fileName;
        if (!tempFilePath.exists()) tempFilePath.mkdirs();
        return rezultPath;
    }


    public String getFileName(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // For "a/b.mp4", "a/b" is hashed and ".mp4" is kept. With no dot, lastIndexOf returns -1
        // and substring throws StringIndexOutOfBoundsException.
        String name = url.substring(0, url.lastIndexOf("."));
        String type = url.substring(url.lastIndexOf("."));
        String md5 = MD5.MD5Lower16(name);
        return md5 + type;
    }

    public String getFileName(String url, boolean canHide) {
        if (TextUtils.isEmpty(url)) return null;
        String name = url.substring(0, url.lastIndexOf("."));
        String type = url.substring(url.lastIndexOf("."));
        String md5 = MD5.MD5Lower16(name);
        // A leading dot marks the file as hidden on Android's Linux filesystem.
        return canHide ? "." + md5 + type : md5 + type;
    }

    public enum FileType {
        FILE_TYPE_CACHE, FILE_TYPE_VIDEO, FILE_TYPE_HTML,
        FILE_TYPE_WORD, FILE_TYPE_PPT, FILE_TYPE_PDF, FILE_TYPE_OTHER,
        FILE_TYPE_CACHE_HIDE, FILE_TYPE_VIDEO_HIDE, FILE_TYPE_HTML_HIDE,
        FILE_TYPE_WORD_HIDE, FILE_TYPE_PPT_HIDE, FILE_TYPE_PDF_HIDE, FILE_TYPE_OTHER_HIDE,
    }
}
