/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The player's game mode and its two entry points for using an item: in the air, and on a block. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameMode = GameType.SURVIVAL;
    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }
    public GameType getGameModeForPlayer() { return gameMode; }
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameMode) return false;
        gameMode = type; player.getAbilities().instabuild = type.isCreative(); player.getAbilities().mayfly = type.isCreative();
        return true;
    }
    public boolean isCreative() { return gameMode.isCreative(); }
    /** Uses the held item in the air; the resulting stack replaces the held one. */
    public InteractionResult useItem(ServerPlayer who, Level level, ItemStack stack, InteractionHand hand) {
        if (gameMode == GameType.SPECTATOR || who.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, who, hand);
        ItemStack out = result.getObject();
        if (out == stack && out.getCount() == count) return result.getResult();
        if (who.getAbilities().instabuild && out.getCount() < count) out.setCount(count);
        who.setItemInHand(hand, out.isEmpty() ? ItemStack.EMPTY : out);
        return result.getResult();
    }
    /** Uses the held item on a block: the block's own use first (not while sneaking with an item), then the item's. */
    public InteractionResult useItemOn(ServerPlayer who, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (gameMode == GameType.SPECTATOR) return InteractionResult.PASS;
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean skipBlock = who.isSecondaryUseActive() && (!who.getMainHandItem().isEmpty() || !who.getOffhandItem().isEmpty());
        if (!skipBlock) {
            InteractionResult r = state.getBlock().use(state, level, hit.getBlockPos(), who, hand, hit);
            if (r.consumesAction()) return r;
        }
        if (stack.isEmpty() || who.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult r = stack.getItem().useOn(new UseOnContext(who, hand, hit));
        if (who.getAbilities().instabuild) stack.setCount(count);
        return r;
    }
}
