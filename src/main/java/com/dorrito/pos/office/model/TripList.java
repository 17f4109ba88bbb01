package com.dorrito.pos.office.model;

import java.util.ArrayList;

/**
 * One trip row. Times and delay fields are plain strings that are never parsed here, so any format
 * checks fall to callers. The seat counts default to 0, and nothing keeps intActiveSeat at or
 * below intTotalSeat.
 */
public class TripList {
    private int intTripId;
    private String strTripCode;
    private String strSource;
    private String strFinalDestination;
    private String strDepartureTime;
    private String strArrivalTime;
    private String strReportTime;
    private String strBusRegisterNumber;
    private int intTotalSeat;
    private int intActiveSeat;
    /**
     * The accessors share this list instance rather than copying it, and it stays null until it is
     * set.
     */
    private ArrayList<Common> arrobjDestinations;
    /**
     * Defaults to false when never set.
     */
    private boolean boolSchedule;
    private String strDelayDate;
    /**
     * The flag is held apart from the delay date, so either can be set without the other.
     */
    private String strDelayFlag;


    public String getStrDelayDate() {
        return strDelayDate;
    }

    public void setStrDelayDate(String strDelayDate) {
        this.strDelayDate = strDelayDate;
    }

    public String getStrDelayFlag() {
        return strDelayFlag;
    }

    public void setStrDelayFlag(String strDelayFlag) {
        this.strDelayFlag = strDelayFlag;
    }


    public int getIntTripId() {
        return intTripId;
    }

    public void setIntTripId(int intTripId) {
        this.intTripId = intTripId;
    }

    public String getStrTripCode() {
        return strTripCode;
    }

    public void setStrTripCode(String strTripCode) {
        this.strTripCode = strTripCode;
    }

    public String getStrSource() {
        return strSource;
    }

    public void setStrSource(String strSource) {
        this.strSource = strSource;
    }

    public String getStrFinalDestination() {
        return strFinalDestination;
    }

    public void setStrFinalDestination(String strFinalDestination) {
        this.strFinalDestination = strFinalDestination;
    }

    public String getStrDepartureTime() {
        return strDepartureTime;
    }

    public void setStrDepartureTime(String strDepartureTime) {
        this.strDepartureTime = strDepartureTime;
    }

    public String getStrArrivalTime() {
        return strArrivalTime;
    }

    public void setStrArrivalTime(String strArrivalTime) {
        this.strArrivalTime = strArrivalTime;
    }

    public String getStrReportTime() {
        return strReportTime;
    }

    public void setStrReportTime(String strReportTime) {
        this.strReportTime = strReportTime;
    }

    public String getStrBusRegisterNumber() {
        return strBusRegisterNumber;
    }

    public void setStrBusRegisterNumber(String strBusRegisterNumber) {
        this.strBusRegisterNumber = strBusRegisterNumber;
    }

    public int getIntTotalSeat() {
        return intTotalSeat;
    }

    public void setIntTotalSeat(int intTotalSeat) {
        this.intTotalSeat = intTotalSeat;
    }

    public int getIntActiveSeat() {
        return intActiveSeat;
    }

    public void setIntActiveSeat(int intActiveSeat) {
        this.intActiveSeat = intActiveSeat;
    }

    public ArrayList<Common> getArrobjDestinations() {
        return arrobjDestinations;
    }

    public void setArrobjDestinations(ArrayList<Common> arrobjDestinations) {
        this.arrobjDestinations = arrobjDestinations;
    }

    public boolean isBoolSchedule() {
        return boolSchedule;
    }

    public void setBoolSchedule(boolean boolSchedule) {
        this.boolSchedule = boolSchedule;
    }
}
