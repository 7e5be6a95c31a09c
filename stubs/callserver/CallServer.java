/*
 * Stand-in for the call server that keeps a user's call logs, which can't be had here. Written
 * from what the app sends and parses: Basic authentication, GET of all call logs or of one
 * category, DELETE of all, of a category or of one entry. It listens on 127.0.0.1:80 and keeps its
 * entries in memory, for the tests.
 */
package callserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class CallServer {

    private static final String[] CATEGORIES = {"Placed", "Received", "Missed"};

    /** The methods and paths of the requests that passed authentication, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final String collectionPath;
    private final String authorization;
    /** Each entry: category, countryCode, phoneNumber, name, time, callLogId. */
    private final List<String[]> entries = new ArrayList<String[]>();
    private HttpServer server;

    /**
     * @param userPath the path of the user's URL, for example /user/alice
     */
    public CallServer(String userPath, String user, String password) {
        collectionPath = userPath + "/directories/CallLogs";
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void add(String category, int countryCode, String phoneNumber,
                                 String name, String time, String callLogId) {
        entries.add(new String[]{category, String.valueOf(countryCode), phoneNumber, name, time,
                callLogId});
    }

    /** The callLogIds still held, in the order they were added. */
    public synchronized List<String> callLogIds() {
        List<String> ids = new ArrayList<String>();
        for (String[] entry : entries) {
            ids.add(entry[5]);
        }
        return ids;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"CallLogs\"");
            reply(exchange, 401, errorInfo("Authentication failed"));
            return;
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        // After the collection: "", "<Category>", "<Category>/" or "<Category>/<callLogId>".
        String rest = path.equals(collectionPath) ? ""
                : path.startsWith(collectionPath + "/") ? path.substring(collectionPath.length() + 1) : null;
        String[] parts = rest == null ? new String[]{"", "", ""} : rest.split("/");
        String category = category(parts[0]);
        String id = parts.length == 2 ? parts[1] : null;
        boolean known = parts.length <= 2 && (parts[0].isEmpty() ? parts.length == 1 : category != null);
        if (known && method.equals("GET") && id == null) {
            reply(exchange, 200, callLogs(category));
        } else if (known && method.equals("DELETE") && delete(category, id)) {
            // No Content: a removal has nothing to return.
            reply(exchange, 204, "");
        } else {
            reply(exchange, 404, errorInfo("Not found: " + method + " " + path));
        }
    }

    private static String category(String name) {
        for (String category : CATEGORIES) {
            if (category.equals(name)) {
                return category;
            }
        }
        return null;
    }

    /** Removes the entries of the category (all when null), or the one with that id; false if none had the id. */
    private synchronized boolean delete(String category, String id) {
        boolean found = false;
        for (int i = entries.size() - 1; i >= 0; i--) {
            String[] entry = entries.get(i);
            if ((category == null || entry[0].equals(category)) && (id == null || entry[5].equals(id))) {
                entries.remove(i);
                found = true;
            }
        }
        return found || id == null;
    }

    /** The entries of one category, or of all when null, grouped under placed, received, missed. */
    private synchronized String callLogs(String category) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CallLogs>\n");
        for (String group : CATEGORIES) {
            if (category != null && !category.equals(group)) {
                continue;
            }
            String tag = group.toLowerCase();
            xml.append("<").append(tag).append(">\n");
            for (String[] entry : entries) {
                if (entry[0].equals(group)) {
                    xml.append("<callLogsEntry>")
                            .append(element("countryCode", entry[1]))
                            .append(element("phoneNumber", entry[2]))
                            .append(element("name", entry[3]))
                            .append(element("time", entry[4]))
                            .append(element("callLogId", entry[5]))
                            .append("</callLogsEntry>\n");
                }
            }
            xml.append("</").append(tag).append(">\n");
        }
        return xml.append("</CallLogs>\n").toString();
    }

    private static String element(String name, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    private static String errorInfo(String summary) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ErrorInfo><summary>" + summary
                + "</summary></ErrorInfo>\n";
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
