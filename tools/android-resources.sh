#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths, res/ for aapt) and runs Debian's aapt,
# which writes R for the app and for each AAR's package, and the resource apk Robolectric reads.
set -eu
target=$1 framework=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(-S src/main/res) packages=()
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aars/unpacked/$name"
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
  classes="$target/test-classes"
  [ -f "$target/aars/main/$name.aar" ] && classes="$target/classes"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -f "$target/aars/main/$name.aar" ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -M src/main/AndroidManifest.xml \
  "${res[@]}" -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_"
