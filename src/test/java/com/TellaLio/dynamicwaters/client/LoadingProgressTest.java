package com.TellaLio.dynamicwaters.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.TellaLio.dynamicwaters.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.StoringChunkProgressListener;
import org.junit.jupiter.api.Test;

// Job 20: the woven LevelLoadingScreen.render while the server generates river regions for new chunks.
class LoadingProgressTest {
    private static final String WARNING = "Minecraft may freeze momentarily, do not click anything!";

    @Test
    void loadingScreenShowsRegionProgressThenTheWarning() throws Exception {
        ServerLevel level = TestHost.level();
        Minecraft mc = Minecraft.getInstance();
        mc.level = null;
        LevelLoadingScreen screen = new LevelLoadingScreen(StoringChunkProgressListener.createFromGameruleRadius(1));
        mc.setScreen(screen);
        try {
            // Far inland, in river and stream regions no other test builds.
            Thread gen = new Thread(() -> level.getChunk(560, -440));
            gen.start();
            List<List<String>> during = new ArrayList<>();
            while (gen.isAlive()) {
                during.add(frame(screen));
                Thread.sleep(2);
            }
            gen.join();
            // A region under way: its share, the tracker's state, no warning yet.
            assertTrue(during.stream().anyMatch(t -> t.size() == 3 && t.get(1).matches("Dynamic Waters: [1-9]?[0-9]%")
                    && t.get(2).endsWith("...")), during.toString());

            // When every queued region (the chunk's prefetch too) is done: 100%, the done state and the warning.
            long end = System.currentTimeMillis() + 240_000;
            List<String> t = frame(screen);
            while (!t.get(1).equals("Dynamic Waters: 100%") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                t = frame(screen);
            }
            // The listener passed to the screen gets no chunks, so the vanilla line stays at "0%".
            assertEquals(List.of("0%", "Dynamic Waters: 100%", "Done! Game may freeze momentarily...", WARNING), t);
        } finally {
            mc.setScreen(null);
        }
    }

    private static List<String> frame(LevelLoadingScreen screen) {
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance());
        screen.render(g, 0, 0, 0);
        // Texts drawn this frame, in draw order.
        return g.texts;
    }
}
