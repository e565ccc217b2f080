// Stand-in for Minecraft's Gui: the open screen, the HUD layers (recorded when drawn) and the action-bar message.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class Gui {
    /** The in-game HUD: hidden with F1, shows the action-bar message. */
    public static class Hud {
        private boolean hidden;
        /** Stand-in: the last action-bar message. */
        public Component overlay;

        public void setOverlayMessage(Component message, boolean animate) {
            overlay = message;
            System.out.println("[overlay] " + message.getString());
        }

        public boolean isHidden() { return hidden; }

        public void toggle() { hidden = !hidden; }
    }

    public final Hud hud = new Hud();
    /** Stand-in: HUD layers by name, bottom first (the host copies RegisterGuiLayersEvent's layers here). */
    public final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();
    private Screen screen;

    public Screen screen() { return screen; }

    /** Opens a screen (sized to the window's GUI size) or, with null, closes the open one. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            var window = Minecraft.getInstance().getWindow();
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Stand-in: what the HUD layers draw this frame (nothing while hidden). */
    public GuiGraphicsExtractor drawHud() {
        GuiGraphicsExtractor g = frame();
        if (!hud.hidden) layers.values().forEach(layer -> layer.render(g, DeltaTracker.ONE));
        return g;
    }

    /** Stand-in: what the open screen draws this frame with the mouse at mouseX, mouseY (GUI px). */
    public GuiGraphicsExtractor drawScreen(int mouseX, int mouseY) {
        GuiGraphicsExtractor g = frame();
        if (screen != null) screen.extractRenderState(g, mouseX, mouseY, 0f);
        return g;
    }

    private static GuiGraphicsExtractor frame() {
        var window = Minecraft.getInstance().getWindow();
        return new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
