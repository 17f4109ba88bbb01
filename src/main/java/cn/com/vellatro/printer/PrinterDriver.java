/*
 * Base for printer drivers. It supplies a main-thread poster and a default paper feed that
 * DefaultDriver applies after each bitmap, gives empty defaults to optional commands, and leaves
 * printBitmap and setListener to subclasses.
 */
package cn.com.vellatro.printer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

abstract class PrinterDriver {
    /**
     * Bound to the main looper, so runnables posted from binder threads run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 切换到主线程运行
     *
     * @param runnable 需要执行的代码
     */
    void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Default paper feed, 56, applied after each printed bitmap unless set to 0 or below.
     */
    private int paperFeed = 56;

    /**
     * 设置默认走纸量
     *
     * @param lines 走纸量
     */
    void setPaperFeed(int lines) {
        this.paperFeed = lines;
    }

    int getPaperFeed() {
        return paperFeed;
    }

    void init() {
    }

    void getStatus() {
    }

    void setGray(byte value) {
    }

    void feedPaper(int value) {
    }

    abstract void printBitmap(Bitmap bitmap);

    void exit() {
    }

    abstract void setListener(SmitPrinter.OnPrinterListener listener);

}
