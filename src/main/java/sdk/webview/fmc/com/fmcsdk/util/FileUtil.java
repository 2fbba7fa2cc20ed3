/*
 * Builds paths under a per-app folder on external storage and reads, writes and deletes files
 * there. getAppPath names the root from the APP_NAME preference, and getAppFolder appends a
 * subfolder and creates it. writeStream saves streamed data to a temporary file first, and that
 * file replaces the target only after the whole stream is written. Thumbnail Base64 encoding reads
 * the path produced by ImageUtils.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 应用文件夹：<external storage>/fmc/<APP_NAME，未设置时为fmsdk>
     */
    public static String getAppPath(Context context) {
        String appName = PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.APP_NAME, "fmsdk");
        // The stored value can be an empty string, which the preference default does not cover.
        if (TextUtils.isEmpty(appName)) {
            appName = "fmsdk";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/" + appName;
    }

    /**
     * 应用文件夹下的子文件夹（如Constant.IMAGEPATH），不存在时创建
     */
    public static String getAppFolder(Context context, String subFolder) {
        // subFolder is concatenated directly, so any separator must be part of it.
        File folder = new File(getAppPath(context) + subFolder);
        if (!folder.exists()) {
            // mkdirs also creates missing parents, such as the fmc root.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * 文件大小（字节），文件不存在时为0
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        // A directory or a missing path gives 0 rather than a length.
        return file.isFile() ? file.length() : 0;
    }

    public static boolean deleteOneFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Only regular files are deleted; an empty path or a directory returns false.
        return file.isFile() && file.delete();
    }

    /**
     * 删除apk文件夹下的所有文件
     */
    public static void deleteApkFile(String folder) {
        // Only direct child files are removed; subfolders and their contents stay.
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * 图片缩略图的base64
     */
    public static String encodeBase64FileToThum(String imageName, Context context) throws IOException {
        // Reads the thumbnail, not the original image. It throws FileNotFoundException when
        // compressIamge has not yet written the thumbnail.
        InputStream in = new FileInputStream(ImageUtils.getH5ImageThumPath(imageName, context));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /**
     * 写入流（先写临时文件再改名）
     */
    static void writeStream(InputStream in, String path) throws IOException {
        File file = new File(path);
        // Writing to a side file keeps a partial stream from ever sitting at the target path.
        File tmp = new File(path + ".tmp");
        FileOutputStream fos = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } finally {
            fos.close();
            // The input stream is closed here as well, so callers need not close it.
            in.close();
        }
        if (file.exists()) {
            // The old file is removed before the rename, and a failed rename is reported as an
            // IOException.
            file.delete();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("rename failed: " + path);
        }
    }
}
