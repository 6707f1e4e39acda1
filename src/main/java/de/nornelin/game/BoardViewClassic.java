/*
 * Draws one player's field as a square grid of 250-pixel tiles. layout decodes the board's packed
 * tile list into pixel positions, builds the toDraw grid and the sorted drawOrder, sizes the frame
 * around all tiles, and moves the view so tile (0,0) stays in place on screen. hit and getPos
 * convert between cells and pixels through startX and startY, so both depend on the last layout.
 */
package de.nornelin.game;

import de.nornelin.gen.AlhambraObjArr;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JvPoint;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class BoardViewClassic extends BoardView {

	public BoardViewClassic(AlhambraBoard board, int pos) {
		super(board, pos);
	}

	@Override
	public void layout() {
		// Old size and old position of tile (0,0), taken before startX and startY are reset, are
		// used at the end to keep the view from jumping.
		int oldWidth = getWidth();
		int oldHeight = getHeight();

		JvPoint oldCenterPlaettchen = getPos(0, 0);
		oldCenterPlaettchen.x += translateX;
		oldCenterPlaettchen.y += translateY;
		
		Vector<String> buildingOnFields = new Vector<String>();
		// Reset so getPos below gives offsets from the origin tile; startX and startY are added to
		// each tile after the loop.
		startX = 0;
		startY = 0;
		// Bounds start at 0, so the origin cell always lies inside the field.
		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;
		int minPX = 0;
		int minPY = 0;
		int maxPX = 0;
		int maxPY = 0;
		ArrayList<DrawTile> tiles = new ArrayList<>();

		for (int i = 0; (board.feld[this.pos] != null) && (i < board.feld[this.pos].size()); i++) {
			int p = board.feld[this.pos].elementAt(i);
			// Each entry packs the tile id in bits 20 and up and x+100, y+100 in two 10-bit
			// fields; id 5 at (-1, 2) is 5<<20 | 99<<10 | 102.
			int art = (p >> 20) & 0x3ff;
			int x = ((p >> 10) & 0x3ff) - 100;
			int y = (p & 0x3ff) - 100;
			JvPoint pos = getPos(x, y);
			if (pos.x < minPX) {
				minPX = pos.x;
			} else if (pos.x > maxPX) {
				maxPX = pos.x;
			}
			if (pos.y < minPY) {
				minPY = pos.y;
			} else if (pos.y > maxPY) {
				maxPY = pos.y;
			}
			if (x < minX) {
				minX = x;
			} else if (x > maxX) {
				maxX = x;
			}
			if (y < minY) {
				minY = y;
			} else if (y > maxY) {
				maxY = y;
			}

			tiles.add(new DrawTile(x, y, pos.x, pos.y, AlhambraBoard.TEILE[art]));
			buildingOnFields.add(x + "," + y);
			
		}
		
		// A 250-pixel margin surrounds the tiles; width is the span plus 750, which is two margins
		// and one tile width.
		startX = -minPX + 250;
		startY = -minPY + 250;
		offXPos = -minX+1;
		offYPos = -minY+1;
		fieldWidth = maxPX - minPX + 750;
		fieldHeight = maxPY - minPY + 750;
		
		Dimension d = MenuMaster.getScreenSize();
		// minScale fits the whole field into half the screen on both axes, capped at maxScale;
		// prefScale is 1.5 times that, also capped.
		minScale = Math.min ((float)d.width / (float)fieldWidth  * .5f, (float)d.height/ (float)fieldHeight * .5f);
		if (minScale > maxScale) {
			minScale = maxScale;
		}
		prefScale = Math.min(maxScale, minScale * 1.5f);

		translateX = 0;
		translateY = 0;

		// The grid has one empty cell on every side, so a tile's index is its coordinate minus the
		// minimum plus 1.
		toDraw = AlhambraObjArr.get2DrawTile(maxY - minY + 3, maxX - minX + 3);
		for (DrawTile tile : tiles) {
			toDraw[tile.y - minY + 1][tile.x - minX + 1] = tile;
			toDraw[tile.y - minY + 1][tile.x - minX + 1].drawX += startX;
			toDraw[tile.y - minY + 1][tile.x - minX + 1].drawY += startY;
		}
		
		Collections.sort(tiles);
		drawOrder.clear();
		drawOrder.addAll(tiles);
		
		
		JvPoint centerPlaettchen = getPos(0, 0);
		centerPlaettchen.x += translateX;
		centerPlaettchen.y += translateY;

		// When size or origin moved, the center shifts by the scaled change in the origin tile's
		// offset from the frame center, keeping that tile at the same screen spot.
		if (oldWidth != fieldWidth || oldHeight != fieldHeight || !centerPlaettchen.equals(oldCenterPlaettchen)) {
			JvPoint oldCenter = getCenter();
			int cX = (int) (oldCenter.x + (fieldWidth / 2 - centerPlaettchen.x - (oldWidth / 2 - oldCenterPlaettchen.x)) * scale);
			int cY = (int) (oldCenter.y + (fieldHeight / 2 - centerPlaettchen.y - (oldHeight / 2 - oldCenterPlaettchen.y)) * scale);
			// Frame is set at scale 1 so its size is in unscaled pixels, then the scale is applied
			// again.
			setRotateScale(1, 1, 0);
			setFrame(0, 0, fieldWidth, fieldHeight);
			setRotateScale(scale, scale, 0);
			setCenter(cX, cY);

		}
	}

	@Override
	public void draw(Object g) {
		int i;
		DrawTile dt;
		for (i = 0; i < highlights.size(); i++) {
			dt = highlights.get(i);
			// Highlight entries with tile 7 are painted first, before Nativ.create, so they sit
			// under the tiles.
			if (dt.tile == 7) {
				PlaettchenView.drawHighlighted(false, g, dt.tile, dt.drawX, dt.drawY, 250, 250);
			}
		}
		
		Nativ.create(g, translateX, translateY, fieldWidth, fieldHeight);

		for (i = 0; i < drawOrder.size(); i++) {
			dt = drawOrder.get(i);
			PlaettchenView.drawClassicPlaettchen(board, g, dt.tile, dt.drawX, dt.drawY, 250, 250, dt.highlighted);
		}

		Nativ.release(g, translateX, translateY);

	}

	@Override
	public JvPoint convertScreenToLocal(int x, int y) {
		// Screen to unscaled local pixels: subtracts the scaled frame's left or top edge, then
		// divides by scale.
		return new JvPoint((int) ((x - (getCenter().x - getWidth() / 2 * scale)) / scale),
				(int) ((y - (getCenter().y - getHeight() / 2 * scale)) / scale));
	}

	@Override
	public JvPoint convertToPlaettchenCenter(JvPoint p) {
		p.x += (int) (250f / 2 * scale);
		p.y += (int) (250f / 2 * scale);
		return p;
	}

	@Override
	public void motionEvent(GeneralMotionEvent gme) {
		// Action code 1 outside a scroll in P_RESERVE_AUSBAU sends the hit cell packed like field
		// entries, x+100 in bits 10 to 19 and y+100 below; scale and scroll handling run for every
		// event.
		if (gme.lastAction == 1 && !scrollStarted && board.phase == AlhambraBoard.P_RESERVE_AUSBAU) {
			JvPoint hit = hit(gme.lastX - translateX, gme.lastY - translateY);
			board.sendAction(pos, board.phase, 0, (((hit.x + 100) << 10) | (hit.y + 100)));
		}

		handleScaleScroll(gme);
	}

	@Override
	public JvPoint hit(int x, int y) {
		JvPoint p = new JvPoint(x, y);
		p.x = p.x - (translateX + startX + 250 / 2);
		p.y = p.y - (translateY + startY + 250 / 2);
		// Adding 1000.5 before the int cast and subtracting 1000 after rounds to the nearest cell
		// for negatives too: -300 pixels gives -1.2, then 999.3, 999, -1, where a plain cast of
		// -0.7 would give 0.
		p.setLocation((int) (p.x / 250d + 1000.5) - 1000, (int) (p.y / 250d + 1000.5) - 1000);
		return p;
	}

	@Override
	public JvPoint getPos(int x, int y) {
		JvPoint p = new JvPoint();
		p.setLocation(x * 250 + startX , y * 250 + startY );
		return p;
	}

	@Override
	void checkScrollPos(JvPoint p, float scale) {
		// p may move at most (width-500)/2 scaled pixels from the screen center on each axis;
		// width 1500 at scale 0.5 allows 250 pixels either way.
		int w2 = (int) ((getWidth() - 500) / 2 * scale);
		int h2 = (int) ((getHeight() - 500) / 2 * scale);
		Dimension d = MenuMaster.getScreenSize();
		int dw2 = d.width / 2;
		int dh2 = d.height / 2;

		if (p.x < dw2-w2) p.x = dw2-w2;
		else if (p.x > dw2+w2) p.x = dw2+w2;
		if (p.y < dh2-h2) p.y = dh2-h2;
		else if (p.y > dh2+h2) p.y = dh2+h2;
	}

}
