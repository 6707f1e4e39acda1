/*
 * Sets up and advances a scripted tutorial game on top of the pad informer's normal rules. los
 * runs the base setup with player 0 starting. It then overwrites hands, open money and the money
 * deck with values from Tutorial, and does the same for the building deck when the script gives a
 * starting market. Scripted follow-up cards go to the front of each deck, and only the rest is
 * shuffled. stepForward later moves the shared field, hand, market and deck state to a scripted
 * step, so it relies on the collections los filled.
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;

public class AlhambraTutorialInformer extends AlhambraPadInformer {
	
    private static final long serialVersionUID = -1601574820882631807L;

	public AlhambraTutorialInformer() {
        tutorialMode=true;
    }
    @Override
    public void los() {
        // Set before super.los() so the base setup starts with player 0.
        startSpieler = 0;
        super.los();
        // Clears the 6 by 8 table of per-player tile counts, so counts come only from tiles the
        // tutorial places later.
        for (int j=0; j<6; j++) {
            for (int i=0; i<8; i++) {
                anzahl[j][i] = 0;
            }
        }
        // Full money pool: four types in bits 10 and up and values 1 to 9 in the low bits, two
        // copies each, 72 cards in all; type 2 value 5, for example, is 2<<10|5 = 2053.
        IntVector geldStapel = new IntVector();
        for (int j=0; j<4; j++) {
            for (int i=1; i<10; i++) {
                geldStapel.addElement(j<<10 | i);
                geldStapel.addElement(j<<10 | i);
            }
        }
        int i;
        for (i=0; i<Tutorial.startGeld.length; i++) {
            geld[i].removeAllElements();
            for (int j=0; j<Tutorial.startGeld[i].length; j++) {
                // Each scripted card is taken out of the pool so it cannot turn up again in the
                // shuffled part.
                geldStapel.removeElement(Tutorial.startGeld[i][j]);
                geld[i].addElement(Tutorial.startGeld[i][j]);
            }
        }
        for (i=0; i<Tutorial.startGeldAuslage.length; i++) {
            geldStapel.removeElement(Tutorial.startGeldAuslage[i]);
            offenGeld[i] = Tutorial.startGeldAuslage[i];
        }
        IntVector folgeGeld = new IntVector();
        for (i=0; i<Tutorial.folgeGeld.length; i++) {
            geldStapel.removeElement(Tutorial.folgeGeld[i]);
            folgeGeld.addElement(Tutorial.folgeGeld[i]);
        }
        // Only the unscripted remainder is shuffled. The -1 markers go in afterwards at fixed
        // indexes of that remainder, so with three follow-up cards a marker at index 10 ends up at
        // index 13 of the final deck.
        geldStapel.mix(randGen);
        for (i=0; i<Tutorial.posWertungskarten.length; i++) {
            geldStapel.insertElementAt(-1, Tutorial.posWertungskarten[i]);
        }
        this.geldStapel.removeAllElements();
        // Scripted follow-up cards come first, in their given order, then the shuffled remainder.
        while (folgeGeld.size()>0 || geldStapel.size()>0) {
            if (folgeGeld.size()>0) {
                this.geldStapel.addElement(folgeGeld.removeElementAt(0));
            } else {
                this.geldStapel.addElement(geldStapel.removeElementAt(0));
            }
        }
        // Building cards 1 to 54 are rebuilt only when the script has a starting market; otherwise
        // the base setup's buildings stay.
        if (Tutorial.startBauhof.length>0) {
            IntVector kartenStapel = new IntVector();
            for (i=1; i<55; i++) {
                kartenStapel.addElement(i);
            }
            IntVector folgeGebaeude = new IntVector();
            for (i=0; i<Tutorial.dirkStart.length; i++) {
                kartenStapel.removeElement(Tutorial.dirkStart[i]);
                folgeGebaeude.addElement(Tutorial.dirkStart[i]);
            }
            for (i=0; i<Tutorial.folgeGebaeude.length; i++) {
                kartenStapel.removeElement(Tutorial.folgeGebaeude[i]);
                folgeGebaeude.addElement(Tutorial.folgeGebaeude[i]);
            }
            // The four market slots take the scripted buildings in order, and -1 for any slot
            // beyond them.
            for (i=0; i<4; i++) {
                if (i<Tutorial.startBauhof.length) {
                    kartenStapel.removeElement(Tutorial.startBauhof[i]);
                    bauhof[i] = Tutorial.startBauhof[i];
                } else {
                    bauhof[i] = -1;
                }
            }
            kartenStapel.mix(randGen);
            this.kartenStapel.removeAllElements();
            while (folgeGebaeude.size()>0 || kartenStapel.size()>0) {
                if (folgeGebaeude.size()>0) {
                    this.kartenStapel.addElement(folgeGebaeude.removeElementAt(0));
                } else {
                    this.kartenStapel.addElement(kartenStapel.removeElementAt(0));
                }
            }
            dirk.removeAllElements();
            dirkKarten();
            auslegen();
        }
        rundenstart = 0;
        currentPlayer = 0;
    }
    
    @Override
	public void sendTeilAnim(int from, int to, AlhambraInformer.Teil tile,
			int activePlayer) {
		// tiles going to target 13 are only animated while a scoring is running
		if(to != 13 || wertung > -1) {
			super.sendTeilAnim(from, to, tile, activePlayer);
		}
	}
    
    /**
     * Moves the game to scripted step to. It places tiles, rebuilds hands, refills open money and
     * trims the money deck, moving cards between hands, deck and discard pile.
     */
    public void stepForward(int to) {
        int i;
        for (i=0; i<anzMitSpieler; i++) {
            // stepFeld[to][i] is a flat list of x, y, tile triples, hence j += 3; coordinates get
            // +100, so a tile at (-1, 2) is stored under key "99.102".
            for (int j=0; j<Tutorial.stepFeld[to][i].length; j+=3) {
                String s = (Tutorial.stepFeld[to][i][j+0]+100)+"."+(Tutorial.stepFeld[to][i][j+1]+100);
                Teil t = new Teil(s, Tutorial.stepFeld[to][i][j+2]);
                feld[i].put(s, t);
                boolean done=false;
                // A tile taken from a market slot is replaced there by the top building card;
                // otherwise it is pulled out of the deck.
                for (int k=0; k<4; k++) {
                    if (bauhof[k] == Tutorial.stepFeld[to][i][j+2]) {
                        bauhof[k] = kartenStapel.removeFirst();
                        done=true;
                        break;
                    }
                }
                if (!done) {
                    kartenStapel.removeElement(Tutorial.stepFeld[to][i][j+2]);
                }
                // Bits 7 to 9 of the tile data give its kind. Kind 0 adds to anzahl at index (bits
                // 4 to 7) minus 1, and every kind except 2 goes through mauerBau.
                int p =  teile[ Tutorial.stepFeld[to][i][j+2] ];
                if (((p >> 7) & 7) == 0) {
                    anzahl[i][((p >> 4) & 0xf) - 1]++;
                }
                if (((p >> 7) & 7) != 2) {
                    mauerBau(0, i, p, Tutorial.stepFeld[to][i][j+0]+100, Tutorial.stepFeld[to][i][j+1]+100);
                }
            }
        }
        for (i=0; i<anzMitSpieler; i++) {
            IntVector oldGeld = geld[i];
            geld[i] = new IntVector();

            for(int j = 0; j < Tutorial.stepHandkarten[to][i].length; j++) {
                int c = Tutorial.stepHandkarten[to][i][j];
                // Short-circuit order: a scripted card comes from the player's old hand first,
                // then the money deck, then the discard pile; a card found in none of them is
                // skipped.
                if(oldGeld.removeElement(c) || geldStapel.removeElement(c) || ablageGeld.removeElement(c)) {
                    geld[i].addElement(c);
                }
            }
            // Old-hand cards the script does not keep go to the discard pile.
            while(!oldGeld.isEmpty()) {
                ablageGeld.addElement(oldGeld.removeFirst());
            }
            sortGeld(i);
        }
        // Only slots holding a value above 0 are touched: the old card is discarded, and the slot
        // takes the scripted card if it is found in the deck or the discard pile.
        for (i=0; i<4; i++) {
            if (offenGeld[i] > 0) {
                ablageGeld.addElement(offenGeld[i]);
                if(geldStapel.removeElement(Tutorial.stepGeldAuslage[to][i]) ||
                        ablageGeld.removeElement(Tutorial.stepGeldAuslage[to][i]))
                    offenGeld[i] = Tutorial.stepGeldAuslage[to][i];
            }
        }
        // A value of 0 or more discards from the top until the deck has that many cards, so 15
        // cards with target 10 discards 5. -1 discards until a negative entry is on top, and other
        // negatives leave the deck alone.
        if (Tutorial.stepShrinkCardstackTo[to] >= 0) {
            while(geldStapel.length() > Tutorial.stepShrinkCardstackTo[to]) {
                ablageGeld.addElement(geldStapel.removeFirst());
            }
        } else if (Tutorial.stepShrinkCardstackTo[to] == -1) {
            while(geldStapel.elementAt(0) >= 0) {
                ablageGeld.addElement(geldStapel.removeFirst());
            }
        }
    }

	
}
