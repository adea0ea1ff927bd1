/*
 * An invisible, non-colliding air-like block records a flow heading as one of 16 horizontal steps
 * plus an on/off flag, and turns back into plain air once the block below holds no fluid. The
 * static helpers convert a step into a horizontal unit vector, and a vector back into the nearest
 * step.
 */
package com.TellaLio.dynamicwaters.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;

public class FlowOverrideBlock extends AirBlock {
   // 16 horizontal directions, 22.5 degrees apart
   public static final IntegerProperty FLOW_DIRECTION = IntegerProperty.create("flow_direction", 0, 15);
   public static final BooleanProperty FLOW_ENABLED = BooleanProperty.create("flow_enabled");

   public FlowOverrideBlock(BlockBehaviour.Properties pProperties) {
      super(pProperties);
      // New placements default to step 0, which points toward positive Z, with flow switched on.
      this.registerDefaultState(this.stateDefinition.any().setValue(FLOW_DIRECTION, 0).setValue(FLOW_ENABLED, true));
   }

   @Override
   protected void createBlockStateDefinition(StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> pBuilder) {
      pBuilder.add(FLOW_DIRECTION, FLOW_ENABLED);
   }

   @Override
   public net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState pState, net.minecraft.world.level.BlockGetter pLevel, net.minecraft.core.BlockPos pPos, net.minecraft.world.phys.shapes.CollisionContext pContext) {
      // Empty outline and collision shapes leave nothing to aim at and let entities pass straight
      // through.
      return net.minecraft.world.phys.shapes.Shapes.empty();
   }

   @Override
   public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(net.minecraft.world.level.block.state.BlockState pState, net.minecraft.world.level.BlockGetter pLevel, net.minecraft.core.BlockPos pPos, net.minecraft.world.phys.shapes.CollisionContext pContext) {
      return net.minecraft.world.phys.shapes.Shapes.empty();
   }

   public boolean canBeReplaced(BlockState pState, BlockPlaceContext pUseContext) {
       // Allows player to overwrite it with anything else
       return true;
   }

   @Override
   public BlockState updateShape(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {
      // Destroy if the block below holds no fluid
      if (pFacing == Direction.DOWN && !pFacingState.getFluidState().isEmpty() == false) {
         return Blocks.AIR.defaultBlockState();
      }
      return pState;
   }

   /**
    * Converts a 0-15 direction to a unit Vec3.
    * 0: South (Positive Z)
    * 4: West (Negative X)
    * 8: North (Negative Z)
    * 12: East (Positive X)
    */
   public static Vec3 directionToVec3(int direction) {
      // Step 4 gives 90 degrees, where sin is 1 and cos is 0, so the vector is (-1, 0, 0), which
      // is west.
      double angleDegrees = direction * 22.5;
      double angleRadians = Math.toRadians(angleDegrees);
      double x = -Math.sin(angleRadians);
      double z = Math.cos(angleRadians);
      return new Vec3(x, 0, z);
   }

   /**
    * Converts a horizontal Vec3 vector to a 0-15 direction.
    */
   public static int vec3ToDirection(double x, double z) {
      // This reverses the sin/cos mapping above: x = 1, z = 0 gives -90 degrees, which is shifted
      // to 270 and becomes step 12.
      double angleRadians = Math.atan2(-x, z);
      double angleDegrees = Math.toDegrees(angleRadians);
      if (angleDegrees < 0) {
         angleDegrees += 360;
      }
      // Angles of 348.75 degrees or more round to 16, and the modulo folds that back to 0, so the
      // result always stays within 0 to 15.
      return (int) Math.round(angleDegrees / 22.5) % 16;
   }
}
