// Stand-in for the company's REST back end: answers the paths that the app's three API
// interfaces call, from the seed data in stubs/server/data.json and what the app writes.
package com.dorrito.pos.office.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server: one HttpServer on 127.0.0.1, one handler per path (registered by the *Routes
 * classes), state in memory. Start it with {@link #start(int)}; {@link #main} runs it alone.
 */
public class StubServer {

    /** One request as the handlers see it. */
    public static class Req {
        public String strMethod, strPath, strToken, strBody;
        public Map<String, String> mapParams = new HashMap<>();
        public JSONObject objBody = new JSONObject();
        /** The user whose token the request carries, or null. */
        public JSONObject objUser;
    }

    /** Thrown by a handler to answer with another status. */
    public static class Fail extends RuntimeException {
        final int intStatus;

        public Fail(int intStatus, String strMessage) {
            super(strMessage);
            this.intStatus = intStatus;
        }
    }

    public interface Handler {
        Object handle(Req objReq) throws Exception;
    }

    /** The seed data, changed by what the app writes. */
    public final JSONObject data;
    /** api token to user. */
    public final Map<String, JSONObject> mapTokens = new HashMap<>();
    private final Map<String, Handler> mapRoutes = new HashMap<>();
    private final AtomicInteger intSequence = new AtomicInteger(1000);
    private HttpServer objServer;

    public StubServer() throws Exception {
        File objFile = new File(System.getProperty("stub.data", "stubs/server/data.json"));
        data = new JSONObject(new String(Files.readAllBytes(objFile.toPath()), StandardCharsets.UTF_8));
        AuthRoutes.register(this);
        TicketRoutes.register(this);
        DispatchRoutes.register(this);
        PassengerRoutes.register(this);
        ParcelRoutes.register(this);
        ExpenseRoutes.register(this);
        ReportRoutes.register(this);
        CashRoutes.register(this);
        BusOwnerRoutes.register(this);
        CheckInOutRoutes.register(this);
        PosRoutes.register(this);
    }

    public void route(String strMethod, String strPath, Handler objHandler) {
        mapRoutes.put(strMethod + " " + strPath.toLowerCase(), objHandler);
    }

    /** The handler registered for the path. */
    Handler handler(String strMethod, String strPath) {
        return mapRoutes.get(strMethod + " " + strPath.toLowerCase());
    }

    /** Serves the path as the registered path strAs is served. */
    void alias(String strMethod, String strPath, String strAs) {
        route(strMethod, strPath, handler(strMethod, strAs));
    }

    /** Starts on the given port (0: any free one) and returns this. */
    public StubServer start(int intPort) throws IOException {
        objServer = HttpServer.create(new InetSocketAddress("127.0.0.1", intPort), 0);
        objServer.createContext("/", this::serve);
        objServer.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + objServer.getAddress().getPort() + "/";
    }

    public void stop() {
        objServer.stop(0);
    }

    /** A new number, unique in this server's life. */
    public int next() {
        return intSequence.incrementAndGet();
    }

    /** The user of the request; a request without a known token is refused with 401. */
    public static JSONObject user(Req objReq) {
        if (objReq.objUser == null) throw new Fail(401, "Unauthorized");
        return objReq.objUser;
    }

    /** The first element of a seed array whose key has the value, or null. */
    public JSONObject find(String strArray, String strKey, Object objValue) throws JSONException {
        JSONArray arr = data.getJSONArray(strArray);
        for (int i = 0; i < arr.length(); i++) {
            if (String.valueOf(arr.getJSONObject(i).opt(strKey)).equalsIgnoreCase(String.valueOf(objValue))) return arr.getJSONObject(i);
        }
        return null;
    }

    public static JSONObject result(boolean boolSuccess, String strMessage) {
        try {
            return new JSONObject().put("isSuccess", boolSuccess).put("message", strMessage);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private synchronized void serve(HttpExchange objExchange) throws IOException {
        int intStatus = 200;
        String strOut;
        try {
            Req objReq = new Req();
            objReq.strMethod = objExchange.getRequestMethod();
            objReq.strPath = objExchange.getRequestURI().getPath().replaceFirst("^/+", "");
            objReq.strToken = objExchange.getRequestHeaders().getFirst("Authorization");
            if (objReq.strToken != null) objReq.objUser = mapTokens.get(objReq.strToken);
            parseParams(objReq, objExchange.getRequestURI().getRawQuery());
            String strBody = objReq.strBody = new String(objExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String strType = String.valueOf(objExchange.getRequestHeaders().getFirst("Content-Type"));
            if (strType.contains("json") && strBody.trim().startsWith("{")) objReq.objBody = new JSONObject(strBody);
            else if (strType.contains("form")) parseParams(objReq, strBody);
            System.out.println("Stub server: " + objReq.strMethod + " /" + objReq.strPath + " " + strBody);
            Handler objHandler = mapRoutes.get(objReq.strMethod + " " + objReq.strPath.toLowerCase());
            if (objHandler == null) throw new Fail(404, "No such path: " + objReq.strPath);
            Object objOut = objHandler.handle(objReq);
            // A page that the server asks the user to see (a notice set on the user in data.json)
            // rides on each of that user's answers.
            if (objOut instanceof JSONObject && objReq.objUser != null && objReq.objUser.has("webView"))
                objOut = new JSONObject(objOut.toString()).put("webView", objReq.objUser.getJSONObject("webView"));
            strOut = String.valueOf(objOut);
        } catch (Fail e) {
            intStatus = e.intStatus;
            strOut = result(false, e.getMessage()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            intStatus = 500;
            strOut = result(false, String.valueOf(e)).toString();
        }
        byte[] arrbyteOut = strOut.getBytes(StandardCharsets.UTF_8);
        objExchange.getResponseHeaders().set("Content-Type", "application/json");
        objExchange.sendResponseHeaders(intStatus, arrbyteOut.length);
        try (OutputStream objOut = objExchange.getResponseBody()) {
            objOut.write(arrbyteOut);
        }
    }

    private static void parseParams(Req objReq, String strQuery) {
        if (strQuery == null || strQuery.isEmpty()) return;
        for (String strPair : strQuery.split("&")) {
            String[] arrstrPair = strPair.split("=", 2);
            objReq.mapParams.put(URLDecoder.decode(arrstrPair[0], StandardCharsets.UTF_8),
                    arrstrPair.length > 1 ? URLDecoder.decode(arrstrPair[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Runs the server alone, on the port of the system property stub.port (default 8080). */
    public static void main(String[] args) throws Exception {
        StubServer objServer = new StubServer().start(Integer.getInteger("stub.port", 8080));
        System.out.println("Stub server listening at " + objServer.getBaseUrl());
    }
}
