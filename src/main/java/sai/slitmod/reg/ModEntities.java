/*
 * Registers the mod's entity types on one deferred register under the "slitmod" namespace and then
 * gives the living ones their attribute sets when the attribute creation event fires. Single
 * entities each get their own holder field. Families driven by Resident.Who, Creep.Kind, Prop.Kind
 * or Foe.ALL are registered in loops inside static blocks, and their holders are kept in maps.
 * Holders only resolve after ENTITIES has run its registration, so the get() calls in attributes()
 * depend on the event firing after that.
 */
package sai.slitmod.reg;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import sai.slitmod.entity.BbkDecoy;
import sai.slitmod.entity.BladeNpc;
import sai.slitmod.entity.Creep;
import sai.slitmod.entity.FxEntity;
import sai.slitmod.entity.HoodedStranger;
import sai.slitmod.entity.Infected;
import sai.slitmod.entity.ModProjectile;
import sai.slitmod.entity.Prop;
import sai.slitmod.entity.Resident;
import sai.slitmod.entity.SlitNpc;
import sai.slitmod.entity.boss.BadRabbit;
import sai.slitmod.entity.boss.Baine;
import sai.slitmod.entity.boss.Bbk;
import sai.slitmod.entity.boss.Chibbie;
import sai.slitmod.entity.boss.Haxbe;
import sai.slitmod.entity.boss.KingSporecula;
import sai.slitmod.entity.boss.Klauts;
import sai.slitmod.entity.boss.MotherEye;
import sai.slitmod.entity.boss.Nightwood;
import sai.slitmod.entity.boss.Oculaspora;
import sai.slitmod.entity.boss.PierceX;
import sai.slitmod.entity.boss.Regret;
import sai.slitmod.entity.boss.ToyPierce;
import sai.slitmod.entity.boss.TruePierce;
import sai.slitmod.entity.boss.Wafflebot;
import sai.slitmod.rpg.Foe;

public final class ModEntities {
    /**
     * Holds static fields only and is never instantiated.
     */
    private ModEntities() {}

    /**
     * Every registerEntityType call below queues a type on this register and returns a holder, not
     * the type itself. The first argument becomes the registry path, so ids must be unique across
     * the single fields and every loop.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("slitmod");

    /**
     * Sizes are hitbox width then height in blocks; clientTrackingRange is in chunks, so 10 means
     * clients within ten chunks track this entity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SlitNpc>> SLIT = ENTITIES.registerEntityType(
            "slit",
            SlitNpc::new,
            MobCategory.MISC,
            b -> b.sized(0.7F, 1.45F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<HoodedStranger>> HOODED_STRANGER = ENTITIES.registerEntityType(
            "hooded_stranger",
            HoodedStranger::new,
            MobCategory.MONSTER,
            b -> b.sized(0.75F, 1.95F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<Oculaspora>> OCULASPORA = ENTITIES.registerEntityType(
            "oculaspora",
            Oculaspora::new,
            MobCategory.MONSTER,
            b -> b.sized(2.6F, 2.7F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<Nightwood>> NIGHTWOOD = ENTITIES.registerEntityType(
            "nightwood",
            Nightwood::new,
            MobCategory.MONSTER,
            b -> b.sized(0.75F, 1.95F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<ToyPierce>> TOY_PIERCE = ENTITIES.registerEntityType(
            "toy_pierce",
            ToyPierce::new,
            MobCategory.MONSTER,
            b -> b.sized(0.8F, 1.75F).clientTrackingRange(10));

    /**
     * fireImmune means the entity takes no damage from fire or lava; only this type, REGRET and FX
     * set it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TruePierce>> TRUE_PIERCE = ENTITIES.registerEntityType(
            "true_pierce",
            TruePierce::new,
            MobCategory.MONSTER,
            b -> b.sized(0.8F, 2.0F).clientTrackingRange(10).fireImmune());

    public static final DeferredHolder<EntityType<?>, EntityType<PierceX>> PIERCEX = ENTITIES.registerEntityType(
            "piercex",
            PierceX::new,
            MobCategory.MONSTER,
            b -> b.sized(0.8F, 2.15F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<Baine>> BAINE = ENTITIES.registerEntityType(
            "baine",
            Baine::new,
            MobCategory.MONSTER,
            b -> b.sized(0.9F, 2.2F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<Haxbe>> HAXBE = ENTITIES.registerEntityType(
            "haxbe",
            Haxbe::new,
            MobCategory.MONSTER,
            b -> b.sized(0.75F, 2.25F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<Regret>> REGRET = ENTITIES.registerEntityType(
            "regret",
            Regret::new,
            MobCategory.MONSTER,
            b -> b.sized(0.9F, 2.3F).clientTrackingRange(10).fireImmune());

    /**
     * Small 0.35 cube with a short tracking range of 6, and updateInterval 2 so position updates
     * go out every second tick instead of every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<sai.slitmod.entity.ModProjectile>> PROJECTILE =
            ENTITIES.registerEntityType("projectile",
                sai.slitmod.entity.ModProjectile::new, MobCategory.MISC,
                b -> b.sized(0.35F, 0.35F).clientTrackingRange(6).updateInterval(2));

    /**
     * noSave keeps these entities out of saved chunk data, so any still alive vanish when their
     * chunk unloads.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<sai.slitmod.entity.FxEntity>> FX =
            ENTITIES.registerEntityType("fx",
                sai.slitmod.entity.FxEntity::new, MobCategory.MISC,
                b -> b.sized(0.9F, 0.9F).clientTrackingRange(8).updateInterval(2)
                      .noSave().fireImmune());

    public static final DeferredHolder<EntityType<?>, EntityType<BladeNpc>> BLADE = ENTITIES.registerEntityType(
            "blade",
            BladeNpc::new,
            MobCategory.MISC,
            b -> b.sized(0.7F, 1.85F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<MotherEye>> MOTHER_EYE = ENTITIES.registerEntityType(
            "mother_eye",
            MotherEye::new,
            MobCategory.MONSTER,
            b -> b.sized(1.9F, 1.9F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<Chibbie>> CHIBBIE = ENTITIES.registerEntityType(
            "chibbie",
            Chibbie::new,
            MobCategory.MONSTER,
            b -> b.sized(1.5F, 2.9F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<Bbk>> BBK = ENTITIES.registerEntityType(
            "bbk",
            Bbk::new,
            MobCategory.MONSTER,
            b -> b.sized(0.8F, 2.3F).clientTrackingRange(10));

    /**
     * Uses the same 0.8 by 2.3 box as BBK, is MISC instead of MONSTER, and is never saved, so a
     * decoy does not outlive its chunk's unload.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BbkDecoy>> BBK_DECOY = ENTITIES.registerEntityType(
            "bbk_decoy",
            BbkDecoy::new,
            MobCategory.MISC,
            b -> b.sized(0.8F, 2.3F).clientTrackingRange(10).noSave());

    /**
     * EnumMap keyed by Resident.Who; iteration follows the enum's declaration order, which
     * attributes() also walks.
     */
    public static final java.util.Map<Resident.Who, DeferredHolder<EntityType<?>, EntityType<Resident>>> RESIDENTS =
            new java.util.EnumMap<>(Resident.Who.class);
    static {
        for (Resident.Who w : Resident.Who.values()) {
            // The factory lambda captures w, so every Resident spawned from this type is built
            // with that Who. All residents share one 0.7 by 1.8 box, and w.id becomes the registry
            // path.
            RESIDENTS.put(w, ENTITIES.registerEntityType(w.id, (t, l) -> new Resident(t, l, w),
                    MobCategory.MISC, b -> b.sized(0.7F, 1.8F).clientTrackingRange(10)));
        }
    }

    /**
     * One Creep type per Creep.Kind, kept in an EnumMap so attributes() can pass the kind back to
     * Creep.attributes.
     */
    public static final java.util.Map<Creep.Kind, DeferredHolder<EntityType<?>, EntityType<Creep>>> CREEPS =
            new java.util.EnumMap<>(Creep.Kind.class);
    static {
        for (Creep.Kind k : Creep.Kind.values()) {
            // CHIBBIE creeps get a 0.6 by 1.1 box and every other kind gets 0.7 by 1.85.
            // notInPeaceful excludes these types on Peaceful difficulty, and the tracking range
            // here is 8 instead of 10.
            CREEPS.put(k, ENTITIES.registerEntityType(k.id, (t, l) -> new Creep(t, l, k),
                    MobCategory.MONSTER,
                    b -> b.sized(k == Creep.Kind.CHIBBIE ? 0.6F : 0.7F,
                                 k == Creep.Kind.CHIBBIE ? 1.1F : 1.85F).clientTrackingRange(8).notInPeaceful()));
        }
    }

    /**
     * The four bosses from here down use the same builder pattern as the earlier fields, just
     * written on one line each.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Klauts>> KLAUTS = ENTITIES.registerEntityType(
            "klauts", Klauts::new, MobCategory.MONSTER, b -> b.sized(0.95F, 2.5F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<BadRabbit>> BAD_RABBIT = ENTITIES.registerEntityType(
            "bad_rabbit", BadRabbit::new, MobCategory.MONSTER, b -> b.sized(0.85F, 2.25F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<KingSporecula>> KING_SPORECULA = ENTITIES.registerEntityType(
            "king_sporecula", KingSporecula::new, MobCategory.MONSTER, b -> b.sized(1.4F, 3.6F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<Wafflebot>> WAFFLEBOT = ENTITIES.registerEntityType(
            "wafflebot", Wafflebot::new, MobCategory.MONSTER, b -> b.sized(0.85F, 2.0F).clientTrackingRange(10));

    /**
     * LinkedHashMap keyed by Foe id string, so iteration follows Foe.ALL order. Two Foes with the
     * same id would overwrite each other's map entry and register the same path twice.
     */
    public static final Map<String, DeferredHolder<EntityType<?>, EntityType<Infected>>> INFECTED = new LinkedHashMap<>();
    static {
        for (Foe f : Foe.ALL) {
            // Each type's box comes from its Foe's width and height. noLootTable gives the type no
            // default loot table, and the lambda captures f so each Infected knows its Foe.
            INFECTED.put(f.id, ENTITIES.registerEntityType(f.id, (t, l) -> new Infected(t, l, f),
                    MobCategory.MONSTER,
                    b -> b.sized(f.width, f.height).clientTrackingRange(8).noLootTable()));
        }
    }

    /**
     * Prop types work like residents, but the box comes from each Prop.Kind's own width and
     * height, and they have no loot table.
     */
    public static final Map<Prop.Kind, DeferredHolder<EntityType<?>, EntityType<Prop>>> PROPS = new EnumMap<>(Prop.Kind.class);
    static {
        for (Prop.Kind k : Prop.Kind.values()) {
            PROPS.put(k, ENTITIES.registerEntityType(k.id, (t, l) -> new Prop(t, l, k),
                    MobCategory.MISC,
                    b -> b.sized(k.width, k.height).clientTrackingRange(10).noLootTable()));
        }
    }

    /**
     * Pairs each resolved entity type with a built attribute set on the event. Types registered
     * above need an entry here to spawn as living entities; PROJECTILE and FX are not listed.
     */
    public static void attributes(EntityAttributeCreationEvent event) {
        // Walks Foe.ALL again and looks each id up in INFECTED, which works because that map was
        // filled from the same list. A Foe whose id is missing from the map would make get()
        // return null and throw here.
        for (Foe f : Foe.ALL) event.put(INFECTED.get(f.id).get(), Infected.attributes(f).build());
        // Every prop kind shares one attribute set, so per-kind differences can only come from
        // Prop itself.
        for (var h : PROPS.values()) event.put(h.get(), Prop.attributes().build());
        // Residents likewise share a single attribute set, whatever their Who.
        for (var h : RESIDENTS.values()) event.put(h.get(), Resident.attributes().build());
        // Iterates entries, not values, because Creep.attributes needs the kind to build per-kind
        // stats.
        for (var e : CREEPS.entrySet()) event.put(e.getValue().get(), Creep.attributes(e.getKey()).build());
        event.put(KLAUTS.get(), Klauts.attributes().build());
        event.put(BAD_RABBIT.get(), BadRabbit.attributes().build());
        event.put(WAFFLEBOT.get(), Wafflebot.attributes().build());
        event.put(KING_SPORECULA.get(), KingSporecula.attributes().build());
        event.put(BLADE.get(), BladeNpc.attributes().build());
        event.put(MOTHER_EYE.get(), MotherEye.attributes().build());
        event.put(CHIBBIE.get(), Chibbie.attributes().build());
        event.put(BBK.get(), Bbk.attributes().build());
        event.put(BBK_DECOY.get(), BbkDecoy.attributes().build());
        event.put(SLIT.get(), SlitNpc.attributes().build());
        event.put(HOODED_STRANGER.get(), HoodedStranger.attributes().build());
        event.put(OCULASPORA.get(), Oculaspora.attributes().build());
        event.put(NIGHTWOOD.get(), Nightwood.attributes().build());
        event.put(TOY_PIERCE.get(), ToyPierce.attributes().build());
        event.put(TRUE_PIERCE.get(), TruePierce.attributes().build());
        event.put(PIERCEX.get(), PierceX.attributes().build());
        event.put(BAINE.get(), Baine.attributes().build());
        event.put(HAXBE.get(), Haxbe.attributes().build());
        // Any new single entity type above that spawns as a living entity also needs a put call in
        // this method.
        event.put(REGRET.get(), Regret.attributes().build());
    }
}
