#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the support library AARs that copy-dependencies put in
# target/aar (and Robolectric's test AARs in target/aar-test), puts their classes into
# target/classes (target/test-classes), and compiles the app's resources together with theirs
# with aapt, which writes R for the app and for each AAR package and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
target=target
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1: folder of AARs, $2: where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    echo "$dir"
  done
}

unpack "$target/aar-test" "$target/test-classes" > /dev/null
res_args=(-S src/main/res)
packages=()
while read -r dir; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done < <(unpack "$target/aar" "$target/classes")

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
