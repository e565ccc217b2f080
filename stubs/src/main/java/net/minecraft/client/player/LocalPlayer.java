// Stand-in for Minecraft's LocalPlayer: the client's view of the player, a Player that mirrors the server player it follows (same JVM, no network).
package net.minecraft.client.player;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;

public class LocalPlayer extends Player implements ClientAvatarEntity {
    /** Stand-in: the server player this view follows. */
    public final ServerPlayer server;
    public final ClientInput input = new ClientInput();

    public LocalPlayer(ServerPlayer server) {
        super(server.level(), server.getName().getString());
        this.server = server;
        follow();
    }

    /** Stand-in: copies the server player's place, turn and age (the client tick calls it). */
    public void follow() {
        setLevel(server.level());
        setPos(server.getX(), server.getY(), server.getZ());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        yBodyRot = server.yBodyRot;
        yHeadRot = server.yHeadRot;
        tickCount = server.tickCount;
    }

    /** The same entity as the server player: same id and UUID. */
    @Override
    public int getId() { return server.getId(); }

    @Override
    public UUID getUUID() { return server.getUUID(); }

    @Override
    public boolean isSpectator() { return server.isSpectator(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) { return server.getItemInHand(hand); }

    @Override
    public boolean hasEffect(Holder<MobEffect> effect) { return server.hasEffect(effect); }

    @Override
    public <T> T getData(Supplier<AttachmentType<T>> type) { return server.getData(type); }
}
