#!/usr/bin/env bash
# Android build step for Maven (there is no Android SDK here): unpacks each AAR's classes onto the
# class path (test-only AARs onto the test class path), then makes R for the app, its extra
# packages and the libraries, and the resource apk that Robolectric loads, with Debian's aapt.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes" "$aars" "$target/generated-sources/r"

unzip_into() { # archive, destination, unzip options...
    local rc=0
    unzip -qo "$1" -d "$2" "${@:3}" 2>/dev/null || rc=$?
    # 1: warnings only; 11: nothing matched (an empty classes.jar)
    [ $rc -eq 0 ] || [ $rc -eq 1 ] || [ $rc -eq 11 ] || exit $rc
}

res_dirs=()
packages=(com.garnedor.intellinectsschool.stxaviersfort com.solravex.vtlib)
unpack() { # aar, classes destination
    local aar=$1 dest=$2 dir
    dir=$aars/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip_into "$aar" "$dir"
    [ -f "$dir/classes.jar" ] && unzip_into "$dir/classes.jar" "$dest" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip_into "$jar" "$dest" -x 'META-INF/*'
    done
    # androidx resources clash with the support library's attributes: only their classes are used
    if [[ $aar != */androidx/* ]] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
}

main_aars=$(tr ':' '\n' < "$target/aar-main.txt")
for aar in $main_aars; do
    unpack "$aar" "$target/classes"
done
for aar in $(tr ':' '\n' < "$target/aar-test.txt"); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$target/test-classes"
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$root/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The project keeps its own stxaviers/Manifest.java
rm -f "$target/generated-sources/r/com/garnedor/intellinectsschool/stxaviers/Manifest.java"
