/*
 * Sets up the mod by binding its config and deferred registries to the mod bus, adding built-in
 * server data packs and hooking game events. At server start or on config load it can rewrite
 * tectonic.json to turn off underground rivers. The nested game-bus handlers stream river data to
 * players on login, respawn, dimension change and every watched chunk. Each time they take the 5x5
 * watershed regions around a position, send only those not yet recorded for that player, and for
 * each newly sent one also send its enclosing main-river region once. Two per-player maps of
 * packed region keys hold that sent state and are dropped on logout. Instance handlers add a
 * welcome message and the command that turns it off.
 */
package com.TellaLio.dynamicwaters;

import com.TellaLio.dynamicwaters.command.LocateRiverTerrainCommand;
import com.TellaLio.dynamicwaters.network.ModNetwork;
import com.TellaLio.dynamicwaters.network.SyncMainRiversPacket;
import com.TellaLio.dynamicwaters.network.SyncSeedPacket;
import com.TellaLio.dynamicwaters.network.SyncWatershedsPacket;
import com.TellaLio.dynamicwaters.registry.ModBlocks;
import com.TellaLio.dynamicwaters.registry.ModFluids;
import com.TellaLio.dynamicwaters.registry.ModItems;
import com.TellaLio.dynamicwaters.registry.ModParticles;
import com.TellaLio.dynamicwaters.registry.ModSounds;
import com.TellaLio.dynamicwaters.river.RiverGraphEdge;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(DynamicWaters.MODID)
public class DynamicWaters {

    public static final String MODID = "dynamicwaters";

    // Custom density function types used by world generation.
    public static final DeferredRegister<MapCodec<? extends DensityFunction>> DENSITY_FUNCTIONS = DeferredRegister.create(Registries.DENSITY_FUNCTION_TYPE, MODID);
    /**
     * Holder for FractalRiverFunction's codec under the id fractal_river in this namespace; it
     * resolves only after DENSITY_FUNCTIONS is attached to the mod bus in the constructor, and
     * worldgen JSON names the density function type by that id.
     */
    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<FractalRiverFunction>> FRACTAL_RIVER = DENSITY_FUNCTIONS.register("fractal_river", () -> FractalRiverFunction.CODEC);

    /**
     * @param modEventBus  The mod-specific event bus, passed in automatically by NeoForge.
     * @param modContainer The container for this mod, allowing for config registration.
     */
    public DynamicWaters(IEventBus modEventBus, ModContainer modContainer) {

        // --- Load Configuration ---
        // Register our config so it gets saved and loaded from a file.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // --- Register All Mod Content ---
        // These lines tell the game about all the items, blocks, sounds, etc., our mod adds.
        ModBlocks.BLOCKS.register(modEventBus);
        // A deferred register creates its entries only when the mod bus fires registry events, so
        // each must be attached here, during construction, before those events run.
        ModFluids.FLUIDS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        // Without this the fractal_river type is never registered, and any density function JSON
        // that names it fails to load.
        DENSITY_FUNCTIONS.register(modEventBus);

        // --- Add Our Event Listeners ---
        NeoForge.EVENT_BUS.register(this);
        // Register our network payloads
        modEventBus.addListener(ModNetwork::register);

        // Listen for config loads/reloads automatically
        modEventBus.addListener(this::onConfigLoad);

        // --- Compatibility Warnings ---
        // This section prints friendly warnings to the console if it detects that
        // certain compatibility mods are being used, as they might be less stable.
        if (ModList.get().isLoaded("mr_lithosphere")) {
            LogUtils.getLogger().warn("[Dynamic Waters] Compatibility with mod Lithosphere is still beta.");
            LogUtils.getLogger().warn("[Dynamic Waters] Warning: The world may take a very long time to load.");
        }
        if (ModList.get().isLoaded("larion")) {
            LogUtils.getLogger().warn("[Dynamic Waters] Compatibility with mod Larion is still beta.");
            LogUtils.getLogger().warn("[Dynamic Waters] Warning: The world may take a very long time to load.");
        }
        if (ModList.get().isLoaded("sable")) {
            LogUtils.getLogger().warn("[Dynamic Waters] Warning: Sable mod detected. The game/server may crash upon first joining the world, but should work fine afterwards.");
        }
    }

    // Checks if the config was just loaded or reloaded by the user
    private void onConfigLoad(net.neoforged.fml.event.config.ModConfigEvent event) {
        // ModConfigEvent can fire for any config this mod registers, so the identity check against
        // Config.SPEC limits the tectonic edit to loads and reloads of this spec.
        if (event.getConfig().getSpec() == Config.SPEC) {
            if (Config.DISABLE_TECTONIC_UNDERGROUND_RIVERS.get()) {
                disableTectonicUndergroundRivers();
            }
        }
    }

    @SubscribeEvent
    public void onServerStarting(net.neoforged.neoforge.event.server.ServerStartingEvent event) {
        // Runs the same edit as onConfigLoad, and repeating it is harmless because
        // disableTectonicUndergroundRivers writes only while underground_rivers is still true.
        if (Config.DISABLE_TECTONIC_UNDERGROUND_RIVERS.get()) {
            disableTectonicUndergroundRivers();
        }
    }
    /**
     * Reads tectonic.json from the config directory and changes it only when
     * continents.underground_rivers exists and is true; a missing file, key or continents object
     * leaves it untouched. Any failure is caught and printed to stderr, including unparsable JSON,
     * a root or continents value that is not an object, a value that is not a boolean, or an I/O
     * error, so startup continues.
     */
    private void disableTectonicUndergroundRivers() {
        try {
            java.nio.file.Path configPath = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("tectonic.json");
            if (java.nio.file.Files.exists(configPath)) {
                String jsonContent = new String(java.nio.file.Files.readAllBytes(configPath), java.nio.charset.StandardCharsets.UTF_8);
                com.google.gson.JsonObject jsonObject = com.google.gson.JsonParser.parseString(jsonContent).getAsJsonObject();

                if (jsonObject.has("continents")) {
                    com.google.gson.JsonObject continents = jsonObject.getAsJsonObject("continents");
                    if (continents.has("underground_rivers") && continents.get("underground_rivers").getAsBoolean()) {
                        continents.addProperty("underground_rivers", false);

                        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
                        // Overwrites the whole file from the parsed tree, so its original
                        // formatting is replaced by Gson's pretty printing.
                        java.nio.file.Files.write(configPath, gson.toJson(jsonObject).getBytes(java.nio.charset.StandardCharsets.UTF_8));

                        System.out.println("[Dynamic Waters] Successfully disabled Tectonic underground rivers for performance.");
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[Dynamic Waters] Failed to modify tectonic config: " + e.getMessage());
        }
    }

    // This section registers event listeners that run on the main game bus.
    // These are events that happen during general gameplay, outside of world generation.
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.GAME)
    public static class ModEvents {

        // This method registers our custom river terrain locate command.
        // The @SubscribeEvent annotation tells NeoForge to run this method when it fires the command registration event.
        @SubscribeEvent
        public static void onCommandsRegister(RegisterCommandsEvent event) {
            LocateRiverTerrainCommand.register(event.getDispatcher());
        }

        // Sable ships drift with the rivers: once per server level tick.
        @SubscribeEvent
        public static void onLevelTick(net.neoforged.neoforge.event.tick.LevelTickEvent.Post event) {
            // Client levels are skipped, so SableCompat only ever receives a ServerLevel, once
            // after each of that level's ticks.
            if (event.getLevel() instanceof ServerLevel serverLevel) SableCompat.tickPhysicsShips(serverLevel);
        }

        // Tracks which 256-block river regions were already sent to each player.
        // This allows us to avoid resending the same river data repeatedly as they walk around.
        private static final Map<UUID, Set<Long>> SENT_REGIONS = new ConcurrentHashMap<>();
        // Main rivers come in RiverNetwork.REGION_SIZE regions, tracked apart from the 256-block ones.
        private static final Map<UUID, Set<Long>> SENT_MAIN_REGIONS = new ConcurrentHashMap<>();

        @SubscribeEvent
        public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            syncPlayerRegions(event.getEntity());
        }

        @SubscribeEvent
        public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
            // The seed packet sent again wipes the client's watersheds: send the regions anew
            SENT_REGIONS.put(event.getEntity().getUUID(), ConcurrentHashMap.newKeySet());
            SENT_MAIN_REGIONS.remove(event.getEntity().getUUID());
            syncPlayerRegions(event.getEntity());
        }

        @SubscribeEvent
        public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            // Both sets restart empty, so the regions around the player are computed from the
            // player's new level and sent again, together with that level's seed and sea level.
            SENT_REGIONS.put(event.getEntity().getUUID(), ConcurrentHashMap.newKeySet());
            SENT_MAIN_REGIONS.remove(event.getEntity().getUUID());
            syncPlayerRegions(event.getEntity());
        }

        /**
         * Sends the seed packet before any watershed packet; since the seed packet clears the
         * client's watersheds, the reverse order would wipe the regions just sent. A player who is
         * not a ServerPlayer only gets an entry in SENT_REGIONS.
         */
        private static void syncPlayerRegions(Player playerEntity) {
            // putIfAbsent keeps an existing set, so a call made while an entry is still present
            // does not resend the regions already recorded in it.
            SENT_REGIONS.putIfAbsent(playerEntity.getUUID(), ConcurrentHashMap.newKeySet());

            if (playerEntity instanceof ServerPlayer serverPlayer) {
                long seed = serverPlayer.serverLevel().getSeed();
                // The seed lives in HydrologyManager's static state and is set here before
                // getMountainRegionPaths is called below.
                HydrologyManager.setSeed(seed);
                int seaLevel = serverPlayer.serverLevel().getSeaLevel();
                PacketDistributor.sendToPlayer(serverPlayer, new SyncSeedPacket(seed, seaLevel));

                int chunkX = serverPlayer.chunkPosition().x;
                int chunkZ = serverPlayer.chunkPosition().z;
                // Converts chunk to block (times 16), then to a region index, using floor so
                // negative coordinates round down. With 256-block regions, chunk -1 is block -16,
                // and -16 / 256 = -0.0625 floors to region -1, whereas integer division would give
                // 0 and merge regions -1 and 0.
                int rx = (int) Math.floor((chunkX * 16.0) / HydrologyManager.WATERSHED_REGION_SIZE);
                int rz = (int) Math.floor((chunkZ * 16.0) / HydrologyManager.WATERSHED_REGION_SIZE);

                // Push a 5x5 block of regions around the player.
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        int nrx = rx + dx;
                        int nrz = rz + dz;
                        // Packs nrx into the high 32 bits and nrz into the low 32 bits, masking
                        // nrz so a negative value cannot sign-extend over nrx. For nrx 1 and nrz
                        // -1 the key is 0x00000001FFFFFFFF; without the mask, -1 would fill all 64
                        // bits and every nrx would give the same key.
                        long key = (long) nrx << 32 | (nrz & 0xFFFFFFFFL);

                        // Looked up again inside the loop with computeIfAbsent, so a missing entry
                        // is recreated instead of yielding null.
                        Set<Long> sent = SENT_REGIONS.computeIfAbsent(serverPlayer.getUUID(), k -> ConcurrentHashMap.newKeySet());
                        // Set.add returns true only for a key that is not yet present, so a region
                        // is computed and sent once per player until the set is replaced or
                        // removed; on the concurrent set, two threads adding the same key cannot
                        // both get true.
                        if (sent.add(key)) {
                            List<WatershedPath> paths = HydrologyManager.getMountainRegionPaths(nrx, nrz, serverPlayer.serverLevel().getChunkSource().getGenerator(), serverPlayer.serverLevel(), serverPlayer.serverLevel().getChunkSource().randomState());
                            PacketDistributor.sendToPlayer(serverPlayer, new SyncWatershedsPacket(nrx, nrz, paths));
                            // Each newly sent watershed region also checks its main region, and
                            // syncMainRegion dedupes on its own key, so several watershed regions
                            // inside one main region send it only once.
                            syncMainRegion(serverPlayer, serverPlayer.serverLevel(), nrx, nrz);
                        }
                    }
                }
            }
        }

        // Sync the main river graph for the region holding watershed region (nrx, nrz), once per player
        private static void syncMainRegion(ServerPlayer player, ServerLevel level, int nrx, int nrz) {
            // Scales the watershed index to its starting block coordinate, then floorDiv gives the
            // main-region index, rounding toward negative infinity. With 256-block watershed
            // regions and REGION_SIZE 1024, nrx 3 is block 768 and maps to main region 0, while
            // nrx -1 is block -256 and maps to main region -1.
            int mrx = Math.floorDiv(nrx * HydrologyManager.WATERSHED_REGION_SIZE, RiverNetwork.REGION_SIZE);
            int mrz = Math.floorDiv(nrz * HydrologyManager.WATERSHED_REGION_SIZE, RiverNetwork.REGION_SIZE);
            // Uses the same 32/32 key packing, but in a separate set because these indices are on
            // a different grid; when add returns false, getRegion and the packet are both skipped.
            if (SENT_MAIN_REGIONS.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet()).add((long) mrx << 32 | (mrz & 0xFFFFFFFFL))) {
                List<RiverGraphEdge> mainRivers = RiverNetwork.getRegion(mrx, mrz, level.getChunkSource().getGenerator(), level, level.getChunkSource().randomState());
                PacketDistributor.sendToPlayer(player, new SyncMainRiversPacket(mrx, mrz, mainRivers));
            }
        }

        @SubscribeEvent
        public static void onPlayerLoginMessages(PlayerEvent.PlayerLoggedInEvent event) {
            // If Tectonic is installed, tell the player its compat is beta and its underground rivers were disabled
            if (ModList.get().isLoaded("tectonic")) {
                event.getEntity().sendSystemMessage(Component.literal("§e[Dynamic Waters] Compatibility with mod Tectonic is still beta."));
                event.getEntity().sendSystemMessage(Component.literal("§a[Dynamic Waters] Tectonic underground rivers were automatically disabled for better performance."));
            }
        }

        @SubscribeEvent
        public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            // Dropping both sets means a later login starts empty and has every region sent again,
            // and disconnected players do not stay in the maps.
            SENT_REGIONS.remove(event.getEntity().getUUID());
            SENT_MAIN_REGIONS.remove(event.getEntity().getUUID());
        }

        @SubscribeEvent
        public static void onChunkWatch(ChunkWatchEvent.Watch event) {
            // Fires for each chunk sent to the player, so regions are streamed as the view moves.
            // The 5x5 window is centred on the watched chunk rather than on the player, and keys
            // already in the set are skipped, so further chunks inside covered regions add no
            // work.
            ServerPlayer player = event.getPlayer();
            // Uses the event's level rather than the player's, so the seed, generator and random
            // state all come from the level the chunk belongs to.
            ServerLevel level = event.getLevel();

            // Set before every computation because the seed is static state shared by all players
            // and levels handled here.
            HydrologyManager.setSeed(level.getSeed());

            int chunkX = event.getPos().x;
            int chunkZ = event.getPos().z;
            int rx = (int) Math.floor((chunkX * 16.0) / HydrologyManager.WATERSHED_REGION_SIZE);
            int rz = (int) Math.floor((chunkZ * 16.0) / HydrologyManager.WATERSHED_REGION_SIZE);

            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    int nrx = rx + dx;
                    int nrz = rz + dz;
                    long key = (long) nrx << 32 | (nrz & 0xFFFFFFFFL);

                    Set<Long> sent = SENT_REGIONS.computeIfAbsent(player.getUUID(), k -> ConcurrentHashMap.newKeySet());
                    if (sent.add(key)) {
                        List<WatershedPath> paths = HydrologyManager.getMountainRegionPaths(nrx, nrz, level.getChunkSource().getGenerator(), level, level.getChunkSource().randomState());
                        PacketDistributor.sendToPlayer(player, new SyncWatershedsPacket(nrx, nrz, paths));
                        syncMainRegion(player, level, nrx, nrz);
                    }
                }
            }
        }
    }

    // This section registers event listeners that run on the mod-specific event bus.
    // These events are for mod setup, like registering new things to the game.
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD)
    public static class ModEventBusEvents {

        // This event runs during game startup, allowing us to add our own resource packs.
        @SubscribeEvent
        public static void addPackFinders(AddPackFindersEvent event) {
            // The event fires once per pack type, and these packs are added only for SERVER_DATA,
            // so they supply data files, not client assets. In each call, true keeps the pack
            // always active and Position.TOP places it at the top of the pack list, so its files
            // take precedence over packs below it.
            if (event.getPackType() == PackType.SERVER_DATA) {
                // 1. Always add the main river resource pack
                event.addPackFinders(
                        ResourceLocation.fromNamespaceAndPath(MODID, "resourcepacks/dynamicwaters_rivers"),
                        PackType.SERVER_DATA,
                        Component.literal("Dynamic Waters Rivers Override"),
                        PackSource.BUILT_IN,
                        true,
                        Pack.Position.TOP
                );

                // 2. Tectonic compatibility pack
                if (ModList.get().isLoaded("tectonic")) {
                    // Added only when the matching mod id is loaded, so these overrides never
                    // apply without that mod.
                    event.addPackFinders(
                            ResourceLocation.fromNamespaceAndPath(MODID, "resourcepacks/dynamicwaters_tectonic"),
                            PackType.SERVER_DATA,
                            Component.literal("Dynamic Waters Tectonic Compat"),
                            PackSource.BUILT_IN,
                            true,
                            Pack.Position.TOP
                    );
                }

                // 3. Lithosphere compatibility pack
                if (ModList.get().isLoaded("mr_lithosphere")) {
                    event.addPackFinders(
                            ResourceLocation.fromNamespaceAndPath(MODID, "resourcepacks/dynamicwaters_lithosphere"),
                            PackType.SERVER_DATA,
                            Component.literal("Dynamic Waters Lithosphere Compat"),
                            PackSource.BUILT_IN,
                            true,
                            Pack.Position.TOP
                    );
                }

                // 4. Larion compatibility pack
                if (ModList.get().isLoaded("larion")) {
                    event.addPackFinders(
                            ResourceLocation.fromNamespaceAndPath(MODID, "resourcepacks/dynamicwaters_larion"),
                            PackType.SERVER_DATA,
                            Component.literal("Dynamic Waters Larion Compat"),
                            PackSource.BUILT_IN,
                            true,
                            Pack.Position.TOP
                    );
                }
            }
        }
    }
// Command to disable the welcome message; run by the clickable link in that message.
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
            // Registers /dynamicwaters disableWelcome. The executes block sets
            // SHOW_WELCOME_MESSAGE to false, then calls save() so the change is written to the
            // config file and survives restarts, and returns 1 to report success to the
            // dispatcher.
            event.getDispatcher().register(Commands.literal("dynamicwaters").then(Commands.literal("disableWelcome").executes(context -> {
                        Config.SHOW_WELCOME_MESSAGE.set(false);
                        Config.SHOW_WELCOME_MESSAGE.save();
                        context.getSource().sendSuccess(() -> Component.literal("§aDynamic Waters welcome message has been disabled for future worlds."), false);
                        return 1;
                    })));
                }

    // Welcome message for players when they log in
    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
    // Both the config flag and the ServerPlayer check must pass, or nothing is sent. The flag is
    // read at each login, so turning it off takes effect from the next login.
    if (Config.SHOW_WELCOME_MESSAGE.get() && event.getEntity() instanceof ServerPlayer player) {
        player.sendSystemMessage(Component.literal("§3===================================="));
        player.sendSystemMessage(Component.literal("§b§lWelcome to Dynamic Waters!"));
        player.sendSystemMessage(Component.empty());

        player.sendSystemMessage(Component.literal("§7Thank you for installing the mod. I hope you enjoy the new, sprawling river networks as they carve their way through your world!"));
        player.sendSystemMessage(Component.empty());

        player.sendSystemMessage(Component.literal("§7Don't forget to check out the mod's config file to customize river flow and visuals to your liking."));
        player.sendSystemMessage(Component.empty());

        player.sendSystemMessage(Component.literal("§fIf you encounter any bugs, crashes, or have suggestions, please join our Discord server:"));
        // Clicking opens the invite and hovering shows a hint; the shown text and the click target
        // are separate strings, so both must be changed together.
        Component discordLink = Component.literal("§9§nhttps://chat.example/invite").withStyle(style -> style
                 .withClickEvent(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.OPEN_URL, "https://chat.example/invite"))
                .withHoverEvent(new net.minecraft.network.chat.HoverEvent(net.minecraft.network.chat.HoverEvent.Action.SHOW_TEXT, Component.literal("§9Click to join Discord"))));
             player.sendSystemMessage(discordLink);

        player.sendSystemMessage(Component.empty());

        player.sendSystemMessage(Component.literal("§e§oNote: Dynamic Waters is under active development. Some bugs may still occur."));
        player.sendSystemMessage(Component.literal("§6After updating to a new version, creating a new world is highly recommended."));
        player.sendSystemMessage(Component.empty());

        player.sendSystemMessage(Component.literal("§aEnjoy your adventure!"));
        player.sendSystemMessage(Component.literal("§3===================================="));
        player.sendSystemMessage(Component.empty());

        // RUN_COMMAND makes the client run /dynamicwaters disableWelcome as this player, which
        // reaches the command registered in onRegisterCommands, so this string must match that
        // literal path exactly.
        Component disableCommandLink = Component.literal("§c[Click here to disable this message]").withStyle(style -> style
                .withClickEvent(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, "/dynamicwaters disableWelcome"))
                .withHoverEvent(new net.minecraft.network.chat.HoverEvent(net.minecraft.network.chat.HoverEvent.Action.SHOW_TEXT, Component.literal("§cDisable welcome message"))));
        player.sendSystemMessage(disableCommandLink);
    }
 }
}
