/*
 * Checks that starting the mod through the loader does several things: it registers the mod's
 * blocks, fluid, item, particle, sound and density function type under the mod's namespace, loads
 * the config, adds both commands and wires the network payload handlers. It also checks that
 * beta-compatibility warnings depend on which other mods are loaded, running each mod set in a
 * child JVM started through main. Finally, it checks that the built-in data packs offered through
 * AddPackFindersEvent depend on the loaded mods too. TestHost.server() is called before registries
 * are read so the mod and server exist by then.
 */
package com.TellaLio.dynamicwaters;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.TellaLio.dynamicwaters.block.FlowOverrideBlock;
import com.TellaLio.dynamicwaters.block.RiverWaterBlock;
import com.TellaLio.dynamicwaters.fluid.RiverWaterFluid;
import com.TellaLio.dynamicwaters.item.FlowWandItem;
import com.TellaLio.dynamicwaters.network.SyncMainRiversPacket;
import com.TellaLio.dynamicwaters.network.SyncSeedPacket;
import com.TellaLio.dynamicwaters.network.SyncWatershedsPacket;
import com.TellaLio.dynamicwaters.registry.ModBlocks;
import com.TellaLio.dynamicwaters.registry.ModFluids;
import com.TellaLio.dynamicwaters.registry.ModItems;
import com.TellaLio.dynamicwaters.registry.ModParticles;
import com.TellaLio.dynamicwaters.registry.ModSounds;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.loader.StandInLoader;

// Jobs 1 (mod start) and 22 (built-in data packs).
class ModStartTest {
    /**
     * Builds an id in the mod's namespace, so each registry lookup below checks the exact name the
     * mod registers under.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(DynamicWaters.MODID, path);
    }

    @Test
    void loaderStartsTheMod() {
        MinecraftServer server = TestHost.server();
        StandInLoader loader = StandInLoader.get();
        assertInstanceOf(DynamicWaters.class, loader.mod());
        assertInstanceOf(RiverWaterBlock.class, ModBlocks.RIVER_WATER.get());
        assertInstanceOf(FlowOverrideBlock.class, ModBlocks.FLOW_OVERRIDE.get());
        assertInstanceOf(RiverWaterFluid.class, ModFluids.RIVER_WATER.get());
        assertInstanceOf(FlowWandItem.class, ModItems.FLOW_WAND.get());
        // assertSame rather than an instance check: the deferred holder and the built-in registry
        // must hand out one and the same object.
        assertSame(ModBlocks.RIVER_WATER.get(), BuiltInRegistries.BLOCK.get(id("river_water")));
        assertSame(ModFluids.RIVER_WATER.get(), BuiltInRegistries.FLUID.get(id("river_water")));
        assertSame(ModItems.FLOW_WAND.get(), BuiltInRegistries.ITEM.get(id("flow_wand")));
        assertSame(ModParticles.RIVER_BUBBLE.get(), BuiltInRegistries.PARTICLE_TYPE.get(id("river_bubble")));
        // The sound event's own location is compared as well as its identity, so an event whose
        // stored location differs from its registry key fails here.
        assertEquals(id("river_flow"), BuiltInRegistries.SOUND_EVENT.get(id("river_flow")).getLocation());
        assertSame(ModSounds.RIVER_FLOW.get(), BuiltInRegistries.SOUND_EVENT.get(id("river_flow")));
        assertSame(FractalRiverFunction.CODEC, DynamicWaters.FRACTAL_RIVER.get());
        assertSame(FractalRiverFunction.CODEC, BuiltInRegistries.DENSITY_FUNCTION_TYPE.get(id("fractal_river")));

        assertTrue(loader.modContainer().getConfigs().stream().anyMatch(c -> c.getSpec() == Config.SPEC));
        assertTrue(Config.SPEC.isLoaded());
        // game bus: both command listeners ran at server start
        assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("dynamicwaters"));
        assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("locate_river_terrain"));
        // mod bus: the payload handlers reach the client (far-off regions, so no real cache is touched)
        ServerPlayer player = new ServerPlayer(server, TestHost.level(), "T1Start", 0);
        PacketDistributor.sendToPlayer(player, new SyncSeedPacket(TestHost.SEED, 63));
        PacketDistributor.sendToPlayer(player, new SyncWatershedsPacket(100000, 100000, List.of()));
        PacketDistributor.sendToPlayer(player, new SyncMainRiversPacket(100000, 100000, List.of()));
        // After the watershed payload with an empty path list, the watershed cache still holds an
        // entry for that region's key.
        assertNotNull(HydrologyManager.WATERSHED_REGION_CACHE.get(HydrologyManager.getRegionKey(100000, 100000)));
        // The main-rivers payload likewise fills the river cache for region (100000, 100000) with
        // the empty list it carried, which getRegionIfCached returns instead of building.
        assertEquals(List.of(), RiverNetwork.getRegionIfCached(100000, 100000));
    }

    // The loader constructs the mod once per JVM, and a second construction would register the
    // DeferredRegisters twice, so each set of other mods gets a JVM of its own.
    @Test
    void betaWarningsFollowTheLoadedMods() throws Exception {
        // Both child JVMs are started before either output is read, so they run side by side;
        // output() then reads each one to the end and waits for its exit.
        Process beta = start("mr_lithosphere", "larion", "sable");
        Process plain = start("tectonic");
        String betaLog = output(beta), plainLog = output(plain);
        assertTrue(betaLog.contains("[Dynamic Waters] Compatibility with mod Lithosphere is still beta."), betaLog);
        assertTrue(betaLog.contains("[Dynamic Waters] Compatibility with mod Larion is still beta."), betaLog);
        assertTrue(betaLog.contains("[Dynamic Waters] Warning: Sable mod detected."), betaLog);
        // With only one other mod loaded, the log must hold no beta line and no mention of the mod
        // the warning names.
        assertFalse(plainLog.contains("still beta") || plainLog.contains("Sable"), plainLog);
    }

    /**
     * Entry point of each child JVM: every argument is the id of another mod treated as loaded,
     * and the loader gets a config folder of its own under target.
     */
    public static void main(String[] otherMods) {
        StandInLoader.load(Set.of(otherMods), Path.of("target", "test-config-t1"));
    }

    /**
     * The child runs the current JVM's java binary with the same classpath, so it sees the same
     * classes. Stderr is merged into stdout so the checked log lines are captured whichever stream
     * they go to.
     */
    private static Process start(String... otherMods) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ModStartTest.class.getName()));
        cmd.addAll(List.of(otherMods));
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /**
     * Reads all output before waitFor, so a child that fills its output pipe cannot block the
     * wait. A nonzero exit fails with the whole log as message.
     */
    private static String output(Process p) throws Exception {
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void dataPacksFollowTheLoadedMods() throws Exception {
        TestHost.server();
        StandInLoader loader = StandInLoader.get();
        String prefix = "mod/dynamicwaters:resourcepacks/dynamicwaters_";
        // With no other mods loaded, only the rivers data pack is offered, and no client resource
        // pack at all.
        assertEquals(List.of(prefix + "rivers"), ids(loader, PackType.SERVER_DATA));
        assertEquals(List.of(), ids(loader, PackType.CLIENT_RESOURCES));
        // setOtherMods changes the set of loaded mods the pack finder sees; the finally block
        // empties it again so later tests see no extra mods.
        StandInLoader.setOtherMods(Set.of("tectonic", "mr_lithosphere", "larion"));
        try {
            List<Pack> packs = find(loader, PackType.SERVER_DATA);
            // The order is asserted too: the rivers pack first, then one pack per loaded mod in
            // this fixed sequence.
            assertEquals(List.of(prefix + "rivers", prefix + "tectonic", prefix + "lithosphere", prefix + "larion"),
                    packs.stream().map(Pack::getId).toList());
            for (Pack pack : packs) {
                assertTrue(pack.isRequired());
                // Each pack's pack.mcmeta is opened relative to the pack root URL, and its
                // pack.pack_format must read 48.
                try (InputStream in = new URL(pack.getRoot(), "pack.mcmeta").openStream()) {
                    assertEquals(48, JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject()
                            .getAsJsonObject("pack").get("pack_format").getAsInt());
                }
            }
        } finally {
            StandInLoader.setOtherMods(Set.of());
        }
    }

    // The loader's own start fired these once; firing again shows what the mod adds for the mods loaded now.
    private static List<Pack> find(StandInLoader loader, PackType type) {
        List<Pack> found = new ArrayList<>();
        // Each pack source hands its packs to found::add, so the list holds every pack the mod's
        // listener offers for the given type.
        loader.modBus().post(new AddPackFindersEvent(type, source -> source.loadPacks(found::add), true));
        return found;
    }

    private static List<String> ids(StandInLoader loader, PackType type) {
        return find(loader, type).stream().map(Pack::getId).toList();
    }
}
