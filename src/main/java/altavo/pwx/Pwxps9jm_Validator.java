/*
 * Checks a component JAR under the program path and records what it depends on. Unless signature
 * checking is switched off, every file entry outside META-INF is read in full so JarFile verifies
 * it. The entry must then have signers, and each signer's first certificate must carry the
 * organization in its O attribute. That organization is the folder after "Program Files" in the
 * path. Last, the space-separated Dependences manifest attribute becomes the list that
 * getDependences returns, so validateComponent must run before it.
 */
package altavo.pwx;

import altavo.pwx.addonsserver.exception.Pwxps9jm_ValidationException;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Pwxps9jm_Validator {

	private ArrayList<String> dependences = new ArrayList<String>();

	// Confere as assinaturas do componente e le as suas dependencias (atributo Dependences do manifesto)
	public void validateComponent(String component) throws IOException, Pwxps9jm_ValidationException {
		// Opening with verify set to true makes JarFile check each entry's digest against the
		// signature files. The name is appended to programPath as is, so programPath must already
		// end with a separator.
		try (JarFile jar = new JarFile(Pwxps9jm_AddonsServer.programPath.concat(component), true)) {

			if (!Pwxps9jm_CompilerOptions.ignoreSignatureValidation) {
				// Read once per component, and before any entry. A path with no "Program Files"
				// folder fails the whole component even if it is signed.
				String organization = getOrganization();

				for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
					JarEntry entry = entries.nextElement();

					// META-INF holds the manifest and the signature files themselves, which have
					// no signers of their own. Checking them would fail every signed JAR.
					if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
						continue;
					}

					// A assinatura so e conferida depois de lida a entrada inteira
					try (InputStream in = jar.getInputStream(entry)) {
						in.readAllBytes();
					} catch (SecurityException se) {
						throw new Pwxps9jm_ValidationException("Assinatura invalida em " + entry.getName() + " do componente " + component + ": " + se.getMessage());
					}

					// This is only filled in after the read above. Calling it before reading the
					// entry would give null even for a signed entry.
					CodeSigner[] signers = entry.getCodeSigners();

					if (signers == null) {
						throw new Pwxps9jm_ValidationException("Entrada " + entry.getName() + " do componente " + component + " sem assinatura");
					}

					for (CodeSigner signer : signers) {
						try {
							// Only the signer's own certificate, the first of its path, is
							// checked. Every signer must pass, so a single foreign signer rejects
							// the entry.
							X509Certificate cert = (X509Certificate) signer.getSignerCertPath().getCertificates().get(0);
							Pwxps9jm_CertHelper.getInstance().certificateMustContainDNObjectIdentifier(cert, "O", organization);
						} catch (CertificateException ce) {
							throw new Pwxps9jm_ValidationException("Componente " + component + " assinado por outro: " + ce.getMessage());
						}
					}
				}
			}

			Manifest manifest = jar.getManifest();
			// A JAR with no manifest, or without the attribute, ends with an empty list.
			String list = manifest == null ? null : manifest.getMainAttributes().getValue("Dependences");

			// The list is replaced only on success. If a signature check throws first, the
			// previous component's list stays in place.
			dependences = new ArrayList<String>();
			if (list != null && !list.isBlank()) {
				// For example, " a.jar  b.jar " becomes [a.jar, b.jar]. The trim keeps a leading
				// empty string out of the split.
				dependences.addAll(Arrays.asList(list.trim().split("\\s+")));
			}
		}
	}

	// Dependencias do componente validado por ultimo
	public ArrayList<String> getDependences() {
		// Returns the instance's own list, not a copy.
		return dependences;
	}

	// A organizacao e a pasta sob "Program Files" no diretorio base
	private String getOrganization() throws Pwxps9jm_ValidationException {
		// For "C:\Program Files (x86)\Org\Pwx\Modulos\", the pattern's [^\\/]* takes " (x86)" and
		// group 1 is "Org". Either slash works as a separator.
		Matcher matcher = Pattern.compile("Program Files[^\\\\/]*[\\\\/]([^\\\\/]+)").matcher(Pwxps9jm_AddonsServer.programPath);

		if (!matcher.find()) {
			throw new Pwxps9jm_ValidationException("Organizacao nao encontrada no diretorio base " + Pwxps9jm_AddonsServer.programPath);
		}
		return matcher.group(1);
	}
}
