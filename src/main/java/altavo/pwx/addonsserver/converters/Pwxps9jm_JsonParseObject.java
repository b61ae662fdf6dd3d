/*
 * Gson fills the private fields directly from the matching JSON keys. A key absent from the
 * request leaves its field null, and the getters only read.
 */
package altavo.pwx.addonsserver.converters;

// Pedido do navegador: as chaves do JSON sao os nomes dos campos
public class Pwxps9jm_JsonParseObject {

	private String browser;
	private String component;
	private String className;
	private String elementType;
	private String element;
	/**
	 * If the request has no "parameters" key, this is null. "parameters":[] gives an empty array
	 * instead, which is how the tests call methods with no arguments.
	 */
	private Pwxps9jm_Parameter[] parameters;

	public String getBrowser() {
		return browser;
	}

	public String getComponent() {
		return component;
	}

	public String getClassName() {
		return className;
	}

	public String getElementType() {
		return elementType;
	}

	public String getElement() {
		return element;
	}

	public Pwxps9jm_Parameter[] getParameters() {
		return parameters;
	}
}
