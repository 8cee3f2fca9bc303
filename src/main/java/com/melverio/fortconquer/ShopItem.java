/*
 * Holds one store offer: an amount, a price label, whether it is paid in crystals or coins, and a
 * discount rate. The constructor leaves discountRate at 0 until setDiscountRate changes it.
 */
package com.melverio.fortconquer;

public class ShopItem{
	int amount;
	String priceLabel;
	boolean isCrystal;
	int discountRate;
	
	public ShopItem(int amount, String priceLabel, boolean isCrystal){
		this.amount = amount;
		this.isCrystal = isCrystal;
		this.priceLabel = priceLabel;
	}
	
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getPriceLabel() {
		return priceLabel;
	}
	public void setPriceLabel(String priceLabel) {
		this.priceLabel = priceLabel;
	}
	public boolean isCrystal() {
		return isCrystal;
	}
	public void setIsCrystal(boolean isCrystal) {
		this.isCrystal = isCrystal;
	}
	public int getDiscountRate() {
		return discountRate;
	}
	public void setDiscountRate(int discountRate) {
		this.discountRate = discountRate;
	}
}
