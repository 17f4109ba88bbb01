package com.dorrito.pos.office.model;

/**
 * Per-user sales and cash summary. Every amount is stored as a string and none is computed here.
 * strTotalSales is not summed from ticket, parcel or upgrade sales, and strCashInHand is not
 * derived from the banking fields, so these values can disagree unless the source keeps them
 * consistent.
 */
public class UserStatusReportModel {
    private String strUserName;
    private String strTicketSales;
    private String strParcelSales;
    private String strUpgradeSeats;
    /**
     * The counts are ints that default to 0, while the matching sales amounts stay null until they
     * are set.
     */
    private int intTicketCount;
    private int intParcelCount;
    private String strTotalSales;
    private String strExpense;
    private String strMpesa;
    private String strPDQ;
    private String strCorporate;
    private String strCashForward;
    private String strCashReceived;
    private String strExpectedBanking;
    private String strBanked;
    private String strCashInHand;
    /**
     * UI expansion state, separate from the report data.
     */
    private boolean boolExpanded;

    /**
     * Leaves boolExpanded false and every string field null.
     */
    public UserStatusReportModel() {
    }

    /**
     * Sets only the expansion state; the report fields still need their setters.
     */
    public UserStatusReportModel(boolean boolExpanded) {
        this.boolExpanded = boolExpanded;
    }

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getStrTicketSales() {
        return strTicketSales;
    }

    public void setStrTicketSales(String strTicketSales) {
        this.strTicketSales = strTicketSales;
    }

    public String getStrParcelSales() {
        return strParcelSales;
    }

    public void setStrParcelSales(String strParcelSales) {
        this.strParcelSales = strParcelSales;
    }

    public String getStrUpgradeSeats() {
        return strUpgradeSeats;
    }

    public void setStrUpgradeSeats(String strUpgradeSeats) {
        this.strUpgradeSeats = strUpgradeSeats;
    }

    public int getIntTicketCount() {
        return intTicketCount;
    }

    public void setIntTicketCount(int intTicketCount) {
        this.intTicketCount = intTicketCount;
    }

    public int getIntParcelCount() {
        return intParcelCount;
    }

    public void setIntParcelCount(int intParcelCount) {
        this.intParcelCount = intParcelCount;
    }

    public String getStrTotalSales() {
        return strTotalSales;
    }

    public void setStrTotalSales(String strTotalSales) {
        this.strTotalSales = strTotalSales;
    }

    public String getStrExpense() {
        return strExpense;
    }

    public void setStrExpense(String strExpense) {
        this.strExpense = strExpense;
    }

    public String getStrMpesa() {
        return strMpesa;
    }

    public void setStrMpesa(String strMpesa) {
        this.strMpesa = strMpesa;
    }

    public String getStrPDQ() {
        return strPDQ;
    }

    public void setStrPDQ(String strPDQ) {
        this.strPDQ = strPDQ;
    }

    public String getStrCorporate() {
        return strCorporate;
    }

    public void setStrCorporate(String strCorporate) {
        this.strCorporate = strCorporate;
    }

    public String getStrCashForward() {
        return strCashForward;
    }

    public void setStrCashForward(String strCashForward) {
        this.strCashForward = strCashForward;
    }

    public String getStrCashReceived() {
        return strCashReceived;
    }

    public void setStrCashReceived(String strCashReceived) {
        this.strCashReceived = strCashReceived;
    }

    public String getStrExpectedBanking() {
        return strExpectedBanking;
    }

    public void setStrExpectedBanking(String strExpectedBanking) {
        this.strExpectedBanking = strExpectedBanking;
    }

    public String getStrBanked() {
        return strBanked;
    }

    public void setStrBanked(String strBanked) {
        this.strBanked = strBanked;
    }

    public String getStrCashInHand() {
        return strCashInHand;
    }

    public void setStrCashInHand(String strCashInHand) {
        this.strCashInHand = strCashInHand;
    }

    public boolean isBoolExpanded() {
        return boolExpanded;
    }

    public void setBoolExpanded(boolean boolExpanded) {
        this.boolExpanded = boolExpanded;
    }
}
