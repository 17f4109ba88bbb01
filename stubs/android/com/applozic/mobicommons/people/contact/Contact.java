// Stand-in for Applozic (sign-in and chat service): a chat contact.
package com.applozic.mobicommons.people.contact;

/** A person the user can chat with. */
public class Contact {

    private String strUserId;
    private String strFullName;
    private String strFirstName;

    public String getUserId() {
        return strUserId;
    }

    public void setUserId(String userId) {
        strUserId = userId;
    }

    public String getFullName() {
        return strFullName;
    }

    public void setFullName(String fullName) {
        strFullName = fullName;
    }

    public void setFirstName(String firstName) {
        strFirstName = firstName;
    }
}
