/*
 * Runs the menu and front-end screens of a racing game on a MIDP canvas: splash bar, intro, main
 * and pause menus, instructions, top scores, race ranking, a digit score display, a global
 * scorecard fetched over HTTP, mode and car selection, and a country picker for score submission.
 * One integer, screenState, picks what paint draws. keyPressed moves the selection indices, and
 * selectItem turns the current selection into the next state. Some states draw nothing: paint only
 * rewrites screenState or acts on it (toggles sound, exits, hands the display to the race canvas),
 * and the next repaint shows the result. updateAnimation, called repeatedly from outside, advances
 * the car slide and requests those repaints, while race time, score, rival colours and the pause
 * flag are shared through midlet.gameCanvas.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas {

    /**
     * Owning midlet, used for screen size and centre, the Display, the race canvas and game
     * thread, the score store and the submit form.
     */
    FormulaFirestorm midlet;
    /**
     * Ten digit glyphs indexed by digit value 0..9, loaded from /sbg/<digit>.png and used to draw
     * the zero-padded score on state 25.
     */
    Image[] digitImages;
    Image teamBackground;
    Image selectedButtonImage;
    Image buttonImage;
    Image introImage;
    Image menuBackground;
    Image logoImage;
    Image pressedButtonImage;
    Image nextButtonImage;
    Image blueCarImage;
    Image greenCarImage;
    Image redCarImage;
    Image yellowCarImage;
    Image chooseModeImage;
    Image rankBlueCarImage;
    Image rankGreenCarImage;
    Image rankRedCarImage;
    Image rankYellowCarImage;
    Image scoreImage;
    /**
     * Second car images are drawn 50 px below the first and moved opposite to carBounce, so the
     * pair wobbles apart and together.
     */
    Image blueCarFrameTwo;
    Image greenCarFrameTwo;
    Image redCarFrameTwo;
    Image yellowCarFrameTwo;
    /**
     * Order matters: selectItem sends index i to state i + 10, so Start Game goes to 10,
     * Instructions 11, Sound 12, Top Score 13, Global Scorecard 14, About 15 and Exit 16. Entry 2
     * is relabelled by the sound toggle in state 12.
     */
    String[] mainMenuItems = {"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Quillfin", "Exit"};
    /**
     * selectItem sends pause index i to state i + 20: Continue 20, New Game 21, Main menu 22, Exit
     * 23.
     */
    String[] pauseMenuItems = {"Continue Game", "New Game", "Main menu", "Exit"};
    /**
     * Shown on state 30, where modeIndex is clamped to 0..1 by the up and down keys rather than
     * wrapped.
     */
    String[] modeItems = {"Practise", "Race"};
    /**
     * On state 25, menuIndex 0 leads to the submit notice (29) and 1 back to mode selection (30).
     */
    String[] submitItems = {"Submit Score", "Play again"};
    String[] retrievalNotice = {"Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"};
    String[] submitNotice = {"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};
    String[] didYouKnowText = {"Did you know that Fugu", "is a fatal delicacy?", "Now experience the same",
        "heart pounding but yet", "deliciously prepared", "menu of games @",
        "www.quillfin.example.", "What r u waiting for?", "Get Hooked!"
    };
    String[] instructionText = {"Use 4&6 to control your car.", "Acceleration is automatic", "and you need to complete",
        "3 laps in the shortest", "time to set a high score"
    };
    /**
     * Counts updateAnimation ticks while the selected car rests at carX 240, and every third tick
     * flips carBounce.
     */
    int wobbleTick;
    /**
     * Set to 1 by right and 2 by left, and read when the slide-out finishes to step carIndex up or
     * down.
     */
    int steerDirection;
    /**
     * Current screen, using the values in paint's switch; several of them are transitional and
     * replace themselves on the next paint.
     */
    int screenState;
    /**
     * Width in pixels of the splash bar fill, growing 5 per splash paint until it reaches 100.
     */
    int splashProgress;
    /**
     * Selected row shared by the main, pause and score-screen menus; transitions reset it to 0
     * because the lists differ in length.
     */
    int menuIndex;
    /**
     * 0 while music is on, 1 after the user turns it off; updateAnimation only restarts the player
     * when this is 0.
     */
    int soundOff;
    /**
     * Index of the first of five visible global scorecard rows, kept in 0..5, so up to ten rows
     * can be reached.
     */
    int scrollOffset;
    int scoreCount;
    int modeIndex;
    /**
     * Selected car: 0 blue, 1 green, 2 red, 3 yellow; rival colorIndex values use the same mapping
     * for the ranking icons.
     */
    int carIndex;
    /**
     * Horizontal slide position 0..480; the car is drawn at x = carX - 220, so it rests at x 20
     * when carX is 240 and only moves past 240 after a steer key.
     */
    int carX;
    /**
     * Vertical wobble offset, only ever 0 or 1.
     */
    int carBounce;
    /**
     * Scorecard rows filled by parseScores from the server response.
     */
    String[] globalScores;
    /**
     * Raw response body built by fetchGlobalScores and consumed piece by piece by parseScores.
     */
    private String response;
    /**
     * Intro music; every call on it sits in a try block, so a failed creation only silences the
     * game.
     */
    Player midiPlayer;
    /**
     * Twenty-six initials, position for position matching the rows of countries, both indexed by
     * letterIndex.
     */
    String letters[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * Selected initial in 0..25, wrapping at both ends.
     */
    int letterIndex;
    /**
     * Selected entry within countries[letterIndex], reset to 0 whenever the letter changes so it
     * stays within shorter rows.
     */
    int countryIndex;
    /**
     * One row per initial a..z; each row ends with "other", and the rows for w and x hold nothing
     * else.
     */
    String[][] countries;

    /**
     * Loads images, builds the country table and prepares the music; failures in image loading or
     * player creation are swallowed and leave the affected fields null.
     */
    public GameCanvas(FormulaFirestorm aMidlet) {
        digitImages = new Image[10];
        midlet = aMidlet;
        try {
            // Logo and intro are loaded here and not in loadImages, so releaseImages clears them
            // but a later loadImages call does not bring them back.
            logoImage = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
        } catch (Exception aExp) {
        }
        loadImages();
        countries = new String[][]{{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"}, {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"}, {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"}, {"Denmark", "other"}, {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, {"Finland", "France", "other"}, {"Germany", "Ghana", "Greece", "other"}, {"Hong Kong", "Hungary", "other"}, {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"}, {"Latvia", "Lebanon", "Libya", "Lithuania", "other"}, {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, {"Oman", "other"}, {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, {"Qatar", "other"}, {"Romania", "Russia", "other"}, {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"}, {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"}, {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"}, {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"}, {"Yemen", "other"}, {"Zambia", "Zimbabwe", "other"}};
        try {
            // prefetch realizes the player first when needed, so the realize call after it finds
            // the player already past that state; playback itself starts in updateAnimation.
            midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            midiPlayer.prefetch();
            midiPlayer.realize();
        } catch (IOException aExp) {
            System.out.println("" + aExp);
        } catch (MediaException aExp) {
            aExp.printStackTrace();
        }
    }

    /**
     * All images share one try block, so the first missing resource stops loading and leaves that
     * image and every later one null.
     */
    final void loadImages() {
        try {
            for (int i = 0; i < 10; i++) {
                digitImages[i] = Image.createImage("/sbg/" + i + ".png");
            }
            menuBackground = Image.createImage("/menubg.png");
            pressedButtonImage = Image.createImage("/pess.png");
            nextButtonImage = Image.createImage("/btn2.png");
            blueCarImage = Image.createImage("/carB.png");
            greenCarImage = Image.createImage("/carG.png");
            redCarImage = Image.createImage("/carR.png");
            yellowCarImage = Image.createImage("/carY.png");
            blueCarFrameTwo = Image.createImage("/carB1.png");
            greenCarFrameTwo = Image.createImage("/carG1.png");
            redCarFrameTwo = Image.createImage("/carR1.png");
            yellowCarFrameTwo = Image.createImage("/carY1.png");
            chooseModeImage = Image.createImage("/chooseMode.png");
            rankBlueCarImage = Image.createImage("/ranking/carB.png");
            rankGreenCarImage = Image.createImage("/ranking/carG.png");
            rankRedCarImage = Image.createImage("/ranking/carR.png");
            rankYellowCarImage = Image.createImage("/ranking/carY.png");
            selectedButtonImage = Image.createImage("/btn0.png");
            buttonImage = Image.createImage("/btn1.png");
            scoreImage = Image.createImage("/score.png");
            teamBackground = Image.createImage("/teambg.png");

        } catch (Exception e) {
        }
    }

    /**
     * Drops the references to every image, including logo and intro, before the display passes to
     * the race canvas in states 61 and 62, so their memory can be reclaimed.
     */
    private void releaseImages() {
        for (int i = 0; i < 10; i++) {
            digitImages[i] = null;
        }
        logoImage = null;
        introImage = null;
        menuBackground = null;
        pressedButtonImage = null;
        nextButtonImage = null;
        blueCarImage = null;
        greenCarImage = null;
        redCarImage = null;
        yellowCarImage = null;
        blueCarFrameTwo = null;
        greenCarFrameTwo = null;
        redCarFrameTwo = null;
        yellowCarFrameTwo = null;
        chooseModeImage = null;
        rankBlueCarImage = null;
        rankGreenCarImage = null;
        rankRedCarImage = null;
        rankYellowCarImage = null;
        selectedButtonImage = null;
        buttonImage = null;
        scoreImage = null;
        teamBackground = null;
    }

    /**
     * Draws each string on its own row at startY + i * spacing; for example, the 14 px spacing
     * puts the fifth instruction line at 120 + 56 = 176.
     */
    private void drawTextLines(Graphics g, String[] aMenu, int x, int startY, int spacing){
        for (int i = 0; i < aMenu.length; i++) {
            TextDraw.drawText(g, aMenu[i], x, startY + (i * spacing), Graphics.TOP | Graphics.LEFT, TextDraw.brightStyle);
        }
    }

    /**
     * Rows are 25 px apart from aMenuBaseY, with the label 4 px below its button. With base 100,
     * row 3 has its button at y 175 and its text at 179. The selected row gets the highlighted
     * button and the bright text style, the others the plain button and dim style.
     */
    private void drawMenu(Graphics g, String[] aMenu, int aSelectedIndex, int aMenuBaseY) {
        for (int i = 0; i < aMenu.length; i++) {
            if (i == aSelectedIndex) {
                g.drawImage(selectedButtonImage, midlet.centerX, aMenuBaseY + (i * 25), Graphics.TOP | Graphics.HCENTER);
                TextDraw.drawText(g, aMenu[i], midlet.centerX, aMenuBaseY + ((i * 25)) + 4, Graphics.TOP | Graphics.LEFT, TextDraw.brightStyle);
            } else {
                g.drawImage(buttonImage, midlet.centerX, aMenuBaseY + (i * 25), Graphics.TOP | Graphics.HCENTER);
                TextDraw.drawText(g, aMenu[i], midlet.centerX, aMenuBaseY + ((i * 25)) + 4, Graphics.TOP | Graphics.LEFT, TextDraw.dimStyle);
            }
        }
    }

    /**
     * Draws the screen chosen by screenState. Transitional cases change state or call into the
     * midlet instead of drawing, relying on the next repaint to show the new screen.
     */
    public final void paint(Graphics g) {

        switch (screenState) {
            case 0:
                g.setColor(0xffffff);
                g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                // Progress grows inside paint, so the bar fills over 20 repaints (20 x 5 = 100);
                // the equality test works because 5 divides 100 exactly.
                splashProgress += 5;
                g.drawImage(logoImage, midlet.centerX, midlet.centerY, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(0xff0000);
                // Red track 100 px wide with the black fill drawn over it, so the visible black
                // length equals splashProgress.
                g.fillRect(70, 250, 100, 8);
                g.setColor(0x000000);
                g.fillRect(70, 250, splashProgress, 8);
                if (splashProgress == 100) {
                    screenState = 1;
                    splashProgress = 0;
                }
                break;
            case 1:
                g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawMenu(g, mainMenuItems, menuIndex, 100);
                break;
            case 3:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawMenu(g, pauseMenuItems, menuIndex, 100);
                break;
            // Start Game target: a paused race resumes through state 61, otherwise mode selection
            // (30) comes next. Nothing is drawn on this pass.
            case 10:
                if (midlet.gameCanvas.paused) {
                    screenState = 61;
                } else {
                    screenState = 30;
                }
                break;
            case 11:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawTextLines(g, instructionText, midlet.centerX, 120, 14);
                break;
            case 12:
                // Toggles music and relabels main menu entry 2 to match, then returns to the main
                // menu and asks for a repaint to show it.
                if (soundOff == 0) {
                    try {
                        midiPlayer.stop();
                    } catch (Exception e) {
                    }
                    soundOff = 1;
                    mainMenuItems[2] = "Sound OFF";
                    screenState = 2;
                    repaint();
                } else {
                    try {
                        midiPlayer.start();
                    } catch (Exception e) {
                    }
                    soundOff = 0;
                    mainMenuItems[2] = "Sound ON";
                    screenState = 2;
                    repaint();
                }
                break;
            case 13:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Header row plus the five stored top scores, drawn 25 px apart in two columns at
                // x 80 and 160, each row underlined by a red rule 18 px below its text.
                String[] labels = {"Top5", "1", "2", "3", "4", "5"};
                String[] scores = {"Score", "" + midlet.scoreStore.topScores[0], "" + midlet.scoreStore.topScores[1], "" + midlet.scoreStore.topScores[2], "" + midlet.scoreStore.topScores[3], "" + midlet.scoreStore.topScores[4]};
                for (int i = 0; i < labels.length; i++) {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(0xffffff);
                    g.drawString(labels[i], 80, 117 + (i * 25), Graphics.TOP | Graphics.HCENTER);
                    g.drawString(scores[i], 160, 117 + (i * 25), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xff0000);
                    g.drawLine(23, 135 + (i * 25), 210, 135 + (i * 25));
                }
                break;
            case 14:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawTextLines(g, retrievalNotice, midlet.centerX, 140, 14);
                TextDraw.drawText(g, "(#)Back", 190, 260, 20, TextDraw.brightStyle);
                TextDraw.drawText(g, "Continue(*)", 60, 260, 20, TextDraw.brightStyle);
                break;
            case 15:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawTextLines(g, didYouKnowText, midlet.centerX, 120, 14);
                break;
            // Stops the music before destroying the midlet and telling the platform it has ended.
            case 16:
                try {
                    midiPlayer.stop();
                } catch (Exception e) {
                }
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;
            // Continue: state 10 then resumes the race because the pause flag is still set.
            case 20:
                screenState = 10;
                break;
            case 21:
                // New Game clears the pause flag so state 10 leads to mode selection instead of
                // resuming.
                midlet.gameCanvas.paused = false;
                screenState = 10;
                menuIndex = 0;
                break;

            case 22:
                menuIndex = 0;
                screenState = 2;
                break;
            case 23:
                screenState = 16;
                break;
            // Race result: four black boxes hold the times, with the player's time inserted among
            // three fixed rival times and car icons placed to match.
            case 24:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(0);
                g.fillRect(83, 105, 72, 18);
                g.fillRect(83, 158, 72, 18);
                g.fillRect(83, 209, 72, 18);
                g.fillRect(83, 263, 72, 18);
                g.setColor(0x353535);
                g.drawRect(83, 105, 72, 18);
                g.drawRect(83, 158, 72, 18);
                g.drawRect(83, 209, 72, 18);
                g.drawRect(83, 263, 72, 18);
                // place the player's time among the three fixed rival times
                int aPos = 0;
                // Two minutes or more is always last. For 1:56 to 1:59 the time is compared with
                // 1:56.01, 1:56.64 and 1:58.17, with ties going to the player: 1:57.30 gives
                // position 2, 1:56.30 gives 1 and 1:56.01 gives 0. Any faster time keeps position
                // 0.
                if (midlet.gameCanvas.minutes >= 2) {
                    aPos = 3;
                } else if (midlet.gameCanvas.minutes == 1 && midlet.gameCanvas.seconds >= 56) {
                    if (midlet.gameCanvas.seconds != 56 || midlet.gameCanvas.hundredths > 64) {
                        if (midlet.gameCanvas.seconds < 56) {
                            aPos = 1;
                        } else if (midlet.gameCanvas.seconds == 56) {
                            if (midlet.gameCanvas.hundredths <= 64) {
                                aPos = 1;
                            } else {
                                aPos = 2;
                            }
                        } else if (midlet.gameCanvas.seconds < 58) {
                            aPos = 2;
                        } else if (midlet.gameCanvas.seconds == 58) {
                            if (midlet.gameCanvas.hundredths <= 17) {
                                aPos = 2;
                            } else {
                                aPos = 3;
                            }
                        } else {
                            aPos = 3;
                        }
                    } else if (midlet.gameCanvas.hundredths > 1) {
                        aPos = 1;
                    } else {
                        aPos = 0;
                    }
                }
                // Icon tops for the four rows are 79, 131, 184 and 237, sitting above time boxes
                // whose text is at 111, 164, 215 and 269. The player's icon takes the row given by
                // aPos and the rivals fill the rest from the top.
                int yOne = 0, yTwo = 0, yThree = 0, yFour = 0;
                if (aPos == 0) {
                    yOne = 79;
                    yTwo = 131;
                    yThree = 184;
                    yFour = 237;
                    // Times are "0" + minutes + ":" + seconds + ":" + hundredths, with no padding
                    // on seconds or hundredths, so 1 min 5.03 s reads "01:5:3". Only the last-place
                    // branch drops the leading zero for 10 minutes or more.
                    String myScore = "0" + midlet.gameCanvas.minutes + ":" + midlet.gameCanvas.seconds + ":" + midlet.gameCanvas.hundredths;
                    TextDraw.drawText(g, myScore, midlet.centerX, 111, 20, TextDraw.brightStyle);
                    TextDraw.drawText(g, "01:56:1", midlet.centerX, 164, 20, TextDraw.brightStyle);
                    TextDraw.drawText(g, "01:56:64", midlet.centerX, 215, 20, TextDraw.brightStyle);
                    TextDraw.drawText(g, "01:58:17", midlet.centerX, 269, 20, TextDraw.brightStyle);
                } else if (aPos == 1) {
                    yOne = 131;
                    yTwo = 79;
                    yThree = 184;
                    yFour = 237;
                    TextDraw.drawText(g, "01:56:1", midlet.centerX, 111, 20, TextDraw.brightStyle);
                    String myScore = "0" + midlet.gameCanvas.minutes + ":" + midlet.gameCanvas.seconds + ":" + midlet.gameCanvas.hundredths;
                    TextDraw.drawText(g, myScore, midlet.centerX, 164, 20, TextDraw.brightStyle);
                    TextDraw.drawText(g, "01:56:64 ", midlet.centerX, 215, 20, TextDraw.brightStyle);
                    TextDraw.drawText(g, "01:58:17", midlet.centerX, 269, 20, TextDraw.brightStyle);
                } else if (aPos == 2) {
                    yOne = 184;
                    yTwo = 79;
                    yThree = 131;
                    yFour = 237;
                    TextDraw.drawText(g, "01:56:1", midlet.centerX, 111, 20, TextDraw.brightStyle);
                    TextDraw.drawText(g, "01:56:64 ", midlet.centerX, 164, 20, TextDraw.brightStyle);
                    String myScore = "0" + midlet.gameCanvas.minutes + ":" + midlet.gameCanvas.seconds + ":" + midlet.gameCanvas.hundredths;
                    TextDraw.drawText(g, myScore, midlet.centerX, 215, 20, TextDraw.brightStyle);
                    TextDraw.drawText(g, "01:58:17", midlet.centerX, 269, 20, TextDraw.brightStyle);
                } else {
                    yOne = 237;
                    yTwo = 79;
                    yThree = 131;
                    yFour = 184;
                    TextDraw.drawText(g, "01:56:1", midlet.centerX, 111, 20, TextDraw.brightStyle);
                    TextDraw.drawText(g, "01:56:64 ", midlet.centerX, 164, 20, TextDraw.brightStyle);
                    TextDraw.drawText(g, "01:58:17", midlet.centerX, 215, 20, TextDraw.brightStyle);
                    String myScore;
                    if (midlet.gameCanvas.minutes < 10) {
                        myScore = "0" + midlet.gameCanvas.minutes + ":" + midlet.gameCanvas.seconds + ":" + midlet.gameCanvas.hundredths;
                    } else {
                        myScore = midlet.gameCanvas.minutes + ":" + midlet.gameCanvas.seconds + ":" + midlet.gameCanvas.hundredths;
                    }
                    TextDraw.drawText(g, myScore, midlet.centerX, 269, 20, TextDraw.brightStyle);
                }

                // The player's icon goes in row yOne using the same colour mapping as carIndex.
                switch (carIndex) {
                    case 0:
                        g.drawImage(rankBlueCarImage, 120, yOne, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 1:
                        g.drawImage(rankGreenCarImage, 120, yOne, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 2:
                        g.drawImage(rankRedCarImage, 120, yOne, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        g.drawImage(rankYellowCarImage, 120, yOne, Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                // Rival icons go top to bottom in the order rivalA, rivalC, rivalB among
                // the rows the player does not take.
                switch (midlet.gameCanvas.rivalA.colorIndex) {
                    case 0:
                        g.drawImage(rankBlueCarImage, 120, yTwo, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 1:
                        g.drawImage(rankGreenCarImage, 120, yTwo, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 2:
                        g.drawImage(rankRedCarImage, 120, yTwo, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        g.drawImage(rankYellowCarImage, 120, yTwo, Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                switch (midlet.gameCanvas.rivalC.colorIndex) {
                    case 0:
                        g.drawImage(rankBlueCarImage, 120, yThree, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 1:
                        g.drawImage(rankGreenCarImage, 120, yThree, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 2:
                        g.drawImage(rankRedCarImage, 120, yThree, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        g.drawImage(rankYellowCarImage, 120, yThree, Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                switch (midlet.gameCanvas.rivalB.colorIndex) {
                    case 0:
                        g.drawImage(rankBlueCarImage, 120, yFour, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 1:
                        g.drawImage(rankGreenCarImage, 120, yFour, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 2:
                        g.drawImage(rankRedCarImage, 120, yFour, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        g.drawImage(rankYellowCarImage, 120, yFour, Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                // FIRE on this screen moves on to the score screen through selectItem.
                g.drawImage(nextButtonImage, midlet.centerX, 298, Graphics.TOP | Graphics.HCENTER);
                TextDraw.drawText(g, "Next", midlet.centerX, 302, 20, TextDraw.brightStyle);
                break;

            // Shows the score as four digit images at x 78, 99, 120 and 141, padded with leading
            // zeros, with the submit menu below; for example, 457 draws 0, 4, 5, 7.
            case 25:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(scoreImage, midlet.centerX, 110, Graphics.TOP | Graphics.HCENTER);
                if (midlet.gameCanvas.score < 10) {
                    g.drawImage(digitImages[0], 78, 145, 20);
                    g.drawImage(digitImages[0], 99, 145, 20);
                    g.drawImage(digitImages[0], 120, 145, 20);
                    g.drawImage(digitImages[midlet.gameCanvas.score], 141, 145, 20);
                } else if (midlet.gameCanvas.score >= 10 && midlet.gameCanvas.score < 100) {
                    String aVal = "" + midlet.gameCanvas.score;
                    g.drawImage(digitImages[0], 78, 145, 20);
                    g.drawImage(digitImages[0], 99, 145, 20);
                    g.drawImage(digitImages[Integer.parseInt(aVal.substring(0, 1))], 120, 145, 20);
                    g.drawImage(digitImages[Integer.parseInt(aVal.substring(1))], 141, 145, 20);
                } else if (midlet.gameCanvas.score >= 100 && midlet.gameCanvas.score < 1000) {
                    String aVal = "" + midlet.gameCanvas.score;
                    g.drawImage(digitImages[0], 78, 145, 20);
                    g.drawImage(digitImages[Integer.parseInt(aVal.substring(0, 1))], 99, 145, 20);
                    g.drawImage(digitImages[Integer.parseInt(aVal.substring(1, 2))], 120, 145, 20);
                    g.drawImage(digitImages[Integer.parseInt(aVal.substring(2))], 141, 145, 20);
                } else if (midlet.gameCanvas.score >= 1000 && midlet.gameCanvas.score < 10000) {
                    String aVal = "" + midlet.gameCanvas.score;
                    g.drawImage(digitImages[Integer.parseInt(aVal.substring(0, 1))], 78, 145, 20);
                    g.drawImage(digitImages[Integer.parseInt(aVal.substring(1, 2))], 99, 145, 20);
                    g.drawImage(digitImages[Integer.parseInt(aVal.substring(2, 3))], 120, 145, 20);
                    g.drawImage(digitImages[Integer.parseInt(aVal.substring(3))], 141, 145, 20);
                }
                drawMenu(g, submitItems, menuIndex, 250);
                break;

            // Single-row result showing just the player's time and car icon; FIRE returns to the
            // main menu.
            case 26:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x000000);
                g.fillRect(83, 135, 72, 18);
                g.setColor(0x353535);
                g.drawRect(83, 135, 72, 18);
                String myScore = "0" + midlet.gameCanvas.minutes + ":" + midlet.gameCanvas.seconds + ":" + midlet.gameCanvas.hundredths;
                TextDraw.drawText(g, myScore, midlet.centerX, 141, 20, TextDraw.brightStyle);
                switch (carIndex) {
                    case 0:
                        g.drawImage(rankBlueCarImage, 120, 109, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 1:
                        g.drawImage(rankGreenCarImage, 120, 109, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 2:
                        g.drawImage(rankRedCarImage, 120, 109, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 3:
                        g.drawImage(rankYellowCarImage, 120, 109, Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                g.drawImage(nextButtonImage, midlet.centerX, 298, Graphics.TOP | Graphics.HCENTER);
                TextDraw.drawText(g, "Enter", midlet.centerX, 302, 20, TextDraw.brightStyle);
                break;

            // Shows five scorecard rows starting at scrollOffset, so it needs at least
            // scrollOffset + 5 entries in globalScores. The two markers appear while there are
            // rows above (offset above 0) or below (offset under 5).
            case 28:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

                TextDraw.drawText(g, "GLOBAL SCORECARD", midlet.centerX, 117, 20, TextDraw.brightStyle);
                for (int i = 0; i < 5; i++) {
                    g.setColor(0xff0000);
                    g.drawLine(23, 160 + (i * 25), 210, 160 + (i * 25));
                    TextDraw.drawText(g, globalScores[i + scrollOffset], midlet.centerX, 142 + (i * 25), 20, TextDraw.brightStyle);
                }
                if (scrollOffset > 0) {
                    TextDraw.drawText(g, "{", midlet.centerX, 280, 20, TextDraw.brightStyle);
                }
                if (scrollOffset < 5) {
                    TextDraw.drawText(g, "}", midlet.centerX, 274, 20, TextDraw.brightStyle);
                }
                break;

            case 29:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawTextLines(g, submitNotice, midlet.centerX, 120, 14);
                TextDraw.drawText(g, "(#)No", 190, 260, 20, TextDraw.brightStyle);
                TextDraw.drawText(g, "Yes(*)", 50, 260, 20, TextDraw.brightStyle);
                break;

            case 30:
                g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                TextDraw.drawText(g, "Select Mode", midlet.centerX, 100, 20, TextDraw.brightStyle);
                g.drawImage(chooseModeImage, midlet.centerX, 120, Graphics.TOP | Graphics.HCENTER);
                drawMenu(g, modeItems, modeIndex, 260);
                break;

            // Car selection: both frames of the chosen car are drawn at x = carX - 220 with the
            // team name below. At carX 0 that is x -220, at 240 x 20 and at 480 x 260, so the car
            // slides across as updateAnimation advances carX.
            case 31:
                g.drawImage(teamBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                switch (carIndex) {
                    case 0:
                        g.drawImage(blueCarImage, -220 + carX, 155 + carBounce, 20);
                        g.drawImage(blueCarFrameTwo, -220 + carX, 205 - carBounce, 20);
                        TextDraw.drawText(g, "Dare Devil Racing", midlet.centerX, 282, 20, TextDraw.dimStyle);
                        break;
                    case 1:
                        g.drawImage(greenCarImage, -220 + carX, 155 + carBounce, 20);
                        g.drawImage(greenCarFrameTwo, -220 + carX, 205 - carBounce, 20);
                        TextDraw.drawText(g, "Rock Star Racing", midlet.centerX, 282, 20, TextDraw.dimStyle);
                        break;
                    case 2:
                        g.drawImage(redCarImage, -220 + carX, 155 + carBounce, 20);
                        g.drawImage(redCarFrameTwo, -220 + carX, 205 - carBounce, 20);
                        TextDraw.drawText(g, "Sumo Racing", midlet.centerX, 282, 20, TextDraw.dimStyle);
                        break;
                    case 3:
                        g.drawImage(yellowCarImage, -220 + carX, 155 + carBounce, 20);
                        g.drawImage(yellowCarFrameTwo, -220 + carX, 205 - carBounce, 20);
                        TextDraw.drawText(g, "Speed Demon Racing", midlet.centerX, 282, 20, TextDraw.dimStyle);
                    default:
                        break;
                }
                break;

            // Country picker: a strip of 15 initials above the country names of the selected
            // initial, listed 10 px apart from y 50.
            case 60:
                g.setColor(0xe9e9e9);
                g.fillRect(0, 0, 240, 320);
                TextDraw.drawListText(g, "select your country", midlet.centerX, 10, 20, 0, TextDraw.listStyle);
                TextDraw.drawListText(g, "{", 30 + 12, 30, 20, 0, TextDraw.listStyle);
                TextDraw.drawListText(g, "}", 199, 30, 20, 0, TextDraw.listStyle);
                for (int i = 0; i < 15; i++) {
                    // Up to the 15th letter the strip shows a..o with the selection at its own
                    // slot. After that the window shifts so the selected letter stays in slot 14:
                    // for letterIndex 20 the strip shows letters 6..20, g through u, with u
                    // highlighted last.
                    if (letterIndex < 15) {
                        if (i == letterIndex) {
                            TextDraw.drawListText(g, letters[i], 50 + (i * 10), 30, 20, 0, TextDraw.listSelectedStyle);
                        } else {
                            TextDraw.drawListText(g, letters[i], 50 + (i * 10), 30, 20, 0, TextDraw.listStyle);
                        }
                    } else if (i == 14) {
                        TextDraw.drawListText(g, letters[i + (letterIndex - 14)], 50 + (i * 10), 30, 20, 0, TextDraw.listSelectedStyle);
                    } else {
                        TextDraw.drawListText(g, letters[i + (letterIndex - 14)], 50 + (i * 10), 30, 20, 0, TextDraw.listStyle);
                    }
                }
                for (int i = 0; i < countries[letterIndex].length; i++) {
                    if (i == countryIndex) {
                        TextDraw.drawListText(g, countries[letterIndex][i], midlet.centerX, 50 + (i * 10), 20, 0, TextDraw.listSelectedStyle);
                    } else {
                        TextDraw.drawListText(g, countries[letterIndex][i], midlet.centerX, 50 + (i * 10), 20, 0, TextDraw.listStyle);
                    }
                }
                g.drawImage(pressedButtonImage, midlet.centerX, 280, Graphics.TOP | Graphics.HCENTER);
                break;

            // Resume: stops music, frees this canvas's images, has the race canvas reload its own,
            // clears its pause and menu flags, sets the game thread phase to 1 and shows the race
            // canvas.
            case 61:
                try {
                    midiPlayer.stop();
                } catch (Exception e) {
                }
                releaseImages();
                midlet.gameCanvas.loadImages();
                midlet.gameCanvas.paused = false;
                midlet.gameCanvas.inMenu = false;
                midlet.gameThread.phase = 1;
                midlet.display.setCurrent(midlet.gameCanvas);
                break;
            // New race after car selection: the same handover as 61, except that the race canvas
            // is reset with resetRace before it is shown.
            case 62:
                try {
                    midiPlayer.stop();
                } catch (Exception e) {
                }
                releaseImages();
                midlet.gameCanvas.loadImages();
                midlet.gameCanvas.resetRace();
                midlet.gameThread.phase = 1;
                midlet.gameCanvas.paused = false;
                midlet.display.setCurrent(midlet.gameCanvas);
                break;
        }

    }

    /**
     * Reads the game action for the key. Up and down move selections, left and right steer the car
     * or change the initial, and FIRE selects. Other keys are handled by raw keyCode. Any
     * exception thrown while handling a key is swallowed.
     */
    public final void keyPressed(int keyCode) {
        try {
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    if (screenState == 2) {
                        // Main menu wraps: from index 0, up goes to 0 + 7 - 1 = 6, the Exit row.
                        menuIndex = (menuIndex <= 0) ? (menuIndex + mainMenuItems.length - 1) : (menuIndex - 1);
                    } else if (screenState == 3) {
                        menuIndex = (menuIndex <= 0) ? (menuIndex + pauseMenuItems.length - 1) : (menuIndex - 1);
                    } else if (screenState == 30) {//choose mode screen
                        // Mode and score-screen menus have two rows and clamp rather than wrap.
                        if (modeIndex == 1) {
                            modeIndex--;
                        }
                    } else if (screenState == 25) {//score screen
                        if (menuIndex == 1) {
                            menuIndex--;
                        }
                    } else if (screenState == 28) {//global score card display
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        }
                    } else if (screenState == 60) {
                        // Country list wraps within the current initial's row, whose length varies
                        // from 1 to 12.
                        countryIndex = (countryIndex <= 0) ? (countryIndex + (countries[letterIndex].length - 1)) : (countryIndex - 1);
                    }
                    break;
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    if (screenState == 31) {
                        // Steering is only accepted while the car rests at 240. Bumping carX to
                        // 250 hands the slide-out to updateAnimation and ignores further steer
                        // keys until the next car comes to rest.
                        if (carX == 240) {
                            carX += 10;
                            steerDirection = 2;
                        }
                    } else if (screenState == 60) {
                        // Initials wrap from a to z; countryIndex resets because the new row may
                        // be shorter.
                        letterIndex = (letterIndex <= 0) ? (letterIndex + 25) : (letterIndex - 1);
                        countryIndex = 0;
                    }
                    break;
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                    if (screenState == 31) {
                        if (carX == 240) {
                            carX += 10;
                            steerDirection = 1;
                        }
                    } else if (screenState == 60) {
                        letterIndex = (letterIndex >= 25) ? 0 : (letterIndex + 1);
                        countryIndex = 0;
                    }
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    if (screenState == 2) {
                        menuIndex = (menuIndex >= mainMenuItems.length - 1) ? 0 : (menuIndex + 1);
                    } else if (screenState == 3) {
                        menuIndex = (menuIndex >= pauseMenuItems.length - 1) ? 0 : (menuIndex + 1);
                    } else if (screenState == 30) {//choose mode screen
                        if (modeIndex == 0) {
                            modeIndex++;
                        }
                    } else if (screenState == 25) {//score screen
                        if (menuIndex == 0) {
                            menuIndex++;
                        }
                    } else if (screenState == 28) {//global score card display
                        // Scrolling stops at offset 5, the last position that still shows five
                        // rows when ten entries exist.
                        if (scrollOffset < 5) {
                            scrollOffset++;
                        }
                    } else if (screenState == 60) {
                        countryIndex = (countryIndex >= (countries[letterIndex].length - 1)) ? 0 : (countryIndex + 1);
                    }
                    break;
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    selectItem();
                    break;
                default:
                    // '*' and '#' match the "(*)" and "(#)" labels on screens 14 and 29. -21, 21,
                    // -22 and 22 are accepted alongside them. On 14, '*' fetches the scorecard and
                    // '#' goes back. On 29, '*' opens the submit form and '#' declines.
                    if (((keyCode == -21) && (screenState == 14)) || ((keyCode == 21) && (screenState == 14)) || ((keyCode == Canvas.KEY_STAR) && (screenState == 14))) {
                        fetchGlobalScores();
                    } else if (((keyCode == -22) && (screenState == 14)) || ((keyCode == 22) && (screenState == 14)) || ((keyCode == Canvas.KEY_POUND) && (screenState == 14))) {
                        screenState = 2;
                    } else if (((keyCode == -21) && (screenState == 29)) || ((keyCode == 21) && (screenState == 29)) || ((keyCode == Canvas.KEY_STAR) && (screenState == 29))) {
                        midlet.submitForm.submitRequested = true;
                        midlet.display.setCurrent(midlet.submitForm);
                    } else if (((keyCode == -22) && (screenState == 29)) || ((keyCode == 22) && (screenState == 29)) || ((keyCode == Canvas.KEY_POUND) && (screenState == 29))) {
                        // Declining submission still saves locally when the score beats at least
                        // one of the five stored top scores. If every stored score is at least as
                        // high, nothing is written.
                        if ((midlet.scoreStore.topScores[0] >= midlet.gameCanvas.score) && (midlet.scoreStore.topScores[1] >= midlet.gameCanvas.score) && (midlet.scoreStore.topScores[2] >= midlet.gameCanvas.score) && (midlet.scoreStore.topScores[3] >= midlet.gameCanvas.score) && (midlet.scoreStore.topScores[4] >= midlet.gameCanvas.score)) {
                            screenState = 2;
                        } else {
                            midlet.submitForm.updateScores();
                            midlet.scoreStore.save();
                            screenState = 2;
                        }
                    } else if ((keyCode == -21) || (keyCode == 21) || (keyCode == Canvas.KEY_STAR)) {
                        selectItem();
                    }
                    break;
            }
        } catch (Exception anExp) {
        }
    }

    // percent-encodes a value for use as a URL query parameter
    private static String encodeParam(String value) {
        // String.valueOf maps a null argument to the text "null", so the encoder never sees null.
        String text = String.valueOf(value);
        byte[] bytes;
        try {
            // Encodes as UTF-8 and falls back to the platform default encoding if UTF-8 is not
            // supported.
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, so ch >> 4 and ch & 0xf each pick one of
            // the 16 hex digits.
            int ch = bytes[i] & 0xff;
            // Letters, digits and - _ . * pass through unchanged; every other byte becomes %XX in
            // uppercase hex, so a space becomes %20 and a two-byte UTF-8 character becomes two
            // escapes such as %C3%A9.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.' || ch == '*') {
                sb.append((char) ch);
            } else {
                sb.append('%');
                sb.append("0123456789ABCDEF".charAt(ch >> 4));
                sb.append("0123456789ABCDEF".charAt(ch & 0xf));
            }
        }
        return sb.toString();
    }

    /**
     * Requests the global scorecard with a GET carrying the game id and the encoded player name
     * and email, reads the whole body and hands it to parseScores. Any exception sends the user
     * back to the main menu. The stream and connection are both closed in finally, each guarded
     * separately.
     */
    private void fetchGlobalScores() {
        HttpConnection hs = null;
        InputStream is = null;
        try {
            response = "";
            StringBuffer sb = new StringBuffer("http://www.quillfin.example/backend/globalhighscore1.asp?game=");
            sb.append(midlet.gameId);
            sb.append("&name=");
            sb.append(encodeParam(midlet.submitForm.playerName));
            sb.append("&email=");
            sb.append(encodeParam(midlet.submitForm.email));
            hs = (HttpConnection) Connector.open(sb.toString());
            is = hs.openInputStream();
            hs.getLength();
            hs.getResponseCode();
            int read = 0;
            // Each byte read becomes one char, so the body is taken byte by byte with no charset
            // decoding.
            while ((read = is.read()) != -1) {
                response = response + (char) read;
            }
            parseScores();
        } catch (Exception anExp) {
            screenState = 2;
            anExp.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (hs != null) {
                    hs.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads the row count from the text after the first '{', then splits off each piece ending in
     * "~~" as one row. When the count reaches scoreCount - 1 it switches to state 28 and shows the
     * menu screen. For example, "a~~b~~c~~{3" yields rows a, b, c and switches after storing b.
     */
    private void parseScores() {
        try {
            int start = response.indexOf('{');
            int end = response.length();
            scoreCount = Integer.parseInt(response.substring(start + 1, end));
            globalScores = new String[scoreCount];
            int count = 0;
            while (response.indexOf("~~") != -1) {
                end = response.indexOf("~~");
                globalScores[count] = response.substring(0, end);
                response = response.substring(end + 2);
                // count stops at scoreCount - 1, so the switch to state 28 happens at most once
                // and rows past that index overwrite the last slot.
                if (count < (scoreCount - 1)) {
                    count++;
                    if (count == (scoreCount - 1)) {
                        screenState = 28;
                        midlet.display.setCurrent(midlet.menu);
                    }
                }
            }
        } catch (Exception anExp) {
            anExp.printStackTrace();
        }
    }

    /**
     * Acts on FIRE or the select keys, mapping the current screen and its selection to the next
     * state.
     */
    private void selectItem() {
        switch (screenState) {
            case 1:
                screenState = 2;
                break;
            case 2:
                // State 10 is the Start Game branch; menuIndex is reset there because the screens
                // it leads to do not use the main menu row.
                screenState = (menuIndex + 10);
                if (screenState == 10) {
                    menuIndex = 0;
                }
                break;
            case 3:
                screenState = (menuIndex + 20);
                break;
            case 11://instructions screen
                screenState = 2;
                break;
            case 13://score screen
                screenState = 2;
                break;
            case 15://did you know screen
                screenState = 2;
                break;
            case 24:
                // Resets the selection so "Submit Score" starts highlighted on the score screen.
                screenState = 25;
                menuIndex = 0;
                break;
            case 25:
                if (menuIndex == 0) {
                    screenState = 29;
                } else {
                    screenState = 30;
                    menuIndex = 0;
                }
                break;
            case 26:
                screenState = 2;
                break;
            case 28://Global scorecard view displaying
                screenState = 2;
                break;
            case 30:
                // Enters car selection with the first car, blue, starting offscreen at carX 0 so
                // it slides in from the left.
                screenState = 31;
                carIndex = 0;
                carX = 0;
                carBounce = 0;
                wobbleTick = 0;
                break;
            case 31:
                // Only a car at rest can be chosen, so FIRE during a slide does nothing.
                if (carX == 240) {
                    screenState = 62;
                }
                break;
            // Confirms the country: stores it on the submit form, updates and saves the local
            // record "name::email::country::", and, if the user chose to submit on state 29, sends
            // the score. Either way the main menu is next.
            case 60:
                midlet.submitForm.country = countries[letterIndex][countryIndex];
                midlet.submitForm.updateScores();
                midlet.scoreStore.record = midlet.submitForm.playerName + "::" + midlet.submitForm.email + "::" + midlet.submitForm.country + "::";
                midlet.scoreStore.save();
                if (midlet.submitForm.submitRequested) {
                    try {
                        StringBuffer se = new StringBuffer("http://www.quillfin.example/backend/scoresubmission.asp?game=");
                        se.append(midlet.gameId);
                        se.append("&name=");
                        // Spaces in the name become underscores before encoding, so "a b" is sent
                        // as a_b instead of a%20b.
                        se.append(encodeParam(midlet.submitForm.playerName.replace(' ', '_')));
                        se.append("&score=");
                        se.append(midlet.submitForm.score);
                        se.append("&series=");
                        se.append(midlet.series);
                        se.append("&email=");
                        se.append(encodeParam(midlet.submitForm.email));
                        se.append("&country=");
                        se.append(encodeParam(midlet.submitForm.country));
                        HttpConnection hs = (HttpConnection) Connector.open(se.toString());
                        try {
                            // The response code is read only so the request completes before the
                            // connection closes; any failure is ignored and the menu is shown
                            // regardless.
                            hs.getResponseCode();
                        } finally {
                            hs.close();
                        }
                    } catch (Exception e) {
                    }
                    midlet.menu.screenState = 2;
                } else {
                    screenState = 2;
                }
                break;
        }
    }


    /**
     * Called once per tick from outside. It advances the car-selection slide, keeps the music
     * going and requests a repaint, which also lets transitional states move on.
     */
    public final void updateAnimation() {
        if (screenState == 31) {
            // Slide-in takes 24 ticks of 10 px from 0 to 240. After a steer key bumps carX to 250,
            // the slide-out takes 23 more ticks to 480, where the car wraps to 0 and the next or
            // previous car slides in.
            if ((carX >= 0) && (carX < 240)) {
                carX += 10;
            } else if ((carX > 240) && (carX < 480)) {
                carX += 10;
                if (carX == 480) {
                    carX = 0;
                    carBounce = 0;
                    wobbleTick = 0;
                    // Right steps carIndex up and left steps it down, wrapping 3 to 0 and 0 to 3
                    // across the four cars.
                    if (steerDirection == 1) {
                        if (carIndex < 3) {
                            carIndex++;
                        } else {
                            carIndex = 0;
                        }
                    } else if (steerDirection == 2) {
                        if (carIndex > 0) {
                            carIndex--;
                        } else {
                            carIndex = 3;
                        }
                    }
                }
            } else if (carX == 240) {
                // While at rest, carBounce flips between 0 and 1 every third tick.
                wobbleTick++;
                if (wobbleTick == 3) {
                    if (carBounce == 0) {
                        carBounce++;
                    } else {
                        carBounce--;
                    }
                    wobbleTick = 0;
                }
            }
        }
        // Restarts playback each tick except on the splash and country picker when music is on.
        // start returns at once on a player that is already playing, and a player that reached the
        // end of its media plays again.
        if ((screenState != 0) && (screenState != 60)) {
            if (soundOff == 0) {
                try {
                    midiPlayer.start();
                } catch (Exception e) {
                }
            }
        }
        // Each tick ends with a repaint, which advances the splash bar and lets transitional
        // states replace themselves.
        repaint();
    }
}
