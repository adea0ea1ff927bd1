// Host-only factory (not a Minecraft class): the stand-in overworld, an ocean on one side and hills rising inland.
package standin.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

import mod.bluestaggo.modernerbeta.level.chunk.ModernBetaChunkGenerator;

// Heights: the ocean floor sinks from 59 at the shore to 22 about 650 blocks out; the land starts at 64 and
// rises about 25 blocks per 1000 inland (to ~140 at 3000), with hills growing inland and mountains past 1500.
public final class CoastWorld {
    public static final int SEA_LEVEL = 63;

    // One biome registry for every world, so biome holders stay the same objects across worlds.
    public static final Registry<Biome> BIOMES = createBiomes();
    public static final RegistryAccess REGISTRY_ACCESS = new RegistryAccess.ImmutableRegistryAccess(List.of(BIOMES));

    private enum Shape { COAST, OCEAN, LAND }

    public final long seed;
    public final MultiNoiseBiomeSource biomeSource;
    public final NoiseGeneratorSettings settings;
    public final NoiseBasedChunkGenerator generator;
    public final RandomState randomState;

    private final Shape shape;
    private final double dirX;
    private final double dirZ;
    private final double offset;
    private final SimplexNoise coastNoise;
    private final SimplexNoise hillNoise;
    private final SimplexNoise mountainNoise;
    private final SimplexNoise forestNoise;

    // Ocean toward -x, land toward +x, the coast near x = 0.
    public static CoastWorld coast(long seed) {
        return new CoastWorld(seed, Shape.COAST, 0, 0);
    }

    // The land lies toward the given angle (0 = +x, 90 = +z); the coast crosses that direction coastOffset blocks from 0,0.
    public static CoastWorld coast(long seed, double inlandAngleDegrees, double coastOffset) {
        return new CoastWorld(seed, Shape.COAST, inlandAngleDegrees, coastOffset);
    }

    // Deep ocean everywhere.
    public static CoastWorld allOcean(long seed) {
        return new CoastWorld(seed, Shape.OCEAN, 0, 0);
    }

    // Low hills everywhere, no sea.
    public static CoastWorld allLand(long seed) {
        return new CoastWorld(seed, Shape.LAND, 0, 0);
    }

    private CoastWorld(long seed, Shape shape, double angleDegrees, double offset) {
        this.seed = seed;
        this.shape = shape;
        this.dirX = Math.cos(Math.toRadians(angleDegrees));
        this.dirZ = Math.sin(Math.toRadians(angleDegrees));
        this.offset = offset;
        XoroshiroRandomSource random = new XoroshiroRandomSource(seed);
        this.coastNoise = new SimplexNoise(random);
        this.hillNoise = new SimplexNoise(random);
        this.mountainNoise = new SimplexNoise(random);
        this.forestNoise = new SimplexNoise(random);
        List<Holder<Biome>> possible = new ArrayList<>(BIOMES.holders().toList());
        this.biomeSource = new MultiNoiseBiomeSource(possible,
                (qx, qy, qz, sampler) -> biome(biomeAt((qx << 2) + 2, (qz << 2) + 2)));
        this.settings = new NoiseGeneratorSettings(Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState(),
                noiseRouter(new SimplexNoise(random)), SEA_LEVEL);
        this.generator = new NoiseBasedChunkGenerator(biomeSource, Holder.direct(settings), this::heightAt);
        this.randomState = RandomState.create(settings, seed);
    }

    // Blocks inland from the coast (negative out at sea).
    private double inland(int x, int z) {
        return switch (shape) {
            case OCEAN -> -800;
            case LAND -> 600 + 400 * coastNoise.getValue(x / 2000.0, z / 2000.0);
            case COAST -> dirX * x + dirZ * z - offset + 60 * coastNoise.getValue(x / 512.0, z / 512.0);
        };
    }

    // The top solid block's y at the column.
    public int heightAt(int x, int z) {
        double d = inland(x, z);
        if (d < 0) {
            double depth = Math.min(40, 3 + -d * 0.06);
            return (int) Math.floor(SEA_LEVEL - 1 - depth + 2 * hillNoise.getValue(x / 64.0, z / 64.0));
        }
        double far = Math.min(d, 4000);
        double hillAmp = Math.min(1, d / 300) * (6 + far * 0.008);
        double hills = hillAmp * (0.65 * hillNoise.getValue(x / 256.0, z / 256.0) + 0.35 * hillNoise.getValue(x / 96.0 + 100, z / 96.0));
        double mountains = d > 1500 ? Math.min(1, (d - 1500) / 1000) * 50 * Math.max(0, mountainNoise.getValue(x / 700.0, z / 700.0)) : 0;
        return (int) Math.floor(Math.max(SEA_LEVEL + 1, SEA_LEVEL + 1 + far * 0.025 + hills + mountains));
    }

    // Biomes follow the height: oceans under the water, beaches at the shore, plains and forests, hills and peaks high up.
    public ResourceKey<Biome> biomeAt(int x, int z) {
        int h = heightAt(x, z);
        if (h < SEA_LEVEL - 20) return Biomes.DEEP_OCEAN;
        if (h < SEA_LEVEL - 1) return Biomes.OCEAN;
        if (h <= SEA_LEVEL + 2) return Biomes.BEACH;
        if (h >= 170) return Biomes.STONY_PEAKS;
        if (h >= 120) return Biomes.WINDSWEPT_HILLS;
        return forestNoise.getValue(x / 300.0, z / 300.0) > 0.1 ? Biomes.FOREST : Biomes.PLAINS;
    }

    public static Holder<Biome> biome(ResourceKey<Biome> key) {
        return BIOMES.getHolderOrThrow(key);
    }

    // Moderner Beta's generator over the same terrain and biomes.
    public ModernBetaChunkGenerator modernBetaGenerator() {
        return new ModernBetaChunkGenerator(biomeSource, this::heightAt, SEA_LEVEL);
    }

    private static Registry<Biome> createBiomes() {
        MappedRegistry<Biome> registry = new MappedRegistry<>(Registries.BIOME);
        MobSpawnSettings land = new MobSpawnSettings.Builder()
                .addSpawn(MobCategory.CREATURE, new MobSpawnSettings.SpawnerData(EntityType.PIG, 10, 4, 4)).build();
        MobSpawnSettings water = new MobSpawnSettings.Builder()
                .addSpawn(MobCategory.WATER_CREATURE, new MobSpawnSettings.SpawnerData(EntityType.SQUID, 2, 1, 4)).build();
        Map<ResourceKey<Biome>, Holder<Biome>> h = new HashMap<>();
        for (ResourceKey<Biome> key : List.of(Biomes.PLAINS, Biomes.FOREST, Biomes.WINDSWEPT_HILLS, Biomes.STONY_PEAKS, Biomes.BEACH)) {
            h.put(key, registry.register(key, new Biome(land)));
        }
        for (ResourceKey<Biome> key : List.of(Biomes.OCEAN, Biomes.DEEP_OCEAN, Biomes.RIVER, Biomes.FROZEN_RIVER)) {
            h.put(key, registry.register(key, new Biome(water)));
        }
        Map<TagKey<Biome>, List<Holder<Biome>>> tags = new HashMap<>();
        tags.put(BiomeTags.IS_OCEAN, List.of(h.get(Biomes.OCEAN), h.get(Biomes.DEEP_OCEAN)));
        tags.put(BiomeTags.IS_RIVER, List.of(h.get(Biomes.RIVER), h.get(Biomes.FROZEN_RIVER)));
        registry.bindTags(tags);
        return registry;
    }

    // The router's ridges are the registered "overworld/ridges" noise, which the final density reads too.
    private static NoiseRouter noiseRouter(SimplexNoise noise) {
        MappedRegistry<DensityFunction> functions = new MappedRegistry<>(Registries.DENSITY_FUNCTION);
        DensityFunction ridges = new DensityFunctions.HolderHolder(Registry.registerForHolder(functions,
                ResourceLocation.withDefaultNamespace("overworld/ridges"), new Ridges(noise)));
        DensityFunction zero = DensityFunctions.constant(0.0);
        DensityFunction density = DensityFunctions.mul(DensityFunctions.constant(1.0), ridges);
        return new NoiseRouter(zero, zero, zero, zero, zero, zero, zero, zero, zero, ridges, density, density, zero, zero, zero);
    }

    // Broad ridges in -1..1 from simplex noise.
    private record Ridges(SimplexNoise noise) implements DensityFunction.SimpleFunction {
        @Override
        public double compute(DensityFunction.FunctionContext context) {
            return noise.getValue(context.blockX() / 600.0, context.blockZ() / 600.0);
        }

        @Override
        public double minValue() {
            return -1.0;
        }

        @Override
        public double maxValue() {
            return 1.0;
        }

        /**
         * No codec is returned, unlike the game's density functions, which each give a codec that
         * serializes them.
         */
        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return null;
        }
    }
}
