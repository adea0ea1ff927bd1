// Stand-in for Minecraft's net.minecraft.world.entity.Entity: plain host stand-in, not the real class.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected UUID uuid = UUID.randomUUID();
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;
    private boolean removed;
    public boolean onGround;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        deltaMovement = v;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public boolean isInWater() {
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float degrees) {
        yRot = degrees;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float degrees) {
        xRot = degrees;
    }

    // Yaw 0 looks south (+z), 90 west (-x); pitch 90 looks straight down.
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * Always zero in this stub; the game takes the eye height from each entity type's dimensions.
     */
    public float getEyeHeight() {
        return 0.0F;
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    // Walks the look ray in small steps; the first solid block (or water when hitFluids) is the hit.
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        // The game clips the ray against exact shapes; this stub samples every 0.05 blocks, so any
        // block with a non-empty collision shape counts as a full hit, and the hit point is the
        // first sample inside it.
        Vec3 eye = getEyePosition();
        Vec3 step = getLookAngle().scale(0.05);
        BlockPos last = BlockPos.containing(eye);
        for (int i = 0; i * 0.05 <= distance; i++) {
            Vec3 at = eye.add(step.scale(i));
            BlockPos pos = BlockPos.containing(at);
            if (pos.equals(last)) continue;
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                    || hitFluids && !level.getFluidState(pos).isEmpty()) {
                return new BlockHitResult(at, faceTowards(pos, last), pos, false);
            }
            last = pos;
        }
        Vec3 end = eye.add(getLookAngle().scale(distance));
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
    }

    private static Direction faceTowards(BlockPos hit, BlockPos from) {
        int dx = from.getX() - hit.getX(), dy = from.getY() - hit.getY(), dz = from.getZ() - hit.getZ();
        if (dy != 0) return dy > 0 ? Direction.UP : Direction.DOWN;
        if (dx != 0) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    public void tick() {
        baseTick();
    }

    // The host's fluid push: water adds its flow (FluidState.getFlow) to the motion.
    public void baseTick() {
        if (isInWater()) {
            BlockPos pos = blockPosition();
            Vec3 flow = level.getFluidState(pos).getFlow(level, pos);
            setDeltaMovement(deltaMovement.add(flow.scale(0.014)));
        }
    }

    // Moves by the motion without entering blocks that collide; lands on the block below.
    protected void move(Vec3 d) {
        // The game collides the whole bounding box axis by axis; this stub checks only the block
        // at the target feet position, first sideways, then below.
        BlockPos side = BlockPos.containing(position.x + d.x, position.y, position.z + d.z);
        if (!level.getBlockState(side).getCollisionShape(level, side).isEmpty()) d = new Vec3(0, d.y, 0);
        BlockPos below = BlockPos.containing(position.x + d.x, position.y + d.y, position.z + d.z);
        onGround = d.y < 0 && !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
        if (onGround) {
            d = new Vec3(d.x, below.getY() + 1 - position.y, d.z);
            deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        }
        position = position.add(d);
    }

    public void sendSystemMessage(Component message) {
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        // Only a flag here; the game's discard also records a removal reason and unregisters the
        // entity.
        removed = true;
    }
}
