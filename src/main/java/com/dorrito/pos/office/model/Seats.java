package com.dorrito.pos.office.model;

/**
 * One seat with its layout box (top, left, height, width) in whole units. Booked, locked, reserved
 * and selected are independent flags, all false by default. This class does not stop a seat from
 * being both booked and selected, so callers must enforce any exclusivity.
 */
public class Seats {

    private int intId;
    private String strSeatName;
    private boolean boolBooked;
    private String strSeatType;
    private boolean boolLocked;
    private boolean boolReserved;
    private int intTop;
    private int intLeft;
    private int intHeight;
    private int intWidth;
    /**
     * The selection state is held apart from the booking flags, so clearing it leaves booked,
     * locked and reserved unchanged.
     */
    private boolean boolSelected;


    public boolean isBoolSelected() {
        return boolSelected;
    }

    public void setBoolSelected(boolean boolSelected) {
        this.boolSelected = boolSelected;
    }

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getStrSeatName() {
        return strSeatName;
    }

    public void setStrSeatName(String strSeatName) {
        this.strSeatName = strSeatName;
    }

    public boolean isBoolBooked() {
        return boolBooked;
    }

    public void setBoolBooked(boolean boolBooked) {
        this.boolBooked = boolBooked;
    }

    public String getStrSeatType() {
        return strSeatType;
    }

    public void setStrSeatType(String strSeatType) {
        this.strSeatType = strSeatType;
    }

    public boolean isBoolLocked() {
        return boolLocked;
    }

    public void setBoolLocked(boolean boolLocked) {
        this.boolLocked = boolLocked;
    }

    public boolean isBoolReserved() {
        return boolReserved;
    }

    public void setBoolReserved(boolean boolReserved) {
        this.boolReserved = boolReserved;
    }

    public int getIntTop() {
        return intTop;
    }

    public void setIntTop(int intTop) {
        this.intTop = intTop;
    }

    public int getIntLeft() {
        return intLeft;
    }

    public void setIntLeft(int intLeft) {
        this.intLeft = intLeft;
    }

    public int getIntHeight() {
        return intHeight;
    }

    public void setIntHeight(int intHeight) {
        this.intHeight = intHeight;
    }

    public int getIntWidth() {
        return intWidth;
    }

    public void setIntWidth(int intWidth) {
        this.intWidth = intWidth;
    }
}
