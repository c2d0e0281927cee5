/*
 * Renders a pet rodent with a Bedrock-style animator kept per entity, along with its action poses,
 * hat and particle effects. Each frame it builds a State if needed, rebuilding it when the
 * resource generation changes. It fills the Molang context with queries and properties, chooses an
 * action clip (station, airborne toy or companion action, the last taking precedence), and mixes
 * it into the animator's pose. Then it draws the body and hat under the body rotation and scale
 * and hands the same pose to the particle effects. Finally it draws the overhead display.
 */
package com.calsaro.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calsaro.Catalog;
import com.calsaro.client.animation.ActionPoseMixer;
import com.calsaro.client.animation.BedrockAnimator;
import com.calsaro.client.animation.MolangContext;
import com.calsaro.client.model.Pose;
import com.calsaro.entity.RodentEntity;
import com.calsaro.world.PlayBallEntity;
import com.calsaro.world.StationBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class RodentRenderer extends EntityRenderer<RodentEntity> {
  /**
   * Animation state for one pet; lastAge is -1 until the first frame, so the first dt is 0.
   */
  private static final class State {
    BedrockAnimator animator;
    double lastAge = -1, visualSpeed;
    Pose pose = new Pose();
    int generation;
    final ActionPoseMixer actions = new ActionPoseMixer();
    final PerformanceVfx vfx = new PerformanceVfx();

    State(RodentEntity pet) {
      // Animator seeded from the pet's UUID bits so each pet animates a little differently.
      animator = BedrockResources.definition(pet.species()).create(pet.getUUID().getLeastSignificantBits());
      generation = BedrockResources.generation();
    }
  }
  /**
   * Weak keys drop a pet's state once the entity is no longer referenced.
   */
  private final Map<RodentEntity, State> states = new WeakHashMap<>();
  public RodentRenderer(EntityRendererProvider.Context context) { super(context); shadowRadius = 0.22F; }
  @Override
  protected boolean shouldShowName(RodentEntity pet) {
    return false;
  }
  @Override
  public ResourceLocation getTextureLocation(RodentEntity pet) {
    JsonArray variants = Catalog.species(pet.species()).getAsJsonArray("variants");
    // floorMod wraps any variant into range: with 3 variants, 5 gives 2 and -1 gives 2.
    return BedrockResources.location(variants.get(Math.floorMod(pet.variant(), variants.size())).getAsJsonObject().get("texture").getAsString());
  }
  @Override
  public void render(RodentEntity pet, float yaw, float partial, PoseStack matrices, MultiBufferSource buffers, int light) {
    if (pet.isInvisible()) return;
    State state = states.computeIfAbsent(pet, State::new);
    // State made for older resources is replaced so animator and effects use the reloaded data.
    if (state.generation != BedrockResources.generation()) states.put(pet, state = new State(pet));
    // Seconds since the entity appeared; dt is limited to 0 to 0.1 so a stall does not make the
    // animation jump.
    double age = (pet.tickCount + partial) / 20.0, dt = state.lastAge < 0 ? 0 : Math.max(0, Math.min(0.1, age - state.lastAge));
    float bodyYaw = Mth.rotLerp(partial, pet.yBodyRotO, pet.yBodyRot);
    MolangContext c = state.animator.context();
    // Riding target name: player, play ball, an occupied station, or empty.
    c.riding(pet.getVehicle() instanceof Player ? "minecraft:player" : pet.getVehicle() instanceof PlayBallEntity ? "rm:play_ball_actor" : (pet.stationPos() != null && !pet.stationMode().equals("seeking")) ? "rm:accessory_actor" : "");
    // Horizontal speed in blocks per second from the last tick's movement.
    double speed = Math.hypot(pet.getX()-pet.xo, pet.getZ()-pet.zo)*20;
    // Speeds below 0.025 snap directly, above 8 count as a teleport and become 0, and other speeds
    // ease toward the target; at dt 0.05 one frame covers 1 - e^-1.2 ≈ 70% of the gap.
    if (state.lastAge < 0 || speed < 0.025 || speed > 8.0) state.visualSpeed = speed > 8 ? 0 : speed;
    else state.visualSpeed += (speed - state.visualSpeed) * (1 - Math.exp(-24 * dt));
    speed=state.visualSpeed;
    c.query("life_time",age).query("delta_time",dt).query("time_stamp",pet.level().getGameTime())
     .query("ground_speed",speed).query("vertical_speed",pet.getDeltaMovement().y*20)
     .query("distance_from_camera",Math.sqrt(entityRenderDispatcher.distanceToSqr(pet)))
     .query("modified_move_speed",speed).query("modified_distance_moved",Mth.lerp(partial,pet.walkDistO,pet.walkDist))
     .query("target_x_rotation",Mth.lerp(partial,pet.xRotO,pet.getXRot()))
     .query("target_y_rotation",Mth.wrapDegrees(Mth.rotLerp(partial,pet.yHeadRotO,pet.yHeadRot)-bodyYaw))
     .query("is_baby",pet.isBaby()?1.0:0.0).query("is_sitting",pet.isOrderedToSit()?1.0:0.0)
     .query("is_riding",pet.isPassenger()||(pet.stationPos()!=null&&!pet.stationMode().equals("seeking"))?1.0:0.0)
     .query("is_on_ground",pet.onGround()?1.0:0.0).query("is_in_water",pet.isInWater()?1.0:0.0).query("is_in_lava",pet.isInLava()?1.0:0.0)
     .query("variant",pet.variant()).property("rm:activity",pet.activity()).property("rm:cheek_level",pet.pouchLevel())
     .property("rm:chewing",pet.isChewing()?1.0:0.0).property("rm:toy_airborne",pet.toyAirborne()?1.0:0.0);
    c.property("rm:shoulder", pet.getVehicle() instanceof Player ? 1.0 : 0.0).property("rm:companion_action", pet.getVehicle() instanceof Player ? 8.0 : 0.0)
     .property("rm:ordered_stay", pet.isOrderedToSit() ? 1.0 : 0.0).property("rm:need_alert", pet.needAlert()).property("rm:wheel_running", pet.stationMode().equals("wheel") ? 1.0 : 0.0);
    Pose action = null, cheeks = null, look = null; String actionKey="";double actionSeconds=0;
    // A second render at the same age, such as another pass, neither steps the animator nor
    // advances the mixer.
    boolean newFrame = age != state.lastAge;
    if (newFrame) state.pose = state.animator.step();
    // A pet at a station it is using plays that station's clip for its species, and the body turns
    // with the entity yaw instead of the body yaw.
    if (pet.stationPos()!=null&&!pet.stationMode().equals("seeking")&&!pet.stationMode().equals("prepared")&&pet.level().getBlockEntity(pet.stationPos()) instanceof StationBlockEntity station) {
      String prefix = Catalog.str(Catalog.station(station.getKey()),"animationPrefix",""); actionKey=prefix+pet.species(); actionSeconds=(pet.stationTime()+partial)/20.0; action=BedrockResources.clip(actionKey,actionSeconds,c); bodyYaw=Mth.rotLerp(partial,pet.yRotO,pet.getYRot());
    } else if (pet.toyAirborne()&&(pet.stationMode().equals("launch")||pet.stationMode().equals("bounce"))) {
      String prefix = pet.stationMode().equals("launch") ? "animation.rm.accessory_airborne_launch." : "animation.rm.accessory_airborne.";
      actionKey=prefix+pet.species(); actionSeconds=(pet.stationTime()+partial)/20.0; action=BedrockResources.clip(actionKey,actionSeconds,c); bodyYaw=Mth.rotLerp(partial,pet.yRotO,pet.getYRot());
    }
    // A companion action replaces any station or airborne clip chosen above; groom and meal map to
    // their own clip names.
    if (!pet.companionAction().isEmpty()) { actionKey="animation.rm."+pet.species()+"."+(pet.companionAction().equals("groom")?"groom":pet.companionAction().equals("meal")?"nibble":"companion."+pet.companionAction()); actionSeconds=(pet.companionTime()+partial)/20.0; action=BedrockResources.clip(actionKey,actionSeconds,c); }
    // Hamsters always layer a cheek clip, and companion actions add a look clip.
    if(pet.isHamster()) cheeks=BedrockResources.clip("animation.rm."+pet.species()+".cheek_food",age,c); if(actionKey.contains(".companion.")) look=BedrockResources.clip("animation.rm."+pet.species()+".look",age,c);
    // dt is 0 on repeated frames so blends do not advance twice.
    Pose pose=state.actions.step(actionKey,state.pose,action,state.animator.detail("blink"),cheeks,look,newFrame?dt:0); state.lastAge=age;
    matrices.pushPose(); matrices.mulPose(Axis.YP.rotationDegrees(180-bodyYaw));
    // Species scale for baby or adult, defaulting to 1.
    float scale=(float)Catalog.num(Catalog.species(pet.species()),pet.isBaby()?"baby_scale":"adult_scale",1.0); matrices.scale(scale,scale,scale);
    JsonObject species=Catalog.species(pet.species());
    MeshDraw.draw(BedrockResources.model(Catalog.str(species,"geometry","")),pose,b->true,getTextureLocation(pet),matrices,buffers,light,false);
    // Headwear geometry is drawn with every bone except those starting with "hat_", apart from the
    // selected hat's own bone.
    if(pet.hasHat()&&species.has("headwear_geometry")&&Catalog.HATS.containsKey(pet.hatKey())){JsonObject hat=Catalog.HATS.get(pet.hatKey());String bone=hat.get("bone").getAsString();MeshDraw.draw(BedrockResources.model(species.get("headwear_geometry").getAsString()),pose,b->!b.startsWith("hat_")||b.equals(bone),BedrockResources.location(hat.get("texture").getAsString()),matrices,buffers,light,false);}
    // Pose is popped before effects, since particles carry world positions and get scale and yaw
    // from the update call.
    matrices.popPose();
    // Event clocks come from the animator when no action runs, otherwise from the single action
    // clip at its current time.
    state.vfx.update(pet,BedrockResources.model(Catalog.str(species,"geometry","")),pose,actionKey.isEmpty()?state.animator.clocks():Map.of(actionKey,actionSeconds),partial,bodyYaw,scale);
    state.vfx.draw(pet,partial,matrices,buffers,light);
    CompanionOverhead.draw(pet,matrices,buffers,light);super.render(pet,yaw,partial,matrices,buffers,light);
  }
}
