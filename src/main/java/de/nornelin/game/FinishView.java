/*
 * Builds the end-of-game result card from the board's scores. The constructor ranks the players by
 * points, joins the winners' names into one sentence and collects avatar images for the
 * best-placed three. draw then paints those avatars into the fixed playerRects boxes and adds two
 * text lines. When an animation that hides the view ends, the view removes itself.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.AlhambraMUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class FinishView extends ImageView {
	public final static int playerRects[][] = {
		{242,75,108,100},
		{151,105,75,70},
		{364,105,75,70}
	};
	
	int[] place;
	String txt[]=null;
	boolean removeMeAfterAnimation = false;
	Image[] imgs = new Image[3];
	String winner;
	
	public FinishView(AlhambraBoard board) {
		super ("finish_bg.png");
		txt = board.getStringsLocal("a", 3);
		
		int anzahl = Math.max(board.anzMitSpieler,3);
		int platz[] = new int[anzahl];
		int u,v;
		for(u=0;u<anzahl;u++)
			platz[u]=1;
		// Pairwise ranking: each comparison pushes the lower scorer down one place, so ties share
		// a place. Points 10, 10, 7 give places 1, 1, 3.
		for(u=0;u<anzahl-1;u++) {
			for(v=u+1;v<anzahl;v++)
				if(board.points[u]<board.points[v])
					platz[u]++;
				else if(board.points[u]>board.points[v])
					platz[v]++;
		}
		Vector<String> winners = new Vector<String>();
		// With two players, slot 2 is kept out of the winners. If slot 2 itself places first, the
		// other players in places 1 or 2 are listed instead.
		for(u=0;u<anzahl;u++)
			if((platz[u] == 1 && !(board.anzMitSpieler==2 && u==2)) || (platz[u]<3 && platz[2] == 1 && board.anzMitSpieler==2 && u!=2))
				winners.add(board.spielerName[u]);
		for(int i=0;i<winners.size();i++)
			if(i==0)
				winner = winners.get(i);
			else if(i==winners.size()-1)
				winner += " "+txt[2]+" "+winners.get(i);
			else
				winner += ", "+winners.get(i);
		int cRect=0;
		// Places are scanned from 1 upward until three images are collected. Because anzahl is at
		// least 3, at least three entries always get a place, so the loop ends.
		for (int i = 1; cRect < 3; i++) {
			for(int j=0;j<anzahl;j++) 
				if (platz[j] == i) {
					Image player_pic = null;
					String imgName = null;
					if(MenuData.spiel.getPlayer(j)!=null)
						imgName = ((AlhambraMUser)MenuData.spiel.getPlayer(j)).avatarImage;
					if (imgName!=null && imgName.length()>0)
						player_pic = MenuMaster.getImageLocal(imgName);
					if (player_pic == null)
						player_pic = MenuMaster.getImageLocal("player_pic.jpg");
					if (cRect<3)
						imgs[cRect++]=player_pic;
				}
		}
	}
	
	@Override
	public void draw(Object g) {
		super.draw(g);
		for (int i=0;i<imgs.length;i++) 
			if(imgs[i]!=null)
				Nativ.drawImage(g, imgs[i], playerRects[i][0], playerRects[i][1],playerRects[i][2],playerRects[i][3]);
		int y = 180;
		Nativ.setColor(g, 0x000000);
		Nativ.drawString(g, "Helvetica", 24, txt[0], 0, y, getWidth(), 30);
		
		Nativ.setColor(g, 0x9000);
		Nativ.drawString(g, "Helvetica", 30, winner,0,205,getWidth(),40);
	}
	
	@Override
	public void animationFinished(NativAnimation anim) {
		super.animationFinished(anim);
		if(anim.isHideAfterAnim())
			removeView(this);
	}
	
}
