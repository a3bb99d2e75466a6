package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

/** Stand-in for FML's FMLClientSetupEvent (mod bus): work is queued and run by the loader after the event. */
public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Returns nothing here, whereas FML returns a future.
     */
    public void enqueueWork(Runnable runnable) { work.add(runnable); }

    /** Host: runs the queued work on the main thread. */
    public void runQueuedWork() { work.forEach(Runnable::run); }
}
