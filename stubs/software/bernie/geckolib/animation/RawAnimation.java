// Stand-in for GeckoLib's RawAnimation: the stages an animation plays.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    /**
     * Only looping stages can be added here; GeckoLib also offers thenPlay, thenPlayAndHold,
     * thenPlayXTimes and thenWait.
     */
    public RawAnimation thenLoop(String animationName) {
        animationList.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getAnimationStages() { return animationList; }

    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation other && animationList.equals(other.animationList);
    }

    @Override
    public int hashCode() { return animationList.hashCode(); }

    public record Stage(String animationName, boolean loop) {}
}
