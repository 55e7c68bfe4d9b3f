package com.ralderen.ultools.sys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class Utils
{

    private Utils()
    {
    }

    interface LineHandler
    {
        /**
         * @return true to stop reading further lines
         */
        boolean handle(String line);
    }

    /**
     * Passes each stdout line to handler until it returns true or output ends. stderr is discarded, so
     * that a child writing much to it does not block.
     */
    static void executeProcess(LineHandler handler, String... command) throws Exception
    {
        ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process;
        try
        {
            process = builder.start();
        }
        catch (IOException e)
        {
            // On Unix an "error=12" start failure becomes SupportedProcessException, reported as
            // not enough memory to spawn the child.
            if (OSInfo.isUnix() && e.getMessage().contains("error=12"))
            {
                throw new SupportedProcessException("Not enough memory to spawn child process", e);
            }
            else
            {
                throw e;
            }
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try
        {
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                if (handler.handle(line))
                    break;
            }
        }
        finally
        {
            // All three process streams are closed even when the handler throws.
            reader.close();
            process.getErrorStream().close();
            process.getOutputStream().close();
        }
    }
}
