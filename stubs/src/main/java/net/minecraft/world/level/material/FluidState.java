// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: plain host stand-in, not the real class.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

// A fluid with its amount (1..8 in eighths of a block) and whether it falls.
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return type;
    }

    public int getAmount() {
        return type.getAmount(this);
    }

    // The amount this state was made with; the fluid decides what getAmount reports.
    int storedAmount() {
        return amount;
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    public boolean isEmpty() {
        return type.isEmpty();
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public float getOwnHeight() {
        return getAmount() / 9.0F;
    }

    public Vec3 getFlow(BlockGetter level, BlockPos pos) {
        return type.getFlow(level, pos, this);
    }

    /**
     * Compares by value, unlike Minecraft's fluid states, which are shared instances compared by
     * identity.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.type == type && f.getAmount() == getAmount() && f.falling == falling;
    }

    @Override
    public int hashCode() {
        return (type.hashCode() * 31 + getAmount()) * 2 + (falling ? 1 : 0);
    }

    @Override
    public String toString() {
        return "FluidState{" + type.getClass().getSimpleName() + ", amount=" + getAmount() + (falling ? ", falling" : "") + "}";
    }
}
