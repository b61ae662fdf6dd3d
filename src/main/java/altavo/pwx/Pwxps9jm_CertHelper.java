/*
 * Parses X.509 certificates from bytes or Base64 text and inspects the subject DN. It checks that
 * an attribute contains a given text, or returns an attribute's value. Both DN methods split the
 * RFC 2253 name on commas and then on "=".
 */
package altavo.pwx;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.util.encoders.Base64;

public class Pwxps9jm_CertHelper {
	private static Pwxps9jm_CertHelper instance;
	
	/**
	 * Lazy creation with no synchronization, so concurrent first calls may each build an instance.
	 */
	public static Pwxps9jm_CertHelper getInstance() {
		if (instance==null) {
			instance = new Pwxps9jm_CertHelper();
		}
		return instance;		
	}

	
	/** Converte um binario para um certificado X509. Caso falhe gera um CertificateException  */
	public X509Certificate buildCertificateFromBinary(byte[] cert) throws CertificateException {
		// The X.509 CertificateFactory accepts DER bytes or PEM text.
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
		return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert));
	}
	
	/** Converte um texto Base64 para um certificado X509. Caso falhe gera um CertificateException  */
	public X509Certificate buildCertificateFromBase64(String certBase64) throws CertificateException {
		return buildCertificateFromBinary(Base64.decode(certBase64));
	}

	
	/** Valida se um certificado possui em um objectIdentifier um determinado texto (textToContain) */
	public void certificateMustContainDNObjectIdentifier(X509Certificate certificate, String objectIdentifier, String textToContain) throws CertificateException {
	    // Matches any entry containing identifier + "="; with DN "CN=a,O=bc", identifier "O" and
	    // text "b", it returns at the second entry. It throws only after no entry matched,
	    // reporting the last value seen.
	    X500Principal principal = certificate.getSubjectX500Principal();
	    String name = principal.getName();
	    String ultimoTextoErrado = null;
		for (String entrada: name.split(",")) {
			if (entrada.indexOf(objectIdentifier + "=")>-1) {
	    		String[] conteudoIgualdade = entrada.split("=");
	    		if (conteudoIgualdade[1].indexOf(textToContain)>-1)		return;
	    		ultimoTextoErrado = conteudoIgualdade[1];
			}
		}	
		if (ultimoTextoErrado==null) {
			throw new CertificateException("O ["+objectIdentifier+"] do certificado deveria conter ["+textToContain+"] mas nao foi encontrado");
		} else {
			throw new CertificateException("O ["+objectIdentifier+"] do certificado deveria conter ["+textToContain+"] mas contem ["+ultimoTextoErrado+"]");
		}
	}

	/** Devolve o valor de um atributo (CN, O, ...) do DN do certificado, ou null se nao houver */
	public String getCertAttribute(X509Certificate cert, String attribute) {
		// Splitting with a limit of 2 keeps any "=" inside the value, and the name must equal the
		// attribute exactly; the first match wins.
		for (String entrada: cert.getSubjectX500Principal().getName().split(",")) {
			String[] conteudoIgualdade = entrada.split("=", 2);
			if (conteudoIgualdade[0].equals(attribute))		return conteudoIgualdade[1];
		}
		return null;
	}

}
