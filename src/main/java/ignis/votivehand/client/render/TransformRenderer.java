/*
 * Draws a preview of a held item turning from one model into another. render looks up the source
 * and target models for the state's two stacks and fetches or builds a cached Bundle of their
 * diffed element sets. renderElementMorph then draws up to four passes, with alpha and tint driven
 * by the state's progress: shared and removed elements on the source, shared and added elements on
 * the target. Each pass goes through drawTinted, which re-emits the model's raw quad data with a
 * multiplied colour. drawBloom redraws the same quads with a pulsing green colour. Shader colour,
 * blending and depth writes are reset after each render.
 */
package ignis.votivehand.client.render;

import ignis.votivehand.client.runtime.TransformState;

import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4696;
import net.minecraft.class_777;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Client-side transform preview.
 *
 * <p>
 * Renders an emerald-tinted morph of the held item transitioning from source
 * to target model. Elements shared by both models cross-fade, removed
 * elements dissolve and added elements materialize. Normals are transformed
 * with the pose. The render layer comes from {@link class_4696} per stack.
 */
public final class TransformRenderer {

    /**
     * Two-level cache from source model to target model to the Bundle built for that pair. Both
     * levels have weak keys, and the cache is only read and filled through bundleOf.
     */
    private static final WeakHashMap<net.minecraft.class_1087, WeakHashMap<net.minecraft.class_1087, Bundle>> BUNDLE_CACHE = new WeakHashMap<>();

    /** Emerald tint color. */
    private static final float EMERALD_R = 0.243f, EMERALD_G = 1.0f, EMERALD_B = 0.69f;

    private TransformRenderer() {
    }

    public static void render(TransformState state,
            net.minecraft.class_1309 entity,
            net.minecraft.class_811 displayContext,
            boolean leftHanded,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // When mc.field_1687 is null, nowTick falls back to the state's own start tick, so
        // progress becomes just tickDelta divided by duration.
        long nowTick = mc.field_1687 != null ? mc.field_1687.method_8510() : state.startTick();
        float tickDelta = mc.method_60646().method_60637(false);
        float progress = state.progress(nowTick, tickDelta);
        // Seconds used for the bloom pulse, at 20 ticks per second; tick 200 with delta 0.5 gives
        // 10.025 s.
        float timeSec = (nowTick + tickDelta) / 20f;

        net.minecraft.class_918 itemRenderer = mc.method_1480();
        // Models are looked up from the stacks each frame. bundleOf returns the cached diff
        // whenever the same pair of model objects comes back.
        net.minecraft.class_1087 sourceModel = itemRenderer.method_4019(state.sourceStack(), null, entity, 0);
        net.minecraft.class_1087 targetModel = itemRenderer.method_4019(state.targetStack(), null, entity, 0);

        Bundle bundle = bundleOf(sourceModel, targetModel);
        renderElementMorph(state, displayContext, leftHanded, matrices, vertexConsumers,
                light, bundle, progress, timeSec);
        // Reset shader colour, blend function and depth mask to defaults after drawing, so the
        // render code that follows starts from those values.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
    }

    /**
     * pAnim runs from 0 to 1. Shared elements cross-fade linearly, with source alpha 1 - pAnim and
     * target alpha pAnim. Removed elements are gone by pAnim 0.85, and added elements start at
     * pAnim 0.15. At pAnim 0.5 (progress 0.425), bell gives 1, so bloom is 0.85 and the shared
     * tint is 90% of the way to emerald.
     */
    private static void renderElementMorph(TransformState state,
            net.minecraft.class_811 mode,
            boolean leftHanded,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            Bundle b,
            float progress,
            float timeSec) {
        // The morph completes at 85% of the transform duration.
        float pAnim = Math.min(1f, progress / 0.85f);
        float bl = bell(pAnim);
        float bloom = bl * 0.85f;
        float[] eRGB = emeraldMix(bl * 0.9f);

        float srcCommon = 1f - pAnim;
        // The two conditions reduce to pAnim < 1, so the source pass is skipped only once the
        // morph is complete.
        boolean anySrcAlive = srcCommon > 0.01f || pAnim < 1f;
        if (anySrcAlive) {
            matrices.method_22903();
            // The source model's own transform for this display context is applied, then a -0.5
            // offset on each axis, before the pose entry shared by every source draw is taken. The
            // matching method_22909 at the end closes this pass.
            b.sourceModel.method_4709().method_3503(mode).method_23075(leftHanded, matrices);
            matrices.method_22904(-0.5D, -0.5D, -0.5D);
            class_4587.class_4665 smEntry = matrices.method_23760();

            if (srcCommon > 0.01f) {
                drawTinted(b.commonSrc, state.sourceStack(), vertexConsumers, smEntry, light,
                        eRGB[0], eRGB[1], eRGB[2], srcCommon);
                // Bloom is added only while the shared source is still fairly visible (alpha above
                // 0.2) and the bell is past its low tails.
                if (bloom > 0.05f && srcCommon > 0.2f) {
                    drawBloom(b.commonSrc, state.sourceStack(), vertexConsumers, smEntry, light,
                            bloom * srcCommon, timeSec);
                }
            }
            if (pAnim < 1f) {
                // Removed elements run on a faster clock: localP reaches 1 at pAnim 0.85. The 0.6
                // power keeps them visible longer early on; at localP 0.5 alpha is about 0.66,
                // while the tint moves from white toward emerald.
                float localP = clamp01(pAnim / 0.85f);
                float removedA = (float) Math.pow(1f - localP, 0.6);
                if (removedA > 0.01f) {
                    float[] rgb = emeraldMix(localP);
                    drawTinted(b.removedSrc, state.sourceStack(), vertexConsumers, smEntry, light,
                            rgb[0], rgb[1], rgb[2], removedA);
                    // This bloom uses the full bloom strength, not scaled by the removed alpha.
                    if (bloom > 0.05f) {
                        drawBloom(b.removedSrc, state.sourceStack(), vertexConsumers, smEntry, light,
                                bloom, timeSec);
                    }
                }
            }
            matrices.method_22909();
        }

        float tgtCommon = pAnim;
        // The target pass runs as soon as pAnim exceeds 0.01.
        boolean anyTgtAlive = tgtCommon > 0.01f || pAnim > 0.15f;
        if (anyTgtAlive) {
            matrices.method_22903();
            // The target gets its own model transform, so the two models can be placed differently
            // for the same display context.
            b.targetModel.method_4709().method_3503(mode).method_23075(leftHanded, matrices);
            matrices.method_22904(-0.5D, -0.5D, -0.5D);
            class_4587.class_4665 tmEntry = matrices.method_23760();

            if (tgtCommon > 0.01f) {
                drawTinted(b.commonTgt, state.targetStack(), vertexConsumers, tmEntry, light,
                        eRGB[0], eRGB[1], eRGB[2], tgtCommon);
                if (bloom > 0.05f && tgtCommon > 0.2f) {
                    drawBloom(b.commonTgt, state.targetStack(), vertexConsumers, tmEntry, light,
                            bloom * tgtCommon, timeSec);
                }
            }
            if (pAnim > 0.15f) {
                // Added elements start at pAnim 0.15 and reach localP 1 at pAnim 1. The 1.3 factor
                // makes them fully opaque from localP of about 0.77. At pAnim 0.575, localP is
                // 0.5, alpha is 0.65 and the tint is halfway from emerald back to white.
                float localP = clamp01((pAnim - 0.15f) / 0.85f);
                float addedA = clamp01(localP * 1.3f);
                float[] rgb = emeraldMix(1f - localP);
                drawTinted(b.addedTgt, state.targetStack(), vertexConsumers, tmEntry, light,
                        rgb[0], rgb[1], rgb[2], addedA);
                if (bloom > 0.05f) {
                    drawBloom(b.addedTgt, state.targetStack(), vertexConsumers, tmEntry, light,
                            bloom, timeSec);
                }
            }
            matrices.method_22909();
        }
    }

    /**
     * Draws every quad of a filtered model with one RGBA multiplier, and draws nothing for an
     * empty model. Channels become 0 to 255 by truncation, so 0.69 gives 175.
     */
    private static void drawTinted(FilteredBakedModel model,
            class_1799 stack,
            class_4597 vcp,
            class_4587.class_4665 entry,
            int light,
            float r, float g, float b, float a) {
        if (model.isEmpty())
            return;
        // The layer variant depends on whether the tint alpha is below near-opaque.
        boolean translucent = a < 0.985f;
        // An alpha of 0.98 (250 out of 255) already selects the translucent variant; only alpha
        // 0.985 and above selects the other one.
        net.minecraft.class_1921 layer = class_4696.method_23678(stack, translucent);
        class_4588 consumer = vcp.getBuffer(layer);
        int tr = clamp255((int) (r * 255f));
        int tg = clamp255((int) (g * 255f));
        int tb = clamp255((int) (b * 255f));
        int ta = clamp255((int) (a * 255f));
        // Emit the quads of each face direction, then the unculled ones.
        for (net.minecraft.class_2350 dir : net.minecraft.class_2350.values()) {
            emitQuads(entry, consumer, model.method_4707(null, dir, null), tr, tg, tb, ta, light);
        }
        emitQuads(entry, consumer, model.method_4707(null, null, null), tr, tg, tb, ta, light);
    }

    /**
     * Copies raw vertex data straight into the consumer. Each quad is read as four vertices of
     * eight ints: position floats at 0 to 2, packed colour at 3, UV floats at 4 and 5, packed
     * normal at 7. Position and normal go through the entry's matrices.
     */
    private static void emitQuads(class_4587.class_4665 entry,
            class_4588 consumer,
            List<class_777> quads,
            int tr, int tg, int tb, int ta,
            int light) {
        if (quads.isEmpty())
            return;
        Matrix4f posMat = entry.method_23761();
        Matrix3f normMat = entry.method_23762();
        for (class_777 quad : quads) {
            int[] data = quad.method_3357();
            for (int vi = 0; vi < 4; vi++) {
                int off = vi * 8;
                int vdColor = data[off + 3];
                int vdNormal = data[off + 7];
                TMP_POS.set(
                        Float.intBitsToFloat(data[off]),
                        Float.intBitsToFloat(data[off + 1]),
                        Float.intBitsToFloat(data[off + 2]),
                        1.0f)
                        .mul(posMat);
                // Each normal component is a signed byte scaled to -1..1, so 0x7F gives 1.0 and
                // 0x81 gives -1.0.
                TMP_NORMAL.set(
                        (byte) (vdNormal & 0xFF) / 127.0f,
                        (byte) ((vdNormal >> 8) & 0xFF) / 127.0f,
                        (byte) ((vdNormal >> 16) & 0xFF) / 127.0f)
                        .mul(normMat);

                // Baked colour is multiplied by the tint with integer division, so a byte of 200
                // under tr 128 gives 100. The lowest byte feeds red and the highest feeds alpha.
                int fr = (vdColor & 0xFF) * tr / 255;
                int fg = ((vdColor >> 8) & 0xFF) * tg / 255;
                int fb = ((vdColor >> 16) & 0xFF) * tb / 255;
                int fa = ((vdColor >> 24) & 0xFF) * ta / 255;

                // Overlay is fixed to class_4608.field_21444, and light is passed through from the
                // caller unchanged.
                consumer.method_22912(TMP_POS.x(), TMP_POS.y(), TMP_POS.z())
                        .method_1336(fr, fg, fb, fa)
                        .method_22913(
                                Float.intBitsToFloat(data[off + 4]),
                                Float.intBitsToFloat(data[off + 5]))
                        .method_22922(class_4608.field_21444)
                        .method_60803(light)
                        .method_22914(TMP_NORMAL.x(), TMP_NORMAL.y(), TMP_NORMAL.z());
            }
        }
    }

    /**
     * Scratch vectors overwritten for every vertex; their contents are only meaningful within one
     * iteration of emitQuads.
     */
    private static final org.joml.Vector4f TMP_POS = new org.joml.Vector4f();
    private static final org.joml.Vector3f TMP_NORMAL = new org.joml.Vector3f();

    /**
     * Draws a bloom pass of the given model, tinted green and pulsed.
     * Used for a glow halo on elements during animation.
     */
    private static void drawBloom(FilteredBakedModel model,
            class_1799 stack,
            class_4597 vcp,
            class_4587.class_4665 entry,
            int light,
            float strength,
            float timeSec) {
        // Halos weaker than 0.03 draw nothing, as do empty models.
        if (model.isEmpty() || strength < 0.03f)
            return;
        // The pulse swings between 0.2 and 1.0 at 14 rad/s, about 2.2 times per second.
        float pulse = 0.6f + 0.4f * (float) Math.sin(timeSec * 14f);
        float r = 1.0f * strength * 0.2f;
        // Green dominates and is capped at 1. Strength 0.85 at full pulse gives r 0.17, g 1.0
        // (capped from 1.445), b 0.51 and a 0.765.
        float g = Math.min(1f, 1.7f * strength * pulse);
        float b = 1.0f * strength * 0.6f;
        float a = Math.min(1f, strength * 0.9f);
        drawTinted(model, stack, vcp, entry, light, r, g, b, a);
    }

    /**
     * Four filtered views of one source/target pair: shared and removed elements over the source
     * model, shared and added elements over the target. Each view is filtered by the matching list
     * from the diff.
     */
    private static final class Bundle {
        final net.minecraft.class_1087 sourceModel;
        final net.minecraft.class_1087 targetModel;
        final FilteredBakedModel commonSrc;
        final FilteredBakedModel commonTgt;
        final FilteredBakedModel removedSrc;
        final FilteredBakedModel addedTgt;

        Bundle(net.minecraft.class_1087 src, net.minecraft.class_1087 tgt, ModelDiff.Result diff) {
            this.sourceModel = src;
            this.targetModel = tgt;
            this.commonSrc = new FilteredBakedModel(src, diff.common());
            this.commonTgt = new FilteredBakedModel(tgt, diff.commonTarget());
            this.removedSrc = new FilteredBakedModel(src, diff.removed());
            this.addedTgt = new FilteredBakedModel(tgt, diff.added());
        }
    }

    /**
     * Looks up the pair in the two-level cache and runs ModelDiff only on a miss, storing the new
     * Bundle under the target key. A repeat call with the same models returns the same instance.
     */
    private static Bundle bundleOf(net.minecraft.class_1087 src, net.minecraft.class_1087 tgt) {
        WeakHashMap<net.minecraft.class_1087, Bundle> byTarget = BUNDLE_CACHE.computeIfAbsent(src,
                k -> new WeakHashMap<>());
        Bundle cached = byTarget.get(tgt);
        if (cached != null)
            return cached;
        Bundle fresh = new Bundle(src, tgt, ModelDiff.compute(src, tgt));
        byTarget.put(tgt, fresh);
        return fresh;
    }

    /**
     * Builds and caches the pair's Bundle ahead of time, so the first render of that pair finds
     * the diff already computed.
     */
    public static void prewarm(net.minecraft.class_1087 source, net.minecraft.class_1087 target) {
        bundleOf(source, target);
    }

    // --- Math helpers.

    private static float bell(float p) {
        // A tent peaking at p = 0.5, squared: bell(0.25) = 0.25, bell(0.5) = 1, and bell(0) =
        // bell(1) = 0.
        float t = 1 - Math.abs(2 * p - 1);
        return t * t;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    private static int clamp255(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** Mixes white toward emerald. amt=0 gives white, amt=1 gives emerald. */
    private static float[] emeraldMix(float amt) {
        // Out-of-range amounts are clamped first; amt 0.5 gives roughly (0.62, 1.0, 0.85).
        amt = clamp01(amt);
        return new float[] {
                1f - amt * (1f - EMERALD_R),
                1f - amt * (1f - EMERALD_G),
                1f - amt * (1f - EMERALD_B),
        };
    }
}
