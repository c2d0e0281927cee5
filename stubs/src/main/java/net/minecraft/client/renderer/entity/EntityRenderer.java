/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;
    protected EntityRenderer(EntityRendererProvider.Context context) { entityRenderDispatcher = context.getEntityRenderDispatcher(); }
    public abstract ResourceLocation getTextureLocation(T entity);
    protected boolean shouldShowName(T entity) { return entity.hasCustomName(); }
    /** The base draws nothing of its own (name tags and shadows are left to the renderer that is not rebuilt). */
    public void render(T entity, float yaw, float partial, PoseStack matrices, MultiBufferSource buffers, int light) {}
}
