#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs that maven-dependency-plugin
# fetched on the class path (main AARs in target/classes, test AARs in target/test-classes) and
# links their resources with Debian's aapt into target/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/gen"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-res" "$t/gen"
res=() packages=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    case "$aar" in */main/*) out="$t/classes" ;; *) out="$t/test-classes" ;; esac
    if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
        unzip -qo -p "$aar" classes.jar > "$t/aar-res/classes.jar"
        unzip -qo "$t/aar-res/classes.jar" -d "$out"
    fi
    packages+=("$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)")
    if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
        unzip -qo "$aar" 'res/*' -d "$t/aar-res/$name"
        # aapt 1 reads neither <id name="x"/> nor the API 31 attribute android:lStar.
        find "$t/aar-res/$name/res" -name '*.xml' -path '*/values*' -exec \
            sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item name="\1" type="id"\/>/g' -e '/android:lStar/d' {} +
        res+=(-S "$t/aar-res/$name/res")
    fi
done
rm -f "$t/aar-res/classes.jar"
extra=$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd:)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -m -J "$t/gen" -F "$t/resources.ap_"
# The app's own R is the hand-written src/main/java/se/dordevel/ikea/R.java.
rm -f "$t/gen/se/dordevel/ikea/R.java"
find "$t/gen" -name R.java > "$t/gen/sources.txt"
javac -nowarn -d "$t/classes" @"$t/gen/sources.txt"
