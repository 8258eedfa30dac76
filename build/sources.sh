#!/usr/bin/env bash
# Links the source files that are in the build into one tree that kotlinc and javac read:
# every .java/.kt under the source roots, less those listed in build/excluded.txt (paths from the
# repository root; a line ending in / excludes a folder; # starts a comment). The list only shrinks.
# Usage: sources.sh <basedir> <out-dir>
set -euo pipefail
BASE=$(cd "$1" && pwd)
OUT=$2
ROOTS="src/main/java stubs/src/main/java"
rm -rf "$OUT" && mkdir -p "$OUT"
EXCL=$(sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/build/excluded.txt" | grep -v '^$' || true)
n=0; x=0
for root in $ROOTS; do
  [ -d "$BASE/$root" ] || continue
  while IFS= read -r f; do
    rel=${f#"$BASE/"}
    skip=
    while IFS= read -r e; do
      [ -n "$e" ] || continue
      case $e in */) [[ $rel == "$e"* ]] && skip=1;; *) [ "$rel" = "$e" ] && skip=1;; esac
      [ -n "$skip" ] && break
    done <<< "$EXCL"
    if [ -n "$skip" ]; then x=$((x + 1)); continue; fi
    dest=$OUT/${f#"$BASE/$root/"}
    mkdir -p "$(dirname "$dest")"
    ln -s "$f" "$dest"
    n=$((n + 1))
  done < <(find "$BASE/$root" -type f \( -name '*.java' -o -name '*.kt' \) | sort)
done
echo "sources: $n files in the build, $x excluded (build/excluded.txt)"
