#!/bin/bash
set -e
cd "$(dirname "$0")"
T=target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes
for f in $T/aar/*.aar; do d=${f%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $f)); [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../aar/$(basename $d)/classes.jar -x 'META-INF/*' && { unzip -qo ../aar/$(basename $d)/classes.jar 'META-INF/*.kotlin_module' >/dev/null 2>&1 || true; }); done
python3 fixres.py >/dev/null
S=""; P=""; for d in $T/aar/*/; do [ -d $d/res ] && S="$S -S $d/res" && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_
for f in $T/test-aar/*.aar; do (cd $T/test-classes && unzip -qo ../test-aar/$(basename $f) classes.jar && unzip -qo classes.jar -x 'META-INF/*' && rm classes.jar); done
