/*
 * Stand-in for the app's backend (every https://*.example host in the code), which can't be had
 * here. One HTTPS server for all those names, answering from the seed data beside it: tokens
 * issued at login and checked on every call, pages of 10, search over the seed content, the files
 * for download, what the overlays send, and business cards read with Debian's tesseract OCR.
 *
 * Run from source: java -cp gson.jar Backend.java <seed folder> <keystore.p12> <data folder>
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new Gson();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static JsonObject seed;
    private static Path files;
    private static Path data;

    public static void main(String[] args) throws Exception {
        Path seedDir = Paths.get(args[0]);
        seed = JsonParser.parseString(Files.readString(seedDir.resolve("seed.json"))).getAsJsonObject();
        files = seedDir.resolve("files");
        data = Files.createDirectories(Paths.get(args[2]));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("backend stand-in listening on 443");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (path.equals("/ltb/v1/login")) {
                send(exchange, 200, login(query));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
            if (!TOKENS.containsKey(token)) {
                send(exchange, 200, reply(401, "登录已失效，请重新登录"));
                return;
            }
            send(exchange, 200, route(path, query));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, reply(500, String.valueOf(e)));
        }
    }

    private static JsonObject route(String path, Map<String, String> query) throws Exception {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        switch (path) {
            case "/ltb/v1/replycate/list": {
                JsonArray list = new JsonArray();
                for (JsonElement cate : seed.getAsJsonArray("categories")) {
                    JsonObject item = cate.getAsJsonObject();
                    if (item.get("parent").getAsString().equals(query.get("parent"))) {
                        JsonObject out = new JsonObject();
                        out.add("id", item.get("id"));
                        out.add("name", item.get("name"));
                        list.add(out);
                    }
                }
                JsonObject result = reply(0, "ok");
                result.add("data", list);
                return result;
            }
            case "/ltb/v1/fastreply/page":
                return page(seed.getAsJsonArray("replies"), page, item -> item.get("cate").getAsString().equals(query.get("cate")));
            case "/ltb/v1/material/page":
                return page(seed.getAsJsonArray("materials"), page, item -> item.get("type").getAsString().equals(query.get("type")));
            case "/ltb/v1/search": {
                String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                JsonArray all = new JsonArray();
                all.addAll(seed.getAsJsonArray("replies"));
                all.addAll(seed.getAsJsonArray("materials"));
                return page(all, page, item -> !keyword.isEmpty()
                        && item.get("content").toString().toLowerCase(Locale.ROOT).contains(keyword));
            }
            case "/ltb/v1/cpwx/list":
                return page(seed.getAsJsonArray("accounts"), page, item -> true);
            case "/ltb/v1/contact/us": {
                JsonObject result = reply(0, "ok");
                result.add("data", seed.get("contact"));
                return result;
            }
            case "/ltb/v1/banner/list": {
                JsonObject result = reply(0, "ok");
                result.add("data", seed.get("banners"));
                return result;
            }
            case "/ltb/v1/customer/phone":
            case "/ltb/v1/customer/remark": {
                Map<String, String> record = new HashMap<>(query);
                record.put("kind", path.substring(path.lastIndexOf('/') + 1));
                Files.writeString(data.resolve("customers.jsonl"), GSON.toJson(record) + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return reply(0, "ok");
            }
            case "/ltb/v1/card/recognize":
                return recognize(query.get("image"));
            default:
                return reply(404, "no such call: " + path);
        }
    }

    private static JsonObject login(Map<String, String> form) {
        String username = form.getOrDefault("username", "");
        String password = form.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            return reply(1, "请输入账号和密码");
        }
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("username").getAsString().equals(username) && user.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                TOKENS.put(token, username);
                JsonObject result = reply(0, "ok");
                result.addProperty("jwtToken", token);
                JsonObject person = new JsonObject();
                person.add("role", user.get("role"));
                person.add("remark", user.get("remark"));
                result.add("data", person);
                return result;
            }
        }
        return reply(2, "账号或密码错误");
    }

    /**
     * Items of the list that match, as a page of 10; an empty list is one empty page. Content
     * objects go out as JSON text, as the app reads them.
     */
    private static JsonObject page(JsonArray all, int page, Predicate<JsonObject> filter) {
        List<JsonObject> matched = new ArrayList<>();
        for (JsonElement element : all) {
            if (filter.test(element.getAsJsonObject())) {
                matched.add(element.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(matched.size(), page * PAGE_SIZE); i++) {
            JsonObject item = matched.get(i).deepCopy();
            if (item.has("content")) {
                item.addProperty("content", item.get("content").toString());
            }
            list.add(item);
        }
        JsonObject result = reply(0, "ok");
        result.addProperty("totalPage", Math.max(1, (matched.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        result.add("data", list);
        return result;
    }

    /**
     * Reads the card's lines with tesseract and names each one: phone, WeChat, company and
     * address by their words, then the first other line as the name and the next as the position.
     */
    private static JsonObject recognize(String image) throws Exception {
        if (image == null) {
            return reply(3, "没有图片");
        }
        Path file = Files.createTempFile(data, "card", ".jpg");
        Files.write(file, Base64.getDecoder().decode(image));
        Process ocr = new ProcessBuilder("tesseract", file.toString(), "stdout").redirectErrorStream(false).start();
        String text = new String(ocr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        ocr.waitFor();
        Files.delete(file);
        JsonArray infos = new JsonArray();
        List<String> unnamed = new ArrayList<>();
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            String lower = line.toLowerCase(Locale.ROOT);
            String value = line.contains(":") ? line.substring(line.indexOf(':') + 1).trim() : line;
            if (line.isEmpty()) {
                continue;
            } else if (lower.matches(".*(tel|phone|mobile).*") || line.replaceAll("\\D", "").length() >= 7) {
                infos.add(info("电话", value.replaceAll("[^0-9+]", "")));
            } else if (lower.matches("^(wechat|wx).*")) {
                infos.add(info("微信", value));
            } else if (lower.matches(".*(co\\.|ltd|inc|company|公司).*")) {
                infos.add(info("公司", value));
            } else if (lower.matches(".*(addr|road|ave|street|路).*")) {
                infos.add(info("地址", value));
            } else {
                unnamed.add(value);
            }
        }
        String[] names = {"姓名", "职位"};
        for (int i = 0; i < Math.min(names.length, unnamed.size()); i++) {
            infos.add(info(names[i], unnamed.get(i)));
        }
        if (infos.size() == 0) {
            return reply(4, "未识别到名片");
        }
        JsonObject card = new JsonObject();
        card.add("BusinessCardInfos", infos);
        JsonObject result = reply(0, "ok");
        result.add("data", card);
        return result;
    }

    private static JsonObject info(String name, String value) {
        JsonObject info = new JsonObject();
        info.addProperty("Name", name);
        info.addProperty("Value", value);
        return info;
    }

    private static void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = files.resolve(URLDecoder.decode(name, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(exchange, 404, reply(404, "no such file"));
            return;
        }
        String type = Files.probeContentType(file);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject reply(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        return result;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int split = pair.indexOf('=');
            String key = split < 0 ? pair : pair.substring(0, split);
            String value = split < 0 ? "" : pair.substring(split + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
