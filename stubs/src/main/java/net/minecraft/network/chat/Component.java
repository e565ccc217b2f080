// Stand-in for Minecraft's Component: a piece of chat text with a Style and appended siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface Component {
    /** The plain text, siblings included. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** The text the language files give the key, or the key itself. */
    static MutableComponent translatable(String key) {
        // Resolved once, from en_us only; Minecraft's keeps the key and translates it through the
        // current language when read.
        return new MutableComponent(Lang.EN_US.getOrDefault(key, key));
    }

    /** Every assets/<namespace>/lang/en_us.json on the class path, read once. */
    final class Lang {
        /**
         * Minecraft reads language files through its resource manager, not by scanning the class
         * path like this.
         */
        static final Map<String, String> EN_US = new HashMap<>();
        static {
            try {
                for (URL url : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                    try (FileSystem fs = url.getProtocol().equals("jar") ? FileSystems.newFileSystem(url.toURI(), Map.of()) : null;
                         Stream<Path> spaces = Files.list(fs != null ? fs.getPath("/assets") : Path.of(url.toURI()))) {
                        for (Path ns : spaces.toList()) {
                            Path file = ns.resolve("lang/en_us.json");
                            if (!Files.isRegularFile(file)) continue;
                            try (Reader r = Files.newBufferedReader(file)) {
                                JsonParser.parseReader(r).getAsJsonObject().entrySet()
                                        .forEach(e -> EN_US.put(e.getKey(), e.getValue().getAsString()));
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("cannot read the language files", e);
            }
        }
    }
}
