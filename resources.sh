#!/bin/bash
# Run by Maven before compiling: puts the AARs' classes on the class paths (the support library
# in target/classes, the test AARs in target/test-classes) and makes R and the resource apk with aapt.
set -e
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes generated-sources/r
res=()
for file in aars/*.aar; do
    name=$(basename "$file" .aar)
    unzip -qo "$file" -d "aar/$name"
    case $name in
        androidx.test.*) out=test-classes ;;
        *) out=classes ;;
    esac
    [ -f "aar/$name/classes.jar" ] && unzip -qo "aar/$name/classes.jar" -d $out
    [ -d "aar/$name/res" ] && res+=(-S "aar/$name/res")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.mediacompat:android.support.v7.recyclerview:android.support.transition
