/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A kind of entity: its factory, category and size, with the tracking values it was built with. */
public class EntityType<T extends Entity> {
    @FunctionalInterface public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }
    /**
     * Every vanilla type here gets tracking range 8 and update interval 3, while Minecraft sets
     * these per type (a player is tracked 32 blocks away and updated every 2 ticks).
     */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = vanilla("player", null, MobCategory.MISC, 0.6f, 1.8f);
    /**
     * The item type has a null factory here, so create throws a NullPointerException, while
     * Minecraft's item type builds an ItemEntity.
     */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = vanilla("item", null, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<net.minecraft.world.entity.animal.Cat> CAT = vanilla("cat", net.minecraft.world.entity.animal.Cat::new, MobCategory.CREATURE, 0.6f, 0.7f);
    public static final EntityType<net.minecraft.world.entity.animal.Fox> FOX = vanilla("fox", net.minecraft.world.entity.animal.Fox::new, MobCategory.CREATURE, 0.6f, 0.7f);
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> WOLF = vanilla("wolf", net.minecraft.world.entity.animal.Wolf::new, MobCategory.CREATURE, 0.6f, 0.85f);
    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category, float w, float h) {
        return net.minecraft.core.Registry.register(BuiltInRegistries.ENTITY_TYPE, net.minecraft.resources.ResourceLocation.withDefaultNamespace(id), new EntityType<>(factory, category, EntityDimensions.scalable(w, h), 8, 3));
    }
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange, updateInterval;
    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, int clientTrackingRange, int updateInterval) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.clientTrackingRange = clientTrackingRange; this.updateInterval = updateInterval;
    }
    public T create(Level level) { return factory.create(this, level); }
    /** Creates the entity at the cell's bottom centre, finalises a mob, names it from the stack and adds it. */
    public T spawn(ServerLevel level, ItemStack stack, Player player, BlockPos pos, MobSpawnType reason) {
        T e = create(level);
        if (e == null) return null;
        // Unlike Minecraft's spawn, this does not turn a mob's head and body to the random yaw.
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        if (e instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        // Only the custom name is taken from the stack, while Minecraft also applies the stack's
        // entity data.
        if (stack != null && stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)) e.setCustomName(stack.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME));
        level.addFreshEntity(e);
        return e;
    }
    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    public String getDescriptionId() { var id = BuiltInRegistries.ENTITY_TYPE.getKey(this); return "entity." + id.getNamespace() + "." + id.getPath(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);
        private int range = 5, interval = 3;
        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> sized(float width, float height) { dimensions = EntityDimensions.scalable(width, height); return this; }
        public Builder<T> clientTrackingRange(int value) { range = value; return this; }
        public Builder<T> updateInterval(int value) { interval = value; return this; }
        public EntityType<T> build(String id) { return new EntityType<>(factory, category, dimensions, range, interval); }
    }
}
