#!/usr/bin/env bash
# Run by the pom before compiling. Maven puts no AAR on a class path, so this unpacks the AARs that
# dependency:copy-dependencies left in target/aar: their classes.jar onto the class path (test-only
# ones onto the test class path), and their res/ linked with the app's by one aapt call, which
# writes every package's R into target/generated-sources/r and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar/unpacked" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aar/main/*.aar; do
  d="$t/aar/unpacked/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
for a in "$t"/aar/test/*.aar; do
  if [ ! -f "$t/aar/main/$(basename "$a")" ]; then
    unzip -p "$a" classes.jar > "$t/aar/unpacked/test.jar"
    unzip -qo "$t/aar/unpacked/test.jar" -d "$t/test-classes"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
