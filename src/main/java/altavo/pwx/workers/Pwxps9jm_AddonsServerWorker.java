/*
 * Watches for a named process and shuts down the whole JVM once it is gone. Every two seconds it
 * runs the platform process listing, tasklist on Windows and ps -e elsewhere, and counts the
 * output lines that contain either watched name; a round with zero matches calls System.exit(0).
 * Any exception ends the loop quietly by returning null, which leaves the JVM running.
 */
package altavo.pwx.workers;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.SwingWorker;

public class Pwxps9jm_AddonsServerWorker extends SwingWorker<Void, String>
{
    String processName;
    
    public Pwxps9jm_AddonsServerWorker(String _processName)
    {
        this.processName = _processName;
    }
    
    @Override
    protected Void doInBackground() throws Exception
    {
        try
        {
            int count = 0;
            String line = "";
            String envProcess = "";
            String[] processes = new String[2];
            
            // Chrome may also be listed as chromium-browse; any other name fills both slots, so
            // the two-way check below needs no special case.
            if ("chrome".equals(processName))
            {
                processes[0] = processName;
                processes[1] = "chromium-browse";
            }
            else
            {
                processes[0] = processName;
                processes[1] = processName;
            }
            
            // True only when the lowercased os.name starts with win.
            if (System.getProperty("os.name").toLowerCase().indexOf("win") == 0)
            {
                envProcess = System.getenv("windir") + "\\system32\\tasklist.exe";
            }
            else
            {
                envProcess = "ps -e";
            }
            
            // Poll the process list and exit once the watched process is no longer running
            while (true)
            {
                count  = 0;
                Process process = Runtime.getRuntime().exec(envProcess);
                BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
                
                while((line = input.readLine()) != null)
                {
                    if (line.toLowerCase().contains(processes[0]) || line.toLowerCase().contains(processes[1]))
                    {
                        count += 1;
                    }
                }
                
                input.close();
                process.getErrorStream().close();
                process.getOutputStream().close();
                // Closing the streams and awaiting the child every round keeps repeated polling
                // from piling up open processes.
                process.waitFor();
                
                if (count == 0)
                {
                    System.exit(0);
                }
                
                Thread.sleep(2000);
            }
        }
        catch(Exception ex)
        {
            return null;
        }
    }
}
