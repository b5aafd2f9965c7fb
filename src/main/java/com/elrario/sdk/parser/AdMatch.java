/*
 * Holds the fields of an advertising match and renders them as text. Code in the same package
 * fills an instance through the protected setters. Callers then read it through the getters and
 * through getType from IMatchResult. toString places each field value after a label that decode
 * rebuilds at call time from the static decodeTable, so the table and the index arguments in
 * toString must stay in step.
 */
package com.elrario.sdk.parser;

import java.io.Serializable;

public class AdMatch implements IMatchResult, Serializable {

	private static final long serialVersionUID = -4767286195671271759L;

	/**
	 * Only read in toString, where it is masked with constants to form decode arguments; a
	 * different value changes those arguments.
	 */
	private static int decodeSeed = 55;
	/**
	 * Shared by every decode call in this class. Each call reads a run of consecutive entries that
	 * starts at an index derived from its arguments, so editing one entry alters every label whose
	 * run covers it.
	 */
	private static final byte[] decodeTable = {96, 34, -37, -61, 29, -29, 14, 13, -23, -1, -78, 53, 1, 10, -23, 7, -16, -45, -18,
			78, -1, -15, -17, -46, -18, 74, -7, -2, -5, -21, 7, -59, -18, 61, -8, 13, -21, -4, 2, -3, 1, -66, -18, 79,
			-9, -12, -53, -18, 67, -14, -5, -5, -44, -18, 77, -4, -25, -5, -8, 13, -21, -4, 2, -3, 1, -66, -18, 67, -14,
			-5, 11, -22, -44
	};

	private String brand;
	private String poster;
	private String url;
	private String category;
	private String iabc;
	private String iabsc;
	private EMatchType type;

	public String getBrand() {
		return brand;
	}

	public String getPoster() {
		return poster;
	}

	public String getUrl() {
		return url;
	}

	public String getCategory() {
		return category;
	}

	public String getIabc() {
		return iabc;
	}

	public String getIabsc() {
		return iabsc;
	}

	@Override
	public EMatchType getType() {
		return type;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Field values are appended as they are, so an unset field shows as the text null. Each
		// decode call yields the label before the next value, and the last call closes the text.
		sb.append(decode(decodeTable[12]-1, (decodeTable[12]-1) | 0x3e, -decodeTable[39])).append(brand).append(decode(14 & decodeSeed, 42, decodeTable[12]-1)).append(poster)
		.append(decode(-decodeTable[44], 24, decodeTable[12]-1)).append(url).append(decode(-decodeTable[37], decodeTable[1], decodeTable[12]-1)).append(category)
		.append(decode(decodeTable[12], decodeTable[7], decodeTable[12]-1)).append(decode(-decodeTable[34], 91 & decodeSeed, decodeTable[12]-1)).append(iabc)
		.append(decode(decodeTable[15], decodeTable[12]-1, decodeTable[12]-1)).append(iabsc).append(decode(-decodeTable[34], 248 & decodeSeed, decodeTable[12]-1)).append(type).append(decode(decodeTable[6], 24, decodeTable[15]));
		return sb.toString();
	}

	protected void setBrand(String brand) {
		this.brand = brand;
	}

	protected void setPoster(String poster) {
		this.poster = poster;
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected void setCategory(String category) {
		this.category = category;
	}

	protected void setIabc(String iabc) {
		this.iabc = iabc;
	}

	protected void setIabsc(String iabsc) {
		this.iabsc = iabsc;
	}

	protected void setType(EMatchType type) {
		this.type = type;
	}

	/**
	 * Builds a string of 15 - decodeLength bytes. The first byte is decodeSymbol * 7 + 44, and
	 * each next byte is the previous value plus the table entry at the running key plus 6. The key
	 * starts at 65 - decodeOffset and is incremented before its first read, so reading begins at
	 * 66 - decodeOffset. For example, decodeLength 10 gives 5 bytes and reads four entries. A
	 * decodeLength above 15 makes the array size negative and throws.
	 */
	private static String decode(int decodeLength, int decodeOffset, int decodeSymbol)  {
		int decoderKey = 65 - decodeOffset;
		byte[] decodedData = new byte[15-decodeLength];
		final int lastIndex = decodedData.length - 1;
		int offsetResult = decodeSymbol * 7 + 44;
		int decoderIndex = 0;
		while (true) {
			decoderKey++;
			// The cast keeps only the low 8 bits, so the running sum may leave the byte range and
			// only its low bits reach the output.
			decodedData[decoderIndex] = (byte) offsetResult;
			if (decoderIndex == lastIndex) break;
			offsetResult = decodeTable[decoderKey] + offsetResult + 6;
			decoderIndex++;
		}
		// The high-byte constructor with 0 maps each byte to the char of the same unsigned value.
		// intern returns the pooled instance, so repeated calls share one string.
		return new String(decodedData, 0).intern();
	}
}
