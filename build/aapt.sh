#!/bin/bash
# Puts the support library's AARs on Maven's class path and makes R and the resource package
# with Debian's aapt. Run by the pom after copy-dependencies has put the AARs in target/aar.
set -e
cd "$(dirname "$0")/.."
res=()
packages=
for aar in target/aar/*/*.aar; do
    dir=target/aar/unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        target/aar/test/*) classes=target/test-classes ;;
        *)
            classes=target/classes
            [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
            packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
            ;;
    esac
    mkdir -p "$classes"
    unzip -qo "$dir/classes.jar" -d "$classes"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "${packages#:}" -F target/allvideo.ap_
