package dev.branotor.streamerconfigs;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.host.Host;

/**
 * Starts the stand-in client with the mod, once a test class (each class runs in a JVM of its
 * own), and keeps what the mod logs.
 */
public final class StandInClient {
    private static final ByteArrayOutputStream MOD_LOG = new ByteArrayOutputStream();

    private StandInClient() {}

    public static Host start(Path gameDir) throws Exception {
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                MOD_LOG.write(b);
                err.write(b);
            }
        }, true));
        return Host.start(gameDir);
    }

    public static String modLog() {
        return MOD_LOG.toString(StandardCharsets.UTF_8);
    }

    /** Runs the actions in order and returns what they printed. */
    public static List<String> act(Host host, String... actions) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String action : actions) lines.addAll(host.act(action));
        return lines;
    }

    public static long count(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).count();
    }
}
