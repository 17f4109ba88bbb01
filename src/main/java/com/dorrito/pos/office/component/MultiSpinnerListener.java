/*
 * Callback for a multi-select spinner that reports the selection as an array of boolean flags.
 */
package com.dorrito.pos.office.component;

public interface MultiSpinnerListener {
    void onItemsSelected(boolean[] selected);
}
