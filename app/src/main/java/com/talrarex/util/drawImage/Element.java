package com.talrarex.util.drawImage;

import java.awt.Color;
import java.awt.Graphics2D;

import lombok.Getter;
import lombok.Setter;

/**
 * Something drawn on an image, in its color.
 */
@Getter
@Setter
public abstract class Element {

	private Color color = Color.BLACK;

	public abstract void paint(Graphics2D g2d);
}
