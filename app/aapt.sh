#!/usr/bin/env bash
# Generates R (for com.talvivan.ovconfig, com.talvivan.ovconfigbluetooth and each AAR's package)
# and the binary resources Robolectric loads, from src/main/res and the unpacked AARs' res.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/.." && pwd)
out=$1
aars="$root/android-libs/target/aar"
mkdir -p "$out" "$here/target/test-classes/com/android/tools"
args=()
packages=com.talvivan.ovconfigbluetooth
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
  packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$out" \
  --extra-packages "$packages" -F "$here/target/resources.ap_"
cat > "$here/target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$here/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.talvivan.ovconfig
PROPS
