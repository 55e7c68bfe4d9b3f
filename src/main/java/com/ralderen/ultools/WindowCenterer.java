/*
 * Places a window horizontally at the middle of the screen, or of its left or right half, as
 * chosen by a shared static setting. Vertically it always places the window at the middle of the
 * screen.
 */
package com.ralderen.ultools;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

public class WindowCenterer {

    private WindowCenterer()
    {
    }

    public static void centerWindow(Window __window)
    {
        Dimension frame = __window.getSize();
        Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();
        //x,y position of the window
        int pos_x = 0;
        int pos_y;
        // For a screen 1920 pixels wide and a window 400 wide, mode 1 gives 480-200=280, mode 2
        // gives 960+480-200=1240, and any other mode gives 960-200=760.
        if(_center_on_screen == 1)
            pos_x = (int)(screen_size.getWidth() / 4D - frame.getWidth() / 2D);
        else
        if(_center_on_screen == 2)
            pos_x = (int)((screen_size.getWidth() / 2D) + screen_size.getWidth() / 4D - frame.getWidth() / 2D);
        else
            pos_x = (int)(screen_size.getWidth() / 2D - frame.getWidth() / 2D);
        pos_y = (int)(screen_size.getHeight() / 2D - frame.getHeight() / 2D);

        __window.setBounds(pos_x,pos_y,(int)frame.getWidth(),(int)frame.getHeight());
    }

    /**
     * 1 picks the left half and 2 the right half; any other value resets to full-screen centering.
     */
    public static void centerOnScreen(int __screen_id)
    {
        if(__screen_id == 1 || __screen_id == 2)
            _center_on_screen = __screen_id;
        else
            _center_on_screen = -1;
    }    

    /**
     * Static, so the choice applies to every later centerWindow call in the process.
     */
    private static int _center_on_screen = -1;
}
