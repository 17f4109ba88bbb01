package com.dorrito.pos.office.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorrito.pos.office.main.LoginActivity;
import com.dorrito.pos.office.main.WebViewActivity;
import com.dorrito.pos.office.pos.plugin.bgloc.DeviceLocationProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Shared helpers of the app: server answers and headers, formatting of amounts, dates and times,
 * receipt rows for the SMIT printer, QR images, files, permissions, session and dialogs.
 */
public class Constant {

    public static final String PREFERENCES = "pos_office_preferences";
    /** Key of a server answer's object that opens WebViewActivity with it as the "result" extra. */
    public static final String KEY_WEB_VIEW = "webView";
    private static final String APP_DATE_FORMAT = "dd/MM/yyyy", APP_TIME_FORMAT = "hh:mm a";
    private static final String[] ONES = ("|ONE|TWO|THREE|FOUR|FIVE|SIX|SEVEN|EIGHT|NINE|TEN|ELEVEN|TWELVE|THIRTEEN"
            + "|FOURTEEN|FIFTEEN|SIXTEEN|SEVENTEEN|EIGHTEEN|NINETEEN").split("\\|");
    private static final String[] TENS = "||TWENTY|THIRTY|FORTY|FIFTY|SIXTY|SEVENTY|EIGHTY|NINETY".split("\\|");
    private static final Random objRandom = new Random();

    /** Body text of a response (the error body when there is none); a "webView" object in it opens WebViewActivity. */
    public static String getParseResponse(Context objContext, Response<ResponseBody> objResponse) {
        String strResponse = "";
        try {
            ResponseBody objBody = objResponse.body() != null ? objResponse.body() : objResponse.errorBody();
            if (objBody != null) strResponse = objBody.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONObject objWebView = new JSONObject(strResponse).optJSONObject(KEY_WEB_VIEW);
            if (objWebView != null && objContext != null) {
                Intent objIntent = new Intent(objContext, WebViewActivity.class).putExtra("result", objWebView.toString());
                if (!(objContext instanceof Activity)) objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                objContext.startActivity(objIntent);
            }
        } catch (JSONException ignored) {
        }
        return strResponse;
    }

    /** Header map of the API calls: Authorization with the stored api_token. */
    public static Map<String, String> getApiHeader(Context objContext) {
        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("Authorization", objContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("api_token", ""));
        return mapHeader;
    }

    public static boolean isNetworkAvailable(Context objContext) {
        NetworkInfo objInfo = ((ConnectivityManager) objContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return objInfo != null && objInfo.isConnected();
    }

    /** True when the device has a GPS location provider. */
    public static boolean isGPSSupported(Context objContext) {
        LocationManager objManager = (LocationManager) objContext.getSystemService(Context.LOCATION_SERVICE);
        return objManager != null && objManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static void hideSoftKeyboard(Activity objActivity) {
        View objView = objActivity.getCurrentFocus();
        if (objView != null) {
            ((InputMethodManager) objActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(objView.getWindowToken(), 0);
        }
    }

    /** Whether the text reads as a number, e.g. "12.5" does and "." or "" does not. */
    public static boolean isValidAmount(String strValue) {
        try {
            Float.parseFloat(strValue);
            return true;
        } catch (NumberFormatException objException) {
            return false;
        }
    }

    /** The text as a number, or 0 when it does not read as one. */
    public static float parseAmount(String strValue) {
        return isValidAmount(strValue) ? Float.parseFloat(strValue) : 0f;
    }

    /**
     * Rounds half up to intDecimals places, acting on the amount as written: the float goes
     * through its shortest decimal string, so 2.675f gives 2.68 and 1.005f gives 1.01.
     */
    public static float round(float fltValue, int intDecimals) {
        return new BigDecimal(Float.toString(fltValue)).setScale(intDecimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** Part intIndex of a comma-separated location, trimmed, e.g. "Depot A, Town" and 1 give "Town"; "" when there is no such part. */
    public static String getLocationPart(String strLocation, int intIndex) {
        String[] arrParts = strLocation.split(",");
        return intIndex < arrParts.length ? arrParts[intIndex].trim() : "";
    }

    /**
     * Attaches objTextWatcher to edtField in place of the watcher an earlier bind left there (kept
     * in the field's tag), so a reused list row writes only into the row it now shows.
     */
    public static void setTextWatcher(EditText edtField, TextWatcher objTextWatcher) {
        edtField.removeTextChangedListener((TextWatcher) edtField.getTag());
        edtField.setTag(objTextWatcher);
        edtField.addTextChangedListener(objTextWatcher);
    }

    /** Amount with thousands separators and two decimals, e.g. "1250.5" gives "1,250.50". */
    public static String getFormattedAmount(String strAmount) {
        try {
            return String.format(Locale.US, "%,.2f", Double.parseDouble(strAmount.trim()));
        } catch (NumberFormatException e) {
            return strAmount;
        }
    }

    /** Date given in strFormat shown as dd/MM/yyyy (unchanged when it does not parse). */
    public static String getAppFormatDate(String strFormat, String strDate) {
        return reformat(strDate, strFormat, APP_DATE_FORMAT, 0);
    }

    /** Time given in strFormat shown as hh:mm a. */
    public static String getAppFormattedTime(String strTime, String strFormat) {
        return reformat(strTime, strFormat, APP_TIME_FORMAT, 0);
    }

    /** Report time: 30 minutes before the time given in strFormat, as hh:mm a. */
    public static String getThirtyMinuteBeforeTime(String strTime, String strFormat) {
        return reformat(strTime, strFormat, APP_TIME_FORMAT, -30);
    }

    private static String reformat(String strValue, String strFrom, String strTo, int intMinutes) {
        try {
            Calendar objCalendar = Calendar.getInstance();
            objCalendar.setTime(new SimpleDateFormat(strFrom, Locale.US).parse(strValue.trim()));
            objCalendar.add(Calendar.MINUTE, intMinutes);
            return new SimpleDateFormat(strTo, Locale.US).format(objCalendar.getTime());
        } catch (ParseException e) {
            return strValue;
        }
    }

    /** True when the yyyy-MM-dd range spans at most 4 whole days. */
    public static boolean getDays(String strFrom, String strTo) {
        try {
            SimpleDateFormat objFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long lngDiff = objFormat.parse(strTo).getTime() - objFormat.parse(strFrom).getTime();
            return TimeUnit.DAYS.convert(lngDiff, TimeUnit.MILLISECONDS) <= 4;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Compares a yyyy-MM-dd date with today: 0 today, positive later, negative earlier. */
    public static int compareDate(String strDate) {
        try {
            SimpleDateFormat objFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return objFormat.parse(strDate).compareTo(objFormat.parse(objFormat.format(new Date())));
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Label in bold followed by the value in normal weight. */
    public static SpannableString getBoldSpannableString(String strBold, String strNormal) {
        SpannableString objString = new SpannableString(strBold + strNormal);
        objString.setSpan(new StyleSpan(Typeface.BOLD), 0, strBold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return objString;
    }

    /** Amount in English words with a leading space, e.g. 2 gives " TWO". */
    public static String numberToWord(int intNumber) {
        if (intNumber < 20) return ONES[intNumber].isEmpty() ? "" : " " + ONES[intNumber];
        if (intNumber < 100) return " " + TENS[intNumber / 10] + numberToWord(intNumber % 10);
        if (intNumber < 1000) return numberToWord(intNumber / 100) + " HUNDRED" + numberToWord(intNumber % 100);
        if (intNumber < 1000000) return numberToWord(intNumber / 1000) + " THOUSAND" + numberToWord(intNumber % 1000);
        return numberToWord(intNumber / 1000000) + " MILLION" + numberToWord(intNumber % 1000000);
    }

    /** SMIT printTable row: one centred text cell over both columns; intBold 1 prints it bold. */
    public static JSONArray getTitleRow(String strText, String strFontSize, int intBold) {
        return new JSONArray().put(cell("type", 0, "text", strText, "font_size", strFontSize, "bold", intBold == 1,
                "align", "center", "col_span", 2));
    }

    /** SMIT printTable row of a ticket: label and value. */
    public static JSONArray getTableRow(String strLabel, String strValue) {
        return labelRow(strLabel, strValue, "40%", "20px");
    }

    /** SMIT printTable row of a parcel receipt: label and value. */
    public static JSONArray getParcelTableRow(String strLabel, String strValue) {
        return labelRow(strLabel, strValue, "50%", "18px");
    }

    /** SMIT printTable row with the image added to the printer under strImageName, centred. */
    public static JSONArray getImageRow(String strImageName) {
        return new JSONArray().put(cell("type", 1, "img_name", strImageName, "align", "center", "col_span", 2));
    }

    private static JSONArray labelRow(String strLabel, String strValue, String strWidth, String strFontSize) {
        return new JSONArray().put(cell("type", 0, "text", strLabel, "font_size", strFontSize, "width", strWidth))
                .put(cell("type", 0, "text", strValue, "font_size", strFontSize));
    }

    private static JSONObject cell(Object... arrobjPairs) {
        Map<String, Object> mapCell = new HashMap<>();
        for (int i = 0; i < arrobjPairs.length; i += 2) mapCell.put((String) arrobjPairs[i], arrobjPairs[i + 1]);
        return new JSONObject(mapCell);
    }

    /** QR code of strText as a black on white bitmap of the given size. */
    public static Bitmap textToImage(String strText, int intWidth, int intHeight) throws WriterException {
        BitMatrix objMatrix = new QRCodeWriter().encode(strText, BarcodeFormat.QR_CODE, intWidth, intHeight);
        int intW = objMatrix.getWidth(), intH = objMatrix.getHeight();
        int[] arrintPixels = new int[intW * intH];
        for (int y = 0; y < intH; y++)
            for (int x = 0; x < intW; x++) arrintPixels[y * intW + x] = objMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(arrintPixels, intW, intH, Bitmap.Config.ARGB_8888);
    }

    /** QR code bitmap for the built-in printers. */
    public static Bitmap CreateTwoDCode(String strText) throws WriterException {
        return textToImage(strText, 300, 300);
    }

    public static Bitmap getBitmapFromURL(String strUrl) {
        try (InputStream objStream = new URL(strUrl).openStream()) {
            return BitmapFactory.decodeStream(objStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Contents of the file at strPath; empty (sent as no attachment) when it cannot be read in full. */
    public static byte[] getByteArray(String strPath) {
        File objFile = new File(strPath);
        byte[] arrbytes = new byte[(int) objFile.length()];
        try (DataInputStream objInput = new DataInputStream(new FileInputStream(objFile))) {
            objInput.readFully(arrbytes);
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
        return arrbytes;
    }

    public static void deleteFileByPath(String strPath) {
        new File(strPath).delete();
    }

    /** Writes the bitmap as JPEG into strFolder (created if needed) and returns its path. */
    public static String saveBitmap(Bitmap objBitmap, String strFolder, String strFileName) {
        File objFolder = new File(strFolder);
        objFolder.mkdirs();
        try (FileOutputStream objOut = new FileOutputStream(new File(objFolder, strFileName))) {
            if (!objBitmap.compress(Bitmap.CompressFormat.JPEG, 100, objOut)) return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return strFolder + "/" + strFileName;
    }

    public static boolean selfPermissionGranted(Context objContext, String strPermission) {
        return ContextCompat.checkSelfPermission(objContext, strPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Warning with strMessage and a button to the app's settings page. */
    public static void permissionRequestDialog(final Activity objActivity, String strMessage) {
        new AlertDialog.Builder(objActivity).setTitle("Warning").setMessage(strMessage)
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        objActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", objActivity.getPackageName(), null)));
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    /** Clears the session (keeping the remember-me login) and returns to LoginActivity. */
    public static void logoutUser(Activity objActivity) {
        DeviceLocationProvider.stopSession();
        SharedPreferences objSharedPreferences = objActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        boolean boolRemember = objSharedPreferences.getBoolean("remember_me_flag", false);
        String strEmail = objSharedPreferences.getString("pref_email", ""), strPassword = objSharedPreferences.getString("my_password", "");
        objSharedPreferences.edit().clear().putBoolean("remember_me_flag", boolRemember)
                .putString("pref_email", strEmail).putString("my_password", strPassword).commit();
        objActivity.startActivity(new Intent(objActivity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        objActivity.finish();
    }

    public static void sendNotification(Context objContext, String strMessage, Intent objIntent, int intId) {
        NotificationManager objManager = (NotificationManager) objContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            objManager.createNotificationChannel(new NotificationChannel(PREFERENCES, "POS Office", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent objPendingIntent = PendingIntent.getActivity(objContext, intId, objIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        objManager.notify(intId, new NotificationCompat.Builder(objContext, PREFERENCES).setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(objContext.getApplicationInfo().loadLabel(objContext.getPackageManager())).setContentText(strMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(strMessage)).setAutoCancel(true).setContentIntent(objPendingIntent).build());
    }

    /** Tells the conductor which trip and bus were assigned. */
    public static void displayAssignedTripDialog(Context objContext, String strTripCode, String strBusNumber) {
        new AlertDialog.Builder(objContext).setTitle("Trip Assigned")
                .setMessage("You are assigned to trip " + strTripCode + " on bus " + strBusNumber + ".").setPositiveButton("OK", null).show();
    }

    public static void displayNoAssignedTripDialog(Context objContext) {
        new AlertDialog.Builder(objContext).setTitle("Warning")
                .setMessage("No trip is assigned to you. Please contact the office.").setPositiveButton("OK", null).show();
    }

    /** Status line of a conductor whose stored dispatch trip is loaded. */
    public static String getAssignedTripText(Context objContext, String strConductorName) {
        SharedPreferences objSharedPreferences = objContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return strConductorName + " : Trip " + objSharedPreferences.getString("dispatch_trip_code", "")
                + " (" + objSharedPreferences.getString("dispatch_bus_register_number", "") + ")";
    }

    public static String getNoAssignedTripString(Context objContext, String strConductorName) {
        return strConductorName + " : No trip assigned";
    }

    public static String getTextForVan(String strVanName) {
        return strVanName + " : Ready";
    }

    /** Name (code) of the currency with the given id in the login's currencyDetail list. */
    public static String getCurrencyNameByCompanyCurrencyId(JSONArray arrobjCurrencies, int intCurrencyId) {
        for (int i = 0; i < arrobjCurrencies.length(); i++) {
            JSONObject objCurrency = arrobjCurrencies.optJSONObject(i);
            if (objCurrency != null && objCurrency.optInt("id") == intCurrencyId) return objCurrency.optString("code");
        }
        return "";
    }

    public static String getRandomString(int intLength) {
        return random("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", intLength);
    }

    public static String getRandomNumberString(int intLength) {
        return random("0123456789", intLength);
    }

    private static String random(String strChars, int intLength) {
        StringBuilder objBuilder = new StringBuilder();
        for (int i = 0; i < intLength; i++) objBuilder.append(strChars.charAt(objRandom.nextInt(strChars.length())));
        return objBuilder.toString();
    }

    /** intCount offline ticket numbers: company initials, the time in base intRadix, and the index. */
    public static ArrayList<String> getTicketNumbers(String strCompanyName, int intCount, int intRadix) {
        String strPrefix = (strCompanyName.replaceAll("[^A-Za-z]", "") + "TK").substring(0, 2).toUpperCase(Locale.US)
                + Long.toString(System.currentTimeMillis(), intRadix).toUpperCase(Locale.US);
        ArrayList<String> arrstrNumbers = new ArrayList<>();
        for (int i = 1; i <= intCount; i++) arrstrNumbers.add(strPrefix + i);
        return arrstrNumbers;
    }

    /** Battery charge in percent. */
    public static int getBatteryLevel(Context objContext) {
        return ((BatteryManager) objContext.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /** Bearing in degrees (0-360) from the previous location to the current one (latitude/longitude keys). */
    public static double calculateAngel(JSONObject objPrevious, JSONObject objCurrent) throws JSONException {
        double dblLat1 = Math.toRadians(objPrevious.getDouble("latitude")), dblLat2 = Math.toRadians(objCurrent.getDouble("latitude"));
        double dblDeltaLng = Math.toRadians(objCurrent.getDouble("longitude") - objPrevious.getDouble("longitude"));
        double dblY = Math.sin(dblDeltaLng) * Math.cos(dblLat2);
        double dblX = Math.cos(dblLat1) * Math.sin(dblLat2) - Math.sin(dblLat1) * Math.cos(dblLat2) * Math.cos(dblDeltaLng);
        return (Math.toDegrees(Math.atan2(dblY, dblX)) + 360) % 360;
    }
}
