/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

/** Spawns its entity type on the clicked face, finalised as a spawn-egg spawn. Both the coloured and the colourless constructors exist. */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new LinkedHashMap<>();
    private final EntityType<?> defaultType;
    private final int backgroundColor, highlightColor;
    public SpawnEggItem(EntityType<? extends Mob> type, int background, int highlight, Properties properties) {
        super(properties); defaultType = type; backgroundColor = background; highlightColor = highlight; BY_ID.put(type, this);
    }
    public SpawnEggItem(EntityType<? extends Mob> type, Properties properties) { this(type, 0xFFFFFF, 0xFFFFFF, properties); }
    public static SpawnEggItem byId(EntityType<?> type) { return BY_ID.get(type); }
    /**
     * Ignores the stack here; Minecraft reads the type from the stack's entity data when it has
     * any.
     */
    public EntityType<?> getType(ItemStack stack) { return getDefaultType(); }
    protected EntityType<?> getDefaultType() { return defaultType; }
    public int getColor(int layer) { return layer == 0 ? backgroundColor : highlightColor; }
    /**
     * A clicked spawner here gets a mob beside it rather than Minecraft's change of spawned type.
     */
    @Override public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos pos = context.getLevel().getBlockState(context.getClickedPos()).getCollisionShape(level, context.getClickedPos()).isEmpty()
                ? context.getClickedPos() : context.getClickedPos().relative(context.getClickedFace());
        Entity e = getType(context.getItemInHand()).spawn(level, context.getItemInHand(), context.getPlayer(), pos, MobSpawnType.SPAWN_EGG);
        if (e != null) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
