#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs that the copy-dependencies
# executions left in target/aar (their classes join the app's classes, as in an APK) and target/aar-test,
# runs Debian's aapt over the manifest, src/main/res, the AARs' res/ and src/main/assets to make R.java
# and the resource package, and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
resdirs=() packages=()
for dir in aar aar-test; do
    for aar in "$target/$dir"/*.aar; do
        [ -e "$aar" ] || continue
        out=${aar%.aar}
        rm -rf "$out" && mkdir -p "$out" && unzip -qo "$aar" -d "$out"
        [ "$dir" = aar ] || continue
        [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$target/classes" -x 'META-INF/*'
        if [ -d "$out/res" ]; then
            resdirs+=(-S "$out/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.online.android.carshow
PROPS
