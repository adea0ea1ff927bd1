// Stand-in for the Sable mod's dev.ryanhcode.sable.api.sublevel.SubLevelContainer: plain host stand-in, not the real class.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

// The ships of one server level.
public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    private final List<ServerSubLevel> subLevels = new ArrayList<>();

    public static synchronized SubLevelContainer getContainer(ServerLevel level) {
        return CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
    }

    public static synchronized SubLevelContainer existing(Level level) {
        return CONTAINERS.get(level);
    }

    public List<ServerSubLevel> getAllSubLevels() {
        return subLevels;
    }

    public ServerSubLevel add(ServerSubLevel subLevel) {
        subLevels.add(subLevel);
        return subLevel;
    }
}
