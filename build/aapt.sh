#!/usr/bin/env bash
# Makes R for the app and for every AAR it uses, and the resources apk Robolectric reads.
# Usage: build/aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1 framework=$2
packages=app:app.comics
res_args=(-S src/main/res)
for dir in "$target"/aar/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  packages="$packages:$pkg"
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done
mkdir -p "$target/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay --custom-package com.elnovel --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
