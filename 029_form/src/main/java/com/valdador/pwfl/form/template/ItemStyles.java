/*
 * Mutable style holder for a component: each setter stores its argument, and each getter returns
 * that field, or null until it is set.
 */
package com.valdador.pwfl.form.template;

import java.util.List;

/**
 * Klasa zawierająca definicję styli nadawanych komponentowi.
 * 
 * 
 */
public class ItemStyles {
	
	// color
	private String color;
	
	// fontSize
	private Integer fontSize;
	
	// icon
	private String icon;
	
	// kolory zależne od wcześniej zdefiniowanych skinów
	private List<SkinColor> skinColors;
	
	
	
	public String getColor() {
		return color;
	}

	public Integer getFontSize() {
		return fontSize;
	}

	public String getIcon() {
		return icon;
	}
	
	public List<SkinColor> getSkinColors() {
		return skinColors;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setFontSize(Integer fontSize) {
		this.fontSize = fontSize;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	/**
	 * The list reference is kept as passed, so later changes to the caller's list show through
	 * getSkinColors.
	 */
	public void setSkinColors(List<SkinColor> skinColors) {
		this.skinColors = skinColors;
	}
	
}
