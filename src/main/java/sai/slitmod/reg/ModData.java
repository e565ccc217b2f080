/*
 * Registers the mod's saved player attachments and its network payloads. The attachments hold
 * smoke state, found records, RPG progress and a hero-look string, and all but FOUND survive
 * death. payloads() wires two client-to-server records to Smoke.ability and Rpg.action, each only
 * when the sender is a server player. It registers five server-to-client records by type and codec
 * only. Every payload record pairs a TYPE built by named() with a StreamCodec whose string fields
 * have fixed maximum lengths.
 */
package sai.slitmod.reg;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import sai.slitmod.rpg.Rpg;
import sai.slitmod.rpg.RpgData;
import sai.slitmod.smoke.Smoke;
import sai.slitmod.smoke.SmokeData;
import sai.slitmod.world.Wanderers;

public final class ModData {
	
	/**
	 * The class only holds static registrations, so it is never instantiated.
	 */
	private ModData() {}
	
	/**
	 * The attachment suppliers below are resolved through this register, so they can be used only
	 * once it has been registered and has fired.
	 */
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "slitmod");
	
	/** Smoke state, kept on death.*/
	public static final Supplier<AttachmentType<SmokeData>> SMOKE = ATTACHMENTS.register(
			"smoke", () -> AttachmentType.builder(SmokeData::new).serialize(SmokeData.CODEC).copyOnDeath().build());
	
	/** What has been found; not copied on death.*/
	public static final Supplier<AttachmentType<Wanderers.Found>> FOUND = ATTACHMENTS.register(
			"found", () -> AttachmentType.builder(Wanderers.Found::new).serialize(Wanderers.Found.CODEC).build());
	
	/** RPG progress, kept on death.*/
	public static final Supplier<AttachmentType<RpgData>> RPG = ATTACHMENTS.register(
			"rpg", () -> AttachmentType.builder(RpgData::new).serialize(RpgData.CODEC).copyOnDeath().build());
	
	/** The chosen hero look: saved, kept on death and synced to clients.*/
	public static final Supplier<AttachmentType<String>> LOOK = ATTACHMENTS.register(
			"look", () -> AttachmentType.builder(() -> "").serialize(Codec.STRING.fieldOf("hero")).copyOnDeath().sync(ByteBufCodecs.STRING_UTF8).build());
	
	/**
	 * Builds a payload type whose id is slitmod:<name>. Each record below passes a distinct name,
	 * and two payloads with the same name would clash at registration.
	 */
	private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> named(String name) {
		return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("slitmod", name));
	}
	
	/** Registers the payloads: two handled on the server, five sent to the client.*/
	public static void payloads(RegisterPayloadHandlersEvent event) {
		// "3" is the payload protocol version, and the client and server must agree on it.
		PayloadRegistrar registrar = event.registrar("3");
		registrar.playToServer(AbilityPayload.TYPE, AbilityPayload.CODEC, (payload, context) -> {
			// Slots outside 0 to 1 are dropped silently, so a bad or crafted slot number never
			// reaches Smoke.ability.
			if (context.player() instanceof ServerPlayer player && payload.slot() >= 0 && payload.slot() <= 1) Smoke.ability(player, payload.slot());
		});
		registrar.playToServer(ActionPayload.TYPE, ActionPayload.CODEC, (payload, context) -> {
			// The slot check above has no counterpart here, so any validation of the action name,
			// argument or number is left to Rpg.action; the codec only bounds the string lengths.
			if (context.player() instanceof ServerPlayer player) Rpg.action(player, payload.action(), payload.arg(), payload.n());
		});
		// The client-bound payloads are registered with their type and codec only, and no handler
		// is given in this method.
		registrar.playToClient(SyncPayload.TYPE, SyncPayload.CODEC);
		registrar.playToClient(HudPayload.TYPE, HudPayload.CODEC);
		registrar.playToClient(OpenPayload.TYPE, OpenPayload.CODEC);
		registrar.playToClient(TalkPayload.TYPE, TalkPayload.CODEC);
		registrar.playToClient(CuePayload.TYPE, CuePayload.CODEC);
	}
	
	/** Client asks to use an ability slot.*/
	public record AbilityPayload(int slot) implements CustomPacketPayload {
		public static final Type<AbilityPayload> TYPE = named("ability");
		public static final StreamCodec<ByteBuf, AbilityPayload> CODEC =
				StreamCodec.composite(ByteBufCodecs.VAR_INT, AbilityPayload::slot, AbilityPayload::new);
		/**
		 * The type is used to look up the codec registered in payloads().
		 */
		public Type<AbilityPayload> type() { return TYPE; }
	}
	
	/** A screen action as a name, an argument and a number, handled by Rpg.action.*/
	public record ActionPayload(String action, String arg, int n) implements CustomPacketPayload {
		public static final Type<ActionPayload> TYPE = named("action");
		/**
		 * The action is capped at 64 characters and the argument at 96, and a longer string fails
		 * to encode or decode.
		 */
		public static final StreamCodec<ByteBuf, ActionPayload> CODEC =
				StreamCodec.composite(ByteBufCodecs.stringUtf8(64), ActionPayload::action, ByteBufCodecs.stringUtf8(96), ActionPayload::arg, ByteBufCodecs.VAR_INT, ActionPayload::n, ActionPayload::new);
		public Type<ActionPayload> type() { return TYPE; }
	}
	
	/** The player's RpgData, sent to the client.*/
	public record SyncPayload(RpgData data) implements CustomPacketPayload {
		public static final Type<SyncPayload> TYPE = named("sync");
		/**
		 * The whole wire format is delegated to RpgData.STREAM.
		 */
		public static final StreamCodec<ByteBuf, SyncPayload> CODEC =
				StreamCodec.composite(RpgData.STREAM, SyncPayload::data, SyncPayload::new);
		public Type<SyncPayload> type() { return TYPE; }
	}
	
	/** HUD numbers and a line of text.*/
	public record HudPayload(List<Integer> numbers, String text) implements CustomPacketPayload {
		public static final Type<HudPayload> TYPE = named("hud");
		/**
		 * At most 96 numbers (24 * 4) are allowed. The getter copies the list into an ArrayList
		 * because the collection codec is typed to build and accept ArrayList, and the text is
		 * capped at 160 characters.
		 */
		public static final StreamCodec<ByteBuf, HudPayload> CODEC =
				StreamCodec.composite(ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.VAR_INT, 24 * 4), p -> new ArrayList<>(p.numbers), ByteBufCodecs.stringUtf8(160), HudPayload::text, HudPayload::new);
		public Type<HudPayload> type() { return TYPE; }
	}
	
	/** Tells the client to open the screen at a tab.*/
	public record OpenPayload(int tab) implements CustomPacketPayload {
		public static final Type<OpenPayload> TYPE = named("open");
		/**
		 * The tab is a varint, so small tab numbers take a single byte.
		 */
		public static final StreamCodec<ByteBuf, OpenPayload> CODEC =
				StreamCodec.composite(ByteBufCodecs.VAR_INT, OpenPayload::tab, OpenPayload::new);
		public Type<OpenPayload> type() { return TYPE; }
	}
	
	/** The speaker goes with the words.*/
	public record TalkPayload(String who, String name, int colour, String text) implements CustomPacketPayload {
		public static final Type<TalkPayload> TYPE = named("talk");
		/**
		 * The colour uses a fixed four-byte INT rather than a varint, which suits full ARGB values
		 * with high bits set. The speaker id and name are capped at 48 characters and the text at
		 * 400.
		 */
		public static final StreamCodec<ByteBuf, TalkPayload> CODEC =
				StreamCodec.composite(ByteBufCodecs.stringUtf8(48), TalkPayload::who, ByteBufCodecs.stringUtf8(48), TalkPayload::name, ByteBufCodecs.INT, TalkPayload::colour, ByteBufCodecs.stringUtf8(400), TalkPayload::text, TalkPayload::new);
		public Type<TalkPayload> type() { return TYPE; }
	}
	
	/** A named cue with a number, sent to the client.*/
	public record CuePayload(String what, int n) implements CustomPacketPayload {
		public static final Type<CuePayload> TYPE = named("cue");
		/**
		 * The cue name is capped at 64 characters, and the number is a varint.
		 */
		public static final StreamCodec<ByteBuf, CuePayload> CODEC =
				StreamCodec.composite(ByteBufCodecs.stringUtf8(64), CuePayload::what, ByteBufCodecs.VAR_INT, CuePayload::n, CuePayload::new);
		public Type<CuePayload> type() { return TYPE; }
	}
}
