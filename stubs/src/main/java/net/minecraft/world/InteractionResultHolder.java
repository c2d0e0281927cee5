/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.world;

public record InteractionResultHolder<T>(InteractionResult getResult, T getObject) {
    public static <T> InteractionResultHolder<T> success(T v) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, v); }
    public static <T> InteractionResultHolder<T> consume(T v) { return new InteractionResultHolder<>(InteractionResult.CONSUME, v); }
    public static <T> InteractionResultHolder<T> pass(T v) { return new InteractionResultHolder<>(InteractionResult.PASS, v); }
    public static <T> InteractionResultHolder<T> fail(T v) { return new InteractionResultHolder<>(InteractionResult.FAIL, v); }
    public static <T> InteractionResultHolder<T> sidedSuccess(T v, boolean client) { return client ? success(v) : consume(v); }
}
