// Stand-in for ffmpeg-kit's FFprobeKit (obfuscated `hw` in the callers; native library not served): runs Debian's ffprobe and reads its JSON.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Runs ffprobe on the path and reads its standard output as UTF-8 JSON into a session; the
 * information is null on a nonzero exit, an I/O or JSON error, or an interruption.
 */
public final class hw {
    private hw() {
    }

    /** FFprobeKit.getMediaInformation: ffprobe's format, streams and chapters of the file as JSON. */
    public static Session b(String path) {
        try {
            Process process = new ProcessBuilder(Arrays.asList("ffprobe", "-v", "error", "-hide_banner", "-print_format", "json",
                    "-show_format", "-show_streams", "-show_chapters", "-i", path))
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            if (process.waitFor() != 0) return new Session(null);
            return new Session(new MediaInformation(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8))));
        } catch (IOException | JSONException e) {
            return new Session(null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new Session(null);
        }
    }

    /** MediaInformationSession: q() = getMediaInformation(), null when ffprobe failed. */
    public static final class Session {
        private final MediaInformation information;

        Session(MediaInformation information) {
            this.information = information;
        }

        public MediaInformation q() {
            return information;
        }
    }

    /** MediaInformation: a() = getAllProperties(). */
    public static final class MediaInformation {
        private final JSONObject properties;

        MediaInformation(JSONObject properties) {
            this.properties = properties;
        }

        public JSONObject a() {
            return properties;
        }
    }
}
