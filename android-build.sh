#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied (their
# classes into target/classes, or target/test-classes for the test-only ones), links the app's and
# the AARs' resources with aapt into R.java and an APK, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
unpack() { # unpack AAR_FILE CLASSES_DIR; leaves the unpacked folder in d
    d="$t/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$2"
}
for aar in "$t"/aar-main/*.aar; do
    unpack "$aar" "$t/classes"
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    if [ -d "$d/res" ]; then
        # aapt v1 knows no <id name="..."/>, the short form that aapt2 accepts.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
        res+=(-S "$d/res")
    fi
done
for aar in "$t"/aar-test/*.aar; do
    [ -f "$t/aar-main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.solrira.alpha
PROPS
