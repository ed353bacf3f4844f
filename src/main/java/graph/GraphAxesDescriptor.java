/*
 * Holds the settings for one pair of graph axes: label strings and their colours, label offsets,
 * division counts and values for each axis, and the format pattern for division labels. It has
 * only stored fields with plain getters and setters and no logic of its own.
 */
package graph;

import java.awt.Color;
import java.util.ArrayList;

public class GraphAxesDescriptor {
	
	/**
	 * Lists of label strings per axis, null until set. The constructor and setters keep the
	 * caller's list object itself, so later edits to that list show through the getters.
	 */
	private ArrayList<String> nameX = null;
	private ArrayList<String> nameY = null;
	
	/**
	 * Colour lists kept by reference in the same way as the name lists.
	 */
	private ArrayList<Color> nameXColors = null;
	private ArrayList<Color> nameYColors = null;
	
	/**
	 * Integer offsets for where each axis name is placed; they default to 0, so an unset offset
	 * means no shift.
	 */
	private int nameXOffsetX = 0;
	private int nameXOffsetY = 0;

	private int nameYOffsetX = 0;
	private int nameYOffsetY = 0;
	
	/**
	 * X-axis division settings. They are boxed types that default to null, so unboxing an unset
	 * value into an int or double throws NullPointerException.
	 */
	private Integer smallDivNumberX = null;
	private Integer bigDivIncrementX = null;
	private Double firstValueBigDivX = null;
	private Double incrementValueBigDivX = null;
	
	/**
	 * Y-axis counterpart of the X division settings, with the same null default and the same
	 * unboxing risk.
	 */
	private Integer smallDivNumberY = null;
	private Integer bigDivIncrementY = null;
	private Double firstValueBigDivY = null;
	private Double incrementValueBigDivY = null;
	
	/**
	 * Format patterns in the style of String.format. With the default "%.2f", the value 3.14159 is
	 * shown as "3.14".
	 */
	private String formatDivTextX = "%.2f";
	private String formatDivTextY = "%.2f";
	
	/**
	 * Keeps every field default: null lists and division values, zero offsets and two-decimal
	 * formats.
	 */
	public GraphAxesDescriptor() {
	
	}
	
	/**
	 * Assigns every argument straight to its field with no checks. Null lists or division values
	 * are stored as given, and a null format replaces the "%.2f" default.
	 */
	public GraphAxesDescriptor(ArrayList<String> nameX,
			ArrayList<String> nameY, ArrayList<Color> nameXColors,
			ArrayList<Color> nameYColors, int nameXOffsetX, int nameXOffsetY,
			int nameYOffsetX, int nameYOffsetY, Integer smallDivNumberX,
			Integer bigDivIncrementX, Double firstValueBigDivX,
			Double incrementValueBigDivX, Integer smallDivNumberY,
			Integer bigDivIncrementY, Double firstValueBigDivY,
			Double incrementValueBigDivY, String formatDivTextX,
			String formatDivTextY) {
		this.nameX = nameX;
		this.nameY = nameY;
		this.nameXColors = nameXColors;
		this.nameYColors = nameYColors;
		this.nameXOffsetX = nameXOffsetX;
		this.nameXOffsetY = nameXOffsetY;
		this.nameYOffsetX = nameYOffsetX;
		this.nameYOffsetY = nameYOffsetY;
		this.smallDivNumberX = smallDivNumberX;
		this.bigDivIncrementX = bigDivIncrementX;
		this.firstValueBigDivX = firstValueBigDivX;
		this.incrementValueBigDivX = incrementValueBigDivX;
		this.smallDivNumberY = smallDivNumberY;
		this.bigDivIncrementY = bigDivIncrementY;
		this.firstValueBigDivY = firstValueBigDivY;
		this.incrementValueBigDivY = incrementValueBigDivY;
		this.formatDivTextX = formatDivTextX;
		this.formatDivTextY = formatDivTextY;
	}


	/**
	 * Getters return the stored list object, not a copy, so changes made through it alter this
	 * descriptor.
	 */
	public ArrayList<String> getNameX() {
		return nameX;
	}

	public void setNameX(ArrayList<String> nameX) {
		this.nameX = nameX;
	}

	public ArrayList<String> getNameY() {
		return nameY;
	}

	public void setNameY(ArrayList<String> nameY) {
		this.nameY = nameY;
	}

	public ArrayList<Color> getNameXColors() {
		return nameXColors;
	}

	public void setNameXColors(ArrayList<Color> nameXColors) {
		this.nameXColors = nameXColors;
	}

	public ArrayList<Color> getNameYColors() {
		return nameYColors;
	}

	public void setNameYColors(ArrayList<Color> nameYColors) {
		this.nameYColors = nameYColors;
	}

	public int getNameXOffsetX() {
		return nameXOffsetX;
	}

	public void setNameXOffsetX(int nameXOffsetX) {
		this.nameXOffsetX = nameXOffsetX;
	}

	public int getNameXOffsetY() {
		return nameXOffsetY;
	}

	public void setNameXOffsetY(int nameXOffsetY) {
		this.nameXOffsetY = nameXOffsetY;
	}

	public int getNameYOffsetX() {
		return nameYOffsetX;
	}

	public void setNameYOffsetX(int nameYOffsetX) {
		this.nameYOffsetX = nameYOffsetX;
	}

	public int getNameYOffsetY() {
		return nameYOffsetY;
	}

	public void setNameYOffsetY(int nameYOffsetY) {
		this.nameYOffsetY = nameYOffsetY;
	}

	/**
	 * The division setters take parameters without an X or Y suffix, but each one writes only the
	 * field of the axis in its own name.
	 */
	public Integer getSmallDivNumberX() {
		return smallDivNumberX;
	}

	public void setSmallDivNumberX(Integer smallDivNumber) {
		this.smallDivNumberX = smallDivNumber;
	}

	public Integer getBigDivIncrementX() {
		return bigDivIncrementX;
	}

	public void setBigDivIncrementX(Integer bigDivIncrement) {
		this.bigDivIncrementX = bigDivIncrement;
	}

	public Double getFirstValueBigDivX() {
		return firstValueBigDivX;
	}

	public void setFirstValueBigDivX(Double firstValueBigDiv) {
		this.firstValueBigDivX = firstValueBigDiv;
	}

	public Double getIncrementValueBigDivX() {
		return incrementValueBigDivX;
	}

	public void setIncrementValueBigDivX(Double incrementValueBigDiv) {
		this.incrementValueBigDivX = incrementValueBigDiv;
	}

	public Integer getSmallDivNumberY() {
		return smallDivNumberY;
	}

	public void setSmallDivNumberY(Integer smallDivNumber) {
		this.smallDivNumberY = smallDivNumber;
	}

	public Integer getBigDivIncrementY() {
		return bigDivIncrementY;
	}

	public void setBigDivIncrementY(Integer bigDivIncrement) {
		this.bigDivIncrementY = bigDivIncrement;
	}

	public Double getFirstValueBigDivY() {
		return firstValueBigDivY;
	}

	public void setFirstValueBigDivY(Double firstValueBigDiv) {
		this.firstValueBigDivY = firstValueBigDiv;
	}

	public Double getIncrementValueBigDivY() {
		return incrementValueBigDivY;
	}

	public void setIncrementValueBigDivY(Double incrementValueBigDiv) {
		this.incrementValueBigDivY = incrementValueBigDiv;
	}

	public String getFormatDivTextX() {
		return formatDivTextX;
	}

	public void setFormatDivTextX(String formatDivTextX) {
		this.formatDivTextX = formatDivTextX;
	}

	public String getFormatDivTextY() {
		return formatDivTextY;
	}

	public void setFormatDivTextY(String formatDivTextY) {
		this.formatDivTextY = formatDivTextY;
	}

}
