// Stand-in for the Sable mod's dev.ryanhcode.sable.Sable: plain host stand-in, not the real class.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.Position;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Sable {
    public static final Helper HELPER = new Helper();

    // Finds the ship (sub-level) whose plot holds a position and maps plot positions to the world.
    public static class Helper {
        public ServerSubLevel getContaining(Entity entity) {
            return getContaining(entity.level(), entity.position());
        }

        public ServerSubLevel getContaining(Level level, Position pos) {
            SubLevelContainer container = SubLevelContainer.existing(level);
            if (container == null) return null;
            for (ServerSubLevel s : container.getAllSubLevels()) {
                if (s.plotContains(pos)) return s;
            }
            return null;
        }

        public Vec3 projectOutOfSubLevel(Level level, Position pos) {
            ServerSubLevel s = getContaining(level, pos);
            return s == null ? new Vec3(pos.x(), pos.y(), pos.z()) : s.toWorld(pos);
        }
    }
}
