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
    public static final DirectionProperty FACING=BlockStateProperties.HORIZONTAL_FACING; private final String key;
    /**
     * The default state faces SOUTH; key selects the catalog entry used for shapes.
     */
    public StationBlock(String key){super(BlockBehaviour.Properties.of().strength(0.6f,2f).sound(SoundType.WOOD).noOcclusion().dynamicShape());this.key=key;registerDefaultState(stateDefinition.any().setValue(FACING,Direction.SOUTH));}
    /**
     * On placement, FACING is set to the opposite of the direction the placement context reports.
     */
    public String getKey(){return key;} @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder){builder.add(FACING);} @Override public BlockState getStateForPlacement(BlockPlaceContext context){return defaultBlockState().setValue(FACING,context.getHorizontalDirection().getOpposite());}
    @Override public RenderShape getRenderShape(BlockState state){return RenderShape.ENTITYBLOCK_ANIMATED;}
    /**
     * With no StationBlockEntity at pos, both the closed and deployed flags count as false.
     */
    private VoxelShape shape(BlockState state,BlockGetter level,BlockPos pos,boolean selection){StationBlockEntity station=level.getBlockEntity(pos) instanceof StationBlockEntity value?value:null; return StationShapes.get(key,state.getValue(FACING),selection,station!=null&&station.isActive(),station!=null&&station.isDeployed());}
    /**
     * The outline always uses the selection box spec.
     */
    @Override public VoxelShape getShape(BlockState state,BlockGetter level,BlockPos pos,CollisionContext context){return shape(state,level,pos,true);}
    // The pet bound to this station passes through it unless it is still seeking the station.
    @Override public VoxelShape getCollisionShape(BlockState state,BlockGetter level,BlockPos pos,CollisionContext context){if(context instanceof EntityCollisionContext entity&&entity.getEntity() instanceof RodentEntity pet&&pos.equals(pet.stationPos())&&!pet.stationMode().equals("seeking"))return Shapes.empty();return shape(state,level,pos,false);}
    /**
     * The ticker is null on the client and is only bound when the block entity type is
     * STATION_ENTITY.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos,BlockState state){return new StationBlockEntity(pos,state);} @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level,BlockState state,BlockEntityType<T> type){return level.isClientSide?null:createTickerHelper(type,CalsaRoContent.STATION_ENTITY,(tickLevel,pos,tickState,station)->StationBlockEntity.serverTick(tickLevel,pos,tickState,station));}
    /**
     * Off-hand clicks pass; main-hand clicks go to the block entity, which chooses the result.
     */
    @Override public InteractionResult use(BlockState state,Level level,BlockPos pos,Player player,InteractionHand hand,BlockHitResult hit){if(hand!=InteractionHand.MAIN_HAND)return InteractionResult.PASS;if(level.getBlockEntity(pos) instanceof StationBlockEntity station)return station.interact(player,hand);return InteractionResult.PASS;}
    /**
     * Only a change to a different block counts as removal; a state change of this same block does
     * not. The block entity is told before super runs, while it can still be looked up at pos.
     */
    @Override public void onRemove(BlockState old,Level level,BlockPos pos,BlockState replacement,boolean moved){if(!old.is(replacement.getBlock())&&level.getBlockEntity(pos) instanceof StationBlockEntity station)station.anchorRemoved();super.onRemove(old,level,pos,replacement,moved);}
}
