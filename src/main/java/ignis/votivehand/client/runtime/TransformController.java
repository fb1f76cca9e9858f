/*
 * Keeps client-side transform states per player and hand, in one shared instance. start records a
 * state under that state's own hand and active reads it back. The clear methods and expireFinished
 * remove states.
 */
package ignis.votivehand.client.runtime;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TransformController {
    private static final TransformController INSTANCE = new TransformController();

    public static TransformController get() {
        return INSTANCE;
    }

    private final Map<UUID, EnumMap<net.minecraft.class_1268, TransformState>> byPlayer = new ConcurrentHashMap<>();

    private TransformController() {
    }

    /**
     * A new state replaces any earlier one for the same player and hand.
     */
    public void start(UUID playerId, TransformState state) {
        byPlayer.computeIfAbsent(playerId, id -> new EnumMap<>(net.minecraft.class_1268.class))
                .put(state.hand(), state);
    }

    public TransformState active(UUID playerId, net.minecraft.class_1268 hand) {
        EnumMap<net.minecraft.class_1268, TransformState> handStates = byPlayer.get(playerId);
        if (handStates == null) {
            // A player with no recorded states gets null, the same result as an empty hand.
            return null;
        }
        return handStates.get(hand);
    }

    public void clear(UUID playerId, net.minecraft.class_1268 hand) {
        EnumMap<net.minecraft.class_1268, TransformState> handStates = byPlayer.get(playerId);
        if (handStates != null) {
            handStates.remove(hand);
        }
    }

    public void clearAll(UUID playerId) {
        byPlayer.remove(playerId);
    }

    public void clearEverything() {
        byPlayer.clear();
    }

    /**
     * Finished states are removed first, then players whose hand maps became empty, so no empty
     * player entries remain.
     */
    public void expireFinished(long nowTick) {
        byPlayer.values().forEach(handStates -> handStates.values().removeIf(state -> state.isFinished(nowTick)));
        byPlayer.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }
}
