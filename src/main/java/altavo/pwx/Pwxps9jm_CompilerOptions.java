package altavo.pwx;

/**
 * Holds constant boolean flags, all false, which the compiler inlines wherever they are read.
 */
public class Pwxps9jm_CompilerOptions {
	public static final boolean debug =
			false
			;
	public static final boolean applet =
			false
			;

	
	// false: com validacao de assinatura
	public static final boolean ignoreSignatureValidation = 
			false
			;
	
	
}
