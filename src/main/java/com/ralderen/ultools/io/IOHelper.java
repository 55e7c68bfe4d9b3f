package com.ralderen.ultools.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class IOHelper
{
    private IOHelper()
    {
    }

    /**
     * Copies the file from into the file to. An existing target is replaced only when overwrite
     * is true, otherwise IOException is thrown.
     */
    public static void copyFile(String from, String to, boolean overwrite) throws IOException
    {
        if (overwrite)
        {
            Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        else
        {
            Files.copy(new File(from).toPath(), new File(to).toPath());
        }
    }
}
