/*
 * Renders station block entities by posing a Bedrock model chosen from the station's catalog entry
 * and theme, then layering a shared mechanism clip with a per-key clip. render centres and turns
 * the model to the block's horizontal facing, picks an animation clock, and hands off to the
 * static draw, which other callers can also use with an explicit distance. For the pet carrier, a
 * per-entity door state records when the active flag last flipped, so the door clip restarts from
 * zero at each change. Door entries are held in a WeakHashMap, so they can be dropped once a block
 * entity is no longer strongly referenced.
 */
package com.calsaro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calsaro.Catalog;
import com.calsaro.client.animation.MolangContext;
import com.calsaro.world.StationBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class StationRenderer implements BlockEntityRenderer<StationBlockEntity> {
    /**
     * Last seen active flag and the game-time tick (with partial) at which that flag is taken to
     * have changed.
     */
    private static final class DoorState { boolean active; double changedAt; }
    private final Map<StationBlockEntity, DoorState> doors = new WeakHashMap<>();

    public StationRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(StationBlockEntity station, float partial, PoseStack matrices, MultiBufferSource buffers, int light, int overlay) {
        var key = station.getKey();
        // Because && binds tighter than ||, this skips unknown keys, and skips play_ball only
        // while it is deployed.
        if (!Catalog.STATIONS.containsKey(key) || key.equals("play_ball") && station.isDeployed()) return;
        var facing = station.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        matrices.pushPose();
        // Moving to the block centre first makes the following yaw spin the model about the
        // block's vertical axis instead of about its corner.
        matrices.translate(.5, 0, .5);
        // A facing whose toYRot is 0 gets 180 degrees, and one whose toYRot is 180 gets 0.
        matrices.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        // Default clock is the entity's own tick counter plus the partial tick, so motion is
        // smooth between ticks.
        float time = station.getAnimationTicks() + partial;
        if (key.equals("pet_carrier")) {
            // The carrier door animates from the moment its open/closed state last changed.
            double absolute = station.getLevel() == null ? 0.0 : station.getLevel().getGameTime() + partial;
            var state = doors.get(station);
            if (state == null) {
                state = new DoorState(); state.active = station.isActive();
                // The first sighting backdates the change. If active, the entity's time ticks
                // count as already elapsed (absolute 1000.5, timeTicks 30, partial 0.5 gives
                // changedAt 970 and time 30.5). If inactive, the open clip starts 100 ticks in.
                state.changedAt = absolute - (state.active ? station.getTimeTicks() + partial : 100.0F);
                doors.put(station, state);
            }
            // A flip of the flag resets changedAt to now, so the clip chosen in draw starts again
            // at time 0.
            if (state.active != station.isActive()) { state.active = station.isActive(); state.changedAt = absolute; }
            time = (float) Math.max(0, absolute - state.changedAt);
        }
        draw(key, station.getTheme(), station.getResource(), station.isActive(), time, matrices, buffers, light);
        matrices.popPose();
    }

    /**
     * Same as the full draw with a moved distance of 0.
     */
    public static void draw(String key, int themeIndex, int resource, boolean active, float ticks, PoseStack matrices, MultiBufferSource buffers, int light) {
        draw(key, themeIndex, resource, active, ticks, 0.0, matrices, buffers, light);
    }

    public static void draw(String key, int themeIndex, int resource, boolean active, float ticks, double distance, PoseStack matrices, MultiBufferSource buffers, int light) {
        // floorMod keeps any index in range, so -1 selects "ivory" and 9 selects "forest".
        String theme = new String[]{"lagoon", "forest", "berry", "sun", "red", "blue", "orange", "ivory"}[Math.floorMod(themeIndex, 8)];
        var spec = Catalog.station(key);
        var geos = spec.getAsJsonObject("geometry_by_theme");
        // An unknown theme falls back to the first geometry entry. An empty geometry_by_theme
        // object makes next() throw.
        String path = geos.has(theme) ? geos.get(theme).getAsString() : geos.entrySet().iterator().next().getValue().getAsString();
        var c = new MolangContext().property("rm:active", 0.0).property("rm:fill", resource)
                .query("life_time", ticks / 20.0).query("time_stamp", ticks).query("modified_distance_moved", distance);
        // The shared mechanisms clip is requested while rm:active is still 0. The real flag is set
        // only afterwards, for the per-key clips.
        var pose = BedrockResources.clip("animation.rm.playroom.mechanisms", ticks / 20.0, c);
        c.property("rm:active", active ? 1.0 : 0.0);
        // Keys without a mechanism map to an empty name, which the next line treats as no clip.
        String mechanism = switch (key) {
            case "exercise_wheel" -> "animation.rm.accessory_wheel.spin"; case "pet_cannon" -> "animation.rm.accessory_launch.barrel";
            case "trampoline" -> "animation.rm.accessory_bounce.mat"; case "seesaw" -> "animation.rm.accessory_balance.beam";
            case "play_ball" -> "animation.rm.accessory_ball.roll"; case "bell_mobile" -> "animation.rm.accessory_bell.pendants";
            default -> ""; };
        // Mechanism clips are added at full weight only while the station is active.
        if (!mechanism.isEmpty() && active) pose.add(BedrockResources.clip(mechanism, ticks / 20.0, c), 1.0);
        // The carrier always gets a door clip, close when active and open when not. Its ticks come
        // from render's time since the last flip.
        if (key.equals("pet_carrier"))
            pose.add(BedrockResources.clip("animation.rm.accessory_carrier." + (active ? "close" : "open"), ticks / 20.0, c), 1.0);
        // The bone filter accepts every bone, so the whole model is drawn.
        MeshDraw.draw(BedrockResources.model(path), pose, b -> true, BedrockResources.location(spec.get("texture").getAsString()),
                matrices, buffers, light, false);
    }

    /**
     * Returning true keeps the station drawn even when its block position is outside the view
     * frustum.
     */
    @Override public boolean shouldRenderOffScreen(StationBlockEntity blockEntity) { return true; }
    public int getViewDistance() { return 64; }
}
