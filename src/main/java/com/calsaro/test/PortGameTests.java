/*
 * Registers the mod's GameTest functions and holds the shared fixtures they build on. The
 * generator makes one persistence test per catalog species, adds a fixed list of named tests, and
 * appends the tests of two other suites. Each test runs in an empty structure after a stone floor
 * is laid and the space above it is cleared. Shared helpers do the setup: create builds a tame
 * adult pet with a random owner, copy round-trips a pet through NBT, player makes a survival
 * player through a swappable static factory, and fixture places a station block beside a pet and
 * its owner. Per-tick tests keep their flags in one-element arrays and succeed when a station
 * reaches a phase such as "cooldown" or "active".
 */
package com.calsaro.test;

import com.calsaro.Catalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.companion.CompanionLife;
import com.calsaro.entity.RodentEntity;
import com.calsaro.world.PlayBallEntity;
import com.calsaro.world.StationBlockEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.parsers.ParserConfigurationException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GlobalTestReporter;
import net.minecraft.gametest.framework.JUnitLikeTestReporter;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

/** Game tests for the port's registry, persistence, and toy/contact transactions. */
public final class PortGameTests {
    /**
     * Static and shared by every test: each player() call goes through it, so replacing it changes
     * every fixture created afterwards. By default it uses GameTestHelper's mock server player.
     */
    private static Function<GameTestHelper, ServerPlayer> playerFactory = GameTestHelper::makeMockServerPlayerInLevel;

    /** Replaces the factory used to create fixture players. */
    public static void setPlayerFactory(Function<GameTestHelper, ServerPlayer> factory) {
        // requireNonNull rejects a null factory here, so the failure shows at the call site and
        // not later inside a test body when player() applies it.
        playerFactory = Objects.requireNonNull(factory);
    }

    /**
     * The GameTest framework calls this generator to collect every TestFunction the mod registers,
     * including those of the appended suites.
     */
    @GameTestGenerator
    public static Collection<TestFunction> tests() {
        // When this system property names a file, the global reporter is replaced before any test
        // is built, so results are also written to that file as a JUnit-like report.
        String report = System.getProperty("calsaro.gametest.report");
        if (report != null) {
            // The JUnit-like reporter builds an XML document, and its ParserConfigurationException
            // is rethrown as IllegalStateException so that test generation stops instead of
            // running without the requested report.
            try { GlobalTestReporter.replaceWith(
                new JUnitLikeTestReporter(new File(report))); } catch (ParserConfigurationException e) {
                throw new IllegalStateException("Cannot initialize native test report", e);
            }
        }
        List<TestFunction> tests = new ArrayList<>();
        // One test per species key. Each lambda captures its own loop variable, so every generated
        // test checks only its species. The timeout of 20 ticks is enough because the test body
        // finishes synchronously.
        for (String species : Catalog.SPECIES.keySet()) tests.add(test("persist_" + species, 20,
            h -> speciesPersistence(h, species)));
        tests.add(test("hat_stacks_and_coats", 20, PortGameTests::hatPersistence));
        tests.add(test("pouch_transactions_survive_reload", 20, PortGameTests::pouchTransactions));
        // Timeout 20 * 34 + 10 = 690 ticks. It leaves room for the final check, which pouchTimer
        // schedules at tick 20 * 33 + 5 = 665.
        tests.add(test("pouch_calm_chew_and_movement_reset", 20 * 34 + 10, PortGameTests::pouchTimer));
        tests.add(test("all_32_accessory_recipes_loaded", 20, PortGameTests::recipes));
        tests.add(test("hat_owner_authorization", 20, PortGameTests::ownerAuthorization));
        tests.add(test("water_contact_and_single_debit", 13 * 20, PortGameTests::waterContact));
        tests.add(test("seed_contact_and_single_transfer", 14 * 20, PortGameTests::seedContact));
        tests.add(test("cancel_before_contact_preserves_resource", 8 * 20, PortGameTests::earlyCancel));
        tests.add(test("station_reload_preserves_fill_and_palette", 30, PortGameTests::stationPersistence));
        // Runs launch against the trampoline with release frame 14. The pet must stay grounded for
        // 14 ticks after the toy is fired, and it must be airborne by tick 14 or 15.
        tests.add(test("trampoline_same_pet_and_release_frame", 11 * 20, h -> launch(h, "trampoline", 14)));
        tests.add(test("ball_transfers_original_passenger", 11 * 20, PortGameTests::ballTransfer));
        tests.add(test("autonomous_station_approach_with_goals", 250, PortGameTests::autonomousApproach));
        tests.add(test("stale_station_preserves_new_claim", 11 * 20, PortGameTests::staleStation));
        tests.add(test("hats_drop_on_environmental_death", 20, PortGameTests::environmentalHatDrops));
        tests.add(test("launch_fall_guard_survives_reload", 8 * 20, PortGameTests::fallGuardReload));
        tests.add(test("all_12_spawn_eggs_resolve_registered_types", 20, PortGameTests::spawnEggTypes));
        tests.add(test("companion_identity_care_and_home_persist", 30, PortGameTests::companionPersistence));
        tests.add(test("six_pockets_exact_capacity", 30, PortGameTests::companionPockets));
        tests.add(test("carry_original_pet_and_safe_release", 60, PortGameTests::companionCarry));
        tests.add(test("trick_reward_once_and_foreign_owner_denied", 60, PortGameTests::companionTrick));
        tests.add(test("water_and_bed_meaningful_rewards", 30, PortGameTests::companionCare));
        tests.add(test("owner_damage_lowers_trust", 30, PortGameTests::companionProtection));
        tests.add(test("cargo_kept_when_player_inventory_full", 30, PortGameTests::companionCargo));
        tests.add(test("helping_fetches_existing_item_physically", 240, PortGameTests::companionFetch));
        tests.add(test("new_four_companion_recipes_load", 30, PortGameTests::companionRecipes));
        tests.add(test("companion_home_assignment_and_removed_bed", 20, PortGameTests::companionHome));
        tests.add(test("companion_pocket_metadata_and_overflow", 20, PortGameTests::companionMetadata));
        tests.add(test("companion_trick_cooldown_survives_reload", 20, PortGameTests::companionReloadCooldown));
        tests.add(test("companion_tree_climb_reaches_canopy", 520, PortGameTests::companionTree));
        tests.add(test("companion_disconnect_releases_savable_original", 20, PortGameTests::companionLogout));
        tests.add(test("companion_circuit_links_and_preserves_visits", 20, PortGameTests::companionCircuit));
        tests.add(test("companion_gesture_clock_shared_and_idempotent", 30, PortGameTests::companionGestureClock));
        tests.add(test("companion_popcorn_anticipation_then_one_physical_jump", 55, PortGameTests::companionPopcorn));
        tests.add(test("companion_nuzzle_requires_reachable_mutual_contact", 25, PortGameTests::companionNuzzle));

        // Appending the other suites' functions lets this single generator register all of the
        // mod's game tests.
        tests.addAll(PortParityTests.tests());
        tests.addAll(TamingGameTests.tests());
        return tests;
    }

    /**
     * Wraps a body as a required TestFunction in batch "calsaro", named "calsaro." plus the
     * given name, on structure "calsaro:empty", with no rotation, a timeout in ticks and zero
     * setup ticks. It is package-private so the other suites can reuse it.
     */
    static TestFunction test(String name, int timeout, Consumer<GameTestHelper> body) {
        return new TestFunction("calsaro", "calsaro." + name, "calsaro:empty", Rotation.NONE,
            timeout, 0L, true, h -> {
                // Lay a stone floor and clear the space above it before running the test body.
                for (int x = 1; x < 8; x++) for (int z = 1; z < 8; z++) {
                    // Covers relative x and z from 1 to 7 inclusive. Every fixture coordinate used
                    // below lies inside this 7 by 7 area. Layers y = 1 to 7 are set to air, so
                    // blocks left from a previous test cannot obstruct pets.
                    h.setBlock(x, 0, z, Blocks.STONE);
                    for (int y = 1; y < 8; y++) h.setBlock(x, y, z, Blocks.AIR);
                }
                // The body runs only after the floor exists, so the entities and blocks it places
                // rest on stone from their first tick.
                body.accept(h);
            });
    }

    static void require(GameTestHelper h, boolean condition, String message) {
        // assertTrue throws as soon as the condition fails. That ends the current test body or
        // callback at this point, and the message becomes the failure reason.
        h.assertTrue(condition, message);
    }

    static RodentEntity create(GameTestHelper h, String species) {
        // The registered entity type builds a new pet for the test level but does not add it to
        // the world. Callers that need ticking or physics call addFreshEntity themselves.
        RodentEntity pet = CalsaRoContent.PETS.get(species).create(h.getLevel());
        require(h, pet != null, "Registered entity factory failed for " + species);
        // Age 0 fixes the pet as an adult before any check runs.
        pet.setAge(0);
        pet.setTame(true, true);
        // The random owner UUID belongs to no fixture player. Ownership checks therefore fail
        // unless a test later sets the owner to a real player.
        pet.setOwnerUUID(UUID.randomUUID());
        return pet;
    }

    static RodentEntity copy(GameTestHelper h, RodentEntity pet) {
        // saveWithoutId writes the pet's state without the entity type id. The type is instead
        // taken from create(pet.species()).
        CompoundTag tag = new CompoundTag();
        pet.saveWithoutId(tag);
        RodentEntity copy = create(h, pet.species());
        // create gives the copy its own random UUID and owner, and load then overwrites both from
        // the tag. The copy therefore shares the source's UUID and owner. It is never added to the
        // level, so the two exist together only in memory.
        copy.load(tag);
        return copy;
    }

    private static void speciesPersistence(GameTestHelper h, String species) {
        RodentEntity pet = create(h, species);
        // The coat count comes from the catalog's "variants" JSON array, and each index from 0 to
        // count - 1 gets its own round trip. With an empty array the loop body never runs and the
        // test still succeeds.
        int coats = Catalog.species(species).getAsJsonArray("variants").size();
        for (int coat = 0; coat < coats; coat++) {
            pet.setVariant(coat);
            // Sitting is set before each copy so that the same reload also checks the
            // ordered-to-sit flag.
            pet.setOrderedToSit(true);
            RodentEntity loaded = copy(h, pet);
            require(h, loaded.getType() == pet.getType(), species + " changed entity type on NBT reload");
            require(h, loaded.getUUID().equals(pet.getUUID()), species + " changed identity on NBT reload");
            require(h, loaded.variant() == coat, species + " coat " + coat + " lost on reload");
            require(h, loaded.isTame() && pet.getOwnerUUID().equals(loaded.getOwnerUUID()), species + " lost owner/taming");
            require(h, loaded.isOrderedToSit(), species + " lost ordered sitting");
            // The expected health is the catalog's "health" number, or 8.0 when that key is
            // absent. It is cast to float because getMaxHealth returns float.
            require(h, loaded.getMaxHealth() == (float) Catalog.num(Catalog.species(species), "health", 8.0),
                species + " has wrong registered health");
        }
        h.succeed();
    }

    private static void hatPersistence(GameTestHelper h) {
        // Exact count: adding or removing a hat requires updating this number and the 36-recipe
        // total checked in recipes.
        require(h, Catalog.HATS.size() == 15, "Expected all 15 headwear entries");
        // Every hat is tried on both hamster species, each time on a fresh pet, so an earlier hat
        // cannot affect a later check.
        for (String species : List.of("hamster", "fluffy_hamster")) for (String key : Catalog.HATS.keySet()) {
            RodentEntity pet = create(h, species);
            // The coat is set to 7 before the hat, so the reload can show whether equipping
            // headwear changed the variant.
            pet.setVariant(7);
            ItemStack hat = new ItemStack(CalsaRoContent.ITEMS.get(key));
            require(h, hat.getMaxStackSize() == 1, key + " must not stack");
            pet.setItemSlot(EquipmentSlot.HEAD, hat);
            RodentEntity loaded = copy(h, pet);
            require(h, loaded.getItemBySlot(EquipmentSlot.HEAD).is(hat.getItem()), species + " lost " + key);
            require(h, loaded.variant() == 7, "Headwear changed the coat variant");
        }
        h.succeed();
    }

    private static void pouchTransactions(GameTestHelper h) {
        for (String species : List.of("hamster", "fluffy_hamster")) {
            RodentEntity pet = create(h, species);
            // feedPouch takes a portion key and returns true when the portion is accepted. Here
            // two distinct keys give a pouch level of 2.
            require(h, pet.feedPouch("first") && pet.feedPouch("second"), "Valid bowl portions refused");
            RodentEntity loaded = copy(h, pet);
            require(h, loaded.pouchLevel() == 2, "Pouch quantity lost on reload");
            // Feeding "second" again after the reload must return true without adding food. This
            // shows that used portion keys are persisted and act as once-only transaction ids.
            require(h, loaded.feedPouch("second") && loaded.pouchLevel() == 2,
                "Retried persisted transaction duplicated food");
            require(h, loaded.feedPouch("third") && loaded.pouchLevel() == 3, "Third unique portion failed");
            // After four unique portions the stored count, life().portions(), is 4 while
            // pouchLevel stays at 3. The visible level saturates at three, but storage does not.
            require(h, loaded.feedPouch("fourth") && loaded.life().portions() == 4 && loaded.pouchLevel() == 3,
                "Real storage must grow while visible cheeks saturate at three");
        }
        // Mice must refuse pouch feeding, so feedPouch returns false for them.
        require(h, !create(h, "mouse").feedPouch("unsupported"), "Mouse incorrectly has hamster cheek storage");
        h.succeed();
    }

    private static void recipes(GameTestHelper h) {
        // Expected keys are every station key, every hat key, and "hat_brush": 20 + 15 + 1 = 36.
        // Each key must resolve as a loaded recipe id in the "calsaro" namespace.
        List<String> keys = new ArrayList<>(Catalog.STATIONS.keySet());
        keys.addAll(Catalog.HATS.keySet());
        keys.add("hat_brush");
        require(h, keys.size() == 36, "Expected 20 station + 15 hat + 1 brush recipes");
        for (String key : keys) require(h, h.getLevel().getRecipeManager()
            .byKey(ResourceLocation.fromNamespaceAndPath("calsaro", key)).isPresent(), "Server failed to load recipe " + key);
        h.succeed();
    }

    private static void pouchTimer(GameTestHelper h) {
        // There are two pets. The resting one must complete a full calm wait and chew. The moving
        // one is pushed so that motion resets its calm counter.
        RodentEntity resting = create(h, "hamster");
        RodentEntity moving = create(h, "fluffy_hamster");
        Vec3 stillAt = h.absoluteVec(new Vec3(2.5, 1.0, 2.5));
        Vec3 moveAt = h.absoluteVec(new Vec3(3.5, 1.0, 4.5));
        // One distant owner is shared by both pets, so each has a living owner in the level during
        // the run.
        Player timerOwner = player(h, h.absoluteVec(new Vec3(6.5, 1.0, 6.5)));
        resting.moveTo(stillAt.x, stillAt.y, stillAt.z, 0.0F, 0.0F);
        moving.moveTo(moveAt.x, moveAt.y, moveAt.z, 0.0F, 0.0F);
        for (RodentEntity pet : List.of(resting, moving)) {
            pet.setOwnerUUID(timerOwner.getUUID());
            pet.removeFreeWill();
            pet.setOnGround(true);
            // One portion each, so pouchLevel starts at 1. It must fall to 0 only for the resting
            // pet.
            pet.feedPouch("timer-test");
            CompoundTag tag = new CompoundTag();
            pet.saveWithoutId(tag);
            // The saved tag is edited before reloading. CalmTicks is 0 for the resting pet and 400
            // for the moving pet, and ChewTicks is 0 for both. The moving pet therefore starts
            // well into its calm period, and a reset to 0 is observable.
            tag.putInt("CalmTicks", pet == resting ? 0 : 400);
            tag.putInt("ChewTicks", 0);
            pet.load(tag);
            // AI is re-enabled after the load so that the pets tick normally and the moving pet's
            // velocity is applied by the level's physics.
            pet.setNoAi(false);
            // removeFreeWill and setOnGround are repeated after load, so their effect is in place
            // once the edited tag has been applied.
            pet.removeFreeWill();
            pet.setOnGround(true);
            h.getLevel().addFreshEntity(pet);
        }
        // The pet moves 0.15 blocks per tick along +x. By tick 4 its x must exceed the start by
        // more than 0.05.
        moving.setDeltaMovement(0.15, 0.0, 0.0);
        // Single-element arrays let the scheduled lambdas update flags, because lambdas may
        // capture only effectively final locals.
        boolean[] busyChecked = {false};
        boolean[] chewingObserved = {false};
        h.runAtTickTime(4, () -> {
            CompoundTag calm = new CompoundTag();
            resting.saveWithoutId(calm);
            // Diagnostic output only: it prints the resting pet's timers, owner, action, position
            // and ground state, and does not affect the result.
            System.out.println("CHEW_TEST timer=" + calm.getInt("CalmTicks") + " chew="
                + calm.getInt("ChewTicks") + " owner=" + (resting.getOwner() != null)
                + " alive=" + (resting.getOwner() != null && resting.getOwner().isAlive())
                + " action=" + resting.companionAction() + " pos=" + String.valueOf(resting.position())
                + " ground=" + resting.onGround());
            CompoundTag state = new CompoundTag();
            moving.saveWithoutId(state);
            require(h, moving.getX() > moveAt.x + 0.05, "Busy fixture did not actually move through native physics");
            // CalmTicks was loaded as 400 and must read 0 by tick 4, because movement restarts the
            // calm period.
            require(h, state.getInt("CalmTicks") == 0,
                "Movement must restart the uninterrupted calm period, as in Bedrock 1.14.5");
            require(h, moving.pouchLevel() == 1, "Movement consumed stored food");
            busyChecked[0] = true;
        });
        // Checked every tick, so even a short chew phase is recorded before the final check runs.
        h.onEachTick(() -> {
            if (resting.isChewing()) chewingObserved[0] = true;
        });
        // Tick 20 * 33 + 5 = 665. The expected 600-tick wait plus 40-tick chew is 640 ticks, which
        // leaves a 25-tick margin, and the test timeout of 690 follows.
        h.runAtTickTime(20 * 33 + 5, () -> {
            require(h, busyChecked[0] && chewingObserved[0], "Expected busy observation and visible chew phase");
            require(h, resting.pouchLevel() == 0 && !resting.isChewing(),
                "Uninterrupted native rest did not finish the 600-tick wait and 40-tick chew");
            h.succeed();
        });
    }

    static Player player(GameTestHelper h, Vec3 near) {
        // Each call asks the shared factory for a player and places it in survival mode at the
        // given point.
        ServerPlayer player = playerFactory.apply(h);
        player.setGameMode(GameType.SURVIVAL);
        player.moveTo(near.x, near.y, near.z, 0.0F, 0.0F);
        // Register the player with the level only if it is not already present.
        var existing = h.getLevel().getPlayerByUUID(player.getUUID());
        // A factory may already have added the player to the level. addNewPlayer runs only when
        // the UUID lookup finds nothing, which avoids a second registration.
        if (existing == null) h.getLevel().addNewPlayer(player);
        // The lookup must return this exact object. Owner resolution by UUID in later checks then
        // reaches the fixture player.
        require(h, h.getLevel().getPlayerByUUID(player.getUUID()) == player,
            "Fixture player is absent from native level owner lookup");
        return player;
    }

    private static void ownerAuthorization(GameTestHelper h) {
        RodentEntity pet = create(h, "hamster");
        Player owner = player(h, h.absoluteVec(new Vec3(3.0, 1.0, 3.0)));
        // Both players stand at the same point, so only ownership can explain different outcomes.
        // Their UUIDs are checked to be distinct.
        Player other = player(h, h.absoluteVec(new Vec3(3.0, 1.0, 3.0)));
        require(h, !owner.getUUID().equals(other.getUUID()), "Test fixture must have distinct players");
        pet.setOwnerUUID(owner.getUUID());

        ItemStack otherHat = new ItemStack(CalsaRoContent.ITEMS.get("hat_crown"));
        other.setItemInHand(InteractionHand.MAIN_HAND, otherHat);
        // The non-owner offers a crown. The pet must stay bare and the offered stack must keep its
        // single item.
        pet.mobInteract(other, InteractionHand.MAIN_HAND);
        require(h, !pet.hasHat() && otherHat.getCount() == 1, "Non-owner equipped or spent headwear");

        ItemStack ownerHat = new ItemStack(CalsaRoContent.ITEMS.get("hat_crown"));
        owner.setItemInHand(InteractionHand.MAIN_HAND, ownerHat);
        pet.mobInteract(owner, InteractionHand.MAIN_HAND);
        // The owner's interaction must move the whole one-item stack onto the pet, leaving the
        // hand stack empty.
        require(h, pet.hasHat() && ownerHat.isEmpty(), "Owner could not equip one real hat stack");

        // A brush from the non-owner must leave the owner's hat in place.
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CalsaRoContent.ITEMS.get("hat_brush")));
        pet.mobInteract(other, InteractionHand.MAIN_HAND);
        require(h, pet.hasHat(), "Non-owner removed the owner's hat");
        h.succeed();
    }

    /**
     * Holds the placed station's block entity, the pet added to the level, its owner, and the
     * station's absolute position, for the station and toy tests.
     */
    private record Fixture(StationBlockEntity station, RodentEntity pet, Player owner, BlockPos pos) {}

    private static Fixture fixture(GameTestHelper h, String key, boolean sitting) {
        // Stations go at relative (3, 1, 3), except the pet cannon, which sits at z = 1. launch
        // later requires the cannon's force to point toward +z.
        BlockPos relative = new BlockPos(3, 1, key.equals("pet_cannon") ? 1 : 3);
        h.setBlock(relative, CalsaRoContent.STATIONS.get(key));
        // The cast relies on every registered station block creating a StationBlockEntity at that
        // position.
        StationBlockEntity station = (StationBlockEntity) h.getBlockEntity(relative);
        BlockPos absolute = h.absolutePos(relative);
        RodentEntity pet = create(h, "hamster");
        // The pet starts 0.65 blocks east of the block's bottom centre, and the owner one block
        // further along +z.
        Vec3 at = Vec3.atBottomCenterOf(absolute).add(0.65, 0.0, 0.0);
        Player owner = player(h, at.add(0.0, 0.0, 1.0));
        pet.setOwnerUUID(owner.getUUID());
        pet.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        pet.removeFreeWill();
        pet.setOrderedToSit(sitting);
        h.getLevel().addFreshEntity(pet);
        // Every station test starts from water 50 and fun 20. syncCare is called after the direct
        // field writes.
        pet.life().water = 50;
        pet.life().fun = 20;
        pet.life().syncCare();
        return new Fixture(station, pet, owner, absolute);
    }

    private static void giveWater(Fixture f) {
        // One water bucket goes into the owner's main hand, followed by a single interaction.
        // waterContact expects four portions and an empty bucket in return.
        f.owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        f.station.interact(f.owner, InteractionHand.MAIN_HAND);
    }

    private static void waterContact(GameTestHelper h) {
        Fixture f = fixture(h, "water_bowl", false);
        giveWater(f);
        // One bucket must yield exactly four portions and leave an empty bucket in the hand.
        require(h, f.station.getResource() == 4 && f.owner.getMainHandItem().is(Items.BUCKET),
            "Water fill must return an empty bucket and four portions");
        boolean[] sawBefore = {false}; boolean[] sawAfter = {false};
        // Checked every tick during the active phase. From elapsed 5 up to 19 the resource must
        // still be 4, and from 21 onward it must be 3. For example, elapsed 10 requires 4 and
        // elapsed 25 requires 3. Elapsed values from 19 up to 21 are not checked, which leaves
        // room for the contact frame.
        h.onEachTick(() -> {
            if (f.station.getPhase().equals("active")) {
                float elapsed = f.station.getTimeTicks();
                if (elapsed >= 5F && elapsed < 19F) {
                    require(h, f.station.getResource() == 4, "Water spent before mouth contact");
                    sawBefore[0] = true;
                }
                if (elapsed >= 21F) {
                    require(h, f.station.getResource() == 3, "Water must spend exactly one portion at contact");
                    sawAfter[0] = true;
                }
            }
            // On reaching cooldown, both windows must have been seen. The resource must be 3 and
            // the pouch still empty, because water spends one portion and adds no food.
            if (f.station.getPhase().equals("cooldown")) {
                require(h, sawBefore[0] && sawAfter[0], "Station skipped expected pre/post contact phases");
                require(h, f.station.getResource() == 3 && f.pet.pouchLevel() == 0, "Water created food or debited twice");
                h.succeed();
            }
        });
    }

    private static void seedContact(GameTestHelper h) {
        Fixture f = fixture(h, "seed_bowl", true);
        // Four seeds are placed in hand. Each scheduled interaction should take one, giving four
        // portions.
        f.owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT_SEEDS, 4));
        // One interaction at each of ticks 1, 7, 13 and 19. By tick 25 the hand must be empty and
        // the station must hold 4.
        for (int tick : new int[] {1, 7, 13, 19}) h.runAtTickTime(tick, () ->
            f.station.interact(f.owner, InteractionHand.MAIN_HAND));
        h.runAtTickTime(25, () -> {
            require(h, f.station.getResource() == 4 && f.owner.getMainHandItem().isEmpty(),
                "Seed refill must consume four seeds for four portions");
            // The pet was created seated. It is released only now, just before the explicit refill
            // request.
            f.pet.setOrderedToSit(false);
            require(h, f.station.request(f.pet, true), "Explicit pouch refill request failed");
        });
        boolean[] before = {false}; boolean[] after = {false};
        h.onEachTick(() -> {
            if (f.station.getPhase().equals("active")) {
                float t = f.station.getTimeTicks();
                // Before bite contact (time 5 up to 19) the pouch must be empty with 4 portions in
                // the station. After it (21 and later) the pouch must hold 1 and the station 3. A
                // second transfer would break the after-window check on a later tick.
                if (t >= 5F && t < 19F) { require(h, f.pet.pouchLevel() == 0 && f.station.getResource() == 4,
                    "Seed transferred before bite contact"); before[0] = true; }
                if (t >= 21F) { require(h, f.pet.pouchLevel() == 1 && f.station.getResource() == 3,
                    "Seed transfer must use one pouch authority exactly once"); after[0] = true; }
            }
            if (f.station.getPhase().equals("cooldown")) {
                require(h, before[0] && after[0] && f.pet.pouchLevel() == 1 && f.station.getResource() == 3,
                    "Seed station skipped contact or duplicated a portion");
                h.succeed();
            }
        });
    }

    private static void earlyCancel(GameTestHelper h) {
        // Uses the water bottle: it is filled like the bowl, and the cancel happens during its
        // active phase.
        Fixture f = fixture(h, "water_bottle", false);
        giveWater(f);
        boolean[] cancelled = {false};
        h.onEachTick(() -> {
            // Cancels exactly once, at the first active tick whose station time is at least 5. The
            // flag stops later ticks from cancelling again.
            if (!cancelled[0] && f.station.getPhase().equals("active") && f.station.getTimeTicks() >= 5F) {
                f.station.cancel(f.owner); cancelled[0] = true;
            }
            if (cancelled[0] && f.station.getPhase().equals("cooldown")) {
                // Cancelling before contact must leave all four portions. The pet must also lose
                // its station link and stay alive.
                require(h, f.station.getResource() == 4, "Early cancellation spent a water portion");
                require(h, f.pet.stationPos() == null && f.pet.isAlive(), "Early cancellation lost or trapped the pet");
                h.succeed();
            }
        });
    }

    private static void stationPersistence(GameTestHelper h) {
        // The pet is seated, and the filled bowl is then dyed and reloaded.
        Fixture f = fixture(h, "water_bowl", true);
        giveWater(f);
        h.runAtTickTime(7, () -> {
            // Purple dye must set theme 2 and consume the dye.
            f.owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PURPLE_DYE));
            f.station.interact(f.owner, InteractionHand.MAIN_HAND);
            require(h, f.station.getTheme() == 2 && f.owner.getMainHandItem().isEmpty(), "Purple theme interaction failed");
            // A detached block entity at the same position and state, never placed in the level,
            // stands in for a freshly loaded station.
            StationBlockEntity loaded = new StationBlockEntity(f.pos, f.station.getBlockState());
            // The update tag is read with the level's registry access, so the reload sees the same
            // fill and palette data that is sent to clients.
            loaded.loadWithComponents(f.station.getUpdateTag(h.getLevel().registryAccess()), h.getLevel().registryAccess());
            require(h, loaded.getResource() == 4 && loaded.getTheme() == 2, "Station NBT lost fill or palette");
            // A reload must not invent an occupant.
            require(h, loaded.getOccupantId() == null, "Reload manufactured an occupant");
            h.succeed();
        });
    }

    private static void launch(GameTestHelper h, String key, int frame) {
        Fixture f = fixture(h, key, false);
        // The pet's UUID is captured up front to prove that the entity that flies and returns is
        // the same one.
        UUID identity = f.pet.getUUID();
        // active[0] is the game time at which the release-frame count starts. -1 means the active
        // phase has not been seen yet.
        long[] active = {-1};
        boolean[] flying = {false};
        // Manual request at tick 5. On failure, the message includes the station's
        // admissionFailure reason for this pet.
        h.runAtTickTime(5, () -> require(h, f.station.request(f.pet, true), "Manual toy: " + f.station.admissionFailure(f.pet, true)));
        h.onEachTick(() -> {
            long now = h.getLevel().getGameTime();
            if (f.station.getPhase().equals("active")) {
                // The first active tick back-computes the start as now minus the station's time.
                // For example, now 1000 with time 3 gives 997.
                if (active[0] < 0) active[0] = now - (long) f.station.getTimeTicks();
                // While the prepared toy is not yet firing, the owner fires it, and the count
                // restarts at that tick, so the frame is measured from the fire.
                if (!f.station.isActive()) { require(h, f.station.fire(f.owner), "Owner could not activate the prepared toy"); active[0] = now; }
                // Until frame ticks have passed since firing, the pet must not be airborne.
                if (now - active[0] < frame) require(h, !f.pet.toyAirborne(), key + " launched before its authored release frame");
            }
            if (f.station.getPhase().equals("flight") && !flying[0]) {
                // The first flight tick must come exactly frame or frame + 1 ticks after firing.
                // For example, fired at 1000 with frame 14, flight must first be seen at 1014 or
                // 1015.
                require(h, active[0] >= 0 && now - active[0] >= frame && now - active[0] <= frame + 1,
                    key + " missed its authored release frame");
                require(h, f.pet.toyAirborne() && f.pet.getDeltaMovement().y > 0.0,
                    key + " did not apply native upward velocity and fall protection");
                // The level's UUID lookup must return this very object, so the pet was not swapped
                // for another entity.
                require(h, f.pet.getUUID().equals(identity) && h.getLevel().getEntity(identity) == f.pet, key + " replaced its real pet");
                // Only for the cannon: its velocity along z must be positive.
                if (key.equals("pet_cannon")) require(h, f.pet.getDeltaMovement().z > 0.0,
                    "Cannon force points away from the rendered mouth");
                flying[0] = true;
            }
            // Cooldown counts only after flight was seen, and the same living pet must remain.
            if (f.station.getPhase().equals("cooldown")) {
                require(h, flying[0] && f.pet.isAlive() && f.pet.getUUID().equals(identity),
                    key + " did not finish with the original living pet");
                h.succeed();
            }
        });
    }

    private static void ballTransfer(GameTestHelper h) {
        Fixture f = fixture(h, "play_ball", false);
        UUID original = f.pet.getUUID();
        boolean[] boarded = {false};
        Vec3[] beginning = {null};
        h.runAtTickTime(5, () -> require(h, f.station.request(f.pet, true), "Manual ball: " + f.station.admissionFailure(f.pet, true)));
        h.onEachTick(() -> {
            // The owner fires on every active tick until the station reports isActive. The return
            // value of fire is not checked here.
            if (f.station.getPhase().equals("active") && !f.station.isActive()) f.station.fire(f.owner);
            if (f.station.getPhase().equals("ball")) {
                // During the ball phase the pet must ride a PlayBallEntity as its vehicle.
                require(h, f.pet.getVehicle() instanceof PlayBallEntity, "Ball phase lacks a real mobile-shell passenger relationship");
                require(h, f.pet.getUUID().equals(original), "Ball cloned or replaced the pet");
                PlayBallEntity shell = (PlayBallEntity) f.pet.getVehicle();
                // The shell's first ball-phase position is recorded. Movement of more than 0.2
                // blocks (0.04 squared) from it sets the moved flag.
                if (beginning[0] == null) beginning[0] = shell.position();
                if (shell.position().distanceToSqr(beginning[0]) > 0.04) boarded[0] = true;
            }
            if (f.station.getPhase().equals("cooldown")) {
                require(h, boarded[0], "Ball never moved through native collision physics");
                // At cooldown the same pet must be alive and dismounted.
                require(h, f.pet.isAlive() && !f.pet.isPassenger() && f.pet.getUUID().equals(original),
                    "Ball did not safely return the same pet");
                h.succeed();
            }
        });
    }

    /** Proves the pet starts three blocks away and walks to the station before it becomes active. */
    private static void autonomousApproach(GameTestHelper h) {
        // The wheel's bottom centre is at relative (3.5, 1, 4.5) and the pet starts at (3.5, 1,
        // 1.5), exactly 3 blocks away. The squared distance is 9, which passes the 8.9 check.
        BlockPos relative = new BlockPos(3, 1, 4);
        BlockPos absolute = h.absolutePos(relative);
        h.setBlock(relative, CalsaRoContent.STATIONS.get("exercise_wheel"));
        StationBlockEntity station = (StationBlockEntity) h.getBlockEntity(relative);
        RodentEntity pet = create(h, "hamster");
        Vec3 start = h.absoluteVec(new Vec3(3.5, 1.0, 1.5));
        Player owner = player(h, h.absoluteVec(new Vec3(6.5, 1.0, 6.5)));
        pet.setOwnerUUID(owner.getUUID());
        // No request or interact call is made, so the station must progress through its phases
        // without one.
        pet.moveTo(start.x, start.y, start.z, 0.0F, 0.0F); pet.life().fun = 20; pet.life().syncCare();
        h.getLevel().addFreshEntity(pet);
        Vec3 center = Vec3.atBottomCenterOf(absolute);
        require(h, pet.distanceToSqr(center) >= 8.9 && !pet.isNoAi(), "Approach fixture must begin three blocks away with native AI enabled");
        boolean[] sawPhysicalApproach = {false};
        h.onEachTick(() -> {
            double distance = Math.sqrt(pet.distanceToSqr(center));
            // A tick in the seeking phase at a distance between 1.35 and 2.5 blocks proves
            // intermediate positions. Moving the pet straight from 3 blocks onto the station would
            // never set this flag.
            if (station.getPhase().equals("seeking") && distance < 2.5 && distance > 1.35) sawPhysicalApproach[0] = true;
            if (station.getPhase().equals("active")) {
                require(h, sawPhysicalApproach[0], "Station skipped physical navigation from three blocks and only relocated the pet");
                // On becoming active, the pet's station link must equal this station's absolute
                // position, and the station's occupant must be this pet.
                require(h, pet.stationPos() != null && pet.stationPos().equals(absolute)
                    && pet.getUUID().equals(station.getOccupantId()), "Navigation did not commit the same pet to the station");
                require(h, h.getLevel().getEntity(pet.getUUID()) == pet && pet.isAlive(), "Approach replaced or lost the original pet");
                h.succeed();
            }
        });
    }

    /** A reloaded/older block entity must not retire a newly claimed station after its backlink drifts. */
    private static void staleStation(GameTestHelper h) {
        // The fixture places the first wheel at relative (3, 1, 3), and a second wheel later goes
        // at (5, 1, 3).
        Fixture f = fixture(h, "exercise_wheel", false);
        BlockPos nextRelative = new BlockPos(5, 1, 3);
        BlockPos nextPos = h.absolutePos(nextRelative);
        StationBlockEntity[] stale = {null};
        StationBlockEntity[] next = {null};
        boolean[] checked = {false};
        h.onEachTick(() -> {
            // Every 40 game ticks, diagnostics are printed for whichever station is current. They
            // do not affect the result.
            if (h.getLevel().getGameTime() % 40 == 0) System.out.println("STALE_TEST " + (next[0] == null
                ? f.station : next[0]).diagnostic(f.pet) + " claim=" + f.pet.stationPos()
                + " canUse=" + f.pet.canUseStation() + " owner=" + (f.pet.getOwner() != null)
                + " ground=" + f.pet.onGround() + " ready=" + f.station.readyFor(f.pet));
            // At the first active tick, a detached copy of the station is built from its update
            // tag and given the level. It is kept as the stale block entity whose cancel is tried
            // later.
            if (stale[0] == null && f.station.getPhase().equals("active")) {
                StationBlockEntity loaded = new StationBlockEntity(f.pos, f.station.getBlockState());
                loaded.loadWithComponents(f.station.getUpdateTag(h.getLevel().registryAccess()), h.getLevel().registryAccess());
                loaded.setLevel(h.getLevel()); stale[0] = loaded;
                // The pet is saved before the block is removed and reloaded afterwards. The check
                // below then requires its station link to be null, so the saved data must not keep
                // that transient link.
                CompoundTag petState = new CompoundTag(); f.pet.saveWithoutId(petState);
                h.setBlock(new BlockPos(3, 1, 3), Blocks.AIR);
                f.pet.load(petState); f.pet.removeFreeWill();
                // A new wheel is placed for the pet to claim next, while the stale copy still
                // believes it holds the session.
                h.setBlock(nextRelative, CalsaRoContent.STATIONS.get("exercise_wheel"));
                next[0] = (StationBlockEntity) h.getBlockEntity(nextRelative);
                require(h, f.pet.stationPos() == null, "Reload fixture did not release the old transient backlink");
            }
            // Runs once, on the first tick when the pet's station link points at the new wheel.
            if (next[0] != null && nextPos.equals(f.pet.stationPos()) && !checked[0]) {
                require(h, next[0].getOccupantId().equals(f.pet.getUUID()), "New station never reserved the original pet");
                // The pet's cooldown, position and mode are captured before the stale cancel, so
                // any change made by that cancel can be detected.
                long cooldown = f.pet.stationCooldownUntil(); Vec3 position = f.pet.position();
                String mode = f.pet.stationMode();
                // The stale copy's cancel must retire its own session, leaving no occupant and the
                // cooldown phase, without touching the pet's newer claim, mode, position or
                // cooldown.
                stale[0].cancel(f.owner);
                require(h, stale[0].getOccupantId() == null && stale[0].getPhase().equals("cooldown"),
                    "Stale station did not retire its old session");
                require(h, nextPos.equals(f.pet.stationPos()) && mode.equals(f.pet.stationMode()), "Stale recovery cleared the newer station backlink or mode");
                require(h, position.equals(f.pet.position()) && cooldown == f.pet.stationCooldownUntil(), "Stale recovery moved the pet or replaced its newer cooldown");
                checked[0] = true;
            }
            // After that check, the new wheel must still reach active with the pet linked to it.
            if (checked[0] && next[0].getPhase().equals("active")) {
                require(h, nextPos.equals(f.pet.stationPos()) && f.pet.isAlive(), "New session failed to reach active after stale cleanup");
                h.succeed();
            }
        });
    }

    /** Real death must drop each equipped hat stack exactly once. */
    private static void environmentalHatDrops(GameTestHelper h) {
        Vec3 at = h.absoluteVec(new Vec3(3.5, 1.0, 3.5));
        Player owner = player(h, at.add(2.0, 0.0, 2.0));
        // Each hat is tested twice: once equipped normally, and once with the head drop chance
        // forced to 1.0 before an NBT copy.
        for (String key : Catalog.HATS.keySet()) for (boolean legacyReload : new boolean[] {false, true}) {
            RodentEntity pet = create(h, "hamster");
            pet.setOwnerUUID(owner.getUUID());
            ItemStack hat = new ItemStack(CalsaRoContent.ITEMS.get(key));
            owner.setItemInHand(InteractionHand.MAIN_HAND, hat);
            // The hat is equipped through the owner's interaction, as in ownerAuthorization, so
            // the death path sees a normally equipped hat.
            pet.mobInteract(owner, InteractionHand.MAIN_HAND);
            require(h, pet.hasHat() && owner.getMainHandItem().isEmpty(), "Owner failed to equip " + key + " for death-drop test");
            // Also cover a pet reloaded after its head drop chance was set explicitly.
            if (legacyReload) { pet.setDropChance(EquipmentSlot.HEAD, 1.0F); pet = copy(h, pet); }
            pet.moveTo(at.x, at.y, at.z, 0.0F, 0.0F); pet.removeFreeWill();
            // Each pass adds a new pet at the same spot, and drops from earlier passes stay in the
            // world.
            h.getLevel().addFreshEntity(pet);

            Item item = CalsaRoContent.ITEMS.get(key);
            // Counts the stack sizes of this hat's item entities within 2 blocks of the pet before
            // death. For example, the first pass sees 0 before and 1 after, and the second pass
            // sees 1 before and 2 after.
            int before = h.getLevel().getEntitiesOfClass(ItemEntity.class, pet.getBoundingBox().inflate(2.0),
                e -> e.getItem().is(item)).stream().mapToInt(e -> e.getItem().getCount()).sum();
            // 1000 fall damage must be accepted and must kill the pet.
            require(h, pet.hurt(h.getLevel().damageSources().fall(), 1000.0F) && !pet.isAlive(),
                "Environmental damage did not kill the equipped pet");
            int after = h.getLevel().getEntitiesOfClass(ItemEntity.class, pet.getBoundingBox().inflate(2.0),
                e -> e.getItem().is(item)).stream().mapToInt(e -> e.getItem().getCount()).sum();
            // Exactly one more hat item must be present. Either no drop or a duplicate drop fails
            // the pass.
            require(h, after == before + 1, key + " must drop exactly once on non-player death (legacy reload="
                + legacyReload + ")");
        }
        h.succeed();
    }

    /** A mid-launch save/load must preserve the airborne state, station mode, and remaining guard. */
    private static void fallGuardReload(GameTestHelper h) {
        Fixture f = fixture(h, "trampoline", false);
        // Manual request at tick 5. A failure reports the admission reason.
        h.runAtTickTime(5, () -> require(h, f.station.request(f.pet, true), "Manual trampoline: " + f.station.admissionFailure(f.pet, true)));
        h.onEachTick(() -> {
            if (f.station.getPhase().equals("active") && !f.station.isActive()) f.station.fire(f.owner);
            // Returns until the flight phase has lasted at least 4 ticks. The rest then runs on
            // that tick and ends the test with succeed.
            if (!f.station.getPhase().equals("flight") || f.station.getTimeTicks() < 4F) return;
            // The copy is never added to the level, so the fall checks below act only on it and
            // leave the flying pet alone.
            RodentEntity loaded = copy(h, f.pet);
            require(h, loaded.toyAirborne() && loaded.stationMode().equals("bounce"),
                "Mid-flight reload lost airborne state or the trampoline pose");
            CompoundTag before = new CompoundTag(); CompoundTag after = new CompoundTag();
            f.pet.saveWithoutId(before); loaded.saveWithoutId(after);
            // The saved ToyFallGuard count must be positive and identical in both tags.
            require(h, before.getInt("ToyFallGuard") > 0
                && after.getInt("ToyFallGuard") == before.getInt("ToyFallGuard"),
                "Reload reset or discarded the remaining launch guard");
            float health = loaded.getHealth();
            // The first fall of 6 blocks with a 1.0 multiplier must return false and leave health
            // unchanged. It also uses up the airborne state.
            require(h, !loaded.causeFallDamage(6F, 1F, h.getLevel().damageSources().fall())
                && loaded.getHealth() == health, "First fall after reload bypassed launch protection");
            require(h, !loaded.toyAirborne(), "First protected landing did not consume the airborne state");
            // A second, identical fall must now deal damage, so the guard protects only one
            // landing.
            require(h, loaded.causeFallDamage(6F, 1F, h.getLevel().damageSources().fall())
                && loaded.getHealth() < health, "Consumed launch guard incorrectly protected a later unrelated fall");
            h.succeed();
        });
    }

    /** Every species must have a spawn egg that resolves its registered entity type. */
    private static void spawnEggTypes(GameTestHelper h) {
        // Exactly 12 species are expected, each needing an egg keyed as the species name plus
        // "_spawn_egg".
        require(h, Catalog.SPECIES.size() == 12, "Expected 12 registered spawn egg types");
        for (String species : Catalog.SPECIES.keySet()) {
            var item = CalsaRoContent.ITEMS.get(species + "_spawn_egg");
            require(h, item instanceof SpawnEggItem, species + " is missing its native spawn egg item");
            SpawnEggItem egg = (SpawnEggItem) item;
            // getType is queried with a plain stack that carries no entity data. It must return
            // the species' registered entity type.
            require(h, egg.getType(new ItemStack(egg)) == CalsaRoContent.PETS.get(species),
                species + " egg resolves a different entity type after loader setup");
        }
        h.succeed();
    }

    private static void companionPersistence(GameTestHelper h) {
        RodentEntity pet = create(h, "hamster");
        // The care values are all distinct, so a field saved into or loaded from the wrong slot
        // would break the equality check.
        pet.life().trust = 73; pet.life().water = 24; pet.life().rest = 19; pet.life().trained = 7;
        pet.life().home = h.absolutePos(new BlockPos(3, 1, 3));
        pet.life().homeDimension = h.getLevel().dimension().location().toString();
        pet.life().order(CompanionLife.Order.HOME);
        // One carrot is fed, and it is expected in pocket slot 0 after the reload.
        pet.life().feedOne(Items.CARROT);
        pet.life().cargo = new ItemStack(Items.STRING, 3);
        // The trait is captured before the copy and compared after it.
        String trait = pet.life().trait();

        RodentEntity next = copy(h, pet);
        require(h, next.life().trust == 73 && next.life().water == 24 && next.life().rest == 19
            && next.life().trained == 7, "Persistent care/progression lost");
        require(h, next.life().home.equals(pet.life().home) && next.life().order == pet.life().order
            && next.life().trait().equals(trait), "Home/order/personality changed");
        require(h, next.life().pockets.getItem(0).is(Items.CARROT)
            && next.life().cargo.is(Items.STRING) && next.life().cargo.getCount() == 3,
            "Pocket/cargo persistence lost");
        h.succeed();
    }

    private static void companionPockets(GameTestHelper h) {
        RodentEntity pet = create(h, "hamster");
        // Forty-eight distinct portion keys must all be accepted, filling the 6 by 8 pockets.
        for (int i = 0; i < 48; i++) require(h, pet.feedPouch("capacity-" + i),
            "Capacity ended early at " + i);
        // The forty-ninth key must be refused with the count left at 48.
        require(h, !pet.feedPouch("overflow") && pet.life().portions() == 48,
            "Pockets exceed 6x8");
        RodentEntity next = copy(h, pet);
        require(h, next.life().portions() == 48, "Full inventory did not persist");
        // chewOne must remove exactly one portion: 48 becomes 47.
        next.life().chewOne();
        require(h, next.life().portions() == 47, "Chewing consumed incorrect quantity");
        h.succeed();
    }

    /**
     * Like create, but with the owner set to the given player and the pet added to the level at
     * the given relative point.
     */
    static RodentEntity owned(GameTestHelper h, String species, Player p, Vec3 local) {
        RodentEntity pet = create(h, species);
        pet.setOwnerUUID(p.getUUID());
        Vec3 at = h.absoluteVec(local);
        pet.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        h.getLevel().addFreshEntity(pet);
        return pet;
    }

    private static void companionCarry(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(4.5, 1.0, 4.5)));
        RodentEntity pet = owned(h, "hamster", p, new Vec3(3.5, 1.0, 4.5));
        // Variant 3 and one carrot are markers. The carry round trip must preserve them along with
        // the UUID.
        UUID id = pet.getUUID(); pet.setVariant(3); pet.life().feedOne(Items.CARROT);
        // Carrying must make the owner the pet's vehicle, so the same entity rides the player.
        require(h, pet.life().carry(p), "Owner cannot carry pet");
        require(h, pet.getVehicle() == p && pet.getUUID().equals(id), "Carrying replaced animal");
        require(h, pet.life().putDown(p), "Cannot safely put pet down");
        require(h, !pet.isPassenger() && pet.variant() == 3 && pet.life().portions() == 1
            && pet.getUUID().equals(id), "Carry round trip changed pet state");
        h.succeed();
    }

    private static void companionTrick(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(4.5, 1.0, 4.5)));
        RodentEntity pet = owned(h, "hamster", p, new Vec3(3.5, 1.0, 4.5));
        pet.setOnGround(true);
        p.getInventory().setItem(0, new ItemStack(CalsaRoContent.ITEMS.get("companion_treat"), 4));
        // Trick 0 must start and use one of the four treats, leaving 3.
        require(h, pet.life().trick(p, 0), "Owned trick did not start");
        require(h, p.getInventory().getItem(0).getCount() == 3, "Treat was not consumed once");
        // An immediate repeat must be refused without charging a second treat.
        require(h, !pet.life().trick(p, 0) && p.getInventory().getItem(0).getCount() == 3,
            "Repeated trick charged again");
        // After the owner is replaced with a random UUID, the fixture player is no longer the
        // owner, so petting and carrying must both be refused.
        pet.setOwnerUUID(UUID.randomUUID());
        require(h, !pet.life().pet(p) && !pet.life().carry(p), "Nonowner changed pet");
        h.succeed();
    }

    private static void companionGestureClock(GameTestHelper h) {
        RodentEntity pet = create(h, "rat"); pet.setCompanionAction("wave");
        // The gesture clock must read 0 on the tick the action is set.
        long started = h.getLevel().getGameTime(); require(h, pet.companionTime() == 0,
            "Gesture clock did not start on the server action");
        h.runAtTickTime(12, () -> {
            int elapsed = (int) (h.getLevel().getGameTime() - started);
            // Elapsed is the game time since the action was set. The pet's clock must equal it
            // with no client rendering, and at least 10 ticks must have passed.
            require(h, elapsed >= 10 && pet.companionTime() == elapsed,
                "Unrendered gesture did not keep its world-time phase");
            // Setting the same action again must keep the running time.
            pet.setCompanionAction("wave");
            require(h, pet.companionTime() == elapsed, "Repeated synchronization rewinds an active gesture");
            // A different action must restart the clock at 0.
            pet.setCompanionAction("carry");
            require(h, pet.companionTime() == 0, "A different gesture inherits stale time");
            h.succeed();
        });
    }

    private static void companionPopcorn(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(4.5, 1.0, 4.5)));
        RodentEntity pet = owned(h, "hamster", p, new Vec3(3.5, 1.0, 4.5));
        // Free will is removed, and the pet is grounded with zero velocity, so any rise can come
        // only from the trick.
        pet.removeFreeWill(); pet.setOnGround(true); pet.setDeltaMovement(Vec3.ZERO);
        p.getInventory().setItem(0, new ItemStack(CalsaRoContent.ITEMS.get("companion_treat"), 3));
        // Trick 2 is started with three treats in slot 0.
        double floor = pet.getY(); require(h, pet.life().trick(p, 2), "Popcorn gesture did not start");
        // The vertical velocity must still be 0 right after the start, because the jump is
        // preceded by anticipation.
        require(h, pet.getDeltaMovement().y == 0.0, "Pet jumps before the authored anticipation");
        boolean[] lifted = {false}; boolean[] landed = {false}; int[] takeoffs = {0}; boolean[] wasAir = {false};
        h.onEachTick(() -> {
            // The pet counts as airborne more than 0.035 blocks above its start. A takeoff is
            // counted on each ground-to-air change. For example, heights at floor, +0.2, +0.1,
            // floor give one takeoff.
            boolean air = pet.getY() > floor + 0.035;
            if (air && !wasAir[0]) takeoffs[0]++;
            if (air) lifted[0] = true;
            if (lifted[0] && !air && pet.onGround()) landed[0] = true;
            wasAir[0] = air;
        });
        // At tick 3 the pet must still be within 0.01 of the floor.
        h.runAtTickTime(3, () -> require(h, pet.getY() <= floor + 0.01,
            "Native flight starts before the crouch finishes"));
        h.runAtTickTime(42, () -> {
            // By tick 42 there must be exactly one takeoff, a landing, a cleared action, and one
            // treat spent (3 becomes 2).
            require(h, lifted[0] && landed[0] && takeoffs[0] == 1, "Expected one real jump and landing, observed takeoffs=" + takeoffs[0]);
            require(h, pet.companionAction().isEmpty() && p.getInventory().getItem(0).getCount() == 2,
                "Jump failed to settle or charged more than one reward");
            h.succeed();
        });
    }

    private static void companionNuzzle(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(6.5, 1.0, 5.5)));
        // The two pets start 2 blocks apart on x, too far to nuzzle.
        RodentEntity first = owned(h, "hamster", p, new Vec3(2.5, 1.0, 3.5));
        RodentEntity second = owned(h, "rat", p, new Vec3(4.5, 1.0, 3.5));
        first.removeFreeWill(); second.removeFreeWill();
        // A refused nuzzle must not set an action on either pet.
        require(h, !first.life().nuzzle(second) && first.companionAction().isEmpty()
            && second.companionAction().isEmpty(), "Distant companions nuzzle empty air");
        // Places the second centre so that the two bodies sit 0.10 blocks apart edge to edge. For
        // example, widths 0.4 and 0.6 put the centres 0.6 apart.
        double nearX = first.getX() + (first.getBbWidth() + second.getBbWidth()) * 0.5 + 0.10;
        // The same horizontal gap but 0.75 blocks higher must be refused.
        second.setPos(nearX, first.getY() + 0.75, first.getZ());
        require(h, !first.life().nuzzle(second), "Nuzzle crosses incompatible floor levels");
        // Identical positions overlap the bodies and must be refused.
        second.setPos(first.getX(), first.getY(), first.getZ());
        require(h, !first.life().nuzzle(second), "Nuzzle accepts intersecting animal bodies");
        second.setPos(nearX, first.getY(), first.getZ());
        // A foreign owner on the partner must be refused. The owner is restored afterwards.
        UUID owner = second.getOwnerUUID(); second.setOwnerUUID(UUID.randomUUID());
        require(h, !first.life().nuzzle(second), "Nuzzle crosses ownership boundaries");
        second.setOwnerUUID(owner);
        // Adjacent, level, non-overlapping pets of one owner must nuzzle, and both must get the
        // "nuzzle" action at once.
        require(h, first.life().nuzzle(second), "Adjacent compatible companions cannot nuzzle");
        require(h, first.companionAction().equals("nuzzle") && second.companionAction().equals("nuzzle"),
            "Nuzzle does not start both participants together");
        // A second nuzzle while both are busy must be refused.
        require(h, !first.life().nuzzle(second), "Busy companions restart an existing nuzzle");
        h.succeed();
    }

    private static void companionCare(GameTestHelper h) {
        RodentEntity pet = create(h, "guinea_pig");
        pet.life().water = 20; pet.life().rest = 15;
        // The water bottle raises water from 20 to 55 (+35) and leaves rest at 15.
        pet.life().stationBenefit("water_bottle");
        require(h, pet.life().water == 55 && pet.life().rest == 15, "Drinking does not restore hydration distinctly");
        // A second benefit from the same contact must change nothing, so water stays 55.
        pet.life().stationBenefit("water_bottle");
        require(h, pet.life().water == 55, "Duplicate contact rewarded twice");

        RodentEntity resting = create(h, "rat"); resting.life().rest = 15;
        // The cushion bed raises rest from 15 to 45 (+30).
        resting.life().stationBenefit("cushion_bed");
        require(h, resting.life().rest == 45, "Bed does not restore rest");
        h.succeed();
    }

    private static void companionProtection(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(4.5, 1.0, 4.5)));
        RodentEntity pet = owned(h, "hamster", p, new Vec3(3.5, 1.0, 4.5));
        float hp = pet.getHealth(); pet.life().trust = 37; int fun = pet.life().fun;
        // A 2.0 player-attack hit from the owner must be accepted and lower health.
        require(h, pet.hurt(h.getLevel().damageSources().playerAttack(p), 2.0F)
            && pet.getHealth() < hp, "Owner damage must be accepted");
        // The owner's hit must lower trust from 37 to 27 (-10) and fun by 6. The tracked careValue
        // for trust must also show 27.
        require(h, pet.life().trust == 27 && pet.life().fun == fun - 6
            && pet.careValue("trust") == 27, "Damage must update trust and its tracked HUD together");
        // Clearing invulnerableTime ends the post-hit invulnerability, so the next hurt call is
        // fully evaluated. The new random owner makes the player a non-owner.
        pet.invulnerableTime = 0; pet.setOwnerUUID(UUID.randomUUID());
        require(h, pet.hurt(h.getLevel().damageSources().playerAttack(p), 1.0F),
            "Protection hides unrelated attacks");
        h.succeed();
    }

    private static void companionCargo(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(4.5, 1.0, 4.5)));
        RodentEntity pet = owned(h, "rat", p, new Vec3(3.5, 1.0, 4.5));
        // Fills slots 0 to 35, the main inventory, with full cobblestone stacks, so the cargo has
        // nowhere to go.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        pet.life().cargo = new ItemStack(Items.STRING, 4);
        // Twenty care ticks with a full inventory must leave all 4 string in the cargo.
        for (int i = 0; i < 20; i++) pet.life().tick();
        require(h, pet.life().cargo.getCount() == 4, "Full inventory lost cargo");
        // Freeing slot 0 gives the delivery exactly one place to go.
        p.getInventory().setItem(0, ItemStack.EMPTY);
        for (int i = 0; i < 20; i++) pet.life().tick();
        // After 20 more ticks, all 4 string must be in slot 0 and the cargo empty.
        require(h, pet.life().cargo.isEmpty() && p.getInventory().getItem(0).is(Items.STRING)
            && p.getInventory().getItem(0).getCount() == 4, "Cargo delivery was not exact");
        h.succeed();
    }

    private static void companionFetch(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(6.5, 1.0, 5.5)));
        RodentEntity pet = owned(h, "rat", p, new Vec3(2.5, 1.0, 2.5));
        // The WORK order is what sends the pet after the item without further calls.
        pet.life().order(CompanionLife.Order.WORK);
        Vec3 at = h.absoluteVec(new Vec3(4.5, 1.0, 3.5));
        ItemEntity item = new ItemEntity(h.getLevel(), at.x, at.y, at.z, new ItemStack(Items.FEATHER, 2));
        // The item is pickable at once, so only the pet's travel time limits the fetch.
        item.setNoPickUpDelay(); h.getLevel().addFreshEntity(item);
        h.runAtTickTime(220, () -> {
            // Counts feathers across the 36 main slots at tick 220, below the 240-tick timeout.
            int n = 0; for (int i = 0; i < 36; i++) if (p.getInventory().getItem(i).is(Items.FEATHER))
                n += p.getInventory().getItem(i).getCount();
            // Exactly 2 feathers must be delivered, the item entity must be gone, and the cargo
            // empty. The failure message records positions and state.
            require(h, n == 2 && pet.life().cargo.isEmpty() && !item.isAlive(),
                "Fetch failed exact physical pickup and delivery: " + n + " pet="
                + String.valueOf(pet.position()) + " item=" + String.valueOf(item.position())
                + " alive=" + item.isAlive() + " cargo=" + pet.life().cargo
                + " order=" + pet.life().order);
            // Exactly one completed task must be counted for the delivery.
            require(h, pet.life().completedTasks == 1, "Task completed without actual delivery");
            h.succeed();
        });
    }

    private static void companionRecipes(GameTestHelper h) {
        // Each of the six keys must exist both as a registered item and as a loaded recipe.
        for (String key : List.of("companion_book", "companion_whistle", "carry_basket", "companion_treat",
            "bonding_tag", "companion_lens")) {
            require(h, CalsaRoContent.ITEMS.containsKey(key), "Missing companion item " + key);
            require(h, h.getLevel().getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("calsaro", key)).isPresent(),
                "Missing companion recipe " + key);
        }
        h.succeed();
    }

    private static void companionHome(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(6.5, 1.0, 5.5)));
        RodentEntity pet = owned(h, "hamster", p, new Vec3(2.5, 1.0, 2.5));
        // A cushion bed is placed near the pet. nearestHome must assign it as home and return
        // true.
        h.setBlock(new BlockPos(3, 1, 3), CalsaRoContent.STATIONS.get("cushion_bed"));
        require(h, pet.life().nearestHome(), "Compatible nearby bed not assigned");
        pet.life().order(CompanionLife.Order.HOME);
        // Under the HOME order, a wheel 12 blocks east of home must not be wanted.
        require(h, !pet.life().stationWanted("exercise_wheel", pet.life().home.offset(12, 0, 0)),
            "Home pet claims remote toys");
        // Removing the bed must make isHomeBlock false for the stored home position.
        h.setBlock(new BlockPos(3, 1, 3), Blocks.AIR);
        require(h, !pet.life().isHomeBlock(pet.life().home), "Removed bed still counted as home");
        h.succeed();
    }

    private static void companionMetadata(GameTestHelper h) {
        RodentEntity pet = create(h, "hamster");
        // Eight carrots named "Gift" are stored first, before a plain carrot is fed.
        ItemStack named = new ItemStack(Items.CARROT, 8);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Gift"));
        require(h, pet.life().addFood(named), "Named food cannot be stored");
        pet.life().feedOne(Items.CARROT);
        RodentEntity next = copy(h, pet);
        // After the reload, slot 0 must still be the named stack of 8. The plain carrot must not
        // merge into it, giving 9 portions in total.
        require(h, next.life().pockets.getItem(0).getHoverName().getString().equals("Gift")
            && next.life().pockets.getItem(0).getCount() == 8, "Metadata merged or lost");
        // Forty-eight seeds exceed the remaining room (9 + 48 = 57 against 48 slots). The deposit
        // must be refused whole, leaving 9 portions.
        require(h, !next.life().addFood(new ItemStack(Items.WHEAT_SEEDS, 48))
            && next.life().portions() == 9, "Rejected oversized deposit partially inserted");
        h.succeed();
    }

    private static void companionReloadCooldown(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(4.5, 1.0, 4.5)));
        RodentEntity pet = owned(h, "hamster", p, new Vec3(3.5, 1.0, 4.5));
        pet.setOnGround(true);
        p.getInventory().setItem(0, new ItemStack(CalsaRoContent.ITEMS.get("companion_treat"), 4));
        // The first trick spends one of four treats.
        require(h, pet.life().trick(p, 0), "Initial trick failed");
        RodentEntity next = copy(h, pet); next.setOnGround(true);
        // The NBT copy keeps the owner UUID and the trick cooldown, so the repeat is refused and
        // the count stays at 3.
        require(h, !next.life().trick(p, 0)
            && p.getInventory().getItem(0).getCount() == 3, "Reload bypassed treat cooldown");
        h.succeed();
    }

    private static void companionTree(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(6.5, 1.0, 6.5)));
        // Builds a four-log oak trunk at (3, 1..4, 3) with one leaf block at (3, 4, 4) as the
        // canopy.
        for (int y = 1; y <= 4; y++) h.setBlock(new BlockPos(3, y, 3), Blocks.OAK_LOG);
        h.setBlock(new BlockPos(3, 4, 4), Blocks.OAK_LEAVES);
        RodentEntity pet = owned(h, "sugar_glider", p, new Vec3(3.5, 1.0, 5.5));
        // The top of the leaf block, at (3.5, 5, 4.5), must count as a safe support.
        require(h, CompanionLife.safe(pet, h.absoluteVec(new Vec3(3.5, 5.0, 4.5))),
            "Canopy cannot be used as a real support");
        pet.life().order(CompanionLife.Order.WORK);
        // succeedWhen re-evaluates every tick until the glider is more than 0.8 above the leaf
        // block's base, or the 520-tick timeout ends the test.
        h.succeedWhen(() -> require(h, pet.getY() > h.absolutePos(new BlockPos(3, 4, 4)).getY() + 0.8,
            "Glider never climbed the real tree to canopy; position=" + String.valueOf(pet.position())));
    }

    private static void companionLogout(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(4.5, 1.0, 4.5)));
        RodentEntity pet = owned(h, "hamster", p, new Vec3(3.5, 1.0, 4.5));
        pet.life().feedOne(Items.MELON_SEEDS);
        UUID id = pet.getUUID();
        require(h, pet.life().carry(p), "Initial carry failed");
        // Releases whatever the player carries, the same step the test name ties to a disconnect.
        CompanionLife.releaseCarried(p);
        CompoundTag tag = new CompoundTag();
        // Entity.save returns false for passengers, so the pet must be dismounted before it can be
        // saved.
        require(h, !pet.isPassenger() && pet.save(tag),
            "Disconnect leaves passenger excluded from entity saving");
        // The tag is loaded into a fresh hamster, which must keep the UUID and its one melon-seed
        // portion.
        RodentEntity loaded = create(h, "hamster"); loaded.load(tag);
        require(h, loaded.getUUID().equals(id) && loaded.life().portions() == 1
            && pet.isAlive(), "Disconnect recovery changed identity or food");
        h.succeed();
    }

    private static void companionCircuit(GameTestHelper h) {
        Player p = player(h, h.absoluteVec(new Vec3(6.5, 1.0, 6.5)));
        RodentEntity pet = owned(h, "hamster", p, new Vec3(2.5, 1.0, 2.5));
        // A wheel at (3, 1, 3) and a bed at (5, 1, 3) give planCircuit two compatible stations to
        // link.
        h.setBlock(new BlockPos(3, 1, 3), CalsaRoContent.STATIONS.get("exercise_wheel"));
        h.setBlock(new BlockPos(5, 1, 3), CalsaRoContent.STATIONS.get("cushion_bed"));
        require(h, pet.life().planCircuit() && pet.life().circuit.size() == 2,
            "Cannot link two compatible toys");
        // The first target comes from circuitTarget and the second is list element 1.
        BlockPos first = pet.life().circuitTarget(); BlockPos second = pet.life().circuit.get(1);
        // Only the next station is wanted, so the later bed is not claimed early.
        require(h, pet.life().stationWanted("exercise_wheel", first)
            && !pet.life().stationWanted("cushion_bed", second),
            "Circuit claims more than its next station");
        // The NBT copy must keep the itinerary and the order unchanged.
        RodentEntity loaded = copy(h, pet);
        require(h, loaded.life().circuit.equals(pet.life().circuit)
            && loaded.life().order == pet.life().order, "Circuit itinerary not saved");
        // Simulates a finished session: the pet is linked to the first station as active, receives
        // its benefit, and is then unlinked.
        pet.setStation(first, "active", 0); pet.life().stationBenefit("exercise_wheel"); pet.setStation(null, "", 0);
        // One care tick must move the circuit's target on to the second station.
        pet.life().tick();
        require(h, pet.life().circuitTarget().equals(second), "Completed session did not advance to next toy");
        h.succeed();
    }
}
