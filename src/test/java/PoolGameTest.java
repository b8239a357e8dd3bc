import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PoolGameTest {

    @BeforeClass
    public static void boot() throws Exception {
        Play.boot();
    }

    // the black ball potted by the human player once the colours are cleared wins; twice, from the menu
    @Test
    public void againstThePhoneTwoGamesEndWithTheBlackBall() throws Exception {
        PoolCanvas pool = Play.pool;
        for (int round = 0; round < 2; round++) {
            Play.startGame(0);
            assertEquals(16, pool.balls.length);
            assertEquals(1, pool.players[1][0]);
            Play.press(Play.RIGHT, () -> pool.cueAngle != 0);

            Play.layOut(100, 70, Play.TO_MIDDLE_POCKET, new int[][] { { 5, 100, 49 } });
            pool.players[0][1] = 0;
            Play.shoot();
            Play.waitUntil(() -> Play.says("YOU WON"));
            assertNull(pool.balls[5]);
            assertTrue(Emulator.shows(Play.game));
        }
    }
}
