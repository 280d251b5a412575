#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven resolved (it puts none on a class path) and links the app's
# resources with theirs through aapt, so that R and the resource package exist for the build and
# for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
rm -rf "$out/aar-res" && mkdir -p "$out/aar-res"

main=$(tr ':' '\n' < "$out/aars-main.txt")
all=$(tr ':' '\n' < "$out/aars-test.txt")
packages=()
for aar in $all; do
  name=$(basename "$aar" .aar)
  if grep -qxF "$aar" <<< "$main"; then dest="$out/classes"; else dest="$out/test-classes"; fi
  tmp=$(mktemp -d)
  unzip -q -o "$aar" -d "$tmp"
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$dest"
  for jar in "$tmp"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"; done
  if [ "$dest" = "$out/classes" ] && [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    mv "$tmp/res" "$out/aar-res/$name"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n 1)
    # A package whose R the sources already hold gets none generated.
    [ -f "src/main/java/${package//.//}/R.java" ] || packages+=("$package")
  fi
  rm -rf "$tmp"
done

# aapt v1 reads neither <id name=".."/>, nor format on android: attrs in a styleable, nor @id/
# references to ids that are not declared yet.
find "$out/aar-res" -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
find "$out/aar-res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

res=(-S src/main/res)
for dir in "$out"/aar-res/*; do res+=(-S "$dir"); done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$extra" -F "$out/app.ap_"
