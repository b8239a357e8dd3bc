import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;

// The game-type menu: state 1 plays against the phone, 2 two players on one phone.
public final class GameTypeMenu extends GameBaseCanvas {

    public int state = 1;
    private final GameMidlet owner;

    public GameTypeMenu(GameMidlet owner) {

        this.owner = owner;
        menuItems = new String[] { owner.canvas.langStrings[6], owner.canvas.langStrings[7] };
    }

    public void reset(int item) {

        selected = item;
    }

    public void show() {

        repaint();
    }

    public void paint(Graphics g) {

        paintMenu(g);
    }

    public void keyPressed(int key) {

        if (key == -7) {
            owner.host.display.setCurrent(owner);
        }
        else if (menuKey(key)) {
            // starts the game as SocketReaderThread's start does online: 0 is a human player, 1 the computer
            state = selected + 1;
            owner.canvas.networked = false;
            owner.canvas.players = new int[][] {

                {0, 3, 0},
                {(state == 2 ? 0 : 1), 3, 0}
            };
            owner.gameActive = true;
            owner.canvas.loadImages();
            owner.canvas.startGame(new Gauge("loading", false, 15, 0));
        }
        repaint();
    }
}
