#!/usr/bin/env bash
# Runs at generate-sources (pom.xml). Maven puts no AAR on a class path, so this unpacks the AARs
# that maven-dependency-plugin copied to target/aar into target/classes, links the app's resources
# with the libraries' ones using Debian's aapt, writes each library's R class and Robolectric's
# test_config.properties, and makes the key store of the content service stand-in (stubs/).
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar-x" "$T/aapt-r" "$T/generated-sources/library-r"
mkdir -p "$T/aar-x" "$T/aapt-r" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/library-r"
res_args=(-S src/main/res)
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  # support-compat's resources repeat androidx.core's.
  if [ -d "$dir/res" ] && [ "$name" != support-compat ]; then
    # This aapt rejects <id name="..."/>.
    [ -f "$dir/res/values/values.xml" ] && sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/aapt-r"

# The app keeps its own R.java; the libraries' R classes are not in their jars.
for package in "${packages[@]}"; do
  out=$T/generated-sources/library-r/${package//.//}
  mkdir -p "$out"
  sed "s/^package .*;/package $package;/" "$T/aapt-r/com/priveren/tcs/trulicityde/R.java" > "$out/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.priveren.tcs.trulicityde
PROPS

if [ ! -f "$T/stub-truststore.p12" ]; then
  keytool -genkeypair -alias content-service -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$T/stub-keystore.p12" -storepass changeit
  keytool -exportcert -rfc -alias content-service -keystore "$T/stub-keystore.p12" -storepass changeit -file "$T/stub.crt"
  keytool -importcert -noprompt -alias content-service -file "$T/stub.crt" -storetype PKCS12 \
    -keystore "$T/stub-truststore.p12" -storepass changeit
fi
