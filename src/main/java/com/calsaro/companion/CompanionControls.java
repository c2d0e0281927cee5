/*
 * Handles item-driven commands from owners to their companions. Each item's mode is stored as a
 * player tag; the whistle issues orders and the bonding tag links a home or builds a route of up
 * to four stations. Links are staged in a per-player draft that expires after 1200 game ticks and
 * is dropped on a dimension change or a mode cycle. collect empties the pet's cargo and pocket
 * slots into the owner's inventory.
 */
package com.calsaro.companion;

import com.calsaro.entity.RodentEntity;
import com.calsaro.world.StationBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public final class CompanionControls {
  private record Draft(UUID pet,int mode,List<BlockPos> points,String dimension,long expires){}
  private static final Map<UUID,Draft>DRAFTS=new HashMap<>();
  public static void tell(Player p,String k,Object...a){p.displayClientMessage(Component.translatable("calsaro.direct."+k,a),true);}
  private static final String[]ORDERS={"follow","home","work","circuit","stay","rescue"};
  private static String modeKey(String k){return k.equals("companion_whistle")?"whistle":k.equals("companion_treat")?"trick":"link";}
  /**
   * Mode tags look like calsaro.mode.whistle.2: the first index found wins, and no tag means
   * mode 0. The whistle has 6 modes, the treat 4 and any other item 2.
   */
  public static int mode(Player p,String k){String prefix="calsaro.mode."+modeKey(k)+".";int count=k.equals("companion_whistle")?6:k.equals("companion_treat")?4:2;for(int i=0;i<count;i++)if(p.getTags().contains(prefix+i))return i;return 0;}
  /**
   * Removing every tag with the prefix leaves exactly one mode tag; cycling also drops the draft,
   * so a half-built link cannot continue under the new mode.
   */
  public static void cycle(Player p,String k){int count=k.equals("companion_whistle")?6:k.equals("companion_treat")?4:2;int next=(mode(p,k)+1)%count;String prefix="calsaro.mode."+modeKey(k)+".";for(String tag:List.copyOf(p.getTags()))if(tag.startsWith(prefix))p.removeTag(tag);p.addTag(prefix+next);DRAFTS.remove(p.getUUID());hint(p,k);}
  public static void hint(Player p,String k){int m=mode(p,k);String mode=k.equals("companion_whistle")?ORDERS[m]:k.equals("companion_treat")?new String[]{"wave","twirl","popcorn","surprise"}[m]:m==0?"link_home":"link_games";tell(p,"mode",Component.translatable("calsaro.direct."+mode));}
  /**
   * Pets more than 64 blocks away (squared 4096) are refused. Index 5 triggers a recall, so the
   * order array covers only indices 0 to 4; work is limited to the listed species, home needs a
   * home set and circuit needs a route.
   */
  public static boolean order(Player p,RodentEntity pet,int mode){if(!pet.life().owns(p)||pet.level()!=p.level()||pet.distanceToSqr(p)>4096)return false;var l=pet.life();if(mode<0||mode>=ORDERS.length)return false;if(mode==2&&!Set.of("hamster","fluffy_hamster","rat","mouse","gerbil","squirrel","sugar_glider").contains(pet.species())){tell(p,"no_work");return false;}if(mode==1&&l.home==null){tell(p,"need_home");return false;}if(mode==3&&l.circuit.isEmpty()){tell(p,"need_route");return false;}if(mode==5)return l.recall(p,true);var order=new CompanionLife.Order[]{CompanionLife.Order.FOLLOW,CompanionLife.Order.HOME,CompanionLife.Order.WORK,CompanionLife.Order.CIRCUIT,CompanionLife.Order.STAY}[mode];if(order==CompanionLife.Order.CIRCUIT)l.restartCircuit();l.requestOrder(p,order);tell(p,"ordered",pet.getDisplayName(),Component.translatable("calsaro.direct."+ORDERS[mode]));return true;}
  public static void linkPet(Player p,RodentEntity pet){if(!pet.life().owns(p)||pet.distanceToSqr(p)>25)return;if(p.isShiftKeyDown()){DRAFTS.remove(p.getUUID());tell(p,"cancelled");return;}cleanup(p);var prior=DRAFTS.get(p.getUUID());int mode=mode(p,"bonding_tag");
    // Clicking the same pet again in route mode finishes the draft, but only if every point is
    // still a loaded station that accepts the species; otherwise the click starts a fresh draft,
    // replacing the old one.
    if(prior!=null&&mode==1&&prior.pet.equals(pet.getUUID())&&!prior.points.isEmpty()){if(prior.points.stream().anyMatch(pos->!p.level().hasChunkAt(pos)||!(p.level().getBlockEntity(pos)instanceof StationBlockEntity s)||!s.acceptsSpecies(pet))){tell(p,"changed");return;}pet.life().circuit.clear();pet.life().circuit.addAll(prior.points);pet.life().circuitDimension=prior.dimension;pet.life().restartCircuit();pet.life().requestOrder(p,CompanionLife.Order.CIRCUIT);DRAFTS.remove(p.getUUID());tell(p,"route_saved",prior.points.size());return;}
    DRAFTS.put(p.getUUID(),new Draft(pet.getUUID(),mode,new ArrayList<>(),p.level().dimension().location().toString(),p.level().getGameTime()+1200));tell(p,mode==0?"select_home":"select_games",pet.getDisplayName());}
  public static void linkBlock(Player p,StationBlockEntity station){cleanup(p);var draft=DRAFTS.get(p.getUUID());if(draft==null){tell(p,"select_pet");return;}if(p.isShiftKeyDown()){DRAFTS.remove(p.getUUID());tell(p,"cancelled");return;}if(!(p.level()instanceof ServerLevel level&&level.getEntity(draft.pet)instanceof RodentEntity pet&&pet.life().owns(p)&&pet.distanceToSqr(p)<=25)){tell(p,"changed");return;}if(!station.acceptsSpecies(pet)){tell(p,"incompatible");return;}if(draft.mode==0){if(!pet.life().assignHome(station.getBlockPos())){tell(p,"need_bed");return;}DRAFTS.remove(p.getUUID());pet.life().requestOrder(p,CompanionLife.Order.HOME);tell(p,"home_saved");return;}
    // Each route point must be new and within 8 blocks of the previous one, the first measured
    // from the pet, with at most 4 points in all.
    var pos=station.getBlockPos();var previous=draft.points.isEmpty()?pet.blockPosition():draft.points.get(draft.points.size()-1);if(draft.points.size()>=4||draft.points.contains(pos)||previous.distSqr(pos)>64){tell(p,"route_limit");return;}draft.points.add(pos.immutable());tell(p,"route_step",draft.points.size());}
  /**
   * Expired drafts of all players are purged here, not only the caller's.
   */
  private static void cleanup(Player p){DRAFTS.entrySet().removeIf(e->e.getValue().expires<p.level().getGameTime());var draft=DRAFTS.get(p.getUUID());if(draft!=null&&!draft.dimension.equals(p.level().dimension().location().toString()))DRAFTS.remove(p.getUUID());}
  public static void release(Player p){DRAFTS.remove(p.getUUID());}
  /**
   * Copies only tags that name a valid mode index for each item.
   */
  public static void copyModes(Player before,Player after){for(String tag:before.getTags())if(tag.matches("calsaro\\.mode\\.(whistle\\.[0-5]|trick\\.[0-3]|link\\.[01])"))after.addTag(tag);}
  /**
   * Inventory.add shrinks the copied stack by what fit, so the remainder is put back on the pet;
   * the message reads collected only when portions and cargo are both empty afterwards.
   */
  public static void collect(Player p,RodentEntity pet){if(!pet.life().owns(p)||pet.life().busy()||pet.distanceToSqr(p)>25)return;var l=pet.life();if(!l.cargo.isEmpty()){var left=l.cargo.copy();p.getInventory().add(left);l.cargo=left;}for(int i=0;i<6;i++){var left=l.pockets.getItem(i).copy();p.getInventory().add(left);l.pockets.setItem(i,left);}tell(p,l.portions()==0&&l.cargo.isEmpty()?"collected":"full");}
  private CompanionControls(){}
}
