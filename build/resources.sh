#!/usr/bin/env bash
# Build step (called by Maven in generate-sources): unzips the AARs' classes onto the class path,
# then has aapt build the resource table from src/main/res with every id pinned to its value in
# the first commit's R.java, and writes the R classes of the other packages.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      case "$name" in
        test-monitor*) unzip -qo "$dir/classes.jar" -d $T/test-classes -x 'META-INF/*' ;;
        *) unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' ;;
      esac
    fi
  fi
done
rm -rf $T/res && cp -r src/main/res $T/res
python3 build/public_ids.py src/main/java/com/zenlanor/meinvshow/R.java $T/res $T/aar/drawee/res
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S $T/res -S $T/aar/drawee/res "${assets[@]}" \
  --extra-packages com.zenlanor.platformsdk:com.facebook.drawee \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# The first commit's R.java stays the compiled R of the app.
rm -f $T/generated-sources/r/com/zenlanor/meinvshow/R.java
