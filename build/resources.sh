#!/usr/bin/env bash
# Makes what an Android build would: the AARs' classes on the class path, R for the app and each
# library package, the compiled resource table (Debian's aapt), and Robolectric's test_config.
set -eu
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
aars=$out/aars
mkdir -p "$aars" "$out/classes" "$out/generated-sources/r" "$out/test-config/com/android/tools"

res=(-S "$base/src/main/res")
packages=()
for file in "$out"/aar-files/*.aar; do
  dir=$aars/$(basename "$file" .aar)
  sum=$(md5sum < "$file")
  [ "$(cat "$dir/.md5" 2>/dev/null)" = "$sum" ] || { rm -rf "$dir"; unzip -qo "$file" -d "$dir"; echo "$sum" > "$dir/.md5"; }
done
for aar in "$aars"/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] || continue
    stamp="$out/classes/.$(basename "$aar")-$(basename "$jar").unpacked"
    sum=$(md5sum < "$jar")
    [ "$(cat "$stamp" 2>/dev/null)" = "$sum" ] || { { unzip -qo "$jar" -x "META-INF/*" -d "$out/classes" 2>/dev/null || [ $? = 11 ]; }; echo "$sum" > "$stamp"; }
  done
  if [ -d "$aar"res ] && [ -f "$aar"AndroidManifest.xml ]; then
    res+=(-S "$aar"res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

packages+=(com.ironsource.mobilcore)   # the discovery screens use their own R
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=net.obrarix
PROPS
