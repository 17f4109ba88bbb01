package cn.com.vellatro.libs.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Stream and file helpers of the printer SDK.
 */
public class IoUtils {

    /** Closes the stream, ignoring null and any error. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the named files of the directory; names that don't exist are skipped. */
    public static void deleteFiles(File dir, List<String> filenames) {
        for (String filename : filenames) {
            File file = new File(dir, filename);
            if (file.exists() && !file.delete()) {
                LogUtil.e("IoUtils", "delete fail: " + file.getPath());
            }
        }
    }

    /** Makes sure the app's external files directory exists before a preview is saved. */
    public static void prepare(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            LogUtil.e("IoUtils", "create dir fail: " + dir.getPath());
        }
    }
}
