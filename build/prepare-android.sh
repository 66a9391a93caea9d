#!/bin/bash
# Build step run by Maven (initialize phase): brings the AARs' classes onto the class path
# (into target/classes), links src/main/res with each AAR's res/ through Debian's aapt,
# generates the R classes and writes the resource APK and the config that Robolectric reads.
set -euo pipefail
basedir="$1"; target="$2"; aapt="${3:-aapt}"; framework="${4:-/usr/share/android-framework-res/framework-res.apk}"
aars="$target/aar-files"; out="$target/aar"; classes="$target/classes"; gen="$target/generated-sources/r"
mkdir -p "$out" "$classes" "$gen" "$target/test-config/com/android/tools"
res_args=()
for f in "$aars"/*.aar; do
  n=$(basename "$f" .aar); d="$out/$n"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -x "META-INF/*" -d "$classes" || [ $? -eq 11 ]; }
    done
    touch "$d"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
packages=com.norlebex.drive:com.renrorel.drive:com.renrorel.drive.library
packages+=:android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview
packages+=:android.support.v7.preference:android.support.v7.gridlayout:android.support.compat:android.support.coreui
packages+=:android.support.coreutils:android.support.fragment:android.support.constraint:com.wdullaer.materialdatetimepicker
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$basedir/src/main/AndroidManifest.xml" -S "$basedir/src/main/res" "${res_args[@]}" \
  -A "$basedir/src/main/assets" -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$packages"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_merged_assets=$basedir/src/main/assets
android_custom_package=com.norlebex.drive.dashboard
PROPS
