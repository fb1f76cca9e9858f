/*
 * Checks the rules under the jobs at their edges: the progress and timing of a TransformState, how
 * ModelDiff pairs quads between two models, what FilteredBakedModel lets through, which hands and
 * render modes get the morph, and when a length header is stripped from a payload. Models come
 * from boxes that the host registers as items, so each quad's position and face follow from the
 * numbers in an item command.
 */
package ignis.votivehand.client;

import static ignis.votivehand.client.Game.model;
import static ignis.votivehand.client.Game.run;
import static org.junit.jupiter.api.Assertions.*;

import ignis.votivehand.client.render.FilteredBakedModel;
import ignis.votivehand.client.render.ModelDiff;
import ignis.votivehand.client.runtime.TransformState;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1087;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_777;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on, at their edges. */
class RulesTest {
    @BeforeEach
    void reset() {
        Game.reset();
    }

    @Test
    void progressFinishedAndExpiredAtTheirBoundaries() {
        TransformState state = new TransformState("t", "a", "s", class_1268.field_5808, class_1799.field_8037, class_1799.field_8037, 100, 40);
        // At tick 110 with partial tick 0.5, 10.5 of 40 ticks have passed, giving 0.2625.
        assertEquals(0.2625f, state.progress(110, 0.5f), 1e-6);
        // Before the start progress is 0; at 139 plus 1.5 it would be 40.5 / 40, but is held at 1.
        assertEquals(0f, state.progress(90, 0f));
        assertEquals(1f, state.progress(139, 1.5f));
        // Finished at start + duration = 140; expired 20 ticks after that, at 160, and not yet at
        // 159.
        assertFalse(state.isFinished(139));
        assertTrue(state.isFinished(140));
        assertFalse(state.isExpired(159, 20));
        assertTrue(state.isExpired(160, 20));
        TransformState instant = new TransformState("t", "a", "s", class_1268.field_5808, class_1799.field_8037, class_1799.field_8037, 100, 0);
        // A zero duration is expected to give the partial tick itself, 0.5, rather than dividing
        // by zero.
        assertEquals(0.5f, instant.progress(100, 0.5f));
    }

    @Test
    void modelDiffPairsSameFaceQuadsCloserThanHalfABlockOneToOneInSourceOrder() {
        // Each six numbers after a name make one box, two for pair; a and b are 8 units apart in
        // x, which is half a block and too far, while a and c are 7 apart.
        run("item flat 0 0 0 16 16 0", "item a 0 0 0 2 2 2", "item b 8 0 0 10 2 2", "item c 7 0 0 9 2 2", "item pair 3 0 0 5 2 2 0 0 0 2 2 2");
        // The flat box's north and south quads lie on each other; only the south one may pair with a south quad.
        class_1087 flat = model("flat");
        // The target keeps only flat's south quad, so one common quad and five removed ones are
        // expected.
        ModelDiff.Result faces = ModelDiff.compute(flat, new FilteredBakedModel(flat, flat.method_4707(null, class_2350.field_11035, null)));
        assertEquals(List.of(class_2350.field_11035), faces.common().stream().map(class_777::method_3358).toList());
        assertEquals(5, faces.removed().size());

        assertEquals(0, ModelDiff.compute(model("a"), model("b")).common().size());
        assertEquals(6, ModelDiff.compute(model("a"), model("c")).common().size());

        // The pair's first box is further from a's than its second, but comes first and takes each quad.
        class_1087 pair = model("pair");
        // pair's first box is 3 units from a and its second 0, both close enough, so which box
        // pairs depends on source order alone.
        ModelDiff.Result greedy = ModelDiff.compute(pair, model("a"));
        assertEquals(6, greedy.common().size());
        assertEquals(6, greedy.removed().size());
        assertTrue(greedy.added().isEmpty());
        // get(0) of each face is expected to be the first box's quad, so every common quad must
        // come from that box.
        for (class_2350 face : class_2350.values()) assertTrue(greedy.common().contains(pair.method_4707(null, face, null).get(0)));
    }

    @Test
    void weightedModelsShowTheSameVariantToTheDiffAndTheFilter() {
        class_1087 stick = model("stick"), wand = model("wand");
        // Like a weighted model, each query picks one of two variants with the random it is given.
        class_1087 weighted = (class_1087) Proxy.newProxyInstance(class_1087.class.getClassLoader(), new Class<?>[] {class_1087.class},
                (proxy, method, args) -> method.invoke(((class_5819) args[2]).method_43048(2) == 0 ? stick : wand, args));
        // The proxy passes each call on to stick or wand by the random that the caller supplies,
        // so diff and filter only agree if they query with the same random state.
        ModelDiff.Result same = ModelDiff.compute(weighted, weighted);
        assertTrue(same.removed().isEmpty() && same.added().isEmpty());
        FilteredBakedModel kept = new FilteredBakedModel(weighted, same.common());
        // Summed over the six faces, the filter is expected to return exactly as many quads as the
        // diff found in common.
        assertEquals(same.common().size(), Arrays.stream(class_2350.values()).mapToInt(face -> kept.method_4707(null, face, null).size()).sum());
    }

    @Test
    void filteredModelKeepsOnlyTheAllowedQuadsOfEachFace() {
        class_1087 wand = model("wand");
        class_777 up = wand.method_4707(null, class_2350.field_11036, null).get(1);
        // foreign comes from the stick, so the wand never returns it.
        class_777 foreign = model("stick").method_4707(null, class_2350.field_11033, null).get(0);
        FilteredBakedModel filtered = new FilteredBakedModel(wand, List.of(up, foreign));
        // Only the up face should return anything, and only the allowed wand quad.
        for (class_2350 face : class_2350.values())
            assertEquals(face == class_2350.field_11036 ? List.of(up) : List.of(), filtered.method_4707(null, face, null));
        assertFalse(filtered.isEmpty());
        // A filter whose allowed quads all come from another model is expected to count as empty.
        assertTrue(new FilteredBakedModel(wand, List.of(foreign)).isEmpty());
    }

    @Test
    void handsFollowModeAndHandednessAndOtherModesStayVanilla() {
        run("hold off stick", Game.play(",\"sourceHand\":\"OFF_HAND\""), "tick");
        // Left-handed, the off hand is drawn on the right, mirrored in x.
        assertTrue(run("render off left").contains("first at (-0.281, -0.125, -0.031)"));
        // Left-handed, the main hand has no transform and holds nothing, so the vanilla draw of an
        // empty stack is expected.
        assertTrue(run("render main left").contains("vanilla draw: empty"));
        // Third person is expected to draw the morph, while the gui mode keeps the vanilla draw.
        assertTrue(run("render off third").contains("translucent: 48 vertices"));
        assertTrue(run("render off gui").contains("vanilla draw: minecraft:stick"));
    }

    @Test
    void lengthHeaderIsCutOnlyWhenItMatchesTheRest() {
        // The two leading bytes 0 and 5 announce 5 bytes, but 15 follow, so the header must stay
        // and the whole is read as malformed.
        byte[] wrongLength = "\0\5{\"type\":\"PLAY\"}".getBytes();
        // This goes straight into the stub networking rather than through the host's recv.
        ClientPlayNetworking.receive(class_310.method_1551(), class_2960.method_60655("votivehand", "play"), wrongLength);
        assertTrue(run("tick").contains("Malformed transform payload"));
        assertNull(Game.active(class_1268.field_5808));
    }
}
