// Stand-in for Minecraft 1.21.1's class_310 (MinecraftClient): world, player, item renderer, the
// render tick counter, and the task queue that each game tick runs.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    private final class_918 itemRenderer = new class_918();
    private final class_9779 tickCounter = new class_9779();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; }

    public class_918 method_1480() { return itemRenderer; }

    public class_9779 method_60646() { return tickCounter; }

    public void execute(Runnable task) { tasks.add(task); }

    /** One game tick: queued tasks run, the world's time advances, END_CLIENT_TICK fires. */
    public void method_1574() {
        while (!tasks.isEmpty()) tasks.poll().run();
        if (field_1687 != null) field_1687.tickTime();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
