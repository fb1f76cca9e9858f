/*
 * Starts the stub host once, with standard output redirected into an in-memory buffer, and gives
 * the tests helpers over it. STARTUP keeps what was printed while the host started, and run
 * returns only what one batch of host commands prints. The other helpers reset the world and
 * items, build PLAY message text, and reach the player's active transform, registered items and
 * item models through the client singleton.
 */
package ignis.votivehand.client;

import ignis.votivehand.client.runtime.TransformController;
import ignis.votivehand.client.runtime.TransformState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_1087;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import stubs.host.Host;

/** The example host of stubs/, started once for all tests; what it and the mod print is captured. */
final class Game {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final Host HOST;
    static final String STARTUP;

    static {
        // The stream is swapped before the host is built, so the host and everything it starts
        // print into OUT.
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        try {
            HOST = new Host(System.out);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
        STARTUP = OUT.toString(StandardCharsets.UTF_8);
    }

    private Game() {}

    /** Runs host commands and returns what they printed. */
    static String run(String... lines) {
        // Cleared first so that only these commands' output is returned.
        OUT.reset();
        for (String line : lines) HOST.run(line);
        String printed = OUT.toString(StandardCharsets.UTF_8);
        OUT.reset();
        return printed;
    }

    /** A new world at time 0, empty hands, no transform, and the items stick and wand. */
    static void reset() {
        run("join", "item stick 7 0 7 9 16 9", "item wand 7 0 7 9 16 9 6 12 6 10 16 10");
        TransformController.get().clearEverything();
    }

    static String play(String fields) {
        // fields must begin with a comma, since it is spliced in after targetItem and before the
        // closing brace; an empty string gives the smallest PLAY message.
        return "recv {\"type\":\"PLAY\",\"sourceItem\":\"stick\",\"targetItem\":\"wand\"" + fields + "}";
    }

    static TransformState active(class_1268 hand) {
        return TransformController.get().active(class_310.method_1551().field_1724.method_5667(), hand);
    }

    static class_1792 item(String id) {
        return class_7923.field_41178.method_10223(class_2960.method_12829(id));
    }

    static class_1087 model(String id) {
        return class_310.method_1551().method_1480().method_4019(new class_1799(item(id)), null, null, 0);
    }
}
