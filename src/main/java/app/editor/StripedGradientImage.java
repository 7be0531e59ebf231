/*
 * Paints a striped button-face strip: faceColor on the outermost rows, two bright lines under the
 * top, a gradient through the middle, and two edge lines above the bottom row.
 */
package app.editor;

import java.awt.Color;
import java.awt.Graphics2D;

public final class StripedGradientImage extends GradientImageCache
{

    
    private static final  Color brightLine = new Color(0xfefefe);
    
    private static final Color faceColor = new Color(0xe0e0e0);
    private static final Color midEdge = new Color(0xf2f2f2);
    private static final Color softEdge = new Color(0xf2f2f2);
    
    private static final Color brightEdge = new Color(0xfefefe);
    private static final Color softEdgeBottom = new Color(0xf2f2f2);



    @Override
    protected void paintImage(final Graphics2D g2d, final int height)
    {

                
        drawColorLine(g2d, faceColor, 0); // outer edge

        drawColorLine(g2d, brightLine, 1); // top
        drawColorLine(g2d, brightLine, 2);
        // The gradient stops just above the three bottom lines; for height 22 it covers rows 3 to
        // 18, and rows 19 to 21 hold the edge lines.
        fillGradient(g2d, 3, height - 4, brightEdge, softEdgeBottom);

        drawColorLine(g2d, midEdge, height - 3);
        drawColorLine(g2d, softEdge, height - 2);
        drawColorLine(g2d, faceColor, height - 1); 
    }

}
