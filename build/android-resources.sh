#!/usr/bin/env bash
# Android part of the build, run by Maven after it has copied the AARs to target/aar:
# converts the support-library AARs (material-dialogs, materialprogressbar, picasso) to androidx, unpacks every AAR (its classes into
# target/classes), makes R and target/resources.ap_ with aapt, and writes the config that
# tells Robolectric where they are.
set -euo pipefail
T=target
A=$T/aar
APP=com.veldalio.lithiumplayer
mkdir -p $T/classes/com/android/tools $T/generated-sources/r
res=()
pkgs=com.prilatec.sdk:com.fennera.sdk
for f in $A/*.aar; do
    n=$(basename "$f" .aar)
    case $n in
        com.afollestad.material-dialogs.core|me.zhanghai.android.materialprogressbar.library|com.squareup.picasso.picasso)
            if [ ! -e $A/$n.jetified ] || [ "$f" -nt $A/$n.jetified ]; then
                java -cp "$JETIFIER_CP" build/Jetify.java "$f" $A/$n.tmp
                mv $A/$n.tmp "$f"
                touch $A/$n.jetified
            fi ;;
    esac
    rm -rf "${A:?}/$n"
    mkdir -p $A/$n
    unzip -qo "$f" -d $A/$n
    if [ -f $A/$n/classes.jar ]; then unzip -qo $A/$n/classes.jar -d $T/classes -x 'META-INF/*'; fi
    if [ -d $A/$n/res ]; then res+=(-S $A/$n/res); fi
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $A/$n/AndroidManifest.xml | head -n 1)
done
own=()
if [ -d src/main/res ]; then own+=(-S src/main/res); fi
if [ -d src/main/assets ]; then own+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${own[@]}" "${res[@]}" \
    -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
PROPS
