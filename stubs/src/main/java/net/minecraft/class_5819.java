// Stand-in for Minecraft 1.21.1's class_5819 (Random): the mod only creates one and passes it on.
package net.minecraft;

public final class class_5819 {
    private class_5819() {}

    public static class_5819 method_43049(long seed) { return new class_5819(); }
}
