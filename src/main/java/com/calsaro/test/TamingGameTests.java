/*
 * Builds game tests for taming wild rodents: one 90-tick feeding test per species key in the
 * catalog, and one 30-tick test that cancels a taming celebration. The feeding test forces a
 * failed feed and then a successful one by seeding the pet's random source. After each feed it
 * checks the ownership, the companion action and the food count. It then reloads a copy, and
 * watches the pet's height on every tick to count hops. The cancel test checks that a celebration
 * stops when the owner changes or the pet is hurt.
 */
package com.calsaro.test;

import com.calsaro.Catalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.entity.RodentEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;

final class TamingGameTests {
    static List<TestFunction> tests() {
        List<TestFunction> out = new ArrayList<>();
        for (String species : Catalog.SPECIES.keySet()) out.add(PortGameTests.test("bond_food_" + species, 90, h -> food(h, species)));
        out.add(PortGameTests.test("bond_owner_loss_and_damage_release", 30, TamingGameTests::cancel));
        return out;
    }

    /**
     * Spawns a pet with no free will and age 0, marked as on the ground. Its starting height then
     * serves as the floor for the hop counter.
     */
    private static RodentEntity wild(GameTestHelper h, String species, Vec3 local) {
        var pet = CalsaRoContent.PETS.get(species).create(h.getLevel());
        Vec3 at = h.absoluteVec(local);
        pet.moveTo(at.x, at.y, at.z, 0, 0);
        pet.removeFreeWill();
        pet.setAge(0);
        h.getLevel().addFreshEntity(pet);
        pet.setOnGround(true);
        return pet;
    }

    private static void feed(Player p, RodentEntity pet, boolean success) {
        // Tries seeds from 0 upward until a fresh source's first nextFloat falls below 0.4 exactly
        // when success is wanted. It then reseeds the pet so its next draw in mobInteract is that
        // same value.
        long seed = 0;
        while (RandomSource.create(seed).nextFloat() < 0.4 != success) seed++;
        pet.getRandom().setSeed(seed);
        pet.mobInteract(p, InteractionHand.MAIN_HAND);
    }

    private static void food(GameTestHelper h, String species) {
        Player p = PortGameTests.player(h, h.absoluteVec(new Vec3(4.5, 1, 5.5)));
        RodentEntity pet = wild(h, species, new Vec3(3.5, 1, 3.5));
        // Takes the first tame_food id listed for the species. The hand holds 8, so a failed feed
        // should leave 7 and a successful one 6.
        String id = Catalog.strings(Catalog.species(species), "tame_food").iterator().next();
        ItemStack food = new ItemStack((ItemLike) BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), 8);
        p.setItemInHand(InteractionHand.MAIN_HAND, food);

        feed(p, pet, false);
        PortGameTests.require(h, !pet.isTame() && pet.companionAction().isEmpty() && food.getCount() == 7, "Failed taming changes bond or debit");
        feed(p, pet, true);
        PortGameTests.require(h, pet.isOwnedBy(p) && pet.companionAction().equals("tame") && food.getCount() == 6, "Successful taming loses owner, action or exact debit");

        // The copy must keep its owner but drop the celebration action and not be busy.
        RodentEntity loaded = PortGameTests.copy(h, pet);
        PortGameTests.require(h, loaded.isOwnedBy(p) && loaded.companionAction().isEmpty() && !loaded.life().busy(), "Reload repeats a transient celebration");

        double floor = pet.getY();
        // The counters are one-element arrays because the tick lambda can only capture effectively
        // final variables.
        final int[] takeoffs = {0};
        final boolean[] airborne = {false};
        h.onEachTick(() -> {
            // The pet counts as airborne above floor + 0.04, and each change from ground to air
            // counts as one takeoff.
            boolean air = pet.getY() > floor + 0.04;
            if (air && !airborne[0]) takeoffs[0]++;
            airborne[0] = air;
        });
        // At tick 18 the pet must still be within 0.02 of the floor. Calling celebrateTaming a
        // second time must leave companionTime unchanged.
        h.runAtTickTime(18, () -> {
            PortGameTests.require(h, pet.getY() < floor + 0.02, "Bond jumps before the anticipation");
            int time = pet.companionTime();
            pet.life().celebrateTaming(p);
            PortGameTests.require(h, pet.companionTime() == time, "Duplicate success rewinds the gesture");
        });
        h.runAtTickTime(72, () -> {
            PortGameTests.require(h, pet.companionAction().isEmpty() && !pet.life().busy(), "Bond does not settle");
            // Capybaras are expected to make no hop, and every other species exactly one.
            PortGameTests.require(h, takeoffs[0] == (species.equals("capybara") ? 0 : 1), "Unexpected native hops: " + takeoffs[0]);
            PortGameTests.require(h, pet.isOwnedBy(p) && food.getCount() == 6, "Bond changed ownership or consumed more food");
            h.succeed();
        });
    }

    private static void cancel(GameTestHelper h) {
        Player p = PortGameTests.player(h, h.absoluteVec(new Vec3(5.5, 1, 5.5)));
        RodentEntity pet = PortGameTests.owned(h, "mouse", p, new Vec3(3.5, 1, 3.5));
        pet.life().celebrateTaming(p);
        // A random owner UUID stands for the owner going missing, and one life tick must then
        // clear the action.
        pet.setOwnerUUID(UUID.randomUUID());
        pet.life().tick();
        PortGameTests.require(h, pet.companionAction().isEmpty() && !pet.life().busy(), "Missing owner freezes tame action");

        pet.setOwnerUUID(p.getUUID());
        pet.life().celebrateTaming(p);
        // With hurtTime at 10, the next life tick must end the renewed celebration.
        pet.hurtTime = 10;
        pet.life().tick();
        PortGameTests.require(h, pet.companionAction().isEmpty() && !pet.life().busy(), "Damage does not interrupt celebration");
        h.succeed();
    }
}
