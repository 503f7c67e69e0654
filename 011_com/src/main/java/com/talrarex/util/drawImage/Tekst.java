package com.talrarex.util.drawImage;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws text centred on start and rotated by kat around that point. With no box (szer_max or
 * wys_max not positive), the text is fitted to szer_war on one or two lines. With a box, it is
 * wrapped into as many lines as wys_max holds.
 */
public class Tekst extends Element {

    private String tekst;	     //tekst do wyœwietlenia
    private Point2D start;     //miejsce które znajdzie siê œrodku wyœwietlanego tekstu
    private double kat;         //kat w radianach
    private String fontName;    //nazwa czcionki
    private int fontSize;       //rozmar czcionki
    private int fontStyle;      //styl czcionki, mo¿e byæ jednym z nastepujacych formatów:
    //-Font.BOLD //   -Font.ITALIC   //    -Font.PLAIN  + kombinacja
    private double szer_max;    //szerokoœæ i wysokoœæ max w jakim tekst ma siê zmieœciæ
    private double wys_max;     //tekst zostanie prostok¹tniepoci¹ny aby zmeœci³ siê w zadany wymiar
    /**
     * Width used only in the mode without a box. The box constructor leaves it at 0.
     */
    private double szer_war;


    /**
     * Box sizes are 0, so paint uses the szer_war mode.
     */
    public Tekst(String te, Point2D st, double ka, double szer) {
        tekst = te;
        start = st;
        kat = ka;
        szer_war = szer;
        fontName = "lucida sans regular";
        fontSize = 14;
        fontStyle = Font.PLAIN;
        szer_max = 0;
        wys_max = 0;
    }

    /**
     * Both sizes must be positive for paint to use the box mode. Otherwise it falls back to the
     * szer_war mode with szer_war 0.
     */
    public Tekst(String te, Point2D st, double ka, double szer_max, double wys_max) {
        tekst = te;
        start = st;
        kat = ka;
        fontName = "lucida sans regular";
        fontSize = 14;
        fontStyle = Font.PLAIN;
        this.szer_max = szer_max;
        this.wys_max = wys_max;
    }

    public void setFont(String name, int style, int size) {
        fontName = name;
        fontSize = size;
        fontStyle = style;
    }

    @Override
    public void paint(Graphics2D g2d) {
        // The centre is truncated to int and is also the rotation pivot.
        int x = (int) start.getX();
        int y = (int) start.getY();
        int offset = 3;		//margines o jaki tekst ma byæ cofniêty od kraw

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(getColor());

        if (tekst == null || tekst == "") {
            return;
        }			//nie ma tekstów do wyœwietlenia

        Font font1 = new Font(fontName, fontStyle, fontSize);
        g2d.setFont(font1);
        FontMetrics fm = g2d.getFontMetrics();

        //maksymalna wysokoœæ tekstu: ascent+descent - na tyle zajmie siê czcionka - bedzie wystawaæ!!!
        int ascent = fm.getMaxAscent();
        int descent = fm.getMaxDescent();

        if (szer_max <= 0 || wys_max <= 0) {
            int msg_width = fm.stringWidth(tekst);

            //zapalamy tekst
            if (szer_war >= msg_width) {
                //obliczenie parametrów (w miejscu gdzie zostanie œrodek) aby tekst sie zmeœci³
                int msg_x = x - msg_width / 2;
                // Shifts the baseline so the glyph band is centred on y. For example, ascent 14
                // and descent 4 give y - 2 + 7 = y + 5.
                int msg_y = y - descent / 2 + ascent / 2;


                AffineTransform tr = g2d.getTransform();	//transformacja ukladu wspolrzednych
                // Rotating around (x, y) keeps the centre fixed. The saved transform is restored
                // afterwards so later drawing is unrotated.
                g2d.rotate(kat, x, y);	//obrót ukladu wspolrzednych
                g2d.drawString(tekst, msg_x, msg_y);
                g2d.setTransform(tr);	//przywróc uklad wspolrzednych sprzed dodania obrotu

            } else //szukamy miejsca podzia³ne tak aby tekst zmie œci³ sie w dwoch liniach
            {
                // Greedy split: each pass takes the longest prefix no wider than szer_war minus
                // both margins (szer_war 100 gives 94 px) and cuts it off. The field tekst is
                // shortened as it goes and restored once the split is done.
                String caly = tekst;
                ArrayList<String> tmp = new ArrayList<String>();
                boolean tnieto = true;
                while (tnieto) {
                    tnieto = false;
                    //sprawdznie poza indexem
                    for (int i = 0; i < tekst.length(); i++) {
                        if (fm.stringWidth(tekst.substring(0, tekst.length() - i)) <= szer_war - offset * 2) {
                            tmp.add(tekst.substring(0, tekst.length() - i));
                            tekst = new String(tekst.substring((tekst.length() - i)));
                            tnieto = true;
                            break;
                        }
                    }
                }   //end while-tnieto
                tekst = caly;
                while (tmp.size() < 2) {
                    tmp.add("");
                }
                // Only two lines are drawn. When there are more pieces, the second line gets "..."
                // to show that the rest is dropped.
                if (tmp.size() > 2) {
                    tmp.set(1, tmp.get(1) + "...");
                }
                //wyœwietlenie tekstu
                int msg1_width = fm.stringWidth(tmp.get(0));
                int msg1_x = x - msg1_width / 2;
                int msg1_y = y - descent / 2 + ascent / 2;

                int msg2_width = fm.stringWidth(tmp.get(1));
                int msg2_x = x - msg2_width / 2;
                int msg2_y = y - descent / 2 + ascent / 2;

                AffineTransform tr = g2d.getTransform();
                g2d.rotate(kat, x, y);	//obrót ukladu wspolrzednych
                // The first line sits offset above the centre and the second sits fontSize +
                // offset below it, so the pair straddles y.
                g2d.drawString(tmp.get(0), msg1_x, msg1_y - offset);
                g2d.drawString(tmp.get(1), msg2_x, msg2_y + fontSize + offset);
                g2d.setTransform(tr);	//przywróc uklad wspolrzednych sprzed dodania obrotu
            }

        } else {
            // Text without spaces is cut by width alone. Text with spaces is wrapped at word
            // boundaries.
            if (tekst.indexOf(" ") == -1) {
                String caly = tekst;
                ArrayList<String> tmp = new ArrayList<String>();
                boolean tnieto = true;
                while (tnieto) {
                    tnieto = false;
                    //sprawdznie poza indexem
                    for (int i = 0; i < tekst.length(); i++) {
                        if (fm.stringWidth(tekst.substring(0, tekst.length() - i)) <= szer_max - 2 * offset) {
                            tmp.add(tekst.substring(0, tekst.length() - i));
                            tekst = new String(tekst.substring((tekst.length() - i)));
                            tnieto = true;
                            break;
                        }
                    }
                }   //end while-tnieto
                tekst = caly;

                // Left edge of the box plus the margin. For example, x 200 and szer_max 100 give
                // 200 - 50 + 3 = 153.
                int msg_x = x - (int) szer_max / 2 + offset; //offset, ¿eby nie by³o tekst do samej krawêdzi
                // Baseline of the first line: box top (y - wys_max/2) plus ascent and margin,
                // minus half the descent.
                int msg_y = y - descent / 2 + ascent - (int) wys_max / 2 + offset;
                //ile linnii tekstu zmeœci siê w prostok¹cie o zadanych wymiarach
                int linie = (int) (wys_max / g2d.getFontMetrics().getHeight());

                // Draws no more lines than were produced. Pieces beyond the box height are not
                // drawn.
                if (tmp.size() <= linie) {
                    linie = tmp.size();
                }  //dopasowanie iloœci lini tekstu do jej rzeczywistej zawartoœci

                //wyœwietlenie tekstu
                AffineTransform tr = g2d.getTransform();
                g2d.rotate(kat, x, y);	//obrót ukladu wspolrzednych

                for (int i = 0; i < linie; i++) {
                    g2d.drawString(tmp.get(i), msg_x, msg_y + i * g2d.getFontMetrics().getHeight());
                }

                g2d.setTransform(tr);	//przywróc uklad wspolrzednych sprzed dodania obrotu

            } else {
                int maxWidth = (int) (szer_max - 2 * offset);
                List<String> lines = new ArrayList<String>();

                // Splits on each single whitespace character, so consecutive spaces give empty
                // words of width 0.
                String[] words = tekst.split("\\s");
                StringBuilder line = new StringBuilder();
                for (String word : words) {
                    int wordWidth = fm.stringWidth(word);
                    int lineWidth = fm.stringWidth(line.toString());
                    // Strict comparison: a line whose width would reach exactly maxWidth is not
                    // extended.
                    if (wordWidth + lineWidth < maxWidth) {
                        if (line.length() > 0)
                            line.append(" ");
                        line.append(word);
                    } else {
                        if (line.length() > 0) {
                            lines.add(line.toString());
                            line = new StringBuilder();
                        }
                        // A word wider than the box takes a line of its own, shortened with a
                        // trailing "...".
                        if (wordWidth > maxWidth) {
                            lines.add(trimText(word, maxWidth, fm));
                        } else {
                            line.append(word);
                        }
                    }
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                }

                int msg_x = x - (int) szer_max / 2 + offset; //offset, ¿eby nie by³o tekst do samej krawêdzi
                int msg_y = y - descent / 2 + ascent - (int) wys_max / 2 + offset;
                //ile linnii tekstu zmeœci siê w prostok¹cie o zadanych wymiarach
                int linie = (int) (wys_max / g2d.getFontMetrics().getHeight());

                if (lines.size() <= linie) {
                    linie = lines.size();
                }  //dopasowanie iloœci lini tekstu do jej rzeczywistej zawartoœci

                //wyœwietlenie tekstu
                AffineTransform tr = g2d.getTransform();
                g2d.rotate(kat, x, y);	//obrót ukladu wspolrzednych

                for (int i = 0; i < linie; i++) {
                    g2d.drawString(lines.get(i), msg_x, msg_y + i * g2d.getFontMetrics().getHeight());
                }

                g2d.setTransform(tr);	//przywróc uklad wspolrzednych sprzed dodania obrotu
            }
        }
    }

    /**
     * Returns the longest prefix that fits maxWidth together with "...". If not even one character
     * fits, the text is returned whole.
     */
    private String trimText(String text, int maxWidth, FontMetrics fm) {
        int dotsWitdh = fm.stringWidth("...");
        for (int i = 0; i < text.length(); i++) {
            if (fm.stringWidth(text.substring(0, text.length() - i)) <= maxWidth - dotsWitdh) {
                return text.substring(0, text.length() - i) + "...";
            }
        }
        return text;
    }
}
