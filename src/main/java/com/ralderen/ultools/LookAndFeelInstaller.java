/*
 * Installs the Alloy look and feel, or the platform's own one, and refreshes open windows so they
 * repaint in it. installTheme does the switch on the Swing event thread. It calls
 * AlloyBorders.reset and AlloyIconFactory.reset before setting the new look and feel. Then it
 * walks every frame and the given window, with their owned windows, updating each component tree.
 */
package com.ralderen.ultools;

import com.incors.plaf.alloy.AlloyBorders;
import com.incors.plaf.alloy.AlloyIconFactory;
import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class LookAndFeelInstaller {

    /**
     * The argument is not read: Alloy is always installed, with its frame decoration turned on
     * through a system property and its license code set first. Any failure is swallowed and the
     * current look and feel stays.
     */
    public static void installLookAndFeel(String __lookandfeel) {
        try {
            System.getProperties().setProperty("alloy.isLookAndFeelFrameDecoration","true");

            AlloyLookAndFeel.setProperty("alloy.licenseCode", "LICENSE_CODE_PLACEHOLDER");
            LookAndFeel alloyLnF = new AlloyLookAndFeel();
            UIManager.setLookAndFeel(alloyLnF);
        }
        catch(Exception excp) {
        }
    }

    public static void installTheme(AlloyTheme __alloy_theme,Window window) {
        LookAndFeel lookandfeel = null;
        // A null theme selects the platform look and feel, loaded by reflection through the system
        // class loader; if that fails lookandfeel stays null.
        if(__alloy_theme != null)
            lookandfeel = new AlloyLookAndFeel(__alloy_theme);
        else
        {
            try
            {
                Class lnfClass = ClassLoader.getSystemClassLoader().loadClass(UIManager.getSystemLookAndFeelClassName());
                lookandfeel = (LookAndFeel)lnfClass.newInstance();
            }
            catch(Exception excp) { }
        }
        final LookAndFeel lnf = lookandfeel;
        final Window f_window = window;
            // The switch and refresh run later on the event thread, so this method returns before
            // anything changes.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        AlloyBorders.reset();
                        AlloyIconFactory.reset();
                        UIManager.setLookAndFeel(lnf);
                        updateFrames();
                        updateWindows(f_window);
                    }
                    catch(UnsupportedLookAndFeelException ex) { }
                }
            });
    }

    /**
     * Recurses into owned windows, so dialogs owned by dialogs are refreshed too; a null window
     * does nothing.
     */
    public static void updateWindows(Window window)
    {
        if(window == null)
            return;
        try
        {
                SwingUtilities.updateComponentTreeUI(window);
                Window windows[] = window.getOwnedWindows();
                for(int i = 0; i < windows.length; i++)
                    updateWindows(windows[i]);

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Frame.getFrames covers every frame the application created; windows not owned by a frame are
     * left to updateWindows.
     */
    public static void updateFrames()
    {
        try
        {
            Frame frames[] = Frame.getFrames();
            for(int i = 0; i < frames.length; i++)
            {
                Frame frame = frames[i];
                SwingUtilities.updateComponentTreeUI(frame);
                Window windows[] = frame.getOwnedWindows();
                for(int j = 0; j < windows.length; j++)
                    updateWindows(windows[j]);

            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
