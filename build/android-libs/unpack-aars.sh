#!/usr/bin/env bash
# Unzips each AAR of target/aar-files: classes.jar and libs/*.jar into target/classes, res/ and
# AndroidManifest.xml into target/aar/<name>/ for aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes aar
for f in aar-files/*.aar; do
    name=$(basename "$f" .aar)
    [ -d "aar/$name" ] && continue
    mkdir -p "aar/$name"
    unzip -qo "$f" -d "aar/$name"
    for jar in "aar/$name/classes.jar" "aar/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes
    done
    # aapt v1 refuses a format on re-declared android: attributes (constraintlayout 2.x).
    values="aar/$name/res/values/values.xml"
    [ -f "$values" ] && sed -i -E 's#(<attr [^>]*name="android:[^"]*")[^>]*format="[^"]*"#\1#g; s#(<attr) format="[^"]*" (name="android:)#\1 \2#g' "$values"
done
