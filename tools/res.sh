#!/bin/sh
# Compiles the app's and its AARs' resources with aapt into target/resources.ap_ and R classes,
# and puts each AAR's classes on the class path.
set -e
cd "$(dirname "$0")/.."
T=target
S="" P="com.dalralia.resources:com.layout.res:com.x0wp0xk.yt7esb4:com.dalralia.app:com.room.app:com.conference.app:com.videomeet.app"
mkdir -p $T/classes
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir $d; (cd $d && unzip -qo ../$(basename $a))
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar)
  if [ -d $d/res ]; then sh tools/norm.sh $d/res; S="$S -S $d/res"; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S \
  --extra-packages ${P#:} -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dalralia.client
P
