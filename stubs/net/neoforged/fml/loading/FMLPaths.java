// Stand-in for FML's FMLPaths: the game directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of(".").toAbsolutePath().normalize();

    public static void loadAbsolutePaths(Path rootPath) {
        GAMEDIR.path = rootPath.toAbsolutePath().normalize();
    }

    public Path get() { return path; }
}
