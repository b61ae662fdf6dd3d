/*
 * Tests the host end to end. Each test starts the Navegador program as a child JVM, which in turn
 * starts the host. Each test writes one JSON request per line and reads back one printed reply per
 * request, then a closing line once the host exits. Replies carry retCode "00" on success and "99"
 * on error. Some tests also read what was appended to the log file while they ran. The expected
 * version comes from the "versao" system property, which the test run must set.
 */
package altavo.pwx;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

// O host e iniciado e conduzido pelo stand-in do navegador (stubs/Navegador.java)
class Pwxps9jm_AddonsServerTest {

	static final String LOG = "/tmp/BanriLogPwx.txt";
	/**
	 * Asks for getPackageVersion with no component or className.
	 */
	static final String VERSAO = "{\"browser\":\"java\",\"elementType\":\"method\",\"element\":\"getPackageVersion\"}";

	/**
	 * Values are spliced in without escaping, so callers pass text that is already JSON-escaped. A
	 * null parameters argument omits the key, while "" gives an empty array.
	 */
	static String pedido(String component, String elementType, String element, String parameters) {
		return "{\"browser\":\"java\",\"component\":\"" + component + "\",\"className\":\"exemplo.Componente\",\"elementType\":\""
				+ elementType + "\",\"element\":\"" + element + "\"" + (parameters == null ? "" : ",\"parameters\":[" + parameters + "]") + "}";
	}

	/**
	 * Sends String, Integer and Long parameters to match somar(String, int, long). Integer maps to
	 * int, as Pwxps9jm_UtilsTest shows.
	 */
	static String somar(String rotulo, String a, String b) {
		return pedido("exemplo.jar", "method", "somar", "{\"paramType\":\"String\",\"paramValue\":\"" + rotulo
				+ "\"},{\"paramType\":\"Integer\",\"paramValue\":\"" + a + "\"},{\"paramType\":\"Long\",\"paramValue\":\"" + b + "\"}");
	}

	// O host roda com um charset padrao que nao e UTF-8, como no Windows
	static Process navegador() throws Exception {
		// The host classpath is this test's classpath, so the host runs the classes under test.
		// Inheriting stderr puts host errors in the test output.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Navegador.java",
				System.getProperty("java.class.path")).redirectError(ProcessBuilder.Redirect.INHERIT);
		pb.environment().put("JAVA_TOOL_OPTIONS", "-Dfile.encoding=ISO-8859-1");
		return pb.start();
	}

	// Envia os pedidos e devolve as linhas que o navegador imprime
	static List<String> navegar(String... pedidos) throws Exception {
		Process navegador = navegador();
		// Closing stdin ends the input. The launcher stops sending and waits until the host closes
		// its output, so readAllBytes returns only after the host is done.
		try (OutputStream out = navegador.getOutputStream()) {
			out.write((String.join("\n", pedidos) + "\n").getBytes(UTF_8));
		}
		// Reading everything before waitFor keeps the child from blocking on a full output pipe.
		List<String> linhas = new String(navegador.getInputStream().readAllBytes(), UTF_8).lines().collect(Collectors.toList());
		assertTrue(navegador.waitFor(30, TimeUnit.SECONDS));
		return linhas;
	}

	static void assertResposta(String retCode, Object response, String linha) {
		JsonObject json = JsonParser.parseString(linha).getAsJsonObject();
		assertEquals(retCode, json.get("retCode").getAsString());
		// Compared as a number only when the expected value is an Integer, as for the chamadas
		// attribute.
		assertEquals(response, response instanceof Integer ? json.get("response").getAsInt() : json.get("response").getAsString());
	}

	static String logDesde(long inicio) throws Exception {
		try (RandomAccessFile log = new RandomAccessFile(LOG, "r")) {
			// Reads only the bytes appended after offset inicio, so earlier runs' log lines cannot
			// satisfy the checks.
			byte[] novo = new byte[(int) (log.length() - inicio)];
			log.seek(inicio);
			log.readFully(novo);
			return new String(novo, UTF_8);
		}
	}

	@Test
	void versaoDoPacote() throws Exception {
		List<String> linhas = navegar(VERSAO);
		assertResposta("00", System.getProperty("versao"), linhas.get(0));
		// This line is printed only when every request got its reply; otherwise the launcher
		// prints "sem resposta".
		assertEquals("O host terminou.", linhas.get(1));
	}

	@Test
	void metodoCalculadoPeloModuloDeDependencia() throws Exception {
		// The sum 2 + 40 is computed in calculo.Calculo. That class lives in the component's
		// dependency, so a dependency that fails to load shows up here.
		assertResposta("00", "A soma \u00e9 42", navegar(somar("A soma", "2", "40")).get(0));
	}

	@Test
	void pedidoGrandeEmPartesTextoNaoAsciiAspasEBarras() throws Exception {
		// A request of about 2 MB that the host must assemble from many partial reads. The reply
		// is just as large.
		String grande = "x".repeat(2_000_000);
		// Three escaping layers are involved. The Java literal yields the JSON text c:\\dir \"x\",
		// the request decodes that to c:\dir "x", and the launcher escapes it again to send it as
		// a JSON string.
		List<String> linhas = navegar(somar(grande, "1", "2"), somar("a\u00e7\u00e3o em c:\\\\dir \\\"x\\\"", "1", "2"));
		assertResposta("00", grande + " \u00e9 3", linhas.get(0));
		assertResposta("00", "a\u00e7\u00e3o em c:\\dir \"x\" \u00e9 3", linhas.get(1));
	}

	@Test
	void segundaChamadaNaMesmaInstanciaEAtributoPublico() throws Exception {
		// Both calls go to one component instance, so chamadas reads 2 after two somar calls.
		List<String> linhas = navegar(somar("a", "1", "1"), somar("b", "2", "2"), pedido("exemplo.jar", "attribute", "chamadas", null));
		assertResposta("00", "b \u00e9 4", linhas.get(1));
		assertResposta("00", 2, linhas.get(2));
	}

	@Test
	void errosRespondem99EmJsonEVaoAoLog() throws Exception {
		long inicio = new java.io.File(LOG).length();
		// Five errors in a single run: an unknown method, an Integer parameter of "x", a path
		// leaving the module folder, a missing JAR, and a class outside the component. One reply
		// per line shows that an error reply does not end the host.
		List<String> linhas = navegar(pedido("exemplo.jar", "method", "naoExiste", ""), somar("x", "x", "1"),
				pedido("../x.jar", "attribute", "nome", null), pedido("nada.jar", "attribute", "nome", null),
				pedido("exemplo.jar", "method", "size", "").replace("exemplo.Componente", "java.util.ArrayList"));
		assertResposta("99", "exemplo.Componente.naoExiste()", linhas.get(0));
		assertResposta("99", "Excecao getParamValue For input string: \"x\"", linhas.get(1));
		assertResposta("99", "Componente fora do diretorio de modulos: ../x.jar", linhas.get(2));
		// Only the end is checked, because the message includes the full path, which depends on
		// where the tests run.
		assertTrue(JsonParser.parseString(linhas.get(3)).getAsJsonObject().get("response").getAsString().endsWith("nada.jar"));
		assertResposta("99", "Classe fora do componente: java.util.ArrayList", linhas.get(4));
		String log = logDesde(inicio);
		assertTrue(log.contains("Exception(1-message): exemplo.Componente.naoExiste()"), log);
		assertTrue(log.contains("Exception(1-message): Excecao getParamValue For input string: \"x\""), log);
		// The call must return without throwing when its first argument is null.
		Pwxps9jm_Logs.writeLog(null, "sem arquivo de log o host segue");
	}

	@Test
	void componenteSemAssinaturaOuDeOutraOrganizacaoEncerraOHost() throws Exception {
		long inicio = new java.io.File(LOG).length();
		// Unlike the errors above, a failed signature check ends the host with no reply. VERSAO is
		// never answered, and both requests stay pending.
		assertEquals(List.of("O host terminou sem resposta."), navegar(pedido("semassinatura.jar", "attribute", "nome", null), VERSAO));
		assertEquals(List.of("O host terminou sem resposta."), navegar(pedido("outraorg.jar", "attribute", "nome", null)));
		String log = logDesde(inicio);
		assertTrue(log.contains("Entrada exemplo/Componente.class do componente semassinatura.jar sem assinatura"), log);
		assertTrue(log.contains("Componente outraorg.jar assinado por outro: O [O] do certificado deveria conter [Banrisul] mas contem [Outra Org]"), log);
	}

	@Test
	void hostTerminaQuandoONavegadorTermina() throws Exception {
		// Copies /bin/sleep under the name navpwxteste, so a process with that name exists. The
		// request's browser field names it.
		Path falso = Files.createTempDirectory("pwx").resolve("navpwxteste");
		Files.copy(Path.of("/bin/sleep"), falso, StandardCopyOption.COPY_ATTRIBUTES);
		Process browser = new ProcessBuilder(falso.toString(), "60").start();
		Process navegador = navegador();
		// Stdin stays open here, so only the end of the navpwxteste process can make the host exit
		// within the 10 seconds.
		navegador.getOutputStream().write(VERSAO.replace("\"java\"", "\"navpwxteste\"").concat("\n").getBytes(UTF_8));
		navegador.getOutputStream().flush();
		BufferedReader saida = new BufferedReader(new InputStreamReader(navegador.getInputStream(), UTF_8));
		assertResposta("00", System.getProperty("versao"), saida.readLine());
		browser.destroy();
		assertTrue(navegador.waitFor(10, TimeUnit.SECONDS));
		assertEquals("O host terminou.", saida.readLine());
	}
}
