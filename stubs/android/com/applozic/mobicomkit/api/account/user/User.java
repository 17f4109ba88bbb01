// Stand-in for Applozic (sign-in and chat service): the chat user that logs in.
package com.applozic.mobicomkit.api.account.user;

import java.util.ArrayList;
import java.util.List;

/** A chat user as given to UserLoginTask. */
public class User {

    /** How the user's password is checked. */
    public enum AuthenticationType {
        APPLOZIC((short) 1);

        private final Short value;

        AuthenticationType(Short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }

    /** Features a user asks for. */
    public enum Features {
        IP_AUDIO_CALL("100"), IP_VIDEO_CALL("101");

        private final String value;

        Features(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private String strUserId;
    private String strDisplayName;
    private String strPassword;
    private String strImageLink;
    private Short shortAuthenticationTypeId;
    private List<String> arrstrFeatures = new ArrayList<>();

    public String getUserId() {
        return strUserId;
    }

    public void setUserId(String userId) {
        strUserId = userId;
    }

    public String getDisplayName() {
        return strDisplayName;
    }

    public void setDisplayName(String displayName) {
        strDisplayName = displayName;
    }

    public void setPassword(String password) {
        strPassword = password;
    }

    public void setImageLink(String imageLink) {
        strImageLink = imageLink;
    }

    public void setAuthenticationTypeId(Short authenticationTypeId) {
        shortAuthenticationTypeId = authenticationTypeId;
    }

    public void setFeatures(List<String> features) {
        arrstrFeatures = features;
    }
}
