/*
 * Runs a two-player pool game on a MIDP canvas: two colour groups and a black ball, played against
 * the computer, against a second local player, or against a networked opponent. One game thread in
 * run() builds a new rack or restores a saved game, then loops about every 66 ms. Each pass calls
 * updateAndRender(null) to handle input, aiming, shot physics and turn rules, then repaint(), so
 * that paint() calls updateAndRender(g) to draw. Positions are 16.16 fixed-point world arrays that
 * projectObject maps into matching screen arrays using the current rotation, scale and camera. Key
 * and pointer handlers only set keysDown flags, which the game thread reads and clears. In
 * networked games, shots and turn changes also go through the connection.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state lives in fields shared by the game thread, paint and the input callbacks. The input
 * callbacks only set flags, and the next step of the game thread acts on them.
 */
public final class PoolCanvas extends GameBaseCanvas implements Runnable {
	/**
	 * Values of mode: 1 turns the cue, 2 runs the oscillating power bar, 3 simulates the shot
	 * until every ball stops, 4 lets the cue ball be placed by hand, and 5 lets the shooter choose
	 * a colour group. run() reads -1 as "rack a new game" and -3 as "restore from savedState".
	 */
	private static final int POOL_GAME_STATE_PLAYER_AND_COMPUTER = 1;

	private static final int POOL_GAME_STATE_AIMING = 2;

	private static final int POOL_GAME_STATE_TAKING_SHOT = 3;

	private static final int POOL_GAME_STATE_BALL_IN_HAND = 4;

	private static final int POOL_GAME_STATE_SELECTING_COLOR = 5;

	private static final int POOL_GAME_STATE_INITIALIZE = -1;

	private static final int POOL_GAME_STATE_RESUME = -3;

	/**
	 * Index of the local player in networked games. It is compared with currentPlayer and
	 * players[currentPlayer][0] to decide who may aim, who draws the cue and who sends turn
	 * updates; it stays -1 unless set from outside.
	 */
	public int myPlayerIndex = -1;

	/**
	 * Network link, copied from controller.session in startGame when networked. Shots and turn
	 * changes are sent through it, and applyRemoteTurn reads the opponent's turn from it.
	 */
	public NetworkClient connection;

	private Image[][] pocketFrames;

	private Image[] statusIcons;

	private Image[] coinFrames;

	private Image backBuffer;

	private Image statusBuffer;

	private Image playerIcon;

	private Graphics backGraphics;

	private Graphics statusGraphics;

	/**
	 * Passed to commandListener once the coin toss has settled the first player, right after the
	 * loop has been stopped.
	 */
	public static final Command exitCommand = new Command("", Command.SCREEN, 1);

	public Thread gameThread;

	public boolean running;

	private boolean showFps;

	private long frameStart;

	/**
	 * Fixed-point one. It caps the computer's power fraction, and in the collision code it stands
	 * for a whole time step, so maxShotPower - fraction is the share of a step left after an
	 * impact.
	 */
	private static final int maxShotPower = FixedMath.fromInt(1);

	/**
	 * World sizes set in the static block, all fixed point: radius 4, diameter 8, pocket sprite 12
	 * across, table 200 by 100.
	 */
	private static final int ballRadius;

	private static final int ballDiameter;

	private static final int spriteHalf;

	private static final int spriteSize;

	private static final int spriteOffsetX;

	private static final int spriteOffsetY;

	private static final int tableWidth;

	private static final int tableHeight;

	private static final int tableMarginX;

	private static final int tableMarginY;

	private static final int playWidth;

	private static final int playHeight;

	private static final int pocketMarginX;

	private static final int pocketMarginY;

	private static final int innerWidth;

	private static final int innerHeight;

	private static final int rackX;

	private static final int rackY;

	private static final int lineX;

	private static final int lineY;

	private static final int cueBallX;

	private static final int cueBallY;

	public static final int cueLength;

	private static final int zoomStep;

	private static final int oneUnit;

	private static final int dragStep;

	/**
	 * One row per direction key (keysDown 0 to 3). Each row holds four (field, sign) pairs chosen
	 * by rotation, where field 2 is x and field 3 is y, so a key moves the cue ball along
	 * whichever world axis matches the screen direction.
	 */
	private static final int[][] ballInHandMoves;

	public static int screenWidth;

	private int centerX;

	public static int screenHeight;

	private int centerY;

	private int statusBarHeight;

	private int worldWidth;

	private int worldHeight;

	private int halfWorldWidth;

	private int halfWorldHeight;

	private int offsetX;

	private int offsetY;

	/**
	 * Pixel offsets added to every projected coordinate when drawing. viewX is 85 minus the scaled
	 * cameraX, and viewY is centerY minus the scaled cameraY.
	 */
	private int viewX;

	private int viewY;

	/**
	 * Camera centre in unscaled units (projected coordinates divided by scale). It is clamped on
	 * each step so the visible window stays inside the world square.
	 */
	private int cameraX;

	private int cameraY;

	/**
	 * Camera position at the start of a step. rotateLeft/rotateRight turn this point, and any
	 * difference from it at the end of the step marks the table for redraw.
	 */
	private int prevCameraX;

	private int prevCameraY;

	/**
	 * Fixed-point pixels per world unit, held between minScale and maxScale by setScale.
	 */
	private int scale;

	/**
	 * Scale change applied on every step until setScale hits a limit and zeroes it. Each shot sets
	 * it to -zoomStep, so the view zooms out to minScale while the balls run.
	 */
	private int zoomDelta;

	private int minScale;

	private int maxScale;

	/**
	 * Quarter turns, 0 to 3, applied by projectX/projectY. projectObject also takes rotation * 90
	 * degrees off arc start angles.
	 */
	private int rotation;

	public int mode;

	/**
	 * Aim direction in fixed-point radians, kept in [0, 411774) by wrapping after every change.
	 * The cue line runs from the cue ball along cos and sin of this angle.
	 */
	public int cueAngle;

	public boolean showCueStick = false;

	/**
	 * Consecutive steps the aim is turning. Each step moves the cue by (aimHoldCount / 7 + 1) *
	 * 571, so turning speeds up by one increment every 7 steps; for example, the 14th held step
	 * moves 3 * 571.
	 */
	private int aimHoldCount;

	/**
	 * Power bar pixel geometry, drawn only in mode 2.
	 */
	private int powerBarX;

	private int powerBarY;

	private int powerBarWidth;

	private int powerBarHeight;

	private int powerBarStep;

	/**
	 * Power level from 0 to shotLevels, moved by strengthDir (+1 or -1) on every step of mode 2.
	 */
	public int shotStrength;

	/**
	 * Number of power levels. Strength and the velocity formula are both divided by it, and the
	 * computer's power fraction is scaled by it.
	 */
	private int shotLevels = 15;

	private int strengthDir;

	public int currentPlayer;

	/**
	 * Colour of the struck ball at the first ball-to-ball contact of a shot. It is set to 3 at the
	 * strike, so a value of 3 when the balls stop means nothing was hit.
	 */
	public int firstHitColor;

	/**
	 * Coin toss animation frame; run() cycles it through coinFrames and compares frame / 2 with
	 * coinResult.
	 */
	private int coinFrame;

	private int coinResult;

	/**
	 * {angle, strength} planned by computeAiShot while the computer is to play. It is null when
	 * keys drive the shot, and it is what makes mode 1 and mode 2 follow the plan instead of the
	 * keys.
	 */
	private int[] aiShot;

	/**
	 * World shapes of the table. Element 0 is a shape type and 1 a colour. Types 5 and 6 then
	 * store a position, a width and height, and a start and extent angle; the other types store
	 * two points, and types 3 and 4 also store two sizes.
	 */
	private int[][] tableObjects;

	public int[][] tableObjectsScreen;

	/**
	 * One circle per pocket, 4 units across (spriteSize - ballDiameter). Against these,
	 * collideBalls uses a contact distance of (8 + 4) / 2 = 6, so a ball drops once its centre
	 * comes within 6 units of a pocket centre.
	 */
	private int[][] pocketTargets;

	/**
	 * Sixteen balls, with slot 0 the cue ball. Fields: type, colour (0 black, 1 and 2 the groups,
	 * 3 cue), x, y, width, height, arc start, arc extent, velocity x and y, and the step still to
	 * be travelled this frame, x and y. A potted ball's slot becomes null.
	 */
	public int[][] balls;

	public int[][] ballsScreen;

	/**
	 * Aiming line in world space, from the cue ball centre to a point cueLength away along
	 * cueAngle. It is projected into cueScreen by updateCueLine.
	 */
	public int[][] cueLines;

	public int[][] cueScreen;

	/**
	 * Cushion segments. Fields 2-5 are the end points, 6 the length, 7-8 the unit direction and
	 * 9-10 the unit normal (-dy, dx). The segments run clockwise in y-down coordinates, so every
	 * normal points into the table.
	 */
	private int[][] cushionLines;

	private int[][] cushionScreen;

	/**
	 * Per player: [0] who controls the player (1 marks the computer offline; online it is compared
	 * with myPlayerIndex), [1] colour group (3 unassigned, 0 once the group is cleared and the
	 * black is the target), and [2] shots left in the turn.
	 */
	public int[][] players;

	public boolean networked = false;

	/**
	 * Input flags: 0 and 1 up/down, 2 and 3 left/right, 4 fire, 5 and 6 turn the cue, 7 and 8
	 * rotate the view, 9 and 10 zoom. The game thread clears the one-shot flags (4, 7, 8) when it
	 * acts on them.
	 */
	private boolean[] keysDown;

	public boolean redrawStatus;

	private boolean redrawTable;

	private boolean coinTossing;

	private boolean blackPotted;

	private boolean gameOver;

	private int fps;

	private int fpsFrameCount;

	private int fpsTickAccum;

	private long nowMillis;

	private long lastFrameTime;

	public String[] messageLines;

	private Font messageFont;

	private int messageY;

	/**
	 * Steps since a message was shown. run() counts up to 30, clears messageLines when it gets
	 * there, and does not step the game while the count is below 30.
	 */
	private int messageTimer;

	/**
	 * Ball rows pocketed during the current shot. They are judged and the list is emptied once
	 * every ball has stopped.
	 */
	private Vector pottedBalls;

	/**
	 * Bytes read by run() in mode -3. Their layout is the exact read order there.
	 */
	private byte[] savedState;

	public static Image ballSprites;

	public boolean chatBlink = true;

	public static Image cueSprite;

	/**
	 * Scratch vectors for collideBalls ({x, y, length} and a unit direction). Keeping them as
	 * fields avoids allocating on each test, but it also means collideBalls cannot run on two
	 * threads at once.
	 */
	private int[] relativeStep;

	private int[] centerOffset;

	private int[] direction;

	public Image tableBackground;

	public static Image pauseButton = null;

	public Image arrowNext = null;

	public Image arrowBack = null;

	public Image roarButton = null;

	public GameMidlet controller;

	private String[] extraStrings;

	public String[] langStrings;

	public boolean started = false;

	/**
	 * Rolling animation frame, 0 to 4, for each coloured ball, named by ball slot.
	 */
	public int ball1Frame;

	public int ball2Frame;

	public int ball6Frame;

	public int ball7Frame;

	public int ball9Frame;

	public int ball13Frame;

	public int ball15Frame;

	public int ball3Frame;

	public int ball4Frame;

	public int ball8Frame;

	public int ball10Frame;

	public int ball11Frame;

	public int ball12Frame;

	public int ball14Frame;

	public int ball0Frame;

	/**
	 * Screen x of each ball at its last draw. A frame advances only when the new x differs.
	 */
	public int ball1LastX = 0;

	public int ball2LastX = 0;

	public int ball6LastX = 0;

	public int ball7LastX = 0;

	public int ball9LastX = 0;

	public int ball13LastX = 0;

	public int ball15LastX = 0;

	public int ball3LastX = 0;

	public int ball4LastX = 0;

	public int ball8LastX = 0;

	public int ball10LastX = 0;

	public int ball11LastX = 0;

	public int ball12LastX = 0;

	public int ball14LastX = 0;

	public int ball0LastX = 0;

	/**
	 * Size of one frame in the ball sprite sheet. Rows are chosen by multiples of this width and
	 * columns by the animation frame.
	 */
	public int ballFrameWidth = 13;

	public int ballFrameHeight = 13;

	public boolean turnEnded = false;

	/**
	 * While -1, paint re-sends held arrows and draws the game; any other value skips both.
	 */
	public int pendingKey = -1;

	/**
	 * Set by touching the on-screen arrows. paint calls keyPressed on every repaint while a flag
	 * is set, so holding a touch keeps the cue turning.
	 */
	public boolean leftHeld = false;

	public boolean rightHeld = false;

	public byte hitCount = 0;

	public int panelOffsetX = 0;

	public int panelTopY;

	public int panelBottomY;

	/**
	 * Keeps startExitSequence to one ExitTask per game; startGame and keyPressed set it back to
	 * false.
	 */
	public boolean exitRequested = false;

	private boolean paused;

	/**
	 * Parallel to messageTexts. Each entry is passed to getMessageFont to choose the font for that
	 * message.
	 */
	public byte[] messageTypes;

	public String[] messageTexts;

	public int loadStage;

	static {
		System.out.println("screenWidth : " + screenWidth);
		System.out.println("screenHeight : " + screenHeight);
		// The table is 200 by 100. The constructor takes the larger side for a square world, so
		// the table fits under any rotation.
		tableWidth = FixedMath.fromInt(200);
		tableHeight = FixedMath.fromInt(100);
		ballRadius = FixedMath.parse("4");
		ballDiameter = ballRadius * 2;
		spriteHalf = FixedMath.parse("6");
		spriteSize = spriteHalf * 2;
		// 6 / 2 * 3 = 9 units: the corner pocket centres sit 9 units in from each table edge.
		spriteOffsetX = spriteHalf / 2 * 3;
		spriteOffsetY = spriteHalf / 2 * 3;
		// Two nested rectangles: the rail inside a 10-unit margin (180 by 80) and the cloth inside
		// a 14-unit margin (172 by 72). The cloth bounds ball movement and the cushion segments.
		tableMarginX = FixedMath.fromInt(10);
		tableMarginY = FixedMath.fromInt(10);
		playWidth = tableWidth - tableMarginX * 2;
		playHeight = tableHeight - tableMarginY * 2;
		pocketMarginX = FixedMath.fromInt(14);
		pocketMarginY = FixedMath.fromInt(14);
		innerWidth = tableWidth - pocketMarginX * 2;
		innerHeight = tableHeight - pocketMarginY * 2;
		// Rack centre: 14 + 172 - 43 = 143 across and 14 + 36 = 50 down. lineX and cueBallX are
		// both 14 + 172 / 5 = 48.4, so the cue ball starts on the line at mid-height.
		rackX = pocketMarginX + innerWidth - innerWidth / 4;
		rackY = pocketMarginY + innerHeight / 2;
		lineX = pocketMarginX + innerWidth / 5;
		lineY = pocketMarginY;
		cueBallX = pocketMarginX + innerWidth / 5;
		cueBallY = pocketMarginY + innerHeight / 2;
		// The cue line is half the table length, 100 units.
		cueLength = tableWidth / 2;
		// Zoom moves 0.1 per step. Speed falls by oneUnit / 15 on each step, and a ball slower
		// than dragStep / 15 is stopped.
		zoomStep = FixedMath.parse("0.1");
		oneUnit = FixedMath.parse("1");
		dragStep = FixedMath.parse("4");
		// Example: for rotation 3, the key-0 row uses entries 6 and 7, {2, 1}, so x grows by one
		// diameter. projectY maps growing x to smaller screen y, which is upward on screen.
		ballInHandMoves = (new int[][] { new int[] { 3, -1, 2, -1, 3, 1, 2, 1 }, new int[] { 3, 1, 2, 1, 3, -1, 2, -1 },
				new int[] { 2, -1, 3, 1, 2, 1, 3, -1 }, new int[] { 2, 1, 3, -1, 2, -1, 3, 1 } });
	}

	/**
	 * Sets a fixed screen size and scale limits, builds every world-space table shape with its
	 * screen copy, precomputes cushion geometry and reads the text tables from /lang. Balls,
	 * players and images are set up elsewhere.
	 */
	public PoolCanvas(GameMidlet midlet) {
		controller = midlet;
		showFps = false;
		messageTimer = 30;
		pottedBalls = new Vector();
		relativeStep = new int[3];
		centerOffset = new int[3];
		direction = new int[2];
		if (controller.soundOn) {
			System.out.println("setting issoundon true");
			GameBaseCanvas.setSoundOn(true);
		} else {
			System.out.println("setting issoundon false");
			GameBaseCanvas.setSoundOn(false);
		}
		// The screen size is fixed here at 240 by 320 instead of being read from the canvas; every
		// pixel constant in this class assumes it.
		screenWidth = 240;
		screenHeight = 320;
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		// A portrait screen gets rotation 3, which lays the table's long side down the screen.
		if (screenWidth <= screenHeight)
			rotation = 3;
		else
			rotation = 0;
		if (rotation == 3) {
			// The 200-unit world side fills the long screen side: (320 + 1) / 200 ≈ 1.605 pixels
			// per unit in portrait.
			minScale = FixedMath.divide(FixedMath.fromInt(screenHeight + 1), Math.max(tableHeight, tableWidth));
			System.out.println("rt minScaleFP : " + FixedMath.format(minScale));
		} else {
			minScale = FixedMath.divide(FixedMath.fromInt(screenWidth + 1), Math.max(tableHeight, tableWidth));
			System.out.println("minScaleFP : " + FixedMath.format(minScale));
		}
		// Zooming in stops once a ball spans 20 pixels: 20 / 8 = 2.5.
		maxScale = FixedMath.divide(FixedMath.fromInt(20), ballDiameter);
		System.out.println("maxScaleFP : " + FixedMath.format(minScale));
		// World square of 200 by 200. offsetX is 0 and offsetY is (200 - 100) / 2 = 50. Every
		// table coordinate below adds these offsets to centre the table in the square.
		worldWidth = Math.max(tableHeight, tableWidth);
		worldHeight = Math.max(tableHeight, tableWidth);
		halfWorldWidth = worldWidth / 2;
		halfWorldHeight = worldHeight / 2;
		offsetX = (worldWidth - tableWidth) / 2;
		offsetY = (worldHeight - tableHeight) / 2;
		// Power bar of 8 by 150 pixels at (224, 130). powerBarStep is 150 / 12 = 12 pixels per
		// level.
		powerBarWidth = 8;
		powerBarHeight = 150;
		powerBarX = 224;
		powerBarY = 130;
		powerBarStep = powerBarHeight / 12;
		// Eleven flags, matching the index map on the keysDown field.
		keysDown = new boolean[11];
		// Shapes in order: table frame, rail rectangle, cloth rectangle, the six pocket circles,
		// the line at lineX, and a half arc around the cue spot with a box of five diameters,
		// start 90 and extent 180.
		tableObjects = (new int[][] { new int[] { 4, 0x653c0f, offsetX,
				offsetY, offsetX + tableWidth, offsetY + tableHeight, ballDiameter * 2, ballDiameter * 2 },
				new int[] { 2, 34816, offsetX + tableMarginX, offsetY + tableMarginY,
						offsetX + tableMarginX + playWidth, offsetY + tableMarginY + playHeight },
				new int[] { 2, 26112, offsetX + pocketMarginX, offsetY + pocketMarginY,
						offsetX + pocketMarginX + innerWidth, offsetY + pocketMarginY + innerHeight },
				new int[] { 6, 0, offsetX + spriteOffsetX, offsetY + spriteOffsetY,
						spriteSize, spriteSize, 0, 360, 0, 0, 0, 0 },
				new int[] { 6, 0, offsetX + pocketMarginX + innerWidth / 2, offsetY + spriteOffsetY,
						spriteSize, spriteSize, 0, 360, 0, 0, 0, 0 },
				new int[] { 6, 0, offsetX + pocketMarginX * 2 + innerWidth - spriteOffsetX, offsetY + spriteOffsetY,
						spriteSize, spriteSize, 0, 360, 0, 0, 0, 0 },
				new int[] { 6, 0, offsetX + spriteOffsetX, offsetY + pocketMarginY * 2 + innerHeight - spriteOffsetY,
						spriteSize, spriteSize, 0, 360, 0, 0, 0, 0 },
				new int[] { 6, 0, offsetX + pocketMarginX + innerWidth / 2, offsetY + pocketMarginY * 2 + innerHeight
						- spriteOffsetY, spriteSize, spriteSize, 0, 360, 0, 0, 0, 0 },
				new int[] { 6, 0, offsetX + pocketMarginX * 2 + innerWidth - spriteOffsetX, offsetY + pocketMarginY * 2
						+ innerHeight - spriteOffsetY, spriteSize, spriteSize, 0, 360, 0, 0, 0, 0 },
				new int[] { 0, 0, offsetX + lineX, offsetY + lineY, offsetX + lineX,
						offsetY + pocketMarginY + innerHeight },
				new int[] { 5, 0, offsetX + lineX, offsetY + cueBallY, ballDiameter * 5,
						ballDiameter * 5, 90, 180 } });
		// Screen copies keep type and colour; transformScene fills their coordinates.
		tableObjectsScreen = new int[tableObjects.length][];
		for (int i = 0; i < tableObjectsScreen.length; i++) {
			tableObjectsScreen[i] = new int[tableObjects[i].length];
			tableObjectsScreen[i][0] = tableObjects[i][0];
			tableObjectsScreen[i][1] = tableObjects[i][1];
		}
		// These share the centres of the six pocket circles above but are 4 units across instead
		// of 12. They serve only as pocket hit targets.
		pocketTargets = (new int[][] {
				new int[] { 6, 0xffffff, offsetX + spriteOffsetX,
						offsetY + spriteOffsetY, spriteSize - ballDiameter, spriteSize - ballDiameter, 0, 360, 0, 0, 0, 0 },
				new int[] { 6, 0xffffff, offsetX + pocketMarginX + innerWidth / 2, offsetY + spriteOffsetY,
						spriteSize - ballDiameter, spriteSize - ballDiameter, 0, 360, 0, 0, 0, 0 },
				new int[] { 6, 0xffffff, offsetX + pocketMarginX * 2 + innerWidth - spriteOffsetX,
						offsetY + spriteOffsetY, spriteSize - ballDiameter, spriteSize - ballDiameter, 0, 360, 0, 0, 0, 0 },
				new int[] { 6, 0xffffff, offsetX + spriteOffsetX,
						offsetY + pocketMarginY * 2 + innerHeight - spriteOffsetY, spriteSize - ballDiameter,
						spriteSize - ballDiameter, 0, 360, 0, 0, 0, 0 },
				new int[] { 6, 0xffffff, offsetX + pocketMarginX + innerWidth / 2,
						offsetY + pocketMarginY * 2 + innerHeight - spriteOffsetY, spriteSize - ballDiameter,
						spriteSize - ballDiameter, 0, 360, 0, 0, 0, 0 },
				new int[] {
						6,
						0xffffff,
						offsetX + pocketMarginX * 2 + innerWidth - spriteOffsetX,
						offsetY + pocketMarginY * 2 + innerHeight - spriteOffsetY,
						spriteSize - ballDiameter,
						spriteSize - ballDiameter,
						0,
						360, 0, 0, 0, 0 } });
		// Jaw offset from spriteHalf and a fixed sine. It sets where the short angled segments
		// leading into each pocket begin.
		int offset = FixedMath.multiply(spriteHalf, FixedMath.sin(51471));
		// Eighteen segments: two jaw segments at each of the six pockets, with a straight rail
		// segment between neighbouring pockets. Their clockwise order sets which way each normal
		// points.
		cushionLines = (new int[][] {
				new int[] { 0, 0, offsetX + spriteOffsetX + offset, offsetY + spriteOffsetY - offset,
						offsetX + pocketMarginX + spriteSize, offsetY + pocketMarginY, 0, 0, 0, 0, 0 },
				new int[] { 0, 0, offsetX + pocketMarginX + spriteSize, offsetY + pocketMarginY,
						offsetX + pocketMarginX + innerWidth / 2 - spriteSize, offsetY + pocketMarginY, 0, 0, 0, 0,
						0 },
				new int[] { 0, 0, offsetX + pocketMarginX + innerWidth / 2 - spriteSize, offsetY + pocketMarginY,
						offsetX + pocketMarginX + innerWidth / 2 - offset, offsetY + spriteOffsetY - offset, 0, 0, 0, 0,
						0 },
				new int[] {
						0,
						0,
						offsetX + pocketMarginX + innerWidth / 2 + offset,
						offsetY + spriteOffsetY - offset,
						offsetX + pocketMarginX + innerWidth / 2 + spriteSize,
						offsetY + pocketMarginY,
						0,
						0, 0, 0, 0 },
				new int[] { 0, 0, offsetX + pocketMarginX + innerWidth / 2 + spriteSize, offsetY + pocketMarginY,
						offsetX + pocketMarginX + innerWidth - spriteSize, offsetY + pocketMarginY, 0, 0, 0, 0, 0 },
				new int[] {
						0,
						0,
						offsetX + pocketMarginX + innerWidth - spriteSize,
						offsetY + pocketMarginY,
						offsetX + pocketMarginX * 2 + innerWidth - spriteOffsetX - offset,
						offsetY + spriteOffsetY - offset,
						0,
						0, 0, 0, 0 },
				new int[] {
						0,
						0,
						offsetX + pocketMarginX * 2 + innerWidth - spriteOffsetX + offset,
						offsetY + spriteOffsetY + offset,
						offsetX + pocketMarginX + innerWidth,
						offsetY + pocketMarginY + spriteSize,
						0,
						0, 0, 0, 0 },
				new int[] { 0, 0, offsetX + pocketMarginX + innerWidth, offsetY + pocketMarginY + spriteSize,
						offsetX + pocketMarginX + innerWidth, offsetY + pocketMarginY + innerHeight - spriteSize, 0, 0,
						0, 0, 0 },
				new int[] {
						0,
						0,
						offsetX + pocketMarginX + innerWidth,
						offsetY + pocketMarginY + innerHeight - spriteSize,
						offsetX + pocketMarginX * 2 + innerWidth - spriteOffsetX + offset,
						offsetY + pocketMarginY * 2 + innerHeight - spriteOffsetY - offset,
						0,
						0, 0, 0, 0 },
				new int[] {
						0,
						0,
						offsetX + pocketMarginX * 2 + innerWidth - spriteOffsetX - offset,
						offsetY + pocketMarginY * 2 + innerHeight - spriteOffsetY + offset,
						offsetX + pocketMarginX + innerWidth - spriteSize,
						offsetY + pocketMarginY + innerHeight,
						0,
						0, 0, 0, 0 },
				new int[] { 0, 0, offsetX + pocketMarginX + innerWidth - spriteSize, offsetY + pocketMarginY
						+ innerHeight, offsetX + pocketMarginX + innerWidth / 2 + spriteSize,
						offsetY + pocketMarginY + innerHeight, 0, 0, 0, 0, 0 },
				new int[] {
						0,
						0,
						offsetX + pocketMarginX + innerWidth / 2 + spriteSize,
						offsetY + pocketMarginY + innerHeight,
						offsetX + pocketMarginX + innerWidth / 2 + offset,
						offsetY + pocketMarginY * 2 + innerHeight - spriteOffsetY + offset,
						0,
						0, 0, 0, 0 },
				new int[] {
						0,
						0,
						offsetX + pocketMarginX + innerWidth / 2 - offset,
						offsetY + pocketMarginY * 2 + innerHeight - spriteOffsetY + offset,
						offsetX + pocketMarginX + innerWidth / 2 - spriteSize,
						offsetY + pocketMarginY + innerHeight,
						0,
						0, 0, 0, 0 },
				new int[] { 0, 0, offsetX + pocketMarginX + innerWidth / 2 - spriteSize, offsetY + pocketMarginY
						+ innerHeight, offsetX + pocketMarginX + spriteSize, offsetY + pocketMarginY + innerHeight, 0,
						0, 0, 0, 0 },
				new int[] {
						0,
						0,
						offsetX + pocketMarginX + spriteSize,
						offsetY + pocketMarginY + innerHeight,
						offsetX + spriteOffsetX + offset,
						offsetY + pocketMarginY * 2 + innerHeight - spriteOffsetY + offset,
						0, 0, 0, 0, 0 },
				new int[] {
						0,
						0,
						offsetX + spriteOffsetX - offset,
						offsetY + pocketMarginY * 2 + innerHeight - spriteOffsetY - offset,
						offsetX + pocketMarginX,
						offsetY + pocketMarginY + innerHeight - spriteSize,
						0,
						0, 0, 0, 0 },
				new int[] { 0, 0, offsetX + pocketMarginX, offsetY + pocketMarginY + innerHeight - spriteSize,
						offsetX + pocketMarginX, offsetY + pocketMarginY + spriteSize, 0, 0, 0, 0, 0 },
				new int[] {
						0,
						0,
						offsetX + pocketMarginX,
						offsetY + pocketMarginY + spriteSize,
						offsetX + spriteOffsetX - offset,
						offsetY + spriteOffsetY + offset,
						0,
						0, 0, 0, 0 } });
		// Derived fields per segment: length, unit direction and the inward normal. Example: the
		// top-left rail runs from (26, 64) to (88, 64), which gives length 62, direction (1, 0)
		// and normal (0, 1), pointing down into the table.
		for (int i = 0; i < cushionLines.length; i++) {
			cushionLines[i][6] = FixedMath.sqrt(FixedMath.multiply(cushionLines[i][4] - cushionLines[i][2],
					cushionLines[i][4] - cushionLines[i][2])
					+ FixedMath.multiply(cushionLines[i][5] - cushionLines[i][3], cushionLines[i][5] - cushionLines[i][3]));
			cushionLines[i][7] = FixedMath.divide(cushionLines[i][4] - cushionLines[i][2], cushionLines[i][6]);
			cushionLines[i][8] = FixedMath.divide(cushionLines[i][5] - cushionLines[i][3], cushionLines[i][6]);
			cushionLines[i][9] = -cushionLines[i][8];
			cushionLines[i][10] = cushionLines[i][7];
		}
		// Cushion screen rows need only type, colour and two projected points.
		cushionScreen = new int[cushionLines.length][6];
		for (int i = 0; i < cushionScreen.length; i++) {
			cushionScreen[i][0] = cushionLines[i][0];
			cushionScreen[i][1] = cushionLines[i][1];
		}
		// Reads /lang in a fixed layout. A skipped byte, then a counted list of UTF strings for
		// langStrings. Then two bytes, one unsigned byte and one string are skipped, and a counted
		// list for extraStrings follows. Then two skipped strings, a counted list of sprite paths,
		// and a counted list of (type byte, text) message pairs.
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/lang"));
			stream.readByte();
			langStrings = new String[stream.readUnsignedByte()];
			for (int i = 0; i < langStrings.length; i++)
				langStrings[i] = stream.readUTF();

			stream.readByte();
			stream.readByte();
			stream.readUnsignedByte();
			stream.readUTF();
			extraStrings = new String[stream.readUnsignedByte()];
			for (int i = 0; i < extraStrings.length; i++) {
				extraStrings[i] = stream.readUTF();
				System.out.println("ds[]->" + extraStrings[i]);
			}

			stream.readUTF();
			stream.readUTF();
			String spritePaths[] = new String[stream.readUnsignedByte()];
			for (int i = 0; i < spritePaths.length; i++)
				spritePaths[i] = stream.readUTF();

			messageTypes = new byte[stream.readUnsignedByte()];
			messageTexts = new String[messageTypes.length];
			for (int i = 0; i < messageTypes.length; i++) {
				messageTypes[i] = stream.readByte();
				messageTexts[i] = stream.readUTF();
			}

			stream.close();
		} catch (IOException exception) {
			exception.printStackTrace();
			return;
		}
	}

	/**
	 * Returns null instead of throwing when the image cannot be created, so callers receive null
	 * for a missing resource.
	 */
	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception exception) {
			System.out.println("Error in Create Image" + path + " " + exception.toString());
		}
		return null;
	}

	/**
	 * Puts mode at -1 so run() racks a fresh game, and makes player 0 current. Before the canvas
	 * has first been shown, it only shows the canvas and leaves the thread start to showNotify;
	 * after that it starts gameThread itself.
	 */
	public final void startGame(Gauge gauge) {
		if (networked) {
			// The connection must be set before play starts, because shots and turn changes are
			// sent through it.
			connection = controller.session.client;
		}
		System.out.println("start game");

		mode = POOL_GAME_STATE_INITIALIZE;
		running = true;
		exitRequested = false;
		currentPlayer = 0;
		if (!started) {
			controller.host.display.setCurrent(this);
			return;
		}
		(gameThread = new Thread(this)).start();
		controller.host.display.setCurrent(this);
	}

	/**
	 * Starts run() on a thread that is not stored in gameThread. That thread performs run()'s
	 * setup for the current mode, but its loop condition fails at once.
	 */
	public final void launchThread() {
		new Thread(this).start();
	}

	/**
	 * Consumes a pending turn message once: requestServed is false while one waits and is set true
	 * here. After a foul it becomes the local player's turn with two shots. Otherwise the local
	 * player gets one shot, or the opponent gets the shot count they sent.
	 */
	public final void applyRemoteTurn() {
		if (!connection.requestServed) {
			currentPlayer = connection.turnPlayer;
			if (connection.turnFoul == 1) {
				if (currentPlayer == myPlayerIndex) {
					mode = POOL_GAME_STATE_PLAYER_AND_COMPUTER;
					players[currentPlayer][2] = 2;
					players[currentPlayer == 0 ? 1 : 0][2] = 0;
				}
			} else {
				if (currentPlayer == myPlayerIndex) {
					mode = POOL_GAME_STATE_PLAYER_AND_COMPUTER;
					players[currentPlayer][2] = 1;
					players[currentPlayer == 0 ? 1 : 0][2] = 0;
				} else {
					mode = POOL_GAME_STATE_PLAYER_AND_COMPUTER;
					players[currentPlayer][2] = connection.turnShots;
					players[myPlayerIndex][2] = 0;
				}
			}
			connection.requestServed = true;
		}
	}

	/**
	 * Wraps the text to the screen width and sets messageTimer to 0, which starts the 30-step
	 * display. The first line is drawn at y = centerX, which is 120.
	 */
	private void showMessage(String text, byte type) {
		messageFont = getMessageFont(type);
		messageLines = wrapText(text, messageFont);
		messageY = centerX;
		messageTimer = 0;
	}

	/**
	 * Clamps the new scale, and hitting either limit also stops any zoom animation. Example: at
	 * minScale 1.605, a zoomDelta of -0.1 gives 1.505, which clamps back to 1.605 and zeroes
	 * zoomDelta.
	 */
	private void setScale(int newScale) {
		scale = newScale;
		if (scale < minScale) {
			scale = minScale;
			zoomDelta = 0;
		} else if (scale > maxScale) {
			scale = maxScale;
			zoomDelta = 0;
		}
		redrawTable = true;
		transformScene();
		updateCueLine();
	}

	/**
	 * Reprojects the table shapes and cushions. Nothing else projects them, so any scale or
	 * rotation change has to come through here.
	 */
	private void transformScene() {
		System.out.println("in transfrom scene");
		for (int i = 0; i < tableObjects.length; i++)
			projectObject(tableObjects[i], tableObjectsScreen[i]);

		for (int i = 0; i < cushionLines.length; i++)
			projectObject(cushionLines[i], cushionScreen[i]);

	}

	/**
	 * Reprojects the aiming line. It has to run after any change to cueLines or to scale or
	 * rotation.
	 */
	private void updateCueLine() {
		for (int i = 0; i < cueLines.length; i++)
			projectObject(cueLines[i], cueScreen[i]);

	}

	/**
	 * Maps one world shape to screen pixels. Positions go through projectX/projectY and >> 16
	 * drops the fixed-point fraction. Sizes are only scaled, because a width does not change under
	 * a quarter turn. Arc start angles turn back 90 degrees per rotation step.
	 */
	private void projectObject(int XYZ[], int XY[]) {
		if (XYZ[0] != 5 && XYZ[0] != 6) {
			XY[2] = projectX(XYZ[2], XYZ[3]) >> 16;
			XY[3] = projectY(XYZ[2], XYZ[3]) >> 16;
			XY[4] = projectX(XYZ[4], XYZ[5]) >> 16;
			XY[5] = projectY(XYZ[4], XYZ[5]) >> 16;
			if (XYZ[0] == 3 || XYZ[0] == 4) {
				XY[6] = FixedMath.multiply(XYZ[6], scale) >> 16;
				XY[7] = FixedMath.multiply(XYZ[7], scale) >> 16;
			}
		} else {
			XY[2] = projectX(XYZ[2], XYZ[3]) >> 16;
			XY[3] = projectY(XYZ[2], XYZ[3]) >> 16;
			XY[4] = FixedMath.multiply(XYZ[4], scale) >> 16;
			XY[5] = FixedMath.multiply(XYZ[5], scale) >> 16;
			XY[6] = XYZ[6] - rotation * 90;
			XY[7] = XYZ[7];
		}
	}

	/**
	 * Turns the point about the world square's centre by the current quarter turn, then scales;
	 * the result is still fixed point. Example for rotation 3 with half sizes of 100: world (0,
	 * 50) gives x = (50 - 100 + 100) * scale = 50 * scale, and projectY gives (-(0 - 100) + 100) *
	 * scale = 200 * scale.
	 */
	private int projectX(int x, int y) {
		if (rotation == 1)
			return FixedMath.multiply(-(y - halfWorldHeight) + halfWorldWidth, scale);
		if (rotation == 2)
			return FixedMath.multiply(-(x - halfWorldWidth) + halfWorldWidth, scale);
		if (rotation == 3)
			return FixedMath.multiply(y - halfWorldHeight + halfWorldWidth, scale);
		else
			return FixedMath.multiply(x, scale);
	}

	private int projectY(int x, int y) {
		if (rotation == 1)
			return FixedMath.multiply(x - halfWorldWidth + halfWorldHeight, scale);
		if (rotation == 2)
			return FixedMath.multiply(-(y - halfWorldHeight) + halfWorldHeight, scale);
		if (rotation == 3)
			return FixedMath.multiply(-(x - halfWorldWidth) + halfWorldHeight, scale);
		else
			return FixedMath.multiply(y, scale);
	}

	/**
	 * Steps rotation down one quarter, wrapping 0 to 3. It maps the camera from the start of the
	 * step through the matching quarter-turn formula, then reprojects the table and cue line.
	 */
	private void rotateLeft() {
		rotation--;
		if (rotation < 0)
			rotation = 3;
		cameraX = prevCameraY - halfWorldHeight + halfWorldWidth;
		cameraY = -(prevCameraX - halfWorldWidth) + halfWorldHeight;
		redrawTable = true;
		transformScene();
		updateCueLine();
	}

	/**
	 * Steps rotation up one quarter, wrapping 3 to 0, and maps the camera through the opposite
	 * formula.
	 */
	private void rotateRight() {
		rotation++;
		if (rotation > 3)
			rotation = 0;
		cameraX = -(prevCameraY - halfWorldHeight) + halfWorldWidth;
		cameraY = prevCameraX - halfWorldWidth + halfWorldHeight;
		redrawTable = true;
		transformScene();
		updateCueLine();
	}

	/**
	 * The body runs only before the first show. It clears held keys and starts gameThread unless a
	 * live thread is already there. started is then set, so later shows change nothing and
	 * startGame starts threads itself.
	 */
	public final void showNotify() {
		if (!started) {
			System.out.println("in shownotify");
			if (!paused) {
				gameThread = null;
				System.out.println("instance 0");
			}
			for (int i = 0; i < keysDown.length; i++)
				keysDown[i] = false;

			if (gameThread != null && (running || paused || gameThread.isAlive())) {
				if (gameThread.isAlive()) {
					System.out.println("instance alive");
					running = true;
				}
			} else {
				System.out.println("instance");
				gameThread = new Thread(this);
				running = true;
				gameThread.start();
			}
		}
		started = true;
	}

	/**
	 * Leaving the canvas sends the display back to the controller with screen 4 and a reset menu,
	 * and clears running, which ends the game loop at its next check.
	 */
	public final void hideNotify() {
		controller.menu.reset(0);
		controller.nextScreen = 4;
		controller.screenChanged = true;
		controller.host.display.setCurrent(controller);

		running = false;
	}

	// Picks a computer shot as { cueAngle, strength }; angles are fixed point, 205887 is PI and 411774 is 2*PI.
	private int[] computeAiShot() {
		// Candidates are {ball slot, pocket index, angle, strength}. The first pass keeps ball and
		// pocket pairs with a clear path. The second turns each into a cue-ball shot and drops
		// those that cannot be made. Then come the fallbacks: aim straight at an own ball, or at a
		// random one.
		Vector candidates = new Vector(15);
		// A ball qualifies if it is in the shooter's group, or, while the group is still 3, if it
		// is any ball other than the black.
		for (int i = 1; i < balls.length; i++)
			if (balls[i] != null && (balls[i][1] == players[currentPlayer][1] || (players[currentPlayer][1] == 3 && balls[i][1] != 0)))
				for (int j = 0; j < pocketTargets.length; j++) {
					// The ball's step fields are borrowed to hold the whole path to the pocket
					// centre. collideBalls and collideCushion, called with resolve false, then
					// test that path without moving anything, and the fields are zeroed again
					// afterwards.
					balls[i][10] = pocketTargets[j][2] - balls[i][2];
					balls[i][11] = pocketTargets[j][3] - balls[i][3];
					boolean blocked = false;
					for (int k = 0; k < balls.length; k++)
						if (balls[k] != null && i != k && collideBalls(balls[i], balls[k], false, false)) {
							blocked = true;
							k = balls.length;
						}

					boolean hitsCushion = false;
					// Cushions are checked only when the path would carry the ball past the cloth
					// rectangle.
					if (balls[i][2] - ballRadius + balls[i][10] < offsetX + pocketMarginX
							|| balls[i][2] + ballRadius + balls[i][10] > offsetX + pocketMarginX + innerWidth
							|| balls[i][3] - ballRadius + balls[i][11] < offsetY + pocketMarginY
							|| balls[i][3] + ballRadius + balls[i][11] > offsetY + pocketMarginY + innerHeight)
						for (int l = 0; l < cushionLines.length; l++)
							if (collideCushion(balls[i], cushionLines[l], false, false)) {
								hitsCushion = true;
								l = cushionLines.length;
							}

					if (!blocked && !hitsCushion)
						candidates.addElement(new int[] { i, j, 0, 0 });
					balls[i][10] = 0;
					balls[i][11] = 0;
				}

		// Rejected candidates are removed in place, and i steps back so the next one is not
		// skipped.
		for (int i = 0; i < candidates.size(); i++) {
			int candidate[] = (int[]) candidates.elementAt(i);
			balls[candidate[0]][8] = pocketTargets[candidate[1]][2] - balls[candidate[0]][2];
			balls[candidate[0]][9] = pocketTargets[candidate[1]][3] - balls[candidate[0]][3];
			int targetDist = FixedMath.sqrt(FixedMath.multiply(balls[candidate[0]][8], balls[candidate[0]][8])
					+ FixedMath.multiply(balls[candidate[0]][9], balls[candidate[0]][9]));
			// Ghost-ball point: one diameter behind the object ball on the line from the pocket. A
			// cue ball centred there sends the object ball along that line; balls[0][10..11]
			// becomes the vector from the cue ball to that point.
			balls[0][10] = balls[candidate[0]][2] - FixedMath.multiply(FixedMath.divide(balls[candidate[0]][8], targetDist), ballDiameter) - balls[0][2];
			balls[0][11] = balls[candidate[0]][3] - FixedMath.multiply(FixedMath.divide(balls[candidate[0]][9], targetDist), ballDiameter) - balls[0][3];
			int cueDist = FixedMath.sqrt(FixedMath.multiply(balls[0][10], balls[0][10]) + FixedMath.multiply(balls[0][11], balls[0][11]));
			// The cosine between the ball-to-pocket and cue-to-contact directions must be
			// positive, which rules out cuts of 90 degrees or more.
			if (FixedMath.divide(FixedMath.multiply(balls[candidate[0]][8], balls[0][10]) + FixedMath.multiply(balls[candidate[0]][9], balls[0][11]),
					FixedMath.multiply(targetDist, cueDist)) > 0) {
				boolean blocked = false;
				for (int j = 1; j < balls.length; j++)
					if (balls[j] != null && candidate[0] != j && collideBalls(balls[0], balls[j], false, false)) {
						blocked = true;
						j = balls.length;
					}
				if (!blocked) {
					// arcCos gives 0 to PI. When the y part is negative the angle becomes 2*PI -
					// angle, which covers the full circle.
					candidate[2] = FixedMath.arcCos(FixedMath.divide(balls[0][10], cueDist));
					if (balls[0][11] < 0)
						candidate[2] = 411774 - candidate[2];
					// Speed the object ball needs, scaled by shotLevels. From v² = s² + 2·a·d,
					// with stop speed s = dragStep / 15 and deceleration a = oneUnit / 15,
					// multiplying by 15² gives dragStep² + 2 · oneUnit · d · 15; 131072 is 2 in
					// fixed point.
					int targetSpeed = FixedMath.sqrt(FixedMath.multiply(dragStep, dragStep)
							+ FixedMath.multiply(131072, FixedMath.multiply(oneUnit, targetDist * shotLevels)));
					// Contact distance is the average of the two widths, one diameter for two
					// balls. normal is the unit vector from the object ball to the ghost-ball
					// point.
					int contactDist = (balls[0][4] + balls[candidate[0]][4]) / 2;
					int normal[] = { FixedMath.divide(balls[0][2] + balls[0][10] - balls[candidate[0]][2], contactDist),
							FixedMath.divide(balls[0][3] + balls[0][11] - balls[candidate[0]][3], contactDist) };
					// transfer is the cosine between the cue ball's path and that normal, the
					// share of cue speed passed on to the object ball.
					int transfer = FixedMath.multiply(FixedMath.divide(balls[0][10], cueDist), normal[0])
							+ FixedMath.multiply(FixedMath.divide(balls[0][11], cueDist), normal[1]);
					int power;
					// Cue speed needed is targetSpeed / transfer, combined with the cue ball's own
					// travel by the same v² formula. Dividing by tableWidth turns it into a
					// fraction of full power, because a strike of strength n gives speed
					// tableWidth · n / 225. Only fractions in [0, 1) are kept.
					if ((power = FixedMath.divide(
							FixedMath.sqrt(FixedMath.multiply(FixedMath.divide(targetSpeed, transfer), FixedMath.divide(targetSpeed, transfer))
									+ FixedMath.multiply(0x20000, FixedMath.multiply(oneUnit, cueDist * shotLevels))), tableWidth)) < maxShotPower && power >= 0) {
						// Strength is floor(fraction · 15) + 1, so it runs 1 to 15. Example: a
						// fraction of 0.4 gives 6 + 1 = 7.
						candidate[3] = (power * shotLevels >> 16) + 1;
					} else {
						candidates.removeElementAt(i);
						i--;
					}
				} else {
					candidates.removeElementAt(i);
					i--;
				}
			} else {
				candidates.removeElementAt(i);
				i--;
			}
			balls[candidate[0]][8] = 0;
			balls[candidate[0]][9] = 0;
			balls[0][10] = 0;
			balls[0][11] = 0;
		}

		// When no pot survives, the computer aims straight at each unblocked own ball. Power comes
		// from the distance plus a random extra of up to half power, capped at full power.
		if (candidates.size() == 0) {
			for (int i = 1; i < balls.length; i++)
				if (balls[i] != null && (balls[i][1] == players[currentPlayer][1] || (players[currentPlayer][1] == 3 && balls[i][1] != 0))) {
					balls[0][10] = balls[i][2] - balls[0][2];
					balls[0][11] = balls[i][3] - balls[0][3];
					boolean blocked = false;
					for (int j = 0; j < balls.length; j++)
						if (balls[j] != null && i != j && collideBalls(balls[0], balls[j], false, false)) {
							blocked = true;
							j = balls.length;
						}

					if (!blocked) {
						int distance = FixedMath
								.sqrt(FixedMath.multiply(balls[0][10], balls[0][10]) + FixedMath.multiply(balls[0][11], balls[0][11]));
						int angle = FixedMath.arcCos(FixedMath.divide(balls[0][10], distance));
						if (balls[0][11] < 0)
							angle = 411774 - angle;
						int power;
						if ((power = FixedMath
								.divide(
										FixedMath.sqrt(FixedMath.multiply(dragStep, dragStep)
												+ FixedMath.multiply(131072, FixedMath.multiply(oneUnit, distance * shotLevels))), tableWidth)
								+ GameBaseCanvas.randomInt(maxShotPower / 2)) > maxShotPower)
							power = maxShotPower;
						candidates.addElement(new int[] { i, 0, angle, (power * shotLevels >> 16) + 1 });
					}
					balls[0][10] = 0;
					balls[0][11] = 0;
				}

			// Still no candidate: a random own ball is aimed at whatever lies in the way. The loop
			// draws again until the random slot holds a qualifying ball.
			if (candidates.size() == 0) {
				int target;
				do
					target = GameBaseCanvas.randomInt(balls.length - 1) + 1;
				while (balls[target] == null || (players[currentPlayer][1] != 3 && balls[target][1] != players[currentPlayer][1])
						|| (players[currentPlayer][1] == 3 && balls[target][1] == 0));
				balls[0][8] = balls[target][2] - balls[0][2];
				balls[0][9] = balls[target][3] - balls[0][3];
				int distance = FixedMath.sqrt(FixedMath.multiply(balls[0][8], balls[0][8]) + FixedMath.multiply(balls[0][9], balls[0][9]));
				int angle = FixedMath.arcCos(FixedMath.divide(balls[0][8], distance));
				if (balls[0][9] < 0)
					angle = 411774 - angle;
				int power;
				if ((power = FixedMath
						.divide(
								FixedMath.sqrt(FixedMath.multiply(dragStep, dragStep)
										+ FixedMath.multiply(131072, FixedMath.multiply(oneUnit, distance * shotLevels))), tableWidth)
						+ GameBaseCanvas.randomInt(maxShotPower / 2)) > maxShotPower)
					power = maxShotPower;
				balls[0][8] = 0;
				balls[0][9] = 0;
				return new int[] { angle, (power * shotLevels >> 16) + 1 };
			}
			// One surviving candidate is picked at random; each is equally likely.
			int chosen[] = (int[]) candidates.elementAt(GameBaseCanvas.randomInt(candidates.size()));
			return new int[] { chosen[2], chosen[3] };
		}
		int chosen[] = (int[]) candidates.elementAt(GameBaseCanvas.randomInt(candidates.size()));
		return new int[] { chosen[2], chosen[3] };
	}

	/**
	 * Draws the cue sprite anchored at the cue ball's screen point. The quadrant of the angle
	 * chooses one of four sprite sheets, and within a sheet a 10-degree band chooses a strip, each
	 * strip with its own clip rectangle and anchor offset.
	 */
	private void drawCueStick(Graphics g, int bx, int by) {
		int quadrant;
		// Integer degrees from fixed-point radians, truncated. Example: 0.82 radians gives 46
		// degrees, which is quadrant 1, band 4.
		int cangle = (cueAngle * 180) / FixedMath.PI;
		if (cangle >= 0 && cangle <= 90) {
			quadrant = 1;
			if (cueSprite == null) {
				cueSprite = loadImage("/cuestick_1.png");
			}
		} else if (cangle > 90 && cangle <= 180) {
			quadrant = 2;
			if (cueSprite == null) {
				cueSprite = loadImage("/cuestick_4.png");
			}
		} else if (cangle > 180 && cangle <= 270) {
			quadrant = 3;
			if (cueSprite == null) {
				cueSprite = loadImage("/cuestick_3.png");
			}
		} else {
			quadrant = 4;
			if (cueSprite == null) {
				cueSprite = loadImage("/cuestick_2.png");
			}
		}

		switch (quadrant) {
		case 1:
			System.out.println("cangle : quadrant ==> " + (cangle) + " : " + quadrant);

			// Band 0 splits again at 2 degrees: the first 2 degrees use a 5-pixel strip and the
			// rest use the 34-pixel strip of band 1.
			switch (cangle / 10) {
			case 0:
				if (cangle > 2) {
					drawSpriteClip(g, bx - 30, by, cueSprite, 5, 0, 34, 148);
				} else
					drawSpriteClip(g, bx - 2, by, cueSprite, 0, 0, 5, 148);
				break;

			case 1:
				drawSpriteClip(g, bx - 30, by, cueSprite, 5, 0, 34, 148);
				break;

			case 2:
				drawSpriteClip(g, bx - 63, by - 9, cueSprite, 40, 0, 63, 148);
				break;

			case 3:
				drawSpriteClip(g, bx - 88, by - 20, cueSprite, 102, 0, 88, 148);
				break;

			case 4:
				drawSpriteClip(g, bx - 108, by - 35, cueSprite, 190, 0, 106, 148);
				break;

			case 5:
				drawSpriteClip(g, bx - 128, by - 54, cueSprite, 296, 0, 123, 148);
				break;

			case 6:
				drawSpriteClip(g, bx - 135, by - 79, cueSprite, 419, 0, 136, 148);
				break;

			case 7:
				System.out.println("in case 7");
				drawSpriteClip(g, bx - 146, by - 104, cueSprite, 555, 0, 144, 148);
				break;

			case 8:
			case 9:
				System.out.println("in case 8");
				drawSpriteClip(g, bx - 151, by - 145, cueSprite, 699, 0, 148, 148);
				break;

			}
			break;

		case 2:
			// Quadrants 2 to 4 measure from the nearest horizontal (180 - a, a - 180, 360 - a), so
			// each sheet uses the same band layout.
			int cangle2 = 180 - cangle;
			switch (cangle2 / 10) {
			case 0:
				if (cangle2 > 2) {
					drawSpriteClip(g, bx - 32, by - 148, cueSprite, 5, 0, 34, 148);
				} else
					drawSpriteClip(g, bx, by - 148, cueSprite, 0, 0, 5, 148);
				break;

			case 1:
				drawSpriteClip(g, bx - 32, by - 148, cueSprite, 5, 0, 34, 148);
				break;

			case 2:
				drawSpriteClip(g, bx - 63, by - 148 + 10, cueSprite, 39, 0, 63, 148);
				break;

			case 3:
				drawSpriteClip(g, bx - 86, by - 148 + 22, cueSprite, 100, 0, 88, 148);
				break;

			case 4:
				drawSpriteClip(g, bx - 110, by - 148 + 38, cueSprite, 190, 0, 106, 148);
				break;

			case 5:
				drawSpriteClip(g, bx - 124, by - 148 + 56, cueSprite, 296, 0, 123, 148);
				break;

			case 6:
				drawSpriteClip(g, bx - 137, by - 148 + 78, cueSprite, 419, 0, 136, 148);
				break;

			case 7:
				drawSpriteClip(g, bx - 146, by - 148 + 103, cueSprite, 555, 0, 143, 148);
				break;

			case 8:
			case 9:
				// In these bands a different sheet is loaded before drawing, in place of the one
				// chosen above.
				cueSprite = loadImage("/cuestick_1.png");
				drawSpriteClip(g, bx - 151, by - 145, cueSprite, 699, 0, 148, 148);
				break;

			}
			break;

		case 3:
			int cangle3 = cangle - 180;
			switch (cangle3 / 10) {
			case 0:
				cueSprite = loadImage("/cuestick_4.png");
				drawSpriteClip(g, bx, by - 148, cueSprite, 0, 0, 5, 148);
				break;

			case 1:
				drawSpriteClip(g, bx, by - 148, cueSprite, 0, 0, 34, 148);
				break;

			case 2:
				drawSpriteClip(g, bx, by - 148 + 10, cueSprite, 34, 0, 64, 148);
				break;
			case 3:
				drawSpriteClip(g, bx, by - 148 + 23, cueSprite, 98, 0, 87, 148);
				break;
			case 4:
				drawSpriteClip(g, bx, by - 148 + 38, cueSprite, 185, 0, 106, 148);
				break;

			case 5:
				drawSpriteClip(g, bx, by - 148 + 59, cueSprite, 291, 0, 123, 148);
				break;
			case 6:
				drawSpriteClip(g, bx, by - 148 + 80, cueSprite, 415, 0, 135, 148);
				break;
			case 7:
				drawSpriteClip(g, bx, by - 148 + 106, cueSprite, 550, 0, 144, 148);
				break;
			case 8:
			case 9:
				drawSpriteClip(g, bx, by - 2, cueSprite, 695, 0, 148, 148);
				break;

			}
			break;

		case 4:
			int cangle4 = 360 - cangle;
			switch (cangle4 / 10) {
			case 0:
				cueSprite = loadImage("/cuestick_1.png");
				drawSpriteClip(g, bx, by, cueSprite, 0, 0, 5, 148);
				break;

			case 1:
				drawSpriteClip(g, bx, by, cueSprite, 0, 0, 34, 148);
				break;

			case 2:
				drawSpriteClip(g, bx, by - 9, cueSprite, 34, 0, 64, 148);
				break;

			case 3:
				drawSpriteClip(g, bx, by - 20, cueSprite, 97, 0, 88, 148);
				break;

			case 4:
				drawSpriteClip(g, bx, by - 37, cueSprite, 186, 0, 106, 148);
				break;

			case 5:
				drawSpriteClip(g, bx, by - 59, cueSprite, 290, 0, 124, 148);
				break;

			case 6:
				drawSpriteClip(g, bx, by - 79, cueSprite, 415, 0, 135, 148);
				break;

			case 7:
				drawSpriteClip(g, bx, by - 106, cueSprite, 555, 0, 143, 148);
				break;

			case 8:
			case 9:
				cueSprite = loadImage("/cuestick_3.png");
				drawSpriteClip(g, bx, by, cueSprite, 718, 0, 151, 148);
				break;

			}
			break;

		}
		// Cleared so that the next call loads the sheet for its own quadrant.
		cueSprite = null;
	}

	// With a null Graphics this advances the game state; otherwise it draws the frame.
	private synchronized void updateAndRender(Graphics g) {

		if (g == null) {
			try {

				int prevAngle;
				// The camera is saved before input: rotation turns around this point, and a change
				// from it triggers a table redraw.
				prevCameraX = cameraX;
				prevCameraY = cameraY;
				// Ball in hand: each held direction key moves the cue ball one whole diameter per
				// step, along the world axis and sign that ballInHandMoves gives for the current
				// rotation.
				if (mode == POOL_GAME_STATE_BALL_IN_HAND) {
					if (keysDown[0])
						balls[0][ballInHandMoves[0][rotation * 2]] += ballInHandMoves[0][rotation * 2 + 1] * ballDiameter;
					if (keysDown[1])
						balls[0][ballInHandMoves[1][rotation * 2]] += ballInHandMoves[1][rotation * 2 + 1] * ballDiameter;
					if (keysDown[2])
						balls[0][ballInHandMoves[2][rotation * 2]] += ballInHandMoves[2][rotation * 2 + 1] * ballDiameter;
					if (keysDown[3])
						balls[0][ballInHandMoves[3][rotation * 2]] += ballInHandMoves[3][rotation * 2 + 1] * ballDiameter;
					// Placement stays on the cloth left of the line at lineX: x from 18 to 48.4
					// plus offsetX, and y within the cloth less one radius at each side.
					if (balls[0][2] < offsetX + pocketMarginX + ballRadius)
						balls[0][2] = offsetX + pocketMarginX + ballRadius;
					else if (balls[0][2] > offsetX + lineX)
						balls[0][2] = offsetX + lineX;
					if (balls[0][3] < offsetY + pocketMarginY + ballRadius)
						balls[0][3] = offsetY + pocketMarginY + ballRadius;
					else if (balls[0][3] > (offsetY + pocketMarginY + innerHeight) - ballRadius)
						balls[0][3] = (offsetY + pocketMarginY + innerHeight) - ballRadius;
					// The camera follows the placed ball. Dividing its projected point by scale
					// gives the unscaled units cameraX uses.
					cameraX = FixedMath.divide(projectX(balls[0][2], balls[0][3]), scale);
					cameraY = FixedMath.divide(projectY(balls[0][2], balls[0][3]), scale);
					// Fire confirms the placement and returns to mode 1, redrawing the cue line
					// from the new spot at the current angle.
					if (keysDown[4]) {
						mode = POOL_GAME_STATE_PLAYER_AND_COMPUTER;
						System.out.println("mode changed to 1 from 5");
						cueLines[0][2] = balls[0][2];
						cueLines[0][3] = balls[0][3];
						cueLines[0][4] = balls[0][2] + FixedMath.multiply(cueLength, FixedMath.cos(cueAngle));
						cueLines[0][5] = balls[0][3] + FixedMath.multiply(cueLength, FixedMath.sin(cueAngle));
						updateCueLine();
						keysDown[4] = false;
					}
				} else if (mode == POOL_GAME_STATE_SELECTING_COLOR) {
					// Choosing a group: keys 2 and 3 choose group 1 or 2, and fire confirms and
					// gives the opponent the other group.
					if (keysDown[2])
						players[currentPlayer][1] = 1;
					else if (keysDown[3])
						players[currentPlayer][1] = 2;
					if (keysDown[4]) {
						System.out.println("keysPressed[4] mode changed to 1");
						mode = POOL_GAME_STATE_PLAYER_AND_COMPUTER;
						int opponent = currentPlayer + 1;
						if (opponent == players.length)
							opponent = 0;
						if (players[currentPlayer][1] == 2)
							players[opponent][1] = 1;
						else if (players[currentPlayer][1] == 1)
							players[opponent][1] = 2;
						keysDown[4] = false;
						redrawStatus = true;
					}
				} else {
					// In other modes the direction keys pan the camera by one diameter per step.
					if (keysDown[0])
						cameraY -= ballDiameter;
					if (keysDown[1])
						cameraY += ballDiameter;
					if (keysDown[2])
						cameraX -= ballDiameter;
					if (keysDown[3])
						cameraX += ballDiameter;
				}
				// Rotation keys act once per press, because their flags are cleared here.
				if (keysDown[7]) {
					System.out.println("rotate left called");
					rotateLeft();
					keysDown[7] = false;
				}
				if (keysDown[8]) {
					System.out.println("rotate right called");
					rotateRight();
					keysDown[8] = false;
				}
				// Zoom keys change scale by zoomStep for as long as they are held; setScale clamps
				// the result.
				if (keysDown[9]) {
					scale += zoomStep;
					setScale(scale);
				} else if (keysDown[10]) {
					scale -= zoomStep;
					setScale(scale);
				}
				if (zoomDelta != 0)
					setScale(scale + zoomDelta);
				// Mode 1: the cue turns by keys or moves toward the computer's chosen angle, and
				// fire (or reaching that angle) starts the power bar.
				if (mode == POOL_GAME_STATE_PLAYER_AND_COMPUTER) {
					prevAngle = cueAngle;

					// With no computer plan, keys aim. Offline, any player may aim; online, only
					// while the current player is the local one.
					if (aiShot == null) {

						if (networked != true) {

							if (keysDown[5]) {
								aimHoldCount++;
								cueAngle -= (aimHoldCount / 7 + 1) * 571;
								System.out.println(FixedMath.format(cueAngle) + " >>" + (cueAngle * 180) / FixedMath.PI);

							} else if (keysDown[6]) {
								aimHoldCount++;
								cueAngle += (aimHoldCount / 7 + 1) * 571;
								System.out.println(FixedMath.format(cueAngle) + " >>" + (cueAngle * 180) / FixedMath.PI);

							} else {
								aimHoldCount = 0;
							}

							// Fire locks the aim and starts the power bar at 0, rising.
							if (keysDown[4]) {
								System.out.println("hit count " + hitCount);

								mode = POOL_GAME_STATE_AIMING;
								shotStrength = 0;
								strengthDir = 1;
								keysDown[4] = false;
								showCueStick = true;

							}
						} else {
							if (players[currentPlayer][0] == myPlayerIndex) {
								if (keysDown[5]) {
									aimHoldCount++;
									cueAngle -= (aimHoldCount / 7 + 1) * 571;
								} else if (keysDown[6]) {
									aimHoldCount++;
									cueAngle += (aimHoldCount / 7 + 1) * 571;
								} else {
									aimHoldCount = 0;
								}

								if (keysDown[4]) {
									mode = POOL_GAME_STATE_AIMING;
									shotStrength = 0;
									strengthDir = 1;
									showCueStick = true;
									keysDown[4] = false;
								}
							}
						}
					} else {
						// turn the cue step by step towards the computer's chosen angle
						if (cueAngle > aiShot[0]) {
							aimHoldCount++;
							int step = (aimHoldCount / 7 + 1) * 571;
							// Takes the short way round: if the target lies less than PI below,
							// step down; otherwise step up, and the wrap to [0, 2*PI) carries the
							// angle across zero.
							if (cueAngle - aiShot[0] < FixedMath.PI)
								step = -step;
							// Snaps to the target once the gap is smaller than one step, so the
							// angles end up exactly equal and the final branch can start the power
							// bar.
							if (Math.abs((cueAngle + 411774) - (aiShot[0] + 411774)) < Math.abs(step)) {
								cueAngle = aiShot[0];
							} else
								cueAngle += step;
						} else if (cueAngle < aiShot[0]) {
							aimHoldCount++;
							int step = (aimHoldCount / 7 + 1) * 571;
							if (aiShot[0] - cueAngle > FixedMath.PI)
								step = -(aimHoldCount / 7 + 1) * 571;
							if (Math.abs((cueAngle + 411774) - (aiShot[0] + 411774)) < Math.abs(step)) {
								cueAngle = aiShot[0];
							} else
								cueAngle += step;

						} else {
							// Aim reached: the computer's power bar starts, and the shot fires
							// when shotStrength equals aiShot[1].
							aimHoldCount = 0;
							mode = POOL_GAME_STATE_AIMING;
							shotStrength = 0;
							strengthDir = 1;
							showCueStick = true;
						}
					}

					// Keeps cueAngle in [0, 411774) after any turn.
					if (cueAngle < 0)
						cueAngle += 411774;
					if (cueAngle >= 411774)
						cueAngle -= 411774;
					// The end of the cue line moves only when the angle changed; it is set
					// cueLength away along cueAngle.
					if (cueAngle != prevAngle) {
						cueLines[0][4] = balls[0][2] + FixedMath.multiply(cueLength, FixedMath.cos(cueAngle));
						cueLines[0][5] = balls[0][3] + FixedMath.multiply(cueLength, FixedMath.sin(cueAngle));
						updateCueLine();
					}
				} else if (mode == POOL_GAME_STATE_AIMING) {
					// Power runs 0 up to 15 and back, with the direction flipping at either end.
					// Example: rising from 14, the next steps give 15 (flip), then 14, then 13.
					shotStrength += strengthDir;
					if (shotStrength == shotLevels || shotStrength == 0)
						strengthDir = -strengthDir;

					if (aiShot == null) {

						if (networked != true) {
							try {
								if (keysDown[4]) {
									showCueStick = false;
									// Strength is capped at 7 before the shot, whatever the bar
									// shows.
									if (shotStrength >= 8) {
										shotStrength = 7;
									}
									mode = POOL_GAME_STATE_TAKING_SHOT;
									// power = tableWidth · strength / 15, since 983040 is 15 <<
									// 16. Each velocity part is power times cos or sin of
									// cueAngle, divided by 15 again. Example: strength 7 gives
									// power ≈ 93.3 and a speed of about 6.2 units per step.
									int power = FixedMath.multiply(tableWidth, FixedMath.divide(shotStrength << 16, 983040));
									balls[0][8] = FixedMath.multiply(power,
											FixedMath.cos(cueAngle)) / shotLevels;
									balls[0][9] = FixedMath.multiply(power,
											FixedMath.sin(cueAngle)) / shotLevels;
									keysDown[4] = false;
									// Spends one shot, which a clean pot gives back when the balls
									// stop. firstHitColor 3 marks "no contact yet", and zoomDelta
									// starts the zoom out.
									players[currentPlayer][2]--;
									firstHitColor = 3;
									redrawStatus = true;
									if (scale != minScale)
										zoomDelta = -zoomStep;

									if (GameBaseCanvas.soundEnabled) {
										playSound(1, 1);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (players[currentPlayer][0] == myPlayerIndex) {
								try {
									if (keysDown[4]) {
										showCueStick = false;
										if (shotStrength >= 8) {
											shotStrength = 7;
										}
										mode = POOL_GAME_STATE_TAKING_SHOT;
										int power = FixedMath.multiply(tableWidth, FixedMath.divide(shotStrength << 16, 983040));
										balls[0][8] = FixedMath.multiply(power,
												FixedMath.cos(cueAngle)) / shotLevels;
										balls[0][9] = FixedMath.multiply(power,
												FixedMath.sin(cueAngle)) / shotLevels;
										keysDown[4] = false;
										players[currentPlayer][2]--;
										firstHitColor = 3;
										redrawStatus = true;
										if (scale != minScale)
											zoomDelta = -zoomStep;

										if (GameBaseCanvas.soundEnabled) {
											playSound(1, 1);
										}
										System.out
												.println("************** sending data *******************");

										// Sends the shot as "2#vx,vy,mode,angle,strength,firstHit"
										// with raw fixed-point values, tagged with currentPlayer.
										String data = MessageCodec.encode(
												Protocol.GAME,
												"2#" + balls[0][8] + "," + balls[0][9]
														+ "," + mode + ","
														+ cueAngle + ","
														+ shotStrength + ","
														+ firstHitColor,
												currentPlayer);
										connection.send(4, data);

										System.out.println("balls[0][8] "
												+ balls[0][8]);
										System.out.println("balls[0][9] "
												+ balls[0][9]);
										System.out.println("mode " + mode);
										System.out.println("cuueangle " + cueAngle);
										System.out.println("shotStrengthGaugeValue "
												+ shotStrength);
										System.out.println("firstBallHitColor "
												+ firstHitColor);

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

					} else {
						try {
							// The computer fires on the step where the bar equals its planned
							// strength; that strength is then capped at 7 like a player's.
							if (shotStrength == aiShot[1]) {
								showCueStick = false;
								mode = POOL_GAME_STATE_TAKING_SHOT;
								cueAngle = aiShot[0];
								System.out.println("computerMove[1] ++++++++++++++ " + aiShot[1]);
								if (aiShot[1] >= 8) {
									aiShot[1] = 7;
								}
								int power = FixedMath.multiply(tableWidth, FixedMath.divide(aiShot[1] << 16, 983040));
								balls[0][8] = FixedMath.multiply(power, FixedMath.cos(cueAngle)) / shotLevels;
								balls[0][9] = FixedMath.multiply(power, FixedMath.sin(cueAngle)) / shotLevels;
								players[currentPlayer][2]--;
								firstHitColor = 3;
								redrawStatus = true;
								if (scale != minScale)
									zoomDelta = -zoomStep;

								if (GameBaseCanvas.soundEnabled) {
									playSound(1, 1);

								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (mode == POOL_GAME_STATE_TAKING_SHOT) {

					// Friction per step: each moving ball loses oneUnit / 15 of speed along its
					// direction, and any ball slower than dragStep / 15 stops. The new velocity
					// becomes this step's travel in fields 10 and 11.
					turnEnded = false;
					boolean stopped = true;
					for (int i = 0; i < balls.length; i++)
						if (balls[i] != null) {
							int speed;
							if ((speed = FixedMath.sqrt(FixedMath.multiply(balls[i][8], balls[i][8])
									+ FixedMath.multiply(balls[i][9], balls[i][9]))) != 0
									&& speed >= dragStep / 15) {
								stopped = false;
								balls[i][8] = FixedMath.multiply(FixedMath.divide(balls[i][8], speed), speed - oneUnit / 15);
								balls[i][9] = FixedMath.multiply(FixedMath.divide(balls[i][9], speed), speed - oneUnit / 15);
								balls[i][10] = balls[i][8];
								balls[i][11] = balls[i][9];
							} else {
								balls[i][8] = 0;
								balls[i][9] = 0;
							}
						}

					// All balls have stopped, so the shot is judged now; otherwise the branch
					// below moves them.
					if (stopped) {
						try {
							boolean foul = false;
							// Cue ball potted: it is respotted at the start position with ball in
							// hand, the shooter's shots drop to 0, and the shot counts as a foul.
							if (balls[0] == null) {
								balls[0] = new int[] { 6, 3, offsetX + cueBallX, offsetY + cueBallY, ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 };
								mode = POOL_GAME_STATE_BALL_IN_HAND;
								players[currentPlayer][2] = 0;
								foul = true;
								showMessage(messageTexts[6] + " " + formatMessage(messageTexts[9], new String[] { "" + (currentPlayer + 1) }), messageTypes[6]);

								if (GameBaseCanvas.soundEnabled) {
									playSound(3, 1);

								}

								// The black going down on the same shot as the cue ball ends the
								// game.
								for (int i = 0; i < pottedBalls.size(); i++) {
									if (((int[]) pottedBalls.elementAt(i))[1] == 0) {
										showMessage(messageTexts[6] + " " + formatMessage(messageTexts[19], new String[] { "" + (currentPlayer + 1) }), messageTypes[6]);
										gameOver = true;

										if (GameBaseCanvas.soundEnabled) {
											playSound(3, 1);

										}
									}
								}

							} else {
								System.out.println("mode changed to 1 in unified method");
								mode = POOL_GAME_STATE_PLAYER_AND_COMPUTER;
								// Hitting nothing is a foul, and so is first hitting a ball
								// outside the shooter's assigned group.
								if (firstHitColor == 3) {
									foul = true;
									showMessage(messageTexts[6] + " " + formatMessage(messageTexts[17], new String[] { "" + (currentPlayer + 1) }), messageTypes[6]);

									if (GameBaseCanvas.soundEnabled) {
										playSound(3, 1);

									}
								} else if (players[currentPlayer][1] != 3
										&& players[currentPlayer][1] != firstHitColor) {
									foul = true;
									showMessage(
											"Foul!Player" + (currentPlayer + 1) + "hit wrong color ball first", messageTypes[6]);
									System.out.println("foul");
									if (GameBaseCanvas.soundEnabled) {
										playSound(3, 1);

									}
								}
								// Judging pots. The black while own balls remain ends the game.
								// The black with the group cleared (0) ends it with blackPotted
								// set. Any other ball while on the black, or a ball of the
								// opponent's group, is a foul. With groups unassigned, the potted
								// colours are recorded.
								if (pottedBalls.size() > 0) {
									boolean yellowPotted = false;
									boolean redPotted = false;
									for (int i = 0; i < pottedBalls.size(); i++) {
										int potted[];
										if ((potted = (int[]) pottedBalls.elementAt(i))[1] == 0 && players[currentPlayer][1] != 0) {
											showMessage(messageTexts[6] + " " + formatMessage(messageTexts[16], new String[] { "" + (currentPlayer + 1) }), messageTypes[6]);
											gameOver = true;
											if (GameBaseCanvas.soundEnabled) {
												playSound(3, 1);

											}
										} else if (potted[1] == 0 && players[currentPlayer][1] == 0) {
											gameOver = true;
											blackPotted = true;
										} else if (potted[1] != 0 && players[currentPlayer][1] == 0) {
											foul = true;
											showMessage(
													"Foul!Player" + (currentPlayer + 1) + "potted wrong color ball",
													messageTypes[6]);

											if (GameBaseCanvas.soundEnabled) {
											}
										} else if (potted[1] == 2 && players[currentPlayer][1] == 1) {
											foul = true;
											showMessage("Foul!Player" + (currentPlayer + 1) + "potted wrong color ball", messageTypes[6]);
											if (GameBaseCanvas.soundEnabled) {
												playSound(3, 1);

											}
										} else if (potted[1] == 1 && players[currentPlayer][1] == 2) {
											foul = true;
											showMessage("Foul!Player" + (currentPlayer + 1) + "potted wrong color ball", messageTypes[6]);
											if (GameBaseCanvas.soundEnabled) {
												playSound(3, 1);

											}
										} else if (players[currentPlayer][1] == 3) // colours not yet assigned
										{
											if (potted[1] == 1)
												yellowPotted = true;
											else if (potted[1] == 2)
												redPotted = true;
										}
									}

									// blackPotted stands only when the black was the one ball
									// potted; gameOver stays set either way.
									if (blackPotted && pottedBalls.size() > 1)
										blackPotted = !blackPotted;
									if (!gameOver) {
										// A clean shot earns the shot back, so a player keeps
										// shooting while potting.
										if (!foul)
											players[currentPlayer][2]++;
										// The first clean pot assigns groups. One colour gives
										// that group. Both colours open the choice screen with
										// group 1 preselected, unless the opponent's [0] is 1, in
										// which case the group is chosen at random. The opponent
										// gets the other group.
										if (!foul && players[currentPlayer][1] == 3) {
											if (yellowPotted && redPotted) {
												mode = POOL_GAME_STATE_SELECTING_COLOR;
												players[currentPlayer][1] = 1;
											} else if (yellowPotted) {
												players[currentPlayer][1] = 1;
											} else if (redPotted) {
												players[currentPlayer][1] = 2;
											}

											int opponent = currentPlayer + 1;
											if (opponent == players.length)
												opponent = 0;

											if (mode == POOL_GAME_STATE_SELECTING_COLOR && players[opponent][0] == 1) {
												players[currentPlayer][1] = GameBaseCanvas.randomInt(2) + 1;
												mode = POOL_GAME_STATE_PLAYER_AND_COMPUTER;
												System.out.println("mode changed to 1 in if(!flag");
											}

											if (players[currentPlayer][1] == 2)
												players[opponent][1] = 1;
											else if (players[currentPlayer][1] == 1)
												players[opponent][1] = 2;
										}
									}
								}
							}
							// After each shot, any player whose group has no balls left on the
							// table moves to group 0, the black.
							pottedBalls.removeAllElements();
							for (int i = 0; i < players.length; i++)
								if (players[i][1] != 3) {
									boolean colorCleared = true;
									for (int j = 0; j < balls.length; j++)
										if (balls[j] != null && balls[j][1] == players[i][1]) {
											colorCleared = false;
											j = balls.length;
										}

									if (colorCleared)
										players[i][1] = 0;
								}
							if (!gameOver) {
								turnEnded = true;
								// Online, only the side that shot decides the next turn, and the
								// other side takes it from the connection. Running out of shots or
								// a foul passes the turn, and after a foul the next player gets 2
								// shots unless on the black.
								if ((currentPlayer == myPlayerIndex && networked == true) || (networked == false)) {
									if (players[currentPlayer][2] == 0 || foul) {
										currentPlayer++;
										if (currentPlayer == players.length)
											currentPlayer = 0;
										if (!foul || players[currentPlayer][1] == 0)
											players[currentPlayer][2] = 1;
										else
											players[currentPlayer][2] = 2;
										if (networked) {
											int foulValue;
											if (foul)
												foulValue = 1;
											else
												foulValue = 0;
											// Sends the turn change as "1#nextPlayer,foul,shots",
											// where shots is the local player's count.
											String data = MessageCodec.encode(
													Protocol.GAME,
													"1#" + currentPlayer + "," + foulValue
															+ ","
															+ players[myPlayerIndex][2],
													currentPlayer == 0 ? 1 : 0);
											connection.send(4, data);

										}
									}
								} else {

									System.out.println("socketConnect.isRequestServed "
											+ connection.requestServed);

									applyRemoteTurn();
								}

								System.out.println("********************* currentPlayer  ***************** "
										+ currentPlayer);

								// Offline, the computer's shot is planned now. If the computer has
								// ball in hand it is put back to aiming without placing the cue
								// ball.
								if (networked == false) {
									if (players[currentPlayer][0] == 1) {
										aiShot = computeAiShot();
										if (mode == POOL_GAME_STATE_BALL_IN_HAND) {
											mode = POOL_GAME_STATE_PLAYER_AND_COMPUTER;
											System.out.println("mode changed to 1 in mode==4");
										}
									} else {
										System.out.println("computernove null");
										aiShot = null;
									}

								} else {
									System.out.println("MyID ::::::::: " + myPlayerIndex);
									if (players[currentPlayer][0] == myPlayerIndex && mode == POOL_GAME_STATE_BALL_IN_HAND) {
										mode = POOL_GAME_STATE_PLAYER_AND_COMPUTER;
										System.out.println("!!!!!!!! mode changed to 1 in mode==4");
									}
								}
								// The cue line restarts at the cue ball's final or respotted
								// position.
								cueLines[0][2] = balls[0][2];
								cueLines[0][3] = balls[0][3];
								cueLines[0][4] = balls[0][2] + FixedMath.multiply(cueLength, FixedMath.cos(cueAngle));
								cueLines[0][5] = balls[0][3] + FixedMath.multiply(cueLength, FixedMath.sin(cueAngle));
								updateCueLine();
								if (mode != POOL_GAME_STATE_SELECTING_COLOR)
									redrawStatus = true;
							} else if (blackPotted && foul)
								blackPotted = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Sub-step loop. Each pass moves every ball that has travel left, either
						// the whole step or up to the first event. After an event the resolver
						// leaves the rest of the step in fields 10 and 11, so the ball is handled
						// again on the next pass. The loop ends when every step is zero.
						boolean moving = true;
						while (moving) {
							for (int i = 0; i < balls.length; i++)
								if (balls[i] != null && (balls[i][10] != 0 || balls[i][11] != 0)) {
									boolean hitBall = false;
									// Ball contacts are tested first: both balls move to the
									// moment of contact and exchange their velocity along the line
									// of centres.
									for (int k = 0; k < balls.length; k++)
										if (balls[k] != null && i != k
												&& collideBalls(balls[i], balls[k], true, true)) {
											// The first contact of the shot records the struck
											// ball's colour for the foul rules.
											if (firstHitColor == 3)
												firstHitColor = balls[k][1];
											hitBall = true;
											k = balls.length;
										}

									boolean hitCushion = false;
									// Cushions and pockets are tested only when the step reaches
									// past the cloth rectangle, so open-table steps skip the
									// segment and pocket loops.
									if (balls[i][2] - ballRadius + balls[i][10] < offsetX + pocketMarginX
											|| balls[i][2] + ballRadius + balls[i][10] > offsetX + pocketMarginX + innerWidth
											|| balls[i][3] - ballRadius + balls[i][11] < offsetY + pocketMarginY
											|| balls[i][3] + ballRadius + balls[i][11] > offsetY + pocketMarginY + innerHeight)
										for (int l = 0; l < cushionLines.length; l++)
											if (collideCushion(balls[i], cushionLines[l], true, true)) {
												hitCushion = true;
												l = cushionLines.length;
											}

									boolean pocketed = false;
									if (balls[i][2] - ballRadius + balls[i][10] < offsetX + pocketMarginX
											|| balls[i][2] + ballRadius + balls[i][10] > offsetX + pocketMarginX + innerWidth
											|| balls[i][3] - ballRadius + balls[i][11] < offsetY + pocketMarginY
											|| balls[i][3] + ballRadius + balls[i][11] > offsetY + pocketMarginY + innerHeight) {

										try {

											// A pocket hit takes the ball out of balls and keeps
											// its row in pottedBalls for judging.
											for (int p = 0; p < pocketTargets.length; p++)
												if (collideBalls(balls[i], pocketTargets[p], true, false)) {
													pottedBalls.addElement(balls[i]);
													if (GameBaseCanvas.soundEnabled) {
														playSound(2, 1);
													}
													balls[i] = null;
													pocketed = true;
													p = pocketTargets.length;
												}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// After an event the ball keeps its recalculated step for the
									// next pass instead of moving the full step now.
									if (hitCushion || hitBall || pocketed)
										continue;
									balls[i][2] += balls[i][10];
									balls[i][3] += balls[i][11];
									balls[i][10] = 0;
									balls[i][11] = 0;
								}

							moving = false;
							for (int i = 0; i < balls.length; i++)
								if (balls[i] != null && (balls[i][10] != 0 || balls[i][11] != 0))
									moving = true;

						}
					}
				}

				// The camera is clamped so the window, centerX / scale units on either side, stays
				// in the world square. Example: at scale 1.605 the half-width is 120 / 1.605 ≈
				// 74.8, so cameraX stays between 74.8 and 125.2.
				if (cameraX < FixedMath.divide(centerX << 16, scale)) {
					cameraX = FixedMath.divide(centerX << 16, scale);
				} else if (cameraX > worldWidth - FixedMath.divide(centerX << 16, scale)) {
					cameraX = worldWidth - FixedMath.divide(centerX << 16, scale);
				}
				if (cameraY < FixedMath.divide(centerY << 16, scale)) {
					cameraY = FixedMath.divide(centerY << 16, scale);
				} else if (cameraY > worldHeight - FixedMath.divide(centerY << 16, scale)) {
					cameraY = worldHeight - FixedMath.divide(centerY << 16, scale);
				}
				// viewX anchors the camera at screen column 85 and viewY at the vertical centre.
				// Balls are reprojected on every step because they move.
				viewX = 85 - (FixedMath.multiply(cameraX, scale) >> 16);
				viewY = centerY - (FixedMath.multiply(cameraY, scale) >> 16);
				for (int i = 0; i < balls.length; i++) {
					if (balls[i] != null) {
						projectObject(balls[i], ballsScreen[i]);
					}

				}

				// A camera move needs the table redrawn at the new offset.
				if (prevCameraX != cameraX || prevCameraY != cameraY) {
					redrawTable = true;
				}
			} catch (Exception e) {
				System.out.println("exception " + e.getMessage());
			}
			return;
		}
		try {
			// Coin toss screen: white background with the current coin frame centred.
			if (coinTossing) {

				System.out.println("in cointoss");
				if (coinFrames != null && coinFrames[coinFrame] != null) {
					g.setColor(0xFFFFFF);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.drawImage(coinFrames[coinFrame], screenWidth / 2, screenHeight / 2,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			} else {
				// Group icons of the current player, redrawn only after a turn or group change
				// sets redrawStatus.
				if (redrawStatus) {
					statusGraphics.setColor(0, 16, 50);
					statusGraphics.fillRect(0, 0, 96, 50);
					try {
						g.drawImage(playerIcon, 0, 0, Graphics.LEFT | Graphics.TOP);

						statusGraphics.setColor(255, 255, 255);
						statusGraphics.drawString("Player", 0, 0, 0);
						statusGraphics.drawString("" + (currentPlayer + 1), 0, 20, 0);

						if (players[currentPlayer][1] == 3) {
							drawSpriteClip(g, screenWidth - (ballFrameWidth * 3), 40, ballSprites, 0,
									8 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
							drawSpriteClip(g, screenWidth - (ballFrameWidth * 3), 40, ballSprites,
									3 * ballFrameWidth, 0, ballFrameWidth, ballFrameHeight);

						} else if (players[currentPlayer][1] == 2) {
							drawSpriteClip(g, screenWidth - (ballFrameWidth * 3), 40, ballSprites,
									3 * ballFrameWidth, 0, ballFrameWidth, ballFrameHeight);

						} else {
							drawSpriteClip(g, (screenWidth - (ballFrameWidth * 3)), 40,
									ballSprites, 0, 8 * ballFrameWidth, ballFrameWidth,
									ballFrameHeight);

						}
						redrawStatus = false;
					} catch (Exception e) {
						System.out.println("error in updatestatus: " + e.toString());
					}
				}
				// The table image is loaded here if needed, drawn into the back buffer and then
				// released, so between redraws only the back buffer holds the table.
				if (redrawTable) {
					if (tableBackground == null)
						tableBackground = loadImage("/game_bg.png");

					backGraphics.setColor(0, 0, 0);
					backGraphics.fillRect(0, 0, screenWidth, screenHeight);

					backGraphics.drawImage(tableBackground, 0, 0, 0);
					redrawTable = false;
					tableBackground = null;
				}

				try {
					// The back buffer is copied out on every frame; balls, cue and overlays are
					// then drawn directly on top.
					g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);

				} catch (Exception e) {
					System.out.println("draw backbuffer->" + e.toString());
				}

				// each ball sprite row has 5 rolling frames, advanced while the ball moves
				for (int i = 0; i < ballsScreen.length; i++) {

					// A ball's frame advances only when its screen x changed since its last draw,
					// so a resting ball keeps its frame. Colour picks the branch and slot picks
					// the sprite row; each sprite is drawn 5 pixels up and left of the projected
					// centre.
					if (balls[i] != null) {
						try {
							switch (ballsScreen[i][1]) {
							case 0: // black ball
								if (ball0LastX != (ballsScreen[i][2])) {
									ball0Frame++;
								}
								if (ball0Frame > 4) {
									ball0Frame = 0;
								}

								drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball0Frame), 7 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
								ball0LastX = (ballsScreen[i][2]);
								break;

							case 1:
								switch (i) {

								case 1:
									if (ball1LastX != (ballsScreen[i][2])) {
										ball1Frame++;
									}
									if (ball1Frame > 4) {
										ball1Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball1Frame), 8 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball1LastX = (ballsScreen[i][2]);
									break;

								case 2:
									if (ball2LastX != (ballsScreen[i][2])) {
										ball2Frame++;
									}
									if (ball2Frame > 4) {
										ball2Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball2Frame), 9 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball2LastX = (ballsScreen[i][2]);
									break;

								case 6:
									if (ball6LastX != (ballsScreen[i][2])) {
										ball6Frame++;
									}
									if (ball6Frame > 4) {
										ball6Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball6Frame), 10 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball6LastX = (ballsScreen[i][2]);
									break;

								case 7:
									if (ball7LastX != (ballsScreen[i][2])) {
										ball7Frame++;
									}
									if (ball7Frame > 4) {
										ball7Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball7Frame), 11 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball7LastX = (ballsScreen[i][2]);
									break;

								case 9:
									if (ball9LastX != (ballsScreen[i][2])) {
										ball9Frame++;
									}
									if (ball9Frame > 4) {
										ball9Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball9Frame), 12 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball9LastX = (ballsScreen[i][2]);
									break;

								case 13:
									if (ball13LastX != (ballsScreen[i][2])) {
										ball13Frame++;
									}
									if (ball13Frame > 4) {
										ball13Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball13Frame), 13 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball13LastX = (ballsScreen[i][2]);
									break;

								case 15:
									if (ball15LastX != (ballsScreen[i][2])) {
										ball15Frame++;
									}
									if (ball15Frame > 4) {
										ball15Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball15Frame), 14 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball15LastX = (ballsScreen[i][2]);
									break;
								}
								break;

							case 2:
								switch (i) {

								case 3:
									if (ball3LastX != (ballsScreen[i][2])) {
										ball3Frame++;
									}
									if (ball3Frame > 4) {
										ball3Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball3Frame), 0, ballFrameWidth, ballFrameHeight);
									ball3LastX = (ballsScreen[i][2]);
									break;

								case 4:
									if (ball4LastX != (ballsScreen[i][2])) {
										ball4Frame++;
									}
									if (ball4Frame > 4) {
										ball4Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball4Frame), ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball4LastX = (ballsScreen[i][2]);
									break;

								case 8:
									if (ball8LastX != (ballsScreen[i][2])) {
										ball8Frame++;
									}
									if (ball8Frame > 4) {
										ball8Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball8Frame), 2 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball8LastX = (ballsScreen[i][2]);
									break;

								case 10:
									if (ball10LastX != (ballsScreen[i][2])) {
										ball10Frame++;
									}
									if (ball10Frame > 4) {
										ball10Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball10Frame), 3 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball10LastX = (ballsScreen[i][2]);
									break;

								case 11:
									if (ball11LastX != (ballsScreen[i][2])) {
										ball11Frame++;
									}
									if (ball11Frame > 4) {
										ball11Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball11Frame), 4 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball11LastX = (ballsScreen[i][2]);
									break;

								case 12:
									if (ball12LastX != (ballsScreen[i][2])) {
										ball12Frame++;
									}
									if (ball12Frame > 4) {
										ball12Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball12Frame), 5 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball12LastX = (ballsScreen[i][2]);
									break;

								case 14:
									if (ball14LastX != (ballsScreen[i][2])) {
										ball14Frame++;
									}
									if (ball14Frame > 4) {
										ball14Frame = 0;
									}

									drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0 + (ballFrameWidth * ball14Frame), 6 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
									ball14LastX = (ballsScreen[i][2]);
									break;
								}
								break;

							case 3: // cue ball
								drawSpriteClip(g, viewX + ballsScreen[i][2] - 5, viewY + ballsScreen[i][3] - 5, ballSprites, 0, 15 * ballFrameWidth, ballFrameWidth, ballFrameHeight);
								break;
							}

						} catch (Exception e) {
							System.out.println("error in frawing balls->" + e.toString());
						}
					}
				}

				try {
					// The cue line, or the cue stick once showCueStick is set, is hidden during a
					// shot and during ball in hand. Online it is drawn only on the local player's
					// turn.
					if (mode != POOL_GAME_STATE_TAKING_SHOT && mode != POOL_GAME_STATE_BALL_IN_HAND)
						for (int i = 0; i < cueScreen.length; i++) {
							g.setColor(255, 255, 255);
							if (!gameOver) {
								if (networked == false) {
									if (showCueStick == false)
										g.drawLine(viewX + cueScreen[i][2],
												viewY + cueScreen[i][3], viewX + cueScreen[i][4], viewY + cueScreen[i][5]);
									else
										drawCueStick(g, viewX + cueScreen[i][2], viewY + cueScreen[i][3]);
								} else {
									if (currentPlayer == myPlayerIndex) {
										if (showCueStick == false) {
											g.drawLine(viewX + cueScreen[i][2], viewY + cueScreen[i][3], viewX + cueScreen[i][4], viewY + cueScreen[i][5]);
										} else {
											drawCueStick(g, viewX + cueScreen[i][2], viewY + cueScreen[i][3]);
										}
									}
								}
							}
						}

					// Filled from the bottom: the top is at powerBarY + (15 - strength) · 12, and
					// the height runs to the bar's bottom. Example: strength 10 gives a top of 190
					// and a height of 90, and strength 15 fills 150 pixels from 130.
					if (mode == POOL_GAME_STATE_AIMING) {
						g.setColor(251, 99, 55);
						g.fillRect(powerBarX, powerBarY + (shotLevels - shotStrength) * powerBarStep, powerBarWidth, (powerBarY + powerBarHeight) - (powerBarY + (shotLevels - shotStrength) * powerBarStep));
					}

					if (mode == POOL_GAME_STATE_SELECTING_COLOR) {

						// The group choice overlay is drawn only once statusBarHeight is at least
						// 3, because frame index statusBarHeight - 3 must not be negative.
						if (statusBarHeight >= 3) {

							g.setColor(0);
							g.fillRect(centerX - statusBarHeight, centerY
									- statusBarHeight / 2, statusBarHeight * 2,
									statusBarHeight);

							System.out.println("statusBarHeight =======> " + statusBarHeight);

							g.drawImage(pocketFrames[1][statusBarHeight - 3],
									centerX - 20 + (20 - statusBarHeight) / 2, centerY - 10, Graphics.TOP | Graphics.LEFT);

							g.drawImage(pocketFrames[2][statusBarHeight - 3],
									centerX - (20 - statusBarHeight) / 2, centerY - 10, Graphics.TOP | Graphics.LEFT);

							g.drawImage(pocketFrames[2][statusBarHeight - 3],
									centerX - (20 - statusBarHeight) / 2, centerY - 10, Graphics.TOP | Graphics.LEFT);

							g.setColor(127, 127, 255);
							if (players[currentPlayer][1] == 1)
								g.drawRect(centerX - statusBarHeight - 2,
										centerY - statusBarHeight / 2, statusBarHeight - 1,
										statusBarHeight - 1);
							else if (players[currentPlayer][1] == 2)
								g.drawRect(centerX - 2, centerY
										- statusBarHeight / 2, statusBarHeight - 1,
										statusBarHeight - 1);

						}

					}

					drawPlayerPanel(g);

				} catch (Exception e) {
					System.out.println("statusbarimage----" + e.toString());
					e.printStackTrace();
				}

			}
			try {
				// The message overlay stays until run() clears messageLines after 30 steps; while
				// paused, messageTexts[18] is centred vertically.
				if (messageLines != null)
					drawTextLines(g, messageLines, messageFont, messageY);
				if (paused)
					drawTextLines(g, new String[] { messageTexts[18] }, messageFont,
							centerY - messageFont.getHeight() / 2);
				if (showFps) {
					g.setColor(0);
					g.drawString("" + fps,
							0, 0, Graphics.LEFT | Graphics.TOP);

					// Each drawn frame adds fixed-point one, which run() converts to frames per
					// second.
					fpsTickAccum += maxShotPower;
				}
			} catch (Exception e) {
				System.out.println("drawtext->" + e.toString());
				return;
			}

		} catch (Exception e) {
			System.out.println("in catch" + e.toString());
		}
	}

	/**
	 * Loads the shared ball sprites once, and, guarded by backBuffer being null, the status images
	 * and off-screen buffers. It must run before the first draw, because drawing uses backBuffer
	 * and backGraphics.
	 */
	public final void loadImages() {
		if (ballSprites == null) {
			ballSprites = loadImage("/balls.png");
		}

		if (backBuffer == null) {
			pocketFrames = new Image[4][20];
			// Status.bsi is read as one image source, and fixed rectangles 8 or 6 pixels wide and
			// 12 high are cut from it.
			byte result[] = ImageUtil.readAll(getClass()
					.getResourceAsStream("/Status.bsi"));
			playerIcon = ImageUtil.toImage(ImageUtil.crop(result, 0, 0, 8, 12));
			ImageUtil.toImage(ImageUtil.crop(result, 8, 0, 6, 12));
			statusIcons = new Image[3];
			for (int i = 0; i < 3; i++)
				statusIcons[i] = ImageUtil.toImage(ImageUtil
						.crop(result, 14 + 8 * i, 0, 8, 12));

			backBuffer = Image.createImage(screenWidth, screenHeight);

			backGraphics = backBuffer.getGraphics();
			statusBuffer = Image.createImage(60, 47);
			statusGraphics = statusBuffer.getGraphics();

			tableBackground = loadImage("/game_bg.png");
		}
	}

	/**
	 * Thread body: setup for mode -1 or -3, then the loop. The loop continues while running is set
	 * and this thread is still gameThread, so clearing running or replacing gameThread stops it
	 * after the current step.
	 */
	public final void run() {

		if (controller.soundOn) {
			GameBaseCanvas.setSoundOn(true);
		} else {
			GameBaseCanvas.setSoundOn(false);
		}
		if (mode == POOL_GAME_STATE_INITIALIZE) {
			try {

				// horizontal and vertical spacing of the racked balls
				int rowSpacing = FixedMath.sqrt(FixedMath.multiply(ballDiameter
						+ ballDiameter / 50, ballDiameter + ballDiameter / 50)
						- FixedMath.multiply(ballRadius + ballRadius / 50,
								ballRadius + ballRadius / 50));
				// With 2% slack, d' = 8.16 and r' = 4.08, so columns sit sqrt(8.16² - 4.08²) ≈
				// 7.07 apart and balls in a column sit 8.16 apart.
				int ballSpacing = ballDiameter + ballDiameter / 50;

				// The rack is a triangle of five columns (1, 2, 3, 4 and 5 balls) with its apex at
				// rackX - 2·rowSpacing, facing the cue ball, and the black (slot 5) in the middle
				// of the third column. Slot 0 is the cue ball on the cue spot.
				balls = (new int[][] {
						new int[] { 6, 3, offsetX + cueBallX, offsetY + cueBallY,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 1, offsetX + rackX - rowSpacing * 2, offsetY + rackY,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 1, offsetX + rackX - rowSpacing, offsetY + rackY - ballSpacing / 2,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 2, offsetX + rackX - rowSpacing, offsetY + rackY + ballSpacing / 2,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 2, offsetX + rackX, offsetY + rackY - ballSpacing,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 0, offsetX + rackX, offsetY + rackY, ballDiameter,
								ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 1, offsetX + rackX, offsetY + rackY + ballSpacing,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 1, offsetX + rackX + rowSpacing, offsetY + rackY - ballSpacing / 2
								* 3, ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 2, offsetX + rackX + rowSpacing, offsetY + rackY - ballSpacing / 2,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 1, offsetX + rackX + rowSpacing, offsetY + rackY + ballSpacing / 2,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 2, offsetX + rackX + rowSpacing, offsetY + rackY + ballSpacing / 2
								* 3, ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 2, offsetX + rackX + rowSpacing * 2, offsetY + rackY - ballSpacing * 2,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 2, offsetX + rackX + rowSpacing * 2, offsetY + rackY - ballSpacing,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 1, offsetX + rackX + rowSpacing * 2, offsetY + rackY,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 2, offsetX + rackX + rowSpacing * 2, offsetY + rackY + ballSpacing,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 },
						new int[] { 6, 1, offsetX + rackX + rowSpacing * 2, offsetY + rackY + ballSpacing * 2,
								ballDiameter, ballDiameter, 0, 360, 0, 0, 0, 0 } });

				System.out.println("balls.length->" + balls.length);
				// Screen rows copy type and colour once; projectObject fills the coordinates.
				ballsScreen = new int[balls.length][];

				System.out.println("ballsTrans.length->" + ballsScreen.length);

				for (int i = 0; i < ballsScreen.length; i++) {
					ballsScreen[i] = new int[balls[i].length];
					ballsScreen[i][0] = balls[i][0];
					ballsScreen[i][1] = balls[i][1];
				}
				cueAngle = 0;
				cueLines = (new int[][] { new int[] { 0, 0, balls[0][2],
						balls[0][3],
						balls[0][2] + FixedMath.multiply(cueLength, FixedMath.cos(cueAngle)),
						balls[0][3] + FixedMath.multiply(cueLength, FixedMath.sin(cueAngle)) } });
				cueScreen = new int[cueLines.length][];
				for (int i = 0; i < cueScreen.length; i++) {
					cueScreen[i] = new int[cueLines[i].length];
					cueScreen[i][0] = cueLines[i][0];
					cueScreen[i][1] = cueLines[i][1];
					System.out.println("cue[j2].length->" + cueLines[i].length);

				}

				// setScale also projects the table and the cue line, so it has to come after
				// cueLines is built.
				setScale(minScale);
				cameraX = halfWorldWidth;
				cameraY = halfWorldHeight;
				viewX = 85 - (FixedMath.multiply(cameraX, scale) >> 16);
				viewY = centerY - (FixedMath.multiply(cameraY, scale) >> 16);
				for (int i = 0; i < balls.length; i++)
					if (balls[i] != null) {
						projectObject(balls[i], ballsScreen[i]);
					}

				redrawTable = true;
				redrawStatus = true;
				blackPotted = false;
				gameOver = false;

				mode = POOL_GAME_STATE_PLAYER_AND_COMPUTER;
				System.out.println("mode set to one");
				lastFrameTime = System.currentTimeMillis();

				// The opening player gets one shot, and a computer opener has its shot planned at
				// once.
				players[currentPlayer][2] = 1;
				if (networked == false) {
					if (players[currentPlayer][0] == 1)
						aiShot = computeAiShot();
					else {
						aiShot = null;
					}
				} else
					System.out.println("MyID -------- " + myPlayerIndex);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mode == POOL_GAME_STATE_RESUME) {
			try {
				System.out.println("in i(mode == -3");
				// Restores the game. The read order defines the format: camera, scale, zoom,
				// rotation and mode; aim and power state; player and first hit; an optional
				// computer plan; balls with flagged null slots; cue lines; players; and an
				// optional message with its timer.
				DataInputStream stream = new DataInputStream(new ByteArrayInputStream(savedState));
				cameraX = stream.readInt();
				cameraY = stream.readInt();
				scale = stream.readInt();
				zoomDelta = stream.readInt();
				rotation = stream.readInt();
				mode = stream.readInt();
				cueAngle = stream.readInt();
				aimHoldCount = stream.readInt();
				shotStrength = stream.readInt();
				strengthDir = stream.readInt();
				currentPlayer = stream.readInt();
				firstHitColor = stream.readInt();
				if (stream.readBoolean()) {
					aiShot = new int[stream.readByte()];
					for (int i = 0; i < aiShot.length; i++)
						aiShot[i] = stream.readInt();

				}
				// Ball, cue line and player rows are read with a byte count ahead of each array
				// and each row.
				balls = new int[stream.readByte()][];
				for (int i = 0; i < balls.length; i++)
					if (stream.readBoolean()) {
						balls[i] = new int[stream.readByte()];
						for (int j = 0; j < balls[i].length; j++)
							balls[i][j] = stream.readInt();

					}
				ballsScreen = new int[balls.length][];
				for (int i = 0; i < ballsScreen.length; i++)
					if (balls[i] == null) {
						ballsScreen[i] = null;
					} else {
						ballsScreen[i] = new int[balls[i].length];
						ballsScreen[i][0] = balls[i][0];
						ballsScreen[i][1] = balls[i][1];
					}
				cueLines = new int[stream.readByte()][];
				for (int i = 0; i < cueLines.length; i++) {
					cueLines[i] = new int[stream.readByte()];
					for (int j = 0; j < cueLines[i].length; j++)
						cueLines[i][j] = stream.readInt();

				}
				cueScreen = new int[cueLines.length][];
				for (int i = 0; i < cueScreen.length; i++) {
					cueScreen[i] = new int[cueLines[i].length];
					cueScreen[i][0] = cueLines[i][0];
					cueScreen[i][1] = cueLines[i][1];
				}

				players = new int[stream.readByte()][];
				for (int i = 0; i < players.length; i++) {
					players[i] = new int[stream.readByte()];
					for (int j = 0; j < players[i].length; j++)
						players[i][j] = stream.readInt();

				}
				if (stream.readBoolean()) {
					String text = stream.readUTF();
					byte type = stream.readByte();
					stream.readInt();
					showMessage(text, type);
					messageTimer = stream.readInt();
				} else {
					// Without a saved message, the font for the pause text is still set up.
					messageFont = getMessageFont(messageTypes[18]);
				}
				setScale(scale);
				viewX = 85 - (FixedMath.multiply(cameraX, scale) >> 16);
				viewY = centerY - (FixedMath.multiply(cameraY, scale) >> 16);
				for (int i = 0; i < balls.length; i++)
					if (balls[i] != null) {
						projectObject(balls[i], ballsScreen[i]);
					}

				redrawTable = true;
				redrawStatus = true;
				blackPotted = false;
				gameOver = false;
				coinTossing = false;
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception e) {
				System.out.println("en exeption " + e.toString());
			}
		}
		System.out.println("runni " + running);

		while (running && gameThread == Thread.currentThread()) {
			frameStart = System.currentTimeMillis();
			// Every 15 frames, fps = fpsTickAccum / (elapsed ms / 1000) in fixed point, where
			// 65536000 is 1000 << 16. Example: 15 frames in 1000 ms gives 15.
			if (showFps) {
				fpsFrameCount++;
				if (fpsFrameCount >= 15) {
					fpsFrameCount = 0;
					nowMillis = System.currentTimeMillis();

					fps = FixedMath.divide(fpsTickAccum, FixedMath
							.divide(
									(int) (nowMillis - lastFrameTime) << 16,
									65536000)) >> 16;
					fpsTickAccum = 0;
					lastFrameTime = nowMillis;
				}
			}
			// A message on screen freezes play: the branches below, including the game step, run
			// again only after 30 steps.
			if (messageTimer < 30) {
				messageTimer++;
				if (messageTimer == 30)
					messageLines = null;
			} else if (coinTossing) {
				// Fire rounds the spinning frame down to an even index. If frame / 2 equals
				// coinResult, player 0 starts, otherwise player 1. The loop then stops and
				// exitCommand hands control back.
				coinFrame++;
				if (coinFrame >= coinFrames.length)
					coinFrame = 0;
				if (keysDown[4]) {
					System.out.println("in if cointoss");
					coinFrame = (coinFrame / 2) * 2;
					if (coinFrame / 2 == coinResult)
						currentPlayer = 0;
					else
						currentPlayer = 1;
					keysDown[4] = false;

					repaint();

					showMessage(formatMessage(messageTexts[12],
							new String[] { "" + (currentPlayer + 1) }),
							messageTypes[12]);
					repaint();

					messageLines = null;
					System.out.println("runnig 1");
					running = false;
					commandListener.commandAction(exitCommand, this);

				}
			} else if (gameOver) {

				// Offline result: with blackPotted set, the shooter potted the black cleanly;
				// otherwise the game ended some other way. The message depends on whether the
				// shooter or player 1 is the computer. After 5 seconds the exit sequence starts,
				// provided this is still the game thread.
				if (networked != true) {
					try {

						if (blackPotted) {
							if (players[currentPlayer][0] == 1) {
								showMessage("YOU LOST", messageTypes[14]);

								if (GameBaseCanvas.soundEnabled) {
									playSound(5, 1);
								}
							} else if (players[1][0] == 1) {
								showMessage("YOU WON", messageTypes[13]);

								if (GameBaseCanvas.soundEnabled) {
									playSound(4, 1);

								}
							} else {
								showMessage(formatMessage(messageTexts[15],
										new String[] { "" + (currentPlayer + 1) }),
										messageTypes[15]);
								if (GameBaseCanvas.soundEnabled) {

								}

							}
						} else if (players[currentPlayer][0] == 1) {
							showMessage(messageTexts[13], messageTypes[13]);

							if (GameBaseCanvas.soundEnabled) {
								playSound(4, 1);

							}
						} else if (players[1][0] == 1) {
							showMessage("YOU LOST", messageTypes[14]);

							if (GameBaseCanvas.soundEnabled) {
								playSound(5, 1);

							}
						} else {
							showMessage(formatMessage(messageTexts[15],
									new String[] { "" + (currentPlayer != 0 ? 1 : 2) }),
									messageTypes[15]);
						}

						repaint();

						try {
							Thread.sleep(5000);

							System.out.println("after thread sleep tem2");

						} catch (Exception e) {
							System.out.println("interruptedexception2 " + e.toString());
						}

						System.out.println("in method");
						if (gameThread == Thread.currentThread())
							startExitSequence();

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					// Online, the same choice is made against myPlayerIndex. Afterwards the loop
					// stops, the controller screen returns, the session is dropped, and a code 7
					// message carrying myPlayerIndex is sent.
					try {

						if (blackPotted) {
							if (players[currentPlayer][0] != myPlayerIndex) {
								showMessage("YOU LOST", messageTypes[14]);

								if (GameBaseCanvas.soundEnabled) {
									playSound(5, 1);
								}
							} else if (players[1][0] != myPlayerIndex) {
								showMessage("YOU WON", messageTypes[13]);

								if (GameBaseCanvas.soundEnabled) {
									playSound(4, 1);

								}
							} else {
								showMessage(formatMessage(messageTexts[15],
										new String[] { "" + (currentPlayer + 1) }),
										messageTypes[15]);
								if (GameBaseCanvas.soundEnabled) {

								}

							}
						} else if (players[currentPlayer][0] != myPlayerIndex) {
							showMessage(messageTexts[13], messageTypes[13]);

							if (GameBaseCanvas.soundEnabled) {
								playSound(4, 1);

							}
						} else if (players[1][0] != myPlayerIndex) {
							showMessage("YOU LOST", messageTypes[14]);

							if (GameBaseCanvas.soundEnabled) {
								playSound(5, 1);

							}
						} else {
							showMessage(formatMessage(messageTexts[15],
									new String[] { "" + (currentPlayer != 0 ? 1 : 2) }),
									messageTypes[15]);
						}

						repaint();

						try {
							Thread.sleep(5000);

							System.out.println("after thread sleep jin temp22");

						} catch (Exception e) {
							System.out.println("in ex2 " + e.getMessage());
						}

						running = false;

						controller.nextScreen = 4;
						controller.screenChanged = true;
						controller.gameActive = false;
						controller.host.display.setCurrent(controller);

						controller.session.client.host = null;
						controller.session = null;

						String data = MessageCodec.encode(Protocol.GAME, myPlayerIndex);
						connection.send(7, data);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			else {
				System.out.println("unified null");
				updateAndRender(null);
			}

			repaint();

			// Frame pacing: sleeps for the rest of a 66 ms frame, but at least 1 ms. Example: a
			// step that took 20 ms sleeps 46 ms.
			frameStart = (66 - (System.currentTimeMillis() - frameStart));
			if (frameStart < 1) {
				frameStart = 1;
			}
			try {
				Thread.sleep(frameStart);
				System.out.println(" after sleeptime");
			} catch (Exception e) {
				System.out.println("end " + e.toString());
			}

		}
		System.out.println("end of run");
	}

	/**
	 * Swept test of two circles over this step, using each one's travel in fields 10 and 11.
	 * resolve moves both to the moment of contact, and bounce also exchanges velocity along the
	 * line of centres and sets each remaining step. With resolve false the rows are left
	 * unchanged, which computeAiShot relies on for testing paths.
	 */
	private boolean collideBalls(int moving[], int other[], boolean resolve, boolean bounce) {
		int contact = (moving[4] + other[4]) / 2;
		// Quick reject: the other ball's box, grown by both steps, must reach the moving ball's
		// centre on both axes.
		if (other[2] + contact < moving[2] - (Math.abs(moving[10]) + Math.abs(other[10]))
				|| other[2] - contact > moving[2] + (Math.abs(moving[10]) + Math.abs(other[10]))
				|| other[3] + contact < moving[3] - (Math.abs(moving[11]) + Math.abs(other[11]))
				|| other[3] - contact > moving[3] + (Math.abs(moving[11]) + Math.abs(other[11]))) {
			return false;
		}
		// Works in the moving ball's frame: relativeStep is its step minus the other's, with the
		// length in [2]. Zero relative motion cannot close the gap.
		relativeStep[0] = moving[10] - other[10];
		relativeStep[1] = moving[11] - other[11];
		relativeStep[2] = FixedMath.sqrt(FixedMath.multiply(relativeStep[0], relativeStep[0]) + FixedMath.multiply(relativeStep[1], relativeStep[1]));
		if (relativeStep[2] == 0) {
			return false;
		}
		centerOffset[0] = other[2] - moving[2];
		centerOffset[1] = other[3] - moving[3];
		centerOffset[2] = FixedMath.sqrt(FixedMath.multiply(centerOffset[0], centerOffset[0]) + FixedMath.multiply(centerOffset[1], centerOffset[1]));
		// Rejected if the whole relative step is shorter than the gap between the surfaces.
		if (relativeStep[2] < centerOffset[2] - contact) {
			return false;
		}
		direction[0] = FixedMath.divide(relativeStep[0], relativeStep[2]);
		direction[1] = FixedMath.divide(relativeStep[1], relativeStep[2]);
		int along;
		// along is the distance to the other centre measured along the path. Zero or less means
		// the balls are not closing.
		if ((along = FixedMath.multiply(direction[0], centerOffset[0])
				+ FixedMath.multiply(direction[1], centerOffset[1])) <= 0) {
			return false;
		}
		int offAxisSq;
		// offAxisSq is the squared sideways distance from the path to the other centre. At one
		// contact distance or more the path misses.
		if ((offAxisSq = FixedMath.multiply(centerOffset[2], centerOffset[2])
				- FixedMath.multiply(along, along)) >= FixedMath.multiply(contact, contact)) {
			return false;
		}
		int travel;
		// travel is the distance along the path to first touch. Example: from (0, 0) with step
		// (10, 0) toward a still ball at (12, 0), contact 8: along is 12, offAxisSq 0, travel 12 -
		// 8 = 4, which lies within the step, so contact comes at 0.4 of it, at (4, 0).
		if (relativeStep[2] < (travel = along - FixedMath.sqrt(FixedMath.multiply(contact, contact) - offAxisSq))) {
			return false;
		}
		if (resolve) {
			// travel becomes a fraction of the step, and each ball advances by that fraction of
			// its own step.
			travel = FixedMath.divide(travel, relativeStep[2]);
			moving[2] += FixedMath.multiply(moving[10], travel);
			moving[3] += FixedMath.multiply(moving[11], travel);
			other[2] += FixedMath.multiply(other[10], travel);
			other[3] += FixedMath.multiply(other[11], travel);
			// The normal runs from the other centre to the moving centre and has unit length,
			// because at contact the gap equals contact.
			if (bounce) {
				direction[0] = FixedMath.divide(moving[2] - other[2], contact);
				direction[1] = FixedMath.divide(moving[3] - other[3], contact);
				int remaining;
				// remaining is the share of the step left after the impact; it is capped at one.
				if ((remaining = maxShotPower - travel) > maxShotPower) {
					remaining = maxShotPower;
				}
				// A zero-width other is a cushion end point sent by collideCushion. The moving
				// ball then leaves along the normal, with its relative step length as speed.
				if (other[4] == 0) {
					moving[8] = FixedMath.multiply(relativeStep[2], direction[0]);
					moving[9] = FixedMath.multiply(relativeStep[2], direction[1]);
				} else {
					// Equal-mass exchange: the difference in normal speed passes from one ball to
					// the other. A head-on hit on a still ball therefore stops the moving ball and
					// sends the other off at its speed.
					along = FixedMath.multiply(moving[8], direction[0])
							+ FixedMath.multiply(moving[9], direction[1]) - (FixedMath.multiply(other[8], direction[0]) + FixedMath.multiply(other[9], direction[1]));
					moving[8] -= FixedMath.multiply(along, direction[0]);
					moving[9] -= FixedMath.multiply(along, direction[1]);
					other[8] += FixedMath.multiply(along, direction[0]);
					other[9] += FixedMath.multiply(along, direction[1]);
					other[10] = FixedMath.multiply(remaining, other[8]);
					other[11] = FixedMath.multiply(remaining, other[9]);
				}
				moving[10] = FixedMath.multiply(remaining, moving[8]);
				moving[11] = FixedMath.multiply(remaining, moving[9]);
			}
		}
		return true;
	}

	/**
	 * Swept test of a ball against one segment. Signed distances along the inward normal, before
	 * and after the step, show whether the ball reaches radius distance during this step. The hit
	 * point must then lie between the end points; if it does not, the nearer end point is tried as
	 * a zero-width ball.
	 */
	private boolean collideCushion(int ball[], int line[], boolean resolve,
			boolean bounce) {
		int distNow = FixedMath.multiply(ball[2] - line[2], line[9]) + FixedMath.multiply(ball[3] - line[3], line[10]);
		int distNext = FixedMath.multiply(ball[2] + ball[10] - line[2], line[9]) + FixedMath.multiply(ball[3] + ball[11] - line[3], line[10]);
		if (distNow >= ballRadius && distNext < ballRadius) {
			// Example: distNow 6, distNext 2 and radius 4 give fraction (6 - 4) / (6 - 2) = 0.5,
			// half the step.
			int fraction = FixedMath.divide(distNow - ballRadius, distNow - distNext);
			int hitX = ball[2] + FixedMath.multiply(ball[10], fraction);
			int hitY = ball[3] + FixedMath.multiply(ball[11], fraction);
			// beforeStart and afterEnd measure how far the hit point lies beyond each end along
			// the segment; both at zero or below means it is on the segment.
			int beforeStart = FixedMath.multiply(hitX - line[2], -line[7]) + FixedMath.multiply(hitY - line[3], -line[8]);
			int afterEnd = FixedMath.multiply(hitX - line[4], line[7]) + FixedMath.multiply(hitY - line[5], line[8]);
			if (beforeStart <= 0 && afterEnd <= 0) {
				if (resolve) {
					ball[2] = hitX;
					ball[3] = hitY;
					// The ball approaches against the inward normal, so its velocity lies at -θ
					// from the segment direction, with θ = arcCos(v·dir / |v|). Rotating -v, which
					// lies at PI - θ, by 2θ - PI lands it at +θ, its mirror image. The rest of the
					// step is (1 - fraction) of the new velocity.
					int angle = FixedMath.arcCos(FixedMath.divide(FixedMath.multiply(ball[8], line[7]) + FixedMath.multiply(ball[9], line[8]), FixedMath.sqrt(FixedMath.multiply(ball[8], ball[8]) + FixedMath.multiply(ball[9], ball[9])))) * 2 - FixedMath.PI;
					if (bounce) {
						int cos = FixedMath.cos(angle);
						int sin = FixedMath.sin(angle);
						int vx = -ball[8];
						int vy = -ball[9];
						ball[8] = FixedMath.multiply(vx, cos) + FixedMath.multiply(vy, -sin);
						ball[10] = FixedMath.multiply(maxShotPower - fraction, ball[8]);
						ball[9] = FixedMath.multiply(vx, sin) + FixedMath.multiply(vy, cos);
						ball[11] = FixedMath.multiply(maxShotPower - fraction, ball[9]);
					}
				}
				return true;
			}
			// Past an end of the segment but within half a width of it, the end point acts as a
			// zero-width ball, which rounds the jaw corners.
			if (beforeStart <= ball[4] / 2 && collideBalls(ball, new int[] { 6, 0, line[2], line[3], 0, 0, 0, 360, 0, 0, 0, 0 }, resolve, bounce)) {
				return true;
			}
			if (afterEnd <= ball[4] / 2
					&& collideBalls(ball, new int[] { 6, 0, line[4], line[5], 0, 0, 0, 360, 0, 0, 0, 0 }, resolve, bounce)) {
				return true;
			}
		} else if (distNow < ballRadius && FixedMath.multiply(ball[2] - line[2], -line[7]) + FixedMath.multiply(ball[3] - line[3], -line[8]) <= 0 && FixedMath.multiply(ball[2] - line[4], line[7]) + FixedMath.multiply(ball[3] - line[5], line[8]) <= 0) {
			int fraction = FixedMath.divide(distNow - ballRadius, distNow - distNext);
			ball[2] += FixedMath.multiply(ball[10], fraction);
			ball[3] += FixedMath.multiply(ball[11], fraction);
			int angle = FixedMath.arcCos(FixedMath.divide(FixedMath.multiply(ball[8], line[7]) + FixedMath.multiply(ball[9], line[8]), FixedMath.sqrt(FixedMath.multiply(ball[8], ball[8]) + FixedMath.multiply(ball[9], ball[9])))) * 2 - FixedMath.PI;
			int cos = FixedMath.cos(angle);
			int sin = FixedMath.sin(angle);
			int vx = -ball[8];
			int vy = -ball[9];
			ball[8] = FixedMath.multiply(vx, cos) + FixedMath.multiply(vy, -sin);
			ball[10] = FixedMath.multiply(maxShotPower - fraction, ball[8]);
			ball[9] = FixedMath.multiply(vx, sin) + FixedMath.multiply(vy, cos);
			ball[11] = FixedMath.multiply(maxShotPower - fraction, ball[9]);
			return true;
		}
		return false;
	}

	/**
	 * Runs on the UI thread. It re-sends held arrow keys, draws the game through
	 * updateAndRender(g), then creates the pause button, arrow and roar images anew and draws them
	 * on top.
	 */
	public final void paint(Graphics g) {

		if (pendingKey == -1) {
			if (leftHeld) {
				keyPressed(-3);
			}
			if (rightHeld) {
				keyPressed(-4);
			}
			updateAndRender(g);
		}

		try {
			pauseButton = Image.createImage("/pauseButton.png");
			arrowBack = Image.createImage("/arrow_back.png");
			arrowNext = Image.createImage("/arrow_next.png");
			roarButton = Image.createImage("/roar.png");

		} catch (Exception e) {
		}

		// The pause button sits in the bottom-right corner of the 240 by 320 screen; the arrows
		// sit just below mid-height.
		g.drawImage(pauseButton, 240 - pauseButton.getWidth(), 320 - pauseButton.getHeight(), 0);
		g.drawImage(arrowBack, 0, screenHeight / 2 + arrowBack.getHeight() - 10, 0);
		g.drawImage(arrowNext, screenWidth - arrowNext.getHeight() - 60, screenHeight / 2 + arrowNext.getHeight() - 10, 0);

		g.drawImage(roarButton, screenWidth - arrowNext.getHeight() - 30, screenHeight / 2 + arrowNext.getHeight() - 10, 0);
	}

	public final void sizeChanged(int i, int j) {
	}

	/**
	 * Maps touch regions to keys. x 180-220, y 200-230 acts as -5 (fire), and x 200-240, y 290-320
	 * as -7. x 0-30 and x 140-180, both with y 150-250, set the left and right hold flags.
	 */
	public final void pointerPressed(int xPos, int yPos) {
		if ((xPos >= 20 * 9) && (xPos <= screenWidth - 20) && (yPos >= 20 * 10) && (yPos <= screenHeight - 90)) {
			keyPressed(-5);
		}

		if ((xPos >= 200) && (xPos <= 240) && (yPos >= 290) && (yPos <= 320)) {
			keyPressed(-7);
		}

		if ((xPos >= 0) && (xPos <= screenWidth - 210) && (yPos >= screenHeight - 170) && (yPos <= screenHeight - 70)) {
			leftHeld = true;
		}

		if ((xPos >= 20 * 7) && (xPos <= screenWidth - 60) && (yPos >= screenHeight - 170) && (yPos <= screenHeight - 70)) {
			rightHeld = true;
		}
	}

	/**
	 * Releases in the same regions clear the hold flags and send the matching key releases, so
	 * held aim flags do not stay set.
	 */
	public final void pointerReleased(int xPos, int yPos) {
		if ((xPos >= 0) && (xPos <= screenWidth - 210) && (yPos >= screenHeight - 170) && (yPos <= screenHeight - 70)) {
			leftHeld = false;
			keyReleased(-3);

		}

		if ((xPos >= 20 * 7) && (xPos <= screenWidth - 60) && (yPos >= screenHeight - 170) && (yPos <= screenHeight - 70)) {
			rightHeld = false;
			keyReleased(-4);

		}

		if ((xPos >= 20 * 9) && (xPos <= screenWidth - 20) && (yPos >= 20 * 10) && (yPos <= screenHeight - 90)) {

			keyReleased(-5);
		}
	}

	/**
	 * -7 or -203 opens the game-over task while a game is running. Other keys only set keysDown
	 * flags, which the game thread reads.
	 */
	public final void keyPressed(int key) {
		if ((key == -7 || key == -203) && !blackPotted && !gameOver && !coinTossing) {
			System.out.println("rightsoftkey pressed ->");

			startGameOverTask();

			exitRequested = false;

		} else {

			// Once the game has ended, -7 leaves straight back to the controller's screen 4.
			if (key == -7 && gameOver) {
				running = false;

				controller.nextScreen = 4;
				controller.screenChanged = true;
				controller.gameActive = false;
				controller.host.display.setCurrent(controller);
				return;

			}
			// 7 and 9 set both a turning flag and a ball-in-hand move flag, so one key serves
			// aiming and placement; # also sets chatBlink online.
			switch (key) {

			case -6:
			case -5:
			case KEY_NUM5:
				keysDown[4] = true;
				break;

			case -4:
			case KEY_NUM6:
				keysDown[6] = true;
				break;

			case -3:
			case KEY_NUM4:
				keysDown[5] = true;
				break;

			case KEY_POUND:
				keysDown[10] = true;
				if (networked) {
					chatBlink = true;
				}
				break;

			case KEY_STAR:
				keysDown[9] = true;
				break;

			case KEY_NUM2:
				keysDown[0] = true;
				break;

			case KEY_NUM7:
				keysDown[5] = true;
				keysDown[2] = true;
				break;

			case KEY_NUM8:
				keysDown[1] = true;
				break;

			case KEY_NUM9:
				keysDown[6] = true;
				keysDown[3] = true;
				break;
			}
		}

	}

	/**
	 * Clears the flags set in keyPressed. -3 and -4 also clear 2 and 3, so releases from the touch
	 * arrows end ball-in-hand moves as well.
	 */
	public final void keyReleased(int key) {
		System.out.println("In keyReleased : " + key);

		switch (key) {
			case -6:
			case -5:
			case KEY_NUM5:
				keysDown[4] = false;
				break;

			case -4:
			case KEY_NUM6:
				keysDown[6] = false;
				keysDown[3] = false;
				break;

			case -3:
			case KEY_NUM4:
				keysDown[5] = false;
				keysDown[2] = false;
				break;

			case KEY_POUND:
				keysDown[10] = false;
				break;

			case KEY_STAR:
				keysDown[9] = false;
				break;

			case KEY_NUM2:
				keysDown[0] = false;
				break;

			case KEY_NUM7:
				keysDown[5] = false;
				keysDown[2] = false;
				break;

			case KEY_NUM8:
				keysDown[1] = false;
				break;

			case KEY_NUM9:
				keysDown[6] = false;
				keysDown[3] = false;
				break;
		}
	}

	// Replaces each "#n" in the text with args[n].
	private static String formatMessage(String s, String args[]) {
		// A single digit follows each '#', so indices run 0 to 9. Example: "Player #0 to shoot"
		// with {"2"} gives "Player 2 to shoot". The search restarts from the beginning each time,
		// so inserted text is scanned again.
		while (s.indexOf('#') != -1)
			s = s.substring(0, s.indexOf('#')) + args[Integer.parseInt(s.substring(s.indexOf('#') + 1, s.indexOf('#') + 2))] + s.substring(s.indexOf('#') + 2, s.length());
		return s;
	}

	/**
	 * Greedy wrap to screenWidth - 5 = 235 pixels. A trailing space is added so the last word is
	 * split off like the others, and each stored line keeps the trailing space after its last
	 * word.
	 */
	private static String[] wrapText(String s, Font font) {
		Vector lines = new Vector(20);
		String line = "";
		int lineWidth = 0;
		String word;
		System.out.println("s " + s);
		int wordWidth;
		s = s + " ";
		while (s.indexOf(" ") != -1) {
			word = s.substring(0, s.indexOf(" "));
			wordWidth = font.stringWidth(word);
			s = s.substring(s.indexOf(" ") + 1);
			// A word joins the line while the line plus the word fits. Otherwise the line is
			// stored and the word starts a new one. A word wider than 235 pixels fits neither
			// branch and is left out.
			if (lineWidth + wordWidth <= screenWidth - 5)
				line = line + word + " ";
			else if (wordWidth <= screenWidth - 5) {
				lines.addElement(line);
				line = word + " ";
			}
			lineWidth = font.stringWidth(line);
		}

		// The last line is added if it holds anything; empty input therefore gives one line with a
		// single space.
		if (line.length() > 0)
			lines.addElement(line);
		String r[] = new String[lines.size()];
		lines.copyInto(r);
		return r;
	}

	/**
	 * Draws each line in yellow through controller.drawString, horizontally centred and one font
	 * height below the previous line, starting at y.
	 */
	private void drawTextLines(Graphics g, String s[], Font font, int y) {
		int maxWidth = 0;
		for (int i = 0; i < s.length; i++)
			maxWidth = Math.max(font.stringWidth(s[i]), maxWidth);

		g.setColor(0xffff00);
		for (int i = 0; i < s.length; i++) {
			g.setFont(font);
			controller.drawString(s[i], g, Graphics.HCENTER, 15, y + font.getHeight() * i);

		}

	}

	/**
	 * Draws the rw by rh region at (rx, ry) of img at (x, y): the clip limits drawing to the
	 * target box, and the image is shifted so that region lands in it. The clip is then reset to
	 * the full screen, and errors are ignored.
	 */
	private static void drawSpriteClip(Graphics g, int x, int y, Image img,
			int rx, int ry, int rw, int rh) {
		try {
			g.setClip(x, y, rw, rh);
			g.drawImage(img, x - rx, y - ry, 0);
			g.setClip(0, 0, screenWidth, screenHeight);
		} catch (Exception e) {
		}

	}

	/**
	 * Shows the current player's group on a row at y 40 for player 0 or y 100 for player 1,
	 * right-aligned and moved left by panelOffsetX.
	 */
	private void drawPlayerPanel(Graphics g) {
		panelTopY = 20 * 2;
		panelBottomY = 20 * 5;
		// Online, the chat button image is loaded, or its blinking variant when chatBlink is
		// false, after which chatBlink goes back to true.
		if (networked) {
			if (chatBlink) {
				loadImage("/chatbutton.PNG");

			} else {
				loadImage("/chatbutton_blink.PNG");
				chatBlink = true;

			}

		}

		// An unassigned player (3) gets both group icons side by side. Group 2 gets its single
		// icon, and any other group gets the group-1 icon.
		if (players[currentPlayer][1] == 3) { // colours not yet assigned

			if (currentPlayer == 0) {
				drawSpriteClip(g, screenWidth - (ballFrameWidth * 3)
						- panelOffsetX, panelTopY, ballSprites, 0, 8
						* ballFrameWidth, ballFrameWidth, ballFrameHeight);
				drawSpriteClip(g, screenWidth - (ballFrameWidth * 3) / 2
						- panelOffsetX, panelTopY, ballSprites, 3
						* ballFrameWidth, 0, ballFrameWidth, ballFrameHeight);
			} else {
				drawSpriteClip(g, screenWidth - (ballFrameWidth * 3)
						- panelOffsetX, panelBottomY, ballSprites, 0, 8
						* ballFrameWidth, ballFrameWidth, ballFrameHeight);
				drawSpriteClip(g, screenWidth - (ballFrameWidth * 3) / 2
						- panelOffsetX, panelBottomY, ballSprites, 3
						* ballFrameWidth, 0, ballFrameWidth, ballFrameHeight);
			}

		} else if (players[currentPlayer][1] == 2) {
			if (currentPlayer == 0) {

				drawSpriteClip(g, (screenWidth) - (ballFrameWidth * 5) / 2
						- panelOffsetX, panelTopY, ballSprites,
						3 * ballFrameWidth, 0, ballFrameWidth,
						ballFrameHeight);
			} else {

				drawSpriteClip(g, (screenWidth) - (ballFrameWidth * 5) / 2
						- panelOffsetX, panelBottomY, ballSprites,
						3 * ballFrameWidth, 0, ballFrameWidth,
						ballFrameHeight);
			}

		} else {

			if (currentPlayer == 0) {

				drawSpriteClip(g, (screenWidth) - (ballFrameWidth * 5) / 2
						- panelOffsetX, panelTopY, ballSprites, 0,
						8 * ballFrameWidth, ballFrameWidth,
						ballFrameHeight);
			} else {
				drawSpriteClip(g, (screenWidth) - (ballFrameWidth * 5) / 2
						- panelOffsetX, panelBottomY, ballSprites, 0,
						8 * ballFrameWidth, ballFrameWidth,
						ballFrameHeight);
			}

		}
	}

	/**
	 * Only the first call per game starts an ExitTask, because exitRequested then blocks further
	 * starts.
	 */
	private void startExitSequence() {
		if (!exitRequested) {
			new Thread(new ExitTask(this)).start();
			exitRequested = true;
		}

	}

	/**
	 * Starts a new GameOverTask thread on every call; unlike startExitSequence, nothing limits how
	 * many start.
	 */
	private void startGameOverTask() {

		new Thread(new GameOverTask(this)).start();

	}

}
