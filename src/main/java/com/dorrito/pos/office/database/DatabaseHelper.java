/*
 * Keeps the app's local SQLite store, in two groups of tables: one passenger booking history
 * table, and a larger set of point-of-sale tables used while offline. The offline tables hold trip
 * details, the city list, the seat map with booked segments, per-currency prices, boarding points,
 * durations, queued bookings, print logs, expenses, consignment settings, parcels and loading
 * sheets. Server JSON arrives through the insert methods, and the get methods rebuild model
 * objects or JSON from the stored rows. Queued rows are read back keyed by local id and then
 * removed by the matching delete method. The class has no instance state; each method opens the
 * database itself and most close it before returning.
 */
package com.dorrito.pos.office.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.model.PassengerManifest;
import com.dorrito.pos.office.model.Seats;
import com.dorrito.pos.office.pos.model.PosExpenseDBResponse;
import com.dorrito.pos.office.pos.model.PosExpenseType;
import com.dorrito.pos.office.pos.model.PosLoadingSheet;
import com.dorrito.pos.office.pos.model.PosLocationPoint;
import com.dorrito.pos.office.pos.model.PosPassengerManifest;
import com.dorrito.pos.office.pos.model.PosPriceDetails;
import com.dorrito.pos.office.pos.model.PosPriceWrapper;
import com.dorrito.pos.office.pos.model.PosSearchCity;
import com.dorrito.pos.office.pos.model.PosSeatDetails;
import com.dorrito.pos.office.util.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Version number compared with the one stored in the database file; raising it makes
     * SQLiteOpenHelper call onUpgrade with the old number, and onUpgrade has branches for old
     * versions 1 to 4.
     */
    public static final int DATABASE_VERSION = 5;
    /**
     * File name of the database inside the app's private databases directory; every helper built
     * with this class shares that one file.
     */
    public static final String DATABASE_NAME = "v_office.db";


    /**
     * Passenger history table outside the point-of-sale group, built by
     * CREATE_TABLE_PASSENGER_BOOKING_HISTORY and trimmed to ten rows each time
     * getPassengerManifestOrBookingHistory reads it.
     */
    public static final String TABLE_PASSENGER_BOOKING_HISTORY = "passenger_booking_table";

    /**
     * Autoincrement key of the history table; reading with ORDER BY id DESC yields the most
     * recently inserted rows first, which both the trimming and the reverse-order inserts depend
     * on.
     */
    public static final String KEY_ID = "id";

    public static final String KEY_CONTACT_NUMBER = "contact_number";

    public static final String KEY_TRIP_CODE = "trip_code";

    public static final String KEY_BUS_NUMBER = "bus_number";

    public static final String KEY_BOARDING_POINT = "boarding_point";

    public static final String KEY_DROPPING_POINT = "dropping_point";

    public static final String KEY_PICK_UP_TIME = "pick_up_time";

    public static final String KEY_DROP_TIME = "drop_time";

    /**
     * Holds the seat label from the booking, or the literal "ST" when the booking's seat_id is
     * zero or negative.
     */
    public static final String KEY_SEAT_NAME = "seat_name";

    public static final String KEY_SOURCE = "source";

    public static final String KEY_DESTINATION = "destination";

    public static final String KEY_DISCOUNT = "discount";

    public static final String KEY_SUB_TOTAL = "sub_total";

    public static final String KEY_TOTAL = "total";

    public static final String KEY_CURRENCY_ID = "currency_id";

    public static final String KEY_CURRENCY_NAME = "currency_name";

    /**
     * Stored as text but read back with Float.parseFloat, so a null or non-numeric value makes the
     * history read fail at that row.
     */
    public static final String KEY_VOUCHER_AMOUNT = "voucher_amount";

    /**
     * Updated by ticket number in updatePrintCount, so all rows sharing one ticket number get the
     * same count.
     */
    public static final String KEY_PRINT_COUNT = "print_count";

    public static final String KEY_CHECK_IN = "check_in";

    public static final String KEY_CHECK_OUT = "check_out";

    public static final String KEY_BOOKING_TIME = "booking_time";

    public static final String KEY_BOOKING_REFERENCE = "booking_reference";

    public static final String KEY_BOOKING_DATE = "booking_date";

    public static final String KEY_TRAVEL_DATE = "travel_date";

    public static final String KEY_TICKET_NUMBER = "ticket_number";

    public static final String KEY_PASSENGER_NAME = "passenger_name";

    /**
     * Text column that is read back with Boolean.parseBoolean; a null value is treated as false.
     */
    public static final String KEY_IS_SCHEDULE = "is_schedule";

    /**
     * Text column parsed as a float when read, in both the plain and the point-of-sale history
     * readers.
     */
    public static final String KEY_LUGGAGE_TOTAL = "luggage_total";

    public static final String KEY_PAYMENT_METHOD = "payment_method";

    /**
     * The point-of-sale history and manifest tables have identical columns, so
     * insertPassengerManifestOrBookingHistoryPos and getPassengerManifestOrBookingHistoryPos take
     * the table name and serve both.
     */
    public static final String TABLE_PASSENGER_BOOKING_HISTORY_POS = "passenger_booking_table_pos";

    public static final String TABLE_PASSENGER_MANIFEST_POS = "passenger_manifest_table_pos";

    /**
     * Keeps one details string per trip id; trip_id is the primary key, so a second insert for the
     * same id is rejected and updateTripIdPos is the way to change it.
     */
    public static final String TABLE_TRIP_POS = "trip_table_pos";

    public static final String POS_KEY_ID = "id";

    public static final String POS_KEY_TRIP_ID = "trip_id";

    public static final String POS_KEY_TRIP_DETAILS = "trip_details";

    /**
     * City list of the route; the autoincrement id records insertion order, and getBusDetailPos
     * and getAvailableSeatCountPos treat that order as the sequence of stops along the route.
     */
    public static final String TABLE_LOCATION_POS = "location_table_pos";

    /**
     * Holds the part of a relation value before the "$" separator, as written by
     * insertLocationRelationPos.
     */
    public static final String POS_KEY_RELATED_CITY_ID = "related_city_id";

    public static final String POS_KEY_CITY_ID = "city_id";

    public static final String POS_KEY_CITY_NAME = "city_name";

    public static final String TABLE_LOCATION_RELATION_POS = "location_relation_table_pos";

    /**
     * Holds the part of a relation value after the "$" separator, returned as the departure date
     * by getAllCitiesPos and getCitiesPos.
     */
    public static final String POS_KEY_DEPARTURE_DATE = "dept_date";

    /**
     * Seat map; the autoincrement id is a local row number separate from the server's seat_id, and
     * seat detail rows point at the local id.
     */
    public static final String TABLE_SEAT_POS = "seat_table_pos";

    public static final String POS_KEY_SEAT_ID = "seat_id";

    public static final String POS_KEY_SEAT_NAME = "seat_name";

    public static final String POS_KEY_SEAT_TYPE = "seat_type";

    /**
     * Layout position and size columns filled from the JSON keys "left", "top", "width" and
     * "height" and copied into Seats objects for drawing.
     */
    public static final String POS_KEY_LEFT = "side_left";

    public static final String POS_KEY_TOP = "side_top";

    public static final String POS_KEY_WIDTH = "width";

    public static final String POS_KEY_HEIGHT = "height";

    /**
     * One row per booked source and destination segment of a seat; id refers to the local seat
     * row, so a seat can have many rows.
     */
    public static final String TABLE_SEAT_DETAIL_POS = "seat_detail_table_pos";

    public static final String POS_KEY_SOURCE = "source";

    public static final String POS_KEY_DESTINATION = "destination";

    /**
     * One row per seat type for each source and destination pair, with one integer price column
     * for each currency code.
     */
    public static final String TABLE_PRICE_DETAIL_POS = "price_detail_table_pos";

    public static final String POS_KEY_SOURCE_ID = "source_id";

    public static final String POS_KEY_DESTINATION_ID = "destination_id";

    /**
     * Used both as a price column name and as the currencyType value matched in
     * insertPriceDetailsPos and getSeatPriceArrayPos; the other currency constants below work the
     * same way.
     */
    public static final String POS_KEY_KES = "KES";

    /**
     * Boarding points per city; the point's name goes into the city_name column and may carry a
     * time in parentheses.
     */
    public static final String TABLE_BOARDING_POINT_POS = "boarding_point_table_pos";

    /**
     * Queue of bookings made offline, each stored as one JSON text in booking_data and removed by
     * deleteBookingByIdPos once handled.
     */
    public static final String TABLE_BOOKING_POS = "booking_table_pos";

    public static final String POS_KEY_BOOKING_REFERENCE = "booking_reference";

    public static final String POS_KEY_BOOKING_DATA = "booking_data";

    /**
     * Departure time and duration for each source and destination pair, read by
     * getBusDurationAndArrivalTimePos.
     */
    public static final String TABLE_DURATION_POS = "duration_table_pos";

    public static final String POS_KEY_DURATION = "duration";

    public static final String POS_KEY_DEPT_TIME = "dept_time";

    public static final String POS_KEY_BOOKING_DATE = "booking_date";

    public static final String POS_KEY_CONTACT_NUMBER = "contact_number";

    public static final String POS_KEY_TRIP_CODE = "trip_code";

    public static final String POS_KEY_BOARDING_POINT = "boarding_point";

    public static final String POS_KEY_DROPPING_POINT = "dropping_point";

    public static final String POS_KEY_PICK_UP_TIME = "pick_up_time";

    public static final String POS_KEY_DROP_TIME = "drop_time";

    public static final String POS_KEY_DISCOUNT = "discount";

    public static final String POS_KEY_NATIONALITY = "nationality";

    public static final String POS_KEY_SUB_TOTAL = "sub_total";

    public static final String POS_KEY_TOTAL = "total";

    public static final String POS_KEY_CURRENCY_ID = "currency_id";

    public static final String POS_KEY_CURRENCY_NAME = "currency_name";

    public static final String POS_KEY_PRINT_COUNT = "print_count";

    public static final String POS_KEY_CHECK_IN = "check_in";

    public static final String POS_KEY_CHECK_OUT = "check_out";

    public static final String POS_KEY_BOOKING_TIME = "booking_time";

    public static final String POS_KEY_PASSENGER_NAME = "passenger_name";

    public static final String POS_KEY_TICKET_NUMBER = "ticket_number";

    public static final String POS_KEY_LUGGAGE_TOTAL = "luggage_total";

    /**
     * Stores the text "true" or "false" depending on whether the booking JSON had a "staff" key.
     */
    public static final String POS_KEY_STAFF_SEAT = "staff_seat";

    /**
     * Log of individual prints, one row per print, read by getPrintCountArrayPos and then removed
     * row by row by deletePrintCountsPos.
     */
    public static final String TABLE_PRINT_COUNT_POS = "print_count_table_pos";

    public static final String POS_KEY_PRINT_TYPE = "print_type";

    /**
     * Expense titles, both from the server (type given by the caller) and added locally (type
     * "new").
     */
    public static final String TABLE_EXPENSE_TYPE_POS = "expense_type_table_pos";

    public static final String POS_KEY_EXPENSE_TYPE = "expense_type";

    public static final String POS_KEY_TYPE = "type";

    /**
     * Queue of expense entries saved offline as text, keyed by an id that SQLite assigns.
     */
    public static final String TABLE_EXPENSE_BOOKED_POS = "expense_booked_table_pos";

    public static final String POS_KEY_EXPENSE_BOOKED = "expense_booked";

    /**
     * Consignment pricing settings, grouped by type for the type list and read per type with one
     * price per currency.
     */
    public static final String TABLE_CONSIGNMENT_SETTING_POS = "consignment_setting_table_pos";

    public static final String POS_KEY_PRICE = "price";

    public static final String POS_KEY_IS_FIXED_PRICE = "is_Fixed";

    public static final String POS_KEY_DISTANCE = "distance";

    public static final String POS_KEY_COMPANY_ID = "company_id";

    public static final String POS_KEY_NAME = "name";

    /**
     * Parcel bookings; id is the primary key, so the value returned by insert equals it and parcel
     * items store it in parcel_id.
     */
    public static final String TABLE_PARCEL_POS = "parcel_table_pos";

    public static final String POS_KEY_BOOKING_ID = "booking_id";

    public static final String POS_KEY_SENDER_NAME = "sender_name";

    public static final String POS_KEY_SENDER_PHONE = "sender_phone";

    public static final String POS_KEY_RECEIVER_NAME = "receiver_name";

    public static final String POS_KEY_RECEIVER_PHONE = "receiver_phone";

    public static final String POS_KEY_PICK_UP_LOCATION = "pick_up_location";

    public static final String POS_KEY_DROP_LOCATION = "drop_location";

    public static final String POS_KEY_TAX = "tax";

    public static final String POS_KEY_VOUCHER_AMOUNT = "voucher_amount";

    public static final String POS_KEY_BOOKING_LOCATION = "booking_location";

    public static final String POS_KEY_BOOKED_TYPE = "booked_type";

    public static final String POS_KEY_PAYMENT_METHOD = "payment_method";

    public static final String POS_KEY_PAYMENT_STATUS = "payment_status";

    /**
     * Items of a parcel, linked through parcel_id; there is no primary key, so duplicates are
     * kept.
     */
    public static final String TABLE_PARCEL_ITEM_POS = "parcel_item_table_pos";

    public static final String POS_KEY_PARCEL_ID = "parcel_id";

    public static final String POS_KEY_ITEM_NAME = "item_name";

    public static final String POS_KEY_QUANTITY = "quantity";

    public static final String POS_KEY_ITEM_COST = "item_cost";

    public static final String POS_KEY_ITEM_PER_UNIT_PRICE = "item_per_unit";

    public static final String POS_KEY_ITEM_QUANTITY = "item_qty";

    public static final String POS_KEY_STATUS = "status";

    public static final String POS_KEY_ITEM_CLASS = "item_class";

    public static final String POS_KEY_ITEM_WEIGHT = "item_weight";

    public static final String POS_KEY_CHECK_IN_LOCATION = "check_in_location";

    /**
     * Holds the check-out location text, taken from "checkOutLatLong" for server parcels and left
     * empty for local ones.
     */
    public static final String POS_KEY_CHECK_OUT_LOCATION = "check_in_out_location";

    /**
     * Queue of parcel bookings made offline, mirroring the passenger booking queue.
     */
    public static final String TABLE_PARCEL_BOOKING_POS = "parcel_booking_table_pos";

    /**
     * Loading sheet items keyed by item_number, filled from the server and shown by
     * getLoadingSheetDataPos.
     */
    public static final String TABLE_LOADING_SHEET_POS = "loading_sheet_pos";

    public static final String POS_KEY_ITEM_NUMBER = "item_number";

    public static final String POS_KEY_DISPATCHED_BY = "dispatch_by";

    public static final String POS_KEY_ITEM_TYPE = "item_type";

    /**
     * Status changes of loading sheet items waiting to be sent; item_number is the primary key, so
     * one pending status per item.
     */
    public static final String TABLE_LOADING_SHEET_STATUS_POS = "loading_sheet_status_pos";

    /**
     * Holds the value passed as date to insertLoadingSheetItemStatusPos;
     * getLoadingItemStatusArrayPos sends it under the JSON key "latitude_longitude".
     */
    public static final String POS_KEY_DISPATCH_DATE = "dispatch_date";
    public static final String POS_KEY_UGX = "UGX";
    public static final String POS_KEY_TZS = "TZS";
    public static final String POS_KEY_RWF = "RWF";
    public static final String POS_KEY_SDG = "SDG";
    public static final String POS_KEY_BIF = "BIF";
    /**
     * Appended to each currency column name to give it INTEGER type; prices are stored as whole
     * numbers after the float value is cast to int.
     */
    public static final String PRICE_IDENTIFIER = " INTEGER";
    /**
     * Trip details table; trip_id is an INTEGER PRIMARY KEY, so it is the row id and must be
     * unique.
     */
    public static final String POS_CREATE_TABLE_TRIP_DETAILS = "CREATE TABLE IF NOT EXISTS " + TABLE_TRIP_POS + "(" +
            POS_KEY_TRIP_ID + " INTEGER PRIMARY KEY," + POS_KEY_TRIP_DETAILS + " VARCHAR(1000)" + ")";
    /**
     * City list with an autoincrement id that fixes route order; city_id has no uniqueness rule,
     * so inserting the list twice duplicates cities.
     */
    public static final String POS_CREATE_TABLE_LOCATION = "CREATE TABLE IF NOT EXISTS " + TABLE_LOCATION_POS + "(" +
            POS_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + POS_KEY_CITY_ID + " INTEGER," + POS_KEY_CITY_NAME +
            " VARCHAR(100)" + ")";
    /**
     * city_id is the primary key here, so a second relation for the same city is rejected by
     * insert, which then returns -1.
     */
    public static final String POS_CREATE_TABLE_LOCATION_RELATIONS = "CREATE TABLE IF NOT EXISTS " + TABLE_LOCATION_RELATION_POS + "(" +
            POS_KEY_CITY_ID + " INTEGER PRIMARY KEY," + POS_KEY_RELATED_CITY_ID + " VARCHAR(500)," + POS_KEY_DEPARTURE_DATE +
            " VARCHAR(20)" + ")";
    /**
     * Seat map; SQLite does not enforce VARCHAR lengths, so the sizes in these statements only
     * document the expected width.
     */
    public static final String POS_CREATE_TABLE_SEAT = "CREATE TABLE IF NOT EXISTS " + TABLE_SEAT_POS + "(" +
            POS_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + POS_KEY_SEAT_ID + " INTEGER," + POS_KEY_SEAT_NAME +
            " VARCHAR(10)," + POS_KEY_SEAT_TYPE + " VARCHAR(50)," + POS_KEY_LEFT + " INTEGER," + POS_KEY_TOP + " INTEGER," +
            POS_KEY_WIDTH + " INTEGER," + POS_KEY_HEIGHT + " INTEGER" + ")";
    /**
     * The foreign key ties segment rows to local seat rows, but SQLite checks it only when
     * foreign-key enforcement is turned on for the connection.
     */
    public static final String POS_CREATE_TABLE_SEAT_DETAIL = "CREATE TABLE IF NOT EXISTS " + TABLE_SEAT_DETAIL_POS + "(" +
            POS_KEY_ID + " INTEGER," + POS_KEY_SOURCE + " INTEGER," + POS_KEY_DESTINATION + " INTEGER," + "FOREIGN KEY(" + POS_KEY_ID + ") REFERENCES " + TABLE_SEAT_POS + "(" + POS_KEY_ID + "))";
    /**
     * Seat type plus source and destination ids and names, followed by one integer column per
     * currency built from the currency constants and PRICE_IDENTIFIER.
     */
    public static final String POS_CREATE_TABLE_PRICE_DETAIL = "CREATE TABLE IF NOT EXISTS " + TABLE_PRICE_DETAIL_POS + "(" +
            POS_KEY_SEAT_TYPE + " VARCHAR(100)," + POS_KEY_SOURCE_ID + " INTEGER," + POS_KEY_SOURCE + " VARCHAR(100)," +
            POS_KEY_DESTINATION_ID + " INTEGER," + POS_KEY_DESTINATION + " VARCHAR(100)," +
            POS_KEY_KES + PRICE_IDENTIFIER + "," + POS_KEY_UGX + PRICE_IDENTIFIER + "," + POS_KEY_TZS + PRICE_IDENTIFIER +
            "," + POS_KEY_RWF + PRICE_IDENTIFIER + "," + POS_KEY_SDG + PRICE_IDENTIFIER + "," + POS_KEY_BIF + PRICE_IDENTIFIER + ")";
    /**
     * No primary key, so inserting the same boarding points twice keeps both copies and
     * getBoardingPointOfCityPos returns both.
     */
    public static final String POS_CREATE_TABLE_BOARDING_POINT = "CREATE TABLE IF NOT EXISTS " + TABLE_BOARDING_POINT_POS + "(" +
            POS_KEY_CITY_ID + " INTEGER," + POS_KEY_ID + " INTEGER," + POS_KEY_CITY_NAME + " VARCHAR(100)" + ")";
    /**
     * Offline booking queue; the autoincrement id is what getOfflineBookingsPos returns and
     * deleteBookingByIdPos removes.
     */
    public static final String POS_CREATE_TABLE_BOOKING = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKING_POS + "(" +
            POS_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + POS_KEY_BOOKING_REFERENCE + " VARCHAR(10)," +
            POS_KEY_BOOKING_DATE + " VARCHAR(20)," + POS_KEY_BOOKING_DATA + " VARCHAR(2000)" + ")";
    public static final String POS_CREATE_TABLE_PARCEL_BOOKING = "CREATE TABLE IF NOT EXISTS " + TABLE_PARCEL_BOOKING_POS + "(" +
            POS_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + POS_KEY_BOOKING_REFERENCE + " VARCHAR(10)," +
            POS_KEY_BOOKING_DATE + " VARCHAR(20)," + POS_KEY_BOOKING_DATA + " VARCHAR(2000)" + ")";
    /**
     * Duration rows have no key; getBusDurationAndArrivalTimePos takes the first row for a pair.
     */
    public static final String POS_CREATE_TABLE_DURATION = "CREATE TABLE IF NOT EXISTS " + TABLE_DURATION_POS + "(" +
            POS_KEY_SOURCE_ID + " INTEGER," + POS_KEY_DESTINATION_ID + " INTEGER," + POS_KEY_DURATION + " VARCHAR(150)," +
            POS_KEY_DEPT_TIME + " VARCHAR(15)" + ")";
    /**
     * The point-of-sale history mixes KEY_ and POS_KEY_ constants; they name the same strings, so
     * the columns line up with the manifest table below.
     */
    public static final String POS_CREATE_TABLE_PASSENGER_BOOKING_HISTORY = "CREATE TABLE IF NOT EXISTS " + TABLE_PASSENGER_BOOKING_HISTORY_POS + "(" +
            POS_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + POS_KEY_BOOKING_REFERENCE + " VARCHAR(20),"
            + POS_KEY_BOOKING_DATE + " VARCHAR(60)," + POS_KEY_TICKET_NUMBER + " VARCHAR(15)," + POS_KEY_PASSENGER_NAME +
            " VARCHAR(30)," + KEY_CONTACT_NUMBER + " VARCHAR(20)," + POS_KEY_NATIONALITY + " VARCHAR(20)," + KEY_TRIP_CODE + " VARCHAR(80),"
            + KEY_BOARDING_POINT + " VARCHAR(30)," + KEY_DROPPING_POINT + " VARCHAR(30)," + KEY_PICK_UP_TIME + " VARCHAR(20)," +
            KEY_DROP_TIME + " VARCHAR(20)," + KEY_SEAT_NAME + " VARCHAR(10)," + KEY_SOURCE + " VARCHAR(30)," + KEY_DESTINATION +
            " VARCHAR(30)," + KEY_SUB_TOTAL + " VARCHAR(15)" + "," + KEY_TOTAL + " VARCHAR(15)" + "," + KEY_DISCOUNT + " VARCHAR(15)" + "," +
            KEY_CURRENCY_ID + " INTEGER,"
            + KEY_CURRENCY_NAME + " VARCHAR(10)," + KEY_PRINT_COUNT + " INTEGER," + KEY_CHECK_IN + " INTEGER," + KEY_CHECK_OUT + " INTEGER,"
            + KEY_BOOKING_TIME + " VARCHAR(25)," + POS_KEY_DEPT_TIME + " VARCHAR(25)," + KEY_LUGGAGE_TOTAL + " VARCHAR(25)," +
            POS_KEY_STAFF_SEAT + " VARCHAR(10)" + ")";
    /**
     * Same column list as the point-of-sale history table, so either table can be passed to the
     * shared insert and read methods.
     */
    public static final String POS_CREATE_TABLE_PASSENGER_MANIFEST = "CREATE TABLE IF NOT EXISTS " + TABLE_PASSENGER_MANIFEST_POS + "(" +
            POS_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + POS_KEY_BOOKING_REFERENCE + " VARCHAR(20),"
            + POS_KEY_BOOKING_DATE + " VARCHAR(60)," + POS_KEY_TICKET_NUMBER + " VARCHAR(15)," + POS_KEY_PASSENGER_NAME +
            " VARCHAR(30)," + KEY_CONTACT_NUMBER + " VARCHAR(20)," + POS_KEY_NATIONALITY + " VARCHAR(20)," + KEY_TRIP_CODE + " VARCHAR(80),"
            + KEY_BOARDING_POINT + " VARCHAR(30)," + KEY_DROPPING_POINT + " VARCHAR(30)," + KEY_PICK_UP_TIME + " VARCHAR(20)," +
            KEY_DROP_TIME + " VARCHAR(20)," + KEY_SEAT_NAME + " VARCHAR(10)," + KEY_SOURCE + " VARCHAR(30)," + KEY_DESTINATION +
            " VARCHAR(30)," + KEY_SUB_TOTAL + " VARCHAR(15)" + "," + KEY_TOTAL + " VARCHAR(15)" + "," + KEY_DISCOUNT + " VARCHAR(15)" + "," +
            KEY_CURRENCY_ID + " INTEGER,"
            + KEY_CURRENCY_NAME + " VARCHAR(10)," + KEY_PRINT_COUNT + " INTEGER," + KEY_CHECK_IN + " INTEGER," + KEY_CHECK_OUT + " INTEGER,"
            + KEY_BOOKING_TIME + " VARCHAR(25)," + POS_KEY_DEPT_TIME + " VARCHAR(25)," + KEY_LUGGAGE_TOTAL + " VARCHAR(25)," +
            POS_KEY_STAFF_SEAT + " VARCHAR(10)" + ")";
    /**
     * Print log without a primary key; deletion uses SQLite's hidden rowid to remove one row at a
     * time.
     */
    public static final String POS_CREATE_TABLE_PRINT_COUNT = "CREATE TABLE IF NOT EXISTS " + TABLE_PRINT_COUNT_POS + "(" +
            POS_KEY_TICKET_NUMBER + " VARCHAR(20)," + POS_KEY_PRINT_COUNT + " INTEGER," + POS_KEY_PRINT_TYPE + " VARCHAR(20)," +
            POS_KEY_BOOKING_DATE + " VARCHAR(20)" + ")";
    /**
     * id is the primary key, set from the server's titleId or, for local types, from MAX(id) + 1
     * in insertNewExpenseTypePos.
     */
    public static final String POS_CREATE_TABLE_EXPENSE_TYPE = "CREATE TABLE IF NOT EXISTS " + TABLE_EXPENSE_TYPE_POS + "(" +
            POS_KEY_ID + " INTEGER PRIMARY KEY," + POS_KEY_EXPENSE_TYPE + " VARCHAR(50)," + POS_KEY_TYPE + " VARCHAR(20)" + ")";
    /**
     * id is an INTEGER PRIMARY KEY that insertExpenseBookingPos leaves unset, so SQLite assigns
     * the next row id.
     */
    public static final String POS_CREATE_TABLE_EXPENSE_BOOKING = "CREATE TABLE IF NOT EXISTS " + TABLE_EXPENSE_BOOKED_POS + "(" +
            POS_KEY_ID + " INTEGER PRIMARY KEY," + POS_KEY_EXPENSE_BOOKED + " VARCHAR(1000)" + ")";
    /**
     * Consignment settings keyed by the server id, with the same per-currency integer columns as
     * the price table.
     */
    public static final String POS_CREATE_TABLE_CONSIGNMENT_SETTING = "CREATE TABLE IF NOT EXISTS " + TABLE_CONSIGNMENT_SETTING_POS + "(" +
            POS_KEY_ID + " INTEGER PRIMARY KEY," + POS_KEY_NAME + " VARCHAR(50)," + POS_KEY_PRICE + " VARCHAR(10)," + POS_KEY_IS_FIXED_PRICE
            + " VARCHAR(15)," + POS_KEY_TYPE + " VARCHAR(50)," + POS_KEY_DISTANCE + " VARCHAR(20)," + POS_KEY_COMPANY_ID + " INTEGER,"
            + POS_KEY_KES + PRICE_IDENTIFIER + "," + POS_KEY_UGX + PRICE_IDENTIFIER + "," + POS_KEY_TZS + PRICE_IDENTIFIER
            + "," + POS_KEY_RWF + PRICE_IDENTIFIER + "," + POS_KEY_SDG + PRICE_IDENTIFIER + "," + POS_KEY_BIF + PRICE_IDENTIFIER + ")";

    /**
     * Parcel table keyed by a server id or a random local one; booking_id is a separate text
     * column used to update print counts.
     */
    public static final String POS_CREATE_TABLE_PARCEL = "CREATE TABLE IF NOT EXISTS " + TABLE_PARCEL_POS + "(" +
            POS_KEY_ID + " INTEGER PRIMARY KEY," + POS_KEY_BOOKING_ID + " VARCHAR(20)," + POS_KEY_SENDER_NAME + " VARCHAR(50)," +
            POS_KEY_SENDER_PHONE + " VARCHAR(15)," + POS_KEY_RECEIVER_NAME + " VARCHAR(50)," + POS_KEY_RECEIVER_PHONE +
            " VARCHAR(20)," + POS_KEY_BOOKING_DATE + " VARCHAR(10)," + POS_KEY_SOURCE + " VARCHAR(30)," +
            POS_KEY_DESTINATION + " VARCHAR(30)," + POS_KEY_PICK_UP_LOCATION + " VARCHAR(30)," + POS_KEY_DROP_LOCATION +
            " VARCHAR(30)," + POS_KEY_SUB_TOTAL + " VARCHAR(30)," + POS_KEY_TAX + " VARCHAR(5)," + POS_KEY_DISCOUNT +
            " VARCHAR(10)," + POS_KEY_VOUCHER_AMOUNT + " VARCHAR(10)," + POS_KEY_TOTAL + " VARCHAR(20)," + POS_KEY_BOOKING_LOCATION +
            " VARCHAR(40)," + POS_KEY_BOOKED_TYPE + " VARCHAR(10)," + POS_KEY_PAYMENT_METHOD + " VARCHAR(20)," + POS_KEY_PAYMENT_STATUS +
            " VARCHAR(20)," + POS_KEY_CURRENCY_NAME + " VARCHAR(10)," + POS_KEY_PRINT_COUNT + " INTEGER" + ")";
    /**
     * Parcel item table; id is a plain integer column, not a key, so its values are not checked
     * for uniqueness.
     */
    public static final String POS_CREATE_TABLE_PARCEL_ITEM = "CREATE TABLE IF NOT EXISTS " + TABLE_PARCEL_ITEM_POS + "(" +
            POS_KEY_ID + " INTEGER," + POS_KEY_PARCEL_ID + " INTEGER," + POS_KEY_TYPE + " VARCHAR(50)," + POS_KEY_ITEM_NAME +
            " VARCHAR(50)," + POS_KEY_QUANTITY + " INTEGER," + POS_KEY_ITEM_COST + " VARCHAR(50)," + POS_KEY_STATUS +
            " VARCHAR(20)," + POS_KEY_ITEM_CLASS + " VARCHAR(10)," + POS_KEY_ITEM_WEIGHT + " VARCHAR(20)," + POS_KEY_CHECK_IN +
            " INTEGER," + POS_KEY_CHECK_OUT + " INTEGER," + POS_KEY_CHECK_IN_LOCATION + " VARCHAR(40)," + POS_KEY_CHECK_OUT_LOCATION +
            " VARCHAR(40)" + ")";
    /**
     * Loading sheet keyed by item_number; the same item from a later download is rejected by
     * insert until the old row is deleted.
     */
    public static final String POS_CREATE_TABLE_LOADING_SHEET = "CREATE TABLE IF NOT EXISTS " + TABLE_LOADING_SHEET_POS + "(" +
            POS_KEY_ITEM_NUMBER + " INTEGER PRIMARY KEY," + POS_KEY_PARCEL_ID + " VARCHAR(20)," + POS_KEY_SENDER_NAME +
            " VARCHAR(50)," + POS_KEY_SENDER_PHONE + " VARCHAR(15)," + POS_KEY_RECEIVER_NAME + " VARCHAR(50)," +
            POS_KEY_RECEIVER_PHONE + " VARCHAR(20)," + POS_KEY_BOOKING_DATE + " VARCHAR(10)," + POS_KEY_SOURCE +
            " VARCHAR(30)," + POS_KEY_DESTINATION + " VARCHAR(30)," + POS_KEY_PICK_UP_LOCATION + " VARCHAR(30)," +
            POS_KEY_DROP_LOCATION + " VARCHAR(30)," + POS_KEY_ITEM_NAME + " VARCHAR(30)," + POS_KEY_ITEM_WEIGHT +
            " VARCHAR(5)," + POS_KEY_ITEM_TYPE + " VARCHAR(10)," + POS_KEY_ITEM_COST + " VARCHAR(10)," + POS_KEY_ITEM_CLASS +
            " VARCHAR(10)," + POS_KEY_DISPATCHED_BY + " VARCHAR(40)," + POS_KEY_STATUS + " VARCHAR(20)," + POS_KEY_CURRENCY_NAME + " VARCHAR(10)" + ")";
    /**
     * Pending status per item; the item number key allows at most one pending status per item.
     */
    public static final String POS_CREATE_TABLE_LOADING_SHEET_STATUS = "CREATE TABLE IF NOT EXISTS " + TABLE_LOADING_SHEET_STATUS_POS + "(" +
            POS_KEY_ITEM_NUMBER + " INTEGER PRIMARY KEY," + POS_KEY_STATUS + " VARCHAR(20)," + POS_KEY_DISPATCH_DATE +
            " VARCHAR(20)" + ")";

    /**
     * Plain history table with its own columns such as travel_date, bus_number, voucher_amount,
     * payment_method and is_schedule.
     */
    public static final String CREATE_TABLE_PASSENGER_BOOKING_HISTORY = "CREATE TABLE IF NOT EXISTS " + TABLE_PASSENGER_BOOKING_HISTORY + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_BOOKING_REFERENCE + " VARCHAR(20),"
            + KEY_BOOKING_DATE + " VARCHAR(60)," + KEY_TRAVEL_DATE + " VARCHAR(60)," + KEY_TICKET_NUMBER + " VARCHAR(15)," + KEY_BUS_NUMBER
            + " VARCHAR(25)," + KEY_PASSENGER_NAME + " VARCHAR(30)," + KEY_CONTACT_NUMBER + " VARCHAR(20),"
            + KEY_VOUCHER_AMOUNT + " VARCHAR(20)," + KEY_TRIP_CODE + " VARCHAR(80),"
            + KEY_BOARDING_POINT + " VARCHAR(30)," + KEY_DROPPING_POINT + " VARCHAR(30)," + KEY_PICK_UP_TIME + " VARCHAR(20)," +
            KEY_DROP_TIME + " VARCHAR(20)," + KEY_SEAT_NAME + " VARCHAR(10)," + KEY_SOURCE + " VARCHAR(30)," + KEY_DESTINATION +
            " VARCHAR(30)," + KEY_SUB_TOTAL + " VARCHAR(15)" + "," + KEY_TOTAL + " VARCHAR(15)" + "," + KEY_DISCOUNT + " VARCHAR(15)" + "," +
            KEY_CURRENCY_ID + " INTEGER,"
            + KEY_CURRENCY_NAME + " VARCHAR(10)," + KEY_PRINT_COUNT + " INTEGER," + KEY_CHECK_IN + " INTEGER," + KEY_CHECK_OUT + " INTEGER,"
            + KEY_BOOKING_TIME + " VARCHAR(25)," + KEY_PAYMENT_METHOD + " VARCHAR(15)," + KEY_IS_SCHEDULE + " VARCHAR(15)," + KEY_LUGGAGE_TOTAL
            + " VARCHAR(25)" +
            ")";

    /**
     * Passes the fixed name and version to SQLiteOpenHelper; the database file is opened or
     * created on the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet and creates every table at the current
     * schema; the println calls only log the SQL text.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("Final 1==>" + CREATE_TABLE_PASSENGER_BOOKING_HISTORY);
        db.execSQL(CREATE_TABLE_PASSENGER_BOOKING_HISTORY);
        System.out.println("Final 10==>" + POS_CREATE_TABLE_PASSENGER_MANIFEST);
        System.out.println("Final 11==>" + POS_CREATE_TABLE_PASSENGER_BOOKING_HISTORY);
        db.execSQL(POS_CREATE_TABLE_TRIP_DETAILS);
        db.execSQL(POS_CREATE_TABLE_LOCATION);
        db.execSQL(POS_CREATE_TABLE_LOCATION_RELATIONS);
        db.execSQL(POS_CREATE_TABLE_SEAT);
        db.execSQL(POS_CREATE_TABLE_SEAT_DETAIL);
        db.execSQL(POS_CREATE_TABLE_PRICE_DETAIL);
        db.execSQL(POS_CREATE_TABLE_BOARDING_POINT);
        db.execSQL(POS_CREATE_TABLE_BOOKING);
        db.execSQL(POS_CREATE_TABLE_DURATION);
        db.execSQL(POS_CREATE_TABLE_PASSENGER_BOOKING_HISTORY);
        db.execSQL(POS_CREATE_TABLE_PASSENGER_MANIFEST);
        db.execSQL(POS_CREATE_TABLE_PRINT_COUNT);
        db.execSQL(POS_CREATE_TABLE_EXPENSE_TYPE);
        db.execSQL(POS_CREATE_TABLE_EXPENSE_BOOKING);
        db.execSQL(POS_CREATE_TABLE_CONSIGNMENT_SETTING);
        db.execSQL(POS_CREATE_TABLE_PARCEL);
        db.execSQL(POS_CREATE_TABLE_PARCEL_ITEM);
        db.execSQL(POS_CREATE_TABLE_PARCEL_BOOKING);
        db.execSQL(POS_CREATE_TABLE_LOADING_SHEET);
        db.execSQL(POS_CREATE_TABLE_LOADING_SHEET_STATUS);
    }

    /**
     * Each branch performs all the steps needed from its old version up to the current one by
     * itself instead of falling through; for example, upgrading from version 2 adds is_schedule
     * and payment_method and creates the point-of-sale tables. An old version outside 1 to 4
     * matches no branch and changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion == 1) {
            // ADD COLUMN raises an SQLException if the column already exists, so each branch adds
            // only the columns missing at that version.
            db.execSQL("ALTER TABLE " + TABLE_PASSENGER_BOOKING_HISTORY + " ADD COLUMN " + KEY_BUS_NUMBER + " VARCHAR(25)");
            db.execSQL("ALTER TABLE " + TABLE_PASSENGER_BOOKING_HISTORY + " ADD COLUMN " + KEY_IS_SCHEDULE + " VARCHAR(15)");
            updateTableWithKey(KEY_PAYMENT_METHOD, "VARCHAR(15)", db);
            // The point-of-sale statements use IF NOT EXISTS, so this call leaves existing tables
            // and their data unchanged.
            createPOSDatabaseTable(db);
        } else if (oldVersion == 2) {
            db.execSQL("ALTER TABLE " + TABLE_PASSENGER_BOOKING_HISTORY + " ADD COLUMN " + KEY_IS_SCHEDULE + " VARCHAR(15)");
            updateTableWithKey(KEY_PAYMENT_METHOD, "VARCHAR(15)", db);
            createPOSDatabaseTable(db);
        } else if (oldVersion == 3) {
            updateTableWithKey(KEY_PAYMENT_METHOD, "VARCHAR(15)", db);
            createPOSDatabaseTable(db);
        } else if (oldVersion == 4) {
            createPOSDatabaseTable(db);
        }

    }

    /**
     * Creates the same point-of-sale tables as onCreate, without the plain history table, and is
     * used by every onUpgrade branch.
     */
    private void createPOSDatabaseTable(SQLiteDatabase db) {
        db.execSQL(POS_CREATE_TABLE_TRIP_DETAILS);
        db.execSQL(POS_CREATE_TABLE_LOCATION);
        db.execSQL(POS_CREATE_TABLE_LOCATION_RELATIONS);
        db.execSQL(POS_CREATE_TABLE_SEAT);
        db.execSQL(POS_CREATE_TABLE_SEAT_DETAIL);
        db.execSQL(POS_CREATE_TABLE_PRICE_DETAIL);
        db.execSQL(POS_CREATE_TABLE_BOARDING_POINT);
        db.execSQL(POS_CREATE_TABLE_BOOKING);
        db.execSQL(POS_CREATE_TABLE_DURATION);
        db.execSQL(POS_CREATE_TABLE_PASSENGER_BOOKING_HISTORY);
        db.execSQL(POS_CREATE_TABLE_PASSENGER_MANIFEST);
        db.execSQL(POS_CREATE_TABLE_PRINT_COUNT);
        db.execSQL(POS_CREATE_TABLE_EXPENSE_TYPE);
        db.execSQL(POS_CREATE_TABLE_EXPENSE_BOOKING);
        db.execSQL(POS_CREATE_TABLE_CONSIGNMENT_SETTING);
        db.execSQL(POS_CREATE_TABLE_PARCEL);
        db.execSQL(POS_CREATE_TABLE_PARCEL_ITEM);
        db.execSQL(POS_CREATE_TABLE_PARCEL_BOOKING);
        db.execSQL(POS_CREATE_TABLE_LOADING_SHEET);
        db.execSQL(POS_CREATE_TABLE_LOADING_SHEET_STATUS);
    }

    /**
     * Adds a column to the plain history table only; key and keyType are joined into the SQL text,
     * and the query is printed before it runs.
     */
    private void updateTableWithKey(String key, String keyType, SQLiteDatabase db) {
        String updatedQuery = "ALTER TABLE " + TABLE_PASSENGER_BOOKING_HISTORY + " ADD COLUMN " + key + " " + keyType;
        System.out.println("Final Query=>" + updatedQuery);
        db.execSQL(updatedQuery);
    }

    /**
     * Appends one row per booking to the plain history table, reading bookings from the last
     * element to the first. For [A, B, C], C gets id 1 and A gets id 3, so the id DESC read
     * returns A, B, C in the server's order. tripcode, departure_time and arrival_time come from
     * trip and are the same for every row. A missing key or bad number ends the loop in the catch,
     * and rows already inserted stay because no transaction wraps them.
     */
    public void insertPassengerManifestOrBookingHistory(JSONArray bookings, JSONObject trip) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = bookings.length() - 1; i >= 0; i--) {
                JSONObject booking = bookings.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put(KEY_BOOKING_REFERENCE, booking.getString("booking_reference"));
                values.put(KEY_BOOKING_DATE, booking.getString("booking_datetime"));
                values.put(KEY_TRAVEL_DATE, booking.getString("travel_date"));
                values.put(KEY_BOOKING_TIME, booking.getString("booking_time"));
                values.put(KEY_BUS_NUMBER, booking.getString("busRegNo"));
                values.put(KEY_LUGGAGE_TOTAL, booking.getString("luggage_subtotal"));
                values.put(KEY_TICKET_NUMBER, booking.getString("ticketId"));
                values.put(KEY_PASSENGER_NAME, booking.getString("name"));
                values.put(KEY_CONTACT_NUMBER, booking.getString("mobile"));
                values.put(KEY_TRIP_CODE, trip.getString("tripcode"));
                values.put(KEY_BOARDING_POINT, booking.getString("boardingPoint"));
                values.put(KEY_DROPPING_POINT, booking.getString("to_location"));
                values.put(KEY_PICK_UP_TIME, trip.getString("departure_time"));
                values.put(KEY_DROP_TIME, trip.getString("arrival_time"));
                // seat_id is read as a string and parsed; a value such as "0" stores "ST" instead
                // of a seat label, and non-numeric text throws into the catch.
                if (Integer.parseInt(bookings.getJSONObject(i).getString("seat_id")) > 0) {
                    values.put(KEY_SEAT_NAME, booking.getString("seat"));
                } else {
                    values.put(KEY_SEAT_NAME, "ST");

                }
                values.put(KEY_SOURCE, booking.getString("from_location"));
                values.put(KEY_DESTINATION, booking.getString("to_location"));
                values.put(KEY_SUB_TOTAL, booking.getString("sub_total"));
                values.put(KEY_TOTAL, booking.getString("total"));
                values.put(KEY_DISCOUNT, booking.getString("discount_amount"));
                values.put(KEY_VOUCHER_AMOUNT, booking.getString("voucher_amount"));
                values.put(KEY_CURRENCY_ID, booking.getInt("currencyId"));
                values.put(KEY_CURRENCY_NAME, booking.getString("code"));
                values.put(KEY_IS_SCHEDULE, booking.getString("scheduleStatus"));
                values.put(KEY_PAYMENT_METHOD, booking.getString("payment_method"));
                values.put(KEY_PRINT_COUNT, booking.getInt("print_count"));
                values.put(KEY_CHECK_IN, booking.getInt("checkIn"));
                values.put(KEY_CHECK_OUT, booking.getInt("checkOut"));
                db.insert(TABLE_PASSENGER_BOOKING_HISTORY, null, values);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Returns up to ten newest rows as PassengerManifest objects and deletes every older row
     * during the same pass, which is why it opens a writable database. With 13 rows, ids 13 down
     * to 4 are returned and ids 3, 2 and 1 are deleted. On any exception the rows gathered so far
     * are returned and the remaining older rows are not deleted.
     */
    public ArrayList<PassengerManifest> getPassengerManifestOrBookingHistory() {
        SQLiteDatabase db = getWritableDatabase();
        ArrayList<PassengerManifest> bookings = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_PASSENGER_BOOKING_HISTORY + " ORDER BY id DESC", null);
            System.out.println("Final History size=>" + cursor.getCount());
            if (cursor.moveToFirst()) {
                // Counts converted rows; once it passes 10, each further row from the cursor goes
                // to the delete branch.
                int count = 1;
                do {
                    if (count <= 10) {
                        PassengerManifest passengerManifest = new PassengerManifest();
                        passengerManifest.setStrTicketId(cursor.getString(cursor.getColumnIndex(KEY_TICKET_NUMBER)));
                        passengerManifest.setStrPassengerName(cursor.getString(cursor.getColumnIndex(KEY_PASSENGER_NAME)));
                        passengerManifest.setStrContactNumber(cursor.getString(cursor.getColumnIndex(KEY_CONTACT_NUMBER)));
                        passengerManifest.setStrTripCode(cursor.getString(cursor.getColumnIndex(KEY_TRIP_CODE)));
                        passengerManifest.setStrBusTitle(cursor.getString(cursor.getColumnIndex(KEY_BUS_NUMBER)));
                        passengerManifest.setStrTravelDateTime(cursor.getString(cursor.getColumnIndex(KEY_TRAVEL_DATE)));
                        passengerManifest.setStrBoardingPoint(cursor.getString(cursor.getColumnIndex(KEY_BOARDING_POINT)));
                        passengerManifest.setStrDroppingPoint(cursor.getString(cursor.getColumnIndex(KEY_DROPPING_POINT)));
                        passengerManifest.setStrPickUpTime(cursor.getString(cursor.getColumnIndex(KEY_PICK_UP_TIME)));
                        passengerManifest.setStrDropTime(cursor.getString(cursor.getColumnIndex(KEY_DROP_TIME)));
                        passengerManifest.setStrSeatNumber(cursor.getString(cursor.getColumnIndex(KEY_SEAT_NAME)));
                        passengerManifest.setIntCheckIn(cursor.getInt(cursor.getColumnIndex(KEY_CHECK_IN)));
                        passengerManifest.setIntCheckOut(cursor.getInt(cursor.getColumnIndex(KEY_CHECK_OUT)));
                        passengerManifest.setStrSource(cursor.getString(cursor.getColumnIndex(KEY_SOURCE)));
                        passengerManifest.setStrDestination(cursor.getString(cursor.getColumnIndex(KEY_DESTINATION)));
                        passengerManifest.setStrBookingReference(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_REFERENCE)));
                        passengerManifest.setStrBookingDateTime(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_DATE)));
                        passengerManifest.setStrBookingTime(cursor.getString(cursor.getColumnIndex(KEY_BOOKING_TIME)));
                        // Float.parseFloat throws on null or non-numeric text, which jumps to the
                        // outer catch and ends the read early.
                        passengerManifest.setFltLuggageTotal(Float.parseFloat(cursor.getString(cursor.getColumnIndex(KEY_LUGGAGE_TOTAL))));
                        passengerManifest.setStrSubTotal(cursor.getString(cursor.getColumnIndex(KEY_SUB_TOTAL)));
                        passengerManifest.setStrTotal(cursor.getString(cursor.getColumnIndex(KEY_TOTAL)));
                        passengerManifest.setStrDiscount(cursor.getString(cursor.getColumnIndex(KEY_DISCOUNT)));
                        passengerManifest.setStrPaymentMethod(cursor.getString(cursor.getColumnIndex(KEY_PAYMENT_METHOD)));
                        passengerManifest.setFltVoucherAmount(Float.parseFloat(cursor.getString(cursor.getColumnIndex(KEY_VOUCHER_AMOUNT))));
                        passengerManifest.setStrCurrencyTitle(cursor.getString(cursor.getColumnIndex(KEY_CURRENCY_NAME)));
                        passengerManifest.setIntCurrencyId(cursor.getInt(cursor.getColumnIndex(KEY_CURRENCY_ID)));
                        passengerManifest.setIntPrintCount(cursor.getInt(cursor.getColumnIndex(KEY_PRINT_COUNT)));
                        // A null schedule value gives false; otherwise Boolean.parseBoolean gives
                        // true only for "true" in any letter case.
                        if (cursor.getString(cursor.getColumnIndex(KEY_IS_SCHEDULE)) == null) {
                            passengerManifest.setBoolSchedule(false);
                            System.out.println("Final Static");
                        } else {
                            try {
                                boolean isAvailable = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(KEY_IS_SCHEDULE)));
                                System.out.println("Final Done");
                                passengerManifest.setBoolSchedule(isAvailable);
                            } catch (Exception e) {
                                e.printStackTrace();
                                passengerManifest.setBoolSchedule(false);
                            }
                        }
                        bookings.add(passengerManifest);
                        count++;
                    } else {
                        // only the ten most recent bookings are kept
                        db.delete(TABLE_PASSENGER_BOOKING_HISTORY, KEY_ID + "=" + cursor.getInt(cursor.getColumnIndex(KEY_ID)), null);
                        System.out.println("Final in deleted");
                    }
                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();

            return bookings;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            db.close();
            return bookings;
        }
    }

    /**
     * Sets print_count on every plain history row with the given ticket number; the number of rows
     * changed is only printed.
     */
    public void updatePrintCount(String ticketId, int print_count) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PRINT_COUNT, print_count);
            System.out.println("Final Update=>" + db.update(TABLE_PASSENGER_BOOKING_HISTORY, values, KEY_TICKET_NUMBER + "=?",
                    new String[]{String.valueOf(ticketId)}));
            db.close();
        } catch (Exception e) {
            db.close();
            e.printStackTrace();
        }
    }

    /**
     * Empties the named table; the name is put straight into the SQL text, so it must be one of
     * the table constants.
     */
    public void deleteAllRecords(String tableName) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("delete from " + tableName);
        } catch (Exception e) {
            db.close();
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Inserts one trip row; on an exception it closes the database and calls itself again with the
     * same arguments. A duplicate trip_id does not throw, because insert returns -1 instead.
     */
    public void insertTripDetailsPos(int tripId, String details) {

        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(POS_KEY_TRIP_ID, tripId);
            values.put(POS_KEY_TRIP_DETAILS, details);
            db.insert(TABLE_TRIP_POS, null, values);
            db.close();
        } catch (Exception e) {
            db.close();
            insertTripDetailsPos(tripId, details);
        }
    }

    /**
     * Scans every stored trip and returns true on the first row whose trip_id matches; an empty
     * table returns false.
     */
    public boolean validateTripIdPos(int tripId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * From " + TABLE_TRIP_POS, null);
        if (cursor.moveToFirst()) {
            do {
                if (tripId == cursor.getInt(cursor.getColumnIndex(POS_KEY_TRIP_ID))) {
                    cursor.close();
                    db.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return false;
    }

    /**
     * Walks the whole cursor and keeps overwriting details, then returns an empty string when the
     * table has no rows.
     */
    public String getTripDetailsPos() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * From " + TABLE_TRIP_POS, null);
        if (cursor.moveToFirst()) {
            String details;
            // the details of the last row are returned
            do {
                details = cursor.getString(cursor.getColumnIndex(POS_KEY_TRIP_DETAILS));
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
            return details;
        }
        cursor.close();
        db.close();

        return "";
    }

    /**
     * Replaces the details of an existing trip row; when no row has this tripId the update changes
     * nothing and no row is added. On an exception it retries by calling itself.
     */
    public void updateTripIdPos(int tripId, String details) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;
        try {
            values = new ContentValues();
            values.put(POS_KEY_TRIP_DETAILS, details);
            db.update(TABLE_TRIP_POS, values, POS_KEY_TRIP_ID + "=" + tripId, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            updateTripIdPos(tripId, details);
        }
    }

    /**
     * Adds cities in array order, so their autoincrement ids record the route order used for seat
     * checks. For [{id:"7"}, {id:"3"}], city 7 is position 0 and city 3 is position 1. A
     * non-numeric id throws and stops the remaining inserts.
     */
    public void insertLocationPos(JSONArray locations) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;
        try {
            for (int i = 0; i < locations.length(); i++) {
                values = new ContentValues();
                values.put(POS_KEY_CITY_ID, Integer.parseInt(locations.getJSONObject(i).getString("id")));
                values.put(POS_KEY_CITY_NAME, locations.getJSONObject(i).getString("name"));
                db.insert(TABLE_LOCATION_POS, null, values);
            }
            db.close();
        } catch (Exception e) {
            db.close();
            e.printStackTrace();
        }
    }

    /**
     * Returns only cities that have a row in the relation table, each with the departure date from
     * that row; cities without a relation are left out.
     */
    public ArrayList<PosSearchCity> getAllCitiesPos() {
        ArrayList<PosSearchCity> allCities = new ArrayList<>();
        Cursor c;

        SQLiteDatabase db = getReadableDatabase();
        try {
            c = db.rawQuery("SELECT * FROM " + TABLE_LOCATION_POS, null);
            if (c.moveToFirst()) {
                do {
                    PosSearchCity city = new PosSearchCity();
                    city.setIntCityId(c.getInt(c.getColumnIndex(POS_KEY_CITY_ID)));
                    city.setStrCityName(c.getString(c.getColumnIndex(POS_KEY_CITY_NAME)));
                    city.setStrCityName(c.getString(c.getColumnIndex(POS_KEY_CITY_NAME)));
                    // Runs one extra query per city; the city id is an integer read from the
                    // cursor, so it is concatenated into the SQL.
                    Cursor cRelation = db.rawQuery("SELECT " + POS_KEY_DEPARTURE_DATE + " FROM " + TABLE_LOCATION_RELATION_POS + " WHERE " +
                            POS_KEY_CITY_ID + "=" + c.getInt(c.getColumnIndex(POS_KEY_CITY_ID)), null);
                    if (cRelation.moveToFirst()) {
                        city.setStrDepartureDate(cRelation.getString(0));
                        allCities.add(city);
                    }
                    cRelation.close();

                } while (c.moveToNext());

            }
            c.close();
            db.close();
            return allCities;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return allCities;
        }
    }


    /**
     * Returns every city, setting the departure date only when a relation row exists; the model's
     * date is left unset otherwise.
     */
    public ArrayList<PosSearchCity> getCitiesPos() {
        ArrayList<PosSearchCity> allCities = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_LOCATION_POS, null);
            if (c.moveToFirst()) {
                do {
                    PosSearchCity city = new PosSearchCity();
                    city.setIntCityId(c.getInt(c.getColumnIndex(POS_KEY_CITY_ID)));
                    city.setStrCityName(c.getString(c.getColumnIndex(POS_KEY_CITY_NAME)));
                    Cursor cRelation = db.rawQuery("SELECT " + POS_KEY_DEPARTURE_DATE + " FROM " + TABLE_LOCATION_RELATION_POS + " WHERE " +
                            POS_KEY_CITY_ID + "=" + c.getInt(c.getColumnIndex(POS_KEY_CITY_ID)), null);
                    if (cRelation.moveToFirst()) {
                        city.setStrDepartureDate(cRelation.getString(0));
                    }
                    allCities.add(city);
                    cRelation.close();

                } while (c.moveToNext());

            }
            System.out.println("Final Size=================>" + allCities.size());
            c.close();
            db.close();

            return allCities;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return allCities;
        }
    }

    /**
     * Looks up each id in turn, so the result follows the order of ids; ids with no city are
     * skipped and repeated ids give repeated entries.
     */
    public ArrayList<PosSearchCity> getCityByIdPos(ArrayList<Integer> ids) {
        ArrayList<PosSearchCity> allCities = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            for (int i = 0; i < ids.size(); i++) {
                String query = "SELECT * FROM " + TABLE_LOCATION_POS + " WHERE " + POS_KEY_CITY_ID + "=" + ids.get(i);
                System.out.println("Final Query==>" + query);
                Cursor c = db.rawQuery(query, null);
                if (c.moveToFirst()) {
                    PosSearchCity city = new PosSearchCity();
                    city.setIntCityId(c.getInt(c.getColumnIndex(POS_KEY_CITY_ID)));
                    city.setStrCityName(c.getString(c.getColumnIndex(POS_KEY_CITY_NAME)));
                    allCities.add(city);
                }
                c.close();
            }
            db.close();
            return allCities;
        } catch (Exception e) {
            db.close();
            return allCities;
        }
    }

    /**
     * Each map value must have the form "related$date": for "4,9$X" the relation column gets "4,9"
     * and the date column gets "X". A value without "$" makes index 1 throw, and the catch stops
     * the remaining entries.
     */
    public void insertLocationRelationPos(LinkedHashMap<Integer, String> locations) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;
        try {
            for (Map.Entry<Integer, String> entry : locations.entrySet()) {
                values = new ContentValues();
                values.put(POS_KEY_CITY_ID, entry.getKey());
                values.put(POS_KEY_RELATED_CITY_ID, entry.getValue().split("\\$")[0]);
                values.put(POS_KEY_DEPARTURE_DATE, entry.getValue().split("\\$")[1]);
                db.insert(TABLE_LOCATION_RELATION_POS, null, values);
            }
            db.close();
        } catch (Exception e) {
            System.out.println("Final Come Here 2");
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Returns the related-city text for one city, or an empty string when the city has no relation
     * row or the query fails.
     */
    public String getLocationRelationByIdPos(int id) {
        SQLiteDatabase db = getReadableDatabase();
        String relatedLocations = "";
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_LOCATION_RELATION_POS + " WHERE " + POS_KEY_CITY_ID + "=" + id, null);
            if (c.moveToFirst()) {
                relatedLocations = c.getString(c.getColumnIndex(POS_KEY_RELATED_CITY_ID));

            }
            c.close();
            db.close();

            return relatedLocations;
        } catch (Exception e) {
            db.close();
            return relatedLocations;
        }
    }

    /**
     * Inserts each seat, then one detail row per passenger segment using the local row id returned
     * by that insert. If a seat insert fails, id is -1 and its segments point at -1. "top" and
     * "height" are put as strings; SQLite's INTEGER affinity stores numeric text as an integer.
     */
    public void insertSeatAndSeatDetailsPos(JSONArray seats) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;
        try {
            for (int i = 0; i < seats.length(); i++) {
                JSONObject currentSeat = seats.getJSONObject(i);
                values = new ContentValues();
                values.put(POS_KEY_SEAT_ID, Integer.parseInt(currentSeat.getString("seat_id")));
                values.put(POS_KEY_SEAT_NAME, currentSeat.getString("seat_name"));
                values.put(POS_KEY_SEAT_TYPE, currentSeat.getString("seatType"));
                values.put(POS_KEY_LEFT, currentSeat.getInt("left"));
                values.put(POS_KEY_TOP, currentSeat.getString("top"));
                values.put(POS_KEY_WIDTH, currentSeat.getInt("width"));
                values.put(POS_KEY_HEIGHT, currentSeat.getString("height"));
                long id = db.insert(TABLE_SEAT_POS, null, values);

                JSONArray passengers = currentSeat.getJSONArray("passenger");
                for (int j = 0; j < passengers.length(); j++) {
                    JSONObject source_destination = passengers.getJSONObject(j);
                    ContentValues values1 = new ContentValues();
                    values1.put(POS_KEY_ID, (int) id);
                    values1.put(POS_KEY_SOURCE, source_destination.getInt("source"));
                    values1.put(POS_KEY_DESTINATION, source_destination.getInt("destination"));
                    db.insert(TABLE_SEAT_DETAIL_POS, null, values1);
                }

            }
            db.close();
        } catch (Exception e) {
            db.close();
            e.printStackTrace();

        }
    }

    /**
     * Writes one row per seat-type key in seatWisePrice, with prices for listed currencies and 0
     * for the rest. A price of "1500.75" is stored as 1500 by the int cast. A currencyType outside
     * the six cases is ignored.
     */
    public void insertPriceDetailsPos(JSONArray prices) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = 0; i < prices.length(); i++) {
                JSONObject priceDetail = prices.getJSONObject(i);
                int sourceId = priceDetail.getInt("sourceId");
                String source = priceDetail.getString("source");
                int destinationId = priceDetail.getInt("destinationId");
                String destination = priceDetail.getString("destination");
                JSONObject seatWisePrice = priceDetail.getJSONObject("seatWisePrice");
                Iterator<String> iterator = seatWisePrice.keys();
                while (iterator.hasNext()) {
                    String seatType = iterator.next();
                    JSONArray currencies = seatWisePrice.getJSONArray(seatType);
                    int KES_PRICE = 0, UGX_PRICE = 0;
                    int TZS_PRICE = 0, RWF_PRICE = 0;
                    int SDG_PRICE = 0, BIF_PRICE = 0;

                    for (int j = 0; j < currencies.length(); j++) {
                        switch (currencies.getJSONObject(j).getString("currencyType")) {
                            case "KES":
                                KES_PRICE = (int) Float.parseFloat(currencies.getJSONObject(j).getString("price"));
                                break;
                            case "UGX":
                                UGX_PRICE = (int) Float.parseFloat(currencies.getJSONObject(j).getString("price"));
                                break;
                            case "TZS":
                                TZS_PRICE = (int) Float.parseFloat(currencies.getJSONObject(j).getString("price"));
                                break;
                            case "RWF":
                                RWF_PRICE = (int) Float.parseFloat(currencies.getJSONObject(j).getString("price"));
                                break;
                            case "SDG":
                                SDG_PRICE = (int) Float.parseFloat(currencies.getJSONObject(j).getString("price"));
                                break;
                            case "BIF":
                                BIF_PRICE = (int) Float.parseFloat(currencies.getJSONObject(j).getString("price"));
                                break;
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put(POS_KEY_SEAT_TYPE, seatType);
                    values.put(POS_KEY_SOURCE_ID, sourceId);
                    values.put(POS_KEY_DESTINATION_ID, destinationId);
                    values.put(POS_KEY_SOURCE, source);
                    values.put(POS_KEY_DESTINATION, destination);
                    values.put(POS_KEY_KES, KES_PRICE);
                    values.put(POS_KEY_UGX, UGX_PRICE);
                    values.put(POS_KEY_TZS, TZS_PRICE);
                    values.put(POS_KEY_RWF, RWF_PRICE);
                    values.put(POS_KEY_SDG, SDG_PRICE);
                    values.put(POS_KEY_BIF, BIF_PRICE);
                    db.insert(TABLE_PRICE_DETAIL_POS, null, values);
                }
            }
            db.close();
        } catch (Exception e) {
            db.close();
            e.printStackTrace();
        }
    }

    /**
     * Converts each "HH:mm:ss" departure time to "hh:mm a", so "14:30:00" becomes "02:30 PM", with
     * the AM and PM text from the default locale. A parse failure ends the loop, and rows already
     * inserted stay.
     */
    public void insertDurationDetailsPos(JSONArray durations) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = 0; i < durations.length(); i++) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                Date date = format.parse(durations.getJSONObject(i).getString("departureTime"));
                SimpleDateFormat format2 = new SimpleDateFormat("hh:mm a");
                String deptTime = format2.format(date);
                ContentValues values = new ContentValues();
                values.put(POS_KEY_SOURCE_ID, durations.getJSONObject(i).getInt("sourceId"));
                values.put(POS_KEY_DESTINATION_ID, durations.getJSONObject(i).getInt("destinationId"));
                values.put(POS_KEY_DURATION, durations.getJSONObject(i).getString("duration"));
                values.put(POS_KEY_DEPT_TIME, deptTime);
                db.insert(TABLE_DURATION_POS, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            db.close();

        }
        db.close();
    }

    /**
     * Returns the server seat id, name and type of every seat whose type is not "staff", with no
     * booking state.
     */
    public ArrayList<Seats> getOnlySeatIdAndNamesPos() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Seats> allSeats = new ArrayList<>();
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_SEAT_POS + " WHERE " + POS_KEY_SEAT_TYPE + "!='staff'", null);
            if (c.moveToFirst()) {
                do {
                    Seats seat = new Seats();
                    seat.setIntId(c.getInt(c.getColumnIndex(POS_KEY_SEAT_ID)));
                    seat.setStrSeatName(c.getString(c.getColumnIndex(POS_KEY_SEAT_NAME)));
                    seat.setStrSeatType(c.getString(c.getColumnIndex(POS_KEY_SEAT_TYPE)));
                    allSeats.add(seat);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

            return allSeats;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();

            return allSeats;
        }
    }

    /**
     * Builds the seat map for a trip from source to destination and marks each seat booked when
     * one of its stored segments overlaps the request. City positions come from the location table
     * order. With route [10, 20, 30, 40] and a stored segment 20 to 40: a request from 10 to 30 is
     * booked, 30 to 40 is booked, and 10 to 20 is free. Seats of type driver or door are marked
     * booked whatever their segments.
     */
    public ArrayList<Seats> getBusDetailPos(int source, int destination) {
        System.out.println("Final For Combination=>" + "(" + source + "," + destination + ")");
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Seats> allSeats = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_LOCATION_POS + " ORDER BY " + POS_KEY_ID + " ASC", null);
        if (c.moveToFirst()) {
            do {
                positions.add(c.getInt(c.getColumnIndex(POS_KEY_CITY_ID)));
            } while (c.moveToNext());
        }
        c.close();

        // A city id not in the location list maps to position 0, the same as the first stop.
        int exactSourcePosition = getSequentialPositionPos(positions, source);
        int exactDestinationPosition = getSequentialPositionPos(positions, destination);


        Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_SEAT_POS + " WHERE " + POS_KEY_SEAT_TYPE + "!='staff'", null);
        if (c1.moveToFirst()) {
            do {
                Seats seat = new Seats();
                seat.setIntId(c1.getInt(c1.getColumnIndex(POS_KEY_SEAT_ID)));
                seat.setStrSeatName(c1.getString(c1.getColumnIndex(POS_KEY_SEAT_NAME)));
                seat.setStrSeatType(c1.getString(c1.getColumnIndex(POS_KEY_SEAT_TYPE)));
                seat.setIntLeft(c1.getInt(c1.getColumnIndex(POS_KEY_LEFT)));
                seat.setIntTop(c1.getInt(c1.getColumnIndex(POS_KEY_TOP)));
                seat.setIntWidth(c1.getInt(c1.getColumnIndex(POS_KEY_WIDTH)));
                seat.setIntHeight(c1.getInt(c1.getColumnIndex(POS_KEY_HEIGHT)));
                seat.setBoolSelected(false);
                // Detail rows are matched by the local id column of the seat row, not by the
                // server seat_id.
                Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_SEAT_DETAIL_POS + " WHERE " + POS_KEY_ID + "=" +
                        c1.getInt(c1.getColumnIndex(POS_KEY_ID)), null);
                if (c2.moveToFirst()) {
                    do {
                        // A segment starting at the same city is caught here, because the strict
                        // position comparisons below do not match equal start positions.
                        if (c2.getInt(c2.getColumnIndex(POS_KEY_SOURCE)) == source) {
                            seat.setBoolBooked(true);
                            break;
                        }
                        int bookedSourcePosition = getSequentialPositionPos(positions, c2.getInt(c2.getColumnIndex(POS_KEY_SOURCE)));
                        int bookedDestinationPosition = getSequentialPositionPos(positions,
                                c2.getInt(c2.getColumnIndex(POS_KEY_DESTINATION)));
                        // The first test catches a requested start strictly inside a stored
                        // segment; the second catches a stored segment that starts after the
                        // requested start and before the requested end.
                        if (exactSourcePosition > bookedSourcePosition && exactSourcePosition < bookedDestinationPosition) {
                            seat.setBoolBooked(true);
                            break;
                        } else if ((exactSourcePosition < bookedSourcePosition) && (exactDestinationPosition > bookedSourcePosition)) {
                            seat.setBoolBooked(true);
                            break;
                        } else if (c2.isLast())
                            seat.setBoolBooked(false);
                    } while (c2.moveToNext());
                } else
                    seat.setBoolBooked(false);
                // Driver and door cells are part of the layout but not sellable, so they are set
                // booked after the segment check.
                if (c1.getString(c1.getColumnIndex(POS_KEY_SEAT_TYPE)).equalsIgnoreCase("driver") ||
                        c1.getString(c1.getColumnIndex(POS_KEY_SEAT_TYPE)).equalsIgnoreCase("door"))
                    seat.setBoolBooked(true);
                c2.close();
                allSeats.add(seat);
            } while (c1.moveToNext());
        }
        c1.close();
        db.close();

        return allSeats;
    }

    /**
     * Counts seats free for the trip from source to destination, using the same overlap tests as
     * getBusDetailPos. It starts from the number of seats whose type is not staff, door or driver.
     * Each overlapping seat is subtracted once, because the break leaves its segment loop after
     * the first hit. With 40 such seats and 3 overlapping, it returns 37.
     */
    public int getAvailableSeatCountPos(int source, int destination) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Integer> positions = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_LOCATION_POS + " ORDER BY " + POS_KEY_ID + " ASC", null);
        if (c.moveToFirst()) {
            do {
                positions.add(c.getInt(c.getColumnIndex(POS_KEY_CITY_ID)));
            } while (c.moveToNext());
        }
        c.close();

        int exactSourcePosition = getSequentialPositionPos(positions, source);
        int exactDestinationPosition = getSequentialPositionPos(positions, destination);


        // Excluding door and driver here, instead of marking them booked, keeps them out of the
        // starting total.
        Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_SEAT_POS + " WHERE " + POS_KEY_SEAT_TYPE + " NOT IN ('staff','door','driver')", null);
        int availableSeatCount = c1.getCount();
        System.out.println("Final Total Seats==>" + availableSeatCount);
        if (c1.moveToFirst()) {
            do {
                Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_SEAT_DETAIL_POS + " WHERE " + POS_KEY_ID + "=" +
                        c1.getInt(c1.getColumnIndex(POS_KEY_ID)), null);
                if (c2.moveToFirst()) {
                    do {
                        if (c2.getInt(c2.getColumnIndex(POS_KEY_SOURCE)) == source) {
                            availableSeatCount--;
                            break;
                        }
                        int bookedSourcePosition = getSequentialPositionPos(positions, c2.getInt(c2.getColumnIndex(POS_KEY_SOURCE)));
                        int bookedDestinationPosition = getSequentialPositionPos(positions,
                                c2.getInt(c2.getColumnIndex(POS_KEY_DESTINATION)));
                        if (exactSourcePosition > bookedSourcePosition && exactSourcePosition < bookedDestinationPosition) {
                            availableSeatCount--;
                            break;
                        } else if ((exactSourcePosition < bookedSourcePosition) && (exactDestinationPosition > bookedSourcePosition)) {
                            availableSeatCount--;
                            break;
                        } else if (c2.isLast()) {
                        }
                    } while (c2.moveToNext());
                }
                c2.close();
            } while (c1.moveToNext());
        }
        c1.close();
        db.close();
        System.out.println("Final Available Seat Count=>" + availableSeatCount);
        return availableSeatCount;
    }

    /**
     * Returns the index of the first entry equal to cityId; for an unknown city it returns 0, so
     * that city is treated as the route's first stop.
     */
    private int getSequentialPositionPos(ArrayList<Integer> positions, int cityId) {
        for (int i = 0; i < positions.size(); i++) {
            if (cityId == positions.get(i))
                return i;
        }
        return 0;
    }

    /**
     * Returns one price per seat-type row for the source and destination pair, read from the
     * column named by currencyKey, which must be one of the currency column names.
     */
    public ArrayList<Float> getPriceArrayPos(int source, int destination, String currencyKey) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Float> prices = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_PRICE_DETAIL_POS + " WHERE " + POS_KEY_SOURCE_ID + "=" + source + " AND " + POS_KEY_DESTINATION_ID + "=" +
                destination;
        System.out.println("Final Query=>" + query);
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                prices.add((float) c.getInt(c.getColumnIndex(currencyKey)));
            } while (c.moveToNext());
        }
        System.out.println("Final Prices=>" + prices.toString());
        c.close();
        db.close();
        return prices;
    }

    /**
     * Returns the boarding points of one city, taking a time from the text between parentheses:
     * "Main Stage (06:30 AM)" gives the time "06:30 AM", and a name without "(" gives an empty
     * time.
     */
    public ArrayList<PosLocationPoint> getBoardingPointOfCityPos(int cityId) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<PosLocationPoint> positions = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_BOARDING_POINT_POS + " WHERE " + POS_KEY_CITY_ID + "=" + cityId, null);
        if (c.moveToFirst()) {
            do {
                PosLocationPoint point = new PosLocationPoint();
                point.setIntId(c.getInt(c.getColumnIndex(POS_KEY_ID)));
                point.setStrLocationName(c.getString(c.getColumnIndex(POS_KEY_CITY_NAME)));
                if (c.getString(c.getColumnIndex(POS_KEY_CITY_NAME)).contains("(")) {
                    String[] times = c.getString(c.getColumnIndex(POS_KEY_CITY_NAME)).split("\\(");
                    String[] times1 = times[1].split("\\)");
                    point.setStrTime(times1[0]);
                    System.out.println("Final Time=>" + times1[0]);
                } else
                    point.setStrTime("");
                positions.add(point);
            } while (c.moveToNext());
        }
        System.out.println("Final Location Array=>" + positions.size());
        c.close();
        db.close();
        return positions;
    }

    /**
     * Flattens each city's boarding_point array into rows of city id, point id and point name; a
     * JSON error stops the remaining inserts.
     */
    public void insertBoardingPointsPos(JSONArray boardings) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = 0; i < boardings.length(); i++) {
                int cityId = boardings.getJSONObject(i).getInt("city_id");
                JSONArray points = boardings.getJSONObject(i).getJSONArray("boarding_point");
                for (int j = 0; j < points.length(); j++) {
                    ContentValues values = new ContentValues();
                    values.put(POS_KEY_CITY_ID, cityId);
                    values.put(POS_KEY_ID, points.getJSONObject(j).getInt("id"));
                    values.put(POS_KEY_CITY_NAME, points.getJSONObject(j).getString("pointName"));
                    db.insert(TABLE_BOARDING_POINT_POS, null, values);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            db.close();
        }
        db.close();
    }

    /**
     * For each seat-type row of the pair, builds a PosSeatDetails with the price in the column
     * named by price_identifier, a tax of "0" and a list of every currency whose price is above
     * zero. currencies collects currency id to code across all rows, keeping first-insertion
     * order. If KES and UGX are both priced and currencyWise holds KES with id 1 and UGX with id
     * 2, the map is {1=KES, 2=UGX}. Codes missing from currencyWise get id 0 and share a single
     * map key.
     */
    public PosPriceWrapper getSeatPriceArrayPos(ArrayList<Common> currencyWise, String price_identifier, int source,
                                                int destination) {
        ArrayList<PosSeatDetails> seatDetails = new ArrayList<>();
        LinkedHashMap<Integer, String> currencies = new LinkedHashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_PRICE_DETAIL_POS + " WHERE " + POS_KEY_SOURCE_ID + "=" + source + " AND " + POS_KEY_DESTINATION_ID + "=" +
                destination;
        System.out.println("Final Query=>" + query);
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                System.out.println("Final Do===>" + c.getString(c.getColumnIndex(POS_KEY_SEAT_TYPE)));
                PosSeatDetails details = new PosSeatDetails();
                details.setStrSeatType(c.getString(c.getColumnIndex(POS_KEY_SEAT_TYPE)));
                // The price column must exist for the query result; it is returned as text of the
                // stored integer, so 1500 becomes "1500".
                details.setStrPrice(String.valueOf(c.getInt(c.getColumnIndex(price_identifier))));
                details.setStrTax("0");

                ArrayList<PosPriceDetails> priceDetails = new ArrayList<>();
                if (c.getInt(c.getColumnIndex(POS_KEY_KES)) > 0) {
                    PosPriceDetails priceDetail = new PosPriceDetails();
                    priceDetail.setStrCurrencyType(POS_KEY_KES);
                    priceDetail.setFltPrice(c.getInt(c.getColumnIndex(POS_KEY_KES)));
                    priceDetail.setTax(0);
                    priceDetail.setIntCurrencyId(getCurrencyIdPos(currencyWise, POS_KEY_KES));
                    priceDetails.add(priceDetail);
                    currencies.put(getCurrencyIdPos(currencyWise, POS_KEY_KES), POS_KEY_KES);
                }
                if (c.getInt(c.getColumnIndex(POS_KEY_UGX)) > 0) {
                    PosPriceDetails priceDetail = new PosPriceDetails();
                    priceDetail.setStrCurrencyType(POS_KEY_UGX);
                    priceDetail.setFltPrice(c.getInt(c.getColumnIndex(POS_KEY_UGX)));
                    priceDetail.setTax(0);
                    priceDetail.setIntCurrencyId(getCurrencyIdPos(currencyWise, POS_KEY_UGX));
                    priceDetails.add(priceDetail);
                    currencies.put(getCurrencyIdPos(currencyWise, POS_KEY_UGX), POS_KEY_UGX);

                }
                if (c.getInt(c.getColumnIndex(POS_KEY_TZS)) > 0) {
                    PosPriceDetails priceDetail = new PosPriceDetails();
                    priceDetail.setStrCurrencyType(POS_KEY_TZS);
                    priceDetail.setFltPrice(c.getInt(c.getColumnIndex(POS_KEY_TZS)));
                    priceDetail.setTax(0);
                    priceDetail.setIntCurrencyId(getCurrencyIdPos(currencyWise, POS_KEY_TZS));
                    priceDetails.add(priceDetail);
                    currencies.put(getCurrencyIdPos(currencyWise, POS_KEY_TZS), POS_KEY_TZS);

                }
                if (c.getInt(c.getColumnIndex(POS_KEY_RWF)) > 0) {
                    PosPriceDetails priceDetail = new PosPriceDetails();
                    priceDetail.setStrCurrencyType(POS_KEY_RWF);
                    priceDetail.setFltPrice(c.getInt(c.getColumnIndex(POS_KEY_RWF)));
                    priceDetail.setTax(0);
                    priceDetail.setIntCurrencyId(getCurrencyIdPos(currencyWise, POS_KEY_RWF));
                    priceDetails.add(priceDetail);
                    currencies.put(getCurrencyIdPos(currencyWise, POS_KEY_RWF), POS_KEY_RWF);
                }
                if (c.getInt(c.getColumnIndex(POS_KEY_SDG)) > 0) {
                    PosPriceDetails priceDetail = new PosPriceDetails();
                    priceDetail.setStrCurrencyType(POS_KEY_SDG);
                    priceDetail.setFltPrice(c.getInt(c.getColumnIndex(POS_KEY_SDG)));
                    priceDetail.setTax(0);
                    priceDetail.setIntCurrencyId(getCurrencyIdPos(currencyWise, POS_KEY_SDG));
                    priceDetails.add(priceDetail);
                    currencies.put(getCurrencyIdPos(currencyWise, POS_KEY_SDG), POS_KEY_SDG);
                }
                if (c.getInt(c.getColumnIndex(POS_KEY_BIF)) > 0) {
                    PosPriceDetails priceDetail = new PosPriceDetails();
                    priceDetail.setStrCurrencyType(POS_KEY_BIF);
                    priceDetail.setFltPrice(c.getInt(c.getColumnIndex(POS_KEY_BIF)));
                    priceDetail.setTax(0);
                    priceDetail.setIntCurrencyId(getCurrencyIdPos(currencyWise, POS_KEY_BIF));
                    priceDetails.add(priceDetail);
                    currencies.put(getCurrencyIdPos(currencyWise, POS_KEY_BIF), POS_KEY_BIF);

                }
                details.setArrobjPriceDetails(priceDetails);
                seatDetails.add(details);

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        System.out.println("Final Price Arrat=>" + currencies.toString());
        PosPriceWrapper wrapper = new PosPriceWrapper(seatDetails, currencies);
        return wrapper;
    }

    /**
     * Maps each seat type to its price in the chosen currency for the pair; if two rows share a
     * seat type, the later row's price is kept.
     */
    public Map<String, Float> getSeatPriceArrayOfCurrencyPos(String price_identifier, int source, int destination) {
        Map<String, Float> seatDetails = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_PRICE_DETAIL_POS + " WHERE " + POS_KEY_SOURCE_ID + "=" + source + " AND " + POS_KEY_DESTINATION_ID + "=" +
                destination;
        System.out.println("Final Query=>" + query);
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                float price = c.getInt(c.getColumnIndex(price_identifier));
                seatDetails.put(c.getString(c.getColumnIndex(POS_KEY_SEAT_TYPE)), price);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        System.out.println("Final Price Map=>" + seatDetails.toString());
        return seatDetails;
    }

    /**
     * Returns the id of the first entry whose name equals currencyKey exactly, case included, or 0
     * when none matches.
     */
    public int getCurrencyIdPos(ArrayList<Common> currencyWise, String currencyKey) {
        for (int i = 0; i < currencyWise.size(); i++) {
            if (currencyWise.get(i).getStrName().equals(currencyKey))
                return currencyWise.get(i).getIntId();
        }
        return 0;
    }

    /**
     * Queues one offline passenger booking; on an exception it closes the database and retries by
     * calling itself with the same values.
     */
    public void insertBookingDataPos(String reference, String date, String booking) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(POS_KEY_BOOKING_REFERENCE, reference);
            values.put(POS_KEY_BOOKING_DATE, date);
            values.put(POS_KEY_BOOKING_DATA, booking);
            db.insert(TABLE_BOOKING_POS, null, values);
        } catch (Exception e) {
            db.close();
            insertBookingDataPos(reference, date, booking);
        }
        db.close();
    }

    /**
     * Same queueing as insertBookingDataPos, but into the parcel booking queue table.
     */
    public void insertParcelBookingDataPos(String reference, String date, String booking) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(POS_KEY_BOOKING_REFERENCE, reference);
            values.put(POS_KEY_BOOKING_DATE, date);
            values.put(POS_KEY_BOOKING_DATA, booking);
            db.insert(TABLE_PARCEL_BOOKING_POS, null, values);
        } catch (Exception e) {
            db.close();
            insertParcelBookingDataPos(reference, date, booking);
        }
        db.close();
    }

    /**
     * Marks a seat booked for a segment after a sale: the server seat id is mapped to the local
     * seat row, and a detail row is added that getBusDetailPos and getAvailableSeatCountPos then
     * count as booked. An unknown seat id inserts nothing.
     */
    public void insertSeatDetailsPos(int bookedSeatId, int source, int destination) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            Cursor c = db.rawQuery("SELECT " + POS_KEY_ID + " FROM " + TABLE_SEAT_POS + " WHERE " + POS_KEY_SEAT_ID + "=" + bookedSeatId, null);
            if (c.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(POS_KEY_ID, c.getInt(c.getColumnIndex(POS_KEY_ID)));
                values.put(POS_KEY_SOURCE, source);
                values.put(POS_KEY_DESTINATION, destination);
                db.insert(TABLE_SEAT_DETAIL_POS, null, values);
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            insertSeatDetailsPos(bookedSeatId, source, destination);
        }
    }

    /**
     * Returns queued bookings as local id to JSON text; the ids are the keys that
     * deleteBookingByIdPos takes once a booking is handled.
     */
    public LinkedHashMap<Integer, String> getOfflineBookingsPos() {
        SQLiteDatabase db = getReadableDatabase();
        LinkedHashMap<Integer, String> bookings = new LinkedHashMap<>();
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_BOOKING_POS, null);
            if (c.moveToFirst()) {
                do {
                    bookings.put(c.getInt(c.getColumnIndex(POS_KEY_ID)), c.getString(c.getColumnIndex(POS_KEY_BOOKING_DATA)));
                } while (c.moveToNext());
            }
            c.close();
            db.close();
            System.out.println("Final Map Size=>" + bookings.size());
            return bookings;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return bookings;
        }
    }

    /**
     * Returns queued parcel bookings keyed by local id, to be removed with
     * deleteParcelBookingByIdPos.
     */
    public LinkedHashMap<Integer, String> getParcelOfflineBookingsPos() {
        SQLiteDatabase db = getReadableDatabase();
        LinkedHashMap<Integer, String> bookings = new LinkedHashMap<>();
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_PARCEL_BOOKING_POS, null);
            if (c.moveToFirst()) {
                do {
                    bookings.put(c.getInt(c.getColumnIndex(POS_KEY_ID)), c.getString(c.getColumnIndex(POS_KEY_BOOKING_DATA)));
                } while (c.moveToNext());
            }
            c.close();
            db.close();
            System.out.println("Final Map Size=>" + bookings.size());
            return bookings;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return bookings;
        }
    }

    /**
     * Removes one queued booking; on an exception it retries by calling itself with the same id.
     */
    public void deleteBookingByIdPos(int id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("DELETE FROM " + TABLE_BOOKING_POS + " WHERE " + POS_KEY_ID + "=" + id);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            deleteBookingByIdPos(id);
        }
    }

    public void deleteParcelBookingByIdPos(int id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("DELETE FROM " + TABLE_PARCEL_BOOKING_POS + " WHERE " + POS_KEY_ID + "=" + id);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            deleteParcelBookingByIdPos(id);
        }
    }

    /**
     * Returns "departureTime$duration" from the first duration row of the pair, such as "02:30
     * PM$X" for a duration X, or an empty string when no row exists.
     */
    public String getBusDurationAndArrivalTimePos(int source, int destination) {
        SQLiteDatabase db = getReadableDatabase();
        String data = "";
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE_DURATION_POS + " WHERE " +
                    POS_KEY_SOURCE_ID + "=" + source + " AND " + POS_KEY_DESTINATION_ID + "="
                    + destination, null);
            if (c.moveToFirst()) {
                data = c.getString(c.getColumnIndex(POS_KEY_DEPT_TIME)) + "$" + c.getString(c.getColumnIndex(POS_KEY_DURATION));

            }
            c.close();
            db.close();

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();

            return data;
        }
    }

    /**
     * Appends bookings to the point-of-sale table named by table, in reverse so the first JSON
     * element ends up with the highest id. "country" is optional and stored as an empty string
     * when absent. The staff column records only whether a "staff" key exists, not its value. Trip
     * code and trip times come from trip for every row.
     */
    public void insertPassengerManifestOrBookingHistoryPos(String table, JSONArray bookings, JSONObject trip) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = bookings.length() - 1; i >= 0; i--) {
                JSONObject booking = bookings.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put(POS_KEY_BOOKING_REFERENCE, booking.getString("booking_reference"));
                values.put(POS_KEY_BOOKING_DATE, booking.getString("booking_datetime"));
                values.put(POS_KEY_BOOKING_TIME, booking.getString("booking_time"));
                values.put(POS_KEY_LUGGAGE_TOTAL, booking.getString("luggage_subtotal"));
                values.put(POS_KEY_TICKET_NUMBER, booking.getString("ticketId"));
                values.put(POS_KEY_PASSENGER_NAME, booking.getString("name"));
                values.put(POS_KEY_DEPT_TIME, booking.getString("tripDepartureTime"));

                if (booking.has("country"))
                    values.put(POS_KEY_NATIONALITY, booking.getString("country"));
                else
                    values.put(POS_KEY_NATIONALITY, "");
                values.put(POS_KEY_CONTACT_NUMBER, booking.getString("mobile"));
                values.put(POS_KEY_TRIP_CODE, trip.getString("tripcode"));
                values.put(POS_KEY_BOARDING_POINT, booking.getString("boardingPoint"));
                values.put(POS_KEY_DROPPING_POINT, booking.getString("to_location"));
                values.put(POS_KEY_PICK_UP_TIME, trip.getString("departure_time"));
                values.put(POS_KEY_DROP_TIME, trip.getString("arrival_time"));
                if (Integer.parseInt(bookings.getJSONObject(i).getString("seat_id")) > 0)
                    values.put(POS_KEY_SEAT_NAME, booking.getString("seat"));
                else
                    values.put(POS_KEY_SEAT_NAME, "ST");
                values.put(POS_KEY_SOURCE, booking.getString("from_location"));
                values.put(POS_KEY_DESTINATION, booking.getString("to_location"));
                values.put(POS_KEY_SUB_TOTAL, booking.getString("sub_total"));
                values.put(POS_KEY_TOTAL, booking.getString("total"));
                values.put(POS_KEY_DISCOUNT, booking.getString("discount_amount"));
                values.put(POS_KEY_CURRENCY_ID, booking.getInt("currencyId"));
                values.put(POS_KEY_CURRENCY_NAME, booking.getString("code"));
                values.put(POS_KEY_PRINT_COUNT, booking.getInt("print_count"));
                values.put(POS_KEY_CHECK_IN, booking.getInt("checkIn"));
                values.put(POS_KEY_CHECK_OUT, booking.getInt("checkOut"));
                if (booking.has("staff"))
                    values.put(POS_KEY_STAFF_SEAT, String.valueOf(true));
                else
                    values.put(POS_KEY_STAFF_SEAT, String.valueOf(false));

                db.insert(table, null, values);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Reads every row of the given point-of-sale table, newest first. The bus title is set to an
     * empty string and the staff flag is parsed from "true" or "false". A bad luggage total stops
     * the read and returns the rows gathered so far.
     */
    public ArrayList<PosPassengerManifest> getPassengerManifestOrBookingHistoryPos(String table) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<PosPassengerManifest> bookings = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + table + " ORDER BY id DESC", null);
            if (cursor.moveToFirst()) {
                do {
                    PosPassengerManifest passengerManifest = new PosPassengerManifest();
                    passengerManifest.setStrTicketId(cursor.getString(cursor.getColumnIndex(POS_KEY_TICKET_NUMBER)));
                    passengerManifest.setStrPassengerName(cursor.getString(cursor.getColumnIndex(POS_KEY_PASSENGER_NAME)));
                    passengerManifest.setStrContactNumber(cursor.getString(cursor.getColumnIndex(POS_KEY_CONTACT_NUMBER)));
                    passengerManifest.setStrNationality(cursor.getString(cursor.getColumnIndex(POS_KEY_NATIONALITY)));
                    passengerManifest.setStrTripCode(cursor.getString(cursor.getColumnIndex(POS_KEY_TRIP_CODE)));
                    passengerManifest.setStrBusTitle("");
                    passengerManifest.setStrDepartureTime(cursor.getString(cursor.getColumnIndex(POS_KEY_DEPT_TIME)));
                    passengerManifest.setStrBoardingPoint(cursor.getString(cursor.getColumnIndex(POS_KEY_BOARDING_POINT)));
                    passengerManifest.setStrDroppingPoint(cursor.getString(cursor.getColumnIndex(POS_KEY_DROPPING_POINT)));
                    passengerManifest.setStrPickUpTime(cursor.getString(cursor.getColumnIndex(POS_KEY_PICK_UP_TIME)));
                    passengerManifest.setStrDropTime(cursor.getString(cursor.getColumnIndex(POS_KEY_DROP_TIME)));
                    passengerManifest.setStrSeatNumber(cursor.getString(cursor.getColumnIndex(POS_KEY_SEAT_NAME)));
                    passengerManifest.setIntCheckIn(cursor.getInt(cursor.getColumnIndex(POS_KEY_CHECK_IN)));
                    passengerManifest.setIntCheckOut(cursor.getInt(cursor.getColumnIndex(POS_KEY_CHECK_OUT)));
                    passengerManifest.setStrSource(cursor.getString(cursor.getColumnIndex(POS_KEY_SOURCE)));
                    passengerManifest.setStrDestination(cursor.getString(cursor.getColumnIndex(POS_KEY_DESTINATION)));
                    passengerManifest.setStrBookingReference(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKING_REFERENCE)));
                    passengerManifest.setStrBookingDateTime(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKING_DATE)));
                    passengerManifest.setStrBookingTime(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKING_TIME)));
                    passengerManifest.setFltLuggageTotal(Float.parseFloat(cursor.getString(cursor.getColumnIndex(POS_KEY_LUGGAGE_TOTAL))));
                    passengerManifest.setStrSubTotal(cursor.getString(cursor.getColumnIndex(POS_KEY_SUB_TOTAL)));
                    passengerManifest.setStrTotal(cursor.getString(cursor.getColumnIndex(POS_KEY_TOTAL)));
                    passengerManifest.setStrDiscount(cursor.getString(cursor.getColumnIndex(POS_KEY_DISCOUNT)));
                    passengerManifest.setStrCurrencyTitle(cursor.getString(cursor.getColumnIndex(POS_KEY_CURRENCY_NAME)));
                    passengerManifest.setIntCurrencyId(cursor.getInt(cursor.getColumnIndex(POS_KEY_CURRENCY_ID)));
                    passengerManifest.setIntPrintCount(cursor.getInt(cursor.getColumnIndex(POS_KEY_PRINT_COUNT)));
                    passengerManifest.setBoolStaff(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(POS_KEY_STAFF_SEAT))));
                    bookings.add(passengerManifest);
                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();

            return bookings;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return bookings;
        }
    }

    /**
     * Returns at most the ten newest rows of the point-of-sale history through LIMIT, without
     * deleting anything; unlike the general reader it does not set the staff flag.
     */
    public ArrayList<PosPassengerManifest> getRecentlyBookedTicketPos() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<PosPassengerManifest> bookings = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PASSENGER_BOOKING_HISTORY_POS + " ORDER BY id DESC Limit 10", null);
            if (cursor.moveToFirst()) {
                do {
                    PosPassengerManifest passengerManifest = new PosPassengerManifest();
                    passengerManifest.setStrTicketId(cursor.getString(cursor.getColumnIndex(POS_KEY_TICKET_NUMBER)));
                    passengerManifest.setStrPassengerName(cursor.getString(cursor.getColumnIndex(POS_KEY_PASSENGER_NAME)));
                    passengerManifest.setStrContactNumber(cursor.getString(cursor.getColumnIndex(POS_KEY_CONTACT_NUMBER)));
                    passengerManifest.setStrNationality(cursor.getString(cursor.getColumnIndex(POS_KEY_NATIONALITY)));
                    passengerManifest.setStrTripCode(cursor.getString(cursor.getColumnIndex(POS_KEY_TRIP_CODE)));
                    passengerManifest.setStrBusTitle("");
                    passengerManifest.setStrDepartureTime(cursor.getString(cursor.getColumnIndex(POS_KEY_DEPT_TIME)));
                    passengerManifest.setStrBoardingPoint(cursor.getString(cursor.getColumnIndex(POS_KEY_BOARDING_POINT)));
                    passengerManifest.setStrDroppingPoint(cursor.getString(cursor.getColumnIndex(POS_KEY_DROPPING_POINT)));
                    passengerManifest.setStrPickUpTime(cursor.getString(cursor.getColumnIndex(POS_KEY_PICK_UP_TIME)));
                    passengerManifest.setStrDropTime(cursor.getString(cursor.getColumnIndex(POS_KEY_DROP_TIME)));
                    passengerManifest.setStrSeatNumber(cursor.getString(cursor.getColumnIndex(POS_KEY_SEAT_NAME)));
                    passengerManifest.setIntCheckIn(cursor.getInt(cursor.getColumnIndex(POS_KEY_CHECK_IN)));
                    passengerManifest.setIntCheckOut(cursor.getInt(cursor.getColumnIndex(POS_KEY_CHECK_OUT)));
                    passengerManifest.setStrSource(cursor.getString(cursor.getColumnIndex(POS_KEY_SOURCE)));
                    passengerManifest.setStrDestination(cursor.getString(cursor.getColumnIndex(POS_KEY_DESTINATION)));
                    passengerManifest.setStrBookingReference(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKING_REFERENCE)));
                    passengerManifest.setStrBookingDateTime(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKING_DATE)));
                    passengerManifest.setStrBookingTime(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKING_TIME)));
                    passengerManifest.setFltLuggageTotal(Float.parseFloat(cursor.getString(cursor.getColumnIndex(POS_KEY_LUGGAGE_TOTAL))));
                    passengerManifest.setStrSubTotal(cursor.getString(cursor.getColumnIndex(POS_KEY_SUB_TOTAL)));
                    passengerManifest.setStrTotal(cursor.getString(cursor.getColumnIndex(POS_KEY_TOTAL)));
                    passengerManifest.setStrDiscount(cursor.getString(cursor.getColumnIndex(POS_KEY_DISCOUNT)));
                    passengerManifest.setStrCurrencyTitle(cursor.getString(cursor.getColumnIndex(POS_KEY_CURRENCY_NAME)));
                    passengerManifest.setIntCurrencyId(cursor.getInt(cursor.getColumnIndex(POS_KEY_CURRENCY_ID)));
                    passengerManifest.setIntPrintCount(cursor.getInt(cursor.getColumnIndex(POS_KEY_PRINT_COUNT)));
                    bookings.add(passengerManifest);
                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();

            return bookings;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return bookings;
        }
    }

    /**
     * When isPrint is true, logs one print row with the ticket number, the print type and the
     * current time formatted as "yyyy-MM-dd HH:mm:ss". In both cases it then sets print_count to
     * printNumber in the manifest and history tables for that ticket.
     */
    public void insertOrUpdatePrintCountPos(String ticketId, int printNumber, String printType, boolean isPrint) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (isPrint) {
                ContentValues values1 = new ContentValues();
                values1.put(POS_KEY_TICKET_NUMBER, ticketId);
                values1.put(POS_KEY_PRINT_COUNT, 1);
                values1.put(POS_KEY_PRINT_TYPE, printType);
                values1.put(POS_KEY_BOOKING_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                db.insert(TABLE_PRINT_COUNT_POS, null, values1);
            }
            ContentValues values2 = new ContentValues();
            values2.put(POS_KEY_PRINT_COUNT, printNumber);
            db.update(TABLE_PASSENGER_MANIFEST_POS, values2, POS_KEY_TICKET_NUMBER + "=?", new String[]{String.valueOf(ticketId)});
            db.update(TABLE_PASSENGER_BOOKING_HISTORY_POS, values2, POS_KEY_TICKET_NUMBER + "=?", new String[]{String.valueOf(ticketId)});
            db.close();
        } catch (Exception e) {
            db.close();
            e.printStackTrace();
        }
    }

    /**
     * Logs parcel prints in the same print table, with the booking id stored in the ticket number
     * column, then sets the parcel's print_count by booking_id.
     */
    public void insertOrUpdateParcelPrintCountPos(String booking_id, int printNumber, String printType, boolean isPrint) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (isPrint) {
                ContentValues values1 = new ContentValues();
                values1.put(POS_KEY_TICKET_NUMBER, booking_id);
                values1.put(POS_KEY_PRINT_COUNT, 1);
                values1.put(POS_KEY_PRINT_TYPE, printType);
                values1.put(POS_KEY_BOOKING_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                db.insert(TABLE_PRINT_COUNT_POS, null, values1);
            }
            ContentValues values2 = new ContentValues();
            values2.put(POS_KEY_PRINT_COUNT, printNumber);
            db.update(TABLE_PARCEL_POS, values2, POS_KEY_BOOKING_ID + "=?", new String[]{String.valueOf(booking_id)});
            db.close();
        } catch (Exception e) {
            db.close();
            e.printStackTrace();
        }
    }

    /**
     * Returns every logged print as {ticketId, type, date}; the column indexes 0 to 2 follow the
     * SELECT list order. The same array is meant for deletePrintCountsPos after upload.
     */
    public JSONArray getPrintCountArrayPos() {
        SQLiteDatabase db = getReadableDatabase();
        JSONArray array = new JSONArray();
        try {
            String selectQuery = "SELECT " + POS_KEY_TICKET_NUMBER + "," + POS_KEY_PRINT_TYPE + "," + POS_KEY_BOOKING_DATE +
                    " FROM " + TABLE_PRINT_COUNT_POS;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("ticketId", cursor.getString(0));
                    object.put("type", cursor.getString(1));
                    object.put("date", cursor.getString(2));
                    array.put(object);
                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();
            System.out.println("Final Print Array=>" + array.toString());

            return array;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return array;
        }
    }

    /**
     * Deletes one stored print for each element of an array that getPrintCountArrayPos returned,
     * so prints stored after that array was read stay for the next upload.
     */
    public void deletePrintCountsPos(JSONArray array) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // The LIMIT 1 subquery picks one rowid, so identical rows are removed one per
                // array element: two identical prints listed twice delete both, and listed once
                // delete one.
                db.delete(TABLE_PRINT_COUNT_POS, "rowid = (SELECT rowid FROM " + TABLE_PRINT_COUNT_POS + " WHERE " + POS_KEY_TICKET_NUMBER + "=? AND "
                                + POS_KEY_PRINT_TYPE + "=? AND " + POS_KEY_BOOKING_DATE + "=? LIMIT 1)",
                        new String[]{object.getString("ticketId"), object.getString("type"), object.getString("date")});
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Stores server expense titles with titleId as the primary key, tagging each with the given
     * type; an id already present is rejected by insert and the existing row stays.
     */
    public void insertExpenseTypePos(JSONArray types, String type) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = 0; i < types.length(); i++) {
                ContentValues values = new ContentValues();
                values.put(POS_KEY_ID, Integer.parseInt(types.getJSONObject(i).getString("titleId")));
                values.put(POS_KEY_EXPENSE_TYPE, types.getJSONObject(i).getString("value"));
                values.put(POS_KEY_TYPE, type);
                db.insert(TABLE_EXPENSE_TYPE_POS, null, values);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Queues one offline expense entry as text; SQLite assigns the id that getBookedExpensesPos
     * returns.
     */
    public void insertExpenseBookingPos(String booking) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(POS_KEY_EXPENSE_BOOKED, booking);
            db.insert(TABLE_EXPENSE_BOOKED_POS, null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Puts a placeholder entry titled "Select Type" with no id first, so stored types start at
     * index 1 of the returned list.
     */
    public ArrayList<PosExpenseType> getAllExpenseTypesPos() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<PosExpenseType> expenseTypes = new ArrayList<>();
        PosExpenseType selectExpenseType = new PosExpenseType();
        selectExpenseType.setStrExpenseTitle("Select Type");
        expenseTypes.add(selectExpenseType);
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_EXPENSE_TYPE_POS, null);
            if (cursor.moveToFirst()) {
                do {
                    PosExpenseType expenseType = new PosExpenseType();
                    expenseType.setStrId(String.valueOf(cursor.getInt(cursor.getColumnIndex(POS_KEY_ID))));
                    expenseType.setStrExpenseTitle(cursor.getString(cursor.getColumnIndex(POS_KEY_EXPENSE_TYPE)));
                    expenseType.setStrExpenseType(cursor.getString(cursor.getColumnIndex(POS_KEY_TYPE)));
                    expenseTypes.add(expenseType);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return expenseTypes;
        }
        db.close();
        return expenseTypes;
    }

    /**
     * Returns queued expense entries as id to text, for sending and then deleting with
     * deleteExpenseBookingByIdPos.
     */
    public LinkedHashMap<Integer, String> getBookedExpensesPos() {
        SQLiteDatabase db = getReadableDatabase();
        LinkedHashMap<Integer, String> bookings = new LinkedHashMap<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_EXPENSE_BOOKED_POS, null);
            if (cursor.moveToFirst()) {
                do {
                    bookings.put(cursor.getInt(cursor.getColumnIndex(POS_KEY_ID)), cursor.getString(cursor.getColumnIndex
                            (POS_KEY_EXPENSE_BOOKED)));
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return bookings;
        }
        System.out.println("Final map=>" + bookings.toString());
        db.close();
        return bookings;
    }

    /**
     * Adds a locally typed expense title if no stored title matches it exactly. The new id is
     * MAX(id) + 1, so a highest id of 41 gives 42, and an empty table gives a NULL maximum that
     * getInt reads as 0, giving 1. It returns a message for both outcomes, and null when an
     * exception occurs.
     */
    public PosExpenseDBResponse insertNewExpenseTypePos(String expenseType) {
        SQLiteDatabase db = getWritableDatabase();
        PosExpenseDBResponse dbResponse = new PosExpenseDBResponse();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_EXPENSE_TYPE_POS + " WHERE " + POS_KEY_EXPENSE_TYPE + "=?",
                    new String[]{String.valueOf(expenseType)});
            if (cursor.getCount() > 0) {
                dbResponse.setStrMessage("Type has already been taken.");
            } else {
                cursor.close();
                Cursor cursor1 = db.rawQuery("SELECT MAX(id) FROM " + TABLE_EXPENSE_TYPE_POS, null);
                if (cursor1.moveToFirst()) {
                    int id = cursor1.getInt(0);
                    ContentValues values = new ContentValues();
                    values.put(POS_KEY_ID, id + 1);
                    values.put(POS_KEY_EXPENSE_TYPE, expenseType);
                    values.put(POS_KEY_TYPE, "new");
                    db.insert(TABLE_EXPENSE_TYPE_POS, null, values);
                    cursor1.close();
                    dbResponse.setStrMessage("Expense type added successfully");
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return null;
        }
        db.close();

        return dbResponse;
    }

    /**
     * Removes one queued expense entry; on an exception it retries by calling itself with the same
     * id.
     */
    public void deleteExpenseBookingByIdPos(Integer id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("DELETE FROM " + TABLE_EXPENSE_BOOKED_POS + " WHERE " + POS_KEY_ID + "=" + id);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            deleteExpenseBookingByIdPos(id);
        }
    }

    /**
     * Stores server parcels in reverse array order with their items. The server id is the primary
     * key, so the returned row id equals it and becomes each item's parcel_id. If the parcel
     * insert fails, its items get parcel_id -1. Item weight is parsed as an integer into the
     * quantity column, so non-integer text stops the loop.
     */
    public void insertParcelAndParcelItemsPos(JSONArray array) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = array.length() - 1; i >= 0; i--) {
                ContentValues values1 = new ContentValues();
                values1.put(POS_KEY_ID, array.getJSONObject(i).getJSONObject("parcel").getString("id"));
                values1.put(POS_KEY_BOOKING_ID, array.getJSONObject(i).getJSONObject("parcel").getString("bookingId"));
                values1.put(POS_KEY_SENDER_NAME, array.getJSONObject(i).getJSONObject("parcel").getString("senderName"));
                values1.put(POS_KEY_SENDER_PHONE, array.getJSONObject(i).getJSONObject("parcel").getString("senderPhone"));
                values1.put(POS_KEY_RECEIVER_NAME, array.getJSONObject(i).getJSONObject("parcel").getString("toName"));
                values1.put(POS_KEY_RECEIVER_PHONE, array.getJSONObject(i).getJSONObject("parcel").getString("toPhone"));
                values1.put(POS_KEY_BOOKING_DATE, array.getJSONObject(i).getJSONObject("parcel").getString("booking_date"));
                values1.put(POS_KEY_SOURCE, array.getJSONObject(i).getJSONObject("parcel").getString("pickup_id"));
                values1.put(POS_KEY_DESTINATION, array.getJSONObject(i).getJSONObject("parcel").getString("return_id"));
                values1.put(POS_KEY_PICK_UP_LOCATION, array.getJSONObject(i).getJSONObject("parcel").getString("pickupLocationId"));
                values1.put(POS_KEY_DROP_LOCATION, array.getJSONObject(i).getJSONObject("parcel").getString("dropLocationId"));
                values1.put(POS_KEY_SUB_TOTAL, array.getJSONObject(i).getJSONObject("parcel").getString("subTotal"));
                values1.put(POS_KEY_TAX, array.getJSONObject(i).getJSONObject("parcel").getString("tax"));
                values1.put(POS_KEY_DISCOUNT, array.getJSONObject(i).getJSONObject("parcel").getString("discount"));
                values1.put(POS_KEY_VOUCHER_AMOUNT, array.getJSONObject(i).getJSONObject("parcel").getString("voucherAmount"));
                values1.put(POS_KEY_TOTAL, array.getJSONObject(i).getJSONObject("parcel").getString("grandTotalcost"));
                values1.put(POS_KEY_BOOKING_LOCATION, array.getJSONObject(i).getJSONObject("parcel").getString("latitude_longitude"));
                values1.put(POS_KEY_BOOKED_TYPE, array.getJSONObject(i).getJSONObject("parcel").getString("bookedType"));
                values1.put(POS_KEY_PAYMENT_METHOD, array.getJSONObject(i).getJSONObject("parcel").getString("payment_method"));
                values1.put(POS_KEY_PAYMENT_STATUS, array.getJSONObject(i).getJSONObject("parcel").getString("payment_status"));
                values1.put(POS_KEY_CURRENCY_NAME, array.getJSONObject(i).getJSONObject("parcel").getString("currencyType"));
                values1.put(POS_KEY_PRINT_COUNT, Integer.parseInt(array.getJSONObject(i).getJSONObject("parcel").getString("print_count")));
                long parcel_id = db.insert(TABLE_PARCEL_POS, null, values1);
                JSONArray items = array.getJSONObject(i).getJSONObject("parcel").getJSONArray("parcelItems");
                for (int j = 0; j < items.length(); j++) {
                    ContentValues values2 = new ContentValues();
                    values2.put(POS_KEY_ID, Integer.parseInt(items.getJSONObject(j).getString("id")));
                    values2.put(POS_KEY_PARCEL_ID, (int) parcel_id);
                    values2.put(POS_KEY_TYPE, items.getJSONObject(j).getString("type"));
                    values2.put(POS_KEY_ITEM_NAME, items.getJSONObject(j).getString("name"));
                    values2.put(POS_KEY_QUANTITY, Integer.parseInt(items.getJSONObject(j).getString("weight")));
                    values2.put(POS_KEY_ITEM_COST, items.getJSONObject(j).getString("cost"));
                    values2.put(POS_KEY_STATUS, items.getJSONObject(j).getString("status"));
                    values2.put(POS_KEY_ITEM_CLASS, items.getJSONObject(j).getString("itemClass"));
                    values2.put(POS_KEY_ITEM_WEIGHT, items.getJSONObject(j).getString("itemActualWeight"));
                    values2.put(POS_KEY_CHECK_IN, Integer.parseInt(items.getJSONObject(j).getString("checkIn")));
                    values2.put(POS_KEY_CHECK_OUT, Integer.parseInt(items.getJSONObject(j).getString("checkOut")));
                    values2.put(POS_KEY_CHECK_IN_LOCATION, items.getJSONObject(j).getString("checkInLatLong"));
                    values2.put(POS_KEY_CHECK_OUT_LOCATION, items.getJSONObject(j).getString("checkOutLatLong"));
                    db.insert(TABLE_PARCEL_ITEM_POS, null, values2);
                }
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Stores a parcel sold on this device under a random id produced by parsing
     * Constant.getRandomNumberString(6), drawing again while the parcel table already holds that
     * id. Booked type, payment method, payment status and print count get fixed values. Item ids
     * are the parcel id plus the item index plus 10, so parcel 123456 gives items 123466, 123467
     * and so on; these are not checked against other items.
     */
    public void insertParcelAndParcelItemsPos(Parcel parcel) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values1 = new ContentValues();
            int id = Integer.parseInt(Constant.getRandomNumberString(6));
            while (DatabaseUtils.queryNumEntries(db, TABLE_PARCEL_POS, POS_KEY_ID + "=?", new String[]{String.valueOf(id)}) > 0) {
                id = Integer.parseInt(Constant.getRandomNumberString(6));
            }
            values1.put(POS_KEY_ID, id);
            values1.put(POS_KEY_BOOKING_ID, parcel.getStrBookingId());
            values1.put(POS_KEY_SENDER_NAME, parcel.getStrSenderName());
            values1.put(POS_KEY_SENDER_PHONE, parcel.getStrSenderPhone());
            values1.put(POS_KEY_RECEIVER_NAME, parcel.getStrReceiverName());
            values1.put(POS_KEY_RECEIVER_PHONE, parcel.getStrReceiverPhone());
            values1.put(POS_KEY_BOOKING_DATE, parcel.getStrBookingDate());
            values1.put(POS_KEY_SOURCE, parcel.getStrSourceCity());
            values1.put(POS_KEY_DESTINATION, parcel.getStrDestinationCity());
            values1.put(POS_KEY_PICK_UP_LOCATION, parcel.getStrPickUpLocation());
            values1.put(POS_KEY_DROP_LOCATION, parcel.getStrDropLocation());
            values1.put(POS_KEY_SUB_TOTAL, parcel.getStrSubTotal());
            values1.put(POS_KEY_TAX, parcel.getStrTax());
            values1.put(POS_KEY_DISCOUNT, parcel.getStrDiscount());
            values1.put(POS_KEY_VOUCHER_AMOUNT, "");
            values1.put(POS_KEY_TOTAL, parcel.getStrGrandTotal());
            values1.put(POS_KEY_BOOKING_LOCATION, parcel.getStrBookingLocation());
            values1.put(POS_KEY_BOOKED_TYPE, "POS");
            values1.put(POS_KEY_PAYMENT_METHOD, "Cash");
            values1.put(POS_KEY_PAYMENT_STATUS, "Confirmed");
            values1.put(POS_KEY_CURRENCY_NAME, parcel.getStrCurrencyType());
            values1.put(POS_KEY_PRINT_COUNT, 1);
            long parcel_id = db.insert(TABLE_PARCEL_POS, null, values1);
            List<ParcelItem> items = parcel.getArrobjParcelItems();
            for (int j = 0; j < items.size(); j++) {
                ContentValues values2 = new ContentValues();
                ParcelItem parcelItem = items.get(j);
                values2.put(POS_KEY_ID, id + j + 10);
                values2.put(POS_KEY_PARCEL_ID, (int) parcel_id);
                values2.put(POS_KEY_TYPE, parcelItem.getStrType());
                values2.put(POS_KEY_ITEM_NAME, parcelItem.getStrItemName());
                values2.put(POS_KEY_QUANTITY, parcelItem.getIntQty());
                values2.put(POS_KEY_ITEM_COST, parcelItem.getIntCost());
                values2.put(POS_KEY_STATUS, "dispatch");
                values2.put(POS_KEY_ITEM_CLASS, parcelItem.getStrItemClass());
                values2.put(POS_KEY_ITEM_WEIGHT, parcelItem.getStrItemWeight());
                values2.put(POS_KEY_CHECK_IN, 1);
                values2.put(POS_KEY_CHECK_OUT, 0);
                values2.put(POS_KEY_CHECK_IN_LOCATION, "");
                values2.put(POS_KEY_CHECK_OUT_LOCATION, "");
                db.insert(TABLE_PARCEL_ITEM_POS, null, values2);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Stores consignment settings; each currency price is parsed with Integer.parseInt, so a value
     * such as "150.5" throws and stops the remaining rows.
     */
    public void insertConsignmentSettingsPos(JSONArray array) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = 0; i < array.length(); i++) {
                ContentValues values = new ContentValues();
                values.put(POS_KEY_ID, Integer.parseInt(array.getJSONObject(i).getString("id")));
                values.put(POS_KEY_NAME, array.getJSONObject(i).getString("name"));
                values.put(POS_KEY_PRICE, array.getJSONObject(i).getString("price"));
                values.put(POS_KEY_IS_FIXED_PRICE, array.getJSONObject(i).getString("isFixedPrice"));
                values.put(POS_KEY_TYPE, array.getJSONObject(i).getString("type"));
                values.put(POS_KEY_DISTANCE, array.getJSONObject(i).getString("distance"));
                values.put(POS_KEY_COMPANY_ID, Integer.parseInt(array.getJSONObject(i).getString("companyId")));
                values.put(POS_KEY_KES, Integer.parseInt(array.getJSONObject(i).getString(POS_KEY_KES)));
                values.put(POS_KEY_UGX, Integer.parseInt(array.getJSONObject(i).getString(POS_KEY_UGX)));
                values.put(POS_KEY_TZS, Integer.parseInt(array.getJSONObject(i).getString(POS_KEY_TZS)));
                values.put(POS_KEY_RWF, Integer.parseInt(array.getJSONObject(i).getString(POS_KEY_RWF)));
                values.put(POS_KEY_SDG, Integer.parseInt(array.getJSONObject(i).getString(POS_KEY_SDG)));
                values.put(POS_KEY_BIF, Integer.parseInt(array.getJSONObject(i).getString(POS_KEY_BIF)));
                db.insert(TABLE_CONSIGNMENT_SETTING_POS, null, values);
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Starts the list with a "Type" placeholder, then adds each distinct type once through GROUP
     * BY.
     */
    public ArrayList<String> getConsignmentTypesPos() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> types = new ArrayList<>();
        types.add("Type");
        try {
            Cursor cursor = db.rawQuery("SELECT " + POS_KEY_TYPE + " FROM " + TABLE_CONSIGNMENT_SETTING_POS + " GROUP BY " + POS_KEY_TYPE, null);
            if (cursor.moveToFirst()) {
                do {
                    types.add(cursor.getString(0));
                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();
            System.out.println("Final Types==>" + types.toString());
            return types;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return types;
        }
    }

    /**
     * Returns the settings of one type as JSON, with each currency price written as text of the
     * stored integer.
     */
    public JSONArray getConsignmentItemsByTypePos(String type) {
        SQLiteDatabase db = getReadableDatabase();
        JSONArray array = new JSONArray();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONSIGNMENT_SETTING_POS + " WHERE " + POS_KEY_TYPE + "=?",
                    new String[]{String.valueOf(type)});
            if (cursor.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("id", cursor.getInt(cursor.getColumnIndex(POS_KEY_ID)));
                    object.put("name", cursor.getString(cursor.getColumnIndex(POS_KEY_NAME)));
                    object.put(POS_KEY_KES, String.valueOf(cursor.getInt(cursor.getColumnIndex(POS_KEY_KES))));
                    object.put(POS_KEY_UGX, String.valueOf(cursor.getInt(cursor.getColumnIndex(POS_KEY_UGX))));
                    object.put(POS_KEY_TZS, String.valueOf(cursor.getInt(cursor.getColumnIndex(POS_KEY_TZS))));
                    object.put(POS_KEY_RWF, String.valueOf(cursor.getInt(cursor.getColumnIndex(POS_KEY_RWF))));
                    object.put(POS_KEY_SDG, String.valueOf(cursor.getInt(cursor.getColumnIndex(POS_KEY_SDG))));
                    object.put(POS_KEY_BIF, String.valueOf(cursor.getInt(cursor.getColumnIndex(POS_KEY_BIF))));
                    array.put(object);
                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();
            System.out.println("Final PosConsignment Items=>" + array.toString());
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return array;
        }
    }

    /**
     * Rebuilds every parcel with its items, linked by parcel_id equal to the parcel's id. Item
     * cost is parsed with Integer.parseInt, so non-integer text stops the read and the parcels
     * collected so far are returned.
     */
    public ArrayList<Parcel> getParcelBookingHistoryPos() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Parcel> bookings = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PARCEL_POS, null);
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(POS_KEY_ID));
                    Parcel parcel = new Parcel();
                    parcel.setStrBookingId(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKING_ID)));
                    parcel.setStrSenderName(cursor.getString(cursor.getColumnIndex(POS_KEY_SENDER_NAME)));
                    parcel.setStrSenderPhone(cursor.getString(cursor.getColumnIndex(POS_KEY_SENDER_PHONE)));
                    parcel.setStrReceiverName(cursor.getString(cursor.getColumnIndex(POS_KEY_RECEIVER_NAME)));
                    parcel.setStrReceiverPhone(cursor.getString(cursor.getColumnIndex(POS_KEY_RECEIVER_PHONE)));
                    parcel.setStrBookingDate(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKING_DATE)));
                    parcel.setStrSourceCity(cursor.getString(cursor.getColumnIndex(POS_KEY_SOURCE)));
                    parcel.setStrDestinationCity(cursor.getString(cursor.getColumnIndex(POS_KEY_DESTINATION)));
                    parcel.setStrPickUpLocation(cursor.getString(cursor.getColumnIndex(POS_KEY_PICK_UP_LOCATION)));
                    parcel.setStrDropLocation(cursor.getString(cursor.getColumnIndex(POS_KEY_DROP_LOCATION)));
                    parcel.setStrSubTotal(cursor.getString(cursor.getColumnIndex(POS_KEY_SUB_TOTAL)));
                    parcel.setStrTax(cursor.getString(cursor.getColumnIndex(POS_KEY_TAX)));
                    parcel.setStrDiscount(cursor.getString(cursor.getColumnIndex(POS_KEY_DISCOUNT)));
                    parcel.setStrVoucherAmount(cursor.getString(cursor.getColumnIndex(POS_KEY_VOUCHER_AMOUNT)));
                    parcel.setStrGrandTotal(cursor.getString(cursor.getColumnIndex(POS_KEY_TOTAL)));
                    parcel.setStrBookingLocation(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKING_LOCATION)));
                    parcel.setStrBookedType(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKED_TYPE)));
                    parcel.setStrPaymentMethod(cursor.getString(cursor.getColumnIndex(POS_KEY_PAYMENT_METHOD)));
                    parcel.setStrPaymentStatus(cursor.getString(cursor.getColumnIndex(POS_KEY_PAYMENT_STATUS)));
                    parcel.setStrCurrencyType(cursor.getString(cursor.getColumnIndex(POS_KEY_CURRENCY_NAME)));
                    parcel.setIntPrintCount(cursor.getInt(cursor.getColumnIndex(POS_KEY_PRINT_COUNT)));
                    Cursor cursor1 = db.rawQuery("SELECT * FROM " + TABLE_PARCEL_ITEM_POS + " WHERE " + POS_KEY_PARCEL_ID + "=" + id, null);
                    List<ParcelItem> parcelItems = new ArrayList<>();
                    if (cursor1.moveToFirst()) {
                        do {
                            ParcelItem parcelItem = new ParcelItem();
                            parcelItem.setIntId(cursor1.getInt(cursor1.getColumnIndex(POS_KEY_ID)));
                            parcelItem.setStrType(cursor1.getString(cursor1.getColumnIndex(POS_KEY_TYPE)));
                            parcelItem.setStrItemName(cursor1.getString(cursor1.getColumnIndex(POS_KEY_ITEM_NAME)));
                            parcelItem.setIntQty(cursor1.getInt(cursor1.getColumnIndex(POS_KEY_QUANTITY)));
                            parcelItem.setIntCost(Integer.parseInt(cursor1.getString(cursor1.getColumnIndex(POS_KEY_ITEM_COST))));
                            parcelItem.setStrStatus(cursor1.getString(cursor1.getColumnIndex(POS_KEY_STATUS)));
                            parcelItem.setStrItemClass(cursor1.getString(cursor1.getColumnIndex(POS_KEY_ITEM_CLASS)));
                            parcelItem.setStrItemWeight(cursor1.getString(cursor1.getColumnIndex(POS_KEY_ITEM_WEIGHT)));
                            parcelItem.setIntCheckIn(cursor1.getInt(cursor1.getColumnIndex(POS_KEY_CHECK_IN)));
                            parcelItem.setIntCheckOut(cursor1.getInt(cursor1.getColumnIndex(POS_KEY_CHECK_OUT)));
                            parcelItem.setStrCheckInLocation(cursor1.getString(cursor1.getColumnIndex(POS_KEY_CHECK_IN_LOCATION)));
                            parcelItem.setStrCheckOutLocation(cursor1.getString(cursor1.getColumnIndex(POS_KEY_CHECK_OUT_LOCATION)));
                            parcelItems.add(parcelItem);
                        } while (cursor1.moveToNext());

                    }
                    System.out.println("Final History Inner Size==>" + parcelItems.size());
                    parcel.setArrobjParcelItems(parcelItems);
                    bookings.add(parcel);
                    cursor1.close();
                } while (cursor.moveToNext());
            }
            System.out.println("Final History Size==>" + bookings.size());
            cursor.close();
            db.close();
            return bookings;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return bookings;
        }
    }

    /**
     * Stores server loading sheet items; item_number is the primary key, so an item already
     * present is rejected by insert and the returned -1 is printed.
     */
    public void insertLoadingSheetDataPos(JSONArray loadingSheet) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            for (int i = 0; i < loadingSheet.length(); i++) {
                ContentValues values = new ContentValues();
                values.put(POS_KEY_ITEM_NUMBER, loadingSheet.getJSONObject(i).getInt("item_number"));
                values.put(POS_KEY_PARCEL_ID, loadingSheet.getJSONObject(i).getString("parcel_number"));
                values.put(POS_KEY_ITEM_NAME, loadingSheet.getJSONObject(i).getString("item_name"));
                values.put(POS_KEY_ITEM_WEIGHT, loadingSheet.getJSONObject(i).getString("item_weight"));
                values.put(POS_KEY_ITEM_CLASS, loadingSheet.getJSONObject(i).getString("item_class"));
                values.put(POS_KEY_ITEM_COST, loadingSheet.getJSONObject(i).getString("item_price"));
                values.put(POS_KEY_ITEM_TYPE, loadingSheet.getJSONObject(i).getString("item_type"));
                values.put(POS_KEY_SENDER_NAME, loadingSheet.getJSONObject(i).getString("sender_name"));
                values.put(POS_KEY_SENDER_PHONE, loadingSheet.getJSONObject(i).getString("sender_phone"));
                values.put(POS_KEY_RECEIVER_NAME, loadingSheet.getJSONObject(i).getString("receiver_name"));
                values.put(POS_KEY_RECEIVER_PHONE, loadingSheet.getJSONObject(i).getString("receiver_phone"));
                // pick_up_location and drop_location must be in the form "place, city". For
                // example, "Depot A, Town" stores Town as the source and Depot A as the pick-up
                // location. Without a comma the source and destination are stored empty.
                values.put(POS_KEY_SOURCE, Constant.getLocationPart(loadingSheet.getJSONObject(i).getString("pick_up_location"), 1));
                values.put(POS_KEY_DESTINATION, Constant.getLocationPart(loadingSheet.getJSONObject(i).getString("drop_location"), 1));
                values.put(POS_KEY_PICK_UP_LOCATION, loadingSheet.getJSONObject(i).getString("pick_up_location").split(",")[0].trim());
                values.put(POS_KEY_DROP_LOCATION, loadingSheet.getJSONObject(i).getString("drop_location").split(",")[0].trim());
                values.put(POS_KEY_DISPATCHED_BY, loadingSheet.getJSONObject(i).getString("dispatched_by"));
                values.put(POS_KEY_BOOKING_DATE, loadingSheet.getJSONObject(i).getString("dispatched_date"));
                values.put(POS_KEY_STATUS, loadingSheet.getJSONObject(i).getString("action_status"));
                values.put(POS_KEY_CURRENCY_NAME, loadingSheet.getJSONObject(i).getString("currency_name"));
                long id = db.insert(TABLE_LOADING_SHEET_POS, null, values);
                System.out.println("Final Data insert=>" + id);
            }
            db.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty intent returns all loading sheet rows; otherwise it returns only rows whose source
     * equals intent exactly, passed as a bound argument. The status text is read as true only when
     * it is "true" in any letter case.
     */
    public List<PosLoadingSheet> getLoadingSheetDataPos(String intent) {
        List<PosLoadingSheet> loadingSheets = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String query;
        String[] args;
        if (intent.length() > 0) {
            query = "SELECT * FROM " + TABLE_LOADING_SHEET_POS + " WHERE " + POS_KEY_SOURCE + "=?";
            args = new String[]{intent};
        } else {
            query = "SELECT * FROM " + TABLE_LOADING_SHEET_POS;
            args = null;
        }
        System.out.println("Final Query =>" + query);
        try {
            Cursor cursor = db.rawQuery(query, args);
            System.out.println("Final Result Set=>" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    PosLoadingSheet sheet = new PosLoadingSheet();
                    sheet.setIntItemNumber(cursor.getInt(cursor.getColumnIndex(POS_KEY_ITEM_NUMBER)));
                    sheet.setStrParcelId(cursor.getString(cursor.getColumnIndex(POS_KEY_PARCEL_ID)));
                    sheet.setStrItemName(cursor.getString(cursor.getColumnIndex(POS_KEY_ITEM_NAME)));
                    sheet.setStrItemType(cursor.getString(cursor.getColumnIndex(POS_KEY_ITEM_TYPE)));
                    sheet.setStrItemCost(cursor.getString(cursor.getColumnIndex(POS_KEY_ITEM_COST)));
                    sheet.setStrItemWeight(cursor.getString(cursor.getColumnIndex(POS_KEY_ITEM_WEIGHT)));
                    sheet.setStrItemClass(cursor.getString(cursor.getColumnIndex(POS_KEY_ITEM_CLASS)));
                    sheet.setStrSenderName(cursor.getString(cursor.getColumnIndex(POS_KEY_SENDER_NAME)));
                    sheet.setStrSenderPhone(cursor.getString(cursor.getColumnIndex(POS_KEY_SENDER_PHONE)));
                    sheet.setStrReceiverName(cursor.getString(cursor.getColumnIndex(POS_KEY_RECEIVER_NAME)));
                    sheet.setStrReceiverPhone(cursor.getString(cursor.getColumnIndex(POS_KEY_RECEIVER_PHONE)));
                    sheet.setStrSource(cursor.getString(cursor.getColumnIndex(POS_KEY_SOURCE)));
                    sheet.setStrDestination(cursor.getString(cursor.getColumnIndex(POS_KEY_DESTINATION)));
                    sheet.setStrPickUpLocation(cursor.getString(cursor.getColumnIndex(POS_KEY_PICK_UP_LOCATION)));
                    sheet.setStrDropLocation(cursor.getString(cursor.getColumnIndex(POS_KEY_DROP_LOCATION)));
                    sheet.setStrLoadedBy(cursor.getString(cursor.getColumnIndex(POS_KEY_DISPATCHED_BY)));
                    sheet.setStrCurrencyName(cursor.getString(cursor.getColumnIndex(POS_KEY_CURRENCY_NAME)));
                    sheet.setStrDispatchedDate(cursor.getString(cursor.getColumnIndex(POS_KEY_BOOKING_DATE)));
                    sheet.setBoolStatus(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(POS_KEY_STATUS))));
                    loadingSheets.add(sheet);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return loadingSheets;
        } catch (Exception e) {
            e.printStackTrace();
            return loadingSheets;
        }
    }

    /**
     * Queues a status change for one item; since item_number is the key, a second status for the
     * same item is rejected until the first is deleted.
     */
    public void insertLoadingSheetItemStatusPos(int item_id, String action_status, String date) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(POS_KEY_ITEM_NUMBER, item_id);
            values.put(POS_KEY_STATUS, action_status);
            values.put(POS_KEY_DISPATCH_DATE, date);
            db.insert(TABLE_LOADING_SHEET_STATUS_POS, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns pending statuses as {id, status, latitude_longitude}, with the stored dispatch_date
     * value under the last key, for deleteLoadingItemStatusesPos to remove after upload.
     */
    public JSONArray getLoadingItemStatusArrayPos() {
        JSONArray items = new JSONArray();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_LOADING_SHEET_STATUS_POS, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject object = new JSONObject();
                    object.put("id", cursor.getInt(cursor.getColumnIndex(POS_KEY_ITEM_NUMBER)));
                    object.put("status", cursor.getString(cursor.getColumnIndex(POS_KEY_STATUS)));
                    object.put("latitude_longitude", cursor.getString(cursor.getColumnIndex(POS_KEY_DISPATCH_DATE)));
                    items.put(object);
                } while (cursor.moveToNext());
            }
            System.out.println("Final Item Array=>" + items.toString());
            cursor.close();
            db.close();
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return items;
        }
    }

    /**
     * Deletes the status of each item in an array that getLoadingItemStatusArrayPos returned, so
     * statuses stored after that array was read stay for the next upload.
     */
    public void deleteLoadingItemStatusesPos(JSONArray items) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = 0; i < items.length(); i++) {
                db.delete(TABLE_LOADING_SHEET_STATUS_POS, POS_KEY_ITEM_NUMBER + "=?", new String[]{String.valueOf(items.getJSONObject(i).getInt("id"))});
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Sets the item's status to "true", which getLoadingSheetDataPos then reads as a true status.
     */
    public void updateLoadingSheetItemStatusPos(int item_id) {
        System.out.println("Final Id=>" + item_id);
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(POS_KEY_STATUS, "true");
            int updated = db.update(TABLE_LOADING_SHEET_POS, values, POS_KEY_ITEM_NUMBER + "=" + item_id, null);
            System.out.println("Final Updated=>" + updated);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one loading sheet item by its item number.
     */
    public void deleteLoadingSheetItemByIdPos(int id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_LOADING_SHEET_POS, POS_KEY_ITEM_NUMBER + "=" + id, null);
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check-in sets check_in to 1; check-out sets both check_in and check_out to 1. Only the
     * point-of-sale manifest table is updated, matched by ticket number.
     */
    public void markCheckInOut(boolean isCheckIn, String ticketNumber) {
        System.out.println("Final ticket number=>" + ticketNumber);
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isCheckIn) {
            values.put(POS_KEY_CHECK_IN, 1);
        } else {
            values.put(POS_KEY_CHECK_IN, 1);
            values.put(POS_KEY_CHECK_OUT, 1);
        }
        db.update(TABLE_PASSENGER_MANIFEST_POS, values, POS_KEY_TICKET_NUMBER + "=?", new String[]{String.valueOf(ticketNumber)});
    }
}
