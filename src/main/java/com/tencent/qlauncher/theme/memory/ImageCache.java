/*
 * Puts bitmaps into ImageViews. loadImage answers from the in-memory LRU cache on the caller's
 * thread; on a miss it queues decode on a single background thread, caches the result and posts it
 * to the view through a main-thread handler. URL images are downloaded into cacheDir once and read
 * from that file afterwards.
 */
package com.tencent.qlauncher.theme.memory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread into views: an asset, or a URL downloaded once into the cache
 * folder. Bitmaps stay in a memory cache of a share of the heap.
 */
public class ImageCache {
    private final Context context;
    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * There is one worker thread, so loads run one after another in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private LruCache<String, Bitmap> memoryCache;

    public ImageCache(Context context, File cacheDir) {
        // Keeps the application context, so the cache does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.cacheDir = cacheDir;
        setMemoryCachePercent(0.1f);
    }

    /**
     * The named folder in the external cache when preferred and mounted, else in the internal one.
     */
    public static File getCacheDir(Context context, String name, boolean preferExternal) {
        File root = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalCacheDir();
        }
        // Falls back to the internal cache when external storage is not preferred, not mounted, or
        // getExternalCacheDir returns null.
        File dir = new File(root != null ? root : context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    public void setMemoryCachePercent(float percent) {
        // The limit and sizeOf are both in bytes: with a 256 MB heap limit and 0.1, the cache
        // holds about 25.6 MB of bitmaps. Each call swaps in a new, empty cache.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * percent)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void loadImage(final ImageRequest request, final ImageView view) {
        if (request.mResPath == null) {
            return;
        }
        // The type is part of the key, so the same path used as an asset and as a URL is cached
        // separately.
        final String key = request.mResType + ":" + request.mResPath;
        Bitmap cached = memoryCache.get(key);
        // A hit is set right away on the calling thread, so that thread must be the main thread.
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(request);
                // When decoding fails, nothing is posted and the view keeps its previous image.
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private Bitmap decode(ImageRequest request) {
        try {
            if (request.mResType == ImageRequest.TYPE_ASSET) {
                InputStream in = context.getAssets().open(request.mResPath);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } else if (request.mResType == ImageRequest.TYPE_URL) {
                // The file is named by the URL's hashCode in hex, and an existing file skips the
                // download.
                File file = new File(cacheDir, Integer.toHexString(request.mResPath.hashCode()));
                if (!file.exists()) {
                    // The download goes to a .part file that is renamed only when done. An
                    // interrupted download therefore never leaves a file that looks complete, and
                    // the next load downloads again.
                    File part = new File(cacheDir, file.getName() + ".part");
                    InputStream in = new URL(request.mResPath).openStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    part.renameTo(file);
                }
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (IOException e) {
            Log.w("ImageCache", "cannot load " + request.mResPath, e);
        }
        // Other resource types, including the default -1, load nothing.
        return null;
    }
}
