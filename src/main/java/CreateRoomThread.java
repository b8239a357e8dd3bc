/**
 * Runs on its own thread to send a room-creation request: it encodes the shared create-room code
 * and arguments, sends them through the session's sender with the argument 1, then calls the
 * session's afterRoomCreated step.
 */
public final class CreateRoomThread extends Thread {

    private final Protocol session;

    public CreateRoomThread(Protocol session) {

        this.session = session;
    }

    public final void run () {

        String request = MessageCodec.encode(Protocol.createRoomCode, Protocol.createRoomArgs);
        
        System.out.println("creating room Request : " +request);
        session.sender.send(1,request);
        
        session.afterRoomCreated();
        
        System.out.println("*********** creating room ********* " + Protocol.createRoomLabel);
        

    }
}
