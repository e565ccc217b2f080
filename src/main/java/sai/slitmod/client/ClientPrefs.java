package sai.slitmod.client;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import sai.slitmod.SlitMod;

/** Settings kept on this computer in the config folder, not in any save. */
public final class ClientPrefs {
    /** The radio chatter. On by default. */
    public static boolean comms = true;

    /**
     * The file is read at most once. The flag is set before reading, so a failed read is not tried
     * again.
     */
    private static boolean loaded;

    private ClientPrefs() {}

    /** Speakers whose lines can come over the radio. */
    private static final Set<String> RADIO =
            Set.of("felix", "trendy", "vesper", "morrow", "mason", "relay", "static");

    /** Whether a line from this speaker comes over the radio: true for
     *  radio speakers anywhere but the lab. */
    public static boolean radio(String who) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, no speaker is on the radio.
        if (mc.level == null || !RADIO.contains(who)) return false;
        // Only the path is compared, so a dimension named "lab" in any namespace counts as the
        // lab.
        String where = mc.level.dimension().identifier().getPath();
        return !where.equals("lab");
    }

    private static File file() {
        return new File(Minecraft.getInstance().gameDirectory, "config/slitmod-client.properties");
    }

    public static void load() {
        if (loaded) return;
        loaded = true;
        File file = file();
        if (!file.exists()) return;
        Properties props = new Properties();
        try (FileReader in = new FileReader(file)) {
            props.load(in);
            // Any value other than "false", including a missing one, leaves the chatter on.
            comms = !"false".equals(props.getProperty("comms"));
        } catch (Exception e) {
            SlitMod.LOGGER.warn("Could not read {}", file, e);
        }
    }

    public static void save() {
        File file = file();
        // The result of mkdirs is not checked. If the folder cannot be made, the write below fails
        // and is logged.
        file.getParentFile().mkdirs();
        Properties props = new Properties();
        props.setProperty("comms", Boolean.toString(comms));
        try (FileWriter out = new FileWriter(file)) {
            props.store(out, "SLIT: Sempiternal Smoke, this player's settings");
        } catch (Exception e) {
            SlitMod.LOGGER.warn("Could not write {}", file, e);
        }
    }

    /** Flips the radio chatter, saves it and confirms in the action bar. */
    public static void toggleComms() {
        // The stored value is loaded first, so the flip starts from what was saved rather than
        // from the default.
        load();
        comms = !comms;
        save();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.gui.hud.setOverlayMessage(
                    Component.literal(comms ? "Comms ON" : "Comms OFF: the radio is quiet")
                            .withStyle(style -> style.withColor(comms ? 0x5AE08A : 0xE86A5A)), false);
        }
    }
}
