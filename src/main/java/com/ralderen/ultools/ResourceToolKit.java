/*
 * Loads images stored next to a class, returning null instead of failing when the resource is
 * missing.
 */
package com.ralderen.ultools;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

public class ResourceToolKit
{
    private ResourceToolKit()
    {
    }

    /**
     * The path is resolved by Class.getResource, so a name without a leading slash is relative to
     * the package of c.
     */
    public static final Image loadImage(Class c, String img)
    {
        URL url = c.getResource(img);
        if(url == null)
            return null;
        else
            return Toolkit.getDefaultToolkit().getImage(url);
    }

    public static final ImageIcon loadImageIcon(Class c, String img)
    {
        Image i = loadImage(c, img);
        if(i == null)
            return null;
        else
            return new ImageIcon(i);
    }

}
