/*
 * Drives the main menu canvas and owns the two screens it leads to: the lobby form and the
 * phone-number box. keyPressed acts on the chosen entry: it opens the game-type menu, starts an
 * online session, shows the number box, toggles sound, or quits. commandAction serves the commands
 * of both screens: sending an invitation or a chat line, creating or joining a room, and leaving
 * the lobby. Screen switches asked for from other threads go through nextScreen and screenChanged
 * and take effect at the next paint.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// The main menu (state 4): a game on this phone, the online game, an SMS invitation, sound on or off, exit.
public final class GameMidlet extends GameBaseCanvas implements CommandListener {

    // the record store that keeps the time the last invitation was sent
    public static final String recordName = "invitation";

    public SexyPool host;
    public SexyPool midlet;
    public PoolCanvas canvas;
    public GameTypeMenu menu;
    public Protocol session;
    public Storage store = new Storage();
    public boolean soundOn;
    /**
     * 4 is the main menu, and keyPressed acts on menu choices only while state holds 4.
     */
    public int state = 4;
    /**
     * Set by other code, such as ExitTask, before it raises screenChanged; paint then copies
     * nextScreen into state.
     */
    public int nextScreen;
    public boolean screenChanged;
    public boolean finished;
    public boolean gameActive;
    public TextField chatBox;
    public TextField chatInput;
    private final String[] lang;
    public final Form lobby;
    public final TextBox phoneNumber;
    public final Command sendCommand;
    public final Command createCommand;
    public final Command joinCommand;
    public final Command exitCommand;

    public GameMidlet(SexyPool midlet) {

        host = midlet;
        this.midlet = midlet;
        canvas = new PoolCanvas(this);
        // Taken from the canvas, so the canvas must be built first; GameTypeMenu also reads
        // canvas.langStrings, so it is built after the canvas too.
        lang = canvas.langStrings;
        menu = new GameTypeMenu(this);
        // Entry 3 starts as lang[4], which matches soundOn starting false; keyPressed swaps it
        // between lang[3] and lang[4].
        menuItems = new String[] { lang[0], lang[1], lang[2], lang[4], lang[5] };

        sendCommand = new Command(lang[13], Command.OK, 1);
        createCommand = new Command(lang[11], Command.SCREEN, 1);
        joinCommand = new Command(lang[12], Command.SCREEN, 2);
        // Shares lang[5] with the menu's last entry, the one that quits.
        exitCommand = new Command(lang[5], Command.EXIT, 3);

        lobby = new Form(lang[8]);
        chatBox = new TextField(lang[9], "", 2000, TextField.UNEDITABLE);
        chatInput = new TextField(lang[10], "", 100, TextField.ANY);
        lobby.append(chatBox);
        lobby.append(chatInput);
        lobby.addCommand(createCommand);
        lobby.addCommand(joinCommand);
        lobby.addCommand(sendCommand);
        lobby.addCommand(exitCommand);
        lobby.setCommandListener(this);

        phoneNumber = new TextBox(lang[15], "", 20, TextField.PHONENUMBER);
        phoneNumber.addCommand(sendCommand);
        phoneNumber.addCommand(new Command(lang[14], Command.BACK, 2));
        phoneNumber.setCommandListener(this);
    }

    public void paint(Graphics g) {

        // Applies a pending switch once, then clears the flag so later repaints keep the same
        // state.
        if (screenChanged) {
            state = nextScreen;
            screenChanged = false;
        }
        paintMenu(g);
    }

    public void keyPressed(int key) {

        // The default case covers entry 4, the last of the five items.
        if (state == 4 && menuKey(key)) {
            switch (selected) {
                case 0:
                    menu.reset(0);
                    host.display.setCurrent(menu);
                    break;
                case 1:
                    startMultiplayer();
                    break;
                case 2:
                    host.display.setCurrent(phoneNumber);
                    break;
                case 3:
                    soundOn = !soundOn;
                    menuItems[3] = lang[soundOn ? 3 : 4];
                    break;
                default:
                    host.quit();
                    break;
            }
        }
        repaint();
    }

    // the lobby of the game server named by the Game-Server property
    private void startMultiplayer() {

        try {
            // closes the last online game's connection
            if (canvas.connection != null) {
                canvas.connection.close();
            }
            // If the connection fails, the error alert shows and networked and the lobby stay
            // untouched.
            session = new Protocol(this);
        }
        catch (Exception ex) {
            System.out.println("Exception while connecting " + ex.toString());
            showError(2);
            return;
        }
        canvas.networked = true;
        menu.state = 1;
        host.display.setCurrent(lobby);
    }

    public void commandAction(Command c, Displayable d) {

        // sendCommand is on both screens, so the number-box case has to be tested first; otherwise
        // an invitation would go out as chat.
        if (c == sendCommand && d == phoneNumber) {
            new Thread(new SmsSendTask(this, lang[16], phoneNumber.getString())).start();
        }
        else if (c == sendCommand) {
            // Request code 8 with text prefixed "8#" is how the other phone's reader recognises a
            // chat line.
            session.sender.send(8, MessageCodec.encode(Protocol.GAME, "8#" + chatInput.getString(), canvas.myPlayerIndex));
        }
        else if (c == createCommand) {
            // Room creation runs on its own thread, away from the command callback.
            new CreateRoomThread(session).start();
        }
        else if (c == joinCommand) {
            // the one who joins is player 1
            canvas.loadStage = 1;
            canvas.myPlayerIndex = 1;
            // Request code 2 announces the join and carries player index 1.
            session.sender.send(2, MessageCodec.encode(Protocol.GAME, canvas.myPlayerIndex));
            chatBox.setString(chatBox.getString() + "\n" + lang[22]);
        }
        else if (c == exitCommand) {
            // Leaving the lobby also runs on a thread of its own.
            new MultiplayerStarter(this).start();
        }
        else {
            // The only other command is the number box's Back, which returns to this menu.
            host.display.setCurrent(this);
        }
    }

    // one line of a message: centred when align is Graphics.HCENTER, else from the left margin,
    // in the font and colour set on g
    public void drawString(String text, Graphics g, int align, int margin, int y) {

        // The anchor joins align with TOP, so y is the top of the text line.
        g.drawString(text, align == Graphics.HCENTER ? getWidth() / 2 : margin, y, align | Graphics.TOP);
    }

    // 0: the invitation was not allowed, 1: it could not be sent, 2: the game server cannot be reached
    public void showError(int error) {

        // Error 0, 1 or 2 picks text lang[18], lang[19] or lang[20]. An Alert shown this way
        // returns to the screen that was current before it.
        host.display.setCurrent(new Alert(lang[17], lang[18 + error], null, AlertType.ERROR));
    }
}
