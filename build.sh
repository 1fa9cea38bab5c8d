#!/bin/bash
# Run by Maven in target/: puts the AARs' classes on the class paths and has aapt write R and
# the resource apk that Robolectric reads through test_config.properties.
set -e
mkdir -p classes test-classes/com/android/tools r
for a in aar/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p "aarx/$n" && (cd "aarx/$n" && jar xf "../../$a")
  d=classes; case $n in monitor-*|espresso-*) d=test-classes;; esac
  (cd $d && jar xf "../aarx/$n/classes.jar")
done
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res -S aarx/appcompat-v7-25.3.1/res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=de.milanix.ts3viewer\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$PWD/app.apk" > test-classes/com/android/tools/test_config.properties
