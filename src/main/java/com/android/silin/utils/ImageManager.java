/*
 * Keeps decoded bitmaps in an in-memory map keyed by id and keeps image files under those same ids
 * in a cache directory. The cache directory is on external storage when it is mounted and usable,
 * and in internal storage otherwise. save downsamples a source image and writes it to the cache as
 * JPEG at quality 60, show reads it back through the map, and delete removes both the file and the
 * map entry. saveImgGivePath writes a given bitmap to any path outside the cache. The single
 * instance comes from get() and is created on the first call.
 */
package com.android.silin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import cc.hj.android.labrary.utils.LOG;

import com.android.silin.AppContext;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class ImageManager {
    private ImageManager() {
    }

    /**
     * Lazily creates the shared instance, so every caller that goes through get() sees the same
     * map.
     */
    public static ImageManager get() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    private static ImageManager instance = null;
    /**
     * Maps an id to its decoded bitmap; entries may be null or recycled, and show treats both as a
     * miss.
     */
    public Map<String, Bitmap> map = new HashMap<String, Bitmap>();

    /**
     * On a miss it shows the placeholder, then decodes the cached file on the calling thread. If
     * the file is absent or cannot be decoded, null is stored and set on the view, so the next
     * call tries the file again.
     */
    public void show(ImageView imageView, String id) {
        Bitmap bt = map.get(id);
        if (bt == null || bt.isRecycled()) {
            imageView.setImageResource(R.drawable.loadingpic);
            bt = loadImgFromSDCard(id, 150, 150);
            map.put(id, bt);

            imageView.setImageBitmap(bt);
        } else {
            imageView.setImageBitmap(bt);
        }

    }

    /**
     * 从SD卡上加载图片
     */
    private Bitmap loadImgFromSDCard(String id, int imgWidth, int imgHeight) {
        Bitmap bitmap = null;
        byte[] imgBytes;
        File imgFile = getCacheFile(id);
        if (imgFile.exists()) {
            try { //设定输入输出流
                FileInputStream fis = new FileInputStream(imgFile);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                byte[] b = new byte[1000];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                fis.close();
                bos.close();
                imgBytes = bos.toByteArray();

                bitmap = NBSBitmapFactoryInstrumentation
                        .decodeByteArray(imgBytes, 0, imgBytes.length);

            } catch (FileNotFoundException e) {
            } catch (IOException e1) {
            }

        }
        return bitmap;
    }

    /**
     * 压缩图片并保存到缓存目录，失败时返回null
     *
     * @param path_img 源图片路径
     * @param id       缓存文件名
     */
    public File save(String path_img, String id) {
        File cacheFile = null;
        FileOutputStream fOut;
        try {
            cacheFile = getCacheFile(id);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A source that cannot be decoded gives a null bitmap. The compress call then throws
            // before the cache file is opened, and the catch block turns that into a null result.
            Bitmap bitmap = compressImageFromFile(path_img);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            cacheFile.createNewFile();
            fOut = new FileOutputStream(cacheFile);
            fOut.write(baos.toByteArray());
            fOut.flush();
            fOut.close();
            bitmap.recycle();
        } catch (Exception e) {
            Log.e("saveImg", "\u4fdd\u5b58\u56fe\u7247\u5f02\u5e38\uff1a" + LOG.getStackTrace(e));
            cacheFile = null;
        }
        return cacheFile;
    }


    /**
     * Decodes in two passes. The first reads only the dimensions, and the second decodes with a
     * sample size chosen to fit roughly within 480 wide or 800 high.
     */
    Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight; the bitmap it
        // returns is discarded.
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Only the longer side sets the factor. A 3000x2000 image gives (int)(3000/480) = 6, a
        // 1200x1600 image gives (int)(1600/800) = 2, and a 400x300 image keeps 1.
        if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Keeps the sample size at least 1 so the decoder is never asked to scale by zero or a
        // negative factor.
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        //兼容内存回收
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = NBSBitmapFactoryInstrumentation.decodeFile(srcPath, newOpts);
        return bitmap;//压缩好比例大小后再进行质量压缩
    }


    // 界面上传图的保存
    public File saveImgGivePath(Bitmap bitmap, String basPath) {
        File cacheFile = null;
        try {
            cacheFile = new File(basPath);
            Log.e("CustomerServiceActivity", "---onActivityResult---\u76f8\u673a---baoxiuBitmap--save->" + cacheFile.getAbsolutePath());
            FileOutputStream fOut = new FileOutputStream(cacheFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            fOut.write(baos.toByteArray());
            fOut.flush();
            fOut.close();
            bitmap.recycle();
        } catch (Exception e) {
            LOG.test_1("\u4fdd\u5b58\u56fe\u7247\u5f02\u5e38\uff1a" + LOG.getStackTrace(e));
            cacheFile = null;
        }
        return cacheFile;
    }


    /**
     * The id is used directly as the file name inside the cache directory, so save, show and
     * delete agree only when they are given the same id string.
     */
    public File getCacheFile(String id) {
        return new File(getCacheDir(), id);
    }

    /**
     * 获取图片缓存文件夹
     */
    public File getCacheDir() {
        File dir = new File(getImageCacheDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Clears both layers for an id, recycling the bitmap only if it is still live. The two log
     * lines record whether the file existed before and after deletion.
     */
    public void delete(String id) {
        File file = getCacheFile(id);
        Log.e("baoxiu", "---\u4e0a\u4f20\u5b8c\u6bd5\u540e\u5220\u9664\u7f13\u5b58\u56fe\u7247\u524d--true\u8868\u793a\u56fe\u7247\u5b58\u5728---\u300b" + file.exists());
        file.delete();

        Bitmap bt = map.remove(id);
        if (bt != null && !bt.isRecycled()) {
            bt.recycle();
        }
        Log.e("baoxiu", "---\u4e0a\u4f20\u5b8c\u6bd5\u540e\u5220\u9664\u7f13\u5b58\u56fe\u7247\u540e--false\u8868\u793a\u56fe\u7247\u4e0d\u5b58\u5728\u4e86---\u300b" + file.exists());

    }

    /**
     * 判断是否存在SDCard
     */
    public static boolean ExistSDCard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getExternalCacheDir can return null; the resulting exception is caught and the code falls
     * back to the internal cache directory, so a usable path is always returned.
     */
    static public String getImageCacheDir() {
        String filePath = null;
        if (ExistSDCard()) {
            try {
                filePath = AppContext.get().getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                filePath = null;
            }
        }
        if (filePath == null) {
            filePath = AppContext.get().getCacheDir().getAbsolutePath();
        }
        return filePath;
    }

}
