#!/usr/bin/env bash
# Resources: Debian's aapt makes R (the app's and each library's) and the resource table that
# Robolectric reads (test_config.properties), from src/main/res and the libraries' res/.
set -euo pipefail
raiz=$1; t=$2; libs="$raiz/libs/target"
mkdir -p "$t/aapt" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
args=(); for r in "$libs"/aar-res/*; do args+=(-S "$r"); done
[ -d "$raiz/src/main/res" ] && args=(-S "$raiz/src/main/res" "${args[@]}")
bash "$raiz/app/modelos.sh" "$t"
assets=(); for a in "$raiz/src/main/assets" "$t/assets"; do [ -d "$a" ] && assets+=(-A "$a"); done
# This aapt's framework (Android 10) lacks the "microphone" service type: it reads a copy without it.
sed 's/ android:foregroundServiceType="microphone"//' "$raiz/src/main/AndroidManifest.xml" > "$t/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --non-constant-id -M "$t/aapt/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(paste -sd: "$libs/aar-packages")" -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$raiz/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.welrevio.enfermeira
P
