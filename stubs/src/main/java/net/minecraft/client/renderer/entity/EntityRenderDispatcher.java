/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Finds the renderer registered for an entity's type and calls it at the entity's place relative to the camera. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Camera camera;
    public EntityRenderDispatcher(Map<EntityType<?>, EntityRendererProvider<?>> providers, Camera camera) { this.providers = providers; this.camera = camera; }
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getType(), type -> {
            EntityRendererProvider<?> provider = providers.get(type);
            return provider == null ? null : provider.create(new EntityRendererProvider.Context(this));
        });
    }
    public double distanceToSqr(Entity entity) { return camera.getPosition().distanceToSqr(entity.position()); }
    public Quaternionf cameraOrientation() { return camera.rotation(); }
    public <T extends Entity> void render(T entity, double x, double y, double z, float yaw, float partial, PoseStack matrices, MultiBufferSource buffers, int light) {
        EntityRenderer<? super T> renderer = getRenderer(entity);
        if (renderer == null) return;
        // Unlike Minecraft, whose dispatcher also applies the renderer's render offset and draws
        // the shadow, fire and hitboxes, this stub only translates and calls the renderer.
        matrices.pushPose();
        matrices.translate(x, y, z);
        renderer.render(entity, yaw, partial, matrices, buffers, light);
        matrices.popPose();
    }
}
