// Stand-in for the Sable mod's dev.ryanhcode.sable.companion.math.Pose3d: plain host stand-in, not the real class.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d {
    private final Vector3d position;
    private final Quaterniond orientation;

    public Pose3d(Vector3d position, Quaterniond orientation) {
        this.position = position;
        this.orientation = orientation;
    }

    public Vector3d position() {
        return position;
    }

    public Quaterniond orientation() {
        return orientation;
    }
}
