import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

// Plays the booted MIDlet as a user does, through the screens' own keyPressed and keyReleased,
// and lays out the table for a shot (table units; y runs 0..100 and the world adds 50 to it).
final class Play {

    static final int FIRE = -5, RIGHT = -4, DOWN = -2, RIGHT_SOFT_KEY = -7;
    // the cue pointing up the screen, to the middle pocket at x 100, y 9
    static final int TO_MIDDLE_POCKET = 308831;

    static SexyPool midlet;
    static GameMidlet game;
    static PoolCanvas pool;

    static void boot() throws Exception {
        midlet = Emulator.boot();
        game = midlet.canvas;
        pool = game.canvas;
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 15 seconds, then asserts the condition one last time.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    // a main-menu entry, chosen with down and fire
    static void choose(GameMidlet game, int entry) {
        // This has no bound: entry must be an index the menu has, or the loop never ends.
        while (game.selected != entry) {
            game.keyPressed(DOWN);
        }
        game.keyPressed(FIRE);
    }

    // from the main menu: Play, then the game-type entry (0 against the phone, 1 two players)
    static void startGame(int entry) throws InterruptedException {
        assertTrue(Emulator.shows(game));
        // The state changes on paint, so the test waits for it to come back to the menu.
        waitUntil(() -> game.state == 4);
        choose(game, 0);
        assertTrue(Emulator.shows(game.menu));
        if (entry == 1) {
            game.menu.keyPressed(DOWN);
        }
        game.menu.keyPressed(FIRE);
        assertTrue(Emulator.shows(pool));
        waitUntil(() -> pool.mode == 1 && pool.balls != null && pool.balls[0] != null);
        // the last game's message stays its thirty frames
        waitUntil(() -> pool.messageLines == null);
    }

    // leaves only the cue ball at x, y and the balls given as { index, x, y }, the cue at angle
    static void layOut(PoolCanvas pool, int x, int y, int angle, int[][] others) {
        // The canvas's lock is held so the whole layout changes at once for any code that locks
        // the canvas too.
        synchronized (pool) {
            int[][] balls = pool.balls;
            for (int i = 1; i < balls.length; i++) {
                balls[i] = null;
            }
            place(balls, 0, x, y);
            for (int i = 0; i < others.length; i++) {
                place(balls, others[i][0], others[i][1], others[i][2]);
            }
            pool.cueAngle = angle;
        }
    }

    // racked colours by index: 0 the cue ball, 1 yellow, 3 red, 5 black
    private static void place(int[][] balls, int index, int x, int y) {
        int colour = index == 0 ? 3 : index == 5 ? 0 : index == 3 ? 2 : 1;
        // Position and the values after it are 16.16, and y is shifted by 50 first: y 49 is stored
        // as 99 << 16.
        balls[index] = new int[] { 6, colour, x << 16, (y + 50) << 16, 8 << 16, 8 << 16, 0, 360, 0, 0, 0, 0 };
    }

    // fire starts the power gauge, fire again shoots once the gauge is past 4
    static void shoot() throws InterruptedException {
        press(FIRE, () -> pool.mode == 2);
        waitUntil(() -> pool.shotStrength >= 4);
        press(FIRE, () -> pool.mode == 3);
    }

    static void press(int key, BooleanSupplier until) throws InterruptedException {
        press(pool, key, until);
    }

    static void press(PoolCanvas pool, int key, BooleanSupplier until) throws InterruptedException {
        pool.keyPressed(key);
        waitUntil(until);
        // The key is released only after the condition holds, as a held key would be.
        pool.keyReleased(key);
    }

    static boolean says(String text) {
        return says(pool, text);
    }

    static boolean says(PoolCanvas pool, String text) {
        String[] lines = pool.messageLines;
        StringBuffer all = new StringBuffer();
        // The lines are joined with no separator, so text split across lines is still found. No
        // message means false.
        for (int i = 0; lines != null && i < lines.length; i++) {
            all.append(lines[i]);
        }
        return all.toString().indexOf(text) != -1;
    }
}
