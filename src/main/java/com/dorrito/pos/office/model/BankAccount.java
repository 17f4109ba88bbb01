/*
 * Holds a bank account's id, number and bank name; toString returns the number, so a list or
 * spinner of these shows account numbers.
 */
package com.dorrito.pos.office.model;

/**
 * Company bank account that cash is banked into, shown by its account number.
 */
public class BankAccount {

    private int intId;
    private String strAccountNumber;
    private String strBankName;

    public BankAccount() {
    }

    /**
     * Leaves the id at 0 and the bank name null.
     */
    public BankAccount(String strAccountNumber) {
        this.strAccountNumber = strAccountNumber;
    }

    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    public void setStrAccountNumber(String strAccountNumber) {
        this.strAccountNumber = strAccountNumber;
    }

    public String getStrBankName() {
        return strBankName;
    }

    public void setStrBankName(String strBankName) {
        this.strBankName = strBankName;
    }

    @Override
    public String toString() {
        // Null when the number was never set.
        return strAccountNumber;
    }
}
