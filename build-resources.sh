#!/usr/bin/env bash
# Build step, run by Maven in generate-sources once the AARs are copied to target/aar (pom.xml):
# it unpacks them, puts their classes on the class path (target/classes), and links the app's
# resources with theirs through Debian's aapt into R.java and target/resources.ap_, the resources
# apk that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aars generated-sources/r
mkdir -p aars classes generated-sources/r
res=()
packages=()
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
# This aapt (Android 10) rejects the <id name="x"/> shorthand in values XML.
find aars -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets --extra-packages "$extra" -J generated-sources/r -F resources.ap_
