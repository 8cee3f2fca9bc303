/*
 * Declares no members; the shop layout values sit in separate ShopScene$POS$ interfaces.
 */
package com.melverio.fortconquer.scenes;

public interface ShopScene$POS {

}
