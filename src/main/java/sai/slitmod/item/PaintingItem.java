/*
 * Hangs a painting of one fixed variant on a wall. useOn first rejects floor and ceiling faces and
 * positions the player may not use, then on the server builds the painting in the block next to
 * the clicked face. If the painting does not fit, the player is told its width and height and the
 * use fails; otherwise it is spawned and one item is spent.
 */
package sai.slitmod.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Hangs a fixed painting variant on the wall it's used on. The painting
 * needs room for its full size, so an unfitting spot fails with feedback.
 */
public class PaintingItem extends ModItem {
    private final ResourceKey<PaintingVariant> variant;

    public PaintingItem(Properties properties, int tips, String variant) {
        super(properties, tips);
        // The key is built once, always in the slitmod namespace; it is only resolved against the
        // registry at use time, so an unknown name throws there.
        this.variant = ResourceKey.create(Registries.PAINTING_VARIANT,
                Identifier.fromNamespaceAndPath("slitmod", variant));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Direction face = context.getClickedFace();
        // The painting sits in front of the clicked face: clicking the north face of the block at
        // (0,64,0) targets (0,64,-1).
        BlockPos pos = context.getClickedPos().relative(face);
        Player player = context.getPlayer();
        // Up and down faces always fail. A null player skips the permission check.
        if (face.getAxis().isVertical() || (player != null
                && !player.mayUseItemAt(pos, face, context.getItemInHand()))) {
            return InteractionResult.FAIL;
        }
        // On the client nothing is placed and the method falls through to SUCCESS.
        if (context.getLevel() instanceof ServerLevel level) {
            Holder<PaintingVariant> holder = level.registryAccess()
                    .lookupOrThrow(Registries.PAINTING_VARIANT).getOrThrow(variant);
            Painting painting = new Painting(level, pos, face, holder);
            // Nothing is spawned or spent when the painting lacks room.
            if (!painting.survives()) {
                if (player instanceof ServerPlayer sp) {
                    sp.sendOverlayMessage(Component.literal(
                            "Not enough wall. It needs room: " + holder.value().width()
                            + " wide, " + holder.value().height() + " tall."));
                }
                return InteractionResult.FAIL;
            }
            painting.playPlacementSound();
            level.gameEvent(player, GameEvent.ENTITY_PLACE, painting.position());
            level.addFreshEntity(painting);
            // The item is spent only after the painting has been added.
            context.getItemInHand().consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }
}
