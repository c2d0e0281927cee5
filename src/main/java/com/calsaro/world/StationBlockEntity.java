/*
 * Runs a station block that takes one RodentEntity at a time through a string phase machine and
 * saves that state so it survives reloads. A request first passes admission checks, then reserve()
 * starts a session. tickServer then moves the session through seeking, boarding and active, which
 * can branch into flight or ball, and ends with exiting and cooldown; each step waits on a
 * deadline set by phase(). The geometry checks supported, safePosition, airClear, playClear and
 * exit gate admission and are checked again while the pet is aboard, so release always looks for a
 * safe spot. Resource stations keep up to 4 portions, refilled through interact. The occupant,
 * session and ballId UUIDs tie the pet and any PlayBallEntity to one session. Loading sets
 * recoverAfterLoad, so the next tick winds down any session that was in progress.
 */
package com.calsaro.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calsaro.Catalog;
import com.calsaro.CalsaRoContent;
import com.calsaro.companion.CompanionAutonomy;
import com.calsaro.entity.RodentEntity;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class StationBlockEntity extends BlockEntity{
    /**
     * Stations in this set refuse a hamster wearing a hat, both at admission in accepts and on
     * every tick through the hatRace check.
     */
    private static final Set<String> NO_HATS = Set.of("pet_carrier","play_tunnel","play_ball","pet_cannon");
    /**
     * Keys of water stations: they count as resource stations and one refill sets them straight to
     * 4 portions.
     */
    private static final Set<String> WATER = Set.of("water_bottle","water_bowl");
    /**
     * One of the eight names accepted on load: idle, seeking, boarding, active, flight, ball,
     * exiting or cooldown; tickServer branches on it.
     */
    private String phase = "idle";
    /**
     * stationId is random per instance and saved as "Station"; occupant, session and ballId are
     * null whenever no session is running.
     */
    private UUID stationId = UUID.randomUUID(), occupant, session, ballId;
    /**
     * lastInteraction starts at -100, so the first refill or dye is never caught by the 5-tick
     * debounce in interact.
     */
    private long phaseStarted, animationStarted, deadline, cooldownUntil, lastInteraction = -100;
    /**
     * theme is clamped to 0..7 on load and resource to 0..4. care is -1 when the pet needed
     * nothing at request time; otherwise it holds the need category the pet was short of, clamped
     * to -1..4 on load.
     */
    private int theme = 7, resource, grounded, care = -1;
    private boolean directed, recovered, fired, portionCommitted, launched, recoverAfterLoad;
    /**
     * origin is the exit point chosen at reserve and is replaced by the departure point at launch;
     * lastSafe is the most recent verified standing spot, tried before the exit ring when the pet
     * is released.
     */
    private Vec3 origin, lastSafe;
    public boolean directed(){ return directed; }
    public boolean isManualToy(){ return getKey().equals("trampoline") || getKey().equals("play_ball"); }

    public StationBlockEntity(BlockPos pos, BlockState state){ super(CalsaRoContent.STATION_ENTITY,pos,state); }
    @Override
    public void setRemoved(){
        CompanionAutonomy.remove(this);
        super.setRemoved();
    }
    /**
     * Falls back to "pet_cannon" when the block is not a StationBlock, so tickServer then takes
     * the legacy branch and releases the pet.
     */
    public String getKey(){ return getBlockState().getBlock() instanceof StationBlock s ? s.getKey() : "pet_cannon"; }
    private JsonObject spec(){ return Catalog.station(getKey()); }
    public int getTheme(){ return theme; }
    public int getResource(){ return resource; }
    /**
     * Uses "animationMode" from the catalog spec, then "mode", then "rest".
     */
    public String getMode(){ return Catalog.str(spec(),"animationMode",Catalog.str(spec(),"mode","rest")); }
    public String getPhase(){ return phase; }
    public UUID getOccupantId(){ return occupant; }
    public UUID getSession(){ return session; }
    /** Manual toys remain in their prepared rest posture until interact launches them. */
    public boolean isActive(){ return phase.equals("active") && (!isManualToy()||fired) || phase.equals("flight") || phase.equals("ball"); }
    public boolean isDeployed(){ return ballId != null; }
    /**
     * Ticks since phaseStarted, floored at 0 so a phaseStarted ahead of now never yields negative
     * time; 0 when no level is set.
     */
    public float getTimeTicks(){ return level == null ? 0 : Math.max(0,level.getGameTime()-phaseStarted); }
    public float getAnimationTicks(){ return level == null ? 0 : Math.max(0,level.getGameTime()-animationStarted); }
    /** Animation time including the render partial tick. */
    public float getAnimationTicks(float partialTick){ return getAnimationTicks() + partialTick; }
    public float getYaw(){ return getBlockState().getValue(StationBlock.FACING).toYRot(); }
    public float getTimeTicks(float partialTick){ return getTimeTicks()+partialTick; }
    /**
     * Marks the entity dirty and, when isClientSide is false, sends a block update with the same old
     * and new state so the tag built by getUpdateTag reaches clients.
     */
    private void changed(){ setChanged(); if(level!=null&&!level.isClientSide) level.sendBlockUpdated(worldPosition,getBlockState(),getBlockState(),2); }
    /**
     * Resolves the occupant by UUID on a ServerLevel only; the result is null on other levels,
     * when there is no occupant, or when the entity found is not a RodentEntity.
     */
    private RodentEntity pet(){ return level instanceof ServerLevel s&&occupant!=null&&s.getEntity(occupant) instanceof RodentEntity r?r:null; }
    private PlayBallEntity ball(){ return level instanceof ServerLevel s&&ballId!=null&&s.getEntity(ballId) instanceof PlayBallEntity b?b:null; }
    /**
     * Needs a non-null level. Entering "active" also resets animationStarted, so re-entering
     * active through fire or the refill loop restarts the animation clock. A ticks value of 0
     * makes the deadline already due.
     */
    private void phase(String next,int ticks){ phase=next; phaseStarted=level.getGameTime(); if(next.equals("active"))animationStarted=phaseStarted; deadline=phaseStarted+ticks; changed(); }
    /**
     * The block below must be loaded, pass Block.isShapeFullBlock on its collision shape, hold no fluid
     * and not count as a hazard.
     */
    private boolean supported(){ BlockPos under=worldPosition.below(); return level.isLoaded(under)&&Block.isShapeFullBlock(level.getBlockState(under).getCollisionShape(level,under))&&level.getFluidState(under).isEmpty()&&!hazard(under); }
    /**
     * Species must appear in the spec's "species" list. Hatted hamsters fail on NO_HATS stations.
     * The seed bowl only takes hamsters that need category 1 or have fewer than 48 portions.
     */
    private boolean accepts(RodentEntity pet){ return Catalog.strings(spec(),"species").contains(pet.species())&&(!NO_HATS.contains(getKey())||!pet.isHamster()||!pet.hasHat())&&(!getKey().equals("seed_bowl")||pet.isHamster()&&(pet.life().needs(1)||pet.life().portions()<48)); }

    /**
     * A cell is a hazard if it holds any fluid or is one of the nine block types listed.
     */
    private boolean hazard(BlockPos pos){
        BlockState state=level.getBlockState(pos);
        return !level.getFluidState(pos).isEmpty()||state.is(Blocks.FIRE)||state.is(Blocks.SOUL_FIRE)
            ||state.is(Blocks.CACTUS)||state.is(Blocks.MAGMA_BLOCK)||state.is(Blocks.CAMPFIRE)
            ||state.is(Blocks.SOUL_CAMPFIRE)||state.is(Blocks.SWEET_BERRY_BUSH)||state.is(Blocks.POWDER_SNOW)
            ||state.is(Blocks.NETHER_PORTAL);
    }

    public boolean safePosition(RodentEntity pet, Vec3 pos){
        // The pet's box moved to pos needs solid, hazard-free ground and cells, no collisions,
        // and no overlap with this station's own shape.
        AABB box=pet.getBoundingBox().move(pos.subtract(pet.position())).inflate(1.0E-3D);
        // Covers every block column under the box footprint; for example, a box from x 3.2 to 4.1
        // checks columns 3 and 4.
        int minX=(int)Math.floor(box.minX),maxX=(int)Math.floor(box.maxX),minZ=(int)Math.floor(box.minZ),maxZ=(int)Math.floor(box.maxZ);
        for(int x=minX;x<=maxX;x++)for(int z=minZ;z<=maxZ;z++){
            // The floor is sampled 0.05 below pos, so a pet standing on top of a block tests that
            // block rather than the air it stands in.
            BlockPos floor=BlockPos.containing(x,pos.y-.05D,z);
            if(!level.isLoaded(floor)||!Block.isShapeFullBlock(level.getBlockState(floor).getCollisionShape(level,floor))||hazard(floor)) return false;
            // Every cell from the box bottom to its top, in each column, must be loaded and
            // hazard-free.
            for(int y=(int)Math.floor(box.minY);y<=(int)Math.floor(box.maxY);y++){ BlockPos occupied=new BlockPos(x,y,z); if(!level.isLoaded(occupied)||hazard(occupied)) return false; }
        }
        // Rejects the position if the pet's own box (without the widening, which would dip into the floor) collides with anything.
        if(!level.noCollision(pet,box.deflate(1.0E-3D))) return false;
        // The station's own shape is shifted to its block position, so a spot overlapping the
        // station itself is refused.
        for(AABB blockBox:getBlockState().getCollisionShape(level,worldPosition).toAabbs()) if(blockBox.move(worldPosition).intersects(box)) return false;
        return true;
    }

    /**
     * The pet's box at pos, slightly widened, must touch no unloaded or hazardous cell and no
     * collision shape nearby other than this station's.
     */
    private boolean airClear(RodentEntity pet,Vec3 pos){
        // Widened 0.12 on each horizontal side only, leaving a margin around the pet.
        AABB box=pet.getBoundingBox().move(pos.subtract(pet.position())).inflate(.12D,0,.12D);
        for(BlockPos p:BlockPos.betweenClosed(BlockPos.containing(box.minX,box.minY,box.minZ),BlockPos.containing(box.maxX,box.maxY,box.maxZ)))
            if(!level.isLoaded(p)||hazard(p)) return false;
        // Collision shapes are scanned within one extra block around the box, skipping the
        // station's own cell, so the seat may overlap the station shape that safePosition refuses.
        for(BlockPos p:BlockPos.betweenClosed(BlockPos.containing(box.minX-1,box.minY-1,box.minZ-1),BlockPos.containing(box.maxX+1,box.maxY+1,box.maxZ+1))){
            if(p.equals(worldPosition)) continue;
            VoxelShape shape=level.getBlockState(p).getCollisionShape(level,p);
            for(AABB b:shape.toAabbs()) if(b.move(p).intersects(box)) return false;
        }
        return true;
    }

    /**
     * Turns station-relative offsets (x to the side, z forward) into world coordinates around the
     * block centre using the facing yaw. With getYaw 180 the angle is 0, so local(0,0,1.25) is the
     * centre plus 1.25 on z; with getYaw 0 it is the centre minus 1.25 on z.
     */
    private Vec3 local(double x,double y,double z){
        double yaw=Math.toRadians(180.0f-getYaw()),cos=Math.cos(yaw),sin=Math.sin(yaw);
        return new Vec3(worldPosition.getX()+.5+x*cos+z*sin,worldPosition.getY()+y,worldPosition.getZ()+.5-x*sin+z*cos);
    }

    private Vec3 seat(){
        // Uses the spec's three-number "seat" array as local x, y, z; without one the seat sits
        // 0.1 above the block centre.
        JsonArray s=spec().getAsJsonArray("seat"); if(s==null) return local(0,.1,0);
        return local(s.get(0).getAsDouble(),s.get(1).getAsDouble(),s.get(2).getAsDouble());
    }

    /**
     * Tries 3 radii × 6 directions × 3 heights, 54 candidates in all, nearest ring first and
     * straight ahead first; the first safePosition hit wins, and null means no candidate passed.
     */
    private Vec3 exit(RodentEntity pet){
        for(double radius:new double[]{1.25,2.25,3.25}) for(double yaw:new double[]{0,Math.PI/2,-Math.PI/2,Math.PI,Math.PI/4,-Math.PI/4})
            for(int y:new int[]{0,1,-1}){ Vec3 p=local(-Math.sin(yaw)*radius,y,Math.cos(yaw)*radius); if(safePosition(pet,p)) return p; }
        return null;
    }

    private boolean playClear(RodentEntity pet){
        // The ball needs a safe standing spot 1.25 ahead of the station.
        if(getKey().equals("play_ball")) return safePosition(pet,local(0,0,1.25));
        if(!Set.of("pet_cannon","trampoline").contains(getKey())) return true;
        // The cannon checks a lane 5 blocks behind the station (negative z), the trampoline 1
        // block ahead; every other station has no play area.
        int length=getKey().equals("pet_cannon")?5:1,direction=getKey().equals("pet_cannon")?-1:1;
        // Samples the lane every 0.5, giving 11 steps for the cannon and 3 for the trampoline;
        // each step tests 8 air samples at heights 0.1 to 3.6.
        for(double z=0;z<=length;z+=.5){
            for(double y=.1;y<=3.8;y+=.5) if(!airClear(pet,local(0,y,z*direction))) return false;
            // Ground is only required from 1 block out, so the first samples may hang over the
            // station itself.
            if(z>=1&&!safePosition(pet,local(0,0,z*direction))) return false;
        }
        return true;
    }

    public boolean acceptsSpecies(RodentEntity pet){ return accepts(pet); }
    private boolean resourceStation(){ return WATER.contains(getKey()) || getKey().equals("seed_bowl"); }

    /**
     * Does nothing without an entry point. When isDone reports true it first calls stop,
     * then starts a new path to the entry block at speed 1.2 for care categories 0 and 1, else
     * 1.0.
     */
    private void approach(RodentEntity pet){
        Vec3 target=entryPoint(pet);
        if(target==null) return;
        if(pet.getNavigation().isDone()) pet.getNavigation().stop();
        pet.getNavigation().moveTo(pet.getNavigation().createPath(BlockPos.containing(target),0),care==0||care==1?1.2:1.0);
    }

    private Vec3 entryPoint(RodentEntity pet){
        // Tries four distances straight ahead, nearest first, each snapped through the block
        // holding local(0,0,z); the first safe one is the entrance.
        for(double z:new double[]{.85,1.05,1.25,2.05}){
            Vec3 p=Vec3.atBottomCenterOf(BlockPos.containing(local(0,0,z)));
            if(safePosition(pet,p)) return p;
        }
        return null;
    }

    public boolean readyFor(RodentEntity pet){
        // The cannon never accepts new pets.
        if(getKey().equals("pet_cannon"))return false;
        // Needs support, an accepted pet and a portion for resource stations. The phase must be
        // idle, or cooldown when the pet needs this station's category or cooldownUntil has
        // passed.
        return supported()&&accepts(pet)&&(!resourceStation()||resource>0)&&(phase.equals("idle")||phase.equals("cooldown")&&(pet.life().needs(pet.life().category(getKey()))||level.getGameTime()>=cooldownUntil));
    }

    public boolean request(RodentEntity pet,boolean manual){
        String reason=admissionFailure(pet,manual);
        if(!reason.isEmpty())
        {
            // Rejection reasons are only printed when the calsaro.gametest system property is
            // true.
            if(Boolean.getBoolean("calsaro.gametest")) System.out.println("STATION_REJECT "+getKey()+" "+reason+" pet="+pet.position());
            return false;
        }
        // care keeps the station's category only when the pet needs it; recovered and fired are
        // cleared before reserve starts the session.
        directed=manual; care=pet.life().needs(pet.life().category(getKey()))?pet.life().category(getKey()):-1; recovered=false; fired=false; reserve(pet); return true;
    }

    /** Empty means admissible; otherwise this is the first reason to fail. */
    public String admissionFailure(RodentEntity pet,boolean manual)
    {
        // Checks run in order and the first failure is returned, so the cheap state checks come
        // before the geometry and the path search.
        if(!readyFor(pet))return "not ready: "+phase;
        if(!pet.canUseStation())return "pet unavailable";
        if(isManualToy()&&!manual)return "manual activation required";
        // A squared distance above 64 means the pet is more than 8 blocks from the station centre.
        if(pet.distanceToSqr(Vec3.atCenterOf(worldPosition))>64)return "too distant";
        if(exit(pet)==null)return "no safe exit";
        if(!airClear(pet,seat()))return "seat obstructed";
        if(!playClear(pet))return "play area obstructed";
        Vec3 entry=entryPoint(pet);
        if(entry==null)return "no entrance";
        // A path to the entry must exist and pass canReach; otherwise the reason names the entry
        // tried.
        Path path=pet.getNavigation().createPath(BlockPos.containing(entry),0);
        return path!=null&&path.canReach()?"":"no reachable path to "+entry;
    }
    /** Compact admission report. */
    public String diagnostic(RodentEntity pet){
        // Joins key, phase, care, pet position, entry point, the isDone result and the pet's
        // need values into one line.
        return getKey()+" phase="+phase+" care="+care+" pet="+pet.position()+" entry="+entryPoint(pet)+" navDone="+pet.getNavigation().isDone()+" values="+Arrays.toString(pet.life().values());
    }
    /**
     * Only undirected sessions outside flight and ball are cut short; directed sessions and
     * airborne or rolling pets are left alone.
     */
    public void interruptForCare(){ if(!directed && !phase.equals("flight") && !phase.equals("ball")){ phase("exiting",0); RodentEntity p=pet(); if(p!=null) tryExit(p); } }

    private void reserve(RodentEntity pet){
        // A fresh session UUID makes a ball from an earlier session fail matches; origin and
        // lastSafe both start at the exit point found now, which may be null.
        occupant=pet.getUUID(); session=UUID.randomUUID(); portionCommitted=false; launched=false; ballId=null; origin=exit(pet); lastSafe=origin;
        // The pet is claimed with mode "seeking" and has 200 ticks to reach the entrance before
        // finish ends the session.
        pet.setStation(worldPosition,"seeking",(int)level.getGameTime()); approach(pet); phase("seeking",200);
    }

    private void scan(){
        if(!supported()||resourceStation()&&resource==0) return;
        var pets=level.getEntitiesOfClass(RodentEntity.class,new AABB(worldPosition).inflate(6.0),candidate->candidate.canUseStation()
            &&candidate.hurtTime==0&&candidate.stationCooldownUntil()<=level.getGameTime()&&accepts(candidate)&&candidate.life().stationWanted(getKey(),worldPosition));
        pets.sort(Comparator.comparingDouble(candidate->candidate.distanceToSqr(Vec3.atCenterOf(worldPosition))));
        for(RodentEntity pet:pets.stream().limit(12).toList())
            if(pet.distanceToSqr(local(0,0,0))>36||exit(pet)==null||!airClear(pet,seat())||!playClear(pet)) continue;
            else{ reserve(pet); return; }
    }

    /**
     * Static ticker adapter; all the work happens in the instance's tickServer.
     */
    public static void serverTick(Level level,BlockPos pos,BlockState state,StationBlockEntity be){ be.tickServer(); }
    private void tickServer(){
        if(getKey().equals("pet_cannon")){
            // Legacy cannon: release a pet still claimed here and stop ticking.
            RodentEntity legacy=pet(); if(legacy!=null&&worldPosition.equals(legacy.stationPos())) legacy.setStation(null,"",0);
            level.removeBlockEntity(worldPosition); return;
        }
        // Registered on every tick, which keeps the station in CompanionAutonomy after a reload.
        CompanionAutonomy.register(this);
        long now=level.getGameTime();
        // The first tick after a load winds down any running session: a rolling ball is stopped
        // and the phase becomes exiting. A saved cooldown is capped at 600 ticks from now; for
        // example, a saved cooldownUntil of now+5000 becomes now+600.
        if(recoverAfterLoad){
            recoverAfterLoad=false;
            if(!phase.equals("idle")&&!phase.equals("cooldown")){
                if(phase.equals("ball")){ PlayBallEntity b=ball(); if(b!=null) b.stopRolling(); }
                phase("exiting",0);
            }else if(phase.equals("cooldown")){ cooldownUntil=Math.min(cooldownUntil,now+600L); deadline=cooldownUntil; changed(); }
        }
        // Cooldown and idle stop here, so nothing below runs without a session.
        if(phase.equals("cooldown")){ if(now>=cooldownUntil) phase("idle",0); return; }
        if(phase.equals("idle")) return;
        // An occupant that can't be resolved leaves the phase untouched until it can be resolved
        // again.
        RodentEntity pet=pet(); if(pet==null) return;
        // When isAlive reports false the session ends through finish(null), which changes nothing
        // on the pet.
        if(!pet.isAlive()){ finish(null); return; }
        if(hasForeignClaim(pet)){ finish(null); return; }
        // Exiting retries tryExit every 20 ticks until it finds a spot; a failed try keeps the
        // phase as exiting.
        if(phase.equals("exiting")){ if(now%20==0) tryExit(pet); return; }
        boolean hatRace=NO_HATS.contains(getKey())&&pet.isHamster()&&pet.hasHat();
        // portionCommitted skips the accepts check, so a seed-bowl pet that has just eaten and no
        // longer qualifies is not thrown out mid-session.
        if(!supported()||!pet.isTame()||pet.isOrderedToSit()||pet.hurtTime>0||hatRace||!(portionCommitted||accepts(pet))){ phase("exiting",0); return; }
        if(phase.equals("flight")){ flight(pet); return; }
        if(phase.equals("ball")){ roll(pet); return; }
        // Seeking, boarding and active need the pet's claim to point at this station and isPassenger
        // to be false.
        if(pet.stationPos()==null||!pet.stationPos().equals(worldPosition)||pet.isPassenger()){ phase("exiting",0); return; }

        if(phase.equals("seeking")){
            if(now>=deadline){ finish(pet); return; }
            Vec3 entry=entryPoint(pet); if(entry==null){ phase("exiting",0); return; }
            // Arrival tolerance on x and z: half the width for pets wider than 0.75, else 0.75
            // minus half the width. For width 0.5 it is 0.5; for width 1.0 it is also 0.5.
            double required=pet.getBbWidth()>.75?pet.getBbWidth()/2:.75-pet.getBbWidth()/2;
            // The pet must also be within 0.25 vertically and have finished navigating before
            // boarding begins with a 40-tick window.
            if(Math.abs(pet.getX()-entry.x)<=required+1.0E-3D&&Math.abs(pet.getZ()-entry.z)<=required+1.0E-3D&&Math.abs(pet.getY()-entry.y)<.25&&pet.getNavigation().isDone()) phase("boarding",40);
            else if(now%10==0) approach(pet);
        } else if(phase.equals("boarding")){
            // Seat, exit and play lane are checked again, because blocks may have changed since
            // admission.
            if(now>=deadline||!airClear(pet,seat())||exit(pet)==null||!playClear(pet)){ phase("exiting",0); return; }
            pet.getNavigation().stop();
            Vec3 seat=seat(); pet.moveTo(seat.x,seat.y,seat.z,getYaw(),0); pet.setDeltaMovement(Vec3.ZERO);
            // An unfired manual toy waits 600 ticks in "prepared". Care categories 2 and up stay
            // 1200 ticks; others use the spec's durationTicks, default 200.
            pet.setStation(worldPosition,isManualToy()?"prepared":getMode(),(int)level.getGameTime()); phase("active",isManualToy()?600:care>=2?1200:(int)Catalog.num(spec(),"durationTicks",200));
        } else if(phase.equals("active")){
            if(!airClear(pet,seat())){ phase("exiting",0); return; }
            // The pet is pinned to the seat with zero motion on every active tick.
            Vec3 seat=seat(); pet.setPos(seat.x,seat.y,seat.z); pet.setDeltaMovement(Vec3.ZERO);
            // An unfired manual toy only waits for fire and ends at the deadline.
            if(isManualToy()&&!fired){ if(now>=deadline) phase("exiting",0); return; }

            // The bell mobile chimes twice in each 160-tick cycle.
            long strikeTick=Math.floorMod(now-animationStarted,160);
            if(getKey().equals("bell_mobile")&&(strikeTick==29||strikeTick==97))
                level.playSound(null,worldPosition,SoundEvents.NOTE_BLOCK_BELL.value(),SoundSource.BLOCKS,.16f,1.45f);
            if(resourceStation()&&!portionCommitted){
                // The portion is taken once 20 ticks of the active phase have passed.
                if(now-phaseStarted>=20){
                    // A hungry pet eats from the seed bowl; otherwise the seed goes to its pouch.
                    boolean canConsume=getKey().equals("seed_bowl")&&pet.life().needs(1);
                    // A seed bowl pet that isn't hungry has the portion stored through feedPouch
                    // under the session id; if that fails, or no portion is left, the pet exits.
                    if(resource<=0||getKey().equals("seed_bowl")&&!canConsume&&!pet.feedPouch(session.toString())){ phase("exiting",0); return; }
                    // portionCommitted stops a second portion in the same active phase. The
                    // benefit is applied for water stations or when the pet ate from the bowl, but
                    // not for a pouch deposit.
                    resource--; portionCommitted=true; recovered=true; if(!getKey().equals("seed_bowl")||canConsume) pet.life().stationBenefit(getKey()); changed();
                }
            }
            // The play ball starts on the first active tick that reaches here; startBall moves the
            // phase to ball or exiting.
            if(getKey().equals("play_ball")){ startBall(pet); return; }
            if(getKey().equals("pet_cannon")&&now-phaseStarted>=24||getKey().equals("trampoline")&&now-phaseStarted>=14){ launch(pet); return; }
            // Care categories 2 and up pulse every 20 ticks; once the need is met the deadline is
            // moved to now, so the session ends on this tick.
            if(care>=2&&(now-phaseStarted)%20==0){ pet.life().carePulse(care); recovered=true; if(!pet.life().needs(care)) deadline=now; }
            // A resource station that still has portions and a pet that still needs them begins
            // another active round, default 100 ticks, and clears portionCommitted for the next
            // portion.
            if(now>=deadline&&resourceStation()&&care>=0&&pet.life().needs(care)&&resource>0){
                portionCommitted=false; phase("active",(int)Catalog.num(spec(),"durationTicks",100)); pet.setStation(worldPosition,getMode(),(int)now); return;
            }
            // Stations that are neither resource stations nor care-driven give their benefit only
            // when the full duration completes.
            if(now>=deadline){ if(!resourceStation()&&care<0) pet.life().stationBenefit(getKey()); recovered=true; pet.life().circuitCompleted(); phase("exiting",0); }
        }
    }

    private void launch(RodentEntity pet){
        // launched makes a launch single-use per session; a blocked lane ends the session instead.
        if(launched||!playClear(pet)){ phase("exiting",0); return; }
        boolean cannon=getKey().equals("pet_cannon");
        // The trampoline starts from the pet's current spot; the cannon uses a fixed local offset.
        Vec3 departure=cannon?local(0,.8940424402120684D,-.5099968037373588D):pet.position();
        if(!airClear(pet,departure)){ phase("exiting",0); return; }
        // Flight lasts up to 100 ticks, and origin becomes the departure point that the flight
        // limits are measured from.
        launched=true; origin=departure; grounded=0; phase("flight",100);
        // Subtracting local(0,0,0) leaves only the rotated direction: 0.035 forward for the
        // trampoline, 0.26 backward for the cannon, with vertical speeds 0.60 and 0.56.
        Vec3 horizontal=local(0,0,cannon?-.26:.035).subtract(local(0,0,0));
        pet.moveTo(departure.x,departure.y,departure.z,getYaw(),0);
        pet.releaseFromStation(new Vec3(horizontal.x,cannon?.56:.60,horizontal.z),true);
        // The pet also gets a 600-tick station cooldown so it isn't admitted again straight away.
        pet.setStationCooldownUntil(level.getGameTime()+600);
    }

    private void flight(RodentEntity pet){
        if(pet.isPassenger()){ phase("exiting",0); return; }
        // A tick counts as landed when onGround is true, vertical speed is under 0.06 and the spot
        // passes safePosition; each landed tick updates lastSafe.
        boolean safe=pet.onGround()&&Math.abs(pet.getDeltaMovement().y)<.06&&safePosition(pet,pet.position());
        grounded=safe?grounded+1:0; if(safe) lastSafe=pet.position();
        // Two landed ticks in a row, at least 6 ticks after launch, complete the flight with its
        // benefit.
        if(grounded>=2&&level.getGameTime()-phaseStarted>=6){ pet.life().stationBenefit(getKey()); pet.life().circuitCompleted(); recovered=true; finish(pet); return; }
        // Flight is cut short at the deadline, on a hazard cell, when horizontalDistanceSqr of the offset from
        // origin exceeds 64, or when the pet drops more than 2 below origin.
        if(level.getGameTime()>=deadline||hazard(pet.blockPosition())||(origin!=null&&(pet.position().subtract(origin).horizontalDistanceSqr()>64||pet.getY()<origin.y-2))) phase("exiting",0);
    }

    private void startBall(RodentEntity pet){
        if(CalsaRoContent.PLAY_BALL==null||!playClear(pet)){ phase("exiting",0); return; }
        // The ball is bound to this station id, session, pet, theme and yaw, so roll can later
        // check it belongs to this session.
        PlayBallEntity ball=new PlayBallEntity(CalsaRoContent.PLAY_BALL,level); ball.bind(worldPosition,stationId,session,pet.getUUID(),theme,getYaw());
        Vec3 center=local(0,0,0); ball.moveTo(center.x,center.y,center.z,getYaw(),0);
        if(!level.addFreshEntity(ball)){ phase("exiting",0); return; }
        // ballId is stored and saved before mounting, so a failed mount can find and discard the
        // ball.
        ballId=ball.getUUID(); launched=true; changed();

        // If startRiding refuses the ride, the ball is discarded and the session exits.
        if(!pet.startRiding(ball,true)){ ball.discard(); ballId=null; phase("exiting",0); return; }
        // A ball run lasts at most 160 ticks.
        pet.setStation(worldPosition,"ball",(int)level.getGameTime()); phase("ball",160);
    }

    private void roll(RodentEntity pet){
        PlayBallEntity ball=ball();
        // With no ball found, the tick does nothing, not even the deadline check.
        if(ball==null) return;
        // A ball from another session, a pet not riding this ball, or a ball that is stopping ends
        // the run without the benefit.
        if(!ball.matches(stationId,session,occupant)||pet.getVehicle()!=ball||ball.isStopping())
        {
            if(Boolean.getBoolean("calsaro.gametest")) System.out.println("BALL_EXIT stopped="+ball.isStopping()+" at="+ball.position());
            phase("exiting",0);
            return;
        }
        double radians=Math.toRadians(getYaw());
        // Projects the ball 0.28 along the facing; for example, with yaw 0 the next point is the
        // ball position plus (0,0,0.28).
        Vec3 next=ball.position().add(-Math.sin(radians)*.28,0,Math.cos(radians)*.28);
        // Reaching the deadline, coming within 3 blocks of the centre (squared 9), or an unsafe
        // next spot all end the run with its benefit.
        if(level.getGameTime()>=deadline||next.subtract(local(0,0,0)).horizontalDistanceSqr()>=9.0||!safePosition(pet,next))
        {
            if(Boolean.getBoolean("calsaro.gametest")) System.out.println("BALL_EXIT route at="+ball.position()+" next="+next+" safe="+safePosition(pet,next));
            pet.life().stationBenefit(getKey()); pet.life().circuitCompleted(); recovered=true;
            ball.stopRolling(); phase("exiting",0);
            return;
        }
        // The ball's current spot becomes lastSafe when the pet could stand there, giving tryExit
        // a nearby fallback.
        if(safePosition(pet,ball.position())) lastSafe=ball.position();
        ball.setRolling(true);
    }

    private boolean tryExit(RodentEntity pet){
        if(hasForeignClaim(pet)){ finish(null); return true; }
        PlayBallEntity ball=ball();
        Entity vehicle=pet.getVehicle();
        // A pet riding anything other than this ball is released in place through finish.
        if(vehicle!=null&&vehicle!=ball){ finish(pet); return true; }
        if(ball!=null) ball.stopRolling();
        // Exit spots are tried in order: the current position if safe and not riding, then
        // lastSafe if it is still safe, then the exit ring.
        Vec3 exit=safePosition(pet,pet.position())&&!pet.isPassenger()?pet.position():null;
        if(exit==null&&lastSafe!=null&&safePosition(pet,lastSafe)) exit=lastSafe;
        if(exit==null) exit=exit(pet);
        if(exit==null) return false;
        // The pet isn't moved while the ball carries any other passenger; false keeps the session
        // in exiting.
        if(ball!=null&&ball.getPassengers().stream().anyMatch(e->!e.getUUID().equals(occupant))) return false;
        pet.stopRiding();
        pet.releaseFromStation(Vec3.ZERO,false);
        pet.moveTo(exit.x,exit.y,exit.z,pet.getYRot(),0);
        finish(pet); return true;
    }

    /** True when the pet is claimed by a different station. */
    private boolean hasForeignClaim(RodentEntity pet){
        return pet.stationPos()!=null&&!worldPosition.equals(pet.stationPos());
    }

    private void finish(RodentEntity pet){
        PlayBallEntity ball=ball();
        // While the ball still has passengers the session stays open; a later tick retries.
        if(ball!=null&&!ball.getPassengers().isEmpty()) return;
        if(ball!=null) ball.discard();
        // A pet claimed by another station is left untouched, so that station keeps its claim.
        boolean refused=pet!=null&&hasForeignClaim(pet);
        if(pet!=null&&!refused){
            if(worldPosition.equals(pet.stationPos())) pet.setStation(null,"",0);
            // Stations with no care need that are not resource stations give a 600-tick cooldown;
            // all others give 20. The autonomy outcome records whether the pet recovered.
            pet.setStationCooldownUntil(level.getGameTime()+(care<0&&!resourceStation()?600:20)); pet.life().autonomy.outcome(worldPosition,recovered);
        }
        occupant=null; session=null; ballId=null; portionCommitted=false; launched=false;
        // The station uses the same cooldown as the pet, and directed and care reset for the next
        // session.
        int cooldown=care<0&&!resourceStation()?600:20; cooldownUntil=level.getGameTime()+cooldown; phase("cooldown",cooldown); directed=false; care=-1;
    }

    /**
     * Only a player that passes the pet's isOwnedBy check can cancel, and never during flight.
     */
    public void cancel(Player player){ RodentEntity p=pet(); if(p!=null&&p.isOwnedBy(player)&&!phase.equals("flight")){ phase("exiting",0); tryExit(p); } }
    public boolean fire(Player player){
        RodentEntity pet=pet();
        // Fires only an unfired, active manual toy whose pet passes isOwnedBy for this player, with
        // the player within 6 blocks (squared 36) and a clear lane.
        if(!isManualToy()||fired||!phase.equals("active")||pet==null||!pet.isOwnedBy(player)||player.distanceToSqr(Vec3.atCenterOf(worldPosition))>36||!playClear(pet)) return false;
        fired=true;
        // Restarting active resets the deadline and animation clock, and the new mode replaces
        // "prepared" on the pet.
        phase("active",(int)Catalog.num(spec(),"durationTicks",200));
        pet.setStation(worldPosition,getMode(),(int)level.getGameTime());
        return true;
    }

    public void anchorRemoved(){
        CompanionAutonomy.remove(this);
        if(level==null||level.isClientSide) return;
        RodentEntity pet=pet(); PlayBallEntity ball=ball();
        if(ball!=null){ ball.stopRolling(); ball.anchorRemoved(); }
        if(pet==null) return;
        phase("exiting",0);
        // When no safe exit exists and the pet isn't riding, the claim is dropped by hand and the
        // pet gets a 600-tick cooldown.
        if(!tryExit(pet)&&!pet.isPassenger()){
            // No safe exit was found: drop the claim and cool down before another station is chosen.
            pet.setStation(null,"",0); pet.setStationCooldownUntil(level.getGameTime()+600);
        }
    }

    /**
     * Maps the listed items to themes 0..7; -1 means the item sets no theme.
     */
    private static int dye(ItemStack item){ if(item.is(Items.CYAN_DYE)) return 0; if(item.is(Items.GREEN_DYE)||item.is(Items.LIME_DYE)) return 1; if(item.is(Items.PURPLE_DYE)||item.is(Items.PINK_DYE)) return 2; if(item.is(Items.YELLOW_DYE)) return 3; if(item.is(Items.RED_DYE)) return 4; if(item.is(Items.BLUE_DYE)||item.is(Items.LIGHT_BLUE_DYE)) return 5; if(item.is(Items.ORANGE_DYE)) return 6; if(item.is(Items.WHITE_DYE)||item.is(Items.LIGHT_GRAY_DYE)) return 7; return -1; }
    private static boolean seed(ItemStack item){ return item.is(Items.WHEAT_SEEDS)||item.is(Items.BEETROOT_SEEDS)||item.is(Items.PUMPKIN_SEEDS); }

    public InteractionResult interact(Player player, InteractionHand hand){
        // Dyes only count on stations whose spec has "themes"; water and seeds only count on their
        // own station types.
        ItemStack stack=player.getItemInHand(hand); int dye=spec().has("themes")?dye(stack):-1; boolean water=WATER.contains(getKey())&&stack.is(Items.WATER_BUCKET); boolean seeds=getKey().equals("seed_bowl")&&seed(stack);
        // When isClientSide is true the result mirrors the server's handled cases with SUCCESS and
        // makes no state change.
        if(level.isClientSide) return dye>=0||water||seeds||player.isShiftKeyDown()||(stack.isEmpty()&&isManualToy())?InteractionResult.SUCCESS:InteractionResult.PASS;
        // isSpectator players and players beyond 6 blocks (squared 36) are refused outright.
        if(player.isSpectator()||player.distanceToSqr(Vec3.atCenterOf(worldPosition))>36) return InteractionResult.FAIL;
        if(dye<0&&!water&&!seeds){
            if(player.isShiftKeyDown()){ cancel(player); return InteractionResult.CONSUME; }
            if(stack.isEmpty()&&isManualToy()){ if(!fire(player)) player.displayClientMessage(Component.translatable("calsaro.direct.prepare_toy"),true); return InteractionResult.CONSUME; }
            if(!supported()) player.displayClientMessage(Component.translatable("message.calsaro.station_support"),true);
            return InteractionResult.PASS;
        }
        // The 5-tick debounce only applies to dye and refill actions.
        long now=level.getGameTime(); if(now-lastInteraction<5) return InteractionResult.CONSUME;
        // Re-applying the current theme uses up nothing; a new theme uses one item unless
        // getAbilities().instabuild is set, and is passed on to any live ball.
        if(dye>=0){ if(dye==theme) return InteractionResult.CONSUME; theme=dye; if(!player.getAbilities().instabuild) stack.shrink(1); PlayBallEntity b=ball(); if(b!=null) b.setTheme(theme); }
        else{
            // A full station (4) takes nothing, and water needs a stack of exactly one item.
            if(resource>=4||(water&&stack.getCount()!=1)) return InteractionResult.CONSUME;
            // Water fills to 4 at once; each seed adds 1. The used water item is swapped for
            // Items.BUCKET unless instabuild is set.
            resource=water?4:resource+1; if(!player.getAbilities().instabuild){ if(water) player.setItemInHand(hand,new ItemStack(Items.BUCKET)); else stack.shrink(1); }
            // Only an unoccupied station returns to idle right away.
            if(occupant==null){ cooldownUntil=now; phase("idle",0); }
            // Wakes the autonomy of every pet within 8 blocks, so they notice the new portions.
            for(RodentEntity pet:level.getEntitiesOfClass(RodentEntity.class,new AABB(worldPosition).inflate(8))) pet.life().autonomy.wake();
        }
        lastInteraction=now; changed(); return InteractionResult.CONSUME;
    }

    /**
     * Used to tie a ball or other session object to this exact station, session and occupant; it
     * fails while no session runs.
     */
    public boolean matches(UUID station,UUID sess,UUID pet){ return stationId.equals(station)&&session!=null&&session.equals(sess)&&occupant!=null&&occupant.equals(pet); }

    /**
     * Saves every session field, including the deadlines, so a reload can resume or wind down the
     * session; null UUIDs and vectors are left out.
     */
    @Override protected void saveAdditional(CompoundTag tag){ super.saveAdditional(tag); tag.putInt("Version",1); tag.putUUID("Station",stationId); tag.putString("Phase",phase); tag.putBoolean("Directed",directed); tag.putInt("Care",care); tag.putBoolean("Recovered",recovered); tag.putBoolean("Fired",fired); if(occupant!=null)tag.putUUID("Occupant",occupant); if(session!=null)tag.putUUID("Session",session); if(ballId!=null)tag.putUUID("Ball",ballId); tag.putInt("Theme",theme); tag.putInt("Resource",resource); tag.putBoolean("PortionCommitted",portionCommitted); tag.putBoolean("Launched",launched); tag.putLong("PhaseStarted",phaseStarted); tag.putLong("AnimationStarted",animationStarted); tag.putLong("Deadline",deadline); tag.putLong("CooldownUntil",cooldownUntil); if(origin!=null)writeVector(tag,"Origin",origin); if(lastSafe!=null)writeVector(tag,"LastSafe",lastSafe); }
    @Override public void load(CompoundTag tag){
        super.load(tag);
        if(tag.hasUUID("Station"))stationId=tag.getUUID("Station");
        phase=tag.getString("Phase");
        // An unknown phase string falls back to idle.
        if(!Set.of("idle","seeking","boarding","active","flight","ball","exiting","cooldown").contains(phase)) phase="idle";
        occupant=tag.hasUUID("Occupant")?tag.getUUID("Occupant"):null; session=tag.hasUUID("Session")?tag.getUUID("Session"):null; ballId=tag.hasUUID("Ball")?tag.getUUID("Ball"):null;
        theme=tag.contains("Theme")?Math.max(0,Math.min(7,tag.getInt("Theme"))):7; resource=Math.max(0,Math.min(4,tag.getInt("Resource"))); directed=tag.getBoolean("Directed"); care=tag.contains("Care")?Math.max(-1,Math.min(4,tag.getInt("Care"))):-1; recovered=tag.getBoolean("Recovered"); fired=tag.getBoolean("Fired"); portionCommitted=tag.getBoolean("PortionCommitted"); launched=tag.getBoolean("Launched");
        phaseStarted=tag.getLong("PhaseStarted"); animationStarted=tag.contains("AnimationStarted")?tag.getLong("AnimationStarted"):phaseStarted;
        deadline=tag.getLong("Deadline"); cooldownUntil=tag.getLong("CooldownUntil");
        origin=readVector(tag,"Origin"); lastSafe=readVector(tag,"LastSafe");
        // A phase other than idle without both occupant and session becomes cooldown, because no
        // session can be resumed.
        if(occupant==null||session==null){ occupant=null; session=null; if(!phase.equals("idle")) phase="cooldown"; }
        // The next server tick uses this flag to settle any session interrupted by the save.
        recoverAfterLoad=true;
    }
    private static void writeVector(CompoundTag tag,String key,Vec3 vector){ CompoundTag position=new CompoundTag(); position.putDouble("X",vector.x); position.putDouble("Y",vector.y); position.putDouble("Z",vector.z); tag.put(key,position); }
    /**
     * Returns null for a missing key, non-finite values, or x or z magnitude of 30,000,000 or
     * more.
     */
    private static Vec3 readVector(CompoundTag tag,String key){ if(!tag.contains(key))return null; CompoundTag position=tag.getCompound(key); Vec3 v=new Vec3(position.getDouble("X"),position.getDouble("Y"),position.getDouble("Z")); return Double.isFinite(v.x)&&Double.isFinite(v.y)&&Double.isFinite(v.z)&&Math.abs(v.x)<30_000_000&&Math.abs(v.z)<30_000_000?v:null; }
    /**
     * The client update tag reuses the full save, so clients see the same phase, theme and timing
     * fields.
     */
    @Override public CompoundTag getUpdateTag(){ CompoundTag tag=new CompoundTag(); saveAdditional(tag); return tag; }
    /**
     * Built from this entity, so the packet carries the tag from getUpdateTag.
     */
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket(){ return ClientboundBlockEntityDataPacket.create(this); }
}
