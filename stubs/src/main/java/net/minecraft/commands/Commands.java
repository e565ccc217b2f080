// Stand-in for Minecraft's Commands: the server's command dispatcher and the builder shortcuts commands are written with.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Stand-in: the vanilla commands a job needs, for operators: /kill (yourself), /tp X Y Z. */
    public Commands() {
        // Only /kill (of the source entity) and /tp X Y Z are registered in this stub, unlike
        // Minecraft, whose dispatcher holds its full set of vanilla commands.
        dispatcher.register(literal("kill").requires(hasPermission(LEVEL_GAMEMASTERS)).executes(c -> {
            Entity e = c.getSource().getEntity();
            if (e != null && e.level() instanceof ServerLevel level) e.kill(level);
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
            // This stub first tries its own word-split forms of a few vanilla command lines and
            // only falls back to the dispatcher when none matches; Minecraft parses every line
            // through its dispatcher.
            if (!vanilla(source, command.replaceFirst("^/", "").trim().split(" +"))) dispatcher.execute(command, source);
        } catch (CommandSyntaxException | NumberFormatException e) {
            source.sendFailure(Component.literal(e.getMessage()).withStyle(s -> s.withColor(0xFF5555)));
        }
    }

    /** Stand-in: the vanilla lines that the mod's SelfTest sends, for operators: execute as|at WHO run COMMAND, time set N,
     *  effect give WHO ID infinite|SECONDS AMPLIFIER HIDE, fill X Y Z X Y Z BLOCK, tp WHO X Y Z [YAW PITCH], summon ID X Y Z,
     *  kill WHO, give WHO ID, item replace entity WHO weapon.mainhand with ID, gamemode survival|creative [WHO].
     *  WHO is @p, @a or @e[type=!minecraft:player]; ~ is the source entity's coordinate. False for any other line. */
    private boolean vanilla(CommandSourceStack source, String[] w) throws CommandSyntaxException {
        if (!source.hasPermission(LEVEL_GAMEMASTERS)) return false;
        Entity at = source.getEntity();
        if (w[0].equals("execute") && w.length > 4 && w[3].equals("run")) {
            String rest = String.join(" ", List.of(w).subList(4, w.length));
            for (Entity e : targets(source, w[2])) performPrefixedCommand(source.withEntity(e), rest);
            return true;
        }
        switch (w[0] + " " + w.length) {
            case "time 3" -> source.getServer().getAllLevels().forEach(l -> l.setDayTime(Long.parseLong(w[2])));
            case "effect 7" -> {
                MobEffects.RESISTANCE.value(); // the vanilla effects register as MobEffects loads
                MobEffect effect = BuiltInRegistries.byKey(Registries.MOB_EFFECT).getValue(Identifier.tryParse(w[3]));
                if (effect == null) throw new CommandSyntaxException("Unknown effect " + w[3]);
                // "infinite" becomes Integer.MAX_VALUE ticks in this stub, where Minecraft uses
                // its infinite-duration marker of -1.
                int ticks = w[4].equals("infinite") ? Integer.MAX_VALUE : Integer.parseInt(w[4]) * 20;
                for (Entity e : targets(source, w[2])) if (e instanceof LivingEntity l) l.addEffect(new MobEffectInstance(
                        Holder.direct(effect), ticks, Integer.parseInt(w[5]), false, !Boolean.parseBoolean(w[6]), true));
            }
            case "fill 8" -> {
                Block block = BuiltInRegistries.byKey(Registries.BLOCK).getValue(Identifier.tryParse(w[7]));
                if (block == null) throw new CommandSyntaxException("Unknown block " + w[7]);
                BlockPos a = BlockPos.containing(coord(w[1], at.getX()), coord(w[2], at.getY()), coord(w[3], at.getZ()));
                BlockPos b = BlockPos.containing(coord(w[4], at.getX()), coord(w[5], at.getY()), coord(w[6], at.getZ()));
                for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
                    for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                        for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                            at.level().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
            }
            case "tp 5", "tp 7" -> {
                if (!w[1].startsWith("@")) return false;
                for (Entity e : targets(source, w[1])) if (e instanceof ServerPlayer p)
                    p.teleportTo(p.level(), coord(w[2], p.getX()), coord(w[3], p.getY()), coord(w[4], p.getZ()), java.util.Set.of(),
                            w.length > 5 ? Float.parseFloat(w[5]) : p.getYRot(), w.length > 5 ? Float.parseFloat(w[6]) : p.getXRot(), false);
            }
            case "summon 5" -> {
                EntityType<?> type = BuiltInRegistries.byKey(Registries.ENTITY_TYPE).getValue(Identifier.tryParse(w[1]));
                if (type == null) throw new CommandSyntaxException("Unknown entity " + w[1]);
                Entity e = type.create((ServerLevel) at.level(), EntitySpawnReason.TRIGGERED);
                e.setPos(coord(w[2], at.getX()), coord(w[3], at.getY()), coord(w[4], at.getZ()));
                at.level().addFreshEntity(e);
            }
            case "kill 2" -> {
                for (Entity e : targets(source, w[1])) e.kill((ServerLevel) e.level());
            }
            case "give 3", "item 7" -> {
                var item = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(w[w.length - 1]));
                if (item == null) throw new CommandSyntaxException("Unknown item " + w[w.length - 1]);
                for (Entity e : targets(source, w[w.length == 3 ? 1 : 3])) if (e instanceof ServerPlayer p) {
                    if (w.length == 3) p.getInventory().add(new ItemStack(item));
                    else p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(item));
                }
            }
            case "gamemode 2", "gamemode 3" -> {
                if (!w[1].equals("survival") && !w[1].equals("creative")) throw new CommandSyntaxException("Unknown game mode " + w[1]);
                for (Entity e : targets(source, w.length == 2 ? "@p" : w[2]))
                    if (e instanceof ServerPlayer p) p.gameMode.changeGameModeForPlayer(GameType.valueOf(w[1].toUpperCase()));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static List<? extends Entity> targets(CommandSourceStack source, String who) throws CommandSyntaxException {
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        switch (who) {
            case "@p" -> {
                return source.getEntity() instanceof ServerPlayer p ? List.of(p) : players.subList(0, Math.min(1, players.size()));
            }
            case "@a" -> {
                return players;
            }
            case "@e[type=!minecraft:player]" -> {
                List<Entity> all = new ArrayList<>();
                for (ServerLevel l : source.getServer().getAllLevels())
                    l.getAllEntities().forEach(e -> { if (!(e instanceof ServerPlayer)) all.add(e); });
                return all;
            }
            default -> throw new CommandSyntaxException("Unknown selector " + who);
        }
    }

    private static double coord(String word, double base) {
        return word.startsWith("~") ? base + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0) : Double.parseDouble(word);
    }
}
