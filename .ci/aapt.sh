#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aar(-test), puts their classes on the class paths,
# and runs aapt to make R and the resource table that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x"
res=() pkgs=com.sydedex.sdk
for dir in aar aar-test; do
    [ -d "$t/$dir" ] || continue
    for aar in "$t/$dir"/*.aar; do
        x="$t/aar-x/$(basename "$aar" .aar)"
        rm -rf "$x" && mkdir -p "$x" && unzip -qo "$aar" -d "$x"
        out=$t/classes
        [ "$dir" = aar-test ] && out=$t/test-classes
        [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]
        [ "$dir" = aar ] || continue
        [ -d "$x/res" ] && res+=(-S "$x/res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
    done
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.telsalia.task
PROPS
