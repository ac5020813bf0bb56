#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars and target/test-aars (their classes go to
# the class folders, since Maven puts no AAR on a class path) and links the app's resources with
# theirs through aapt: target/resources.ap_ for Robolectric and the libraries' R classes.
set -euo pipefail
target="$1"
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aar-unpacked"
generated="$target/generated-sources/aapt"
rm -rf "$unpacked" "$generated"
mkdir -p "$unpacked" "$generated" "$target/classes" "$target/test-classes"

unpack_classes() { # aar folder, class folder
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$jar" ]; then
      unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$2"
    fi
  done
}

resource_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir="$unpacked/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  unpack_classes "$dir" "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 10 reads neither the short <id name="x"/> nor the API 31 attribute android:lStar.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    resource_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$target"/test-aars/*.aar; do
  if [ -f "$aar" ]; then
    dir="$unpacked/test-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    unpack_classes "$dir" "$target/test-classes"
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resource_args[@]}" \
  -I "$framework" -J "$generated" -F "$target/resources.ap_" --extra-packages "$extra"

# The app's own R class is the one in src/main/java.
rm -f "$generated/app/bellatra/R.java"
# core's code reads the lStar index that was dropped above; it is the same as its lStar entry.
core_r="$generated/androidx/core/R.java"
if [ -f "$core_r" ] && ! grep -q 'ColorStateListItem_android_lStar' "$core_r"; then
  value=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9]*\);.*/\1/p' "$core_r" | head -n 1)
  sed -i "0,/public static final int ColorStateListItem_lStar/s//public static final int ColorStateListItem_android_lStar = $value;\n        &/" "$core_r"
fi
