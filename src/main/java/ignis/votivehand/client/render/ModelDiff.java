/*
 * Splits the quads of a source and a target baked model into shared, source-only and target-only
 * sets. compute gathers each model's quads from the unculled list and every direction list, and
 * averages each quad's four vertex positions into a centroid. It then walks the source quads in
 * order and greedily pairs each one with the nearest unconsumed target quad on the same face.
 * Because matching is first-come, an earlier source quad can claim a target that a later source
 * quad was closer to. Unmatched source quads go to removed, and leftover target quads go to added.
 */
package ignis.votivehand.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_5819;
import net.minecraft.class_777;

// Three-way split of two BakedModels by quad centroid + face match.
// Quads with the same face whose vertex centroids are less than 0.5 units apart
// are treated as the same "shape" (common); everything else is exclusive to one side.
public final class ModelDiff {
    /**
     * findMatch compares squared distances against 0.25, so centroids exactly 0.5 apart do not
     * match.
     */
    private static final float MATCH_EPSILON = 0.5f;
    /**
     * Reseeded to 42 before every getQuads call, so a model that picks random variants yields the
     * same quads on each call.
     */
    private static final class_5819 RNG = class_5819.method_43049(42L);

    /**
     * common and commonTarget are parallel lists: entry i of one was matched with entry i of the
     * other.
     */
    public record Result(List<class_777> common, List<class_777> commonTarget,
                         List<class_777> removed, List<class_777> added) {}

    private ModelDiff() {}

    public static Result compute(class_1087 source, class_1087 target) {
        List<class_777> src = collectAll(source);
        List<class_777> tgt = collectAll(target);

        float[][] srcCenters = centersOf(src);
        float[][] tgtCenters = centersOf(tgt);
        // Marks targets already paired, so each target quad matches at most one source quad.
        boolean[] tgtConsumed = new boolean[tgt.size()];

        List<class_777> common = new ArrayList<>(Math.min(src.size(), tgt.size()));
        List<class_777> commonTarget = new ArrayList<>(common.size());
        List<class_777> removed = new ArrayList<>();

        for (int i = 0; i < src.size(); i++) {
            int matchIdx = findMatch(src.get(i), srcCenters[i], tgt, tgtCenters, tgtConsumed);
            if (matchIdx >= 0) {
                tgtConsumed[matchIdx] = true;
                common.add(src.get(i));
                commonTarget.add(tgt.get(matchIdx));
            } else {
                removed.add(src.get(i));
            }
        }

        List<class_777> added = new ArrayList<>();
        for (int j = 0; j < tgt.size(); j++) {
            if (!tgtConsumed[j]) added.add(tgt.get(j));
        }

        return new Result(common, commonTarget, removed, added);
    }

    private static List<class_777> collectAll(class_1087 model) {
        List<class_777> out = new ArrayList<>();
        RNG.method_43052(42L);
        out.addAll(model.method_4707(null, null, RNG));
        for (class_2350 d : class_2350.values()) {
            RNG.method_43052(42L);
            out.addAll(model.method_4707(null, d, RNG));
        }
        return out;
    }

    private static float[][] centersOf(List<class_777> quads) {
        float[][] centers = new float[quads.size()][3];
        for (int i = 0; i < quads.size(); i++) {
            int[] vd = quads.get(i).method_3357();
            // Vertex stride is 8 ints; position is the first three.
            float cx = 0f, cy = 0f, cz = 0f;
            for (int v = 0; v < 4; v++) {
                // Vertex v starts at int v*8, so vertex 2's x is vd[16], its y vd[17] and its z
                // vd[18].
                int base = v * 8;
                cx += Float.intBitsToFloat(vd[base]);
                cy += Float.intBitsToFloat(vd[base + 1]);
                cz += Float.intBitsToFloat(vd[base + 2]);
            }
            // Scaling the sum by 0.25 averages the four vertices; for example, corner x values 0,
            // 1, 1, 0 give a centroid x of 0.5.
            centers[i][0] = cx * 0.25f;
            centers[i][1] = cy * 0.25f;
            centers[i][2] = cz * 0.25f;
        }
        return centers;
    }

    private static int findMatch(class_777 src, float[] srcCenter,
                                 List<class_777> tgt, float[][] tgtCenters, boolean[] consumed) {
        int best = -1;
        // Starting at the threshold means only candidates strictly inside it are taken, and -1 is
        // returned when none qualifies.
        float bestDist2 = MATCH_EPSILON * MATCH_EPSILON;
        class_2350 srcFace = src.method_3358();
        for (int j = 0; j < tgt.size(); j++) {
            if (consumed[j]) continue;
            if (tgt.get(j).method_3358() != srcFace) continue;
            float dx = tgtCenters[j][0] - srcCenter[0];
            float dy = tgtCenters[j][1] - srcCenter[1];
            float dz = tgtCenters[j][2] - srcCenter[2];
            float d2 = dx * dx + dy * dy + dz * dz;
            // The strict less-than keeps the earliest target index when two candidates are equally
            // close.
            if (d2 < bestDist2) {
                bestDist2 = d2;
                best = j;
            }
        }
        return best;
    }
}
