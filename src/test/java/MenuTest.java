import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {

    @Test
    public void startsWithSplashAndIntroThenShowsMainMenu() throws Exception {
        Game game = new Game();
        assertEquals(240, game.midlet.screenWidth);
        assertEquals(320, game.midlet.screenHeight);
        // the timer may have drawn a frame or two before the test took over
        int left = (100 - game.midlet.menu.splashProgress) / 5;
        game.frames(left - 1);
        assertEquals(0, game.midlet.menu.screenState);
        assertEquals(95, game.midlet.menu.splashProgress);
        game.frames(1);
        assertEquals(1, game.midlet.menu.screenState);
        game.press(-5);
        assertEquals(2, game.midlet.menu.screenState);
        assertEquals(0, game.midlet.menu.menuIndex);
    }
}
