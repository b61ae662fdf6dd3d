#!/usr/bin/env bash
# Stand-in da assinatura dos modulos (fora do projeto): compila os modulos de exemplo, gera as chaves com
# keytool (O=Banrisul e O=Outra Org) e assina os jars com jarsigner no diretorio de modulos de target/.
# Tambem deixa ali um componente sem assinatura e um assinado por outra organizacao.
set -eu
cd "$(dirname "$0")/../.."
dest="target/Program Files/Banrisul/Pwx/Modulos"
tmp=target/modulos
rm -rf "$dest" "$tmp"
mkdir -p "$dest" "$tmp/calculo" "$tmp/exemplo" "$tmp/chaves"

javac -d "$tmp/calculo" stubs/modulos/calculo/Calculo.java
javac -cp "$tmp/calculo" -d "$tmp/exemplo" stubs/modulos/exemplo/Componente.java
jar --create --file "$dest/calculo.jar" -C "$tmp/calculo" .
echo "Dependences: calculo.jar" > "$tmp/manifest"
jar --create --file "$dest/exemplo.jar" --manifest "$tmp/manifest" -C "$tmp/exemplo" .
cp "$dest/exemplo.jar" "$dest/semassinatura.jar"
cp "$dest/exemplo.jar" "$dest/outraorg.jar"

chave() {
	keytool -genkeypair -keystore "$tmp/chaves/$1.p12" -storepass segredo -alias "$1" -keyalg RSA \
		-validity 3650 -dname "CN=Pwx Teste, O=$2, C=BR"
}
chave banrisul Banrisul
chave outra "Outra Org"
keytool -exportcert -rfc -keystore "$tmp/chaves/banrisul.p12" -storepass segredo -alias banrisul \
	-file "$tmp/chaves/banrisul.pem"

for j in calculo exemplo; do
	jarsigner -keystore "$tmp/chaves/banrisul.p12" -storepass segredo "$dest/$j.jar" banrisul > /dev/null
done
jarsigner -keystore "$tmp/chaves/outra.p12" -storepass segredo "$dest/outraorg.jar" outra > /dev/null
