/*
 * Checks Pwxps9jm_CertHelper against a PEM certificate that the build writes under
 * target/modulos/chaves. Attribute lookups return the value, or null when the attribute is absent.
 * The O check passes when the value contains the expected text, and otherwise throws
 * CertificateException with the exact messages tested here.
 */
package altavo.pwx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

// O certificado e o que stubs/modulos/montar.sh gera com keytool (CN=Pwx Teste, O=Banrisul, C=BR)
class Pwxps9jm_CertHelperTest {

	static final Pwxps9jm_CertHelper helper = Pwxps9jm_CertHelper.getInstance();

	static X509Certificate certificado() throws Exception {
		String pem = Files.readString(Path.of("target/modulos/chaves/banrisul.pem"));
		// The regex strips the BEGIN and END lines but leaves the line breaks in the base64 body,
		// so buildCertificateFromBase64 must accept them.
		return helper.buildCertificateFromBase64(pem.replaceAll("-----[A-Z ]+-----", ""));
	}

	@Test
	void atributosDoCertificado() throws Exception {
		X509Certificate cert = certificado();
		assertEquals("Pwx Teste", helper.getCertAttribute(cert, "CN"));
		assertEquals("Banrisul", helper.getCertAttribute(cert, "O"));
		assertEquals("BR", helper.getCertAttribute(cert, "C"));
		assertNull(helper.getCertAttribute(cert, "OU"));
	}

	@Test
	void regrasDoCertificado() throws Exception {
		// Text that is valid base64 but not a certificate must raise CertificateException, not
		// return null.
		assertThrows(CertificateException.class, () -> helper.buildCertificateFromBase64("bmFvIGUgY2VydGlmaWNhZG8="));
		X509Certificate cert = certificado();
		// Passes because the check is containment: a prefix of the O value is enough.
		helper.certificateMustContainDNObjectIdentifier(cert, "O", "Banri");
		assertEquals("O [O] do certificado deveria conter [Outra] mas contem [Banrisul]",
				assertThrows(CertificateException.class, () -> helper.certificateMustContainDNObjectIdentifier(cert, "O", "Outra")).getMessage());
		// An absent attribute produces its own message, "nao foi encontrado", instead of showing a
		// value.
		assertEquals("O [OU] do certificado deveria conter [Banrisul] mas nao foi encontrado",
				assertThrows(CertificateException.class, () -> helper.certificateMustContainDNObjectIdentifier(cert, "OU", "Banrisul")).getMessage());
	}
}
