package com.solrodex.smap.scenario;

/**
 * One character of a message text with the colour it is drawn in, as built from the script's
 * {@code <FONT COLOR="...">} runs and read by CanvasRenderer when it draws coloured text.
 */
public class CharCell {

	/**
	 * Stays 0 until setColor is called.
	 */
	private int color;
	private String character;
	/**
	 * False until setLastChar(true) marks the end of a line, so a cell is taken as mid-line by
	 * default.
	 */
	private boolean lastChar = false;

	/**
	 * @return the colour of the character
	 */
	public int getColor() {
		return color;
	}

	/**
	 * @param color the colour of the character
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * @param character the character, as a one-character string
	 */
	public void setChar(String character) {
		this.character = character;
	}

	/**
	 * @param lastChar true for the last character of a line
	 */
	public void setLastChar(boolean lastChar) {
		this.lastChar = lastChar;
	}
}
