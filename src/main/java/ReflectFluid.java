/*
 * Prints the name and parameter types of every method declared directly on FlowingFluid, one line
 * each.
 */
import java.lang.reflect.Method;
import java.util.Arrays;

import net.minecraft.world.level.material.FlowingFluid;

public class ReflectFluid {
    public static void main(String[] args) {
        for(Method m : FlowingFluid.class.getDeclaredMethods()) {
            System.out.println(m.getName() + " " + Arrays.toString(m.getParameterTypes()));
        }
    }
}
