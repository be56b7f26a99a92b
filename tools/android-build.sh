#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts each AAR's classes on the class path, links the
# app's resources with the AARs' resources through Debian's aapt v1 (R.java and target/app.ap_),
# and writes the files Robolectric reads to find the app and android-all.
# Usage: android-build.sh <basedir> <local maven repository> <android-all version>
set -euo pipefail
base=$1; repo=$2; allver=$3
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-res" "$t/generated-sources/r" "$t/compat"

unpack() { # aar, classes dir
  local aar=$1 out=$2 name tmp
  name=$(basename "$aar" .aar); tmp=$t/aar-x/$name
  rm -rf "$tmp"; mkdir -p "$tmp"; unzip -qo "$aar" -d "$tmp"
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    rm -rf "$t/aar-res/$name"; cp -r "$tmp/res" "$t/aar-res/$name"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 >> "$t/aar-packages.txt"
  fi
}
: > "$t/aar-packages.txt"
for a in "$t"/aar/main/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aar/all/*.aar; do
  [ -f "$t/aar/main/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
done

# aapt v1 refuses three forms found in the AARs' values: fix them in the copies.
find "$t/aar-res" -path '*/values*/*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
  -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g'

# Attributes newer than API 29 that the AARs use: a tiny "android" package with their real ids.
compat=$base/tools/android-compat
aapt package -f -x -M "$compat/AndroidManifest.xml" -S "$compat/res" -F "$t/compat/android-compat.apk"

resdirs=(-S "$base/src/main/res")
for d in "$t"/aar-res/*; do resdirs+=(-S "$d"); done
pkgs=$(sort -u "$t/aar-packages.txt" | grep -v '^com.welrara' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" -A "$base/src/main/assets" \
  -I "$fw" -I "$t/compat/android-compat.apk" --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/app.ap_" 2> >(grep -v 'ResourceType W' >&2)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/app.ap_
android_custom_package=com.welrara.teacheronething
PROPS
printf 'org.robolectric\\:android-all\\:%s=%s\n' "$allver" \
  "$repo/org/robolectric/android-all/$allver/android-all-$allver.jar" > "$t/test-classes/robolectric-deps.properties"
