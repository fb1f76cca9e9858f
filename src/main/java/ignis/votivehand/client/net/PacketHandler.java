/*
 * Turns received bytes into transform commands on the client thread. handle decodes the bytes as
 * UTF-8, drops an optional two-byte length header, parses a JSON object and dispatches on its type
 * field. Malformed JSON is logged and dropped, and an unknown or missing type is only logged. PLAY
 * builds the source and target stacks, starts a TransformState stamped with the current world tick
 * for the local player, and then prewarms both item models. CANCEL clears one hand. Missing or
 * null fields fall back to defaults through str and num.
 */
package ignis.votivehand.client.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ignis.votivehand.client.VotiveHandClient;
import ignis.votivehand.client.render.TransformRenderer;
import ignis.votivehand.client.runtime.TransformController;
import ignis.votivehand.client.runtime.TransformState;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_1087;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.class_918;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

// Parses JSON-payload transform directives and drives TransformController / prewarm.
// Payload layout (JSON, optionally prefixed with a two-byte length header):
// PLAY   { transformId, animationId, sourceItem, sourceCmd, targetItem, targetCmd,
//          sourceHand, duration, shaderId }
// CANCEL { hand }
public final class PacketHandler {
    private static final Gson GSON = new Gson();

    private PacketHandler() {}

    public static void handle(class_310 client, byte[] payload) {
        // For a prefixed body, the two header bytes decode into the string's first two chars, and
        // substring(2) then removes them. For example, a 64-byte JSON body sent with header bytes
        // 0x00 0x40 turns into two control chars followed by '{'.
        String json = new String(payload, StandardCharsets.UTF_8);
        // Tolerate a 2-byte length prefix in front of the JSON.
        if (looksUtfPrefixed(payload, json)) json = json.substring(2);

        JsonObject obj;
        try {
            obj = GSON.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            VotiveHandClient.LOG.warn("Malformed transform payload: {}", e.getMessage());
            return;
        }
        // Gson returns null for empty input, so a blank payload stops here without a warning.
        if (obj == null) return;

        // A missing type becomes the empty string, which falls to the default branch.
        String type = str(obj, "type", "");
        switch (type) {
            case "PLAY" -> handlePlay(client, obj);
            case "CANCEL" -> handleCancel(client, obj);
            default -> VotiveHandClient.LOG.warn("Unknown transform packet type: {}", type);
        }
    }

    private static boolean looksUtfPrefixed(byte[] payload, String decoded) {
        // The first two bytes count as a big-endian length header only when they match
        // the remaining length and the JSON object starts right after them.
        if (payload.length < 3) return false;
        // The header is read big-endian: bytes 0x01 0x2C give (1<<8)|44 = 300, so the payload must
        // be exactly 302 bytes long for the header to count.
        int len = ((payload[0] & 0xff) << 8) | (payload[1] & 0xff);
        if (len != payload.length - 2) return false;
        return decoded.length() > 2 && decoded.charAt(2) == '{';
    }

    private static void handlePlay(class_310 client, JsonObject obj) {
        // Without a local player there is no UUID to key the state on, so the directive is
        // ignored.
        if (client.field_1724 == null) return;

        String transformId = str(obj, "transformId", "");
        // Animation ids are stored as given; no check against AnimationRegistry happens here.
        String animationId = str(obj, "animationId", "crossfade");
        String shaderId = str(obj, "shaderId", "");
        class_1268 hand = parseHand(str(obj, "sourceHand", "MAIN_HAND"));
        // The duration is read as a double and truncated, so 12.9 becomes 12.
        int duration = (int) num(obj, "duration", 40);

        class_1799 source = buildStack(str(obj, "sourceItem", "minecraft:stick"), (int) num(obj, "sourceCmd", 0));
        class_1799 target = buildStack(str(obj, "targetItem", "minecraft:stick"), (int) num(obj, "targetCmd", 0));

        // Without a world, the start time falls back to 0.
        long now = client.field_1687 != null ? client.field_1687.method_8510() : 0L;
        TransformState state = new TransformState(transformId, animationId, shaderId,
            hand, source, target, now, duration);

        // The transform starts before prewarming, so a failed model lookup below only loses the
        // warm-up, not the transform.
        TransformController.get().start(client.field_1724.method_5667(), state);

        // Prewarm the baked models of source/target so the first rendered frame
        // doesn't spike on lazy bake.
        try {
            class_918 ir = client.method_1480();
            class_1087 srcModel = ir.method_4019(source, null, client.field_1724, 0);
            class_1087 tgtModel = ir.method_4019(target, null, client.field_1724, 0);
            TransformRenderer.prewarm(srcModel, tgtModel);
        } catch (Exception e) {
            VotiveHandClient.LOG.debug("Prewarm failed: {}", e.getMessage());
        }
    }

    private static void handleCancel(class_310 client, JsonObject obj) {
        if (client.field_1724 == null) return;
        // CANCEL reads the key hand, not sourceHand; like PLAY, any value other than OFF_HAND (in
        // any letter case) selects the main hand.
        class_1268 hand = parseHand(str(obj, "hand", "MAIN_HAND"));
        TransformController.get().clear(client.field_1724.method_5667(), hand);
    }

    /**
     * If either the id parse or the registry lookup returns null, the result is the empty stack
     * rather than an error. A cmd of 0 leaves the component unset, which the renderer mixin's
     * readCmd also reads as 0, so the two compare equal.
     */
    private static class_1799 buildStack(String itemId, int cmd) {
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == null) return class_1799.field_8037;
        class_1799 stack = new class_1799(item);
        if (cmd != 0) stack.method_57379(class_9334.field_49637, new class_9280(cmd));
        return stack;
    }

    private static class_1268 parseHand(String s) {
        return "OFF_HAND".equalsIgnoreCase(s) ? class_1268.field_5810 : class_1268.field_5808;
    }

    private static String str(JsonObject obj, String key, String def) {
        // A JSON null counts as missing and takes the default; a number is returned as its text,
        // so 5 becomes "5".
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : def;
    }

    private static double num(JsonObject obj, String key, double def) {
        // getAsDouble also parses numeric strings, so a value of "40" yields 40.0.
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsDouble() : def;
    }
}
