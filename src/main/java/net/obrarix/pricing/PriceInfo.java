/*
 * Holds a product's price, the currency symbol to show with it and the product identifier, all in
 * final fields set once by the constructor.
 */
package net.obrarix.pricing;

public final class PriceInfo {

	public final String currencySymbol;
	public final Double price;
	public final String productId;

	public PriceInfo(String currencySymbol, Double price, String productId) {
		this.currencySymbol = currencySymbol;
		this.price = price;
		this.productId = productId;
	}
}
