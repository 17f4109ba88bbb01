// Stand-in for JsBridge (JS bridge of a WebView renderer): the default handler for messages from the page; the stand-in gets none.
package com.github.lzyzsd.bridge;

/** Default handler for page messages that name no handler; no messages come from the page here. */
public class DefaultHandler {
}
