/*
 * Pairs a seat name with its price as a float, set through setters; the price reads 0 until set.
 */
package com.dorrito.pos.office.pos.model;

public class PosSelectedSeat {

    private String strSeatName;
    private float fltPrice;

    public String getStrSeatName() {
        return strSeatName;
    }

    public void setStrSeatName(String strSeatName) {
        this.strSeatName = strSeatName;
    }

    public float getFltPrice() {
        return fltPrice;
    }

    public void setFltPrice(float fltPrice) {
        this.fltPrice = fltPrice;
    }
}
