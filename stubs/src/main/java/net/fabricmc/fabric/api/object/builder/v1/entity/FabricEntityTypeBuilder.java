/* Stand-in for the Fabric API (part of the host loader, not rebuilt): only the members this mod calls. */
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class FabricEntityTypeBuilder<T extends Entity> {
    private final MobCategory category; private final EntityType.EntityFactory<T> factory;
    private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f); private int range = 5, rate = 3;
    private FabricEntityTypeBuilder(MobCategory category, EntityType.EntityFactory<T> factory) { this.category = category; this.factory = factory; }
    public static <T extends Entity> FabricEntityTypeBuilder<T> create(MobCategory category, EntityType.EntityFactory<T> factory) { return new FabricEntityTypeBuilder<>(category, factory); }
    public FabricEntityTypeBuilder<T> dimensions(EntityDimensions value) { dimensions = value; return this; }
    public FabricEntityTypeBuilder<T> trackRangeChunks(int value) { range = value; return this; }
    public FabricEntityTypeBuilder<T> trackedUpdateRate(int value) { rate = value; return this; }
    public EntityType<T> build() { return new EntityType<>(factory, category, dimensions, range, rate); }
}
