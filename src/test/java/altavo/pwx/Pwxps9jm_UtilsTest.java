/*
 * A table drives the check that each type name maps to its primitive class (String to
 * String.class) and parses its text. "Char" takes the first character, so "xy" gives 'x'.
 * Non-numeric text for Integer throws an Exception whose message is "Excecao getParamValue "
 * followed by the parse error's own text.
 */
package altavo.pwx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class Pwxps9jm_UtilsTest {

	@Test
	void tiposEValoresDosParametros() throws Exception {
		Object[][] casos = { { "Integer", "7", int.class, 7 }, { "Boolean", "true", boolean.class, true },
				{ "Byte", "8", byte.class, (byte) 8 }, { "Char", "xy", char.class, 'x' }, { "Short", "9", short.class, (short) 9 },
				{ "Long", "10", long.class, 10L }, { "Float", "1.5", float.class, 1.5f }, { "Double", "2.5", double.class, 2.5d },
				{ "String", "texto", String.class, "texto" } };
		for (Object[] caso : casos) {
			// The type name is passed as the failure message, so a failing row names itself.
			assertEquals(caso[2], Pwxps9jm_Utils.getParamType((String) caso[0], (String) caso[1]), (String) caso[0]);
			assertEquals(caso[3], Pwxps9jm_Utils.getParamValue((String) caso[0], (String) caso[1]), (String) caso[0]);
		}
		Exception ex = assertThrows(Exception.class, () -> Pwxps9jm_Utils.getParamValue("Integer", "x"));
		assertEquals("Excecao getParamValue For input string: \"x\"", ex.getMessage());
	}
}
