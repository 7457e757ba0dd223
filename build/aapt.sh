#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, copies the app's font from Debian's fonts-roboto-unhinted
# into the assets, makes R with Debian's aapt, writes Robolectric's
# test_config.properties and puts OpenCV's native library where System.loadLibrary("opencv_java3") finds it.
#   $1 = build directory, $2 = org.openpnp:opencv jar
set -euo pipefail
out="$1"; opencv_jar="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
main="$base/src/main"
classes="$out/classes"; gen="$out/generated-sources/r"
mkdir -p "$classes" "$gen" "$out/aar" "$out/test-classes/com/android/tools" "$out/native" "$out/assets/fonts"
cp /usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-Light.ttf "$out/assets/fonts/"

res_args=(); packages=()
for aar in "$out"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); dir="$out/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "app.ads:${packages[*]}")

aapt package -f -m -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" --auto-add-overlay \
  -A "$out/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$out/resources.ap_" --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=com.garmeno.beautyeditorfree
PROPS

case "$(uname -m)" in
  aarch64|arm64) arch=ARMv8 ;;
  *) arch=x86_64 ;;
esac
if [ ! -f "$out/native/libopencv_java3.so" ]; then
  unzip -q -o -j "$opencv_jar" "nu/pattern/opencv/linux/$arch/libopencv_java*.so" -d "$out/native"
  mv "$out"/native/libopencv_java*.so "$out/native/libopencv_java3.so"
fi
