// Stand-in for the Sable mod's dev.ryanhcode.sable.sublevel.ServerSubLevel: plain host stand-in, not the real class.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.Pose3d;
import net.minecraft.core.Position;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

// A ship: blocks kept in a plot box of the level, shown in the world at its pose, with a mass and a velocity.
public class ServerSubLevel {
    public final Vector3d latestLinearVelocity = new Vector3d();
    private final Pose3d pose;
    private final MassData mass;
    private final Vector3d plotMin;
    private final Vector3d plotMax;

    public ServerSubLevel(Vector3d plotMin, Vector3d plotMax, Pose3d pose, double mass) {
        this.plotMin = plotMin;
        this.plotMax = plotMax;
        this.pose = pose;
        this.mass = new MassData(mass);
    }

    public Pose3d logicalPose() {
        return pose;
    }

    public MassData getMassTracker() {
        return mass;
    }

    public boolean plotContains(Position p) {
        return p.x() >= plotMin.x && p.x() < plotMax.x && p.y() >= plotMin.y && p.y() < plotMax.y
                && p.z() >= plotMin.z && p.z() < plotMax.z;
    }

    // The plot's centre sits at the pose's position, turned by its orientation.
    public Vec3 toWorld(Position p) {
        Vector3d local = new Vector3d(p.x(), p.y(), p.z()).sub(new Vector3d(plotMin).add(plotMax).mul(0.5));
        Vector3d world = pose.orientation().transform(local, new Vector3d()).add(pose.position());
        return new Vec3(world.x, world.y, world.z);
    }
}
