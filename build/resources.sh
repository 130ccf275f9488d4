#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R for the app and every AAR package.
# $1: the build folder; $2: framework-res.apk. Called by the pom in generate-sources.
set -euo pipefail
target=$1; framework=$2; base=$(cd "$(dirname "$0")/.." && pwd)
res=$target/res-build; rm -rf "$res"; mkdir -p "$res/flat" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
packages=()
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar); dir=$res/aars/$name
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  out=$target/test-classes
  [ -f "$target/aars/main/$name.aar" ] && out=$target/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # framework-res.apk is API 29 and lacks android:lStar.
    grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/android:lStar/d' || true
    aapt2 compile --dir "$dir/res" -o "$res/flat/$name.zip"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$res/flat/app.zip"
links=()
for z in "$res"/flat/*.zip; do [ "$z" = "$res/flat/app.zip" ] || links+=(-R "$z"); done
extra=$(IFS=:; echo "${packages[*]:-}")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  ${extra:+--extra-packages "$extra"} "${links[@]}" -R "$res/flat/app.zip" \
  --java "$target/generated-sources/r" -o "$target/resources.ap_"
