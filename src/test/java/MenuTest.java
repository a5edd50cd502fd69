/*
 * Drives the menu canvas through Game one frame and key at a time: the splash timing, the wrapping
 * main menu, the information screens, the sound entry, a score kept across a restart, and Exit.
 * Key -1 moves up, -2 moves down and -5 is FIRE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void startsWithSplashAndIntroThenShowsMainMenu() throws Exception {
        Game game = new Game();
        assertEquals(240, game.midlet.screenWidth);
        assertEquals(320, game.midlet.screenHeight);
        // the emulator may have drawn a frame or two before the test took over
        int left = (100 - game.midlet.menu.splashProgress) / 5;
        game.frames(left - 1);
        assertEquals(0, game.midlet.menu.screenState);
        assertEquals(95, game.midlet.menu.splashProgress);
        game.frames(1);
        assertEquals(1, game.midlet.menu.screenState);
        game.press(-5);
        assertEquals(2, game.midlet.menu.screenState);
        game.paintMenu();
    }

    @Test
    public void upAndDownWrapAroundTheSevenEntries() throws Exception {
        Game game = new Game();
        game.toMainMenu();
        game.press(-1);
        // UP from entry 0 lands on 6 and DOWN from 6 lands on 0, so the index wraps over seven
        // entries.
        assertEquals(6, game.midlet.menu.menuIndex);
        game.press(-2);
        assertEquals(0, game.midlet.menu.menuIndex);
        for (int i = 1; i <= 6; i++) {
            game.press(-2);
            assertEquals(i, game.midlet.menu.menuIndex);
        }
    }

    @Test
    public void instructionsAndAboutGoBackToTheMainMenu() throws Exception {
        Game game = new Game();
        game.toMainMenu();
        game.choose(1);
        // Entry 1 opens state 11 and entry 5 opens state 15; FIRE on either returns to state 2.
        assertEquals(11, game.midlet.menu.screenState);
        game.paintMenu();
        game.press(-5);
        assertEquals(2, game.midlet.menu.screenState);
        game.choose(5);
        assertEquals(15, game.midlet.menu.screenState);
        game.paintMenu();
        game.press(-5);
        assertEquals(2, game.midlet.menu.screenState);
    }

    @Test
    public void soundEntryTurnsTheMusicOffAndOn() throws Exception {
        Game game = new Game();
        game.toMainMenu();
        assertEquals(Player.STARTED, game.midlet.menu.midiPlayer.getState());
        game.choose(2);
        // The entry only relabels itself and the menu stays on state 2. The player is checked
        // after frames have run, not at the key press.
        assertEquals(2, game.midlet.menu.screenState);
        assertEquals("Sound OFF", game.midlet.menu.mainMenuItems[2]);
        game.frames(5);
        assertNotEquals(Player.STARTED, game.midlet.menu.midiPlayer.getState());
        game.choose(2);
        assertEquals("Sound ON", game.midlet.menu.mainMenuItems[2]);
        game.frames(1);
        assertEquals(Player.STARTED, game.midlet.menu.midiPlayer.getState());
    }

    @Test
    public void aKeptScoreIsShownAgainAfterARestart() throws Exception {
        // With the file option the record store outlives the emulator, so the second Game reads
        // what the first one saved.
        Game game = new Game("--rms", "file");
        game.toMainMenu();
        int best = game.midlet.scoreStore.topScores[0] + 1;
        // declining to submit keeps a score that beats one of the five
        game.midlet.gameCanvas.score = best;
        // State 29 is the submit offer, and 35, the '#' key, declines it. The restart below shows
        // that this path also saves the score.
        game.midlet.menu.screenState = 29;
        game.press(35);
        assertEquals(2, game.midlet.menu.screenState);

        Game again = new Game("--rms", "file");
        assertNotSame(game.midlet, again.midlet);
        again.toMainMenu();
        again.choose(3);
        assertEquals(13, again.midlet.menu.screenState);
        assertEquals(best, again.midlet.scoreStore.topScores[0]);
        again.paintMenu();
        again.press(-5);
        assertEquals(2, again.midlet.menu.screenState);
    }

    @Test
    public void exitStopsTheMusicAndEndsTheMidlet() throws Exception {
        Game game = new Game();
        game.toMainMenu();
        game.choose(6);
        assertNotEquals(Player.STARTED, game.midlet.menu.midiPlayer.getState());
        // A different current MIDlet shows that this one has ended.
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
