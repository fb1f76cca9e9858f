package ignis.votivehand.client.render;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_806;
import net.minecraft.class_809;

// Wraps a BakedModel and returns from getQuads only those of its quads that are in the
// supplied allowed list.
public final class FilteredBakedModel implements class_1087 {
    // Fixed-seed RNG passed to the delegate's getQuads, reseeded before each call.
    private static final class_5819 RNG = class_5819.method_43049(42L);

    private final class_1087 delegate;
    private final Map<class_2350, List<class_777>> byFace;
    private final List<class_777> general;
    /** True when the filter would strip every quad — renderer should skip drawing. */
    private final boolean empty;

    public FilteredBakedModel(class_1087 delegate, List<class_777> allowed) {
        this.delegate = delegate;
        // Allowed quads are found by HashSet lookup, so only entries equal to the delegate's own
        // quads survive.
        Set<class_777> allowedSet = new HashSet<>(allowed);

        // Filtering happens once, against the delegate's output for a null state, and the results
        // are fixed from then on.
        RNG.method_43052(42L);
        List<class_777> general = filter(delegate.method_4707(null, null, RNG), allowedSet);
        this.general = general;
        Map<class_2350, List<class_777>> faces = new EnumMap<>(class_2350.class);
        boolean anyFace = false;
        for (class_2350 d : class_2350.values()) {
            RNG.method_43052(42L);
            List<class_777> f = filter(delegate.method_4707(null, d, RNG), allowedSet);
            faces.put(d, f);
            if (!f.isEmpty()) anyFace = true;
        }
        this.byFace = faces;
        // The model is empty only when the general list and all face lists are empty.
        this.empty = general.isEmpty() && !anyFace;
    }

    private static List<class_777> filter(List<class_777> src, Set<class_777> allowed) {
        if (src.isEmpty()) return List.of();
        List<class_777> out = new ArrayList<>(Math.min(src.size(), allowed.size()));
        for (class_777 q : src) if (allowed.contains(q)) out.add(q);
        // Empty results share List.of() instead of keeping an empty ArrayList.
        return out.isEmpty() ? List.of() : out;
    }

    /** True when the filtered set contains no quads in either face bucket or the general list. */
    public boolean isEmpty() { return empty; }

    @Override
    public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        // The state and random arguments are ignored, and the lists precomputed in the constructor
        // are returned.
        return face == null ? general : byFace.getOrDefault(face, List.of());
    }

    /**
     * All remaining properties pass through unchanged to the delegate.
     */
    @Override public boolean method_4708() { return delegate.method_4708(); }
    @Override public boolean method_4712() { return delegate.method_4712(); }
    @Override public boolean method_24304() { return delegate.method_24304(); }
    @Override public boolean method_4713() { return delegate.method_4713(); }
    @Override public class_1058 method_4711() { return delegate.method_4711(); }
    @Override public class_809 method_4709() { return delegate.method_4709(); }
    @Override public class_806 method_4710() { return delegate.method_4710(); }
}
