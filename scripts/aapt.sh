#!/bin/bash
# Run by Maven (exec-maven-plugin) in generate-sources. Unpacks the AARs listed by dependency:build-classpath
# (ANDROID_DIR/main-aars.txt and test-aars.txt) and links src/main/res with every AAR's res/ using Debian's aapt
# against the API 29 framework, writing R.java for the app, com.scanlibrary and each library package, and
# ANDROID_DIR/resources.ap_ (read by Robolectric). Does nothing when neither the AARs nor the resources changed.
# Usage: scripts/aapt.sh ANDROID_DIR R_SOURCE_DIR
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
gen=$2
framework=/usr/share/android-framework-res/framework-res.apk

# Unpack each listed AAR into $out/<list>/<file name>, only when the list changed.
unpack() {
    local list=$out/$1.txt dir=$out/$1
    touch "$list"
    if [ -d "$dir" ] && cmp -s "$list" "$dir.done"; then return; fi
    rm -rf "$dir" && mkdir -p "$dir"
    tr ':' '\n' < "$list" | while read -r aar; do
        [ -n "$aar" ] && unzip -q -o "$aar" -d "$dir/$(basename "$aar" .aar)"
    done
    cp "$list" "$dir.done"
}
unpack main-aars
unpack test-aars

ap=$out/resources.ap_
if [ -f "$ap" ] && [ -d "$gen" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$out/main-aars.done" -newer "$ap" -print -quit)" ]; then
    echo "aapt: resources unchanged"
    exit 0
fi

# App resources first, then the AARs in Maven's order; every package with resources gets its own R.
res=(-S src/main/res)
packages=com.scanlibrary
for aar in $(tr ':' ' ' < "$out/main-aars.txt"); do
    d=$out/main-aars/$(basename "$aar" .aar)
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || [ -s "$d/R.txt" ]; then
        [ -d "$d/res" ] && res+=(-S "$d/res")
        packages+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    fi
done

rm -rf "$gen" && mkdir -p "$gen"
echo "aapt: linking resources of com.drarovia.gallery:$packages"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    --extra-packages "$packages" -J "$gen" --output-text-symbols "$out" -F "$ap"
