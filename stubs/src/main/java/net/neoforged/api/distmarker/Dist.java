// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist: plain host stand-in, not the real class.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
