/*
 * Loops reading one string message at a time from the client's input and acts on the text between
 * <msg> and </msg>. The word start or START switches to the menu, resets the canvas players, loads
 * images and starts the game. Any other message is an id, a '#' and comma-separated fields that
 * update the client's turn state (id 1), the canvas shot values (id 2), the mode and current
 * player (id 3) or the chat box (id 8). The loop ends only when reading throws IOException; a bad
 * message is skipped.
 */
import java.io.IOException;

import javax.microedition.lcdui.Gauge;

public final class SocketReaderThread extends Thread {

    private final NetworkClient client;

    public SocketReaderThread(NetworkClient client) {

        this.client = client;
    }

    public final void run() {

        while (true) {
            try {

                String msg = client.input.readUTF();
                System.out.println("Response : " +msg);
                // "<msg> 2#1,2 </msg>" becomes "2#1,2". Without </msg> the end index is -1, so
                // substring throws and the catch below drops the message.
                msg = msg.substring(msg.indexOf("<msg>")+5, msg.indexOf("</msg>")).trim();
                
                if (msg.trim().equals("start") || msg.trim().equals("START")) {
                	// Acts only while the client is starting or the canvas is at loadStage 1; a
                	// start arriving otherwise is ignored.
                	if (client.starting){
                		client.app.canvas.loadStage=0;
                		
                		// Steps in order: show the menu, set both player rows (the second row's
                		// first value is 0 when menu.state is 2, else 1), load images, start the
                		// game with a non-interactive Gauge running 0 to 15, then show the menu.
                		client.app.host.display.setCurrent(client.app.menu);
                        
                		//Intialising the Players
                        client.app.canvas.players = new int[][] {

                            {0, 3, 0},
                            {(client.app.menu.state == 2 ? 0 : 1), 3, 0}
                        };                	
                        client.app.canvas.loadImages();
                        client.app.canvas.startGame(new Gauge("loading", false, 15, 0));
                		client.app.menu.show();
                	}
                	else if (client.app.canvas.loadStage == 1){
                		client.app.host.display.setCurrent(client.app.menu);
                		
                		//Intialising the Players
                        client.app.canvas.players = new int[][] {

                            {0, 3, 0},
                            {(client.app.menu.state == 2 ? 0 : 1), 3, 0}
                        };  
                        client.app.canvas.loadImages();
                        client.app.canvas.startGame(new Gauge("loading", false, 15, 0));
                		client.app.menu.show();
                	}
                }
                else {
                	// "1#0,1,2" gives reqId 1 and msg "0,1,2"; with no '#' the substring end is -1
                	// and the message is dropped.
                	int reqId = Integer.parseInt(msg.substring(0, msg.indexOf("#")));
                    msg = msg.substring(msg.indexOf("#")+1,msg.length());
                    System.out.println("reqCode :::::::::::::::::::::::::::::::::: "+reqId);
                    System.out.println("msg ::::::::::::::::::::::::::::::::::::::"+msg);
                	
                	switch(reqId){
                	case 1: {
						                	int index = msg.indexOf(",");
								        	client.requestServed = false;
								            client.turnPlayer = Integer.parseInt(msg.substring(0, index));      
								            msg = msg.substring(index+1,msg.length());
								            
								            index = msg.indexOf(",");
								            client.turnFoul =  Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            // The last field is parsed whole, so "0,1,2" sets
								            // turnPlayer 0, turnFoul 1 and turnShots 2; a trailing
								            // comma makes parsing fail.
								            client.turnShots = Integer.parseInt(msg);
								            
								            // Applied at once only if the canvas's turn has ended;
								            // otherwise the values wait in the client fields.
								            if(client.app.canvas.turnEnded){
								            	client.app.canvas.applyRemoteTurn();
								            }
								            
								            System.out.println("isflag receive" + client.turnFoul);
								            System.out.println("chance receive" + client.turnShots);
	 	 	    				   	}
								   	break;
                	case 2 :{
                							int index = msg.indexOf(",");
								            // Six fields come in fixed order: ball values [0][8]
								            // and [0][9], mode, cueAngle, shotStrength,
								            // firstHitColor. If fewer arrive, indexOf returns -1
								            // partway, the parse throws, and the fields already
								            // set keep their new values.
								            client.app.canvas.balls[0][8] = Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            index = msg.indexOf(",");
								            client.app.canvas.balls[0][9] = Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            index = msg.indexOf(",");
								            client.app.canvas.mode = Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            index = msg.indexOf(",");
								            client.app.canvas.cueAngle =  Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            index = msg.indexOf(",");
								            client.app.canvas.shotStrength = Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            client.app.canvas.firstHitColor = Integer.parseInt(msg);
								            
								            System.out.println("balls[0][8] " + client.app.canvas.balls[0][8]);
								            System.out.println("balls[0][9] " + client.app.canvas.balls[0][9]);
	 	 	    				   	    	System.out.println("mode " +client.app.canvas.mode);
	 	 	    				   	    	System.out.println("cuueangle " +client.app.canvas.cueAngle);
	 	 	    				   	    	System.out.println("shotStrengthGaugeValue " +client.app.canvas.shotStrength);
	 	 	    				   	    	System.out.println("firstBallHitColor " +client.app.canvas.firstHitColor);
								    }
								     break;
                					
                	case 3: {    
					                            	int index = msg.indexOf(",");
											        // "2,1" sets mode 2 and currentPlayer 1.
											        client.app.canvas.mode = Integer.parseInt(msg.substring(0, index));
											        msg = msg.substring(index+1,msg.length());
											        
											        client.app.canvas.currentPlayer =  Integer.parseInt(msg);	
										        }
							        	break;
                	case 8	:	{
					                        	String temp= client.app.chatBox.getString();
					                        	System.out.println(" chatting text  :  "+ temp);
					                        	// The whole text after '#' is appended on a new
					                        	// line, commas included, and then the input field is
					                        	// cleared.
					                        	client.app.chatBox.setString(temp+"\n"+msg);
					                			client.app.chatInput.setString("");
					                			client.app.canvas.chatBlink=false;
								            }
								            break;
                	// Unknown ids are read and ignored.
                	default : break;
                	
                	}
                } 
                
            }
            catch (IOException ex) {
                // the connection is closed or lost: nothing more comes
                return;
            }
            catch (Exception ex) {
            }
        }
    }
}
