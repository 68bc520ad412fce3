#!/usr/bin/env bash
# generate-sources step: unpacks the AARs that Maven copied to target/aar, puts their classes on the
# class path (target/classes) and runs Debian's aapt to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "target/aar/$name"; mkdir -p "target/aar/$name"
  unzip -q -o "$aar" -d "target/aar/$name"
  [ -f "target/aar/$name/classes.jar" ] && unzip -q -o "target/aar/$name/classes.jar" -d target/classes
  [ -d "target/aar/$name/res" ] && res+=(-S "target/aar/$name/res")
  # core 1.9 (ContextCompat.registerReceiver) declares android:lStar (API 31), which this aapt's framework lacks.
  if [ "$name" = core ]; then sed -i '/name="android:lStar"/d' "target/aar/core/res/values/values.xml"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages androidx.constraintlayout.widget:androidx.recyclerview:androidx.fragment:androidx.core:androidx.swiperefreshlayout:com.google.zxing.client.android:com.google.android.flexbox:androidx.activity:com.facebook.drawee:com.youth.banner
