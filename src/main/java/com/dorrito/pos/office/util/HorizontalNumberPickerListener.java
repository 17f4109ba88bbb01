package com.dorrito.pos.office.util;

/**
 * Told the new value each time a {@link HorizontalNumberPicker} changes.
 */
public interface HorizontalNumberPickerListener {
    void onHorizontalNumberPickerChanged(HorizontalNumberPicker horizontalNumberPicker, int value);
}
