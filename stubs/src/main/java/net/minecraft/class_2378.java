// Stand-in for Minecraft 1.21.1's class_2378 (Registry): entries by identifier.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    /** Null when nothing is registered under the id. */
    public T method_10223(class_2960 id) { return entries.get(id); }

    /** Registration, done here by the example host. */
    public T register(class_2960 id, T value) { entries.put(id, value); return value; }
}
