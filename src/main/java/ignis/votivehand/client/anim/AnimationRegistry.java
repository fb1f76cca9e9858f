/*
 * Whitelists animation ids: isKnown accepts only non-null ids in the fixed set, and
 * resolveOrFallback maps any other id, including null, to element_morph.
 */
package ignis.votivehand.client.anim;

import java.util.Set;

public final class AnimationRegistry {
    public static final String ELEMENT_MORPH = "element_morph";

    private static final Set<String> KNOWN = Set.of(
        ELEMENT_MORPH
    );

    private AnimationRegistry() {}

    public static boolean isKnown(String id) {
        return id != null && KNOWN.contains(id);
    }

    public static String resolveOrFallback(String id) {
        return isKnown(id) ? id : ELEMENT_MORPH;
    }
}
