package com.talvirio.sdk.ads.cache;

import android.content.Context;

import com.talvirio.sdk.log.AdLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files an ad's resources are cached in: a cache folder such as "/Telnono/cache/<pid>" lies under
 * the app's files directory, and each file is named by its URL's hash and suffix.
 */
public class CacheFileManager {
    private static CacheFileManager instance;

    private final Context context;

    private CacheFileManager(Context context) {
        this.context = context;
    }

    /**
     * Bound to the application context; a new one is made if the application changes.
     */
    public static synchronized CacheFileManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new CacheFileManager(app);
        }
        return instance;
    }

    private File folder(String cacheDir) {
        return new File(context.getFilesDir(), cacheDir);
    }

    /**
     * The cached file, or null when the folder holds no file of that name.
     */
    public File getCachedFile(String name, String cacheDir) {
        File file = new File(folder(cacheDir), name);
        return file.isFile() ? file : null;
    }

    /**
     * Writes the stream to the named file in the cache folder (through a temporary file, so a
     * partial download never stands under the name) and returns it, or null on failure.
     */
    public File saveFile(String name, String cacheDir, InputStream in) {
        File dir = folder(cacheDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            AdLogger.log("CacheFileManager cannot create " + dir);
            return null;
        }
        File file = new File(dir, name);
        File tmp = new File(dir, name + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            AdLogger.log("CacheFileManager save failed " + name + ":" + e);
            tmp.delete();
            return null;
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            return null;
        }
        return file;
    }
}
