/*
 * A tamable small-animal mob whose movement, climbing, water pathing, jump power, size, foods and
 * attributes depend on a species string, either by direct checks or by catalog lookups. Care state
 * lives in a per-entity CompanionLife. The server-side aiStep ticks it and copies a snapshot into
 * synced data every five ticks for clients to read. The same step runs the hamster pouch chewing
 * timer and the idle activity animation. Station and toy-flight state is set by setStation and
 * releaseFromStation, and it is cleared by aiStep, by fall damage or on load. mobInteract tests
 * the held item against an ordered chain of branches, and the first branch that matches decides
 * the result.
 */
package com.calsaro.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calsaro.CarePolicy;
import com.calsaro.Catalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.companion.CompanionConfig;
import com.calsaro.companion.CompanionControls;
import com.calsaro.companion.CompanionGoal;
import com.calsaro.companion.CompanionItem;
import com.calsaro.companion.CompanionLife;
import com.calsaro.companion.CompanionMenu;
import com.calsaro.companion.CompanionNameMenu;
import com.calsaro.world.StationBlockEntity;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

public class RodentEntity extends TamableAnimal {
    /**
     * Synced keys shared with clients; each gets its default in defineSynchedData and is read back
     * through the getters below.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> POUCH = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> CHEWING = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> ACTIVITY = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.INT);
    /**
     * An empty value means the mob is not at a station; setStation then also forces MODE to "".
     */
    private static final EntityDataAccessor<Optional<BlockPos>> STATION = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<String> MODE = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.STRING);
    /**
     * Holds a game tick cast to int; stationTime subtracts it from the current tick.
     */
    private static final EntityDataAccessor<Integer> STATION_START = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> AIRBORNE = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> COMPANION_ACTION = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> COMPANION_START = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.INT);
    /**
     * A snapshot tag rebuilt by syncCareData; clients read single values from it through
     * careValue.
     */
    private static final EntityDataAccessor<CompoundTag> CARE = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.COMPOUND_TAG);
    private static final EntityDataAccessor<Integer> ALERT = SynchedEntityData.defineId(RodentEntity.class, EntityDataSerializers.INT);
    /**
     * Fixed by the constructor; species() still guards against null and falls back to a registry
     * lookup.
     */
    private final String species;

    /**
     * CompoundTag.getInt returns 0 for an absent key, so any unknown key, or any read before the
     * first sync, yields 0.
     */
    public int careValue(String key) { return entityData.get(CARE).getInt(key); }
    public int needAlert() { return entityData.get(ALERT); }

    /**
     * Builds a fresh tag on each call rather than editing the synced one, so the new value
     * replaces the old one as a whole.
     */
    public void syncCareData() {
        CompoundTag t = new CompoundTag();
        CompanionLife l = life();
        t.putInt("water", l.water); t.putInt("food", l.food); t.putInt("rest", l.rest);
        t.putInt("fun", l.fun); t.putInt("clean", l.clean); t.putInt("trust", l.trust);
        // Tags here carry ints only, so the config flag is stored as 1 or 0.
        t.putInt("enabled", CompanionConfig.enabled("care") ? 1 : 0);
        t.putString("order", l.order.name());
        entityData.set(CARE, t);
        // Health is passed as a rounded percentage, e.g. 5 of 8 health gives 62.5, which rounds to
        // 63. The previous alert is passed in as well, so CarePolicy can work from the last value.
        // An untamed mob always gets 0.
        entityData.set(ALERT, isTame() ? CarePolicy.alert(Math.round(getHealth() * 100f / getMaxHealth()), l.values(), needAlert(), CompanionConfig.enabled("care")) : 0);
    }
    /**
     * One CompanionLife per entity, bound to this mob; saving, loading and death drops all go
     * through it.
     */
    private final CompanionLife companionLife = new CompanionLife(this);
    /**
     * Counts consecutive still ticks for a hamster with a stocked pouch; chewing starts at 600.
     */
    private int calmTicks;
    /**
     * Counts chewing ticks; every 40 of them eat one portion.
     */
    private int chewTicks;
    /**
     * Ticks left during which feedPouch without a transaction id is refused.
     */
    private int feedDebounce;

    public CompanionLife life() { return companionLife; }
    public String companionAction() { return entityData.get(COMPANION_ACTION); }
    /**
     * Setting the current action again returns early, so its start tick and companionTime are not
     * reset.
     */
    public void setCompanionAction(String action) {
        if (action.equals(companionAction())) return;
        entityData.set(COMPANION_START, (int) level().getGameTime());
        entityData.set(COMPANION_ACTION, action);
    }
    /**
     * Negative differences clamp to 0.
     */
    public int companionTime() { return Math.max(0, (int) level().getGameTime() - entityData.get(COMPANION_START)); }
    /**
     * Countdown until the next idle activity change; aiStep reloads it with a random delay.
     */
    private int activityTicks = 140;
    /**
     * Set to 100 by a guarded release; while positive, fall distance is zeroed and fall damage is
     * skipped.
     */
    private int fallGuardTicks;
    /**
     * Game tick before which canUseStation refuses, unless care goals are pending.
     */
    private long stationCooldown;
    /**
     * Last non-empty transaction id accepted by feedPouch; a repeat of it is treated as already
     * done.
     */
    private String lastSeedTransaction = "";

    /**
     * Gerbils and viscachas get a hopping move control. Capybaras get a water malus of 0, so paths
     * may cross water, while every other species gets 8.
     */
    public RodentEntity(EntityType<? extends RodentEntity> type, Level level, String species) {
        super(type, level);
        this.species = species;
        setCanPickUpLoot(false);
        if (species.equals("gerbil") || species.equals("viscacha")) this.moveControl = new HoppingMoveControl(this);
        setPathfindingMalus(PathType.WATER, species.equals("capybara") ? 0f : 8f);
    }

    /**
     * Health and speed come from the species catalog entry, with fallbacks of 8 and 0.20; follow
     * range is always 24.
     */
    public static AttributeSupplier.Builder attributes(String species) {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, Catalog.num(Catalog.species(species), "health", 8))
                .add(Attributes.MOVEMENT_SPEED, Catalog.num(Catalog.species(species), "speed", 0.20))
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    /**
     * Only capybaras get amphibious navigation.
     */
    @Override protected PathNavigation createNavigation(Level level) {
        return species().equals("capybara") ? CompanionNavigation.amphibious(this, level) : CompanionNavigation.ground(this, level);
    }

    /**
     * Only a sugar glider that is pressing against a wall climbs, and only when one of the four
     * horizontal neighbours of its block is a log or leaves.
     */
    @Override public boolean onClimbable() {
        if (species().equals("sugar_glider") && horizontalCollision) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockState state = level().getBlockState(blockPosition().relative(d));
                if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) return true;
            }
        }
        return false;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder); builder.define(COMPANION_ACTION, ""); builder.define(COMPANION_START, 0); builder.define(VARIANT, 0);
        builder.define(POUCH, 0); builder.define(CHEWING, false); builder.define(ACTIVITY, 0);
        builder.define(STATION, Optional.empty()); builder.define(MODE, ""); builder.define(STATION_START, 0);
        builder.define(AIRBORNE, false); builder.define(CARE, new CompoundTag()); builder.define(ALERT, 0);
    }

    /**
     * Lower numbers win when goals compete for the same flags.
     */
    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        // This goal claims MOVE, LOOK and JUMP to freeze the mob in two cases: at a station while
        // not sitting, or during any companion action other than "carry". Because && binds tighter
        // than ||, these two cases are independent. Its tick leaves navigation running only in
        // "seeking" mode, so station seeking can still path.
        goalSelector.addGoal(1, new Goal() {
            {
                setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
            }
            @Override public boolean canUse() { return stationPos() != null && !isOrderedToSit() || !companionAction().isEmpty() && !companionAction().equals("carry"); }
            @Override public boolean canContinueToUse() { return canUse(); }
            @Override public void tick() { if (!stationMode().equals("seeking")) navigation.stop(); }
        });
        goalSelector.addGoal(2, new PanicGoal(this, 1.5));
        goalSelector.addGoal(3, new BreedGoal(this, 1.0));
        goalSelector.addGoal(3, new CompanionGoal(this));
        // Cats, foxes and wolves are avoided only while the mob is untamed.
        goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Cat.class, 6, 1.15, 1.45, e -> !isTame()));
        goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Fox.class, 6, 1.15, 1.45, e -> !isTame()));
        goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Wolf.class, 6, 1.15, 1.45, e -> !isTame()));
        goalSelector.addGoal(4, new CompanionFollowGoal(this));
        // The LinkedHashSet drops ids that appear in both the tame and breed lists and keeps
        // catalog order; species-specific extras are then added.
        Set<String> foods = new LinkedHashSet<>(Catalog.strings(Catalog.species(species()), "tame_food"));
        foods.addAll(Catalog.strings(Catalog.species(species()), "breed_food"));
        if (species().equals("squirrel")) { foods.add("minecraft:glow_berries"); foods.add("minecraft:apple"); }
        if (species().equals("sugar_glider")) foods.add("minecraft:melon_slice");
        if (species().equals("capybara") || species().equals("viscacha")) foods.add("minecraft:apple");
        var tempt = foods.stream().map(id -> new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)))).toArray(ItemStack[]::new);
        goalSelector.addGoal(5, new TemptGoal(this, 1.0, Ingredient.of(tempt), false));
        goalSelector.addGoal(6, new FollowParentGoal(this, 1.05));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.65));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 6));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    /**
     * When the field is null, the type is looked up in the PETS map, and "hamster" is returned if
     * no entry matches.
     */
    public String species() {
        if (species != null) return species;
        return CalsaRoContent.PETS.entrySet().stream().filter(e -> e.getValue() == getType()).map(Map.Entry::getKey).findFirst().orElse("hamster");
    }
    public int variant() { return entityData.get(VARIANT); }
    /**
     * Clamps to the catalog variant list, e.g. with 5 variants a request for 7 becomes 4 and -1
     * becomes 0.
     */
    public void setVariant(int v) { entityData.set(VARIANT, Mth.clamp(v, 0, Catalog.species(species).getAsJsonArray("variants").size() - 1)); }
    public int activity() { return entityData.get(ACTIVITY); }
    public boolean isHamster() { return species.equals("hamster") || species.equals("fluffy_hamster"); }
    public int pouchLevel() { return entityData.get(POUCH); }
    public boolean isChewing() { return entityData.get(CHEWING); }
    public boolean hasHat() { return !getItemBySlot(EquipmentSlot.HEAD).isEmpty(); }
    public String hatKey() { return CalsaRoContent.itemKey(getItemBySlot(EquipmentSlot.HEAD).getItem()); }

    /**
     * The overloads default to no transaction id and to wheat seeds.
     */
    public boolean feedPouch() { return feedPouch(""); }
    public boolean feedPouch(String transactionId) { return feedPouch(transactionId, Items.WHEAT_SEEDS); }

    /**
     * A repeated non-empty id returns true without feeding again, so a replayed request has no
     * second effect. Calls without an id are instead limited by the 10-tick debounce. Portions are
     * capped at 48. Success refreshes POUCH and resets the chewing progress, so feeding interrupts
     * chewing. The id is recorded only after the food is accepted.
     */
    private boolean feedPouch(String transactionId, Item food) {
        if (!transactionId.isEmpty() && transactionId.equals(lastSeedTransaction)) return true;
        if (level().isClientSide || !isAlive() || !isTame() || !isHamster() || isBaby() || life().portions() >= 48 || (transactionId.isEmpty() && feedDebounce > 0)) return false;
        if (!life().feedOne(food)) return false;
        entityData.set(POUCH, life().fullness());
        calmTicks = 0; chewTicks = 0; entityData.set(CHEWING, false); feedDebounce = 10;
        if (!transactionId.isEmpty()) lastSeedTransaction = transactionId;
        return true;
    }
    @Nullable public BlockPos stationPos() { return entityData.get(STATION).orElse(null); }
    public String stationMode() { return entityData.get(MODE); }
    /**
     * Integer tick difference clamped at 0, returned as a float.
     */
    public float stationTime() { return Math.max(0, (int) level().getGameTime() - entityData.get(STATION_START)); }
    /**
     * A null pos clears the mode whatever mode is passed. Navigation always stops. Entering a
     * station also zeroes the activity and the velocity.
     */
    public void setStation(@Nullable BlockPos pos, String mode, int startTick) {
        entityData.set(STATION, Optional.ofNullable(pos)); entityData.set(MODE, pos == null ? "" : mode);
        entityData.set(STATION_START, startTick); navigation.stop();
        if (pos != null) { entityData.set(ACTIVITY, 0); setDeltaMovement(Vec3.ZERO); }
    }
    /**
     * A pending care goal bypasses the cooldown. A running fall guard, an existing station or a
     * companion action all block use.
     */
    public boolean canUseStation() {
        return isAlive() && isTame() && !isBaby() && !isOrderedToSit() && !isPassenger()
                && stationPos() == null && fallGuardTicks == 0
                && (life().careGoals != 0 || level().getGameTime() >= stationCooldown)
                && companionAction().isEmpty();
    }
    public long stationCooldownUntil() { return stationCooldown; }
    public void setStationCooldownUntil(long value) { stationCooldown = value; }
    /**
     * With fallGuard, setStation first clears MODE, and then MODE is restored to the previous mode
     * so clients can keep showing the flight. STATION_START restarts, so stationTime measures time
     * since release, and AIRBORNE marks the flight.
     */
    public void releaseFromStation(Vec3 velocity, boolean fallGuard) {
        String previousMode = stationMode(); setStation(null, "", 0); setNoGravity(false); setDeltaMovement(velocity); hasImpulse = true;
        if (fallGuard) { fallGuardTicks = 100; entityData.set(AIRBORNE, true); entityData.set(MODE, previousMode); entityData.set(STATION_START, (int) level().getGameTime()); fallDistance = 0; }
    }
    public boolean toyAirborne() { return entityData.get(AIRBORNE); }

    /**
     * Everything after the client check is server-only; clients see the results through the synced
     * data.
     */
    @Override public void aiStep() {
        super.aiStep();
        if (level().isClientSide) return;
        // Care values tick every tick but are synced only every 5 ticks, which keeps tag
        // rebuilding rare.
        life().tick(); if (tickCount % 5 == 0) syncCareData();
        if (isHamster()) entityData.set(POUCH, life().fullness());
        if (feedDebounce > 0) feedDebounce--;
        BlockPos pos = stationPos();
        if (pos != null) {
            // Holds the mob still at its station, except while it is seeking one.
            if (!stationMode().equals("seeking")) { navigation.stop(); setDeltaMovement(Vec3.ZERO); }
            // Drops the station once its chunk is unloaded or the block entity there is no longer
            // a StationBlockEntity.
            if (!level().hasChunkAt(pos) || !(level().getBlockEntity(pos) instanceof StationBlockEntity)) { setStation(null, "", 0); setNoGravity(false); }
        }
        // The counter is decremented before the check, so it starts at 99. The <96 test ignores
        // ground contact during the first four ticks, which lets a launch leave the ground.
        // Landing after that, entering water or running out ends the guard.
        if (fallGuardTicks > 0) {
            fallGuardTicks--; fallDistance = 0f;
            if (onGround() && fallGuardTicks < 96 || isInWater() || fallGuardTicks == 0) { fallGuardTicks = 0; entityData.set(AIRBORNE, false); entityData.set(MODE, ""); }
        }
        // A falling sugar glider glides: descent is capped at 0.1 blocks per tick, horizontal
        // speed keeps 99.5% each tick, and fall distance is reset.
        if (species.equals("sugar_glider") && !onGround() && !isInWater() && getDeltaMovement().y < -0.1) {
            Vec3 v = getDeltaMovement(); setDeltaMovement(v.x * 0.995, Math.max(v.y, -0.1), v.z * 0.995); fallDistance = 0f;
        }
        // A squared horizontal speed below 0.0004 means under 0.02 blocks per tick.
        boolean calm = getDeltaMovement().horizontalDistanceSqr() < 0.0004 && !isInWater() && pos == null && !toyAirborne();
        // Squared distance from last tick's position; foodCalm needs under 1e-6, i.e. less than
        // 0.001 blocks moved.
        double actualStepSqr = (getX() - xo) * (getX() - xo) + (getY() - yo) * (getY() - yo) + (getZ() - zo) * (getZ() - zo);
        // Chewing calm is judged by actual displacement since the last tick, not by velocity.
        boolean foodCalm = onGround() && !isInWater() && !isPassenger() && pos == null && !toyAirborne() && actualStepSqr < 0.000001;
        // Chewing needs an owned hamster with a stocked pouch, no task or action, and food below
        // 90. Any other state resets both counters and stops chewing.
        if (isHamster() && getOwner() instanceof Player && pouchLevel() > 0 && foodCalm && !life().busy() && companionAction().isEmpty() && life().food < 90) {
            // After 600 still ticks, chewing shows; every further 40 ticks eat one portion for +25
            // food, capped at 100. Both counters then reset, so the next portion needs another 600
            // still ticks.
            if (++calmTicks >= 600) { entityData.set(ACTIVITY, 0); entityData.set(CHEWING, true); if (++chewTicks >= 40) { life().chewOne(); life().food = Math.min(100, life().food + 25); entityData.set(POUCH, life().fullness()); chewTicks = 0; calmTicks = 0; entityData.set(CHEWING, false); } }
        } else { calmTicks = 0; chewTicks = 0; entityData.set(CHEWING, false); }
        // Moving or sitting cancels the activity and rearms the delay at 140 to 279 ticks; the
        // early return skips the idle cycle.
        if (!calm || isOrderedToSit()) { entityData.set(ACTIVITY, 0); activityTicks = 140 + random.nextInt(140); return; }
        // The idle cycle is paused while chewing. From rest it picks activity 1 with 65% chance,
        // otherwise 2. Activity 1 lasts 36 to 48 ticks and activity 2 lasts 60, then rest lasts
        // 140 to 280 ticks.
        if (!isChewing() && --activityTicks <= 0) {
            int current = activity(); entityData.set(ACTIVITY, current == 0 ? (random.nextFloat() < 0.65 ? 1 : 2) : 0);
            activityTicks = current == 0 ? activity() == 1 ? 36 + random.nextInt(13) : 60 : 140 + random.nextInt(141);
        }
    }

    /**
     * A guarded flight or any sugar glider landing takes no fall damage, and the flight state is
     * cleared at once.
     */
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        if (fallGuardTicks > 0 || species.equals("sugar_glider")) { fallGuardTicks = 0; entityData.set(AIRBORNE, false); entityData.set(MODE, ""); return false; }
        return super.causeFallDamage(distance, multiplier, source);
    }

    /**
     * Catalog entries without a namespace get "minecraft:", e.g. "carrot" matches
     * minecraft:carrot.
     */
    private boolean matchesFood(ItemStack stack, String key) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return Catalog.strings(Catalog.species(species), key).stream().anyMatch(s -> id.equals(s.contains(":") ? s : "minecraft:" + s));
    }
    public boolean isFood(ItemStack stack) { return matchesFood(stack, "breed_food"); }
    /**
     * Apples count as care food for every species, on top of breed foods.
     */
    public boolean acceptsCareFood(ItemStack stack) { return stack.is(Items.APPLE) || isFood(stack); }

    /**
     * Width and height come from the catalog's baby or adult dimension object.
     */
    @Override public EntityDimensions getDefaultDimensions(Pose pose) {
        JsonObject info = Catalog.species(species());
        JsonObject d = info.getAsJsonObject(isBaby() ? "baby_dimensions" : "adult_dimensions");
        return EntityDimensions.scalable(d.get("width").getAsFloat(), d.get("height").getAsFloat());
    }
    @Override protected float getJumpPower() {
        return species().equals("gerbil") ? 0.29f : species().equals("viscacha") ? 0.31f : super.getJumpPower();
    }
    /**
     * Both partners must be the same species, tame, at full health, not sitting and not at a
     * station; canFallInLove checks the same on this side.
     */
    @Override public boolean canMate(Animal partner) { return partner instanceof RodentEntity p && (species().equals(p.species()) && p.isTame() && p.getHealth() >= p.getMaxHealth() && !p.isOrderedToSit() && p.stationPos() == null && super.canMate(partner)); }
    @Override public boolean canFallInLove() { return isTame() && getHealth() >= getMaxHealth() && !isOrderedToSit() && stationPos() == null && super.canFallInLove(); }

    /**
     * Branches are tested in order and the first match returns. Each returns sidedSuccess on both
     * sides but changes state only on the server. Because of the order, sneaking with care food
     * feeds the care needs before the later pouch branch can see it.
     */
    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand); String key = CalsaRoContent.itemKey(stack.getItem());
        if (stack.is(Items.NAME_TAG)) { if (!level().isClientSide) CompanionNameMenu.open(player, this, hand); return InteractionResult.sidedSuccess(level().isClientSide); }
        if (stack.getItem() instanceof CompanionItem) return stack.getItem().interactLivingEntity(stack, player, this, hand);
        // The bowl is consumed as an interaction even when the life is busy and nothing opens.
        if (isTame() && isOwnedBy(player) && stack.is(Items.BOWL)) {
            if (!level().isClientSide && !life().busy()) {
                // Hamsters open their pockets unless sneaking; otherwise stored goods are collected.
                if (!player.isShiftKeyDown() && isHamster()) CompanionMenu.openPockets(player, this);
                else CompanionControls.collect(player, this);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (isTame() && isOwnedBy(player) && key.equals("hat_brush") && !player.isShiftKeyDown()) { if (!level().isClientSide) life().brush(player); return InteractionResult.sidedSuccess(level().isClientSide); }
        if (isTame() && isOwnedBy(player) && player.isShiftKeyDown() && acceptsCareFood(stack)) { if (!level().isClientSide) life().feed(player, stack); return InteractionResult.sidedSuccess(level().isClientSide); }
        if (isTame() && isOwnedBy(player) && stack.isEmpty() && player.isShiftKeyDown()) { if (!level().isClientSide) life().pet(player); return InteractionResult.sidedSuccess(level().isClientSide); }
        // Hat handling is limited to adult owned hamsters that are not at a station and not
        // riding.
        if (isTame() && isOwnedBy(player) && isHamster() && !isBaby() && stationPos() == null && !isPassenger()) {
            if (key.equals("hat_brush") && hasHat() && player.isShiftKeyDown()) {
                // A removed hat goes to the inventory, or is dropped if the inventory is full.
                if (!level().isClientSide) { ItemStack old = getItemBySlot(EquipmentSlot.HEAD); setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY); if (!player.getInventory().add(old)) player.drop(old, false); }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            if (Catalog.HATS.containsKey(key) && !key.equals(hatKey()) && !player.isShiftKeyDown()) {
                if (!level().isClientSide) {
                    // A single copy of the held hat is worn. A drop chance above 1 makes it always
                    // drop on death. Any old hat is returned to the player.
                    ItemStack old = getItemBySlot(EquipmentSlot.HEAD).copy(); setItemSlot(EquipmentSlot.HEAD, stack.copyWithCount(1)); setDropChance(EquipmentSlot.HEAD, 2.0f);
                    if (!player.getAbilities().instabuild) stack.shrink(1); if (!old.isEmpty() && !player.getInventory().add(old)) player.drop(old, false);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
        }
        // Sneak-feeding pocket food stores one portion in the pouch.
        if (isTame() && isOwnedBy(player) && isHamster() && !isBaby() && player.isShiftKeyDown() && CompanionLife.pocketFood(stack) && !life().busy()) {
            // Only plain stacks, with the same components as a fresh stack of that item, are
            // stored. The held item shrinks only if feedPouch accepted it.
            if (!level().isClientSide && ItemStack.isSameItemSameComponents(stack, new ItemStack(stack.getItem())) && feedPouch("", stack.getItem()) && !player.getAbilities().instabuild) stack.shrink(1);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (!isTame() && matchesFood(stack, "tame_food")) {
            // Food is used up on every attempt. Taming succeeds 40% of the time, and a failure
            // broadcasts entity event 6, the tamable animal's failed-taming effect.
            if (!level().isClientSide) { if (!player.getAbilities().instabuild) stack.shrink(1); if (random.nextFloat() < 0.4) { tame(player); navigation.stop(); life().celebrateTaming(player); } else level().broadcastEntityEvent(this, (byte) 6); }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Without sneaking, these four seed types go into the pouch, with an eating sound on
        // success.
        if (isTame() && isOwnedBy(player) && isHamster() && !life().busy() && !player.isShiftKeyDown() && (stack.is(Items.WHEAT_SEEDS) || stack.is(Items.BEETROOT_SEEDS) || stack.is(Items.PUMPKIN_SEEDS) || stack.is(Items.MELON_SEEDS))) {
            if (!level().isClientSide && ItemStack.isSameItemSameComponents(stack, new ItemStack(stack.getItem())) && feedPouch("", stack.getItem())) { if (!player.getAbilities().instabuild) stack.shrink(1); playSound(SoundEvents.GENERIC_EAT, 0.35f, 1.4f); }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Any player, not only the owner, can heal a tame mob: apples heal 3 and breed foods heal
        // 2.
        if (isTame() && getHealth() < getMaxHealth() && (stack.is(Items.APPLE) || isFood(stack))) {
            if (!level().isClientSide) { heal(stack.is(Items.APPLE) ? 3f : 2f); if (!player.getAbilities().instabuild) stack.shrink(1); }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // An empty hand toggles between staying and following.
        if (isTame() && isOwnedBy(player) && stack.isEmpty()) {
            if (!level().isClientSide) {
                // Sitting mobs are told to follow; others are told to stay.
                life().requestOrder(player, isOrderedToSit() ? CompanionLife.Order.FOLLOW : CompanionLife.Order.STAY);
                navigation.stop(); setTarget(null);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // A non-owner holding breed food gets PASS, so the superclass breeding handling is not
        // reached.
        if (isTame() && !isOwnedBy(player) && isFood(stack)) return InteractionResult.PASS;
        return super.mobInteract(player, hand);
    }

    /**
     * The baby takes the partner's variant with 50% chance if the partner is a rodent, otherwise
     * the variant of this parent. It inherits the owner when this parent is tame.
     */
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        RodentEntity baby = (RodentEntity) CalsaRoContent.PETS.get(species).create(level);
        if (baby == null) return null;
        baby.setVariant(random.nextBoolean() && partner instanceof RodentEntity p ? p.variant() : variant());
        if (isTame()) { baby.setOwnerUUID(getOwnerUUID()); baby.setTame(true, true); }
        return baby;
    }

    @Nullable @Override public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData group) {
        // Spawned coats are drawn from the species' spawnable variant indices.
        JsonArray spawnCoats = Catalog.species(species).getAsJsonArray("spawn_variant_indices");
        // The variant is set before super.finalizeSpawn runs.
        setVariant(spawnCoats.get(random.nextInt(spawnCoats.size())).getAsInt());
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, group);
        // Natural spawns are babies 6% of the time; an age of -24000 is one in-game day of growth.
        if (reason == MobSpawnType.NATURAL) setAge(random.nextFloat() < 0.06 ? -24000 : 0);
        return result;
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        life().save(tag);
        tag.putInt("Coat", variant());
        tag.putInt("Pouch", pouchLevel()); tag.putInt("CalmTicks", calmTicks); tag.putInt("ChewTicks", chewTicks);
        tag.putString("SeedTransaction", lastSeedTransaction);
        tag.putLong("StationCooldown", stationCooldown);
        // The flight mode is saved only while a fall guard is running.
        tag.putInt("ToyFallGuard", fallGuardTicks); if (fallGuardTicks > 0) tag.putString("ToyFlightMode", stationMode());
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Pouch level is clamped to 0..3. Calm and chew counters are clamped to 0..600 and 0..39,
        // so a loaded chew never overruns its 40-tick threshold.
        setVariant(tag.getInt("Coat")); entityData.set(POUCH, Mth.clamp(tag.getInt("Pouch"), 0, 3));
        calmTicks = Mth.clamp(tag.getInt("CalmTicks"), 0, 600); chewTicks = Mth.clamp(tag.getInt("ChewTicks"), 0, 39);
        life().load(tag);
        // When the life data requests migration, each stored pouch level is replayed as one wheat
        // seed portion.
        if (life().pocketMigration) { for (int i = 0; i < pouchLevel(); i++) life().feedOne(Items.WHEAT_SEEDS); life().pocketMigration = false; }
        lastSeedTransaction = tag.getString("SeedTransaction");
        // Stations are never restored from save; the mob always loads free, with gravity on.
        stationCooldown = tag.getLong("StationCooldown"); setStation(null, "", 0); setNoGravity(false);
        if (hasHat()) setDropChance(EquipmentSlot.HEAD, 2.0f);
        fallGuardTicks = Mth.clamp(tag.getInt("ToyFallGuard"), 0, 100); entityData.set(AIRBORNE, fallGuardTicks > 0);
        if (fallGuardTicks > 0) {
            // Only "launch" or "bounce" survive as flight modes. STATION_START is back-dated by
            // the elapsed guard time, e.g. 70 ticks left means the flight started 30 ticks ago.
            String mode = tag.getString("ToyFlightMode"); entityData.set(MODE, mode.equals("launch") || mode.equals("bounce") ? mode : "");
            entityData.set(STATION_START, (int) level().getGameTime() - (100 - fallGuardTicks)); fallDistance = 0;
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        // With the config on, damage from another tamable mob that has the same owner is ignored.
        if (isTame() && CompanionConfig.enabled("friendlyFireProtection")
                && attacker instanceof TamableAnimal t && getOwnerUUID() != null && getOwnerUUID().equals(t.getOwnerUUID())) {
            return false;
        }
        // A hit that would kill a tame mob is cancelled if the life's rescue accepts it.
        if (!level().isClientSide && isTame() && amount >= getHealth() && life().rescue()) return false;
        boolean accepted = super.hurt(source, amount);
        // A hit the owner lands costs 10 trust and 6 fun, each floored at 0, and shows the owner
        // the new trust.
        if (accepted && amount > 0f && !level().isClientSide && attacker instanceof Player p && isOwnedBy(p)) {
            life().trust = Math.max(0, life().trust - 10); life().fun = Math.max(0, life().fun - 6);
            syncCareData(); p.displayClientMessage(Component.translatable("calsaro.direct.trust", life().trust), true);
        }
        return accepted;
    }

    @Override protected void dropCustomDeathLoot(ServerLevel server, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(server, source, recentlyHit);
        // All six pocket slots are emptied into the world. Cargo is spawned and then cleared, so
        // it drops only once.
        for (int i = 0; i < 6; i++) { ItemStack stack = life().pockets.removeItemNoUpdate(i); if (!stack.isEmpty()) spawnAtLocation(stack); }
        if (!life().cargo.isEmpty()) { spawnAtLocation(life().cargo); life().cargo = ItemStack.EMPTY; }
    }

    /**
     * Only wild mobs without a custom name despawn.
     */
    @Override public boolean removeWhenFarAway(double distance) { return !isTame() && !hasCustomName(); }
}
