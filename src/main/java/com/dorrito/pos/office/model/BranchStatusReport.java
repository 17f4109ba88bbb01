/*
 * Holds one branch's figures for a status report, with a list of the same type for sub-stations,
 * so reports can nest into a tree. Money figures are Strings that start as "0" and counts are ints
 * that start at 0, so an instance with only a name set still prints zeros rather than nulls. None
 * of the totals is worked out from the others here: each getter returns what its setter stored.
 * The expanded flag sits beside the data and is never printed. toString joins most figures with
 * "=>" separators, prints the line to standard output and returns it.
 */
package com.dorrito.pos.office.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchStatusReport implements Serializable {

    private int intId;
    /**
     * strBranchName has no default, so it is null until set and prints as "null". The sales
     * figures start as "0".
     */
    private String strBranchName,strTicketSales="0",strParcelSales="0",strSeatUpgrade="0";
    /**
     * The counts appear in toString in parentheses right after the matching sales figure.
     */
    private int intTicketCount=0,intParcelCount=0;

    /**
     * These totals are all Strings stored as given. For example, net collection is never derived
     * from sales minus expenses in this class.
     */
    private String strCodIn="0",strTotalSales="0",strExpenses="0",strMpesa="0";
    private String strPDQ="0",strCorporate="0",strCodOut="0",strNetCollection="0";
    private String strCashForward="0",strCashReceived="0",strExpectedBanking="0",strBanked="0";
    private String strOutStanding="0";

    /**
     * These ticket and parcel splits default to "0" and are left out of toString, so they never
     * show in its line.
     */
    private String strCorporateTickets="0",strCorporateParcels="0",strMpesaTicket="0",strMpesaParcel="0";
    private String strPDQTickets="0",strPDQParcels="0";

    /**
     * Null until set, and toString reports a size of 0 for null. Since the elements are the same
     * type and ArrayList is Serializable, the whole tree serializes together.
     */
    private ArrayList<BranchStatusReport> arrobjSubStations;


    /**
     * Defaults to false and is not part of toString.
     */
    private boolean boolExpanded=false;

    public int getIntId()
    {
        return intId;
    }

    public void setIntId(int intId)
    {
        this.intId = intId;
    }

    public String getStrBranchName()
    {
        return strBranchName;
    }

    public void setStrBranchName(String strBranchName)
    {
        this.strBranchName = strBranchName;
    }

    public String getStrTicketSales()
    {
        return strTicketSales;
    }

    public void setStrTicketSales(String strTicketSales)
    {
        this.strTicketSales = strTicketSales;
    }

    public String getStrParcelSales()
    {
        return strParcelSales;
    }

    public void setStrParcelSales(String strParcelSales)
    {
        this.strParcelSales = strParcelSales;
    }

    public String getStrSeatUpgrade()
    {
        return strSeatUpgrade;
    }

    public void setStrSeatUpgrade(String strSeatUpgrade)
    {
        this.strSeatUpgrade = strSeatUpgrade;
    }

    public int getIntTicketCount()
    {
        return intTicketCount;
    }

    public void setIntTicketCount(int intTicketCount)
    {
        this.intTicketCount = intTicketCount;
    }

    public int getIntParcelCount()
    {
        return intParcelCount;
    }

    public void setIntParcelCount(int intParcelCount)
    {
        this.intParcelCount = intParcelCount;
    }

    public String getStrCodIn()
    {
        return strCodIn;
    }

    public void setStrCodIn(String strCodIn)
    {
        this.strCodIn = strCodIn;
    }

    public String getStrTotalSales()
    {
        return strTotalSales;
    }

    public void setStrTotalSales(String strTotalSales)
    {
        this.strTotalSales = strTotalSales;
    }

    public String getStrExpenses()
    {
        return strExpenses;
    }

    public void setStrExpenses(String strExpenses)
    {
        this.strExpenses = strExpenses;
    }

    public String getStrMpesa()
    {
        return strMpesa;
    }

    public void setStrMpesa(String strMpesa)
    {
        this.strMpesa = strMpesa;
    }

    public String getStrPDQ()
    {
        return strPDQ;
    }

    public void setStrPDQ(String strPDQ)
    {
        this.strPDQ = strPDQ;
    }

    public String getStrCorporate()
    {
        return strCorporate;
    }

    public void setStrCorporate(String strCorporate)
    {
        this.strCorporate = strCorporate;
    }

    public String getStrCodOut()
    {
        return strCodOut;
    }

    public void setStrCodOut(String strCodOut)
    {
        this.strCodOut = strCodOut;
    }

    public String getStrNetCollection()
    {
        return strNetCollection;
    }

    public void setStrNetCollection(String strNetCollection)
    {
        this.strNetCollection = strNetCollection;
    }

    public String getStrCashForward()
    {
        return strCashForward;
    }

    public void setStrCashForward(String strCashForward)
    {
        this.strCashForward = strCashForward;
    }

    public String getStrCashReceived()
    {
        return strCashReceived;
    }

    public void setStrCashReceived(String strCashReceived)
    {
        this.strCashReceived = strCashReceived;
    }

    public String getStrExpectedBanking()
    {
        return strExpectedBanking;
    }

    public void setStrExpectedBanking(String strExpectedBanking)
    {
        this.strExpectedBanking = strExpectedBanking;
    }

    public String getStrBanked()
    {
        return strBanked;
    }

    public void setStrBanked(String strBanked)
    {
        this.strBanked = strBanked;
    }

    public String getStrOutStanding()
    {
        return strOutStanding;
    }

    public void setStrOutStanding(String strOutStanding)
    {
        this.strOutStanding = strOutStanding;
    }

    public ArrayList<BranchStatusReport> getArrobjSubStations()
    {
        return arrobjSubStations;
    }

    public void setArrobjSubStations(ArrayList<BranchStatusReport> arrobjSubStations)
    {
        this.arrobjSubStations = arrobjSubStations;
    }

    public boolean isBoolExpanded()
    {
        return boolExpanded;
    }

    public void setBoolExpanded(boolean boolExpanded)
    {
        this.boolExpanded = boolExpanded;
    }

    public String getStrCorporateTickets()
    {
        return strCorporateTickets;
    }

    public void setStrCorporateTickets(String strCorporateTickets)
    {
        this.strCorporateTickets = strCorporateTickets;
    }

    public String getStrCorporateParcels()
    {
        return strCorporateParcels;
    }

    public void setStrCorporateParcels(String strCorporateParcels)
    {
        this.strCorporateParcels = strCorporateParcels;
    }

    public String getStrMpesaTicket()
    {
        return strMpesaTicket;
    }

    public void setStrMpesaTicket(String strMpesaTicket)
    {
        this.strMpesaTicket = strMpesaTicket;
    }

    public String getStrMpesaParcel()
    {
        return strMpesaParcel;
    }

    public void setStrMpesaParcel(String strMpesaParcel)
    {
        this.strMpesaParcel = strMpesaParcel;
    }

    public String getStrPDQTickets()
    {
        return strPDQTickets;
    }

    public void setStrPDQTickets(String strPDQTickets)
    {
        this.strPDQTickets = strPDQTickets;
    }

    public String getStrPDQParcels()
    {
        return strPDQParcels;
    }

    public void setStrPDQParcels(String strPDQParcels)
    {
        this.strPDQParcels = strPDQParcels;
    }

    /**
     * Example: name "Main", ticket sales "100" with count 2 and everything else default gives
     * "Main=>100(2)=>0(0)", then fourteen "=>0", ending with "=>(0)" for no sub-stations.
     * Sub-stations are counted, not printed.
     */
    @Override
    public String toString() {
        String strText=strBranchName+"=>"+strTicketSales+"("+intTicketCount+")=>"+strParcelSales+
                "("+intParcelCount+")=>"+strSeatUpgrade+"=>"+strCodIn+"=>"+strTotalSales+"=>"+strExpenses+
                "=>"+strMpesa+"=>"+strPDQ+"=>"+strCorporate+"=>"+strCodOut+"=>"+strNetCollection+
                "=>"+strCashForward+"=>"+strCashReceived+"=>"+strExpectedBanking+"=>"+strBanked+"=>"+strOutStanding+"=>("+(arrobjSubStations==null?0:arrobjSubStations.size())+")";
        // Every call writes to standard output, including the implicit calls made by string
        // concatenation.
        System.out.println(strText);
        return strText;
    }
}
