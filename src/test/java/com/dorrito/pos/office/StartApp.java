/*
 * Starts the app's launcher once under Robolectric for a person to look at. It runs against a real
 * server when one listens at the configured address, and otherwise against a StubServer started
 * there. It then prints the visible texts of the screen the splash leads to and draws that screen
 * into a PNG file.
 */
package com.dorrito.pos.office;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrito.pos.office.main.SplashActivity;
import com.dorrito.pos.office.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URL;

/**
 * The host's part of a start: Robolectric runs the launcher, SplashActivity, against the server
 * at pos.base.url (a stub server is started there if none answers), and prints and saves the
 * screen it routes to. Run with the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        URL objUrl = new URL(System.getProperty("pos.base.url", "http://127.0.0.1:8080/"));
        // Writes the parsed URL back, so the property is set even when only the default was used.
        System.setProperty("pos.base.url", objUrl.toString());
        // The socket only probes whether something listens there; try-with-resources closes it at
        // once.
        try (Socket objSocket = new Socket(objUrl.getHost(), objUrl.getPort())) {
            System.out.println("Server answers at " + objUrl);
        } catch (Exception e) {
            new StubServer().start(objUrl.getPort());
            System.out.println("Stub server started at " + objUrl);
        }
        Activity objScreen = AppTest.next(AppTest.start(SplashActivity.class));
        System.out.println("Showing: " + objScreen.getClass().getName());
        View objRoot = objScreen.getWindow().getDecorView();
        print(objRoot);
        // The decor view is sized by hand to exactly 480 by 800 before drawing, so the drawing
        // fills the bitmap of the same size.
        objRoot.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        objRoot.layout(0, 0, 480, 800);
        Bitmap objBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        objRoot.draw(new Canvas(objBitmap));
        try (FileOutputStream objOut = new FileOutputStream("target/start.png")) {
            objBitmap.compress(Bitmap.CompressFormat.PNG, 100, objOut);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View objView) {
        // Returning here skips the whole subtree, so the children of a hidden layout are never
        // printed.
        if (objView.getVisibility() != View.VISIBLE) return;
        if (objView instanceof TextView) {
            TextView objText = (TextView) objView;
            // Empty text falls back to the hint. A missing hint becomes the string "null", which
            // the next line drops, as it would a text that literally reads null.
            String strText = objText.getText().length() > 0 ? objText.getText().toString() : String.valueOf(objText.getHint());
            if (!strText.equals("null")) System.out.println("  " + objView.getClass().getSimpleName() + ": " + strText);
        }
        if (objView instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) objView).getChildCount(); i++) print(((ViewGroup) objView).getChildAt(i));
    }
}
