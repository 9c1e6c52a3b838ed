#!/usr/bin/env bash
# Build step (generate-sources): puts each AAR's classes into target/classes, then has Debian's aapt
# make R.java for the app and its libraries and the resource package that Robolectric loads.
# $1: the framework-res.apk to compile against.
set -e
res=(-S src/main/res)
packages=()
rm -rf target/aar
mkdir -p target/aar target/classes target/generated-sources/r target/android
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$1" \
    -J target/generated-sources/r -F target/android/resources.ap_ --extra-packages "$extra"
