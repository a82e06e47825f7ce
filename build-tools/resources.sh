#!/bin/bash
# Explodes the AARs that Maven copied, puts their classes on the class paths, and
# compiles the app's resources with every AAR's through Debian's aapt into R
# classes and the resource package that Robolectric loads.
set -e
T=target
EX=$T/aar/exploded
rm -rf $EX; mkdir -p $EX/main $EX/test $T/classes $T/test-classes $T/generated-sources/aapt $T/robolectric src/main/assets
for kind in main test; do
  for a in $T/aar/$kind-files/*.aar; do
    [ -e "$a" ] || continue
    d=$EX/$kind/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -x "META-INF/*" -d $out || [ $? = 11 ]; fi
    done
  done
done
S=""; P=""
for d in $EX/main/*; do
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt \
  --extra-packages "${P#:}" -F $T/robolectric/resources.ap_
G=$T/generated-test-resources/com/android/tools
mkdir -p $G
cat > $G/test_config.properties <<P
android_resource_apk=$PWD/$T/robolectric/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.wellanex.onthego
P
# A key for the backend stand-in's TLS (the app calls its backend over https), certified for every
# backend host; the test JVM trusts it (javax.net.ssl.trustStore in the build file).
K=$T/stub-tls.p12
[ -f $K ] || keytool -genkeypair -keystore $K -storepass onthego -alias backend -keyalg RSA -validity 3650 \
  -dname CN=backend.example -ext "SAN=$(awk '/^127/ && $2 ~ /example$/ {print "dns:" $2}' stubs/hosts | paste -sd,)" 2>/dev/null
