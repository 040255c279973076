#!/bin/sh
# Runs in generate-sources, after maven-dependency-plugin copied every AAR
# dependency (transitive ones too) to target/aar/*.aar.
#  1. classes.jar and libs/*.jar of each AAR are unzipped into target/classes,
#     so they are on the compile and the test classpath.
#  2. aapt (Debian: apt-get install aapt android-framework-res) compiles the
#     resources of src/main/res and of all AARs, plus the host app's src/test/assets, into
#     target/resources.ap_, writes R.java for this package and for every AAR
#     package, compiles them into target/classes, and points Robolectric at the
#     result via target/test-classes/com/android/tools/test_config.properties.
set -eu
T="$(pwd)/target"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes"
RES="" PKGS=""
for a in "$T"/aar/*.aar; do
  [ -e "$a" ] || continue
  d="$T/aar-x/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt2-era syntax that aapt 1 rejects: <id name="x"/> -> <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    RES="$RES -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  PKGS="$PKGS${PKGS:+:}$p"
done
# The host app (the tests and the example) merges the library's manifest under its own package,
# elbebex.host: Android wants a package name with a dot, and the library's is "elbebex".
APP=elbebex.host
M="$T/AndroidManifest.xml"
sed "s/package=\"elbebex\"/package=\"$APP\"/" src/main/AndroidManifest.xml > "$M"
[ -d src/main/res ] && RES="-S src/main/res $RES"
ASSETS=""; [ -d src/test/assets ] && ASSETS="-A src/test/assets"
rm -rf "$T/aapt-gen"; mkdir -p "$T/aapt-gen" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$M" -I "$FW" $RES $ASSETS \
  -J "$T/aapt-gen" -F "$T/resources.ap_" ${PKGS:+--extra-packages "$PKGS"}
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/aapt-gen" -name '*.java')
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$M
android_custom_package=$APP
PROPS
