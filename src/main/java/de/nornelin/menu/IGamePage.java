package de.nornelin.menu;

/**
 * Marks the page that shows the game board.
 */
public interface IGamePage {
}
