/*
 * Drives the client mod end to end through the stub host. Each test sends host commands such as
 * recv, tick, hold and render, then checks the printed output or the TransformController's state
 * for a hand. Game.reset gives every test a fresh world and the items stick and wand. The tests
 * cover start-up, when a PLAY message takes effect, how the morph is drawn and handed back to the
 * vanilla draw, cancel, bad input, the periodic sweep, disconnect, and a few public calls of the
 * mod.
 */
package ignis.votivehand.client;

import static ignis.votivehand.client.Game.active;
import static ignis.votivehand.client.Game.play;
import static ignis.votivehand.client.Game.run;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;

import ignis.votivehand.client.anim.AnimationRegistry;
import ignis.votivehand.client.net.HandTransformPayload;
import ignis.votivehand.client.render.ModelDiff;
import ignis.votivehand.client.runtime.TransformController;
import ignis.votivehand.client.runtime.TransformState;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test for each job, run through the example host as the game would. */
class JobsTest {
    private static final class_1268 MAIN = class_1268.field_5808, OFF = class_1268.field_5810;

    @BeforeEach
    void reset() {
        Game.reset();
    }

    @Test
    void loadRunsTheClientEntrypoint() {
        assertTrue(Game.STARTUP.contains("VotiveHandTransform client ready on payload votivehand:play"), Game.STARTUP);
    }

    @Test
    void playStartsOnTheNextTickInEitherPayloadForm() {
        // Expected: nothing active until the next tick, start tick 5, duration 40 (the 40.9 is
        // truncated, not rounded), and a target stack carrying custom model data 3; the lowercase
        // off_hand is accepted too.
        run("tick 5", play(",\"sourceHand\":\"off_hand\",\"targetCmd\":3,\"duration\":40.9"));
        assertNull(active(OFF));
        run("tick");
        TransformState state = active(OFF);
        assertEquals(5, state.startTick());
        assertEquals(40, state.duration());
        assertTrue(state.sourceStack().method_31574(Game.item("stick")));
        assertEquals(3, state.targetStack().method_57824(class_9334.field_49637).comp_2382());
        assertNull(active(MAIN));

        // recv16 sends the same text in the host's other payload form; a PLAY without sourceHand
        // is expected to land on the main hand.
        run(play("").replace("recv", "recv16"), "tick");
        assertNotNull(active(MAIN));
    }

    @Test
    void renderDrawsTheMorphInsteadOfTheHeldItem() {
        run("hold main stick", play(""), "tick");
        // Set to values that the mod's render must undo: the asserts after it expect full white
        // shader colour, default blending and the depth mask on again.
        RenderSystem.setShaderColor(0.5f, 0.5f, 0.5f, 0.5f);
        RenderSystem.defaultBlend = false;
        RenderSystem.depthMask = false;
        // At progress 0 only the stick's one box is drawn: six quads of 4 vertices give 48, on the
        // translucent layer.
        assertEquals("> render main\ntranslucent: 48 vertices, first at (0.219, -0.125, -0.031) colour 254 255 254 247 normal (0.00, -1.00, 0.00)\n",
            run("render main"));
        assertArrayEquals(new float[] {1f, 1f, 1f, 1f}, RenderSystem.shaderColor);
        assertTrue(RenderSystem.defaultBlend && RenderSystem.depthMask);
        // Half-way the source has faded, the added box has come in and the bloom is drawn too.
        assertTrue(run("tick 19", "render main").contains("translucent: 144 vertices"));
        // Twenty ticks later the draw is expected on the opaque layer at full colour.
        assertTrue(run("tick 20", "render main").contains("opaque: 48 vertices, first at (0.219, -0.125, -0.031) colour 255 255 255 255"));
    }

    @Test
    void handOverWaitsForTheTargetOrTheGrace() {
        // With duration 10 the morph has ended by tick 11, yet a wand with custom model data 5 is
        // not the target, so the morph is still expected to be drawn.
        run(play(",\"duration\":10"), "tick 11", "hold main wand 5");
        assertTrue(run("render main").contains("vertices"));
        // Custom model data 0 counts as unset, so this is the target.
        assertTrue(run("hold main wand 0", "render main").contains("vanilla draw: minecraft:wand cmd 0"));
        assertNull(active(MAIN));

        Game.reset();
        // The target never comes, so the hand-over is expected at tick 30, 20 ticks past the end
        // at 10: the morph still draws at 29 and is gone one tick later.
        run(play(",\"duration\":10"), "tick 29", "hold main stick");
        assertTrue(run("render main").contains("vertices"));
        assertTrue(run("tick", "render main").contains("vanilla draw: minecraft:stick"));
        assertNull(active(MAIN));
    }

    @Test
    void cancelDropsThatHandOnly() {
        // Both hands start, then a CANCEL naming the off hand is applied on the next tick; only
        // that hand's state is expected to go.
        run(play(""), play(",\"sourceHand\":\"OFF_HAND\""), "tick", "recv {\"type\":\"CANCEL\",\"hand\":\"OFF_HAND\"}", "tick");
        assertNull(active(OFF));
        assertNotNull(active(MAIN));
    }

    @Test
    void badDirectivesAreIgnored() {
        // Of the four bad inputs, two are expected to warn as unknown types (the message with no
        // type reads as an empty one) and exactly one as malformed; none may start a transform.
        String out = run("recv {\"type\":\"PLAY\"", "recv {\"type\":\"NOPE\"}", "recv {\"duration\":5}", "recv", "tick");
        assertTrue(out.contains("WARN votivehand - Malformed transform payload"), out);
        assertTrue(out.contains("Unknown transform packet type: NOPE\n"), out);
        assertTrue(out.contains("Unknown transform packet type: \n"), out);
        assertEquals(3, out.split("WARN").length - 1, out);
        assertNull(active(MAIN));

        // A PLAY received while disconnected is expected to be dropped, not kept for the next
        // join.
        run("disconnect", play(""), "tick", "join", "tick");
        assertNull(active(MAIN));
    }

    @Test
    void sweepDropsFinishedTransformsEvery32Ticks() {
        // tick N moves the world on N ticks, so the last plain tick reaches 15 + 16 + 1 = 32: the
        // main hand, ended at 25, is swept then, while the off hand, running to 115, stays.
        run("tick 15", play(",\"duration\":10"), play(",\"sourceHand\":\"OFF_HAND\",\"duration\":100"), "tick 16");
        assertNotNull(active(MAIN));
        run("tick");
        assertNull(active(MAIN));
        assertNotNull(active(OFF));
        // Once disconnected, a tick is expected to print only the host's own time line and nothing
        // from the mod.
        assertEquals("> disconnect\n> tick\ntime -\n", run("disconnect", "tick"));
    }

    @Test
    void disconnectDropsEveryTransform() {
        run(play(""), play(",\"sourceHand\":\"OFF_HAND\""), "tick", "disconnect", "join");
        assertNull(active(MAIN));
        assertNull(active(OFF));
    }

    @Test
    void publicCalls() {
        assertTrue(AnimationRegistry.isKnown(AnimationRegistry.ELEMENT_MORPH));
        assertFalse(AnimationRegistry.isKnown(null));
        assertEquals(AnimationRegistry.ELEMENT_MORPH, AnimationRegistry.resolveOrFallback("crossfade"));

        TransformController controller = TransformController.get();
        UUID one = UUID.randomUUID(), other = UUID.randomUUID();
        // One state object started for two players; clearAll on one must leave the other's entry,
        // the same instance, in place.
        TransformState state = new TransformState("t", "a", "s", MAIN, class_1799.field_8037, class_1799.field_8037, 0, 10);
        controller.start(one, state);
        controller.start(other, state);
        controller.clearAll(one);
        assertNull(controller.active(one, MAIN));
        assertSame(state, controller.active(other, MAIN));

        ModelDiff.Result diff = ModelDiff.compute(Game.model("stick"), Game.model("wand"));
        // The stick's box is expected to pair with one of the wand's two boxes: 6 common quads on
        // each side, none removed, and the wand's other 6 quads added.
        assertEquals(List.of(6, 6, 0, 6), List.of(diff.common().size(), diff.commonTarget().size(), diff.removed().size(), diff.added().size()));

        byte[] data = "{\"type\":\"CANCEL\"}".getBytes(StandardCharsets.UTF_8);
        class_2540 buf = new class_2540();
        // The codec is expected to round-trip the bytes, and a second decode of the drained buffer
        // to give an empty array rather than fail.
        HandTransformPayload.CODEC.encode(buf, new HandTransformPayload(data));
        assertArrayEquals(data, HandTransformPayload.CODEC.decode(buf).data());
        assertEquals(0, HandTransformPayload.CODEC.decode(buf).data().length);
    }
}
