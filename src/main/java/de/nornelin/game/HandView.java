/*
 * Shows a player's money hand as a row of CardView children and lets the player pick cards from
 * it. setGeld creates or reuses one CardView per card, lays the cards out, and turns them face
 * down when the hand should not be seen. It then passes the list to an AlhambraHandkarten helper,
 * which places the cards and reports hover and taps back through cardHoover and cardSelect. Chosen
 * cards are kept in a long bit mask that setGeld reapplies on each relayout. The helper gets touch
 * input only through motionEvent, and its position and scale follow setCenter and setRotateScale.
 */
package de.nornelin.game;

import de.nornelin.gen.AlhambraHandkarten;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Handkarten;
import de.nornelin.gen.HandkartenListener;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AlhambraMConfig;
import de.nornelin.menu.Factory;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class HandView extends JavaView implements HandkartenListener {

    /**
     * Bit i set means card i is chosen, so a long can hold at most 64 cards.
     */
    private long selected = 0;
    boolean showFront = true;

    float cardScale = 0.449f;

    int[] cardCenterX = new int[0];
    int cardCenterY = 0;

    Vector<JavaView> cards = new Vector<>();

    int cardSize = 0;

    float scale = 1;

    AlhambraBoard board;
    Handkarten hk;

    public HandView(AlhambraBoard board) {
        super(new Rectangle(0, 0, 514, 162));
        this.board = board;

        // The helper keeps the same cards vector, so cards that setGeld later adds or hides are
        // the ones it lays out.
        hk = new AlhambraHandkarten(cards);
        hk.setCardMode(Handkarten.FIXED_CARD);
        hk.setMaximumSize(87);
        hk.setCardSize(88, 118);
        hk.addHandkartenListener(this);
    }

    public long getSelected() {
        return selected;
    }

    public void setSelected(long selected) {
        this.selected = selected;
    }

    @Override
    public void setCenter(JvPoint p) {
        super.setCenter(p);
        // The helper's row sits 60 units below this view's center.
        hk.setPos(p.x, p.y + 60);
    }

    public void setGeld(IntVector geld) {
        setGeld(geld, geld.size());
    }

    public void setGeld(int anz) {
        // Without values every card gets -1, so only a count of cards is shown.
        setGeld(null, anz);
    }

    private void setGeld(IntVector geld, int anz) {
        // Faces are shown only when the board shows the local player's own hand and that player is
        // human.
        showFront = board.showView == board.iAmId && board.isHumanPlayer(board.iAmId);
        cardSize = anz;
        cardCenterX = new int[cardSize];
        int x, y, d;
        y = getCenter().y - getHeight() / 2 + 23;
        // The row is squeezed once its natural width passes 400. Five cards give 5*87-10 = 425, so
        // the step becomes 323/4 = 80, while four cards give 338 and keep the 87 step, centered.
        // This branch needs at least five cards, so cardSize-1 is never zero here.
        if (cardSize * 87 - 10 > 400) {
            x = getCenter().x - getWidth() / 2 + 56;
            d = 323 / (cardSize - 1);
        } else {
            int w = cardSize * 87 - 10;
            //noinspection SuspiciousNameCombination
            x = getCenter().x - getWidth() / 2 + (getWidth() - w) / 2;
            d = 87;
        }
        hk.setMinimumSize(d);
        // Moves x and y from the row's top-left corner by fixed offsets to the first card's
        // center.
        x += 39;
        y += 59;

        cardCenterY = y;

        // Runs up to the larger of the new count and the existing cards. Extra cards are hidden,
        // not removed, so a later, larger hand can reuse them.
        for (int i = 0; i < anz || i < cards.size(); i++) {
            if (i >= anz) {
                cards.get(i).setVisibleState(false);
            } else {
                cardCenterX[i] = x;

                int c;
                if (geld != null) c = geld.elementAt(i);
                else c = -1;

                boolean add = false;
                CardView card;
                if (i >= cards.size()) {
                    card = new CardView(board, c);
                    card.setZ(11);
                    card.ignoreEvent = true;
                    cards.add(card);
                    add = true;
                } else {
                    card = (CardView) cards.get(i);
                    card.card = c;
                }
                // A negative value marks a face-down card; values at or below zero are left as
                // they are.
                if (!showFront && card.card > 0) {
                    card.card = -card.card;
                }

                boolean rep = true;
                if (!card.isVisible()) {
                    card.setVisibleState(true);
                    rep = false;
                }
                if (card.isSelected() != showFront && (getSelected() >> i & 1) == 1) {
                    card.setSelected(!card.isSelected());
                    rep = false;
                }
                // A card in flight keeps its animation; only resting cards are moved into the row.
                if (!card.flying) {
                    card.setCenter(x, y);
                    card.setRotateScale(cardScale, cardScale, 0);
                }
                if (rep) {
                    card.repaint();
                }

                x += d;

                // New cards join the board only after they have their value and position.
                if (add) board.addView(card);
            }
        }
        hk.setKarten(cards, cardSize);
    }

    public void refreshGeld() {
        for (int i = 0; i < cards.size(); i++) {
            // Cards past the current count stay hidden.
            cards.get(i).setVisibleState(i < cardSize);
        }
        hk.updateViewPositions();
    }

    @Override
    public void draw(Object g) {
        Nativ.drawImage(g, board.imgs[AlhambraBoard.IMG_HAND], 0, 0);
    }

    @Override
    public void motionEvent(GeneralMotionEvent event) {
        hk.motionEvent(event);
        // On up or cancel, every highlight set by cardHoover is cleared.
        if (event.lastAction == 1 || event.lastAction == 3) {
            for (int i = 0; i < cardSize; i++) {
                ((CardView) cards.get(i)).setHighlighted(false);
            }
        }
    }

    @Override
    public void cardHoover(int index) {
        // Hover and selection only act in the building phase and while the board shows the player
        // whose turn it is.
        if (board.phase == AlhambraBoard.P_GEBAEUDE && board.showView == board.currentPlayer) {
            for (int i = 0; i < cardSize; i++) {
                CardView cv = (CardView) cards.get(i);
                cv.setHighlighted(i == index);
            }
        }
    }

    @Override
    public void cardSelect(int index) {
        if (board.phase == AlhambraBoard.P_GEBAEUDE && board.showView == board.currentPlayer) {
            CardView cv = (CardView) cards.get(index);

            // selection is kept as a bit mask, one bit per card index
            if ((getSelected() >> index & 1) == 0) {
                // For index 2 with mask 001, bit 2 is clear, so the mask becomes 101 and the card
                // is marked; a second tap clears the bit again.
                setSelected(getSelected() | (1L << index));
                cv.setSelected(true);
            } else {
                setSelected(getSelected() & ~(1L << index));
                cv.setSelected(false);
            }
            cv.repaint();

            // Lets the board update its highlights for the new choice.
            board.checkHighlights();

            System.out.println("Selected: " + Long.toBinaryString(getSelected()));

            playSound();
        }
    }

    public void playSound() {
        AlhambraMConfig ac = Factory.getAlhambraConfig();
        if (ac.sound) {
            Nativ.playSample("sound/click.wav");
        }
    }

    @Override
    public void setRotateScale(double scaleX, double scaleY, double rotate) {
        // Only the x scale is kept and passed to the helper.
        scale = (float) scaleX;
        super.setRotateScale(scaleX, scaleY, rotate);
        hk.setScale(scale);
    }

    public JvPoint getCardCenterAt(int pos) {
        // Positions come from the helper, not from cardCenterX.
        return hk.getViewPosition(pos);
    }
}
