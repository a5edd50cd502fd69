import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the menu and race canvases, the score store and the submit form, and ticks
 * whichever canvas FrameTask's phase selects on a timer.
 */
public final class FormulaFirestorm extends MIDlet {

    /**
     * Identifiers sent to the score server with every request.
     */
    final String gameId = "formulafirestorm";
    final String series = "1";

    Display display;
    GameCanvas menu;
    GameCanvas2 gameCanvas;
    FrameTask gameThread;
    ScoreStore scoreStore;
    SubmitForm submitForm;
    Timer timer;
    int screenWidth;
    int screenHeight;
    int centerX;
    int centerY;

    /**
     * startApp runs again when the MIDlet resumes after a pause; returning early keeps the
     * existing canvases and avoids scheduling a second timer.
     */
    protected void startApp() {
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        // The score store must exist before SubmitForm is built, because its constructor reads
        // scoreStore.record.
        scoreStore = new ScoreStore();
        submitForm = new SubmitForm(this);
        menu = new GameCanvas(this);
        // Screen size is read from the menu canvas. On the 240x320 device that gives centre 120,
        // 160.
        screenWidth = menu.getWidth();
        screenHeight = menu.getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        gameCanvas = new GameCanvas2(this);
        display.setCurrent(menu);
        gameThread = new FrameTask(this);
        timer = new Timer();
        // 90 ms a frame: GameCanvas2.tick counts 9 hundredths of a second a tick
        timer.scheduleAtFixedRate(gameThread, 0, 90);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // timer is still null if destroyApp comes before startApp.
        if (timer != null) {
            timer.cancel();
        }
    }
}
