// Stand-in do navegador (fora do projeto): inicia o host como processo filho, como a extensao o inicia,
// envia cada linha da entrada (um pedido em JSON) como o navegador a envia (tamanho de 4 bytes na ordem
// nativa, depois o objeto como texto JSON) e imprime cada resposta.
// Uso, na raiz do projeto: java stubs/Navegador.java [classpath do host, target/pwx.jar por omissao]
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class Navegador {

	public static void main(String[] args) throws Exception {
		String modulos = new File("target/Program Files/Banrisul/Pwx/Modulos").getAbsolutePath() + File.separator;
		Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DprogramPath=" + modulos,
				"-cp", args.length > 0 ? args[0] : "target/pwx.jar", "altavo.pwx.Pwxps9jm_AddonsServer")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		AtomicInteger pendentes = new AtomicInteger();

		// Imprime as respostas ate o host terminar
		Thread leitor = new Thread(() -> {
			DataInputStream in = new DataInputStream(host.getInputStream());
			try {
				while (true) {
					byte[] tamanho = new byte[4];
					in.readFully(tamanho);
					byte[] resposta = new byte[ByteBuffer.wrap(tamanho).order(ByteOrder.nativeOrder()).getInt()];
					in.readFully(resposta);
					pendentes.decrementAndGet();
					System.out.write(resposta);
					System.out.println();
				}
			} catch (EOFException eof) {
				System.out.println(pendentes.get() > 0 ? "O host terminou sem resposta." : "O host terminou.");
			} catch (IOException ioe) {
				System.out.println("Erro ao ler o host: " + ioe.getMessage());
			}
			System.exit(0);
		});
		leitor.start();

		BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		OutputStream out = host.getOutputStream();
		try (out) {
			for (String linha; (linha = entrada.readLine()) != null;) {
				if (linha.isBlank()) continue;
				// o objeto vai como texto JSON: entre aspas, com \ e " escapados
				String texto = "\"" + linha.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
				byte[] bytes = texto.getBytes(StandardCharsets.UTF_8);
				pendentes.incrementAndGet();
				out.write(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(bytes.length).array());
				out.write(bytes);
				out.flush();
			}
		} catch (IOException ioe) {
			// o host ja terminou: o leitor o diz
		}
		leitor.join();
	}
}
