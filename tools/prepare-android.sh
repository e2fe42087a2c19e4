#!/usr/bin/env bash
# Runs inside the Maven build (exec-maven-plugin, generate-sources phase), right after
# maven-dependency-plugin:copy-dependencies has copied every resolved AAR to
#   <target>/aar/main/*.aar   (compile-scope AARs: support libs, arch, databinding, glide, ...)
#   <target>/aar/test/*.aar   (test-scope AARs: androidx.test:monitor etc. pulled in by Robolectric)
#
# It then
#   1. unzips each x.aar to x/ (and deletes x.aar, so the next build's copy is exactly Maven's
#      current dependency set);
#   2. extracts every AAR's classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes,
#      which puts them on javac's and surefire's class path with no further configuration;
#   3. runs Debian's aapt once over the app's res + every AAR's res, producing
#        - R.java for the app package and for every library package whose R.txt is non-empty
#          (--extra-packages; the libraries' classes.jar reference e.g. android.support.v7.appcompat.R)
#        - target/resources.ap_, the binary resource apk Robolectric loads (test_config.properties).
#
# usage: prepare-android.sh <basedir> <build-directory>
set -euo pipefail

BASEDIR=$1
TARGET=$2
AAPT=${AAPT:-/usr/bin/aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
MAIN_AARS=$TARGET/aar/main
TEST_AARS=$TARGET/aar/test
GEN=$TARGET/generated-sources/aapt
APK=$TARGET/resources.ap_

for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null || { echo "prepare-android.sh: '$tool' not found (apt-get install aapt unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "prepare-android.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

# x.aar -> x/ ; prints the AAR roots (sorted by file name = groupId.artifactId-version)
unpack_aars() { # <dir with .aar files>
  [ -d "$1" ] || return 0
  find "$1" -mindepth 1 -maxdepth 1 -type d -exec rm -rf {} +
  local aar
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    unzip -qq -o "$aar" -d "${aar%.aar}"
    rm -f "$aar"
    echo "${aar%.aar}"
  done
}

explode_classes() { # <output dir> <aar root>...
  local out=$1 root jar
  shift
  mkdir -p "$out"
  for root in "$@"; do
    for jar in "$root"/classes.jar "$root"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$out"; fi
    done
  done
}

mkdir -p "$TARGET/aar"
unpack_aars "$MAIN_AARS" > "$TARGET/aar/main.list"   # (not via <(...): set -e must see unzip failures)
unpack_aars "$TEST_AARS" > "$TARGET/aar/test.list"
mapfile -t main_roots < "$TARGET/aar/main.list"
mapfile -t test_roots < "$TARGET/aar/test.list"
explode_classes "$TARGET/classes" "${main_roots[@]}"
explode_classes "$TARGET/test-classes" "${test_roots[@]}"

# aapt: the FIRST -S wins on conflicts, so the app's res comes first. The library -S dirs are
# overlays (hence --auto-add-overlay).
res_args=(-S "$APP_RES")
asset_args=()
if [ -d "$APP_ASSETS" ]; then asset_args+=(-A "$APP_ASSETS"); fi
packages=()
for root in "${main_roots[@]}"; do
  if [ -d "$root/res" ] && [ -n "$(ls -A "$root/res")" ]; then res_args+=(-S "$root/res"); fi
  if [ -d "$root/assets" ] && [ -n "$(ls -A "$root/assets")" ]; then asset_args+=(-A "$root/assets"); fi
  # same rule as the Android Gradle plugin: a library gets an R class if its R.txt is non-empty
  if [ -s "$root/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$root/AndroidManifest.xml" | head -n1)")
  fi
done
extra_packages=$(printf '%s\n' "${packages[@]}" | LC_ALL=C sort -u | paste -sd: -)

rm -rf "$GEN"
mkdir -p "$GEN"
# --no-version-vectors: otherwise aapt moves res/drawable/*.xml <vector>s to drawable-v21 and leaves a
# stripped copy in drawable/, which breaks VectorDrawableCompat below API 21 (= AGP's useSupportLibrary).
"$AAPT" package -f -m \
  --auto-add-overlay \
  --no-version-vectors \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$extra_packages" \
  -F "$APK"

echo "prepare-android.sh: ${#main_roots[@]}+${#test_roots[@]} AARs, $(( ${#res_args[@]} / 2 )) res dirs," \
     "R.java for app + $(tr ':' '\n' <<<"$extra_packages" | wc -l) library packages, $APK"
