// Stand-in host's mod loader: loads the mod on the class path as NeoForge's FML does, in the order the game starts.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private static volatile StandInLoader loaded;
    private static volatile Path configDir = Path.of("run", "config");
    private static volatile Set<String> otherMods = Set.of();

    private final String modId;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final ModContainer container;
    private final Object mod;
    private final Map<PackType, List<Pack>> packs = new EnumMap<>(PackType.class);

    // Loads the mod once per JVM; later calls answer the mod already loaded.
    public static synchronized StandInLoader load(Set<String> otherModIds, Path configFolder) {
        if (loaded == null) {
            setOtherMods(otherModIds);
            configDir = configFolder;
            try {
                new StandInLoader();
            } catch (RuntimeException | Error e) {
                loaded = null;
                throw e;
            }
        }
        return loaded;
    }

    public static StandInLoader get() { return loaded; }

    public static Path configDir() { return configDir; }

    // What ModList answers: the game, NeoForge, the mod once loaded, and the other mods the starter names.
    public static void setOtherMods(Set<String> ids) { otherMods = Set.copyOf(ids); }

    public static Set<String> modIds() {
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
        if (loaded != null) ids.add(loaded.modId);
        ids.addAll(otherMods);
        return ids;
    }

    public static ModContainer container() { return loaded == null ? null : loaded.container; }

    public String modId() { return modId; }

    public IEventBus modBus() { return modBus; }

    public ModContainer modContainer() { return container; }

    public Object mod() { return mod; }

    public List<Pack> packs(PackType type) { return packs.getOrDefault(type, List.of()); }

    private StandInLoader() {
        try {
            URL toml = StandInLoader.class.getClassLoader().getResource(MODS_TOML);
            if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the class path");
            String text;
            try (InputStream in = toml.openStream()) { text = new String(in.readAllBytes()); }
            // Only the first modId in the file is read, so exactly one mod is loaded, whereas FML
            // loads every [[mods]] entry the file declares.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            if (!m.find()) throw new IllegalStateException("No modId in " + toml);
            modId = m.group(1);
            container = new ModContainer(modId);
            loaded = this;

            List<ClassNode> annotated = scan(toml);
            Class<?> modClass = null;
            for (ClassNode node : annotated) {
                if (has(node, MOD_DESC) && Class.forName(node.name.replace('/', '.')).getAnnotation(Mod.class).value().equals(modId)) {
                    modClass = Class.forName(node.name.replace('/', '.'));
                }
            }
            if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class next to " + toml);
            mod = construct(modClass);
            for (ClassNode node : annotated) {
                if (has(node, SUBSCRIBER_DESC)) subscribe(Class.forName(node.name.replace('/', '.')));
            }
            fireStartupEvents();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the mod", e);
        }
    }

    private Object construct(Class<?> modClass) throws ReflectiveOperationException {
        // The first public constructor is used even when there are several, and a parameter of any
        // type other than the event bus, the container or the dist gets null, whereas FML fails
        // the load for a mod with more than one public constructor or an unsupported parameter
        // type.
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = ctor.getParameterTypes()[i];
            args[i] = t == IEventBus.class ? modBus : t == ModContainer.class ? container : t == Dist.class ? FMLEnvironment.dist : null;
        }
        try {
            return ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("The mod's constructor failed", e.getCause());
        }
    }

    // A subscriber joins the bus it names, on the dist it names (the host is a client running the integrated server).
    private void subscribe(Class<?> type) {
        EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
        if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) return;
        if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) return;
        (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
    }

    /**
     * Only registration, config loading, payload registration, particle providers and pack finders
     * are posted here, so FML's setup events such as FMLCommonSetupEvent, FMLClientSetupEvent and
     * FMLLoadCompleteEvent never reach the mod from this loader.
     */
    private void fireStartupEvents() {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList()) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        // Every config the mod registered, server ones included, loads here at start from the one
        // config folder, whereas FML loads server configs from the world's serverconfig folder
        // when a world opens.
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().load(configDir.resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        // The client's start: particle providers, then the resource packs (the data packs come when the world opens).
        modBus.post(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
        for (PackType type : PackType.values()) {
            List<Pack> found = new ArrayList<>();
            modBus.post(new AddPackFindersEvent(type, source -> source.loadPacks(found::add), true));
            packs.put(type, Collections.unmodifiableList(found));
        }
    }

    private static boolean has(ClassNode node, String desc) {
        return node.visibleAnnotations != null && node.visibleAnnotations.stream().map(a -> a.desc).anyMatch(desc::equals);
    }

    // Reads the class files beside the mods.toml with ASM, without loading them (mixin classes must never load).
    private static List<ClassNode> scan(URL toml) throws IOException {
        URI uri = URI.create(toml.toString());
        List<ClassNode> out = new ArrayList<>();
        FileSystem jar = null;
        Path root;
        if (uri.getScheme().equals("jar")) {
            String s = uri.toString();
            jar = FileSystems.newFileSystem(Path.of(URI.create(s.substring(4, s.indexOf("!/")))));
            root = jar.getPath("/");
        } else {
            root = Path.of(uri).getParent().getParent();
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(p)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (has(node, MOD_DESC) || has(node, SUBSCRIBER_DESC)) out.add(node);
            }
        } finally {
            if (jar != null) jar.close();
        }
        return out;
    }
}
