// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: plain host stand-in, not the real class.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
