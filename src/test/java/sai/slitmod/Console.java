package sai.slitmod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

/** Boots the host as the start command does (Main with the lines as its stdin) and keeps what it prints. */
final class Console {
    final List<String> out;

    private Console(List<String> out) {
        this.out = out;
    }

    /** One boot per test class: surefire gives each class a fresh JVM. */
    static Console run(String... lines) {
        var next = List.of(lines).iterator();
        // The iterator is shared by every read: once the lines run out, next returns null and the
        // host is sent "quit".
        return talk(printed -> next.hasNext() ? next.next() : null);
    }

    /** What the n-th (from 1) run of {@code command} printed, up to the next command; "" for the boot. */
    String reply(String command, int nth) {
        List<String> got = new ArrayList<>();
        // An empty command means the boot, which counts as run 1, so lines before the first prompt
        // are collected when nth is 1.
        int seen = command.isEmpty() ? 1 : 0;
        boolean in = seen == nth;
        for (String line : out) {
            // Every prompt ends the previous reply. The counter only moves on a matching prompt,
            // because && skips ++seen otherwise.
            if (line.startsWith("> ")) in = line.equals("> " + command) && ++seen == nth;
            else if (in) got.add(line);
        }
        return String.join("\n", got);
    }

    String reply(String command) {
        return reply(command, 1);
    }

    /** Boots like run, but asks {@code next} for each line, given what the last one printed (null: quit). */
    static Console talk(java.util.function.Function<List<String>, String> next) {
        InputStream in = System.in;
        PrintStream stdout = System.out;
        List<String> out = new ArrayList<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override public void write(int b) {
                // Bytes gather until '\n'; a last line printed without a newline is never added to
                // out.
                if (b != '\n') line.write(b);
                else { out.add(line.toString(StandardCharsets.UTF_8)); line.reset(); }
            }
        }, true, StandardCharsets.UTF_8));
        System.setIn(new InputStream() {
            private byte[] typed = new byte[0];
            private int at, asked;

            // Only the array read is served; a reader calling the single-byte read fails here.
            @Override public int read() { throw new UnsupportedOperationException(); }

            @Override public int read(byte[] b, int off, int len) {
                if (at == typed.length) {
                    // The function sees only what was printed since the previous line was handed
                    // over, copied so later prints cannot change it.
                    String s = next.apply(List.copyOf(out.subList(asked, out.size())));
                    asked = out.size();
                    // Null becomes "quit" so the host's loop ends; every line gets its own "\n".
                    typed = ((s == null ? "quit" : s) + "\n").getBytes(StandardCharsets.UTF_8);
                    at = 0;
                }
                // A line longer than len is handed over across several reads.
                int n = Math.min(len, typed.length - at);
                System.arraycopy(typed, at, b, off, n);
                at += n;
                return n;
            }
        });
        try {
            Main.main(new String[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            // Restored even if Main throws, so later code prints to the real stdout again.
            System.setIn(in);
            System.setOut(stdout);
        }
        // Echoed after the boot, so the test log still shows what the host printed.
        out.forEach(stdout::println);
        return new Console(List.copyOf(out));
    }
}
