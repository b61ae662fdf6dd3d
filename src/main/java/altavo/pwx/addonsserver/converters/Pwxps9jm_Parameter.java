/*
 * Gson fills both fields from the paramType and paramValue keys, and the value stays text.
 * Pwxps9jm_Utils turns it into a typed value; for example, "Long" with "10" becomes 10L.
 */
package altavo.pwx.addonsserver.converters;

// Parametro de um metodo: o tipo (Integer, Long, ...) e o valor como texto
public class Pwxps9jm_Parameter {

	private String paramType;
	private String paramValue;

	public String getParamType() {
		return paramType;
	}

	public String getParamValue() {
		return paramValue;
	}
}
