// Stand-in for Minecraft 1.21.1's class_918 (ItemRenderer): the baked model of a stack's item.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_918 {
    /** Models by item, filled by the example host; items without one get the fallback. */
    public final Map<class_1792, class_1087> models = new HashMap<>();
    public class_1087 fallback;

    public class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) {
        return models.getOrDefault(stack.method_7909(), fallback);
    }
}
