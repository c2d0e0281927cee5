/*
 * Renders the play ball through the shared station drawing code and feeds it the horizontal
 * distance each ball has travelled on screen. The distance is kept per ball from frame to frame in
 * a weak map, so entries vanish with their ball.
 */
package com.calsaro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calsaro.Catalog;
import com.calsaro.world.PlayBallEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class PlayBallRenderer extends EntityRenderer<PlayBallEntity> {
  /**
   * Last rendered horizontal position and the distance summed so far; initialized is false until
   * the first frame.
   */
  private static final class Travel { double x, z, distance; boolean initialized; }

  private final Map<PlayBallEntity, Travel> travel = new WeakHashMap<>();

  public PlayBallRenderer(EntityRendererProvider.Context context) {
    super(context);
    shadowRadius = 0.4F;
  }

  @Override
  public ResourceLocation getTextureLocation(PlayBallEntity ball) {
    return BedrockResources.location(Catalog.station("play_ball").get("texture").getAsString());
  }

  @Override
  public void render(PlayBallEntity ball, float yaw, float partial, PoseStack matrices, MultiBufferSource buffers, int light) {
    Travel path = travel.computeIfAbsent(ball, key -> new Travel());
    double x = Mth.lerp(partial, ball.xo, ball.getX()), z = Mth.lerp(partial, ball.zo, ball.getZ());
    if (path.initialized) {
      // Horizontal distance moved since the last rendered frame.
      double step = Math.hypot(x - path.x, z - path.z);
      // Steps of one block or more are not counted, so a teleport or respawn does not suddenly
      // spin the ball; a 0.3 step adds 0.3.
      if (step < 1) path.distance += step;
    }
    // The position is stored even after a skipped step, so counting starts again from the new
    // place.
    path.x = x; path.z = z; path.initialized = true;
    matrices.pushPose();
    matrices.mulPose(Axis.YP.rotationDegrees(180 - yaw));
    StationRenderer.draw("play_ball", ball.getTheme(), 0, true, ball.getTimeTicks() + partial, path.distance, matrices, buffers, light);
    matrices.popPose();
    super.render(ball, yaw, partial, matrices, buffers, light);
  }
}
