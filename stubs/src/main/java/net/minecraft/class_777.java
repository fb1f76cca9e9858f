// Stand-in for Minecraft 1.21.1's class_777 (BakedQuad): 4 vertices of 8 ints (x, y, z, ABGR colour,
// u, v, light, packed normal) and the face it belongs to.
package net.minecraft;

public class class_777 {
    private final int[] vertexData;
    private final class_2350 face;

    public class_777(int[] vertexData, class_2350 face) {
        this.vertexData = vertexData;
        this.face = face;
    }

    public int[] method_3357() { return vertexData; }

    public class_2350 method_3358() { return face; }
}
