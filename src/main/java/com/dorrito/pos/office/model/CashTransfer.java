/*
 * Holds one cash transfer: an id, where it was forwarded to, the amount and date as text, a status
 * string and a received flag. Each accessor only stores or returns its field.
 */
package com.dorrito.pos.office.model;

public class CashTransfer {

    private int intId;
    private String strForwardTo,strAmount,strDate,strTransferStatus;
    /**
     * boolReceived is set on its own, and nothing here keeps it consistent with strTransferStatus.
     */
    private boolean boolReceived;

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public String getStrForwardTo() {
        return strForwardTo;
    }

    public void setStrForwardTo(String strForwardTo) {
        this.strForwardTo = strForwardTo;
    }

    public String getStrAmount() {
        return strAmount;
    }

    public void setStrAmount(String strAmount) {
        this.strAmount = strAmount;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getStrTransferStatus() {
        return strTransferStatus;
    }

    public void setStrTransferStatus(String strTransferStatus) {
        this.strTransferStatus = strTransferStatus;
    }

    public boolean isBoolReceived() {
        return boolReceived;
    }

    public void setBoolReceived(boolean boolReceived) {
        this.boolReceived = boolReceived;
    }
}
