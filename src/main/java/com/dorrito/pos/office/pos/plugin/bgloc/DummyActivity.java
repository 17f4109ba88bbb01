/*
 * An activity that closes itself as soon as it is created, before showing anything.
 */
package com.dorrito.pos.office.pos.plugin.bgloc;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finished at once
        finish();
    }
}
