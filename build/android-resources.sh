#!/usr/bin/env bash
# Makes the Android parts that Maven cannot: unpacks the AAR dependencies (their classes.jar onto the class
# path), packages src/main/res with the AARs' resources through Debian's aapt (v1), generates R for each package
# that reads it, and tells Robolectric where the resource APK is.
#   $1 = target directory, $2 = framework-res.apk to link against
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/.."

unpacked=$target/aar
res_fixed=$target/aar-res
ids=$target/aar-ids/values
gen=$target/generated-sources/r
rm -rf "$res_fixed" "$target/aar-ids" "$gen"
mkdir -p "$unpacked" "$res_fixed" "$ids" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

packages=()
res_args=()
declare -A id_names=()
for aar in "$target"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    # main-scope AARs go with the main classes, test-only ones (androidx.test:monitor) with the test classes
    if [ -f "$target/aars/main/$name.aar" ]; then classes=$target/classes; else classes=$target/test-classes; fi
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$classes" && rm -f "$classes/module-info.class"; }
    [ -f "$target/aars/main/$name.aar" ] || continue

    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        cp -r "$dir/res" "$res_fixed/$name"
        # aapt v1 fixes: <id name="x"/> is <item type="id" name="x"/>, and no format= on android: attrs
        find "$res_fixed/$name" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g'
        res_args+=(-S "$res_fixed/$name")
    fi
    if [ -f "$dir/R.txt" ]; then
        while read -r _ type field _; do
            [ "$type" = id ] && id_names[$field]=1
        done < "$dir/R.txt"
    fi
done

{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    for id in "${!id_names[@]}"; do echo "    <item type=\"id\" name=\"$id\"/>"; done
    echo '</resources>'
} > "$ids/ids.xml"

extra=com.galratix.games.android.sdk.store.internal:com.galratix.android.lib.auth
for p in "${packages[@]}"; do extra=$extra:$p; done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -S "$target/aar-ids" \
    -I "$framework" \
    -J "$gen" --extra-packages "$extra" \
    -F "$target/resources.apk"

echo "android_resource_apk=$(cd "$target" && pwd)/resources.apk" \
    > "$target/test-classes/com/android/tools/test_config.properties"
