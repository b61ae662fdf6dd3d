package altavo.pwx.print;

/*
 * This class contains the compile-time options.
 * 
 * applet (applet build on or off)
 *  debug  (Debug on or off)
 */

public class Pwxps9jm_CompilerOptions
{
    /**
     *       applet (applet build on or off)
    */
    public final static boolean applet = false;
    /**
     *       debug  (Debug on or off)
    */
    public final static boolean debug  = false;
}
