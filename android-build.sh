#!/usr/bin/env bash
# Maven runs this at generate-sources, after dependency:copy-dependencies has put the AARs in
# target/aar (the app's) and target/test-aar (the tests'): it puts their classes into
# target/classes and target/test-classes, makes R with Debian's aapt from src/main/res and the
# AARs' res, writes Robolectric's test config, and makes the key store of the rates stand-in
# (stubs/rates/RatesServer.java), which the tests also trust.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() packages=()
for aar in "$t"/test-aar/*.aar; do
  unzip -p "$aar" classes.jar > "$t/test.jar" && unzip -qo "$t/test.jar" -d "$t/test-classes"
done
for aar in "$t"/aar/*.aar; do
  d=$t/unpacked/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] || continue
  # Debian's aapt (aapt1) reads these AARs' res once three newer forms are written the old way.
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.cardview and androidx.recyclerview keep their R classes in src/main/java.
  if [ -s "$d/R.txt" ] && [ "$package" != androidx.cardview ] && [ "$package" != androidx.recyclerview ]; then
    packages+=("$package")
  fi
done
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F "$t/app.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/app.ap_
android_custom_package=fr.evnodor.vatcalculator
PROPERTIES
[ -f "$t/rates.p12" ] || keytool -genkeypair -alias rates -keyalg RSA -validity 3650 -dname CN=vatcalculator.example \
  -ext san=dns:vatcalculator.example -storetype PKCS12 -keystore "$t/rates.p12" -storepass changeit
