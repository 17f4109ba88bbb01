package com.dorrito.pos.office.pos.model;

import com.dorrito.pos.office.model.ForwardUser;

/**
 * User a conductor can forward cash to: the same entry as the office's {@link ForwardUser}.
 */
public class PosForwardUser extends ForwardUser {
}
