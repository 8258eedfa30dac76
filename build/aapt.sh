#!/usr/bin/env bash
# Android part of a plain-Maven build (no Gradle, no Android SDK). Run by exec-maven-plugin
# in generate-sources, after maven-dependency-plugin copied the AAR files to
# target/aar-files/{main,test}. It:
#  1. unpacks each AAR into target/aars/<name>/ (maven-dependency-plugin has no 'aar' unarchiver);
#  2. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test AARs into
#     target/test-classes): both directories are on the class path of kotlinc, javac and
#     surefire, and Maven puts no AAR on a class path;
#  3. runs Debian's aapt (AAPT1) on the app res + every AAR's res: R.java for the manifest
#     package, the extra app packages given, and every AAR package with resources (library
#     classes read their own R at run time), plus the resource apk Robolectric loads;
#  4. writes com/android/tools/test_config.properties for Robolectric.
# Usage: aapt.sh <basedir> <build-dir> <extra app R packages, colon-separated, may be empty>
set -euo pipefail
BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
EXTRA_APP_PKGS=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

unzip_to() { # <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -qq -o "$1" -d "$2" || [ $? -eq 1 ]   # 1 = warnings only, e.g. an empty classes.jar (bugly)
  else (cd "$2" && jar xf "$1"); fi
}

# 1 + 2: AARs
for scope in main test; do
  [ -d "$OUT/aar-files/$scope" ] || continue
  classes=$OUT/classes; [ $scope = test ] && classes=$OUT/test-classes
  for aar in "$OUT/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # the test copy holds every AAR of the test class path: keep only those main lacks
    [ $scope = test ] && [ -e "$OUT/aar-files/main/$(basename "$aar")" ] && continue
    dir=$OUT/aars/$scope/$(basename "$aar" .aar)
    rm -rf "$dir"; unzip_to "$aar" "$dir"
    # AAR res/ was written for AAPT2; rewrite the AAPT2-only forms that AAPT1 rejects:
    #  <id name="x"/>                    -> <item type="id" name="x"/>   (savedstate, lifecycle)
    #  <attr format=".." name="android:x"/> in a styleable -> no format  (constraintlayout)
    #  "@id/x" forward references in layouts -> "@+id/x"                (material)
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$jar" "$classes"
    done
  done
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

# 3: aapt
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
GEN=$OUT/generated-sources/aapt
APK=$OUT/resources.ap_
rm -rf "$GEN" && mkdir -p "$GEN"

# App res first: with several -S, aapt gives the first match precedence (left to right);
# --auto-add-overlay lets the later (library) dirs add resources the app lacks.
RES_ARGS=(-S "$BASE/src/main/res")
LIBS_WITH_R=()
for lib in "$OUT"/aars/main/*/; do
  lib=${lib%/}
  [ -f "$lib/AndroidManifest.xml" ] || continue
  if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then RES_ARGS+=(-S "$lib/res"); fi
  # R.txt not empty: the library's classes read <its package>.R$... at run time.
  [ -s "$lib/R.txt" ] && LIBS_WITH_R+=("$lib")
done

# assets: the app's first, then each AAR's (aapt takes one -A dir)
MERGED_ASSETS=$OUT/merged-assets
rm -rf "$MERGED_ASSETS"; mkdir -p "$MERGED_ASSETS"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$MERGED_ASSETS/"
for lib in "$OUT"/aars/main/*/; do
  [ -d "$lib/assets" ] && cp -rn "$lib/assets/." "$MERGED_ASSETS/"
done
ASSETS=()
[ -n "$(ls -A "$MERGED_ASSETS")" ] && ASSETS=(-A "$MERGED_ASSETS")

SYMBOLS=$OUT/aapt-symbols
rm -rf "$SYMBOLS"; mkdir -p "$SYMBOLS"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" --output-text-symbols "$SYMBOLS" \
  -F "$APK"

pkg_dir() { echo "$GEN/${1//.//}"; }
# the app's other R packages: the full R of the manifest package under another name
APP_R=$(pkg_dir "$APP_PKG")/R.java
N_APP=0
for p in ${EXTRA_APP_PKGS//:/ }; do
  mkdir -p "$(pkg_dir "$p")"
  sed "1,/^package /s/^package .*;/package $p;/" "$APP_R" > "$(pkg_dir "$p")/R.java"
  N_APP=$((N_APP + 1))
done
# each library's R: only the symbols of its own R.txt, with the final ids from aapt's R.txt
# (aapt --extra-packages would copy the whole table into every package: 35 packages gave 74 MB of R.java)
N_LIB=0
for lib in "${LIBS_WITH_R[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
  [ "$p" = "$APP_PKG" ] && continue
  case ":$EXTRA_APP_PKGS:" in *":$p:"*) continue;; esac
  mkdir -p "$(pkg_dir "$p")"
  awk -v pkg="$p" -v lib="$(basename "$lib")" '
    FNR == NR { k = $2 " " $3; if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); final[k] = v } else final[k] = $4; next }
    { k = $2 " " $3
      if (!(k in final)) { missing++; next }
      if (seen[k]++) next
      if (!($2 in body)) types[++n] = $2
      body[$2] = body[$2] "\n    public static final " $1 " " $3 " = " final[k] ";" }
    END {
      if (missing) printf "aapt.sh: %s: %d R.txt symbols not in the merged resources (left out; mostly symbols of other versions of its deps)\n", lib, missing > "/dev/stderr"
      print "package " pkg ";\n\n/** Generated by build/aapt.sh from " lib "/R.txt and the final ids. */\npublic final class R {"
      for (i = 1; i <= n; i++) print "  public static final class " types[i] " {" body[types[i]] "\n  }"
      print "}" }' "$SYMBOLS/R.txt" "$lib/R.txt" > "$(pkg_dir "$p")/R.java"
  N_LIB=$((N_LIB + 1))
done

# 4: Robolectric's build-system API file (read from the test class path)
CFG_DIR=$OUT/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG_DIR"
cat > "$CFG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "aapt: R for $APP_PKG + $N_APP app and $N_LIB library packages, $(( ${#RES_ARGS[@]} / 2 )) res dirs -> $APK"
