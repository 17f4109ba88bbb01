/*
 * Manages a private "SmitPrinter" directory under the app's internal files dir, where printer
 * resources are stored: asset copies, generated text files and saved bitmaps. A single lazily
 * created instance holds the application context and the directory, and every file method resolves
 * names relative to that directory. Write failures are printed or logged and then swallowed, so
 * callers get no signal and should check hasFile when the result matters.
 */
package cn.com.vellatro.printer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import cn.com.vellatro.libs.util.IoUtils;
import cn.com.vellatro.libs.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;

class ResourceManager {
    /**
     * Holds only the application context taken in the constructor, which outlives any activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static ResourceManager instance;
    private File resDir;
    private Context context;

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance whatever is passed.
     */
    public static ResourceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * If mkdirs fails only an error is logged, and later writes into the directory fail silently.
     */
    private ResourceManager(Context context) {
        this.context = context.getApplicationContext();
        resDir = new File(this.context.getFilesDir(), "SmitPrinter");
        if (resDir.exists()) {
            LogUtil.d("ResourceManager", "res dir already exists");
        } else {
            if (resDir.mkdirs()) {
                LogUtil.d("ResourceManager", "create res dir success");
            } else {
                LogUtil.e("ResourceManager", "init error. create res dir fail");
            }
        }

    }


    /**
     * Copies in 1024-byte chunks until read returns 0 or less; FileOutputStream truncates an
     * existing file, so it is overwritten. If the asset can't be opened, nothing is written and
     * the exception is only printed.
     */
    public void copyAssetToFile(String assetFilename) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(assetFilename);
            File file = new File(resDir, assetFilename);
            if (!file.exists() && !file.createNewFile()) {
                return;
            }
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int i;
            while ((i = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Creates the file if absent; PrintWriter truncates existing content, so the file ends up
     * holding exactly the given string.
     */
    public void writeTextFile(String filename, String content) {
        PrintWriter writer = null;
        try {
            File file = new File(resDir, filename);
            if (!file.exists() && !file.createNewFile()) {
                return;
            }
            writer = new PrintWriter(file);
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    public boolean hasFile(String filename) {
        return new File(resDir, filename).exists();
    }

    /**
     * Any existing file is deleted first. The format is chosen from the extension ignoring case:
     * "logo.Jpeg" gives JPEG, "a.webp" gives WEBP, and anything else, including ".png" or no
     * extension, gives PNG, always at quality 100.
     */
    public void saveBitmap(Bitmap bitmap, String filename){
        FileOutputStream fos = null;
        try {
            File file = new File(resDir, filename);
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            String tempFilename = filename.toUpperCase();
            if(tempFilename.endsWith(".JPG") || tempFilename.endsWith(".JPEG")){
                format = Bitmap.CompressFormat.JPEG;
            }else if(tempFilename.endsWith(".WEBP")){
                format = Bitmap.CompressFormat.WEBP;
            }
            fos = new FileOutputStream(file);
            bitmap.compress(format, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Returns null if the canonical path cannot be resolved.
     */
    public String getDirectoryPath(){
        String path = null;
        try {
            path = resDir.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }


    public void deleteFiles(List<String> filenames) {
        IoUtils.deleteFiles(resDir, filenames);
    }
}
