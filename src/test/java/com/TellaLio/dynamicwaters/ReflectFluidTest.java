/*
 * Runs the ReflectFluid program's main method by reflection while System.out points at an
 * in-memory buffer. It then checks the printed lines: one per declared method of FlowingFluid,
 * including five given signatures written as the method name followed by its parameter types in
 * brackets. The real System.out is put back in finally, even if main throws.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.world.level.material.FlowingFluid;
import org.junit.jupiter.api.Test;

// Job 25: the ReflectFluid program (default package) lists FlowingFluid's declared methods on System.out.
class ReflectFluidTest {
    @Test
    void printsEachDeclaredMethodWithItsParameterTypes() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on so each printed line reaches the buffer before it is read.
        System.setOut(new PrintStream(buf, true));
        try {
            // The cast to Object passes the empty String[] as main's single argument instead of
            // spreading it as the varargs array.
            Class.forName("ReflectFluid").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(out);
        }
        List<String> lines = buf.toString().lines().toList();
        // One line per declared method (the woven mixin handlers included), in no set order.
        assertEquals(FlowingFluid.class.getDeclaredMethods().length, lines.size());
        assertTrue(lines.containsAll(List.of("getSource []", "getSource [boolean]", "getFlowing [int, boolean]",
                "getFlow [interface net.minecraft.world.level.BlockGetter, class net.minecraft.core.BlockPos, class net.minecraft.world.level.material.FluidState]",
                "isWaterHole [interface net.minecraft.world.level.BlockGetter, class net.minecraft.world.level.material.Fluid, "
                        + "class net.minecraft.core.BlockPos, class net.minecraft.world.level.block.state.BlockState, "
                        + "class net.minecraft.core.BlockPos, class net.minecraft.world.level.block.state.BlockState]")), lines.toString());
    }
}
