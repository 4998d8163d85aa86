/*
 * A stand-in for the app's API server, which can't be had here. It answers the four calls of
 * com.zenvetec.kkalyan567.api.api from stubs/data.json, kept in memory: login hands out tokens,
 * history returns an account's entries of one type, forget makes a 4-digit OTP (printed, as an
 * SMS would carry it) and then sets a new password, whatsapp answers the support number.
 * Tests and the start run it in-process; `mvn -q test-compile exec:java` (README) runs it alone.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class ApiServer {
    private static final Gson GSON = new Gson();
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** The OTP last sent to each number: what the SMS would carry. */
    public final Map<String, String> sms = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    public ApiServer(int port) throws IOException {
        data = GSON.fromJson(Files.readString(Path.of("stubs/data.json")), JsonObject.class);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/login", this::login);
        route("/forget", this::forget);
        route("/whatsapp", this::whatsapp);
        route("/history", this::history);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void route(String path, Function<JsonObject, JsonObject> call) {
        http.createContext(path, exchange -> {
            JsonObject request = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8), JsonObject.class);
            byte[] body = call.apply(request).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private static String field(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject answer(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private JsonObject account(String number) {
        for (JsonElement a : data.getAsJsonArray("accounts"))
            if (field(a.getAsJsonObject(), "number").equals(number)) return a.getAsJsonObject();
        return null;
    }

    private JsonObject login(JsonObject request) {
        JsonObject account = account(field(request, "number"));
        if (account == null || !field(account, "password").equals(field(request, "password")))
            return answer(false, "Invalid Number Or Password");
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        JsonObject o = answer(true, "Login Successfully");
        o.addProperty("token", token);
        for (String key : account.keySet())
            if (!key.equals("password") && !key.equals("history")) o.add(key, account.get(key));
        return o;
    }

    private JsonObject forget(JsonObject request) {
        String number = field(request, "number");
        JsonObject account = account(number);
        if (account == null) return answer(false, "Number Not Registered");
        String otp = field(request, "otp");
        if (otp.isEmpty()) {
            String code = String.format("%04d", random.nextInt(10000));
            sms.put(number, code);
            System.out.println("SMS to " + number + ": your OTP is " + code);
            return answer(true, "OTP Sent");
        }
        if (!otp.equals(sms.get(number))) return answer(false, "Invalid OTP");
        sms.remove(number);
        account.addProperty("password", field(request, "password"));
        return answer(true, "Password Changed");
    }

    private JsonObject whatsapp(JsonObject request) {
        String number = field(data.getAsJsonObject("whatsapp"), field(request, "subdomain"));
        return number.isEmpty() ? answer(false, "Unknown Subdomain") : answer(true, number);
    }

    private JsonObject history(JsonObject request) {
        JsonObject account = tokens.get(field(request, "token"));
        if (account == null || !field(account, "number").equals(field(request, "username")))
            return answer(false, "Invalid Token");
        JsonArray entries = new JsonArray();
        for (JsonElement e : account.getAsJsonArray("history"))
            if (field(e.getAsJsonObject(), "type").equals(field(request, "types"))) entries.add(e);
        JsonObject o = answer(true, "History");
        o.add("data", entries);
        return o;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at " + server.url());
    }
}
