package com.dorrito.pos.office.pos.main;

import com.dorrito.pos.office.main.ScannerActivity;

/**
 * Scanner for the conductor (POS) screens: the same screen as ScannerActivity, returning the code
 * in the "data" extra.
 */
public class PosScannerActivity extends ScannerActivity {
}
