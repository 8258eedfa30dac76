// Plain reader of the conversion stand-in's requests: multipart/form-data, url-encoded form and query.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Multipart {
    final Map<String, String> fields = new HashMap<>();
    /** File parts by field name: {file name, bytes}. */
    final Map<String, Object[]> files = new HashMap<>();

    static Multipart read(HttpExchange ex) throws IOException {
        Multipart m = new Multipart();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        m.form(ex.getRequestURI().getRawQuery());
        if (type != null && type.startsWith("multipart/")) {
            String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            m.parts(body, ("--" + b).getBytes(StandardCharsets.ISO_8859_1));
        } else {
            m.form(new String(body, StandardCharsets.UTF_8));
        }
        return m;
    }

    String get(String name) {
        return fields.getOrDefault(name, "");
    }

    String fileName(String field) {
        return files.containsKey(field) ? (String) files.get(field)[0] : "";
    }

    byte[] file(String field) {
        return files.containsKey(field) ? (byte[]) files.get(field)[1] : null;
    }

    private void form(String s) throws IOException {
        for (String kv : (s == null ? "" : s).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                fields.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private void parts(byte[] body, byte[] delimiter) {
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                files.put(name, new Object[]{fileName, data});
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1).replace("%22", "\"") : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
