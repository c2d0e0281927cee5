/* Stand-in for the Fabric API (part of the host loader, not rebuilt): only the members this mod calls. */
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public final class FabricDefaultAttributeRegistry {
    public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (DefaultAttributes.SUPPLIERS.putIfAbsent(type, supplier) != null) throw new IllegalStateException("Duplicate default attributes for " + type);
    }
}
