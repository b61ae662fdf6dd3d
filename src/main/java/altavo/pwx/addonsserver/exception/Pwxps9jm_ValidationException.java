/*
 * Checked exception that carries only a message string, passed unchanged to Exception.
 */
package altavo.pwx.addonsserver.exception;

public class Pwxps9jm_ValidationException extends Exception
{

    private static final long serialVersionUID = 7014613149061730408L;

    public Pwxps9jm_ValidationException(String message)
    {
        super(message);
    }

}
