// Stand-in for FML's ParallelDispatchEvent: enqueued work runs at once on the loading thread.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Finishes before returning; FML instead runs enqueued work later on the main thread.
        return CompletableFuture.runAsync(work, Runnable::run);
    }
}
