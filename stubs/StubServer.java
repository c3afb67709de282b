// Stand-in for the diary web service and the ad server, for running and testing MobileDiary on this machine.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static class User {
        int id;
        String pass;
        Map<String, String> details;
        List<String[]> entries = new ArrayList<String[]>(); // {icon, text}
    }

    private static final Pattern ICON = Pattern.compile("<icon(-?\\d+)>\\s*(-?\\d+)\\s*</icon\\1>");
    private static final Pattern ENTRY = Pattern.compile("<entry(-?\\d+)>(.*?)</entry\\1>", Pattern.DOTALL);

    private static Map<String, User> usersByName;
    private static Map<Integer, User> usersById;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port);
        System.out.println("StubServer listening on 127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        synchronized (StubServer.class) {
            usersByName = new HashMap<String, User>();
            usersById = new HashMap<Integer, User>();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/diary/process_mobile.php", ex -> {
            String answer;
            synchronized (StubServer.class) {
                answer = processMobile(params(ex));
            }
            reply(ex, 200, "text/plain; charset=UTF-8", utf8(answer));
        });
        server.createContext("/diary/process.php", ex -> {
            Map<String, String> p = params(ex);
            String page;
            synchronized (StubServer.class) {
                page = archivePage(p);
            }
            if (page == null) {
                reply(ex, 403, "text/plain; charset=UTF-8", utf8("ERROR: wrong user name or password"));
            } else {
                reply(ex, 200, "text/html; charset=UTF-8", utf8(page));
            }
        });
        server.createContext("/ads/", StubServer::ads);
        server.start();
        return server;
    }

    private static String processMobile(Map<String, String> p) {
        String name = get(p, "user");
        if ("1".equals(p.get("subjoin"))) {
            if (usersByName.containsKey(name)) return "ERROR: user name taken";
            User u = new User();
            u.id = usersById.size() + 1;
            u.pass = get(p, "pass");
            u.details = p;
            usersByName.put(name, u);
            usersById.put(u.id, u);
            return "SUCCESS";
        }
        if ("1".equals(p.get("sublogin"))) {
            User u = usersByName.get(name);
            if (u == null || !u.pass.equals(get(p, "pass"))) return "ERROR: wrong user name or password";
            return "SUCCESS_" + u.id;
        }
        if ("1".equals(p.get("subinsert"))) {
            User u;
            try {
                u = usersById.get(Integer.valueOf(get(p, "userid").trim()));
            } catch (NumberFormatException e) {
                u = null;
            }
            if (u == null) return "ERROR: not logged in";
            String page = get(p, "entry");
            Map<String, String> icons = new HashMap<String, String>();
            Matcher m = ICON.matcher(page);
            while (m.find()) icons.put(m.group(1), m.group(2));
            m = ENTRY.matcher(page);
            while (m.find()) {
                String icon = icons.containsKey(m.group(1)) ? icons.get(m.group(1)) : "0";
                String text = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                u.entries.add(new String[] {icon, text});
            }
            return "SUCCESS";
        }
        if ("1".equals(p.get("sublogout"))) return "SUCCESS";
        return "ERROR: unknown request";
    }

    /** The user's archive as HTML, or null when user or password are wrong. */
    private static String archivePage(Map<String, String> p) {
        User u = usersByName.get(get(p, "user"));
        if (!"1".equals(p.get("mobilelogin")) || u == null || !u.pass.equals(get(p, "pass"))) return null;
        String search = get(p, "search").toLowerCase();
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>Diary</title></head><body>\n<ul>\n");
        for (String[] e : u.entries) {
            if (e[1].toLowerCase().contains(search)) sb.append("<li>").append(html(e[1])).append("</li>\n");
        }
        return sb.append("</ul>\n</body></html>\n").toString();
    }

    private static void ads(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/ads/get.php")) {
            Map<String, String> p = params(ex);
            StringBuilder sb = new StringBuilder("http://ad-server.example/ads/click.php?pid=" + get(p, "pid") + "&sid=" + get(p, "sid"));
            InputStream in = StubServer.class.getResourceAsStream("/ads.txt");
            if (in == null) in = new FileInputStream(new File("stubs/ads.txt"));
            for (String line : new String(readAll(in), StandardCharsets.UTF_8).split("\r?\n")) {
                if (!line.trim().isEmpty()) sb.append("\n").append(line);
            }
            reply(ex, 200, "text/plain; charset=UTF-8", utf8(sb.toString()));
            return;
        }
        if (path.startsWith("/ads/img/")) {
            String name = path.substring("/ads/img/".length());
            InputStream in = name.isEmpty() || name.contains("/") ? null : StubServer.class.getResourceAsStream("/" + name);
            if (in != null) {
                reply(ex, 200, "image/png", readAll(in));
                return;
            }
        }
        reply(ex, 404, "text/plain; charset=UTF-8", utf8("not found"));
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        addParams(p, ex.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            addParams(p, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim());
        }
        return p;
    }

    private static void addParams(Map<String, String> p, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) p.put(pair, "");
            else p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
