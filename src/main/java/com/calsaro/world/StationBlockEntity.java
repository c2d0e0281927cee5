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
import com.calsaro.entity.RodentEntity;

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
    public void m_7651_(){
        com.calsaro.companion.CompanionAutonomy.remove(this);
        super.m_7651_();
    }
    /**
     * Falls back to "pet_cannon" when the block is not a StationBlock, so tickServer then takes
     * the legacy branch and releases the pet.
     */
    public String getKey(){ return m_58900_().m_60734_() instanceof StationBlock s ? s.getKey() : "pet_cannon"; }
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
    public float getTimeTicks(){ return f_58857_ == null ? 0 : Math.max(0,f_58857_.m_46467_()-phaseStarted); }
    public float getAnimationTicks(){ return f_58857_ == null ? 0 : Math.max(0,f_58857_.m_46467_()-animationStarted); }
    /** Animation time including the render partial tick. */
    public float getAnimationTicks(float partialTick){ return getAnimationTicks() + partialTick; }
    public float getYaw(){ return m_58900_().m_61143_(StationBlock.FACING).m_122435_(); }
    public float getTimeTicks(float partialTick){ return getTimeTicks()+partialTick; }
    /**
     * Marks the entity dirty and, when f_46443_ is false, sends a block update with the same old
     * and new state so the tag built by m_5995_ reaches clients.
     */
    private void changed(){ m_6596_(); if(f_58857_!=null&&!f_58857_.f_46443_) f_58857_.m_7260_(f_58858_,m_58900_(),m_58900_(),2); }
    /**
     * Resolves the occupant by UUID on a ServerLevel only; the result is null on other levels,
     * when there is no occupant, or when the entity found is not a RodentEntity.
     */
    private RodentEntity pet(){ return f_58857_ instanceof ServerLevel s&&occupant!=null&&s.m_8791_(occupant) instanceof RodentEntity r?r:null; }
    private PlayBallEntity ball(){ return f_58857_ instanceof ServerLevel s&&ballId!=null&&s.m_8791_(ballId) instanceof PlayBallEntity b?b:null; }
    /**
     * Needs a non-null level. Entering "active" also resets animationStarted, so re-entering
     * active through fire or the refill loop restarts the animation clock. A ticks value of 0
     * makes the deadline already due.
     */
    private void phase(String next,int ticks){ phase=next; phaseStarted=f_58857_.m_46467_(); if(next.equals("active"))animationStarted=phaseStarted; deadline=phaseStarted+ticks; changed(); }
    /**
     * The block below must be loaded, pass Block.m_49916_ on its collision shape, hold no fluid
     * and not count as a hazard.
     */
    private boolean supported(){ BlockPos under=f_58858_.m_7495_(); return f_58857_.m_46805_(under)&&Block.m_49916_(f_58857_.m_8055_(under).m_60812_(f_58857_,under))&&f_58857_.m_6425_(under).m_76178_()&&!hazard(under); }
    /**
     * Species must appear in the spec's "species" list. Hatted hamsters fail on NO_HATS stations.
     * The seed bowl only takes hamsters that need category 1 or have fewer than 48 portions.
     */
    private boolean accepts(RodentEntity pet){ return Catalog.strings(spec(),"species").contains(pet.species())&&(!NO_HATS.contains(getKey())||!pet.isHamster()||!pet.hasHat())&&(!getKey().equals("seed_bowl")||pet.isHamster()&&(pet.life().needs(1)||pet.life().portions()<48)); }

    /**
     * A cell is a hazard if it holds any fluid or is one of the nine block types listed.
     */
    private boolean hazard(BlockPos pos){
        BlockState state=f_58857_.m_8055_(pos);
        return !f_58857_.m_6425_(pos).m_76178_()||state.m_60713_(Blocks.f_50083_)||state.m_60713_(Blocks.f_50084_)
            ||state.m_60713_(Blocks.f_50128_)||state.m_60713_(Blocks.f_50450_)||state.m_60713_(Blocks.f_50683_)
            ||state.m_60713_(Blocks.f_50684_)||state.m_60713_(Blocks.f_50685_)||state.m_60713_(Blocks.f_152499_)
            ||state.m_60713_(Blocks.f_50142_);
    }

    public boolean safePosition(RodentEntity pet, Vec3 pos){
        // The pet's box moved to pos needs solid, hazard-free ground and cells, no collisions,
        // and no overlap with this station's own shape.
        AABB box=pet.m_20191_().m_82383_(pos.m_82546_(pet.m_20182_())).m_82406_(1.0E-3D);
        // Covers every block column under the box footprint; for example, a box from x 3.2 to 4.1
        // checks columns 3 and 4.
        int minX=(int)Math.floor(box.f_82288_),maxX=(int)Math.floor(box.f_82291_),minZ=(int)Math.floor(box.f_82290_),maxZ=(int)Math.floor(box.f_82293_);
        for(int x=minX;x<=maxX;x++)for(int z=minZ;z<=maxZ;z++){
            // The floor is sampled 0.05 below pos, so a pet standing on top of a block tests that
            // block rather than the air it stands in.
            BlockPos floor=BlockPos.m_274561_(x,pos.f_82480_-.05D,z);
            if(!f_58857_.m_46805_(floor)||!Block.m_49916_(f_58857_.m_8055_(floor).m_60812_(f_58857_,floor))||hazard(floor)) return false;
            // Every cell from the box bottom to its top, in each column, must be loaded and
            // hazard-free.
            for(int y=(int)Math.floor(box.f_82289_);y<=(int)Math.floor(box.f_82292_);y++){ BlockPos occupied=new BlockPos(x,y,z); if(!f_58857_.m_46805_(occupied)||hazard(occupied)) return false; }
        }
        // Rejects the position if the moved box collides with anything reported by m_45756_.
        if(!f_58857_.m_45756_(pet,box)) return false;
        // The station's own shape is shifted to its block position, so a spot overlapping the
        // station itself is refused.
        for(AABB blockBox:m_58900_().m_60812_(f_58857_,f_58858_).m_83299_()) if(blockBox.m_82338_(f_58858_).m_82381_(box)) return false;
        return true;
    }

    /**
     * The pet's box at pos, slightly widened, must touch no unloaded or hazardous cell and no
     * collision shape nearby other than this station's.
     */
    private boolean airClear(RodentEntity pet,Vec3 pos){
        // Widened 0.12 on each horizontal side only, leaving a margin around the pet.
        AABB box=pet.m_20191_().m_82383_(pos.m_82546_(pet.m_20182_())).m_82377_(.12D,0,.12D);
        for(BlockPos p:BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_,box.f_82289_,box.f_82290_),BlockPos.m_274561_(box.f_82291_,box.f_82292_,box.f_82293_)))
            if(!f_58857_.m_46805_(p)||hazard(p)) return false;
        // Collision shapes are scanned within one extra block around the box, skipping the
        // station's own cell, so the seat may overlap the station shape that safePosition refuses.
        for(BlockPos p:BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_-1,box.f_82289_-1,box.f_82290_-1),BlockPos.m_274561_(box.f_82291_+1,box.f_82292_+1,box.f_82293_+1))){
            if(p.equals(f_58858_)) continue;
            VoxelShape shape=f_58857_.m_8055_(p).m_60812_(f_58857_,p);
            for(AABB b:shape.m_83299_()) if(b.m_82338_(p).m_82381_(box)) return false;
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
        return new Vec3(f_58858_.m_123341_()+.5+x*cos+z*sin,f_58858_.m_123342_()+y,f_58858_.m_123343_()+.5-x*sin+z*cos);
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
     * Does nothing without an entry point. When m_26571_ reports true it first calls m_26573_,
     * then starts a new path to the entry block at speed 1.2 for care categories 0 and 1, else
     * 1.0.
     */
    private void approach(RodentEntity pet){
        Vec3 target=entryPoint(pet);
        if(target==null) return;
        if(pet.m_21573_().m_26571_()) pet.m_21573_().m_26573_();
        pet.m_21573_().m_26536_(pet.m_21573_().m_7864_(BlockPos.m_274446_(target),0),care==0||care==1?1.2:1.0);
    }

    private Vec3 entryPoint(RodentEntity pet){
        // Tries four distances straight ahead, nearest first, each snapped through the block
        // holding local(0,0,z); the first safe one is the entrance.
        for(double z:new double[]{.85,1.05,1.25,2.05}){
            Vec3 p=Vec3.m_82539_(BlockPos.m_274446_(local(0,0,z)));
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
        return supported()&&accepts(pet)&&(!resourceStation()||resource>0)&&(phase.equals("idle")||phase.equals("cooldown")&&(pet.life().needs(pet.life().category(getKey()))||f_58857_.m_46467_()>=cooldownUntil));
    }

    public boolean request(RodentEntity pet,boolean manual){
        String reason=admissionFailure(pet,manual);
        if(!reason.isEmpty())
        {
            // Rejection reasons are only printed when the calsaro.gametest system property is
            // true.
            if(Boolean.getBoolean("calsaro.gametest")) System.out.println("STATION_REJECT "+getKey()+" "+reason+" pet="+pet.m_20182_());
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
        if(pet.m_20238_(Vec3.m_82512_(f_58858_))>64)return "too distant";
        if(exit(pet)==null)return "no safe exit";
        if(!airClear(pet,seat()))return "seat obstructed";
        if(!playClear(pet))return "play area obstructed";
        Vec3 entry=entryPoint(pet);
        if(entry==null)return "no entrance";
        // A path to the entry must exist and pass m_77403_; otherwise the reason names the entry
        // tried.
        net.minecraft.world.level.pathfinder.Path path=pet.m_21573_().m_7864_(BlockPos.m_274446_(entry),0);
        return path!=null&&path.m_77403_()?"":"no reachable path to "+entry;
    }
    /** Compact admission report. */
    public String diagnostic(RodentEntity pet){
        // Joins key, phase, care, pet position, entry point, the m_26571_ result and the pet's
        // need values into one line.
        return getKey()+" phase="+phase+" care="+care+" pet="+pet.m_20182_()+" entry="+entryPoint(pet)+" navDone="+pet.m_21573_().m_26571_()+" values="+java.util.Arrays.toString(pet.life().values());
    }
    /**
     * Only undirected sessions outside flight and ball are cut short; directed sessions and
     * airborne or rolling pets are left alone.
     */
    public void interruptForCare(){ if(!directed && !phase.equals("flight") && !phase.equals("ball")){ phase("exiting",0); RodentEntity p=pet(); if(p!=null) tryExit(p); } }

    private void reserve(RodentEntity pet){
        // A fresh session UUID makes a ball from an earlier session fail matches; origin and
        // lastSafe both start at the exit point found now, which may be null.
        occupant=pet.m_20148_(); session=UUID.randomUUID(); portionCommitted=false; launched=false; ballId=null; origin=exit(pet); lastSafe=origin;
        // The pet is claimed with mode "seeking" and has 200 ticks to reach the entrance before
        // finish ends the session.
        pet.setStation(f_58858_,"seeking",(int)f_58857_.m_46467_()); approach(pet); phase("seeking",200);
    }

    private void scan(){
        if(!supported()||resourceStation()&&resource==0) return;
        var pets=f_58857_.m_6443_(RodentEntity.class,new AABB(f_58858_).m_82400_(6.0),candidate->candidate.canUseStation()
            &&candidate.f_20916_==0&&candidate.stationCooldownUntil()<=f_58857_.m_46467_()&&accepts(candidate)&&candidate.life().stationWanted(getKey(),f_58858_));
        pets.sort(java.util.Comparator.comparingDouble(candidate->candidate.m_20238_(Vec3.m_82512_(f_58858_))));
        for(RodentEntity pet:pets.stream().limit(12).toList())
            if(pet.m_20238_(local(0,0,0))>36||exit(pet)==null||!airClear(pet,seat())||!playClear(pet)) continue;
            else{ reserve(pet); return; }
    }

    /**
     * Static ticker adapter; all the work happens in the instance's tickServer.
     */
    public static void serverTick(Level level,BlockPos pos,BlockState state,StationBlockEntity be){ be.tickServer(); }
    private void tickServer(){
        if(getKey().equals("pet_cannon")){
            // Legacy cannon: release a pet still claimed here and stop ticking.
            RodentEntity legacy=pet(); if(legacy!=null&&f_58858_.equals(legacy.stationPos())) legacy.setStation(null,"",0);
            f_58857_.m_46747_(f_58858_); return;
        }
        // Registered on every tick, which keeps the station in CompanionAutonomy after a reload.
        com.calsaro.companion.CompanionAutonomy.register(this);
        long now=f_58857_.m_46467_();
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
        // When m_6084_ reports false the session ends through finish(null), which changes nothing
        // on the pet.
        if(!pet.m_6084_()){ finish(null); return; }
        if(hasForeignClaim(pet)){ finish(null); return; }
        // Exiting retries tryExit every 20 ticks until it finds a spot; a failed try keeps the
        // phase as exiting.
        if(phase.equals("exiting")){ if(now%20==0) tryExit(pet); return; }
        boolean hatRace=NO_HATS.contains(getKey())&&pet.isHamster()&&pet.hasHat();
        // portionCommitted skips the accepts check, so a seed-bowl pet that has just eaten and no
        // longer qualifies is not thrown out mid-session.
        if(!supported()||!pet.m_21824_()||pet.m_21827_()||pet.f_20916_>0||hatRace||!(portionCommitted||accepts(pet))){ phase("exiting",0); return; }
        if(phase.equals("flight")){ flight(pet); return; }
        if(phase.equals("ball")){ roll(pet); return; }
        // Seeking, boarding and active need the pet's claim to point at this station and m_20159_
        // to be false.
        if(pet.stationPos()==null||!pet.stationPos().equals(f_58858_)||pet.m_20159_()){ phase("exiting",0); return; }

        if(phase.equals("seeking")){
            if(now>=deadline){ finish(pet); return; }
            Vec3 entry=entryPoint(pet); if(entry==null){ phase("exiting",0); return; }
            // Arrival tolerance on x and z: half the width for pets wider than 0.75, else 0.75
            // minus half the width. For width 0.5 it is 0.5; for width 1.0 it is also 0.5.
            double required=pet.m_20205_()>.75?pet.m_20205_()/2:.75-pet.m_20205_()/2;
            // The pet must also be within 0.25 vertically and have finished navigating before
            // boarding begins with a 40-tick window.
            if(Math.abs(pet.m_20185_()-entry.f_82479_)<=required+1.0E-3D&&Math.abs(pet.m_20189_()-entry.f_82481_)<=required+1.0E-3D&&Math.abs(pet.m_20186_()-entry.f_82480_)<.25&&pet.m_21573_().m_26571_()) phase("boarding",40);
            else if(now%10==0) approach(pet);
        } else if(phase.equals("boarding")){
            // Seat, exit and play lane are checked again, because blocks may have changed since
            // admission.
            if(now>=deadline||!airClear(pet,seat())||exit(pet)==null||!playClear(pet)){ phase("exiting",0); return; }
            pet.m_21573_().m_26573_();
            Vec3 seat=seat(); pet.m_7678_(seat.f_82479_,seat.f_82480_,seat.f_82481_,getYaw(),0); pet.m_20256_(Vec3.f_82478_);
            // An unfired manual toy waits 600 ticks in "prepared". Care categories 2 and up stay
            // 1200 ticks; others use the spec's durationTicks, default 200.
            pet.setStation(f_58858_,isManualToy()?"prepared":getMode(),(int)f_58857_.m_46467_()); phase("active",isManualToy()?600:care>=2?1200:(int)Catalog.num(spec(),"durationTicks",200));
        } else if(phase.equals("active")){
            if(!airClear(pet,seat())){ phase("exiting",0); return; }
            // The pet is pinned to the seat with zero motion on every active tick.
            Vec3 seat=seat(); pet.m_6034_(seat.f_82479_,seat.f_82480_,seat.f_82481_); pet.m_20256_(Vec3.f_82478_);
            // An unfired manual toy only waits for fire and ends at the deadline.
            if(isManualToy()&&!fired){ if(now>=deadline) phase("exiting",0); return; }

            // The bell mobile chimes twice in each 160-tick cycle.
            long strikeTick=Math.floorMod(now-animationStarted,160);
            if(getKey().equals("bell_mobile")&&(strikeTick==29||strikeTick==97))
                f_58857_.m_5594_(null,f_58858_,SoundEvents.f_12210_.m_203334_(),SoundSource.BLOCKS,.16f,1.45f);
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
                portionCommitted=false; phase("active",(int)Catalog.num(spec(),"durationTicks",100)); pet.setStation(f_58858_,getMode(),(int)now); return;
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
        Vec3 departure=cannon?local(0,.8940424402120684D,-.5099968037373588D):pet.m_20182_();
        if(!airClear(pet,departure)){ phase("exiting",0); return; }
        // Flight lasts up to 100 ticks, and origin becomes the departure point that the flight
        // limits are measured from.
        launched=true; origin=departure; grounded=0; phase("flight",100);
        // Subtracting local(0,0,0) leaves only the rotated direction: 0.035 forward for the
        // trampoline, 0.26 backward for the cannon, with vertical speeds 0.60 and 0.56.
        Vec3 horizontal=local(0,0,cannon?-.26:.035).m_82546_(local(0,0,0));
        pet.m_7678_(departure.f_82479_,departure.f_82480_,departure.f_82481_,getYaw(),0);
        pet.releaseFromStation(new Vec3(horizontal.f_82479_,cannon?.56:.60,horizontal.f_82481_),true);
        // The pet also gets a 600-tick station cooldown so it isn't admitted again straight away.
        pet.setStationCooldownUntil(f_58857_.m_46467_()+600);
    }

    private void flight(RodentEntity pet){
        if(pet.m_20159_()){ phase("exiting",0); return; }
        // A tick counts as landed when m_20096_ is true, vertical speed is under 0.06 and the spot
        // passes safePosition; each landed tick updates lastSafe.
        boolean safe=pet.m_20096_()&&Math.abs(pet.m_20184_().f_82480_)<.06&&safePosition(pet,pet.m_20182_());
        grounded=safe?grounded+1:0; if(safe) lastSafe=pet.m_20182_();
        // Two landed ticks in a row, at least 6 ticks after launch, complete the flight with its
        // benefit.
        if(grounded>=2&&f_58857_.m_46467_()-phaseStarted>=6){ pet.life().stationBenefit(getKey()); pet.life().circuitCompleted(); recovered=true; finish(pet); return; }
        // Flight is cut short at the deadline, on a hazard cell, when m_165925_ of the offset from
        // origin exceeds 64, or when the pet drops more than 2 below origin.
        if(f_58857_.m_46467_()>=deadline||hazard(pet.m_20183_())||(origin!=null&&(pet.m_20182_().m_82546_(origin).m_165925_()>64||pet.m_20186_()<origin.f_82480_-2))) phase("exiting",0);
    }

    private void startBall(RodentEntity pet){
        if(CalsaRoContent.PLAY_BALL==null||!playClear(pet)){ phase("exiting",0); return; }
        // The ball is bound to this station id, session, pet, theme and yaw, so roll can later
        // check it belongs to this session.
        PlayBallEntity ball=new PlayBallEntity(CalsaRoContent.PLAY_BALL,f_58857_); ball.bind(f_58858_,stationId,session,pet.m_20148_(),theme,getYaw());
        Vec3 center=local(0,0,0); ball.m_7678_(center.f_82479_,center.f_82480_,center.f_82481_,getYaw(),0);
        if(!f_58857_.m_7967_(ball)){ phase("exiting",0); return; }
        // ballId is stored and saved before mounting, so a failed mount can find and discard the
        // ball.
        ballId=ball.m_20148_(); launched=true; changed();

        // If m_7998_ refuses the ride, the ball is discarded and the session exits.
        if(!pet.m_7998_(ball,true)){ ball.m_146870_(); ballId=null; phase("exiting",0); return; }
        // A ball run lasts at most 160 ticks.
        pet.setStation(f_58858_,"ball",(int)f_58857_.m_46467_()); phase("ball",160);
    }

    private void roll(RodentEntity pet){
        PlayBallEntity ball=ball();
        // With no ball found, the tick does nothing, not even the deadline check.
        if(ball==null) return;
        // A ball from another session, a pet not riding this ball, or a ball that is stopping ends
        // the run without the benefit.
        if(!ball.matches(stationId,session,occupant)||pet.m_20202_()!=ball||ball.isStopping())
        {
            if(Boolean.getBoolean("calsaro.gametest")) System.out.println("BALL_EXIT stopped="+ball.isStopping()+" at="+ball.m_20182_());
            phase("exiting",0);
            return;
        }
        double radians=Math.toRadians(getYaw());
        // Projects the ball 0.28 along the facing; for example, with yaw 0 the next point is the
        // ball position plus (0,0,0.28).
        Vec3 next=ball.m_20182_().m_82520_(-Math.sin(radians)*.28,0,Math.cos(radians)*.28);
        // Reaching the deadline, coming within 3 blocks of the centre (squared 9), or an unsafe
        // next spot all end the run with its benefit.
        if(f_58857_.m_46467_()>=deadline||next.m_82546_(local(0,0,0)).m_165925_()>=9.0||!safePosition(pet,next))
        {
            if(Boolean.getBoolean("calsaro.gametest")) System.out.println("BALL_EXIT route at="+ball.m_20182_()+" next="+next+" safe="+safePosition(pet,next));
            pet.life().stationBenefit(getKey()); pet.life().circuitCompleted(); recovered=true;
            ball.stopRolling(); phase("exiting",0);
            return;
        }
        // The ball's current spot becomes lastSafe when the pet could stand there, giving tryExit
        // a nearby fallback.
        if(safePosition(pet,ball.m_20182_())) lastSafe=ball.m_20182_();
        ball.setRolling(true);
    }

    private boolean tryExit(RodentEntity pet){
        if(hasForeignClaim(pet)){ finish(null); return true; }
        PlayBallEntity ball=ball();
        Entity vehicle=pet.m_20202_();
        // A pet riding anything other than this ball is released in place through finish.
        if(vehicle!=null&&vehicle!=ball){ finish(pet); return true; }
        if(ball!=null) ball.stopRolling();
        // Exit spots are tried in order: the current position if safe and not riding, then
        // lastSafe if it is still safe, then the exit ring.
        Vec3 exit=safePosition(pet,pet.m_20182_())&&!pet.m_20159_()?pet.m_20182_():null;
        if(exit==null&&lastSafe!=null&&safePosition(pet,lastSafe)) exit=lastSafe;
        if(exit==null) exit=exit(pet);
        if(exit==null) return false;
        // The pet isn't moved while the ball carries any other passenger; false keeps the session
        // in exiting.
        if(ball!=null&&ball.m_20197_().stream().anyMatch(e->!e.m_20148_().equals(occupant))) return false;
        pet.m_8127_();
        pet.releaseFromStation(Vec3.f_82478_,false);
        pet.m_7678_(exit.f_82479_,exit.f_82480_,exit.f_82481_,pet.m_146908_(),0);
        finish(pet); return true;
    }

    /** True when the pet is claimed by a different station. */
    private boolean hasForeignClaim(RodentEntity pet){
        return pet.stationPos()!=null&&!f_58858_.equals(pet.stationPos());
    }

    private void finish(RodentEntity pet){
        PlayBallEntity ball=ball();
        // While the ball still has passengers the session stays open; a later tick retries.
        if(ball!=null&&!ball.m_20197_().isEmpty()) return;
        if(ball!=null) ball.m_146870_();
        // A pet claimed by another station is left untouched, so that station keeps its claim.
        boolean refused=pet!=null&&hasForeignClaim(pet);
        if(pet!=null&&!refused){
            if(f_58858_.equals(pet.stationPos())) pet.setStation(null,"",0);
            // Stations with no care need that are not resource stations give a 600-tick cooldown;
            // all others give 20. The autonomy outcome records whether the pet recovered.
            pet.setStationCooldownUntil(f_58857_.m_46467_()+(care<0&&!resourceStation()?600:20)); pet.life().autonomy.outcome(f_58858_,recovered);
        }
        occupant=null; session=null; ballId=null; portionCommitted=false; launched=false;
        // The station uses the same cooldown as the pet, and directed and care reset for the next
        // session.
        int cooldown=care<0&&!resourceStation()?600:20; cooldownUntil=f_58857_.m_46467_()+cooldown; phase("cooldown",cooldown); directed=false; care=-1;
    }

    /**
     * Only a player that passes the pet's m_21830_ check can cancel, and never during flight.
     */
    public void cancel(Player player){ RodentEntity p=pet(); if(p!=null&&p.m_21830_(player)&&!phase.equals("flight")){ phase("exiting",0); tryExit(p); } }
    public boolean fire(Player player){
        RodentEntity pet=pet();
        // Fires only an unfired, active manual toy whose pet passes m_21830_ for this player, with
        // the player within 6 blocks (squared 36) and a clear lane.
        if(!isManualToy()||fired||!phase.equals("active")||pet==null||!pet.m_21830_(player)||player.m_20238_(Vec3.m_82512_(f_58858_))>36||!playClear(pet)) return false;
        fired=true;
        // Restarting active resets the deadline and animation clock, and the new mode replaces
        // "prepared" on the pet.
        phase("active",(int)Catalog.num(spec(),"durationTicks",200));
        pet.setStation(f_58858_,getMode(),(int)f_58857_.m_46467_());
        return true;
    }

    public void anchorRemoved(){
        com.calsaro.companion.CompanionAutonomy.remove(this);
        if(f_58857_==null||f_58857_.f_46443_) return;
        RodentEntity pet=pet(); PlayBallEntity ball=ball();
        if(ball!=null){ ball.stopRolling(); ball.anchorRemoved(); }
        if(pet==null) return;
        phase("exiting",0);
        // When no safe exit exists and the pet isn't riding, the claim is dropped by hand and the
        // pet gets a 600-tick cooldown.
        if(!tryExit(pet)&&!pet.m_20159_()){
            // No safe exit was found: drop the claim and cool down before another station is chosen.
            pet.setStation(null,"",0); pet.setStationCooldownUntil(f_58857_.m_46467_()+600);
        }
    }

    /**
     * Maps the listed items to themes 0..7; -1 means the item sets no theme.
     */
    private static int dye(ItemStack item){ if(item.m_150930_(Items.f_42492_)) return 0; if(item.m_150930_(Items.f_42496_)||item.m_150930_(Items.f_42540_)) return 1; if(item.m_150930_(Items.f_42493_)||item.m_150930_(Items.f_42489_)) return 2; if(item.m_150930_(Items.f_42539_)) return 3; if(item.m_150930_(Items.f_42497_)) return 4; if(item.m_150930_(Items.f_42494_)||item.m_150930_(Items.f_42538_)) return 5; if(item.m_150930_(Items.f_42536_)) return 6; if(item.m_150930_(Items.f_42535_)||item.m_150930_(Items.f_42491_)) return 7; return -1; }
    private static boolean seed(ItemStack item){ return item.m_150930_(Items.f_42404_)||item.m_150930_(Items.f_42733_)||item.m_150930_(Items.f_42577_); }

    public InteractionResult interact(Player player, InteractionHand hand){
        // Dyes only count on stations whose spec has "themes"; water and seeds only count on their
        // own station types.
        ItemStack stack=player.m_21120_(hand); int dye=spec().has("themes")?dye(stack):-1; boolean water=WATER.contains(getKey())&&stack.m_150930_(Items.f_42447_); boolean seeds=getKey().equals("seed_bowl")&&seed(stack);
        // When f_46443_ is true the result mirrors the server's handled cases with SUCCESS and
        // makes no state change.
        if(f_58857_.f_46443_) return dye>=0||water||seeds||player.m_6144_()||(stack.m_41619_()&&isManualToy())?InteractionResult.SUCCESS:InteractionResult.PASS;
        // m_5833_ players and players beyond 6 blocks (squared 36) are refused outright.
        if(player.m_5833_()||player.m_20238_(Vec3.m_82512_(f_58858_))>36) return InteractionResult.FAIL;
        if(dye<0&&!water&&!seeds){
            if(player.m_6144_()){ cancel(player); return InteractionResult.CONSUME; }
            if(stack.m_41619_()&&isManualToy()){ if(!fire(player)) player.m_5661_(Component.m_237115_("calsaro.direct.prepare_toy"),true); return InteractionResult.CONSUME; }
            if(!supported()) player.m_5661_(Component.m_237115_("message.calsaro.station_support"),true);
            return InteractionResult.PASS;
        }
        // The 5-tick debounce only applies to dye and refill actions.
        long now=f_58857_.m_46467_(); if(now-lastInteraction<5) return InteractionResult.CONSUME;
        // Re-applying the current theme uses up nothing; a new theme uses one item unless
        // m_150110_().f_35937_ is set, and is passed on to any live ball.
        if(dye>=0){ if(dye==theme) return InteractionResult.CONSUME; theme=dye; if(!player.m_150110_().f_35937_) stack.m_41774_(1); PlayBallEntity b=ball(); if(b!=null) b.setTheme(theme); }
        else{
            // A full station (4) takes nothing, and water needs a stack of exactly one item.
            if(resource>=4||(water&&stack.m_41613_()!=1)) return InteractionResult.CONSUME;
            // Water fills to 4 at once; each seed adds 1. The used water item is swapped for
            // Items.f_42446_ unless f_35937_ is set.
            resource=water?4:resource+1; if(!player.m_150110_().f_35937_){ if(water) player.m_21008_(hand,new ItemStack(Items.f_42446_)); else stack.m_41774_(1); }
            // Only an unoccupied station returns to idle right away.
            if(occupant==null){ cooldownUntil=now; phase("idle",0); }
            // Wakes the autonomy of every pet within 8 blocks, so they notice the new portions.
            for(RodentEntity pet:f_58857_.m_45976_(RodentEntity.class,new AABB(f_58858_).m_82400_(8))) pet.life().autonomy.wake();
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
    @Override protected void m_183515_(CompoundTag tag){ super.m_183515_(tag); tag.m_128405_("Version",1); tag.m_128362_("Station",stationId); tag.m_128359_("Phase",phase); tag.m_128379_("Directed",directed); tag.m_128405_("Care",care); tag.m_128379_("Recovered",recovered); tag.m_128379_("Fired",fired); if(occupant!=null)tag.m_128362_("Occupant",occupant); if(session!=null)tag.m_128362_("Session",session); if(ballId!=null)tag.m_128362_("Ball",ballId); tag.m_128405_("Theme",theme); tag.m_128405_("Resource",resource); tag.m_128379_("PortionCommitted",portionCommitted); tag.m_128379_("Launched",launched); tag.m_128356_("PhaseStarted",phaseStarted); tag.m_128356_("AnimationStarted",animationStarted); tag.m_128356_("Deadline",deadline); tag.m_128356_("CooldownUntil",cooldownUntil); if(origin!=null)writeVector(tag,"Origin",origin); if(lastSafe!=null)writeVector(tag,"LastSafe",lastSafe); }
    @Override public void m_142466_(CompoundTag tag){
        super.m_142466_(tag);
        if(tag.m_128403_("Station"))stationId=tag.m_128342_("Station");
        phase=tag.m_128461_("Phase");
        // An unknown phase string falls back to idle.
        if(!java.util.Set.of("idle","seeking","boarding","active","flight","ball","exiting","cooldown").contains(phase)) phase="idle";
        occupant=tag.m_128403_("Occupant")?tag.m_128342_("Occupant"):null; session=tag.m_128403_("Session")?tag.m_128342_("Session"):null; ballId=tag.m_128403_("Ball")?tag.m_128342_("Ball"):null;
        theme=tag.m_128441_("Theme")?Math.max(0,Math.min(7,tag.m_128451_("Theme"))):7; resource=Math.max(0,Math.min(4,tag.m_128451_("Resource"))); directed=tag.m_128471_("Directed"); care=tag.m_128441_("Care")?Math.max(-1,Math.min(4,tag.m_128451_("Care"))):-1; recovered=tag.m_128471_("Recovered"); fired=tag.m_128471_("Fired"); portionCommitted=tag.m_128471_("PortionCommitted"); launched=tag.m_128471_("Launched");
        phaseStarted=tag.m_128454_("PhaseStarted"); animationStarted=tag.m_128441_("AnimationStarted")?tag.m_128454_("AnimationStarted"):phaseStarted;
        deadline=tag.m_128454_("Deadline"); cooldownUntil=tag.m_128454_("CooldownUntil");
        origin=readVector(tag,"Origin"); lastSafe=readVector(tag,"LastSafe");
        // A phase other than idle without both occupant and session becomes cooldown, because no
        // session can be resumed.
        if(occupant==null||session==null){ occupant=null; session=null; if(!phase.equals("idle")) phase="cooldown"; }
        // The next server tick uses this flag to settle any session interrupted by the save.
        recoverAfterLoad=true;
    }
    private static void writeVector(CompoundTag tag,String key,Vec3 vector){ CompoundTag position=new CompoundTag(); position.m_128347_("X",vector.f_82479_); position.m_128347_("Y",vector.f_82480_); position.m_128347_("Z",vector.f_82481_); tag.m_128365_(key,position); }
    /**
     * Returns null for a missing key, non-finite values, or x or z magnitude of 30,000,000 or
     * more.
     */
    private static Vec3 readVector(CompoundTag tag,String key){ if(!tag.m_128441_(key))return null; CompoundTag position=tag.m_128469_(key); Vec3 v=new Vec3(position.m_128459_("X"),position.m_128459_("Y"),position.m_128459_("Z")); return Double.isFinite(v.f_82479_)&&Double.isFinite(v.f_82480_)&&Double.isFinite(v.f_82481_)&&Math.abs(v.f_82479_)<30_000_000&&Math.abs(v.f_82481_)<30_000_000?v:null; }
    /**
     * The client update tag reuses the full save, so clients see the same phase, theme and timing
     * fields.
     */
    @Override public CompoundTag m_5995_(){ CompoundTag tag=new CompoundTag(); m_183515_(tag); return tag; }
    /**
     * Built from this entity, so the packet carries the tag from m_5995_.
     */
    public ClientboundBlockEntityDataPacket getUpdatePacket(){ return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public Packet m_58483_(){ return getUpdatePacket(); }
}
