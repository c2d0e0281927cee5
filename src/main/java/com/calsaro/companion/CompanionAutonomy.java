/*
 * Picks self-directed actions for a tame companion. A per-level index of station positions,
 * bucketed by chunk, supplies nearby candidates. score() weighs needs, trait, distance and
 * cooldowns, and tick() then requests the best station, interrupts a running one, or starts
 * self-care (eating stored portions or grooming). outcome() feeds back the shared cooldown and the
 * recent and failed memories that score() reads, and save/load persist them.
 */
package com.calsaro.companion;

import com.calsaro.CarePolicy;
import com.calsaro.entity.RodentEntity;
import com.calsaro.world.StationBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CompanionAutonomy {
  /**
   * Weak keys let the index of an unloaded level be released; each inner set holds the station
   * positions for one chunk key.
   */
  private static final Map<Level,Map<Long,Set<BlockPos>>> INDEX=new WeakHashMap<>();
  private static long chunk(BlockPos p){return ChunkPos.asLong(p.getX()>>4,p.getZ()>>4);}
  public static void register(StationBlockEntity s){INDEX.computeIfAbsent(s.getLevel(),x->new HashMap<>()).computeIfAbsent(chunk(s.getBlockPos()),x->new HashSet<>()).add(s.getBlockPos().immutable());}
  public static void remove(StationBlockEntity s){var levels=INDEX.get(s.getLevel());if(levels==null)return;var set=levels.get(chunk(s.getBlockPos()));if(set!=null){set.remove(s.getBlockPos());if(set.isEmpty())levels.remove(chunk(s.getBlockPos()));}}
  /**
   * Checks the 3x3 chunks around the pet, dropping buckets for unloaded chunks and positions that
   * no longer hold a station. Stations beyond 8 blocks (squared distance 64) are skipped but stay
   * indexed. The result is sorted nearest first and capped at 48.
   */
  public static List<StationBlockEntity> nearby(RodentEntity pet){
    var levels=INDEX.get(pet.level());if(levels==null)return List.of();List<StationBlockEntity> out=new ArrayList<>();
    int cx=pet.blockPosition().getX()>>4,cz=pet.blockPosition().getZ()>>4;
    for(int x=cx-1;x<=cx+1;x++)for(int z=cz-1;z<=cz+1;z++){long key=ChunkPos.asLong(x,z);var set=levels.get(key);if(set==null)continue;if(!pet.level().hasChunk(x,z)){levels.remove(key);continue;}
      Iterator<BlockPos> it=set.iterator();while(it.hasNext()){BlockPos p=it.next();if(pet.distanceToSqr(Vec3.atCenterOf(p))>64)continue;if(pet.level().getBlockEntity(p)instanceof StationBlockEntity s)out.add(s);else it.remove();}}
    out.sort(Comparator.comparingDouble(s->pet.distanceToSqr(Vec3.atCenterOf(s.getBlockPos()))));return out.subList(0,Math.min(48,out.size()));
  }
  private final CompanionLife life;
  /**
   * recent holds the age of each station's last success and failed holds the age until which it is
   * blocked; insertion order is used to evict the oldest entry once a map passes 6 or 8 entries.
   */
  private final LinkedHashMap<BlockPos,Integer> recent=new LinkedHashMap<>(),failed=new LinkedHashMap<>();
  private int waitUntil,seq,selfTicks;private String self="";
  public CompanionAutonomy(CompanionLife life){this.life=life;}
  public boolean selfActive(){return selfTicks>0;}
  public void cancelSelf(){if(selfTicks>0){selfTicks=0;self="";life.pet.setCompanionAction("");}}
  public void wake(){waitUntil=0;}
  /**
   * Success sets a cooldown of 80 plus (seq*67 mod 120), for example 147 ticks when seq becomes 1.
   * Failure blocks the station for 180 ticks and waits only 20.
   */
  public void outcome(BlockPos pos,boolean positive){if(positive){recent.remove(pos);recent.put(pos,life.age());failed.remove(pos);waitUntil=life.age()+80+Math.floorMod((++seq)*67,120);}else{failed.remove(pos);failed.put(pos,life.age()+180);waitUntil=life.age()+20;}while(recent.size()>6)recent.remove(recent.keySet().iterator().next());while(failed.size()>8)failed.remove(failed.keySet().iterator().next());}
  private boolean allowed(StationBlockEntity s){var pet=life.pet;if(!s.readyFor(pet)||s.isManualToy())return false;
    // HOME needs the station within 8 blocks of home and the pet within 12 blocks of it, in the
    // home's dimension. FOLLOW needs both pet and station within 6 blocks of an owner in the same
    // level, and any other order allows nothing.
    if(life.order==CompanionLife.Order.HOME)return life.home!=null&&life.homeDimension.equals(pet.level().dimension().location().toString())&&life.home.distSqr(s.getBlockPos())<=64&&life.home.distSqr(pet.blockPosition())<=144;
    if(life.order!=CompanionLife.Order.FOLLOW||!(pet.getOwner()instanceof Player p)||p.level()!=pet.level()||pet.distanceToSqr(p)>36||p.distanceToSqr(Vec3.atCenterOf(s.getBlockPos()))>36)return false;return true;}
  /**
   * A score of -1 excludes a station. Without urgency only categories 1 and 3 qualify; they must
   * wait out the shared cooldown and 200 ticks after a success there, and category 1 also needs
   * fewer than 8 portions. The base is (100-value)*0.65+8, so a value of 40 gives 47.
   */
  private double score(StationBlockEntity s,int current){int k=life.category(s.getKey());boolean urgent=life.needs(k);if(k!=1&&k!=3&&!urgent)return -1;if(!urgent&&(life.age()<waitUntil||life.age()-recent.getOrDefault(s.getBlockPos(),-10000)<200))return -1;if(failed.getOrDefault(s.getBlockPos(),0)>life.age())return -1;if(k==1&&!urgent&&life.portions()>=8)return -1;int[]n=life.values();double r=(100-n[k])*0.65+8;if(k==0)r+=(n[k]<35?65:0)+(n[k]<=20?65:0);if(k==2)r+=(n[k]<30?55:0)+(n[k]<=15?60:0);if(k==4&&n[k]<30)r+=40;if(k==1)r=n[k]<35?90+(100-n[k])*0.65:12;if(k==3&&n[k]<35)r+=25;
    // Distance costs 1.6 per block, and a hash jitter of 0 to 7.99, which changes every 80 ticks,
    // breaks ties. Urgency adds 1000 plus the CarePolicy priority.
    if(life.trait().equals("playful")&&k==3)r+=16;if(life.trait().equals("sleepy")&&k==2)r+=17;if(life.trait().equals("foodie")&&(k==1||s.getMode().equals("forage")))r+=16;if(life.trait().equals("curious")&&Set.of("traverse","dig","forage").contains(s.getMode()))r+=16;if(life.trait().equals("shy")&&Set.of("cozy_hide","pet_carrier").contains(s.getKey()))r+=15;if(life.trait().equals("affectionate")&&life.order==CompanionLife.Order.FOLLOW)r-=6;r-=Math.sqrt(life.pet.distanceToSqr(Vec3.atCenterOf(s.getBlockPos())))*1.6;r+=Math.floorMod(Objects.hash(life.pet.getUUID(),s.getBlockPos(),seq,life.age()/80),800)/100.0;if(urgent)r+=1000+CarePolicy.priority(n,k,current);return r;}
  public void tick(){var pet=life.pet;if(!pet.isTame()||pet.isBaby()||pet.isPassenger()||pet.toyAirborne()||pet.hurtTime>0||!(pet.getOwner()instanceof Player owner)||!owner.isAlive()||owner.level()!=pet.level())return;
    // Self-care ends if another urgent need has a higher CarePolicy priority than the one being
    // tended.
    int current=self.equals("food")?1:4;if(selfTicks>0){for(int i=0;i<5;i++)if(life.needs(i)&&CarePolicy.priority(life.values(),i,current)>CarePolicy.priority(life.values(),current,current)){selfTicks=0;pet.setCompanionAction("");break;}}
    // eatStored runs every 40 ticks, and grooming adds 6 cleanliness every 20 ticks up to 80. The
    // routine stops when the need is met, when food runs out or after 1200 ticks, then waits 20
    // ticks.
    if(selfTicks>0){if(life.order!=CompanionLife.Order.FOLLOW&&life.order!=CompanionLife.Order.HOME){selfTicks=0;pet.setCompanionAction("");return;}selfTicks++;if(self.equals("food")&&selfTicks%40==0)life.eatStored();if(self.equals("clean")&&selfTicks%20==0)life.clean=Math.min(80,life.clean+6);life.syncCare();if(!life.needs(self.equals("food")?1:4)||(self.equals("food")&&life.portions()==0)||selfTicks>=1200){selfTicks=0;pet.setCompanionAction("");waitUntil=life.age()+20;}return;}
    // Each pet decides once per 10 ticks, offset by its entity id to spread the work across ticks.
    if(life.age()%10!=Math.floorMod(pet.getId(),10))return;
    if(life.order==CompanionLife.Order.CIRCUIT){BlockPos p=life.circuitTarget();if(pet.canUseStation()&&p!=null&&pet.level().hasChunkAt(p)&&pet.level().getBlockEntity(p)instanceof StationBlockEntity s)s.request(pet,true);return;}
    if(life.order!=CompanionLife.Order.FOLLOW&&life.order!=CompanionLife.Order.HOME)return;if(!pet.companionAction().isEmpty())return;
    int cur=-1;StationBlockEntity active=pet.stationPos()!=null&&pet.level().getBlockEntity(pet.stationPos())instanceof StationBlockEntity s?s:null;if(active!=null){if(active.directed())return;cur=life.category(active.getKey());}
    StationBlockEntity best=null;double bestScore=-1;for(var s:nearby(pet)){if(!allowed(s))continue;double r=score(s,cur);if(r>bestScore){bestScore=r;best=s;}}
    // While a station is in use, the pet interrupts it only for food with portions left, or for a
    // best candidate whose urgent need outranks the current category, and it starts nothing else
    // this tick.
    if(active!=null){if(life.needs(1)&&life.portions()>0&&(!life.needs(cur)||CarePolicy.priority(life.values(),1,cur)>CarePolicy.priority(life.values(),cur,cur)))active.interruptForCare();else if(best!=null&&life.needs(life.category(best.getKey()))&&(!life.needs(cur)||CarePolicy.priority(life.values(),life.category(best.getKey()),cur)>CarePolicy.priority(life.values(),cur,cur)))active.interruptForCare();return;}
    if(!pet.canUseStation()||(!pet.onGround()&&!pet.isInWater()))return;
    // Stored food wins unless a station already scores at least what urgent food itself would.
    if(life.needs(1)&&life.portions()>0&&(best==null||bestScore<1000+CarePolicy.priority(life.values(),1,-1))){startSelf("food");return;}
    // 12 equals the base score of a non-hungry food station; a refused request is recorded as a
    // failure.
    if(best!=null&&bestScore>=12){if(!best.request(pet,false))outcome(best.getBlockPos(),false);return;}
    if(life.needs(4))startSelf("clean");
  }
  private void startSelf(String x){self=x;selfTicks=1;life.pet.getNavigation().stop();life.pet.setCompanionAction(x.equals("food")?"meal":"groom");}
  public void save(CompoundTag t){t.putInt("AutoWait",waitUntil);t.putInt("AutoSequence",seq);for(var e:Map.of("Recent",recent,"Failed",failed).entrySet()){ListTag list=new ListTag();e.getValue().forEach((p,v)->{CompoundTag c=new CompoundTag();c.putLong("Pos",p.asLong());c.putInt("At",v);list.add(c);});t.put("Auto"+e.getKey(),list);}}
  /**
   * Ages more than 2400 ticks from now are dropped and the wait is capped at 600 ticks ahead; both
   * lists are cut to the same 6 and 8 limits.
   */
  public void load(CompoundTag t){waitUntil=Math.min(life.age()+600,Math.max(0,t.getInt("AutoWait")));seq=Math.max(0,t.getInt("AutoSequence"));for(var e:Map.of("Recent",recent,"Failed",failed).entrySet()){e.getValue().clear();int limit=e.getKey().equals("Failed")?8:6;for(Tag b:t.getList("Auto"+e.getKey(),Tag.TAG_COMPOUND)){CompoundTag c=(CompoundTag)b;int at=c.getInt("At");if(e.getValue().size()<limit&&at>=life.age()-2400&&at<=life.age()+2400)e.getValue().put(BlockPos.of(c.getLong("Pos")),at);}}}
}
