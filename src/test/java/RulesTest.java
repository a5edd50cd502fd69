/*
 * Pins race and score rules by writing the race canvas's fields and stepping single ticks. It
 * covers gate order and the skipped-gate penalty, the off-road slowdown, the finish line, the
 * place badge, the collision cut, the score formula, the ranking row, the top five, and how
 * CarPhysics moves a rival and counts its gates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest {

    /** A race of the given mode, past the start lights, at full throttle. */
    private static Game raceUnderWay(int mode) throws InterruptedException {
        Game game = new Game();
        game.toMainMenu();
        game.startRace(mode);
        game.frames(46);
        // 46 frames end the start lights. 12 is the full throttle, so a third of it is 4 and two
        // thirds is 8.
        game.midlet.gameCanvas.throttle = 12;
        return game;
    }

    @Test
    public void gatesCountOnlyInOrderAndASkippedOnePutsTheCarBack() throws Exception {
        Game game = raceUnderWay(0);
        GameCanvas2 race = game.midlet.gameCanvas;
        race.checkpoint = 2;
        // The point 751, 372 on heading 0 sits on the gate after checkpoint 2, so from 2 it
        // counts. From 1 it is out of order: the checkpoint stays and the car goes back to 580,
        // 520.
        game.place(751, 372, 0);
        game.frames(1);
        assertEquals(3, race.checkpoint);
        race.checkpoint = 1;
        game.place(751, 372, 0);
        game.frames(1);
        assertEquals(1, race.checkpoint);
        assertEquals(580, race.playerX);
        assertEquals(520, race.playerY);
    }

    @Test
    public void offTheRoadTheCarSlowsToAThirdAndIsPutBackAfterThirtyTicks() throws Exception {
        Game game = raceUnderWay(0);
        GameCanvas2 race = game.midlet.gameCanvas;
        race.checkpoint = 0;
        race.offRoadTicks = 0;
        // Heading 15 points along -x, so at a third of 12 the car loses 4 of x a tick. On the
        // thirtieth tick off the road it is put back at 390, 534.
        game.place(200, 40, 15);
        game.frames(29);
        assertEquals(200 - 29 * 4, race.playerX);
        game.frames(1);
        assertEquals(390, race.playerX);
        assertEquals(534, race.playerY);
    }

    @Test
    public void theFinishLineCountsLapsAndTheFifthEndsTheRace() throws Exception {
        Game game = raceUnderWay(0);
        GameCanvas2 race = game.midlet.gameCanvas;
        // crossed in the middle of a lap, it puts the car back at the last gate
        race.checkpoint = 7;
        game.place(477, 510, 5);
        game.frames(1);
        assertEquals(7, race.checkpoint);
        assertEquals(660, race.playerX);
        // from the grid it is no penalty
        race.checkpoint = 0;
        game.place(477, 510, 5);
        game.frames(1);
        assertEquals(0, race.lap);
        // From the grid the car just drives on: 477 plus 12 at full throttle on heading 5 gives
        // 489.
        assertEquals(489, race.playerX);
        race.checkpoint = 19;
        game.place(477, 510, 5);
        game.frames(1);
        assertEquals(1, race.lap);
        assertEquals(0, race.checkpoint);
        assertFalse(race.levelDone);
        race.checkpoint = 19;
        race.lap = 4;
        game.place(477, 510, 5);
        game.frames(1);
        // Ending lap 4 at checkpoint 19 sets levelDone, and the next tick hands over to the menu
        // on state 26.
        assertTrue(race.levelDone);
        game.frames(1);
        assertEquals(0, game.midlet.gameThread.phase);
        assertEquals(26, game.midlet.menu.screenState);
    }

    @Test
    public void thePlaceBadgeCountsTheRivalsAhead() throws Exception {
        Game game = raceUnderWay(1);
        GameCanvas2 race = game.midlet.gameCanvas;
        race.lap = 2;
        // laps of rivals A, B and C, each row with one more of them ahead
        int[][] laps = {{1, 1, 1}, {1, 1, 3}, {3, 1, 3}, {3, 3, 3}};
        for (int rank = 0; rank < 4; rank++) {
            race.rivalA.lapCount = laps[rank][0];
            race.rivalB.lapCount = laps[rank][1];
            race.rivalC.lapCount = laps[rank][2];
            game.frames(1);
            assertEquals(rank, race.rank);
        }
    }

    @Test
    public void aCollisionCutsTheThrottleToTwoThirdsOnce() throws Exception {
        Game game = raceUnderWay(1);
        GameCanvas2 race = game.midlet.gameCanvas;
        // Putting rival A's sprite on the player's gives a collision on the next tick, cutting 12
        // to 8. While hitCooldown holds, the overlap does not cut it again.
        race.rivalSpriteA.setPosition(race.playerSprite.getX(), race.playerSprite.getY());
        game.midlet.gameThread.run();
        assertEquals(8, race.throttle);
        assertTrue(race.hitCooldown);
        for (int i = 0; i < 4; i++) {
            game.midlet.gameThread.run();
        }
        assertTrue(race.throttle >= 8);
    }

    @Test
    public void theScoreLosesTenPointsASecondAndStopsAtZero() throws Exception {
        Game game = raceUnderWay(1);
        GameCanvas2 race = game.midlet.gameCanvas;
        race.minutes = 2;
        race.seconds = 30;
        race.hundredths = 40;
        race.levelDone = true;
        game.midlet.gameThread.run();
        // 2:30.40 gives 4500 − 2·600 − 30·10 − 40/10 = 2996. A rival race finishes on the ranking
        // screen, state 24.
        assertEquals(2996, race.score);
        assertEquals(24, game.midlet.menu.screenState);
        // a later finish never scores more
        race.hundredths = 99;
        // Setting phase back to 1 lets the finish tick run again: 2:30.99 scores 2991 and 2:31.00
        // scores 2990.
        game.midlet.gameThread.phase = 1;
        game.midlet.gameThread.run();
        int earlier = race.score;
        race.seconds = 31;
        race.hundredths = 0;
        game.midlet.gameThread.phase = 1;
        game.midlet.gameThread.run();
        assertTrue(race.score < earlier);
        // At 7 minutes the sum would be 4500 − 4200 − 310 = −10, which is held at 0.
        race.minutes = 7;
        game.midlet.gameThread.phase = 1;
        game.midlet.gameThread.run();
        assertEquals(0, race.score);
    }

    @Test
    public void theRankingScreenPutsThePlayersTimeAmongTheRivalTimes() throws Exception {
        Game game = raceUnderWay(1);
        GameCanvas2 race = game.midlet.gameCanvas;
        game.midlet.menu.loadImages();
        game.midlet.menu.screenState = 24;
        game.midlet.menu.carIndex = 0;
        // player's time as minutes, seconds and hundredths, then the row it takes
        int[][] times = {{1, 56, 1, 79}, {1, 56, 64, 131}, {1, 56, 65, 184}, {1, 58, 17, 184}, {1, 58, 18, 237}};
        for (int i = 0; i < times.length; i++) {
            race.minutes = times[i][0];
            race.seconds = times[i][1];
            race.hundredths = times[i][2];
            Image screen = Image.createImage(240, 320);
            game.midlet.menu.paint(screen.getGraphics());
            int[] pixel = new int[1];
            screen.getRGB(pixel, 0, 1, 102, times[i][3] + 2, 1, 1);
            assertEquals("time " + i, 0x1e50d0, pixel[0] & 0xffffff);
        }
    }

    @Test
    public void decliningToSubmitKeepsAScoreOnlyIfItBeatsOneOfTheFive() throws Exception {
        Game game = new Game();
        game.toMainMenu();
        int[] kept = game.midlet.scoreStore.topScores;
        System.arraycopy(new int[]{50, 40, 30, 20, 10}, 0, kept, 0, 5);
        int[] scores = {10, 11, 45};
        // From 50 down to 10, a score of 10 only ties the lowest and is dropped. 11 replaces the
        // 10, and 45 goes in second and pushes the 11 out.
        String[] after = {"[50, 40, 30, 20, 10]", "[50, 40, 30, 20, 11]", "[50, 45, 40, 30, 20]"};
        for (int i = 0; i < scores.length; i++) {
            game.midlet.gameCanvas.score = scores[i];
            game.midlet.menu.screenState = 29;
            game.paintMenu();
            game.press(35);
            assertEquals(2, game.midlet.menu.screenState);
            assertEquals(after[i], Arrays.toString(kept));
        }
    }

    @Test
    public void aRivalOnADiagonalHeadingSplitsItsSpeedInFifths() {
        CarPhysics rival = new CarPhysics(null);
        rival.speed = 10;
        rival.heading = 2;
        rival.update();
        // Heading 2 splits the speed in fifths, 2 to x and 3 to y, so speed 10 moves 4 along x and
        // 6 up, to −6.
        assertEquals(4, rival.posX);
        assertEquals(-6, rival.posY);
    }

    @Test
    public void aRivalCountsAGateInEachTileThatTheGateCrosses() {
        // the gate after checkpoint 8 runs from y 197 to 302 across tiles 104 and 204
        for (int tile : new int[]{104, 204}) {
            CarPhysics rival = new CarPhysics(null);
            rival.tileIndex = tile;
            rival.checkpoint = 8;
            // Tile ids read as row times 100 plus the column of 128-pixel tiles, so 104 and 204
            // are both in column 4. The car's position is 13 short of the point it tests, the same
            // offset Game.drive adds.
            rival.posX = 580 - 13;
            rival.posY = 290 - 13;
            rival.update();
            assertEquals("tile " + tile, 9, rival.checkpoint);
        }
    }
}
