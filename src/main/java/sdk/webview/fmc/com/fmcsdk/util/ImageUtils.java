/*
 * Manages image files under the app folder. Background images go in the image subfolder, and H5
 * images with their "thum_" thumbnails go in the H5 image subfolder. downloadImage saves a
 * downloaded picture through FileUtil.writeStream and then records its name in the given
 * preferences. compressIamge decodes an H5 image at reduced size, turns it upright from its Exif
 * orientation and re-encodes it as JPEG under a size limit read from preferences. It then
 * overwrites the original and writes a thumbnail beside it. The Base64 helpers accept raw or
 * data-URI text and write the decoded bytes to a path.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import okhttp3.ResponseBody;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * 图片路径、压缩、旋转、base64与下载
 */
public class ImageUtils {
    /**
     * image_size（Constant.IMAGE_SIZE）未设置时压缩后的最大大小，单位KB
     */
    private static final int DEFAULT_IMAGE_SIZE_KB = 300;
    /**
     * 压缩图最长边、缩略图最长边（像素）
     */
    private static final int MAX_IMAGE_SIDE = 1920;
    /**
     * compressIamge caps the thumbnail scale at 1, so images already within this side length are
     * not enlarged.
     */
    private static final int THUM_SIDE = 200;
    private static final String THUM_PREFIX = "thum_";
    /**
     * One shared generator supplies the random suffix for every new image name.
     */
    private static final Random RANDOM = new Random();

    public static String getImagePath(String name, Context context) {
        return FileUtil.getAppFolder(context, Constant.IMAGEPATH) + "/" + name;
    }

    public static String getH5ImagePath(String name, Context context) {
        return FileUtil.getAppFolder(context, Constant.H5IMAGEPATH) + "/" + name;
    }

    /**
     * 缩略图与原图同在h5image文件夹，文件名加前缀thum_
     */
    public static String getH5ImageThumPath(String name, Context context) {
        return FileUtil.getAppFolder(context, Constant.H5IMAGEPATH) + "/" + THUM_PREFIX + name;
    }

    /**
     * 新的图片名（不含扩展名，调用方加".jpg"）
     */
    public static String getImageName(Context context) {
        // The name is the current millisecond time plus a random suffix from 1000 to 9999. Two
        // names made in the same millisecond differ unless their suffixes collide.
        return System.currentTimeMillis() + "_" + (1000 + RANDOM.nextInt(9000));
    }

    /**
     * 后台下载图片到getImagePath(name)，并以name中"_"后的部分（StartBG、AboutBG）为键保存文件名
     */
    public static void downloadImage(final Context context, String url, final String name, final SharedPreferences prefs) {
        // The key is everything after the last "_", so "x_StartBG" gives "StartBG". A name without
        // "_" is used whole, since lastIndexOf returns -1.
        final String key = name.substring(name.lastIndexOf("_") + 1);
        final String path = getImagePath(name, context);
        // Both subscription and delivery run on io, so the file write in onNext stays off the main
        // thread.
        ApiFactory.getFactory().create(UserApi.class).downImage(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("downloadImage " + name + " error:" + e, context);
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            FileUtil.writeStream(body.byteStream(), path);
                            // The name is stored only after writeStream has written and renamed
                            // the file, so the key is set only for a complete download.
                            prefs.edit().putString(key, name).apply();
                        } catch (IOException e) {
                            XLog.i("downloadImage " + name + " error:" + e, context);
                        } finally {
                            body.close();
                        }
                    }
                });
    }

    /**
     * 按image_size（KB）压缩H5图片（按拍照角度转正），覆盖原图并生成缩略图
     */
    public static void compressIamge(Activity activity, String name) {
        String path = getH5ImagePath(name, activity);
        int maxKb = DEFAULT_IMAGE_SIZE_KB;
        // image_size is stored as text, and "250.5" becomes 250 KB. Unparseable text falls back to
        // 300. Zero or a negative value turns off the size loop below.
        String size = PreferenceManager.getDefaultSharedPreferences(activity).getString(Constant.IMAGE_SIZE, "");
        if (!TextUtils.isEmpty(size)) {
            try {
                maxKb = (int) Double.parseDouble(size.trim());
            } catch (NumberFormatException e) {
                maxKb = DEFAULT_IMAGE_SIZE_KB;
            }
        }
        // The image is decoded with a power-of-two sample so that neither side exceeds 1920 before
        // compression.
        Bitmap bitmap = decodeSampled(path, MAX_IMAGE_SIDE);
        // The bitmap is null when the file is missing or cannot be decoded; the file is then left
        // untouched.
        if (bitmap == null) {
            return;
        }
        int degree = readPictureDegree(path);
        if (degree != 0) {
            // The pixels are rotated here because Bitmap.compress writes no Exif orientation into
            // the new file.
            bitmap = rotaingImageView(degree, bitmap);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 from 90 while the output is over the limit, stopping at 10 even if
        // the file is still too large. Example: with maxKb 300, and output of 900 KB at 90 and 280
        // KB at 60, the loop ends at quality 60. The integer division counts 300.9 KB as 300,
        // which passes.
        while (maxKb > 0 && out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try {
            writeBytes(out.toByteArray(), path);
            // Example: a 1920x1080 bitmap gets scale 200/1920, giving a 200x113 thumbnail.
            // Math.max(1, ...) keeps very thin images at least one pixel on each side.
            float scale = Math.min(1f, (float) THUM_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap thum = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            ByteArrayOutputStream thumOut = new ByteArrayOutputStream();
            thum.compress(Bitmap.CompressFormat.JPEG, 80, thumOut);
            // The thumbnail is written after the original, so an IOException on the first write
            // skips the thumbnail.
            writeBytes(thumOut.toByteArray(), getH5ImageThumPath(name, activity));
        } catch (IOException e) {
            XLog.i("compressIamge " + name + " error:" + e, activity);
        }
    }

    /**
     * The first pass sets inJustDecodeBounds, so it reads only the dimensions and allocates no
     * pixels.
     */
    private static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Example: a 4000x3000 image with maxSide 1920 still has a 2000 side at sample 2, so it
        // stops at sample 4 with 1000x750.
        while (opts.outWidth / sample > maxSide || opts.outHeight / sample > maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 图片的Exif旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three plain rotation values map to degrees; mirrored orientations and
            // unreadable files give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With a matrix, createBitmap returns a new bitmap, and width and height swap for 90 and
        // 270 degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * base64（可带"data:...;base64,"前缀）写为图片文件
     */
    public static boolean base64ToImage(String base64, String path) {
        try {
            // Any failure, including null or bad Base64 or an unwritable path, is reported as
            // false instead of thrown.
            writeBytes(decodeBase64(base64), path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * base64转为图片，以JPEG保存到path
     */
    public static Bitmap base64ToBitmap(String base64, String path) {
        try {
            byte[] bytes = decodeBase64(base64);
            // Bytes that do not decode to an image give a null bitmap, and nothing is written.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The image is saved as JPEG at quality 100 whatever the source format, so any
                // transparency is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                writeBytes(out.toByteArray(), path);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] decodeBase64(String base64) {
        // Text after the first "base64," is decoded, where 7 is that marker's length. Text without
        // the marker is decoded whole.
        int marker = base64.indexOf("base64,");
        String data = marker >= 0 ? base64.substring(marker + 7) : base64;
        return Base64.decode(data, Base64.DEFAULT);
    }

    private static void writeBytes(byte[] bytes, String path) throws IOException {
        File file = new File(path);
        // Parent folders are created, so paths outside getAppFolder can also be written.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(bytes);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
