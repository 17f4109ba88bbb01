// Stand-in for JsBridge (JS bridge of a WebView renderer): the callback that gets a JS handler's answer.
package com.github.lzyzsd.bridge;

/** Receives the answer of a JS handler called through BridgeWebView.callHandler. */
public interface CallBackFunction {
    void onCallBack(String data);
}
