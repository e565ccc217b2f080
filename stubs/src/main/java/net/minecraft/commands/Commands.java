// Stand-in for Minecraft's Commands: the server's command dispatcher and the builder shortcuts commands are written with.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;

import java.util.function.Predicate;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Stand-in: the vanilla commands a job needs, for operators: /kill (yourself), /tp X Y Z, /gamemode survival|creative. */
    public Commands() {
        dispatcher.register(literal("kill").requires(hasPermission(LEVEL_GAMEMASTERS)).executes(c -> {
            Entity e = c.getSource().getEntity();
            if (e instanceof LivingEntity l) {
                l.setHealth(0);
                l.die(l.damageSources().genericKill());
            } else if (e != null && e.level() instanceof ServerLevel level) e.kill(level);
            return 1;
        }));
        IntegerArgumentType coord = IntegerArgumentType.integer(-30_000_000, 30_000_000);
        dispatcher.register(literal("tp").requires(hasPermission(LEVEL_GAMEMASTERS)).then(argument("x", coord)
                .then(argument("y", coord).then(argument("z", coord).executes(c -> {
                    Entity e = c.getSource().getEntity();
                    if (e != null) e.teleportTo(IntegerArgumentType.getInteger(c, "x") + 0.5,
                            IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z") + 0.5);
                    return 1;
                })))));
        LiteralArgumentBuilder<CommandSourceStack> gamemode = literal("gamemode").requires(hasPermission(LEVEL_GAMEMASTERS));
        for (GameType type : new GameType[]{GameType.SURVIVAL, GameType.CREATIVE})
            gamemode.then(literal(type.name().toLowerCase()).executes(c -> {
                if (c.getSource().getEntity() instanceof ServerPlayer p) p.gameMode.changeGameModeForPlayer(type);
                return 1;
            }));
        dispatcher.register(gamemode);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a typed command line (leading '/' optional); a parse or run error is sent back to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()).withStyle(s -> s.withColor(0xFF5555)));
        }
    }
}
