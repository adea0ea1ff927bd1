// Stand-in for FML's net.neoforged.fml.config.IConfigSpec: plain host stand-in, not the real class.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    // Host side: reads the config file (writing the defaults when it is missing) and remembers it for save().
    void load(Path file);
}
