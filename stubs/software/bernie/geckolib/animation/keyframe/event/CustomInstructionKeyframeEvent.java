// Stand-in for GeckoLib's CustomInstructionKeyframeEvent.
package software.bernie.geckolib.animation.keyframe.event;

public class CustomInstructionKeyframeEvent<T> {
    private final T animatable;
    private final String instructions;

    public CustomInstructionKeyframeEvent(T animatable, String instructions) {
        this.animatable = animatable;
        this.instructions = instructions;
    }

    public T getAnimatable() { return animatable; }
}
