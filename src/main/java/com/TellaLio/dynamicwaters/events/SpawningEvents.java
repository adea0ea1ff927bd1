/*
 * Handles two game-bus events. For water positions that HydrologyManager reports as having a
 * non-zero flow, the potential-spawn handler replaces the candidate mob list with the river
 * biome's list for the same mob category. On each server-side chunk load, the chunk handler takes
 * a generator and random state and prefetches RiverNetwork and watershed data around the chunk's
 * centre block. Both handlers depend only on HydrologyManager and RiverNetwork state; they share
 * no state of their own.
 */
package com.TellaLio.dynamicwaters.events;

import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "dynamicwaters", bus = EventBusSubscriber.Bus.GAME)
public class SpawningEvents {

    @SubscribeEvent
    public static void onPotentialSpawns(LevelEvent.PotentialSpawns event) {
        LevelAccessor level = event.getLevel();
        if (level == null) return;

        // Non-water positions return here, so land spawns keep their normal list.
        if (!level.getFluidState(event.getPos()).is(FluidTags.WATER)) return;

        // Accessors that are not a Level are passed to getRiverFlow as null.
        Level mcLevel = level instanceof Level l ? l : null;
        Vec3 currentFlow = HydrologyManager.getRiverFlow(event.getPos().getX(), event.getPos().getY(), event.getPos().getZ(), mcLevel);

        // Flowing river water uses the RIVER biome's spawn list
        if (!currentFlow.equals(Vec3.ZERO)) {
            try {
                // Both lookups throw if the registry or the river biome entry is absent; the
                // surrounding catch swallows that, and no river mobs are added.
                var riverBiome = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.RIVER);
                WeightedRandomList<MobSpawnSettings.SpawnerData> riverMobs =
                    riverBiome.value().getMobSettings().getMobs(event.getMobCategory());

                // The event's list is a read-only view: change it through the event.
                List.copyOf(event.getSpawnerDataList()).forEach(event::removeSpawnerData);
                // All existing entries were removed just above, so the candidates become exactly
                // the river biome's entries for this mob category.
                for (MobSpawnSettings.SpawnerData data : riverMobs.unwrap()) {
                    event.addSpawnerData(data);
                }
            } catch (Exception ignored) {}
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only server-side Level instances are handled; client chunk loads and non-Level accessors
        // do nothing.
        if (!event.getLevel().isClientSide() && event.getLevel() instanceof Level mcLevel) {
            ChunkGenerator gen = null;
            RandomState randomState = null;

            if (mcLevel instanceof ServerLevel serverLevel) {
                gen = serverLevel.getChunkSource().getGenerator();
                randomState = serverLevel.getChunkSource().randomState();
            } else {
                gen = HydrologyManager.getGlobalGenerator();
                randomState = HydrologyManager.getGlobalRandomState();
            }

            // If either value is missing, for example because the global ones were never set, no
            // prefetch runs for this chunk.
            if (gen != null && randomState != null) {
                // Adding 8 to the chunk's minimum block gives a point near its centre: chunk x =
                // -2 starts at block -32, so cx = -24.
                int cx = event.getChunk().getPos().getMinBlockX() + 8;
                int cz = event.getChunk().getPos().getMinBlockZ() + 8;
                
                // The river network and the watershed prefetch run one after the other, from the
                // same centre and the same generator inputs.
                RiverNetwork.prefetchAround(cx, cz, gen, mcLevel, randomState);
                HydrologyManager.prefetchWatershedsAround(cx, cz, gen, mcLevel, randomState);
            }
        }
    }

}
