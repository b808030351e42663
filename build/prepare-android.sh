#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes onto the class path,
# patches their resources for Debian's aapt, and makes R from src/main/res plus the AARs' res.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
stamp_src=$( (ls "$T/aars"; find src/main/res src/main/assets src/main/AndroidManifest.xml build/prepare-android.sh -printf '%p %T@\n' 2>/dev/null || true) | sort | md5sum | cut -d' ' -f1)
if [ -f "$T/android.stamp" ] && [ "$(cat "$T/android.stamp")" = "$stamp_src" ] && [ -f "$T/resources.ap_" ]; then
  exit 0
fi
rm -rf "$T/aars-exploded" "$T/generated-sources/r"
mkdir -p "$T/aars-exploded" "$T/classes" "$T/generated-sources/r"
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars-exploded/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$T/classes"; fi
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
APP=beautyroom.beauty.body.photoeditor
RJ="$T/generated-sources/r/${APP//.//}/R.java"
sed -i -E 's/public static final class/public static class/; s/^(\s*)public final class R/\1public class R/' "$RJ"
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$RJ"
classes=$(grep -o 'public static class [a-zA-Z_]*' "$RJ" | awk '{print $4}')
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = "$APP" ] && continue
  out="$T/generated-sources/r/${pkg//.//}"
  mkdir -p "$out"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $classes; do echo "  public static final class $c extends $APP.R.$c {}"; done
    echo "}"
  } > "$out/R.java"
done
echo "$stamp_src" > "$T/android.stamp"
