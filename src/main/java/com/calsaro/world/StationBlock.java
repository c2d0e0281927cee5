/*
 * Defines the station block: a horizontally facing block whose behaviour lives in a
 * StationBlockEntity. Outline and collision shapes come from StationShapes, keyed by this block's
 * key, its facing and the block entity's active and deployed state. Clicks, removal and server
 * ticks are all passed on to the block entity, and no ticker runs on the client.
 */
package com.calsaro.world;

import com.calsaro.CalsaRoContent;
import com.calsaro.entity.RodentEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class StationBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING=BlockStateProperties.f_61374_; private final String key;
    /**
     * The default state faces SOUTH; key selects the catalog entry used for shapes.
     */
    public StationBlock(String key){super(BlockBehaviour.Properties.m_284310_().m_60913_(0.6f,2f).m_60918_(SoundType.f_56736_).m_60955_().m_60988_());this.key=key;m_49959_(f_49792_.m_61090_().m_61124_(FACING,Direction.SOUTH));}
    /**
     * On placement, FACING is set to the opposite of the direction the placement context reports.
     */
    public String getKey(){return key;} @Override protected void m_7926_(StateDefinition.Builder<Block,BlockState> builder){builder.m_61104_(FACING);} @Override public BlockState m_5573_(BlockPlaceContext context){return m_49966_().m_61124_(FACING,context.m_8125_().m_122424_());}
    @Override public RenderShape m_7514_(BlockState state){return RenderShape.ENTITYBLOCK_ANIMATED;}
    /**
     * With no StationBlockEntity at pos, both the closed and deployed flags count as false.
     */
    private VoxelShape shape(BlockState state,BlockGetter level,BlockPos pos,boolean selection){StationBlockEntity station=level.m_7702_(pos) instanceof StationBlockEntity value?value:null; return StationShapes.get(key,state.m_61143_(FACING),selection,station!=null&&station.isActive(),station!=null&&station.isDeployed());}
    /**
     * The outline always uses the selection box spec.
     */
    @Override public VoxelShape m_5940_(BlockState state,BlockGetter level,BlockPos pos,CollisionContext context){return shape(state,level,pos,true);}
    // The pet bound to this station passes through it unless it is still seeking the station.
    @Override public VoxelShape m_5939_(BlockState state,BlockGetter level,BlockPos pos,CollisionContext context){if(context instanceof EntityCollisionContext entity&&entity.m_193113_() instanceof RodentEntity pet&&pos.equals(pet.stationPos())&&!pet.stationMode().equals("seeking"))return Shapes.m_83040_();return shape(state,level,pos,false);}
    /**
     * The ticker is null on the client and is only bound when the block entity type is
     * STATION_ENTITY.
     */
    @Override public BlockEntity m_142194_(BlockPos pos,BlockState state){return new StationBlockEntity(pos,state);} @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level,BlockState state,BlockEntityType<T> type){return level.f_46443_?null:m_152132_(type,CalsaRoContent.STATION_ENTITY,(tickLevel,pos,tickState,station)->StationBlockEntity.serverTick(tickLevel,pos,tickState,station));}
    /**
     * Off-hand clicks pass; main-hand clicks go to the block entity, which chooses the result.
     */
    @Override public InteractionResult m_6227_(BlockState state,Level level,BlockPos pos,Player player,InteractionHand hand,BlockHitResult hit){if(hand!=InteractionHand.MAIN_HAND)return InteractionResult.PASS;if(level.m_7702_(pos) instanceof StationBlockEntity station)return station.interact(player,hand);return InteractionResult.PASS;}
    /**
     * Only a change to a different block counts as removal; a state change of this same block does
     * not. The block entity is told before super runs, while it can still be looked up at pos.
     */
    @Override public void m_6810_(BlockState old,Level level,BlockPos pos,BlockState replacement,boolean moved){if(!old.m_60713_(replacement.m_60734_())&&level.m_7702_(pos) instanceof StationBlockEntity station)station.anchorRemoved();super.m_6810_(old,level,pos,replacement,moved);}
}
