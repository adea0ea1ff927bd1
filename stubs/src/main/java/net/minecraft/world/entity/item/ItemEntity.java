// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: plain host stand-in, not the real class.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    // Fluid push (Entity.tick), then float in water or fall, move, and slow down.
    @Override
    public void tick() {
        super.tick();
        boolean inWater = isInWater();
        Vec3 d = getDeltaMovement();
        d = inWater ? new Vec3(d.x * 0.99, d.y * 0.99, d.z * 0.99) : d.add(0, -0.04, 0);
        setDeltaMovement(d);
        move(d);
        d = getDeltaMovement();
        double drag = onGround ? 0.588 : 0.98;
        setDeltaMovement(d.x * drag, d.y * 0.98, d.z * drag);
    }
}
