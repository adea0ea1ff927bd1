// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext: plain host stand-in, not the real class.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }
}
