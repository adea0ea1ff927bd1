/*
 * Declares the mod's NeoForge configuration spec in one static block and exposes lazily parsed
 * views of two of its string lists. Callers ask isBiomeBlacklisted about a biome, which splits the
 * blacklist into exact ids and wildcard prefixes, or getFlowMultiplierForEntity about an entity,
 * which parses the custom speed list into id and tag maps. Each parser reruns only when the config
 * hands back a different list instance, and its results live in static fields shared by every
 * caller. A speed is chosen from exact id, then tag, then entity category, then default, and
 * weather adds a flat boost on top.
 */
package com.TellaLio.dynamicwaters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state; the spec and every value handle are assigned once, during class
 * initialization.
 */
public class Config {
    /**
     * Initialized before the static block below because it appears earlier in the source, so the
     * block can push sections and define values on it.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Assigned last in the static block by build(); a value handle must be defined before that
     * call to be part of the spec.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Player multiplier, accepted from 0.0 to 10.0 with default 0.2, read by the category fallback
     * in getFlowMultiplierForEntity.
     */
    public static final ModConfigSpec.DoubleValue PLAYER_SPEED;
    public static final ModConfigSpec.DoubleValue ANIMAL_SPEED;
    /**
     * Also used for axolotls; its default of 0.0 leaves these mobs undrifted even in storms.
     */
    public static final ModConfigSpec.DoubleValue WATER_MOB_SPEED;
    public static final ModConfigSpec.DoubleValue ITEM_SPEED;
    /**
     * Used when no id, tag or category matches, and returned as is for a null entity.
     */
    public static final ModConfigSpec.DoubleValue DEFAULT_SPEED;
    public static final ModConfigSpec.DoubleValue SABLE_SHIP_SPEED;

    /**
     * Flat amounts added to a nonzero speed: rain adds 0.5 by default, and thunder adds 0.7
     * instead of it, not on top of it.
     */
    public static final ModConfigSpec.DoubleValue RAIN_FLOW_BOOST;
    public static final ModConfigSpec.DoubleValue THUNDERSTORM_FLOW_BOOST;

    /**
     * Entries of the form id=speed or #tag=speed, parsed by updateCustomSpeeds into the two caches
     * below.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CUSTOM_SPEEDS;
    
    public static final ModConfigSpec.BooleanValue ENABLE_RIVER_PARTICLES;
    public static final ModConfigSpec.IntValue RIVER_PARTICLE_DENSITY;
    
    public static final ModConfigSpec.BooleanValue ENABLE_RIVER_VISUAL_FLOW;
    /**
     * Raw entries are exact biome ids or prefixes ending in '*'; isBiomeBlacklisted reads the
     * parsed form, not this list.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BIOME_BLACKLIST;
    public static final ModConfigSpec.BooleanValue ENABLE_RIVER_SOUND;

    public static final ModConfigSpec.BooleanValue CUSTOM_MAIN_MENU_PANORAMA;
    public static final ModConfigSpec.BooleanValue SHOW_WELCOME_MESSAGE;
    public static final ModConfigSpec.BooleanValue DISABLE_TECTONIC_UNDERGROUND_RIVERS;

    public static final ModConfigSpec.BooleanValue SHOW_MAIN_MENU_BUTTON;
    
    public static final ModConfigSpec.BooleanValue ENABLE_watersheds;
    public static final ModConfigSpec.BooleanValue ENABLE_normal_rivers;
    public static final ModConfigSpec.EnumValue<DensityLevel> MOUNTAIN_RIVER_DENSITY;
    public static final ModConfigSpec.EnumValue<DensityLevel> MOUNTAIN_RIVER_OCEAN_DENSITY;

    /**
     * Choice set for the two mountain river density options, both of which default to HIGH.
     */
    public enum DensityLevel {
        LOW, MEDIUM, HIGH, ULTRA, EXTREME, INSANE
    }

    static {
        // Each push opens a named section and the matching pop closes it; options defined in
        // between are grouped under that section, so push and pop must stay paired.
        BUILDER.push("River Flow Speeds");

        PLAYER_SPEED = BUILDER.comment("RiverFlow speed multiplier for players in the river.")
                .defineInRange("playerSpeed", 0.2, 0.0, 10.0);
        
        ANIMAL_SPEED = BUILDER.comment("RiverFlow speed multiplier for animals. Note: Animals have strong swimming AI, you may want to decrease this.")
                .defineInRange("animalSpeed", 0.1, 0.0, 10.0);
        
        WATER_MOB_SPEED = BUILDER.comment("RiverFlow speed multiplier for water animals (squids, fishes, dolphins). Set to 0 to prevent them from being swept away when their AI pauses.")
                .defineInRange("waterMobSpeed", 0.0, 0.0, 10.0);

        ITEM_SPEED = BUILDER.comment("RiverFlow speed multiplier for dropped items.")
                .defineInRange("itemSpeed", 0.2, 0.0, 10.0);

        DEFAULT_SPEED = BUILDER.comment("RiverFlow speed multiplier for generic unidentified entities.")
                .defineInRange("defaultSpeed", 0.1, 0.0, 10.0);

        SABLE_SHIP_SPEED = BUILDER.comment("RiverFlow speed multiplier for Sable / Aeronautics physics ships.")
                .defineInRange("sableShipSpeed", 2.0, 0.0, 10.0);

        RAIN_FLOW_BOOST = BUILDER.comment("Flat speed boost applied to river flow when it is raining.")
                .defineInRange("rainFlowBoost", 0.5, 0.0, 10.0);

        THUNDERSTORM_FLOW_BOOST = BUILDER.comment("Flat speed boost applied to river flow during a thunderstorm.")
                .defineInRange("thunderstormFlowBoost", 0.7, 0.0, 10.0);

        // The default holds a single warden entry; the list may be empty, and an element is
        // accepted only if it is a String.
        CUSTOM_SPEEDS = BUILDER.comment("Custom flow speeds for specific entities. Format: modid:name=speed (Example: minecraft:pig=0.8 or alexmobs:bird=0.0)")
                .defineListAllowEmpty(Collections.singletonList("customEntitySpeeds"), () -> List.of("minecraft:warden=1.0"), o -> o instanceof String);

        BUILDER.pop();

        BUILDER.push("Visuals");

        ENABLE_RIVER_PARTICLES = BUILDER.comment("Enable custom bubble particles in rivers.")
                .define("enableRiverParticles", true);

        RIVER_PARTICLE_DENSITY = BUILDER.comment("Spawn rate of river particles. Higher = fewer particles (1 in X blocks per tick).")
                .defineInRange("riverParticleDensity", 20, 1, 100);

        ENABLE_RIVER_VISUAL_FLOW = BUILDER.comment("Enable visual flowing texture for rivers. If false, water looks stationary but still pushes entities. This idea is to be compatible with Physics Mod. After changing this setting, please click F3+T to reload.")
                .define("enableRiverVisualFlow", true);

        CUSTOM_MAIN_MENU_PANORAMA = BUILDER.comment("Enable the custom main menu panorama for Dynamic Waters.")
                .define("customMainMenuPanorama", true);

        SHOW_MAIN_MENU_BUTTON = BUILDER.comment("Show the Dynamic Waters 'D' button on the main menu.")
                .define("showMainMenuButton", true);

        BUILDER.pop();

        BUILDER.push("Generation");
        
        ENABLE_watersheds = BUILDER.comment("Enable the generation of mountain rivers. Disabling this improves generation performance.")
                .define("enableWatersheds", true);
                
        ENABLE_normal_rivers = BUILDER.comment("Enable the generation of normal (flat) rivers.")
                .define("enableNormalRivers", true);

        MOUNTAIN_RIVER_DENSITY = BUILDER.comment("Density of mountain rivers flowing into normal rivers. LOW = rare, HIGH = current default, ULTRA = very frequent.")
                .defineEnum("mountainRiverDensity", DensityLevel.HIGH);

        MOUNTAIN_RIVER_OCEAN_DENSITY = BUILDER.comment("Density of mountain rivers flowing directly into the ocean. LOW = none (0%), MEDIUM = 2%, HIGH = 5%, ULTRA = 10%.")
                .defineEnum("mountainRiverOceanDensity", DensityLevel.HIGH);

        // Defaults to an empty list, which blacklists nothing.
        BIOME_BLACKLIST = BUILDER.comment("List of biome IDs that will be treated like oceans by Dynamic Waters: no river flow and no river carving.\nUse the full biome resource location, e.g. minecraft:warm_ocean or mymod:dead_sea.\nSupports wildcard suffixes when the entry ends with '*', e.g. mymod:*")
                .defineListAllowEmpty(Collections.singletonList("biomeBlacklist"), () -> List.of(), o -> o instanceof String);
        
        BUILDER.pop();

        BUILDER.push("Sounds");

        ENABLE_RIVER_SOUND = BUILDER.comment("Enable the ambient flowing sound for rivers.")
                .define("enableRiverSound", true);

        BUILDER.pop();

        BUILDER.push("General");

        SHOW_WELCOME_MESSAGE = BUILDER.comment("Show the welcome message when joining the world.")
                .define("showWelcomeMessage", true);

        DISABLE_TECTONIC_UNDERGROUND_RIVERS = BUILDER.comment("Automatically disable underground rivers from the Tectonic mod to improve performance and compatibility with Dynamic Waters.")
                .define("disableTectonicUndergroundRivers", true);

        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    // Cache the parsed entity speeds for performance
    private static List<? extends String> lastCustomSpeedsRaw = null;
    /**
     * Maps exact entity id strings to speeds; cleared and refilled whenever updateCustomSpeeds
     * sees a new list instance.
     */
    private static final Map<String, Double> parsedCustomSpeeds = new ConcurrentHashMap<>();
    /**
     * Maps entity type tags to speeds, consulted only when no exact id matches.
     */
    private static final Map<TagKey<EntityType<?>>, Double> parsedTagSpeeds = new ConcurrentHashMap<>();

    // Cached biome blacklist: parsed from BIOME_BLACKLIST on first use after each config change
    private static volatile List<? extends String> lastBiomeBlacklistRaw = null;
    /**
     * Replaced wholesale with unmodifiable collections on each rebuild and never mutated in place,
     * so a reader holds either the old set or the new one.
     */
    private static volatile Set<String>            parsedBiomeExact     = Collections.emptySet();
    private static volatile List<String>           parsedBiomeWildcardPrefixes = Collections.emptyList();

    /**
     * Rebuilds the parsed blacklist caches when the raw config list changes.
     * Called lazily on every query – the reference-equality check is a single comparison.
     */
    private static void updateBiomeBlacklist() {
        // Identity test: the same list instance means nothing changed, while a different instance
        // forces a full reparse even if its contents are equal.
        List<? extends String> current = BIOME_BLACKLIST.get();
        if (current == lastBiomeBlacklistRaw) return; // cache is fresh
        lastBiomeBlacklistRaw = current;

        Set<String>  exact     = new HashSet<>();
        List<String> prefixes  = new ArrayList<>();

        if (current != null) {
            for (String entry : current) {
                // Trimming makes '  mymod:* ' behave like 'mymod:*'.
                String trimmed = entry.trim();
                // 'mymod:*' becomes the prefix 'mymod:', which matches 'mymod:dead_sea'; a bare
                // '*' becomes an empty prefix and matches every biome.
                if (trimmed.endsWith("*")) {
                    prefixes.add(trimmed.substring(0, trimmed.length() - 1));
                } else if (!trimmed.isEmpty()) {
                    exact.add(trimmed);
                }
            }
        }

        parsedBiomeExact            = Collections.unmodifiableSet(exact);
        parsedBiomeWildcardPrefixes = Collections.unmodifiableList(prefixes);
    }

    /**
     * Returns {@code true} if the given biome resource location is in the blacklist.
     * Supports exact matches ({@code mymod:warm_ocean}) and wildcard suffixes
     * ({@code mymod:*} matches every biome in that mod).
     */
    public static boolean isBiomeBlacklisted(ResourceLocation biomeId) {
        // A null id is never blacklisted and does not trigger a cache refresh.
        if (biomeId == null) return false;
        updateBiomeBlacklist();

        // Matching uses the full namespace:path string, so an entry without a namespace, such as
        // 'warm_ocean', never matches exactly.
        String idStr = biomeId.toString();
        // The exact set is checked first; prefixes are then scanned in config order, stopping at
        // the first match.
        if (parsedBiomeExact.contains(idStr)) return true;

        for (String prefix : parsedBiomeWildcardPrefixes) {
            if (idStr.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * Convenience overload that accepts a biome {@link Holder} directly.
     * Extracts the resource key internally and delegates to {@link #isBiomeBlacklisted(ResourceLocation)}.
     */
    public static boolean isBiomeBlacklisted(Holder<Biome> biomeHolder) {
        if (biomeHolder == null) return false;
        // A holder without a resource key yields null, which the delegate treats as not
        // blacklisted.
        ResourceLocation id = biomeHolder.unwrapKey()
                .map(net.minecraft.resources.ResourceKey::location)
                .orElse(null);
        return isBiomeBlacklisted(id);
    }

    private static void updateCustomSpeeds() {
        List<? extends String> currentList = CUSTOM_SPEEDS.get();
        if (currentList != lastCustomSpeedsRaw) {
            // Both maps are cleared first so that entries removed from the config stop applying.
            parsedCustomSpeeds.clear();
            parsedTagSpeeds.clear();
            if (currentList != null) {
                for (String entry : currentList) {
                    // 'minecraft:pig=0.8' splits into two parts; entries with no '=' or with more
                    // than one give a length other than 2 and are skipped.
                    String[] split = entry.split("=");
                    if (split.length == 2) {
                        try {
                            String key = split[0].trim();
                            // A non-numeric speed such as 'minecraft:pig=fast' throws here, and
                            // the catch below drops that entry alone.
                            double val = Double.parseDouble(split[1].trim());
                            // '#minecraft:aquatic=0.3' becomes a tag key for minecraft:aquatic in
                            // the entity type registry; an unparsable tag name throws and is
                            // dropped the same way.
                            if (key.startsWith("#")) {
                                String tagName = key.substring(1);
                                ResourceLocation resLoc = ResourceLocation.parse(tagName);
                                TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE, resLoc);
                                parsedTagSpeeds.put(tag, val);
                            } else {
                                // With duplicate keys, the last entry in list order keeps its
                                // value.
                                parsedCustomSpeeds.put(key, val);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Recorded after parsing, so the next call that sees the same instance skips the work.
            lastCustomSpeedsRaw = currentList;
        }
    }

    // Helper for easier access to values
    public static double getFlowMultiplierForEntity(net.minecraft.world.entity.Entity entity) {
        // A null entity gets the default speed with no weather boost.
        if (entity == null) return DEFAULT_SPEED.get();

        // Caches are refreshed before any lookup, so config edits take effect on the next call.
        updateCustomSpeeds();

        double baseSpeed = DEFAULT_SPEED.get();

        // 1. Check exact string overrides (Highest priority)
        ResourceLocation rl = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Without a registry key, the exact-id step is skipped.
        if (rl != null) {
            String entityId = rl.toString();
            // Example: with 'minecraft:warden=1.0' a warden gets 1.0 plus weather, and the tag and
            // category steps are never consulted.
            if (parsedCustomSpeeds.containsKey(entityId)) {
                baseSpeed = parsedCustomSpeeds.get(entityId);
                return applyWeatherBoost(baseSpeed, entity);
            }
        }

        // 2. Check entity tag overrides (e.g. "#minecraft:aquatic" or "#modid:bees")
        for (Map.Entry<TagKey<EntityType<?>>, Double> entry : parsedTagSpeeds.entrySet()) {
            // If an entity is in several configured tags, the first one met in the map's iteration
            // order wins, and that order is unspecified.
            if (entity.getType().is(entry.getKey())) {
                baseSpeed = entry.getValue();
                return applyWeatherBoost(baseSpeed, entity);
            }
        }

        // 3. Fallbacks based on broader categories
        if (entity instanceof net.minecraft.world.entity.player.Player) {
            // The branches are exclusive and tested in order, so an entity matching several types
            // takes the first branch it meets.
            baseSpeed = PLAYER_SPEED.get();
        } else if (entity instanceof net.minecraft.world.entity.item.ItemEntity) {
            baseSpeed = ITEM_SPEED.get();
        } else if (entity instanceof net.minecraft.world.entity.animal.WaterAnimal || entity instanceof net.minecraft.world.entity.animal.axolotl.Axolotl) {
            // Tested before the Animal branch, so an entity that is both a water mob and an Animal
            // takes the water-mob speed.
            baseSpeed = WATER_MOB_SPEED.get();
        } else if (entity instanceof net.minecraft.world.entity.animal.Animal) {
            // An entity that matches no category keeps DEFAULT_SPEED.
            baseSpeed = ANIMAL_SPEED.get();
        }

        return applyWeatherBoost(baseSpeed, entity);
    }

    /**
     * Example: a player at 0.2 gets 0.2 + 0.5 = 0.7 in rain, and in a thunderstorm the thunder
     * branch wins first, giving 0.2 + 0.7 = 0.9.
     */
    private static double applyWeatherBoost(double baseSpeed, net.minecraft.world.entity.Entity entity) {
        // A speed of 0 means the entity doesn't drift: weather adds nothing to it
        if (entity == null || entity.level() == null || baseSpeed == 0) return baseSpeed;

        // Thundering is tested before raining, so a storm adds only the thunderstorm boost.
        if (entity.level().isThundering()) {
            return baseSpeed + THUNDERSTORM_FLOW_BOOST.get();
        } else if (entity.level().isRaining()) {
            return baseSpeed + RAIN_FLOW_BOOST.get();
        }

        return baseSpeed;
    }
}
