/*
 * Contract for storing drawing figures: save a canvas or a figure list to a file, read figures
 * back, or export a picture.
 */
package com.c.io;

import java.io.File;
import java.util.List;

import com.c.draw.DrawPanel;

public interface ShapeFileFormat
{
        
    public boolean saveShapes(File file, DrawPanel canvas);

    public boolean writeShapes (File file, List shapes);

    public boolean exportImage(File file, DrawPanel canvas);
    
    public List readShapes(File file);
        
}
