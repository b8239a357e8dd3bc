import java.io.IOException;

import javax.microedition.lcdui.Gauge;

public final class SocketReaderThread extends Thread {

    private final NetworkClient game;

    public SocketReaderThread(NetworkClient game) {

        this.game = game;
    }

    public final void run() {

        while (true) {
            try {

                String msg = game.input.readUTF();
                System.out.println("Response : " +msg);
                msg = msg.substring(msg.indexOf("<msg>")+5, msg.indexOf("</msg>")).trim();
                
                if (msg.trim().equals("start") || msg.trim().equals("START")) {
                	if (game.starting){
                		game.app.canvas.loadStage=0;
                		
                		game.app.host.display.setCurrent(game.app.menu);
                        
                		//Intialising the Players
                        game.app.canvas.players = new int[][] {

                            {0, 3, 0},
                            {(game.app.menu.state == 2 ? 0 : 1), 3, 0}
                        };                	
                        Gauge gauge3 = new Gauge("loading", false, 15, 0);
                        game.app.canvas.loadImages();
                        game.app.canvas.startGame(gauge3);
                		game.app.menu.show();
                	}
                	else if (game.app.canvas.loadStage == 1){
                		game.app.host.display.setCurrent(game.app.menu);
                		
                		//Intialising the Players
                        game.app.canvas.players = new int[][] {

                            {0, 3, 0},
                            {(game.app.menu.state == 2 ? 0 : 1), 3, 0}
                        };  
                        Gauge gauge3 = new Gauge("loading", false, 15, 0);
                        game.app.canvas.loadImages();
                        game.app.canvas.startGame(gauge3);
                		game.app.menu.show();
                	}
                }
                else {
                	int reqId = Integer.parseInt(msg.substring(0, msg.indexOf("#")));
                    msg = msg.substring(msg.indexOf("#")+1,msg.length());
                    System.out.println("reqCode :::::::::::::::::::::::::::::::::: "+reqId);
                    System.out.println("msg ::::::::::::::::::::::::::::::::::::::"+msg);
                	
                	switch(reqId){
                	case 1: {
						                	int index = msg.indexOf(",");
								        	game.requestServed = false;
								            game.turnPlayer = Integer.parseInt(msg.substring(0, index));      
								            msg = msg.substring(index+1,msg.length());
								            
								            index = msg.indexOf(",");
								            game.turnMode =  Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            game.turnValue = Integer.parseInt(msg);
								            
								            if(game.app.canvas.turnEnded){
								            	game.app.canvas.applyRemoteTurn();
								            }
								            
								            System.out.println("isflag receive" + game.turnMode);
								            System.out.println("chance receive" + game.turnValue);
	 	 	    				   	}
								   	break;
                	case 2 :{
                							int index = msg.indexOf(",");
								            game.app.canvas.balls[0][8] = Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            index = msg.indexOf(",");
								            game.app.canvas.balls[0][9] = Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            index = msg.indexOf(",");
								            game.app.canvas.mode = Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            index = msg.indexOf(",");
								            game.app.canvas.cueAngle =  Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            index = msg.indexOf(",");
								            game.app.canvas.shotStrength = Integer.parseInt(msg.substring(0, index));
								            msg = msg.substring(index+1,msg.length());
								            
								            game.app.canvas.firstHitColor = Integer.parseInt(msg);
								            
								            System.out.println("balls[0][8] " + game.app.canvas.balls[0][8]);
								            System.out.println("balls[0][9] " + game.app.canvas.balls[0][9]);
	 	 	    				   	    	System.out.println("mode " +game.app.canvas.mode);
	 	 	    				   	    	System.out.println("cuueangle " +game.app.canvas.cueAngle);
	 	 	    				   	    	System.out.println("shotStrengthGaugeValue " +game.app.canvas.shotStrength);
	 	 	    				   	    	System.out.println("firstBallHitColor " +game.app.canvas.firstHitColor);
								    }
								     break;
                					
                	case 3: {    
					                            	int index = msg.indexOf(",");
											        game.app.canvas.mode = Integer.parseInt(msg.substring(0, index));
											        msg = msg.substring(index+1,msg.length());
											        
											        game.app.canvas.currentPlayer =  Integer.parseInt(msg);	
										        }
							        	break;
                	case 8	:	{
					                        	String temp= game.app.chatBox.getString();
					                        	System.out.println(" chatting text  :  "+ temp);
					                        	game.app.chatBox.setString(temp+"\n"+msg);
					                			game.app.chatInput.setString("");
					                			game.app.canvas.chatBlink=false;
								            }
								            break;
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
