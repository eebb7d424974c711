// Stand-in for GeckoLib's AnimationController: its state handler runs once a frame; what it sets stays the current animation.
package software.bernie.geckolib.animation;

import javax.annotation.Nullable;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.event.CustomInstructionKeyframeEvent;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private CustomKeyframeHandler<T> customKeyframeHandler;
    @Nullable
    private RawAnimation currentRawAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public AnimationController<T> setCustomInstructionKeyframeHandler(CustomKeyframeHandler<T> handler) {
        this.customKeyframeHandler = handler;
        return this;
    }

    public String getName() { return name; }

    @Nullable
    public RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }

    public void setAnimation(RawAnimation rawAnimation) { currentRawAnimation = rawAnimation; }

    /** One frame: the state handler decides; STOP leaves nothing playing. */
    public void process(AnimationState<T> state) {
        // This stub only records the handler's choice. Unlike GeckoLib, it plays no keyframes,
        // ignores the transition length and never calls the custom instruction handler.
        if (stateHandler.handle(state.withController(this)) == PlayState.STOP) currentRawAnimation = null;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> event);
    }

    @FunctionalInterface
    public interface CustomKeyframeHandler<A extends GeoAnimatable> {
        void handle(CustomInstructionKeyframeEvent<A> event);
    }
}
