/*
 * Runs game-test scenarios that drive a companion pet and its care stations through real
 * interactions and check the resulting state. tests() pairs each scenario name with a number and a
 * method reference or lambda, and hands them to PortGameTests.test; recovery and basketBall are
 * reused with a need index or a facing. Each scenario builds a player, an owned pet and stations
 * through the station helper, writes care values directly, and then either asserts at once or
 * registers runAtTickTime/onEachTick callbacks. Those callbacks call h.succeed() once the expected
 * end state appears. Every check goes through PortGameTests.require, and h.succeed() is the only
 * way a scenario passes.
 */
package com.calsaro.test;

import com.calsaro.CarePolicy;
import com.calsaro.Catalog;
import com.calsaro.CreativeCatalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.companion.CompanionControls;
import com.calsaro.companion.CompanionLife;
import com.calsaro.companion.CompanionMenu;
import com.calsaro.companion.CompanionNameMenu;
import com.calsaro.ui.JournalDefinition;
import com.calsaro.world.StationBlock;
import com.calsaro.world.StationBlockEntity;
import com.calsaro.world.StationShapes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Stateless holder of the scenario methods; all state lives in locals or in the one-element arrays
 * captured by tick callbacks.
 */
final class PortParityTests {
    /**
     * The larger numbers go with scenarios that wait on pets walking to stations and recovering
     * over many ticks, while immediate checks use 30 to 40.
     */
    static Collection<TestFunction> tests() { return List.of(
        PortGameTests.test("parity_cannon_retired_and_all_shapes", 30, PortParityTests::shapes),
        PortGameTests.test("parity_eight_colors_preserve_stock", 80, PortParityTests::colors),
        PortGameTests.test("parity_low_water_wins_over_wheel_and_refills", 450, h -> recovery(h, 0)),
        PortGameTests.test("parity_bed_recovers_to_eighty", 600, h -> recovery(h, 2)),
        PortGameTests.test("parity_wheel_recovers_to_seventy", 600, h -> recovery(h, 3)),
        PortGameTests.test("parity_latched_alerts_and_real_values", 30, PortParityTests::alerts),
        PortGameTests.test("parity_food_priority_and_no_free_food", 300, PortParityTests::food),
        PortGameTests.test("parity_name_transaction_and_stale_inventory", 30, PortParityTests::naming),
        PortGameTests.test("parity_native_shoulder_attachment_rotates", 40, PortParityTests::shoulder),
        PortGameTests.test("parity_old_save_and_all_species_sizes", 30, PortParityTests::sizes),
        PortGameTests.test("parity_direct_tools_do_not_sit_or_spend_wrong_items", 30, PortParityTests::controls),
        PortGameTests.test("parity_hunger_uses_three_actual_bowl_portions", 600, PortParityTests::hungryBowl),
        PortGameTests.test("parity_thirst_preempts_active_play", 350, PortParityTests::preempt),
        PortGameTests.test("parity_offline_care_and_respawn_modes", 30, PortParityTests::offline),
        PortGameTests.test("parity_named_food_is_not_spent", 30, PortParityTests::namedFood),
        PortGameTests.test("parity_basket_ball_waits_for_owner_activation", 450, h -> basketBall(h, Direction.NORTH)),
        PortGameTests.test("parity_basket_ball_east", 450, h -> basketBall(h, Direction.EAST)),
        PortGameTests.test("parity_basket_ball_south", 450, h -> basketBall(h, Direction.SOUTH)),
        PortGameTests.test("parity_basket_ball_west", 450, h -> basketBall(h, Direction.WEST)),
        PortGameTests.test("parity_linked_home_and_directed_route", 40, PortParityTests::links),
        PortGameTests.test("parity_journal_values_and_stale_actions", 40, PortParityTests::journal),
        PortGameTests.test("parity_collision_cache_parallel_light_queries", 30, PortParityTests::parallelShapes)
    );}

    /**
     * Puts a hamster at known care values, opens the journal menu, and reads each need slot's
     * translated name, then drives clicks through the menu's range and ownership guards.
     */
    private static void journal(GameTestHelper h) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(4.5, 1, 4.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(3.5, 1, 4.5));
        // Fixes the values the slot loop checks: trust and food 0, water 20, and health at half of
        // max, which the health slot must report as 50.
        pet.removeFreeWill(); pet.life().trust = 0; pet.life().food = 0; pet.life().water = 20; pet.setHealth(pet.getMaxHealth() / 2f);
        CompanionMenu.open(p, pet);
        PortGameTests.require(h, p.containerMenu instanceof CompanionMenu, "Journal did not open the native authoritative menu");
        var menu = (CompanionMenu) p.containerMenu;
        // Each need's slot must hold an item whose hover name is translatable and whose first
        // argument is the need's number.
        for (var need : JournalDefinition.NEEDS) {
            var contents = menu.getSlot(need.slot()).getItem().getHoverName().getContents();
            PortGameTests.require(h, contents instanceof TranslatableContents, "Localized typed value missing: " + need.id());
            var args = ((TranslatableContents) contents).getArgs();
            // The first argument may be any Number, or a string of one to three digits such as "0"
            // or "100"; "1000", "-5" or "" fail the pattern.
            PortGameTests.require(h, args.length > 0 && (args[0] instanceof Number || args[0] instanceof String s && s.matches("[0-9]{1,3}")), "Need lost its numeric translation argument: " + need.id());
            // toString() lets the same parse handle both the Number and the digit-string form.
            double value = Double.parseDouble(args[0].toString());
            if (need.id().equals("trust") || need.id().equals("food")) PortGameTests.require(h, value == 0, "Zero lost in " + need.id());
            if (need.id().equals("health")) PortGameTests.require(h, value == 50, "Health percent mismatch");
        }
        // Raises water to 100 and sets tickCount before broadcasting, so the already open menu has
        // to rebuild its display; the read of slot 1 assumes that is the water slot.
        pet.life().water = 100; pet.tickCount = 10; menu.broadcastChanges();
        var refreshed = (TranslatableContents) menu.getSlot(1).getItem().getHoverName().getContents();
        PortGameTests.require(h, Double.parseDouble(refreshed.getArgs()[0].toString()) == 100, "Open journal did not receive fresh water");
        var click = ClickType.PICKUP;
        // A PICKUP click on slot 13 must order the pet to sit, and the next click on slot 10 must
        // release it.
        menu.clicked(13, 0, click, p); PortGameTests.require(h, pet.isOrderedToSit(), "Stable stay action did not dispatch");
        menu.clicked(10, 0, click, p); PortGameTests.require(h, !pet.isOrderedToSit(), "Stable follow action did not dispatch");
        // The same slot clicked with QUICK_MOVE is an inventory gesture and must leave the pet
        // standing.
        menu.clicked(13, 0, ClickType.QUICK_MOVE, p); PortGameTests.require(h, !pet.isOrderedToSit(), "Invalid inventory click became a pet action");
        // Shift-moving a display slot must yield an empty stack and leave nothing on the cursor,
        // so journal icons never become real items.
        PortGameTests.require(h, menu.quickMoveStack(p, 7).isEmpty() && menu.getCarried().isEmpty(), "Journal display item escaped into inventory");
        // Moving the player 8 blocks along x must make stillValid fail and must make the stay
        // click do nothing.
        var home = p.position(); p.moveTo(home.x + 8, home.y, home.z); menu.clicked(13, 0, click, p);
        PortGameTests.require(h, !menu.stillValid(p) && !pet.isOrderedToSit(), "Out-of-range journal action succeeded");
        // The player is moved back into range, but the pet now has a random owner, so the same
        // player must lose control of the menu.
        p.moveTo(home.x, home.y, home.z); pet.setOwnerUUID(UUID.randomUUID()); menu.clicked(13, 0, click, p);
        PortGameTests.require(h, !menu.stillValid(p) && !pet.isOrderedToSit(), "Old owner retained journal authority");
        h.succeed();
    }

    /**
     * Places the station registered under key at relative (x, 1, z) and returns its block entity;
     * the cast assumes every station block carries a StationBlockEntity.
     */
    private static StationBlockEntity station(GameTestHelper h, String key, int x, int z) {
        h.setBlock(x, 1, z, CalsaRoContent.STATIONS.get(key));
        return (StationBlockEntity) h.getBlockEntity(new BlockPos(x, 1, z));
    }

    /**
     * Checks that the cannon is absent from the station catalog, the creative categories and the
     * recipes. It then checks that every catalog station, in each of the four horizontal facings,
     * has a non-empty selection shape and a non-empty collision shape against the pet.
     */
    private static void shapes(GameTestHelper h) {
        // The category check is a plain substring search over the categories' string form.
        PortGameTests.require(h, !Catalog.STATIONS.containsKey("pet_cannon") && !CreativeCatalog.CATEGORIES.toString().contains("pet_cannon"), "Retired cannon remains active");
        PortGameTests.require(h, h.getLevel().getRecipeManager().byKey(CalsaRoContent.id("pet_cannon")).isEmpty(), "Retired cannon still craftable");
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(6.5, 1, 6.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(1.5, 1, 1.5));
        for (var key : Catalog.STATIONS.keySet()) {
            var s = station(h, key, 3, 3);
            for (var d : Direction.Plane.HORIZONTAL) {
                var state = s.getBlockState().setValue(StationBlock.FACING, d);
                // Flag 3 both notifies neighbours and sends the change to clients, so the shape
                // queries below see the rotated state.
                h.getLevel().setBlock(s.getBlockPos(), state, 3);
                var selection = state.getShape(h.getLevel(), s.getBlockPos());
                // The collision context is built from the pet, so the shape returned is the one a
                // free pet would collide with.
                var collision = state.getCollisionShape(h.getLevel(), s.getBlockPos(), CollisionContext.of(pet));
                PortGameTests.require(h, !selection.isEmpty(), key + " has no selection");
                PortGameTests.require(h, !collision.isEmpty(), key + " can be crossed by an unbound pet");
                // Selection bounds may span up to two blocks in x and y; z is not limited here.
                PortGameTests.require(h, selection.bounds().getXsize() <= 2 && selection.bounds().getYsize() <= 2, key + " selection does not fit its block contract");
            }
        }
        h.succeed();
    }

    /**
     * Fills a water bowl, then applies eight dyes one at a time, six ticks apart, checking that
     * each recolors the bowl without touching its stock or spending a dye twice.
     */
    private static void colors(GameTestHelper h) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(5.5, 1, 4.5)));
        var s = station(h, "water_bowl", 3, 3);
        // A freshly placed bowl must report theme 7.
        PortGameTests.require(h, s.getTheme() == 7, "New accessories must start cream");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        // The bucket fill comes first so that every later check can require the stock to stay at 4
        // while the dye changes.
        s.interact(p, InteractionHand.MAIN_HAND);
        var dyes = new Item[]{
            Items.CYAN_DYE, Items.GREEN_DYE,
            Items.PURPLE_DYE, Items.YELLOW_DYE,
            Items.RED_DYE, Items.BLUE_DYE,
            Items.ORANGE_DYE, Items.WHITE_DYE
        };
        for (int i = 0; i < dyes.length; i++) {
            // Copy of the loop index so the scheduled lambda captures a fixed value.
            int color = i;
            // Runs at ticks 6, 12, … 48 for indexes 0 to 7.
            h.runAtTickTime(6 + i * 6L, () -> {
                // Two dyes are held so that the first use leaves a count of 1, and a repeat use
                // that spent again would show as 0.
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(dyes[color], 2));
                s.interact(p, InteractionHand.MAIN_HAND);
                PortGameTests.require(h, s.getTheme() == color && s.getResource() == 4 && p.getMainHandItem().getCount() == 1, "Dye failed or changed the stock: " + color);
                s.interact(p, InteractionHand.MAIN_HAND);
                PortGameTests.require(h, p.getMainHandItem().getCount() == 1, "Same dye spent twice");
                // The last scheduled dye, index 7, ends the test once both of its checks pass.
                if (color == 7) h.succeed();
            });
        }
    }

    /**
     * key indexes both life().values() and CarePolicy.TARGET: 0 uses the water bowl, 2 the cushion
     * bed (rest), and 3 the exercise wheel (fun).
     */
    private static void recovery(GameTestHelper h, int key) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(5.5, 1, 5.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(2.5, 1, 2.5));
        pet.removeFreeWill();
        // The goal station always sits at (3, 3); for key 0 a wheel is added at (5, 2) and fun is
        // also dropped, so thirst has to beat play for the pet's attention.
        var goal = station(h, key == 0 ? "water_bowl" : key == 2 ? "cushion_bed" : "exercise_wheel", 3, 3);
        if (key == 0) {
            station(h, "exercise_wheel", 5, 2);
            pet.life().water = 10; pet.life().fun = 10;
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
            goal.interact(p, InteractionHand.MAIN_HAND);
        }
        if (key == 2) pet.life().rest = 10;
        if (key == 3) pet.life().fun = 10;
        // Called after writing the fields directly, so the care state matches the new values
        // before the first tick.
        pet.life().syncCare();
        // One-element arrays act as mutable flags that the tick lambda can change.
        final boolean[] active = {false};
        final boolean[] reached = {false};
        h.onEachTick(() -> {
            // Prints the goal's diagnostic every 80 game ticks while the test runs.
            if (h.getLevel().getGameTime() % 80 == 0) {
                System.out.println("CARE_TEST " + goal.diagnostic(pet));
            }
            // Until the goal turns active, any station the pet claims must be the goal; after that
            // the check stops, because the pet may leave.
            if (pet.stationPos() != null && !active[0]) PortGameTests.require(h, pet.stationPos().equals(goal.getBlockPos()), "Urgent care lost priority to another accessory");
            if (goal.getPhase().equals("active")) active[0] = true;
            int value = pet.life().values()[key];
            // A sleepy pet loses 2 rest per decay step; everything else loses 1.
            int debit = key == 2 && pet.life().trait().equals("sleepy") ? 2 : 1;
            // A decay step is taken to fall on each positive age that is a multiple of 400.
            boolean decayFrame = pet.life().age() > 0 && pet.life().age() % 400 == 0;
            // Also counts as reached when a decay tick left the value one debit below the target after the need cleared
            if (value >= CarePolicy.TARGET[key] || active[0] && decayFrame && !pet.life().needs(key) && value == CarePolicy.TARGET[key] - debit) reached[0] = true;
            // Success needs all three: the goal was active, the value was reached, and the pet has
            // left its station.
            if (active[0] && reached[0] && pet.stationPos() == null) {
                PortGameTests.require(h, !pet.life().needs(key), "Recovery target did not release its goal");
                // After the 10 to 80 recovery, the water bowl must read a resource of 2.
                if (key == 0) PortGameTests.require(h, goal.getResource() == 2, "Two actual water portions must raise 10 to 80");
                h.succeed();
            }
        });
    }

    /**
     * Writes care values straight into a created pet and checks the alert code after each
     * syncCareData call, covering both when the alert is raised and when it clears.
     */
    private static void alerts(GameTestHelper h) {
        var pet = PortGameTests.create(h, "hamster");
        pet.life().water = 20; pet.life().trust = 0; pet.life().food = 100; pet.syncCareData();
        // careValue must report the same numbers the alert is derived from.
        PortGameTests.require(h, pet.needAlert() == 6 && pet.careValue("water") == 20 && pet.careValue("trust") == 0, "Alert and HUD do not use the same values");
        // At water 65, alert 5 is still expected, while at 70 it must drop to 0, so thirst clears
        // at a higher value than the one that raised it.
        pet.life().water = 65; pet.syncCareData(); PortGameTests.require(h, pet.needAlert() == 5, "Thirst must persist until its clear threshold");
        // Trust stays 0 through every later step, yet 0 is expected here, so trust at 0 alone does
        // not hold an alert.
        pet.life().water = 70; pet.syncCareData(); PortGameTests.require(h, pet.needAlert() == 0, "Resolved thirst alert remained latched");
        // Food 0 must raise alert 4, and food 80 must clear it.
        pet.life().food = 0; pet.syncCareData(); PortGameTests.require(h, pet.needAlert() == 4, "Hunger must be based on satiety");
        pet.life().food = 80; pet.syncCareData(); PortGameTests.require(h, pet.needAlert() == 0, "Eating must clear hunger");
        h.succeed();
    }

    /**
     * Stores three seed portions and places a wheel beside a pet that is low on both food and fun,
     * then requires the pet to eat the stored meal before it plays.
     */
    private static void food(GameTestHelper h) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(5.5, 1, 4.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(3.5, 1, 3.5));
        pet.removeFreeWill(); pet.life().food = 10; pet.life().fun = 10;
        // Three stored portions take food from 10 to the expected 85, which is 25 per portion, the
        // same step the carrot test sees from 0 to 25.
        pet.life().feedOne(Items.WHEAT_SEEDS);
        pet.life().feedOne(Items.WHEAT_SEEDS);
        pet.life().feedOne(Items.WHEAT_SEEDS);
        station(h, "exercise_wheel", 5, 3);
        h.onEachTick(() -> {
            // While food is below 80, the pet must not be claimed by any station, the wheel
            // included.
            if (pet.life().food < 80) PortGameTests.require(h, pet.stationPos() == null, "Play stole the animal from its stored meal");
            if (pet.life().food >= 80) {
                // At the moment food reaches 80 or more, it must be exactly 85 and no portions may
                // remain.
                PortGameTests.require(h, pet.life().portions() == 0 && pet.life().food == 85, "Meal must consume three real portions");
                h.succeed();
            }
        });
    }

    /**
     * Runs the name-tag menu through a valid rename, a repeat submit, an identical name, a stale
     * held item and rejected names, counting the tags spent.
     */
    private static void naming(GameTestHelper h) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(4.5, 1, 4.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(3.5, 1, 4.5));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.NAME_TAG, 2));
        var menu = new CompanionNameMenu(42, p.getInventory(), pet, InteractionHand.MAIN_HAND);
        // The surrounding spaces are expected to be trimmed, so the stored name is "Avellana" and
        // one of the two tags is spent.
        menu.setItemName("  Avellana  ");
        PortGameTests.require(h, menu.clickMenuButton(p, 0), "Valid name refused");
        PortGameTests.require(h, pet.getCustomName().getString().equals("Avellana") && p.getMainHandItem().getCount() == 1, "Name/tag transaction failed");
        // Submitting again on the same menu must fail and spend nothing.
        PortGameTests.require(h, !menu.clickMenuButton(p, 0) && p.getMainHandItem().getCount() == 1, "Duplicate name submit spent another tag");
        var same = new CompanionNameMenu(43, p.getInventory(), pet, InteractionHand.MAIN_HAND);
        // A new menu offering the name the pet already has must leave the tag count at 1.
        same.setItemName("Avellana"); same.clickMenuButton(p, 0);
        PortGameTests.require(h, p.getMainHandItem().getCount() == 1, "Identical name must be free");
        var stale = new CompanionNameMenu(44, p.getInventory(), pet, InteractionHand.MAIN_HAND);
        // The hand item is swapped to a stick after the menu was built, so the submit must fail
        // because the tag is gone.
        stale.setItemName("Otro"); p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        PortGameTests.require(h, !stale.clickMenuButton(p, 0) && pet.getCustomName().getString().equals("Avellana"), "Stale held item renamed the pet");
        // validate returns null for rejected input: a name carrying a section-sign formatting
        // code, and a 21-character name.
        PortGameTests.require(h, CompanionNameMenu.validate("\u00a7cRed") == null && CompanionNameMenu.validate("a".repeat(21)) == null, "Invalid names accepted");
        h.succeed();
    }

    /**
     * Mounts the pet on the player's shoulder and checks, at four body yaws, where positionRider
     * puts it, then checks that putDown releases it.
     */
    private static void shoulder(GameTestHelper h) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(4.5, 1, 4.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(3.5, 1, 4.5));
        PortGameTests.require(h, pet.life().carry(p), "Shoulder mount failed");
        for (int angle : new int[]{0, 90, 180, 270}) {
            p.yBodyRot = angle;
            p.positionRider(pet);
            double r = Math.toRadians(angle);
            // With the left shoulder free, the expected x is px + 0.32·cos(yaw) and z is
            // pz + 0.32·sin(yaw); at 90° this is x unchanged and z + 0.32, within 1e-5.
            PortGameTests.require(h, Math.abs(pet.getX() - (p.getX() + 0.32 * Math.cos(r))) < 1e-5 && Math.abs(pet.getZ() - (p.getZ() + 0.32 * Math.sin(r))) < 1e-5, "Native attachment did not rotate with the player");
            // Height is the top of the player's box minus 0.34.
            PortGameTests.require(h, Math.abs(pet.getY() - (p.getY() + p.getBbHeight() - 0.34)) < 1e-5, "Pet is not at shoulder height");
        }
        PortGameTests.require(h, pet.life().putDown(p) && !pet.isPassenger(), "Shoulder safe release failed");
        h.succeed();
    }

    /**
     * Compares every species' adult and baby bounding boxes with the catalog's JSON dimensions,
     * then reloads a save stripped of its food data.
     */
    private static void sizes(GameTestHelper h) {
        for (String species : Catalog.SPECIES.keySet()) for (boolean baby : new boolean[]{false, true}) {
            var pet = PortGameTests.create(h, species); pet.setBaby(baby);
            var expected = Catalog.species(species).getAsJsonObject(baby ? "baby_dimensions" : "adult_dimensions");
            // A tolerance of 0.001 absorbs float rounding between the entity box and the JSON
            // values.
            PortGameTests.require(h, Math.abs(pet.getBbWidth() - expected.get("width").getAsFloat()) < 0.001 && Math.abs(pet.getBbHeight() - expected.get("height").getAsFloat()) < 0.001, "Wrong dimensions: " + species + " baby=" + baby);
        }
        var pet = PortGameTests.create(h, "hamster");
        // The Food and CareGoals keys are removed from the nested Companion compound before
        // loading, so the pet is restored from a save lacking them.
        var tag = new CompoundTag(); pet.saveWithoutId(tag); tag.getCompound("Companion").remove("Food"); tag.getCompound("Companion").remove("CareGoals"); pet.load(tag);
        // Food must come back as 75 from a save lacking those keys.
        PortGameTests.require(h, pet.life().food == 75, "Old saves must initialize satiety without wiping existing needs");
        h.succeed();
    }


    /**
     * Checks that each direct tool used on a pet does not fall through to sitting, and that
     * shift-using food feeds the pet one item rather than storing it.
     */
    private static void controls(GameTestHelper h) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(4.5, 1, 4.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(3.5, 1, 4.5));
        // Food 0 makes the pet hungry, so a tool that fell through to feeding or sitting would
        // show up.
        pet.life().food = 0;
        for (String key : List.of("companion_lens", "bonding_tag", "companion_whistle")) {
            // Clearing the item cooldown first keeps a cooldown left by an earlier use from
            // blocking the interaction.
            p.getCooldowns().removeCooldown(CalsaRoContent.ITEMS.get(key));
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CalsaRoContent.ITEMS.get(key)));
            pet.mobInteract(p, InteractionHand.MAIN_HAND);
            PortGameTests.require(h, !pet.isOrderedToSit(), key + " fell through to vanilla sit");
        }
        // Shift is held during feeding; the result must still be a direct meal: food goes from 0
        // to 25, one of two carrots is used, and nothing is stored.
        p.setShiftKeyDown(true);
        var food = new ItemStack(Items.CARROT, 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, food);
        pet.mobInteract(p, InteractionHand.MAIN_HAND);
        PortGameTests.require(h, pet.life().food == 25 && food.getCount() == 1 && pet.life().portions() == 0, "Direct feeding must feed, not store or sit");
        h.succeed();
    }

    /**
     * Drops three seeds into a seed bowl and checks, while the bowl is active, that the eating pet
     * stays outside the bowl's collision boxes and that it leaves only once food reaches 80.
     */
    private static void hungryBowl(GameTestHelper h) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(5.5, 1, 5.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(2.5, 1, 2.5));
        pet.removeFreeWill(); pet.life().food = 10;
        var bowl = station(h, "seed_bowl", 3, 3);
        // Seeds are added one at a time at ticks 1, 7 and 13, each from a fresh single-item stack.
        for (int t : new int[]{1, 7, 13}) h.runAtTickTime(t, () -> { p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT_SEEDS)); bowl.interact(p, InteractionHand.MAIN_HAND); });
        h.onEachTick(() -> {
            // Local collision boxes are moved to the bowl's world position, and the pet box is
            // shrunk by 0.001 so that faces merely touching do not count as overlap.
            if (bowl.getPhase().equals("active")) for (var box : bowl.getBlockState().getCollisionShape(h.getLevel(), bowl.getBlockPos()).toAabbs()) PortGameTests.require(h, !box.move(bowl.getBlockPos()).intersects(pet.getBoundingBox().deflate(0.001)), "Animal eats inside the bowl shell");
            if (pet.life().food >= 80 && pet.stationPos() == null) {
                // When done, both the bowl stock and the pet's stored portions must be 0, so every
                // seed was eaten from the bowl.
                PortGameTests.require(h, bowl.getResource() == 0 && pet.life().portions() == 0, "Hunger duplicated seed portions into pouches");
                h.succeed();
            }
        });
    }

    /**
     * Starts the pet playing on the wheel, then makes it thirsty and fills a water bowl, and
     * requires play to stop within 35 ticks and drinking to happen at the bowl.
     */
    private static void preempt(GameTestHelper h) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(5.5, 1, 5.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(2.5, 1, 2.5));
        pet.removeFreeWill(); pet.life().fun = 10;
        var wheel = station(h, "exercise_wheel", 3, 3);
        var water = station(h, "water_bowl", 5, 3);
        // -1 marks that thirst has not been raised yet; afterwards it holds the game time of that
        // change.
        final long[] changed = {-1}; 
        h.onEachTick(() -> {
            // This runs on the first tick the wheel is active, so the thirst arrives during play.
            if (changed[0] < 0 && wheel.isActive()) { pet.life().water = 10; pet.life().syncCare(); p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET)); water.interact(p, InteractionHand.MAIN_HAND); changed[0] = h.getLevel().getGameTime(); }
            // Once more than 35 ticks have passed since the change, the wheel must no longer be
            // active.
            if (changed[0] >= 0 && h.getLevel().getGameTime() - changed[0] > 35) PortGameTests.require(h, !wheel.isActive(), "Thirst did not interrupt optional play promptly");
            // When water reaches 45, the bowl must read 3, which shows the water came from the
            // bowl.
            if (changed[0] >= 0 && pet.life().water >= 45) { PortGameTests.require(h, water.getResource() == 3, "Preemption must reach a real water contact"); h.succeed(); }
        });
    }

    /**
     * Runs 1200 ticks on a pet from create, which the failure message treats as having no owner
     * online, and requires food, water and age to stay unchanged. It then checks that tool modes
     * are copied from one player to another.
     */
    private static void offline(GameTestHelper h) {
        var pet = PortGameTests.create(h, "hamster");
        pet.life().food = 31; pet.life().water = 42; int age = pet.life().age();
        for (int i = 0; i < 1200; i++) pet.life().tick();
        PortGameTests.require(h, pet.life().food == 31 && pet.life().water == 42 && pet.life().age() == age, "Disconnected owner accumulated care debt");
        var before = PortGameTests.player(h, h.absoluteVec(new Vec3(2.5, 1, 2.5)));
        var after = PortGameTests.player(h, h.absoluteVec(new Vec3(5.5, 1, 5.5)));
        // One cycle of each tool is expected to move its mode to 1, which the copy must carry
        // over.
        CompanionControls.cycle(before, "companion_whistle"); CompanionControls.cycle(before, "bonding_tag");
        CompanionControls.copyModes(before, after);
        PortGameTests.require(h, CompanionControls.mode(after, "companion_whistle") == 1 && CompanionControls.mode(after, "bonding_tag") == 1, "Respawn lost tool modes");
        h.succeed();
    }

    /**
     * An apple stack with a custom name must be refused by feed, with both items kept and food
     * left at 10.
     */
    private static void namedFood(GameTestHelper h) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(4.5, 1, 4.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(3.5, 1, 4.5));
        pet.life().food = 10; var gift = new ItemStack(Items.APPLE, 2);
        gift.set(DataComponents.CUSTOM_NAME, Component.literal("Gift"));
        PortGameTests.require(h, !pet.life().feed(p, gift) && gift.getCount() == 2 && pet.life().food == 10, "Named gift was silently consumed");
        h.succeed();
    }

    /**
     * Releases the pet from a carry basket onto a play ball facing the given direction. It then
     * requires the ball to wait in a prepared state that only the owner can fire, and ends when
     * the ball cools down with the pet safe.
     */
    private static void basketBall(GameTestHelper h, Direction facing) {
        var owner = PortGameTests.player(h, h.absoluteVec(new Vec3(5.5, 1, 5.5)));
        // A second player stands next to the owner so the test can try firing the ball as someone
        // else.
        var other = PortGameTests.player(h, h.absoluteVec(new Vec3(6.5, 1, 5.5)));
        var pet = PortGameTests.owned(h, "hamster", owner, new Vec3(2.5, 1, 2.5));
        pet.removeFreeWill();
        var ball = station(h, "play_ball", 3, 3);
        final long[] prepared = {-1}; final boolean[] fired = {false};
        // Rotates the ball before the basket use at tick 8, so the release happens against the
        // tested facing.
        h.getLevel().setBlock(ball.getBlockPos(), ball.getBlockState().setValue(StationBlock.FACING, facing), 3);
        h.runAtTickTime(8, () -> {
            PortGameTests.require(h, pet.life().carry(owner), "Basket could not pick up the original pet");
            var basket = new ItemStack(CalsaRoContent.ITEMS.get("carry_basket"));
            owner.setItemInHand(InteractionHand.MAIN_HAND, basket);
            // The hit targets the ball block's center on its upper face, standing in for a click
            // on the top of the ball.
            var hit = new BlockHitResult(Vec3.atCenterOf(ball.getBlockPos()), Direction.UP, ball.getBlockPos(), false);
            basket.getItem().useOn(new UseOnContext(owner, InteractionHand.MAIN_HAND, hit));
            PortGameTests.require(h, !pet.isPassenger(), "Basket failed to release at a real safe position");
        });
        h.onEachTick(() -> {
            if (ball.getPhase().equals("active") && !fired[0]) {
                if (prepared[0] < 0) prepared[0] = h.getLevel().getGameTime();
                // A phase of "active" while isActive() is still false is the prepared wait: the
                // pet must be off the shoulder and in the "prepared" station mode.
                PortGameTests.require(h, !ball.isActive() && !pet.isPassenger() && pet.stationMode().equals("prepared"), "Toy started before explicit activation");
                PortGameTests.require(h, !ball.fire(other), "A stranger activated the owner's ball");
                // The owner fires 30 ticks after the prepared phase is first seen; fired stops
                // further checks in this branch.
                if (h.getLevel().getGameTime() - prepared[0] >= 30) { PortGameTests.require(h, ball.fire(owner), "Owner could not activate prepared toy"); fired[0] = true; }
            }
            // The cooldown phase after firing marks the end of play, with the pet alive and not
            // riding anything.
            if (fired[0] && ball.getPhase().equals("cooldown")) { PortGameTests.require(h, pet.isAlive() && !pet.isPassenger(), "Manual toy failed safe recovery"); h.succeed(); }
        });
    }

    /**
     * Links the pet to a bed as home, then cycles the bonding tag and builds a two-stop route. It
     * then checks that the stay and call orders override it.
     */
    private static void links(GameTestHelper h) {
        var p = PortGameTests.player(h, h.absoluteVec(new Vec3(5.5, 1, 5.5)));
        var pet = PortGameTests.owned(h, "hamster", p, new Vec3(2.5, 1, 2.5));
        var bed = station(h, "cushion_bed", 3, 3);
        var wheel = station(h, "exercise_wheel", 5, 3);
        var trampoline = station(h, "trampoline", 5, 5);
        // Linking the pet and then a block sets that block as home, with the HOME order.
        CompanionControls.linkPet(p, pet); CompanionControls.linkBlock(p, bed);
        PortGameTests.require(h, bed.getBlockPos().equals(pet.life().home) && pet.life().order == CompanionLife.Order.HOME, "Home tag failed its exact block link");
        CompanionControls.cycle(p, "bonding_tag");
        // After the mode cycle, the blocks linked between two pet links become the route, in the
        // order they were linked.
        CompanionControls.linkPet(p, pet); CompanionControls.linkBlock(p, wheel); CompanionControls.linkBlock(p, trampoline); CompanionControls.linkPet(p, pet);
        PortGameTests.require(h, pet.life().circuit.equals(List.of(wheel.getBlockPos(), trampoline.getBlockPos())) && pet.life().order == CompanionLife.Order.CIRCUIT, "Directed route lost its selected order or manual toy");
        // Order 4 must sit the pet even while it has a route, and order 0 must stand it up and
        // switch back to FOLLOW.
        CompanionControls.order(p, pet, 4); PortGameTests.require(h, pet.isOrderedToSit(), "Stay did not cancel a directed route");
        CompanionControls.order(p, pet, 0); PortGameTests.require(h, !pet.isOrderedToSit() && pet.life().order == CompanionLife.Order.FOLLOW, "Call did not restore follow");
        h.succeed();
    }

    /**
     * Queries the station shape cache from four threads at once, over every station, facing,
     * selection flag and closed flag, and requires every returned shape to be non-empty.
     */
    private static void parallelShapes(GameTestHelper h) {
        var workers = Executors.newFixedThreadPool(4);
        try {
            var calls = new ArrayList<Callable<Boolean>>();
            // Each worker covers the full key, facing and flag set, so all four threads request
            // the same entries at the same time.
            for (int i = 0; i < 4; i++) calls.add(() -> {
                for (var key : Catalog.STATIONS.keySet()) for (var facing : Direction.Plane.HORIZONTAL)
                for (boolean selection : new boolean[]{true, false}) for (boolean closed : new boolean[]{false, true}) {
                    // The last argument is always false in these queries.
                    var shape = StationShapes.get(key, facing, selection, closed, false);
                    if (shape.isEmpty()) return false;
                }
                return true;
            });
            // invokeAll waits for every worker; get() returns each result or rethrows that
            // worker's exception.
            for (var result : workers.invokeAll(calls)) PortGameTests.require(h, result.get(), "Parallel lighting lost a collision shape");
        } catch (Exception failure) {
            throw new IllegalStateException("Native lighting shape cache failed", failure);
        } finally { workers.shutdown(); }
        h.succeed();
    }
}
