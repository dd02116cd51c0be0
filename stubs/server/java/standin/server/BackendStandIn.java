// Backend stand-in: the app's own server cannot be had, so this small HTTP server (the JDK's
// com.sun.net.httpserver with Jackson) answers every endpoint of DryvServices with real work on
// in-memory state, started from one seed file (standin/server/seed.json on the class path).
// JSON names are the ones the app's models declare. It runs in-process for tests (start/stop)
// and by itself: java standin.server.BackendStandIn PORT [--min-version X] [--seed FILE]
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {

    //MARK: Records kept in memory
    static final class UserRec { int id; String email, salt, passwordHash, firstName, lastName, phone, mpId, referralCode; }
    static final class TokenRec { int userId; long expiresAt; TokenRec(int u, long e) { userId = u; expiresAt = e; } }
    static final class AddressRec { int id; String name, street, street2, city, state, zip, timezone, placeId; Double lat, lng; List<String> handoffs = new ArrayList<>(); boolean served; }
    static final class BankRec { int id; String name; AddressRec address; List<LockerRec> lockers = new ArrayList<>(); }
    static final class LockerRec { int id; String name; BankRec bank; boolean occupied; }
    static final class LocationRec { int id, userId; AddressRec address; String type, name, notes; }
    static final class SlotRec { String id, feeName, pickupSlotId; boolean pickup; LocationRec location; Integer orderId; ZonedDateTime start, end, readyAt, deliverableAt; int fee; List<Integer> services; }
    static final class TripRec { int id; ZonedDateTime start, end, arrival; String status = "SCHEDULED"; }
    static final class ExchangeRec { int id; OrderRec order; String type, status = "PENDING", locationType, notes; LocationRec location; LockerRec locker; TripRec trip; SlotRec slot; ZonedDateTime created; }
    static final class OrderRec { int id; UserRec user; String status; List<Integer> services; ObjectNode promo; ExchangeRec pickup, delivery; ArrayNode notes; ZonedDateTime created, readyAt, deliverableAt; }
    static final class CardRec { int id, userId; String brand, last4; boolean isDefault; }
    static final class PinRec { String phone, pin; long expiresAt; }

    /** A refused request: the status and message go back to the app as {"message", "status_code"} plus any fields. */
    static final class ApiError extends RuntimeException {
        final int status; final ObjectNode fields = JsonNodeFactory.instance.objectNode();
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    /** One parsed request; args holds the path segments matched by "*". */
    static final class Req {
        String method, contentType, bearer; String[] path; byte[] body; JsonNode json;
        Map<String, List<String>> query = new HashMap<>(); List<String> args = new ArrayList<>();
    }

    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Set<String> CLOSED = new HashSet<>(Arrays.asList("PICKUP CANCELED", "DELIVERY CANCELED", "DELIVERED", "NONE"));
    private static final long ACCESS_TTL = 3600_000L, REFRESH_TTL = 30L * 24 * 3600_000L, PIN_TTL = 600_000L;

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();
    private HttpServer server;
    private ExecutorService executor;
    /** Photo uploads pass it one at a time; holdUploadsWhile keeps it shut. */
    private final Semaphore uploadGate = new Semaphore(1);
    private boolean verbose;
    private volatile String minimumAppVersion = "1.0.0";

    // Catalogue read from the seed
    private final JsonNode seed, cleaner, priceCategories;
    private final Map<Integer, JsonNode> cleaningTypes = new LinkedHashMap<>(), instructionCategories = new HashMap<>();
    private final Map<String, ObjectNode> promotions = new HashMap<>();
    private final List<String> areaZips = new ArrayList<>();
    private final int open, close, leadMinutes;

    // State
    private final Map<Integer, UserRec> users = new LinkedHashMap<>();
    private final Map<String, TokenRec> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<Integer, AddressRec> addresses = new LinkedHashMap<>();
    private final Map<Integer, BankRec> banks = new LinkedHashMap<>();
    private final Map<Integer, LockerRec> lockers = new HashMap<>();
    private final Map<Integer, LocationRec> locations = new LinkedHashMap<>();
    /** By "user address type": the location that the locations endpoint last answered with. */
    private final Map<String, LocationRec> lastLocations = new HashMap<>();
    private final Map<String, SlotRec> slots = new HashMap<>();
    private final Map<Integer, OrderRec> orders = new LinkedHashMap<>();
    private final Map<Integer, ExchangeRec> exchanges = new HashMap<>();
    private final Map<Integer, CardRec> cards = new LinkedHashMap<>();
    private final Set<String> usedCardTokens = new HashSet<>(), promoUses = new HashSet<>(), subscriptions = new HashSet<>();
    private final Map<Integer, PinRec> pendingPins = new HashMap<>();
    private final Map<String, String> smsOutbox = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<ObjectNode> tickets = new ArrayList<>();
    private int nextUser = 1, nextAddress, nextLocation = 1, nextOrder = 1001, nextExchange = 1, nextTrip = 1, nextCard = 1, nextUpload = 1;

    public BackendStandIn() {
        this(loadSeed(null));
    }

    public BackendStandIn(JsonNode seed) {
        this.seed = seed;
        cleaner = seed.get("cleaner");
        priceCategories = seed.get("price_categories");
        JsonNode hours = seed.get("service_hours");
        open = hours.get("open").asInt();
        close = hours.get("close").asInt();
        leadMinutes = hours.get("lead_minutes").asInt();
        for (JsonNode zip : seed.path("service_area").path("zips")) areaZips.add(zip.asText());
        for (JsonNode type : seed.get("cleaning_types")) {
            cleaningTypes.put(type.get("id").asInt(), type);
            for (JsonNode category : type.get("instructions")) instructionCategories.put(category.get("id").asInt(), category);
        }
        for (JsonNode promo : seed.get("promotions")) promotions.put(promo.get("code").asText().toUpperCase(Locale.US), (ObjectNode) promo.deepCopy());
        for (JsonNode a : seed.get("addresses")) {
            AddressRec rec = newAddress(a.get("address").asText(), a.path("address2").asText(null), a.get("city").asText(), a.get("state").asText(), a.get("zip").asText());
            rec.id = a.get("id").asInt();
            rec.name = a.get("name").asText();
            rec.lat = a.get("latitude").asDouble();
            rec.lng = a.get("longitude").asDouble();
            rec.placeId = a.path("place_id").asText(null);
            rec.handoffs.clear();
            for (JsonNode h : a.get("handoffs")) rec.handoffs.add(h.asText());
            addresses.put(rec.id, rec);
            nextAddress = Math.max(nextAddress, rec.id + 1);
        }
        int lockerId = 1;
        for (JsonNode b : seed.get("locker_banks")) {
            BankRec bank = new BankRec();
            bank.id = b.get("id").asInt();
            bank.name = b.get("name").asText();
            bank.address = addresses.get(b.get("address_id").asInt());
            for (JsonNode name : b.get("lockers")) {
                LockerRec locker = new LockerRec();
                locker.id = lockerId++;
                locker.name = name.asText();
                locker.bank = bank;
                bank.lockers.add(locker);
                lockers.put(locker.id, locker);
            }
            banks.put(bank.id, bank);
        }
        for (JsonNode u : seed.get("users")) {
            UserRec user = createUser(u);
            user.phone = u.path("phone").asText(null);
            for (JsonNode token : u.path("cards")) addCard(user, token.asText());
        }
    }

    //MARK: Life cycle and test hooks

    /** Starts listening on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void setMinimumAppVersion(String version) {
        minimumAppVersion = version;
    }

    /** Every access token handed out so far stops working; refresh tokens still work. */
    public void expireAccessTokens() {
        synchronized (lock) { for (TokenRec token : accessTokens.values()) token.expiresAt = 0; }
    }

    /** Every refresh token handed out so far stops working, so the next refresh fails. */
    public void expireRefreshTokens() {
        synchronized (lock) { for (TokenRec token : refreshTokens.values()) token.expiresAt = 0; }
    }

    /** Photo uploads stay unanswered (still under way) while the steps run, and answer after. */
    public void holdUploadsWhile(Runnable steps) {
        uploadGate.acquireUninterruptibly();
        try {
            steps.run();
        } finally {
            uploadGate.release();
        }
    }

    /** The SMS stand-in's outbox: the last PIN sent to this 10-digit number, or null. */
    public String lastPinSentTo(String phoneNumber) {
        synchronized (lock) { return smsOutbox.get(digits(phoneNumber)); }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: BackendStandIn PORT [--min-version X] [--seed FILE]");
            System.exit(2);
        }
        String seedPath = null, minVersion = null;
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (args[i].equals("--min-version")) minVersion = args[i + 1];
            else if (args[i].equals("--seed")) seedPath = args[i + 1];
        }
        BackendStandIn standIn = new BackendStandIn(loadSeed(seedPath));
        if (minVersion != null) standIn.setMinimumAppVersion(minVersion);
        standIn.verbose = true;
        int port = standIn.start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/ (minimum app version " + standIn.minimumAppVersion + ")");
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(done::countDown));
        done.await();
    }

    static JsonNode loadSeed(String path) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            if (path != null) return mapper.readTree(new File(path));
            InputStream in = BackendStandIn.class.getResourceAsStream("/standin/server/seed.json");
            if (in != null) try (InputStream s = in) { return mapper.readTree(s); }
            File file = new File("stubs/server/resources/standin/server/seed.json");
            if (file.exists()) return mapper.readTree(file);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the seed file", e);
        }
        throw new IllegalStateException("No seed file: standin/server/seed.json is not on the class path");
    }

    private void log(String line) {
        System.out.println("[backend] " + line);
    }

    //MARK: HTTP plumbing
    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonNode reply;
        try {
            Req req = parse(exchange);
            if (at(req, "POST", "v4/support/uploads")) {
                uploadGate.acquireUninterruptibly();
                uploadGate.release();
            }
            synchronized (lock) { reply = route(req); }
            status = reply == null ? 204 : (reply.has("__status") ? ((ObjectNode) reply).remove("__status").asInt() : 200);
        } catch (ApiError e) {
            status = e.status;
            reply = nodes.objectNode().put("message", e.getMessage()).put("status_code", e.status).setAll(e.fields);
        } catch (RuntimeException e) {
            status = 500;
            reply = nodes.objectNode().put("message", "Server error: " + e).put("status_code", 500);
            log("500 on " + exchange.getRequestURI() + ": " + e);
        }
        if (verbose) log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        if (status == 401) exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        if (reply == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = mapper.writeValueAsBytes(reply.has("__list") ? reply.get("__list") : reply);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        }
        exchange.close();
    }

    private Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        req.path = path.replaceAll("^/+|/+$", "").split("/");
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                req.query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        req.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        List<String> auth = exchange.getRequestHeaders().get("Authorization");
        if (auth != null && !auth.isEmpty()) {
            String last = auth.get(auth.size() - 1);
            if (last.startsWith("Bearer ")) req.bearer = last.substring(7).trim();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        req.body = body.toByteArray();
        return req;
    }

    private static boolean at(Req req, String method, String pattern) {
        String[] parts = pattern.split("/");
        if (!req.method.equals(method) || parts.length != req.path.length) return false;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("*")) args.add(req.path[i]);
            else if (!parts[i].equals(req.path[i])) return false;
        }
        req.args = args;
        return true;
    }

    private JsonNode body(Req req) {
        if (req.json == null) {
            try {
                req.json = req.body.length == 0 ? nodes.objectNode() : mapper.readTree(req.body);
            } catch (IOException e) {
                throw new ApiError(400, "The body is not valid JSON");
            }
        }
        return req.json;
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    private static String param(Req req, String name) {
        List<String> values = req.query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private ObjectNode created(ObjectNode node) {
        return node.put("__status", 201);
    }

    private ObjectNode list(ArrayNode array) {
        ObjectNode wrapper = nodes.objectNode();
        wrapper.set("__list", array);
        return wrapper;
    }

    private static int intArg(String value, String what) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiError(404, "No such " + what + ": " + value);
        }
    }

    //MARK: Routes
    private JsonNode route(Req r) {
        if (at(r, "GET", "v4/upgrade-check")) return upgradeCheck();
        if (at(r, "POST", "v4/oauth/access-token")) return accessToken(body(r));
        if (at(r, "POST", "v4/auth/password/email")) return passwordReset(body(r));
        if (at(r, "POST", "v4/users")) return created(userJson(register(body(r))));
        if (at(r, "GET", "v4/users/~")) return userJson(auth(r));
        if (at(r, "PATCH", "v4/users/*")) return updateUser(self(r), body(r));
        if (at(r, "POST", "v4/users/*/phone-numbers")) return sendPin(self(r), body(r));
        if (at(r, "POST", "v4/users/*/phone-numbers/verify")) return verifyPin(self(r), body(r));
        if (at(r, "POST", "v4/users/*/locations")) return getOrCreateLocation(self(r), body(r));
        if (at(r, "GET", "v4/users/*/orders")) return userOrders(self(r), r);
        if (at(r, "GET", "v4/users/*/credit-cards")) return listCards(self(r));
        if (at(r, "POST", "v4/users/*/credit-cards")) return created(cardJson(addCard(self(r), text(body(r), "token"))));
        if (at(r, "DELETE", "v4/users/*/credit-cards/*")) return deleteCard(self(r), r.args.get(1));
        if (at(r, "GET", "v4/addresses/query")) return addressJson(notTerminated(queryAddress(r)));
        if (at(r, "GET", "v4/addresses/*/locker-banks")) return addressLockerBanks(address(r.args.get(0)));
        if (at(r, "GET", "v4/addresses/*/categories")) return list(address(r.args.get(0)).served ? priceCategories.deepCopy() : nodes.arrayNode());
        if (at(r, "GET", "v4/addresses/*/exchange-types")) return exchangeTypes(address(r.args.get(0)), services(r.query.get("cleaning_types")));
        if (at(r, "GET", "v4/addresses/*/suggested-slots")) return suggestedSlots(auth(r), address(r.args.get(0)), r);
        if (at(r, "POST", "v4/addresses/*/service-subscriptions")) return subscribe(address(r.args.get(0)), body(r));
        if (at(r, "GET", "v4/locker-banks")) return lockerBanksAround(r);
        if (at(r, "GET", "v4/locker-banks/*/lockers")) return bankLockers(r.args.get(0));
        if (at(r, "POST", "v4/lockers/*/orders")) return created(orderJson(lockerOrder(auth(r), r.args.get(0), body(r))));
        if (at(r, "GET", "v4/promotions/*")) return promotion(r.args.get(0));
        if (at(r, "POST", "v4/support/tickets")) return supportTicket(auth(r), body(r));
        if (at(r, "POST", "v4/support/uploads")) return upload(auth(r), r);
        if (at(r, "PATCH", "v4/exchanges/*")) return patchExchange(auth(r), r.args.get(0), body(r));
        if (at(r, "POST", "v4/orders/*/exchanges")) return created(exchangeJson(createExchange(order(auth(r), r.args.get(0)), body(r))));
        if (at(r, "POST", "v4.1/orders")) return created(orderJson(residentialOrder(auth(r), body(r))));
        if (at(r, "GET", "v4.1/orders/*/exchange-start-times")) return rescheduleStartTimes(order(auth(r), r.args.get(0)), r);
        if (at(r, "GET", "v4.1/orders/*/delivery-slots")) return rescheduleSlots(order(auth(r), r.args.get(0)), r);
        if (at(r, "POST", "v4.1/orders/*/deliveries/reschedule")) return created(exchangeJson(reschedule(order(auth(r), r.args.get(0)), body(r))));
        if (at(r, "GET", "v4.1/residences/*/exchange-start-times")) return startTimes(location(auth(r), r.args.get(0), "RESIDENTIAL"), r);
        if (at(r, "GET", "v4.1/residences/*/pickup-slots")) return pickupSlots(location(auth(r), r.args.get(0), "RESIDENTIAL"), r);
        if (at(r, "GET", "v4.1/residences/*/delivery-slots")) return deliverySlots(location(auth(r), r.args.get(0), "RESIDENTIAL"), r);
        if (at(r, "GET", "v4.1/doormen/*/pickup-slots")) return pickupSlots(location(auth(r), r.args.get(0), "DOORMAN"), r);
        if (at(r, "GET", "v4.1/doormen/*/delivery-slots")) return deliverySlots(location(auth(r), r.args.get(0), "DOORMAN"), r);
        throw new ApiError(404, "No route for " + r.method + " /" + String.join("/", r.path));
    }

    //MARK: Upgrade check
    private ObjectNode upgradeCheck() {
        return nodes.objectNode()
            .put("minimum_app_version", minimumAppVersion)
            .put("message", "This version of DRYV is no longer supported. Please update to version " + minimumAppVersion + " or later to keep ordering.")
            .put("app_store_url", "https://laundry-service.example/android");
    }

    //MARK: Accounts and tokens
    private ObjectNode accessToken(JsonNode body) {
        String grant = text(body, "grant_type");
        UserRec user;
        if ("password".equals(grant)) {
            user = userByEmail(text(body, "username"));
            if (user == null || text(body, "password") == null || !hash(user.salt, text(body, "password")).equals(user.passwordHash)) {
                throw new ApiError(401, "The user credentials were incorrect.");
            }
        } else if ("refresh_token".equals(grant)) {
            TokenRec refresh = refreshTokens.remove(String.valueOf(text(body, "refresh_token")));
            if (refresh == null || refresh.expiresAt < System.currentTimeMillis()) throw new ApiError(401, "The refresh token is invalid.");
            user = users.get(refresh.userId);
        } else {
            throw new ApiError(400, "Unsupported grant_type: " + grant);
        }
        String access = newToken(), refresh = newToken();
        accessTokens.put(access, new TokenRec(user.id, System.currentTimeMillis() + ACCESS_TTL));
        refreshTokens.put(refresh, new TokenRec(user.id, System.currentTimeMillis() + REFRESH_TTL));
        return nodes.objectNode().put("access_token", access).put("refresh_token", refresh)
            .put("token_type", "Bearer").put("expires_in", ACCESS_TTL / 1000);
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        return token.toString();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private UserRec auth(Req req) {
        TokenRec token = req.bearer == null ? null : accessTokens.get(req.bearer);
        if (token == null || token.expiresAt < System.currentTimeMillis()) throw new ApiError(401, "Unauthenticated.");
        return users.get(token.userId);
    }

    /** The signed-in user, who must be the user named in the path ("~" or the own id). */
    private UserRec self(Req req) {
        UserRec user = auth(req);
        String id = req.args.get(0);
        if (!id.equals("~") && !id.equals(String.valueOf(user.id))) throw new ApiError(403, "This is not your account.");
        return user;
    }

    private UserRec userByEmail(String email) {
        for (UserRec user : users.values()) if (email != null && user.email.equalsIgnoreCase(email.trim())) return user;
        return null;
    }

    private UserRec register(JsonNode body) {
        String email = text(body, "email");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) throw new ApiError(422, "The email must be a valid email address.");
        if (userByEmail(email) != null) throw new ApiError(422, "The email has already been taken.");
        if (text(body, "password") == null || text(body, "password").length() < 6) throw new ApiError(422, "The password must be at least 6 characters.");
        if (isBlank(text(body, "first_name")) || isBlank(text(body, "last_name"))) throw new ApiError(422, "The first and last name are required.");
        UserRec user = createUser(body);
        log("registered user " + user.id + " <" + user.email + ">");
        return user;
    }

    private UserRec createUser(JsonNode body) {
        UserRec user = new UserRec();
        user.id = nextUser++;
        user.email = text(body, "email").trim();
        user.salt = newToken().substring(0, 8);
        user.passwordHash = hash(user.salt, text(body, "password"));
        user.firstName = text(body, "first_name").trim();
        user.lastName = text(body, "last_name").trim();
        user.mpId = text(body, "mp_id");
        String letters = user.firstName.toUpperCase(Locale.US).replaceAll("[^A-Z]", "");
        user.referralCode = letters.substring(0, Math.min(5, letters.length())) + (100 + user.id);
        users.put(user.id, user);
        return user;
    }

    private ObjectNode userJson(UserRec user) {
        return nodes.objectNode().put("id", user.id).put("email", user.email)
            .put("first_name", user.firstName).put("last_name", user.lastName).put("phone", user.phone)
            .put("mp_id", user.mpId).put("referral_code", user.referralCode)
            .put("referral_value", seed.path("referral_value").asText());
    }

    /** Partial update of names and password. The phone changes only through PIN verification, so any other phone value is left as it is. */
    private ObjectNode updateUser(UserRec user, JsonNode body) {
        if (body.has("first_name") && isBlank(text(body, "first_name"))) throw new ApiError(422, "The first name cannot be blank.");
        if (body.has("last_name") && isBlank(text(body, "last_name"))) throw new ApiError(422, "The last name cannot be blank.");
        String password = text(body, "password");
        if (password != null && password.length() < 6) throw new ApiError(422, "The password must be at least 6 characters.");
        if (body.has("first_name")) user.firstName = text(body, "first_name").trim();
        if (body.has("last_name")) user.lastName = text(body, "last_name").trim();
        if (password != null) user.passwordHash = hash(user.salt, password);
        return userJson(user);
    }

    private ObjectNode passwordReset(JsonNode body) {
        UserRec user = userByEmail(text(body, "email"));
        if (user == null) throw new ApiError(422, "We can't find a user with that e-mail address.");
        // Nothing is e-mailed here: the reset link, with a fresh random token that is never
        // stored, goes only to the server log, though the reply tells the app it was e-mailed.
        log("password reset link for <" + user.email + ">: https://laundry-service.example/password/reset/" + newToken());
        return nodes.objectNode().put("message", "We have e-mailed your password reset link!");
    }

    //MARK: Phone PIN (the SMS goes to the server log)
    private static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.length() == 11 && d.startsWith("1") ? d.substring(1) : d;
    }

    private JsonNode sendPin(UserRec user, JsonNode body) {
        String phone = digits(text(body, "phone_number"));
        if (phone.length() != 10) throw new ApiError(422, "The phone number must have 10 digits.");
        for (UserRec other : users.values()) if (other != user && phone.equals(other.phone)) throw new ApiError(422, "This phone number is already in use.");
        PinRec pin = new PinRec();
        pin.phone = phone;
        pin.pin = String.format("%06d", random.nextInt(1_000_000));
        pin.expiresAt = System.currentTimeMillis() + PIN_TTL;
        pendingPins.put(user.id, pin);
        smsOutbox.put(phone, pin.pin);
        log("SMS to " + phone + ": Your verification PIN is " + pin.pin);
        return null;
    }

    private JsonNode verifyPin(UserRec user, JsonNode body) {
        PinRec pin = pendingPins.get(user.id);
        if (pin == null || pin.expiresAt < System.currentTimeMillis() || !pin.phone.equals(digits(text(body, "phone_number")))
            || !pin.pin.equals(text(body, "token"))) {
            throw new ApiError(422, "The PIN is incorrect or has expired.");
        }
        pendingPins.remove(user.id);
        user.phone = pin.phone;
        return null;
    }

    //MARK: Cards (tokens come from the card-token stand-in: tok_<brand>_<last4>_<serial>)
    private CardRec addCard(UserRec user, String token) {
        int serial = token == null ? -1 : token.lastIndexOf('_');
        int last4 = serial < 0 ? -1 : token.lastIndexOf('_', serial - 1);
        if (token == null || !token.startsWith("tok_") || last4 <= 4 || serial == token.length() - 1
            || !token.substring(last4 + 1, serial).matches("\\d{4}")) {
            throw new ApiError(422, "The card token is invalid.");
        }
        if (!usedCardTokens.add(token)) throw new ApiError(422, "The card token was already used.");
        CardRec card = new CardRec();
        card.id = nextCard++;
        card.userId = user.id;
        card.brand = token.substring(4, last4);
        card.last4 = token.substring(last4 + 1, serial);
        card.isDefault = userCards(user).isEmpty();
        cards.put(card.id, card);
        return card;
    }

    private List<CardRec> userCards(UserRec user) {
        List<CardRec> list = new ArrayList<>();
        for (CardRec card : cards.values()) if (card.userId == user.id) list.add(card);
        return list;
    }

    private ObjectNode cardJson(CardRec card) {
        return nodes.objectNode().put("id", card.id).put("type", card.brand).put("last4", card.last4).put("is_default", card.isDefault);
    }

    private ObjectNode listCards(UserRec user) {
        ArrayNode list = nodes.arrayNode();
        for (CardRec card : userCards(user)) list.add(cardJson(card));
        return list(list);
    }

    private JsonNode deleteCard(UserRec user, String cardId) {
        CardRec card = cards.get(intArg(cardId, "card"));
        if (card == null || card.userId != user.id) throw new ApiError(404, "No such card: " + cardId);
        List<CardRec> own = userCards(user);
        if (own.size() == 1) throw new ApiError(422, "You cannot delete your only card. Add another card first.");
        cards.remove(card.id);
        if (card.isDefault) {
            own.remove(card);
            own.get(0).isDefault = true;
        }
        return null;
    }

    //MARK: Addresses, service area and locker banks
    private AddressRec newAddress(String street, String street2, String city, String state, String zip) {
        AddressRec rec = new AddressRec();
        rec.name = rec.street = street;
        rec.street2 = street2;
        rec.city = city;
        rec.state = state;
        rec.zip = zip.substring(0, 5);
        rec.served = areaZips.contains(rec.zip);
        rec.timezone = seed.path("service_area").path("timezone").asText();
        if (rec.served) {
            rec.lat = seed.path("service_area").path("latitude").asDouble();
            rec.lng = seed.path("service_area").path("longitude").asDouble();
            rec.handoffs.addAll(Arrays.asList("RESIDENTIAL", "DOORMAN", "LOCKER"));
        }
        return rec;
    }

    private static String streetKey(String street) {
        String s = " " + street.split(",")[0].toLowerCase(Locale.US).replaceAll("[^a-z0-9 ]", " ") + " ";
        s = s.replace(" street ", " st ").replace(" avenue ", " ave ").replace(" road ", " rd ");
        return s.replaceAll("\\s+", " ").trim();
    }

    private AddressRec queryAddress(Req req) {
        String placeId = param(req, "place_id");
        if (placeId != null) {
            for (AddressRec a : addresses.values()) if (placeId.equals(a.placeId)) return a;
            throw new ApiError(400, "The place id cannot be resolved to an address: " + placeId);
        }
        String street = param(req, "address"), city = param(req, "city"), state = param(req, "state"), zip = param(req, "zip");
        if (isBlank(street) || isBlank(city) || isBlank(state) || zip == null || !zip.trim().matches("\\d{5}(-\\d{4})?")) {
            throw new ApiError(400, "The address cannot be parsed: address, city, state and a 5-digit zip are required.");
        }
        for (AddressRec a : addresses.values()) {
            if (a.zip.equals(zip.trim().substring(0, 5)) && streetKey(a.street).equals(streetKey(street))) return a;
        }
        AddressRec rec = newAddress(street.split(",")[0].trim(), null, city.trim(), state.trim(), zip.trim());
        rec.id = nextAddress++;
        addresses.put(rec.id, rec);
        return rec;
    }

    /** An address in the terminated area is refused with 410, its termination text and links. */
    private AddressRec notTerminated(AddressRec a) {
        JsonNode area = seed.path("terminated_area");
        if (!area.path("zips").toString().contains("\"" + a.zip + "\"")) return a;
        ApiError gone = new ApiError(410, "Service in " + area.path("name").asText() + " has ended.");
        for (String key : Arrays.asList("termination_description_short", "android_app_url", "more_information_url")) gone.fields.put(key, area.path(key).asText());
        throw gone;
    }

    private AddressRec address(String id) {
        AddressRec a = addresses.get(intArg(id, "address"));
        if (a == null) throw new ApiError(404, "No such address: " + id);
        return a;
    }

    private ArrayNode cleaningTypesJson(List<Integer> ids) {
        ArrayNode list = nodes.arrayNode();
        for (Integer id : ids) {
            ObjectNode type = (ObjectNode) cleaningTypes.get(id).deepCopy();
            type.remove(Arrays.asList("turnaround_hours", "handoffs"));
            list.add(type);
        }
        return list;
    }

    private ObjectNode addressJson(AddressRec a) {
        ObjectNode json = nodes.objectNode().put("id", a.id).put("name", a.name).put("address", a.street).put("address2", a.street2)
            .put("city", a.city).put("state", a.state).put("zip", a.zip).put("timezone", a.timezone)
            .put("latitude", a.lat).put("longitude", a.lng).put("nearby_locker_bank_count", nearbyBanks(a).size());
        ArrayNode placeIds = json.putArray("place_ids");
        if (a.placeId != null) placeIds.addObject().put("id", a.id).put("address_id", a.id).put("place_id", a.placeId);
        json.set("available_cleaning_types", a.served ? cleaningTypesJson(new ArrayList<>(cleaningTypes.keySet())) : nodes.arrayNode());
        return json;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Banks within radiusKm of a point, nearest first. */
    private List<BankRec> banksWithin(double lat, double lng, double radiusKm) {
        List<BankRec> list = new ArrayList<>();
        for (BankRec bank : banks.values()) if (km(lat, lng, bank.address.lat, bank.address.lng) <= radiusKm) list.add(bank);
        list.sort((x, y) -> Double.compare(km(lat, lng, x.address.lat, x.address.lng), km(lat, lng, y.address.lat, y.address.lng)));
        return list;
    }

    private List<BankRec> nearbyBanks(AddressRec a) {
        if (!a.served || a.lat == null) return new ArrayList<>();
        return banksWithin(a.lat, a.lng, seed.path("locker_radius_km").asDouble());
    }

    private ObjectNode lockerJson(LockerRec locker, boolean withBank) {
        ObjectNode json = nodes.objectNode().put("id", locker.id).put("name", locker.name).put("status", locker.occupied ? "OCCUPIED" : "EMPTY");
        if (withBank) json.putObject("locker_bank").put("id", locker.bank.id).put("name", locker.bank.name).set("address", addressJson(locker.bank.address));
        return json;
    }

    /** A bank lists only its free lockers, the ones an order can go to. */
    private ObjectNode bankJson(BankRec bank) {
        ObjectNode json = nodes.objectNode().put("id", bank.id).put("name", bank.name);
        json.set("address", addressJson(bank.address));
        ArrayNode list = json.putArray("lockers");
        for (LockerRec locker : bank.lockers) if (!locker.occupied) list.add(lockerJson(locker, false));
        return json;
    }

    private ObjectNode banksJson(List<BankRec> list) {
        ArrayNode array = nodes.arrayNode();
        for (BankRec bank : list) array.add(bankJson(bank));
        return list(array);
    }

    private ObjectNode addressLockerBanks(AddressRec a) {
        return banksJson(nearbyBanks(a));
    }

    private ObjectNode lockerBanksAround(Req req) {
        try {
            double lat = Double.parseDouble(param(req, "latitude")), lng = Double.parseDouble(param(req, "longitude"));
            double radius = Double.parseDouble(param(req, "radius"));
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || radius <= 0) throw new NumberFormatException();
            return banksJson(banksWithin(lat, lng, radius));
        } catch (NumberFormatException | NullPointerException e) {
            throw new ApiError(400, "latitude, longitude and a positive radius (km) are required.");
        }
    }

    private ObjectNode bankLockers(String bankId) {
        BankRec bank = banks.get(intArg(bankId, "locker bank"));
        if (bank == null) throw new ApiError(404, "No such locker bank: " + bankId);
        ArrayNode list = nodes.arrayNode();
        for (LockerRec locker : bank.lockers) list.add(lockerJson(locker, true));
        return list(list);
    }

    private List<Integer> services(List<String> values) {
        List<Integer> ids = new ArrayList<>();
        if (values == null) return ids;
        for (String value : values) {
            for (String part : value.split(",")) {
                if (part.trim().isEmpty()) continue;
                Integer id;
                try {
                    id = Integer.valueOf(part.trim());
                } catch (NumberFormatException e) {
                    id = null;
                }
                if (id == null || !cleaningTypes.containsKey(id)) throw new ApiError(422, "Unknown cleaning type: " + part);
                if (!ids.contains(id)) ids.add(id);
            }
        }
        return ids;
    }

    /** The handoffs of the address that every chosen cleaning type allows; a locker needs a free one nearby. */
    private ObjectNode exchangeTypes(AddressRec a, List<Integer> services) {
        ArrayNode list = nodes.arrayNode();
        if (!a.served) return list(list);
        for (String handoff : a.handoffs) {
            boolean allowed = true;
            for (Integer id : services) {
                boolean typeAllows = false;
                for (JsonNode h : cleaningTypes.get(id).get("handoffs")) typeAllows |= h.asText().equals(handoff);
                allowed &= typeAllows;
            }
            if (handoff.equals("LOCKER")) {
                boolean free = false;
                for (BankRec bank : nearbyBanks(a)) for (LockerRec locker : bank.lockers) free |= !locker.occupied;
                allowed &= free;
            }
            if (allowed) list.add(handoff);
        }
        return list(list);
    }

    private JsonNode subscribe(AddressRec a, JsonNode body) {
        String email = text(body, "email");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) throw new ApiError(422, "The email must be a valid email address.");
        if (subscriptions.add(a.id + " " + email.trim().toLowerCase(Locale.US))) log("service updates for address " + a.id + " go to <" + email.trim() + ">");
        return null;
    }

    //MARK: User locations
    private LocationRec locationFor(UserRec user, AddressRec a, String type, String name) {
        String unit = name == null ? "" : name.trim();
        for (LocationRec loc : locations.values()) {
            if (loc.userId == user.id && loc.address == a && loc.type.equals(type) && loc.name.equals(unit)) return loc;
        }
        if (!a.served) throw new ApiError(422, "This address is outside the service area.");
        LocationRec loc = new LocationRec();
        loc.id = nextLocation++;
        loc.userId = user.id;
        loc.address = a;
        loc.type = type;
        loc.name = unit;
        locations.put(loc.id, loc);
        return loc;
    }

    private ObjectNode getOrCreateLocation(UserRec user, JsonNode body) {
        String type = text(body, "location_type");
        if (!"RESIDENTIAL".equals(type) && !"DOORMAN".equals(type)) throw new ApiError(422, "location_type must be RESIDENTIAL or DOORMAN.");
        if (!body.path("address_id").canConvertToInt() && !body.path("address_id").isTextual()) throw new ApiError(422, "address_id is required.");
        int before = locations.size();
        LocationRec loc = locationFor(user, address(body.get("address_id").asText()), type, text(body, "name"));
        lastLocations.put(user.id + " " + loc.address.id + " " + type, loc);
        ObjectNode json = nodes.objectNode().put("id", loc.id).put("user_id", user.id).put("location_id", String.valueOf(loc.id))
            .put("location_type", loc.type).put("name", loc.name);
        json.set("location", locationJson(loc));
        return locations.size() > before ? created(json) : json;
    }

    private ObjectNode locationJson(LocationRec loc) {
        ObjectNode json = nodes.objectNode().put("id", loc.id).put("name", loc.name).put("notes", loc.notes);
        json.set("address", addressJson(loc.address));
        return json.put("type", loc.type.equals("DOORMAN") ? "Doorman" : "Residence");
    }

    private LocationRec location(UserRec user, String id, String type) {
        LocationRec loc = locations.get(intArg(id, "location"));
        if (loc == null || loc.userId != user.id) throw new ApiError(404, "No such location: " + id);
        if (!loc.type.equals(type)) throw new ApiError(422, "Location " + id + " is not a " + type.toLowerCase(Locale.US) + " location.");
        return loc;
    }

    //MARK: Time, start times and slots (computed in the location's time zone)
    private ZonedDateTime now(ZoneId zone) {
        return ZonedDateTime.now(zone).truncatedTo(ChronoUnit.SECONDS);
    }

    private static String fmt(ZonedDateTime time) {
        return time == null ? null : time.format(OUT);
    }

    /** Keeps the sender's offset, so its calendar day is the day the user picked. */
    private static ZonedDateTime parseTime(String value, String name) {
        if (value == null) throw new ApiError(400, name + " is required.");
        try {
            // A '+' that was not percent-encoded arrives as a space
            return OffsetDateTime.parse(value.trim().replace(' ', '+'), IN).toZonedDateTime();
        } catch (RuntimeException e) {
            throw new ApiError(400, name + " must look like 2018-05-01T09:00:00-0500: " + value);
        }
    }

    private static ZonedDateTime ceilHour(ZonedDateTime t) {
        ZonedDateTime hour = t.truncatedTo(ChronoUnit.HOURS);
        return hour.equals(t) ? hour : hour.plusHours(1);
    }

    private static ZonedDateTime later(ZonedDateTime a, ZonedDateTime b) {
        return a.isAfter(b) ? a : b;
    }

    private ZonedDateTime earliestPickup(ZoneId zone) {
        return ceilHour(now(zone).plusMinutes(leadMinutes));
    }

    /** The first whole hour at or after t at which a window can start inside service hours. */
    private ZonedDateTime serviceTime(ZonedDateTime t) {
        t = ceilHour(t);
        if (t.getHour() < open) t = t.withHour(open);
        if (t.getHour() > close - 1) t = t.plusDays(1).withHour(open);
        return t;
    }

    private ZonedDateTime dayAt(ZonedDateTime day, int hour) {
        return day.toLocalDate().atTime(hour, 0).atZone(day.getZone());
    }

    /**
     * Hourly start times on the calendar day of start (as the sender wrote it), from start but not
     * before min, until the last hour a window fits. Times are in min's zone, the location's.
     */
    private List<ZonedDateTime> hourlyStarts(ZonedDateTime start, ZonedDateTime min) {
        List<ZonedDateTime> list = new ArrayList<>();
        LocalDate day = start.toLocalDate();
        ZonedDateTime t = later(ceilHour(later(start.withZoneSameInstant(min.getZone()), min)), day.atTime(open, 0).atZone(min.getZone()));
        for (; t.toLocalDate().equals(day) && t.getHour() <= close - 1; t = t.plusHours(1)) list.add(t);
        return list;
    }

    private int turnaroundHours(List<Integer> services) {
        int hours = 0;
        for (Integer id : services.isEmpty() ? new ArrayList<>(cleaningTypes.keySet()) : services) {
            hours = Math.max(hours, cleaningTypes.get(id).path("turnaround_hours").asInt());
        }
        return hours;
    }

    private SlotRec slot(boolean pickup, LocationRec loc, ZonedDateTime start, ZonedDateTime end, JsonNode window, List<Integer> services, SlotRec pickupSlot, OrderRec order) {
        String id = (pickup ? "P" : "D") + loc.id + "-" + start.toEpochSecond() + "-" + end.toEpochSecond() + "-"
            + (pickup ? services.toString().replaceAll("[^0-9,]", "").replace(',', '.') : order != null ? "O" + order.id : pickupSlot.id);
        SlotRec s = new SlotRec();
        s.id = id;
        s.pickup = pickup;
        s.location = loc;
        s.start = start;
        s.end = end;
        s.fee = window == null ? 0 : window.path("fee").asInt();
        s.feeName = window == null ? null : window.path("name").asText(null);
        s.services = pickup ? services : order != null ? order.services : pickupSlot.services;
        s.pickupSlotId = pickupSlot == null ? null : pickupSlot.id;
        s.orderId = order == null ? null : order.id;
        if (pickup) {
            s.readyAt = end.plusHours(turnaroundHours(services));
            s.deliverableAt = serviceTime(s.readyAt);
        }
        slots.put(id, s);
        return s;
    }

    /** Residential windows starting at start, one per window length that ends by closing time. */
    private List<SlotRec> residentialWindows(boolean pickup, LocationRec loc, ZonedDateTime start, ZonedDateTime min, List<Integer> services, SlotRec pickupSlot, OrderRec order) {
        List<SlotRec> list = new ArrayList<>();
        start = ceilHour(start.withZoneSameInstant(min.getZone()));
        if (start.isBefore(min) || start.getHour() < open) return list;
        for (JsonNode window : seed.get("residential_windows")) {
            ZonedDateTime end = start.plusHours(window.get("hours").asInt());
            if (!end.isAfter(dayAt(start, close))) list.add(slot(pickup, loc, start, end, window, services, pickupSlot, order));
        }
        return list;
    }

    /** Doorman windows of the calendar day of start, every few hours from opening, that begin at or after start (and min). */
    private List<SlotRec> doormanWindows(boolean pickup, LocationRec loc, ZonedDateTime start, ZonedDateTime min, List<Integer> services, SlotRec pickupSlot, OrderRec order) {
        List<SlotRec> list = new ArrayList<>();
        JsonNode doorman = seed.get("doorman_windows");
        for (int hour = open; hour <= close - 1; hour += doorman.get("every_hours").asInt()) {
            ZonedDateTime s = start.toLocalDate().atTime(hour, 0).atZone(min.getZone());
            ZonedDateTime e = s.plusHours(doorman.get("hours").asInt());
            if (e.isAfter(dayAt(s, close))) e = dayAt(s, close);
            if (!s.isBefore(later(start, min))) list.add(slot(pickup, loc, s, e, null, services, pickupSlot, order));
        }
        return list;
    }

    private ObjectNode startTimesJson(List<ZonedDateTime> times) {
        ArrayNode list = nodes.arrayNode();
        for (ZonedDateTime t : times) {
            ObjectNode json = list.addObject().put("start", fmt(t));
            json.putArray("cleaners").add(cleaner.deepCopy());
        }
        return list(list);
    }

    /** The notes the user left on the last exchange of this kind at this location. */
    private String previousNotes(LocationRec loc, boolean pickup) {
        String notes = null;
        for (OrderRec order : orders.values()) {
            ExchangeRec e = pickup ? order.pickup : order.delivery;
            if (e != null && e.location == loc && !isBlank(e.notes)) notes = e.notes;
        }
        return notes;
    }

    private ObjectNode slotJson(SlotRec s) {
        ObjectNode json = nodes.objectNode().put("id", s.id).put("start", fmt(s.start)).put("end", fmt(s.end))
            .put("previous_exchange_notes", previousNotes(s.location, s.pickup));
        ArrayNode fees = json.putArray("fees");
        if (s.fee > 0) fees.addObject().put("amount", s.fee).put("currency", "USD").put("name", s.feeName);
        ObjectNode cleanerJson = json.putArray("cleaners").addObject().put("id", cleaner.get("id").asInt())
            .put("name", cleaner.get("name").asText()).put("slot_id", s.id);
        cleanerJson.set("fees", fees.deepCopy());
        if (s.pickup) {
            json.put("ready_at", fmt(s.readyAt)).put("deliverable_at", fmt(s.deliverableAt));
            cleanerJson.put("ready_at", fmt(s.readyAt)).put("deliverable_at", fmt(s.deliverableAt));
        }
        return json;
    }

    private ObjectNode slotsJson(List<SlotRec> list) {
        ArrayNode array = nodes.arrayNode();
        for (SlotRec s : list) array.add(slotJson(s));
        return list(array);
    }

    private SlotRec pickupSlotParam(Req req, LocationRec loc) {
        SlotRec p = slots.get(String.valueOf(param(req, "pickup_slot_id")));
        if (p == null || !p.pickup || p.location != loc) throw new ApiError(422, "pickup_slot_id must be a pickup slot of this location.");
        return p;
    }

    private ZoneId zone(LocationRec loc) {
        return ZoneId.of(loc.address.timezone);
    }

    private ObjectNode startTimes(LocationRec loc, Req req) {
        ZonedDateTime start = parseTime(param(req, "start"), "start");
        String type = param(req, "type");
        if ("pickup".equals(type)) return startTimesJson(hourlyStarts(start, earliestPickup(zone(loc))));
        if ("delivery".equals(type)) return startTimesJson(hourlyStarts(start, pickupSlotParam(req, loc).deliverableAt));
        throw new ApiError(400, "type must be pickup or delivery.");
    }

    private ObjectNode pickupSlots(LocationRec loc, Req req) {
        ZonedDateTime start = parseTime(param(req, "start"), "start");
        List<Integer> services = services(req.query.get("services"));
        boolean doorman = loc.type.equals("DOORMAN");
        return slotsJson(doorman ? doormanWindows(true, loc, start, earliestPickup(zone(loc)), services, null, null)
            : residentialWindows(true, loc, start, earliestPickup(zone(loc)), services, null, null));
    }

    private ObjectNode deliverySlots(LocationRec loc, Req req) {
        ZonedDateTime start = parseTime(param(req, "start"), "start");
        SlotRec p = pickupSlotParam(req, loc);
        boolean doorman = loc.type.equals("DOORMAN");
        return slotsJson(doorman ? doormanWindows(false, loc, start, p.deliverableAt, null, p, null)
            : residentialWindows(false, loc, start, p.deliverableAt, null, p, null));
    }

    /** The first pickup at or after start with the first delivery that fits it, searching up to a week ahead. */
    private ObjectNode suggestedSlots(UserRec user, AddressRec a, Req req) {
        String type = param(req, "location_type") == null ? "RESIDENTIAL" : param(req, "location_type");
        if (!type.equals("RESIDENTIAL") && !type.equals("DOORMAN")) throw new ApiError(422, "location_type must be RESIDENTIAL or DOORMAN.");
        LocationRec loc = lastLocations.get(user.id + " " + a.id + " " + type);
        if (loc == null) loc = locationFor(user, a, type, "");
        ZoneId zone = zone(loc);
        ZonedDateTime start = param(req, "start") == null ? now(zone) : parseTime(param(req, "start"), "start");
        SlotRec pickup = firstWindow(true, loc, start, earliestPickup(zone), services(req.query.get("cleaning_types")), null);
        SlotRec delivery = pickup == null ? null : firstWindow(false, loc, pickup.deliverableAt, pickup.deliverableAt, null, pickup);
        if (delivery == null) throw new ApiError(404, "No slots are available in the coming week.");
        ObjectNode json = nodes.objectNode();
        json.set("pickup", slotJson(pickup));
        json.set("delivery", slotJson(delivery));
        return json;
    }

    /** The first free window (else the first window) of the first start time that has any. */
    private SlotRec firstWindow(boolean pickup, LocationRec loc, ZonedDateTime start, ZonedDateTime min, List<Integer> services, SlotRec p) {
        for (int day = 0; day < 8; day++) {
            ZonedDateTime from = day == 0 ? start : start.plusDays(day).truncatedTo(ChronoUnit.DAYS);
            if (loc.type.equals("DOORMAN")) {
                List<SlotRec> list = doormanWindows(pickup, loc, from, min, services, p, null);
                if (!list.isEmpty()) return list.get(0);
                continue;
            }
            for (ZonedDateTime t : hourlyStarts(from, min)) {
                List<SlotRec> list = residentialWindows(pickup, loc, t, min, services, p, null);
                for (SlotRec s : list) if (s.fee == 0) return s;
                if (!list.isEmpty()) return list.get(0);
            }
        }
        return null;
    }

    //MARK: Orders
    private ExchangeRec exchange(OrderRec order, String type, String locationType, LocationRec loc, LockerRec locker, SlotRec slot, String notes) {
        ExchangeRec e = new ExchangeRec();
        e.id = nextExchange++;
        e.order = order;
        e.type = type;
        e.locationType = locationType;
        e.location = loc;
        e.locker = locker;
        e.slot = slot;
        e.notes = notes;
        e.created = now(ZoneId.of((loc != null ? loc.address : locker.bank.address).timezone));
        if (slot != null) e.trip = trip(slot.start, slot.end);
        exchanges.put(e.id, e);
        return e;
    }

    /** A scheduled trip; until the visit its arrival time is the expected one, the window start. */
    private TripRec trip(ZonedDateTime start, ZonedDateTime end) {
        TripRec trip = new TripRec();
        trip.id = nextTrip++;
        trip.start = trip.arrival = start;
        trip.end = end;
        return trip;
    }

    private OrderRec newOrder(UserRec user, List<Integer> services, JsonNode body) {
        if (services.isEmpty()) throw new ApiError(422, "Choose at least one cleaning type.");
        if (userCards(user).isEmpty()) throw new ApiError(422, "Add a credit card before placing an order.");
        checkInstructions(services, body.get("instructions"));
        OrderRec order = new OrderRec();
        order.user = user;
        order.services = services;
        order.notes = notes(body.get("notes"));
        String code = text(body, "promo_code");
        if (code != null) {
            ObjectNode promo = promotions.get(code.trim().toUpperCase(Locale.US));
            if (promo == null || !"ACTIVE".equals(text(promo, "status")) || promo.path("quantity").asInt() <= 0
                || promoUses.contains(user.id + " " + text(promo, "code"))) {
                throw new ApiError(422, "The promo code " + code + " cannot be used.");
            }
            promo.put("quantity", promo.path("quantity").asInt() - 1);
            promoUses.add(user.id + " " + text(promo, "code"));
            order.promo = promo.deepCopy();
        }
        order.id = nextOrder++;
        orders.put(order.id, order);
        return order;
    }

    private void checkInstructions(List<Integer> services, JsonNode instructions) {
        Map<Integer, Integer> chosen = new HashMap<>();
        if (instructions != null) {
            for (JsonNode entry : instructions) {
                JsonNode category = instructionCategories.get(entry.path("selected_instruction_category_id").asInt());
                if (category == null || !services.contains(category.get("cleaning_type_id").asInt())) {
                    throw new ApiError(422, "Unknown instruction category for the chosen cleaning types: " + entry.path("selected_instruction_category_id"));
                }
                Set<Integer> options = new HashSet<>();
                for (JsonNode option : category.get("options")) options.add(option.get("id").asInt());
                for (JsonNode option : entry.path("selected_instruction_option_ids")) {
                    if (!options.contains(option.asInt())) throw new ApiError(422, "Option " + option + " is not part of " + category.get("name").asText() + ".");
                }
                chosen.put(category.get("id").asInt(), entry.path("selected_instruction_option_ids").size());
            }
        }
        for (Integer service : services) {
            for (JsonNode category : cleaningTypes.get(service).get("instructions")) {
                int count = chosen.getOrDefault(category.get("id").asInt(), 0);
                int min = category.path("min_selection").asInt(), max = category.path("max_selection").asInt(Integer.MAX_VALUE);
                if (count < min || count > max) {
                    throw new ApiError(422, "Choose " + min + " to " + max + " options for " + category.get("name").asText() + ".");
                }
            }
        }
    }

    private ArrayNode notes(JsonNode notes) {
        ArrayNode list = nodes.arrayNode();
        if (notes == null) return list;
        int id = 1;
        for (JsonNode note : notes) {
            String photo = text(note, "photo");
            if (photo != null && !uploads.containsKey(photo)) throw new ApiError(422, "Unknown photo: " + photo);
            list.addObject().put("id", id++).put("status", "SUBMITTED").put("description", text(note, "description")).put("photo", photo);
        }
        return list;
    }

    private OrderRec residentialOrder(UserRec user, JsonNode body) {
        if (body.has("user_id") && body.get("user_id").asInt() != user.id) throw new ApiError(403, "Orders can only be placed for yourself.");
        SlotRec d = slots.get(String.valueOf(text(body, "delivery_slot_id")));
        SlotRec p = d == null || d.pickup || d.pickupSlotId == null ? null : slots.get(d.pickupSlotId);
        if (p == null || p.location.userId != user.id) throw new ApiError(422, "delivery_slot_id is not a delivery slot offered to you.");
        if (p.start.isBefore(now(zone(p.location)))) throw new ApiError(422, "The pickup window has passed. Please pick another.");
        OrderRec order = newOrder(user, p.services, body);
        order.status = "PICKUP SCHEDULED";
        order.created = now(zone(p.location));
        order.readyAt = p.readyAt;
        order.deliverableAt = p.deliverableAt;
        order.pickup = exchange(order, "PICKUP", p.location.type, p.location, null, p, text(body, "pickup_notes"));
        order.delivery = exchange(order, "DELIVERY", d.location.type, d.location, null, d, text(body, "delivery_notes"));
        log("order " + order.id + " for user " + user.id + ": pickup " + fmt(p.start) + ", delivery " + fmt(d.start));
        return order;
    }

    private OrderRec lockerOrder(UserRec user, String lockerId, JsonNode body) {
        LockerRec locker = lockers.get(intArg(lockerId, "locker"));
        if (locker == null) throw new ApiError(404, "No such locker: " + lockerId);
        if (locker.occupied) throw new ApiError(422, "Locker " + locker.name + " is in use. Please pick another.");
        List<String> ids = new ArrayList<>();
        for (JsonNode id : body.path("requested_cleaning_types")) ids.add(id.asText());
        List<Integer> services = services(ids);
        for (Integer id : services) {
            if (!cleaningTypes.get(id).get("handoffs").toString().contains("\"LOCKER\"")) {
                throw new ApiError(422, cleaningTypes.get(id).get("name").asText() + " cannot be left in a locker.");
            }
        }
        OrderRec order = newOrder(user, services, body);
        ZoneId zone = ZoneId.of(locker.bank.address.timezone);
        order.status = "PICKUP REQUESTED";
        order.created = now(zone);
        order.readyAt = order.created.plusHours(turnaroundHours(services));
        order.deliverableAt = serviceTime(order.readyAt);
        order.pickup = exchange(order, "PICKUP", "LOCKER", null, locker, null, null);
        order.delivery = exchange(order, "DELIVERY", "LOCKER", null, locker, null, null);
        locker.occupied = true;
        log("locker order " + order.id + " for user " + user.id + " in " + locker.bank.name + " " + locker.name);
        return order;
    }

    private OrderRec order(UserRec user, String id) {
        OrderRec order = orders.get(intArg(id, "order"));
        if (order == null || order.user != user) throw new ApiError(404, "No such order: " + id);
        advance(order);
        return order;
    }

    /** Moves an order along as its windows pass: picked up, cleaned, delivered. */
    private void advance(OrderRec order) {
        if (CLOSED.contains(order.status) || order.pickup.trip == null) return;
        ZonedDateTime now = now(order.created.getZone());
        if (order.pickup.status.equals("PENDING") && now.isAfter(order.pickup.trip.end)) {
            order.pickup.status = order.pickup.trip.status = "COMPLETE";
            order.status = "CLEANING";
        }
        if (order.status.equals("CLEANING") && now.isAfter(order.readyAt)) order.status = "READY";
        ExchangeRec d = order.delivery;
        if (order.pickup.status.equals("COMPLETE") && d.trip != null && d.status.equals("PENDING") && now.isAfter(d.trip.end)) {
            d.status = d.trip.status = "COMPLETE";
            order.status = "DELIVERED";
        }
    }

    private ObjectNode userOrders(UserRec user, Req req) {
        List<OrderRec> list = new ArrayList<>();
        for (OrderRec order : orders.values()) {
            if (order.user != user) continue;
            advance(order);
            if (!"1".equals(param(req, "open_statuses")) || !CLOSED.contains(order.status)) list.add(order);
        }
        if ("id:desc".equals(param(req, "order"))) list.sort((a, b) -> b.id - a.id);
        ArrayNode data = nodes.arrayNode();
        for (OrderRec order : list) data.add(orderJson(order));
        ObjectNode page = nodes.objectNode().put("total", list.size()).put("per_page", Math.max(list.size(), 1)).put("current_page", 1).put("last_page", 1);
        page.set("data", data);
        return page;
    }

    private ObjectNode exchangeLocationJson(ExchangeRec e) {
        if (e.locker == null) return locationJson(e.location);
        ObjectNode json = nodes.objectNode().put("id", e.locker.id).put("name", e.locker.name).putNull("notes");
        json.set("address", addressJson(e.locker.bank.address));
        return json.put("type", "Locker");
    }

    private ObjectNode exchangeJson(ExchangeRec e) {
        ObjectNode json = nodes.objectNode().put("id", e.id).put("status", e.status).put("type", e.type)
            .put("order_id", e.order.id).put("created", fmt(e.created)).put("notes", e.notes)
            .put("location_id", String.valueOf(e.locker != null ? e.locker.id : e.location.id)).put("location_type", e.locationType)
            .put("trip_id", e.trip == null ? 0 : e.trip.id);
        json.putArray("manifest_entries");
        json.set("location", exchangeLocationJson(e));
        if (e.trip == null) {
            json.putNull("trip");
        } else {
            json.putObject("trip").put("id", e.trip.id).put("requested_start", fmt(e.trip.start)).put("requested_end", fmt(e.trip.end))
                .put("actual_arrival_time", fmt(e.trip.arrival)).put("status", e.trip.status);
        }
        return json;
    }

    private ObjectNode orderJson(OrderRec order) {
        int total = (order.pickup.slot == null ? 0 : order.pickup.slot.fee) + (order.delivery == null || order.delivery.slot == null ? 0 : order.delivery.slot.fee);
        ObjectNode json = nodes.objectNode().put("id", order.id).put("userId", order.user.id).put("status", order.status)
            .put("statusString", order.status).put("orderIdDisplayString", "#" + order.id).put("hasBeenRated", false)
            .put("pickupInstruction", order.pickup.notes);
        json.set("user", userJson(order.user));
        json.set("promo", order.promo);
        json.putObject("total").put("amount", total).put("currency", "USD");
        json.set("cleaner", cleaner.deepCopy());
        json.set("requested_cleaning_types", cleaningTypesJson(order.services));
        json.set("notes", order.notes.deepCopy());
        json.set("pickup", exchangeJson(order.pickup));
        json.set("delivery", order.delivery == null ? null : exchangeJson(order.delivery));
        return json;
    }

    //MARK: Exchanges: cancel, reschedule, create
    private ObjectNode patchExchange(UserRec user, String id, JsonNode body) {
        ExchangeRec e = exchanges.get(intArg(id, "exchange"));
        if (e == null || e.order.user != user) throw new ApiError(404, "No such exchange: " + id);
        advance(e.order);
        String status = text(body, "status");
        if (status != null && !status.equals(e.status)) {
            if (!status.equals("USER CANCELED")) throw new ApiError(422, "An exchange cannot be set to " + status + ".");
            if (!e.type.equals("PICKUP") || !e.status.equals("PENDING")
                || !(e.order.status.equals("PICKUP REQUESTED") || e.order.status.equals("PICKUP SCHEDULED"))) {
                throw new ApiError(422, "Only a pickup that has not started can be canceled.");
            }
            for (ExchangeRec x : Arrays.asList(e.order.pickup, e.order.delivery)) {
                if (x == null) continue;
                x.status = "USER CANCELED";
                if (x.trip != null) x.trip.status = "CANCELED";
            }
            e.order.status = "PICKUP CANCELED";
            if (e.locker != null) e.locker.occupied = false;
            log("order " + e.order.id + " canceled by user " + user.id);
        } else if (status == null && body.has("notes")) {
            e.notes = text(body, "notes");
        }
        return exchangeJson(e);
    }

    private void requireReschedulable(OrderRec order) {
        if (CLOSED.contains(order.status) || order.status.equals("DELIVERY EN ROUTE") || order.status.equals("DELIVERY ARRIVING")
            || order.delivery == null || order.delivery.locker != null) {
            throw new ApiError(422, "The delivery of order " + order.id + " cannot be rescheduled.");
        }
    }

    private ZonedDateTime deliveryMin(OrderRec order) {
        return later(order.deliverableAt, earliestPickup(order.deliverableAt.getZone()));
    }

    private ObjectNode rescheduleStartTimes(OrderRec order, Req req) {
        requireReschedulable(order);
        if (param(req, "type") != null && !"delivery".equals(param(req, "type"))) throw new ApiError(400, "Only delivery start times can be rescheduled.");
        LocationRec loc = order.delivery.location;
        return startTimesJson(hourlyStarts(parseTime(param(req, "start"), "start"), deliveryMin(order)));
    }

    private ObjectNode rescheduleSlots(OrderRec order, Req req) {
        requireReschedulable(order);
        LocationRec loc = order.delivery.location;
        ZonedDateTime start = parseTime(param(req, "start"), "start");
        return slotsJson(loc.type.equals("DOORMAN") ? doormanWindows(false, loc, start, deliveryMin(order), null, null, order)
            : residentialWindows(false, loc, start, deliveryMin(order), null, null, order));
    }

    private ExchangeRec replaceDelivery(OrderRec order, LocationRec loc, SlotRec slot, ZonedDateTime start, ZonedDateTime end, String notes) {
        ExchangeRec old = order.delivery;
        if (old != null) {
            old.status = "USER CANCELED";
            if (old.trip != null) old.trip.status = "CANCELED";
        }
        ExchangeRec e = exchange(order, "DELIVERY", loc.type, loc, null, slot, notes);
        if (slot == null) e.trip = trip(start, end);
        order.delivery = e;
        if (order.status.startsWith("DELIVERY")) order.status = "DELIVERY SCHEDULED";
        return e;
    }

    private ExchangeRec reschedule(OrderRec order, JsonNode body) {
        requireReschedulable(order);
        SlotRec d = slots.get(String.valueOf(text(body, "delivery_slot_id")));
        boolean fits = d != null && !d.pickup && (Integer.valueOf(order.id).equals(d.orderId)
            || (order.pickup.slot != null && order.pickup.slot.id.equals(d.pickupSlotId)));
        if (!fits) throw new ApiError(422, "delivery_slot_id is not a delivery slot of this order.");
        if (d.start.isBefore(deliveryMin(order))) throw new ApiError(422, "This delivery window is no longer available.");
        String notes = body.has("delivery_notes") ? text(body, "delivery_notes") : order.delivery.notes;
        log("order " + order.id + " delivery moved to " + fmt(d.start));
        return replaceDelivery(order, d.location, d, null, null, notes);
    }

    private ExchangeRec createExchange(OrderRec order, JsonNode body) {
        requireReschedulable(order);
        if (!"DELIVERY".equals(text(body, "type"))) throw new ApiError(422, "Only a delivery exchange can be added to an order.");
        LocationRec loc = location(order.user, String.valueOf(text(body, "location_id")), String.valueOf(text(body, "location_type")));
        JsonNode trip = body.path("trip");
        ZonedDateTime start = parseTime(text(trip, "requested_start"), "trip.requested_start").withZoneSameInstant(zone(loc));
        ZonedDateTime end = parseTime(text(trip, "requested_end"), "trip.requested_end").withZoneSameInstant(zone(loc));
        if (!end.isAfter(start) || start.isBefore(deliveryMin(order))) throw new ApiError(422, "The requested delivery window is not available.");
        return replaceDelivery(order, loc, null, start, end, text(body, "notes"));
    }

    //MARK: Promotions, support tickets and photo uploads
    private ObjectNode promotion(String code) {
        ObjectNode promo = promotions.get(code.trim().toUpperCase(Locale.US));
        if (promo == null) throw new ApiError(404, "No promotion with the code " + code + ".");
        return promo.deepCopy();
    }

    private ObjectNode supportTicket(UserRec user, JsonNode body) {
        if (isBlank(text(body, "body"))) throw new ApiError(422, "Please describe how we can help.");
        String email = isBlank(text(body, "email")) ? user.email : text(body, "email").trim();
        if (!EMAIL.matcher(email).matches()) throw new ApiError(422, "The email must be a valid email address.");
        ObjectNode ticket = nodes.objectNode().put("id", tickets.size() + 1).put("user_id", user.id)
            .put("subject", text(body, "subject")).put("email", email).put("body", text(body, "body")).put("status", "OPEN");
        tickets.add(ticket);
        log("support ticket " + tickets.size() + " from <" + email + ">: " + text(body, "subject"));
        return created(ticket.deepCopy());
    }

    private ObjectNode upload(UserRec user, Req req) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(req.contentType));
        if (!String.valueOf(req.contentType).startsWith("multipart/") || !boundary.find()) throw new ApiError(400, "Send the photo as multipart/form-data.");
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            if (content.isEmpty()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            String extension = file.find() && file.group(1).contains(".") ? file.group(1).substring(file.group(1).lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
            String name = "photo-" + user.id + "-" + nextUpload++ + extension;
            uploads.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            log("stored upload " + name + " (" + uploads.get(name).length + " bytes)");
            return created(nodes.objectNode().put("name", name));
        }
        throw new ApiError(400, "The upload holds no photo.");
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
