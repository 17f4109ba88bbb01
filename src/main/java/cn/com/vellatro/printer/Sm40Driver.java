package cn.com.vellatro.printer;

import android.graphics.Bitmap;

import cn.com.vellatro.libs.util.JsonUtil;
import cn.com.vellatro.libs.util.LogUtil;

import org.json.JSONObject;

/**
 * Driver for the SM40 model, which has no SMIT printer service to bind: a print is answered on the
 * main thread with a print response of code "01" (the SDK's error code, as for a timeout). The
 * other operations keep PrinterDriver's no-ops.
 */
class Sm40Driver extends PrinterDriver {
    private SmitPrinter.OnPrinterListener listener;

    @Override
    void setListener(SmitPrinter.OnPrinterListener listener) {
        this.listener = listener;
    }

    @Override
    void printBitmap(Bitmap bitmap) {
        LogUtil.e("Sm40Driver", "no printer service on SM40");
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    JSONObject data = new JSONObject();
                    JsonUtil.put(data, "msg", "PRINTER NOT AVAILABLE");
                    listener.onLogInfo("SmitPrint:no printer service on SM40");
                    listener.onResponse(SmitPrinter.MSG_PRINT, "01", data.toString());
                }
            }
        });
    }
}
