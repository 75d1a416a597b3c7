#!/usr/bin/env bash
# Build step run by Maven (generate-sources): packages the app's resources with Debian's aapt.
# Usage: build/aapt.sh <target dir> <stand-in TLS key store>
# - unzips each aar that dependency:copy-dependencies put in <target>/aars, and puts its classes
#   (classes.jar, libs/*.jar) in <target>/classes, where javac and surefire see them;
# - rewrites what Debian's aapt rejects in a copy of the libraries' res;
# - makes <target>/resources.ap_ and each library's R class (the app's R and androidx.fragment's R
#   are the project's own files and are not generated);
# - tells Robolectric where the packaged resources are (test_config.properties);
# - makes the key store of the comic API stand-in (stubs/server) once.
set -euo pipefail
target=$1 tls=$2
work=$target/aapt gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"
mkdir -p "$work/ids/values" "$gen" "$target/classes"

res=() pkgs=()
for aar in "$target"/aars/*.aar; do
  dir=$work/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ "$pkg" != androidx.fragment ] && [[ " ${pkgs[*]} " != *" $pkg "* ]] && pkgs+=("$pkg")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
rm -rf "$target/classes/META-INF"

# Debian's aapt rejects <id name=""/>, format= on a re-declared android: attr, and an @id/ that
# is declared later: rewrite the first two and declare every id in one values file.
find "$work" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
  -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
  -e 's|<attr format="[^"]*" \(name="android:\)|<attr \1|g' {} +
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+|type="id" name="[A-Za-z0-9_.]+"' src/main/res "$work"/*/res 2>/dev/null \
    | sed -E 's/.*[/"]([A-Za-z0-9_.]+)"?$/\1/' | sort -u | sed 's|.*|<item type="id" name="&"/>|'
  echo '</resources>'
} > "$work/ids/values/ids.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S "$work/ids" "${res[@]}" \
  --custom-package aapt.unused --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" -F "$target/resources.ap_"
rm -rf "$gen/aapt"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lordalin.app
PROPS

if [ ! -f "$tls" ]; then
  mkdir -p "$(dirname "$tls")"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:api.comicsource.example,dns:api.comic-source.example,dns:api.comics.example,dns:localhost \
    -storetype PKCS12 -keystore "$tls" -storepass changeit -keypass changeit
fi
