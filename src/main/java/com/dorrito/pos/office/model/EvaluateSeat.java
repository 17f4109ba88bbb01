/*
 * Pairs a seat type with an old price and a new price, both held as boxed Float values.
 */
package com.dorrito.pos.office.model;

public class EvaluateSeat {
    private String strSeatType;
    /**
     * Both prices start as null. Unboxing a null Float to a float, as arithmetic does, throws
     * NullPointerException, so set both prices before comparing them.
     */
    private Float fltOldPrice;
    private Float fltNewPrice;

    public String getStrSeatType() {
        return strSeatType;
    }

    public void setStrSeatType(String strSeatType) {
        this.strSeatType = strSeatType;
    }

    public Float getFltOldPrice() {
        return fltOldPrice;
    }

    public void setFltOldPrice(Float fltOldPrice) {
        this.fltOldPrice = fltOldPrice;
    }

    public Float getFltNewPrice() {
        return fltNewPrice;
    }

    public void setFltNewPrice(Float fltNewPrice) {
        this.fltNewPrice = fltNewPrice;
    }
}
