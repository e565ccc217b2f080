// Stand-in for NeoForge's network registry: payload codecs and handlers, delivered in the same JVM after a codec round trip.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<CustomPacketPayload.Type<?>, StreamCodec<? super ByteBuf, ?>> CODECS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> SERVER = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT = new HashMap<>();

    /** Stand-in: the server player that the client speaks for; by default the one with the client player's UUID. */
    public static Supplier<ServerPlayer> serverPlayer = NetworkRegistry::clientsServerPlayer;

    private NetworkRegistry() {}

    static void codec(CustomPacketPayload.Type<?> type, StreamCodec<? super ByteBuf, ?> codec) {
        CODECS.put(type, codec);
    }

    static void serverHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        SERVER.put(type, handler);
    }

    public static void clientHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        CLIENT.put(type, handler);
    }

    /** Server to client: only the client whose player is the target receives it. */
    public static void toClient(ServerPlayer target, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        Player me = mc.player;
        if (me != null && !me.getUUID().equals(target.getUUID())) return;
        mc.follow();
        deliver(CLIENT, payload, me);
    }

    /** Client to server: the server handler runs with the client's server player. */
    public static void toServer(CustomPacketPayload payload) {
        deliver(SERVER, payload, serverPlayer.get());
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> handlers,
            CustomPacketPayload payload, Player player) {
        StreamCodec<? super ByteBuf, CustomPacketPayload> codec =
                (StreamCodec<? super ByteBuf, CustomPacketPayload>) CODECS.get(payload.type());
        if (codec == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        // The payload is encoded and decoded in memory, and the decoded copy goes straight to the
        // handler on the calling thread; NeoForge sends it over the connection and by default runs
        // the handler on the main thread.
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        CustomPacketPayload back = codec.decode(buf);
        buf.release();
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) handlers.get(payload.type());
        if (handler != null) handler.handle(back, () -> player);
    }

    private static ServerPlayer clientsServerPlayer() {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc == null ? null : mc.getSingleplayerServer();
        if (server == null || mc.player == null) return null;
        return server.getPlayerList().getPlayer(mc.player.getUUID());
    }
}
