#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): Maven puts no AAR on a class path, so this unpacks each AAR
# that maven-dependency-plugin copied to target/aar, puts its jars' classes on the class path
# (androidx.test's on the test one) and compiles the app's resources with the AARs' into R and
# target/resources.ap_, which Robolectric loads (src/test/resources/com/android/tools).
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=()
pkgs=()
for aar in $(find $t/aar -name '*.aar' | sort); do
  dir=$t/aar-unpacked/${aar#$t/aar/}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  out=$t/classes
  case $aar in */androidx/test/*) out=$t/test-classes ;; esac
  mkdir -p $out
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
