#!/bin/bash
# Unpacks the AAR libraries (classes into target/classes, resources beside them), generates R.java for the app
# and its libraries, and the resource APK that Robolectric loads.
set -e
T=target; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
args=(); pk=(com.belrefen.common com.belrefen.course com.belrefen.media com.belrefen.tiku com.belrefen.zhibo)
for f in $(tr ':' ' ' < $T/aar.txt); do
  d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixberix.tiku.funds
P
