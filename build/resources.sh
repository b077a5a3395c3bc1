#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AndroidX/Volley AARs, puts their classes
# on the class path, and runs Debian's aapt to make the R classes and the resource table Robolectric loads.
set -euo pipefail
base=$1; target=$2; manifest=${3:-$1/src/main/AndroidManifest.xml}
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars; unpacked=$target/aar; gen=$target/generated-sources/r
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
resdirs=(); packages=com.tortaren.sdk
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # aapt 1 does not read <id name="x"/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  case "$name" in monitor-*|espresso-*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    packages=$packages:$pkg
  fi
done
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" \
  "${resdirs[@]}" -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.adsdk.sdk
PROPS
