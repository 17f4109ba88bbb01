// Stand-in for JsBridge (JS bridge of a WebView renderer): a WebView that keeps the JS handler calls and answers each callback with the handler's name.
package com.github.lzyzsd.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView whose page handlers are called by name. No JS runs here: each call is kept in
 * arrstrCalls ("name: data") and its callback gets the handler's name on the main thread.
 */
public class BridgeWebView extends WebView {

    public final List<String> arrstrCalls = new ArrayList<>();
    private DefaultHandler objDefaultHandler;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultHandler(DefaultHandler handler) {
        objDefaultHandler = handler;
    }

    /** Calls the page's handler strHandlerName with strData; objCallback gets the answer. */
    public void callHandler(final String strHandlerName, String strData, final CallBackFunction objCallback) {
        arrstrCalls.add(strHandlerName + ": " + strData);
        if (objCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    objCallback.onCallBack(strHandlerName);
                }
            });
        }
    }
}
