// Stand-in for FML's net.neoforged.fml.loading.FMLPaths: plain host stand-in, not the real class.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import standin.loader.StandInLoader;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return StandInLoader.configDir();
    }
}
