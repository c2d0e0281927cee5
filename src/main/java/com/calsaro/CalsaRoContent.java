/*
 * Builds this mod's entity types, blocks, block entity type and items into static maps, ready for
 * registration elsewhere. Entities come from the species catalog, stations from the station
 * catalog, and items from stations, hats, companion tools and one spawn egg per species. Each
 * prepare step guards itself with a flag, so it runs once. Block entities and items throw unless
 * blocks are already prepared. prepare runs entities, blocks, block entities and items in that
 * order, and items finish with the creative catalog check.
 */
package com.calsaro;

import com.calsaro.companion.CompanionItem;
import com.calsaro.entity.RodentEntity;
import com.calsaro.world.PlayBallEntity;
import com.calsaro.world.StationBlock;
import com.calsaro.world.StationBlockEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Data-catalogue registry holders. */
public final class CalsaRoContent {
    public static final String MOD_ID = "calsaro";

    /**
     * Linked maps keep catalog insertion order, so later iteration over blocks and items is
     * stable.
     */
    public static final Map<String, EntityType<RodentEntity>> PETS = new LinkedHashMap<>();
    public static final Map<String, Block> STATIONS = new LinkedHashMap<>();
    public static final Map<String, Item> ITEMS = new LinkedHashMap<>();
    public static BlockEntityType<StationBlockEntity> STATION_ENTITY;
    public static EntityType<PlayBallEntity> PLAY_BALL;
    /**
     * Each flag is set only at the end of its step. If a step throws, it can run again on the next
     * call.
     */
    private static boolean entitiesPrepared, blocksPrepared, blockEntitiesPrepared, itemsPrepared;

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    public interface EggFactory {
        Item create(Supplier<EntityType<RodentEntity>> type, int primary, int secondary);
    }

    public interface TypeFactory {
        <T extends Entity> EntityType<T> create(String key, EntityType.EntityFactory<T> factory, MobCategory category,
                float width, float height, int clientRange, int updateInterval);
    }

    // An anonymous class is needed because the factory method is generic.
    private static final TypeFactory VANILLA_TYPES = new TypeFactory() {
        @Override
        public <T extends Entity> EntityType<T> create(String key, EntityType.EntityFactory<T> factory,
                MobCategory category, float width, float height, int range, int interval) {
            return EntityType.Builder.of(factory, category).sized(width, height).clientTrackingRange(range)
                    .updateInterval(interval).build(key);
        }
    };

    public static void prepare() { prepare(VANILLA_TYPES); }

    public static void prepare(TypeFactory types) {
        prepareEntities(types);
        prepareBlocks();
        prepareBlockEntities();
        // The supplier is read when the egg is built, so entity types must already be in PETS.
        // Running prepareEntities first ensures this.
        prepareItems((type, primary, secondary) -> new SpawnEggItem(
                Objects.requireNonNull(type.get(), "Entity type before vanilla spawn egg"),
                primary, secondary, new Item.Properties()));
    }

    public static void prepareEntities() { prepareEntities(VANILLA_TYPES); }

    public static void prepareEntities(TypeFactory types) {
        if (entitiesPrepared) return;
        for (var entry : Catalog.SPECIES.entrySet()) {
            String key = entry.getKey();
            var dim = entry.getValue().getAsJsonObject("adult_dimensions");
            // Species without a width or height in adult_dimensions fall back to 0.45 blocks.
            float width = (float) Catalog.num(dim, "width", 0.45);
            float height = (float) Catalog.num(dim, "height", 0.45);
            PETS.put(key, types.create(MOD_ID + ":" + key,
                    (t, level) -> new RodentEntity(t, level, key),
                    MobCategory.CREATURE, width, height, 8, 2));
        }
        PLAY_BALL = types.create(MOD_ID + ":play_ball_actor", PlayBallEntity::new,
                MobCategory.MISC, 0.85f, 0.85f, 8, 2);
        entitiesPrepared = true;
    }

    public static void prepareBlocks() {
        if (blocksPrepared) return;
        for (String key : Catalog.STATIONS.keySet())
            STATIONS.put(key, new StationBlock(key));
        // A plain block rather than a StationBlock, but it still sits in STATIONS, so it gets a
        // BlockItem and is among the station entity's valid blocks.
        STATIONS.put("pet_cannon", new Block(BlockBehaviour.Properties.of().strength(0.6f).noOcclusion()));
        blocksPrepared = true;
    }

    public static void prepareBlockEntities() {
        if (blockEntitiesPrepared) return;
        if (!blocksPrepared) throw new IllegalStateException("Station blocks must be registered before their block entity type");
        STATION_ENTITY = BlockEntityType.Builder.of(StationBlockEntity::new,
                STATIONS.values().toArray(Block[]::new)).build(null);
        blockEntitiesPrepared = true;
    }

    public static void prepareItems(EggFactory eggs) {
        if (itemsPrepared) return;
        if (!blocksPrepared) throw new IllegalStateException("Station blocks must be registered before their items");
        STATIONS.forEach((k, b) -> ITEMS.put(k, new BlockItem(b, new Item.Properties())));
        for (String hat : Catalog.HATS.keySet())
            ITEMS.put(hat, new Item(new Item.Properties().stacksTo(1)));
        ITEMS.put("hat_brush", new Item(new Item.Properties().stacksTo(1)));
        for (String tool : List.of("companion_book", "companion_whistle", "carry_basket",
                "companion_treat", "bonding_tag", "companion_lens"))
            ITEMS.put(tool, new CompanionItem(tool));
        Catalog.SPECIES.keySet().forEach(species -> {
            var colours = Catalog.strings(Catalog.species(species), "egg_colors");
            // Colours are hex strings with an optional leading '#'. For example, "#C08D51" parses
            // to 0xC08D51. A missing first or second colour uses the default shown, and a
            // malformed string throws NumberFormatException.
            int primary = colours.size() > 0
                    ? Integer.parseInt(colours.get(0).replace("#", ""), 16) : 0xC08D51;
            int secondary = colours.size() > 1
                    ? Integer.parseInt(colours.get(1).replace("#", ""), 16) : 0xF5E5BD;
            // The egg gets a supplier rather than the type itself, so the factory decides when to
            // look up PETS.
            ITEMS.put(species + "_spawn_egg", eggs.create(() -> PETS.get(species), primary, secondary));
        });
        // Throws if any item key is missing from or unknown to the creative catalog. itemsPrepared
        // then stays false.
        CreativeCatalog.validate(ITEMS.keySet());
        itemsPrepared = true;
    }

    public static String itemKey(Item item) {
        // This is a linear scan comparing by identity. An item not made here gives the empty
        // string.
        for (var e : ITEMS.entrySet()) if (e.getValue() == item) return e.getKey();
        return "";
    }

    private CalsaRoContent() {}
}
