/*
 * Colour held as a CSS-style hex string, either given directly or built from red, green and blue
 * components.
 */
package com.valdador.pwfl.form.util.object;

public class Color {
    
    private String color;
    
    /**
     * Each component becomes two lowercase hex digits, so (255, 8, 300) gives "#ff0800": 8 is
     * padded to "08", and 300 is out of range and replaced by 0.
     */
    public Color(int red, int green, int blue) {
        String redHex = transformComponentToHex(red);
        String greenHex = transformComponentToHex(green);
        String blueHex = transformComponentToHex(blue);
        
        color = "#" + redHex + greenHex + blueHex;
    }
    
    /**
     * The string is stored unchecked and returned as is by getHexValue.
     */
    public Color(String color) {
        this.color = color;
    }

    private int validateComponent(int component) {
        return (component >= 0 && component <= 255 ? component : 0);
    }
    
    private String transformComponentToHex(int component) {
        String hex = Integer.toHexString(validateComponent(component));
        
        if (hex.length() == 1) {
            hex = "0".concat(hex); 
        }
        
        return hex;
    }
    
    public String getHexValue() {
        return color;
    }
    
}
