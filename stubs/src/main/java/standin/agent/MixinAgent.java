// Stand-in host's Mixin java agent: weaves the mod's mixins into the stand-in classes as they load.
package standin.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent {
    public static final String CONFIG = "dynamicwaters.mixins.json";
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/asm/", "com/google/", "standin/agent/"};

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        // The event bus logs through log4j's API; without log4j-core its simple logger serves, without a complaint.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration(CONFIG);
        // gotoPhase is package-private; without INIT then DEFAULT nothing is woven, silently.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new Transformer());
    }

    static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (name == null || loader == null || redefined != null) return null;
            for (String prefix : SKIP) {
                if (name.startsWith(prefix)) return null;
            }
            try {
                String dotted = name.replace('/', '.');
                byte[] out = StandInMixinService.transformer().transformClassBytes(dotted, dotted, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM swallows what transform() throws: say it, or a broken mixin fails without a word.
                System.err.println("[Mixin agent] failed to transform " + name + ": " + t);
                t.printStackTrace();
                return null;
            }
        }
    }
}
