import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts FormulaFirestorm as MicroEmulator does, headless on the 240x320 device, and runs its
 * frames through its own FrameTask instead of the timer, so each test steps the game exactly.
 */
final class Game {

    final FormulaFirestorm midlet;

    Game(String... options) throws InterruptedException {
        // Three fixed arguments come first and the MIDlet class name last. Options fill from index
        // 3, so ("--rms", "file") gives six arguments.
        String[] args = new String[options.length + 4];
        args[0] = "--usesystemclassloader";
        args[1] = "-d";
        args[2] = "device/240x320.xml";
        System.arraycopy(options, 0, args, 3, options.length);
        args[args.length - 1] = "FormulaFirestorm";
        Headless.main(args);
        midlet = (FormulaFirestorm) MIDletBridge.getCurrentMIDlet();
        // Only the task is cancelled. The timer stops calling it, so frames advance only when a
        // test calls run().
        midlet.gameThread.cancel();
        // a tick the timer had under way may still finish
        Thread.sleep(100);
        waitShown(midlet.menu);
        // the emulator paints a canvas once when it is shown; let that paint land first
        for (int i = 0; i < 500 && midlet.menu.splashProgress == 0 && midlet.menu.screenState == 0; i++) {
            Thread.sleep(10);
        }
        midlet.menu.serviceRepaints();
    }

    /** The canvas the frame task ticks now. */
    Canvas canvas() {
        // Phase 1 is the race; any other phase ticks the menu.
        return midlet.gameThread.phase == 1 ? (Canvas) midlet.gameCanvas : midlet.menu;
    }

    /** Runs n frames: a tick of the frame task, then the paint it asks for. */
    void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            midlet.gameThread.run();
            // A tick can switch the displayed canvas, so wait until the new one is shown before
            // forcing its paint.
            waitShown(canvas());
            canvas().serviceRepaints();
        }
    }

    /** Presses and releases a key on the canvas shown now, then runs one frame. */
    void press(int key) throws InterruptedException {
        // The race canvas gets the release too, so a key is not left held. The menu acts on the
        // press alone.
        if (midlet.gameThread.phase == 1) {
            midlet.gameCanvas.keyPressed(key);
            midlet.gameCanvas.keyReleased(key);
        } else {
            midlet.menu.keyPressed(key);
        }
        frames(1);
    }

    /** Starts from the splash and FIREs into the main menu. */
    void toMainMenu() throws InterruptedException {
        // The splash gains 5 a frame, so 20 frames finish it; the 21st is spare.
        frames(21);
        press(-5);
    }

    /** The main menu entry at index, selected with DOWN and FIRE. */
    void choose(int index) throws InterruptedException {
        // Never ends for an index outside 0 to 6, the range the menu wraps through.
        while (midlet.menu.menuIndex != index) {
            press(-2);
        }
        press(-5);
    }

    /** From the main menu: Start Game, the mode, then FIRE on the team screen once the car rests. */
    void startRace(int mode) throws InterruptedException {
        choose(0);
        if (mode == 1) {
            press(-2);
        }
        press(-5);
        // FIRE on the team screen is ignored until the sliding car has come to rest, which these
        // frames allow.
        frames(24);
        press(-5);
        untilRace();
    }

    /** Runs menu frames until the race canvas has taken over. */
    void untilRace() throws InterruptedException {
        // Gives up after 10 frames; callers check the phase themselves.
        for (int i = 0; i < 10 && midlet.gameThread.phase == 0; i++) {
            frames(1);
        }
    }

    /** Centres of the track's gates, indexed by the checkpoint that each one follows. */
    static final int[][] GATES = {{624, 517}, {709, 463}, {764, 373}, {769, 245}, {768, 122}, {709, 66},
        {646, 130}, {643, 200}, {580, 249}, {476, 251}, {378, 265}, {326, 352}, {264, 423}, {202, 329},
        {139, 233}, {79, 311}, {106, 424}, {181, 497}, {288, 523}, {500, 523}};
    /**
     * Key held by drive(), or 0 for none. It is released only when the wanted key changes, as a
     * player holding it would.
     */
    private int steering;

    /** One race frame, steering with left and right towards the next gate as a player would. */
    void drive() throws InterruptedException {
        GameCanvas2 race = midlet.gameCanvas;
        int[] gate = GATES[race.checkpoint];
        // The car's position + 13 is the point steered from. dy is flipped so angle 0 points up
        // the screen and grows clockwise.
        double angle = Math.atan2(gate[0] - race.playerX - 13, race.playerY + 13 - gate[1]);
        // Twenty headings of 18 degrees each. Example: angle pi/2 gives 5, and -pi/2 gives -5 + 20
        // = 15.
        int heading = ((int) Math.round(angle * 10 / Math.PI) + 20) % 20;
        int turn = (heading - race.playerFrame + 20) % 20;
        // A turn of 1 to 10 steps uses -4, and 11 to 19 uses -3.
        int key = turn == 0 ? 0 : turn <= 10 ? -4 : -3;
        if (key != steering) {
            if (steering != 0) {
                race.keyReleased(steering);
            }
            if (key != 0) {
                race.keyPressed(key);
            }
            steering = key;
        }
        frames(1);
    }

    /** Puts the player's car at x, y on the given heading, with the view and tiles around it. */
    void place(int x, int y, int heading) {
        GameCanvas2 race = midlet.gameCanvas;
        race.playerX = x;
        race.playerY = y;
        // The camera offset keeps the car at screen 100, 174, where the sprite is put below.
        race.cameraX = x - 100;
        race.cameraY = y - 174;
        race.tileOffsetX = x % 128;
        race.tileOffsetY = y % 128;
        // 4x4 tiles of 128 px, one column left and two rows above the car's tile; id = row * 100 +
        // column. Example: x 751, y 372 gives ids 4 to 7 on the first row and up to 307.
        for (int i = 0; i < 16; i++) {
            race.tileIds[i] = (y / 128 - 2 + i / 4) * 100 + x / 128 - 1 + i % 4;
        }
        race.playerFrame = heading;
        race.playerSprite.setFrame(heading);
        race.playerSprite.setPosition(100, 174);
    }

    /** Paints the menu canvas as it stands into an image, as a check that it can be drawn. */
    void paintMenu() {
        // The image is thrown away; the call only has to finish without throwing.
        midlet.menu.paint(Image.createImage(240, 320).getGraphics());
    }

    static void waitShown(Canvas canvas) throws InterruptedException {
        // Waits up to 5 s and returns without failing if the canvas never shows.
        for (int i = 0; i < 500 && !canvas.isShown(); i++) {
            Thread.sleep(10);
        }
    }
}
