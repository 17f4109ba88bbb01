package com.dorrito.pos.office.model;

/**
 * User that cash can be forwarded to (id and name), shown by name like any {@link Common}.
 */
public class ForwardUser extends Common {

    public ForwardUser() {
    }

    public ForwardUser(String strName) {
        super(strName);
    }
}
