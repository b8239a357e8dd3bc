public final class ExitTask implements Runnable {

    private final PoolCanvas owner;

    public ExitTask(PoolCanvas owner) {
        this.owner = owner;
    }

    // takes a finished game back to the main menu
    public final void run() {

        owner.running = false;
        owner.controller.nextScreen = 4;
        owner.controller.screenChanged = true;
        owner.controller.gameActive = false;
        owner.controller.host.display.setCurrent(owner.controller);
    }
}
