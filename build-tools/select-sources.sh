#!/usr/bin/env bash
# app, phase generate-sources (exec-maven-plugin): the source tree that kotlinc and javac compile.
#   usage: select-sources.sh <out dir> <list> <source dir>...
# Links every .kt/.java file under each existing <source dir> into <out dir>, except those named in <list> (paths
# relative to their source dir, separated by white space): the files not in the build yet (app/pom.xml keeps that
# list; -Pwhole empties it). Both compilers read <out dir>, so Kotlin never sees a Java class that javac leaves out.
set -euo pipefail
OUT=${1:?out dir}
declare -A skip=()
for f in ${2:-}; do skip[$f]=1; done
shift 2
rm -rf "$OUT"; mkdir -p "$OUT"
n=0
for dir in "$@"; do
  [ -d "$dir" ] || continue
  src=$(cd "$dir" && pwd)
  while IFS= read -r -d '' f; do
    rel=${f#"$src"/}
    [ -n "${skip[$rel]:-}" ] && continue
    mkdir -p "$OUT/$(dirname "$rel")"; ln -s "$f" "$OUT/$rel"; n=$((n+1))
  done < <(find "$src" -type f \( -name '*.kt' -o -name '*.java' \) -print0)
done
echo "select-sources: $n files in the build, ${#skip[@]} left out"
