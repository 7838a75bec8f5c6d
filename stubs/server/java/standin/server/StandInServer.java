/*
 * Stand-in for the servers the app talks to, none of which can be had here: the app's own backend
 * (ApplicationSettings.httpServer, mapsServer and the web pages; the backend also commands the
 * chargers), the card gateway's merchant pages and the gateway itself (billing: it takes no money),
 * and the nearby-places search. One JDK HTTP server on 127.0.0.1, state in memory, seeded from
 * seed.json. Start it in the same JVM with start(port) (0 for a free port), or alone with
 * `mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.server.StandInServer -Dexec.args=8080`.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;

public class StandInServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Random random = new Random();
    private final JsonObject seed;
    private final KeyPair gatewayKeys;
    private final Map<String, JsonObject> stationsByQrCode = new HashMap<>();
    private final Map<String, JsonObject> connectorsByQrCode = new HashMap<>();
    private volatile HttpServer server;

    // What the app has told the server so far.
    private final Set<String> applicationIds = new HashSet<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> verifiedNumbers = new HashSet<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> vehicles = new HashMap<>();
    private final Map<String, List<JsonObject>> ledgers = new HashMap<>();
    private final Map<String, BigDecimal> wallets = new HashMap<>();
    private final Map<Integer, JsonObject> receipts = new HashMap<>();
    private final Map<String, JsonObject> paytmOrders = new HashMap<>();
    private final Map<String, String> cardOrders = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, List<JsonObject>> history = new HashMap<>();
    private final Map<String, JsonObject> bills = new HashMap<>();
    private final Map<String, Integer> ratings = new HashMap<>();
    private final List<JsonObject> issues = new ArrayList<>();
    private long nextVehicleCode = 1;
    private int nextTransactionId = 1;

    public StandInServer() throws Exception {
        try (InputStream in = resource("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement station : seed.getAsJsonArray("stations")) {
            for (JsonElement machine : station.getAsJsonObject().getAsJsonArray("machineList")) {
                for (JsonElement connector : machine.getAsJsonObject().getAsJsonArray("machineConnectorList")) {
                    String qrCode = text(connector.getAsJsonObject(), "qrCode");
                    stationsByQrCode.put(qrCode, station.getAsJsonObject());
                    connectorsByQrCode.put(qrCode, connector.getAsJsonObject());
                }
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        gatewayKeys = generator.generateKeyPair();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + "/");
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Not synchronized: a request being handled holds the lock, and stopping waits for it to end. */
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL that each ApplicationSettings URL is put under. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The OTP last sent to this number, as the SMS would show it. */
    public synchronized String lastOtp(String mobileNumber) {
        return otps.get(mobileNumber);
    }

    public synchronized JsonObject user(String mobileNumber) {
        return users.get(mobileNumber);
    }

    /** The charging sessions running now, as remoteStartTransaction opened them. */
    public synchronized List<JsonObject> sessions() {
        return new ArrayList<>(sessions.values());
    }

    public synchronized List<JsonObject> issues() {
        return new ArrayList<>(issues);
    }

    public synchronized Map<String, Integer> ratings() {
        return new HashMap<>(ratings);
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] bodyBytes = exchange.getRequestBody().readAllBytes();
        String body = new String(bodyBytes, StandardCharsets.UTF_8);
        System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + path);
        synchronized (this) {
            if (path.startsWith("/mservice/")) {
                if (name.equals("getChargingStationImage")) {
                    image(exchange, query.get("argument-1"));
                } else if (name.equals("TransactionInvoice")) {
                    invoice(exchange, query.get("argument-1"));
                } else {
                    JsonObject request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                    api(exchange, name, request);
                }
            } else if (path.equals("/googleMaps/all")) {
                ok(exchange, stations());
            } else if (path.startsWith("/images/")) {
                image(exchange, name);
            } else if (path.equals("/maps/api/place/search/json")) {
                places(exchange, query);
            } else if (path.equals("/merchant/GetRSA.jsp")) {
                send(exchange, 200, "text/plain", Base64.getEncoder().encode(gatewayKeys.getPublic().getEncoded()));
            } else if (path.equals("/gateway/initTrans")) {
                cardTransaction(exchange, form(body));
            } else if (path.equals("/merchant/ccavResponseHandler.jsp")) {
                String status = cardOrders.getOrDefault(query.get("order_id"), "Unknown");
                html(exchange, "Order status", "Order " + query.get("order_id") + ": " + status);
            } else if (path.startsWith("/pages/")) {
                html(exchange, name, "This page stands in for " + name + ".");
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void api(HttpExchange exchange, String name, JsonObject request) throws Exception {
        JsonElement arg1 = request.get("argument-1");
        JsonObject who = arg1 != null && arg1.isJsonObject() ? arg1.getAsJsonObject() : new JsonObject();
        String mobile = arg1 != null && arg1.isJsonPrimitive() ? arg1.getAsString() : text(who, "mobileNumber");
        switch (name) {
            case "initialize": {
                String id = UUID.randomUUID().toString();
                applicationIds.add(id);
                ok(exchange, id);
                return;
            }
            case "verifyMobileNumber": {
                String otp;
                do {
                    // A resent OTP is always a new one.
                    otp = String.format("%04d", random.nextInt(10000));
                } while (otp.equals(otps.get(mobile)));
                otps.put(mobile, otp);
                verifiedNumbers.remove(mobile);
                System.out.println("SMS to " + mobile + ": your OTP is " + otp);
                ok(exchange, true);
                return;
            }
            case "verifyOTP": {
                String otp = otps.get(mobile);
                boolean right = otp != null && otp.equals(text(who, "otp"));
                if (right) {
                    verifiedNumbers.add(mobile);
                }
                ok(exchange, !right ? 0 : driver(mobile) != null ? 2 : 1);
                return;
            }
            case "register": {
                JsonObject user = new JsonObject();
                for (String key : new String[]{"firstName", "lastName", "emailId", "pin"}) {
                    user.addProperty(key, text(who, key));
                }
                user.addProperty("ev", "");
                user.addProperty("customerCode", users.size() + 1);
                users.put(mobile, user);
                ok(exchange, 1003);
                return;
            }
            case "authenticate": {
                JsonObject user = users.get(mobile);
                ok(exchange, user != null && text(user, "pin").equals(text(who, "pin")) ? 1004 : 1005);
                return;
            }
            case "getProfile": {
                JsonObject user = users.get(mobile);
                if (user == null) {
                    fail(exchange, "Unknown mobile number");
                    return;
                }
                JsonObject profile = new JsonObject();
                for (String key : new String[]{"firstName", "lastName", "emailId", "ev"}) {
                    profile.addProperty(key, text(user, key));
                }
                ok(exchange, profile);
                return;
            }
            case "updateProfile": {
                JsonObject user = users.get(mobile);
                if (user == null) {
                    ok(exchange, 1000);
                    return;
                }
                for (String key : new String[]{"firstName", "lastName", "emailId"}) {
                    user.addProperty(key, text(who, key));
                }
                ok(exchange, 1009);
                return;
            }
            case "pinChange": {
                JsonObject user = users.get(mobile);
                boolean right = user != null && text(user, "pin").equals(text(who, "oldPIN"));
                if (right) {
                    user.addProperty("pin", text(who, "newPIN"));
                }
                ok(exchange, right ? 1006 : 1005);
                return;
            }
            case "forgotPinChange": {
                JsonObject user = users.get(mobile);
                boolean allowed = user != null && verifiedNumbers.remove(mobile);
                if (allowed) {
                    user.addProperty("pin", text(who, "newPIN"));
                }
                ok(exchange, allowed ? 1006 : 1005);
                return;
            }
            case "getCustomerVehicles":
                ok(exchange, toArray(vehicles.getOrDefault(mobile, new ArrayList<>())));
                return;
            case "getCarsRegistrationNumbers": {
                JsonObject driver = driver(mobile);
                ok(exchange, driver == null ? new JsonArray() : driver.getAsJsonArray("vehicles"));
                return;
            }
            case "addCustomerVehicle":
            case "editCustomerVehicle":
            case "deleteCustomerVehicle":
                vehicle(exchange, name, mobile, request.getAsJsonObject("argument-2"));
                return;
            case "getWalletBalanceByCustomer": {
                JsonObject balance = new JsonObject();
                balance.addProperty("walletBalance", money(wallet(mobile)));
                ok(exchange, balance);
                return;
            }
            case "addAmountToLedger":
                post(mobile, text(who, "narration"), decimal(who, "amount"), true);
                receipts.put(who.get("orderId").getAsInt(), who);
                ok(exchange, 1007);
                return;
            case "addReceipt":
            case "addPartnerDriverReceipt":
                receipts.put(who.get("orderId").getAsInt(), who);
                ok(exchange, 1007);
                return;
            case "getLedger":
                ok(exchange, toArray(ledgers.getOrDefault(mobile, new ArrayList<>())));
                return;
            case "getPaytmChecksum":
                ok(exchange, paytmOrder(who));
                return;
            case "getPaytmTxnStatus":
                ok(exchange, paytmStatus(text(who, "ORDER_ID")));
                return;
            case "getMachineConnector":
                machineConnector(exchange, mobile, request.get("argument-2").getAsString());
                return;
            case "remoteStartTransaction":
                ok(exchange, startSession(who));
                return;
            case "getChargingData":
                chargingData(exchange, who);
                return;
            case "getChargingStatus":
                ok(exchange, chargingStatus(who));
                return;
            case "getHasCustomerRated": {
                JsonObject station = stationOf(request.get("argument-2").getAsString());
                ok(exchange, station != null && ratings.containsKey(mobile + "|" + text(station, "name")));
                return;
            }
            case "addCustomerRating": {
                JsonObject station = stationOf(request.get("argument-2").getAsString());
                if (station == null) {
                    fail(exchange, "Unknown charger");
                    return;
                }
                ratings.put(mobile + "|" + text(station, "name"), request.get("argument-3").getAsInt());
                ok(exchange, 1);
                return;
            }
            case "getAllTransactionHistoryByMobileNumber":
            case "getAllTransactionsByMobileNumber":
                ok(exchange, toArray(history.getOrDefault(mobile, new ArrayList<>())));
                return;
            case "generateBillPDF":
                generateBill(exchange, mobile, request.get("argument-2").getAsString(), request.get("argument-3").getAsString());
                return;
            case "getFAQs":
                ok(exchange, seed.getAsJsonArray("faqs"));
                return;
            case "getIssueCategories":
                ok(exchange, seed.getAsJsonArray("issueCategories"));
                return;
            case "reportIssue":
                issues.add(who);
                ok(exchange, 1010);
                return;
            default:
                fail(exchange, "Unknown endpoint " + name);
        }
    }

    // ---------------------------------------------------------------- vehicles

    private void vehicle(HttpExchange exchange, String name, String mobile, JsonObject vehicle) throws IOException {
        List<JsonObject> list = vehicles.computeIfAbsent(mobile, k -> new ArrayList<>());
        JsonObject user = users.get(mobile);
        if (user == null || vehicle == null) {
            ok(exchange, false);
            return;
        }
        long code = vehicle.has("code") ? vehicle.get("code").getAsLong() : 0;
        boolean removed = list.removeIf(v -> v.get("code").getAsLong() == code);
        if (name.equals("addCustomerVehicle")) {
            vehicle.addProperty("code", nextVehicleCode++);
        } else if (!removed) {
            ok(exchange, false);
            return;
        }
        if (!name.equals("deleteCustomerVehicle")) {
            vehicle.add("customerCode", user.get("customerCode"));
            list.add(vehicle);
        }
        ok(exchange, true);
    }

    private JsonObject driver(String mobile) {
        for (JsonElement driver : seed.getAsJsonArray("drivers")) {
            if (text(driver.getAsJsonObject(), "mobileNumber").equals(mobile)) {
                return driver.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- wallet and payments

    private BigDecimal wallet(String mobile) {
        return wallets.getOrDefault(mobile, BigDecimal.ZERO);
    }

    /** Books a credit or debit on the wallet and its ledger. */
    private void post(String mobile, String narration, BigDecimal amount, boolean credit) {
        BigDecimal balance = credit ? wallet(mobile).add(amount) : wallet(mobile).subtract(amount);
        wallets.put(mobile, balance);
        LocalDateTime now = LocalDateTime.now();
        JsonObject row = new JsonObject();
        row.addProperty("date", now.format(DATE));
        row.addProperty("time", now.format(TIME));
        row.addProperty("narration", narration);
        row.addProperty("creditAmount", credit ? money(amount) : "");
        row.addProperty("debitAmount", credit ? "" : money(amount));
        row.addProperty("balance", money(balance));
        ledgers.computeIfAbsent(mobile, k -> new ArrayList<>()).add(row);
    }

    private JsonObject paytmOrder(JsonObject data) throws Exception {
        String orderId = String.valueOf(1_000_000 + random.nextInt(1_000_000_000));
        JsonObject order = new JsonObject();
        order.addProperty("MID", text(data, "MID"));
        order.addProperty("ORDER_ID", orderId);
        order.addProperty("CUST_ID", "CUST" + orderId);
        order.addProperty("TXN_AMOUNT", text(data, "TXN_AMOUNT"));
        order.addProperty("CALLBACK_URL", text(data, "CALLBACK_URL") + "?ORDER_ID=" + orderId);
        TreeMap<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : order.entrySet()) {
            fields.put(entry.getKey(), entry.getValue().getAsString());
        }
        // Unlike Paytm, whose checksum is made with the merchant's key, this checksum is a plain
        // SHA-256 of the field values joined with "|" in key order, and no key goes into it.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.join("|", fields.values()).getBytes(StandardCharsets.UTF_8));
        order.addProperty("CHECKSUMHASH", Base64.getEncoder().encodeToString(digest));
        paytmOrders.put(orderId, order);
        return order;
    }

    /** The order as the gateway knows it: the stand-in took no money, so it failed. */
    private JsonObject paytmStatus(String orderId) {
        JsonObject status = new JsonObject();
        JsonObject order = paytmOrders.get(orderId);
        status.addProperty("ORDERID", orderId);
        if (order == null) {
            status.addProperty("STATUS", "TXN_FAILURE");
            status.addProperty("RESPCODE", "334");
            status.addProperty("RESPMSG", "Invalid Order ID.");
            return status;
        }
        status.addProperty("TXNAMOUNT", text(order, "TXN_AMOUNT"));
        status.addProperty("STATUS", "TXN_FAILURE");
        status.addProperty("RESPCODE", "227");
        status.addProperty("RESPMSG", "Payment failed: no money was taken for this order.");
        return status;
    }

    private void cardTransaction(HttpExchange exchange, Map<String, String> form) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, gatewayKeys.getPrivate());
        String request = new String(cipher.doFinal(Base64.getMimeDecoder().decode(form.get("enc_val"))), StandardCharsets.UTF_8);
        Map<String, String> order = form(request);
        if (order.get("amount") == null) {
            cardOrders.put(form.get("order_id"), "Failure");
        } else {
            // Billing stand-in: no card is charged, so the customer is sent back with the order aborted.
            cardOrders.put(form.get("order_id"), "Aborted");
        }
        // Every order goes straight back to its cancel_url, whatever fields it carries, and no
        // payment page is shown first. A real card gateway would put its own page in front of the
        // customer before sending them back.
        exchange.getResponseHeaders().set("Location", form.get("cancel_url") + "?order_id=" + form.get("order_id"));
        send(exchange, 302, "text/plain", new byte[0]);
    }

    // ---------------------------------------------------------------- stations and charging

    private JsonObject stationOf(String qrCode) {
        return stationsByQrCode.get(qrCode);
    }

    private JsonObject connectorOf(String qrCode) {
        return connectorsByQrCode.get(qrCode);
    }

    private String status(JsonObject connector) {
        if (connector.has("offline")) {
            return "Not Available";
        }
        for (JsonObject session : sessions.values()) {
            if (text(session, "qrCode").equals(text(connector, "qrCode"))) {
                return "Busy";
            }
        }
        return "Available";
    }

    /** The station rating: the average of the users' ratings, or the seed's while nobody rated. */
    private int rating(JsonObject station) {
        int sum = 0;
        int count = 0;
        for (Map.Entry<String, Integer> entry : ratings.entrySet()) {
            if (entry.getKey().endsWith("|" + text(station, "name"))) {
                sum += entry.getValue();
                count++;
            }
        }
        return count == 0 ? station.get("chargingStationRating").getAsInt() : Math.round((float) sum / count);
    }

    private JsonArray stations() {
        JsonArray stations = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject().deepCopy();
            station.addProperty("chargingStationRating", rating(element.getAsJsonObject()));
            for (JsonElement machine : station.getAsJsonArray("machineList")) {
                for (JsonElement c : machine.getAsJsonObject().getAsJsonArray("machineConnectorList")) {
                    JsonObject connector = c.getAsJsonObject();
                    connector.addProperty("status", status(connector));
                    connector.addProperty("isAvailable", status(connector).equals("Available"));
                    connector.remove("offline");
                }
            }
            stations.add(station);
        }
        return stations;
    }

    private void machineConnector(HttpExchange exchange, String mobile, String qrCode) throws IOException {
        JsonObject connector = connectorOf(qrCode);
        if (connector == null) {
            ok(exchange, JsonNull.INSTANCE);
            return;
        }
        JsonObject station = stationOf(qrCode);
        JsonObject result = new JsonObject();
        result.addProperty("qrCode", qrCode);
        result.addProperty("walletBalance", money(wallet(mobile)));
        result.addProperty("chargingStationTotalRating", rating(station));
        result.addProperty("chargingStationType", text(station, "chargingStationType"));
        for (String key : new String[]{"currentType", "rate", "connectorCode", "rating", "connectorType"}) {
            result.addProperty(key, text(connector, key));
        }
        ok(exchange, result);
    }

    private boolean startSession(JsonObject transaction) {
        String qrCode = text(transaction, "qrCode");
        JsonObject connector = connectorOf(qrCode);
        if (connector == null || !status(connector).equals("Available") || !transaction.has("kwhQuantity")) {
            return false;
        }
        JsonObject session = transaction.deepCopy();
        session.addProperty("delivered", 0);
        session.addProperty("start", LocalDateTime.now().toString());
        sessions.put(text(transaction, "applicationId") + "|" + qrCode, session);
        return true;
    }

    private void chargingData(HttpExchange exchange, JsonObject charger) throws IOException {
        JsonObject session = sessions.get(text(charger, "applicationId") + "|" + text(charger, "qrCode"));
        if (session == null) {
            ok(exchange, JsonNull.INSTANCE);
            return;
        }
        // Each poll delivers a third of the energy ordered.
        BigDecimal ordered = decimal(session, "kwhQuantity");
        BigDecimal delivered = decimal(session, "delivered").add(ordered.divide(BigDecimal.valueOf(3), 4, RoundingMode.UP)).min(ordered);
        session.addProperty("delivered", delivered);
        JsonObject data = new JsonObject();
        data.addProperty("kwhQuantity", delivered.setScale(2, RoundingMode.HALF_UP) + " kWh");
        data.addProperty("soc", String.valueOf(40 + delivered.multiply(BigDecimal.valueOf(60)).divide(ordered, 0, RoundingMode.DOWN).intValue()));
        ok(exchange, data);
    }

    private String chargingStatus(JsonObject charger) {
        String key = text(charger, "applicationId") + "|" + text(charger, "qrCode");
        JsonObject session = sessions.get(key);
        if (session == null) {
            return "AVAILABLE";
        }
        if (decimal(session, "delivered").compareTo(decimal(session, "kwhQuantity")) < 0) {
            return "CHARGING";
        }
        sessions.remove(key);
        finish(session);
        return "AVAILABLE";
    }

    /** The finished session goes into the user's history; where no receipt paid it, the wallet pays. */
    private void finish(JsonObject session) {
        String mobile = text(session, "mobileNumber");
        JsonObject connector = connectorOf(text(session, "qrCode"));
        BigDecimal energy = decimal(session, "delivered");
        BigDecimal amount = energy.multiply(decimal(connector, "rate")).setScale(2, RoundingMode.HALF_UP);
        LocalDateTime start = LocalDateTime.parse(text(session, "start"));
        JsonObject row = new JsonObject();
        row.addProperty("transactionId", nextTransactionId++);
        row.addProperty("transactionDate", start.format(DATE));
        row.addProperty("transactionTime", start.format(TIME));
        row.addProperty("kwhChargedQuantity", energy.setScale(2, RoundingMode.HALF_UP));
        row.addProperty("netAmount", amount);
        row.addProperty("chargingConnectorName", text(connector, "connectorType"));
        row.addProperty("transactionStopTime", LocalDateTime.now().format(TIME));
        JsonObject station = stationOf(text(session, "qrCode"));
        row.addProperty("address", text(station, "name") + ", " + text(station, "locality") + ", " + text(station, "city"));
        history.computeIfAbsent(mobile, k -> new ArrayList<>()).add(row);
        if (!receipts.containsKey(session.get("orderId").getAsInt())) {
            post(mobile, "Charging at " + text(station, "name"), amount, false);
        }
    }

    private void generateBill(HttpExchange exchange, String mobile, String date, String time) throws IOException {
        for (JsonObject row : history.getOrDefault(mobile, new ArrayList<>())) {
            if (text(row, "transactionDate").equals(date) && text(row, "transactionTime").equals(time)) {
                String fileName = "bill-" + row.get("transactionId").getAsInt() + ".pdf";
                bills.put(fileName, row);
                ok(exchange, fileName);
                return;
            }
        }
        fail(exchange, "No transaction at " + date + " " + time);
    }

    private void invoice(HttpExchange exchange, String fileName) throws IOException {
        JsonObject row = bills.get(fileName);
        if (row == null) {
            send(exchange, 404, "text/plain", "No such bill".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = "Bill " + text(row, "transactionId") + ": " + text(row, "kwhChargedQuantity") + " kWh, Rs "
                + text(row, "netAmount") + ", " + text(row, "transactionDate") + " " + text(row, "transactionTime");
        send(exchange, 200, "application/pdf", pdf(text.replace("(", "").replace(")", "")));
    }

    /** A one-page PDF with one line of text. */
    static byte[] pdf(String line) {
        String content = "BT /F1 12 Tf 40 780 Td (" + line + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- places and images

    private void places(HttpExchange exchange, Map<String, String> query) throws IOException {
        String[] location = query.get("location").split(",");
        double lat = Double.parseDouble(location[0]);
        double lng = Double.parseDouble(location[1]);
        double radius = Double.parseDouble(query.getOrDefault("radius", "500"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            double distance = metres(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (distance <= radius) {
                // Each result carries only a name, an icon URL and geometry.location. Google's
                // Places search results also carry fields such as place_id and vicinity, so app
                // code that reads those fields gets nothing from this server.
                JsonObject result = new JsonObject();
                result.addProperty("name", text(place, "name"));
                result.addProperty("icon", baseUrl() + "images/" + text(place, "icon"));
                JsonObject point = new JsonObject();
                point.add("lat", place.get("lat"));
                point.add("lng", place.get("lng"));
                JsonObject geometry = new JsonObject();
                geometry.add("location", point);
                result.add("geometry", geometry);
                result.addProperty("distance", distance);
                found.add(result);
            }
        }
        found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        found.forEach(result -> result.remove("distance"));
        JsonObject answer = new JsonObject();
        answer.add("results", toArray(found));
        answer.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        InputStream in = name == null || name.contains("/") ? null : getClass().getClassLoader().getResourceAsStream("images/" + name);
        if (in == null) {
            send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream image = in) {
            send(exchange, 200, "image/png", image.readAllBytes());
        }
    }

    // ---------------------------------------------------------------- helpers

    private static InputStream resource(String name) throws IOException {
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Missing resource " + name);
        }
        return in;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static BigDecimal decimal(JsonObject object, String key) {
        return object.get(key).getAsBigDecimal();
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private void ok(HttpExchange exchange, Object result) throws IOException {
        JsonElement value = result instanceof JsonElement ? (JsonElement) result : new Gson().toJsonTree(result);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.addProperty("isResultNull", value.isJsonNull());
        envelope.addProperty("isException", false);
        envelope.add("exception", JsonNull.INSTANCE);
        envelope.add("result", value);
        json(exchange, envelope);
    }

    private void fail(HttpExchange exchange, String message) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", false);
        envelope.addProperty("isResultNull", true);
        envelope.addProperty("isException", true);
        envelope.addProperty("exception", message);
        envelope.add("result", JsonNull.INSTANCE);
        json(exchange, envelope);
    }

    private void json(HttpExchange exchange, JsonObject envelope) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().newBuilder().serializeNulls().create()
                .toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private void html(HttpExchange exchange, String title, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
