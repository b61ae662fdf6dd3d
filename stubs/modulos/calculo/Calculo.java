// Stand-in de um modulo de dependencia (fora do projeto): o componente de exemplo o chama para calcular.
package calculo;

public class Calculo {

	public static long somar(int a, long b) {
		return a + b;
	}
}
