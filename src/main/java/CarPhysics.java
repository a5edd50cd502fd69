/**
 * Simulates one car driving a fixed circuit laid out on a grid of 128-unit tiles, one tick per
 * call to update. Each tick raises speed, moves the car along one of 20 headings, checks whether
 * the car's centre crossed the next checkpoint strip in the current tile, moves the tile index
 * when the in-tile offset wraps, and turns the heading one step toward the target that the last
 * checkpoint set. Checkpoints advance only in order from 0 to 19, and passing the last one wraps
 * to 0 and counts a lap. All state lives in package-private fields.
 */
public final class CarPhysics
{
	/**
	 * posX/posY are the car's position, and fracX/fracY are its offset inside the current tile
	 * (0..127 after update). accumX/accumY hold thousandths of a unit not yet applied, and
	 * carryX/carryY are per-tick temporaries. tileIndex changes by 1 per column and 100 per row. A
	 * targetHeading of -1 means no steering target. A turnDirection of 0 makes heading count down,
	 * and any other value makes it count up.
	 */
	int accumX, accumY, carryX, carryY, fracX, fracY, speed, heading, turnDirection,
			frameCount = 0, tileIndex, checkpoint = 0, lapCount = 0, colorIndex, posX, posY, targetHeading = -1;

	/**
	 * Moves speed units split over x and y in fifths. speed*1000/5 is speed*200 thousandths per
	 * fifth, so heading k (1..4) puts k fifths on x and 5-k fifths on y. Whole units are carried
	 * into position and the remainder is kept for later ticks.
	 */
	private void move()
	{
		// Heading 0 decreases y, 5 increases x, 10 increases y and 15 decreases x. Headings
		// between them mix both axes, and values outside 0..19 leave the car still.
		switch (heading)
		{
			// Axis headings add whole units directly and leave the accumulators untouched.
			case 0:
				posY -= speed;
				fracY -= speed;
				return;
			case 1:
				// Example at speed 3: accumX gains 600 and accumY loses 2400, so carryX is 0 and
				// carryY is -2, leaving 600 and -400. On the next tick accumX reaches 1200,
				// carries 1 and keeps 200.
				accumX += speed * 1000 / 5;
				accumY -= speed * 1000 / 5 * 4;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				// Subtracting carry*1000 keeps only the remainder. Java division truncates toward
				// zero, so a negative accumulator keeps its sign and stays between -999 and 999.
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				// fracX/fracY get the same whole-unit step as the position, so update can detect
				// tile crossings.
				fracX += carryX;
				fracY += carryY;
				return;
			case 2:
				accumX += speed * 1000 / 5 * 2;
				accumY -= speed * 1000 / 5 * 3;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 3:
				accumX += speed * 1000 / 5 * 3;
				accumY -= speed * 1000 / 5 * 2;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 4:
				accumX += speed * 1000 / 5 * 4;
				accumY -= speed * 1000 / 5;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 5:
				posX += speed;
				fracX += speed;
				return;
			// Headings 6 to 9 move right and down, 11 to 14 left and down, and 16 to 19 left and
			// up, with the same fifths split mirrored.
			case 6:
				accumX += speed * 1000 / 5 * 4;
				accumY += speed * 1000 / 5;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 7:
				accumX += speed * 1000 / 5 * 3;
				accumY += speed * 1000 / 5 * 2;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 8:
				accumX += speed * 1000 / 5 * 2;
				accumY += speed * 1000 / 5 * 3;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 9:
				accumX += speed * 1000 / 5;
				accumY += speed * 1000 / 5 * 4;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 10:
				posY += speed;
				fracY += speed;
				return;
			case 11:
				accumX -= speed * 1000 / 5;
				accumY += speed * 1000 / 5 * 4;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 12:
				accumX -= speed * 1000 / 5 * 2;
				accumY += speed * 1000 / 5 * 3;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 13:
				accumX -= speed * 1000 / 5 * 3;
				accumY += speed * 1000 / 5 * 2;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 14:
				accumX -= speed * 1000 / 5 * 4;
				accumY += speed * 1000 / 5;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 15:
				posX -= speed;
				fracX -= speed;
				return;
			case 16:
				accumX -= speed * 1000 / 5 * 4;
				accumY -= speed * 1000 / 5;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 17:
				accumX -= speed * 1000 / 5 * 3;
				accumY -= speed * 1000 / 5 * 2;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 18:
				accumX -= speed * 1000 / 5 * 2;
				accumY -= speed * 1000 / 5 * 3;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
			case 19:
				accumX -= speed * 1000 / 5;
				accumY -= speed * 1000 / 5 * 4;
				carryX = accumX / 1000;
				carryY = accumY / 1000;
				accumX -= carryX * 1000;
				accumY -= carryY * 1000;
				posX += carryX;
				posY += carryY;
				fracX += carryX;
				fracY += carryY;
				return;
		}
	}

	// advances the checkpoint and sets the new steering target when the car's centre crosses a segment of the current tile
	private void checkZone(final int zone)
	{
		// zone is the tile index, and the car's centre is taken as pos+13 on both axes. Each strip
		// is 12 units thick and fires only when checkpoint holds the preceding number, so
		// lingering in a strip or re-entering it changes nothing. A transition then sets the
		// heading to steer toward and which way to turn.
		switch (zone)
		{
			case 4:
				// This strip is the same one tested in tile 5. Several strips are tested in two
				// neighbouring tiles like this, so a crossing registers whichever of those tiles
				// the car's tile index is in.
				if ((posX + 13) >= 593 && (posX + 13) <= 699 && (posY + 13) >= 124 && (posY + 13) <= 136 && checkpoint == 6)
				{
					checkpoint = 7;
					this.targetHeading = 10;
					this.turnDirection = 0;
				}
				return;
			case 5:
				// If the centre is outside the 715..822 by 116..128 strip, the other two strips of
				// this tile are tried. Inside it, checkpoint 4 becomes 5.
				if ((posX + 13) < 715 || (posX + 13) > 822 || (posY + 13) < 116 || (posY + 13) > 128)
				{
					if (((posX + 13) >= 703 && (posX + 13) <= 715) && ((posY + 13) >= 8 && (posY + 13) <= 124))
					{
						if (checkpoint == 5)
						{
							checkpoint = 6;
							this.targetHeading = 12;
							this.turnDirection = 0;
						}
					}
					else if ((posX + 13) >= 593 && (posX + 13) <= 699 && (posY + 13) >= 124 && (posY + 13) <= 136 && checkpoint == 6)
					{
						checkpoint = 7;
						this.targetHeading = 10;
						this.turnDirection = 0;
					}
				}
				else if (checkpoint == 4)
				{
					checkpoint = 5;
					this.targetHeading = 17;
					this.turnDirection = 0;
				}
				return;
			case 6:
				if ((posX + 13) >= 715 && (posX + 13) <= 822 && (posY + 13) >= 116 && (posY + 13) <= 128)
				{
					if (checkpoint == 4)
					{
						this.targetHeading = 17;
						this.turnDirection = 0;
						checkpoint = 5;
					}
				}
				return;
			case 101:
				if ((posX + 13) >= 133 && (posX + 13) <= 145 && (posY + 13) >= 177 && (posY + 13) <= 290)
				{
					if (checkpoint == 14)
					{
						checkpoint = 15;
						this.targetHeading = 13;
						this.turnDirection = 0;
					}
				}
				return;
			case 102:
				if ((posX + 13) >= 372 && (posX + 13) <= 384 && (posY + 13) >= 209 && (posY + 13) <= 322)
				{
					if (checkpoint == 10)
					{
						checkpoint = 11;
						this.targetHeading = 11;
						this.turnDirection = 0;
					}
				}
				return;
			case 103:
			case 203:
				if ((posX + 13) >= 470 && (posX + 13) <= 482 && (posY + 13) >= 199 && (posY + 13) <= 304)
				{
					if (checkpoint == 9)
					{
						checkpoint = 10;
						this.targetHeading = 15;
						this.turnDirection = 1;
					}
				}
				return;
			case 104:
				if ((posX + 13) >= 590 && (posX + 13) <= 696 && (posY + 13) >= 194 && (posY + 13) <= 206)
				{
					if (checkpoint == 7)
					{
						checkpoint = 8;
						this.targetHeading = 13;
						this.turnDirection = 1;
					}
				}
				else if ((posX + 13) >= 574 && (posX + 13) <= 586 && (posY + 13) >= 197 && (posY + 13) <= 302)
				{
					if (checkpoint == 8)
					{
						checkpoint = 9;
						this.targetHeading = 15;
						this.turnDirection = 1;
					}
				}
				return;
			case 105:
				if ((posX + 13) >= 717 && (posX + 13) <= 822 && (posY + 13) >= 239 && (posY + 13) <= 251)
				{
					if (checkpoint == 3)
					{
						checkpoint = 4;
						this.targetHeading = 0;
						this.turnDirection = 0;
					}
				}
				else if ((posX + 13) >= 590 && (posX + 13) <= 696 && (posY + 13) >= 194 && (posY + 13) <= 206)
				{
					if (checkpoint == 7)
					{
						checkpoint = 8;
						this.targetHeading = 13;
						this.turnDirection = 1;
					}
				}
				return;
			case 106:
				if ((posX + 13) >= 717 && (posX + 13) <= 822 && (posY + 13) >= 239 && (posY + 13) <= 251)
				{
					if (checkpoint == 3)
					{
						checkpoint = 4;
						this.targetHeading = 0;
						this.turnDirection = 0;
					}
				}
				return;
			case 200:
				if ((posX + 13) >= 26 && (posX + 13) <= 132 && (posY + 13) >= 305 && (posY + 13) <= 317)
				{
					if (checkpoint == 15)
					{
						checkpoint = 16;
						this.targetHeading = 10;
						this.turnDirection = 0;
					}
				}
				return;
			case 201:
				if ((posX + 13) >= 149 && (posX + 13) <= 256 && (posY + 13) >= 323 && (posY + 13) <= 335)
				{
					if (checkpoint == 13)
					{
						checkpoint = 14;
						this.targetHeading = 17;
						this.turnDirection = 0;
					}
				}
				else if ((posX + 13) >= 133 && (posX + 13) <= 145 && (posY + 13) >= 177 && (posY + 13) <= 290)
				{
					if (checkpoint == 14)
					{
						checkpoint = 15;
						this.targetHeading = 13;
						this.turnDirection = 0;
					}
				}
				return;
			case 202:
				if ((posX + 13) >= 372 && (posX + 13) <= 384 && (posY + 13) >= 209 && (posY + 13) <= 322)
				{
					if (checkpoint == 10)
					{
						checkpoint = 11;
						this.targetHeading = 11;
						this.turnDirection = 0;
					}
				}
				else if ((posX + 13) >= 274 && (posX + 13) <= 379 && (posY + 13) >= 346 && (posY + 13) <= 358)
				{
					if (checkpoint == 11)
					{
						checkpoint = 12;
						this.targetHeading = 13;
						this.turnDirection = 1;
					}
				}
				else if ((posX + 13) >= 258 && (posX + 13) <= 270 && (posY + 13) >= 366 && (posY + 13) <= 480)
				{
					if (checkpoint == 12)
					{
						checkpoint = 13;
						this.targetHeading = 19;
						this.turnDirection = 1;
					}
				}
				return;
			case 204:
				if ((posX + 13) >= 574 && (posX + 13) <= 586 && (posY + 13) >= 197 && (posY + 13) <= 302)
				{
					if (checkpoint == 8)
					{
						checkpoint = 9;
						this.targetHeading = 15;
						this.turnDirection = 1;
					}
				}
				return;
			case 205:
			case 206:
				if ((posX + 13) >= 711 && (posX + 13) <= 798 && (posY + 13) >= 367 && (posY + 13) <= 379)
				{
					if (checkpoint == 2)
					{
						checkpoint = 3;
						this.targetHeading = 1;
						this.turnDirection = 0;
					}
				}
				return;
			case 300:
			case 301:
				if ((posX + 13) >= 44 && (posX + 13) <= 168 && (posY + 13) >= 418 && (posY + 13) <= 430)
				{
					if (checkpoint == 16)
					{
						checkpoint = 17;
						this.targetHeading = 7;
						this.turnDirection = 0;
					}
				}
				else if ((posX + 13) >= 175 && (posX + 13) <= 187 && (posY + 13) >= 439 && (posY + 13) <= 556)
				{
					if (checkpoint == 17)
					{
						checkpoint = 18;
						this.targetHeading = 6;
						this.turnDirection = 0;
					}
				}
				return;
			case 302:
				if ((posX + 13) >= 258 && (posX + 13) <= 270 && (posY + 13) >= 366 && (posY + 13) <= 480)
				{
					if (checkpoint == 12)
					{
						checkpoint = 13;
						this.targetHeading = 19;
						this.turnDirection = 1;
					}
				}
				else if ((posX + 13) >= 282 && (posX + 13) <= 294 && (posY + 13) >= 470 && (posY + 13) <= 577)
				{
					if (checkpoint == 18)
					{
						checkpoint = 19;
						this.targetHeading = 5;
						this.turnDirection = 0;
					}
				}
				return;
			case 303:
			case 403:
				// Only here does checkpoint 19 wrap to 0 and add a lap. The steering target is set
				// whenever the centre is in the strip, whatever the checkpoint.
				if ((posX + 13) >= 494 && (posX + 13) <= 506 && (posY + 13) >= 471 && (posY + 13) <= 575)
				{
					if (checkpoint == 19)
					{
						checkpoint = 0;
						lapCount++;
					}
					this.targetHeading = 4;
					this.turnDirection = 0;
				}
				return;
			case 304:
				if ((posX + 13) >= 618 && (posX + 13) <= 630 && (posY + 13) >= 462 && (posY + 13) <= 572)
				{
					// Tile 304 steers toward heading 4 after this strip, while the same strip in
					// tile 404 steers toward heading 3.
					if (checkpoint == 0)
					{
						checkpoint = 1;
						this.targetHeading = 4;
						this.turnDirection = 0;
					}
				}
				return;
			case 305:
			case 405:
				if ((posX + 13) >= 703 && (posX + 13) <= 715 && (posY + 13) >= 395 && (posY + 13) <= 531)
				{
					if (checkpoint == 1)
					{
						checkpoint = 2;
						this.targetHeading = 1;
						this.turnDirection = 0;
					}
				}
				return;
			case 401:
				if ((posX + 13) >= 175 && (posX + 13) <= 187 && (posY + 13) >= 439 && (posY + 13) <= 556)
				{
					if (checkpoint == 17)
					{
						checkpoint = 18;
						this.targetHeading = 6;
						this.turnDirection = 0;
					}
				}
				return;
			case 402:
				if ((posX + 13) >= 282 && (posX + 13) <= 294 && (posY + 13) >= 470 && (posY + 13) <= 577)
				{
					if (checkpoint == 18)
					{
						checkpoint = 19;
						this.targetHeading = 5;
						this.turnDirection = 0;
					}
				}
				return;
			case 404:
				if ((posX + 13) >= 618 && (posX + 13) <= 630 && (posY + 13) >= 462 && (posY + 13) <= 572)
				{
					if (checkpoint == 0)
					{
						checkpoint = 1;
						this.targetHeading = 3;
						this.turnDirection = 0;
					}
				}
				return;
		}
	}

	/**
	 * Order per tick is accelerate, move, test checkpoints, wrap the tile, then turn. The
	 * checkpoint test sees the tile index from before this tick's wrap, so a strip reached while
	 * crossing a tile edge is tested against the old tile.
	 */
	final void update()
	{
		// acceleration
		if (speed < 10)
		{
			// Speed rises by one every 4 ticks until it reaches 10, so from 0 it takes 40 ticks.
			// Once speed reaches 10, frameCount stops counting.
			frameCount++;
			if (frameCount == 4)
			{
				speed++;
				frameCount = 0;
			}
		}

		move();
		checkZone(tileIndex);

		// One wrap per axis is enough while a tick moves less than 128 units, which holds with
		// speed at most 10.
		if (fracX >= 128)
		{
			fracX -= 128;
			tileIndex++; // move right one tile
		}
		else if (fracX < 0)
		{
			// Example: fracX of -3 becomes 125, and the tile index steps one column left.
			fracX = 128 + fracX;
			tileIndex--; // move left one tile
		}

		if (fracY >= 128)
		{
			fracY -= 128;
			tileIndex += 100; // move down one tile
		}
		else if (fracY < 0)
		{
			fracY = 128 + fracY;
			tileIndex -= 100; // move up one tile
		}

		// rotate heading
		if (targetHeading != -1 && heading != targetHeading)
		{
			// The heading turns one step per tick, wrapping within 0..19, until it equals the
			// target. The target stays set afterwards. Example: heading 1 with target 17 and
			// turnDirection 0 goes 1, 0, 19, 18, 17, taking 4 ticks.
			if (this.turnDirection == 0)
			{
				heading--;
				if (heading == -1) heading = 19;
			}
			else
			{
				heading++;
				if (heading == 20) heading = 0;
			}
		}
	}

	public CarPhysics(FormulaFirestorm game)
	{
		// These three fields are set to their initial values again, and every other field starts
		// at 0.
		this.targetHeading = -1;
		this.checkpoint = 0;
		this.lapCount = 0;
	}
}
