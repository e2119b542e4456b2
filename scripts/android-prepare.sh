#!/usr/bin/env bash
# Makes the Android parts Maven cannot: unpacks each AAR's classes into the class folder,
# has aapt build R (app and library packages) and the resources apk from src/main/res and the
# AARs' res/, and writes the test_config.properties that Robolectric reads.
#   usage: android-prepare.sh <basedir> <build dir>
set -euo pipefail
base=$1
build=$2
aars=$build/aars
unpacked=$build/aar
classes=$build/classes
gen=$build/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$unpacked" "$classes" "$gen" "$build/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        touch "$dir/.done"
    fi
    # androidx appcompat, fragment and lifecycle are only loaded at run time (utilcode's toasts load
    # its AppCompatActivity subclass); on javac's class path they would turn AndroidAnnotations to androidx
    into=$classes
    case $name in androidx.appcompat.*|androidx.fragment.*|androidx.lifecycle.*) into=$build/runtime-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$into"
    done
    # androidx AARs are here for their classes only (utilcode calls them); their resources would
    # clash with the support library's
    if [[ $name != androidx.* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" \
    -J "$gen" --extra-packages "$extra" \
    -F "$build/quanxiaworld.ap_"
# the project holds its own Manifest.java
rm -f "$gen/com/syvinix/quanxiaworld/Manifest.java"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$build/quanxiaworld.ap_
PROPS
