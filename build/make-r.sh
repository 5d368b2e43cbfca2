#!/usr/bin/env bash
# Links the app's resources with those of its AAR libraries (Debian's aapt): writes R.java for the
# app and each library package, the resource APK, and the Robolectric config that points at it.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/app/target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/android" "$target/test-config/com/android/tools"
libres=() packages=(com.torneren.android.app)
for lib in "$root"/build/android-libs/target/aar/*/; do
    [ -d "$lib/res" ] || continue
    libres+=(-S "$lib/res")
    packages+=("$(grep -o 'package="[^"]*"' "$lib/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${libres[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/android/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.elnefen.android.wptz
PROPS
