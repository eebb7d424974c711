package jo.mod.animationblock.example;

import java.nio.file.Path;

import jo.mod.animationblock.animationblock;
import jo.mod.animationblock.animationblockClient;

import standin.Host;

/**
 * The start: does the host's part and no more. It takes the game directory, loads the mod, starts the integrated game
 * with the player logged in and runs game ticks.
 * Usage: RunGame [gameDir] [ticks]
 */
public final class RunGame {

    private RunGame() {}

    /** Loads the mod as the host does and starts the game with the player logged in. */
    public static void boot(Path gameDir) {
        // Both the common and the client entry classes are handed over, so client setup runs as it
        // does in a normal client.
        Host.loadMods(gameDir, animationblock.class, animationblockClient.class);
        Host.startGame();
    }

    public static void main(String[] args) {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        // Defaults are the "run" directory and 100 ticks. A second argument that is not a number
        // throws before the mod is loaded.
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 100;
        boot(gameDir);
        Host.ticks(ticks);
        animationblock.LOGGER.info("Ran {} game ticks in {}", ticks, gameDir.toAbsolutePath());
    }
}
