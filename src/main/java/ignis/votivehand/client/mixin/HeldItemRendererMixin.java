package ignis.votivehand.client.mixin;

import ignis.votivehand.client.render.TransformRenderer;
import ignis.votivehand.client.runtime.TransformController;
import ignis.votivehand.client.runtime.TransformState;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_759;
import net.minecraft.class_811;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Renders the transform transition in place of the held item. Once the animation has
// finished and either the target item has arrived or the grace period has run out, the
// state is cleared and vanilla rendering takes over.
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {
    @Inject(method = "renderItem(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/item/ItemStack;Lnet/minecraft/client/render/model/json/ModelTransformationMode;ZLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
        at = @At("HEAD"), cancellable = true)
    private void votivehand$overrideTransition(class_1309 entity, class_1799 stack,
                                               class_811 mode, boolean leftHanded,
                                               class_4587 matrices, class_4597 vcp, int light,
                                               CallbackInfo ci) {
        if (entity == null) return;
        // Modes other than the four listed map to no hand and leave rendering to vanilla.
        class_1268 hand = handFromMode(mode, leftHanded);
        if (hand == null) return;

        TransformState state = TransformController.get().active(entity.method_5667(), hand);
        if (state == null) return;

        long now = entity.method_37908().method_8510();
        if (state.isFinished(now)) {
            // Animation has ended. If the held item is already the target, drop the
            // state so vanilla takes over. Otherwise keep the overlay a little longer
            // (until the expiry grace runs out) rather than flashing the old item.
            boolean swapArrived = isSameItem(stack, state.targetStack());
            // 20 is the grace passed to isExpired. A finished state keeps drawing until the target
            // item arrives or this grace lapses.
            boolean expired = state.isExpired(now, 20);
            if (swapArrived || expired) {
                TransformController.get().clear(entity.method_5667(), hand);
                return;
            }
        }

        TransformRenderer.render(state, entity, mode, leftHanded, matrices, vcp, light);
        // Cancelling skips the vanilla draw, so only the transition is shown for this hand.
        ci.cancel();
    }

    private static boolean isSameItem(class_1799 a, class_1799 b) {
        if (a == null || b == null) return false;
        if (!a.method_31574(b.method_7909())) return false;
        // Stacks match only when the item is the same and the field_49637 values agree.
        return readCmd(a) == readCmd(b);
    }

    /**
     * A stack without field_49637 reads as 0, which matches buildStack leaving it unset for 0.
     */
    private static int readCmd(class_1799 stack) {
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        return cmd == null ? 0 : cmd.comp_2382();
    }

    /**
     * Each pair of modes swaps to the other hand when leftHanded is true.
     */
    private static class_1268 handFromMode(class_811 mode, boolean leftHanded) {
        return switch (mode) {
            case field_4321, field_4323 -> leftHanded ? class_1268.field_5808 : class_1268.field_5810;
            case field_4322, field_4320 -> leftHanded ? class_1268.field_5810 : class_1268.field_5808;
            default -> null;
        };
    }
}
