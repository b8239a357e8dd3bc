/**
 * A thread whose run logs a banner and then calls quit on the owner's host; any exception is
 * caught and logged.
 */
public final class MultiplayerStarter extends Thread {

    private final GameMidlet owner;

    public MultiplayerStarter(GameMidlet game) {

        this.owner = game;
    }

    public final void run() {

        try {

        	System.out.println("**********  starting multiplayer  ************");
        	
        	owner.host.quit();
            
        }
        catch (Exception e) {
            System.out.println("Exception while starting multiplayer");
        }
    }
}
