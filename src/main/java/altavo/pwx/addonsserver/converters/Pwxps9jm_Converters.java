/*
 * Both directions go through one shared Gson. Request text becomes a Pwxps9jm_JsonParseObject by
 * field name, and any result object becomes reply text.
 */
package altavo.pwx.addonsserver.converters;

import com.google.gson.Gson;

public class Pwxps9jm_Converters {

	/**
	 * Gson keeps no per-call state, so one static instance serves all calls.
	 */
	private static final Gson gson = new Gson();

	// Converte o pedido do navegador (texto JSON) para o objeto
	public static Pwxps9jm_JsonParseObject convertGson2Object(String json) {
		return gson.fromJson(json, Pwxps9jm_JsonParseObject.class);
	}

	// Converte qualquer resultado para o texto JSON da resposta
	public static String convertObject2Gson(Object object) {
		return gson.toJson(object);
	}
}
