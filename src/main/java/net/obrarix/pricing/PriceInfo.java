package net.obrarix.pricing;

public final class PriceInfo {

	public final String title;
	public final Double price;
	public final String currency;

	/**
	 * All fields are final and set only here; price is a boxed Double, so it can be null.
	 */
	public PriceInfo(String title, Double price, String currency) {
		this.title = title;
		this.price = price;
		this.currency = currency;
	}
}
