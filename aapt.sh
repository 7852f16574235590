#!/usr/bin/env bash
# Run by Maven (pom.xml): unpacks the AndroidX AARs, puts their classes on the class paths and builds
# the app's resources together with theirs by Debian's aapt into target/resources.ap_ for Robolectric.
set -euo pipefail
T=$PWD/target
rm -rf "$T/aar" "$T/gen"
mkdir -p "$T/aar" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools"
RES=(-S src/main/res)
PKGS=
for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  out=$T/classes; [[ $a == */test-aars/* ]] && out=$T/test-classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ -d "$d/res" ] && [[ $a != */test-aars/* ]]; then
    # Three rewrites that aapt1 needs and that change nothing for it.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
      -e 's/<attr (name="android:[^"]*") format="[^"]*"/<attr \1/g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    RES+=(-S "$d/res")
    PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
  -J "$T/gen" -F "$T/resources.ap_"
# The committed R.java is the app's R; public.xml keeps its numbers.
rm "$T/gen/com/miriro/oryantringoyunu/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.miriro.oryantringoyunu
END
