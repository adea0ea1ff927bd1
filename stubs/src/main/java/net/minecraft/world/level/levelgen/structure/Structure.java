// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: plain host stand-in.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

// Stand-in: a structure is one box of the given size standing on the surface at its chunk's middle.
public class Structure {
    private final int halfWidth;
    private final int height;

    public Structure(int halfWidth, int height) {
        this.halfWidth = halfWidth;
        this.height = height;
    }

    /**
     * The seed, registry access and template manager are ignored here, while the game's structures
     * seed their own random source from the level seed and chunk position.
     */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                                   RandomState randomState, StructureTemplateManager structureTemplateManager, long seed,
                                   ChunkPos chunkPos, int references, LevelHeightAccessor heightAccessor,
                                   Predicate<Holder<Biome>> validBiome) {
        int x = chunkPos.getMiddleBlockX();
        int z = chunkPos.getMiddleBlockZ();
        int y = chunkGenerator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, randomState);
        if (!validBiome.test(biomeSource.getNoiseBiome(x >> 2, y >> 2, z >> 2, randomState.sampler()))) {
            return StructureStart.INVALID_START;
        }
        BoundingBox box = new BoundingBox(x - halfWidth, y - 1, z - halfWidth, x + halfWidth, y + height, z + halfWidth);
        return new StructureStart(this, chunkPos, references, List.of(new StructurePiece(box)));
    }
}
