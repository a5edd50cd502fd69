/*
 * Plays the team screen and whole races through Game's key presses and its gate-seeking drive. It
 * checks that the team screen refuses FIRE while a car slides, runs a five-lap practice and a race
 * against rivals through the ranking and score screens, and tries each pause-menu entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RaceTest {

    @Test
    public void teamScreenSlidesTheCarsAndStartsOnlyAtRest() throws Exception {
        Game game = new Game();
        game.toMainMenu();
        game.choose(0);
        // Entry 0 opens the mode screen, state 30. FIRE there opens the team screen, state 31,
        // where FIRE is ignored while the car is still sliding in.
        assertEquals(30, game.midlet.menu.screenState);
        game.paintMenu();
        game.press(-5);
        GameCanvas menu = game.midlet.menu;
        assertEquals(31, menu.screenState);
        game.press(-5);
        assertEquals(31, menu.screenState);
        game.frames(23);
        // After 23 frames the car rests at x 240. RIGHT starts another slide, so FIRE straight
        // after it still does nothing.
        assertEquals(240, menu.carX);
        game.press(-4);
        game.press(-5);
        assertEquals(31, menu.screenState);
        game.frames(45);
        assertEquals(1, menu.carIndex);
        assertEquals(240, menu.carX);
        game.paintMenu();
        game.press(-3);
        game.frames(47);
        // LEFT from car 0 wraps round to car 3.
        assertEquals(0, menu.carIndex);
        game.press(-3);
        game.frames(47);
        assertEquals(3, menu.carIndex);
        game.press(-5);
        game.untilRace();
        assertEquals(1, game.midlet.gameThread.phase);
    }

    @Test
    public void practiseRaceRunsFiveLapsToTheTimeScreen() throws Exception {
        Game game = new Game();
        game.toMainMenu();
        game.startRace(0);
        GameCanvas2 race = game.midlet.gameCanvas;
        // For 45 frames the start lights hold the throttle at 0 and the car on the grid at x 410;
        // the 46th frame ends them.
        game.frames(45);
        assertFalse(race.introOver);
        assertEquals(0, race.throttle);
        assertEquals(410, race.playerX);
        game.frames(1);
        assertTrue(race.introOver);
        int gates = 0;
        for (int t = 0; t < 3000 && game.midlet.gameThread.phase == 1; t++) {
            int checkpoint = race.checkpoint;
            game.drive();
            if (race.checkpoint != checkpoint) {
                // Each change must be one step on, modulo 20, so the drive never skips a gate.
                // Twenty gates times five laps gives the 100.
                assertEquals((checkpoint + 1) % 20, race.checkpoint);
                gates++;
            }
        }
        assertEquals(100, gates);
        assertEquals(5, race.lap);
        assertEquals(26, game.midlet.menu.screenState);
        game.paintMenu();
        game.press(-5);
        assertEquals(2, game.midlet.menu.screenState);
        assertEquals("Start Game", game.midlet.menu.mainMenuItems[0]);
    }

    @Test
    public void raceAgainstRivalsEndsOnTheRankingAndScoreScreens() throws Exception {
        Game game = new Game();
        game.toMainMenu();
        game.startRace(1);
        GameCanvas2 race = game.midlet.gameCanvas;
        int[] colours = {race.rivalA.colorIndex, race.rivalB.colorIndex, race.rivalC.colorIndex};
        Arrays.sort(colours);
        // The three rivals take colours 1, 2 and 3, one each, in some order.
        assertEquals("[1, 2, 3]", Arrays.toString(colours));
        game.frames(46);
        for (int t = 0; t < 5000 && game.midlet.gameThread.phase == 1; t++) {
            game.drive();
        }
        assertTrue(race.rivalA.lapCount > 0 && race.rivalB.lapCount > 0 && race.rivalC.lapCount > 0);
        assertEquals(24, game.midlet.menu.screenState);
        game.paintMenu();
        game.press(-5);
        assertEquals(25, game.midlet.menu.screenState);
        // The score is 4500 less the race time in tenths of a second, held at 0 at the bottom.
        assertEquals(Math.max(0, 4500 - race.minutes * 600 - race.seconds * 10 - race.hundredths / 10), race.score);
        game.paintMenu();
        game.press(-2);
        game.press(-5);
        // DOWN then FIRE on the score screen goes back to the mode screen.
        assertEquals(30, game.midlet.menu.screenState);
    }

    @Test
    public void pauseMenuResumesRestartsOrLeavesTheRace() throws Exception {
        Game game = new Game();
        game.toMainMenu();
        game.startRace(0);
        GameCanvas2 race = game.midlet.gameCanvas;
        GameCanvas menu = game.midlet.menu;
        game.frames(70);
        game.press(42);
        // '*' pauses: the menu canvas takes over on state 3, and the car does not move until a
        // frame after FIRE resumes the race.
        assertEquals(3, menu.screenState);
        assertEquals(0, game.midlet.gameThread.phase);
        game.paintMenu();
        int x = race.playerX;
        game.press(-5);
        game.untilRace();
        assertEquals(x, race.playerX);
        game.frames(1);
        assertTrue(race.playerX > x);

        // '#' freezes the race without leaving it, and a second '#' lets it run on.
        game.press(35);
        x = race.playerX;
        game.frames(3);
        assertEquals(x, race.playerX);
        game.press(35);
        assertTrue(race.playerX > x);

        game.press(42);
        game.press(-2);
        game.press(-2);
        game.press(-5);
        game.frames(1);
        assertEquals(2, menu.screenState);
        // The third pause entry leads to the main menu, whose first entry now resumes the race
        // where it stopped.
        assertEquals("Continue Game", menu.mainMenuItems[0]);
        x = race.playerX;
        game.press(-5);
        game.untilRace();
        assertEquals(x, race.playerX);

        game.press(42);
        game.press(-2);
        game.press(-5);
        game.frames(2);
        // The second pause entry restarts through the mode screen, and the new race begins on lap
        // 0 at x 410 again.
        assertEquals(30, menu.screenState);
        game.press(-5);
        game.frames(24);
        game.press(-5);
        game.untilRace();
        assertEquals(0, race.lap);
        assertEquals(410, race.playerX);

        game.press(42);
        game.press(-1);
        game.press(-5);
        // UP then FIRE on the pause menu ends the MIDlet.
        game.frames(1);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
