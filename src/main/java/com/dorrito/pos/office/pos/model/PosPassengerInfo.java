package com.dorrito.pos.office.pos.model;

import com.dorrito.pos.office.model.PassengerInfo;

/**
 * Passenger details a conductor enters per seat: the same entry as the office's {@link PassengerInfo}.
 */
public class PosPassengerInfo extends PassengerInfo {
}
