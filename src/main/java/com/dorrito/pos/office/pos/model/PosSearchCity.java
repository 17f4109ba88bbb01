package com.dorrito.pos.office.pos.model;

import com.dorrito.pos.office.model.SearchCity;

/**
 * Conductor's route city: a {@link SearchCity} with the trip's departure date there.
 */
public class PosSearchCity extends SearchCity {

    private String strDepartureDate;

    public String getStrDepartureDate() {
        return strDepartureDate;
    }

    public void setStrDepartureDate(String strDepartureDate) {
        this.strDepartureDate = strDepartureDate;
    }
}
