/*
 * Base full-screen game canvas holding helpers its subclasses share. randomInt draws from one
 * static Random seeded from the clock when the class loads. playSound keeps at most one Player in
 * the player field and replaces it on every call. paintMenu draws a vertical text menu from
 * menuItems with the selected index highlighted, and menuKey moves that index. Menu and listener
 * state are plain public fields, so callers set menuItems before paintMenu or menuKey runs.
 */
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public abstract class GameBaseCanvas extends GameCanvas {

    public String[] menuItems;
    public static boolean soundEnabled;
    public byte[] buffer;
    public boolean running;
    public CommandListener commandListener;
    private static Random random;
    public Player player;
    public int selected;

    public GameBaseCanvas() {
        // Passing false for suppressKeyEvents means game keys still reach the key event methods as
        // well as getKeyStates.
        super(false);
        setFullScreenMode(true);

    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public static void setSoundOn(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * Maps a random int into 0..range: negatives are folded into 0..Integer.MAX_VALUE, then
     * divided by MAX_VALUE / range. With range 10 the divisor is 214748364, so most values give 0
     * to 9 and only the top few (2147483640 and up) give 10. range must be positive; 0 divides by
     * zero.
     */
    public static synchronized int randomInt(int range) {
        int r = random.nextInt();
        if (r < 0) {
            // Uses -(r + 1) rather than -r because -Integer.MIN_VALUE overflows and stays
            // negative; this maps -1 to 0 and MIN_VALUE to MAX_VALUE.
            r = -(r + 1);
        }
        r = r / (Integer.MAX_VALUE / range);
        return r;
    }

    /**
     * Ids 1 to 5 each play one short MIDI resource once, and any other id plays the background
     * tune looping forever. Every branch first winds down the current player so only one stays
     * open, and failures end in a printed message rather than an exception.
     */
    public final void playSound(int id, int loop) {
        try {
            switch (id) {
                case 1:
                    try {
                        if (player != null) {
                            // Each check re-reads the state after the previous step, so in one
                            // pass a started player is stopped, then deallocated, then closed.
                            if (player.getState() == Player.STARTED) {
                                player.stop();
                            }
                            if (player.getState() == Player.PREFETCHED) {
                                player.deallocate();
                            }
                            if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                                player.close();
                            }
                        }
                        // Case 1 has its own try, so a failure here prints the ballhit message
                        // instead of reaching the outer handler.
                        player = Manager.createPlayer(getClass().getResourceAsStream("/sound/ballhit.mid"), "audio/midi");
                        player.realize();
                        player.prefetch();
                        player.setLoopCount(1);
                        player.start();
                    } catch (Exception ex) {
                        System.out.println("error in ballhit sound");
                    }
                    break;
                case 2:
                    if (player != null) {
                        if (player.getState() == Player.STARTED) {
                            player.stop();
                        }
                        if (player.getState() == Player.PREFETCHED) {
                            player.deallocate();
                        }
                        if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                            player.close();
                        }
                    }
                    player = Manager.createPlayer(getClass().getResourceAsStream("/sound/ballpocketed.mid"), "audio/midi");
                    player.realize();
                    player.prefetch();
                    player.setLoopCount(1);
                    player.start();
                    break;
                case 3:
                    if (player != null) {
                        if (player.getState() == Player.STARTED) {
                            player.stop();
                        }
                        if (player.getState() == Player.PREFETCHED) {
                            player.deallocate();
                        }
                        if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                            player.close();
                        }
                    }
                    player = Manager.createPlayer(getClass().getResourceAsStream("/sound/foul.mid"), "audio/midi");
                    player.realize();
                    player.prefetch();
                    player.setLoopCount(1);
                    player.start();
                    break;
                case 4:
                    if (player != null) {
                        if (player.getState() == Player.STARTED) {
                            player.stop();
                        }
                        if (player.getState() == Player.PREFETCHED) {
                            player.deallocate();
                        }
                        if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                            player.close();
                        }
                    }
                    player = Manager.createPlayer(getClass().getResourceAsStream("/sound/playerwins.mid"), "audio/midi");
                    player.realize();
                    player.prefetch();
                    player.setLoopCount(1);
                    player.start();
                    break;
                case 5:
                    if (player != null) {
                        if (player.getState() == Player.STARTED) {
                            player.stop();
                        }
                        if (player.getState() == Player.PREFETCHED) {
                            player.deallocate();
                        }
                        if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                            player.close();
                        }
                    }
                    player = Manager.createPlayer(getClass().getResourceAsStream("/sound/playerlooses.mid"), "audio/midi");
                    player.realize();
                    player.prefetch();
                    player.setLoopCount(1);
                    player.start();
                    break;
                default:
                    if (player != null) {
                        if (player.getState() == Player.STARTED) {
                            player.stop();
                        }
                        if (player.getState() == Player.PREFETCHED) {
                            player.deallocate();
                        }
                        if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                            player.close();
                        }
                    }
                    player = Manager.createPlayer(getClass().getResourceAsStream("/sound/back.mid"), "audio/midi");
                    player.realize();
                    player.prefetch();
                    // A loop count of -1 makes the background tune repeat until the player is
                    // stopped.
                    player.setLoopCount(-1);
                    player.start();
                    break;
            } 
        } catch (Exception ex) {
            System.out.println("Exception in PlaySound" + ex.toString());
        }
    }

    // draws menuItems one a line, the selected one highlighted
    public void paintMenu(Graphics g) {
        g.setColor(0x003000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(getMessageFont(Font.STYLE_BOLD));
        // Each row is the font height plus 10 pixels of spacing.
        int lineHeight = g.getFont().getHeight() + 10;
        // Centers the block vertically: 3 items with 30-pixel rows on a 320-pixel screen give top
        // = (320 - 90) / 2 = 115.
        int top = (getHeight() - lineHeight * menuItems.length) / 2;
        for (int i = 0; i < menuItems.length; i++) {
            g.setColor(i == selected ? 0xffff00 : 0xffffff);
            g.drawString(menuItems[i], getWidth() / 2, top + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // up and down move the selection; answers true when fire chooses the selected item
    public boolean menuKey(int key) {
        int action = getGameAction(key);
        if (action == UP) {
            // Adds length - 1 instead of subtracting 1 so the operand stays non-negative: with 4
            // items, UP from 0 gives (0 + 3) % 4 = 3, which wraps to the last item. An empty
            // menuItems array makes either modulo divide by zero.
            selected = (selected + menuItems.length - 1) % menuItems.length;
        } else if (action == DOWN) {
            selected = (selected + 1) % menuItems.length;
        }
        // Other keys leave selected unchanged and return false.
        return action == FIRE;
    }

    /**
     * Splits one int into the three Font.getFont arguments. MIDP face values fit 0x60, style bits
     * fit 7 and size values fit 0x18, so Font.STYLE_BOLD alone yields system face, bold, medium
     * size.
     */
    public static Font getMessageFont(int type) {
        // face, style and size bits packed into one value
        return Font.getFont(type & 0x60, type & 7, type & 0x18);
    }

    static {
        // Seeds once per class load from the current time, before randomInt can be called.
        random = new Random(new Date().getTime());
    }
}
