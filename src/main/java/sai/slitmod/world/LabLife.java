/*
 * Drives the Lab's background behaviour from one static countdown. alarm() flips that countdown
 * between 0 and 2400, and tick() decrements it on each call, switching the lamps off when it
 * reaches zero. tick() also snaps the alarm prop back onto its stand every 200 game ticks. Every
 * 80 ticks, while the alarm is off and a player is present, tick() may start one two-line
 * conversation between idle staff props, chosen from the CHATS table. The countdown lives in a
 * single static field, so every level passed in shares it.
 */
package sai.slitmod.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import sai.slitmod.entity.Prop;
import sai.slitmod.reg.ModData;
import sai.slitmod.rpg.Rpg;
import sai.slitmod.rpg.Talk;
import sai.slitmod.util.Fx;
import sai.slitmod.util.Later;

/**
 * The Lab's background life.
 *
 * Idle staff chat in pairs; each line is tied to the speaker's voice and the
 * answerer's voice.
 *
 * The alarm is a toggle: raising it lights the lamps, cancelling it (or letting
 * it run out) turns them off again.
 */
public final class LabLife {
    private LabLife() {}

    /**
     * Remaining alarm ticks, where 0 means off. alarm() sets it to 2400 and tick() counts it down,
     * so the 2400 lasts exactly as many tick() calls.
     */
    private static int alarm;

    public static boolean alarmOn() {
        return alarm > 0;
    }

    /**
     * Raise the alarm, or cancel it if it's already on. The lamps follow it, every
     * player in the Lab gets a banner, and it runs for 2400 ticks (two minutes)
     * unless cancelled.
     */
    public static void alarm(ServerLevel lab, ServerPlayer who) {
        // This is a toggle: any positive count, even one about to expire, becomes 0, and 0 becomes
        // a fresh 2400.
        alarm = alarm > 0 ? 0 : 2400;

        // The lamps are set after the count changes, so they follow the new state in both
        // directions.
        Lab.lamps(lab, alarm > 0);

        for (ServerPlayer p : lab.players()) {
            if (alarm > 0) {
                Rpg.banner(p, "MISSION ALARM", "All staff to their stations.", 0xE82A3A);
                // The client cue is sent only when raising the alarm; clearing it shows just the
                // banner.
                PacketDistributor.sendToPlayer(p, new ModData.CuePayload("alarm", 60));
            } else {
                Rpg.banner(p, "ALL CLEAR", "As you were.", 0x5AE08A);
            }
        }
        // Raising plays a bell at pitch 0.6 and clearing plays a chime at pitch 1.4, both at
        // volume 1.5 at the caller's position.
        Fx.sound(lab, who.position(), alarm > 0 ? SoundEvents.BELL_BLOCK : SoundEvents.NOTE_BLOCK_CHIME.value(), 1.5F, alarm > 0 ? 0.6F : 1.4F);

        if (alarm > 0) {
            Talk.say(who, "felix", "Alarm's on! Everybody to their desks. Yes, Trendy, that means you.");
        }
    }

    // speaker, line, answerer, reply. * matches anyone.
    private static final String[][] CHATS = {
        {"felix",  "Okay. Who ate my chips.",                           "trendy",  "Darling, nobody wants your chips. They're mostly orange dust."},
        {"felix",  "Trend, rate my outfit. One to ten.",                "trendy",  "It's a hoodie with a stain on it. Three. The stain is the best part."},
        {"felix",  "I've been thinking about upgrading the snack machine.", "morrow",  "You've been thinking about EMPTYING the snack machine."},
        {"felix",  "Mason, can I get out of drills if I'm, like, emotionally tired?", "mason",   "No."},
        {"felix",  "Static. Static. What's on channel nine?",           "static",  "Someone reading a cookbook. Very slowly. Backwards."},
        {"felix",  "Doc, is it normal for the Bloom samples to wave at me?", "vesper",  "No. Stop waving back."},
        {"felix",  "Relay, where's the nearest snack?",                 "relay",   "Forty metres. Your desk drawer. Second from the top."},
        {"felix",  "Prowler texted. 'Hit things.' That's the whole text.", "*",       "Your brother is a man of few words."},

        {"trendy", "Felix, why is there a chip in the soldering station?", "felix",   "It's a heat test. For the chip. Science."},
        {"trendy", "I've redesigned the Lab's lights.",                 "felix",   "They're the same lights, Trend."},
        {"trendy", "Doctor, your lab coat. We need to talk about your lab coat.", "vesper", "It's a lab coat. It's supposed to look like this."},
        {"trendy", "Morrow, I need copper wire. All of it.",            "morrow",  "You'll get one spool and you'll sign for it."},
        {"trendy", "Mason, darling, camo is not a colour.",             "mason",   "Camo is the only colour."},
        {"trendy", "Static, could you turn the televisions down? They're all humming the same song.", "static", "They've been doing that since Tuesday. I like it."},

        {"vesper", "The Bloom grew a new pattern overnight. A spiral.",    "felix",   "Cool! ...Is that cool? Your face says it's not cool."},
        {"vesper", "Somebody's been feeding the samples.",                 "felix",   "...They looked hungry."},
        {"vesper", "Mason, your squad keeps bringing back spores in their boots.", "mason",   "Then they're stepping in the right places."},
        {"vesper", "I've isolated a strain that glows when Regret is mentioned.",  "trendy",  "Darling, that is the most terrifying sentence I've heard all week."},

        {"morrow", "Somebody took a crate out of Storage without signing for it.", "felix", "Was it a crate of chips? Asking for me."},
        {"morrow", "Hear that? Cache hum. There's one in the walls.",       "trendy",  "That's the vending machine, Morrow."},
        {"morrow", "Inventory's done. We have four hundred and twelve bandages.", "mason", "Good. We'll need four hundred and thirteen."},

        {"mason",  "Drills at oh-six-hundred.",                             "felix",   "What time is that in normal numbers?"},
        {"mason",  "Rations are in. Eat before you go out. That's an order.", "*",       "Yes, sir."},
        {"mason",  "Trendy. The new armour pinches.",                       "trendy",  "It's supposed to pinch, darling. That's called 'fitted'."},
        {"mason",  "Relay. Fastest route to the hangar.",                   "relay",   "Straight line. Mind the cat."},

        {"relay",  "Beacon network is green. All twenty maps.",             "felix",   "Nice. Wait, twenty? Since when do we have twenty?"},
        {"relay",  "Somebody rerouted the Lab's wifi through the snack machine.", "felix", "I don't know who would do something like that."},

        {"static", "There's a broadcast on every channel. Just clapping.",  "felix",   "...Is it Regret? It's Regret, isn't it."},
        {"static", "Channel four is reading out our names.",                "vesper",  "Turn channel four off, please."},
        {"static", "I found a station that only plays the sound of rain.",  "trendy",  "That's lovely, darling. Is it raining?"},
        {"static", "The televisions say Blade is coming.",                  "felix",   "The televisions also said Blade was a refrigerator."},

        {"*",      "Have you seen Biscuit? The cat?",                       "*",       "Try the Sanctum. She likes the bakery."},
        {"*",      "Do you think Regret ever takes a day off?",            "*",       "He claps on his days off."},
    };

    public static void tick(ServerLevel lab) {
        // The && short-circuit keeps the counter from going below zero. The lamps go off only on
        // the tick the count reaches 0, and no banner is sent, unlike a manual cancel through
        // alarm().
        if (alarm > 0 && --alarm == 0) {
            Lab.lamps(lab, false);
        }

        // Put the alarm prop back on its stand if anything shoved it.
        if (lab.getGameTime() % 200L == 0) {
            // Only ALARM props inside this fixed box near the stand are checked, so a prop pushed
            // outside the box is not found here.
            for (Prop p : lab.getEntitiesOfClass(Prop.class,
                    new AABB(-12, 60, -6, -2, 72, 6),
                    x -> x.kind() == Prop.Kind.ALARM)) {
                // Re-lay the stand first if it's missing, so the prop has a floor under it.
                BlockPos stand = BlockPos.containing(
                    Lab.ALARM_AT.x, Lab.ALARM_AT.y - 1, Lab.ALARM_AT.z);
                // The stand is the block directly under ALARM_AT. It is placed only when that spot
                // is air, so any other block already there is left as it is.
                if (lab.getBlockState(stand).isAir()) {
                    lab.setBlockAndUpdate(stand, Lab.ALARM_STAND.defaultBlockState());
                }
                // 0.01 is a squared distance, so the prop is moved only when it is more than 0.1
                // blocks from ALARM_AT.
                if (p.position().distanceToSqr(Lab.ALARM_AT) > 0.01) {
                    p.setPos(Lab.ALARM_AT.x, Lab.ALARM_AT.y, Lab.ALARM_AT.z);
                }
            }
        }

        // The chat cadence. Bubbles only, and at most one conversation per pass.
        if (alarm > 0 || lab.getGameTime() % 80L != 0 || lab.players().isEmpty()) return;

        // Candidates are idle props whose kind is a person, found anywhere inside this box around
        // the Lab's origin.
        List<Prop> staff = lab.getEntitiesOfClass(Prop.class, new AABB(-40, 50, -30, 40, 90, 30), p -> p.kind().person() && p.idle());
        RandomSource rnd = lab.getRandom();
        for (Prop a : staff) {
            List<Prop> near = a.neighbours(4);
            // Each staff member gets a one-in-four roll, taken only when someone is within 4, so a
            // pass often starts no conversation even with many staff present.
            if (near.isEmpty() || rnd.nextInt(4) != 0) continue;

            // fit and b are parallel lists: entry i pairs chat fit[i] with partner b[i]. A row is
            // added once for each neighbour it matches, and "*" rows match every neighbour, so a
            // neighbour who fits more rows is picked more often. For example, Felix beside Trendy
            // and Mason gets four pairs for each of them: his own row to that person, his
            // "*"-answerer row, and the two all-"*" rows. That makes eight pairs, each chosen with
            // chance 1/8.
            List<String[]> fit = new java.util.ArrayList<>();
            List<Prop> b = new java.util.ArrayList<>();
            for (Prop p : near) {
                for (String[] c : CHATS) {
                    if ((c[0].equals("*") || c[0].equals(a.kind().voice()))
                            && (c[2].equals("*") || c[2].equals(p.kind().voice()))) {
                        fit.add(c);
                        b.add(p);
                    }
                }
            }
            if (fit.isEmpty()) continue;

            int pick = rnd.nextInt(fit.size());
            final String[] chat = fit.get(pick);
            final Prop partner = b.get(pick);

            // Both props turn toward each other before the opening line appears.
            a.lookAt(partner);
            partner.lookAt(a);
            a.bubble(chat[1], 70);
            // The reply lands a beat later.
            Later.in(lab, 50, () -> partner.bubble(chat[3], 70));
            // Returning here ends the pass after the first conversation, so staff later in the
            // list get no roll this time.
            return;
        }
    }

    /** A random spot from the Lab's list; which peer asks doesn't matter. */
    public static Vec3 spot(Prop p, RandomSource rnd) {
        // Picks uniformly from Lab.SPOTS, which must be non-empty for nextInt to accept its size
        // as a bound.
        return Lab.SPOTS.get(rnd.nextInt(Lab.SPOTS.size()));
    }
}
