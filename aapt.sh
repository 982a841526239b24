#!/usr/bin/env bash
# Makes com.orange.core.R and the resources file with Debian's aapt, from src/main and the AARs that
# the pom copied to $1/aar; puts the AARs' classes on the class paths and tells Robolectric where
# the resources are.
set -euo pipefail
src=$(cd "$(dirname "$0")" && pwd)/src/main
cd "$1"
rm -rf aar/x generated-sources/r
mkdir -p aar/x generated-sources/r classes test-classes/com/android/tools
res=()
for aar in aar/main/*.aar; do
    x=aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$x"
    [ ! -f "$x/classes.jar" ] || unzip -qo "$x/classes.jar" -d classes -x 'META-INF/*'
    [ ! -d "$x/res" ] || res+=(-S "$x/res")
done
for aar in aar/test/*.aar; do
    unzip -p "$aar" classes.jar > aar/x/test.jar
    unzip -qo aar/x/test.jar -d test-classes -x 'META-INF/*'
done
# This aapt reads ids only in the <item type="id"> form.
find aar/x -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
aapt package -f -m --auto-add-overlay \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate \
    -M "$src/AndroidManifest.xml" -S "$src/res" "${res[@]}" -A "$src/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_custom_package=com.orange.core
PROPS
