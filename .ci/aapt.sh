#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs' classes, builds R and the
# resource apk with Debian's aapt, and tells Robolectric where the app's resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"
unzip -qo "$T/aar/support-compat.aar" classes.jar -d "$T/aar/support-compat"
unzip -qo "$T/aar/support-compat/classes.jar" -d "$T/classes" -x 'META-INF/*'
unzip -qo "$T/aar/monitor.aar" classes.jar -d "$T/aar/monitor"
MANIFEST=src/main/AndroidManifest.xml
aapt package -f -m -J "$T/generated-sources/aapt" -M "$MANIFEST" -S src/main/res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/$MANIFEST
android_merged_assets=$PWD/src/main/assets
android_custom_package=jp.co.zenrerix.hunter
PROPS
