// Stand-in for Minecraft 1.21.1's class_5819 (Random): a seeded random source.
package net.minecraft;

import java.util.Random;

public final class class_5819 {
    private final Random random;

    private class_5819(long seed) { random = new Random(seed); }

    public static class_5819 method_43049(long seed) { return new class_5819(seed); }

    public void method_43052(long seed) { random.setSeed(seed); }

    public int method_43048(int bound) { return random.nextInt(bound); }
}
