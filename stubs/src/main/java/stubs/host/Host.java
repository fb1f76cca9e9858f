// The example host: stands in for the game around the mod. It makes the client with a world and a
// player, runs the mods' `client` entrypoints through the loader stand-in, and then reads one
// command a line (see the README), printing what reached the renderer.
package stubs.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.*;

import org.joml.Vector3f;

import stubs.loader.MixinAgent;

/**
 * Unlike the game, nothing here moves on a clock: the world ticks only when a tick command asks,
 * back to back, and each render is a single call whose hand, view, handedness and tick delta come
 * straight from the command line rather than from frame timing or game settings.
 */
public final class Host {
    private static final UUID PLAYER = UUID.nameUUIDFromBytes("player".getBytes(StandardCharsets.UTF_8));
    private static final class_2960 CHANNEL = class_2960.method_60655("votivehand", "play");

    private final PrintStream out;
    private final class_310 client = new class_310();
    private final class_759 heldItemRenderer = new class_759();
    private final Map<class_1792, String> itemIds = new HashMap<>();

    public Host(PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        client.method_1480().fallback = new BoxModel(List.of());
        join();
        MixinAgent.runClientEntrypoints();
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) host.run(line);
    }

    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) return;
        out.println("> " + line.trim());
        String text = line.trim().substring(words[0].length()).trim();
        try {
            switch (words[0]) {
                case "item" -> item(words);
                case "hold" -> hold(words);
                case "recv" -> recv(text.getBytes(StandardCharsets.UTF_8));
                case "recv16" -> recv(lengthPrefixed(text.getBytes(StandardCharsets.UTF_8)));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "render" -> render(words);
                case "disconnect" -> disconnect();
                case "join" -> join();
                default -> out.println("unknown command: " + words[0]);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("bad argument: " + e.getMessage());
        }
    }

    private void item(String[] words) {
        class_2960 id = class_2960.method_12829(words[1]);
        if (id == null || words.length < 8 || (words.length - 2) % 6 != 0) throw new IllegalArgumentException("item <id> <x0 y0 z0 x1 y1 z1>...");
        List<float[]> boxes = new ArrayList<>();
        for (int i = 2; i < words.length; i += 6) {
            float[] box = new float[6];
            for (int j = 0; j < 6; j++) box[j] = Float.parseFloat(words[i + j]);
            boxes.add(box);
        }
        class_1792 item = class_7923.field_41178.register(id, new class_1792());
        itemIds.put(item, id.toString());
        client.method_1480().models.put(item, new BoxModel(boxes));
    }

    private void hold(String[] words) {
        class_2960 id = class_2960.method_12829(words[2]);
        class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
        if (item == null) throw new IllegalArgumentException("unknown item " + words[2]);
        class_1799 stack = new class_1799(item);
        if (words.length > 3) stack.method_57379(class_9334.field_49637, new class_9280(Integer.parseInt(words[3])));
        player().method_6122(hand(words[1]), stack);
    }

    private static byte[] lengthPrefixed(byte[] body) {
        byte[] bytes = new byte[body.length + 2];
        bytes[0] = (byte) (body.length >> 8);
        bytes[1] = (byte) body.length;
        System.arraycopy(body, 0, bytes, 2, body.length);
        return bytes;
    }

    private void recv(byte[] bytes) {
        if (!ClientPlayNetworking.receive(client, CHANNEL, bytes)) out.println("no receiver on " + CHANNEL);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) client.method_1574();
        out.println("time " + (client.field_1687 == null ? "-" : client.field_1687.method_8510()));
    }

    private void render(String[] words) {
        class_1268 hand = hand(words[1]);
        String view = "first";
        boolean leftHanded = false;
        float tickDelta = 0f;
        for (int i = 2; i < words.length; i++) {
            switch (words[i]) {
                case "first", "third", "gui" -> view = words[i];
                case "left" -> leftHanded = true;
                default -> tickDelta = Float.parseFloat(words[i]);
            }
        }
        boolean rightSide = (hand == class_1268.field_5808) != leftHanded;
        class_811 mode = switch (view) {
            case "first" -> rightSide ? class_811.field_4322 : class_811.field_4321;
            case "third" -> rightSide ? class_811.field_4320 : class_811.field_4323;
            default -> class_811.field_4317;
        };
        class_1799 stack = player().method_5998(hand);
        client.method_60646().tickDelta = tickDelta;
        Recorder recorder = new Recorder();
        heldItemRenderer.vanillaDrawn = null;
        // The light value passed here is a fixed constant, whereas the game works it out from the
        // world around the player.
        heldItemRenderer.method_3233(player(), stack, mode, leftHanded, new class_4587(), recorder, 0xF000F0);
        if (heldItemRenderer.vanillaDrawn != null) out.println("vanilla draw: " + describe(heldItemRenderer.vanillaDrawn));
        recorder.layers.forEach((layer, r) -> out.printf("%s: %d vertices, first at (%.3f, %.3f, %.3f) colour %d %d %d %d normal (%.2f, %.2f, %.2f)%n",
            layer.name(), r.count, r.position.x, r.position.y, r.position.z, r.colour[0], r.colour[1], r.colour[2], r.colour[3],
            r.normal.x, r.normal.y, r.normal.z));
        if (heldItemRenderer.vanillaDrawn == null && recorder.layers.isEmpty()) out.println("nothing drawn");
    }

    private void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
        client.field_1687 = null;
        client.field_1724 = null;
    }

    private void join() {
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(PLAYER, client.field_1687);
    }

    private class_746 player() {
        if (client.field_1724 == null) throw new IllegalArgumentException("no player: join first");
        return client.field_1724;
    }

    private static class_1268 hand(String name) {
        return switch (name) {
            case "main" -> class_1268.field_5808;
            case "off" -> class_1268.field_5810;
            default -> throw new IllegalArgumentException("hand is main or off, not " + name);
        };
    }

    private String describe(class_1799 stack) {
        if (stack.method_7909() == null) return "empty";
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        return itemIds.get(stack.method_7909()) + (cmd == null ? "" : " cmd " + cmd.comp_2382());
    }

    /** An item model of boxes in model-JSON units (1/16 block): per face, one white quad per box. */
    private static final class BoxModel implements class_1087 {
        /** Axis (x 0, y 1, z 2) and its sign for each direction, in class_2350 order. */
        private static final int[][] FACES = {{1, -1}, {1, 1}, {2, -1}, {2, 1}, {0, -1}, {0, 1}};
        private static final class_809 TRANSFORMATION =
            new class_809(new class_804(new Vector3f(0.25f, 0.125f, 0f), new Vector3f(0.5f, 0.5f, 0.5f)));

        private final Map<class_2350, List<class_777>> quads = new EnumMap<>(class_2350.class);

        BoxModel(List<float[]> boxes) {
            for (class_2350 face : class_2350.values()) {
                List<class_777> list = new ArrayList<>();
                for (float[] box : boxes) list.add(quad(box, face));
                quads.put(face, list);
            }
        }

        /**
         * Each vertex fills the same eight-int layout the game's baked quads use (position,
         * colour, two UV floats, an untouched light slot, packed normal), but with white colour
         * and UVs from 0 to 1 rather than coordinates inside a texture atlas sprite.
         */
        private static class_777 quad(float[] box, class_2350 face) {
            int axis = FACES[face.ordinal()][0], sign = FACES[face.ordinal()][1];
            int b = (axis + 1) % 3, c = (axis + 2) % 3;
            int[] data = new int[32];
            for (int v = 0; v < 4; v++) {
                float[] pos = new float[3];
                pos[axis] = box[sign > 0 ? axis + 3 : axis] / 16f;
                pos[b] = box[v < 2 ? b : b + 3] / 16f;
                pos[c] = box[v == 1 || v == 2 ? c + 3 : c] / 16f;
                for (int i = 0; i < 3; i++) data[v * 8 + i] = Float.floatToIntBits(pos[i]);
                data[v * 8 + 3] = 0xFFFFFFFF;
                data[v * 8 + 4] = Float.floatToIntBits(v < 2 ? 0f : 1f);
                data[v * 8 + 5] = Float.floatToIntBits(v == 1 || v == 2 ? 1f : 0f);
                data[v * 8 + 7] = (sign * 127 & 0xFF) << (8 * axis);
            }
            return new class_777(data, face);
        }

        @Override
        public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
            // In a model the game bakes from JSON, faces without a cullface are listed under a
            // null face; here every quad sits under its own face, so a null face yields an empty
            // list.
            return face == null ? List.of() : quads.get(face);
        }

        @Override public boolean method_4708() { return true; }
        @Override public boolean method_4712() { return false; }
        @Override public boolean method_24304() { return false; }
        @Override public boolean method_4713() { return false; }
        @Override public class_1058 method_4711() { return null; }
        @Override public class_809 method_4709() { return TRANSFORMATION; }
        @Override public class_806 method_4710() { return null; }
    }

    /** Counts the vertices of each render layer and keeps the first one's position, colour and normal. */
    private static final class Recorder implements class_4597 {
        final Map<class_1921, Layer> layers = new LinkedHashMap<>();

        @Override public class_4588 getBuffer(class_1921 layer) { return layers.computeIfAbsent(layer, l -> new Layer()); }

        private static final class Layer implements class_4588 {
            int count;
            final Vector3f position = new Vector3f(), normal = new Vector3f();
            int[] colour = new int[4];

            @Override
            public class_4588 method_22912(float x, float y, float z) {
                if (count++ == 0) position.set(x, y, z);
                return this;
            }

            @Override
            public class_4588 method_1336(int red, int green, int blue, int alpha) {
                // The game's buffers keep every attribute of every vertex; this one keeps colour
                // only while the first vertex is open, so colour must come after that vertex's
                // position.
                if (count == 1) colour = new int[] {red, green, blue, alpha};
                return this;
            }

            @Override
            public class_4588 method_22914(float x, float y, float z) {
                if (count == 1) normal.set(x, y, z);
                return this;
            }

            @Override public class_4588 method_22913(float u, float v) { return this; }
            @Override public class_4588 method_22922(int overlay) { return this; }
            @Override public class_4588 method_60803(int light) { return this; }
        }
    }
}
