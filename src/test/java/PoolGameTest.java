import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
            // A rack has 16 balls, the cue ball included.
            assertEquals(16, pool.balls.length);
            // This is 1 against the phone, and 0 in the two-player game.
            assertEquals(1, pool.players[1][0]);
            // This shows the game is taking keys before the layout replaces the cue's angle.
            Play.press(Play.RIGHT, () -> pool.cueAngle != 0);

            Play.layOut(pool, 100, 70, Play.TO_MIDDLE_POCKET, new int[][] { { 5, 100, 49 } });
            // As in the comment above, the colours are treated as cleared, so the black ball wins.
            pool.players[0][1] = 0;
            Play.shoot();
            Play.waitUntil(() -> Play.says("YOU WON"));
            assertNull(pool.balls[5]);
            assertTrue(Emulator.shows(Play.game));
        }
    }

    // two players: a miss passes the turn to the second human, and no computer shot is taken
    @Test
    public void twoPlayersTakeTurnsOnOnePhone() throws Exception {
        PoolCanvas pool = Play.pool;
        Play.startGame(1);
        assertEquals(0, pool.players[1][0]);
        Play.layOut(pool, 100, 50, 0, new int[][] { { 1, 30, 20 } });
        Play.shoot();
        Play.waitUntil(() -> pool.mode == 1 && pool.currentPlayer == 1);
        // A computer shot would have to start within this half second. The mode and the player
        // must not change.
        Thread.sleep(500);
        assertEquals(1, pool.mode);
        assertEquals(1, pool.currentPlayer);
        Play.press(Play.RIGHT_SOFT_KEY, () -> Play.midlet.display.getCurrent() == Play.game);
    }

    // the right soft key leaves a game in play, and after the black ball at once
    @Test
    public void theRightSoftKeyLeavesAGame() throws Exception {
        PoolCanvas pool = Play.pool;
        Play.startGame(0);
        pool.keyPressed(Play.RIGHT_SOFT_KEY);
        assertTrue(Emulator.shows(Play.game));
        // Leaving stops the game loop and brings the menu back to state 4.
        Play.waitUntil(() -> !pool.running && Play.game.state == 4);

        Play.startGame(1);
        Play.layOut(pool, 100, 70, Play.TO_MIDDLE_POCKET, new int[][] { { 5, 100, 49 } });
        pool.players[0][1] = 0;
        Play.shoot();
        Play.waitUntil(() -> Play.says("Player 1 wins"));
        long pressed = System.currentTimeMillis();
        pool.keyPressed(Play.RIGHT_SOFT_KEY);
        assertTrue(Emulator.shows(Play.game));
        // After the black ball the game is left at once, without waiting out the message.
        assertTrue(System.currentTimeMillis() - pressed < 2000);
    }

    // with sound on, a shot plays its sound through MMAPI and the game goes on
    @Test
    public void soundOnPlaysTheGamesEffects() throws Exception {
        GameMidlet game = Play.game;
        PoolCanvas pool = Play.pool;
        assertTrue(Emulator.shows(game));
        Play.choose(game, 3);
        assertTrue(game.soundOn);
        assertEquals("Sound: on", game.menuItems[3]);

        Play.startGame(1);
        assertTrue(GameBaseCanvas.soundEnabled);
        // This is cleared so that a new player after the shot shows a sound was played.
        pool.player = null;
        Play.layOut(pool, 100, 50, 0, new int[0][]);
        Play.shoot();
        Play.waitUntil(() -> pool.player != null);
        Play.waitUntil(() -> pool.mode == 1);
        Play.press(Play.RIGHT_SOFT_KEY, () -> Play.midlet.display.getCurrent() == game);

        // Sound is switched off again so the other tests run without it.
        Play.choose(game, 3);
        assertFalse(game.soundOn);
        assertEquals("Sound: off", game.menuItems[3]);
    }
}
