package altavo.pwx;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Pwxps9jm_Logs {
	
	/**
	 * Appends one "dd/MM/yyyy HH:mm:ss - message" line with CRLF and flushes it. A fresh
	 * SimpleDateFormat each call avoids sharing that non-thread-safe class. Bytes use the platform
	 * default charset, and write errors are ignored.
	 */
	public static void writeLog(FileOutputStream fos, String message) { 
		    if (fos == null) {
		    	return; // segue sem arquivo de log
		    }
		    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
		    
		    try {
				fos.write(
						(formatter.format(
								new Date()) +
								" - "+ 
								message + 
								"\r\n").getBytes());
				
				fos.flush();
			} catch (IOException e) {
				// Incapaz de escrever no log
			}
	}

}
