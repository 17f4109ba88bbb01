/*
 * Declares a class whose only member is a private string tag holding the class's simple name.
 */
package com.dorrito.pos.office.fcm;

public class POSFirebaseInstanceIDService {

    private String TAG = POSFirebaseInstanceIDService.class.getSimpleName();
}
