/**
 * Ends a game from a Runnable: it sets the controller's state to 4 and its finished flag, drops
 * the table background image and shows the controller. Any throwable is caught and only logged.
 */
public final class GameOverTask implements Runnable {

    private final PoolCanvas owner;

    public GameOverTask(PoolCanvas owner) {
        this.owner = owner;
    }

    public final void run() {

        try {
			{
               owner.controller.state=4;
               
                owner.controller.finished=true;
                owner.tableBackground = null;
                owner.controller.midlet.display.setCurrent(owner.controller);
			}
            System.out.println("Application changing state" + owner.exitRequested);
 		} catch (Throwable th) {
 			System.out.println("Error Displaying Ads : " + th.toString());
 		}
    }
}
