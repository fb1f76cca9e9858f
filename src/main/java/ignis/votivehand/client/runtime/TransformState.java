/*
 * Immutable record of one transform: its ids, hand, both stacks, start tick and length in ticks.
 * progress, isFinished and isExpired all measure from startTick.
 */
package ignis.votivehand.client.runtime;

public final class TransformState {
    private final String transformId;
    private final String animationId;
    private final String shaderId;
    private final net.minecraft.class_1268 hand;
    private final net.minecraft.class_1799 sourceStack;
    private final net.minecraft.class_1799 targetStack;
    private final long startTick;
    private final int duration;

    public TransformState(String transformId, String animationId, String shaderId, net.minecraft.class_1268 hand,
            net.minecraft.class_1799 sourceStack, net.minecraft.class_1799 targetStack, long startTick, int duration) {
        this.transformId = transformId;
        this.animationId = animationId;
        this.shaderId = shaderId;
        this.hand = hand;
        this.sourceStack = sourceStack;
        this.targetStack = targetStack;
        this.startTick = startTick;
        // Duration is at least 1, so progress never divides by zero; zero or negative input
        // becomes 1.
        this.duration = Math.max(1, duration);
    }

    public String transformId() { return transformId; }
    public String animationId() { return animationId; }
    public String shaderId() { return shaderId; }
    public net.minecraft.class_1268 hand() { return hand; }
    public net.minecraft.class_1799 sourceStack() { return sourceStack; }
    public net.minecraft.class_1799 targetStack() { return targetStack; }
    public long startTick() { return startTick; }
    public int duration() { return duration; }

    /**
     * Adds the partial tick and clamps to 0..1. Start 100, duration 40, tick 110 and delta 0.5
     * give 10.5 / 40 = 0.2625.
     */
    public float progress(long nowTick, float tickDelta) {
        float raw = (nowTick - startTick) + tickDelta;
        float p = raw / duration;
        if (p < 0f) return 0f;
        if (p > 1f) return 1f;
        return p;
    }

    public boolean isFinished(long nowTick) {
        // Uses whole ticks only, so it turns true on the tick where progress first reaches 1 at
        // zero delta.
        return nowTick - startTick >= duration;
    }

    /**
     * Like isFinished, but true only graceTicks later; duration 40 with grace 10 expires at start
     * + 50.
     */
    public boolean isExpired(long nowTick, int graceTicks) {
        return nowTick - startTick >= duration + graceTicks;
    }
}
