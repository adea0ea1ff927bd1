// Stand-in for the Sable mod's dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle: plain host stand-in, not the real class.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class RigidBodyHandle {
    private final ServerSubLevel body;

    private RigidBodyHandle(ServerSubLevel body) {
        this.body = body;
    }

    public static RigidBodyHandle of(ServerSubLevel body) {
        return new RigidBodyHandle(body);
    }

    // The impulse is in the ship's own frame: turn it into the world frame, then dv = J / m.
    public void applyLinearImpulse(Vector3dc localImpulse) {
        Vector3d world = body.logicalPose().orientation().transform(new Vector3d(localImpulse));
        body.latestLinearVelocity.add(world.div(body.getMassTracker().getMass()));
    }
}
