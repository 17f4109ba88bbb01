/*
 * Renders HTML print content in an off-screen BridgeWebView and sends the rendered page as a
 * bitmap to a device-specific driver. The constructor requires globalInit, rewrites the script and
 * page files through ResourceManager, loads the page, and picks Sm40Driver on model SM40 or
 * DefaultDriver otherwise. Content calls reach JavaScript handlers in the page through
 * callHandler. beginPrint and preview poll on the main thread until the captured page has a size,
 * draw it into a bitmap and hand it on. Device commands are forwarded to the driver, and exit
 * tears everything down.
 */
package cn.com.vellatro.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import cn.com.vellatro.libs.util.IoUtils;
import cn.com.vellatro.libs.util.JsonUtil;
import cn.com.vellatro.libs.util.LogUtil;

import com.github.lzyzsd.bridge.BridgeWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打印机工具类
 * 请先调用globalInit()
 */
public class SmitPrinter {
    private static final String TAG = "SmitPrinter";
    /**
     * Event type numbers passed as the first argument of onResponse; beginPrint's timeout reports
     * MSG_PRINT.
     */
    public static final byte MSG_INIT = 1;
    public static final byte MSG_GET_STATUS = 2;
    public static final byte MSG_SET_GRAY = 6;
    public static final byte MSG_PRINT = 8;
    private Context appContext;
    private BridgeWebView webView;
    private ResourceManager fileManager;
    /**
     * The generated script and page file names, deleted in the constructor, clear and exit.
     */
    private List<String> fileNames = new ArrayList<>();
    private OnPrinterListener listener;
    /**
     * Runs the capture polling of beginPrint and preview; exit removes every pending callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PrinterDriver driver;
    /**
     * Starts false and is set by globalInit, so the constructor check fails until globalInit has
     * run. On API 21 and above globalInit also runs enableSlowWholeDocumentDraw.
     */
    private static boolean initialized = false;

    /**
     * enableSlowWholeDocumentDraw only takes effect when called before any WebView is created in
     * the process, which is why the constructor refuses to run first.
     */
    public static void globalInit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        initialized = true;
    }

    public SmitPrinter(Context context) {
        LogUtil.i(TAG, "SmitPrinterSdk version: V1.1.17");
        if (!initialized) {
            throw new IllegalStateException("you must call SmitPrinter.globalInit() on your Application's onCreate() method first");
        }
        appContext = context.getApplicationContext();
        fileManager = ResourceManager.getInstance(appContext);
        // The WebView is created with the caller's context, while file and driver work uses the
        // application context.
        webView = new BridgeWebView(context);
        // Handles messages from the page that name no registered handler.
        webView.setDefaultHandler(new com.github.lzyzsd.bridge.DefaultHandler());
        PrinterResources resources = new PrinterResources();
        fileNames.clear();
        fileNames.add(resources.getScriptFileName());
        fileNames.add(resources.getPageFileName());
        // Deleting both files first makes each construction write the current script and page
        // rather than reuse copies from an earlier run.
        fileManager.deleteFiles(fileNames);
        if (!fileManager.hasFile(resources.getScriptFileName())) {
            fileManager.writeTextFile(resources.getScriptFileName(), resources.getPrinterScript());
        }
        if (!fileManager.hasFile(resources.getPageFileName())) {
            fileManager.writeTextFile(resources.getPageFileName(), resources.getPageHtml());
        }
        // The page is loaded from the ResourceManager's directory, where writeTextFile has just
        // written it.
        String baseUrl = "file:///" + fileManager.getDirectoryPath();
        webView.loadUrl(baseUrl + "/" + resources.getPageFileName());
        // The model comparison ignores case, so "sm40" also selects Sm40Driver.
        if ("SM40".equalsIgnoreCase(Build.MODEL)) {
            driver = new Sm40Driver();
        } else {
            driver = new DefaultDriver(appContext);
        }
    }

    /**
     * 设置默认走纸量
     *
     * @param lines 走纸量
     */
    public void setDefaultPaperFeed(int lines) {
        // Stored in the driver; DefaultDriver feeds this amount after every printBitmap.
        driver.setPaperFeed(lines);
    }

    /**
     * 设置页面纸张边距
     *
     * @param left  左边距
     * @param right 右边距
     */
    public void setMargin(String left, String right) {
        try {
            // Both margins travel in one JSON object, for example {"left":"2mm","right":"2mm"}, to
            // the handler named setMarginLeft.
            JSONObject data = new JSONObject();
            data.put("left", left);
            data.put("right", right);
            webView.callHandler("setMarginLeft", data.toString(), new com.github.lzyzsd.bridge.CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    LogUtil.d(TAG, "setMarginLeft callback data: " + data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnPrinterListener {
        void onPrintStart();

        void onPrintFinish();

        void onResponse(int type, String code, String message);

        void onLogInfo(String message);

        void onServiceDeath();
    }

    protected void reset() {
        // Sends an empty payload; beginPrint calls this after handing each page to the driver.
        webView.callHandler("reset", "", new com.github.lzyzsd.bridge.CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                LogUtil.d(TAG, "reset callback data: " + data);
            }
        });
    }

    /**
     * 添加字体
     *
     * @param fontFamily      css font-family
     * @param assetsFileName  assets中的字体文件名
     */
    public void addFont(String fontFamily, String assetsFileName) {
        try {
            // The asset is copied to a file first; the page then receives the CSS family name and
            // that file name.
            fileManager.copyAssetToFile(assetsFileName);
            JSONObject data = new JSONObject();
            data.put("name", fontFamily);
            data.put("file", assetsFileName);
            webView.callHandler("addFont", data.toString(), new com.github.lzyzsd.bridge.CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    LogUtil.d(TAG, "addFont callback data: " + data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为资源图片addImage取名
     *
     * @param fileName   文件名
     * @param resourceId 资源id
     */
    public void addImage(String fileName, int resourceId) {
        // decodeResource returns null when the resource cannot be decoded as an image.
        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), resourceId);
        fileManager.saveBitmap(bitmap, fileName);
    }

    /**
     * 为Bitmap addImage取名
     *
     * @param fileName 文件名
     * @param bitmap   图片bitmap
     */
    public void addImage(String fileName, Bitmap bitmap) {
        fileManager.saveBitmap(bitmap, fileName);
    }

    /**
     * 从Assets添加图片
     *
     * @param assetsFileName assets文件名
     */
    public void addImageFromAsset(String assetsFileName) {
        fileManager.copyAssetToFile(assetsFileName);
    }

    /**
     * 设置页宽
     *
     * @param width 页宽
     */
    public void setPageWidth(String width) {
        // The width is passed through as a raw string with no check.
        webView.callHandler("setPageWidth", width, new com.github.lzyzsd.bridge.CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                LogUtil.d(TAG, "setPageWidth callback data: " + data);
            }
        });
    }

    /**
     * 初始化打印
     * 注意:
     * <p>
     * 使用打印时必须调用，且必需在调用任何打印指令之前调用</p>
     */
    public void init() {
        // With DefaultDriver this starts the service bind, and init itself may reach the printer
        // only later.
        driver.init();
    }

    /**
     * 获取打印状态
     * 注意:
     * <p>
     * 获取打印状态是一个异步响应，打印结果需通过setOnPrinterListener接口监听</p>
     */
    public void getStatus() {
        driver.getStatus();
    }

    /**
     * 设置打印灰度
     *
     * @param level 打印灰度
     */
    public void setGray(byte level) {
        driver.setGray(level);
    }

    /**
     * 打印机走纸
     *
     * @param lines 走纸量
     */
    public void feedPaper(int lines) {
        driver.feedPaper(lines);
    }

    /**
     * 打印普通文本
     *
     * @param html html字符串
     */
    public void print(String html) {
        // The HTML string is the whole payload; what it adds to the page is up to the page's
        // script.
        webView.callHandler("print", html, new com.github.lzyzsd.bridge.CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                LogUtil.d(TAG, "print callback data: " + data);
            }
        });
    }

    /**
     * 打印表格
     *
     * @param html html字符串
     */
    public void printTable(String html) {
        webView.callHandler("printTable", html, new com.github.lzyzsd.bridge.CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                LogUtil.d(TAG, "printTable callback data: " + data);
            }
        });
    }

    /**
     * 执行打印
     */
    public void beginPrint() {
        // Taken once, so the 5000 ms limit counts from the call and not from each retry.
        final long startTime = System.currentTimeMillis();
        // The first check waits 800 ms for layout, and later checks repeat every 100 ms. If the
        // page never gets a size, checks run at 800, 900 and so on until the first one past 5000
        // ms reports a timeout.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A timeout reports MSG_PRINT with code "01" and the message {"msg":"PRINT
                // TIMEOUT"}, and nothing is printed.
                if (System.currentTimeMillis() - startTime > 5000) {
                    Log.d(TAG, "print timeout");
                    if (listener != null) {
                        JSONObject data = new JSONObject();
                        JsonUtil.put(data, "msg", "PRINT TIMEOUT");
                        listener.onResponse(MSG_PRINT, "01", data.toString());
                    }
                    return;
                }
                // A width or height of 0 means the page has not been laid out yet.
                Picture picture = webView.capturePicture();
                if (picture.getWidth() <= 0 || picture.getHeight() <= 0) {
                    Log.d(TAG, "layout not finish");
                    // Reposting this same runnable keeps startTime, so the timeout still applies.
                    mainHandler.postDelayed(this, 100);
                    return;
                }
                // ARGB_8888 takes 4 bytes per pixel, so a 384 × 2000 page needs 3,072,000 bytes.
                Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                picture.draw(canvas);
                // DefaultDriver drops the bitmap silently when its service is not connected.
                driver.printBitmap(bitmap);
                // The page is reset only after the bitmap has been drawn and handed on, so the
                // captured content is not affected.
                reset();
            }
        }, 800);
    }

    public interface OnPreviewListener {
        void onPreview(Bitmap bitmap);
    }

    /**
     * Same polling as beginPrint, but the bitmap goes to the caller, the page is not reset and a
     * timeout delivers null.
     */
    public void preview(final OnPreviewListener previewListener) {
        final long startTime = System.currentTimeMillis();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - startTime > 5000) {
                    Log.d(TAG, "print timeout");
                    if (listener != null) {
                        listener.onLogInfo("SmitPrint:print timeout");
                    }
                    if (previewListener != null) {
                        // A null bitmap is how the caller learns that the preview timed out.
                        previewListener.onPreview(null);
                    }
                    return;
                }
                Picture picture = webView.capturePicture();
                if (picture.getWidth() <= 0 || picture.getHeight() <= 0) {
                    Log.d(TAG, "layout not finish");
                    if (listener != null) {
                        listener.onLogInfo("SmitPrint:layout not finish");
                    }
                    mainHandler.postDelayed(this, 100);
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                picture.draw(canvas);

                IoUtils.prepare(appContext);
                LogUtil.d(TAG, "foo: " + bitmap.getWidth() + ", " + bitmap.getHeight());
                if (previewListener != null) {
                    previewListener.onPreview(bitmap);
                }
            }
        }, 800);
    }

    /**
     * 直接打印Bitmap
     *
     * @param bitmap 图片
     */
    public void printBitmap(Bitmap bitmap) {
        driver.printBitmap(bitmap);
    }

    /**
     * 清除缓存的文件
     */
    public void clear() {
        // Deletes only the generated script and page; images and fonts added later are not in
        // fileNames.
        fileManager.deleteFiles(fileNames);
    }

    /**
     * 释放打印机引用，请在onDestroy()方法内调用
     */
    public void exit() {
        // Removing the pending capture runnables first keeps them from running against the WebView
        // destroyed next.
        mainHandler.removeCallbacksAndMessages(null);
        webView.destroy();
        fileManager.deleteFiles(fileNames);
        driver.exit();
    }

    /**
     * Kept here for beginPrint's timeout report and passed to the driver for device events.
     */
    public void setOnPrinterListener(OnPrinterListener listener) {
        this.listener = listener;
        driver.setListener(listener);
    }
}
