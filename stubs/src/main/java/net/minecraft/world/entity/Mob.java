// Stand-in for Minecraft's Mob: goal selectors run each server tick, a straight-line navigation, a target, home and persistence.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private boolean persistenceRequired, noAi;
    private BlockPos homePosition = BlockPos.ZERO;
    private int homeRadius = -1;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    protected void registerGoals() {}

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public LivingEntity getTarget() { return target; }
    /**
     * Stores the target directly, whereas NeoForge's Mob first posts a change-target event that
     * may swap or cancel it.
     */
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }

    public void setHomeTo(BlockPos pos, int radius) { homePosition = pos; homeRadius = radius; }
    public boolean hasHome() { return homeRadius != -1; }
    public BlockPos getHomePosition() { return homePosition; }
    public int getHomeRadius() { return homeRadius; }
    public void clearHome() { homeRadius = -1; }

    /** A player right-clicked this mob. */
    public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** A melee hit on {@code target} for this mob's ATTACK_DAMAGE. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Only the ATTACK_DAMAGE value is dealt, whereas Minecraft's Mob also adds weapon
        // enchantment damage and knockback.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        return target.hurtServer(level, damageSources().mobAttack(this), damage);
    }

    @Override protected boolean isImmobile() { return super.isImmobile() || noAi; }

    /** Targets, goals, the navigation step, the head turn, then the mob's own step. */
    @Override
    protected void serverAiStep() {
        if (!(level() instanceof ServerLevel level)) return;
        if (target != null && (!target.isAlive() || target.level() != level)) target = null;
        // Both selectors run in full every tick here, whereas Minecraft re-checks goals only every
        // other tick.
        targetSelector.tick();
        goalSelector.tick();
        // Navigation sets the motion directly, whereas Minecraft steers through a move control.
        navigation.tick();
        lookControl.tick();
        customServerAiStep(level);
    }

    protected void customServerAiStep(ServerLevel level) {}
}
