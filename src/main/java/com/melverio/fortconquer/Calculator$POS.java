package com.melverio.fortconquer;

/**
 * Has no members; card offsets live in Calculator$POS$CARD.
 */
public interface Calculator$POS {
}
