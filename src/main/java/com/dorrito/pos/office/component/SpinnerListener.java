/*
 * Callback that receives a list of KeyPairBoolData entries when spinner items are selected.
 */
package com.dorrito.pos.office.component;

import com.dorrito.pos.office.model.KeyPairBoolData;

import java.util.List;

public interface SpinnerListener {
    void onItemsSelected(List<KeyPairBoolData> listArray);
}
