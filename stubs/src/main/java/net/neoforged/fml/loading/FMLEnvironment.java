// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment: plain host stand-in, not the real class.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // The stand-in host is a physical client: single-player runs the integrated server beside it.
    public static Dist dist = Dist.CLIENT;
}
