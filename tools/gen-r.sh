#!/bin/bash
# Generate R.java for the app package + extra app packages + every unpacked AAR package,
# build the binary resource apk for Robolectric and write test_config.properties.
# usage: tools/gen-r.sh <basedir> <app.package> <extra.packages colon-separated> <framework-res.apk>
set -euo pipefail
BASE=$1; APP_PKG=$2; EXTRA=$3; FRAMEWORK=$4
T=$BASE/target
AARS=$T/aars
GEN=$T/generated-sources/r
mkdir -p "$GEN" "$T/test-classes/com/android/tools"
# unzip each target/aar-files/X.aar to target/aars/X/ (once)
for a in "$T"/aar-files/*.aar; do
  d=$AARS/$(basename "$a" .aar)
  if [ ! -f "$d/.unpacked" ] || [ "$a" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$a") && touch "$d/.unpacked"
  fi
done
python3 "$(dirname "$0")/fix-aar-res.py" "$AARS"/*/
RES_ARGS=()
PKGS=()
[ -n "$EXTRA" ] && PKGS+=("$EXTRA")
for d in "$AARS"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
APP_RES=()
[ -d "$BASE/src/main/res" ] && APP_RES=(-S "$BASE/src/main/res")
ASSETS=$BASE/src/main/assets
[ -d "$ASSETS" ] || { ASSETS=$T/empty-assets; mkdir -p "$ASSETS"; }
EXTRA_ALL=$(IFS=:; echo "${PKGS[*]}")
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${APP_RES[@]}" "${RES_ARGS[@]}" \
  -A "$ASSETS" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --custom-package "$APP_PKG" \
  --extra-packages "$EXTRA_ALL" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$ASSETS
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOP
echo "gen-r: $(find "$GEN" -name R.java | wc -l) R.java files, ${#RES_ARGS[@]} -S args"
# androidx.core reads ColorStateListItem_android_lStar on SDK 31+, an attribute the API 29 framework lacks
# (so aapt drops it): give it the index of the library's own lStar attribute.
for f in $(grep -l "ColorStateListItem_lStar" $(find "$GEN" -name R.java)); do
  grep -q "ColorStateListItem_android_lStar" "$f" && continue
  sed -i -E 's/^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/' "$f"
done
