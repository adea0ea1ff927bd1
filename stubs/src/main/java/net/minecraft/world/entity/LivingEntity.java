// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: plain host stand-in, not the real class.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    // Fluid push (Entity.tick), then move and slow down: water carries a body, air lets it fall.
    @Override
    public void tick() {
        super.tick();
        boolean inWater = isInWater();
        Vec3 d = getDeltaMovement();
        if (!inWater) d = d.add(0, -0.08, 0);
        move(d);
        double drag = inWater ? 0.8 : onGround ? 0.546 : 0.91;
        d = getDeltaMovement();
        setDeltaMovement(d.x * drag, inWater ? d.y * 0.8 : d.y * 0.98, d.z * drag);
    }
}
