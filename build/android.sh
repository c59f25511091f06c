#!/bin/sh
# Build step of pom.xml: puts each AAR's classes on the class path (target/classes) and compiles the
# app's and the AARs' resources with Debian's aapt into target/res.apk, with the AARs' R classes.
set -e
t=target
mkdir -p $t/classes $t/gen
S=""; P=""
for a in $t/aar/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    # android:lStar is an API 31 attribute that Debian's framework-res (API 29) lacks.
    # Debian's aapt knows no <id> tag: write it as <item type="id">.
    [ -f "$d/res/values/values.xml" ] && sed -i -e '/android:lStar/d' \
      -e 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' "$d/res/values/values.xml"
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/res.apk
# The app's own R.java is committed with fixed ids (pinned in res/values/public.xml).
rm -rf $t/gen/com/elvilix
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
