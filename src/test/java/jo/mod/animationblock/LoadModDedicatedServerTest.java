/*
 * Loads the mod with the distribution set to a dedicated server, then checks that each to-server
 * and to-client payload type listed in LoadModTest is still registered and that the models folder
 * scan found the one prepared model.
 */
package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network;

/** On a dedicated server: every payload registered without the client's handlers; models scanned at common setup. */
class LoadModDedicatedServerTest {

    @BeforeAll
    static void start() {
        // Set before loadMods so loading runs on the dedicated-server side, even though the client
        // class is still passed in.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        completeModel("robot");
        Host.loadMods(gameDir, animationblock.class, animationblockClient.class);
    }

    @Test
    void registersEveryPayloadAndScans() {
        LoadModTest.TO_SERVER.forEach(t -> assertTrue(Network.isRegistered(true, t), t.id().toString()));
        LoadModTest.TO_CLIENT.forEach(t -> assertTrue(Network.isRegistered(false, t), t.id().toString()));
        assertEquals(List.of("robot"), RuntimeModelRegistry.getModelIds());
    }
}
