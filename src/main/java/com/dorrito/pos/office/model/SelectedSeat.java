package com.dorrito.pos.office.model;

/**
 * A seat chosen for sale. The prices are floats, so values such as 0.1 are not exact; compare them
 * with a tolerance or round before display.
 */
public class SelectedSeat {

    private String strSeatName;
    private String strSeatType;
    private float fltFlatPrice;
    private float fltPrice;
    /**
     * This ticket id and intFlatSaleId are separate fields that both default to 0, and neither is
     * derived from the other.
     */
    private int intTicketFlatSaleId;
    private float fltActualPrice;
    private int intFlatSaleId;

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

    public String getStrSeatType() {
        return strSeatType;
    }

    public void setStrSeatType(String strSeatType) {
        this.strSeatType = strSeatType;
    }

    public float getFltFlatPrice() {
        return fltFlatPrice;
    }

    public void setFltFlatPrice(float fltFlatPrice) {
        this.fltFlatPrice = fltFlatPrice;
    }

    public int getIntTicketFlatSaleId() {
        return intTicketFlatSaleId;
    }

    public void setIntTicketFlatSaleId(int intTicketFlatSaleId) {
        this.intTicketFlatSaleId = intTicketFlatSaleId;
    }

    public float getFltActualPrice() {
        return fltActualPrice;
    }

    public void setFltActualPrice(float fltActualPrice) {
        this.fltActualPrice = fltActualPrice;
    }

    public int getIntFlatSaleId() {
        return intFlatSaleId;
    }

    public void setIntFlatSaleId(int intFlatSaleId) {
        this.intFlatSaleId = intFlatSaleId;
    }
}
