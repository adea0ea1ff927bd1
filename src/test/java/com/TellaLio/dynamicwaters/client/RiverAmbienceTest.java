package com.TellaLio.dynamicwaters.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.TellaLio.dynamicwaters.Config;
import com.TellaLio.dynamicwaters.HydrologyManager;
import com.TellaLio.dynamicwaters.RiverNetwork;
import com.TellaLio.dynamicwaters.TestHost;
import com.TellaLio.dynamicwaters.registry.ModParticles;
import com.TellaLio.dynamicwaters.registry.ModSounds;
import com.TellaLio.dynamicwaters.river.RiverGraphEdge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.level.LevelEffects;

// Job 17: the woven Block.animateTick on water sources, as the client's ambient tick calls it.
class RiverAmbienceTest {
    private final Minecraft mc = Minecraft.getInstance();
    private boolean sound, particles;
    private int density;
    private ServerLevel level;
    private ClientLevel cl;

    @BeforeEach
    void clientInWorld() {
        level = TestHost.level();
        // The client view reads the shared server level's blocks.
        cl = new ClientLevel(level);
        mc.level = cl;
        sound = Config.ENABLE_RIVER_SOUND.get();
        particles = Config.ENABLE_RIVER_PARTICLES.get();
        density = Config.RIVER_PARTICLE_DENSITY.get();
        Config.ENABLE_RIVER_SOUND.set(true);
        Config.ENABLE_RIVER_PARTICLES.set(true);
        // Density 1 and both effects on give a known starting point; restore() puts the old values
        // back.
        Config.RIVER_PARTICLE_DENSITY.set(1);
    }

    @AfterEach
    void restore() {
        Config.ENABLE_RIVER_SOUND.set(sound);
        Config.ENABLE_RIVER_PARTICLES.set(particles);
        Config.RIVER_PARTICLE_DENSITY.set(density);
        mc.level = null;
        // Leftover particles would leak into the next test's counts.
        mc.particleEngine.particles.clear();
    }

    @Test
    void riverSourcesPlayTheSoundAndSpawnBubblesWithTheFlow() {
        BlockPos river = flowingRiverSource(level, cl);
        Vec3 flow = HydrologyManager.getRiverFlow(river.getX() + 0.5, river.getY(), river.getZ() + 0.5, cl);

        // The sound waits 10 ticks after the last one (and after game time 10); within one tick it plays once.
        tick(11);
        // 60 calls within one tick still give one sound.
        animate(cl, river, 60);
        assertEquals(1, riverSounds().size());
        LevelEffects.Sound s = riverSounds().get(0);
        assertEquals(SoundSource.AMBIENT, s.source());
        assertEquals(river.getX() + 0.5, s.x());
        // animate clears recorded effects first, so this counts only the new batch: one sound
        // again after the cooldown.
        tick(11);
        animate(cl, river, 60);
        assertEquals(1, riverSounds().size());

        // Density 1: every tick asks for 1 or 2 river bubbles on the surface; the client shows each with the vanilla bubble sprite.
        List<Particle> shown = mc.particleEngine.particles;
        // 60 calls at 1 or 2 bubbles each gives 60 to 120.
        assertTrue(shown.size() >= 60 && shown.size() <= 120, "bubbles: " + shown.size());
        // Each requested river bubble reached the particle engine.
        assertEquals(shown.size(), cl.effects.particles.stream().filter(p -> p.type() == ModParticles.RIVER_BUBBLE.get()).count());
        for (Particle p : shown) {
            assertEquals("minecraft:bubble", p.sprite.name.toString());
            // Bubbles sit 0.88 above the source block's bottom, at the water surface.
            assertEquals(river.getY() + 0.88, p.y, 1e-9);
            // x varies only within the source block.
            assertEquals(river.getX(), Math.floor(p.x));
            // Velocity is the flow scaled by 0.1, horizontal only.
            assertEquals(flow.x * 0.1, p.xd, 1e-9);
            assertEquals(0.0, p.yd);
            assertEquals(flow.z * 0.1, p.zd, 1e-9);
        }

        // Density 100: about one tick in a hundred; sound off: silent after the cooldown.
        Config.RIVER_PARTICLE_DENSITY.set(100);
        Config.ENABLE_RIVER_SOUND.set(false);
        // Past the cooldown, so silence comes from the switch, not the timer.
        tick(11);
        animate(cl, river, 200);
        // 200 calls at about 1 in 100 expect around 2; 20 is a loose bound.
        assertTrue(mc.particleEngine.particles.size() < 20, "bubbles: " + mc.particleEngine.particles.size());
        assertTrue(riverSounds().isEmpty());

        // Particles off: nothing spawned at all.
        Config.ENABLE_RIVER_PARTICLES.set(false);
        // Density back to 1, so an empty engine comes from the switch, not rarity.
        Config.RIVER_PARTICLE_DENSITY.set(1);
        animate(cl, river, 60);
        assertTrue(mc.particleEngine.particles.isEmpty());
    }

    @Test
    void stillWaterAndTheServerStayQuiet() {
        tick(11);
        // Open ocean west of the coast: a source under air with no current.
        BlockPos ocean = new BlockPos(800, 62, 944);
        // The chunk must exist before its blocks are read.
        level.getChunk(ocean.getX() >> 4, ocean.getZ() >> 4);
        assertTrue(cl.getFluidState(ocean).isSource() && cl.getBlockState(ocean.above()).isAir());
        animate(cl, ocean, 60);
        assertQuiet();
        // The river itself, ticked on the server side, is no client effect either.
        animate(level, flowingRiverSource(level, cl), 60);
        assertQuiet();
    }

    // A source under air in a wide main river inland. Which edges region (0, 0) keeps depends on the order regions
    // were built in (other tests, prefetch threads, cache resets), so the spot is looked up: a wide edge's middle
    // over land, in a chunk carved from the current caches if the one there was carved before a reset.
    private static BlockPos flowingRiverSource(ServerLevel level, ClientLevel cl) {
        var w = TestHost.WORLD;
        int generated = 0;
        for (RiverGraphEdge e : RiverNetwork.getRegion(0, 0, w.generator, level, w.randomState)) {
            // segments holds x,z pairs. s.length / 4 * 2 is the even index of a middle pair: 20
            // values give index 10, the 6th of 10 points.
            double[] s = e.fractal().segments;
            int x = (int) s[s.length / 4 * 2], z = (int) s[s.length / 4 * 2 + 1];
            // Skips narrow edges and points below height 64. At most 6 not-yet-loaded chunks get
            // generated; loaded ones are always tried.
            if (e.width < 10 || w.heightAt(x, z) < 64 || !level.hasChunk(x >> 4, z >> 4) && generated++ >= 6) continue;
            level.getChunk(x >> 4, z >> 4);
            // All 256 columns of the chunk at y 62. x & ~15 is the chunk's origin, i / 16 the x
            // offset, i % 16 the z offset.
            for (int i = 0; i < 256; i++) {
                BlockPos p = new BlockPos((x & ~15) + i / 16, 62, (z & ~15) + i % 16);
                if (cl.getFluidState(p).isSource() && cl.getBlockState(p.above()).isAir()
                        && HydrologyManager.getRiverFlow(p.getX() + 0.5, 62, p.getZ() + 0.5, cl).lengthSqr() > 0.5) return p;
            }
        }
        throw new AssertionError("no flowing river source found");
    }

    private void animate(Level level, BlockPos pos, int times) {
        // Both levels and the engine are cleared so assertions see this batch only.
        for (Level l : List.of(level, cl)) {
            l.effects.sounds.clear();
            l.effects.particles.clear();
        }
        mc.particleEngine.particles.clear();
        BlockState state = level.getBlockState(pos);
        for (int i = 0; i < times; i++) state.getBlock().animateTick(state, level, pos, level.random);
    }

    private void assertQuiet() {
        for (Level l : List.of(level, cl)) assertTrue(l.effects.sounds.isEmpty() && l.effects.particles.isEmpty());
        assertTrue(mc.particleEngine.particles.isEmpty());
    }

    private List<LevelEffects.Sound> riverSounds() {
        return cl.effects.sounds.stream().filter(s -> s.sound() == ModSounds.RIVER_FLOW.get()).toList();
    }

    private static void tick(int ticks) {
        // The always-true check lets every tick run in full. Game time and the sound cooldown
        // advance on the shared server.
        for (int i = 0; i < ticks; i++) TestHost.server().tickServer(() -> true);
    }
}
