// Stand-in for GeckoLib's raw geometry Cube.
package software.bernie.geckolib.loading.json.raw;

public record Cube(double[] origin, double[] size) {
}
