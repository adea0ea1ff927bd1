// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine: plain host stand-in, not the real class.
package net.minecraft.client.particle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    // The particles the client shows, oldest first (the host never ages them out).
    public final List<Particle> particles = new ArrayList<>();

    public ParticleEngine() {
        // Only two providers here; the game registers one for nearly every particle type.
        register(ParticleTypes.BUBBLE, BubbleParticle.Provider::new);
        register(ParticleTypes.CLOUD, PlayerCloudParticle.Provider::new);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        SpriteSet set = random -> {
            // The JSON is read again on each pick here; the game loads sprites once per resource
            // reload.
            List<TextureAtlasSprite> s = sprites(type);
            return s.isEmpty() ? null : s.get(random.nextInt(s.size()));
        };
        providers.put(type, registration.create(set));
    }

    // A type with no provider shows nothing, as in the game.
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        Particle p = provider == null ? null : provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xd, yd, zd);
        if (p != null) particles.add(p);
        return p;
    }

    // The sprites named by assets/<ns>/particles/<name>.json of the type's id.
    private static List<TextureAtlasSprite> sprites(ParticleType<?> type) {
        List<TextureAtlasSprite> out = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) return out;
        String file = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) return out;
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                out.add(new TextureAtlasSprite(ResourceLocation.parse(e.getAsString())));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        return out;
    }

    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
