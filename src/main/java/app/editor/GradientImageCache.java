/*
 * Caches one-pixel-wide vertical strip images by height. Each height is painted once through the
 * subclass's paintImage, and later calls return the same image. getImage is synchronized, so
 * concurrent callers on one instance share a single image per height.
 */
package app.editor;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public abstract class GradientImageCache
{
    
    private final Map<Integer, BufferedImage> imageCache = new HashMap<>();
    


    
    

    /**
     * No entries are removed, so the cache holds one image per distinct height requested. A height
     * of zero or less makes the BufferedImage constructor throw.
     */
    public final synchronized BufferedImage getImage(int height)
    {
        BufferedImage image = imageCache.get(height);
        if (image == null)
        {
            image = new BufferedImage(1, height, BufferedImage.TYPE_INT_ARGB);            
            
            // Painting happens before the image is stored, so a paint failure leaves nothing
            // cached for that height.
            paintImage(image.createGraphics(), height);           
            imageCache.put(height, image);
        }

        return image;
    }

    
    protected abstract void paintImage(final Graphics2D g, final int height);



    /**
     * Fills rows startY through stopY inclusive, hence the +1; startY 3 and stopY 10 fill 8 rows.
     */
    protected static void fillGradient(final Graphics2D g2d, final int startY, final int stopY, final Color start, final Color stop)
    {
        g2d.setPaint(new GradientPaint(0, startY, start, 0, stopY, stop));
        GraphicsUtil.fillRectangle(g2d, 0, startY, 1, stopY - startY + 1);
    }

    /**
     * Colours the single pixel at column 0, row y.
     */
    protected static void drawColorLine(final Graphics g, final Color color, final int y)
    {
        g.setColor(color);
        g.drawLine(0, y, 0, y);
    }
}
