/*
 * Implements the companion tool items as one class whose kind string picks the behaviour. Using
 * one on an owned rodent issues a per-pet action. Using one in the air acts on all nearby or
 * carried pets, or cycles a mode. Using one on a station block links the station or places a
 * carried pet there.
 */
package com.calsaro.companion;

import com.calsaro.entity.RodentEntity;
import com.calsaro.world.StationBlockEntity;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class CompanionItem extends Item {
    private final String kind;
    /**
     * Treats stack to 64; every other kind stacks to one.
     */
    public CompanionItem(String kind){super(new Properties().stacksTo(kind.equals("companion_treat")?64:1));this.kind=kind;}
    /**
     * Acts only on the server, for the owner, within 5 blocks (squared 25) and off cooldown. A
     * treat in mode 3 picks a random trick from 0 to 2, and the basket toggles carrying. Any other
     * rodent still returns success, so the click is consumed.
     */
    @Override public InteractionResult interactLivingEntity(ItemStack s, Player p, LivingEntity target, InteractionHand h){if(!(target instanceof RodentEntity r))return InteractionResult.PASS;if(!p.level().isClientSide&&r.life().owns(p)&&r.distanceToSqr(p)<=25&&!p.getCooldowns().isOnCooldown(this)){switch(kind){case"companion_treat"->{int m=CompanionControls.mode(p,kind);r.life().trick(p,m==3?r.getRandom().nextInt(3):m);}case"carry_basket"->{if(r.getVehicle()==p)r.life().putDown(p);else r.life().carry(p);}case"companion_book"->CompanionMenu.open(p,r);case"companion_whistle"->CompanionControls.order(p,r,CompanionControls.mode(p,kind));case"bonding_tag"->CompanionControls.linkPet(p,r);default->{}}p.getCooldowns().addCooldown(this,8);}return InteractionResult.sidedSuccess(p.level().isClientSide);}
    /**
     * Client calls and calls made during the cooldown still report success without acting.
     */
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player p, InteractionHand hand){ItemStack s=p.getItemInHand(hand);if(level.isClientSide||p.getCooldowns().isOnCooldown(this))return InteractionResultHolder.success(s);
        // Sneaking cycles the mode of the three modal items. Otherwise a whistle orders every
        // owned rodent within 64 blocks and counts the accepted orders for the message, and a
        // basket puts down all carried rodents.
        if(p.isShiftKeyDown()&&Set.of("companion_whistle","companion_treat","bonding_tag").contains(kind))CompanionControls.cycle(p,kind);
        else if(kind.equals("companion_whistle")){int n=0;for(RodentEntity r:level.getEntitiesOfClass(RodentEntity.class,p.getBoundingBox().inflate(64),x->x.life().owns(p)))if(CompanionControls.order(p,r,CompanionControls.mode(p,kind)))n++;level.playSound(null,p.blockPosition(),SoundEvents.NOTE_BLOCK_FLUTE.value(),SoundSource.PLAYERS,.65f,1.6f);p.displayClientMessage(Component.translatable("calsaro.companion.called",n),true);}
        else if(kind.equals("carry_basket")){for(var passenger:List.copyOf(p.getPassengers()))if(passenger instanceof RodentEntity r)r.life().putDown(p);}else if(kind.equals("companion_book"))CompanionMenu.openGuide(p);else if(!kind.equals("companion_lens"))CompanionControls.hint(p,kind);p.getCooldowns().addCooldown(this,8);return InteractionResultHolder.success(s);}
    /**
     * On a station, a tag links it and a sneaking basket cancels it. On a play_ball station the
     * basket releases only the first ready owned passenger, and prepares the station if putDown
     * succeeded. Iterating a copy keeps the loop off the live passenger list. Anywhere else a
     * basket acts as an air use.
     */
    @Override public InteractionResult useOn(UseOnContext c){Player p=c.getPlayer();if(p==null)return InteractionResult.PASS;if(c.getLevel().getBlockEntity(c.getClickedPos()) instanceof StationBlockEntity st&&Set.of("bonding_tag","carry_basket").contains(kind)){if(!p.level().isClientSide){if(kind.equals("bonding_tag"))CompanionControls.linkBlock(p,st);else if(p.isShiftKeyDown())st.cancel(p);else if(st.getKey().equals("play_ball"))for(var passenger:List.copyOf(p.getPassengers()))if(passenger instanceof RodentEntity r&&r.life().owns(p)&&st.readyFor(r)){if(r.life().putDown(p))r.life().prepareStation(st);break;}}return InteractionResult.sidedSuccess(p.level().isClientSide);}if(kind.equals("carry_basket"))return use(p.level(),p,c.getHand()).getResult();return InteractionResult.PASS;}
}
