#!/usr/bin/env bash
# usage: android-prep.sh <basedir> <builddir> <framework apk/jar for aapt -I>
# 1) AAR classes.jar -> target/classes (main AARs) / target/test-classes (test-only AARs)
# 2) aapt: R.java for the app package + every AAR package, and a resources APK for Robolectric
set -euo pipefail
base=$1; build=$2; framework=$3
x=$build/aar/x; gen=$build/generated-sources/r
rm -rf "$x"; mkdir -p "$x" "$gen" "$build/native" "$build/classes" "$build/test-classes/com/android/tools" "$build/robolectric"
res_args=(); pkgs=()
for f in "$build"/aar/main/*.aar; do
  d=$x/$(basename "$f" .aar); mkdir -p "$d"
  unzip -qo "$f" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || [ $? -eq 11 ]
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$build/classes"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt1 does not know aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
done
for f in "$build"/aar/test/*.aar; do
  [ -e "$f" ] || continue
  d=$x/test-$(basename "$f" .aar); mkdir -p "$d"
  unzip -qo "$f" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d "$build/test-classes"
done
# no aapt R for a package whose R class is checked in (e.g. src/main/java/androidx/viewpager/R.java)
keep=()
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  if [ -f "$base/src/main/java/${p//.//}/R.java" ]; then echo "android-prep: skip R for $p (checked in)"; else keep+=("$p"); fi
done
extra=$(IFS=:; echo "${keep[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -A "$base/src/main/assets" "${res_args[@]}" \
  --extra-packages "$extra" -I "$framework" \
  -J "$gen" -F "$build/robolectric/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/robolectric/resources.ap_
android_custom_package=ai.jalbevan.passiosdk
PROPS
