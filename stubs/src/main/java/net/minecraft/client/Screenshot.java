// Stand-in for Minecraft's Screenshot: nothing is rendered, so a "screenshot" is the text of what the GUI draws, saved as screenshots/<name>.txt.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    /**
     * Ignores target and downscale, which the game's grab uses to capture pixels.
     */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale,
            Consumer<Component> callback) {
        Minecraft mc = Minecraft.getInstance();
        List<String> lines = new ArrayList<>();
        lines.add("# hud");
        mc.gui.drawHud().drawn.forEach(d -> lines.add(d.toString()));
        lines.add("# screen " + (mc.gui.screen() == null ? "none" : mc.gui.screen().getClass().getSimpleName()));
        GuiGraphicsExtractor screen = mc.gui.drawScreen((int) mc.mouseHandler.guiX(), (int) mc.mouseHandler.guiY());
        screen.drawn.forEach(d -> lines.add(d.toString()));
        // A trailing .png becomes .txt, so the callback names a text file.
        File file = new File(new File(gameDirectory, "screenshots"), name.replaceAll("\\.png$", "") + ".txt");
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), lines);
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
