/*
 * Returns an image for a URL from a process-wide memory cache, else from a file in the given
 * folder named by the URL's MD5, else returns null and downloads it on a new thread. A download is
 * written to that file and decoded, then cached and passed to the listener on the main thread.
 * Callers must therefore handle both an immediate bitmap and a later callback.
 */
package com.evmelin.wclm1041.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads images from memory, from a folder, or from the network (then saved in the folder). */
public class ImageDownLoader {

    public interface onImageLoaderListener {
        void onImageLoader(Bitmap bitmap, String url);
    }

    /**
     * The cache is static, so every loader instance shares it; its capacity is an eighth of the
     * max heap in bytes, e.g. 32 MB for a 256 MB heap.
     */
    private static LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Entries are sized in bytes to match the capacity: a 100x100 ARGB_8888 bitmap has
            // 400-byte rows and counts 40000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    private Handler mHandler;

    public ImageDownLoader(Context context) {
        // Bound to the main looper so listener callbacks run on the UI thread whichever thread
        // built the loader.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public Bitmap downloadImage(final String dir, final String url, final onImageLoaderListener listener) {
        Bitmap bitmap = sMemoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        // A URL always maps to the same 32-char hex file name, so no URL characters reach the file
        // system.
        final File file = new File(dir, Utils.getMD5(url));
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            // A cached file that won't decode falls through to a fresh download, which overwrites
            // it.
            if (bitmap != null) {
                sMemoryCache.put(url, bitmap);
                return bitmap;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    conn.disconnect();
                    byte[] data = out.toByteArray();
                    // The folder is created before writing so the first download into a new folder
                    // succeeds.
                    new File(dir).mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(data);
                    fos.close();
                    final Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Undecodable data stays saved on disk, but the listener is not called.
                    if (result == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sMemoryCache.put(url, result);
                            listener.onImageLoader(result, url);
                        }
                    });
                } catch (Exception e) {
                    // Network or file errors are only printed; the listener never hears about a
                    // failed download.
                    e.printStackTrace();
                }
            }
        }).start();
        return null;
    }
}
