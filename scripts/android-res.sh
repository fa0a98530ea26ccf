#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, makes R with aapt and writes Robolectric's config.
set -euo pipefail
shopt -s nullglob
T=$PWD/target M=$PWD/src/main/AndroidManifest.xml
rm -rf "$T/aars" "$T/r"
mkdir -p "$T/aars" "$T/classes" "$T/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=
for f in "$T"/aar-files/*/*.aar; do
  d=$T/aars/$(basename "$f" .aar) c=$T/classes
  [[ $f == */test/* ]] && c=$T/test-classes
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$c"; done
  [[ $f == */test/* || ! -d $d/res ]] && continue
  res+=(-S "$d/res")
  for v in "$d"/res/values*/*.xml; do sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' "$v"; done
  pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$M" -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "${pkgs#:}" -J "$T/r" -F "$T/app.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=radio.i7Gospel\n' "$M" "$T/app.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"
