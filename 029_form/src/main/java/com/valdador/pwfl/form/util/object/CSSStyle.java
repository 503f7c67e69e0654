/*
 * Holds inline CSS declarations as a map from property name to value and renders them as one style
 * string. Each typed setter writes a string under the name that CSSProperty supplies, turning
 * integers into pixel values and colours into their hex form. Each getter reads the entry back
 * through toString, so values put through the inherited map methods are read the same way.
 * toString joins every entry into "name: value; " pairs. A shorthand such as margin and its
 * per-side entries are separate keys, so both can be stored and printed at once.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.CSSProperty;

import java.util.HashMap;
import java.util.Iterator;

public class CSSStyle extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
	/**
	 * Value written by the margin setters whose names end in ToAuto, in place of a pixel amount.
	 */
	private static final String AUTO = "auto";
	
	
    public Color getBackgroundColor() {
    	// A new Color is built from the stored text on every call, and an absent entry gives null
    	// rather than a default colour.
    	Object background = get(CSSProperty.BACKGROUND_COLOR.getName());
        return background != null ?  new Color(background.toString()) : null;
    }

    public void setBackgroundColor(Color backgroundColor) {
    	// Only the hex text is stored, not the Color object, so toString prints a plain value and
    	// the getter has to rebuild a Color.
    	put(CSSProperty.BACKGROUND_COLOR.getName(), backgroundColor.getHexValue());
    }
    
    public String getBorder() {
    	Object border = get(CSSProperty.BORDER.getName());
    	return border != null ? border.toString() : null;
    }
    
    public void setBorder(String border) {
    	put(CSSProperty.BORDER.getName(), border);
    }

    public Color getColor() {
    	Object color = get(CSSProperty.COLOR.getName());
        return color != null ?  new Color(color.toString()) : null;
    }

    public void setColor(Color color) {
    	put(CSSProperty.COLOR.getName(), color.getHexValue());
    }

    public String getDisplay() {
    	Object display = get(CSSProperty.DISPLAY.getName());
        return display != null ? display.toString() : null;
    }

    public void setDisplay(String display) {
    	put(CSSProperty.DISPLAY.getName(), display);
    }
    
    public String getFontSize() {
    	Object fontSize = get(CSSProperty.FONT_SIZE.getName());
        return fontSize != null ? fontSize.toString() : null;
    }

    public void setFontSize(Integer fontSize) {
        // A size of 14 is stored as "14px"; the getter returns that text, not the number.
        put(CSSProperty.FONT_SIZE.getName(), fontSize + "px");
    }

  
    /**
     * Declared as Object, but the result is always a String or null, because the stored value is
     * turned into text.
     */
    public Object getHeight() {
        Object height = get(CSSProperty.HEIGHT.getName());
        return height != null ? height.toString() : null;
    }

    public void setHeight(Object height) {
    	// A null height leaves any existing height entry in place; it does not remove it.
    	if (height == null) {
    		return;
    	}
        // 100 becomes "100px" and "50%" is stored as given; any other type, such as Long or
        // Double, writes nothing.
        if (height instanceof Integer) {
        	put(CSSProperty.HEIGHT.getName(), height + "px");
        } else if (height instanceof String) {
        	put(CSSProperty.HEIGHT.getName(), height.toString());
        }
    }
    
    public String getMargin() {
        Object margin = get(CSSProperty.MARGIN.getName());
        return margin != null ? margin.toString() : null;
    }

    public void setMargin(String margin) {
        put(CSSProperty.MARGIN.getName(), margin);
    }
    
    public void setMargin(int top, int right, int bottom, int left) {
    	// Arguments 1, 2, 3, 4 give "1px 2px 3px 4px", in top, right, bottom, left order.
    	String margin = top + "px " +  right + "px " + bottom + "px " + left + "px";
    	put(CSSProperty.MARGIN.getName(), margin);
    	
    }
    
    public String getMarginBottom() {
        Object marginBottom = get(CSSProperty.MARGIN_BOTTOM.getName());
        return marginBottom != null ? marginBottom.toString() : null;
    }
    
    public void setMarginBottom(int marginBottom) {
    	 put(CSSProperty.MARGIN_BOTTOM.getName(), marginBottom + "px");
    }
    
    /**
     * This writes to the margin-bottom key only; a margin shorthand entry, if one is present,
     * stays as it is.
     */
    public void setMarginBottomToAuto() {
    	put(CSSProperty.MARGIN_BOTTOM.getName(), AUTO);
    }
    

	public String getMarginLeft() {
		Object marginLeft = get(CSSProperty.MARGIN_LEFT.getName());
		return marginLeft != null ? marginLeft.toString() : null;
	}

	public void setMarginLeft(int marginLeft) {
		 put(CSSProperty.MARGIN_LEFT.getName(), marginLeft + "px"); 
	}
	
	public void setMarginLeftToAuto() {
		put(CSSProperty.MARGIN_LEFT.getName(), AUTO); 
	}
    
    
    public String getMarginRight() {
    	Object marginRight = get(CSSProperty.MARGIN_RIGHT.getName());
        return marginRight != null ? marginRight.toString() : null;
    }
    
    
    public void setMarginRight(int marginRight) {
    	put(CSSProperty.MARGIN_RIGHT.getName(), marginRight + "px");
    }
    
    public void setMarginRightToAuto() {
    	put(CSSProperty.MARGIN_RIGHT.getName(), AUTO);
    }
    
    

    public String getMarginTop() {
    	Object marginTop = get(CSSProperty.MARGIN_TOP.getName());
        return marginTop != null ? marginTop.toString() : null;
    }
    
    public void setMarginTop(int marginTop) {
    	 put(CSSProperty.MARGIN_TOP.getName(), marginTop + "px");
    }
    
    public void setMarginTopToAuto() {
    	put(CSSProperty.MARGIN_TOP.getName(), AUTO);
    }
    
    
    public String getPadding() {
        Object padding = get(CSSProperty.PADDING.getName());
        return padding != null ? padding.toString() : null;
    }

    public void setPadding(String padding) {
        put(CSSProperty.PADDING.getName(), padding);
    }
    
    public String getPaddingBottom() {
        Object paddingBottom = get(CSSProperty.PADDING_BOTTOM.getName());
        return paddingBottom != null ? paddingBottom.toString() : null;
    }
    
    public void setPaddingBottom(int paddingBottom) {
    	 put(CSSProperty.PADDING_BOTTOM.getName(), paddingBottom + "px");
    }
    
    public String getPaddingLeft() {
        Object paddingLeft = get(CSSProperty.PADDING_LEFT.getName());
        return paddingLeft != null ? paddingLeft.toString() : null;
    }
    
    public void setPaddingLeft(int paddingLeft) {
    	 put(CSSProperty.PADDING_LEFT.getName(), paddingLeft + "px");
    }
    
    public String getPaddingRight() {
        Object paddingRight = get(CSSProperty.PADDING_RIGHT.getName());
        return paddingRight != null ? paddingRight.toString() : null;
    }
    
    public void setPaddingRight(int paddingRight) {
    	put(CSSProperty.PADDING_RIGHT.getName(), paddingRight + "px");
    }
    
    public String getPaddingTop() {
        Object paddingTop = get(CSSProperty.PADDING_TOP.getName());
        return paddingTop != null ? paddingTop.toString() : null;
    }
    
    public void setPaddingTop(int paddingTop) {
    	 put(CSSProperty.PADDING_TOP.getName(), paddingTop + "px");
    }
    
    public String getTextAlign() {
    	Object textAlign = get(CSSProperty.TEXT_ALIGN.getName());
        return textAlign != null ? textAlign.toString() : null;
    }
    
    public void setTextAlign(String textAlign) {
    	put(CSSProperty.TEXT_ALIGN.getName(), textAlign);
    }
    
    public String getTextDecoration() {
    	Object textDecoration = get(CSSProperty.TEXT_DECORATION.getName());
        return textDecoration != null ? textDecoration.toString() : null;
    }

    public void setTextDecoration(String textDecoration) {
    	put(CSSProperty.TEXT_DECORATION.getName(), textDecoration);
    }
    
    public Object getWidth() {
        Object width = get(CSSProperty.WIDTH.getName());
        return width != null ? width.toString() : null;
    }

    public void setWidth(Object width) {
	   	if (width == null) {
    		return;
    	}
        // Uses the same rules as setHeight: null is ignored, an Integer gets "px", a String is
        // kept as given and other types are dropped.
        if (width instanceof Integer) {
        	put(CSSProperty.WIDTH.getName(), width + "px");
        } else if (width instanceof String) {
        	put(CSSProperty.WIDTH.getName(), width.toString());
        }
    }
    
    
    /**
     * Follows the setWidth rules; no getter exists for this key, so it can only be read back
     * through get.
     */
    public void setMaxWidth(Object maxWidth) {
    	if (maxWidth == null) {
    		return;
    	}
    	
        if (maxWidth instanceof Integer) {
        	put(CSSProperty.MAX_WIDTH.getName(), maxWidth + "px");
        } else if (maxWidth instanceof String) {
        	put(CSSProperty.MAX_WIDTH.getName(), maxWidth.toString());
        }
    }
    
    @Override
	public String toString() {
    	Iterator<Entry<String, Object>> iterator = entrySet().iterator();
        // An empty map renders as the empty string, with no separators.
        if (!iterator.hasNext())
            return "";
        StringBuilder builder = new StringBuilder();
        // The end check comes after the append, so each pair, the last one included, ends in "; ".
        // For example, two entries give "display: none; margin: 0px; ", in HashMap iteration order
        // rather than insertion order.
        for (;;) {
            Entry<String, Object> entry = iterator.next();
            builder.append(entry.getKey());
            builder.append(": ");
            // The value is appended through String.valueOf, so a null put directly into the map
            // prints as "null".
            builder.append(entry.getValue());
            builder.append(";");
            builder.append(" ");

            if (!iterator.hasNext())
                return builder.toString();
        }
    }
    
    
}
