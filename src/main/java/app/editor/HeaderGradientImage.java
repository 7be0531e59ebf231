/*
 * Paints the header strip: topColor on the first and last rows, with a midColor-to-bottomColor
 * gradient between them.
 */
package app.editor;

import java.awt.Color;
import java.awt.Graphics2D;

public final class HeaderGradientImage extends GradientImageCache
{        
    
    private static final Color topColor = new Color(0xe3e3e3);
    private static final Color midColor = new Color(0xcdcdcd);
    private static final Color bottomColor = new Color(0xcecece);


    @Override
    protected void paintImage(final Graphics2D g2d, final int height)
    {


        drawColorLine(g2d, topColor, 0);

        // For height 20 the gradient covers rows 1 to 18, leaving rows 0 and 19 for the edge
        // lines.
        fillGradient(g2d, 1, height - 2, midColor, bottomColor);
        
        drawColorLine(g2d, topColor, height - 1);
    }


}
