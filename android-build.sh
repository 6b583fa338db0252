#!/bin/bash
# The Android build step that Maven lacks: unpacks the AARs that the dependency plugin copied
# (target/aar: the app's, target/aar-test: all, test-only ones included), puts their classes on
# the class path, and has Debian's aapt make R and the resource apk that Robolectric reads.
# Usage: android-build.sh <framework-res.apk>
set -e
cd target
for aar in aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    classes=test-classes
    [ -e "aar/$name.aar" ] && classes=classes
    rm -rf "lib/$name" && mkdir -p "lib/$name" "$classes"
    (cd "lib/$name" && jar xf "../../$aar")
    for jar in "lib/$name/classes.jar" "lib/$name"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "../$jar")
    done
    if [ "$classes" = classes ]; then
        [ -d "lib/$name/res" ] && res+=(-S "lib/$name/res")
        [ -s "lib/$name/R.txt" ] && packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "lib/$name/AndroidManifest.xml"))
    fi
done
# aapt v1 fix-ups: <id name=".."/> as <item type="id">, no format on android: attrs in
# styleables, and every @+id declared up front, since the libraries' layouts use ids first.
sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr \(name="android:[^"]*"\) format="[^"]*"/<attr \1/g' \
    -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' lib/*/res/values*/*.xml
mkdir -p ids/values
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' lib/*/res ../src/main/res | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'
    echo '</resources>'
} > ids/values/ids.xml
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$1" \
    -S ../src/main/res "${res[@]}" -S ids -J generated-sources/r \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F resources.apk
