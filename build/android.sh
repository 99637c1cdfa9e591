#!/bin/bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class paths and
# makes the R classes of the app and of every library with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=com.mintgames.coloring.magic.paint.art.puzzlegame
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar

# The catalog the app ships with: the seven JSON files of src/main/catalog zipped into
# assets/shipped/pic.zip, which SplashActivity falls back to.
mkdir -p src/main/assets/shipped
"${JAVA_HOME:+$JAVA_HOME/bin/}jar" cfM src/main/assets/shipped/pic.zip -C src/main/catalog .

unpack() { # aar, class folder
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x "META-INF/*" -d "$2" >/dev/null 2>&1
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x "META-INF/*" -d "$2" >/dev/null 2>&1; done
  fi
  return 0
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-classes; done

RES=(); PKGS=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS+=("$p")
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/app.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP
P
