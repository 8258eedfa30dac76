// Stand-in for ffmpeg-kit's FFmpegKit (obfuscated `ew` in the callers; native library not served): runs Debian's ffmpeg with the caller's argument string.
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ew {
    private ew() {
    }

    /** FFmpegKit.execute: runs ffmpeg and waits for it. */
    public static Session a(String command) {
        List<String> args = parseArguments(command);
        args.add(0, "ffmpeg");
        args.add(1, "-nostdin");
        return new Session(run(args));
    }

    /** Runs a command line with its output discarded; its exit code, or 1 when it cannot run. */
    private static int run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            return process.waitFor();
        } catch (IOException e) {
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }

    /** Splits at spaces outside single or double quotes; the quotes are dropped. */
    private static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArg = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else current.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArg = true;
            } else if (c == ' ') {
                if (inArg) args.add(current.toString());
                current.setLength(0);
                inArg = false;
            } else {
                current.append(c);
                inArg = true;
            }
        }
        if (inArg) args.add(current.toString());
        return args;
    }

    /** FFmpegSession: l() = getReturnCode(). */
    public static final class Session {
        private final ReturnCode returnCode;

        Session(int code) {
            returnCode = new ReturnCode(code);
        }

        public ReturnCode l() {
            return returnCode;
        }
    }

    /** ReturnCode: a() = getValue(), 0 on success. */
    public static final class ReturnCode {
        private final int value;

        ReturnCode(int value) {
            this.value = value;
        }

        public int a() {
            return value;
        }
    }
}
