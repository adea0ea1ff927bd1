// Host-only: the sounds and particles a level was asked to play, for the client side, tests and the start to read.
package standin.level;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class LevelEffects {
    public record Sound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public record Particle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz, boolean alwaysVisible) {
    }

    public final List<Sound> sounds = Collections.synchronizedList(new ArrayList<>());
    public final List<Particle> particles = Collections.synchronizedList(new ArrayList<>());
}
