/*
 * Mutable view of one dispatched trip: dispatch and trip ids, trip code, bus register number,
 * conductor and driver names and ids, driver phone, status, trip date and time, booked capacity, a
 * today string, a hire field, a schedule and two boolean flags. Every accessor stores or returns
 * its field as given. Nothing checks that ids match names or that the status agrees with the
 * flags, so callers must keep these consistent themselves.
 */
package com.dorrito.pos.office.model;

public class DispatchTrip {
    private int intDispatchId;
    private int intTripId;
    private String strTripCode;
    private String strBusRegisterNumber;
    private String strConductorName;
    private String strDriverName;
    private String strDriverPhone;
    /**
     * The driver id is kept as text, unlike the int conductor and bus ids, so any lookup that
     * expects an int must parse it first.
     */
    private String strDriverId;
    /**
     * Int ids default to 0 when unset, so here 0 cannot be told apart from a missing id.
     */
    private int intConductorId;
    private int intBusId;
    private String strStatus;
    private String strTripDate;
    private String strTripTime;
    /**
     * Booked capacity is text, so callers must parse it before comparing or adding capacities.
     */
    private String strBookedCapacity;
    private String strToday;
    /**
     * The hire state is a String here, unlike the boolean hired flag in DeductionHistory, so its
     * values are whatever callers store and compare.
     */
    private String strIsHire;

    /**
     * Both flags are primitive booleans that read false until set, and neither is tied to
     * strStatus.
     */
    private boolean boolEdit;
    private boolean boolCompleted;
    /**
     * The schedule is free text, and nothing here ties it to the trip date or time fields.
     */
    private String strSchedule;


    public int getIntDispatchId() {
        return intDispatchId;
    }

    public void setIntDispatchId(int intDispatchId) {
        this.intDispatchId = intDispatchId;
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

    public String getStrBusRegisterNumber() {
        return strBusRegisterNumber;
    }

    public void setStrBusRegisterNumber(String strBusRegisterNumber) {
        this.strBusRegisterNumber = strBusRegisterNumber;
    }

    public String getStrConductorName() {
        return strConductorName;
    }

    public void setStrConductorName(String strConductorName) {
        this.strConductorName = strConductorName;
    }

    public String getStrDriverName() {
        return strDriverName;
    }

    public void setStrDriverName(String strDriverName) {
        this.strDriverName = strDriverName;
    }

    public String getStrDriverId() {
        return strDriverId;
    }

    public void setStrDriverId(String strDriverId) {
        this.strDriverId = strDriverId;
    }

    public int getIntConductorId() {
        return intConductorId;
    }

    public void setIntConductorId(int intConductorId) {
        this.intConductorId = intConductorId;
    }

    public int getIntBusId() {
        return intBusId;
    }

    public void setIntBusId(int intBusId) {
        this.intBusId = intBusId;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getStrTripDate() {
        return strTripDate;
    }

    public void setStrTripDate(String strTripDate) {
        this.strTripDate = strTripDate;
    }

    public String getStrTripTime() {
        return strTripTime;
    }

    public void setStrTripTime(String strTripTime) {
        this.strTripTime = strTripTime;
    }

    public String getStrBookedCapacity() {
        return strBookedCapacity;
    }

    public void setStrBookedCapacity(String strBookedCapacity) {
        this.strBookedCapacity = strBookedCapacity;
    }

    public String getStrToday() {
        return strToday;
    }

    public void setStrToday(String strToday) {
        this.strToday = strToday;
    }

    public boolean isBoolEdit() {
        return boolEdit;
    }

    public void setBoolEdit(boolean boolEdit) {
        this.boolEdit = boolEdit;
    }

    public boolean isBoolCompleted() {
        return boolCompleted;
    }

    public void setBoolCompleted(boolean boolCompleted) {
        this.boolCompleted = boolCompleted;
    }

    public String getStrDriverPhone() {
        return strDriverPhone;
    }

    public void setStrDriverPhone(String strDriverPhone) {
        this.strDriverPhone = strDriverPhone;
    }

    public String getStrIsHire() {
        return strIsHire;
    }

    public void setStrIsHire(String strIsHire) {
        this.strIsHire = strIsHire;
    }

    public String getStrSchedule() {
        return strSchedule;
    }

    public void setStrSchedule(String strSchedule) {
        this.strSchedule = strSchedule;
    }
}
