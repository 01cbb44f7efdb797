// Stand-in for the customer's sync server, which cannot be had here: a small working replacement that
// answers the app's clockConnect, clockSync and clockDisconnect requests (see the README) from a data
// file and what it has received, on 127.0.0.1. Only the JDK is used.
// Start: java stubs/server/syncserver/SyncServer.java <port> <data file>
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;

public class SyncServer {

    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int ERR_DEVICE_NOT_FOUND = 2000;

    /** A user: master data from the file, the rest kept from the events received. */
    static class User {
        final String id;
        final Map<String, String> data = new LinkedHashMap<>();
        boolean present;
        LocalDateTime since;
        String bemerkung;
        String modifiedUtc;
        final List<LocalDateTime[]> intervals = new ArrayList<>();

        User(String id) {
            this.id = id;
        }
    }

    final Map<String, String> device = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Set<String> connectedKeys = new HashSet<>();
    String connectionCode;
    String zepColor;
    String debug;
    HttpServer http;

    public static void main(String[] args) throws Exception {
        SyncServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Sync server stand-in: http://127.0.0.1:" + server.getPort()
                + "/demo, connection code " + server.connectionCode);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static SyncServer start(int port, File dataFile) throws Exception {
        SyncServer server = new SyncServer();
        server.load(dataFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void load(File dataFile) throws Exception {
        Element root = parse(new FileInputStream(dataFile)).getDocumentElement();
        zepColor = root.hasAttribute("zepColor") ? root.getAttribute("zepColor") : null;
        Element dev = child(root, "device");
        connectionCode = dev.getAttribute("code");
        debug = dev.hasAttribute("debug") ? dev.getAttribute("debug") : null;
        for (Element e : children(dev)) {
            device.put(e.getTagName(), e.getTextContent());
        }
        for (Element u : children(child(root, "users"))) {
            User user = new User(u.getAttribute("id"));
            for (Element e : children(u)) {
                user.data.put(e.getTagName(), e.getTextContent());
            }
            user.modifiedUtc = utcNow();
            users.put(user.id, user);
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            if (!exchange.getRequestURI().getPath().endsWith("/sync/app.php")) {
                status = 404;
                answer = "";
            } else {
                Element request = parse(exchange.getRequestBody()).getDocumentElement();
                answer = answer(request);
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(Element request) {
        switch (request.getTagName()) {
            case "clockConnect": {
                Element params = child(request, "params");
                if (!connectionCode.equals(params.getAttribute("zep"))) {
                    return error(ERR_DEVICE_NOT_FOUND, "Unknown connection code");
                }
                connectedKeys.add(params.getAttribute("app"));
                StringBuilder xml = new StringBuilder("<zep>").append(header()).append(device());
                for (User user : users.values()) {
                    xml.append(state(user, "insert"));
                }
                return xml.append("</zep>").toString();
            }
            case "clockSync": {
                if (!connectedKeys.contains(request.getAttribute("appKey"))) {
                    return error(ERR_DEVICE_NOT_FOUND, "Device not found");
                }
                Element events = child(request, "events");
                if (events != null) {
                    for (Element event : children(events)) {
                        apply(event);
                    }
                }
                String checksum = userChecksum();
                boolean all = !checksum.equals(text(request, "userChecksum"));
                String lastSync = text(request, "lastSyncUtc");
                StringBuilder xml = new StringBuilder("<zep>").append(header()).append(control()).append(device());
                xml.append("<users checksum=\"").append(checksum).append("\">");
                for (User user : users.values()) {
                    if (all || lastSync == null || user.modifiedUtc.compareTo(lastSync) >= 0) {
                        xml.append(state(user, "update"));
                    }
                }
                return xml.append("</users></zep>").toString();
            }
            case "clockDisconnect":
                if (!connectedKeys.remove(child(request, "params").getAttribute("app"))) {
                    return error(ERR_DEVICE_NOT_FOUND, "Device not found");
                }
                return "<zep>" + header() + "</zep>";
            default:
                return error(1005, "Invalid action");
        }
    }

    /** 1 kommt, 2 geht, 90/91 new PIN; other types are only received. */
    void apply(Element event) {
        User user = users.get(event.getAttribute("user"));
        if (user == null) {
            return;
        }
        LocalDateTime fired = LocalDateTime.parse(event.getAttribute("fired"), TIMESTAMP);
        switch (event.getAttribute("type")) {
            case "1":
                user.present = true;
                user.since = fired;
                user.bemerkung = text(event, "comment");
                break;
            case "2":
                if (user.present && user.since != null) {
                    user.intervals.add(new LocalDateTime[] {user.since, fired});
                }
                user.present = false;
                user.since = fired;
                user.bemerkung = null;
                break;
            case "90":
            case "91":
                user.data.put("code", text(event, "data"));
                break;
            default:
                return;
        }
        user.modifiedUtc = utcNow();
    }

    String header() {
        return "<header><api>1</api><userid>sync</userid><synchUtc>" + utcNow() + "</synchUtc>"
                + (zepColor == null ? "" : "<zepColor>" + zepColor + "</zepColor>") + "</header>";
    }

    String control() {
        return debug == null ? "" : "<control><debug name=\"debug\" state=\"" + escape(debug) + "\"/></control>";
    }

    String device() {
        StringBuilder xml = new StringBuilder();
        for (Map.Entry<String, String> e : device.entrySet()) {
            element(xml, e.getKey(), e.getValue());
        }
        return "<device checksum=\"" + crc(xml.toString()) + "\">" + xml + "</device>";
    }

    String state(User user, String action) {
        StringBuilder xml = new StringBuilder("<state id=\"").append(escape(user.id))
                .append("\" status=\"").append(user.present ? 1 : 0).append('"');
        if (user.since != null) {
            xml.append(" seit=\"").append(user.since.format(TIMESTAMP)).append('"');
        }
        xml.append(" action=\"").append(action).append("\" modified=\"").append(user.modifiedUtc).append("\">");
        for (Map.Entry<String, String> e : user.data.entrySet()) {
            element(xml, e.getKey(), e.getValue());
        }
        element(xml, "bemerkung", user.bemerkung);
        LocalDate today = LocalDate.now();
        element(xml, "entgeltzeitTag", "" + minutes(user, today.atStartOfDay(), today.plusDays(1).atStartOfDay()));
        element(xml, "entgeltzeitMonat", "" + minutes(user, today.withDayOfMonth(1).atStartOfDay(),
                today.withDayOfMonth(1).plusMonths(1).atStartOfDay()));
        return xml.append("</state>").toString();
    }

    /** Minutes of the closed intervals that fall between from and to. */
    static long minutes(User user, LocalDateTime from, LocalDateTime to) {
        long sum = 0;
        for (LocalDateTime[] interval : user.intervals) {
            LocalDateTime start = interval[0].isAfter(from) ? interval[0] : from;
            LocalDateTime end = interval[1].isBefore(to) ? interval[1] : to;
            if (end.isAfter(start)) {
                sum += ChronoUnit.MINUTES.between(start, end);
            }
        }
        return sum;
    }

    /** Changes when a user is added, removed or changes master data or PIN. */
    String userChecksum() {
        StringBuilder all = new StringBuilder();
        for (User user : users.values()) {
            all.append(user.id).append(user.data).append('\n');
        }
        return crc(all.toString());
    }

    static String error(int code, String message) {
        return "<zep><error><code>" + code + "</code><message>" + escape(message) + "</message></error></zep>";
    }

    static void element(StringBuilder xml, String name, String value) {
        if (value != null && !value.isEmpty()) {
            xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String crc(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return Long.toHexString(crc.getValue());
    }

    static String utcNow() {
        return LocalDateTime.now(ZoneOffset.UTC).format(TIMESTAMP);
    }

    static Document parse(InputStream in) throws Exception {
        try (InputStream body = in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body);
        }
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element parent, String name) {
        for (Element e : children(parent)) {
            if (e.getTagName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }
}
