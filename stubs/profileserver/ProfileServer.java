// Stand-in for the profile web service ("/profile-srv/") used by the app's club account
// screens (register, login, rememberPwd), for local runs and tests. Accounts live in memory only.
// Start it:  javac -d /tmp/profileserver ProfileServer.java
//            java -cp /tmp/profileserver profileserver.ProfileServer [port]   (default port 8089)
// then point the app's WebServiceClient at "http://127.0.0.1:<port>/".
// Answers (HTTP 200, text/javascript): R({"success":true}) or R({"success":false,"messages":["..."]})
package profileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileServer {

    private static final String[] REQUIRED = {"email", "nome", "cognome", "password"};

    private final HttpServer server;
    /** Accounts by lower-cased e-mail; each account is the registration form as given. */
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();

    public ProfileServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // "//profile-srv/" parses as a URI with authority "profile-srv", so look at the raw text.
            URI uri = ex.getRequestURI();
            String path = uri.getScheme() == null ? uri.getRawSchemeSpecificPart() : uri.getRawPath();
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            if (!"POST".equals(ex.getRequestMethod()) || !path.matches("/+profile-srv/")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            List<String> messages = answer(parseForm(readAll(ex.getRequestBody())));
            StringBuilder json = new StringBuilder("R({\"success\":").append(messages.isEmpty());
            if (!messages.isEmpty()) {
                json.append(",\"messages\":[");
                for (int i = 0; i < messages.size(); i++) {
                    json.append(i > 0 ? "," : "").append(quote(messages.get(i)));
                }
                json.append(']');
            }
            byte[] body = json.append("})").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/javascript; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            ex.close();
        }
    }

    /** Returns the reasons for refusing the request; empty means accepted. */
    private List<String> answer(Map<String, String> form) {
        List<String> messages = new ArrayList<>();
        String action = form.get("action");
        String email = form.get("email");
        String key = email == null ? "" : email.toLowerCase(Locale.ROOT);
        Map<String, String> account = key.isEmpty() ? null : accounts.get(key);
        if ("register".equals(action)) {
            for (String field : REQUIRED) {
                if (form.get(field) == null || form.get(field).isEmpty()) {
                    messages.add("Campo obbligatorio mancante: " + field);
                }
            }
            if (!"1".equals(form.get("flag_privacy"))) {
                messages.add("Devi accettare l'informativa sulla privacy");
            }
            String checkcode = form.get("checkcode");
            if (checkcode == null || !checkcode.matches("[0-9a-fA-F]{32}")) {
                messages.add("Codice di controllo non valido");
            }
            if (account != null || (messages.isEmpty() && accounts.putIfAbsent(key, form) != null)) {
                messages.add("E-mail già registrata");
            }
        } else if ("login".equals(action)) {
            String password = form.get("password");
            if (account == null || password == null || !password.equals(account.get("password"))) {
                messages.add("E-mail o password errata");
            }
        } else if ("rememberPwd".equals(action)) {
            if (account == null) {
                messages.add("E-mail non registrata");
            }
        } else {
            messages.add("Azione sconosciuta");
        }
        return messages;
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                // malformed %-escape: keep the raw text
            }
            form.put(name, value);
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) >= 0; ) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** JSON string literal; non-ASCII is written as \\uXXXX so the client's charset does not matter. */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) {
        ProfileServer server = new ProfileServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.start();
        System.out.println("ProfileServer listening on http://127.0.0.1:" + server.getPort() + "/profile-srv/");
    }
}
