/*
 * Runs a rodent companion's errands as one AI goal. canUse picks one task in a fixed priority
 * (circuit stop, delivering cargo to the owner, going home, then species work) and records its
 * target and task name. tick then performs that task until canContinueToUse fails. Walking tasks
 * repath and act on arrival, while gliding and climbing set velocity directly; climbing follows
 * the waypoints the search leaves in climbPath. Clearing target ends a task, and stop wipes all
 * per-task state.
 */
package com.calsaro.companion;

import com.calsaro.entity.RodentEntity;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class CompanionGoal extends Goal {
    private final RodentEntity pet;
    /**
     * Null once tick finishes a task, which makes canContinueToUse end the goal.
     */
    private Vec3 target;
    private ItemEntity pickup;
    private BlockPos berry, trunk, landing;
    private String task="";
    private int elapsed, repath;
    /**
     * Waypoints toward the branch, with the start cell excluded, consumed front first while
     * climbing.
     */
    private final Deque<Vec3> climbPath = new ArrayDeque<>();

    public CompanionGoal(RodentEntity pet){this.pet=pet;setFlags(EnumSet.of(Flag.MOVE,Flag.LOOK,Flag.JUMP));}
    @Override public boolean canUse(){CompanionLife l=pet.life(); if(!l.available()||pet.isBaby())return false;
        // Circuit orders outrank everything else; the squared distance of 1.6 means the task
        // starts only beyond about 1.26 blocks.
        if(l.order==CompanionLife.Order.CIRCUIT){BlockPos p=l.circuitTarget(); if(p==null||!pet.level().hasChunkAt(p))return false; target=Vec3.atBottomCenterOf(p);task="circuit";return pet.distanceToSqr(target)>1.6;}
        if(!l.cargo.isEmpty()&&pet.getOwner()!=null){target=pet.getOwner().position();task="deliver";return true;}
        if(l.order==CompanionLife.Order.HOME&&l.home!=null&&l.homeDimension.equals(pet.level().dimension().location().toString())){
            boolean far=!l.inHomeArea(pet.blockPosition());
            // Heads back when outside the home area, when rest is below 40, or at night.
            if(far||l.rest<40||pet.level().isNight()){
                if(!pet.level().hasChunkAt(l.home))return false;
                // A home that fails the block check is forgotten, and the pet follows instead.
                if(!l.isHomeBlock(l.home)){l.home=null;l.order(CompanionLife.Order.FOLLOW);return false;}
                target=Vec3.atBottomCenterOf(l.home);task="home";return pet.distanceToSqr(target)>2.25;}}
        if(l.order==CompanionLife.Order.WORK&&l.now()>=l.workAfter&&CompanionConfig.enabled("foraging")){
            // The cooldown moves before searching, so even a fruitless search waits 80 ticks for
            // curious pets and 100 otherwise.
            l.workAfter=l.now()+(l.trait().equals("curious")?80:100); String s=pet.species();
            if(Set.of("rat","mouse","hamster","fluffy_hamster","gerbil").contains(s)){
                // Candidates lie within 8 blocks across and 3 vertically, can be picked up now,
                // are allowed and are visible; the nearest one wins.
                List<ItemEntity>items=pet.level().getEntitiesOfClass(ItemEntity.class,pet.getBoundingBox().inflate(8,3,8),i->!i.hasPickUpDelay()&&allowed(i.getItem())&&pet.hasLineOfSight(i));
                items.sort(Comparator.comparingDouble(pet::distanceToSqr));
                if(!items.isEmpty()){pickup=items.get(0);target=pickup.position();task="fetch";return true;}}
            // Takes the first ripe bush (age 3) in a 13 by 5 by 13 box in scan order, not the
            // nearest one. immutable matters because betweenClosed reuses one mutable position.
            if(s.equals("squirrel")&&pet.level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))for(BlockPos p:BlockPos.betweenClosed(pet.blockPosition().offset(-6,-2,-6),pet.blockPosition().offset(6,2,6))){if(!pet.level().hasChunkAt(p))continue;var st=pet.level().getBlockState(p);if(st.is(Blocks.SWEET_BERRY_BUSH)&&st.getValue(SweetBerryBushBlock.AGE)==3){berry=p.immutable();target=Vec3.atBottomCenterOf(p);task="berry";return true;}}
            if(s.equals("sugar_glider")&&CompanionConfig.enabled("gliding"))return chooseTreeTrip();return false;}
        return false;}
    /**
     * Hamsters and gerbils must pass both tests, so they take nothing but the four seed kinds
     * named last.
     */
    private boolean allowed(ItemStack s){if(!CompanionLife.pocketFood(s)&&!s.is(Items.STICK)&&!s.is(Items.STRING)&&!s.is(Items.FEATHER)&&!s.is(Items.FLINT))return false;if(!pet.isHamster()&&!pet.species().equals("gerbil"))return true;return s.is(Items.WHEAT_SEEDS)||s.is(Items.PUMPKIN_SEEDS)||s.is(Items.MELON_SEEDS)||s.is(Items.BEETROOT_SEEDS);}
    /**
     * Tries a glide first: horizontal offsets 2 to 6 blocks out, heights 2 down to -4, looking for
     * a safe cell on leaves that lie more than a block below the pet's feet, with a clear line to
     * it. With the pet at y 70, leaves at 68 qualify and leaves at 69 do not.
     */
    private boolean chooseTreeTrip(){BlockPos me=pet.blockPosition();for(int x=-6;x<=6;x++)for(int z=-6;z<=6;z++){if(x*x+z*z<4||x*x+z*z>36)continue;for(int y=2;y>=-4;y--){BlockPos below=me.offset(x,y-1,z);if(pet.level().hasChunkAt(below)&&pet.level().getBlockState(below).is(BlockTags.LEAVES)&&CompanionLife.safe(pet,Vec3.atBottomCenterOf(below.above()))&&below.getY()<pet.getY()-1){Vec3 p=Vec3.atBottomCenterOf(below.above());if(clearFlight(pet.position().add(0,.25,0),p)){landing=below.above();target=p;task="glide";return true;}}}}
        // Otherwise tries a climb: logs level with the pet within 4 blocks, trunk tops 5 down to 2
        // blocks up, and a branch cell beside a top that rests on leaves, is safe, and can be
        // reached by treePath.
        for(int x=-4;x<=4;x++)for(int z=-4;z<=4;z++){BlockPos c=me.offset(x,0,z);if(!pet.level().hasChunkAt(c)||!pet.level().getBlockState(c).is(BlockTags.LOGS))continue;for(int y=5;y>=2;y--){BlockPos trunkTop=c.above(y); if(pet.level().getBlockState(trunkTop.below()).is(BlockTags.LOGS))for(Direction d:Direction.Plane.HORIZONTAL){BlockPos branch=trunkTop.relative(d);Vec3 p=Vec3.atBottomCenterOf(branch);if(pet.level().getBlockState(branch.below()).is(BlockTags.LEAVES)&&CompanionLife.safe(pet,p)&&CompanionLife.safe(pet,Vec3.atBottomCenterOf(c.relative(d)))&&treePath(branch)){trunk=c;landing=branch;target=p;task="tree";return true;}}}}
        return false;}
    private boolean clearTreeCell(BlockPos p){return pet.level().hasChunkAt(p)&&pet.level().getFluidState(p).isEmpty()&&pet.level().noCollision(pet,pet.getBoundingBox().move(Vec3.atBottomCenterOf(p).subtract(pet.position())));}
    private boolean grip(BlockPos p){for(Direction d:Direction.values())for(int y=0;y<=1;y++){var s=pet.level().getBlockState(p.relative(d).below(y));if(s.is(BlockTags.LOGS)||s.is(BlockTags.LEAVES))return true;}return false;}
    // Best-first search for a climbable route to the goal; fills climbPath on success.
    private boolean treePath(BlockPos goal){BlockPos start=pet.blockPosition();Queue<Node>open=new PriorityQueue<>(Comparator.comparingDouble(n->n.cost()+n.pos().distManhattan(goal)));Set<BlockPos>seen=new HashSet<>();open.add(new Node(start,null,0));seen.add(start);int budget=320;climbPath.clear();while(!open.isEmpty()&&budget-->0){Node n=open.remove();if(n.pos().equals(goal)){for(Node x=n;x.previous()!=null;x=x.previous())climbPath.addFirst(Vec3.atBottomCenterOf(x.pos()));return true;}for(Direction d:Direction.values()){BlockPos q=n.pos().relative(d);if(q.distSqr(start)>100||Math.abs(q.getY()-start.getY())>7||seen.contains(q)||!clearTreeCell(q))continue;boolean wood=grip(q),floor=CompanionLife.safe(pet,Vec3.atBottomCenterOf(q));if(!wood&&!floor)continue;if(d==Direction.UP&&!grip(n.pos())&&!wood)continue;seen.add(q);open.add(new Node(q,n,n.cost()+1));}}return false;}
    /**
     * Samples three points per block and skips the start, so a 4.2-block flight makes 13 checks.
     * Each check fails on an unloaded chunk or on a collision of the moved box.
     */
    private boolean clearFlight(Vec3 a,Vec3 b){int n=(int)Math.ceil(a.distanceTo(b)*3);for(int i=1;i<=n;i++){Vec3 p=a.lerp(b,i/(double)n);if(!pet.level().hasChunkAt(BlockPos.containing(p))||!pet.level().noCollision(pet,pet.getBoundingBox().move(p.subtract(pet.position()))))return false;}return true;}
    /**
     * Climbs may take 500 ticks and other tasks 240; fetching also ends when the item vanishes.
     */
    @Override public boolean canContinueToUse() {return pet.life().available()&&elapsed<(task.equals("tree")?500:240)&&target!=null&&(!task.equals("fetch")||(pickup!=null&&pickup.isAlive()));}
    @Override public void start(){elapsed=0;repath=0;}
    @Override public void tick(){elapsed++;CompanionLife l=pet.life();if(task.equals("deliver")&&pet.getOwner()!=null)target=pet.getOwner().position();if(task.equals("fetch")&&pickup!=null)target=pickup.position();pet.getLookControl().setLookAt(target.x,target.y+.15,target.z,25,25);
        // Glide uses a fixed 0.18 horizontal speed and a vertical speed of d.y*0.055 clamped to
        // -0.12..-0.02, so the pet always sinks; 3 blocks down gives -0.165, clamped to -0.12. Within
        // 0.5 blocks it becomes the land task, which walks onto the cell and is rewarded; it ends
        // after 80 ticks or on hitting a wall, and zeroing fallDistance spares fall damage.
        if(task.equals("glide")){pet.getNavigation().stop();Vec3 d=target.subtract(pet.position());double h=Math.max(.01,d.horizontalDistance());if(h<.5){task="land";return;}if(elapsed>80||pet.horizontalCollision){stop();return;}faceTravel(d);pet.setDeltaMovement(d.x/h*.18,MthLike.clamp(d.y*.055,-.12,-.02),d.z/h*.18);pet.hasImpulse=true;pet.fallDistance=0;return;}
        // Waypoints within about 0.28 blocks are dropped. An empty path counts a completed task,
        // calls hearts(2), sets a 100-tick cooldown and clears target. A waypoint that lost
        // clearance, or lost both grip and footing, aborts the climb. Speed is a quarter of the
        // offset, capped at 0.09 across, plus 0.08 lift, so one block up gives 0.08+0.14=0.22.
        if(task.equals("tree")){pet.getNavigation().stop();while(!climbPath.isEmpty()&&pet.distanceToSqr(climbPath.peek())<.08)climbPath.remove();if(climbPath.isEmpty()){l.completedTasks++;l.hearts(2);l.workAfter=l.now()+100;target=null;return;}Vec3 p=climbPath.peek();BlockPos bp=BlockPos.containing(p);if(!clearTreeCell(bp)||(!grip(bp)&&!CompanionLife.safe(pet,p))){stop();return;}Vec3 d=p.subtract(pet.position());if(d.horizontalDistanceSqr()>.001)faceTravel(d);pet.setDeltaMovement(MthLike.clamp(d.x*.25,-.09,.09),.08+MthLike.clamp(d.y*.25,-.10,.14),MthLike.clamp(d.z*.25,-.09,.09));pet.hasImpulse=true;pet.fallDistance=0;return;}
        // Walking tasks re-request a path every 10 ticks and wait until they are within squared
        // distance 1.6.
        if(repath--<=0){repath=10;pet.getNavigation().moveTo(pet.getNavigation().createPath(BlockPos.containing(target),0),1.05);}if(pet.distanceToSqr(target)>1.6)return;
        // Takes at most 8 items into empty cargo. split shrinks the entity's stack, so an emptied
        // entity is discarded and otherwise gets the smaller stack back.
        if(task.equals("fetch")&&pickup!=null&&l.cargo.isEmpty()&&pickup.isAlive()&&!pickup.hasPickUpDelay()&&allowed(pickup.getItem())){ItemStack st=pickup.getItem();int n=Math.min(8,st.getCount());l.cargo=st.split(n);if(st.isEmpty())pickup.discard();else pickup.setItem(st);pickup=null;l.action(pet.species().equals("gerbil")?"dig":"nuzzle",28);l.workAfter=l.now()+200;target=null;return;}
        // Rechecks ripeness, resets the bush to age 1 with flag 3 (update neighbours and clients),
        // and grants 2 berries only if setBlock succeeded.
        if(task.equals("berry")&&berry!=null&&l.cargo.isEmpty()&&pet.level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)){BlockState st=pet.level().getBlockState(berry);if(st.is(Blocks.SWEET_BERRY_BUSH)&&st.getValue(SweetBerryBushBlock.AGE)==3&&pet.level().setBlock(berry,st.setValue(SweetBerryBushBlock.AGE,1),3)){l.cargo=new ItemStack(Items.SWEET_BERRIES,2);l.action("forage",34);l.workAfter=l.now()+600;}}
        // Arrival ends every walking task by clearing target.
        if(task.equals("land")){l.completedTasks++;l.hearts(2);l.workAfter=l.now()+400;}target=null;}
    @Override public void stop(){target=null;pickup=null;berry=null;trunk=null;landing=null;task="";climbPath.clear();pet.getNavigation().stop();}
    /**
     * atan2(-x, z) gives the game's yaw. Turning a quarter of the way per call smooths the turn,
     * and the body follows.
     */
    private void faceTravel(Vec3 v){float y=(float)Math.toDegrees(Math.atan2(-v.x,v.z));pet.setYRot(Mth.rotLerp(.25f,pet.getYRot(),y));pet.yBodyRot=pet.getYRot();}
    private static final class MthLike{static double clamp(double v,double a,double b){return Math.max(a,Math.min(b,v));}}
}
