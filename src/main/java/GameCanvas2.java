/*
 * Runs one race on a MIDP canvas. loadImages fills the image fields, and resetRace places the
 * player (and, when menu.modeIndex is 1, three CarPhysics rivals) on the grid. Each call to tick
 * then advances the intro, steering, throttle, clock, movement, checkpoints, laps and rivals, and
 * asks for a repaint. All positions are world pixels with the camera subtracted at draw time;
 * movePlayer shifts player and camera together, so the car keeps its screen place while the track
 * scrolls under it. paint draws the tile window, the cars and the HUD, and the menu key or a
 * finished fifth lap hands the display back to the menu.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * World space is a grid of 128-pixel tiles, where tile (row, column) starts at x = column * 128
 * and y = row * 128. cameraX/Y, playerX/Y, tileIds and tileOffsetX/Y all describe one position in
 * that grid, so they must be changed together, as resetRace and resetToCheckpoint do.
 */
public final class GameCanvas2 extends Canvas {

    /**
     * Owning MIDlet. Through it the canvas reads menu.modeIndex and menu.carIndex, writes the
     * menu's screen state, index and first label, sets gameThread.phase to 0 when leaving, and
     * switches the display.
     */
    FormulaFirestorm midlet;
    /**
     * Shared source for the rival colour shuffle in resetRace and for the jitter added to the
     * speedometer in paint.
     */
    Random random;
    /**
     * Backdrop image drawn sixteen times under the tile window in paint.
     */
    Image background;
    Image blueImage;
    Image greenImage;
    Image redImage;
    Image yellowImage;
    /**
     * flash1 to flash4 are the start-light images; paint shows at most one of them at a time, and
     * none once introOver is set.
     */
    Image flash1;
    Image flash2;
    Image flash3;
    Image flash4;
    /**
     * Drawn at the top-left corner after the tile overlays, under the clock, speed and lap digits.
     */
    Image panelBackground;
    Image startButton;
    /**
     * Strip that scrolls left at y 301 using bannerX; ground is drawn beneath it at y 300.
     */
    Image banner;
    Image ground;
    Image colonImage;
    Image slashImage;
    /**
     * Minimap drawn at (164, 243); the checkpoint dots, the player marker and the rank badge are
     * laid over it at fixed screen offsets.
     */
    Image mapImage;
    Image mapMarker;
    /**
     * Rank badges 0 to 3; paint picks the one matching rank, and only in race mode.
     */
    Image rankBadge0;
    Image rankBadge1;
    Image rankBadge2;
    Image rankBadge3;
    /**
     * dotOff and dotOn mark each of the twenty checkpoint places on the minimap as not yet passed
     * or passed.
     */
    Image dotOff;
    Image dotOn;
    /**
     * Road images, one per road tile. drawTile draws them and isOnTrackTile tests the player
     * against the same index at the same world point, so both switch tables must change together.
     */
    Image mapTiles[] = new Image[30];
    /**
     * Scenery images that drawTile draws; they are never tested for collision.
     */
    Image objectImages[] = new Image[22];
    /**
     * Obstacle images. Indexes 0, 1, 2, 5, 6 and 7 are drawn by drawTile and block movement in
     * hitsObstacleTile; 3, 4, 8 and 9 are only drawn by paint after the cars, so they appear on
     * top of them and block nothing.
     */
    Image obsImages[] = new Image[10];
    /**
     * Wall images. Each of the 17 is drawn by drawTile and blocks movement in hitsWallTile at
     * matching world coordinates.
     */
    Image wallImages[] = new Image[17];
    /**
     * Digit images 0 to 9 used by the clock, speedometer and lap counter; values are split into
     * decimal digits before indexing.
     */
    Image digitImages[] = new Image[10];
    /**
     * Window of 16 tile ids, four rows of four in row-major order, each id being map row * 100 +
     * column. Moving one column adds 1 to every id and one row adds 100, so a window starting at
     * 202 covers rows 2 to 5 and columns 2 to 5. Index 9 is row 2, column 1 of the window, the
     * tile holding the player that every wall, obstacle, road and checkpoint test consults.
     */
    int tileIds[] = {202, 203, 204, 205, 302, 303, 304, 305, 402, 403, 404, 
        405, 502, 503, 504, 505};
    /**
     * Frames are 24 x 24, and the frame number is the heading 0 to 19 used by movePlayer: 0 moves
     * up, 5 right, 10 down and 15 left.
     */
    Sprite playerSprite;
    /**
     * Rival sprites exist only after resetRace runs in race mode (modeIndex 1); paint and tick
     * touch them only in that mode.
     */
    Sprite rivalSpriteA;
    Sprite rivalSpriteB;
    Sprite rivalSpriteC;
    /**
     * Rival cars, created by resetRace in race mode and advanced by tick. Their posX/posY place
     * the sprites, their heading picks the frame, and their lapCount and checkpoint feed the rank.
     */
    CarPhysics rivalA;
    CarPhysics rivalB;
    CarPhysics rivalC;
    /**
     * Set when keyPressed leaves for the menu, and cleared when a finished race returns to it.
     */
    boolean inMenu;
    /**
     * While set, tick only repaints and paint shows just the pause bar. The pound key toggles it,
     * and entering the menu sets it.
     */
    boolean paused;
    /**
     * Set by updateCheckpoint when the fifth lap ends. paint then draws nothing, and the next tick
     * scores the race and returns to the menu.
     */
    boolean levelDone;
    /**
     * False during the start lights; steering keys are ignored and the car does not move until it
     * is set.
     */
    boolean introOver;
    /**
     * After a rival collision, hitCooldown blocks further slow-downs until hitTimer counts to 5.
     */
    boolean hitCooldown;
    /**
     * Player place among four cars, 0 for first to 3 for last. updateCheckpoint recalculates it in
     * race mode, and paint draws the matching badge.
     */
    int rank;
    /**
     * Race clock. tick keeps hundredths below 100 and seconds below 60, and paint shows minutes of
     * 100 or more as 99.
     */
    int minutes;
    int seconds;
    int hundredths;
    /**
     * Throttle value the speedometer shows; paint turns it into a km/h reading.
     */
    int displaySpeed;
    int hitTimer;
    /**
     * Completed laps, 0 to 5. Reaching 5 ends the race, and paint shows lap + 1 out of 5.
     */
    int lap;
    /**
     * Last gate passed, 0 to 19. updateCheckpoint moves it forward one gate at a time and wraps 19
     * back to 0 at the finish line.
     */
    int checkpoint;
    /**
     * Counts ticks spent off the road. At 30 the car is put back at its last checkpoint and the
     * count starts again.
     */
    int offRoadTicks;
    /**
     * Left edge of the scrolling banner; it moves 5 pixels a tick from 340 and wraps at -240.
     */
    int bannerX;
    /**
     * Ticks since the start lights began; at 46 the intro ends.
     */
    int introTimer;
    /**
     * Race result written by tick when a race-mode race ends; no other mode sets it.
     */
    int score;
    /**
     * World coordinates of the screen's top-left corner; every world-placed image is drawn at its
     * world position minus these.
     */
    int cameraX;
    int cameraY;
    /**
     * Top-left corner of the player sprite in world pixels; the minimap marker, collision trials
     * and checkpoint gates all work from it.
     */
    int playerX;
    int playerY;
    /**
     * Speed in pixels per tick along the heading, 0 to 12, rising by one every four race ticks.
     */
    int throttle;
    /**
     * Fractional motion carried between ticks for the sixteen diagonal headings, in thousandths of
     * a pixel. After each move only the part below one whole pixel is kept, so its size stays
     * under 1000.
     */
    int subX;
    int subY;
    /**
     * Whole pixels of the last diagonal step before the speed divisor is applied. A blocked trial
     * move also writes these.
     */
    int stepX;
    int stepY;
    /**
     * Player position inside tile tileIds[9]: playerX minus the tile column * 128, and likewise
     * for Y. At the start, 410 - 3 * 128 = 26 and 534 - 4 * 128 = 22. tick shifts the window when
     * this leaves 1 to 127, and values under 20 or over 108 make the collision and road tests also
     * check the neighbouring tile.
     */
    int tileOffsetX;
    int tileOffsetY;
    /**
     * Counts race ticks up to 4 between throttle increases.
     */
    int accelTick;
    /**
     * Current heading and sprite frame, 0 to 19, wrapping both ways while steering.
     */
    int playerFrame;
    /**
     * 0 when no steering key is held; 1 for right, where the heading number rises and the car
     * turns clockwise; 2 for left.
     */
    int steerDir;
    /**
     * Ticks since the last heading change; a turn happens when it reaches 2.
     */
    int steerTick;

    /**
     * Only stores the MIDlet and creates the random source. loadImages and then resetRace must run
     * before the first tick or paint, since the sprites are built from the colour images.
     */
    public GameCanvas2(FormulaFirestorm midlet) {
        this.midlet = midlet;
        random = new Random();
    }

    /**
     * Loads every image from the JAR resources. All loads share one try block, so the first
     * failure leaves that image and every image after it unset, with no other sign of the failure.
     */
    final void loadImages() {
        try {
            // Each loop count equals the size of its array above; raising one without the other
            // either leaves images unloaded or indexes past the array.
            for (int i = 0; i < 30; i++) {
                mapTiles[i] = Image.createImage("/map1/map" + i + ".png");
            }

            for (int i = 0; i < 22; i++) {
                objectImages[i] = Image.createImage("/map2/" + i + ".png");
            }

            for (int i = 0; i < 10; i++) {
                obsImages[i] = Image.createImage("/map3/" + i + ".png");
            }

            for (int i = 0; i < 17; i++) {
                wallImages[i] = Image.createImage("/map4/" + i + ".png");
            }

            for (int i = 0; i < 10; i++) {
                digitImages[i] = Image.createImage("/panel/" + i + ".png");
            }

            // The four colour images are cut into 24 x 24 frames by resetRace and selected by
            // heading, so each must hold at least 20 frames.
            background = Image.createImage("/bg.png");
            blueImage = Image.createImage("/blue.png");
            greenImage = Image.createImage("/green.png");
            redImage = Image.createImage("/red.png");
            yellowImage = Image.createImage("/yellow.png");
            mapImage = Image.createImage("/panel/sMap.png");
            flash1 = Image.createImage("/s1.png");
            flash2 = Image.createImage("/s2.png");
            flash3 = Image.createImage("/s3.png");
            flash4 = Image.createImage("/s4.png");
            panelBackground = Image.createImage("/panel/pbg.png");
            startButton = Image.createImage("/start.png");
            banner = Image.createImage("/p1.png");
            ground = Image.createImage("/p2.png");
            slashImage = Image.createImage("/panel/10.png");
            colonImage = Image.createImage("/panel/11.png");
            mapMarker = Image.createImage("/panel/imgposition.png");
            rankBadge0 = Image.createImage("/panel/imgposition0.png");
            rankBadge1 = Image.createImage("/panel/imgposition1.png");
            rankBadge2 = Image.createImage("/panel/imgposition2.png");
            rankBadge3 = Image.createImage("/panel/imgposition3.png");
            dotOff = Image.createImage("/panel/imgposition4.png");
            dotOn = Image.createImage("/panel/imgposition5.png");
        } catch (Exception exception) {
            //ignore
        }
    }

    /**
     * Drops every image reference so the memory can be reclaimed before the menu loads its own
     * images. loadImages must run again before this canvas paints a race.
     */
    private void releaseImages() {
        try {
            for (int i = 0; i < 30; i++) {
                mapTiles[i] = null;
            }

            for (int i = 0; i < 22; i++) {
                objectImages[i] = null;
            }

            for (int i = 0; i < 10; i++) {
                obsImages[i] = null;
            }

            for (int i = 0; i < 17; i++) {
                wallImages[i] = null;
            }

            for (int i = 0; i < 10; i++) {
                digitImages[i] = null;
            }

            background = null;
            blueImage = null;
            greenImage = null;
            redImage = null;
            yellowImage = null;
            mapImage = null;
            flash1 = null;
            flash2 = null;
            flash3 = null;
            flash4 = null;
            panelBackground = null;
            startButton = null;
            banner = null;
            ground = null;
            slashImage = null;
            colonImage = null;
            mapMarker = null;
            rankBadge0 = null;
            rankBadge1 = null;
            rankBadge2 = null;
            rankBadge3 = null;
            dotOff = null;
            dotOn = null;
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Puts the car on the grid for a new race. The tile window, camera and offsets must agree:
     * playerX - cameraX = 120 and playerY - cameraY = 174 place the car on screen, and
     * tileOffsetX/Y place it within tile tileIds[9].
     */
    public final void resetRace() {
        // A new array is built because tick shifts the window ids in place; reusing a shifted
        // array would start the race in the wrong part of the map.
        tileIds = new int[]{202, 203, 204, 205, 302, 303, 304, 305, 402, 403, 404, 
            405, 502, 503, 504, 505};
        // Starting place shown in race mode until updateCheckpoint recomputes it on the first race
        // tick.
        rank = 2;
        cameraX = 290;
        lap = 0;
        cameraY = 360;
        playerX = 410;
        minutes = 0;
        seconds = 0;
        hundredths = 0;
        playerY = 534;
        tileOffsetX = 26;
        tileOffsetY = 22;
        levelDone = false;
        // 340 starts the banner off the right edge; tick moves it 5 pixels left per tick and wraps
        // it at -240.
        bannerX = 340;
        hitCooldown = false;
        hitTimer = 0;
        // The car starts at rest, and throttle only climbs once the intro has ended.
        throttle = 0;
        displaySpeed = throttle;
        subX = 0;
        subY = 0;
        stepX = 0;
        stepY = 0;
        accelTick = 0;
        // Frame 5 faces right, matching heading 5 in movePlayer, which moves along +x.
        playerFrame = 5;
        checkpoint = 0;
        introTimer = 0;
        paused = false;
        introOver = false;
        // Rivals are only built in race mode; other modes get the player sprite alone.
        if (midlet.menu.modeIndex == 1) {
            rivalA = new CarPhysics(midlet);
            rivalB = new CarPhysics(midlet);
            rivalC = new CarPhysics(midlet);
            // Each rival's fracX/fracY is its position inside its tileIndex tile. For example,
            // rivalA at (435, 496) in tile 303 (row 3, column 3) gives 435 - 384 = 51 and 496 -
            // 384 = 112, the same relation tileOffsetX/Y keep for the player.
            rivalA.posX = 435;
            rivalA.posY = 496;
            rivalA.fracX = 51;
            rivalA.fracY = 112;
            rivalA.tileIndex = 303;
            rivalA.heading = 5;
            rivalA.speed = 5;
            rivalB.posX = 460;
            rivalB.posY = 530;
            rivalB.fracX = 76;
            rivalB.fracY = 18;
            rivalB.tileIndex = 403;
            rivalB.speed = 10;
            rivalB.heading = 5;
            rivalC.posX = 390;
            rivalC.posY = 496;
            rivalC.fracX = 6;
            rivalC.fracY = 112;
            rivalC.tileIndex = 303;
            rivalC.speed = 2;
            rivalC.heading = 5;
            // the player's colour is chosen in the menu, rivals get the other three in random order
            switch (midlet.menu.carIndex) {
                case 0:
                    playerSprite = new Sprite(blueImage, 24, 24);
                    playerSprite.setFrame(5);
                    // Math.abs of nextInt() % 3 is 0, 1 or 2, so the inner switch takes case 1, 2
                    // or 3, choosing which of the three other colours rivalA gets.
                    switch (Math.abs(random.nextInt() % 3) + 1) {
                        case 1:
                            // colorIndex uses carIndex numbering (0 blue, 1 green, 2 red, 3 yellow),
                            // so it never equals the player's own colour.
                            rivalA.colorIndex = 1;
                            rivalSpriteA = new Sprite(greenImage, 24, 24);
                            // nextInt() % 2 is 0, 1 or -1, so even numbers take the first order
                            // and odd numbers of either sign take the second, deciding how rivalB
                            // and rivalC split the two leftover colours.
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 2;
                                rivalSpriteB = new Sprite(redImage, 24, 24);
                                rivalC.colorIndex = 3;
                                rivalSpriteC = new Sprite(yellowImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 3;
                                rivalSpriteB = new Sprite(yellowImage, 24, 24);
                                rivalC.colorIndex = 2;
                                rivalSpriteC = new Sprite(redImage, 24, 24);
                            }
                            break;

                        case 2:
                            rivalA.colorIndex = 2;
                            rivalSpriteA = new Sprite(redImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 1;
                                rivalSpriteB = new Sprite(greenImage, 24, 24);
                                rivalC.colorIndex = 3;
                                rivalSpriteC = new Sprite(yellowImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 3;
                                rivalSpriteB = new Sprite(yellowImage, 24, 24);
                                rivalC.colorIndex = 1;
                                rivalSpriteC = new Sprite(greenImage, 24, 24);
                            }
                            break;

                        case 3:
                            rivalA.colorIndex = 3;
                            rivalSpriteA = new Sprite(yellowImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 1;
                                rivalSpriteB = new Sprite(greenImage, 24, 24);
                                rivalC.colorIndex = 2;
                                rivalSpriteC = new Sprite(redImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 2;
                                rivalSpriteB = new Sprite(redImage, 24, 24);
                                rivalC.colorIndex = 1;
                                rivalSpriteC = new Sprite(greenImage, 24, 24);
                            }
                            break;
                    }
                    break;

                case 1:
                    playerSprite = new Sprite(greenImage, 24, 24);
                    playerSprite.setFrame(5);
                    switch (Math.abs(random.nextInt() % 3) + 1) {
                        case 1:
                            rivalA.colorIndex = 0;
                            rivalSpriteA = new Sprite(blueImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 2;
                                rivalSpriteB = new Sprite(redImage, 24, 24);
                                rivalC.colorIndex = 3;
                                rivalSpriteC = new Sprite(yellowImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 3;
                                rivalSpriteB = new Sprite(yellowImage, 24, 24);
                                rivalC.colorIndex = 2;
                                rivalSpriteC = new Sprite(redImage, 24, 24);
                            }
                            break;

                        case 2:
                            rivalA.colorIndex = 2;
                            rivalSpriteA = new Sprite(redImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 0;
                                rivalSpriteB = new Sprite(blueImage, 24, 24);
                                rivalC.colorIndex = 3;
                                rivalSpriteC = new Sprite(yellowImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 3;
                                rivalSpriteB = new Sprite(yellowImage, 24, 24);
                                rivalC.colorIndex = 0;
                                rivalSpriteC = new Sprite(blueImage, 24, 24);
                            }
                            break;

                        case 3:
                            rivalA.colorIndex = 3;
                            rivalSpriteA = new Sprite(yellowImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 0;
                                rivalSpriteB = new Sprite(blueImage, 24, 24);
                                rivalC.colorIndex = 2;
                                rivalSpriteC = new Sprite(redImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 2;
                                rivalSpriteB = new Sprite(redImage, 24, 24);
                                rivalC.colorIndex = 0;
                                rivalSpriteC = new Sprite(blueImage, 24, 24);
                            }
                            break;
                    }
                    break;

                case 2:
                    playerSprite = new Sprite(redImage, 24, 24);
                    playerSprite.setFrame(5);
                    switch (Math.abs(random.nextInt() % 3) + 1) {
                        case 1:
                            rivalA.colorIndex = 1;
                            rivalSpriteA = new Sprite(greenImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 0;
                                rivalSpriteB = new Sprite(blueImage, 24, 24);
                                rivalC.colorIndex = 3;
                                rivalSpriteC = new Sprite(yellowImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 3;
                                rivalSpriteB = new Sprite(yellowImage, 24, 24);
                                rivalC.colorIndex = 0;
                                rivalSpriteC = new Sprite(blueImage, 24, 24);
                            }
                            break;

                        case 2:
                            rivalA.colorIndex = 0;
                            rivalSpriteA = new Sprite(blueImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 1;
                                rivalSpriteB = new Sprite(greenImage, 24, 24);
                                rivalC.colorIndex = 3;
                                rivalSpriteC = new Sprite(yellowImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 3;
                                rivalSpriteB = new Sprite(yellowImage, 24, 24);
                                rivalC.colorIndex = 1;
                                rivalSpriteC = new Sprite(greenImage, 24, 24);
                            }
                            break;

                        case 3:
                            rivalA.colorIndex = 3;
                            rivalSpriteA = new Sprite(yellowImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 1;
                                rivalSpriteB = new Sprite(greenImage, 24, 24);
                                rivalC.colorIndex = 0;
                                rivalSpriteC = new Sprite(blueImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 0;
                                rivalSpriteB = new Sprite(blueImage, 24, 24);
                                rivalC.colorIndex = 1;
                                rivalSpriteC = new Sprite(greenImage, 24, 24);
                            }
                            break;
                    }
                    break;

                case 3:
                    playerSprite = new Sprite(yellowImage, 24, 24);
                    playerSprite.setFrame(5);
                    switch (Math.abs(random.nextInt() % 3) + 1) {
                        case 1:
                            rivalA.colorIndex = 1;
                            rivalSpriteA = new Sprite(greenImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 2;
                                rivalSpriteB = new Sprite(redImage, 24, 24);
                                rivalC.colorIndex = 0;
                                rivalSpriteC = new Sprite(blueImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 0;
                                rivalSpriteB = new Sprite(blueImage, 24, 24);
                                rivalC.colorIndex = 2;
                                rivalSpriteC = new Sprite(redImage, 24, 24);
                            }
                            break;

                        case 2:
                            rivalA.colorIndex = 2;
                            rivalSpriteA = new Sprite(redImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 1;
                                rivalSpriteB = new Sprite(greenImage, 24, 24);
                                rivalC.colorIndex = 0;
                                rivalSpriteC = new Sprite(blueImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 0;
                                rivalSpriteB = new Sprite(blueImage, 24, 24);
                                rivalC.colorIndex = 1;
                                rivalSpriteC = new Sprite(greenImage, 24, 24);
                            }
                            break;

                        case 3:
                            rivalA.colorIndex = 0;
                            rivalSpriteA = new Sprite(blueImage, 24, 24);
                            if (random.nextInt() % 2 == 0) {
                                rivalB.colorIndex = 1;
                                rivalSpriteB = new Sprite(greenImage, 24, 24);
                                rivalC.colorIndex = 2;
                                rivalSpriteC = new Sprite(redImage, 24, 24);
                            } else {
                                rivalB.colorIndex = 2;
                                rivalSpriteB = new Sprite(redImage, 24, 24);
                                rivalC.colorIndex = 1;
                                rivalSpriteC = new Sprite(greenImage, 24, 24);
                            }
                            break;
                    }
                    break;
            }
        } else {
            // Outside race mode only the player sprite is rebuilt; the rival fields are not
            // touched, and paint and tick also skip them there. A carIndex outside 0 to 3 builds
            // no sprite at all.
            switch (midlet.menu.carIndex) {
                case 0:
                    playerSprite = new Sprite(blueImage, 24, 24);
                    playerSprite.setFrame(5);
                    break;

                case 1:
                    playerSprite = new Sprite(greenImage, 24, 24);
                    playerSprite.setFrame(5);
                    break;

                case 2:
                    playerSprite = new Sprite(redImage, 24, 24);
                    playerSprite.setFrame(5);
                    break;

                case 3:
                    playerSprite = new Sprite(yellowImage, 24, 24);
                    playerSprite.setFrame(5);
                    break;
            }
        }
    }

    // draws the images of one map tile; the id is row * 100 + column
    private void drawTile(Graphics g, int value) {
        // Each image is drawn at a fixed world point minus the camera, with anchor 20 (top-left);
        // ids without a case draw nothing. Within a case, later draws cover earlier ones, so road
        // images cover the walls and scenery of their tile, and obstacles are drawn over the road.
        switch (value) {
            case -96:
                // Negative ids are rows above row 0 (here row -1); they appear once the window
                // moves up past row 0, as in the windows resetToCheckpoint sets for checkpoints 4
                // to 10.
                g.drawImage(objectImages[21], 768 - cameraX, -3 - cameraY, 20);
                break;

            case -95:
                g.drawImage(objectImages[20], 657 - cameraX, -11 - cameraY, 20);
                break;

            case 0:
                g.drawImage(wallImages[0], 86 - cameraX, 0 - cameraY, 20);
                g.drawImage(objectImages[0], 94 - cameraX, 123 - cameraY, 20);
                break;

            case 1:
                g.drawImage(wallImages[1], 128 - cameraX, 0 - cameraY, 20);
                g.drawImage(objectImages[1], 128 - cameraX, 123 - cameraY, 20);
                break;

            case 2:
                g.drawImage(wallImages[2], 256 - cameraX, 0 - cameraY, 20);
                break;

            case 3:
                g.drawImage(wallImages[3], 384 - cameraX, 0 - cameraY, 20);
                break;

            case 4:
                g.drawImage(objectImages[2], 579 - cameraX, 3 - cameraY, 20);
                // hitsWallTile tests the player against wallImages at these same points.
                g.drawImage(wallImages[16], 512 - cameraX, 119 - cameraY, 20);
                g.drawImage(mapTiles[0], 602 - cameraX, 41 - cameraY, 20);
                break;

            case 5:
                g.drawImage(objectImages[3], 640 - cameraX, 0 - cameraY, 20);
                g.drawImage(mapTiles[1], 640 - cameraX, 16 - cameraY, 20);
                break;

            case 6:
                g.drawImage(objectImages[4], 768 - cameraX, 0 - cameraY, 20);
                g.drawImage(mapTiles[2], 768 - cameraX, 35 - cameraY, 20);
                g.drawImage(obsImages[0], 813 - cameraX, 106 - cameraY, 20);
                break;

            case 100:
                g.drawImage(objectImages[5], 3 - cameraX, 128 - cameraY, 20);
                g.drawImage(mapTiles[3], 41 - cameraX, 185 - cameraY, 20);
                break;

            case 101:
                g.drawImage(objectImages[6], 128 - cameraX, 128 - cameraY, 20);
                g.drawImage(mapTiles[4], 128 - cameraX, 184 - cameraY, 20);
                break;

            case 102:
                g.drawImage(objectImages[7], 256 - cameraX, 187 - cameraY, 20);
                g.drawImage(wallImages[4], 289 - cameraX, 128 - cameraY, 20);
                g.drawImage(mapTiles[5], 313 - cameraX, 214 - cameraY, 20);
                break;

            case 103:
                g.drawImage(wallImages[5], 384 - cameraX, 128 - cameraY, 20);
                g.drawImage(mapTiles[6], 384 - cameraX, 198 - cameraY, 20);
                break;

            case 104:
                g.drawImage(wallImages[6], 512 - cameraX, 128 - cameraY, 20);
                g.drawImage(objectImages[8], 580 - cameraX, 128 - cameraY, 20);
                g.drawImage(mapTiles[7], 512 - cameraX, 128 - cameraY, 20);
                break;

            case 105:
                g.drawImage(objectImages[9], 661 - cameraX, 128 - cameraY, 20);
                g.drawImage(mapTiles[8], 640 - cameraX, 128 - cameraY, 20);
                break;

            case 106:
                g.drawImage(mapTiles[9], 768 - cameraX, 128 - cameraY, 20);
                g.drawImage(obsImages[1], 813 - cameraX, 128 - cameraY, 20);
                break;

            case 200:
                g.drawImage(objectImages[10], 0 - cameraX, 256 - cameraY, 20);
                g.drawImage(mapTiles[10], 34 - cameraX, 256 - cameraY, 20);
                break;

            case 201:
                g.drawImage(objectImages[11], 128 - cameraX, 256 - cameraY, 20);
                g.drawImage(mapTiles[11], 128 - cameraX, 256 - cameraY, 20);
                break;

            case 202:
                g.drawImage(objectImages[12], 256 - cameraX, 256 - cameraY, 20);
                g.drawImage(mapTiles[12], 256 - cameraX, 256 - cameraY, 20);
                break;

            case 203:
                g.drawImage(objectImages[13], 384 - cameraX, 296 - cameraY, 20);
                g.drawImage(wallImages[7], 417 - cameraX, 293 - cameraY, 20);
                g.drawImage(mapTiles[13], 384 - cameraX, 256 - cameraY, 20);
                break;

            case 204:
                g.drawImage(objectImages[14], 612 - cameraX, 274 - cameraY, 20);
                g.drawImage(wallImages[8], 512 - cameraX, 287 - cameraY, 20);
                g.drawImage(mapTiles[14], 512 - cameraX, 256 - cameraY, 20);
                break;

            case 205:
                g.drawImage(objectImages[15], 640 - cameraX, 256 - cameraY, 20);
                g.drawImage(wallImages[9], 640 - cameraX, 301 - cameraY, 20);
                g.drawImage(mapTiles[15], 640 - cameraX, 256 - cameraY, 20);
                break;

            case 206:
                g.drawImage(mapTiles[16], 768 - cameraX, 256 - cameraY, 20);
                g.drawImage(obsImages[2], 814 - cameraX, 256 - cameraY, 20);
                break;

            case 300:
                g.drawImage(objectImages[16], 12 - cameraX, 384 - cameraY, 20);
                g.drawImage(mapTiles[17], 40 - cameraX, 384 - cameraY, 20);
                break;

            case 301:
                g.drawImage(objectImages[17], 133 - cameraX, 384 - cameraY, 20);
                g.drawImage(mapTiles[18], 128 - cameraX, 384 - cameraY, 20);
                break;

            case 302:
                g.drawImage(objectImages[18], 256 - cameraX, 384 - cameraY, 20);
                g.drawImage(mapTiles[19], 256 - cameraX, 384 - cameraY, 20);
                break;

            case 303:
                g.drawImage(objectImages[19], 384 - cameraX, 384 - cameraY, 20);
                g.drawImage(wallImages[10], 488 - cameraX, 384 - cameraY, 20);
                g.drawImage(mapTiles[20], 384 - cameraX, 479 - cameraY, 20);
                break;

            case 304:
                g.drawImage(wallImages[11], 512 - cameraX, 384 - cameraY, 20);
                g.drawImage(mapTiles[21], 512 - cameraX, 454 - cameraY, 20);
                break;

            case 305:
                g.drawImage(wallImages[12], 640 - cameraX, 384 - cameraY, 20);
                g.drawImage(mapTiles[22], 640 - cameraX, 384 - cameraY, 20);
                break;

            case 306:
                g.drawImage(wallImages[13], 768 - cameraX, 429 - cameraY, 20);
                g.drawImage(mapTiles[23], 768 - cameraX, 384 - cameraY, 20);
                break;

            case 400:
                g.drawImage(mapTiles[24], 122 - cameraX, 512 - cameraY, 20);
                break;

            case 401:
                g.drawImage(mapTiles[25], 128 - cameraX, 512 - cameraY, 20);
                break;

            case 402:
                g.drawImage(mapTiles[26], 256 - cameraX, 512 - cameraY, 20);
                g.drawImage(obsImages[5], 308 - cameraX, 564 - cameraY, 20);
                break;

            case 403:
                g.drawImage(mapTiles[27], 384 - cameraX, 512 - cameraY, 20);
                g.drawImage(obsImages[6], 384 - cameraX, 564 - cameraY, 20);
                break;

            case 404:
                g.drawImage(mapTiles[28], 512 - cameraX, 512 - cameraY, 20);
                g.drawImage(obsImages[7], 512 - cameraX, 565 - cameraY, 20);
                break;

            case 405:
                g.drawImage(wallImages[14], 695 - cameraX, 512 - cameraY, 20);
                g.drawImage(mapTiles[29], 640 - cameraX, 512 - cameraY, 20);
                break;

            case 406:
                g.drawImage(wallImages[15], 768 - cameraX, 512 - cameraY, 20);
                break;
        }
    }

    /**
     * Draws back to front: backdrop, tiles, start line, rival and player sprites, obstacle
     * overlays, then panel, intro lights, banner, minimap and digits. Changing the order changes
     * what covers what.
     */
    public final void paint(Graphics g) {
        // While paused, only the grey bar and its text are drawn; nothing of the race is repainted
        // under it.
        if (paused) {
            g.setColor(158, 158, 158);
            g.fillRect(5, 150, 230, 20);
            TextDraw.drawText(g, "PAUSE", 120, 156, 20, TextDraw.pauseStyle);
            return;
        }
        // After the last lap nothing is drawn until tick switches the display to the menu.
        if (levelDone) {
            return;
        }
        // The backdrop grid shifts with tileOffsetX/Y. Between window shifts it scrolls with the
        // camera, and it jumps by 128 pixels when the window shifts.
        for (int i = 0; i < tileIds.length; i++) {
            g.drawImage(background, -128 + 128 * (i % 4) - tileOffsetX,
                    -84 + 128 * (i / 4) - tileOffsetY, 20);

        }

        // Draws the sixteen tiles of the window; ids outside the drawTile switch draw nothing.
        for (int i = 0; i < tileIds.length; i++) {
            drawTile(g, tileIds[i]);
        }

        // The start line is drawn after the tiles and before the cars, so cars pass over it.
        g.drawImage(startButton, 500 - cameraX, 481 - cameraY, 20);
        // Each sprite is painted where it already stands and then moved to its world position
        // minus the camera. A position set here is seen on the next paint and by the rival contact
        // test in tick.
        if (midlet.menu.modeIndex == 1) {
            rivalSpriteA.setFrame(rivalA.heading);
            rivalSpriteA.paint(g);
            rivalSpriteA.setPosition(rivalA.posX - cameraX, rivalA.posY - cameraY);
            rivalSpriteB.setFrame(rivalB.heading);
            rivalSpriteB.paint(g);
            rivalSpriteB.setPosition(rivalB.posX - cameraX, rivalB.posY - cameraY);
            rivalSpriteC.setFrame(rivalC.heading);
            rivalSpriteC.paint(g);
            rivalSpriteC.setPosition(rivalC.posX - cameraX, rivalC.posY - cameraY);
        }
        playerSprite.paint(g);
        playerSprite.setPosition(playerX - cameraX, playerY - cameraY);
        // Obstacle images 3, 4, 8 and 9 go on after the cars, so cars pass under them.
        for (int i = 0; i < tileIds.length; i++) {
            switch (tileIds[i]) {
                case 302:
                    g.drawImage(obsImages[3], 315 - cameraX, 480 - cameraY, 20);
                    break;

                case 304:
                    g.drawImage(obsImages[4], 546 - cameraX, 480 - cameraY, 20);
                    break;

                case 402:
                    g.drawImage(obsImages[8], 315 - cameraX, 512 - cameraY, 20);
                    break;

                case 404:
                    g.drawImage(obsImages[9], 545 - cameraX, 512 - cameraY, 20);
                    break;
            }

            g.drawImage(panelBackground, 0, 0, 20);
        }

        // Start lights show flash1 for introTimer 0 to 9, flash2 for 13 to 21, flash3 for 25 to 33
        // and flash4 for 37 to 45, with three dark ticks before each change. Anchor 17 centres the
        // image horizontally on midlet.centerX.
        if (!introOver) {
            if (introTimer < 10) {
                g.drawImage(flash1, midlet.centerX, 140, 17);
            } else if (introTimer > 12 && introTimer < 22) {
                g.drawImage(flash2, midlet.centerX, 140, 17);
            } else if (introTimer > 24 && introTimer < 34) {
                g.drawImage(flash3, midlet.centerX, 140, 17);
            } else if (introTimer > 36 && introTimer < 46) {
                g.drawImage(flash4, midlet.centerX, 140, 17);
            }
        }
        g.drawImage(ground, 0, 300, 20);
        g.drawImage(banner, bannerX, 301, 20);
        g.drawImage(mapImage, 164, 243, 20);
        // The first dot is lit unless checkpoint is 19; each later dot lights once checkpoint
        // reaches 1 to 19 in turn.
        if (checkpoint != 19) {
            g.drawImage(dotOn, 204, 292, 20);
        } else {
            g.drawImage(dotOff, 204, 292, 20);
        }
        if (checkpoint >= 1) {
            g.drawImage(dotOn, 218, 292, 20);
        } else {
            g.drawImage(dotOff, 218, 292, 20);
        }
        if (checkpoint >= 2) {
            g.drawImage(dotOn, 229, 285, 20);
        } else {
            g.drawImage(dotOff, 229, 285, 20);
        }
        if (checkpoint >= 3) {
            g.drawImage(dotOn, 235, 272, 20);
        } else {
            g.drawImage(dotOff, 235, 272, 20);
        }
        if (checkpoint >= 4) {
            g.drawImage(dotOn, 235, 260, 20);
        } else {
            g.drawImage(dotOff, 235, 260, 20);
        }
        if (checkpoint >= 5) {
            g.drawImage(dotOn, 235, 248, 20);
        } else {
            g.drawImage(dotOff, 235, 248, 20);
        }
        if (checkpoint >= 6) {
            g.drawImage(dotOn, 224, 237, 20);
        } else {
            g.drawImage(dotOff, 224, 237, 20);
        }
        if (checkpoint >= 7) {
            g.drawImage(dotOn, 213, 243, 20);
        } else {
            g.drawImage(dotOff, 213, 243, 20);
        }
        if (checkpoint >= 8) {
            g.drawImage(dotOn, 212, 252, 20);
        } else {
            g.drawImage(dotOff, 212, 252, 20);
        }
        if (checkpoint >= 9) {
            g.drawImage(dotOn, 212, 266, 20);
        } else {
            g.drawImage(dotOff, 212, 266, 20);
        }
        if (checkpoint >= 10) {
            g.drawImage(dotOn, 205, 266, 20);
        } else {
            g.drawImage(dotOff, 205, 266, 20);
        }
        if (checkpoint >= 11) {
            g.drawImage(dotOn, 197, 266, 20);
        } else {
            g.drawImage(dotOff, 197, 266, 20);
        }
        if (checkpoint >= 12) {
            g.drawImage(dotOn, 193, 274, 20);
        } else {
            g.drawImage(dotOff, 193, 274, 20);
        }
        if (checkpoint >= 13) {
            g.drawImage(dotOn, 181, 270, 20);
        } else {
            g.drawImage(dotOff, 181, 270, 20);
        }
        if (checkpoint >= 14) {
            g.drawImage(dotOn, 180, 259, 20);
        } else {
            g.drawImage(dotOff, 180, 259, 20);
        }
        if (checkpoint >= 15) {
            g.drawImage(dotOn, 169, 253, 20);
        } else {
            g.drawImage(dotOff, 169, 253, 20);
        }
        if (checkpoint >= 16) {
            g.drawImage(dotOn, 158, 266, 20);
        } else {
            g.drawImage(dotOff, 158, 266, 20);
        }
        if (checkpoint >= 17) {
            g.drawImage(dotOn, 158, 276, 20);
        } else {
            g.drawImage(dotOff, 158, 276, 20);
        }
        if (checkpoint >= 18) {
            g.drawImage(dotOn, 164, 286, 20);
        } else {
            g.drawImage(dotOff, 164, 286, 20);
        }
        if (checkpoint >= 19) {
            g.drawImage(dotOn, 182, 292, 20);
        } else {
            g.drawImage(dotOff, 182, 292, 20);
        }
        // World coordinates are scaled by 1/11 onto the minimap. The start position (410, 534)
        // puts the marker at (160 + 37, 240 + 48) = (197, 288).
        g.drawImage(mapMarker, 160 + playerX / 11, 240 + playerY / 11, 20);
        // The badge sits 2 pixels right of and 3 above the marker; a rank outside 0 to 3 draws
        // none.
        if (midlet.menu.modeIndex == 1) {
            switch (rank) {
                case 0:
                    g.drawImage(rankBadge0, 162 + playerX / 11, 237 + playerY / 11, 20);
                    break;
                case 1:
                    g.drawImage(rankBadge1, 162 + playerX / 11, 237 + playerY / 11, 20);
                    break;
                case 2:
                    g.drawImage(rankBadge2, 162 + playerX / 11, 237 + playerY / 11, 20);
                    break;
                case 3:
                    g.drawImage(rankBadge3, 162 + playerX / 11, 237 + playerY / 11, 20);
                    break;
            }
        }
        // Two digits are drawn for minutes: 0 to 9 get a leading zero, 10 to 99 are split through
        // their decimal string, and 100 or more show 99.
        if (minutes < 10) {
            g.drawImage(digitImages[0], 18, 6, 20);
            g.drawImage(digitImages[minutes], 26, 6, 20);
        } else if (minutes >= 10 && minutes < 100) {
            String s = "" + minutes;
            g.drawImage(digitImages[Integer.parseInt(s.substring(0, 1))], 18, 6, 20);
            g.drawImage(digitImages[Integer.parseInt(s.substring(1))], 26, 6, 20);
        } else {
            g.drawImage(digitImages[9], 18, 6, 20);
            g.drawImage(digitImages[9], 26, 6, 20);
        }
        g.drawImage(colonImage, 32, 6, 20);
        // seconds stays below 60 and hundredths below 100 in tick, so two digits always suffice
        // here.
        if (seconds < 10) {
            g.drawImage(digitImages[0], 38, 6, 20);
            g.drawImage(digitImages[seconds], 46, 6, 20);
        } else {
            String s = "" + seconds;
            g.drawImage(digitImages[Integer.parseInt(s.substring(0, 1))], 38, 6, 20);
            g.drawImage(digitImages[Integer.parseInt(s.substring(1))], 46, 6, 20);
        }
        g.drawImage(colonImage, 52, 6, 20);
        if (hundredths < 10) {
            g.drawImage(digitImages[0], 58, 6, 20);
            g.drawImage(digitImages[hundredths], 66, 6, 20);
        } else {
            String s = "" + hundredths;
            g.drawImage(digitImages[Integer.parseInt(s.substring(0, 1))], 58, 6, 20);
            g.drawImage(digitImages[Integer.parseInt(s.substring(1))], 66, 6, 20);
        }
        // A stopped car shows a single 0. Otherwise the value is throttle * 20 plus a fresh random
        // 0 to 19 on each paint, so full throttle 12 reads between 240 and 259 and flickers. One,
        // two or three digits are drawn right-aligned, ending at x 126.
        if (displaySpeed == 0) {
            g.drawImage(digitImages[displaySpeed], 126, 6, 20);
        } else {
            int speed = (displaySpeed * 20) + (Math.abs(random.nextInt() % 20));
            if (speed < 10) {
                g.drawImage(digitImages[speed], 126, 6, 20);
            } else if (speed >= 10 && speed < 100) {
                String s = "" + speed;
                g.drawImage(digitImages[Integer.parseInt(s.substring(0, 1))], 118, 6, 20);
                g.drawImage(digitImages[Integer.parseInt(s.substring(1))], 126, 6, 20);
            } else if (speed >= 100 && speed < 1000) {
                String s = "" + speed;
                g.drawImage(digitImages[Integer.parseInt(s.substring(0, 1))], 110, 6, 20);
                g.drawImage(digitImages[Integer.parseInt(s.substring(1, 2))], 118, 6, 20);
                g.drawImage(digitImages[Integer.parseInt(s.substring(2))], 126, 6, 20);
            }
        }
        TextDraw.drawText(g, "KMH", 140, 6, 0, TextDraw.hudStyle);
        // The lap counter reads lap + 1 over a fixed 5. lap never reaches 5 here, because
        // levelDone is set at that same moment and paint then returns early.
        g.drawImage(digitImages[lap + 1], 198, 6, 20);
        g.drawImage(slashImage, 204, 6, 20);
        g.drawImage(digitImages[5], 210, 6, 20);
    }

    // moves the player one step in one of 20 headings; sub-pixel motion is accumulated in thousandths
    private void movePlayer(int direction, int speed) {
        // The move is first tried on copies (moveX/moveY and accumX/accumY). The fields change
        // only when neither hitsWall nor hitsObstacle reports a hit at the new point. A blocked
        // move leaves the car in place for this tick and does not touch throttle.
        int moveX = playerX;
        int moveY = playerY;
        int accumX = subX;
        int accumY = subY;
        // direction is the 20-step heading. The four cardinal headings move throttle / speed
        // pixels on one axis. The others split throttle into fifths: heading 1 goes one fifth
        // right and four fifths up, through heading 4 at four right and one up. Headings 6 to 9
        // mirror 1 to 4 downward, 11 to 14 turn from down towards left, and 16 to 19 from left
        // towards up. Any other value moves nothing.
        switch (direction) {
            case 0:
                // speed is 1 on the road and 3 off it; with integer division, throttle 12 moves 12
                // or 4 pixels, and throttle 2 off the road moves 0.
                moveY = moveY - (throttle / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    // Player, camera and tile offset move by the same amount, keeping the car's
                    // screen position and the tile-offset relation intact.
                    playerY -= throttle / speed;
                    tileOffsetY -= throttle / speed;
                    cameraY -= throttle / speed;
                    return;
                }
                break;

            case 5:
                moveX = moveX + (throttle / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    playerX += throttle / speed;
                    tileOffsetX += throttle / speed;
                    cameraX += throttle / speed;
                    return;
                }
                break;

            case 10:
                moveY = moveY + (throttle / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    cameraY += throttle / speed;
                    playerY += throttle / speed;
                    tileOffsetY += throttle / speed;
                    return;
                }
                break;

            case 15:
                moveX = moveX - (throttle / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    cameraX -= throttle / speed;
                    playerX -= throttle / speed;
                    tileOffsetX -= throttle / speed;
                    return;
                }
                break;

            // Example at throttle 3 on the road: one fifth is 3 * 1000 / 5 = 600, so subX gains
            // 600 and subY loses 2400 each tick. From zero this gives stepX 0 and stepY -2,
            // leaving 600 and -400. The next tick has 1200 and -2800, moving 1 right and 2 up and
            // keeping 200 and -800.
            case 1:
                accumX += (throttle * 1000 / 5);
                accumY -= (throttle * 1000 / 5) * 4;
                // The trial writes stepX/stepY, so after a blocked move they hold the rejected
                // step, while subX/subY stay unchanged.
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX += (throttle * 1000 / 5);
                    subY -= (throttle * 1000 / 5) * 4;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    // Only the whole-pixel part is removed, so the fraction carries into the next
                    // tick. Division truncates toward zero, so the leftover keeps the sign of the
                    // motion: -2400 leaves -400.
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    // The divisor is applied after the whole step has left the accumulator, so off
                    // the road a step of 2 pixels becomes 2 / 3 = 0 and that motion is not carried
                    // over.
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 2:
                accumX += (throttle * 1000 / 5) * 2;
                accumY -= (throttle * 1000 / 5) * 3;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX += (throttle * 1000 / 5) * 2;
                    subY -= (throttle * 1000 / 5) * 3;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 3:
                accumX += (throttle * 1000 / 5) * 3;
                accumY -= (throttle * 1000 / 5) * 2;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX += (throttle * 1000 / 5) * 3;
                    subY -= (throttle * 1000 / 5) * 2;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 4:
                accumX += (throttle * 1000 / 5) * 4;
                accumY -= throttle * 1000 / 5;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX += (throttle * 1000 / 5) * 4;
                    subY -= throttle * 1000 / 5;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 6:
                accumX += (throttle * 1000 / 5) * 4;
                accumY += throttle * 1000 / 5;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX += (throttle * 1000 / 5) * 4;
                    subY += throttle * 1000 / 5;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 7:
                accumX += (throttle * 1000 / 5) * 3;
                accumY += (throttle * 1000 / 5) * 2;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX += (throttle * 1000 / 5) * 3;
                    subY += (throttle * 1000 / 5) * 2;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 8:
                accumX += (throttle * 1000 / 5) * 2;
                accumY += (throttle * 1000 / 5) * 3;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX += (throttle * 1000 / 5) * 2;
                    subY += (throttle * 1000 / 5) * 3;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 9:
                accumX += throttle * 1000 / 5;
                accumY += (throttle * 1000 / 5) * 4;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX += throttle * 1000 / 5;
                    subY += (throttle * 1000 / 5) * 4;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 11:
                accumX -= throttle * 1000 / 5;
                accumY += (throttle * 1000 / 5) * 4;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX -= throttle * 1000 / 5;
                    subY += (throttle * 1000 / 5) * 4;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 12:
                accumX -= (throttle * 1000 / 5) * 2;
                accumY += (throttle * 1000 / 5) * 3;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX -= (throttle * 1000 / 5) * 2;
                    subY += (throttle * 1000 / 5) * 3;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 13:
                accumX -= (throttle * 1000 / 5) * 3;
                accumY += (throttle * 1000 / 5) * 2;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX -= (throttle * 1000 / 5) * 3;
                    subY += (throttle * 1000 / 5) * 2;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 14:
                accumX -= (throttle * 1000 / 5) * 4;
                accumY += throttle * 1000 / 5;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX -= (throttle * 1000 / 5) * 4;
                    subY += throttle * 1000 / 5;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 16:
                accumX -= (throttle * 1000 / 5) * 4;
                accumY -= throttle * 1000 / 5;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX -= (throttle * 1000 / 5) * 4;
                    subY -= throttle * 1000 / 5;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 17:
                accumX -= (throttle * 1000 / 5) * 3;
                accumY -= (throttle * 1000 / 5) * 2;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX -= (throttle * 1000 / 5) * 3;
                    subY -= (throttle * 1000 / 5) * 2;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 18:
                accumX -= (throttle * 1000 / 5) * 2;
                accumY -= (throttle * 1000 / 5) * 3;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX -= (throttle * 1000 / 5) * 2;
                    subY -= (throttle * 1000 / 5) * 3;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;

            case 19:
                accumX -= throttle * 1000 / 5;
                accumY -= (throttle * 1000 / 5) * 4;
                stepX = accumX / 1000;
                stepY = accumY / 1000;
                moveX = moveX + (stepX / speed);
                moveY = moveY + (stepY / speed);
                if (!hitsWall(moveX, moveY) && !hitsObstacle(moveX, moveY)) {
                    subX -= throttle * 1000 / 5;
                    subY -= (throttle * 1000 / 5) * 4;
                    stepX = subX / 1000;
                    stepY = subY / 1000;
                    subX -= stepX * 1000;
                    subY -= stepY * 1000;
                    cameraX += stepX / speed;
                    playerX += stepX / speed;
                    cameraY += stepY / speed;
                    playerY += stepY / speed;
                    tileOffsetX += stepX / speed;
                    tileOffsetY += stepY / speed;
                    return;
                }
                break;
        }
    }

    /**
     * Steering only starts after the intro. tick then turns one frame per two ticks until
     * release.
     */
    public final void keyPressed(int key) {
        // Direction keys are matched through getGameAction and return at once. The menu and pause
        // keys below are only reached for keys without one of these four game actions.
        switch (getGameAction(key)) {
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                // Either steering key replaces the other's direction and restarts steerTick, so
                // the first turn comes two ticks after the press.
                if (introOver) {
                    steerDir = 1;
                    steerTick = 0;
                }
                return;

            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                if (introOver) {
                    steerDir = 2;
                    steerTick = 0;
                }
                return;

            // Up and down do nothing; the throttle rises by itself in tick.
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                return;

            case Canvas.UP:
            case Canvas.KEY_NUM2:
                return;
        }
        // Menu and pause keys are matched on the raw key code: -21, 21 or star for the menu, and
        // 22 or pound for pause.
        switch (key) {
            case -21:
            case 21:
            case Canvas.KEY_STAR:
                // paused stays set after this, so tick does nothing on this canvas until something
                // clears it.
                inMenu = true;
                paused = true;
                // Race images are freed before the menu loads its own, so both sets are never held
                // at once. The race cannot be painted again until loadImages runs.
                releaseImages();
                midlet.menu.loadImages();
                // The first menu entry becomes Continue Game; tick sets it back to Start Game when
                // a race finishes.
                midlet.menu.mainMenuItems[0] = "Continue Game";
                midlet.menu.menuIndex = 0;
                midlet.menu.screenState = 3;
                midlet.gameThread.phase = 0;
                midlet.display.setCurrent(midlet.menu);
                break;

            case 22:
            case Canvas.KEY_POUND:
                // Pound toggles the pause; tick still asks for a repaint on every call, so the bar
                // appears at once.
                paused = !paused;
                break;
        }
    }

    /**
     * Releasing either steering key stops turning, even while the other is still held, and
     * restarts steerTick.
     */
    public final void keyReleased(int key) {
        switch (getGameAction(key)) {
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                steerDir = 0;
                steerTick = 0;
                break;

            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                steerDir = 0;
                steerTick = 0;
                break;
        }
    }

    // checks the current tile and the neighbour the player is close to against the obstacle layer
    private boolean hitsObstacle(int x, int y) {
        // tileOffsetX below 20 or above 108 (128 - 20) puts the car's corner within 20 pixels of
        // the tile's left or right edge, so the tile on that side (id - 1 or id + 1) is tested as
        // well. The same is then done vertically with id - 100 or id + 100. Diagonal neighbours
        // are never tested.
        boolean result = false;
        if (tileOffsetX < 20) {
            result = hitsObstacleTile(tileIds[9], x, y) || hitsObstacleTile(tileIds[9] - 1, x, y);
        } else if (tileOffsetX > 108) {
            result = hitsObstacleTile(tileIds[9], x, y) || hitsObstacleTile(tileIds[9] + 1, x, y);
        } else {
            result = hitsObstacleTile(tileIds[9], x, y);
        }
        // The vertical pass runs only when the horizontal one found nothing, and the result is
        // true as soon as any tested tile reports a hit.
        if (tileOffsetY < 20 && !result) {
            result = hitsObstacleTile(tileIds[9], x, y) || hitsObstacleTile(tileIds[9] - 100, x, y);
        } else if (tileOffsetY > 108 && !result) {
            result = hitsObstacleTile(tileIds[9], x, y) || hitsObstacleTile(tileIds[9] + 100, x, y);
        } else if(!result) {
            result = hitsObstacleTile(tileIds[9], x, y);
        }
        return result;
    }

    // checks the current tile and the neighbour the player is close to against the wall layer
    private boolean hitsWall(int x, int y) {
        // Uses the same neighbour choice as hitsObstacle, but against the wall layer. Both depend
        // on tileIds[9] being the player's tile; otherwise they test the walls of some other tile.
        boolean result = false;
        if (tileOffsetX < 20) {
            result = hitsWallTile(tileIds[9], x, y) || hitsWallTile(tileIds[9] - 1, x, y);
        } else if (tileOffsetX > 108) {
            result = hitsWallTile(tileIds[9], x, y) || hitsWallTile(tileIds[9] + 1, x, y);
        } else {
            result = hitsWallTile(tileIds[9], x, y);
        }
        if (tileOffsetY < 20 && !result) {
            result = hitsWallTile(tileIds[9], x, y) || hitsWallTile(tileIds[9] - 100, x, y);
        } else if (tileOffsetY > 108 && !result) {
            result = hitsWallTile(tileIds[9], x, y) || hitsWallTile(tileIds[9] + 100, x, y);
        } else if (!result) {
            result = hitsWallTile(tileIds[9], x, y);
        }
        return result;
    }

    // tests the player sprite at (x, y) against the tile's obstacle image, then puts it back
    private boolean hitsObstacleTile(int id, int x, int y) {
        // id chooses the obstacle image and its world point. These must equal the coordinates
        // drawTile uses for that id, or the car is blocked by something other than what is drawn.
        // An id without an obstacle returns false without moving the sprite.
        boolean result = false;
        int index = -1;
        int refX = 0;
        int refY = 0;
        switch (id) {
            case 6:
                index = 0;
                refX = 813;
                refY = 106;
                break;
            case 106:
                index = 1;
                refX = 813;
                refY = 128;
                break;
            case 206:
                index = 2;
                refX = 814;
                refY = 256;
                break;
            case 402:
                index = 5;
                refX = 308;
                refY = 564;
                break;
            case 403:
                index = 6;
                refX = 384;
                refY = 564;
                break;
            case 404:
                index = 7;
                refX = 512;
                refY = 565;
                break;
        }
        if (index != -1) {
            // The sprite moves to the candidate point in screen space. Since both the sprite and
            // the obstacle image subtract the same camera, the pixel-level test effectively
            // compares world positions.
            playerSprite.setPosition(x - cameraX, y - cameraY);
            if (playerSprite.collidesWith(obsImages[index], refX - cameraX, refY - cameraY, true)) {
                result = true;
            }
            // The sprite is put back at the player's current position, so a rejected trial leaves
            // the sprite where it was.
            playerSprite.setPosition(playerX - cameraX, playerY - cameraY);
            return result;
        }
        return false;
    }

    // tests the player sprite at (x, y) against the tile's wall image, then puts it back
    private boolean hitsWallTile(int id, int x, int y) {
        // Table of wall images and world points per tile id, mirroring the wall draws in drawTile
        // (tile 4 uses index 16); only listed ids can block.
        boolean result = false;
        int index = -1;
        int refX = 0;
        int refY = 0;
        switch (id) {
            case 0:
                index = 0;
                refX = 86;
                refY = 0;
                break;
            case 1:
                index = 1;
                refX = 128;
                refY = 0;
                break;
            case 2:
                index = 2;
                refX = 256;
                refY = 0;
                break;
            case 3:
                index = 3;
                refX = 384;
                refY = 0;
                break;
            case 4:
                index = 16;
                refX = 512;
                refY = 119;
                break;
            case 102:
                index = 4;
                refX = 289;
                refY = 128;
                break;
            case 103:
                index = 5;
                refX = 384;
                refY = 128;
                break;
            case 104:
                index = 6;
                refX = 512;
                refY = 128;
                break;
            case 203:
                index = 7;
                refX = 417;
                refY = 293;
                break;
            case 204:
                index = 8;
                refX = 512;
                refY = 287;
                break;
            case 205:
                index = 9;
                refX = 640;
                refY = 301;
                break;
            case 303:
                index = 10;
                refX = 488;
                refY = 384;
                break;
            case 304:
                index = 11;
                refX = 512;
                refY = 384;
                break;
            case 305:
                index = 12;
                refX = 640;
                refY = 384;
                break;
            case 306:
                index = 13;
                refX = 768;
                refY = 429;
                break;
            case 405:
                index = 14;
                refX = 695;
                refY = 512;
                break;
            case 406:
                index = 15;
                refX = 768;
                refY = 512;
                break;
        }
        if (index != -1) {
            playerSprite.setPosition(x - cameraX, y - cameraY);
            // The test is pixel-level, so transparent wall pixels do not block. It uses the
            // sprite's current frame, so turning can change the result at the same point.
            if (playerSprite.collidesWith(wallImages[index], refX - cameraX, refY - cameraY, true)) {
                result = true;
            }
            playerSprite.setPosition(playerX - cameraX, playerY - cameraY);
            return result;
        }
        return false;
    }

    // true while the player overlaps the road images of the current or neighbouring tile
    private boolean isOnTrack() {
        // Uses the same neighbour rule as hitsWall, but tests the sprite where it stands rather
        // than a candidate point. tick calls it before movePlayer, so it judges the position
        // before this tick's move.
        boolean result = false;
        if (tileOffsetX < 20) {
            result = isOnTrackTile(tileIds[9]) || isOnTrackTile(tileIds[9] - 1);
        } else if (tileOffsetX > 108) {
            result = isOnTrackTile(tileIds[9]) || isOnTrackTile(tileIds[9] + 1);
        } else {
            result = isOnTrackTile(tileIds[9]);
        }
        if (tileOffsetY < 20 && !result) {
            result = isOnTrackTile(tileIds[9]) || isOnTrackTile(tileIds[9] - 100);
        } else if (tileOffsetY > 108 && !result) {
            result = isOnTrackTile(tileIds[9]) || isOnTrackTile(tileIds[9] + 100);
        } else if (!result) {
            result = isOnTrackTile(tileIds[9]);
        }
        return result;
    }

    /**
     * Maps each road tile id to its road image index and world point, as the road draws in
     * drawTile do. Ids without road, including every negative id, count as off the track.
     */
    private boolean isOnTrackTile(int id) {
        boolean result = false;
        int tileIndex = -1;
        int refX = 0;
        int refY = 0;
        switch (id) {
            case 4:
                tileIndex = 0;
                refX = 602;
                refY = 41;
                break;
            case 5:
                tileIndex = 1;
                refX = 640;
                refY = 16;
                break;
            case 6:
                tileIndex = 2;
                refX = 768;
                refY = 35;
                break;
            case 100:
                tileIndex = 3;
                refX = 41;
                refY = 185;
                break;
            case 101:
                tileIndex = 4;
                refX = 128;
                refY = 184;
                break;
            case 102:
                tileIndex = 5;
                refX = 313;
                refY = 214;
                break;
            case 103:
                tileIndex = 6;
                refX = 384;
                refY = 198;
                break;
            case 104:
                tileIndex = 7;
                refX = 512;
                refY = 128;
                break;
            case 105:
                tileIndex = 8;
                refX = 640;
                refY = 128;
                break;
            case 106:
                tileIndex = 9;
                refX = 768;
                refY = 128;
                break;
            case 200:
                tileIndex = 10;
                refX = 34;
                refY = 256;
                break;
            case 201:
                tileIndex = 11;
                refX = 128;
                refY = 256;
                break;
            case 202:
                tileIndex = 12;
                refX = 256;
                refY = 256;
                break;
            case 203:
                tileIndex = 13;
                refX = 384;
                refY = 256;
                break;
            case 204:
                tileIndex = 14;
                refX = 512;
                refY = 256;
                break;
            case 205:
                tileIndex = 15;
                refX = 640;
                refY = 256;
                break;
            case 206:
                tileIndex = 16;
                refX = 768;
                refY = 256;
                break;
            case 300:
                tileIndex = 17;
                refX = 40;
                refY = 384;
                break;
            case 301:
                tileIndex = 18;
                refX = 128;
                refY = 384;
                break;
            case 302:
                tileIndex = 19;
                refX = 256;
                refY = 384;
                break;
            case 303:
                tileIndex = 20;
                refX = 384;
                refY = 479;
                break;
            case 304:
                tileIndex = 21;
                refX = 512;
                refY = 454;
                break;
            case 305:
                tileIndex = 22;
                refX = 640;
                refY = 384;
                break;
            case 306:
                tileIndex = 23;
                refX = 768;
                refY = 384;
                break;
            case 400:
                tileIndex = 24;
                refX = 122;
                refY = 512;
                break;
            case 401:
                tileIndex = 25;
                refX = 128;
                refY = 512;
                break;
            case 402:
                tileIndex = 26;
                refX = 256;
                refY = 512;
                break;
            case 403:
                tileIndex = 27;
                refX = 384;
                refY = 512;
                break;
            case 404:
                tileIndex = 28;
                refX = 512;
                refY = 512;
                break;
            case 405:
                tileIndex = 29;
                refX = 640;
                refY = 512;
                break;
        }
        if (tileIndex != -1) {
            // Overlap with any opaque road pixel counts as on the track, so a car only partly on
            // the road still moves at full speed.
            if (playerSprite.collidesWith(mapTiles[tileIndex], refX - cameraX, refY - cameraY, true)) {
                result = true;
            }
            return result;
        }
        return false;
    }

    // advances the checkpoint when the player's centre crosses the next gate; a skipped gate resets the car
    private void updateCheckpoint(int id) {
        // Each gate is a strip 12 pixels thick, tested against the point (playerX + 13, playerY +
        // 13). Because only the case for the passed tile id runs, a gate is repeated under every
        // tile it overlaps. A gate whose number is higher than checkpoint + 1 sends the car back;
        // an older gate changes nothing, so driving back over it is harmless.
        switch (id) {
            case 4:
                // Example: the point (640, 130) with checkpoint 6 becomes 7, while the same point
                // with checkpoint 3 calls resetToCheckpoint(3).
                if ((playerX + 13) >= 603 && (playerX + 13) <= 689 && (playerY + 13) >= 124 && (playerY + 13) <= 136) {
                    if (checkpoint == 6) {
                        checkpoint = 7;
                    } else if (checkpoint < 6) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            // Tile 5 holds parts of three gates (4 to 5, 5 to 6 and 6 to 7); the else-if chain
            // acts on the first one that contains the point.
            case 5:
                if ((playerX + 13) >= 725 && (playerX + 13) <= 812 && (playerY + 13) >= 116 && (playerY + 13) <= 128) {
                    if (checkpoint == 4) {
                        checkpoint = 5;
                    } else if (checkpoint < 4) {
                        resetToCheckpoint(checkpoint);
                    }
                } else if ((playerX + 13) >= 703 && (playerX + 13) <= 715 && (playerY + 13) >= 18 && (playerY + 13) <= 114) {
                    if (checkpoint == 5) {
                        checkpoint = 6;
                    } else if (checkpoint < 5) {
                        resetToCheckpoint(checkpoint);
                    }
                } else if ((playerX + 13) >= 603 && (playerX + 13) <= 689 && (playerY + 13) >= 124 && (playerY + 13) <= 136) {
                    if (checkpoint == 6) {
                        checkpoint = 7;
                    } else if (checkpoint < 6) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 6:
                if ((playerX + 13) >= 725 && (playerX + 13) <= 812 && (playerY + 13) >= 116 && (playerY + 13) <= 128) {
                    if (checkpoint == 4) {
                        checkpoint = 5;
                    } else if (checkpoint < 4) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 104:
                if ((playerX + 13) >= 600 && (playerX + 13) <= 686 && (playerY + 13) >= 194 && (playerY + 13) <= 206) {
                    if (checkpoint == 7) {
                        checkpoint = 8;
                    } else if (checkpoint < 7) {
                        resetToCheckpoint(checkpoint);
                    }
                } else if ((playerX + 13) >= 574 && (playerX + 13) <= 586 && (playerY + 13) >= 207 && (playerY + 13) <= 292) {
                    if (checkpoint == 8) {
                        checkpoint = 9;
                    } else if (checkpoint < 8) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            // Tiles 103 and 203 share gate 9 to 10, whose y range 209 to 294 crosses the row
            // border at 256.
            case 103:
            case 203:
                if ((playerX + 13) >= 470 && (playerX + 13) <= 482 && (playerY + 13) >= 209 && (playerY + 13) <= 294) {
                    if (checkpoint == 9) {
                        checkpoint = 10;
                    } else if (checkpoint < 9) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 204:
                if ((playerX + 13) >= 574 && (playerX + 13) <= 586 && (playerY + 13) >= 207 && (playerY + 13) <= 292) {
                    if (checkpoint == 8) {
                        checkpoint = 9;
                    } else if (checkpoint < 8) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 102:
                if ((playerX + 13) >= 372 && (playerX + 13) <= 384 && (playerY + 13) >= 219 && (playerY + 13) <= 312) {
                    if (checkpoint == 10) {
                        checkpoint = 11;
                    } else if (checkpoint < 10) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 202:
                if ((playerX + 13) >= 372 && (playerX + 13) <= 384 && (playerY + 13) >= 219 && (playerY + 13) <= 312) {
                    if (checkpoint == 10) {
                        checkpoint = 11;
                    } else if (checkpoint < 10) {
                        resetToCheckpoint(checkpoint);
                    }
                } else if ((playerX + 13) >= 284 && (playerX + 13) <= 369 && (playerY + 13) >= 346 && (playerY + 13) <= 358) {
                    if (checkpoint == 11) {
                        checkpoint = 12;
                    } else if (checkpoint < 11) {
                        resetToCheckpoint(checkpoint);
                    }
                } else if ((playerX + 13) >= 258 && (playerX + 13) <= 270 && (playerY + 13) >= 376 && (playerY + 13) <= 470) {
                    if (checkpoint == 12) {
                        checkpoint = 13;
                    } else if (checkpoint < 12) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 105:
                if ((playerX + 13) >= 727 && (playerX + 13) <= 812 && (playerY + 13) >= 239 && (playerY + 13) <= 251) {
                    if (checkpoint == 3) {
                        checkpoint = 4;
                    } else if (checkpoint < 3) {
                        resetToCheckpoint(checkpoint);
                    }
                } else if ((playerX + 13) >= 600 && (playerX + 13) <= 686 && (playerY + 13) >= 194 && (playerY + 13) <= 206) {
                    if (checkpoint == 7) {
                        checkpoint = 8;
                    } else if (checkpoint < 7) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 106:
                if ((playerX + 13) >= 727 && (playerX + 13) <= 812 && (playerY + 13) >= 239 && (playerY + 13) <= 251) {
                    if (checkpoint == 3) {
                        checkpoint = 4;
                    } else if (checkpoint < 3) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            // Gate 2 to 3 spans x 721 to 808, across the column border at 768, so tiles 205 and
            // 206 both list it.
            case 205:
            case 206:
                if ((playerX + 13) >= 721 && (playerX + 13) <= 808 && (playerY + 13) >= 367 && (playerY + 13) <= 379) {
                    if (checkpoint == 2) {
                        checkpoint = 3;
                    } else if (checkpoint < 2) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 305:
            case 405:
                if ((playerY + 13) >= 405 && (playerY + 13) <= 521 && (playerX + 13) >= 703 && (playerX + 13) <= 715) {
                    if (checkpoint == 1) {
                        checkpoint = 2;
                    } else if (checkpoint < 1) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            // Gate 0 to 1 never resets the car; any checkpoint other than 0 leaves this gate with
            // no effect.
            case 304:
            case 404:
                if ((playerY + 13) >= 472 && (playerY + 13) <= 562 && (playerX + 13) >= 618 && (playerX + 13) <= 630) {
                    if (checkpoint == 0) {
                        checkpoint = 1;
                    }
                }
                break;

            case 200:
                if ((playerX + 13) >= 36 && (playerX + 13) <= 122 && (playerY + 13) >= 305 && (playerY + 13) <= 317) {
                    if (checkpoint == 15) {
                        checkpoint = 16;
                    } else if (checkpoint < 15) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 201:
                if ((playerX + 13) >= 159 && (playerX + 13) <= 246 && (playerY + 13) >= 323 && (playerY + 13) <= 335) {
                    if (checkpoint == 13) {
                        checkpoint = 14;
                    } else if (checkpoint < 13) {
                        resetToCheckpoint(checkpoint);
                    }
                } else if ((playerX + 13) >= 133 && (playerX + 13) <= 145 && (playerY + 13) >= 187 && (playerY + 13) <= 280) {
                    if (checkpoint == 14) {
                        checkpoint = 15;
                    } else if (checkpoint < 14) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 101:
                if ((playerX + 13) >= 133 && (playerX + 13) <= 145 && (playerY + 13) >= 187 && (playerY + 13) <= 280) {
                    if (checkpoint == 14) {
                        checkpoint = 15;
                    } else if (checkpoint < 14) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 300:
            case 301:
                if ((playerX + 13) >= 54 && (playerX + 13) <= 158 && (playerY + 13) >= 418 && (playerY + 13) <= 430) {
                    if (checkpoint == 16) {
                        checkpoint = 17;
                    } else if (checkpoint < 16) {
                        resetToCheckpoint(checkpoint);
                    }
                } else if ((playerX + 13) >= 175 && (playerX + 13) <= 187 && (playerY + 13) >= 449 && (playerY + 13) <= 546) {
                    if (checkpoint == 17) {
                        checkpoint = 18;
                    } else if (checkpoint < 17) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 401:
                if ((playerX + 13) >= 175 && (playerX + 13) <= 187 && (playerY + 13) >= 449 && (playerY + 13) <= 546) {
                    if (checkpoint == 17) {
                        checkpoint = 18;
                    } else if (checkpoint < 17) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 302:
                if ((playerX + 13) >= 258 && (playerX + 13) <= 270 && (playerY + 13) >= 376 && (playerY + 13) <= 470) {
                    if (checkpoint == 12) {
                        checkpoint = 13;
                    } else if (checkpoint < 12) {
                        resetToCheckpoint(checkpoint);
                    }
                } else if ((playerX + 13) >= 282 && (playerX + 13) <= 294 && (playerY + 13) >= 480 && (playerY + 13) <= 567) {
                    if (checkpoint == 18) {
                        checkpoint = 19;
                    } else if (checkpoint < 18) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 402:
                if ((playerX + 13) >= 282 && (playerX + 13) <= 294 && (playerY + 13) >= 480 && (playerY + 13) <= 567) {
                    if (checkpoint == 18) {
                        checkpoint = 19;
                    } else if (checkpoint < 18) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;

            case 303:
            case 403:
                // Finish line: only checkpoint 19 counts a lap and restarts the gates at 0.
                // Checkpoint 0 is ignored, so the car can cross the line before gate 1. Any value
                // from 1 to 18 means gates were skipped, and the car is reset.
                if ((playerX + 13) >= 494 && (playerX + 13) <= 506 && (playerY + 13) >= 481 && (playerY + 13) <= 565) {
                    if (checkpoint == 19) {
                        checkpoint = 0;
                        lap++;
                        // Five laps end the race; paint stops drawing at once, and tick sees
                        // levelDone on its next call.
                        if (lap == 5) {
                            levelDone = true;
                        }
                    } else if (checkpoint > 0 && checkpoint < 19) {
                        resetToCheckpoint(checkpoint);
                    }
                }
                break;
        }
        // Ahead of a rival means more laps, or the same lap and a higher checkpoint. Rank 0 is
        // ahead of all three, and each rival still ahead pushes it down a place.
        if (midlet.menu.modeIndex == 1) {
            // Example: the player is on lap 1 at checkpoint 5, rivalA on lap 1 at 3, rivalB on lap
            // 0 and rivalC on lap 1 at 8. A and B are behind, so rank = 3 - 2 = 1. A tie in lap
            // and checkpoint does not lower rank.
            rank = 3;
            if ((lap == rivalC.lapCount && checkpoint > rivalC.checkpoint) || lap > rivalC.lapCount) {
                rank--;
            }
            if ((lap == rivalA.lapCount && checkpoint > rivalA.checkpoint) || lap > rivalA.lapCount) {
                rank--;
            }
            if ((lap == rivalB.lapCount && checkpoint > rivalB.checkpoint) || lap > rivalB.lapCount) {
                rank--;
            }
        }
    }

    // puts the player back at the position and heading stored for the given checkpoint
    private void resetToCheckpoint(int id) {
        // Each case sets a matching window, camera, position, tile offset and heading.
        // tileOffsetX/Y equal playerX/Y minus the origin of tile tileIds[9], and the car lands 100
        // pixels from the left and 174 from the top of the screen. throttle, subX and subY keep
        // their values, and any id outside 0 to 19 changes nothing.
        switch (id) {
            case 0:
                tileIds = new int[]{202, 203, 204, 205, 302, 303, 304, 305, 402, 403, 404, 405, 502, 503, 504, 505};
                cameraX = 290;
                cameraY = 360;
                playerX = 390;
                playerY = 534;
                tileOffsetX = 6;
                tileOffsetY = 22;
                playerFrame = 5;
                playerSprite.setFrame(5);
                break;
            case 1:
                tileIds = new int[]{203, 204, 205, 206, 303, 304, 305, 306, 403, 404, 405, 406, 503, 504, 505, 506};
                cameraX = 480;
                cameraY = 346;
                playerX = 580;
                playerY = 520;
                tileOffsetX = 68;
                tileOffsetY = 8;
                playerFrame = 4;
                playerSprite.setFrame(4);
                break;
            case 2:
                tileIds = new int[]{104, 105, 106, 107, 204, 205, 206, 207, 304, 305, 306, 307, 404, 405, 406, 407};
                cameraX = 560;
                cameraY = 286;
                playerX = 660;
                playerY = 460;
                tileOffsetX = 20;
                tileOffsetY = 76;
                playerFrame = 2;
                playerSprite.setFrame(2);
                break;
            case 3:
                tileIds = new int[]{4, 5, 6, 7, 104, 105, 106, 107, 204, 205, 206, 207, 304, 305, 306, 307};
                cameraX = 630;
                cameraY = 201;
                playerX = 730;
                playerY = 375;
                tileOffsetX = 90;
                tileOffsetY = 119;
                playerFrame = 1;
                playerSprite.setFrame(1);
                break;
            case 4:
                // Negative ids continue the row * 100 + column scheme above row 0: -96 is row -1,
                // column 4 (-100 + 4), and -196 is row -2, column 4.
                tileIds = new int[]{-96, -95, -94, -93, 4, 5, 6, 7, 104, 105, 106, 107, 204, 205, 206, 207};
                cameraX = 635;
                cameraY = 76;
                playerX = 735;
                playerY = 250;
                tileOffsetX = 95;
                tileOffsetY = 122;
                playerFrame = 0;
                playerSprite.setFrame(0);
                break;
            case 5:
                tileIds = new int[]{-196, -195, -194, -193, -96, -95, -94, -93, 4, 5, 6, 7, 104, 105, 106, 107};
                cameraX = 635;
                cameraY = -54;
                playerX = 735;
                playerY = 120;
                tileOffsetX = 95;
                tileOffsetY = 120;
                playerFrame = 17;
                playerSprite.setFrame(17);
                break;
            case 6:
                tileIds = new int[]{-196, -195, -194, -193, -96, -95, -94, -93, 4, 5, 6, 7, 104, 105, 106, 107};
                cameraX = 610;
                cameraY = -104;
                playerX = 710;
                playerY = 70;
                tileOffsetX = 70;
                tileOffsetY = 70;
                playerFrame = 14;
                playerSprite.setFrame(14);
                break;
            case 7:
                tileIds = new int[]{-196, -195, -194, -193, -96, -95, -94, -93, 4, 5, 6, 7, 104, 105, 106, 107};
                cameraX = 560;
                cameraY = -86;
                playerX = 660;
                playerY = 88;
                tileOffsetX = 20;
                tileOffsetY = 88;
                playerFrame = 11;
                playerSprite.setFrame(11);
                break;
            case 8:
                tileIds = new int[]{-96, -95, -94, -93, 4, 5, 6, 7, 104, 105, 106, 107, 204, 205, 206, 207};
                cameraX = 550;
                cameraY = -9;
                playerX = 650;
                playerY = 165;
                tileOffsetX = 10;
                tileOffsetY = 37;
                playerFrame = 13;
                playerSprite.setFrame(13);
                break;
            case 9:
                tileIds = new int[]{-97, -96, -95, -94, 3, 4, 5, 6, 103, 104, 105, 106, 203, 204, 205, 206};
                cameraX = 485;
                cameraY = 56;
                playerX = 585;
                playerY = 230;
                tileOffsetX = 73;
                tileOffsetY = 102;
                playerFrame = 14;
                playerSprite.setFrame(14);
                break;
            case 10:
                tileIds = new int[]{-98, -97, -96, -95, 2, 3, 4, 5, 102, 103, 104, 105, 202, 203, 204, 205};
                cameraX = 380;
                cameraY = 66;
                playerX = 480;
                playerY = 240;
                tileOffsetX = 96;
                tileOffsetY = 112;
                playerFrame = 14;
                playerSprite.setFrame(14);
                break;
            case 11:
                tileIds = new int[]{1, 2, 3, 4, 101, 102, 103, 104, 201, 202, 203, 204, 301, 302, 303, 304};
                cameraX = 280;
                cameraY = 86;
                playerX = 380;
                playerY = 260;
                tileOffsetX = 124;
                tileOffsetY = 4;
                playerFrame = 13;
                playerSprite.setFrame(13);
                break;
            case 12:
                tileIds = new int[]{1, 2, 3, 4, 101, 102, 103, 104, 201, 202, 203, 204, 301, 302, 303, 304};
                cameraX = 220;
                cameraY = 136;
                playerX = 320;
                playerY = 310;
                tileOffsetX = 64;
                tileOffsetY = 54;
                playerFrame = 11;
                playerSprite.setFrame(11);
                break;
            case 13:
                tileIds = new int[]{101, 102, 103, 104, 201, 202, 203, 204, 301, 302, 303, 304, 401, 402, 403, 404};
                cameraX = 168;
                cameraY = 224;
                playerX = 268;
                playerY = 398;
                tileOffsetX = 12;
                tileOffsetY = 14;
                playerFrame = 16;
                playerSprite.setFrame(16);
                break;
            case 14:
                tileIds = new int[]{0, 1, 2, 3, 100, 101, 102, 103, 200, 201, 202, 203, 300, 301, 302, 303};
                cameraX = 90;
                cameraY = 158;
                playerX = 190;
                playerY = 332;
                tileOffsetX = 62;
                tileOffsetY = 76;
                playerFrame = 19;
                playerSprite.setFrame(19);
                break;
            case 15:
                tileIds = new int[]{-100, -99, -98, -97, 0, 1, 2, 3, 100, 101, 102, 103, 200, 201, 202, 203};
                cameraX = 45;
                cameraY = 54;
                playerX = 145;
                playerY = 228;
                tileOffsetX = 17;
                tileOffsetY = 100;
                playerFrame = 14;
                playerSprite.setFrame(14);
                break;
            case 16:
                tileIds = new int[]{-1, 0, 1, 2, 99, 100, 101, 102, 199, 200, 201, 202, 299, 300, 301, 302};
                // cameraX -15 puts the view 15 pixels left of column 0, with column -1 (ids -1,
                // 99, 199 and 299) in the window.
                cameraX = -15;
                cameraY = 101;
                playerX = 85;
                playerY = 275;
                tileOffsetX = 85;
                tileOffsetY = 19;
                playerFrame = 10;
                playerSprite.setFrame(10);
                break;
            case 17:
                tileIds = new int[]{99, 100, 101, 102, 199, 200, 201, 202, 299, 300, 301, 302, 399, 400, 401, 402};
                cameraX = -15;
                cameraY = 221;
                playerX = 85;
                playerY = 395;
                tileOffsetX = 85;
                tileOffsetY = 11;
                playerFrame = 7;
                playerSprite.setFrame(7);
                break;
            case 18:
                tileIds = new int[]{100, 101, 102, 103, 200, 201, 202, 203, 300, 301, 302, 303, 400, 401, 402, 403};
                cameraX = 40;
                cameraY = 286;
                playerX = 140;
                playerY = 460;
                tileOffsetX = 12;
                tileOffsetY = 76;
                playerFrame = 6;
                playerSprite.setFrame(6);
                break;
            case 19:
                tileIds = new int[]{201, 202, 203, 204, 301, 302, 303, 304, 401, 402, 403, 404, 501, 502, 503, 504};
                cameraX = 160;
                cameraY = 341;
                playerX = 260;
                playerY = 515;
                tileOffsetX = 4;
                tileOffsetY = 3;
                playerFrame = 6;
                playerSprite.setFrame(6);
                break;
        }
    }

    /**
     * One game step. When paused it only repaints. A finished race is scored and handed to the
     * menu. During the intro only the lights and banner advance. Otherwise the race runs banner,
     * steering, throttle, clock, road test and move, checkpoints, window shift, and in race mode
     * rival contact and rival updates, in that order.
     */
    public final void tick() {
        if (!paused) {
            if (levelDone) {
                if (midlet.menu.modeIndex == 1) {
                    // Score starts at 4500 and loses 10 points a second, one for each tenth. For
                    // example, 2:30:40 gives 4500 - 1200 - 300 - 4 = 2996; it never goes below 0.
                    score = 4500 - (minutes * 600) - (seconds * 10) - hundredths / 10;
                    if (score < 0) {
                        score = 0;
                    }
                    midlet.menu.screenState = 24;
                } else {
                    midlet.menu.screenState = 26;
                }
                releaseImages();
                midlet.menu.loadImages();
                inMenu = false;
                midlet.menu.menuIndex = 0;
                midlet.menu.mainMenuItems[0] = "Start Game";
                midlet.gameThread.phase = 0;
                midlet.display.setCurrent(midlet.menu);
            } else if (!introOver) {
                // 46 ticks of lights, the last drawn at 45, pass before steering and motion begin.
                introTimer++;
                if (introTimer == 46) {
                    introOver = true;
                }
                bannerX -= 5;
                // The banner wraps only on exact equality: 340 - 5 * 116 = -240, so the start
                // value, step and limit must keep that distance a multiple of the step.
                if (bannerX == -240) {
                    bannerX = 340;
                }
            } else {
                bannerX -= 5;
                if (bannerX == -240) {
                    bannerX = 340;
                }
                // While a steering key is held, the heading moves one step every second tick, so a
                // full turn through 20 headings takes 40 ticks.
                switch (steerDir) {
                    case 1:
                        steerTick++;
                        if (steerTick == 2) {
                            playerFrame++;
                            if (playerFrame == 20) {
                                playerFrame = 0;
                            }
                            playerSprite.setFrame(playerFrame);
                            steerTick = 0;
                        }
                        break;

                    case 2:
                        steerTick++;
                        if (steerTick == 2) {
                            playerFrame--;
                            if (playerFrame == -1) {
                                playerFrame = 19;
                            }
                            playerSprite.setFrame(playerFrame);
                            steerTick = 0;
                        }
                        break;
                }
                // throttle climbs by one every 4 ticks and reaches 12 after 48 race ticks from
                // rest; after a rival hit it climbs again the same way.
                if (throttle < 12) {
                    accelTick++;
                    if (accelTick == 4) {
                        accelTick = 0;
                        throttle++;
                    }
                }
                // 9 hundredths per tick means about 11 race ticks make one second on the clock.
                hundredths += 9;
                // Example: hundredths 95 becomes 104, so 4 carry over and seconds goes up by one;
                // 59 seconds then wraps to 0 and adds a minute.
                if (hundredths >= 100) {
                    hundredths -= 100;
                    seconds++;
                    if (seconds == 60) {
                        seconds = 0;
                        minutes++;
                    }
                }
                // off the road the car moves at a third of its speed and is reset after a while
                if (isOnTrack()) {
                    displaySpeed = throttle;
                    movePlayer(playerFrame, 1);
                    // Checkpoints are checked after moving but before the window shift below, so a
                    // car that has just crossed into the next tile is still matched against the
                    // old tileIds[9].
                    updateCheckpoint(tileIds[9]);
                } else {
                    displaySpeed = throttle;
                    movePlayer(playerFrame, 3);
                    updateCheckpoint(tileIds[9]);
                    // The off-road count is cleared only when it reaches 30, so ticks off the road
                    // add up across separate excursions.
                    offRoadTicks++;
                    if (offRoadTicks == 30) {
                        offRoadTicks = 0;
                        resetToCheckpoint(checkpoint);
                    }
                }
                // The else-if chain shifts at most one axis per tick; a crossing on the other axis
                // waits for a later tick. Example: tileOffsetX 125 plus a 5-pixel move is 130, so
                // it becomes 2 and every id gains 1, moving the window one column right.
                if (tileOffsetX >= 128) {
                    tileOffsetX -= 128;
                    for (int i = 0; i < tileIds.length; i++) {
                            tileIds[i]++;
                    }
                } else if (tileOffsetX <= 0) {
                    tileOffsetX += 128;
                    for (int i = 0; i < tileIds.length; i++) {
                            tileIds[i]--;
                    }
                } else if (tileOffsetY >= 128) {
                    tileOffsetY -= 128;
                    for (int i = 0; i < tileIds.length; i++) {
                            tileIds[i] += 100;
                    }
                } else if (tileOffsetY <= 0) {
                    tileOffsetY += 128;
                    for (int i = 0; i < tileIds.length; i++) {
                            tileIds[i] -= 100;
                    }
                }
                // Rival contact and rival movement only happen in race mode.
                if (midlet.menu.modeIndex == 1) {
                    if (!hitCooldown) {
                        if (playerSprite.collidesWith(rivalSpriteA, true) || playerSprite.collidesWith(rivalSpriteB, true) || playerSprite.collidesWith(rivalSpriteC, true)) {
                            // A hit keeps two thirds of the throttle, dividing first: 12 becomes
                            // 8, 10 becomes 3 * 2 = 6 and 2 becomes 0.
                            throttle = throttle / 3 * 2;
                            displaySpeed = throttle;
                            hitCooldown = true;
                            hitTimer = 0;
                        }
                    } else {
                        // The cooldown counts the five ticks after a hit, so the next hit can slow
                        // the car again on the sixth.
                        hitTimer++;
                        if (hitTimer == 5) {
                            hitCooldown = false;
                            hitTimer = 0;
                        }
                    }
                    // Rivals move after the contact test, so that test uses the rival sprite
                    // positions set by the previous paint.
                    rivalA.update();
                    rivalB.update();
                    rivalC.update();
                }
            }
        }
        // A repaint is requested on every call, paused or not, which is how the pause bar and a
        // finished race's blank frame get drawn.
        repaint();
    }
}
