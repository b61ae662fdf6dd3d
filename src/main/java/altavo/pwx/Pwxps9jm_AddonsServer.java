/*
 * Runs a loop that reads length-prefixed JSON requests from standard input and writes
 * length-prefixed JSON replies to standard output. Each request names a component jar under
 * programPath, a class and an element. The class is loaded from that jar plus the dependences the
 * validator reports, then created once and cached under a "component|class" key. The element is
 * read as a public field or invoked as a method by reflection. Successes reply retCode "00" and
 * failures reply "99". A validation exception, an I/O failure or a non-positive length ends the
 * process.
 */
package altavo.pwx;

import altavo.pwx.addonsserver.converters.Pwxps9jm_Converters;
import altavo.pwx.addonsserver.converters.Pwxps9jm_JsonParseObject;
import altavo.pwx.addonsserver.converters.Pwxps9jm_Parameter;
import altavo.pwx.addonsserver.exception.Pwxps9jm_ValidationException;
import altavo.pwx.workers.Pwxps9jm_AddonsServerWorker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Pwxps9jm_AddonsServer {

	// Diretorio Base
	public static final String programPath = System.getProperty("programPath", "c:\\Program Files\\Banrisul\\Pwx\\Modulos\\");
	/**
	 * Process-wide cache of service instances keyed "component|className"; entries are never
	 * removed, so an instance keeps its state across requests.
	 */
	private static Map<String, Object> classes = new HashMap<String, Object>();

	public static void main(String[] args) {
		File file = null;
		String tempDir = null;
		FileOutputStream fos = null;
		ByteBuffer buffer = null;


		Pwxps9jm_AddonsServerWorker worker = null;

		try {
			try {
				// An os.name starting with "win" puts the log file under java.io.tmpdir, with the
				// name appended directly to that path; otherwise the log goes under /tmp, opened
				// for appending.
				if (System.getProperty("os.name").toLowerCase().indexOf("win") == 0) {
					tempDir = System.getProperty("java.io.tmpdir");
					file = new File(tempDir.concat("BanriLogPwx.txt"));
				} else {
					file = new File("/tmp/BanriLogPwx.txt");
				}
				fos = new FileOutputStream(file, true);

			} catch (FileNotFoundException | NullPointerException | SecurityException fnfe) {
				// segue sem arquivo de log
			}

			// One validator serves every request; getDependences is read right after
			// validateComponent, so that call order must be kept.
			Pwxps9jm_Validator validator = new Pwxps9jm_Validator();

			while (true) {
				// read the input from browser
				String response = "";
				byte[] inputLength = new byte[Integer.BYTES];

				// The 4-byte length prefix is in native byte order. If the stream ends, the array
				// stays all zero, getInt yields 0 and the loop breaks.
				System.in.readNBytes(inputLength, 0, Integer.BYTES);

				ByteBuffer bb = ByteBuffer.wrap(inputLength);
				bb.order(ByteOrder.nativeOrder());
				try {
					int len = bb.getInt();

					if (len <= 0) {
						break;
					}

					byte[] buf = new byte[len];

					System.in.readNBytes(buf, 0, len);
					String jsonFormat = new String(buf, StandardCharsets.UTF_8);

					// The message arrives as a JSON string literal, so its outer quotes are
					// dropped and escaped quotes and backslashes are then unescaped; a received
					// "{\"c\":1}" becomes {"c":1}.
					jsonFormat = jsonFormat.substring(1, jsonFormat.length()-1);

					// retira o escape das aspas e das barras
					jsonFormat = jsonFormat.replaceAll("\\\\([\"\\\\])", "$1");

					Pwxps9jm_JsonParseObject object = Pwxps9jm_Converters.convertGson2Object(jsonFormat.trim());

					// The worker is started only once, with the browser value of the first request
					// that parses.
					if (worker == null) {
					    worker = new Pwxps9jm_AddonsServerWorker(object.getBrowser());
					    worker.execute();
					}

					// Key examples: component "m.jar" with class "a.B" gives "m.jar|a.B". With
					// neither value the key stays "|", loading is skipped and instance stays null.
					String key = "|";
					String component = object.getComponent();
					String className = object.getClassName();
					
					// Arrumando a chave, como pode nao ter a classe
					if (component != null)
						key = component + key;
					if (className != null)
						key = key + className;

					Object instance = Pwxps9jm_Utils.getClass(classes, key);

					if ((instance == null) && (!key.equals("|"))) {

						// The path check runs before validation, so a name resolving outside the
						// module directory fails with an IOException before the validator sees it.
						URL componentUrl = getModuleUrl(object.getComponent());

						validator.validateComponent(object.getComponent());
						
						ArrayList<String> dependences = validator.getDependences();

						// The classpath puts the component jar first, followed by each dependence
						// in the order the validator returned them.
						URL[] list = new URL[dependences.size() + 1];

						list[0] = componentUrl;

						for (int i = 1; i <= dependences.size(); i++) {
						    list[i] = getModuleUrl(dependences.get(i - 1));
					    }

						// Instancia do objeto que oferece o servico
						@SuppressWarnings("resource")
						URLClassLoader loader = new URLClassLoader(list);
						// The loader's parent is the system class loader, which is asked first, so
						// the check below rejects any class that did not come from the listed
						// jars.
						Class<?> classToLoad = loader.loadClass(object.getClassName());

						// So classes do proprio componente e de suas dependencias
						if (classToLoad.getClassLoader() != loader) {
							throw new ClassNotFoundException("Classe fora do componente: " + object.getClassName());
						}

						// Needs a no-argument constructor that is accessible from here. The loader
						// is never closed, because the cached instance keeps using it.
						instance = classToLoad.getDeclaredConstructor().newInstance();

						classes.put(key, instance);
					}

					Object result;		

					if (object.getElementType().equals("attribute")) {

						// Atributos
						Field field = instance.getClass().getField(object.getElement());

						// getField finds public fields only, inherited ones included. A "|" key
						// leaves instance null here, which ends in a "99" reply.
						result = field.get(instance);

					} else if (object.getElement().equals("getPackageVersion") && (instance == null)) {

						// getPackageVersion is answered without any loaded instance only when no
						// instance exists for the key.
						result = Pwxps9jm_Version.getInfoVersion();

					} else {

						// Prepara as referencias por causa das sobrecargas

						// Metodos
						Pwxps9jm_Parameter[] parameters = object.getParameters();

						// Types and values come from the same type name so they match.
						// getDeclaredMethod then needs the exact signature, declared on the class
						// itself rather than inherited.
						Class<?>[] paramTypes = new Class<?>[parameters.length];
						Object[] paramValues = new Object[parameters.length];

						for (int i = 0; i < paramTypes.length; i++) {

							paramValues[i] = Pwxps9jm_Utils.getParamValue(parameters[i].getParamType(),
									parameters[i].getParamValue());
							paramTypes[i] = Pwxps9jm_Utils.getParamType(parameters[i].getParamType(),
									parameters[i].getParamValue());

						}

						Method method = instance.getClass().getDeclaredMethod(object.getElement(), paramTypes);

						// An exception thrown inside the target method arrives wrapped in
						// InvocationTargetException, whose message may be null, giving an empty
						// "99" response.
						result = method.invoke(instance, paramValues);
					}

					String sResult = Pwxps9jm_Converters.convertObject2Gson(result);
					response = "{ \"retCode\": \"00\",   \"response\": " + sResult + " }";
				} catch (Pwxps9jm_ValidationException ve) {
					// Validation failures are not answered; they reach the outer handler, which
					// logs them and returns from main.
					throw ve;
				} catch (Exception ex) {

					// Other failures are logged with stack and message and answered with retCode
					// "99". The loop then continues with the next request.
					StringBuffer buff = new StringBuffer();
					StackTraceElement[] trace = ex.getStackTrace();
					String message = ex.getMessage()!=null?ex.getMessage():"";

					if (trace != null) {
						for (StackTraceElement t : trace) {
							buff.append(t.toString().concat("\r\n"));
						}

						Pwxps9jm_Logs.writeLog(fos, "Exception(1-stack): " + buff);
					}

					Pwxps9jm_Logs.writeLog(fos, "Exception(1-message): " + message);

					response = "{ \"retCode\": \"99\",   \"response\": " + Pwxps9jm_Converters.convertObject2Gson(message) + " }";
				} catch (Throwable t) {
					// Tratar situacoes como falta de memoria na JVM
					StringWriter sw = new StringWriter();
					// Catches Errors such as running out of memory, logs the full trace and still
					// sends a "99" reply.
					PrintWriter pw = new PrintWriter(sw);

					t.printStackTrace(pw);
					Pwxps9jm_Logs.writeLog(fos, "012:" + sw.toString());

					response = "{ \"retCode\": \"99\",   \"response\": " + Pwxps9jm_Converters.convertObject2Gson(t.getMessage()!=null?t.getMessage():"") + " }";
				}

				// create a 4 bytes array that contains the length of our message
				buffer = ByteBuffer.allocate(Integer.BYTES);
				buffer.order(ByteOrder.nativeOrder());
				byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
				// The prefix counts UTF-8 bytes, not characters: a reply containing "é" counts it
				// as 2.
				buffer.putInt(bytes.length);

				System.out.write(buffer.array(), 0, Integer.BYTES);
				System.out.write(bytes, 0, bytes.length);
			}
		} catch (Exception ex) {

			// Reached on stream I/O failures or a rethrown validation exception; after logging,
			// main returns and the host stops.
			StringBuffer buff = new StringBuffer();
			StackTraceElement[] trace = ex.getStackTrace();
			String message = ex.getMessage()!=null?ex.getMessage():"";

			if (trace != null) {
				for (StackTraceElement t : trace) {
					buff.append(t.toString().concat("\r\n"));
				}

				Pwxps9jm_Logs.writeLog(fos, "Exception(2-stack): " + buff);
			}

			Pwxps9jm_Logs.writeLog(fos, "Exception(2-message): " + message);
			return;
		}
    }

	// Resolve o arquivo do modulo, que deve estar dentro do diretorio base
	private static URL getModuleUrl(String name) throws IOException {
		// Both paths are canonicalized, so a name such as "..\\x.jar" that resolves outside the
		// base, or onto the base itself, is rejected. The URL is built from the uncanonicalized
		// path.
		File base = new File(programPath).getCanonicalFile();
		File file = new File(programPath.concat(name)).getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath()) || file.equals(base)) {
			throw new IOException("Componente fora do diretorio de modulos: " + name);
		}
		return Pwxps9jm_Utils.getUrl(programPath.concat(name));
	}

}
