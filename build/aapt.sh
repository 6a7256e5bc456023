#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (their classes into target/classes, those of the
# test-only androidx.test AARs into target/test-classes), then makes R.java (com.alterex.eagle.R, com.pelnodor.R
# and the R of each AAR) and the resource package that Robolectric loads (target/resources.ap_) with Debian's
# aapt, from the manifest, src/main/res, src/main/assets and the res/ of every AAR.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes
res=(-S src/main/res)
pkgs=com.pelnodor
for aar in target/aar-files/*.aar; do
  d=target/aars/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  case $(basename "$aar") in androidx.test*) classes=target/test-classes ;; *) classes=target/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
args=(-M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay)
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m -J "$out" --extra-packages "$pkgs" -F target/resources.ap_ "${args[@]}"
