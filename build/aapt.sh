#!/usr/bin/env bash
# Unpacks the aars that Maven copied (target/aars, target/test-aars), puts their classes on the class path
# and has Debian's aapt make R.java for the app and each aar, and the resources apk that Robolectric reads.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-aar-classes $T/generated-sources/r $T/exploded
res=(); pkgs=()
for kind in aars test-aars; do
  [ -d $T/$kind ] || continue
  dest=$T/classes; [ $kind = test-aars ] && dest=$T/test-aar-classes
  for aar in $T/$kind/*.aar; do
    name=$(basename "$aar" .aar); dir=$T/exploded/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    fi
    if [ $kind = aars ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$extra"
