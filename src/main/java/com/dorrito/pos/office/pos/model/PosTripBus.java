/*
 * Holds a bus's id and register number; toString returns the register number, so converting the
 * object to a string yields it.
 */
package com.dorrito.pos.office.pos.model;

public class PosTripBus {


    private String strId;
    private String strRegisterNumber;

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getStrRegisterNumber() {
        return strRegisterNumber;
    }

    public void setStrRegisterNumber(String strRegisterNumber) {
        this.strRegisterNumber = strRegisterNumber;
    }

    /**
     * setStrRegisterNumber must be called first, since a null register number makes this throw
     * NullPointerException.
     */
    @Override
    public String toString() {
        return strRegisterNumber.toString();
    }
}
