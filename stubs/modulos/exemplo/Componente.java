// Stand-in de um componente (fora do projeto), carregado pelo host; depende de calculo.jar.
package exemplo;

import calculo.Calculo;

public class Componente {

	public String nome = "Componente de exemplo";
	public int chamadas = 0;

	public String somar(String rotulo, int a, long b) {
		chamadas++;
		return rotulo + " \u00e9 " + Calculo.somar(a, b);
	}
}
