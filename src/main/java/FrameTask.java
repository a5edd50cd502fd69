/*
 * Timer callback that, depending on phase, either animates the menu or ticks the game canvas.
 */
import java.util.TimerTask;

public final class FrameTask extends TimerTask
{
	FormulaFirestorm game;
	int phase;

	public FrameTask(final FormulaFirestorm game)
	{
		this.game = game;
	}

	public final void run()
	{
		switch (phase)
		{
			case 0:
				game.menu.updateAnimation();
				break;
			case 1:
				game.gameCanvas.tick();
				break;
		}
	}
}
