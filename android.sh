#!/usr/bin/env bash
# Copies the AARs' classes into target/classes and runs Debian's aapt: R for the app and the library
# packages, the resource apk and Robolectric's test_config.properties. Run by Maven with the target dir.
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd); T=${1:-$BASE/target}; AARS=$T/aars; GEN=$T/generated-sources/r
CFG=$T/generated-test-resources/com/android/tools; MANIFEST=$BASE/src/main/AndroidManifest.xml
rm -rf "$GEN"; mkdir -p "$GEN" "$CFG" "$AARS" "$T/classes"
for f in "$T"/aar-files/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android:isFeatureSplit"/>#g' {} +
    touch "$d/.done"
  fi
done
rm -rf "$T/classes/module-info.class" "$T/classes/META-INF/versions" "$T/classes/META-INF/MANIFEST.MF"
appPkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
res=(-S "$BASE/src/main/res"); pkgs=()            # first -S wins; the libraries are overlays
for d in "$AARS"/*/; do
  # the old support library's resources clash with AndroidX's; its classes get R from the merged table
  case $(basename "$d") in com.android.support.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res");; esac
  if [ -s "$d/R.txt" ]; then p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$appPkg" ] && pkgs+=("$p"); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" "${res[@]}" \
  -A "$BASE/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" -F "$T/app.ap_"
find "$GEN" -name R.java -exec sed -i 's/_android_isFeatureSplit\b/_android_lStar/g' {} +
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$T/app.ap_" "$MANIFEST" "$appPkg" > "$CFG/test_config.properties"
