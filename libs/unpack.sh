#!/usr/bin/env bash
# Unpacks each AAR of target/aars: classes.jar (and libs/*.jar) into target/classes, res/ into
# target/aar-res/<name>, and the library packages (for aapt --extra-packages) into target/aar-packages.
set -euo pipefail
t=$1; rm -rf "$t/aar-x" "$t/aar-res"; mkdir -p "$t/classes" "$t/aar-x" "$t/aar-res"; : > "$t/aar-packages"
for aar in "$t"/aars/*.aar; do
  n=$(basename "$aar" .aar); x="$t/aar-x/$n"; unzip -q -o "$aar" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$t/classes" -x "META-INF/MANIFEST.MF" "META-INF/*.SF" "META-INF/*.RSA" "META-INF/*.DSA" 2>/dev/null || [ $? = 11 ]; fi
  done
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1 >> "$t/aar-packages"
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    cp -r "$x/res" "$t/aar-res/$n"
    # Debian's aapt is older than these libraries: <id name=".."/> and android:lStar it does not know.
    find "$t/aar-res/$n" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' -e 's/ android:lStar="[^"]*"//g' -e '/"android:lStar"/d' {} +
  fi
done
sort -u -o "$t/aar-packages" "$t/aar-packages"
