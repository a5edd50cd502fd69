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
        String[] args = new String[options.length + 4];
        args[0] = "--usesystemclassloader";
        args[1] = "-d";
        args[2] = "device/240x320.xml";
        System.arraycopy(options, 0, args, 3, options.length);
        args[args.length - 1] = "FormulaFirestorm";
        Headless.main(args);
        midlet = (FormulaFirestorm) MIDletBridge.getCurrentMIDlet();
        midlet.gameThread.cancel();
        waitShown(midlet.menu);
        // the emulator paints a canvas once when it is shown; let that paint land first
        for (int i = 0; i < 500 && midlet.menu.splashProgress == 0 && midlet.menu.screenState == 0; i++) {
            Thread.sleep(10);
        }
        midlet.menu.serviceRepaints();
    }

    /** The canvas the frame task ticks now. */
    Canvas canvas() {
        return midlet.gameThread.phase == 1 ? (Canvas) midlet.gameCanvas : midlet.menu;
    }

    /** Runs n frames: a tick of the frame task, then the paint it asks for. */
    void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            midlet.gameThread.run();
            waitShown(canvas());
            canvas().serviceRepaints();
        }
    }

    /** Presses and releases a key on the canvas shown now, then runs one frame. */
    void press(int key) throws InterruptedException {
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
        frames(21);
        press(-5);
    }

    /** The main menu entry at index, selected with DOWN and FIRE. */
    void choose(int index) throws InterruptedException {
        while (midlet.menu.menuIndex != index) {
            press(-2);
        }
        press(-5);
    }

    /** Paints the menu canvas as it stands into an image, as a check that it can be drawn. */
    void paintMenu() {
        midlet.menu.paint(Image.createImage(240, 320).getGraphics());
    }

    static void waitShown(Canvas canvas) throws InterruptedException {
        for (int i = 0; i < 500 && !canvas.isShown(); i++) {
            Thread.sleep(10);
        }
    }
}
