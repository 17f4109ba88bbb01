/*
 * A Serializable record of one banking entry: who generated and approved it, bank, account and
 * branch details, a transaction id, the office branch, amount and currency code, a status, and two
 * dates. Every value except the int id is held as a String, and the class does no parsing or
 * checking. Each getter returns exactly what its setter stored, or null (0 for the id) until it is
 * set. Being Serializable lets an instance go into an Intent extra or a Bundle as a Serializable
 * value.
 */
package com.dorrito.pos.office.model;

import java.io.Serializable;

public class BankHistory implements Serializable {

    private int intId;
    /**
     * The amount is text, so any sum or comparison must parse it first. A malformed value is
     * stored as given.
     */
    private String strGeneratedBy,strApprovedBy,strBankName,strAccountNumber,strBranchName,strTransactionId,strOfficeBranchName,strAmount;

    /**
     * Dates are kept as text in whatever format the setter receives, so ordering by these strings
     * is not ordering by date unless that format sorts that way.
     */
    private String strCurrencyCode,strStatus,strBankedDate,strCreatedDate;

    public int getIntId()
    {
        return intId;
    }

    public void setIntId(int intId)
    {
        this.intId = intId;
    }

    public String getStrApprovedBy()
    {
        return strApprovedBy;
    }

    public void setStrApprovedBy(String strApprovedBy)
    {
        this.strApprovedBy = strApprovedBy;
    }

    public String getStrGeneratedBy()
    {
        return strGeneratedBy;
    }

    public void setStrGeneratedBy(String strGeneratedBy)
    {
        this.strGeneratedBy = strGeneratedBy;
    }

    public String getStrBankName()
    {
        return strBankName;
    }

    public void setStrBankName(String strBankName)
    {
        this.strBankName = strBankName;
    }

    public String getStrAccountNumber()
    {
        return strAccountNumber;
    }

    public void setStrAccountNumber(String strAccountNumber)
    {
        this.strAccountNumber = strAccountNumber;
    }

    public String getStrBranchName()
    {
        return strBranchName;
    }

    public void setStrBranchName(String strBranchName)
    {
        this.strBranchName = strBranchName;
    }

    public String getStrTransactionId()
    {
        return strTransactionId;
    }

    public void setStrTransactionId(String strTransactionId)
    {
        this.strTransactionId = strTransactionId;
    }

    public String getStrOfficeBranchName()
    {
        return strOfficeBranchName;
    }

    public void setStrOfficeBranchName(String strOfficeBranchName)
    {
        this.strOfficeBranchName = strOfficeBranchName;
    }

    public String getStrAmount()
    {
        return strAmount;
    }

    public void setStrAmount(String strAmount)
    {
        this.strAmount = strAmount;
    }

    public String getStrCurrencyCode()
    {
        return strCurrencyCode;
    }

    public void setStrCurrencyCode(String strCurrencyCode)
    {
        this.strCurrencyCode = strCurrencyCode;
    }

    public String getStrStatus()
    {
        return strStatus;
    }

    public void setStrStatus(String strStatus)
    {
        this.strStatus = strStatus;
    }

    public String getStrBankedDate()
    {
        return strBankedDate;
    }

    public void setStrBankedDate(String strBankedDate)
    {
        this.strBankedDate = strBankedDate;
    }

    public String getStrCreatedDate()
    {
        return strCreatedDate;
    }

    public void setStrCreatedDate(String strCreatedDate)
    {
        this.strCreatedDate = strCreatedDate;
    }
}
