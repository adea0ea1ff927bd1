// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: plain host stand-in, not the real class.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

// The client's copy of a level: in the single-player host it sees the chunks the integrated server has loaded.
public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), server.registryAccess(), true, server.getMinBuildHeight(), server.getHeight());
        this.server = server;
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        // Missing chunks give null here; the game's client chunk cache gives an empty chunk
        // instead.
        return server.hasChunk(x, z) ? server.getChunk(x, z) : null;
    }

    @Override
    public int getSeaLevel() {
        return server.getSeaLevel();
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public boolean isRaining() {
        return server.isRaining();
    }

    @Override
    public boolean isThundering() {
        return server.isThundering();
    }

    // Each client tick the game lets random blocks around the player show their ambient effects.
    public void animateTick(int x, int y, int z) {
        for (int i = 0; i < 667; i++) {
            doAnimateTick(x, y, z, 16);
            doAnimateTick(x, y, z, 32);
        }
    }

    private void doAnimateTick(int x, int y, int z, int radius) {
        BlockPos pos = new BlockPos(x + random.nextInt(radius) - random.nextInt(radius),
                y + random.nextInt(radius) - random.nextInt(radius), z + random.nextInt(radius) - random.nextInt(radius));
        BlockState state = getBlockState(pos);
        // Only the block's effect runs; the game also runs the fluid's and the biome's ambient
        // particles here.
        state.getBlock().animateTick(state, this, pos, random);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(particle, x, y, z, dx, dy, dz);
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        super.addAlwaysVisibleParticle(particle, x, y, z, dx, dy, dz);
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
