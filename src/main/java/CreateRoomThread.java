public final class CreateRoomThread extends Thread {

    private final Protocol controller;

    public CreateRoomThread(Protocol controller) {

        this.controller = controller;
    }

    public final void run () {

        String response = MessageCodec.encode(Protocol.createRoomCode, Protocol.createRoomArgs);
        
        System.out.println("creating room Request : " +response);
        controller.sender.send(1,response);
        
        controller.afterRoomCreated();
        
        System.out.println("*********** creating room ********* " + Protocol.createRoomLabel);
        

    }
}
