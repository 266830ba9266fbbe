#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and compiles the app's resources together with theirs (aapt v1):
# R sources for the app and each library package, and the resource apk that Robolectric reads.
set -euo pipefail
B=$1; FR=$2; top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
res=(); pkgs=()
for a in "$B"/aar-files/*.aar; do
  d="$B/aars/$(basename "$a" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
done
for d in "$B"/aars/*/; do
  d=${d%/}; out="$B/classes"
  case "$(basename "$d")" in monitor|espresso-idling-resource) out="$B/test-classes" ;; esac
  if [ ! -e "$d/.unpacked" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    touch "$d/.unpacked"
  fi
  [ "$out" = "$B/classes" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$B/generated-sources/r"; mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I "$FR" -J "$B/generated-sources/r" --extra-packages "$extra" -F "$B/resources.apk"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$B/resources.apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=meteor.test.and.grade.internet.connection.speed
P
