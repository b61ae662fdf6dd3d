/*
 * Reads the "versao" key from the pwx-versao.properties classpath resource on every call. A
 * resource without that key yields null.
 */
package altavo.pwx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Pwxps9jm_Version {

	// Versao do programa, a mesma do pom (pwx-versao.properties e filtrado no build)
	public static String getInfoVersion() throws IOException {
		Properties props = new Properties();
		try (InputStream in = Pwxps9jm_Version.class.getResourceAsStream("/pwx-versao.properties")) {
			props.load(in);
		}
		return props.getProperty("versao");
	}
}
