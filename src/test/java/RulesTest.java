/*
 * Every test runs on the one PoolCanvas held by Play and returns to the menu afterwards. A test
 * starts a game (0 against the phone, 1 for two players), lays out the cue ball, its shot angle
 * and chosen balls, shoots, then waits for the turn, mode or message the rule produces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules and the physics the games rest on, each through a shot on a laid-out table.
public class RulesTest {

    /**
     * Copied from Play each time a test instance is made, so all tests share the same canvas and
     * its state.
     */
    private final PoolCanvas pool = Play.pool;

    /**
     * The emulator is booted once for the whole class.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Play.boot();
    }

    @After
    public void leave() throws Exception {
        // A game still in play is left with the right soft key; after a "wins" message no key is
        // pressed, and the menu is expected to come back without one.
        if (Play.midlet.display.getCurrent() == pool && !Play.says("wins")) {
            pool.keyPressed(Play.RIGHT_SOFT_KEY);
        }
        assertTrue(Emulator.shows(Play.game));
    }

    // against the phone: the foul passes the turn with two shots, and the computer takes its own
    @Test
    public void aShotThatHitsNothingIsAFoulAndPassesTheTurn() throws Exception {
        Play.startGame(0);
        // Ball 1 lies at (30,20), off the shot's line, so the cue ball touches nothing.
        Play.layOut(pool, 100, 50, 0, new int[][] { { 1, 30, 20 } });
        Play.shoot();
        Play.waitUntil(() -> pool.currentPlayer == 1);
        assertTrue(Play.says("Foul! Player 1 hit no ball."));
        // Mode 3 is reached only once the turn has passed to player 1, the phone.
        Play.waitUntil(() -> pool.currentPlayer == 1 && pool.mode == 3);
    }

    @Test
    public void pottingTheCueBallGivesBallInHand() throws Exception {
        Play.startGame(1);
        Play.layOut(pool, 100, 70, Play.TO_MIDDLE_POCKET, new int[][] { { 1, 30, 20 } });
        Play.shoot();
        Play.waitUntil(() -> pool.currentPlayer == 1);
        assertTrue(Play.says("Player 1 potted the cue ball"));
        assertEquals(4, pool.mode);
        // The foul leaves player 1 with two shots.
        assertEquals(2, pool.players[1][2]);
        assertNotNull(pool.balls[0]);
        // the keypad's 9 moves the cue ball while it is held, and fire places it there
        int x = pool.balls[0][2], y = pool.balls[0][3];
        Play.press(57, () -> pool.balls[0][2] != x || pool.balls[0][3] != y);
        Play.press(Play.FIRE, () -> pool.mode == 1);
        assertTrue(pool.balls[0][2] != x || pool.balls[0][3] != y);
        // The cue line must start where the ball was placed.
        assertEquals(pool.balls[0][2], pool.cueLines[0][2]);
        assertEquals(pool.balls[0][3], pool.cueLines[0][3]);
    }

    @Test
    public void theFirstPotGivesTheColoursAndKeepsTheTurn() throws Exception {
        Play.startGame(1);
        // Ball 1 sits on the cue ball's path to the middle pocket, and balls 2 and 3 lie off it.
        Play.layOut(pool, 100, 70, Play.TO_MIDDLE_POCKET, new int[][] { { 1, 100, 49 }, { 2, 170, 80 }, { 3, 30, 20 } });
        Play.shoot();
        Play.waitUntil(() -> pool.mode == 1 && pool.balls[1] == null);
        assertEquals(1, pool.players[0][1]);
        assertEquals(2, pool.players[1][1]);
        assertEquals(0, pool.currentPlayer);
        assertEquals(1, pool.players[0][2]);
    }

    @Test
    public void theBlackBallPottedEarlyLoses() throws Exception {
        Play.startGame(1);
        Play.layOut(pool, 100, 70, Play.TO_MIDDLE_POCKET, new int[][] { { 5, 100, 49 }, { 1, 30, 20 } });
        // Player 0 is marked as still holding colours, so ball 5 counts as potted too early.
        pool.players[0][1] = 1;
        Play.shoot();
        Play.waitUntil(() -> Play.says("Player 2 wins"));
        assertNull(pool.balls[5]);
    }

    @Test
    public void aBallRollingIntoACushionBouncesBack() throws Exception {
        Play.startGame(1);
        Play.layOut(pool, 100, 50, 0, new int[0][]);
        Play.shoot();
        // Component 8 of the cue ball turning negative marks the bounce.
        Play.waitUntil(() -> pool.balls[0][8] < 0);
        Play.waitUntil(() -> pool.mode == 1);
        // Positions carry 16 fractional bits, hence the shift of the bound.
        assertTrue(pool.balls[0][2] < (186 - 4) << 16);
    }
}
