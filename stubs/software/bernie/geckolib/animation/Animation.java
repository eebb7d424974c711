// Stand-in for GeckoLib's Animation: a baked clip's name and length in ticks.
package software.bernie.geckolib.animation;

/**
 * GeckoLib's also carries loop type, bone animations and keyframes.
 */
public record Animation(String name, double length) {
}
