/*
 * Shows a web page inside the app, set up by a JSON string passed in the launching intent's
 * "result" extra. onCreate reads the title, two closing flags, the URL to open and the close URL,
 * then loads the page. A WebViewClient watches each finished page and, five seconds later, goes
 * back or logs the user out if that page's URL matches the close URL and closing is allowed.
 * backToPreviousPage, which takes a View as click handlers do, and the system back both end in
 * onBackPressed.
 */
package com.dorrito.pos.office.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.util.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;
    private String strResult;
    private boolean boolCanClose=false,boolTerminateSession=false;
    private String strCloseUrl;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        strResult=getIntent().getStringExtra("result");
        txtTitle=((Toolbar)findViewById(R.id.toolbar_top)).findViewById(R.id.toolbar_title);
        webView=findViewById(R.id.webview_server);
        // Any missing key throws JSONException, which is only printed. Fields read before the
        // failing key keep their values and later ones keep their defaults: false flags and a null
        // close URL, so the close check never fires. Because openUrl is read before closeUrl, a
        // missing closeUrl still lets the page load.
        try {
            JSONObject jsonObject=new JSONObject(strResult);
            txtTitle.setText(jsonObject.getString("Title"));
            boolCanClose=jsonObject.getBoolean("canClose");
            boolTerminateSession=jsonObject.getBoolean("terminateSession");
            webView.loadUrl(jsonObject.getString("openUrl"));
            strCloseUrl=jsonObject.getString("closeUrl");
            System.out.println("Final Close url =>"+jsonObject.getString("closeUrl"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("Final Url ==>"+url);
                // Each finished page schedules its own delayed check, and that check tests the URL
                // of the page that finished, not the one showing after five seconds. Example:
                // canClose true, terminateSession false, and a page finishing at the close URL, so
                // 5000 ms later onBackPressed runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The match ignores case, and a null strCloseUrl never matches
                                // because equalsIgnoreCase(null) returns false.
                                if(boolCanClose && url.equalsIgnoreCase(strCloseUrl)){
                                    if(boolTerminateSession){
                                        Constant.logoutUser(WebViewActivity.this);
                                    }else {
                                        onBackPressed();
                                    }
                                }
                            }
                        });

                    }
                },5*1000);

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                System.out.println("Final Load Url=>"+url);
            }
        });
    }

    public void backToPreviousPage(View view) {

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        System.out.println("Final closing ==>"+"");
        super.onBackPressed();
    }
}
