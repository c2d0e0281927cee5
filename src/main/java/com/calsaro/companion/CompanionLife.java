/*
 * Keeps the server-side companion state of one tamed RodentEntity: current and queued orders, five
 * care meters with trust and progress counters, a home station, a short station circuit, food
 * pockets and cargo for the owner. Player actions such as petting, treats, tricks, feeding and
 * carrying first check ownership and busy(), then change meters and start a timed named action.
 * tick runs each server tick and applies queued orders, counts actions down, handles being
 * carried, drains meters on fixed intervals, admits the pet to a prepared station or else ticks
 * autonomy, and hands cargo over. Station callbacks go through stationWanted, stationBenefit and
 * circuitCompleted, which also advance the circuit. save and load keep all of it under a
 * "Companion" tag and clamp values on load.
 */
package com.calsaro.companion;

import com.calsaro.CarePolicy;
import com.calsaro.CalsaRoContent;
import com.calsaro.entity.RodentEntity;
import com.calsaro.world.StationBlockEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Server-authoritative tame-ownership state. Entity movement is RodentEntity's existing core;
 *  this class adds the bond, needs, station intent, and progression. */
public final class CompanionLife {
    /**
     * STAY is the only order for which order() sets the sit flag. CIRCUIT is set by planCircuit,
     * and tickCircuit drops it back to FOLLOW when the circuit ends, runs out of time or loses its
     * target.
     */
    public enum Order { FOLLOW, HOME, WORK, STAY, CIRCUIT }
    /**
     * trait() indexes this array by UUID hash, and load keeps a saved trait only if it appears
     * here, so a renamed entry makes old saves fall back to a newly hashed trait.
     */
    public static final String[] TRAITS = {"playful", "curious", "sleepy", "affectionate",
        "foodie", "shy"};
    /**
     * isBed also counts branch_perch and rock_ledge, and category maps every bed key to care
     * category 2 (rest).
     */
    private static final Set<String> BEDS = Set.of("cushion_bed", "cozy_hide", "pet_carrier",
        "shelter", "hamster_house", "hammock", "burrow_hide");
    public final RodentEntity pet;
    public Order order = Order.FOLLOW;
    /**
     * Order asked for while the pet was busy or could not be put down; tick applies it as soon as
     * busy() turns false.
     */
    public Order pendingOrder;
    /**
     * Order in effect when carrying began; putDown and releaseCarried restore it and then clear
     * it.
     */
    public Order carryOrder;
    /**
     * Restarts the current circuit at its first stop with a new 2400-tick deadline, leaving the
     * stop list and the dimension unchanged.
     */
    public void restartCircuit() {
        circuitIndex = 0;
        circuitDeadline = now() + 2400;
        circuitSatisfied = false;
    }
    public void requestOrder(Player player, Order next) {
        if (!owns(player)) return;
        // Stopping self-directed autonomy, any pending admission and the current station visit
        // clears most of the causes of busy(), so the new order can usually apply at once.
        autonomy.cancelSelf();
        pendingStation = null;
        if (pet.stationPos() != null && pet.level().getBlockEntity(pet.stationPos())
            instanceof StationBlockEntity station) station.cancel(player);
        // A carried pet must be set down before it can obey; if no spot passes safe(), the order
        // is queued and tick retries putDown every 20 ticks.
        if (pet.getVehicle() == player && !putDown(player)) { pendingOrder = next; return; }
        if (busy()) { pendingOrder = next; return; }
        order(next);
    }
    /**
     * Up to four station positions visited in order; load also caps the list at four entries.
     */
    public final List<BlockPos> circuit = new ArrayList<>();
    /**
     * Once the index passes the last stop, circuitTarget returns null, which tickCircuit treats as
     * completion.
     */
    public int circuitIndex;
    /**
     * Dimension id in which the circuit was planned; tickCircuit drops the circuit whenever the
     * pet is in a different one.
     */
    public String circuitDimension = "";
    /**
     * Game time after which the current stop is given up; each reached stop gets another 2400
     * ticks.
     */
    private long circuitDeadline;
    /**
     * Set by stationBenefit or circuitCompleted while the pet occupies the current stop;
     * tickCircuit consumes it on its next run.
     */
    private boolean circuitSatisfied;
    /**
     * Station keys allowed as circuit stops; planCircuit also requires the station to accept the
     * pet's species.
     */
    private static final Set<String> CIRCUIT_KEYS = Set.of("exercise_wheel", "cozy_hide", "hammock",
        "dust_bath", "dig_box", "branch_perch", "rock_ledge", "cushion_bed", "play_tunnel",
        "balance_bridge", "bell_mobile");
    /**
     * Home station position or null; inHomeArea and rescue read it together with homeDimension.
     */
    public BlockPos home;
    /**
     * Returns null both for an empty circuit and after the last stop, because any index outside
     * the list falls through to null.
     */
    public BlockPos circuitTarget() {
        return circuitIndex >= 0 && circuitIndex < circuit.size() ? circuit.get(circuitIndex) : null;
    }
    /**
     * Returns false and leaves the old circuit untouched when the pet is busy, is a baby, or no
     * loaded circuit station lies in the 13x5x13 box around it.
     */
    public boolean planCircuit() {
        if (busy() || pet.isBaby()) return false;
        List<BlockPos> nearby = new ArrayList<>(); BlockPos center = pet.blockPosition();
        for (BlockPos at : BlockPos.betweenClosed(center.offset(-6, -2, -6), center.offset(6, 2, 6))) {
            if (pet.level().hasChunkAt(at) && pet.level().getBlockEntity(at)
                instanceof StationBlockEntity station && CIRCUIT_KEYS.contains(station.getKey())
                && station.acceptsSpecies(pet)) nearby.add(at.immutable());
        }
        // Greedy chain: each pass takes the remaining station nearest to the previous stop,
        // stopping after four stops or when that nearest one is more than 8 blocks (squared 64)
        // away. Example with stations at x offsets 2, 5 and -6 on one line: 2 is taken first
        // (squared 4), then 5 (squared 9), then -6 is 11 blocks from 5 (squared 121), so the plan
        // is [2, 5].
        List<BlockPos> plan = new ArrayList<>();
        BlockPos last = center;
        while (!nearby.isEmpty() && plan.size() < 4) {
            BlockPos origin = last;
            // The list is sorted again on every pass because the reference point moves to the last
            // chosen stop; origin gives the method reference a final copy of last.
            nearby.sort(Comparator.comparingDouble(origin::distSqr));
            BlockPos next = nearby.remove(0);
            // The first stop is measured from the pet itself, so a chain only starts if some
            // station is within 8 blocks of it.
            if (next.distSqr(last) > 64) break;
            plan.add(next); last = next;
        }
        if (plan.isEmpty()) return false;
        // The old circuit is replaced only once a non-empty plan exists; order(CIRCUIT) also stops
        // navigation and wakes autonomy.
        circuit.clear(); circuit.addAll(plan); circuitIndex = 0;
        circuitDimension = pet.level().dimension().location().toString();
        circuitDeadline = now() + 2400; circuitSatisfied = false; order(Order.CIRCUIT); return true;
    }
    /**
     * Called from tick on every tick, but only acts under the CIRCUIT order while the pet is not
     * busy, so a satisfied stop is only advanced after the station visit ends.
     */
    private void tickCircuit() {
        if (order != Order.CIRCUIT || busy()) return;
        if (circuitSatisfied) { circuitSatisfied = false; circuitIndex++;
            // Example: three stops at index 2; when stop 2 is satisfied the index becomes 3,
            // circuitTarget returns null, and the pet earns a completed task, 3 trust capped at
            // 100 and four hearts.
            if (circuitTarget() == null) { completedTasks++; trust = Math.min(100, trust + 3);
                hearts(4); order(Order.FOLLOW); return; }
            circuitDeadline = now() + 2400;
        }
        BlockPos next = circuitTarget();
        // A different dimension or a passed deadline ends the circuit by going back to FOLLOW.
        if (next == null || !circuitDimension.equals(pet.level().dimension().location().toString())
            || now() > circuitDeadline) { order(Order.FOLLOW); return; }
        // Only a loaded chunk that no longer holds a station cancels; an unloaded target is left
        // alone until it can be checked.
        if (pet.level().hasChunkAt(next) && !(pet.level().getBlockEntity(next)
            instanceof StationBlockEntity)) order(Order.FOLLOW);
    }
    /**
     * Care meters water, food, rest, fun and clean run 0..100 and start at 75. discovered is a bit
     * set: 1 home assigned, 2 petted, 4 trick, 8 carried, 16 station or care pulse, 32 cargo
     * delivered.
     */
    public String homeDimension = ""; public int trust, water = 75, food = 75, rest = 75, fun = 75,
        clean = 75, trained, discovered, completedTasks, careGoals;
    /**
     * Autonomy receives this instance, so it reads and changes the same order and meters.
     */
    public final CompanionAutonomy autonomy = new CompanionAutonomy(this);
    /**
     * loadedTicks only advances while the pet is not a passenger, and it is saved, so age counts
     * ticks spent loaded and not carried.
     */
    public int age() { return loadedTicks; }
    /**
     * The array order fixes the care category indices used by needs and category: 0 water, 1 food,
     * 2 rest, 3 fun, 4 clean.
     */
    public int[] values() { return new int[] {water, food, rest, fun, clean}; }
    /**
     * careGoals is zero while the care feature is off; a zero mask is also what lets tick run
     * socialAndAlerts.
     */
    public void syncCare() { careGoals = CompanionConfig.enabled("care")
        ? CarePolicy.goals(values(), careGoals) : 0; }
    /**
     * Tests bit key of careGoals; for example a mask of 0b00101 means water (bit 0) and rest (bit
     * 2) are needed.
     */
    public boolean needs(int key) { return (careGoals & (1 << key)) != 0; }
    /**
     * Maps a station key to its care category; any key that is neither water, seed, dust bath nor
     * a bed counts as fun (3).
     */
    public int category(String key) { return switch (key) {
        case "water_bottle", "water_bowl" -> 0; case "seed_bowl" -> 1;
        case "dust_bath" -> 4; default -> isBed(key) ? 2 : 3; }; }
    /**
     * Eats one item from the first non-empty pocket slot when food is below 80, adding 25 capped
     * at 100 and healing one point; for example food 70 becomes 95.
     */
    public boolean eatStored() {
        if (food >= 80) return false;
        for (int i = 0; i < 6; i++) if (!pockets.getItem(i).isEmpty()) {
            pockets.removeItem(i, 1); food = Math.min(100, food + 25);
            pet.heal(1f); syncCare(); return true;
        }
        return false;
    }
    public boolean feed(Player player, ItemStack stack) {
        // The components check compares the stack with a fresh stack of the same item, so renamed
        // or otherwise changed items are refused.
        if (!owns(player) || busy() || food >= 100 || !pet.acceptsCareFood(stack)
            || !ItemStack.isSameItemSameComponents(stack, new ItemStack(stack.getItem()))) return false;
        boolean apple = stack.is(Items.APPLE);
        // Creative players keep the item; the pet still gets 25 food, and apples heal 3 instead of
        // 2.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        food = Math.min(100, food + 25); pet.heal(apple ? 3f : 2f); syncCare(); hearts(1);
        return true;
    }
    public boolean brush(Player player) {
        // Goes through pet(), so brushing shares its owner, distance and 80-tick checks and also
        // grants the petting rewards before adding 20 clean.
        if (!pet(player)) return false; clean = Math.min(100, clean + 20); syncCare(); return true;
    }
    /**
     * Non-empty cargo blocks stations under the WORK order, and tick hands it to the owner once
     * they are within 2 blocks.
     */
    public String trait = ""; public ItemStack cargo = ItemStack.EMPTY;
    /** On-animal food storage; only the first six slots are used. */
    public final SimpleContainer pockets = new SimpleContainer(9) {
        // Limit of 8 matches the literal 8 used by addFood, feedOne and load; save and load touch
        // only slots 0 to 5.
        @Override public int getMaxStackSize() { return 8; }
    };
    /**
     * actionLeft counts down the current named action and keeps busy() true while positive;
     * popcornLaunchIn counts down to the hop of a popcorn action. The last* stamps are game times
     * and start at -1000, so the first use is never blocked by a cooldown.
     */
    private int loadedTicks, actionLeft, popcornLaunchIn; private long lastAffection = -1_000L, lastTrick = -1_000L, lastStationReward = -1_000L,
        lastAlert = -1_000L, rescueUntil;
    /**
     * companion is the UUID the pet looks at during an action. carrySafe is the last spot found
     * near the carrying player, used as a fallback by releaseCarried. load sets pocketMigration
     * when no Companion tag exists.
     */
    public long workAfter; public boolean pocketMigration; private UUID companion; private BlockPos carrySafe;
    /** Station the pet should enter on its own within a short admission window. */
    private BlockPos pendingStation;
    /**
     * Value of pet.tickCount up to which pendingStation may still be entered.
     */
    private int stationAdmissionUntil;
    /**
     * Clearing the station cooldown lets tick request this station within the next 40 ticks; while
     * pendingStation is set, tick skips autonomy.
     */
    public void prepareStation(StationBlockEntity station) {
        pendingStation = station.getBlockPos().immutable();
        stationAdmissionUntil = pet.tickCount + 40;
        pet.setStationCooldownUntil(0);
    }
    public CompanionLife(RodentEntity pet) { this.pet = pet; }
    /**
     * floorMod keeps the index non-negative for negative hash codes, so a pet without a saved
     * trait always gets the same one.
     */
    public String trait() { if (trait.isEmpty()) trait = TRAITS[Math.floorMod(pet.getUUID().hashCode(), TRAITS.length)]; return trait; }
    public long now() { return pet.level().getGameTime(); }
    /**
     * Every player action starts with this check, so dead, untamed or foreign pets ignore them
     * all.
     */
    public boolean owns(Player player) { return pet.isAlive() && pet.isTame() && pet.isOwnedBy(player); }
    /** Any action that owns movement must finish before new autonomy or command travel can begin. */
    public boolean busy() { return pet.stationPos() != null || pet.isPassenger() || pet.toyAirborne()
        || actionLeft > 0 || autonomy.selfActive(); }
    /**
     * False without a home; otherwise the position must be in the home's dimension and within 10
     * blocks (squared 100).
     */
    public boolean inHomeArea(BlockPos pos) { return home != null
        && homeDimension.equals(pet.level().dimension().location().toString())
        && home.distSqr(pos) <= 100d; }
    /**
     * Stricter than busy(): the pet must also not be sitting, in love or hurt; nuzzling and social
     * behaviour require it on both sides.
     */
    public boolean available() { return pet.isTame() && !pet.isOrderedToSit() && !busy()
        && !pet.isInLove() && pet.hurtTime == 0; }
    /**
     * A home is a bed-type or hay_rack station that accepts the species; callers check that the
     * chunk is loaded before calling.
     */
    public boolean isHomeBlock(BlockPos pos) { return pet.level().getBlockEntity(pos)
        instanceof StationBlockEntity station && (isBed(station.getKey())
        || station.getKey().equals("hay_rack")) && station.acceptsSpecies(pet); }

    public static boolean isBed(String key) { return BEDS.contains(key)
        || key.equals("branch_perch") || key.equals("rock_ledge"); }
    public boolean assignHome(BlockPos pos) {
        // The home must be loaded, valid and within 12 blocks (squared 144) of the pet's position.
        if (!pet.level().hasChunkAt(pos) || !isHomeBlock(pos) || pet.distanceToSqr(Vec3.atCenterOf(pos)) > 144d) return false;
        home = pos.immutable(); homeDimension = pet.level().dimension().location().toString();
        discovered |= 1; return true;
    }
    public boolean nearestHome() {
        // Scans a 17x7x17 box and keeps the nearest valid home; the cheap distance test runs first
        // so chunk and block-entity lookups happen only for closer positions, and ties keep the
        // first one found.
        BlockPos center = pet.blockPosition(), best = null; double fitness = Double.MAX_VALUE;
        for (BlockPos at : BlockPos.betweenClosed(center.offset(-8, -3, -8), center.offset(8, 3, 8))) {
            double distance = at.distSqr(center);
            if (distance < fitness && pet.level().hasChunkAt(at) && isHomeBlock(at)) { best = at.immutable(); fitness = distance; }
        }
        // assignHome repeats its 12-block check, so the nearest candidate can still be rejected.
        return best != null && assignHome(best);
    }
    /**
     * Applies the order at once without checking busy(); requestOrder and tick do that gating. The
     * sit flag is set only for STAY, and navigation and attack target are cleared.
     */
    public void order(Order next) { order = next; pet.setOrderedToSit(next == Order.STAY);
        pet.getNavigation().stop(); pet.setTarget(null); if (next != Order.STAY) pet.setInSittingPose(false);
        autonomy.wake(); }
    /**
     * Shows a translated message above the hotbar, with the key prefixed by calsaro.companion.
     */
    public void say(Player player, String key, Object... values) { player.displayClientMessage(
        Component.translatable("calsaro.companion." + key, values), true); }
    /**
     * Spawns n heart particles at eye height; does nothing on a client level.
     */
    public void hearts(int n) { if (pet.level() instanceof ServerLevel s) s.sendParticles(ParticleTypes.HEART,
        pet.getX(), pet.getEyeY() + 0.08, pet.getZ(), n, 0.18, 0.12, 0.18, 0.02); }
    /**
     * Skipped while another named action runs.
     */
    public void celebrateTaming(Player owner) {
        if (!owns(owner) || !pet.companionAction().isEmpty()) return;
        autonomy.cancelSelf();
        // action() resets popcornLaunchIn, so the hop countdown has to be set after it; the hop
        // then lands at tick 28 of the 64-tick action.
        companion = owner.getUUID(); action("tame", 64);
        if (!pet.species().equals("capybara") && !pet.isBaby()) popcornLaunchIn = 28;
    }
    /**
     * Only undoes the tame action; tick calls it when the owner is absent or the pet is hurt.
     */
    private void cancelTaming() {
        if (!pet.companionAction().equals("tame")) return;
        pet.setCompanionAction(""); actionLeft = 0; popcornLaunchIn = 0; companion = null;
    }
    /**
     * Starting any action cancels a pending hop and stops navigation; callers that want a hop set
     * popcornLaunchIn after this call.
     */
    public void action(String key, int ticks) { pet.setCompanionAction(key); actionLeft = ticks;
        popcornLaunchIn = 0; pet.getNavigation().stop(); }
    /**
     * Requires the owner within 5 blocks (squared 25) and at least 80 ticks since the last
     * petting; affectionate pets gain 3 trust instead of 2.
     */
    public boolean pet(Player player) { if (!owns(player) || busy() || pet.distanceToSqr(player) > 25d
        || now() - lastAffection < 80L) return false;
        lastAffection = now(); trust = Math.min(100, trust + (trait().equals("affectionate") ? 3 : 2));
        fun = Math.min(100, fun + 4); pet.getLookControl().setLookAt(player, 35f, 35f);
        companion = player.getUUID(); action("affection", 40); discovered |= 2;
        pet.playSound(SoundEvents.FOX_AMBIENT, 0.22f, 1.8f); return true; }
    /**
     * Uses one companion_treat from the first slot holding it; unlike petting and tricks it has no
     * cooldown.
     */
    public boolean treat(Player player) { if (!owns(player) || busy() || pet.distanceToSqr(player) > 25d) return false;
        int slot = find(player, CalsaRoContent.ITEMS.get("companion_treat")); if (slot < 0) { say(player, "need_treat"); return false; }
        if (!player.getAbilities().instabuild) player.getInventory().removeItem(slot, 1);
        trust = Math.min(100, trust + 3); fun = Math.min(100, fun + 8); pet.heal(1f); hearts(2); return true; }
    /**
     * Needs a grounded, dry adult, the owner within 5 blocks and 100 ticks since the last trick.
     */
    public boolean trick(Player player, int kind) {
        if (!owns(player) || busy() || pet.isBaby() || !pet.onGround() || pet.isInWater() || pet.distanceToSqr(player) > 25d || now() - lastTrick < 100L) return false;
        int slot = find(player, CalsaRoContent.ITEMS.get("companion_treat")); if (slot < 0) { say(player, "need_treat"); return false; }
        if (!player.getAbilities().instabuild) player.getInventory().removeItem(slot, 1); lastTrick = now();
        trained = Math.min(1_000, trained + 1); trust = Math.min(100, trust + (trait().equals("foodie") ? 3 : 2));
        fun = Math.min(100, fun + 6); discovered |= 4; food = Math.min(100, food + 10); syncCare();
        pet.getLookControl().setLookAt(player, 40f, 40f); companion = player.getUUID();
        // kind 0 is a 36-tick wave, 1 a 44-tick twirl, and any other value a 36-tick popcorn whose
        // hop comes after 5 ticks.
        action(kind == 0 ? "wave" : kind == 1 ? "twirl" : "popcorn", kind == 1 ? 44 : 36);
        if (kind == 2) popcornLaunchIn = 5; return true; }
    /**
     * Returns the first inventory slot holding the item, or -1.
     */
    public static int find(Player p, Item item) { for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(item)) return i; return -1; }
    /**
     * Refused while the player rides, swims, carries passengers or has both shoulders occupied, or
     * while the pet is leashed or more than 5 blocks away.
     */
    public boolean carry(Player p) { if (!owns(p) || busy() || pet.isLeashed() || p.isPassenger() || p.isInWater()
        || !p.getPassengers().isEmpty() || (!p.getShoulderEntityLeft().isEmpty()
        && !p.getShoulderEntityRight().isEmpty()) || pet.distanceToSqr(p) > 25) return false;
        if (pet.species().equals("capybara") && !pet.isBaby()) { say(p, "too_big"); return false; }
        // A drop spot must exist before pickup; it is stored in carrySafe, and carryOrder is
        // rolled back if riding fails.
        Vec3 exit = safeNear(pet, p.blockPosition()); if (exit == null) { say(p, "no_space"); return false; }
        carrySafe = BlockPos.containing(exit); carryOrder = order;
        if (!pet.startRiding(p, true)) { carryOrder = null; return false; }
        pet.getNavigation().stop(); pet.setOrderedToSit(false); pet.setCompanionAction("carry");
        discovered |= 8; return true; }
    /**
     * The block must be loaded and free of fluid, the floor must not be magma, campfire, cactus or
     * fire, and it must be leaves or have a sturdy top face.
     */
    public static boolean safe(RodentEntity p, Vec3 at) { BlockPos b = BlockPos.containing(at); if (!p.level().hasChunkAt(b) || !p.level().getFluidState(b).isEmpty()) return false;
        BlockState floor = p.level().getBlockState(b.below()); if (floor.is(Blocks.MAGMA_BLOCK) || floor.is(Blocks.CAMPFIRE) || floor.is(Blocks.SOUL_CAMPFIRE)
            || floor.is(Blocks.CACTUS) || floor.is(Blocks.FIRE)) return false;
        // Finally the pet's bounding box, moved to the target, must not collide with anything.
        return (floor.is(BlockTags.LEAVES) || floor.isFaceSturdy(p.level(), b.below(), Direction.UP)) && p.level().noCollision(p, p.getBoundingBox().move(at.subtract(p.position()))); }
    /**
     * Tries square rings of radius 1 to 3 around center; within a ring, height offsets 0, 1, 2 are
     * tried in turn, each above before below (offset 0 twice). The center column itself is never
     * tried, because a ring needs |x| or |z| equal to the radius.
     */
    public static Vec3 safeNear(RodentEntity p, BlockPos center) { for (int radius = 1; radius <= 3; radius++) for (int y = 0; y <= 2; y++)
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) if (Math.abs(x) == radius || Math.abs(z) == radius)
        for (int sign : new int[]{1, -1}) { Vec3 at = Vec3.atBottomCenterOf(center.offset(x, y * sign, z)); if (safe(p, at)) return at; }
        return null; }
    /**
     * Only works while riding this owner; places the pet, clears motion and fall distance, and
     * restores carryOrder.
     */
    public boolean putDown(Player p) { if (!owns(p) || pet.getVehicle() != p) return false;
        Vec3 at = safeNear(pet, p.blockPosition()); if (at == null) { say(p, "no_space"); return false; }
        pet.stopRiding(); pet.teleportTo(at.x, at.y, at.z); pet.setDeltaMovement(Vec3.ZERO); pet.fallDistance = 0f;
        pet.setCompanionAction(""); if (carryOrder != null) { order(carryOrder); carryOrder = null; } return true; }
    /**
     * Iterates a copy because stopRiding changes the passenger list. If no new spot passes safe(),
     * the stored carrySafe is re-checked; if that also fails the pet drops where it is, and 100
     * ticks of slow falling are applied in every case.
     */
    public static void releaseCarried(Player player) {
        CompanionControls.release(player);
        for (Entity rider : List.copyOf(player.getPassengers()))
            if (rider instanceof RodentEntity pet && pet.life().owns(player)) {
                CompanionLife life = pet.life(); Vec3 at = safeNear(pet, player.blockPosition());
                if (at == null && life.carrySafe != null && safe(pet, Vec3.atBottomCenterOf(life.carrySafe)))
                    at = Vec3.atBottomCenterOf(life.carrySafe);
                pet.stopRiding(); if (at != null) pet.teleportTo(at.x, at.y, at.z); pet.setCompanionAction("");
                pet.fallDistance = 0f; pet.setDeltaMovement(Vec3.ZERO);
                if (life.carryOrder != null) { life.order(life.carryOrder); life.carryOrder = null; }
                pet.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, true, false));
            }
    }
    /**
     * Refused while carried, at a station, leashed or airborne on a toy.
     */
    public boolean recall(Player p, boolean rescue) { if (!owns(p) || pet.isPassenger() || pet.stationPos() != null || pet.isLeashed() || pet.toyAirborne()) return false;
        // FOLLOW is set even when the rescue teleport then finds no spot and the method returns
        // false.
        order(Order.FOLLOW); if (rescue && CompanionConfig.enabled("safeRecall") && pet.distanceToSqr(p) > 144d) {
            // With rescue on, safeRecall enabled and the pet beyond 12 blocks it teleports next to
            // the player; otherwise it paths to the player at speed 1.2.
            Vec3 at = safeNear(pet, p.blockPosition()); if (at == null) return false; pet.teleportTo(at.x, at.y, at.z);
            pet.setDeltaMovement(Vec3.ZERO); pet.fallDistance = 0f; } else pet.getNavigation().moveTo(p, 1.2); hearts(1); return true; }
    public boolean stationWanted(String key, BlockPos pos) {
        // Order gates come first: no stations during an action, under STAY, or under WORK with
        // cargo still held.
        if (actionLeft > 0 || order == Order.STAY || (order == Order.WORK && !cargo.isEmpty())) return false;
        if (order == Order.HOME && home != null && !inHomeArea(pos)) return false;
        // Under CIRCUIT only the current stop is wanted.
        if (order == Order.CIRCUIT && !pos.equals(circuitTarget())) return false;
        // With care disabled every station that passes the order gates is wanted.
        if (!CompanionConfig.enabled("care")) return true;
        if (key.equals("water_bottle") || key.equals("water_bowl")) return water < 90;
        // Water is wanted below 90, beds below 88 rest or at night; all other keys always pass.
        if (isBed(key)) return rest < 88 || pet.level().isNight(); return true; }

    public void stationBenefit(String key) {
        // The 20-tick stamp means repeated calls during one visit reward at most once per second.
        if (now() - lastStationReward < 20L) return; lastStationReward = now();
        // Example: water 70 becomes min(100, 105) = 100. Beds heal one point only while water is
        // above 30, a dust bath sets clean to 100, and keys not listed count as toys, giving 22
        // fun (30 for playful) and costing 2 rest.
        if (key.equals("water_bowl") || key.equals("water_bottle")) water = Math.min(100, water + 35);
        else if (key.equals("seed_bowl")) food = Math.min(100, food + 25);
        else if (isBed(key)) { rest = Math.min(100, rest + 30); if (water > 30) pet.heal(1f); }
        else if (key.equals("dust_bath")) { clean = 100; fun = Math.min(100, fun + 15); }
        else if (key.equals("hay_rack")) fun = Math.min(100, fun + 8);
        else { fun = Math.min(100, fun + (trait().equals("playful") ? 30 : 22)); rest = Math.max(0, rest - 2); }
        // Marks the circuit stop done only when the occupied station is the current target.
        if (order == Order.CIRCUIT && Objects.equals(pet.stationPos(), circuitTarget()))
            circuitSatisfied = true;
        discovered |= 16; syncCare(); hearts(1); }
    /**
     * Small top-ups for rest, fun and clean that apply only while the category is needed and stop
     * at 80, 70 and 80, below a full station visit; categories 0 and 1 are ignored.
     */
    public void carePulse(int category) { if (!needs(category)) return; if (category == 2) rest = Math.min(80, rest + 4);
        else if (category == 3) fun = Math.min(70, fun + 5); else if (category == 4) clean = Math.min(80, clean + 6);
        discovered |= 16; syncCare(); }
    /**
     * Marks the current circuit stop done without granting any meter reward.
     */
    public void circuitCompleted() { if (order == Order.CIRCUIT && Objects.equals(pet.stationPos(),
        circuitTarget())) circuitSatisfied = true; }
    /**
     * Foods accepted in pockets; addFood and load reject everything else.
     */
    public static boolean pocketFood(ItemStack s) {
        return s.is(Items.WHEAT_SEEDS) || s.is(Items.BEETROOT_SEEDS) || s.is(Items.PUMPKIN_SEEDS)
            || s.is(Items.MELON_SEEDS) || s.is(Items.CARROT) || s.is(Items.APPLE)
            || s.is(Items.SWEET_BERRIES) || s.is(Items.WHEAT);
    }
    /**
     * Sums the counts of slots 0 to 5; fullness clamps that total to 0..3.
     */
    public int portions() { int n = 0; for (int i = 0; i < 6; i++) n += pockets.getItem(i).getCount(); return n; }
    public int fullness() { int n = portions(); return n == 0 ? 0 : Math.min(3, n); }
    /**
     * All or nothing: fills copies of the six slots in slot order, filling empty slots and slots
     * that hold the same item up to 8 each, and writes them back only if the whole stack fit.
     * Example: slot 0 holds 5 seeds and the rest are empty; adding 10 seeds puts 3 in slot 0 and 7
     * in slot 1. The input stack itself is not shrunk here.
     */
    public boolean addFood(ItemStack food) {
        if (!pocketFood(food)) return false;
        ItemStack[] plan = new ItemStack[6]; int left = food.getCount();
        for (int i = 0; i < 6; i++) {
            plan[i] = pockets.getItem(i).copy();
            if (!plan[i].isEmpty() && !ItemStack.isSameItemSameComponents(plan[i], food)) continue;
            int n = Math.min(left, 8 - plan[i].getCount());
            if (n > 0) { if (plan[i].isEmpty()) plan[i] = food.copyWithCount(n); else plan[i].grow(n); left -= n; }
        }
        if (left > 0) return false;
        for (int i = 0; i < 6; i++) pockets.setItem(i, plan[i]);
        return true;
    }
    /**
     * Adds one item, preferring an existing stack of it below 8 before the first empty slot;
     * returns false when all six slots are taken.
     */
    public boolean feedOne(Item item) {
        for (int i = 0; i < 6; i++) {
            ItemStack s = pockets.getItem(i);
            // grow changes the stored stack in place, so setChanged is called by hand.
            if (ItemStack.isSameItemSameComponents(s, new ItemStack(item)) && s.getCount() < 8)
            { s.grow(1); pockets.setChanged(); return true; }
        }
        for (int i = 0; i < 6; i++) if (pockets.getItem(i).isEmpty()) {
            pockets.setItem(i, new ItemStack(item)); return true;
        }
        return false;
    }
    /**
     * Removes one item from the first non-empty slot and heals one point only when hurt; the food
     * meter does not change.
     */
    public void chewOne() {
        for (int i = 0; i < 6; i++) if (!pockets.getItem(i).isEmpty()) {
            pockets.removeItem(i, 1);
            if (pet.getHealth() < pet.getMaxHealth()) pet.heal(1f);
            return;
        }
    }
    /**
     * Without a living owner in the same level, only the tame action is cancelled; orders, meters,
     * autonomy and cargo all wait.
     */
    public void tick() { if (!pet.isTame() || !(pet.getOwner() instanceof Player owner) || !owner.isAlive()
        || owner.level() != pet.level()) { cancelTaming(); return; }
        // Calling trait() here fixes the trait before anything reads the raw field.
        if (pet.hurtTime > 0) cancelTaming(); trait();
        if (!pet.isPassenger()) loadedTicks++; syncCare(); tickCircuit();
        // Retries every 20 ticks to set the pet down for a queued order.
        if (pendingOrder != null && pet.tickCount % 20 == 0 && pet.getVehicle() instanceof Player riding) putDown(riding);
        if (pendingOrder != null && !busy()) { Order next = pendingOrder; pendingOrder = null; order(next); }
        // While an action runs, the pet keeps looking at its companion entity if that entity is
        // still found in the level.
        if (actionLeft > 0) { if (companion != null && pet.level() instanceof ServerLevel s && s.getEntity(companion)
            instanceof LivingEntity target) pet.getLookControl().setLookAt(target, 25f, 25f);
            // The countdown only moves while positive; if the pet is not grounded and dry on the
            // zero tick, the hop is skipped and not retried.
            if (popcornLaunchIn > 0 && --popcornLaunchIn == 0 && pet.onGround()
                && !pet.isInWater() && !pet.isPassenger() && !pet.toyAirborne())
            { pet.setDeltaMovement(pet.getDeltaMovement().add(0, 0.27, 0)); pet.hasImpulse = true; }
            if (--actionLeft == 0) { pet.setCompanionAction(""); companion = null; popcornLaunchIn = 0; } }
        // While carried, the pet keeps the carry label and zero fall distance, and is put down if
        // the player dies, turns spectator or enters water; the return skips meter drain, autonomy
        // and cargo.
        if (pet.getVehicle() instanceof Player passenger) { pet.setCompanionAction("carry"); pet.fallDistance = 0f;
            // loadedTicks does not advance while carried, so this refresh counts the pet's own
            // ticks and runs every 20 of them.
            if (pet.tickCount % 20 == 0 && passenger.onGround()) { Vec3 exit = safeNear(pet, passenger.blockPosition()); if (exit != null) carrySafe = BlockPos.containing(exit); }
            if (!passenger.isAlive() || passenger.isSpectator() || passenger.isInWater()) putDown(passenger);
            // With trust 25 or more, a carried sugar glider gives a falling player 30 ticks of
            // slow falling each tick.
            if (CompanionConfig.enabled("gliding") && pet.species().equals("sugar_glider") && trust >= 25 && passenger.getDeltaMovement().y < 0)
                passenger.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 30, 0, true, false));
            return; }
        // Clears a leftover carry label once the pet is no longer riding a player.
        if (pet.companionAction().equals("carry")) pet.setCompanionAction("");
        // Every 400 loaded ticks water, fun and clean drop by 1 and rest by 1 (2 for sleepy); a
        // capybara in water instead ends up with +4 water and +2 rest.
        if (loadedTicks % 400 == 0 && CompanionConfig.enabled("care")) { water = Math.max(0, water - 1);
            rest = Math.max(0, rest - (trait().equals("sleepy") ? 2 : 1)); fun = Math.max(0, fun - 1); clean = Math.max(0, clean - 1);
            if (pet.isInWater() && pet.species().equals("capybara")) { water = Math.min(100, water + 5); rest = Math.min(100, rest + 3); } }
        // Every 1200 loaded ticks heals one point if trust is 25 or more and all meters except
        // food are above 60.
        if (loadedTicks % 1_200 == 0 && water > 60 && rest > 60 && fun > 60 && clean > 60 && trust >= 25) pet.heal(1f);
        // Food drains separately, every 600 loaded ticks.
        if (loadedTicks % 600 == 0 && CompanionConfig.enabled("care")) food = Math.max(0, food - 1); syncCare();
        // A pending admission waits for the pet to be grounded and idle, then requests the station
        // once; it is dropped when the window ends or the station is gone, and autonomy is skipped
        // meanwhile.
        if (pendingStation != null) {
            if (pet.tickCount <= stationAdmissionUntil && pet.level().hasChunkAt(pendingStation)
                && pet.level().getBlockEntity(pendingStation) instanceof StationBlockEntity) {
                if (pet.onGround() && !busy()) {
                    StationBlockEntity station = (StationBlockEntity) pet.level().getBlockEntity(pendingStation);
                    pendingStation = null; station.request(pet, true);
                }
            } else pendingStation = null;
        } else autonomy.tick();
        // Social behaviour runs every 100 loaded ticks, and only while no care goal is set.
        if (loadedTicks % 100 == 0 && available() && careGoals == 0) socialAndAlerts();
        if (loadedTicks % 20 == 0 && !cargo.isEmpty() && pet.getOwner() instanceof Player p && pet.distanceToSqr(p) < 4d) {
            // Inventory.add shrinks the copy by what fitted, so cargo keeps only the leftover; a
            // full handover counts a task, adds 1 trust and sets workAfter 600 ticks ahead.
            ItemStack remaining = cargo.copy(); p.getInventory().add(remaining); cargo = remaining;
            if (cargo.isEmpty()) { completedTasks++; discovered |= 32; trust = Math.min(100, trust + 1); hearts(2);
                workAfter = now() + 600L; } } }

    private void socialAndAlerts() {
        // Viscacha, mouse and hamster pets within 12 blocks of the owner warn about the first
        // visible monster within 8 blocks; this and the guinea pig squeak share the 400-tick
        // lastAlert cooldown.
        if (!(pet.getOwner() instanceof Player owner)) return; String species = pet.species();
        if ((species.equals("viscacha") || species.equals("mouse") || species.equals("hamster"))
            && pet.distanceToSqr(owner) < 144 && now() - lastAlert > 400) {
            List<Monster> threats = pet.level().getEntitiesOfClass(Monster.class, pet.getBoundingBox().inflate(8),
                m -> m.isAlive() && pet.hasLineOfSight(m));
            if (!threats.isEmpty()) { lastAlert = now(); pet.getLookControl().setLookAt(threats.get(0), 40f, 40f);
                say(owner, "alert", pet.getDisplayName()); pet.playSound(SoundEvents.FOX_SCREECH, 0.25f, 1.8f); } }
        if ((species.equals("guinea_pig") || species.equals("skinny_guinea_pig")) && pet.distanceToSqr(owner) < 100
            && (pet.isFood(owner.getMainHandItem()) || owner.getMainHandItem().is(Items.WHEAT)
            || owner.getMainHandItem().is(CalsaRoContent.ITEMS.get("companion_treat"))) && now() - lastAlert > 400)
        { lastAlert = now(); pet.playSound(SoundEvents.FOX_AMBIENT, 0.4f, 1.9f); hearts(1); }
        // A contented capybara in water gives regeneration to other rodents within 3 blocks whose
        // owner UUID equals its own.
        if (species.equals("capybara") && pet.isInWater() && trust >= 30 && fun >= 40) for (RodentEntity other
            : pet.level().getEntitiesOfClass(RodentEntity.class, pet.getBoundingBox().inflate(3),
            p -> p != pet && Objects.equals(p.getOwnerUUID(), pet.getOwnerUUID())))
            other.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 110, 0, true, false));
        // Nuzzle attempts happen with chance 1 in 5 for affectionate, 1 in 24 for shy and 1 in 12
        // otherwise; the first successful nuzzle ends the search.
        if (pet.getRandom().nextInt(trait().equals("affectionate") ? 5 : trait().equals("shy") ? 24 : 12) != 0) return;
        for (RodentEntity other : pet.level().getEntitiesOfClass(RodentEntity.class,
            pet.getBoundingBox().inflate(2), p -> p != pet && p.isAlive() && p.life().available()
            && Objects.equals(p.getOwnerUUID(), pet.getOwnerUUID()))) { if (nuzzle(other)) break; }
    }

    /** Requires close contact and mutual line of sight between available pets of the same owner. */
    public boolean nuzzle(RodentEntity other) { if (other == pet || !pet.isAlive() || !other.isAlive() || !available()
        || !other.life().available() || pet.getOwnerUUID() == null || !Objects.equals(pet.getOwnerUUID(), other.getOwnerUUID())
        || pet.level() != other.level()) return false;
        // x and z are horizontal gaps between the boxes (0 when they overlap on that axis), depth
        // is the vertical gap, and overlapX/overlapZ measure overlap. Example: boxes 0.1 apart in
        // x with aligned z give x = 0.1, z = 0 and negative overlapX, which passes.
        AABB a = pet.getBoundingBox(), b = other.getBoundingBox(); double x = Math.max(0,
            Math.max(a.minX - b.maxX, b.minX - a.maxX)), z = Math.max(0, Math.max(a.minZ - b.maxZ, b.minZ - a.maxZ));
        double depth = Math.max(0, Math.max(a.minY - b.maxY, b.minY - a.maxY));
        double overlapX = Math.min(a.maxX, b.maxX) - Math.max(a.minX, b.minX);
        double overlapZ = Math.min(a.maxZ, b.maxZ) - Math.max(a.minZ, b.minZ);
        // Boxes that overlap by more than 0.05 on both axes are rejected, as are a horizontal gap
        // above 0.2, a vertical gap above 0.15 and feet more than 0.25 apart.
        if (x * x + z * z > 0.2 * 0.2 || depth > 0.15 || Math.abs(pet.getY() - other.getY()) > 0.25
            || (overlapX > 0.05 && overlapZ > 0.05) || !pet.hasLineOfSight(other)
            || !other.hasLineOfSight(pet)) return false;
        // Both pets start a 35-tick nuzzle facing each other and gain 2 fun.
        companion = other.getUUID(); other.life().companion = pet.getUUID();
        action("nuzzle", 35); other.life().action("nuzzle", 35);
        fun = Math.min(100, fun + 2); other.life().fun = Math.min(100, other.life().fun + 2); return true;
    }

    /** Moves the pet to its home at 1 HP and makes it stay; at most once per in-game day. Returns true when rescued. */
    public boolean rescue() { if (!CompanionConfig.enabled("homeRescue") || home == null
        || now() < rescueUntil || !inHomeArea(home) || !isHomeBlock(home)) return false;
        // The spot is searched around the home block, and the 24000-tick cooldown starts only once
        // one is found; rest drops to 0 and the order becomes STAY.
        Vec3 at = safeNear(pet, home); if (at == null) return false; rescueUntil = now() + 24_000;
        pet.stopRiding(); pet.teleportTo(at.x, at.y, at.z); pet.setHealth(1f); pet.fallDistance = 0f;
        rest = 0; order(Order.STAY); return true; }
    /**
     * Version 2 tag; autonomy writes its own keys into the same compound.
     */
    public void save(CompoundTag root) { CompoundTag t = new CompoundTag(); t.putInt("Version", 2); t.putString("Order", order.name()); t.putString("Trait", trait()); t.putInt("Food", food); t.putInt("CareGoals", careGoals);
        autonomy.save(t);
        if (pendingOrder != null) t.putString("PendingOrder", pendingOrder.name());
        if (carryOrder != null) t.putString("CarryOrder", carryOrder.name());
        t.putInt("Trust", trust); t.putInt("Water", water); t.putInt("Rest", rest); t.putInt("Fun", fun);
        t.putInt("Clean", clean); t.putInt("Trained", trained); t.putInt("Discovered", discovered);
        t.putInt("Tasks", completedTasks); t.putInt("LoadedTicks", loadedTicks);
        t.putLong("WorkAfter", workAfter); t.putLong("LastAffection", lastAffection);
        t.putLong("LastTrick", lastTrick); t.putLong("LastStationReward", lastStationReward);
        t.putLong("RescueUntil", rescueUntil); if (home != null) { t.putLong("Home", home.asLong());
            t.putString("Dimension", homeDimension); }
        t.putLongArray("Circuit", circuit.stream().mapToLong(BlockPos::asLong).toArray());
        t.putInt("CircuitIndex", circuitIndex); t.putString("CircuitDimension", circuitDimension);
        t.putLong("CircuitDeadline", circuitDeadline); t.putBoolean("CircuitSatisfied", circuitSatisfied);
        t.put("Cargo", cargo.saveOptional(pet.registryAccess()));
        ListTag food = new ListTag();
        // All six pocket slots are written, empty ones included, each with its Slot index.
        for (int i = 0; i < 6; i++) {
            CompoundTag slotTag = new CompoundTag();
            slotTag.putInt("Slot", i);
            slotTag.put("Item", pockets.getItem(i).saveOptional(pet.registryAccess()));
            food.add(slotTag);
        }
        t.put("Pockets", food);
        root.put("Companion", t); }
    /**
     * With no Companion tag the defaults stay and pocketMigration is set.
     */
    public void load(CompoundTag root) { if (!root.contains("Companion")) { pocketMigration = true; return; } CompoundTag t = root.getCompound("Companion");
        // getString yields an empty string for a missing key, so valueOf throws and the order
        // falls back to FOLLOW; the same holds for the two optional orders below.
        try { order = Order.valueOf(t.getString("Order")); } catch (IllegalArgumentException ignored) { order = Order.FOLLOW; }
        trait = Arrays.asList(TRAITS).contains(t.getString("Trait")) ? t.getString("Trait") : "";
        trust = bound(t, "Trust"); water = bound(t, "Water"); rest = bound(t, "Rest"); fun = bound(t, "Fun"); clean = bound(t, "Clean");
        trained = Mth.clamp(t.getInt("Trained"), 0, 1_000); discovered = t.getInt("Discovered");
        completedTasks = Math.max(0, t.getInt("Tasks")); loadedTicks = Math.max(0, t.getInt("LoadedTicks"));
        workAfter = t.getLong("WorkAfter"); lastAffection = t.contains("LastAffection") ? t.getLong("LastAffection") : -1_000L;
        lastTrick = t.contains("LastTrick") ? t.getLong("LastTrick") : -1_000L;
        lastStationReward = t.contains("LastStationReward") ? t.getLong("LastStationReward") : -1_000L;
        rescueUntil = t.getLong("RescueUntil");
        // A missing Food key keeps the starting 75 instead of 0; careGoals is masked to the five
        // category bits.
        food = t.contains("Food") ? bound(t, "Food") : 75; careGoals = t.getInt("CareGoals") & 31;
        autonomy.load(t);
        // Care goals are recomputed right away from the loaded meters and saved mask.
        syncCare();
        try { pendingOrder = Order.valueOf(t.getString("PendingOrder")); }
        catch (IllegalArgumentException ignored) { pendingOrder = null; }
        try { carryOrder = Order.valueOf(t.getString("CarryOrder")); }
        catch (IllegalArgumentException ignored) { carryOrder = null; }
        if (t.contains("Home")) { home = BlockPos.of(t.getLong("Home")); homeDimension = t.getString("Dimension"); }
        circuit.clear();
        // Entries beyond four are dropped, and the index is clamped to 0..4, where 4 means past
        // the last stop.
        for (long at : t.getLongArray("Circuit")) if (circuit.size() < 4) circuit.add(BlockPos.of(at));
        circuitIndex = Mth.clamp(t.getInt("CircuitIndex"), 0, 4);
        circuitDimension = t.getString("CircuitDimension");
        circuitDeadline = t.getLong("CircuitDeadline");
        circuitSatisfied = t.getBoolean("CircuitSatisfied");
        cargo = ItemStack.parseOptional(pet.registryAccess(), t.getCompound("Cargo"));
        pockets.clearContent();
        // Type 10 selects compound entries; stacks outside slots 0 to 5 or not pocket food are
        // dropped, and counts are capped at 8.
        for (Tag raw : t.getList("Pockets", 10)) {
            CompoundTag slotTag = (CompoundTag) raw;
            int slot = slotTag.getInt("Slot");
            ItemStack stack = ItemStack.parseOptional(pet.registryAccess(), slotTag.getCompound("Item"));
            if (slot >= 0 && slot < 6 && pocketFood(stack)) pockets.setItem(slot, stack.copyWithCount(Math.min(8, stack.getCount())));
        }
    } private static int bound(CompoundTag t, String key) { return Mth.clamp(t.getInt(key), 0, 100); } }
