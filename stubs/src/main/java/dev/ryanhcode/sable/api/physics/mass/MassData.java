// Stand-in for the Sable mod's dev.ryanhcode.sable.api.physics.mass.MassData: plain host stand-in, not the real class.
package dev.ryanhcode.sable.api.physics.mass;

public class MassData {
    private final double mass;

    public MassData(double mass) {
        this.mass = mass;
    }

    public double getMass() {
        return mass;
    }
}
