/*
 * Provides helpers for the reflective dispatch in main: file-to-URL conversion, cache lookup, and
 * turning a typed string parameter into a reflection type and a value. getParamType and
 * getParamValue must map each type name the same way, or getDeclaredMethod finds a method whose
 * arguments invoke cannot accept.
 */
package altavo.pwx;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Pwxps9jm_Utils {

	/**
	 * Gives a file URL for the path as given, without checking that the file exists.
	 */
	public static URL getUrl(String filename) {
    	
		File file = new File( filename );
        try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			// Esta situacao nao deve ocorrer. Caso ocorra, deve retornar null
			return null;
		}      
    }
    
    /**
     * Linear key scan with equals, giving the same result as a map lookup; null means not cached,
     * which makes main load the class.
     */
    public static Object getClass(Map<String, Object> classes, String key) {
    	
    	Set<String> keys = classes.keySet();
    	String tmpKey;
    	
    	for(Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
    		tmpKey = iterator.next();
    		
    		if (tmpKey.equals(key)) {
    			return classes.get(key);
    		}
    	}
    	
    	return null;
    }
    
   /**
    * Named numeric and boolean types map to primitives, so target methods must declare int rather
    * than Integer. For example, ("Integer", "5") gives int.class here and the boxed 5 from
    * getParamValue, which invoke unboxes.
    */
   public static Class<?> getParamType(String paramType, String paramValue) throws Exception {
    	
        try {
        	
        	if ("Integer".equals(paramType)) {
            	
            	return int.class;
            }
    		
    		if ("Boolean".equals(paramType)) {
            	
            	return boolean.class;
            }
    		
    		if ("Byte".equals(paramType)) {
            	
            	return byte.class;
            }
    		
    		if ("Char".equals(paramType)) {
            	
            	return char.class;
            }
    		
    		if ("Short".equals(paramType)) {
            	
            	return short.class;
            }
    		
    		if ("Long".equals(paramType)) {
            	
            	return long.class;
            }
    		
    		if ("Float".equals(paramType)) {
            	
            	return float.class;
            }
    		
    		if ("Double".equals(paramType)) {
            	
            	return double.class;
            }
    		
    		// Any other type name yields the value's runtime class, normally String; a null value
    		// throws, and that exception is rewrapped below.
    		return paramValue.getClass();
    		
    	} catch (Exception ex) {
    		throw new Exception("Excecao getParamType " + ex.getMessage());
    	}
    }
    
    /**
     * Parse failures such as ("Integer", "abc") are rewrapped with a message prefix, and the
     * original cause is dropped.
     */
    public static Object getParamValue(String paramType, String paramValue) throws Exception {
    	
        try {
        	
        	if ("Integer".equals(paramType)) {
            	
            	return Integer.parseInt(paramValue);
            }
    		
    		if ("Boolean".equals(paramType)) {
            	
            	// parseBoolean never throws: anything other than "true", in any case, gives false.
            	return Boolean.parseBoolean(paramValue);
            }
    		
    		if ("Byte".equals(paramType)) {
            	
            	return Byte.parseByte(paramValue);
            }
    		
    		if ("Char".equals(paramType)) {
            	
            	// Char keeps only the first character; an empty value throws and is rewrapped.
            	return paramValue.charAt(0);
            }
    		
    		if ("Short".equals(paramType)) {
            	
            	return Short.parseShort(paramValue);
            }
    		
    		if ("Long".equals(paramType)) {
            	
            	return Long.parseLong(paramValue);
            }
    		
    		if ("Float".equals(paramType)) {
            	
            	return Float.parseFloat(paramValue);
            }
    		
    		if ("Double".equals(paramType)) {
            	
            	return Double.parseDouble(paramValue);
            }
    		
    		// Unrecognized type names pass the string through unchanged.
    		return paramValue;
    		
    	} catch (Exception ex) {
    		throw new Exception("Excecao getParamValue " + ex.getMessage());
    	}
    }
}
