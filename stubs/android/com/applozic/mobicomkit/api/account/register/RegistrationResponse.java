// Stand-in for Applozic (sign-in and chat service): the answer of a login or push registration.
package com.applozic.mobicomkit.api.account.register;

/** What the chat service answers to a login or a push registration. */
public class RegistrationResponse {

    private final String strContactNumber;
    private final String strDeviceKey;

    public RegistrationResponse(String contactNumber, String deviceKey) {
        strContactNumber = contactNumber;
        strDeviceKey = deviceKey;
    }

    public String getContactNumber() {
        return strContactNumber;
    }

    public String getDeviceKey() {
        return strDeviceKey;
    }
}
