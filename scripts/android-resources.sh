#!/usr/bin/env bash
# Build step (Maven, generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes on the class path (target/classes), and links the app's resources with every
# AAR's resources through aapt, which writes the R classes and the resource table Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/generated-sources/r" "$t/android" "$t/test-classes/com/android/tools"
res_args=() packages=(com.neon.scribble.animations)
for aar in "$t"/aars/*.aar; do
  dir="$t/aar-unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*'
    [ -f "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$t/classes" 2>/dev/null || true; }
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
assets=src/main/assets
[ -d "$assets" ] || { assets="$t/android/assets"; mkdir -p "$assets"; }
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/android/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$assets
android_resource_apk=$PWD/$t/android/resources.ap_
android_custom_package=com.example.scrabal_app
PROPS
