// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseGeneratorSettings: plain host stand-in.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

// Only the parts the stand-in generator reads; the terrain shape itself comes from the generator's height function.
public record NoiseGeneratorSettings(BlockState defaultBlock, BlockState defaultFluid, NoiseRouter noiseRouter, int seaLevel) {
}
