// Stand-in for Minecraft's Minecraft: the one client, holding the GUI, options, window, sounds and the view of the player and level.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final Font font = new Font();
    public final File gameDirectory = new File(System.getProperty("slitmod.gameDir", "run"));
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private IntegratedServer server;
    private boolean running = true;

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }

    public MusicManager getMusicManager() { return musicManager; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(); }

    public IntegratedServer getSingleplayerServer() { return server; }

    /** Asks the client to quit; the host's loop ends when it sees isRunning() false. */
    public void stop() { running = false; }

    /** Stand-in: false once stop() was called. */
    public boolean isRunning() { return running; }

    /** Stand-in: the client joins the server as this player (the host calls it once the player is in). */
    public void join(IntegratedServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.player = new LocalPlayer(serverPlayer);
        this.level = new ClientLevel(serverPlayer.level());
    }

    /** Stand-in: one client tick: the player view follows the server player (into another level too), the screen ticks. */
    public void tick() {
        follow();
        if (gui.screen() != null) gui.screen().tick();
        if (level != null) musicManager.tick();
    }

    /** Stand-in: the player view catches up with the server player, as the packets sent before now (a respawn into
     *  another level, a move) would have told the client. */
    public void follow() {
        if (player == null) return;
        player.follow();
        if (level == null || level.level != player.server.level()) level = new ClientLevel(player.server.level());
    }
}
