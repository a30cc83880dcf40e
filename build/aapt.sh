#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt (API 29 framework): R classes for the app and for
# each AAR library, the resource package Robolectric loads, and the AARs' classes onto the class path.
# OUT (default target) names where the outputs go.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=${OUT:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT/classes" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
mkdir -p target/aars
res=(); pkgs=()
for a in $(tr ':' '\n' < target/classpath.txt | grep '\.aar$'); do
  d=target/aars/$(basename "$a" .aar)/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
done
for d in target/aars/*/; do
  if [ ! -f "$d/.fixed" ]; then
    # this aapt wants <item type="id"/> where some AARs write <id/>
    [ -f "$d"res/values/values.xml ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$d"res/values/values.xml
    touch "$d/.fixed"
  fi
  if [ "$OUT" = target ] && [ ! -f target/classes/.aars ]; then
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d target/classes -x 'META-INF/*'
    done
  fi
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    res+=(-S "$d"res)
    pkgs+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  fi
done
[ "$OUT" = target ] && touch target/classes/.aars
extra=$(IFS=:; echo "${pkgs[*]}")
# the app's assets with the AARs' (QMUI's web bridge script among them)
rm -rf "$OUT/assets" && mkdir -p "$OUT/assets"
for a in target/aars/*/assets src/main/assets; do [ -d "$a" ] && cp -r "$a"/. "$OUT/assets"/; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$OUT/assets" -I "$FW" -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" --extra-packages "$extra"
here=$(pwd)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$OUT/resources.ap_
android_merged_assets=$here/$OUT/assets
android_custom_package=com.lorrono.tata
P
